/*
 * Changes the user's password. GUI binds three fields and a submit button, and onClick routes the
 * button to changePassword, which checks the input locally before sending the request. On success
 * the keyboard is hidden and the screen is left; on failure an alert is shown and the screen
 * stays.
 */
package mobi.ixtevan.merits.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import mobi.ixtevan.merits.R;
import mobi.ixtevan.merits.base.BaseFragment;
import mobi.ixtevan.merits.base.PetitionListener;
import mobi.ixtevan.merits.comm.Petition;
import mobi.ixtevan.merits.utils.CustomHeader;

public class ChangePasswordFragment extends BaseFragment{

    private EditText etoldpassword,etpassword, etconfirmpassword;
    private Button changebutton;


    @Override
    public void preGUI(Bundle savedInstanceState) {
        super.preGUI(savedInstanceState);
    }

    /**
     * The checks run in order, and only the first failing one shows a toast; no request is sent
     * then. The length rule comes after the match check, so "abc" typed twice passes the match and
     * fails with the too-short message. Six or more matching characters reach the request.
     */
    private void changePassword(){

        String oldpassword = etoldpassword.getText().toString();
        String password = etpassword.getText().toString();
        String confirmpassword = etconfirmpassword.getText().toString();


        // Empty old and empty new passwords share the same message.
        if(oldpassword == null || oldpassword.length() < 1)
        {
            Toast.makeText(mContext, getResources().getString(R.string.enterpassword), Toast.LENGTH_SHORT).show();
        }
        else if(password == null || password.length() < 1)
        {
            Toast.makeText(mContext, getResources().getString(R.string.enterpassword), Toast.LENGTH_SHORT).show();
        }
        else if(confirmpassword == null || confirmpassword.length() < 1)
        {
            Toast.makeText(mContext, getResources().getString(R.string.missingconfirmpass), Toast.LENGTH_SHORT).show();
        }

        else if(!confirmpassword.equals(password))
        {
            Toast.makeText(mContext, getResources().getString(R.string.passwordmismatch), Toast.LENGTH_SHORT).show();
        }

        else if(password.length() < 6)
        {
            Toast.makeText(mContext, getResources().getString(R.string.alertpasswordnumberletters), Toast.LENGTH_SHORT).show();
        }

        else
        {

            // The request goes into the inherited field p and is started by p.run only after its
            // listener is set.
            p = Petition.changePassword(mContext, oldpassword,
                    password);
            p.setListener(new PetitionListener(getBaseActivity(),this) {

                @Override
                public void onSuccessfull(Object result) {
                    super.onSuccessfull(result);

                    Toast.makeText(mContext, getResources().getString(R.string.success),Toast.LENGTH_SHORT).show();


                    // Hides the keyboard for each of the three fields before leaving, since any of
                    // them may hold focus.
                    InputMethodManager imm =
                            (InputMethodManager) getActivity().getSystemService(
                                    Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(
                            etconfirmpassword.getWindowToken(), 0);
                    imm.hideSoftInputFromWindow(
                            etpassword.getWindowToken(), 0);
                    imm.hideSoftInputFromWindow(
                            etoldpassword.getWindowToken(), 0);

                    getActivity().onBackPressed();


                }

                @Override
                public void onFailed() {
                    super.onFailed();
                    // Failure keeps the screen and the typed values, so the user can submit again.
                    AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
                    alert.setMessage(getResources().getString(R.string.alertconnectionnotavailable));
                    alert.setPositiveButton(getResources().getString(R.string.OK), null);
                    alert.show();
                }
            });

            p.run();

        }
    }

    @Override
    public void GUI(Bundle savedInstanceState) {

        etoldpassword = (EditText) findViewById(R.id.etoldpassword);
        etpassword  = (EditText) findViewById(R.id.etpassword);
        etconfirmpassword = (EditText) findViewById(R.id.etconfirmpassword);
        changebutton = (Button) findViewById(R.id.submitbutton);


        setViewListener(changebutton);
    }

    @Override
    public int getContentView(Bundle savedInstanceState) {
        return R.layout.fragment_change_password;

    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.submitbutton:
                changePassword();
                break;
            // The back view is the one registered in prepareHeader.
            case R.id.backbutton:
                getActivity().onBackPressed();
                break;
        }
    }

    /**
     * Adds only a back view to the header, since the form has its own submit button.
     */
    @Override
    protected void prepareHeader(CustomHeader header) {

        header.setTitle(getResources().getString(R.string.changepassword));

        LayoutInflater linflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View leftview = linflater.inflate(R.layout.header_back_left, null);
        header.setCustomLeftView(leftview);

        setViewListener(leftview);

        getBaseActivity().getHeader().show();
    }

    @Override
    protected boolean changeHeader(){
        return true;
    }
}

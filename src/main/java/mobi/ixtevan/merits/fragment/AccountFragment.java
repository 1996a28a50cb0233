/*
 * Shows the signed-in user's cached profile in a form and lets the user edit and save it. preGUI
 * loads the user and the country list, and GUI fills the empty fields and then applies the edit
 * state. The header edit button toggles `isEditing`. Leaving edit mode goes through
 * openCheckDialog, checkDataChange and checkDialog, then register, an optional image upload, and
 * save, which writes the server's user back to the cache. `selection`, `changedImage` and
 * `userSaving` carry state between these steps and their asynchronous callbacks. GUI reads `user`,
 * so preGUI must have loaded it first.
 */
package mobi.ixtevan.merits.fragment;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import mobi.ixtevan.cache.Cacher;
import mobi.ixtevan.cache.Policy;
import mobi.ixtevan.fooloyalty.comm.json.handlers.CountriesHandler;
import mobi.ixtevan.fooloyalty.comm.json.handlers.UploadHandler;
import mobi.ixtevan.fooloyalty.comm.json.handlers.UserHandler;
import mobi.ixtevan.fooloyalty.comm.json.objects.Country;
import mobi.ixtevan.fooloyalty.comm.json.objects.User;
import mobi.ixtevan.framework.FooSession;
import mobi.ixtevan.http.Inquiry;
import mobi.ixtevan.merits.R;
import mobi.ixtevan.merits.adapters.CountryCodeAdapter;
import mobi.ixtevan.merits.adapters.TitleAdapter;
import mobi.ixtevan.merits.base.BaseFragment;
import mobi.ixtevan.merits.base.BaseFragmentActivity;
import mobi.ixtevan.merits.base.PetitionListener;
import mobi.ixtevan.merits.comm.Petition;
import mobi.ixtevan.merits.ui.FloatingHintTextView;
import mobi.ixtevan.merits.utils.CustomHeader;
import mobi.ixtevan.merits.utils.S;
import mobi.ixtevan.ui.FFImageView;
import mobi.sherif.imageuploader.MediaEngine;

/**
 * Implements MediaEngine.MediaChooseCallback so that images picked through `uploadEngine` come
 * back through onResult.
 */
public class AccountFragment extends BaseFragment implements MediaEngine.MediaChooseCallback {

    private Spinner countrySpinner;
    private Spinner mrSpinner;
    private ArrayList<Country> countrycodes;
    private TextView editbutton;
    /**
     * Index into `countrycodes` of the selected country. The spinner listener keeps it current,
     * and register, checkDataChange and setCountryCodeAdapters read it.
     */
    private int selection = 0;
    private EditText etfirstname, etlastname, etmobilenumber, etemailaddress;
    private FloatingHintTextView tvdob;
    private RelativeLayout rldob, changepasswordbutton;

    private CountryCodeAdapter countryCodeAdapter;
    private TitleAdapter titleAdapter;

    private User user;
    /**
     * Local file picked in this session. It is null when nothing was picked or the picked image
     * was removed, and it does not reflect an image the profile already has as a URL.
     */
    private File chosenImage;

    private MediaEngine uploadEngine;
    private Dialog addImageDialog;
    private FFImageView image;

    /**
     * These fields are evaluated when the fragment is constructed. The date picker first opens on
     * today's day and month, 18 years back. `startMonth` is kept 1-based, so for the fourth month
     * it holds 4.
     */
    private Calendar calendar = Calendar.getInstance();
    private int startYear = calendar.get(Calendar.YEAR) - 18;
    private int startMonth = calendar.get(Calendar.MONTH) + 1;
    private int startDay = calendar.get(Calendar.DAY_OF_MONTH);
    /**
     * Read by checkEditing to enable the inputs, and by onClick and chooseImage to allow image
     * changes.
     */
    public boolean isEditing = false;
    /**
     * Set when an image is picked or removed, and cleared after a successful upload or save.
     * checkDataChange treats it as a change, and register uses it to pick the image URL.
     */
    private boolean changedImage = false;

    /**
     * Matched in onRequestPermissionsResult so that only this fragment's own permission request
     * reopens the image chooser.
     */
    private final int REQUEST_CODE_ASK_PERMISSIONS = 133;

    @Override
    public void preGUI(Bundle state) {
        super.preGUI(state);
        // The engine reports back to this fragment, which receives results through
        // onActivityResult and onResult.
        uploadEngine = (new MediaEngine.Builder(this, state))
                .build();

        // Fills `countrycodes` from the cache at once, or starts a request whose callback fills it
        // later.
        fetchCountryCodes();
        // Reads the user from the local cache. GUI and checkDataChange dereference its profile
        // without null checks.
        user = (User) mobi.ixtevan.cache.Cacher.get().getSerializable("user", mobi.ixtevan.cache.Policy.Factory.AlwaysUseCache());
    }



    @Override
    public void GUI(Bundle state) {

        this.countrySpinner = (Spinner) findViewById(R.id.codespinner);
        this.mrSpinner = (Spinner) findViewById(R.id.titlespinner);
        this.etfirstname = (EditText) findViewById(R.id.etfirstname);
        this.etlastname = (EditText) findViewById(R.id.etlastname);
        this.etmobilenumber = (EditText) findViewById(R.id.etmobilenumber);
        this.etemailaddress = (EditText) findViewById(R.id.etemail);
        this.rldob = (RelativeLayout) findViewById(R.id.dob);
        this.image = (FFImageView) findViewById(R.id.image);
        this.changepasswordbutton = (RelativeLayout) findViewById(R.id.changepasswordbutton);

        this.tvdob = (FloatingHintTextView) findViewById(R.id.dobtext);
        // Accounts signed in through Facebook get no change-password entry.
        if (S.prefs.isFacebookLogin(mContext)) {
            this.changepasswordbutton.setVisibility(View.GONE);
        }
        // The adapter is built once and kept across view recreation. checkEditing reattaches it on
        // every call.
        if (titleAdapter == null) {
            titleAdapter = new TitleAdapter(mContext, R.layout.item_country_code, this.getResources().getStringArray(R.array.title_array), getActivity());
        }
        if (this.mrSpinner.getAdapter() == null) {
            mrSpinner.setAdapter(titleAdapter);
        }
        // Titles are matched ignoring case. "Mr." selects position 0 and "Ms." selects position 1,
        // and any other value leaves the spinner where it is.
        if (this.user.getProfile().getTitle() != null) {
            if (this.user.getProfile().getTitle().equalsIgnoreCase("Mr.")) {
                this.mrSpinner.setSelection(0, false);
            }
            if (this.user.getProfile().getTitle().equalsIgnoreCase("Ms.")) {
                this.mrSpinner.setSelection(1, false);
            }
        }
        // Each field is filled from the profile only while empty, so text already in a field is
        // kept.
        if (this.etmobilenumber.getText().toString().length() == 0) {
            this.etmobilenumber.setText(this.user.getProfile().getPhone());
        }
        if (this.etfirstname.getText().toString().length() == 0) {
            this.etfirstname.setText(this.user.getProfile().getFname());
        }
        if (this.etlastname.getText().toString().length() == 0) {
            this.etlastname.setText(this.user.getProfile().getLname());
        }
        if (this.etemailaddress.getText().toString().length() == 0) {
            this.etemailaddress.setText(this.user.getEmail());
        }
        // showText is called before setText, as changeValues and the date picker also do.
        if (this.tvdob.getText().toString().length() == 0) {
            tvdob.showText();
            this.tvdob.setText(this.user.getProfile().getDob());
        }
        // Null and empty image URLs both fall back to the bundled default picture.
        if (this.user.getProfile().getImage() != null && this.user.getProfile().getImage().length() > 0) {
            this.image.setImageUrl(this.user.getProfile().getImage());
        } else {
            this.image.setImageResource(R.drawable.default_profile);
        }

        // The adapter is installed before the listener is attached. setCountryCodeAdapters does
        // nothing while the country list has not arrived.
        setCountryCodeAdapters();
        this.countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Remembers the chosen index so that the selection survives the adapter being
                // rebuilt and can be read when saving.
                selection = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });




        // Country ids are strings while the profile's country id is a number, so the number is
        // turned into text first, e.g. 12 becomes "12". The first matching index is selected.
        if (countrycodes != null) {
            for (int i = 0; i < countrycodes.size(); i++) {
                if (countrycodes.get(i).getId().equals("" + user.getProfile().getCountryid())) {
                    this.countrySpinner.setSelection(i);
                    break;
                }
            }
        }

        // Clicks on these views arrive in onClick, keyed by view id.
        setViewListener(rldob);
        setViewListener(changepasswordbutton);
        setViewListener(image);
        // Runs last, so the enabled state and adapters match `isEditing` after the view is
        // rebuilt.
        checkEditing();
    }


    /**
     * Unlike GUI, this overwrites every field from `user` unconditionally. Save callbacks call it
     * to show the stored profile after a save succeeds or fails.
     */
    private void changeValues() {
        this.etmobilenumber.setText(this.user.getProfile().getPhone());
        this.etfirstname.setText(this.user.getProfile().getFname());
        this.etlastname.setText(this.user.getProfile().getLname());
        this.etemailaddress.setText(this.user.getEmail());
        tvdob.showText();
        this.tvdob.setText(this.user.getProfile().getDob());
        if (this.user.getProfile().getImage() != null && this.user.getProfile().getImage().length() > 0) {
            this.image.setImageUrl(this.user.getProfile().getImage());
        } else {
            this.image.setImageResource(R.drawable.default_profile);
        }
    }



    /**
     * Applies `isEditing` to the inputs, the title and country adapters, and the date arrow.
     */
    private void checkEditing() {
        this.etmobilenumber.setEnabled(isEditing);
        this.etfirstname.setEnabled(isEditing);
        this.etlastname.setEnabled(isEditing);
        // Email is never editable here, and register sends no email.
        this.etemailaddress.setEnabled(false);
        this.mrSpinner.setEnabled(isEditing);
        this.countrySpinner.setEnabled(isEditing);
        this.rldob.setEnabled(isEditing);

        // The current title is captured because setAdapter below resets the spinner's selection.
        // Position 0 maps to "Mr." and any other position maps to "Ms.".
        String tempTitle;
        if (this.mrSpinner.getSelectedItemPosition() == 0) {
            tempTitle = "Mr.";
        } else {
            tempTitle = "Ms.";
        }

        titleAdapter.setEditable(isEditing);
        // The adapter is set again so the spinner redraws with the new editable flag.
        mrSpinner.setAdapter(titleAdapter);
        if (tempTitle != null) {
            if (tempTitle.equalsIgnoreCase("Mr.")) {
                this.mrSpinner.setSelection(0, false);
            }
            if (tempTitle.equalsIgnoreCase("Ms.")) {
                this.mrSpinner.setSelection(1, false);
            }
        }
        // The country adapter exists only once the country list is loaded.
        if (countryCodeAdapter != null) {
            countryCodeAdapter.setEditable(isEditing);
        }

        // The arrow is hidden but keeps its space while not editing.
        this.findViewById(R.id.dobarrow).setVisibility(!isEditing ? View.INVISIBLE : View.VISIBLE);
    }

    @Override
    protected boolean changeHeader() {
        return true;
    }

    @Override
    protected void prepareHeader(CustomHeader header) {
        header.setTitle(getResources().getString(R.string.account));
        // The left view is a back control and the right view holds the edit/done label.
        // `editbutton` is assigned only here, and edit, openCheckDialog and checkDialog use it.
        View left = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.header_back_left, null);
        View right = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.header_account_right, null);
        editbutton = (TextView) right.findViewById(R.id.editbutton);

        header.setCustomLeftView(left);
        header.setCustomRightView(right);

        setViewListener(editbutton);
        setViewListener(left);

        header.setListener(this);
        header.show();
    }

    /**
     * Rebuilds the country adapter and restores `selection`. It is called from GUI and again when
     * the country list arrives over the network.
     */
    private void setCountryCodeAdapters() {
        if (countrycodes != null) {
            countryCodeAdapter = new CountryCodeAdapter(getActivity(), countrycodes);
            countrySpinner.setAdapter(countryCodeAdapter);
            countrySpinner.setSelection(this.selection);
            countryCodeAdapter.setEditable(isEditing);
        }
    }

    private void fetchCountryCodes() {
        // The country list is cached under "countries". A cache hit starts no request.
        countrycodes = (ArrayList<Country>) Cacher.get().getSerializable("countries", Policy.Factory.AlwaysUseCache());
        if (countrycodes == null) {
            // The request uses the inherited `p`, which register and save also reuse.
            p = Petition.getCountries(mContext);
            p.setListener(new PetitionListener(getActivity(), this) {

                @Override
                public void onSuccessfull(Object result) {
                    super.onSuccessfull(result);
                    CountriesHandler handle = (CountriesHandler) result;
                    countrycodes = handle.countries;
                    // The adapter is built before caching so the spinner fills at once. The list
                    // is then stored for later screens.
                    setCountryCodeAdapters();
                    Cacher.get().setSerializable("countries", countrycodes);

                    // The user's country is selected the same way as in GUI, because the list was
                    // not ready when GUI ran.
                    for (int i = 0; i < countrycodes.size(); i++) {
                        if (countrycodes.get(i).getId().equals("" + user.getProfile().getCountryid())) {
                            countrySpinner.setSelection(i);
                            break;
                        }
                    }
                }

                @Override
                public void onFailed() {
                    super.onFailed();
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
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The media engine gets the result first, and only results it does not take reach the base
        // class.
        if (!uploadEngine.onActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }

    }

    /**
     * Does nothing outside edit mode. The dialog's camera, gallery and remove buttons are handled
     * in onClick.
     */
    private void chooseImage() {
        if (isEditing) {
            addImageDialog = new Dialog(getActivity());
            addImageDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            addImageDialog.setContentView(R.layout.dialog_addimage);
            addImageDialog.setCancelable(true);
            Button camera = (Button) addImageDialog.findViewById(R.id.camera);
            Button gallery = (Button) addImageDialog.findViewById(R.id.gallery);
            Button remove = (Button) addImageDialog.findViewById(R.id.remove);

            // Remove is offered only for an image picked in this session, not for the profile's
            // existing image URL.
            if (chosenImage == null) {
                remove.setVisibility(View.GONE);
            } else {
                remove.setVisibility(View.VISIBLE);
            }
            setViewListener(camera);
            setViewListener(remove);
            setViewListener(gallery);

            addImageDialog.show();
        }
    }

    @Override
    public void onResult(MediaEngine mediaEngine, MediaEngine.Result result) {

        if (!result.isError() && !result.isCanceled()) {
            chosenImage = new File(result.getPath());
            changedImage = true;
            // The picked file is decoded and shown locally right away. It is uploaded only when
            // register runs.
            Bitmap myBitmap = BitmapFactory.decodeFile(chosenImage.getAbsolutePath());
            image.setImageBitmap(myBitmap);
        }
    }

    @Override
    public int getContentView(Bundle state) {
        return R.layout.fragment_account;
    }

    /**
     * Editing is turned off before the comparison. With no changes, the button label and the
     * fields are reset. Otherwise the user is asked whether to save.
     */
    public void openCheckDialog() {
        this.hideSoftKeyboard();
        isEditing = false;
        // checkDataChange returns true when nothing differs from the cached user.
        if (checkDataChange()) {
            editbutton.setText(getResources().getString(R.string.edit));
            checkEditing();
        } else {
            checkDialog();
        }
    }

    private void hideSoftKeyboard() {
        // Hiding the keyboard needs the focused view's window token, so there is nothing to do
        // when no view has focus.
        if (getActivity().getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.image:
                if (isEditing) {
                    // From Android 6 on, only the storage permission is checked. When it is
                    // missing, camera and storage are both requested, and the chooser opens from
                    // onRequestPermissionsResult instead of here.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        int hasWritePermission = getActivity().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        if (hasWritePermission != PackageManager.PERMISSION_GRANTED) {
                            requestPermissions(new String[] { Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE_ASK_PERMISSIONS);
                            break;
                        }
                    }
                    chooseImage();
                }
                break;
            // The dialog is dismissed after the engine starts, and the result comes back through
            // onActivityResult and onResult.
            case R.id.camera:
                uploadEngine.performImageTake();
                addImageDialog.dismiss();
                break;
            case R.id.gallery:
                uploadEngine.performImageChoose();
                addImageDialog.dismiss();
                break;
            // Clearing the file while setting `changedImage` makes register send an empty image
            // URL, which removes the profile picture.
            case R.id.remove:
                chosenImage = null;
                changedImage = true;
                this.image.setImageResource(R.drawable.default_profile);
                addImageDialog.dismiss();
                break;
            case R.id.dob:
                openDatePicker();
                break;
            // Edit mode is switched off before the change-password screen replaces this one.
            case R.id.changepasswordbutton:
                isEditing = false;
                checkEditing();
                ((BaseFragmentActivity) getActivity()).replaceMiddleFragment(new ChangePasswordFragment());
                break;
            case R.id.editbutton:
                edit();
                break;
            // While editing, back goes through the unsaved-changes check instead of leaving at
            // once.
            case R.id.backbutton:
                if (isEditing) {
                    openCheckDialog();
                } else {
                    getActivity().onBackPressed();
                }
                break;
            case R.id.rightticon:
                getActivity().onBackPressed();
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_ASK_PERMISSIONS:
                // the result array is empty when the permission request was interrupted; a grant
                // of either the camera (0) or the storage (1) permission opens the chooser
                if (grantResults.length > 1 && (grantResults[0] == PackageManager.PERMISSION_GRANTED || grantResults[1] == PackageManager.PERMISSION_GRANTED)) {
                    chooseImage();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Toggles edit mode. Entering it only relabels the button. Leaving it clears `isEditing` and
     * hands off to openCheckDialog, and checkEditing then disables the inputs in both cases.
     */
    private void edit() {
        if (isEditing) {
            isEditing = false;
            openCheckDialog();
        } else {
            isEditing = true;
            editbutton.setText(getResources().getString(R.string.done));
        }
        checkEditing();
    }

    private void openDatePicker() {
        datePicker();
    }

    /**
     * Dates are shown as day-month-year, e.g. "05-03-1990", and sent as year-month-day, e.g.
     * "1990-03-05".
     */
    private SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy");
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * Set when the user confirms saving in checkDialog. A successful save then leaves the screen.
     * The save callbacks clear it.
     */
    public boolean userSaving = false;
    /**
     * Checks the fields in order: first name, last name, mobile number and email must be
     * non-empty, the email must be valid, and the number must have at least 7 characters. Only the
     * first failing check shows a toast. If all pass, it uploads a new image when needed and then
     * calls save.
     */
    public void register() {

        final String firstname = etfirstname.getText().toString();
        final String lastname = etlastname.getText().toString();
        final String mobilenumber = etmobilenumber.getText().toString();
        final String emailaddress = etemailaddress.getText().toString();
        // When the text does not parse as day-month-year, for example an empty field, the
        // ParseException is caught and the text is sent unchanged.
        String dobTemp = tvdob.getText().toString();
        try {
            Date parsedDate = formatter.parse(dobTemp);
            dobTemp = sdf.format(parsedDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        final String dob = dobTemp;

        if (firstname != null && firstname.length() >= 1) {
            if (lastname != null && lastname.length() >= 1) {
                if (mobilenumber != null && mobilenumber.length() >= 1) {
                    if (emailaddress != null && emailaddress.length() >= 1) {
                        if (!S.utils.isEmailValid(emailaddress)) {
                            Toast.makeText(mContext, getResources().getString(R.string.entervalidemail), Toast.LENGTH_SHORT).show();
                        } else if (mobilenumber.length() < 7) {
                            Toast.makeText(mContext, getResources().getString(R.string.alertphonelength), Toast.LENGTH_SHORT).show();
                        } else {
                            String title;
                            if (this.mrSpinner.getSelectedItemPosition() == 0) {
                                title = "Mr.";
                            } else {
                                title = "Ms.";
                            }
                            // Without the country list (its request failed), the profile keeps its
                            // country.
                            final String countryid = countrycodes != null ? countrycodes.get(selection).getId() : "" + user.getProfile().getCountryid();
                            // A newly picked file is uploaded first, and save runs only from the
                            // upload's success callback with the returned URL. If the upload
                            // fails, nothing is saved.
                            if(changedImage && this.chosenImage != null) {
                                p = Petition.uploadFile(mContext, chosenImage);
                                p.setListener(new PetitionListener(getBaseActivity(), this) {
                                    @Override
                                    public void onSuccessfull(Object result) {
                                        super.onSuccessfull(result);
                                        changedImage = false;
                                        String imageurl = ((UploadHandler) result).imageurl;
                                        save(title, firstname, lastname, dob, mobilenumber, emailaddress, countryid, imageurl);
                                    }

                                    @Override
                                    public void onFailed() {
                                        super.onFailed();
                                        AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
                                        alert.setMessage(getResources().getString(R.string.alertconnectionnotavailable));
                                        alert.setPositiveButton(getResources().getString(R.string.OK), null);
                                        alert.show();
                                    }

                                });
                                p.run();
                            } else {
                                // The existing URL is kept unless the image was removed:
                                // `changedImage` true with no file gives "".
                                String imageurl = this.user.getProfile().getImage();
                                if(changedImage) {
                                    imageurl = "";
                                }
                                save(title, firstname, lastname, dob, mobilenumber, emailaddress, countryid, imageurl);
                            }
                        }
                    } else {
                        Toast.makeText(mContext, getResources().getString(R.string.enteremail), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(mContext, getResources().getString(R.string.missingnumber), Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(mContext, getResources().getString(R.string.missinglastname), Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(mContext, getResources().getString(R.string.missingfirstname), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Sends the profile update. On success the returned user replaces the cached one, and on any
     * failure the form is reset from the cached user.
     */
    private void save(String title, String firstname, String lastname, String dob, String mobilenumber, String emailaddress, String countryid, String image) {
        // Email is not passed, which matches the email field never being enabled.
        p = Petition.profile(mContext, title, firstname, lastname, dob, null, mobilenumber, countryid, image);
        p.setListener(new PetitionListener(getBaseActivity(), this) {
            @Override
            public void onRequestError(Inquiry<String> inquiry) {
                // Request errors and failures both reset the form to the stored profile and clear
                // `userSaving`, so the screen stays open.
                super.onRequestError(inquiry);
                changeValues();
                userSaving = false;
            }
            @Override
            public void onFailed() {
                super.onFailed();
                changeValues();
                userSaving = false;
            }

            @Override
            public void onSuccessfull(Object result) {
                super.onSuccessfull(result);

                    UserHandler handle = (UserHandler) result;
                    // When the response has no user, nothing is updated and `userSaving` keeps its
                    // value.
                    if (handle.user != null) {
                        Cacher.get().setSerializable("user", handle.user);
                        // The id is stored as a string both in the cache and in the session.
                        Cacher.get().set("fm_user_id","" + handle.user.getId());
                        FooSession.setUserid("" + handle.user.getId());
                        // The counter is stored as one more than the value the server returned.
                        S.prefs.setCounter(mContext,handle.user.getCounter()+1);
                        // The timestamps are parsed as long values only when present, non-empty
                        // and not the literal text "null".
                        if (handle.user.getLastAccessNews() != null && !handle.user.getLastAccessNews().isEmpty() && !handle.user.getLastAccessNews().equalsIgnoreCase("null")) {
                            S.prefs.setLastNewsFetch(mContext, Long.parseLong(handle.user.getLastAccessNews()));
                        }

                        if (handle.user.getLastAccessInbox() != null && !handle.user.getLastAccessInbox().isEmpty() && !handle.user.getLastAccessInbox().equalsIgnoreCase("null")) {
                            S.prefs.setLastPushFetch(mContext, Long.parseLong(handle.user.getLastAccessInbox()));
                        }
                        // Re-reads the cached user so that later comparisons and changeValues use
                        // what the server returned.
                        user = (User) mobi.ixtevan.cache.Cacher.get().getSerializable("user", mobi.ixtevan.cache.Policy.Factory.AlwaysUseCache());
                        changedImage = false;
                        changeValues();
                        // Leaves the screen only when the save came from confirming checkDialog.
                        if(userSaving) {
                            userSaving = false;
                            getActivity().onBackPressed();
                        }
                    }
            }

        });
        p.run();
    }


    /**
     * Returns true when every field equals the cached user. The title is compared case-sensitively
     * against "Mr." or "Ms.", derived from the spinner position. The country counts only when the
     * list is loaded, and any pending image change counts as a difference.
     */
    private boolean checkDataChange() {

        String title;
        if (this.mrSpinner.getSelectedItemPosition() == 0) {
            title = "Mr.";
        } else {
            title = "Ms.";
        }
        String fnChosen = etfirstname.getText().toString();
        String lnChosen = etlastname.getText().toString();
        String mobileChosen = etmobilenumber.getText().toString();
        String emailChosen = etemailaddress.getText().toString();
        String dobChosen = tvdob.getText().toString();
        boolean returnVal;

        // Date of birth is compared as raw text, so a date picked in day-month-year form differs
        // from a stored value in another form.
        if (title.equals(this.user.getProfile().getTitle())
                && fnChosen.equals(this.user.getProfile().getFname())
                && lnChosen.equals(this.user.getProfile().getLname())
                && mobileChosen.equals(this.user.getProfile().getPhone())
                && emailChosen.equals(this.user.getEmail())
                && dobChosen.equals(this.user.getProfile().getDob())
                && (countrycodes == null || countrycodes.get(selection).getId().equals("" + this.user.getProfile().getCountryid()))
                && !changedImage) {
            returnVal = true;
        } else {
            returnVal = false;
        }
        return returnVal;
    }

    public void datePicker() {
        // Opens at the last picked date, or at the default set at construction. `startMonth` is
        // 1-based, so one is subtracted for the dialog's 0-based month. Picking the third month
        // gives monthOfYear 2, stores 3, and shows e.g. "05-03-1990".
        DatePickerDialog datePickerDialog = new DatePickerDialog(mContext, new DatePickerDialog.OnDateSetListener() {

            boolean mFirst = true;

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                Calendar myCalendar = Calendar.getInstance();
                startYear = year;
                startMonth = (monthOfYear + 1);
                startDay = dayOfMonth;
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                String myFormat = "dd-MM-yyyy";
                SimpleDateFormat sdf = new SimpleDateFormat(myFormat);
                String dateChosen = sdf.format(myCalendar.getTime());
                tvdob.showText();
                tvdob.setText(dateChosen);
            }

        }, startYear, startMonth - 1, startDay);

        datePickerDialog.show();
    }

    public void checkDialog() {
        // The user is asked this only after openCheckDialog has found changes, and `isEditing` is
        // already false by then.
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(mContext, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        dialogBuilder.setMessage(getResources().getString(R.string.alertsaveinfo));

        dialogBuilder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // register may stop on a validation toast and start no request. Otherwise its
                // callbacks run later and then see `userSaving` as true.
                register();
                editbutton.setText(getResources().getString(R.string.edit));
                dialog.dismiss();
                userSaving = true;

            }
        });

        // Declining throws the edits away and leaves the screen without saving.
        dialogBuilder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                getActivity().onBackPressed();
            }
        });
        dialogBuilder.show();
    }
}

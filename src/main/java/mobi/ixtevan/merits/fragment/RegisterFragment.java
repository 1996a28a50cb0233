/*
 * Collects a new account's details (title, names, phone, email, birth date, country, optional
 * password and photo), checks them in a fixed order and sends them to the server, either as a
 * password registration or, for a Facebook sign-up, as a profile request without a password.
 * preGUI reads the Facebook prefill arguments and loads the country list from the cache or the
 * network, and GUI then binds the views, applies that prefill and restores any draft that
 * onDestroy left in Session. Submitting runs as a chain: an optional photo upload comes first and
 * its returned URL feeds the register or profile request. The response either leads to
 * EnterCodeFragment for a code check or caches the user and opens MainActivity. The fields
 * countrycodes and selection are shared by the spinner, the draft and both requests.
 */
package mobi.ixtevan.merits.fragment;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.google.firebase.iid.FirebaseInstanceId;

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
import mobi.ixtevan.fooloyalty.comm.json.objects.Profile;
import mobi.ixtevan.fooloyalty.comm.json.objects.User;
import mobi.ixtevan.framework.FooSession;
import mobi.ixtevan.merits.R;
import mobi.ixtevan.merits.Session;
import mobi.ixtevan.merits.activity.MainActivity;
import mobi.ixtevan.merits.adapters.CountryCodeAdapter;
import mobi.ixtevan.merits.adapters.TitleAdapter;
import mobi.ixtevan.merits.base.BaseFragment;
import mobi.ixtevan.merits.base.BaseFragmentActivity;
import mobi.ixtevan.merits.base.PetitionListener;
import mobi.ixtevan.merits.comm.Petition;
import mobi.ixtevan.merits.push.PushService;
import mobi.ixtevan.merits.ui.FloatingHintTextView;
import mobi.ixtevan.merits.utils.CustomHeader;
import mobi.ixtevan.merits.utils.S;
import mobi.ixtevan.ui.FFImageView;
import mobi.sherif.imageuploader.MediaEngine;

/**
 * Implements MediaEngine.MediaChooseCallback so that a photo taken or picked through uploadEngine
 * comes back through onResult.
 */
public class RegisterFragment extends BaseFragment implements MediaEngine.MediaChooseCallback {

    /**
     * Argument keys written by newInstance and read back in preGUI.
     */
    private static final String PARAM_FIST_NAME = "firstname";
    private static final String PARAM_LAST_NAME = "lastname";
    private static final String PARAM_EMAIL = "email";
    private static final String PARAM_GENDER = "gender";

    /**
     * When this flag is true the password fields are hidden, password checks are skipped and
     * Petition.profile is sent instead of Petition.register.
     */
    private static final String PARAM_ISFACEBOOK = "isfacebook";


    @Override
    public void preGUI(Bundle savedInstanceState) {
        super.preGUI(savedInstanceState);
        // The engine gets savedInstanceState here, and onSaveInstanceState hands it outState, so
        // that a pending photo request can carry over when the fragment is recreated.
        uploadEngine = new MediaEngine.Builder(this, savedInstanceState).build();

        // With no arguments every prefill field stays null and isFacebookRegister stays false,
        // which gives the plain password registration.
        if (getArguments() != null) {
            fbEmail = getArguments().getString(PARAM_EMAIL);
            fbLastName = getArguments().getString(PARAM_LAST_NAME);
            fbFirstName = getArguments().getString(PARAM_FIST_NAME);
            fbGender = getArguments().getString(PARAM_GENDER);
            isFacebookRegister = getArguments().getBoolean(PARAM_ISFACEBOOK);
        }

        // Runs before GUI. A cached list is therefore ready when GUI calls setCountryCodeAdapters,
        // while a network fetch fills the spinner later from its callback.
        fetchCountryCodes();
    }


    /**
     * These are set when the fragment is constructed, so the picker first opens eighteen years
     * before that day.
     */
    Calendar calendar = Calendar.getInstance();
    int startYear = calendar.get(Calendar.YEAR) - 18;
    /**
     * startMonth is 1-based, unlike Calendar.MONTH, so it is offset by one here and again when
     * passed to DatePickerDialog. For example, if Calendar.MONTH gives 2, startMonth is 3 and the
     * dialog receives 2. After a pick these fields hold the chosen date, so reopening the picker
     * starts from it.
     */
    int startMonth = calendar.get(Calendar.MONTH) + 1;
    int startDay = calendar.get(Calendar.DAY_OF_MONTH);
    private ImageView acceptcheckbox;
    private EditText etfirstname, etlastname, etmobilenumber, etemailaddress, etpassword, etconfirmpassword;
    private RelativeLayout rldob;
    private FloatingHintTextView tvdob;
    private ArrayList<Country> countrycodes;
    private TextView tvterms;
    private Button registerbutton;
    private File chosenImage;
    private FFImageView image;
    private Dialog addImageDialog;
    MediaEngine uploadEngine;
    /**
     * Request code matched in onRequestPermissionsResult to resume the photo chooser.
     */
    private final int REQUEST_CODE_ASK_PERMISSIONS = 111;
    /**
     * Makes GUI restore the Session draft only once per fragment instance, so a rebuilt view does
     * not reset the title, photo and country from the draft again.
     */
    private boolean userset = false;
    /**
     * Set once the account is signed in, so onDestroy stores no draft of the cleared form.
     */
    private boolean registered = false;
    private Spinner countrySpinner;
    private Spinner mrSpinner;
    /**
     * Position in countrycodes of the country picked in the spinner. Both requests use it as the
     * index into countrycodes, and setCountryCodeAdapters applies it again when the adapter is
     * rebuilt.
     */
    private Country selectedCountry;
    private boolean isFacebookRegister = false;
    private String fbFirstName;
    private String fbLastName;
    private String fbEmail;
    private String fbGender;
    /**
     * Mirrors the checkbox's selected state so it can be restored when the view is rebuilt.
     */
    private boolean isAccepted = false;
    private int selection = 0;

    @Override
    public void GUI(Bundle savedInstanceState) {

        countrySpinner = (Spinner) findViewById(R.id.codespinner);
        mrSpinner = (Spinner) findViewById(R.id.titlespinner);

        etfirstname = (EditText) findViewById(R.id.etfirstname);
        etlastname = (EditText) findViewById(R.id.etlastname);
        etmobilenumber = (EditText) findViewById(R.id.etmobilenumber);
        etemailaddress = (EditText) findViewById(R.id.etemail);
        etpassword = (EditText) findViewById(R.id.etpassword);
        etconfirmpassword = (EditText) findViewById(R.id.etconfirmpassword);
        rldob = (RelativeLayout) findViewById(R.id.dob);
        tvdob = (FloatingHintTextView) findViewById(R.id.dobtext);
        acceptcheckbox = (ImageView) findViewById(R.id.agreechecbox);
        tvterms = (TextView) findViewById(R.id.termsandconditions);
        registerbutton = (Button) findViewById(R.id.registerbutton);
        // The view is new on each GUI call, so its selected state is restored from isAccepted.
        acceptcheckbox.setSelected(isAccepted);
        image = (FFImageView) findViewById(R.id.image);
        // The requests map title position 0 to "Mr." and any other position to "Ms.", so the order
        // of title_array must match that mapping.
        TitleAdapter titleAdapter = new TitleAdapter(mContext, R.layout.item_country_code, getResources().getStringArray(R.array.title_array),getActivity());

        mrSpinner.setAdapter(titleAdapter);

        // On the Facebook path the password fields are hidden, and register skips every password
        // check for this case.
        if (isFacebookRegister) {
            etpassword.setVisibility(View.GONE);
            etconfirmpassword.setVisibility(View.GONE);


            // Only "male" (position 0) and "female" (position 1) move the spinner, matched without
            // regard to case. A null or other gender leaves the default selection. The false
            // argument selects without animation.
            if (fbGender != null && fbGender.equalsIgnoreCase("male")) {

                mrSpinner.setSelection(0, false);
            }

            if (fbGender != null && fbGender.equalsIgnoreCase("female")) {
                mrSpinner.setSelection(1, false);
            }

            // A missing or empty Facebook value writes an empty string into the field.
            if (fbFirstName != null && !fbFirstName.isEmpty()) {
                etfirstname.setText(fbFirstName);
            } else {
                etfirstname.setText("");
            }

            if (fbLastName != null && !fbLastName.isEmpty()) {
                etlastname.setText(fbLastName);
            } else {
                etlastname.setText("");
            }

            if (fbEmail != null && !fbEmail.isEmpty()) {
                etemailaddress.setText(fbEmail);
            } else {
                etemailaddress.setText("");
            }

        }

        setViewListener(registerbutton);
        setViewListener(rldob);
        setViewListener(tvterms);
        setViewListener(acceptcheckbox);
        setViewListener(image);

        // Does nothing while the country list is still loading; the fetch callback calls it again
        // once the list arrives.
        setCountryCodeAdapters();

        countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // This runs for a user's pick and also when setSelection is called from code, so
                // selection always tracks what the spinner shows.
                selection = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        // The draft is applied after the Facebook prefill. Because fillUser writes only into empty
        // text fields, Facebook names and email take priority over drafted ones.
        if (Session.get().getTempUser() != null && !userset) {
            userset = true;
            fillUser(Session.get().getTempUser());
        }
    }

    /**
     * Copies a drafted user into the form. Text fields and the birth date are filled only when
     * empty, so anything already typed or prefilled is kept. The title, photo and country are
     * always applied. A title other than "Mr." or "Ms." leaves the spinner unchanged, and a
     * missing image URL shows the default picture.
     */
    private void fillUser(User tempUser) {

        if (tempUser.getProfile().getTitle() != null){

            if (tempUser.getProfile().getTitle().equalsIgnoreCase("Mr.")) {
                mrSpinner.setSelection(0,false);
            }

            if (tempUser.getProfile().getTitle().equalsIgnoreCase("Ms.")) {
                mrSpinner.setSelection(1,false);
            }
        }

        if (etmobilenumber.getText().toString().length() == 0) {
            etmobilenumber.setText(tempUser.getProfile().getPhone());
        }

        if (etfirstname.getText().toString().length() == 0) {
            etfirstname.setText(tempUser.getProfile().getFname());
        }

        if (etlastname.getText().toString().length() == 0) {
            etlastname.setText(tempUser.getProfile().getLname());
        }

        if (etemailaddress.getText().toString().length() == 0) {
            etemailaddress.setText(tempUser.getEmail());
        }

        // showText is called before the drafted date is set, in the same order datePicker uses.
        if (tvdob.getText().toString().length() == 0) {
            tvdob.showText();
            tvdob.setText(tempUser.getProfile().getDob());
        }

        if (tempUser.getProfile().getImage() != null && tempUser.getProfile().getImage().length() > 0) {
            image.setImageUrl(tempUser.getProfile().getImage());
        } else {

            image.setImageResource(R.drawable.default_profile);
        }

        // The numeric country id is compared as a string with each country's id; for example,
        // countryid 12 matches the entry whose id is "12". The loop stops at the first match. If
        // the list has not loaded yet, no country is selected from the draft.
        if (countrycodes != null) {

            for (int i = 0; i < countrycodes.size(); i++) {

                if (countrycodes.get(i).getId().equals("" + tempUser.getProfile().getCountryid())) {

                    countrySpinner.setSelection(i);
                    return;
                }
            }
        }



    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The media engine gets the result first and returns true when it consumes it. Only
        // results it does not consume go on to the base class.
        if (!uploadEngine.onActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected boolean changeHeader() {
        return true;
    }


    @Override
    protected void prepareHeader(CustomHeader header) {
        header.setTitle(getResources().getString(R.string.register));

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The inflated left view is routed to onClick; its backbutton case calls onBackPressed
        // when the view has that id.
        View left = inflater.inflate(R.layout.header_back_left, null);
        header.setCustomLeftView(left);
        setViewListener(left);

        getBaseActivity().getHeader().show();
    }


    /**
     * Called from GUI and from the fetch callback. It rebuilds the adapter from countrycodes and
     * reapplies the stored selection, so a pick survives the view being rebuilt.
     */
    private void setCountryCodeAdapters() {

        if (countrycodes != null) {
            CountryCodeAdapter myAdapter = new CountryCodeAdapter(getActivity(), countrycodes);
            countrySpinner.setAdapter(myAdapter);
            countrySpinner.setSelection(selection);
        }
    }


    /**
     * Reads the list from the "countries" cache entry under the AlwaysUseCache policy, and asks
     * the server only when that entry is absent. A successful fetch fills the spinner and then
     * stores the list under the same key, so later openings skip the request. On failure an alert
     * is shown and countrycodes stays null, and register then refuses to submit.
     */
    private void fetchCountryCodes() {
        countrycodes = (ArrayList<Country>) Cacher.get().getSerializable("countries", Policy.Factory.AlwaysUseCache());
        if (countrycodes == null) {
            p = Petition.getCountries(mContext);
            p.setListener(new PetitionListener(getActivity(), this) {
                @Override
                public void onSuccessfull(Object res) {
                    super.onSuccessfull(res);
                    CountriesHandler handle = (CountriesHandler) res;
                    countrycodes = handle.countries;
                    setCountryCodeAdapters();
                    Cacher.get().setSerializable("countries", countrycodes);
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
    public int getContentView(Bundle savedInstanceState) {
        return R.layout.fragment_register;
    }

    /**
     * One handler serves every view registered through setViewListener: the form controls, the
     * photo dialog's buttons and the header's left view.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image:

                // Runtime permissions exist only from Android M onward. Only the storage grant is
                // checked, but camera and storage are both requested; the handler then returns,
                // and onRequestPermissionsResult reopens the chooser.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    int hasWritePermission = getActivity().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    if (hasWritePermission != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(new String[]{android.Manifest.permission.CAMERA,
                                        android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                REQUEST_CODE_ASK_PERMISSIONS);
                        return;
                    }
                }
                chooseImage();
                break;
            case R.id.camera:
                uploadEngine.performImageTake();
                // These three cases come only from the chooser dialog's buttons, so addImageDialog has
                // already been created by chooseImage.
                addImageDialog.dismiss();
                break;
            case R.id.gallery:
                uploadEngine.performImageChoose();
                addImageDialog.dismiss();
                break;
            // Clearing chosenImage makes register skip the upload and send an empty image URL.
            case R.id.remove:
                chosenImage = null;
                image.setImageResource(R.drawable.default_profile);
                addImageDialog.dismiss();
                break;
            case R.id.dob:
                openDatePicker();
                break;
            case R.id.registerbutton:
                register();
                break;
            case R.id.agreechecbox:
                agree();
                break;
            case R.id.termsandconditions:
                ((BaseFragmentActivity) getActivity()).replaceMiddleFragment(SettingsDetailsFragment.newInstance("terms", getResources().getString(R.string.terms)));
                break;
            case R.id.backbutton:
                getActivity().onBackPressed();
                break;
            default:
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // grantResults lists results in request order (camera, then storage) and is empty when the
        // request was interrupted. A grant of either permission opens the chooser.
        switch (requestCode) {
            case REQUEST_CODE_ASK_PERMISSIONS:
                // grantResults follows the request order (camera, storage) and is empty when the
                // request was interrupted; a grant of either opens the chooser.
                if (grantResults.length > 1 && (grantResults[0] == PackageManager.PERMISSION_GRANTED || grantResults[1] == PackageManager.PERMISSION_GRANTED)) {
                    chooseImage();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Builds a fresh dialog on each call and keeps it in addImageDialog, so the camera, gallery
     * and remove cases in onClick can dismiss it. The remove button appears only when a photo has
     * already been chosen.
     */
    private void chooseImage() {
        addImageDialog = new Dialog(getActivity());
        addImageDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        addImageDialog.setContentView(R.layout.dialog_addimage);
        addImageDialog.setCancelable(true);
        Button camera;
        Button remove;
        Button gallery;
        camera = (Button) addImageDialog.findViewById(R.id.camera);
        gallery = (Button) addImageDialog.findViewById(R.id.gallery);
        remove = (Button) addImageDialog.findViewById(R.id.remove);
        if (chosenImage == null)
            remove.setVisibility(View.GONE);
        else
            remove.setVisibility(View.VISIBLE);
        setViewListener(camera);
        setViewListener(remove);
        setViewListener(gallery);
        addImageDialog.show();
    }

    @Override
    public void onResult(MediaEngine me, MediaEngine.Result result) {
        if (!result.isError() && !result.isCanceled()) {
            chosenImage = new File(result.getPath());
            Bitmap myBitmap = BitmapFactory.decodeFile(chosenImage.getAbsolutePath());
            image.setImageBitmap(myBitmap);
        }
    }

    private void openDatePicker() {
        datePicker();
    }

    /**
     * Reads the form, converts the birth date, then checks the fields in a fixed order: names,
     * phone, email, email format, phone length, passwords, terms and country list. The first
     * failed check shows a toast and stops. Passing all checks leads to the photo upload and then
     * the server request.
     */
    private void register() {

        String firstname = etfirstname.getText().toString();
        String lastname = etlastname.getText().toString();
        String mobilenumber = etmobilenumber.getText().toString();
        final String emailaddress = etemailaddress.getText().toString();
        String dobTemp = tvdob.getText().toString();
        // The picker writes the date as dd-MM-yyyy, and the server is sent yyyy-MM-dd. If parsing
        // fails, as with an empty field, the text is sent unchanged, so an empty birth date goes
        // out as "".
        SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy");
        Date parsedDate = null;
        try {
            parsedDate = formatter.parse(dobTemp);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            dobTemp = sdf.format(parsedDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        final String dob = dobTemp;
        final String password = etpassword.getText().toString();
        String confirmpassword = etconfirmpassword.getText().toString();


        if (firstname == null || firstname.length() < 1) {
            Toast.makeText(mContext, getResources().getString(R.string.missingfirstname), Toast.LENGTH_SHORT).show();
            return;
        }
        if (lastname == null || lastname.length() < 1) {
            Toast.makeText(mContext, getResources().getString(R.string.missinglastname), Toast.LENGTH_SHORT).show();
            return;
        }
        if (mobilenumber == null || mobilenumber.length() < 1) {
            Toast.makeText(mContext, getResources().getString(R.string.missingnumber), Toast.LENGTH_SHORT).show();
            return;
        }

        if (emailaddress == null || emailaddress.length() < 1) {
            Toast.makeText(mContext, getResources().getString(R.string.enteremail), Toast.LENGTH_SHORT).show();
            return;
        }


        if (!S.utils.isEmailValid(emailaddress)) {
            Toast.makeText(mContext, getResources().getString(R.string.entervalidemail), Toast.LENGTH_SHORT).show();
            return;
        }

        // The length check comes after the empty check and the email checks, so a six-digit number
        // such as "123456" passes the first check and is rejected only here.
        if (mobilenumber.length() < 7) {
            Toast.makeText(mContext, getResources().getString(R.string.alertphonelength), Toast.LENGTH_SHORT).show();
            return;
        }

        // Passwords are checked only for the password path: both fields must be non-empty, the
        // password needs at least six characters, and the two must match exactly.
        if (!isFacebookRegister) {

            if (password == null || password.length() < 1) {
                Toast.makeText(mContext, getResources().getString(R.string.enterpassword), Toast.LENGTH_SHORT).show();
                return;
            }


            if (confirmpassword == null || confirmpassword.length() < 1) {
                Toast.makeText(mContext, getResources().getString(R.string.missingconfirmpass), Toast.LENGTH_SHORT).show();
                return;
            }

            if (password.length() < 6) {
                Toast.makeText(mContext, getResources().getString(R.string.alertpasswordnumberletters), Toast.LENGTH_SHORT).show();

                return;
            }


            if (confirmpassword.equals(password)) {
            } else {
                Toast.makeText(mContext, getResources().getString(R.string.passwordmismatch), Toast.LENGTH_SHORT).show();
                return;
            }
        }
        if (!acceptcheckbox.isSelected()) {
            Toast.makeText(mContext, getResources().getString(R.string.acceptterms), Toast.LENGTH_SHORT).show();
            return;
        }

        // No country can be sent while the country list is pending or its request failed.
        if (countrycodes == null) {
            Toast.makeText(mContext, getResources().getString(R.string.alertconnectionnotavailable), Toast.LENGTH_SHORT).show();
            return;
        }

        String selectedTitle;
        // Uses the same position mapping as onDestroy: 0 is "Mr." and anything else is "Ms.".
        if (mrSpinner.getSelectedItemPosition() == 0) {

            selectedTitle = "Mr.";
        } else {
            selectedTitle = "Ms.";
        }
        final String title = selectedTitle;


        // With a photo, the file is uploaded first and the returned URL goes into the registration
        // request; without one, the URL is an empty string.
        if (chosenImage != null) {
            p = Petition.uploadFile(mContext, chosenImage);
            p.setListener(new PetitionListener(getBaseActivity(), this) {
                @Override
                public void onSuccessfull(Object res) {
                    super.onSuccessfull(res);
                    UploadHandler upload = (UploadHandler) res;
                    String imageurl = upload.imageurl;
                    // The country is read from selection when the upload finishes, not when the
                    // button was tapped.
                    register(title, firstname, lastname, dob, mobilenumber, emailaddress, password, countrycodes.get(selection).getId(), imageurl);
                }

                @Override
                public void onFailed() {
                    // A failed upload stops the chain, so no registration request is sent.
                    super.onFailed();
                    AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
                    alert.setMessage(getResources().getString(R.string.alertconnectionnotavailable));
                    alert.setPositiveButton(getResources().getString(R.string.OK), null);
                    alert.show();
                }
            });
            p.run();
        } else {

            register(title, firstname, lastname, dob, mobilenumber, emailaddress, password, countrycodes.get(selection).getId(), "");

        }
    }


    /**
     * Stores the form as a temporary user in Session so that reopening the form restores it
     * through fillUser. Empty fields are left unset on the draft; once signed in, none is stored.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        String firstname = etfirstname.getText().toString();
        String lastname = etlastname.getText().toString();
        String mobilenumber = etmobilenumber.getText().toString();
        String emailaddress = etemailaddress.getText().toString();
        String dob = tvdob.getText().toString();

        // The registered flag stops a signed-in account from leaving a draft that would refill the
        // next form.
        if (!registered && (firstname != null || lastname != null || mobilenumber != null || emailaddress != null || dob != null)) {

            User user = new User();
            user.setProfile(new Profile());

            if (firstname != null && firstname.length() > 0) {
                user.getProfile().setFname(firstname);
            }

            if (lastname != null && lastname.length() > 0) {
                user.getProfile().setLname(lastname);
            }

            if (mobilenumber != null && mobilenumber.length() > 0) {
                user.getProfile().setPhone(mobilenumber);
            }

            if (emailaddress != null && emailaddress.length() > 0) {
                user.setEmail(emailaddress);
            }

            if (dob != null && dob.length() > 0) {
                user.getProfile().setDob(dob);
            }

            String title;

            if (mrSpinner.getSelectedItemPosition() == 0) {

                title = "Mr.";
            } else {
                title = "Ms.";
            }

            // The country id is stored as an int, and fillUser later compares it back as a string.
            // It is left unset when the list never loaded.
            if (countrycodes != null) {
                int countryid = Integer.parseInt(countrycodes.get(selection).getId());
                user.getProfile().setCountryid(countryid);
            }

            user.getProfile().setTitle(title);
            // Replaces any earlier draft; a successful sign-in sets the draft back to null.
            Session.get().setTempUser(user);
        }

    }


    /**
     * Sends the validated form. The password path calls Petition.register with the password; the
     * Facebook path calls Petition.profile without one. Each request takes its country id from
     * countrycodes at the current selection. A failure shows a connection alert, and a response
     * without a user does nothing.
     */
    private void register(String title, String firstname, String lastname, final String dob, String mobilenumber, final String emailaddress, final String password, String countrycode, String imageurl) {

        if (!isFacebookRegister) {

            p = Petition.register(mContext, title, firstname, lastname, dob, mobilenumber, emailaddress, password, countrycodes.get(selection).getId(), imageurl);
            p.setListener(new PetitionListener(getBaseActivity(), this) {
                @Override
                public void onSuccessfull(Object res) {
                    super.onSuccessfull(res);
                    UserHandler handle = (UserHandler) res;
                    if (handle.user != null) {

                        try {
                            // Push registration is attempted before any navigation. Any exception
                            // is swallowed, so push setup never blocks the sign-in flow.
                            String token = FirebaseInstanceId.getInstance().getToken();
                            if (token != null && !token.equals("")) {
                                PushService.register(mContext, token);
                            }
                        } catch (Exception e) {

                        }

                        // The server flags are checked in priority order: phone_exist, then
                        // email_exist, then shouldvalidate, and the first positive one wins. Each
                        // branch empties the back stack and shows EnterCodeFragment with the
                        // returned user. The phone branch also passes the typed password.
                        if (handle.phone_exist > 0) {
                            // The count is read once and popBackStack is called that many times,
                            // so every entry present now is removed.
                            int backStackCount = ((BaseFragmentActivity) getActivity()).getSupportFragmentManager().getBackStackEntryCount();
                            for (int i = 0; i < backStackCount; i++) {
                                ((BaseFragmentActivity) getActivity()).getSupportFragmentManager().popBackStack();
                            }
                            ((BaseFragmentActivity) getActivity()).replaceMiddleFragment(EnterCodeFragment.newInstanceWithPhoneExist(true, emailaddress, handle.phone_exist, handle.user, etpassword.getText().toString()), false);
                        } else if (handle.email_exist > 0) {
                            int backStackCount = ((BaseFragmentActivity) getActivity()).getSupportFragmentManager().getBackStackEntryCount();
                            for (int i = 0; i < backStackCount; i++) {
                                ((BaseFragmentActivity) getActivity()).getSupportFragmentManager().popBackStack();
                            }
                            ((BaseFragmentActivity) getActivity()).replaceMiddleFragment(EnterCodeFragment.newInstance(false, emailaddress, 2, handle.user), false);
                        } else if (handle.shouldvalidate > 0) {
                            int backStackCount = ((BaseFragmentActivity) getActivity()).getSupportFragmentManager().getBackStackEntryCount();
                            for (int i = 0; i < backStackCount; i++) {
                                ((BaseFragmentActivity) getActivity()).getSupportFragmentManager().popBackStack();
                            }
                            ((BaseFragmentActivity) getActivity()).replaceMiddleFragment(EnterCodeFragment.newInstance(true, emailaddress, handle.shouldvalidate, handle.user), false);
                        } else {


                            // With no flags set the account is signed in. The user object is
                            // cached, its id is stored as a string in the cache and in FooSession,
                            // and the counter is saved one higher, so a returned counter of 4 is
                            // saved as 5.
                            Cacher.get().setSerializable("user", handle.user);
                            Cacher.get().set("fm_user_id", "" + handle.user.getId());
                            FooSession.setUserid("" + handle.user.getId());
                            S.prefs.setCounter(mContext, handle.user.getCounter() + 1);
                            // Last-access values are parsed as long only when present, non-empty
                            // and not the literal text "null".
                            if (handle.user.getLastAccessNews() != null && !handle.user.getLastAccessNews().isEmpty() && !handle.user.getLastAccessNews().equalsIgnoreCase("null")) {

                                S.prefs.setLastNewsFetch(mContext, Long.parseLong(handle.user.getLastAccessNews()));
                            }

                            if (handle.user.getLastAccessInbox() != null && !handle.user.getLastAccessInbox().isEmpty() && !handle.user.getLastAccessInbox().equalsIgnoreCase("null")) {

                                S.prefs.setLastPushFetch(mContext, Long.parseLong(handle.user.getLastAccessInbox()));
                            }
                            // Clears the draft and sets registered before the activity finishes,
                            // so onDestroy does not store the form again.
                            Session.get().setTempUser(null);
                            registered = true;

                            // MainActivity is started and the host activity finishes, so Back does
                            // not return to this form.
                            Intent mainPageIntent = new Intent(mContext, MainActivity.class);
                            startActivity(mainPageIntent);
                            getActivity().finish();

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
        } else {

            // Petition.profile takes the email before the mobile number, the reverse of
            // Petition.register.
            p = Petition.profile(mContext, title, firstname, lastname, dob, emailaddress, mobilenumber, countrycodes.get(selection).getId(), imageurl);
            p.setListener(new PetitionListener(getBaseActivity(), this) {
                @Override
                public void onSuccessfull(Object res) {
                    super.onSuccessfull(res);
                    UserHandler handle = (UserHandler) res;
                    if (handle.user != null) {

                        Cacher.get().setSerializable("user", handle.user);
                        Cacher.get().set("fm_user_id", "" + handle.user.getId());
                        FooSession.setUserid("" + handle.user.getId());
                        S.prefs.setCounter(mContext, handle.user.getCounter() + 1);
                        if (handle.user.getLastAccessNews() != null && !handle.user.getLastAccessNews().isEmpty() && !handle.user.getLastAccessNews().equalsIgnoreCase("null")) {

                            S.prefs.setLastNewsFetch(mContext, Long.parseLong(handle.user.getLastAccessNews()));
                        }

                        if (handle.user.getLastAccessInbox() != null && !handle.user.getLastAccessInbox().isEmpty() && !handle.user.getLastAccessInbox().equalsIgnoreCase("null")) {

                            S.prefs.setLastPushFetch(mContext, Long.parseLong(handle.user.getLastAccessInbox()));
                        }

                        // Unlike the password path, this path records a Facebook login and never
                        // goes to the code entry screen.
                        S.prefs.setFacebookLogin(mContext, true);
                        Session.get().setTempUser(null);
                        registered = true;

                        Intent mainPageIntent = new Intent(mContext, MainActivity.class);
                        startActivity(mainPageIntent);
                        getActivity().finish();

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

    /**
     * Flips the checkbox's selected state, which register checks, and copies it into isAccepted
     * for view recreation.
     */
    private void agree() {
        acceptcheckbox.setSelected(!acceptcheckbox.isSelected());
        isAccepted = acceptcheckbox.isSelected();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        uploadEngine.onSaveInstanceState(outState);
    }

    /**
     * Opens the picker at the last chosen date, or at the default eighteen years back. Each pick
     * updates the start fields and shows the date in tvdob.
     */
    public void datePicker() {

        DatePickerDialog datePickerDialog = new DatePickerDialog(mContext, new DatePickerDialog.OnDateSetListener() {
            boolean mFirst = true;

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar myCalendar = Calendar.getInstance();
                startYear = year;
                // DatePicker months are 0-based and startMonth is 1-based, so one is added here
                // and subtracted when the dialog opens.
                startMonth = monthOfYear + 1;
                startDay = dayOfMonth;
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                // This must stay the pattern that register parses, or every birth date would be
                // sent without conversion.
                String myFormat = "dd-MM-yyyy";
                SimpleDateFormat sdf = new SimpleDateFormat(myFormat);
                String dateChosen = sdf.format(myCalendar.getTime());
                tvdob.showText();
                tvdob.setText(dateChosen);
            }

        }, startYear, startMonth - 1, startDay);

        datePickerDialog.show();

    }


    /**
     * Builds the fragment with the Facebook flag and prefill values that preGUI reads. Any null
     * value just leaves that field for the user to fill.
     */
    public static BaseFragment newInstance(boolean fb, String fbfirstname, String fblastname, String fbemail, String fbgender) {
        RegisterFragment fragment = new RegisterFragment();
        Bundle args = new Bundle();
        args.putBoolean(PARAM_ISFACEBOOK, fb);
        args.putString(PARAM_FIST_NAME, fbfirstname);
        args.putString(PARAM_LAST_NAME, fblastname);
        args.putString(PARAM_EMAIL, fbemail);
        args.putString(PARAM_GENDER, fbgender);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Ends any current Facebook SDK login each time the fragment pauses; the Facebook details
        // reach this form only through its arguments. Exceptions are printed and ignored.
        try {
            if (AccessToken.getCurrentAccessToken() != null) {
                LoginManager.getInstance().logOut();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}

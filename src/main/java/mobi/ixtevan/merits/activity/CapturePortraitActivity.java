/*
 * Barcode capture screen with a check-in overlay laid over it; DetailsActivity.showID uses it as
 * the IntentIntegrator capture activity. onCreate adds the overlay, fills it with the cached
 * user's name and phone, and wires two buttons: show-ID finishes with the MainActivity.CHECKIN
 * result, and close finishes without one. On Android 6 and later it also asks for the camera
 * permission, whose answer comes back in onRequestPermissionsResult.
 */
package mobi.ixtevan.merits.activity;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import mobi.ixtevan.cache.Cacher;
import mobi.ixtevan.cache.Policy;
import mobi.ixtevan.fooloyalty.comm.json.objects.User;
import mobi.ixtevan.framework.Foo;
import mobi.ixtevan.framework.feature.fonts.FeatureFonts;
import mobi.ixtevan.merits.R;

public class CapturePortraitActivity extends MyCaptureActivity {

    private User user;
    private TextView userName;
    private TextView userPhone;
    private Button showYourId;
    private ImageView closebutton;
    /**
     * Identifies this camera request in onRequestPermissionsResult; other codes go to the
     * superclass.
     */
    private final int REQUEST_CODE_ASK_PERMISSIONS = 123;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View overlay = inflater.inflate(R.layout.fragment_check_in, null);
        // addContentView puts the overlay on top of the content super.onCreate has already set, so
        // the findViewById calls below can reach its views.
        addContentView(overlay, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        Foo.View.onCreate(overlay);
        ((FeatureFonts) Foo.get(R.id.feature_fonts)).fix(overlay);
        // Null when no user is cached; the name and phone views then keep the layout's own text.
        user = (User) Cacher.get().getSerializable("user", Policy.Factory.AlwaysUseCache());
        userName = (TextView) findViewById(R.id.userName);
        userPhone = (TextView) findViewById(R.id.userPhone);
        showYourId = (Button) findViewById(R.id.showYourId);
        closebutton = (ImageView) findViewById(R.id.closebutton);


        if (user != null) {
            userName.setText(user.getProfile().getFullname());
            // Example: country code 44 and phone 123 show as 44 123.
            userPhone.setText(user.getProfile().getCountryCode() + " " + user.getProfile().getPhone());
        }

        showYourId.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // CHECKIN tells the caller to show the ID. MainActivity and DetailsActivity check
                // for it in onActivityResult.
                CapturePortraitActivity.this.setResult(MainActivity.CHECKIN);
                finish();
            }
        });

        closebutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No result is set, so the caller receives the default RESULT_CANCELED.
                finish();
            }
        });


        // Before Android 6 the permission is granted at install time, so only newer versions check
        // for it and request it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int hasCameraPermission = checkSelfPermission(Manifest.permission.CAMERA);
            if (hasCameraPermission != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CODE_ASK_PERMISSIONS);
                return;
            }
        }


    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_ASK_PERMISSIONS:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Nothing to do once the camera permission is granted.
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions,
                        grantResults);
        }
    }

}

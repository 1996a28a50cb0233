/*
 * Detail screen for a brand or branch that also drives check-in. preGUI reads the brand, branch,
 * from_news and tid extras and, on a fresh start, places BrandInfoFragment or
 * AboutMerchantFragment in the middle frame. showID opens the barcode scanner with
 * CapturePortraitActivity. onActivityResult then sends a check-in request for any scanned text
 * and, on a CHECKIN result, shows ShowIDFragment.
 */
package mobi.ixtevan.merits.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import mobi.ixtevan.fooloyalty.comm.json.objects.Branch;
import mobi.ixtevan.fooloyalty.comm.json.objects.Brand;
import mobi.ixtevan.http.FooPetition;
import mobi.ixtevan.merits.R;
import mobi.ixtevan.merits.base.BaseFragment;
import mobi.ixtevan.merits.base.BaseFragmentActivity;
import mobi.ixtevan.merits.base.PetitionListener;
import mobi.ixtevan.merits.comm.Petition;
import mobi.ixtevan.merits.fragment.AboutMerchantFragment;
import mobi.ixtevan.merits.fragment.BrandInfoFragment;
import mobi.ixtevan.merits.fragment.ShowIDFragment;

public class DetailsActivity extends BaseFragmentActivity {

    public static final String PARAM_BRAND = "brand";
    public static final String PARAM_BRANCH = "branch";
    public static final String PARAM_TRANSACTION_ID = "tid";
    public static final String PARAM_FROM_NEWS = "from_news";

    @Override
    public void preGUI(Bundle savedInstanceState) {
        super.preGUI(savedInstanceState);

        Brand brand = null;
        Branch branch = null;
        int fromNews = 0;

        // Callers must start this activity with extras, since getExtras() is read directly.
        if (getIntent().getExtras().getSerializable(PARAM_BRAND) != null) {
            brand = (Brand) getIntent().getExtras().getSerializable(PARAM_BRAND);
        }
        if (getIntent().getExtras().getSerializable(PARAM_BRANCH) != null) {
            branch = (Branch) getIntent().getExtras().getSerializable(PARAM_BRANCH);
        }

        // An int extra is stored as a boxed Integer, so the Serializable lookup serves as a
        // presence test before getIntExtra reads it with default 0.
        if (getIntent().getExtras().getSerializable(PARAM_FROM_NEWS) != null) {
            fromNews = getIntent().getIntExtra(PARAM_FROM_NEWS,0);
        }

        if (savedInstanceState == null) {
            // A branch wins over a brand. With fromNews nonzero, for example 2,
            // AboutMerchantFragment gets that value; otherwise BrandInfoFragment is shown. With
            // neither extra, no fragment is added.
            if (branch != null) {
                if(fromNews != 0){
                    replaceMiddleFragment(AboutMerchantFragment.newInstance(branch,fromNews), false);
                }else{
                    replaceMiddleFragment(BrandInfoFragment.newInstance(branch), false);
                }
                return;
            } else if (brand != null) {

                // For a brand, a tid extra takes precedence over fromNews, and containsKey is true
                // even when the stored value is null.
                if(getIntent().getExtras().containsKey(PARAM_TRANSACTION_ID)){
                    replaceMiddleFragment(BrandInfoFragment.newInstance(brand,getIntent().getExtras().getString(PARAM_TRANSACTION_ID)), false);
                }else{
                    if(fromNews != 0){
                        replaceMiddleFragment(AboutMerchantFragment.newInstance(brand,fromNews), false);
                    }else{
                        replaceMiddleFragment(BrandInfoFragment.newInstance(brand), false);
                    }
                }
                return;
            }

        }
    }

    @Override
    public void GUI(Bundle savedInstanceState) {

    }

    public void showID() {
        IntentIntegrator integrator = new IntentIntegrator(this);
        integrator.setCaptureActivity(CapturePortraitActivity.class);
        // Unlocked so the capture screen follows device rotation; the scan result comes back
        // through onActivityResult.
        integrator.setOrientationLocked(false);
        integrator.initiateScan();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // parseActivityResult returns null when the request code is not the scanner's, so other
        // results skip the check-in.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if (result != null) {

            // A cancelled or empty scan sends nothing.
            if (result.getContents() != null && !result.getContents().isEmpty()) {
                FooPetition p = Petition.checkInBrand(mContext, result.getContents());
                p.setListener(new PetitionListener(this) {
                    @Override
                    public void onSuccessfull(Object result) {
                        super.onSuccessfull(result);
                    }

                });
                p.run();
            }
        }
        // Checked separately from the scan result. CHECKIN comes from the show-ID button in
        // CapturePortraitActivity.
        if (resultCode == MainActivity.CHECKIN) {
            FragmentTransaction ft;
            BaseFragment middleFragment;
            ft = getSupportFragmentManager().beginTransaction();
            middleFragment = new ShowIDFragment();

            // commitAllowingStateLoss avoids the IllegalStateException a plain commit can throw
            // when onActivityResult runs after the state was saved; addToBackStack lets Back
            // remove ShowIDFragment again.
            ft.replace(R.id.showIdContentFrame, middleFragment);
            ft.addToBackStack(null);
            ft.commitAllowingStateLoss();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.anim_fade_in, R.anim.slide_out_bottom);
    }


}

/*
 * Shows one merchant brand's loyalty page: a header with name, image, VIP level, last visit and
 * branch offer, and a list of the brand's programs, with a discount entry placed first for
 * special-group brands. The arguments carry either a brand or a branch. preGUI resolves the brand,
 * optionally loads a transaction to jump to its details, then starts the point-sharing and
 * brand-info requests. Brand info is read from the cache first: when cached, the programs are
 * built at once and refreshed silently, otherwise a visible request fills them.
 * setBrandInfo(BrandInfoHandler) is the join point; it stores and caches the response, rebuilds
 * the program list, updates the adapter and redraws the header.
 */
package mobi.ixtevan.merits.fragment;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;

import mobi.ixtevan.cache.Cacher;
import mobi.ixtevan.cache.Policy;
import mobi.ixtevan.fooloyalty.comm.json.handlers.BrandInfoHandler;
import mobi.ixtevan.fooloyalty.comm.json.handlers.BrandsLoyaltyHandler;
import mobi.ixtevan.fooloyalty.comm.json.handlers.SingleTransactionHandler;
import mobi.ixtevan.fooloyalty.comm.json.objects.Branch;
import mobi.ixtevan.fooloyalty.comm.json.objects.Brand;
import mobi.ixtevan.fooloyalty.comm.json.objects.BrandInfo;
import mobi.ixtevan.fooloyalty.comm.json.objects.Program;
import mobi.ixtevan.fooloyalty.comm.json.objects.User;
import mobi.ixtevan.http.FooPetition;
import mobi.ixtevan.merits.R;
import mobi.ixtevan.merits.activity.DetailsActivity;
import mobi.ixtevan.merits.adapters.ProgramsAdapter;
import mobi.ixtevan.merits.base.BaseFragment;
import mobi.ixtevan.merits.base.BaseFragmentActivity;
import mobi.ixtevan.merits.base.PetitionListener;
import mobi.ixtevan.merits.base.PetitionSilentListener;
import mobi.ixtevan.merits.comm.Petition;
import mobi.ixtevan.merits.utils.CustomHeader;
import mobi.ixtevan.merits.utils.S;
import mobi.ixtevan.ui.FFImageView;

public class BrandInfoFragment extends BaseFragment {

    private RecyclerView mRecyclerView;
    private ProgramsAdapter mAdapter;
    /**
     * Programs handed to the adapter, built from the brand info by getPrograms, with a synthetic
     * discount program at index 0 when the brand is in a special group.
     */
    private ArrayList<Program> programs;
    private Brand brand;
    /**
     * Set only when opened with a branch; when null, the branch address and offer are hidden.
     */
    private Branch branch;
    /**
     * Brand details and programs, read from the cache in getData and then replaced by each
     * successful brand-info response.
     */
    private BrandInfo info;
    private ImageView circleoutline;
    private TextView vip;
    private ScrollView noprogramslayout;
    private View lastvisitlayout;
    private TextView welcometext;
    private FFImageView brandimage;
    private ImageView brandInfoButton;
    private TextView brandname;
    private TextView branchlocation;
    private TextView lastvisit;
    private TextView offer;
    /**
     * Recomputed by getPrograms from the brand's special group; it is also one condition for
     * showing the empty-programs layout.
     */
    private boolean hasDiscount = false;
    private int discountAmount = 0;
    /**
     * Is 1 when opened from news, which stops the brand image and info button from opening the
     * merchant page; defaults to 0.
     */
    private int fromNews;
    private String transactionid;

    /**
     * Request code for the CALL_PHONE permission, matched in onRequestPermissionsResult.
     */
    private final int REQUEST_CODE_ASK_PERMISSIONS = 112;
    private ArrayList<Branch> branches;
    /**
     * Brands sharing this brand's loyalty set; null until the point-sharing request succeeds, and
     * the contact dialog offers point sharing only when it holds more than one.
     */
    private ArrayList<Brand> pointSharingBrands;

    @Override
    public void preGUI(Bundle savedInstanceState) {
        super.preGUI(savedInstanceState);
        // The brand key wins when present; with only a branch, the brand is taken from the branch,
        // so a branch argument must carry its brand.
        if (getArguments() != null) {
            if (getArguments().getSerializable("brand") != null) {
                this.brand = (Brand) getArguments().getSerializable("brand");
                this.fromNews = getArguments().getInt("from_news", 0);
            } else {
                this.branch = (Branch) getArguments().getSerializable("branch");
                this.brand = branch.getBrand();
                this.fromNews = getArguments().getInt("from_news", 0);
            }

            // With a transaction id, the transaction is fetched and, if one comes back, its
            // details replace this fragment; the brand requests below are still started.
            if (getArguments().containsKey("tid")) {
                transactionid = getArguments().getString("tid");
                // we need to load the transaction and redirect
                FooPetition pp = Petition.getTransactionDetails(mContext, transactionid);

                pp.setListener(new PetitionListener(getBaseActivity(), this) {

                    @Override
                    public void onSuccessfull(Object result) {
                        super.onSuccessfull(result);

                        SingleTransactionHandler handle = (SingleTransactionHandler) result;
                        // Only the first transaction of the response is shown; an empty or missing
                        // list leaves this page in place.
                        if (handle.transaction != null && handle.transaction.size() > 0) {
                            ((BaseFragmentActivity) getActivity()).replaceMiddleFragment(TransactionDetailsFragment.newInstance(handle.transaction.get(0)));
                        }
                    }

                    @Override
                    public void onFailed() {
                        super.onFailed();
                        AlertDialog.Builder alert = new AlertDialog.Builder(BrandInfoFragment.this.mContext);
                        alert.setMessage(BrandInfoFragment.this.getResources().getString(R.string.alertconnectionnotavailable));
                        alert.setPositiveButton(BrandInfoFragment.this.getResources().getString(R.string.OK), null);
                        alert.show();
                    }
                });
                pp.run();
            }
        }
        // Both requests are stored in the shared field p, and each one is run before the next call
        // reassigns p.
        getPointsharingBrands();
        getData();
    }

    /**
     * Requests the brands sharing this brand's loyalty set, passing the loyalty set id as a
     * string; the result is kept for the contact dialog.
     */
    private void getPointsharingBrands() {
        this.p = Petition.getPointSharing(this.mContext, "" + brand.getLoyaltysetid());
        p.setListener(new PetitionListener(getBaseActivity(), this) {
            @Override
            public void onSuccessfull(Object result) {
                super.onSuccessfull(result);
                BrandsLoyaltyHandler handle = (BrandsLoyaltyHandler) result;
                BrandInfoFragment.this.pointSharingBrands = handle.brands;
            }

            @Override
            public void onFailed() {
                super.onFailed();

                AlertDialog.Builder alert = new AlertDialog.Builder(BrandInfoFragment.this.mContext);
                alert.setMessage(BrandInfoFragment.this.getResources().getString(R.string.alertconnectionnotavailable));
                alert.setPositiveButton(BrandInfoFragment.this.getResources().getString(R.string.OK), null);
                alert.show();
            }
        });
        // A second, silent listener is set on the same request after the first; both store the
        // brands and show the same alert on failure.
        p.setListener(new PetitionSilentListener(getBaseActivity(), this) {
            @Override
            public void onSuccessfull(Object result) {
                super.onSuccessfull(result);
                BrandsLoyaltyHandler handle = (BrandsLoyaltyHandler) result;
                BrandInfoFragment.this.pointSharingBrands = handle.brands;

            }

            @Override
            public void onFailed() {
                super.onFailed();

                AlertDialog.Builder alert = new AlertDialog.Builder(BrandInfoFragment.this.mContext);
                alert.setMessage(BrandInfoFragment.this.getResources().getString(R.string.alertconnectionnotavailable));
                alert.setPositiveButton(BrandInfoFragment.this.getResources().getString(R.string.OK), null);
                alert.show();
            }

        });
        p.run();
    }

    /**
     * Cached info is looked up under brandinfo-<brand id>, the key setBrandInfo writes. Without a
     * cache hit the user waits on a visible request; with one, programs are built from the cache
     * now and the request refreshes them silently.
     */
    private void getData() {

        this.info = (BrandInfo) Cacher.get().getSerializable("brandinfo-" + brand.getId(), Policy.Factory.AlwaysUseCache());

        if (brand != null)
            this.p = Petition.getBrandInfo(this.mContext, "" + this.brand.getId());

        else if (this.info.getBrand() != null) {
            this.brand = this.info.getBrand();
            this.p = Petition.getBrandInfo(this.mContext, "" + this.brand.getId());
        }

        if (this.info == null) {
            // No cache: success fills the page and failure shows the connection alert.
            this.p.setListener(new PetitionListener(getBaseActivity(), this) {

                @Override
                public void onSuccessfull(Object result) {
                    super.onSuccessfull(result);

                    BrandInfoHandler handle = (BrandInfoHandler) result;
                    BrandInfoFragment.this.setBrandInfo(handle);

                }

                @Override
                public void onFailed() {
                    super.onFailed();
                    AlertDialog.Builder alert = new AlertDialog.Builder(BrandInfoFragment.this.mContext);
                    alert.setMessage(BrandInfoFragment.this.getResources().getString(R.string.alertconnectionnotavailable));
                    alert.setPositiveButton(BrandInfoFragment.this.getResources().getString(R.string.OK), null);
                    alert.show();
                }
            });
        } else {
            if (brand == null) {
                if (info.getBrand() != null) {
                    brand = info.getBrand();
                }

            }
            // Programs from the cached info are built now, before the refresh answers; GUI then
            // attaches them through initRecyclerView.
            getPrograms();
            this.p.setListener(new PetitionSilentListener(getBaseActivity(), this) {

                @Override
                public void onSuccessfull(Object result) {
                    super.onSuccessfull(result);
                    BrandInfoHandler handle = (BrandInfoHandler) result;
                    BrandInfoFragment.this.setBrandInfo(handle);
                }

                // With cached data already shown, a failed refresh closes the hosting activity
                // instead of showing an alert.
                @Override
                public void onFailed() {
                    super.onFailed();
                    getActivity().finish();
                }
            });
        }

        // Runs whichever brand-info request was built above; its listener is set first so the
        // response reaches it.
        this.p.run();
    }

    /**
     * Makes the response's brand the current one and caches the info under brandinfo-<id>, so the
     * next opening starts from the cache. It then rebuilds programs, the list and the header, in
     * that order, because the list reads programs.
     */
    private void setBrandInfo(BrandInfoHandler handle) {
        this.info = handle.brandinfo;
        this.brand = this.info.getBrand();

        Cacher.get().setSerializable("brandinfo-" + brand.getId(), info);
        // Opened with the brand id only (push, inbox), the first request had no loyalty set id.
        if (pointSharingBrands == null) getPointsharingBrands();

        getPrograms();

        initRecyclerView();

        setBrandInfo();
    }

    private void getPrograms() {
        // showing the discount on top of all programs:
        if (this.brand != null && this.info != null) {

            // Special group 1 adds a discount entry; any other value clears a flag left by an
            // earlier response. intValue drops any fraction, so a discount of 12.5 becomes 12.
            if (this.brand.getSpecialgroup() == 1) {
                this.hasDiscount = true;
                this.discountAmount = this.brand.getGroup().getDiscount().intValue();
            } else {
                this.hasDiscount = false;
                this.discountAmount = 0;
            }
            this.programs = this.info.getPrograms();
            // A response without programs gets an empty list so the discount entry and the adapter
            // still have a list to use.
            if (this.programs == null) {
                this.programs = new ArrayList<Program>();
            }
            if (this.hasDiscount) {
                // The discount is a synthetic program of type discount, inserted at index 0 so it
                // appears above every real program.
                Program discountProgram = new Program();
                discountProgram.setType("discount");
                discountProgram.setValue(this.discountAmount);
                this.programs.add(0, discountProgram);
            }
        }
    }

    private void initRecyclerView() {
        // The list is touched only once both info and the RecyclerView exist; the empty-state
        // check below runs either way.
        if (info != null && mRecyclerView != null) {
            if (programs == null)
                programs = new ArrayList<>();

            String pointsExpiryDate;
            // Expiry is in seconds. 0 means none and is passed as the string 0; otherwise it is
            // turned into milliseconds, e.g. 1,600,000,000 becomes 1,600,000,000,000, and the long
            // literal keeps that product out of int overflow.
            if (info.getBrand().getPointsexpirydate() == 0) {
                pointsExpiryDate = "0";
            } else {
                pointsExpiryDate = S.utils.getDate(info.getBrand().getPointsexpirydate() * 1000L);
            }

            // The adapter is created once and later responses push new data into it with setData;
            // the points flag is false only when the rate string is 0.
            if (mAdapter == null)
                mAdapter = new ProgramsAdapter(programs, mContext, mRecyclerView, info.getBrand(), info.getPoints(), pointsExpiryDate, !info.getBrand().getPointRate().equalsIgnoreCase("0"), info.getBrand().getLoyaltysetid(), info.getBrand().getIscustomer());
            else {

                mAdapter.setData(programs, info.getPoints(), pointsExpiryDate, !info.getBrand().getPointRate().equalsIgnoreCase("0"), info.getBrand().getLoyaltysetid(), info.getBrand().getIscustomer());

            }
            // Attached only while the RecyclerView has no adapter, so repeated calls reuse the
            // same one.
            if (mRecyclerView.getAdapter() == null)
                mRecyclerView.setAdapter(mAdapter);

        }

        // The empty layout shows only when info exists, the response has no programs, there is no
        // discount and the point rate is empty or not above zero; e.g. rate 0.0 with no programs
        // shows it, and rate 1.5 hides it.
        if (this.info != null && (this.info.getPrograms() == null || this.info.getPrograms().size() == 0) && !hasDiscount && (info.getBrand().getPointRate().isEmpty() || !(Float.parseFloat(this.info.getBrand().getPointRate()) > 0))) {
            noprogramslayout.setVisibility(View.VISIBLE);
        } else {
            noprogramslayout.setVisibility(View.GONE);
        }
    }


    @Override
    public void GUI(Bundle savedInstanceState) {
        // Binds the views, fills the header from whatever brand or info is already known, then
        // sets up the list; a later brand-info response redraws both through
        // setBrandInfo(BrandInfoHandler).
        mRecyclerView = (RecyclerView) findViewById(R.id.list);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        this.circleoutline = (ImageView) findViewById(R.id.circle);
        this.vip = (TextView) findViewById(R.id.vip);
        this.noprogramslayout = (ScrollView) findViewById(R.id.noprogramslayout);
        this.lastvisitlayout = findViewById(R.id.lastvisitlayout);
        this.welcometext = (TextView) findViewById(R.id.welcometext);
        this.brandimage = (FFImageView) findViewById(R.id.brandimage);
        this.brandInfoButton = (ImageView) findViewById(R.id.brandInfoButton);
        this.brandname = (TextView) findViewById(R.id.brandname);
        this.branchlocation = (TextView) findViewById(R.id.branchlocation);
        this.lastvisit = (TextView) findViewById(R.id.lastvisit);
        this.offer = (TextView) findViewById(R.id.offer);
        Button showIdButton = (Button) findViewById(R.id.tabshowid);
        // Removing the transformation method shows the label as written instead of a theme-applied
        // all-caps form.
        showIdButton.setTransformationMethod(null);
        showIdButton.setOnClickListener(this);

        setBrandInfo();

        setViewListener(showIdButton);
        initRecyclerView();
        // Only the bottom padding changes, to 80 dp converted to this device's pixels, so the list
        // ends with that much space after its last row.
        mRecyclerView.setPadding(mRecyclerView.getPaddingLeft(), mRecyclerView.getPaddingTop(), mRecyclerView.getPaddingRight(), S.utils.dipToPixels(mContext, 80));
        setViewListener(findViewById(R.id.closebutton));
        setViewListener(findViewById(R.id.contactbutton));
        setViewListener(lastvisitlayout);
        setViewListener(branchlocation);
        setViewListener(brandInfoButton);
        setViewListener(brandimage);
    }

    /**
     * Fills the header from the cached user, the current brand, the info and the branch; it can
     * run both before and after info arrives, so each path sets the views' visibility explicitly.
     */
    private void setBrandInfo() {
        User user = (User) Cacher.get().getSerializable("user", Policy.Factory.AlwaysUseCache());

        if (user != null) {
            welcometext.setText(getResources().getString(R.string.welcome) + ", " + user.getProfile().getFname());
        }

        if (brand != null) {
            // Level 2 shows the silver badge and level 3 the gold one; other levels hide them with
            // INVISIBLE, which keeps their space in the layout.
            switch (brand.getLevel()) {
                case 2:
                    this.circleoutline.setVisibility(View.VISIBLE);
                    this.vip.setVisibility(View.VISIBLE);
                    vip.setTextColor(getResources().getColor(R.color.silver));
                    this.circleoutline.setImageResource(R.drawable.sliver_user);

                    break;
                case 3:
                    this.circleoutline.setVisibility(View.VISIBLE);
                    this.vip.setVisibility(View.VISIBLE);
                    vip.setTextColor(getResources().getColor(R.color.meritsgold));
                    this.circleoutline.setImageResource(R.drawable.gold_user);
                    break;
                default:
                    circleoutline.setVisibility(View.INVISIBLE);
                    vip.setVisibility(View.INVISIBLE);
                    break;
            }


            brandimage.measure(0, 0);
            // Name and image come from the loaded info when present, otherwise from the brand
            // passed in.
            if (info != null) {
                brandimage.setImageUrl(info.getBrand().getImage());
                brandname.setText(info.getBrand().getName());
            } else if (brand != null) {
                brandimage.setImageUrl(brand.getImage());
                brandname.setText(brand.getName());
            }


            // Last visit is in seconds, with 0 meaning none. Only the label is bold: with a
            // 10-character label, characters 0 to 9 are bold and the space and date stay plain.
            if (brand.getLastvisit() != 0) {
                lastvisitlayout.setVisibility(View.VISIBLE);
                SpannableString time = new SpannableString(mContext.getResources().getString(R.string.lastvisit) + " " + S.utils.getDate(brand.getLastvisit() * 1000L));

                time.setSpan(new StyleSpan(Typeface.BOLD), 0, mContext.getResources().getString(R.string.lastvisit).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                lastvisit.setText(time);
            } else {
                lastvisitlayout.setVisibility(View.GONE);
            }
        } else {
            lastvisitlayout.setVisibility(View.GONE);
        }
        if (branch != null) {

            // An offer value of 1 shows the branch's offer text; the address is underlined as the
            // link that onClick opens on the map.
            if (branch.getOffer() == 1) {
                offer.setText(branch.getOfferdescription());
                offer.setVisibility(View.VISIBLE);

            } else {
                offer.setVisibility(View.GONE);
            }

            branchlocation.setPaintFlags(branchlocation.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            branchlocation.setText(branch.getAddress());
        } else {
            branchlocation.setVisibility(View.GONE);
            offer.setVisibility(View.GONE);
        }
    }

    @Override
    protected boolean changeHeader() {
        return true;
    }

    @Override
    public int getContentView(Bundle savedInstanceState) {
        return R.layout.fragment_brand_info;
    }

    @Override
    protected void prepareHeader(CustomHeader mHeader) {
        mHeader.hide();
    }

    @Override
    public void onClick(View v) {
        // The show-ID case casts the host to DetailsActivity, so that tab needs that activity as
        // host.
        switch (v.getId()) {
            case R.id.tabshowid:
                ((DetailsActivity) getBaseActivity()).showID();
                break;
            case R.id.contactbutton:
                openContactDialog();
                break;
            case R.id.closebutton:
                getActivity().onBackPressed();
                break;
            case R.id.brandimage:
            case R.id.brandInfoButton:
                // From news (fromNews 1), the image and info button do nothing; otherwise the
                // merchant page opens with events once info has loaded, and with null before that.
                if (fromNews != 1) {
                    if (info != null) {
                        ((BaseFragmentActivity) getActivity()).replaceMiddleFragment(AboutMerchantFragment.newInstance(brand, info.getEvents()));
                    } else {
                        ((BaseFragmentActivity) getActivity()).replaceMiddleFragment(AboutMerchantFragment.newInstance(brand, null));
                    }
                }
                break;
            case R.id.branchlocation:
                // The map receives a one-item list holding just this branch.
                ArrayList<Branch> onebranch = new ArrayList<>();
                onebranch.add(branch);
                ((BaseFragmentActivity) getActivity()).replaceMiddleFragment(MeritsMapFragment.newInstance(onebranch, true, true));
                break;
            case R.id.lastvisitlayout:
                // The null check comes first so equalsIgnoreCase and isEmpty never run on null;
                // the literal string null also counts as missing, and a present id must parse as
                // an int.
                if (this.brand.getLoyaltysetid() == null || this.brand.getLoyaltysetid().equalsIgnoreCase("null") || this.brand.getLoyaltysetid().isEmpty()) {
                    //do nothing. loyalty set id missing
                } else {
                    ((BaseFragmentActivity) getActivity()).replaceMiddleFragment(HistoryFragment.newInstance(Integer.parseInt(this.brand.getLoyaltysetid())));
                }

                break;
        }
    }

    /**
     * Builds the options from current state: email and call always, other branches when more than
     * one branch is known, point sharing when more than one sharing brand is loaded, and website
     * when the brand has one. Any exception while building ends without a dialog.
     */
    private void openContactDialog() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

            final ArrayList<String> options = new ArrayList<>();
            options.add(getResources().getString(R.string.emailus));
            // "other branches" is offered only for more than one branch: the cached list, which
            // only OtherBranchesFragment writes, else the brand's own list.
            this.branches = (ArrayList) Cacher.get().getSerializable("otherbranches-" + this.brand.getId(), Policy.Factory.AlwaysUseCache());
            if (this.branches == null) this.branches = brand.getBranches();

            // Starts at 1 so an unknown branch list hides the other-branches entry.
            int counter = 1;
            try {
                if (this.branches != null) {
                    counter = branches.size();
                }
            } catch (Exception ex) {
            }

            if (counter > 1) {
                options.add(getResources().getString(R.string.otherbranches));
            }
            if (this.pointSharingBrands != null && this.pointSharingBrands.size() > 1) {
                options.add(getResources().getString(R.string.pointsharing));
            }
            options.add(getResources().getString(R.string.callus));
            if (brand.getWebsite() != null && brand.getWebsite().length() > 0) {
                options.add(getResources().getString(R.string.visitourwebsite));

            }
            String[] optionArr = new String[options.size()];

            final String[] optionItems = options.toArray(optionArr);
            builder.setItems(optionItems, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Choices are matched by label, not position, because the optional entries
                    // shift the indexes; e.g. with one branch, no sharing and no website the items
                    // are email and call, and which 1 means call.
                    String actionName = options.get(which);
                    if (actionName.equals(getResources().getString(R.string.emailus))) {
                        sendMail();
                    } else if (actionName.equals(getResources().getString(R.string.otherbranches))) {
                        openOtherBranches();
                    } else if (actionName.equals(getResources().getString(R.string.pointsharing))) {
                        openPointSharing();
                    } else if (actionName.equals(getResources().getString(R.string.callus))) {
                        // On Android 6.0 and later, a missing CALL_PHONE grant triggers a request
                        // and returns; the call then happens in onRequestPermissionsResult.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            int hasCallPhonePermission = getActivity().checkSelfPermission(Manifest.permission.CALL_PHONE);
                            if (hasCallPhonePermission != PackageManager.PERMISSION_GRANTED) {
                                requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, REQUEST_CODE_ASK_PERMISSIONS);
                                return;
                            }
                        }
                        callUs();
                    } else {
                        // Every other label was matched above, so the remaining entry is the
                        // website.
                        openWebsite();
                    }
                }
            });
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        } catch (Exception ex) {
            ex.getMessage();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Calls only when the first result is granted; an empty result array, as on a cancelled
        // request, does nothing.
        switch (requestCode) {
            case REQUEST_CODE_ASK_PERMISSIONS: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    callUs();
                }
            }
            break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions,
                        grantResults);
        }
    }

    private void openOtherBranches() {
        ((BaseFragmentActivity) getActivity()).replaceMiddleFragment(OtherBranchesFragment.newInstance(this.brand));
    }
    /**
     * Uses the same loyalty set id check as the last-visit link, but opens the point-sharing page.
     */
    private void openPointSharing() {

        if (this.brand.getLoyaltysetid() == null || this.brand.getLoyaltysetid().equalsIgnoreCase("null") || this.brand.getLoyaltysetid().isEmpty()) {
            //do nothing. loyalty set id missing
        } else {
            ((BaseFragmentActivity) getActivity()).replaceMiddleFragment(PointSharingFragment.newInstance((Integer.parseInt(this.brand.getLoyaltysetid()))));
        }

    }

    /**
     * Opens a chooser for a mailto intent to the brand's address; any exception here is ignored.
     */
    private void sendMail() {
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        try {
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_EMAIL, brand.getEmail());
            intent.setData(Uri.parse("mailto:" + brand.getEmail()));
            startActivity(Intent.createChooser(intent, getResources().getString(R.string.sendemail)));
        } catch (Exception e) {
        }
    }

    /**
     * Analytics is sent only after startActivity returns, so a launch that throws records nothing.
     */
    private void openWebsite() {
        String url = brand.getWebsite();
        try {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            startActivity(i);

            S.utils.sendAnalytics(getBaseActivity(), mContext, "website", "" + brand.getId(), null);
        } catch (Exception e) {
        }
    }

    /**
     * ACTION_CALL places the call directly and needs CALL_PHONE, which the dialog path requests on
     * Android 6.0 and later before calling.
     */
    private void callUs() {
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + brand.getPhone()));
        startActivity(intent);
    }


    /**
     * The factories put either a brand or a branch in the arguments, which preGUI reads brand
     * first; from_news and tid are optional extras.
     */
    public static BaseFragment newInstance(Brand brand) {
        BrandInfoFragment fragment = new BrandInfoFragment();
        Bundle args = new Bundle();
        args.putSerializable("brand", brand);
        fragment.setArguments(args);
        return fragment;
    }
    public static BaseFragment newInstance(Brand brand, int fromNews) {
        BrandInfoFragment fragment = new BrandInfoFragment();
        Bundle args = new Bundle();
        args.putSerializable("brand", brand);
        args.putInt("from_news", fromNews);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * With the tid extra, preGUI fetches that transaction and opens its details.
     */
    public static BaseFragment newInstance(Brand brand, String transactionid) {
        BrandInfoFragment fragment = new BrandInfoFragment();
        Bundle args = new Bundle();
        args.putSerializable("brand", brand);
        args.putString("tid", transactionid);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The branch variants let preGUI take the brand from the branch and show the branch address
     * and offer.
     */
    public static BaseFragment newInstance(Branch branch) {
        BrandInfoFragment fragment = new BrandInfoFragment();
        Bundle args = new Bundle();
        args.putSerializable("branch", branch);
        fragment.setArguments(args);
        return fragment;
    }
    public static BaseFragment newInstance(Branch branch, int fromNews) {
        BrandInfoFragment fragment = new BrandInfoFragment();
        Bundle args = new Bundle();
        args.putSerializable("branch", branch);
        args.putInt("from_news", fromNews);
        fragment.setArguments(args);
        return fragment;
    }

}

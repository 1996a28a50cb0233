/*
 * Shows a merchant's about screen: banner, name, note, description, social links, a list of events
 * that can be added to the calendar, and a contact menu offering mail, other branches, point
 * sharing, phone calls and the website. preGUI reads the brand, branch, events and fromNews flag
 * from the arguments and the brand info from the cache, and GUI then binds the views and calls
 * checkFollowUsLayout and checkEvents. When fromNews is 1, checkEvents asks the server for brand
 * info: with a visible listener when no events are known yet, or silently to refresh a list
 * already shown. Each success writes the info back to the cache under the key preGUI reads and
 * rebuilds the events list. Calendar and phone actions that need runtime permissions request them
 * first, and onRequestPermissionsResult resumes the action once it is granted.
 */
package mobi.ixtevan.merits.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import mobi.ixtevan.cache.Cacher;
import mobi.ixtevan.cache.Policy;
import mobi.ixtevan.fooloyalty.comm.json.handlers.BrandInfoHandler;
import mobi.ixtevan.fooloyalty.comm.json.objects.Branch;
import mobi.ixtevan.fooloyalty.comm.json.objects.Brand;
import mobi.ixtevan.fooloyalty.comm.json.objects.BrandInfo;
import mobi.ixtevan.fooloyalty.comm.json.objects.News;
import mobi.ixtevan.framework.Foo;
import mobi.ixtevan.framework.feature.fonts.FeatureFonts;
import mobi.ixtevan.merits.R;
import mobi.ixtevan.merits.base.BaseFragment;
import mobi.ixtevan.merits.base.BaseFragmentActivity;
import mobi.ixtevan.merits.base.PetitionListener;
import mobi.ixtevan.merits.base.PetitionSilentListener;
import mobi.ixtevan.merits.comm.Petition;
import mobi.ixtevan.merits.utils.CustomHeader;
import mobi.ixtevan.merits.utils.S;
import mobi.ixtevan.ui.FFImageView;

public class AboutMerchantFragment extends BaseFragment {

    /**
     * Set from the arguments in preGUI, or taken from the branch when only a branch was passed;
     * later methods read it directly, so it must be non-null once preGUI has run.
     */
    private Brand brand;
    /**
     * Brand info from the cache, replaced whenever getEvents or getSilentEvents succeeds; it may
     * stay null, and prepareHeader and openContactDialog both check for that.
     */
    private BrandInfo info;
    /**
     * Calendar icon tapped last; kept in a field so eventClicked can read its index tag later,
     * including after a permission grant.
     */
    private View viewClicked;
    /**
     * Copied from the brand in GUI; checkFollowUsLayout treats null, empty or the literal text
     * "null" as no link.
     */
    private String twUrl, igUrl, fbUrl;
    private TextView merchantName, merchantNote, merchantDesc;
    private FFImageView merchantImage;
    /**
     * Events shown in eventLayout; the index tag stored on each calendar icon refers to a position
     * in this list.
     */
    private ArrayList<News> events;
    private ArrayList<Brand> pointSharingBrands;
    private ImageView twLogo, igLogo, fbLogo;
    private RelativeLayout followUsLayout;
    private Branch branch;
    /**
     * Filled in openContactDialog, either from the cache or from the brand info.
     */
    private ArrayList<Branch> branches;
    private LinearLayout eventLayout, iconsLinearLayout;
    private ScrollView scrollView;
    /**
     * 1 turns on the server refresh of events and the loyalty button in the header; when the
     * argument is absent it stays 0 and both are skipped.
     */
    private int fromNews = 0;
    /**
     * The calendar permission request; the phone request has its own code.
     */
    private final int REQUEST_CODE_ASK_PERMISSIONS = 122;
    /**
     * Request code for CALL_PHONE, matched in onRequestPermissionsResult to resume callUs.
     */
    private final int REQUEST_CODE_ASK_CALL_PERMISSION = 123;
    /**
     * Argument keys. Each newInstance writes only some of them, and preGUI reads all four, so
     * absent keys come back as null or 0.
     */
    private static final String PARAM_BRAND = "merchantBrand";
    private static final String PARAM_BRANCH = "merchantBranch";
    private static final String PARAM_EVENTS = "merchantEvents";
    private static final String PARAM_FROM_NEWS = "from_news";


    @Override
    public void preGUI(Bundle savedInstanceState) {
        super.preGUI(savedInstanceState);

        // Bundle.getSerializable returns null for a missing key, so whichever of brand or branch
        // was not passed stays null here.
        brand = (Brand) getArguments().getSerializable(PARAM_BRAND);
        branch = (Branch) getArguments().getSerializable(PARAM_BRANCH);
        events = (ArrayList<News>) getArguments().getSerializable(PARAM_EVENTS);
        fromNews = getArguments().getInt(PARAM_FROM_NEWS, 0);
        // A branch-only launch takes its brand from the branch, so that brand is usable by every
        // later method.
        if (brand == null && branch != null) {
            brand = branch.getBrand();
        }

        // Same key that getEvents and getSilentEvents write after a successful fetch, so an
        // earlier visit's data can be shown at once.
        info = (BrandInfo) Cacher.get().getSerializable("brandinfo-" + brand.getId(), Policy.Factory.AlwaysUseCache());
        // Only a fromNews launch without passed events falls back to the cached events; if these
        // are also null, checkEvents fetches them with a visible listener.
        if (fromNews == 1 && info != null && events == null) {
            events = info.getEvents();
        }
    }

    @Override
    public void GUI(Bundle savedInstanceState) {

        // Screen metrics are read so the banner height can follow the display width.
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

        int width = displaymetrics.widthPixels;

        merchantImage = (FFImageView) findViewById(R.id.merchantImage);

        ViewGroup.LayoutParams layoutParams = merchantImage.getLayoutParams();
        // Keeps the banner at a 32:19 width-to-height ratio with integer division; a 1080 px wide
        // screen gives 1080 * 19 / 32 = 641 px, with the 0.25 dropped.
        layoutParams.height = width * 19 / 32;
        merchantImage.setLayoutParams(layoutParams);

        twLogo = (ImageView) findViewById(R.id.twLogo);
        igLogo = (ImageView) findViewById(R.id.igLogo);
        fbLogo = (ImageView) findViewById(R.id.fbLogo);
        merchantName = (TextView) findViewById(R.id.merchantName);
        merchantNote = (TextView) findViewById(R.id.merchantNote);
        merchantDesc = (TextView) findViewById(R.id.merchantDesc);
        followUsLayout = (RelativeLayout) findViewById(R.id.followUsLayout);
        iconsLinearLayout = (LinearLayout) findViewById(R.id.iconsLayout);
        // Clicks go through setViewListener to onClick, which tells views apart by id.
        setViewListener(findViewById(R.id.contactbutton2));

        eventLayout = (LinearLayout) findViewById(R.id.eventLayout);
        scrollView = (ScrollView) findViewById(R.id.scrollView);

        igUrl = brand.getIgUrl();
        twUrl = brand.getTwUrl();
        fbUrl = brand.getFbUrl();

        setViewListener(twLogo);
        setViewListener(igLogo);
        setViewListener(fbLogo);

        // A banner URL that is null, empty or the literal "null" in any case hides the image; the
        // note and description below follow the same rule.
        if (brand.getBannerUrl() == null || brand.getBannerUrl().isEmpty() || brand.getBannerUrl().equalsIgnoreCase("null")) {
            merchantImage.setVisibility(View.GONE);
        } else {
            merchantImage.setVisibility(View.VISIBLE);
            merchantImage.setImageUrl(brand.getBannerUrl());
        }

        merchantName.setText(brand.getName());

        if (brand.getNote() == null || brand.getNote().isEmpty() || brand.getNote().equalsIgnoreCase("null")) {
            merchantNote.setVisibility(View.GONE);
        } else {
            merchantNote.setText(brand.getNote());
            merchantNote.setVisibility(View.VISIBLE);
        }

        if (brand.getDescription() == null || brand.getDescription().isEmpty() || brand.getDescription().equalsIgnoreCase("null")) {
            merchantDesc.setVisibility(View.GONE);
        } else {
            merchantDesc.setText(brand.getDescription());
            merchantDesc.setVisibility(View.VISIBLE);
        }

        // Must run after the three URLs are copied from the brand above, because it decides
        // visibility from them.
        checkFollowUsLayout();
        // May start a network request, so it runs last, once every view it touches is bound.
        checkEvents();
    }


    /**
     * Each social icon is shown only when its URL is usable, checked in the order null, literal
     * "null", empty.
     */
    private void checkFollowUsLayout() {

        if (igUrl == null || igUrl.equalsIgnoreCase("null") || igUrl.isEmpty()) {
            igLogo.setVisibility(View.GONE);
        } else {
            igLogo.setVisibility(View.VISIBLE);
        }
        if (twUrl == null || twUrl.equalsIgnoreCase("null") || twUrl.isEmpty()) {
            twLogo.setVisibility(View.GONE);
        } else {
            twLogo.setVisibility(View.VISIBLE);
        }
        if (fbUrl == null || fbUrl.equalsIgnoreCase("null") || fbUrl.isEmpty()) {
            fbLogo.setVisibility(View.GONE);
        } else {
            fbLogo.setVisibility(View.VISIBLE);
        }

        // With all three icons gone the icons row is hidden; otherwise followUsLayout is made
        // visible.
        if (igLogo.getVisibility() == View.GONE && twLogo.getVisibility() == View.GONE && fbLogo.getVisibility() == View.GONE) {
            iconsLinearLayout.setVisibility(View.GONE);
        } else {
            followUsLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Three cases. When fromNews is not 1, the events from the arguments or cache are shown as
     * they are. When fromNews is 1 with no events, getEvents fetches them and its callback fills
     * the list, hence the early return. When fromNews is 1 with events, the current list is shown
     * at once while getSilentEvents refreshes it.
     */
    private void checkEvents() {

        if (fromNews == 1) {

            if (events == null) {
                getEvents();
                return;
            } else {
                getSilentEvents();
            }
        }
        populateEvents();
    }

    /**
     * Does nothing when mContext is null; it runs from network callbacks as well as from GUI.
     * Because it can run twice, first now and then after a silent refresh, it clears eventLayout
     * before adding rows so they are never duplicated.
     */
    private void populateEvents() {
        if (mContext != null) {
            if (events != null && !events.isEmpty()) {
                eventLayout.setVisibility(View.VISIBLE);
                eventLayout.removeAllViews();
                for (int i = 0; i < events.size(); i++) {

                    final News event = events.get(i);
                    // Inflated without a parent; the row is attached to eventLayout further down.
                    @SuppressLint("InflateParams")
                    View itemLayout = LayoutInflater.from(mContext).inflate(R.layout.item_event, null);
                    TextView calendarText = (TextView) itemLayout.findViewById(R.id.calendarText);
                    TextView addCalendar = (TextView) itemLayout.findViewById(R.id.addCalendar);
                    addCalendar.setText(event.getDescription());
                    calendarText.setText(formatDate(event.getEventStartDate(), event.getEventEndDate()));
                    ImageView calendarImage = (ImageView) itemLayout.findViewById(R.id.calendarImage);
                    // The position is stored on the icon so the one click handler shape can find
                    // which event was tapped.
                    calendarImage.setTag(R.string.myindex, i);
                    calendarImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Stored before the permission check so that, if a request is made,
                            // onRequestPermissionsResult can call eventClicked for the same icon.
                            viewClicked = v;
                            // Runtime permission checks exist only on API 23 and up; older devices
                            // grant the calendar permissions at install and go straight to
                            // eventClicked.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                int hasReadCalendarPermission = getActivity().checkSelfPermission(Manifest.permission.READ_CALENDAR);
                                int hasWriteCalendarPermission = getActivity().checkSelfPermission(Manifest.permission.WRITE_CALENDAR);
                                if (hasReadCalendarPermission != PackageManager.PERMISSION_GRANTED
                                        || hasWriteCalendarPermission != PackageManager.PERMISSION_GRANTED) {
                                    // Both permissions are requested together when either one is
                                    // missing, and the click ends here until the result arrives.
                                    requestPermissions(new String[]{Manifest.permission.READ_CALENDAR,
                                            Manifest.permission.WRITE_CALENDAR}, REQUEST_CODE_ASK_PERMISSIONS);
                                    return;
                                }
                            }
                            eventClicked();
                        }
                    });
                    // Event times are strings holding seconds since the epoch, so the current time
                    // is brought to seconds before comparing.
                    long milliseconds = Calendar.getInstance().getTimeInMillis();
                    milliseconds = milliseconds / 1000;

                    // Hides the icon for events that have already ended: an end of 1000 against a
                    // current 1500 gives -500, which is below zero. INVISIBLE keeps the icon's
                    // space, so the row layout does not shift.
                    if (Long.parseLong(event.getEventEndDate()) - milliseconds < 0) {
                        calendarImage.setVisibility(View.INVISIBLE);
                    } else {
                        calendarImage.setVisibility(View.VISIBLE);
                    }

                    // Each row goes through the framework view setup and the font fix before it is
                    // attached.
                    Foo.View.onCreate(itemLayout);
                    ((FeatureFonts) Foo.get(R.id.feature_fonts)).fix(itemLayout);

                    eventLayout.addView(itemLayout);
                }
            } else {
                // A null or empty list clears any rows from an earlier run and hides the section.
                eventLayout.removeAllViews();
                eventLayout.setVisibility(View.GONE);

            }
        }
    }

    /**
     * Asks for confirmation and, on yes, opens the calendar editor prefilled with the event as an
     * all-day entry. Start and end seconds are multiplied by 1000 for the millisecond extras, so
     * 1500 becomes 1500000. An analytics event with the brand id and event id as strings is then
     * sent.
     */
    private void eventClicked() {
        if (viewClicked != null) {

            // The index was set in populateEvents; it is looked up in events only when Yes is
            // pressed.
            final int position = (int) viewClicked.getTag(R.string.myindex);
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

            builder.setTitle(getString(R.string.addtocalendar));
            builder.setMessage(getString(R.string.alertaddcalendar));

            builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                    News eventClicked = events.get(position);
                    Intent intent = new Intent(Intent.ACTION_EDIT)
                            .setType("vnd.android.cursor.item/event")
                            .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, Long.parseLong(eventClicked.getEventStartDate()) * 1000L)
                            .putExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, true)
                            .putExtra(CalendarContract.EXTRA_EVENT_END_TIME, Long.parseLong(eventClicked.getEventEndDate()) * 1000L)
                            .putExtra(CalendarContract.Events.TITLE, eventClicked.getDescription());
                    startActivity(intent);
                    S.utils.sendAnalytics(getBaseActivity(), mContext, "calendar", eventClicked.getBrandid() + "", eventClicked.getId() + "");
                }
            });
            // No only closes the dialog.
            builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.show();
        }

    }

    /**
     * Builds a brand-info request for this brand, stores it in p, and runs it with a listener that
     * shows the connection alert on failure. On success the handler's brand info replaces info and
     * events, is cached under the key preGUI reads, and the list is rebuilt.
     */
    private void getEvents() {
        p = Petition.getBrandInfo(mContext, brand.getId() + "");
        p.setListener(new PetitionListener(getBaseActivity(), this) {
            @Override
            public void onSuccessfull(Object result) {
                super.onSuccessfull(result);

                BrandInfoHandler handle = (BrandInfoHandler) result;
                info = handle.brandinfo;

                // Only the events are taken from the fetched info; the rest of the screen keeps
                // the values bound in GUI.
                events = info.getEvents();

                Cacher.get().setSerializable("brandinfo-" + brand.getId(), info);
                populateEvents();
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

    /**
     * Same request and callbacks as getEvents but with PetitionSilentListener; it is used when a
     * list is already on screen and only needs refreshing.
     */
    private void getSilentEvents() {
        p = Petition.getBrandInfo(mContext, brand.getId() + "");
        p.setListener(new PetitionSilentListener(getBaseActivity(), this) {
            @Override
            public void onSuccessfull(Object result) {
                super.onSuccessfull(result);

                BrandInfoHandler handle = (BrandInfoHandler) result;
                info = handle.brandinfo;

                events = info.getEvents();

                // Keeps the cache in step with the refreshed data, so a later visit can show it
                // before any request is made.
                Cacher.get().setSerializable("brandinfo-" + brand.getId(), info);
                populateEvents();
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

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            // A calendar grant resumes through eventClicked(), a phone grant through callUs(). Only
            // the first entry of grantResults is checked.
            case REQUEST_CODE_ASK_PERMISSIONS:
                // an interrupted request delivers empty results
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    eventClicked();
                }
                break;
            case REQUEST_CODE_ASK_CALL_PERMISSION:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    callUs();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected boolean changeHeader() {
        return true;
    }

    @Override
    public int getContentView(Bundle savedInstanceState) {
        return R.layout.fragment_merchant_about;
    }

    /**
     * Sets the title and a back view on the left. The loyalty button on the right appears only for
     * a fromNews launch with a branch, and only when the brand has a non-empty loyaltysetid or the
     * cached info lists at least one program; for example, an empty loyaltysetid with info null
     * leaves the header without it.
     */
    @Override
    protected void prepareHeader(CustomHeader header) {
        header.setTitle(getResources().getString(R.string.about));

        LayoutInflater vi = (LayoutInflater) getActivity().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        View left = vi.inflate(R.layout.header_back_left, null);
        header.setCustomLeftView(left);
        setViewListener(left);
        if ((fromNews == 1 && branch != null) && (brand.getLoyaltysetid().length() > 0 || (info != null && info.getPrograms() != null && info.getPrograms().size() > 0))) {
            vi = (LayoutInflater) getActivity().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            View right = vi.inflate(R.layout.header_aboutmerchant_right, null);
            LinearLayout loyaltyRight = (LinearLayout) right.findViewById(R.id.loyaltyRight);
            header.setCustomRightView(right);
            setViewListener(loyaltyRight);
        }

        header.setListener(this);
        header.show();

    }

    /**
     * Each social case opens its URL with ACTION_VIEW inside a try; any exception, such as no app
     * to handle the link, is swallowed. Analytics follows startActivity, so it is sent only when
     * the launch did not throw.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.contactbutton2:
                openContactDialog();
                break;
            case R.id.twLogo:
                try {
                    Intent twIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(twUrl));
                    mContext.startActivity(twIntent);
                    S.utils.sendAnalytics(getBaseActivity(), mContext, "tw", brand.getId() + "", null);
                } catch (Exception e) {

                }
                break;
            case R.id.igLogo:
                try {
                    Intent igIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(igUrl));
                    mContext.startActivity(igIntent);
                    S.utils.sendAnalytics(getBaseActivity(), mContext, "ig", brand.getId() + "", null);
                } catch (Exception e) {

                }
                break;
            case R.id.fbLogo:
                try {
                    Intent fbIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(fbUrl));
                    mContext.startActivity(fbIntent);
                    S.utils.sendAnalytics(getBaseActivity(), mContext, "fb", brand.getId() + "", null);
                } catch (Exception e) {

                }
                break;
            // Acts only for a fromNews launch; the branch is passed when present, otherwise the
            // brand.
            case R.id.loyaltyRight:
                if (fromNews == 1) {
                    if (branch != null) {
                        ((BaseFragmentActivity) getActivity()).replaceMiddleFragment(BrandInfoFragment.newInstance(branch, fromNews));
                    } else {
                        ((BaseFragmentActivity) getActivity()).replaceMiddleFragment(BrandInfoFragment.newInstance(brand, fromNews));
                    }
                }
                break;
            case R.id.backbutton:
                getActivity().onBackPressed();
                break;

        }
    }


    /**
     * Leaves fromNews at 0, so checkEvents shows exactly the passed events, nothing is fetched and
     * the header has no loyalty button.
     */
    public static BaseFragment newInstance(Brand brand, ArrayList<News> events) {
        AboutMerchantFragment fragment = new AboutMerchantFragment();
        Bundle args = new Bundle();
        args.putSerializable(PARAM_BRAND, brand);
        args.putSerializable(PARAM_EVENTS, events);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * No events are passed; with fromNews 1, preGUI takes the cached events or checkEvents fetches
     * them.
     */
    public static BaseFragment newInstance(Brand brand, int fromNews) {
        AboutMerchantFragment fragment = new AboutMerchantFragment();
        Bundle args = new Bundle();
        args.putSerializable(PARAM_BRAND, brand);
        args.putInt(PARAM_FROM_NEWS, fromNews);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The brand comes from the branch in preGUI; this is the only factory that can make
     * prepareHeader show the loyalty button, since that needs a branch.
     */
    public static BaseFragment newInstance(Branch branch, int fromNews) {
        AboutMerchantFragment fragment = new AboutMerchantFragment();
        Bundle args = new Bundle();
        args.putSerializable(PARAM_BRANCH, branch);
        args.putInt(PARAM_FROM_NEWS, fromNews);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Both arguments are seconds-since-epoch strings and are multiplied by 1000 for Date.
     * SimpleDateFormat uses the device's default locale and time zone. The result is two lines:
     * the from label, a colon and the start time, then the to label, a colon and the end time,
     * each as weekday, month, day, year, a bar and 12-hour time.
     */
    private String formatDate(String start, String end) {
        long seconds = Long.parseLong(start);
        long seconds2 = Long.parseLong(end);
        Date date = new Date(seconds * 1000L);
        Date date2 = new Date(seconds2 * 1000L);
        SimpleDateFormat formatter = new SimpleDateFormat(
                "E MMM dd yyyy | hh:mm a");
        String datestr = mContext.getResources().getString(R.string.from) + ": " + formatter.format(date) + "\n";
        datestr += (mContext.getResources().getString(R.string.to) + ": " + formatter.format(date2));
        return datestr;
    }

    /**
     * The list of options changes with the brand, so the click handler matches the chosen label
     * text rather than its index. Email and call are always present; other branches, point sharing
     * and website are added only when their conditions hold.
     */
    private void openContactDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

        final ArrayList<String> str = new ArrayList<String>();

        str.add(getResources().getString(R.string.emailus));

        // "other branches" is offered only for more than one branch: the cached list, which only
        // OtherBranchesFragment writes, else the brand's own list (brands/info).
        branches = (ArrayList<Branch>) Cacher.get().getSerializable("otherbranches-" + brand.getId(), Policy.Factory.AlwaysUseCache());
        // Falls back to the fetched info's brand when info exists, otherwise to the brand from the
        // arguments.
        if (branches == null) branches = info != null ? info.getBrand().getBranches() : brand.getBranches();
        // Starts at 1 so that a null list, whose size() throws and is caught, hides the branches
        // option; 3 branches show it, 1 does not.
        int counter = 1;
        try {
            counter = branches.size();
        } catch (Exception e) {

        }
        if (counter > 1) {
            str.add(getResources().getString(R.string.otherbranches));
        }

        // Shown whenever a loyalty set object exists; openPointSharing separately requires a
        // usable loyaltysetid before it navigates.
        if (brand.getLoyaltyset() != null) {
            str.add(getResources().getString(R.string.pointsharing));
        }

        str.add(getResources().getString(R.string.callus));

        if (brand.getWebsite() != null && brand.getWebsite().length() > 0) {
            str.add(getResources().getString(R.string.visitourwebsite));
        }

        // Converts the labels to the array form AlertDialog.Builder.setItems takes.
        String[] stockArr = new String[str.size()];
        stockArr = str.toArray(stockArr);

        builder.setItems(stockArr, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The 'which' argument contains the index position
                // of the selected item
                String actionName = str.get(which);
                if (actionName.equals(getResources().getString(R.string.emailus))) {
                    sendMail();
                } else if (actionName.equals(getResources().getString(R.string.otherbranches))) {
                    openOtherBranches();
                } else if (actionName.equals(getResources().getString(R.string.pointsharing))) {
                    openPointSharing();
                } else if (actionName.equals(getResources().getString(R.string.callus))) {
                    // Same permission pattern as the calendar icon: on API 23 and up a missing
                    // CALL_PHONE grant is requested, and onRequestPermissionsResult calls callUs
                    // once it is granted.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        int hasCallPhonePermission = getActivity().checkSelfPermission(Manifest.permission.CALL_PHONE);
                        if (hasCallPhonePermission != PackageManager.PERMISSION_GRANTED) {
                            requestPermissions(new String[]{Manifest.permission.CALL_PHONE},
                                    REQUEST_CODE_ASK_CALL_PERMISSION);
                            return;
                        }
                    }
                    callUs();
                } else {
                    // Reached only by the website label, as it is the only one left after the
                    // checks above.
                    openWebsite();
                }
            }
        });


        builder.create().show();

    }

    /**
     * Opens the branch list for the same brand in the middle area of the activity.
     */
    private void openOtherBranches() {
        ((BaseFragmentActivity) getActivity()).replaceMiddleFragment(OtherBranchesFragment.newInstance(brand));
    }

    /**
     * Navigates only when loyaltysetid is non-null, not the literal "null" and not empty; it is
     * parsed with Integer.parseInt before being passed on.
     */
    private void openPointSharing() {
        if (brand.getLoyaltysetid() != null && !brand.getLoyaltysetid().equalsIgnoreCase("null") && !brand.getLoyaltysetid().isEmpty()) {
            ((BaseFragmentActivity) getActivity()).replaceMiddleFragment(PointSharingFragment.newInstance(Integer.parseInt(brand.getLoyaltysetid())));
        }
    }

    /**
     * Builds a mailto: URI from the brand's email and offers it through a chooser; any exception
     * while starting it is swallowed.
     */
    private void sendMail() {

        Intent intent = new Intent(android.content.Intent.ACTION_SENDTO);
        try {
            intent.setType("text/plain");
            intent.putExtra(android.content.Intent.EXTRA_EMAIL, brand.getEmail());
            intent.setData(Uri.parse("mailto:" + brand.getEmail()));

            startActivity(Intent.createChooser(intent, getResources().getString(R.string.sendemail)));
        } catch (Exception exx) {

        }
    }


    /**
     * Opens the brand's website with ACTION_VIEW; analytics is sent only when startActivity did
     * not throw.
     */
    private void openWebsite() {
        String url = brand.getWebsite();
        try {

            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            startActivity(i);
            S.utils.sendAnalytics(getBaseActivity(), mContext, "website", brand.getId() + "", null);
        } catch (Exception x) {

        }
    }

    /**
     * Both numbers present shows a dialog listing each one, where tapping a number calls it;
     * exactly one present calls that number straight away; neither present does nothing.
     * ACTION_CALL places the call at once rather than opening the dialer, which is why CALL_PHONE
     * is checked before this runs.
     */
    private void callUs() {


        if (!brand.getPhone().isEmpty() && !brand.getAltphone().isEmpty()) {
            android.support.v7.app.AlertDialog builder = new android.support.v7.app.AlertDialog.Builder(mContext).create();
            LayoutInflater inflater = getActivity().getLayoutInflater();
            View dialogView = inflater.inflate(R.layout.phonesnumbers_layout, null);

            // Sets the dialog window to 400 by 300 pixels before it is shown.
            builder.getWindow().setLayout(400, 300);
            builder.setView(dialogView);
            TextView phonenum1 = (TextView) dialogView.findViewById(R.id.phonenum1);
            TextView phonenum2 = (TextView) dialogView.findViewById(R.id.phonenum2);
            phonenum1.setText(brand.getPhone());
            phonenum2.setText(brand.getAltphone());

            phonenum1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + brand.getPhone()));
                    startActivity(intent);
                }
            });
            phonenum2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + brand.getAltphone()));
                    startActivity(intent);
                }
            });
            builder.show();

        } else if (!brand.getPhone().isEmpty() && brand.getAltphone().isEmpty()) {
            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + brand.getPhone()));
            startActivity(intent);
        } else if (brand.getPhone().isEmpty() && !brand.getAltphone().isEmpty()) {
            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + brand.getAltphone()));
            startActivity(intent);
        }
    }
}

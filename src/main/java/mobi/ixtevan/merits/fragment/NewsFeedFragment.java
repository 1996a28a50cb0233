/*
 * Shows a news feed list under an auto-rotating banner pager, with pull-to-refresh and more pages
 * loaded as the user scrolls to the end. News and banners are read from the Cacher under the keys
 * "news" and "banners" and written back after every successful request. Paging state (hasMore,
 * pageNumber) is copied to and from MainActivity so the activity and this fragment agree on the
 * next page to fetch. Three local broadcasts, registered in onResume and unregistered in onPause,
 * reload the cached news or update the inbox badge. The loading flag gates scroll paging: it
 * becomes true once the list is bound or a page arrives, and false while a page request is
 * pending.
 */
package mobi.ixtevan.merits.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import mobi.ixtevan.cache.Cacher;
import mobi.ixtevan.cache.Policy;
import mobi.ixtevan.fooloyalty.comm.LoyaltyPetition;
import mobi.ixtevan.fooloyalty.comm.json.handlers.BannersHandler;
import mobi.ixtevan.fooloyalty.comm.json.handlers.NewsHandler;
import mobi.ixtevan.fooloyalty.comm.json.objects.Banner;
import mobi.ixtevan.fooloyalty.comm.json.objects.News;
import mobi.ixtevan.fooloyalty.comm.json.objects.Transaction;
import mobi.ixtevan.fooloyalty.comm.json.objects.User;
import mobi.ixtevan.http.FooPetition;
import mobi.ixtevan.http.Inquiry;
import mobi.ixtevan.merits.R;
import mobi.ixtevan.merits.Session;
import mobi.ixtevan.merits.activity.DetailsActivity;
import mobi.ixtevan.merits.activity.ImageViewerActivity;
import mobi.ixtevan.merits.activity.InboxActivity;
import mobi.ixtevan.merits.activity.MainActivity;
import mobi.ixtevan.merits.adapters.BannersPagerAdapter;
import mobi.ixtevan.merits.adapters.NewsAdapter;
import mobi.ixtevan.merits.base.BaseActivity;
import mobi.ixtevan.merits.base.BaseFragment;
import mobi.ixtevan.merits.base.PetitionListener;
import mobi.ixtevan.merits.base.PetitionSilentListener;
import mobi.ixtevan.merits.comm.Petition;
import mobi.ixtevan.merits.ui.IgnorantListView;
import mobi.ixtevan.merits.utils.CustomHeader;
import mobi.ixtevan.merits.utils.S;

/**
 * NewApi is suppressed for the whole class; the one API 23 call path, checkSelfPermission and
 * requestPermissions, sits behind an explicit SDK_INT check in the calendar click handler.
 */
@SuppressLint("NewApi")
public class NewsFeedFragment extends BaseFragment {

    /**
     * Argument key that newInstance uses to store the Transaction; the code shown in this class
     * only writes it.
     */
    public static final String PARAM_TRANSACTION = "transaction";
    /**
     * Inbox badge view, taken from the header in prepareHeader; GUI, the notifications receiver
     * and onClick all dereference it, so prepareHeader must have run first.
     */
    private View star;

    /**
     * Holds the banners request so onDestroy can detach its listener and cancel it while it is
     * still running.
     */
    private FooPetition pp;

    /**
     * Current feed list, passed to the adapter; getNews appends later pages to this same list,
     * while refresh and the receivers replace it with a new list.
     */
    private ArrayList<News> news;

    private ArrayList<Banner> banners;

    private NewsAdapter mAdapter;

    private IgnorantListView mListView;

    private TextView locationtext;

    private ViewPager pager;

    /**
     * At most one banner Timer exists at a time; null means stopped, which is the only state in
     * which initializeTimer creates a new one.
     */
    private Timer timer;

    /**
     * Index of the banner shown by the pager; UpdateTimer wraps it back to 0 after the last
     * banner.
     */
    private int pagerPosition = 0;

    private BannersPagerAdapter bannersadapter;

    /**
     * hasMore mirrors the server's "more pages" flag; loading true means a scroll to the end may
     * start the next page request.
     */
    private boolean hasMore, loading;

    /**
     * pageNumber is the next page to request; eventPosition stays -1 until a calendar icon is
     * tapped, and addEventToCal skips analytics while it is -1.
     */
    private int pageNumber, eventPosition = -1;
    /**
     * Event times in milliseconds, converted from the seconds values held by News.
     */
    private long eventBeginTime, eventEndTime;
    private String eventTitle;

    private SwipeRefreshLayout swipeContainer;

    private int fromNews = 0;

    private User user;

    /**
     * Request code that onRequestPermissionsResult matches to resume adding a calendar event.
     */
    private final int REQUEST_CODE_ASK_PERMISSIONS = 113;

    /**
     * On "news-refreshed", takes the paging state from MainActivity, rereads the cached news and
     * rebinds the list; unlike mNewsReceiver it leaves the page number as the activity set it.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            hasMore = ((MainActivity) getActivity()).hasMore;
            pageNumber = ((MainActivity) getActivity()).pageNumberNews;
            getData();
            setNewsList();
        }
    };

    private BroadcastReceiver mNewsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            hasMore = ((MainActivity) getActivity()).hasMore;
            pageNumber = ((MainActivity) getActivity()).pageNumberNews;
            // If the activity has just loaded page 1 and more exist, the next scroll request must
            // ask for page 2. For example, pageNumberNews 1 with hasMore true gives pageNumber 2.
            if (hasMore && pageNumber == 1) pageNumber++;
            getData();

            setNewsList();
            ((MainActivity) getActivity()).hideLoader();
        }
    };

    private BroadcastReceiver mNotificationsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Badge shown only while MainActivity reports an unseen push.
            star.setVisibility(((MainActivity) getActivity()).hasNewPush ? View.VISIBLE:View.GONE);
        }
    };

    @Override
    protected void locationGot() {
        super.locationGot();
        // Guarded because the header views are created in prepareHeader and may not exist yet when
        // the location arrives.
        if (locationtext != null)
            locationtext.setText(Session.get().getMycountryname());
    }

    /**
     * Requests banners for the cached user's country, so user must already be loaded by preGUI.
     * With no cached banners the request uses a PetitionListener; with cached ones it uses a
     * PetitionSilentListener. Both listeners store the result through setBanners and show the same
     * connection alert on failure.
     */
    private void getBanners() {

        // Cached banners are kept so setBannersPager can show them before the network reply
        // arrives.
        banners = (ArrayList<Banner>) Cacher.get().getSerializable("banners", Policy.Factory.AlwaysUseCache());

        pp = LoyaltyPetition.getBanners(mContext, user.getProfile().getCountryid());

            if (banners == null) {
                pp.setListener(new PetitionListener(getBaseActivity(), this) {
                    @Override
                    public void onSuccessfull(Object result) {
                        super.onSuccessfull(result);
                        BannersHandler handle = (BannersHandler) result;
                        setBanners(handle);
                    }

                    public void onFailed() {
                        super.onFailed();

                        AlertDialog.Builder alert = new AlertDialog.Builder(mContext);

                        alert.setMessage(getResources().getString(R.string.alertconnectionnotavailable));

                        alert.setPositiveButton(getResources().getString(R.string.OK), null);
                        alert.show();
                    }
                });
            } else {
                pp.setListener(new PetitionSilentListener((BaseActivity)getActivity(), this) {
                    @Override
                    public void onSuccessfull(Object result) {
                        super.onSuccessfull(result);
                        BannersHandler handle = (BannersHandler) result;
                        setBanners(handle);
                    }

                    public void onFailed() {
                        super.onFailed();

                        AlertDialog.Builder alert = new AlertDialog.Builder(mContext);

                        alert.setMessage(getResources().getString(R.string.alertconnectionnotavailable));

                        alert.setPositiveButton(getResources().getString(R.string.OK), null);
                        alert.show();
                    }
                });
            }

            pp.run();
    }

    /**
     * Replaces the banners, caches them for the next launch, then rebinds the pager.
     */
    private void setBanners(BannersHandler handle) {
        banners = handle.banners;
        Cacher.get().setSerializable("banners", banners);
        setBannersPager();
    }

    private int CONSTANTTOP = 0;
    private int paddingtop = 0;


    /**
     * The first rotation waits for the current banner's duration, read as seconds: a duration of 5
     * gives a 5000 ms delay. The null check keeps a second Timer from being created when the pager
     * is rebound.
     */
    private void initializeTimer() {
        if (timer == null && banners != null && banners.size() > 0) {
            timer = new Timer();

            timer.schedule(new UpdateTimer(), banners.get(pagerPosition).getDuration() * 1000);
        }
    }

    /**
     * Cancels the pending task and clears the reference, so a running UpdateTimer stops
     * rescheduling and initializeTimer can start a new one later.
     */
    private void stopTimer() {
        if (timer != null) {
            timer.cancel();

            timer.purge();
            timer = null;
        }
    }

    @Override
    public void onDestroy() {
        // Stopping the timer first prevents UpdateTimer from posting pager changes after the
        // fragment is gone.
        stopTimer();

        if (pp != null && pp.getStatus() == AsyncTask.Status.RUNNING) {
            // The listener is cleared before cancelling so a late result cannot call back into the
            // destroyed fragment.
            pp.setListener(null);
            pp.cancel(true);
            pp = null;
        }

        super.onDestroy();
    }

    /**
     * Does nothing until GUI has found the pager and banners are loaded. The adapter is created
     * once and only updated later. The list gets a top padding of 120 dp so its first row starts
     * below the pager.
     */
    private void setBannersPager() {
        if (pager != null) {
            if (banners == null) return;

            if (bannersadapter == null)
                bannersadapter = new BannersPagerAdapter(getBaseActivity(), mContext, banners);
            else
                bannersadapter.setBanners(banners);

            if (pager.getAdapter() == null) pager.setAdapter(bannersadapter);
            // With an empty banner list the pager is left as it is and paddingtop keeps its
            // previous value, 0 at first.
            if (banners.size() > 0) {

                paddingtop = CONSTANTTOP + S.utils.dipToPixels(mContext, 120);
                pager.setVisibility(View.VISIBLE);
            }
            mListView.setPadding(0, paddingtop, 0, mListView.getPaddingBottom());

            initializeTimer();
        }
    }

    /**
     * Receivers are active only while the fragment is resumed; each registration here is paired
     * with an unregister in onPause.
     */
    @Override
    public void onResume() {
        super.onResume();

        LocalBroadcastManager.getInstance(mContext).registerReceiver(mMessageReceiver,
                new IntentFilter("news-refreshed"));
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mNewsReceiver,
                new IntentFilter("news-got"));
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mNotificationsReceiver,
                new IntentFilter("notifications-refreshed"));
    }

    @Override
    public void onPause() {
        super.onPause();

        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mMessageReceiver);
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mNewsReceiver);
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mNotificationsReceiver);

    }

    /**
     * Takes the paging state from MainActivity, then loads the cached user, news and banners. The
     * user must be cached, because the banners, refresh and paging requests all read its country
     * id.
     */
    @Override
    public void preGUI(Bundle savedInstanceState) {
        super.preGUI(savedInstanceState);

        hasMore = ((MainActivity) getActivity()).hasMore;
        pageNumber = ((MainActivity) getActivity()).pageNumberNews;

        loading = false;

        user = (User) Cacher.get().getSerializable("user", Policy.Factory.AlwaysUseCache());
        getData();
        getBanners();
    }

    /**
     * Replaces the news reference with the cached list, which is null if nothing has been cached
     * yet.
     */
    private void getData() {
        news = (ArrayList<News>) Cacher.get().getSerializable("news", Policy.Factory.AlwaysUseCache());
    }

    /**
     * Binds the news to the list. If the news is missing or MainActivity has not set newsGot, it
     * shows the activity loader and returns; mNewsReceiver later rebinds and hides it. On success
     * it sets loading so scroll paging can start.
     */
    private void setNewsList() {
        if (getActivity() == null) return;

        if (news == null || !((MainActivity) getActivity()).newsGot) {
            ((MainActivity) getActivity()).showLoader();
            return;
        }

        if (mListView != null && news != null) {
            if (mAdapter == null) {
                DisplayMetrics metrics = new DisplayMetrics();
                // One adapter and click listener are built on first bind; later binds only hand
                // the adapter the new list. The listener tells the row views apart by view id.
                mAdapter = new NewsAdapter(getActivity(), mContext, metrics, news, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The view tag holds the row index used for every lookup in news below.
                        final int position = (int) v.getTag();

                        if (v.getId() == R.id.share) {
                            // An image counts as present only if its URL is non-null, non-empty
                            // and not the literal text "null"; otherwise a text-only share is
                            // sent.
                            if (news.get(position).getImage() != null && !news.get(position).getImage().isEmpty() && !news.get(position).getImage().equalsIgnoreCase("null")) {
                                ImageLoader.getInstance().loadImage(news.get(position).getImage(), new ImageLoadingListener() {
                                    @Override
                                    public void onLoadingStarted(String imageUri, View view) {
                                    }

                                    @Override
                                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                    }

                                    @Override
                                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                        // The loaded bitmap is written as a JPEG to a fixed file
                                        // in a "Merits" folder on external storage, so each share
                                        // overwrites the previous one.
                                        File path = new File(
                                                Environment.getExternalStorageDirectory(), "Merits");
                                        path.mkdirs();

                                        String mImageName = "MERITS_share.jpg";
                                        File image = new File(path.getPath() + File.separator + mImageName);
                                        try {
                                            FileOutputStream fos = new FileOutputStream(image);
                                            loadedImage.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                                            fos.close();
                                        } catch (Exception e) {
                                        }

                                        // The share attaches that file through a file URI, with
                                        // the brand name as the subject and the description as the
                                        // text.
                                        Uri uri = Uri.parse("file:///" + image.getAbsolutePath());
                                        Intent sendIntent = new Intent();
                                        sendIntent.setAction(Intent.ACTION_SEND);
                                        sendIntent.putExtra(Intent.EXTRA_SUBJECT, news.get(position).getBrand().getName());
                                        sendIntent.putExtra(Intent.EXTRA_TEXT, news.get(position).getDescription());
                                        sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
                                        sendIntent.setType("image/JPEG");
                                        mContext.startActivity(Intent.createChooser(sendIntent, getString(R.string.sendto)));
                                        S.utils.sendAnalytics(getBaseActivity(), mContext, "share", news.get(position).getBrandid() + "", news.get(position).getId() + "");
                                    }

                                    @Override
                                    public void onLoadingCancelled(String imageUri, View view) {
                                    }
                                });
                            } else {
                                // A text-only share with the same subject and text, sent when the
                                // item has no usable image.
                                Intent sendIntent = new Intent();
                                sendIntent.setAction(Intent.ACTION_SEND);
                                sendIntent.putExtra(Intent.EXTRA_SUBJECT, news.get(position).getBrand().getName());
                                sendIntent.putExtra(Intent.EXTRA_TEXT, news.get(position).getDescription());
                                sendIntent.setType("text/plain");
                                mContext.startActivity(Intent.createChooser(sendIntent, getString(R.string.sendto)));
                                S.utils.sendAnalytics(getBaseActivity(), mContext, "share", news.get(position).getBrandid() + "", news.get(position).getId() + "");
                            }
                        } else if (v.getId() == R.id.newsImage) {
                            // Passes the image as it is shown to the viewer, compressed to PNG
                            // bytes, together with the whole News item. Any exception, such as a
                            // drawable that is not a BitmapDrawable, is caught, so the tap does
                            // nothing.
                            try {
                                ImageView myView = (ImageView) v;

                                Bitmap bitmap = ((BitmapDrawable) myView.getDrawable()).getBitmap();

                                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                                byte[] byteArray = stream.toByteArray();

                                Intent intent = new Intent(mContext, ImageViewerActivity.class);
                                intent.putExtra("brand", news.get(position));
                                intent.putExtra("picture", byteArray);
                                startActivity(intent);
                            } catch (Exception ex) {
                                ex.getMessage();
                            }
                        } else if (v.getId() == R.id.normallayout || v.getId() == R.id.description || v.getId() == R.id.title) {
                            // Taps on the row body, title or description open the brand details
                            // with the from_news flag set to 1.
                            Intent intent = new Intent(mContext, DetailsActivity.class);
                            intent.putExtra("brand", news.get(position).getBrand());
                            intent.putExtra("from_news", 1);
                            startActivity(intent);
                        } else if (v.getId() == R.id.calendarImage) {
                            // The event fields are stored before the permission check so
                            // addEventToCal can still use them after an asynchronous permission
                            // grant.
                            eventPosition = position;

                            // Event dates are parsed as seconds and scaled to milliseconds: "3600"
                            // becomes 3600000.
                            eventBeginTime = Long.parseLong(news.get(position).getEventStartDate()) * 1000;
                            eventEndTime = Long.parseLong(news.get(position).getEventEndDate()) * 1000;
                            eventTitle = news.get(position).getDescription();

                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                int hasReadCalendarPermission = getActivity().checkSelfPermission(Manifest.permission.READ_CALENDAR);
                                int hasWriteCalendarPermission = getActivity().checkSelfPermission(Manifest.permission.WRITE_CALENDAR);

                                // On API 23 and later both calendar permissions must be granted;
                                // otherwise they are requested and the flow resumes in
                                // onRequestPermissionsResult.
                                if (hasReadCalendarPermission != PackageManager.PERMISSION_GRANTED || hasWriteCalendarPermission != PackageManager.PERMISSION_GRANTED) {
                                    requestPermissions(new String[]{Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR}, REQUEST_CODE_ASK_PERMISSIONS);
                                    return;
                                }
                            }
                            addEventToCal();
                        }
                    }
                });
            } else {
                mAdapter.setNews(news);
            }


            if (mListView.getAdapter() == null) {
                mListView.setAdapter(mAdapter);
            }

            if (banners != null && banners.size() > 0) {
                paddingtop = CONSTANTTOP + S.utils.dipToPixels(mContext, 120);
            }

            mListView.setPadding(0, paddingtop, 0, mListView.getPaddingBottom());
            loading = true;
        }
    }

    /**
     * Asks for confirmation, then opens the calendar editor with the stored times as an all-day
     * event. Analytics are sent only when a row position was recorded.
     */
    private void addEventToCal() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(getString(R.string.addtocalendar));
        builder.setMessage(getString(R.string.alertaddcalendar));
        builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent calIntent = new Intent(Intent.ACTION_EDIT);
                calIntent.setType("vnd.android.cursor.item/event");
                calIntent.putExtra("beginTime", eventBeginTime);
                calIntent.putExtra("allDay", true);
                calIntent.putExtra("endTime", eventEndTime);
                calIntent.putExtra("title", eventTitle);
                startActivity(calIntent);

                if (eventPosition != -1)
                    S.utils.sendAnalytics(getBaseActivity(), mContext, "calendar", news.get(eventPosition).getBrandid() + "", news.get(eventPosition).getId() + "");
            }
        });
        builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_ASK_PERMISSIONS:
                // Only the first result, READ_CALENDAR, is checked before the event is added; if
                // it is denied, nothing happens.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    addEventToCal();
                }
                break;
            default:
                // Other request codes are handed to the base class.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Finds the views, sizes the banner pager, and wires up pull-to-refresh and scroll paging,
     * then binds any news and banners already loaded.
     */
    @Override
    public void GUI(Bundle savedInstanceState) {
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int widthsc = metrics.widthPixels;

        swipeContainer = (SwipeRefreshLayout) findViewById(R.id.swipe_container);

        mListView = (IgnorantListView) findViewById(R.id.list);

        star.setVisibility(((MainActivity) getActivity()).hasNewPush ? View.VISIBLE:View.GONE);

        pager = (ViewPager) findViewById(R.id.adspager);
        ViewGroup.LayoutParams layoutParams = pager.getLayoutParams();
        // Banner height is 5/16 of the screen width: a width of 1080 px gives 5400 / 16, truncated
        // to 337 px.
        layoutParams.height = (widthsc * 5) / 16;
        pager.setLayoutParams(layoutParams);

        final View footer = getActivity().findViewById(R.id.footer);
        footer.measure(0, 0);

        // The same page-2 adjustment as in mNewsReceiver, applied to the state copied in preGUI.
        if (hasMore && pageNumber == 1) pageNumber++;

        // The cast only succeeds if the swipe_container view implements
        // IgnorantListView.InListener.
        mListView.setInListener((IgnorantListView.InListener) swipeContainer);
        swipeContainer.setColorSchemeResources(R.color.meritsblue);
        swipeContainer
                .setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                                          @Override
                                          public void onRefresh() {
                                              //refill banners
                                              getBanners();
                                              //refill news

                                              pageNumber = 1;
                                              // A refresh restarts at page 1 with 10 items per
                                              // page.
                                              // Kept in p, so onDestroy cancels it while it is
                                              // pending.
                                              p = Petition.getNews(mContext, user.getProfile().getCountryid() + "", pageNumber, 10, true);
                                              // A refresh replaces the whole list rather than
                                              // appending to it. If more pages exist, the next
                                              // page becomes 2 and paging is re-enabled. The new
                                              // state is copied back to MainActivity before
                                              // rebinding.
                                              p.setListener(new PetitionSilentListener(getBaseActivity(), NewsFeedFragment.this) {
                                                  @Override
                                                  public void onSuccessfull(
                                                          Object result) {
                                                      super.onSuccessfull(result);
                                                      swipeContainer.setRefreshing(false);

                                                      final NewsHandler handle = (NewsHandler) result;
                                                      news = handle.news;
                                                      hasMore = handle.hasMore;

                                                      Cacher.get().setSerializable("news", news);

                                                      if (hasMore) {
                                                          pageNumber++;
                                                          loading = true;
                                                      }

                                                      ((MainActivity) getActivity()).hasMore = handle.hasMore;
                                                      ((MainActivity) getActivity()).pageNumberNews = pageNumber;

                                                      setNewsList();
                                                  }

                                                  @Override
                                                  public void onFailed() {
                                                      super.onFailed();
                                                      swipeContainer.setRefreshing(false);
                                                  }

                                                  @Override
                                                  public void onRequestError(Inquiry<String> inquire) {
                                                      // Stops the spinner before the base handling runs,
                                                      // then shows a connection error dialog.
                                                      swipeContainer.setRefreshing(false);
                                                      super.onRequestError(inquire);
                                                      getBaseActivity().showMessageDialog(getActivity().getString(R.string.error_connection), getActivity().getString(R.string.no_connection_alert), null);
                                                  }
                                              });
                                              p.run();
                                          }
                                      }
                );

        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Paging starts when the last visible row reaches the end of the list. For
                // example, first 5 plus 6 visible is 11, which meets a total of 11. Clearing
                // loading keeps later scroll events from sending duplicate requests until the
                // reply arrives.
                int lastInScreen = firstVisibleItem + visibleItemCount;

                if (loading && lastInScreen >= totalItemCount) {
                    if (hasMore) {
                        loading = false;
                        getNews();
                    }
                }
            }
        });

        setNewsList();
        setBannersPager();
    }

    /**
     * Fetches page pageNumber with 10 items and appends it to news, so news must already be
     * non-null. The list is cached again and the page counter moves on only while more pages
     * exist.
     */
    private void getNews() {
        p = Petition.getNews(mContext, user.getProfile().getCountryid() + "", pageNumber, 10, true);
        p.setListener(new PetitionListener(getBaseActivity(), this) {
            @Override
            public void onSuccessfull(Object result) {
                super.onSuccessfull(result);
                NewsHandler handle = (NewsHandler) result;
                news.addAll(handle.news);

                Cacher.get().setSerializable("news", news);

                hasMore = handle.hasMore;

                if (hasMore) {
                    pageNumber++;
                    loading = true;
                }

                ((MainActivity) getActivity()).hasMore = handle.hasMore;
                ((MainActivity) getActivity()).pageNumberNews = pageNumber;
                setNewsList();
            }

            @Override
            public void onFailed() {
                super.onFailed();
                // A failed page re-enables loading so the next scroll to the end retries the same
                // page.
                loading = true;
            }
        });
        p.run();
    }

    @Override
    protected boolean changeHeader() {
        return true;
    }

    @Override
    public int getContentView(Bundle savedInstanceState) {
        return R.layout.fragment_newsfeed;
    }

    /**
     * Inflates the custom header: the left side holds the country name and the settings button,
     * the right side the inbox button and its badge.
     */
    @Override
    protected void prepareHeader(CustomHeader header) {
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View left = inflater.inflate(R.layout.header_loyalty_left, null);
        View right = inflater.inflate(R.layout.header_inbox, null);

        header.setCustomLeftView(left);
        header.setCustomRightView(right);

        locationtext = (TextView) left.findViewById(R.id.locationvalue);
        star = right.findViewById(R.id.star);

        // The country name is set only when non-empty; an empty name leaves the header text as it
        // is, and locationGot updates it later.
        if (Session.get().getMycountryname() != null && Session.get().getMycountryname().length() > 0)
            locationtext.setText(Session.get().getMycountryname());

        setViewListener(left.findViewById(R.id.settingsbutton));
        setViewListener(right.findViewById(R.id.inboxbutton));

        header.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.settingsbutton:
                openSettings();
                break;

            case R.id.inboxbutton:
                ((MainActivity) getActivity()).hasNewPush = false;
                startActivity(new Intent(mContext, InboxActivity.class));
                star.setVisibility(((MainActivity) getActivity()).hasNewPush ? View.VISIBLE:View.GONE);
                break;
        }
    }

    /**
     * Toggles MainActivity's sliding pane, closing it when open and opening it otherwise.
     */
    private void openSettings() {
        if (((MainActivity) getActivity()).mSlideLayout.isOpen()) {
            ((MainActivity) getActivity()).mSlideLayout.closePane();
        } else {
            ((MainActivity) getActivity()).mSlideLayout.openPane();
        }
    }

    /**
     * Stores the transaction in the arguments bundle, so it survives fragment re-creation, instead
     * of passing it through a constructor.
     */
    public static BaseFragment newInstance(Transaction transaction) {
        NewsFeedFragment feedFragment = new NewsFeedFragment();
        final Bundle args = new Bundle();
        args.putSerializable(PARAM_TRANSACTION, transaction);

        feedFragment.setArguments(args);
        return feedFragment;
    }

    /**
     * Runs on the Timer thread and posts the pager change to the UI thread. It advances with
     * wrap-around: with 3 banners, position 2 moves to 3, which resets to 0. It then reschedules
     * itself with the new banner's duration. After stopTimer sets timer to null, the chain stops
     * at the next run.
     */
    class UpdateTimer extends TimerTask {
        public void run() {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (bannersadapter != null && pager != null) {
                        pagerPosition++;
                        if (pagerPosition >= bannersadapter.getCount()) pagerPosition = 0;
                        pager.setCurrentItem(pagerPosition);

                        if (timer != null) {
                            timer.schedule(new UpdateTimer(), banners.get(pagerPosition).getDuration() * 1000);
                        }
                    }
                }
            });
        }
    }
}

/*
 * The app's main screen. Setup work sends background requests for push notifications, news, a
 * counter reset and remote config, handles a push redirect, and shows the tutorial once. GUI asks
 * for location or starts it, binds the tab and side-menu views, selects a section and loads
 * brands. Results from the server are stored in Cacher under fixed keys, then announced as
 * LocalBroadcastManager intents such as "brands-received" and "news-got". Sections are switched by
 * replacing the middle fragment and clearing the back stack, with currentSection, hasNews and the
 * static isMap flag shared across these paths.
 */
package mobi.ixtevan.merits.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SlidingPaneLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.util.ArrayList;

import mobi.ixtevan.cache.Cacher;
import mobi.ixtevan.cache.Policy;
import mobi.ixtevan.fooloyalty.comm.json.handlers.BranchesHandler;
import mobi.ixtevan.fooloyalty.comm.json.handlers.BrandsLoyaltyHandler;
import mobi.ixtevan.fooloyalty.comm.json.handlers.ConfigHandler;
import mobi.ixtevan.fooloyalty.comm.json.handlers.NewsHandler;
import mobi.ixtevan.fooloyalty.comm.json.handlers.PushesHandler;
import mobi.ixtevan.fooloyalty.comm.json.objects.Branch;
import mobi.ixtevan.fooloyalty.comm.json.objects.Brand;
import mobi.ixtevan.fooloyalty.comm.json.objects.News;
import mobi.ixtevan.fooloyalty.comm.json.objects.PushData;
import mobi.ixtevan.fooloyalty.comm.json.objects.User;
import mobi.ixtevan.framework.FooSession;
import mobi.ixtevan.http.FooPetition;
import mobi.ixtevan.merits.R;
import mobi.ixtevan.merits.Session;
import mobi.ixtevan.merits.base.BaseFragment;
import mobi.ixtevan.merits.base.BaseFragmentActivity;
import mobi.ixtevan.merits.base.PetitionListener;
import mobi.ixtevan.merits.base.PetitionSilentListener;
import mobi.ixtevan.merits.comm.Petition;
import mobi.ixtevan.merits.fragment.LoyaltyFragment;
import mobi.ixtevan.merits.fragment.MeritsMapFragment;
import mobi.ixtevan.merits.fragment.NewsFeedFragment;
import mobi.ixtevan.merits.fragment.OverlayFragment;
import mobi.ixtevan.merits.fragment.ShoppingFragment;
import mobi.ixtevan.merits.fragment.ShowIDFragment;
import mobi.ixtevan.merits.push.PushService;
import mobi.ixtevan.merits.utils.S;

/**
 * The activity is its own click listener for every tab and side-menu entry, so onClick dispatches
 * on the view id.
 */
public class MainActivity extends BaseFragmentActivity implements
		View.OnClickListener {
	/**
	 * Set only when the user chooses to open the location settings from the prompt in GUI.
	 * onResume then retries the location lookup once and clears the flag, so later resumes do not
	 * retry.
	 */
	private boolean isLocationDialog = false;
	/**
	 * Compared with the result code, not the request code, in onActivityResult. When a returning
	 * activity finishes with this code, ShowIDFragment is shown.
	 */
	public static final int CHECKIN = 15465;

	/**
	 * Values stored in currentSection and matched in setSelectedSection. SECTION_SHOW_ID has no
	 * case there, because the Show ID tab starts the scanner instead of switching section.
	 */
	public static final int SECTION_LOYALTY = 0;
	public static final int SECTION_SHOPPING = 1;
	public static final int SECTION_NEWSFEED = 2;
	public static final int SECTION_SHOW_ID = 3;

	/**
	 * Public and assigned in GUI, so it is null until GUI has run.
	 */
	public SlidingPaneLayout mSlideLayout;

	private Button loyaltytab;
	private Button newsfeedtab;
	private Button shoppingtab;
	private RelativeLayout settingsbutton;
	private RelativeLayout aboutbutton;
	private RelativeLayout profilebutton;
	private RelativeLayout logoutbutton;
	private RelativeLayout termsbutton;
	private RelativeLayout newsfeedsRelLay;

	private RelativeLayout privacybutton;
	private View footerBackground;
	public RelativeLayout left;
	private RelativeLayout mainLayout;
	private View star;
	/**
	 * -1 means no section has been chosen yet. setSelectedSection(-1) maps it to loyalty and
	 * always rebuilds the view.
	 */
	private int currentSection = -1;

	// Fragments
	private LoyaltyFragment mLoyaltyFragment;
	/**
	 * The shopping and newsfeed fragments are created once and reused on later tab switches.
	 */
	private NewsFeedFragment mNewsFeedFragment;
	private ShoppingFragment mShoppingFragment;

	/**
	 * Static, so every instance shares it. When true, the loyalty section shows MeritsMapFragment
	 * instead of the list. Back presses and logout reset it to false.
	 */
	public static boolean isMap = false;
	public boolean locationchanged = false;
	/**
	 * Set by getNotifications when any push is newer than the last stored fetch. Nothing in this
	 * class clears it.
	 */
	public boolean hasNewPush = false;
	/**
	 * Drives the star badge on the news tab. Selecting the newsfeed section clears it.
	 */
	public boolean hasNews = false;
	public boolean newsGot = false;
	// News paging.
	public int totalNews;
	/**
	 * Filled from the first news page in getNews. pageNumberNews is 1 after that load.
	 */
	public boolean hasMore;
	public int pageNumberNews;

	// Brands / Branches
	private ArrayList<Brand> brands;
	/**
	 * In-memory copies of the lists cached under "loyaltybrands" and "nearbybranches".
	 */
	private ArrayList<Branch> branches;

	/**
	 * Nearby branches need Session's coordinates, so they are fetched only once a location has
	 * arrived. Listeners are then told through "location-received".
	 */
	@Override
	protected void locationGot() {
		super.locationGot();

		getBranches();
		Intent intent = new Intent("location-received");
		LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);

	}

	@Override
	public void onResume() {
		super.onResume();

		// Reached after returning from the location settings screen opened by the GUI prompt.
		if (isLocationDialog) {
			connectAndGetLocation();
			isLocationDialog = false;
		}
	}

	/**
	 * A "notification-got" broadcast triggers a fresh fetch of the push list.
	 */
	private BroadcastReceiver mNotificationReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			getNotifications();
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in preGUI so the receiver does not outlive the activity.
		LocalBroadcastManager.getInstance(mContext).unregisterReceiver(
				mNotificationReceiver);

	}

	@Override
	public void preGUI(Bundle savedInstanceState) {
		super.preGUI(savedInstanceState);

		// register notification receiver (unregistered in onDestroy)
		LocalBroadcastManager.getInstance(mContext).registerReceiver(
				mNotificationReceiver,
				new IntentFilter("notification-got"));
		getNotifications();
		getNews();
		resetCounter();
		checkPush();
		checkTutorial();
		getConfigs();
	}

	/**
	 * Shows the overlay only while the stored flag is true, then clears it, so the tutorial
	 * appears on one start only.
	 */
	private void checkTutorial() {
		// check if first start
		if (S.prefs.showTutorial(mContext)) {
			showTutorial();

			S.prefs.setTutorial(mContext, false);
		}

	}

	/**
	 * Opens DetailsActivity with a Brand that holds only the pushed id. For example, brandid "42"
	 * with transactionid "7" sends a Brand with id 42 plus the extra "tid" = "7". A non-numeric
	 * brandid makes parseInt throw; the exception is caught, and nothing is opened.
	 */
	private void checkPush() {
		// check for push redirect.
		if (getIntent().hasExtra("brandid")) {

			String brandid = getIntent().getStringExtra("brandid");
			String transactionid = null;

			if (getIntent().hasExtra("transactionid")) {
				transactionid = getIntent().getStringExtra("transactionid");
			}

			try {

				Intent intent;

				intent = new Intent(mContext, DetailsActivity.class);

				Brand brand = new Brand();
				brand.setId(Integer.parseInt(brandid));

				intent.putExtra("brand", brand);
				if (transactionid != null) {
					intent.putExtra("tid", transactionid);
				}

				startActivity(intent);
			} catch (Exception e) {

			}

		}

	}

	/**
	 * Acts only when the stored counter is above 10000; a value of 10001 triggers it, 10000 does
	 * not. Success sets the local counter to 1. Failure leaves it as it was and shows an alert, so
	 * the next start tries again.
	 */
	private void resetCounter() {
		if (S.prefs.getCounter(mContext) > 10000) {
			FooPetition p = Petition.resetCounter(mContext);
			p.setListener(new PetitionSilentListener(this) {
				@Override
				public void onSuccessfull(Object result) {
					super.onSuccessfull(result);
					if (mContext != null) {
						S.prefs.setCounter(mContext, 1);
					}

				}

				@Override
				public void onFailed() {
					super.onFailed();

					AlertDialog.Builder alert = new AlertDialog.Builder(
							mContext);
					alert.setMessage(getResources().getString(
							R.string.alertconnectionnotavailable));
					alert.setPositiveButton(
							getResources().getString(R.string.OK), null);
					alert.show();
				}

			});
			p.run();
		}

	}

	// ConfigHandler
	private void getConfigs() {
		// Looks up the tab views itself instead of using the fields, so it works whether or not
		// GUI has bound them yet.
		FooPetition p = Petition.getConfigs(mContext);
		p.setListener(new PetitionSilentListener(this) {
			@Override
			public void onSuccessfull(Object result) {
				super.onSuccessfull(result);

				ConfigHandler handle = (ConfigHandler) result;
				shoppingtab = (Button) findViewById(R.id.tabshopping);
				newsfeedtab = (Button) findViewById(R.id.tabnewsfeed);
				newsfeedsRelLay = (RelativeLayout) findViewById(R.id.newsfeedsRelLay);
				loyaltytab = (Button) findViewById(R.id.tabloyalty);
				footerBackground = findViewById(R.id.footerBackground);

				if (handle.showNewsFeeds == 1) {
					newsfeedsRelLay.setVisibility(View.VISIBLE);
				} else {
					newsfeedsRelLay.setVisibility(View.GONE);
				}

				if (handle.showNearby == 1) {
					shoppingtab.setVisibility(View.VISIBLE);
				} else {
					shoppingtab.setVisibility(View.GONE);
				}

				// With both the news and nearby tabs hidden, the loyalty tab would be the only one
				// left. It is hidden as well, and the footer background gets the almost_white
				// color.
				if (handle.showNewsFeeds == 0 && handle.showNearby == 0) {
					loyaltytab.setVisibility(View.GONE);
					footerBackground.setBackgroundColor(getResources().getColor(R.color.almost_white));
				} else {
					loyaltytab.setVisibility(View.VISIBLE);
				}

				// Stays 0 when versionName does not parse as a float. For example, "2.3" gives
				// 2.3, but "2.3.1" throws. A value of 0 turns off the update check below.
				float currentVersion = 0;
				try {
					PackageInfo pi = S.utils
							.getVersion(mContext);
					currentVersion = Float.parseFloat(pi.versionName);

				} catch (Exception e) {
				}

				// Example: server androidVersion 2.4 against installed 2.3 shows a prompt. A
				// server value of 0 or below never does.
				if (handle.androidVersion > 0 && currentVersion > 0
						&& handle.androidVersion > currentVersion) {
					// Forced update: the dialog cannot be cancelled, and its only button finishes
					// the activity before opening the store page.
					if (handle.forceUpdate == 1) {
						// force Update
						DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								switch (which) {
									case DialogInterface.BUTTON_POSITIVE:
										getActivity()
												.finish();

										startActivity(new Intent(
												Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=mobi.ixtevan.merits")));
										break;
								}
							}
						};
						android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(
								mContext);
						builder.setMessage(
								getResources().getString(
										R.string.newversionmessage))
								.setTitle(
										getResources().getString(
												R.string.update))
								.setCancelable(false)
								.setPositiveButton(
										getResources().getString(
												R.string.update),
										dialogClickListener).show();

					} else {
						// optional update
						DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								switch (which) {
									case DialogInterface.BUTTON_POSITIVE:

										startActivity(new Intent(
												Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=mobi.ixtevan.merits")));
										break;

									case DialogInterface.BUTTON_NEGATIVE:
										dialog.dismiss();
										break;
								}
							}
						};
						android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(
								mContext);
						builder.setMessage(
								getResources().getString(
										R.string.newvesrionAvailablemessage))
								.setTitle(
										getResources().getString(
												R.string.update))
								.setCancelable(true)
								.setNegativeButton(
										getResources()
												.getString(R.string.later),
										dialogClickListener)
								.setPositiveButton(
										getResources().getString(
												R.string.update),
										dialogClickListener).show();

					}

				}

			}
		});
		p.run();

	}

	// PushHandler
	private void getNotifications() {
		// Caches the push list under "pushnotifications". hasNewPush becomes true when no fetch
		// was ever stored (-1), or when any push's timestamp is newer than the stored one.
		FooPetition p = Petition.getPushes(mContext);
		p.setListener(new PetitionSilentListener(this) {
			@Override
			public void onSuccessfull(Object result) {
				super.onSuccessfull(result);
				PushesHandler handle = (PushesHandler) result;
				final ArrayList<PushData> pushData = handle.pushes;

				// We got the list of notifications.
				Cacher.get().setSerializable("pushnotifications", pushData);

				// With no stored fetch, the flag is set even for an empty list, but the broadcast
				// below is sent only from the loop.
				if (S.prefs.getLastPushFetch(mContext) == -1) {
					hasNewPush = true;
				}

				// Stops at the first newer push, so "notifications-refreshed" is sent at most once
				// per fetch.
				for (int i = 0; i < pushData.size(); i++) {

					if (pushData.get(i).getTimestamp() > S.prefs
							.getLastPushFetch(mContext)) {
						hasNewPush = true;
						Intent intent = new Intent("notifications-refreshed");
						LocalBroadcastManager.getInstance(mContext)
								.sendBroadcast(intent);
						break;
					}
				}

			}

			@Override
			public void onFailed() {
				super.onFailed();

				AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
				alert.setMessage(getResources().getString(
						R.string.alertconnectionnotavailable));
				alert.setPositiveButton(
						getResources().getString(R.string.OK), null);
				alert.show();
			}

		});
		p.run();
	}

	// BrandsLoyaltyHandler
	private void getBrands() {

		// A cached list is loaded first, and a refresh is always requested. The listener class
		// depends on whether a cached list existed, but both variants store the new list under the
		// same key and broadcast "brands-received".
		brands = (ArrayList<Brand>) Cacher.get().getSerializable(
				"loyaltybrands", Policy.Factory.AlwaysUseCache());

		FooPetition p = Petition.getBrandsLoyalty(mContext);

		if (brands == null) {
			p.setListener(new PetitionListener(this) {
				@Override
				public void onSuccessfull(Object result) {
					super.onSuccessfull(result);

					BrandsLoyaltyHandler handle = (BrandsLoyaltyHandler) result;
					brands = handle.brands;

					Cacher.get().setSerializable("loyaltybrands", brands);

					Intent intent = new Intent("brands-received");
					LocalBroadcastManager.getInstance(mContext).sendBroadcast(
							intent);

				}

				@Override
				public void onFailed() {
					super.onFailed();

					AlertDialog.Builder alert = new AlertDialog.Builder(
							mContext);
					alert.setMessage(getResources().getString(
							R.string.alertconnectionnotavailable));
					alert.setPositiveButton(
							getResources().getString(R.string.OK), null);
					alert.show();
				}

			});
		} else {
			p.setListener(new PetitionSilentListener(this) {
				@Override
				public void onSuccessfull(Object result) {
					super.onSuccessfull(result);

					BrandsLoyaltyHandler handle = (BrandsLoyaltyHandler) result;
					brands = handle.brands;

					Cacher.get().setSerializable("loyaltybrands", brands);

					Intent intent = new Intent("brands-received");
					LocalBroadcastManager.getInstance(mContext).sendBroadcast(
							intent);

				}

				@Override
				public void onFailed() {
					super.onFailed();

					AlertDialog.Builder alert = new AlertDialog.Builder(
							mContext);
					alert.setMessage(getResources().getString(
							R.string.alertconnectionnotavailable));
					alert.setPositiveButton(
							getResources().getString(R.string.OK), null);
					alert.show();
				}

			});
		}

		p.run();

	}

	// BranchesHandler
	private void getBranches() {

		// Loads any cached branches first. A latitude of -1 means no location is known yet, so no
		// request is sent and the cached list, or null, remains.
		branches = (ArrayList<Branch>) Cacher.get().getSerializable(
				"nearbybranches", Policy.Factory.AlwaysUseCache());


		if (Session.get().getLat() != -1) {
			// Coordinates are passed as strings built by concatenating them onto "".
			FooPetition p = Petition.getNearbyBranches(mContext, ""
					+ Session.get().getLat(), "" + Session.get().getLng());

			// As in getBrands, only the listener class differs with cache presence. Both store the
			// list under "nearbybranches" and broadcast "branches-received".
			if (branches == null) {
				p.setListener(new PetitionListener(this) {
					@Override
					public void onSuccessfull(Object result) {
						super.onSuccessfull(result);

						BranchesHandler handle = (BranchesHandler) result;
						branches = handle.branches;

						Cacher.get().setSerializable("nearbybranches", branches);

						Intent intent = new Intent("branches-received");
						LocalBroadcastManager.getInstance(mContext)
								.sendBroadcast(intent);

					}

					@Override
					public void onFailed() {
						super.onFailed();

						AlertDialog.Builder alert = new AlertDialog.Builder(
								mContext);
						alert.setMessage(getResources().getString(
								R.string.alertconnectionnotavailable));
						alert.setPositiveButton(
								getResources().getString(R.string.OK), null);
						alert.show();
					}

				});
			} else {
				p.setListener(new PetitionSilentListener(this) {
					@Override
					public void onSuccessfull(Object result) {
						super.onSuccessfull(result);

						BranchesHandler handle = (BranchesHandler) result;
						branches = handle.branches;

						Cacher.get().setSerializable("nearbybranches", branches);

						Intent intent = new Intent("branches-received");
						LocalBroadcastManager.getInstance(mContext)
								.sendBroadcast(intent);

					}

					@Override
					public void onFailed() {
						super.onFailed();

						AlertDialog.Builder alert = new AlertDialog.Builder(
								mContext);
						alert.setMessage(getResources().getString(
								R.string.alertconnectionnotavailable));
						alert.setPositiveButton(
								getResources().getString(R.string.OK), null);
						alert.show();
					}

				});
			}

			p.run();
		}

	}

	// NewsHandler
	private void getNews() {


		// Reads the cached user for its profile country id, which scopes the news request for the
		// first page.
		User user = (User) Cacher.get().getSerializable("user", Policy.Factory.AlwaysUseCache());

		FooPetition p = Petition.getNews(mContext, "" + user.getProfile().getCountryid(), 1, 10, true);
		p.setListener(new PetitionSilentListener(this) {
			@Override
			public void onSuccessfull(Object result) {
				super.onSuccessfull(result);
				NewsHandler handle = (NewsHandler) result;
				final ArrayList<News> newsData = handle.news;

				// Paging state is reset to page 1 on every fetch, so a later load of more pages
				// starts again from here.
				totalNews = handle.total;

				hasMore = handle.hasMore;
				pageNumberNews = 1;

				// The full list is cached and "news-got" is broadcast before the new-news check,
				// so the feed can render regardless of the badge.
				Cacher.get().setSerializable("news", newsData);
				newsGot = true;
				Intent intent1 = new Intent("news-got");
				LocalBroadcastManager.getInstance(mContext).sendBroadcast(
						intent1);

				// With no stored news access, every result counts as new, unless the news tab is
				// already selected. The star is updated only if GUI has already bound it;
				// otherwise GUI applies hasNews when it binds the view.
				if (S.prefs.getLastNewsFetch(mContext) == -1) {
					hasNews = true;

					if (newsfeedtab != null && newsfeedtab.isSelected()) {
						hasNews = false;
					}
					if (star != null) {
						if (hasNews) {
							star.setVisibility(View.VISIBLE);
						} else {
							star.setVisibility(View.GONE);
						}
					}


				}

				// The first item dated after the last stored access sets the badge and sends
				// "news-refreshed" once, then the loop stops.
				for (int i = 0; i < newsData.size(); i++) {
					if (newsData.get(i).getDate() > S.prefs
							.getLastNewsFetch(mContext)) {
						hasNews = true;

						if (newsfeedtab != null
								&& newsfeedtab.isSelected()) {
							hasNews = false;
						}
						if (star != null) {
							if (hasNews) {
								star.setVisibility(View.VISIBLE);
							} else {
								star.setVisibility(View.GONE);
							}
						}

						Intent intent = new Intent("news-refreshed");
						LocalBroadcastManager.getInstance(mContext)
								.sendBroadcast(intent);
						break;
					}
				}



			}

			@Override
			public void onFailed() {
				super.onFailed();

				AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
				alert.setMessage(getResources().getString(
						R.string.alertconnectionnotavailable));
				alert.setPositiveButton(
						getResources().getString(R.string.OK), null);
				alert.show();
			}

		});
		p.run();

	}

	@Override
	public void GUI(Bundle savedInstanceState) {

		// If location is off, the user is asked to enable it. "Yes" sets isLocationDialog so
		// onResume retries the lookup; "No" just dismisses, and no location is requested.
		if (!isLocationEnabled(mContext)) {
			DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
						case DialogInterface.BUTTON_POSITIVE:
							isLocationDialog = true;
							Intent myIntent = new Intent(
									Settings.ACTION_LOCATION_SOURCE_SETTINGS);
							startActivity(myIntent);
							break;

						case DialogInterface.BUTTON_NEGATIVE:
							dialog.dismiss();
							break;
					}
				}
			};

			android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(
					mContext);
			builder.setMessage(getResources().getString(R.string.enablelocation))
					.setPositiveButton(getResources().getString(R.string.yes),
							dialogClickListener)
					.setNegativeButton(getResources().getString(R.string.no),
							dialogClickListener).show();

		} else {
			connectAndGetLocation();
		}

		this.mSlideLayout = (SlidingPaneLayout) findViewById(R.id.slide_layout);
		mSlideLayout.setSliderFadeColor(Color.TRANSPARENT);
		mSlideLayout.setShadowResourceLeft(R.drawable.sliding_shadow);
		left = (RelativeLayout) findViewById(R.id.left_slider);
		mainLayout = (RelativeLayout) findViewById(R.id.mainLayout);

		aboutbutton = (RelativeLayout) findViewById(R.id.aboutusbutton);
		profilebutton = (RelativeLayout) findViewById(R.id.accountbutton);
		logoutbutton = (RelativeLayout) findViewById(R.id.logoutbutton);

		settingsbutton = (RelativeLayout) findViewById(R.id.settingsbutton);
		termsbutton = (RelativeLayout) findViewById(R.id.termsbutton);
		privacybutton = (RelativeLayout) findViewById(R.id.privacybutton);

		loyaltytab = (Button) findViewById(R.id.tabloyalty);
		newsfeedtab = (Button) findViewById(R.id.tabnewsfeed);
		shoppingtab = (Button) findViewById(R.id.tabshopping);
		star = findViewById(R.id.star);
		footerBackground = findViewById(R.id.footerBackground);

		// set SHOW ID.
		final Button butt = (Button) findViewById(R.id.tabshowid);
		butt.setTransformationMethod(null);
		butt.setOnClickListener(this);

		// hasNews may already have been set by a getNews result that arrived before the views were
		// bound.
		if (this.hasNews) {
			star.setVisibility(View.VISIBLE);
		} else {
			star.setVisibility(View.GONE);
		}

		loyaltytab.setOnClickListener(this);
		newsfeedtab.setOnClickListener(this);
		shoppingtab.setOnClickListener(this);

		// Slide options layout.
		mSlideLayout.setOnClickListener(this);

		aboutbutton.setOnClickListener(this);
		profilebutton.setOnClickListener(this);
		logoutbutton.setOnClickListener(this);
		settingsbutton.setOnClickListener(this);
		termsbutton.setOnClickListener(this);
		privacybutton.setOnClickListener(this);

		// Load last section.
		setSelectedSection(currentSection);
		getBrands();
	}

	/**
	 * -1 always rebuilds loyalty, even if loyalty is current. Any other value rebuilds only when
	 * it differs from the current section. For example, tapping shopping while already on shopping
	 * does nothing.
	 */
	public void setSelectedSection(int newsection) {
		if (newsection == -1) {
			currentSection = SECTION_LOYALTY;
			setSelectedSection();
			return;
		} else if (currentSection != newsection) {
			currentSection = newsection;
			setSelectedSection();
		}
	}

	/**
	 * Rebuilds the middle area for currentSection. All tabs are deselected first, then every back
	 * stack entry is popped. popBackStack is queued, so the count stays the same during the loop.
	 */
	private void setSelectedSection() {

		loyaltytab.setSelected(false);
		newsfeedtab.setSelected(false);
		shoppingtab.setSelected(false);

		FragmentManager fm = null;
		// True only when the back stack was empty. This decides whether the loyalty list fragment
		// is added again.
		boolean firstfragment = true;

		if (getSupportFragmentManager().getBackStackEntryCount() >= 1) {
			firstfragment = false;
			fm = getSupportFragmentManager();
			for (int i = 0; i < fm.getBackStackEntryCount(); ++i) {

				fm.popBackStack();

			}
		}

		switch (currentSection) {
			case SECTION_LOYALTY:
				this.loyaltytab.setSelected(true);

				if (mLoyaltyFragment == null) {
					mLoyaltyFragment = new LoyaltyFragment();
				}

				// The map replaces the middle fragment whenever isMap is set. The list is added
				// only when nothing was popped; when entries were popped, no new loyalty fragment
				// is added.
				if (this.isMap) {

					replaceMiddleFragment(new MeritsMapFragment());

				} else {

					if (firstfragment) {
						replaceMiddleFragment(new LoyaltyFragment(), false);
					}

				}

				break;

			case SECTION_SHOPPING:
				this.shoppingtab.setSelected(true);

				if (mShoppingFragment == null) {
					mShoppingFragment = new ShoppingFragment();
				}
				replaceMiddleFragment(mShoppingFragment);

				break;
			case SECTION_NEWSFEED:
				// Entering the news section clears the badge and reports the access to the server.
				this.hasNews = false;
				star.setVisibility(View.GONE);

				this.newsfeedtab.setSelected(true);

				setNewsAccess();

				if (mNewsFeedFragment == null) {
					mNewsFeedFragment = new NewsFeedFragment();
				}
				replaceMiddleFragment(mNewsFeedFragment);

				break;

		}
	}

	/**
	 * On success, stores the current time in seconds. For example, 1,700,000,000,123 ms becomes
	 * 1,700,000,000. getNews compares news dates against this value.
	 */
	private void setNewsAccess() {
		FooPetition p = Petition.setLastAccess(mContext, "news");
		p.setListener(new PetitionSilentListener(this) {
			@Override
			public void onSuccessfull(Object result) {
				super.onSuccessfull(result);
				S.prefs.setLastNewsFetch(mContext, System.currentTimeMillis() / 1000L);

			}

			@Override
			public void onFailed() {
				super.onFailed();

				AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
				alert.setMessage(getResources().getString(
						R.string.alertconnectionnotavailable));
				alert.setPositiveButton(
						getResources().getString(R.string.OK), null);
				alert.show();
			}

		});
		p.run();
	}

	/**
	 * On KitKat and later, reads LOCATION_MODE. A missing setting leaves locationMode at 0, the
	 * value of LOCATION_MODE_OFF, so the result is false. Earlier versions count location as
	 * enabled when the allowed-providers string is non-empty.
	 */
	public boolean isLocationEnabled(Context context) {
		int locationMode = 0;
		String locationProviders;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			try {
				locationMode = android.provider.Settings.Secure.getInt(
						context.getContentResolver(),
						android.provider.Settings.Secure.LOCATION_MODE);

			} catch (android.provider.Settings.SettingNotFoundException e) {
				e.printStackTrace();
			}

			return locationMode != android.provider.Settings.Secure.LOCATION_MODE_OFF;

		} else {
			locationProviders = android.provider.Settings.Secure
					.getString(context.getContentResolver(),
							android.provider.Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
			return !TextUtils.isEmpty(locationProviders);
		}

	}

	/**
	 * Puts the overlay in showIdContentFrame with slide animations, and adds it to the back stack
	 * so Back removes it.
	 */
	public void showTutorial() {
		// Create new fragment and transaction
		FragmentTransaction ft = getSupportFragmentManager()
				.beginTransaction();
		ft.setCustomAnimations(R.anim.slide_in_bottom,
				R.anim.slide_out_bottom, R.anim.slide_in_bottom,
				R.anim.slide_out_bottom);

		BaseFragment middleFragment = new OverlayFragment();

		ft.replace(R.id.showIdContentFrame, middleFragment);
		ft.addToBackStack(null);

		ft.commit();

	}

	/**
	 * Starts a zxing scan with the portrait capture activity and allows rotation. The scanned text
	 * comes back through onActivityResult.
	 */
	public void showID() {
		final IntentIntegrator integrator = new IntentIntegrator(this);
		integrator.setCaptureActivity(CapturePortraitActivity.class);
		integrator.setOrientationLocked(false);
		integrator.initiateScan();
	}

	// Get the results:
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		IntentResult result = IntentIntegrator.parseActivityResult(requestCode,
				resultCode, intent);
		if (result != null && result.getContents() != null
				&& !result.getContents().isEmpty()) {
			FooPetition p = Petition.checkInBrand(mContext, result.getContents());
			p.setListener(new PetitionListener(this) {
				@Override
				public void onSuccessfull(Object result) {
					super.onSuccessfull(result);

				}

				@Override
				public void onFailed() {
					super.onFailed();

					AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
					alert.setMessage(getResources().getString(
							R.string.alertconnectionnotavailable));
					alert.setPositiveButton(
							getResources().getString(R.string.OK), null);
					alert.show();
				}

			});
			p.run();
		}
		// Check-in result
		if (resultCode == CHECKIN) {

			// Create new fragment and transaction
			FragmentTransaction ft = getSupportFragmentManager()
					.beginTransaction();

			BaseFragment middleFragment = new ShowIDFragment();

			ft.replace(R.id.showIdContentFrame, middleFragment);
			ft.addToBackStack(null);

			// Results can be delivered before the activity resumes, when its state may already be
			// saved. A plain commit would throw at that point, so this commit allows state loss.
			ft.commitAllowingStateLoss();

		}
	}

	@Override
	public int getContentView(Bundle savedInstanceState) {
		return R.layout.activity_main;
	}

	@Override
	public void onClick(View v) {
		// Show ID opens the scanner and is not a section.
		switch (v.getId()) {
			case R.id.tabloyalty:
				setSelectedSection(SECTION_LOYALTY);
				break;
			case R.id.tabshopping:
				setSelectedSection(SECTION_SHOPPING);
				break;
			case R.id.tabnewsfeed:
				setSelectedSection(SECTION_NEWSFEED);
				break;
			case R.id.tabshowid:
				showID();
				break;
			case R.id.settingsbutton:
				startActivity(new Intent(mContext, SettingsActivity.class));
				break;
			case R.id.aboutusbutton:
				startActivity(new Intent(mContext, AboutActivity.class));
				break;
			case R.id.accountbutton:
				startActivity(new Intent(mContext, AccountActivity.class));
				break;
			case R.id.logoutbutton:
				logoutDialog();
				break;
			case R.id.privacybutton: {
				Intent intent = new Intent(mContext,
						SettingsDetailsActivity.class);
				intent.putExtra("page_name", "privacy");
				intent.putExtra("page_title", getResources().getString(R.string.privacy));
				startActivity(intent);
				break;
			}
			case R.id.termsbutton: {
				Intent intent = new Intent(mContext,
						SettingsDetailsActivity.class);
				intent.putExtra("page_name", "terms");
				intent.putExtra("page_title", getResources().getString(R.string.terms));
				startActivity(intent);
				break;
			}
			default:
				// any other view (e.g. the slide layout) goes back to loyalty
				setSelectedSection(SECTION_LOYALTY);
				break;
		}

	}

	@Override
	public void onBackPressed() {
		super.hideLoader();
		isMap = false;
		if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
			
			getSupportFragmentManager().popBackStack();

		} else if (getSupportFragmentManager().getBackStackEntryCount() == 1) {
			if (currentSection == SECTION_LOYALTY) {
				getSupportFragmentManager().popBackStack();
			} else {
				setSelectedSection(SECTION_LOYALTY);
			}
		} else {
			super.onBackPressed();
		}

	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,
										   int[] grantResults) {
		// Delegates unchanged to the base class.
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	/**
	 * On "Yes", logs out of Facebook when that login is active and a token exists, ignoring
	 * errors. It then clears the stored flags, the session ids, the whole cache and the temporary
	 * user, re-registers the current Firebase token when it is non-null and non-empty, and finally
	 * calls logout().
	 */
	private void logoutDialog() {
		final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(
				mContext, android.app.AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
		dialogBuilder.setTitle(getResources().getString(R.string.logout));
		dialogBuilder
				.setMessage(getString(R.string.logoutquestion));
		dialogBuilder.setPositiveButton(getString(R.string.yes),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int whichButton) {

						try {
							if (S.prefs.isFacebookLogin(mContext) && AccessToken.getCurrentAccessToken() != null) {
								LoginManager.getInstance().logOut();
							} 
						} catch (Exception e) {

						}

						// Setting the flag to false means checkTutorial will not show the overlay
						// again after logging back in.
						S.prefs.setTutorial(mContext,false);

						S.prefs.setFacebookLogin(mContext, false);

						MainActivity.isMap = false;
						FooSession.setSession(null);
						FooSession.setUserid(null);

						Cacher.get().delete("user");
						// The "user" entry is deleted explicitly before the whole cache is
						// emptied; getNews reads this entry on the next start.
						Cacher.get().empty();
						Session.get().setTempUser(null);


						try {
							String token = FirebaseInstanceId.getInstance().getToken();
							
							if (token != null && !token.equals("")) {
								PushService.register(mContext, token);

							} 

						} catch (Exception e) {
						}

						logout();

						dialog.dismiss();
					}
				});
		dialogBuilder.setNegativeButton(getString(R.string.no),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int whichButton) {

						dialog.dismiss();
					}
				});
		dialogBuilder.show();
	}
}

/*
 * Shows a loyalty screen: a rotating banner pager above a searchable list of brands, with header
 * buttons for settings, inbox and a map. Banners and brands are read first from the cache under
 * the keys "banners" and "loyaltybrands". Requests built through Petition then refresh them, write
 * the results back to the cache and redraw through setBannersPager and setBrandsList. GUI binds
 * the views and wires search, pull-to-refresh, scrolling and taps, while onResume reloads brands
 * and registers local broadcast receivers that onPause unregisters. A Timer advances the pager,
 * keeping each banner on screen for its own duration in seconds.
 */
package mobi.ixtevan.merits.fragment;

import android.app.AlertDialog;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import mobi.ixtevan.cache.Cacher;
import mobi.ixtevan.cache.Policy;
import mobi.ixtevan.fooloyalty.comm.json.handlers.BannersHandler;
import mobi.ixtevan.fooloyalty.comm.json.handlers.BrandsLoyaltyHandler;
import mobi.ixtevan.fooloyalty.comm.json.handlers.ConfigHandler;
import mobi.ixtevan.fooloyalty.comm.json.objects.Banner;
import mobi.ixtevan.fooloyalty.comm.json.objects.Brand;
import mobi.ixtevan.fooloyalty.comm.json.objects.User;
import mobi.ixtevan.framework.Foo;
import mobi.ixtevan.framework.feature.fonts.FeatureFonts;
import mobi.ixtevan.http.FooPetition;
import mobi.ixtevan.http.Inquiry;
import mobi.ixtevan.merits.R;
import mobi.ixtevan.merits.Session;
import mobi.ixtevan.merits.activity.DetailsActivity;
import mobi.ixtevan.merits.activity.FeedbackActivity;
import mobi.ixtevan.merits.activity.InboxActivity;
import mobi.ixtevan.merits.activity.MainActivity;
import mobi.ixtevan.merits.adapters.BannersPagerAdapter;
import mobi.ixtevan.merits.adapters.BrandsListAdapter;
import mobi.ixtevan.merits.base.BaseActivity;
import mobi.ixtevan.merits.base.BaseFragment;
import mobi.ixtevan.merits.base.BaseFragmentActivity;
import mobi.ixtevan.merits.base.PetitionListener;
import mobi.ixtevan.merits.base.PetitionSilentListener;
import mobi.ixtevan.merits.comm.Petition;
import mobi.ixtevan.merits.ui.IgnorantListView;
import mobi.ixtevan.merits.utils.CustomHeader;
import mobi.ixtevan.merits.utils.S;

public class LoyaltyFragment extends BaseFragment {
	private ViewPager pager;
	private BannersPagerAdapter bannersadapter;
	private ArrayList<Banner> banners;
	private ArrayList<Brand> brands;
	private IgnorantListView listview;
	private EditText searchtext;
	private RelativeLayout searchlayout;
	private RelativeLayout noloyaltylayout;
	private TextView cancelsearchloyalty;
	private BrandsListAdapter listadapter;
	/**
	 * Null means no banner cycle is scheduled; initializeTimer creates a Timer only while this is
	 * null, and stopTimer sets it back to null.
	 */
	private Timer timer;
	/**
	 * Index of the banner currently shown; it wraps to 0 past the adapter's count and picks whose
	 * duration delays the next advance.
	 */
	private int pagerPosition = 0;
	private User user;
	private View star;
	private ImageView refresh;
	private TextView locationtext;
	private TextView mapButton;

	protected SwipeRefreshLayout swipeContainer;
	/**
	 * Banner request kept in a field so onDestroy can detach its listener and cancel it if it is
	 * still running.
	 */
	private FooPetition pp;
	/**
	 * Fixed copy of the list header from the layout, shown over the list only after the in-list
	 * header has scrolled away.
	 */
	private View permanentviewheader;
	private View listviewheader;
	/**
	 * Base for the list's top padding; when banners exist the padding becomes this plus 120dp so
	 * the rows start below the pager.
	 */
	private int CONSTANTTOP = 0;
	private int paddingtop = 0;

	@Override
	public void preGUI(Bundle savedInstanceState) {
		super.preGUI(savedInstanceState);
		// The cached user's profile supplies the country id for the banner request; without a user
		// or profile getBanners sends nothing.
		user = (User) Cacher.get().getSerializable("user",
				Policy.Factory.AlwaysUseCache());
		getBanners();
	}

	@Override
	public void onResume() {
		super.onResume();
		setBrandsList();
		// Each receiver registered here is unregistered in onPause, so broadcasts update the
		// screen only while it is resumed.
		LocalBroadcastManager.getInstance(mContext).registerReceiver(
				mMessageReceiver, new IntentFilter("notifications-refreshed"));
		LocalBroadcastManager.getInstance(mContext).registerReceiver(
				brandsReceiver, new IntentFilter("brands-received"));

		LocalBroadcastManager.getInstance(mContext).registerReceiver(
				refreshConfigReceiver, new IntentFilter("refresh-config"));
	}

	@Override
	public void onPause() {
		super.onPause();
		LocalBroadcastManager.getInstance(mContext).unregisterReceiver(
				mMessageReceiver);
		LocalBroadcastManager.getInstance(mContext).unregisterReceiver(
				brandsReceiver);

		LocalBroadcastManager.getInstance(mContext).unregisterReceiver(
				refreshConfigReceiver);
	}

	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The inbox star mirrors the activity's hasNewPush flag each time notifications are
			// refreshed.
			star.setVisibility(((MainActivity) getActivity()).hasNewPush ? View.VISIBLE
					: View.GONE);
		}
	};
	private BroadcastReceiver brandsReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The brands are read from the cache rather than from the intent, which only signals
			// that the cached list changed.
			brands = (ArrayList<Brand>) Cacher.get().getSerializable(
					"loyaltybrands", Policy.Factory.AlwaysUseCache());
			if (brands != null) {
				setBrandsList();
			}
		}
	};
	private BroadcastReceiver refreshConfigReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			getConfigs();
		}
	};

	/**
	 * Cached banners are loaded first. The request then uses PetitionListener when nothing is
	 * cached and PetitionSilentListener when a cached list exists. Both listeners pass the result
	 * to setBanners and show a connection alert on failure.
	 */
	private void getBanners() {
		banners = (ArrayList<Banner>) Cacher.get().getSerializable(
				"banners", Policy.Factory.AlwaysUseCache());
		if (user != null && user.getProfile() != null) {
			pp = Petition.getBanners(mContext, user.getProfile().getCountryid());
			if (banners == null) {
				pp.setListener(new PetitionListener(getBaseActivity(),
						LoyaltyFragment.this) {
					@Override
					public void onSuccessfull(Object result) {
						super.onSuccessfull(result);
						BannersHandler handle = (BannersHandler) result;
						setBanners(handle);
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
			} else {
				pp.setListener(new PetitionSilentListener(
						(BaseActivity) getActivity(), LoyaltyFragment.this) {
					@Override
					public void onSuccessfull(Object result) {
						super.onSuccessfull(result);
						BannersHandler handle = (BannersHandler) result;
						setBanners(handle);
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
			}
			// The request is run only inside the profile check, so a missing profile leaves the
			// banners at their cached value.
			pp.run();
		}
	}

	/**
	 * Replaces the banner list, caches it so the next getBanners call starts from it, then redraws
	 * the pager.
	 */
	private void setBanners(BannersHandler handle) {
		banners = handle.banners;
		Cacher.get().setSerializable("banners", banners);
		setBannersPager();
	}

	private void initializeTimer() {
		// Only one Timer runs at a time, and none runs for an empty or missing list. The first
		// delay is the current banner's duration in seconds, so a duration of 5 gives 5000 ms.
		if (timer == null && banners != null && banners.size() > 0) {
			timer = new Timer();
			timer.schedule(new UpdateTimer(),
					(banners.get(pagerPosition).getDuration()) * 1000);
		}
	}

	// Advances the banner pager and reschedules itself with the next banner's duration.
	class UpdateTimer extends TimerTask {
		/**
		 * TimerTask runs on the Timer's own thread, so the pager change is posted to the UI
		 * thread.
		 */
		public void run() {
			getActivity().runOnUiThread(new Runnable() {
				public void run() {
					if (bannersadapter != null && pager != null) {
						// With 3 banners and position 2, the position becomes 3, which is at least
						// the count of 3, so it wraps back to 0.
						pagerPosition++;
						if (pagerPosition >= bannersadapter.getCount())
							pagerPosition = 0;
						pager.setCurrentItem(pagerPosition);
						// Each step schedules a new one-shot task rather than a fixed rate, so
						// every banner can keep its own duration; after stopTimer nulls the timer,
						// the chain ends here.
						if (timer != null && !banners.isEmpty()) {
							timer.schedule(new UpdateTimer(),
									(banners.get(pagerPosition).getDuration()) * 1000);
						}
					}
				}
			});
		}
	}

	private void setBannersPager() {
		// Does nothing until GUI has bound the pager, which is why GUI calls this again at its
		// end.
		if (pager != null && banners != null) {
			if (bannersadapter == null)
				bannersadapter = new BannersPagerAdapter(getBaseActivity(),
						mContext, banners);
			else
				bannersadapter.setBanners(banners);

			// The adapter is attached only once; later calls update the same adapter through
			// setBanners.
			if (pager.getAdapter() == null)
				pager.setAdapter(bannersadapter);
			// The pager is made visible only when at least one banner exists, and only then is the
			// 120dp top padding computed.
			if (banners.size() > 0) {
				paddingtop = CONSTANTTOP + S.utils.dipToPixels(mContext, 120);
				pager.setVisibility(View.VISIBLE);
			}
			// Padding is applied even with no banners, using whatever paddingtop already holds,
			// which starts at 0.
			listview.setPadding(0, paddingtop, 0, listview.getPaddingBottom());
			initializeTimer();
		}
	}

	/**
	 * Always re-reads the cached brands, so every path that changes brands, including the
	 * broadcast and setBrands, ends here. It needs GUI to have bound the list, header and layouts.
	 */
	private void setBrandsList() {
		brands = (ArrayList<Brand>) Cacher.get().getSerializable(
				"loyaltybrands", Policy.Factory.AlwaysUseCache());
		if (listview != null && brands != null) {
			if (listadapter == null)
				listadapter = new BrandsListAdapter(mContext, brands);
			else
				listadapter.setBrands(brands);

			if (listview.getAdapter() == null)
				listview.setAdapter(listadapter);
			// Padding is recomputed here too, because the banners may have arrived before the list
			// existed.
			if(banners != null && banners.size() > 0) 
				paddingtop = CONSTANTTOP + S.utils.dipToPixels(mContext, 120);
			listview.setPadding(0, paddingtop, 0, listview.getPaddingBottom());
			// The search bar is hidden whenever the empty-state layout, set as the list's empty
			// view in GUI, is visible.
			searchlayout
					.setVisibility(noloyaltylayout.getVisibility() == View.VISIBLE ? View.GONE
							: View.VISIBLE);
			
			// The header row is shown if any brand has the expire-soon flag equal to 1 and a
			// nonzero expiry date. For flags [0, 1 with date 0, 1 with a date], the third brand
			// shows it and the loop returns early.
			for (int i = 0; i < brands.size(); i++) {
				if((brands.get(i).getWillexpiresoon() == 1) && brands.get(i).getPointsexpirydate() != 0) {
					listviewheader.setVisibility(View.VISIBLE);
					return;
				}
			}
			listviewheader.setVisibility(View.GONE);
			
		}
	}

	/**
	 * Stores freshly fetched brands in the cache, then redraws from that cache through
	 * setBrandsList.
	 */
	private void setBrands(BrandsLoyaltyHandler handle) {
		brands = handle.brands;
		Cacher.get().setSerializable("loyaltybrands", brands);
		setBrandsList();
	}

	@Override
	public void GUI(Bundle savedInstanceState) {
		// Screen width sets the pager to a 16:5 shape; for 1080 px, 1080 * 5 / 16 is 337 after
		// integer division.
		DisplayMetrics metrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay()
				.getMetrics(metrics);
		int width = metrics.widthPixels;
		permanentviewheader = findViewById(R.id.listheader);
		swipeContainer = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
		listview = (IgnorantListView) findViewById(R.id.list);
		pager = (ViewPager) findViewById(R.id.adspager);
		ViewGroup.LayoutParams layoutParams = pager.getLayoutParams();
		layoutParams.height = width * 5 / 16;
		pager.setLayoutParams(layoutParams);
		searchtext = (EditText) findViewById(R.id.searchtext);
		searchlayout = (RelativeLayout) findViewById(R.id.searchlayout);
		noloyaltylayout = (RelativeLayout) findViewById(R.id.noloyaltylayout);
		refresh = (ImageView) findViewById(R.id.refresh);
		cancelsearchloyalty = (TextView) findViewById(R.id.cancelsearchloyalty);
		setViewListener(cancelsearchloyalty);
		setViewListener(refresh);
		// Relies on star having been assigned in prepareHeader.
		star.setVisibility(((MainActivity) getActivity()).hasNewPush ? View.VISIBLE
				: View.GONE);

		// Typing filters the brand adapter. The clear button shows only while text is present, and
		// emptying the text also hides the keyboard. Nothing happens before the adapter exists.
		searchtext.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (listadapter != null) {
					listadapter.getFilter().filter(s.toString());
					if (s.toString().length() > 0) {
						cancelsearchloyalty.setVisibility(View.VISIBLE);
					} else {
						cancelsearchloyalty.setVisibility(View.GONE);
						hideSoftKeyboard();
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		// The swipe container is cast to IgnorantListView.InListener, so the layout's container
		// must implement that interface or this throws ClassCastException.
		listview.setInListener((IgnorantListView.InListener) swipeContainer);
		swipeContainer.setColorSchemeResources(R.color.meritsblue);
		// Pull-to-refresh reloads banners and brands; every brand outcome (failure, request error
		// or success) stops the spinner.
		swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
            public void onRefresh() {
				getBanners();
				p = Petition.getBrandsLoyalty(mContext);
				p.setListener(new PetitionSilentListener(getBaseActivity(), LoyaltyFragment.this) {
					@Override
					public void onFailed(){
						super.onFailed();
						swipeContainer.setRefreshing(false);
					}
					@Override
					public void onRequestError(Inquiry<String> inquiry){
						swipeContainer.setRefreshing(false);
						super.onRequestError(inquiry);
						// A request error also shows a no-connection dialog after the spinner is
						// stopped.
						getBaseActivity().showMessageDialog(getActivity().getString(R.string.error_connection), getActivity().getString(R.string.no_connection_alert), null);
					}
					
					@Override
					public void onSuccessfull(Object result) {
						swipeContainer.setRefreshing(false);						
						super.onSuccessfull(result);
						BrandsLoyaltyHandler handle = (BrandsLoyaltyHandler) result;
						setBrands(handle);
					}
				});
				p.run();
            }
		});

		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Service.LAYOUT_INFLATER_SERVICE);

		// The header is inflated separately and added to the list; it holds listviewheader, the
		// in-list twin of permanentviewheader.
		View headerView = inflater.inflate(R.layout.list_header, null, false);

		Foo.View.onCreate(headerView);

		((FeatureFonts) Foo.get(R.id.feature_fonts)).fix(headerView);
		listviewheader = headerView.findViewById(R.id.listheader);
		listview.addHeaderView(headerView);

		// The footer is measured with unspecified specs (0, 0) so its height can serve as bottom
		// padding, keeping the last rows above the footer.
		getActivity().findViewById(R.id.footer).measure(0, 0);
		listview.setPadding(
				listview.getPaddingLeft(),
				listview.getPaddingTop(),
				listview.getPaddingRight(),
				getActivity().findViewById(R.id.footer).getMeasuredHeight());

		listview.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// While the first row is at the first item and within 10dp of the top, the fixed
				// header is hidden. Once scrolled further, it shows only when the in-list header
				// is visible, meaning some brand is expiring soon.
				if (listview.getChildAt(0) != null) {

					if ((listview.getChildAt(0).getTop() > -S.utils.dipToPixels(
							mContext, 10) && firstVisibleItem <= 0)) {
						if (permanentviewheader.getVisibility() == View.VISIBLE)
							permanentviewheader.setVisibility(View.GONE);
					} else {
						if (listviewheader.getVisibility() == View.VISIBLE) {
							if (permanentviewheader.getVisibility() == View.GONE)
								permanentviewheader.setVisibility(View.VISIBLE);
						} else {
							if (permanentviewheader.getVisibility() == View.VISIBLE)
								permanentviewheader.setVisibility(View.GONE);
						}

					}
				}
			}
		});
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view,
					int position, long id) {
				Intent intent = new Intent(mContext, DetailsActivity.class);
				int pos = position;
				// The header takes position 0, so positions shift by one: a tap at position 3
				// opens brand 2, and a tap on the header itself (pos -1) is ignored.
				if(listview.getHeaderViewsCount() > 0) {
					pos = position - 1;
					if(pos < 0)
						return;
				}
				intent.putExtra("brand", listadapter.getItem(pos));
				startActivity(intent);
				getActivity().overridePendingTransition(
						R.anim.slide_in_bottom, R.anim.anim_fade_out);
			}
		});

		listview.setEmptyView(noloyaltylayout);
		// Config is requested after the header views exist, so its result can toggle the map
		// button.
		getConfigs();
		// Shows banners that preGUI may have loaded while the pager was still unbound.
		setBannersPager();
	}

	@Override
	protected boolean changeHeader() {
		return true;
	}

	@Override
	public int getContentView(Bundle savedInstanceState) {
		return R.layout.fragment_loyalty;
	}

	/**
	 * The keyboard is hidden only when some view has focus, because its window token is needed.
	 */
	private void hideSoftKeyboard() {
		if (getActivity().getCurrentFocus() != null) {
			InputMethodManager inputMethodManager = (InputMethodManager) getActivity()
					.getSystemService(
							Context.INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(getActivity()
					.getCurrentFocus().getWindowToken(), 0);
		}
	}

	@Override
	protected void prepareHeader(CustomHeader header) {
		// Builds the custom left and right header views. It also assigns star and mapButton, which
		// GUI, the receivers and getConfigs use. The country name is set only when it is
		// non-empty.
		View right = ((LayoutInflater) getActivity().getSystemService(
				Service.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.header_loyalty_right, null);
		View left = ((LayoutInflater) getActivity().getSystemService(
				Service.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.header_loyalty_left, null);
		header.setCustomRightView(right);
		header.setCustomLeftView(left);
		locationtext = (TextView) left.findViewById(R.id.locationvalue);
		if (Session.get().getMycountryname() != null
				&& Session.get().getMycountryname().length() > 0){
			locationtext.setText(Session.get().getMycountryname());
		}
		star = right.findViewById(R.id.star);
		mapButton = (TextView) right.findViewById(R.id.mapbutton);
		setViewListener(mapButton);
		setViewListener(right.findViewById(R.id.inboxbutton));
		setViewListener(left.findViewById(R.id.settingsbutton));
		header.show();

	}

	@Override
	protected void locationGot() {
		super.locationGot();
		if (locationtext != null)
			locationtext.setText(Session.get().getMycountryname());
		else
			prepareHeader(getBaseActivity().getHeader());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Settings toggles the activity's slide pane open or closed.
		case R.id.settingsbutton:
			if (((MainActivity) getActivity()).mSlideLayout.isOpen())
				((MainActivity) getActivity()).mSlideLayout.closePane();
			else
				((MainActivity) getActivity()).mSlideLayout.openPane();
			break;
		case R.id.cancelsearchloyalty:
			// Setting empty text triggers the TextWatcher, which refilters with an empty string
			// and so restores the full list.
			searchtext.setText("");
			cancelsearchloyalty.setVisibility(View.GONE);
			hideSoftKeyboard();
			break;
		case R.id.refresh:
			// Same reload as pull-to-refresh, but it uses PetitionListener and shows an alert on
			// failure.
			getBanners();
			p = Petition.getBrandsLoyalty(mContext);
			p.setListener(new PetitionListener(getBaseActivity(), LoyaltyFragment.this) {
				@Override
				public void onSuccessfull(Object result) {
					super.onSuccessfull(result);
					BrandsLoyaltyHandler handle = (BrandsLoyaltyHandler) result;
					setBrands(handle);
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
			break;
		case R.id.inboxbutton:
			((MainActivity) getActivity()).hasNewPush = false;
			startActivity(new Intent(mContext, InboxActivity.class));
			star.setVisibility(((MainActivity) getActivity()).hasNewPush ? View.VISIBLE
					: View.GONE);
			break;
		case R.id.mapbutton:
			// The static map flag is set before the middle fragment is replaced with the map.
			MainActivity.isMap = true;
			((BaseFragmentActivity) getActivity())
					.replaceMiddleFragment(new MeritsMapFragment());
			break;
		}
	}

	private void stopTimer() {
		// cancel drops any scheduled advance, and nulling the field lets initializeTimer start a
		// new cycle later.
		if (timer != null) {
			timer.cancel();
			timer.purge();
			timer = null;
		}
	}

	@Override
	public void onDestroy() {
		stopTimer();
		// Only a banner request that is still running is detached and cancelled; pp is cleared
		// only in that case.
		if (pp != null && pp.getStatus() == AsyncTask.Status.RUNNING) {
			pp.setListener(null);
			pp.cancel(true);
			pp = null;
		}
		super.onDestroy();
	}
	/**
	 * When showFeedback is 1, the feedback dialog opens. The map button follows showNearby but is
	 * touched only once the header has created it.
	 */
	private void getConfigs() {
		p = Petition.getConfigs(mContext);
		p.setListener(new PetitionListener(getBaseActivity(), LoyaltyFragment.this) {
			@Override
			public void onSuccessfull(Object result) {
				super.onSuccessfull(result);
				ConfigHandler handle = (ConfigHandler) result;
				if (handle.showFeedback == 1) {
					showFeedbackDialog(handle);
				}
				if (mapButton != null) {
					if (handle.showNearby == 1) {
						mapButton.setVisibility(View.VISIBLE);
					} else {
						mapButton.setVisibility(View.GONE);
					}
				}
			}
		});
		p.run();
	}

	/**
	 * Sends the brand id from the config so the feedback message is hidden for it; success needs
	 * no extra handling here.
	 */
	private void hideFeedbackMsg(int brandId) {
		p = Petition.hideFeedbackMsg(mContext, brandId);
		p.setListener(new PetitionListener(getBaseActivity(), LoyaltyFragment.this) {
			@Override
			public void onSuccessfull(Object result) {
				super.onSuccessfull(result);
				
			}
		});
		p.run();
	}

	/**
	 * The dialog is shown before its inflated views are filled in. Close only dismisses it, the
	 * feedback button opens FeedbackActivity with the config's URL, and the hide link dismisses it
	 * and calls hideFeedbackMsg.
	 */
	private void showFeedbackDialog(final ConfigHandler handle) {

		try {
			final android.support.v7.app.AlertDialog builder = new android.support.v7.app.AlertDialog.Builder(mContext)
					.create();
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Service.LAYOUT_INFLATER_SERVICE);
			builder.setCancelable(true);
			View dialogView = inflater.inflate(R.layout.feedback_dialog, null);
			builder.setView(dialogView);
			builder.show();
			TextView titleView = (TextView) dialogView
					.findViewById(R.id.title);

			TextView body = (TextView) dialogView.findViewById(R.id.body);
			body.setText(handle.feedbackBody);
			TextView hideButton = (TextView) dialogView
					.findViewById(R.id.showAgainTextView);
			Button feedbackBtn = (Button) dialogView
					.findViewById(R.id.feedbackBtn);
			ImageView close_btn = (ImageView) dialogView
					.findViewById(R.id.close_btn);
			close_btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					builder.dismiss();
				}
			});

			feedbackBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					builder.dismiss();
					try {
						mContext.startActivity(new Intent(mContext, FeedbackActivity.class)
								.putExtra(FeedbackActivity.EXTRA_URL, handle.feedbackUrl));
					} catch (Exception ex) {

					}
				}
			});
			hideButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					builder.dismiss();
					hideFeedbackMsg(handle.brandId);
				}
			});

		} catch (Exception ex) {

		}

	}

}

/*
 * Shows a shopping screen: a rotating banner pager above a pull-to-refresh list of nearby
 * branches, with live text filtering, an advanced search whose results replace the list, and a
 * form to recommend a merchant that is missing. Banners and branches are first read from the
 * Cacher under "banners" and "nearbybranches" and then requested again through Petition; each
 * successful response is written back to the cache and pushed into the pager or list adapter.
 * preGUI loads cached data and starts the banner request, and GUI binds the views and listeners
 * and then fills the pager and list. Two local broadcast receivers, registered only between
 * onResume and onPause, refresh the inbox star and the branch list. A java.util.Timer steps the
 * pager one banner at a time until onDestroy stops it.
 */
package mobi.ixtevan.merits.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import mobi.ixtevan.cache.Cacher;
import mobi.ixtevan.cache.Policy;
import mobi.ixtevan.fooloyalty.comm.json.handlers.BannersHandler;
import mobi.ixtevan.fooloyalty.comm.json.handlers.BranchesHandler;
import mobi.ixtevan.fooloyalty.comm.json.objects.Banner;
import mobi.ixtevan.fooloyalty.comm.json.objects.Branch;
import mobi.ixtevan.fooloyalty.comm.json.objects.User;
import mobi.ixtevan.framework.Foo;
import mobi.ixtevan.framework.feature.fonts.FeatureFonts;
import mobi.ixtevan.http.FooPetition;
import mobi.ixtevan.http.Inquiry;
import mobi.ixtevan.merits.R;
import mobi.ixtevan.merits.Session;
import mobi.ixtevan.merits.activity.AdvancedSearchActivity;
import mobi.ixtevan.merits.activity.DetailsActivity;
import mobi.ixtevan.merits.activity.InboxActivity;
import mobi.ixtevan.merits.activity.MainActivity;
import mobi.ixtevan.merits.adapters.BannersPagerAdapter;
import mobi.ixtevan.merits.adapters.BranchesListAdapter;
import mobi.ixtevan.merits.base.BaseActivity;
import mobi.ixtevan.merits.base.BaseFragment;
import mobi.ixtevan.merits.base.BaseFragmentActivity;
import mobi.ixtevan.merits.base.PetitionListener;
import mobi.ixtevan.merits.base.PetitionSilentListener;
import mobi.ixtevan.merits.comm.Petition;
import mobi.ixtevan.merits.ui.IgnorantListView;
import mobi.ixtevan.merits.utils.CustomHeader;
import mobi.ixtevan.merits.utils.S;

public class ShoppingFragment extends BaseFragment{

	
	/**
	 * Nearby branches, taken from the "nearbybranches" cache entry and replaced by each successful
	 * nearby-branches request.
	 */
	private ArrayList<Branch> branches;
	private ArrayList<Banner> banners;
	
	
	private ViewPager pager;
	private BannersPagerAdapter bannersadapter;
	private BranchesListAdapter listadapter;
	
	/**
	 * Advanced search results read from Session in onActivityResult; the list and map show these
	 * instead of branches while isSearchResults is true.
	 */
	private ArrayList<Branch> searchresults;
	private EditText searchtext;
	private TextView cancel,advancedsearch,locationtext;
	/**
	 * The pending banners request; onDestroy detaches its listener and cancels it if it is still
	 * running.
	 */
	private FooPetition pp;
	private Button submitbutton;
	
	
	private User user;

	/**
	 * The copy inside the inflated list header row; the scroll listener mirrors its visibility
	 * onto permanentviewheader.
	 */
	private View listviewheader;
	/**
	 * Fixed header from the fragment layout, shown by the scroll listener only after the in-list
	 * header has scrolled out of view.
	 */
	private View permanentviewheader;
	/**
	 * Inbox star created in prepareHeader; it is visible while MainActivity.hasNewPush is set.
	 */
	private View star;
	/**
	 * Recommend-merchant form, shown when text filtering or an advanced search leaves no rows.
	 */
	private RelativeLayout searchbrand;
	
	private EditText merchantname;
	
	/**
	 * Null while no rotation is scheduled; initializeTimer only creates a timer when this is null,
	 * and stopTimer resets it.
	 */
	private Timer timer;
	/**
	 * Index of the banner on screen; both the first delay and each later delay use the duration of
	 * the banner at this index.
	 */
	private int pagerPosition = 0;
	/**
	 * True from a RESULT_CODE reply of the advanced search until cancelAdvancedSearch clears it.
	 */
	private boolean isSearchResults = false;

	/**
	 * Sent with startActivityForResult; onActivityResult checks only the result code against
	 * RESULT_CODE.
	 */
	public static final int REQUEST_CODE = 133;
	public static final int RESULT_CODE = 1337;
 	

	
	@Override
	public void preGUI(Bundle savedInstanceState) {
		super.preGUI(savedInstanceState);
		// The cached user must be present before getBanners runs, because the banner request reads
		// the profile's country id.
		user = (User) Cacher.get().getSerializable("user",Policy.Factory.AlwaysUseCache());
		getBanners();
		// May be null when nothing is cached yet; setBrandsList then starts a nearby-branches
		// request.
		branches = (ArrayList<Branch>) Cacher.get().getSerializable("nearbybranches",Policy.Factory.AlwaysUseCache());
		// When map mode is on, the middle fragment is swapped at once for a map of the current
		// list, the search results if a search is active.
		if(MainActivity.isMap){
			if(isSearchResults)
				((BaseFragmentActivity)getActivity()).replaceMiddleFragment(MeritsMapFragment.newInstance(searchresults,false,1));
			else
				((BaseFragmentActivity)getActivity()).replaceMiddleFragment(MeritsMapFragment.newInstance(branches,false,1));
		}
			
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		// Both receivers listen only while the fragment is resumed, so broadcasts sent while
		// paused are not seen.
		LocalBroadcastManager.getInstance(mContext).registerReceiver(mMessageReceiver, new IntentFilter("notifications-refreshed"));
		LocalBroadcastManager.getInstance(mContext).registerReceiver(branchesReceiver, new IntentFilter("branches-received"));
	}
	
	@Override
	public void onPause() {
		super.onPause();
		LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mMessageReceiver);
		LocalBroadcastManager.getInstance(mContext).unregisterReceiver(branchesReceiver);
	}
	
	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Shows the star when MainActivity reports a new push, hides it otherwise.
			star.setVisibility(((MainActivity)getActivity()).hasNewPush?View.VISIBLE:View.GONE);	
		}
	};
	private BroadcastReceiver branchesReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The new branch list is reread from the cache, not from the intent; when the cache
			// holds nothing the adapter keeps its current rows.
			branches = (ArrayList<Branch>) Cacher.get().getSerializable("nearbybranches",Policy.Factory.AlwaysUseCache());
			if(branches!=null)
				setBrandsList();
		}
	};
	

	/**
	 * Cached banners are read first; with none cached the request uses a PetitionListener,
	 * otherwise a PetitionSilentListener, and both variants store the banners on success, stop the
	 * refresh spinner and show the connection alert on failure.
	 */
	private void getBanners(){
		banners = (ArrayList<Banner>) Cacher.get().getSerializable("banners",Policy.Factory.AlwaysUseCache());

		pp = Petition.getBanners(mContext, user.getProfile().getCountryid());
		if(banners==null) 
			pp.setListener(new PetitionListener(getBaseActivity(), this){
				@Override
				public void onSuccessfull(Object result) {
					super.onSuccessfull(result);
					BannersHandler handle = (BannersHandler)result;
					setBanners(handle);
					if(swipeContainer!=null) swipeContainer.setRefreshing(false);
				}
				@Override
				public void onFailed() {
					super.onFailed();

					if(swipeContainer!=null) swipeContainer.setRefreshing(false);

		    		final AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
		    		alert.setMessage(getResources().getString(R.string.alertconnectionnotavailable));
		    		alert.setPositiveButton(getResources().getString(R.string.OK),null);
		    		alert.show();
		    		
					
				}
				
			});
		else
			pp.setListener(new PetitionSilentListener((BaseActivity) getActivity(), this){
					@Override
					public void onSuccessfull(Object result) {
						super.onSuccessfull(result);
						BannersHandler handle = (BannersHandler)result;
						setBanners(handle);
						if(swipeContainer!=null) swipeContainer.setRefreshing(false);
					}
					@Override
					public void onFailed() {
					super.onFailed();

					if(swipeContainer!=null) swipeContainer.setRefreshing(false);

		    		final AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
		    		alert.setMessage(getResources().getString(R.string.alertconnectionnotavailable));
		    		alert.setPositiveButton(getResources().getString(R.string.OK),null);
		    		alert.show();
		    		
					
					}
			});
					
		// The callbacks above run when this request ends; pp keeps the request so onDestroy can
		// cancel it.
		pp.run();	
	}

	@Override
	protected void locationGot() {
		super.locationGot();
		// locationtext stays null until prepareHeader has inflated the left header view.
		if(locationtext!=null)
			locationtext.setText(Session.get().getMycountryname());
	}
	
	
	/**
	 * Base offset added to the 120 dp banner space; the shown code never changes it from 0.
	 */
	private int CONSTANTTOP = 0;
	/**
	 * Top padding of the list that leaves room for the pager; it stays 0 until at least one banner
	 * exists.
	 */
	private int paddingtop = 0;
	
	private void setBanners(BannersHandler handle){
		// The response replaces the whole list and is cached, so the next preGUI shows it before
		// any request ends.
		banners = handle.banners;
		Cacher.get().setSerializable("banners", banners);
		setBannersPager();
	}
	
	private void initializeTimer(){
		if(timer==null){
			// With no banners there is nothing to rotate. The delay is in seconds, so a first
			// banner with duration 5 waits 5 × 1000 = 5000 ms.
			if(banners!=null && banners.size()>0){
				timer = new Timer();
				timer.schedule(new UpdateTimer(), banners.get(pagerPosition).getDuration()*1000);
			}
		}
	}
	
	/**
	 * Does nothing until GUI has found the pager; the adapter is created once and later only given
	 * the new banners.
	 */
	private void setBannersPager(){
		if(pager!=null && banners!=null){
			if(bannersadapter==null)
				bannersadapter = new BannersPagerAdapter(getBaseActivity(),mContext, banners);
			else
				bannersadapter.setBanners(banners);
			if(pager.getAdapter()==null) pager.setAdapter(bannersadapter);
			// Only with at least one banner is the pager shown and the list pushed down by 120 dp,
			// for example 240 px at a density of 2.
			if(banners.size()>0 && mContext!=null){
				paddingtop = CONSTANTTOP + S.utils.dipToPixels(mContext, 120);
				pager.setVisibility(View.VISIBLE);
			}
			listview.setPadding(0, paddingtop, 0, listview.getPaddingBottom());
			// Starts rotation on the first call with banners; later calls leave the running timer
			// alone.
			initializeTimer();
		}
	}

	// Advances the banner pager and schedules the next step using the shown banner's duration
	class UpdateTimer extends TimerTask { 
		@Override
		public void run() { 
			// A TimerTask runs on the timer's own thread, so the page change is posted to the UI
			// thread.
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if(bannersadapter!=null && pager!=null){
						// Wraps at the end: with 3 pages, index 2 moves to 3, which is reset to 0.
						pagerPosition++;
						if(pagerPosition>=bannersadapter.getCount()){
							pagerPosition=0;
						}
						pager.setCurrentItem(pagerPosition);
						// Each step schedules one new task; once stopTimer sets timer to null, the
						// chain ends after the step in progress.
						if(timer!=null && !banners.isEmpty()){
							timer.schedule(new UpdateTimer(), banners.get(pagerPosition).getDuration()*1000);
						}
					}
				}
				
			});
		} 
	}
	
	
	/**
	 * Fills the list with the search results or the nearby branches, reusing the adapter, then
	 * shows the in-list header only if some branch has getWillexpiresoon() equal to 1.
	 */
	private void setBrandsList(){
		// With no branches a request is started and the rest is skipped; its success calls this
		// method again.
		if(branches == null)
			getBranches();
		
		if(listview!=null && branches!=null){
			if(listadapter==null)
				if(isSearchResults)
					listadapter = new BranchesListAdapter(mContext, searchresults);
				else
					listadapter = new BranchesListAdapter(mContext, branches);
			else
				if(isSearchResults)
					listadapter.setBranches(searchresults);
				else
					listadapter.setBranches(branches);
			if(listview.getAdapter()==null) listview.setAdapter(listadapter);
			// Same banner padding as setBannersPager, applied again so a list filled later still
			// clears the pager.
			if(banners!=null && banners.size()>0)
			paddingtop = CONSTANTTOP + S.utils.dipToPixels(mContext, 120);
			listview.setPadding(0, paddingtop, 0, listview.getPaddingBottom());
			// The scan stops at the first branch due to expire soon; if none is found the header
			// is hidden.
			for (int i = 0; i < branches.size(); i++) {
				if(branches.get(i).getWillexpiresoon()==1){
					listviewheader.setVisibility(View.VISIBLE);
					return;
				}
			}
			listviewheader.setVisibility(View.GONE);
		}
	}

	/**
	 * Used by pull to refresh: stores and caches the new branches and redraws the list.
	 */
	private void setBrands(BranchesHandler handle){
		branches = handle.branches;
		Cacher.get().setSerializable("nearbybranches", branches);
		setBrandsList();
		
	}

	private IgnorantListView listview;	
	
	protected SwipeRefreshLayout swipeContainer;

	@Override
	public void GUI(Bundle savedInstanceState) {
		  // The screen width sets the pager height below.
		  DisplayMetrics displaymetrics = new DisplayMetrics();
	        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
	        int width = displaymetrics.widthPixels;
	        
		permanentviewheader = findViewById(R.id.listheader);
		listview = (IgnorantListView) findViewById(R.id.list);
		swipeContainer = (SwipeRefreshLayout) findViewById(R.id.swipe_container);

		pager = (ViewPager) findViewById(R.id.adspager);
		ViewGroup.LayoutParams params = pager.getLayoutParams();
		// Gives the pager a 16:5 shape: a 1080 px wide screen yields 1080 × 5 / 16 = 337 px after
		// integer division.
		params.height = width * 5 / 16;
		pager.setLayoutParams(params);

		searchtext = (EditText) findViewById(R.id.searchtext);
		cancel =(TextView) findViewById(R.id.cancelsearch);
		
		searchbrand = (RelativeLayout) findViewById(R.id.searchbrand);
		merchantname = (EditText) findViewById(R.id.merchantname);
		submitbutton = (Button)findViewById(R.id.submitbutton);
		
		
		
		star.setVisibility(((MainActivity)getActivity()).hasNewPush?View.VISIBLE:View.GONE);
		
		// A fragment created during an active search shows the cancel button at once.
		if(isSearchResults)
			cancel.setVisibility(View.VISIBLE);
		
		advancedsearch = (TextView)findViewById(R.id.advancedsearch);
		
		

		setViewListener(advancedsearch);
		setViewListener(cancel);

		setViewListener(submitbutton);
		
		
		
		
		
		
        // The header row is inflated without a parent so it can be added as a list header; fonts
        // are applied to it and listviewheader is looked up inside it.
        LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
        View headerview = inflater.inflate(R.layout.list_header, null, false);
        Foo.View.onCreate(headerview);
        ((FeatureFonts) Foo.get(R.id.feature_fonts)).fix(headerview);
        listviewheader = headerview.findViewById(R.id.listheader);
        listview.addHeaderView(headerview);
		
        // The cast requires the swipe container in the layout to implement
        // IgnorantListView.InListener, or a ClassCastException is thrown here.
        listview.setInListener((IgnorantListView.InListener) swipeContainer);
        
        swipeContainer.setColorSchemeResources(R.color.meritsblue);
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
            	// A pull reloads banners and, when a location is known (latitude not -1), nearby
            	// branches; without a location the spinner stops at once.
            	getBanners();
            	
        		if(Session.get().getLat()!=-1){
        			// The coordinates are sent as strings built by concatenation.
        			p = Petition.getNearbyBranches(mContext, Session.get().getLat()+"", Session.get().getLng()+"");
        			
        			p.setListener(new PetitionSilentListener(getBaseActivity(), ShoppingFragment.this){
    		      @Override
    		      public void onFailed() {
    		        super.onFailed();
    		        swipeContainer.setRefreshing(false);
    		      }
    		      @Override
    		      public void onRequestError(Inquiry<String> inquiry) {
    		        // The spinner is stopped on each outcome, success, failure or request error,
    		        // so it never stays on.
    		        swipeContainer.setRefreshing(false);
    		        super.onRequestError(inquiry);
    		        getBaseActivity().showMessageDialog(getActivity().getString(R.string.error_connection),
    		            getActivity().getString(R.string.no_connection_alert), null);
    		      }
    		      @Override
    		      public void onSuccessfull(Object result) {
    		        swipeContainer.setRefreshing(false);
    		        super.onSuccessfull(result);
    		        BranchesHandler handle = (BranchesHandler)result;
    		        setBrands(handle);
    		      }
    		    });
        			p.run();
        		} else
        			swipeContainer.setRefreshing(false);

            }
        });
        
        
       
        
        
        

		searchtext.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if(listadapter!=null){
					// The same filter text drives searchbrand: no matches shows the recommend
					// form. The filter runs in the background, so the count is read when it ends.
					listadapter.getFilter().filter(s.toString(), new Filter.FilterListener() {
						@Override
						public void onFilterComplete(int count) {
							if(listadapter.getCount()==0)
								searchbrand.setVisibility(View.VISIBLE);
							else
								searchbrand.setVisibility(View.GONE);
						}
					});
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
		
		 // The search key only hides the keyboard, because filtering already happens as the text
		 // changes; true consumes it, other actions return false.
		 searchtext.setOnEditorActionListener(new TextView.OnEditorActionListener() {

	            @Override
	            public boolean onEditorAction(TextView v, int actionId,
	                    KeyEvent event) {
	                boolean handled = false;
	                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
	                    
	                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
	                    imm.hideSoftInputFromWindow(searchtext.getWindowToken(), 0);
	                    
	                    handled = true;
	                }
	                return handled;
	            }
	        });
		
		// Measuring with 0, which is MeasureSpec.UNSPECIFIED, gives the footer's natural height;
		// it becomes the list's bottom padding so the last rows can scroll above the footer.
		getActivity().findViewById(R.id.footer).measure(0, 0);
		listview.setPadding(listview.getPaddingLeft(), listview.getPaddingTop(), listview.getPaddingRight(), getActivity().findViewById(R.id.footer).getMeasuredHeight());

		listview.setOnScrollListener(new AbsListView.OnScrollListener() {
			boolean loadingMore = false;
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				if(listview.getChildAt(0)!=null){
					
					// While the first row is within 10 dp of the top the fixed header is hidden;
					// once scrolled further it is shown only if the in-list header is visible.
					if(listview.getChildAt(0).getTop()>-S.utils.dipToPixels(mContext, 10) && firstVisibleItem<=0){
						if(permanentviewheader.getVisibility() == View.VISIBLE)
							permanentviewheader.setVisibility(View.GONE);
					}else{
						if(listviewheader.getVisibility() == View.VISIBLE){
							if(permanentviewheader.getVisibility() == View.GONE){
								permanentviewheader.setVisibility(View.VISIBLE);
							}
						}
						else if(permanentviewheader.getVisibility() == View.VISIBLE){
							permanentviewheader.setVisibility(View.GONE);
						}
					}
				}
			}
		});		      
		
		// Opens the details screen for the tapped branch with a slide-in animation.
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent i = new Intent(mContext, DetailsActivity.class);
				int pos = position;
				// the list header occupies the first row
				if(listview.getHeaderViewsCount()>0){
					pos=position-1;
					if(pos<0) return;
				}
				if(isSearchResults)
					i.putExtra("branch", listadapter.getItem(pos));
				else
					i.putExtra("branch", listadapter.getItem(pos));
				i.putExtra("from_news", 1);
				startActivity(i);
				getActivity().overridePendingTransition(
						R.anim.slide_in_bottom,
						R.anim.anim_fade_out);
			}
		});
		
		// Views now exist, so data loaded in preGUI or by a request that ended earlier is drawn
		// here.
		setBannersPager();
		setBrandsList();
	}

	@Override
	protected boolean changeHeader() {
		return true;
	}

	@Override
	public int getContentView(Bundle savedInstanceState) {
		return R.layout.fragment_shopping;
	}
	
	
	@Override
	protected void prepareHeader(CustomHeader header) {
		// The right header view holds the star, map and inbox buttons; the left one holds the
		// location text and settings button.
		LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		View view = inflater.inflate(R.layout.header_loyalty_right, null);
		
		inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		View viewleft = inflater.inflate(R.layout.header_loyalty_left, null);
		header.setCustomRightView(view);
		header.setCustomLeftView(viewleft);
		locationtext = (TextView)viewleft.findViewById(R.id.locationvalue);

		// An empty or missing country name leaves the default text until locationGot sets it.
		if(Session.get().getMycountryname()!=null && Session.get().getMycountryname().length()>0)
			locationtext.setText(Session.get().getMycountryname());
		
		star = view.findViewById(R.id.star);
		star.setVisibility(((MainActivity)getActivity()).hasNewPush?View.VISIBLE:View.GONE);
		

		View button = view.findViewById(R.id.mapbutton);
		setViewListener(button);
		
		button = view.findViewById(R.id.inboxbutton);
		setViewListener(button);
		
		button = viewleft.findViewById(R.id.settingsbutton);
		setViewListener(button);
		
		header.show();
	}

	
	
	@Override
	public void onClick(View v) {
		// Receives clicks from every view registered with setViewListener in GUI and
		// prepareHeader.
		switch (v.getId()) {
		case R.id.settingsbutton:
			openSettings();
			break;
		case R.id.submitbutton:
			submitMerchant();
			break;
		case R.id.advancedsearch:
			openAdvancedSearch();
			break;
		case R.id.cancelsearch:
			cancelAdvancedSearch();
			break;
		case R.id.inboxbutton:
			((MainActivity)getActivity()).hasNewPush = false;
			startActivity(new Intent(mContext, InboxActivity.class));
			
			star.setVisibility(((MainActivity)getActivity()).hasNewPush?View.VISIBLE:View.GONE);
			

			break;
		case R.id.mapbutton:
			// preGUI reads the same static flag, so a later instance of this fragment opens the
			// map again.
			MainActivity.isMap = true;
			if(isSearchResults)
				((BaseFragmentActivity)getActivity()).replaceMiddleFragment(MeritsMapFragment.newInstance(searchresults,false,1));
			else
				((BaseFragmentActivity)getActivity()).replaceMiddleFragment(MeritsMapFragment.newInstance(branches,false,1));
			break;
		default:
			break;
		}
	}

	
	/**
	 * A blank or missing merchant name shows a toast and sends nothing.
	 */
	private void submitMerchant(){
		String name = null;
		if(merchantname!=null)
			name = merchantname.getText().toString();
		if (name == null || name.length() == 0) {
			Toast.makeText(mContext, getResources().getString(R.string.missingparam), Toast.LENGTH_LONG).show();
			return;
		}
		else{
			// The request is kept in the base class field p and runs with a plain
			// PetitionListener.
			super.p = Petition.recommendMerchant(mContext, name);
			super.p.setListener(new PetitionListener(getBaseActivity(),this){
				@Override
				public void onSuccessfull(Object result) {
					super.onSuccessfull(result);
				}
				
			});
	
			
				
			super.p.run();
			
		}

	}

	/**
	 * Leaves search mode: hides the cancel button and the recommend form, clears the search from
	 * Session, asks the activity for a new location and shows the nearby branches again.
	 */
	private void cancelAdvancedSearch(){
		cancel.setVisibility(View.GONE);
		searchbrand.setVisibility(View.GONE);
		Session.get().clearSearchInfo();
		((BaseFragmentActivity)getActivity()).connectAndGetLocation();
		isSearchResults = false;
		searchresults = null;
		if(branches!=null) listadapter.setBranches(branches);
	}
	
	/**
	 * Toggles the settings pane of MainActivity's sliding layout.
	 */
	private void openSettings(){
    	if(((MainActivity)getActivity()).mSlideLayout.isOpen())
			((MainActivity)getActivity()).mSlideLayout.closePane();
		else 
			((MainActivity)getActivity()).mSlideLayout.openPane();
	}
	
	private void openAdvancedSearch(){
		Intent intent =new Intent (mContext,AdvancedSearchActivity.class);
		startActivityForResult(intent, REQUEST_CODE);
	}
	
	
			
	/**
	 * Cancels pending steps, drops them from the queue and nulls the timer so initializeTimer can
	 * start a new one.
	 */
	private void stopTimer(){
		if (timer != null) {
			timer.cancel();
			timer.purge();
			timer = null;
		}
	}
	
	@Override
	public void onDestroy() {
		stopTimer();
		// A running banner request has its listener removed before it is cancelled.
		if(pp!=null && pp.getStatus()==AsyncTask.Status.RUNNING) {
			pp.setListener(null);
			pp.cancel(true);
			pp = null;
		}
		super.onDestroy();
	}
	
	

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any reply with RESULT_CODE counts as a finished search; requestCode is not checked.
		if (resultCode == RESULT_CODE) {
			cancel.setVisibility(View.VISIBLE);
			searchresults = Session.get().getSearchresults();
			// An empty or missing result list shows the recommend-merchant form.
			if(searchresults == null || searchresults.size()==0)
				searchbrand.setVisibility(View.VISIBLE);
			else
				searchbrand.setVisibility(View.GONE);
			
			isSearchResults = true;
			setBrandsList();
		}
	}
	
	/**
	 * Only requests when a location is known; as in getBanners, a PetitionListener is used when no
	 * branches are held and a PetitionSilentListener otherwise.
	 */
	private void getBranches(){
		if(Session.get().getLat() != -1){
			// Kept in p, so onDestroy cancels it while it is pending.
			p = Petition.getNearbyBranches(mContext, Session.get().getLat()+"", Session.get().getLng()+"");
		
			if (branches == null) {
				p.setListener(new PetitionListener(getBaseActivity(),this){
					
					@Override
					public void onSuccessfull(Object result) {
						super.onSuccessfull(result);
						BranchesHandler handle = (BranchesHandler)result;
						// On success the list is redrawn before the branches are cached.
						branches = handle.branches;
						setBrandsList();
						Cacher.get().setSerializable("nearbybranches", branches);
					}
					@Override
					public void onFailed() {
						super.onFailed();
						final AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
						alert.setMessage(getResources().getString(R.string.alertconnectionnotavailable));
			    		alert.setPositiveButton(getResources().getString(R.string.OK),null);
			    		alert.show();
					}
				});
			} else
				p.setListener(new PetitionSilentListener((BaseActivity) getActivity(), this){
					
					@Override
					public void onSuccessfull(Object result) {
						super.onSuccessfull(result);
						BranchesHandler handle = (BranchesHandler)result;
						branches = handle.branches;
						setBrandsList();
						Cacher.get().setSerializable("nearbybranches", branches);
					}
					@Override
					public void onFailed() {
					super.onFailed();
					final AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
					alert.setMessage(getResources().getString(R.string.alertconnectionnotavailable));
		    		alert.setPositiveButton(getResources().getString(R.string.OK),null);
		    		alert.show();
					}
					
				});
			p.run();
		}
	}
	
}

/*
 * Shows loyalty branches as map pins, plus a marker for the user's location, and each pin's info
 * window opens that branch's details. The branch list comes from the fragment arguments or, when
 * absent, from a server request. The map arrives asynchronously: onMapReady registers onMapLoaded,
 * which adds the location marker, draws the pins and, on its first run only, moves and zooms the
 * camera. The flags firsttime and locAdded coordinate these callbacks with the data fetch and
 * locationGot, which can finish in any order. The header layout depends on noFooter, and a local
 * broadcast refreshes the inbox star while the fragment is resumed.
 */
package mobi.ixtevan.merits.fragment;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.location.LocationListener;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.HashMap;

import mobi.ixtevan.fooloyalty.comm.json.handlers.BranchesHandler;
import mobi.ixtevan.fooloyalty.comm.json.objects.Branch;
import mobi.ixtevan.merits.R;
import mobi.ixtevan.merits.Session;
import mobi.ixtevan.merits.activity.DetailsActivity;
import mobi.ixtevan.merits.activity.InboxActivity;
import mobi.ixtevan.merits.activity.MainActivity;
import mobi.ixtevan.merits.base.BaseFragment;
import mobi.ixtevan.merits.base.PetitionListener;
import mobi.ixtevan.merits.comm.Petition;
import mobi.ixtevan.merits.utils.CustomHeader;

public class MeritsMapFragment extends BaseFragment implements LocationListener, GoogleMap.OnInfoWindowClickListener , GoogleMap.OnMapLoadedCallback, OnMapReadyCallback {
	private static final String PARAM_BRANCHES = "branches";
	private static final String PARAM_GOTO = "goto";
	private static final String PARAM_NOFOOTER = "nofooter";
	private static final String PARAM_SHOPPING = "fromshopping";
	private TextView locationtext;
	GoogleMap map;
	/**
	 * firsttime stays true until the first onMapLoaded has set the camera, and it also tells
	 * getData whether the map is ready for pins. locAdded stops a second location marker from
	 * being added.
	 */
	private boolean firsttime = true,goToBranch = false,locAdded = false;
	private ArrayList<Branch> branches;
	/**
	 * Maps each branch marker to its index in branches, so onInfoWindowClick can find the branch
	 * behind a tapped pin.
	 */
	private HashMap<Marker, Integer> markerToPosition;
	private boolean noFooter = false;
	private View star;
	private int fromShopping = 0;
	private ImageView aboutMapIcon;
	private ImageView closeMapIcon;
	private RelativeLayout overlayLayout;
	
	@Override
	public void onResume() {
		super.onResume();
		// Registered in onResume and removed in onPause, so star updates only arrive while the
		// fragment is visible.
		LocalBroadcastManager.getInstance(mContext).registerReceiver(mMessageReceiver,
			      new IntentFilter("notifications-refreshed"));
	}
	
	@Override
	public void onPause() {
		super.onPause();
		LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mMessageReceiver);
	}
	
	@Override
	public void preGUI(Bundle savedInstanceState) {
		super.preGUI(savedInstanceState);
		
		if (getArguments() != null) {
			// A missing nofooter or fromshopping entry defaults to false or 0; each newInstance
			// overload sets only one of the two.
			branches = (ArrayList<Branch>) getArguments().getSerializable(PARAM_BRANCHES);
			goToBranch = getArguments().getBoolean(PARAM_GOTO);
			noFooter = getArguments().getBoolean(PARAM_NOFOOTER,false);
			fromShopping = getArguments().getInt(PARAM_SHOPPING, 0);
		}
		
		if (branches == null) {
			getData();
		}
		
		// Created before the map can exist, so populateMap always has a map to write into.
		markerToPosition = new HashMap<Marker, Integer>();
		
	}
	
	private void getData() {
		p = Petition.getBranchesLoyatly(mContext);
		p.setListener(new PetitionListener(getBaseActivity(),this){
			@Override
			public void onSuccessfull(Object result) {
				super.onSuccessfull(result);
				BranchesHandler handle = (BranchesHandler) result;
				branches = handle.branches;
				
				// Before the map has loaded, onMapLoaded draws them; drawing here too doubled each pin.
				if (!firsttime) populateMap();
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
	protected void prepareHeader(CustomHeader header) {
		View view = ((LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.header_map_right, null);
		header.setCustomRightView(view);
		
		if (!noFooter){
			View view2 = ((LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.header_loyalty_left, null);
			header.setCustomLeftView(view2);
			locationtext = (TextView)view2.findViewById(R.id.locationvalue);
			setViewListener(view2.findViewById(R.id.settingsbutton));
			
			// An unknown or empty country name leaves the label as it is in the layout.
			if (Session.get().getMycountryname() != null && Session.get().getMycountryname().length() > 0)
				locationtext.setText(Session.get().getMycountryname());
		}
		else {
			View view2 = ((LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.header_back_left, null);
			header.setCustomLeftView(view2);
			setViewListener(view2.findViewById(R.id.backbutton));
		}
		
		star = view.findViewById(R.id.star);
		
		// Outside MainActivity the inbox button is hidden, because its click handler casts the
		// activity to MainActivity.
		if (!(getActivity() instanceof MainActivity))
			view.findViewById(R.id.inboxbutton).setVisibility(View.GONE);
		
		setViewListener(view.findViewById(R.id.mapbutton));
		setViewListener(view.findViewById(R.id.inboxbutton));
		header.show();
	}
	
	/**
	 * Needs a non-null map, so it is only called from onMapLoaded or after firsttime has been
	 * cleared. Pin colour is gold for customer brands and blue otherwise, with the promo variant
	 * when getOffer is 1. For example, a non-customer branch with an offer gets blue_pin_promo.
	 */
	private void populateMap() {
		if (branches != null) {
			
			for (int i = 0;  i < branches.size(); i++) {
				Branch branch = branches.get(i);
				double lng = branch.getLng();
				double lat = branch.getLat();
				Marker mark;
				if (branch.getBrand().getIscustomer() == 1) {
					if (branch.getOffer() == 1) {
						mark = map.addMarker(new MarkerOptions().position(new LatLng(lat, lng)).title(branch.getBrand().getName())
								.icon(BitmapDescriptorFactory.fromResource(R.drawable.gold_pin_promo)));
					}
					else {
						mark = map.addMarker(new MarkerOptions().position(new LatLng(lat, lng)).title(branch.getBrand().getName())
								.icon(BitmapDescriptorFactory.fromResource(R.drawable.gold_pin)));
					}
				}
				else {
					if (branch.getOffer() == 1) {
						mark = map.addMarker(new MarkerOptions().position(new LatLng(lat, lng)).title(branch.getBrand().getName())
								.icon(BitmapDescriptorFactory.fromResource(R.drawable.blue_pin_promo)));
					}
					else {
						mark = map.addMarker(new MarkerOptions().position(new LatLng(lat, lng)).title(branch.getBrand().getName())
								.icon(BitmapDescriptorFactory.fromResource(R.drawable.blue_pin)));
					}	
				}
				
				// The loop index is stored rather than the branch, so it stays valid only while
				// branches is not replaced.
				markerToPosition.put(mark, i);
			}
		}
	}
	
	@Override
	public void GUI(Bundle savedInstanceState) {
		try {
			SupportMapFragment smf = ((SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.mapview));
			// The map is not ready yet at this point; onMapReady receives it later.
			smf.getMapAsync(this);
		} catch(Exception e) {
			e.getMessage();
		}
		
		aboutMapIcon = (ImageView)findViewById(R.id.aboutMapIcon);
		closeMapIcon = (ImageView)findViewById(R.id.closeMapIcon);
		overlayLayout = (RelativeLayout)findViewById(R.id.overlayLayout);
		setViewListener(aboutMapIcon);
		setViewListener(closeMapIcon);
		
		if (noFooter) {
			// With no footer, the overlay's margins are set to zero so it sits flush with the
			// screen edges.
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) overlayLayout.getLayoutParams();
			layoutParams.bottomMargin=0;
			layoutParams.setMargins(0, 0, 0, 0);
			overlayLayout.setLayoutParams(layoutParams);
		}
		
		// star is the view found in prepareHeader's inflated header.
		if (getActivity() instanceof MainActivity)
			star.setVisibility(((MainActivity)getActivity()).hasNewPush ? View.VISIBLE : View.GONE);
	}
	
	private int getZoomLevel(Circle circle) {
	    int zoomLevel=0;
	    if (circle != null){
	         double radius = circle.getRadius();
	         double scale = radius / 500;
	         // Zoom is 16 minus log2(radius / 500), cast to int. For the 50000 m circle used in
	         // onMapLoaded, the scale is 100, log2 is about 6.64, and 16 - 6.64 = 9.36 gives zoom
	         // 9. A null circle gives 0.
	         zoomLevel = (int) (16 - Math.log(scale) / Math.log(2));
	    }
	    return zoomLevel ;
	}

	@Override
	protected void locationGot() {
		super.locationGot();
		
		if (locationtext != null && !noFooter)
			locationtext.setText(Session.get().getMycountryname());
		
		// Before onMapReady there is no map yet; onMapLoaded adds the marker then.
		if (!locAdded && map != null) {
			map.addMarker(new MarkerOptions().position(new LatLng(Session.get().getLat(), Session.get().getLng())).
					icon(BitmapDescriptorFactory.fromResource(R.drawable.current_location_icon)));
			locAdded = true;
		}
	}
	
	@Override
	protected boolean changeHeader() {
		return true;
	}

	@Override
	public int getContentView(Bundle savedInstanceState) {
		return R.layout.fragment_map;
	}

	@Override
	public void onLocationChanged(Location location) {
		
	}

	@Override
	public void onDestroyView() {
	   // Removes the nested map fragment along with this view; commitAllowingStateLoss lets the
	   // removal go ahead even after the activity state has been saved.
	   SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.mapview);
	   getChildFragmentManager().beginTransaction().remove(mapFragment).commitAllowingStateLoss();
	   super.onDestroyView();
	}

	@Override
	public void onInfoWindowClick(Marker marker) {
		// When the map was opened to show a given branch, info window taps do nothing.
		if (!goToBranch) {
			int position = markerToPosition.get(marker);
			Intent intent = new Intent(mContext,DetailsActivity.class);
			intent.putExtra("branch", branches.get(position));
			// The from_news extra is only added when fromShopping is 1.
			if (fromShopping == 1)
				intent.putExtra("from_news", fromShopping);
			startActivity(intent);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.settingsbutton:
				if (!noFooter) {
					// Toggles MainActivity's slide pane: it closes the pane when open and opens it
					// otherwise.
					if (((MainActivity)getActivity()).mSlideLayout.isOpen())
						((MainActivity)getActivity()).mSlideLayout.closePane();
					else ((MainActivity)getActivity()).mSlideLayout.openPane();
				}
				break;
			case R.id.aboutMapIcon:
				aboutMapIcon.setVisibility(View.GONE);
				overlayLayout.setVisibility(View.VISIBLE);
				break;
			case R.id.closeMapIcon:
				aboutMapIcon.setVisibility(View.VISIBLE);
				overlayLayout.setVisibility(View.GONE);
				break;
			case R.id.backbutton:
				getActivity().onBackPressed();
				break;
			case R.id.inboxbutton:
				((MainActivity)getActivity()).hasNewPush = false;
				Intent newIntent = new Intent(mContext,InboxActivity.class);
				startActivity(newIntent);
				star.setVisibility(((MainActivity)getActivity()).hasNewPush ? View.VISIBLE : View.GONE);
				
				break;
				
			case R.id.mapbutton:
				// Clears MainActivity's map flag before leaving, then goes back.
				MainActivity.isMap = false;
				getActivity().onBackPressed();
				break;
		}
	}
	
	/**
	 * Carries fromshopping but not nofooter, so maps built this way show the footer header.
	 */
	public static BaseFragment newInstance(ArrayList<Branch> branches, boolean goTo, int fromShopping) {
		MeritsMapFragment fragment = new MeritsMapFragment();
		Bundle args = new Bundle();
		args.putSerializable(PARAM_BRANCHES, branches);
		args.putBoolean(PARAM_GOTO, goTo);
		args.putInt(PARAM_SHOPPING, fromShopping);
		fragment.setArguments(args);
		return fragment;
	}
	
	/**
	 * Carries nofooter but not fromshopping, so info window taps never add the from_news extra.
	 */
	public static BaseFragment newInstance(ArrayList<Branch> branches, boolean goTo, boolean noFooter) {
		MeritsMapFragment fragment = new MeritsMapFragment();
		Bundle args = new Bundle();
		args.putSerializable(PARAM_BRANCHES, branches);
		args.putBoolean(PARAM_GOTO, goTo);
		args.putBoolean(PARAM_NOFOOTER, noFooter);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onMapLoaded() {
		try {
			// A latitude of -1 means no location is known yet, and then the marker is left to
			// locationGot.
			if (Session.get().getLat() != -1 && !locAdded) {
				try {
					map.addMarker(new MarkerOptions().position(new LatLng(Session.get().getLat(), Session.get().getLng())).
						icon(BitmapDescriptorFactory.fromResource(R.drawable.current_location_icon)));
					locAdded = true;
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
			
			// Runs on every map load, while the camera set-up below runs once only.
			populateMap();
			
			if (firsttime) {
				// goToBranch centres on the first branch in the list; otherwise the map centres on
				// the user when a location is known.
				if (goToBranch)
					map.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(branches.get(0).getLat(),branches.get(0).getLng())));
				else if (Session.get().getLat() != -1) {
					map.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(Session.get().getLat(), Session.get().getLng())));
				}
				if (Session.get().getLat() != -1) {
					// The invisible 50 km circle only feeds getZoomLevel, which gives zoom 9 for
					// this radius.
					Circle circle = map.addCircle(new CircleOptions().center(new LatLng(Session.get().getLat(), Session.get().getLng())).radius(50000));
					circle.setVisible(false);
					map.animateCamera(CameraUpdateFactory.zoomTo(getZoomLevel(circle)));
				}
				// Cleared only after the camera is set, which also lets a later branch fetch draw
				// its pins directly.
				firsttime = false;
			}
			
		}catch(Exception e){
			e.printStackTrace();
		}
		
	}

	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
	    @Override
	    public void onReceive(Context context, Intent intent) {
	      	// Same star rule as in GUI, reapplied when notifications are refreshed.
	      	if (getActivity() instanceof MainActivity)
	      		star.setVisibility(((MainActivity)getActivity()).hasNewPush ? View.VISIBLE : View.GONE);
	    }
	};

	@Override
	public void onMapReady(GoogleMap googleMap) {
		map = googleMap;
		// Only stores the map and attaches listeners; markers wait for onMapLoaded, which fires
		// once the map has rendered.
		map.getUiSettings().setAllGesturesEnabled(true);
		map.setOnInfoWindowClickListener(this);
		map.setOnMapLoadedCallback(this);
	}
}

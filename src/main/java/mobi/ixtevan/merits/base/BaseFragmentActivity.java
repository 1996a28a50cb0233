/*
 * Hosts fragments in middleContentFrame and can find the device location. connectAndGetLocation
 * builds a Google API client on first use, then reads the last known location at once or connects
 * and reads it in onConnected. With no last location it requests high-accuracy updates, handles
 * the first one and removes them. A location is stored in Session and reverse-geocoded in the
 * background into a "city, country" text saved to Session, after which locationGot runs and a
 * local "location-received" broadcast reaches each BaseFragment. The loader is hidden after
 * geocoding, when updates are requested, or when connecting or reading fails.
 */
package mobi.ixtevan.merits.base;

import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import java.util.List;

import mobi.ixtevan.merits.R;
import mobi.ixtevan.merits.Session;

public class BaseFragmentActivity extends BaseActivity implements
		GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,LocationListener  {
	/**
	 * Tag given to a fragment added without a back stack entry.
	 */
	public static final String FIRST_FRAGMENT = "first_fragment";
	
	protected BaseFragment mCurrentFragment;
	private GoogleApiClient mGoogleApiClient;
	/**
	 * Shared by getLocation, onLocationChanged and the geocoding task, which reads it on a
	 * background thread.
	 */
	private Location mLastLocation;

	@Override
	public void GUI(Bundle savedInstanceState) {

	}
	public void connectAndGetLocation(){
		// The client is built once and reused by later calls.
		if (mGoogleApiClient==null){
			buildGoogleApiClient();
		}
		if(mGoogleApiClient.isConnected()){
			getLocation();

		}else{
			mGoogleApiClient.connect();
		}
	}
	protected synchronized void buildGoogleApiClient() {
		// The activity serves as its own connection, failure and location callback.
		mGoogleApiClient = new GoogleApiClient.Builder(mContext)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this)
				.addApi(LocationServices.API)
				.build();
	}


	private void getLocation() {
		try {
			mLastLocation = LocationServices.FusedLocationApi.getLastLocation(
					mGoogleApiClient);

			// getLastLocation returns null when no fix is cached, as on a fresh boot.
			if (mLastLocation != null) {
				handleLocation();
			} else {
				//no last known location: ask for location updates instead
				LocationRequest mLocationRequest = LocationRequest.create();
				mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
				// 10000 ms = 10 seconds for both the normal and fastest interval, though
				// onLocationChanged removes the updates after the first one.
				mLocationRequest.setInterval(10000);
				mLocationRequest.setFastestInterval(10000);
				LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
				// The loader is hidden right away rather than after the first update arrives.
				hideLoader();
			}

		} catch (Exception e) {
			// e.g. no location permission: no location this time
			hideLoader();
		}
	}

	private void handleLocation() {
		double lng = mLastLocation.getLongitude();
		double lat = mLastLocation.getLatitude();
		Session.get().setLng(lng);
		Session.get().setLat(lat);

		task = new AsyncTask<String, String, String>() {
			List<Address> addresses;

			@Override
			protected String doInBackground(String... params) {
				try {

					// Uses the device's configured locale so place names come in its language,
					// asks for at most 3 results and reads only the first.
					Geocoder coder = new Geocoder(mContext,getResources().getConfiguration().locale);

					addresses = coder.getFromLocation(mLastLocation.getLatitude(), mLastLocation.getLongitude(), 3);

					return "success";
				} catch (Exception ex) {

					// On failure the task returns "error" and addresses stays null.
					ex.printStackTrace();
				}
				return "error";
			}

			@Override
			protected void onPostExecute(String result) {

				hideLoader();
				// Without a success result and at least one address, nothing is saved to Session
				// and no broadcast is sent.
				if (result.equals("success") && addresses != null && addresses.size() > 0) {
					//get cityname
					//Some places have no locality, so fall back to other address fields.
					String cityname=addresses.get(0).getLocality();
					// Falls back from locality to feature name to sub-locality; for example
					// locality "Lyon" in "France" gives "Lyon, France", while none of the three
					// gives just "France".
					if (cityname==null){
						cityname=addresses.get(0).getFeatureName();
					}
					if (cityname==null){
						cityname=addresses.get(0).getSubLocality();
					}
					if (cityname==null){
						cityname="";
					}else{
						cityname=cityname+", ";
					}
					//get the countryname for displaying
					String countryname=cityname+addresses.get(0).getCountryName();
					Session.get().setMycountryname(countryname);
					Session.get().save();
					// The activity's own locationGot runs first, then fragments hear about it
					// through the local broadcast.
					locationGot();
					Intent intent = new Intent("location-received");
					LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
				}
				super.onPostExecute(result);
			}

			@Override
			protected void onCancelled() {
				super.onCancelled();
			}
		};
		task.execute();

	}


	protected void locationGot() {
	}

	/**
	 * Holds the most recently started geocoding task.
	 */
	AsyncTask<String, String, String> task;

	@Override
	public int getContentView(Bundle savedInstanceState) {
		return R.layout.activity_fragment;
	}

	public void replaceMiddleFragment(BaseFragment middleFragment) {
		mCurrentFragment = middleFragment;
		boolean addtobackstack=true; //user can come back via backbutton
		// Always adds to the back stack, so back returns to the previous fragment.
		replaceMiddleFragment(middleFragment, addtobackstack);
	}

	public void replaceMiddleFragment(BaseFragment middleFragment,
			boolean addToBackStack) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		mCurrentFragment = middleFragment;
		// With back stack the fragment replaces the frame's content and back restores it; without,
		// it is added tagged FIRST_FRAGMENT, as for the first screen.
		if (addToBackStack) {
			ft.replace(R.id.middleContentFrame, middleFragment);
			ft.addToBackStack(null);
		} else {
			ft.add(R.id.middleContentFrame, middleFragment, FIRST_FRAGMENT);
		}
		// Commits even after state has been saved, at the cost that the change can be lost if the
		// activity is restored.
		ft.commitAllowingStateLoss();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	@Override
	public void onConnected(Bundle bundle) {
		// Completes connectAndGetLocation once the client has connected.
		getLocation();
	}
	@Override
	public void onConnectionSuspended(int i) {
	}
	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		// connecting again at once would fail again: no location this time
		hideLoader();
	}
	@Override
	public void onLocationChanged(Location location) {
		// Removing updates on the first delivery means each request handles exactly one location.
		LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
		mLastLocation = location;
		handleLocation();
	}

	@Override
	protected void onDestroy() {
		// Removal and disconnect happen only when the client exists and is connected.
		if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
			LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
			mGoogleApiClient.disconnect();
		}
		super.onDestroy();
	}

}

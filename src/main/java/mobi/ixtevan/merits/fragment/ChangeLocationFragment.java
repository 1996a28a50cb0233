/*
 * Lets the user pick a country, then optionally a region and subregion, from three chained
 * spinners, or switch to the device location, and stores the choice in the Session. preGUI loads
 * the country list from the cache or the network and reads the user's current country id. GUI
 * binds the views and listeners, and setCountryCodeAdapters fills the country spinner from either
 * path once data exists. Each pick stores a spinner position in the shared selection fields and
 * fetches the next level. saveInfo turns those positions into ids and a display name when Done is
 * tapped.
 */
package mobi.ixtevan.merits.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;

import mobi.ixtevan.cache.Cacher;
import mobi.ixtevan.cache.Policy;
import mobi.ixtevan.fooloyalty.comm.json.handlers.CountriesHandler;
import mobi.ixtevan.fooloyalty.comm.json.handlers.RegionSubregionHandler;
import mobi.ixtevan.fooloyalty.comm.json.objects.AdvancedSearchItem;
import mobi.ixtevan.fooloyalty.comm.json.objects.Country;
import mobi.ixtevan.fooloyalty.comm.json.objects.User;
import mobi.ixtevan.merits.R;
import mobi.ixtevan.merits.Session;
import mobi.ixtevan.merits.adapters.CountryAdapter;
import mobi.ixtevan.merits.adapters.RegionSubregionAdapter;
import mobi.ixtevan.merits.base.BaseFragment;
import mobi.ixtevan.merits.base.BaseFragmentActivity;
import mobi.ixtevan.merits.base.PetitionListener;
import mobi.ixtevan.merits.comm.Petition;
import mobi.ixtevan.merits.utils.CustomHeader;

public class ChangeLocationFragment extends BaseFragment {

    private RelativeLayout mylocationbutton;
    private Spinner countrySpinner, regionSpinner, subregionSpinner;
    private ArrayList<Country> countries;
    private CountryAdapter countryAdapter;
    /**
     * Null until a country is picked or a region or subregion request succeeds; GUI uses null to
     * keep the matching spinner disabled.
     */
    private ArrayList<AdvancedSearchItem> regions, subregions;
    private TextView regionTV, subRegionTV;
    private RegionSubregionAdapter regionAdapter, subregionAdapter;
    /**
     * Spinner positions of the chosen country, region and subregion, with -1 meaning none chosen.
     * They index countries, regions and subregions, so each must be reset when the list it points
     * into is replaced.
     */
    private int countryselection = -1, regionselection = -1, subregionselection = -1;
    /**
     * Country id from the cached user profile as a string, or empty when no user is cached; used
     * only to preselect the country on first display.
     */
    private String originalLocation;

    @Override
    public void preGUI(Bundle savedInstanceState) {
        super.preGUI(savedInstanceState);

        // Runs before GUI, so a cached list is already in countries when setCountryCodeAdapters
        // runs at the end of GUI.
        fetchCountries();

        User user = (User) Cacher.get().getSerializable("user",
                Policy.Factory.AlwaysUseCache());

        if (user != null) {
            // Turned into a string so it can be compared with Country ids, which are strings.
            originalLocation = user.getProfile().getCountryid() + "";
        } else {
            originalLocation = "";
        }
    }

    /**
     * Uses the cached list when present and otherwise requests it. A successful response is cached
     * under the same key, so later visits skip the request.
     */
    private void fetchCountries() {
        countries = (ArrayList<Country>) Cacher.get().getSerializable("countries",
                Policy.Factory.AlwaysUseCache());

        if (countries == null) {

            // The request goes into the shared field p, which the region and subregion requests
            // also reuse.
            p = Petition.getCountries(mContext);

            p.setListener(new PetitionListener(getActivity(), this) {
                @Override
                public void onSuccessfull(Object result) {
                    super.onSuccessfull(result);
                    CountriesHandler handle = (CountriesHandler) result;
                    countries = handle.countries;
                    Cacher.get().setSerializable("countries", countries);
                    // Fills the spinner from the response as well, which relies on GUI having
                    // bound countrySpinner.
                    setCountryCodeAdapters();
                }

                @Override
                public void onFailed() {
                    super.onFailed();
                    // On failure only an alert is shown; countries stays null, so the country
                    // spinner gets no adapter.
                    AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
                    alert.setMessage(getResources().getString(R.string.alertconnectionnotavailable));
                    alert.setPositiveButton(getResources().getString(R.string.OK), null);
                    alert.show();
                }
            });

            p.run();
        }
    }

    /**
     * Does nothing while countries is null. On first display (countryselection -1) it selects the
     * first country whose id matches originalLocation ignoring case and stops; with no match the
     * spinner keeps its default position. Later calls restore the stored position instead.
     * Example: originalLocation "7" and countries[4] with id "7" gives setSelection(4).
     */
    private void setCountryCodeAdapters() {
        if (countries != null) {
            countryAdapter = new CountryAdapter(getActivity(), countries);
            countrySpinner.setAdapter(countryAdapter);

            if (countryselection == -1) {
                for (int i = 0; i < countries.size(); i++) {
                    if (countries.get(i).getId().equalsIgnoreCase(originalLocation)) {
                        countrySpinner.setSelection(i);
                        return;
                    }
                }
            } else {
                countrySpinner.setSelection(countryselection);
            }
        }
    }

    @Override
    public void GUI(Bundle savedInstanceState) {

        mylocationbutton = (RelativeLayout) findViewById(R.id.currentlocationbutton);
        countrySpinner = (Spinner) findViewById(R.id.countryspinner);
        regionSpinner = (Spinner) findViewById(R.id.regionspinner);
        regionTV = (TextView) findViewById(R.id.regiontv);
        subRegionTV = (TextView) findViewById(R.id.subregiontv);
        subregionSpinner = (Spinner) findViewById(R.id.subregionspinner);

        setViewListener(mylocationbutton);

        // Without loaded regions the spinner gets an empty adapter and is disabled, so nothing can
        // be picked before the country's regions arrive.
        if (regions == null) {
            regionSpinner.setAdapter(new RegionSubregionAdapter(getActivity(), new ArrayList<AdvancedSearchItem>()));
        }
        regionSpinner.setEnabled(regions != null);
        if (subregions == null) {
            subregionSpinner.setAdapter(new RegionSubregionAdapter(getActivity(), new ArrayList<AdvancedSearchItem>()));
        }
        subregionSpinner.setEnabled(subregions != null);

        countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // Position 0 is never stored, so going back to it keeps the previous choice.
                // Example: picking position 3 stores 3, shows that country's own names for the
                // region and subregion labels, and requests regions for countries.get(3).getId().
                if (position != 0) {
                    countryselection = position;
                    regionTV.setText(countries.get(countryselection).getRegionnaming());
                    subRegionTV.setText(countries.get(countryselection).getSubregionnaming());

                    // A new country makes the old regions and subregions invalid. Their lists are
                    // emptied and both lower selections are reset, so saveInfo cannot pair old
                    // region or subregion ids with the new country.
                    regions = new ArrayList<>();
                    regionAdapter = new RegionSubregionAdapter(getActivity(), regions);
                    regionSpinner.setAdapter(regionAdapter);
                    subregions = new ArrayList<>();
                    subregionAdapter = new RegionSubregionAdapter(getActivity(), subregions);
                    subregionSpinner.setAdapter(subregionAdapter);

                    regionselection = -1;
                    subregionselection = -1;
                    // Reset to position 0, which every listener skips, so this does not start a
                    // request.
                    regionSpinner.setSelection(0);
                    subregionSpinner.setSelection(0);

                    // On success the region list and its adapter are replaced and the spinner is
                    // enabled; on failure the emptied list stays.
                    p = Petition.getRegions(mContext, countries.get(position).getId());
                    p.setListener(new PetitionListener(getActivity(), ChangeLocationFragment.this) {
                        @Override
                        public void onSuccessfull(Object result) {
                            super.onSuccessfull(result);

                            RegionSubregionHandler handle = (RegionSubregionHandler) result;
                            regions = handle.results;
                            regionSpinner.setEnabled(true);
                            regionAdapter = new RegionSubregionAdapter(getActivity(), regions);
                            regionSpinner.setAdapter(regionAdapter);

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
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }

        });

        regionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                if (position != 0) {

                    // Picking a region drops any subregion choice, so saveInfo cannot pair a
                    // subregion with the wrong region. The subregion list itself is replaced only
                    // when the new response arrives.
                    regionselection = position;
                    subregionselection = -1;

                    subregionSpinner.setSelection(0);

                    // regions.get(position) relies on the spinner positions lining up with the
                    // regions list behind its adapter.
                    p = Petition.getSubRegions(mContext, regions.get(position).getId());
                    p.setListener(new PetitionListener(getActivity(), ChangeLocationFragment.this) {
                        @Override
                        public void onSuccessfull(Object result) {
                            super.onSuccessfull(result);

                            RegionSubregionHandler handle = (RegionSubregionHandler) result;
                            subregions = handle.results;
                            subregionSpinner.setEnabled(true);
                            subregionAdapter = new RegionSubregionAdapter(getActivity(), subregions);
                            subregionSpinner.setAdapter(subregionAdapter);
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
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }

        });

        subregionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // Only non-zero positions are stored; returning to position 0 keeps the earlier
                // subregionselection.
                if (position != 0) {
                    subregionselection = position;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }

        });

        // Runs after all listeners are set, so they are in place when the preselection is made.
        setCountryCodeAdapters();
    }

    @Override
    protected boolean changeHeader() {
        return true;
    }

    @Override
    public int getContentView(Bundle savedInstanceState) {
        return R.layout.fragment_change_location;
    }

    @Override
    protected void prepareHeader(CustomHeader header) {
        // Adds a Done view on the right and a back view on the left; both are registered with
        // setViewListener so their taps reach onClick.
        header.setTitle(getResources().getString(R.string.editlocation));
        LayoutInflater mInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rightview = mInflater.inflate(R.layout.header_account_right, null);
        TextView donetv = (TextView) rightview.findViewById(R.id.editbutton);
        donetv.setText(getResources().getString(R.string.done));
        LayoutInflater linflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View leftview = linflater.inflate(R.layout.header_back_left, null);
        header.setCustomLeftView(leftview);
        header.setCustomRightView(rightview);

        setViewListener(donetv);
        setViewListener(leftview);

        header.show();
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id to the current-location row, the header's Done text
        // (R.id.editbutton) or back; any other id is ignored.
        switch (v.getId()) {
            case R.id.currentlocationbutton:
                userCurrentLocation();
                break;
            case R.id.editbutton:
                saveInfo();
                break;
            case R.id.backbutton:
                getActivity().onBackPressed();
                break;
            default:
                break;
        }
    }

    /**
     * On KitKat and later it reads the system location mode. If that setting is missing,
     * locationMode stays 0, which is LOCATION_MODE_OFF, so the result is false. Older versions
     * count location as on when the allowed-providers string is non-empty.
     */
    public boolean isLocationEnabled(Context context) {
        int locationMode = 0;
        String locationProviders;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);

            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }

            return locationMode != Settings.Secure.LOCATION_MODE_OFF;

        } else {
            locationProviders = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            return !TextUtils.isEmpty(locationProviders);
        }
    }

    /**
     * With location off it only offers to open the system location settings and does not retry
     * afterwards. With it on, it starts the location request, whose result arrives in locationGot.
     */
    private void userCurrentLocation() {

        if (!isLocationEnabled(mContext)) {

            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            startActivity(myIntent);
                            break;

                        case DialogInterface.BUTTON_NEGATIVE:
                            //No button clicked
                            dialog.dismiss();
                            break;
                    }
                }
            };

            android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(mContext);
            builder.setMessage(getResources().getString(R.string.enablelocation))
                    .setPositiveButton(getResources().getString(R.string.yes), dialogClickListener)
                    .setNegativeButton(getResources().getString(R.string.no), dialogClickListener).show();

        } else {
            // Clears the manually chosen country info so the device location is used instead.
            // Cleared before the fix, not after: clearing also resets the fix's lat/lng to -1.
            Session.get().clearCountryInfo();
            ((BaseFragmentActivity) getActivity()).connectAndGetLocation();
            // The loader stays up until locationGot hides it.
            getBaseActivity().showLoader();
        }
    }

    @Override
    protected void locationGot() {
        // The device location is in, so the screen is left.
        super.locationGot();
        getBaseActivity().hideLoader();
        getActivity().onBackPressed();
    }

    /**
     * Does nothing until a country is picked. Ids go through Integer.parseInt, so every country,
     * region and subregion id must be a numeric string. -1 is stored for a region or subregion
     * that was not picked.
     */
    private void saveInfo() {
        if (countryselection == -1) {
            return;
        }

        // a subregion cannot be saved without its region
        if (regionselection == -1 && subregionselection != -1) {
            return;
        }

        Session.get().setCountryid(Integer.parseInt(countries.get(countryselection).getId()));
        if (regionselection != -1) {
            Session.get().setRegionid(Integer.parseInt(regions.get(regionselection).getId()));
        } else {
            Session.get().setRegionid(-1);
        }
        if (subregionselection != -1) {
            Session.get().setSubregionid(Integer.parseInt(subregions.get(subregionselection).getId()));
        } else {
            Session.get().setSubregionid(-1);
        }

        // Marks the stored place as chosen by hand rather than taken from the device location.
        Session.get().setMylocation(false);

        String regionname = regionselection == -1 ? "" : regions.get(regionselection).getName() + ", ";
        String subreginame = subregionselection == -1 ? "" : subregions.get(subregionselection).getName() + ", ";
        // Builds the name narrowest first. Example: subregion "X", region "Y", country "Z" gives
        // "X, Y, Z"; with only a country it is just "Z".
        Session.get().setSelectedcountryname(subreginame + regionname + countries.get(countryselection).getCountry());

        // Leaves the screen right after storing; no request is sent here.
        getActivity().onBackPressed();

    }
}

/*
 * Lets the user choose search filters, categories and a location, then runs a branch search.
 * preGUI restores earlier selections from Session, loads the two lists from cache and starts a
 * request that refreshes them. GUI binds the views and draws whatever lists are already known;
 * setCatFil later caches the fresh lists and redraws, which relies on parent having been assigned
 * in GUI. Tapping a row toggles its id in one of two string sets, chosen by the row's tag.
 * doSearch joins those sets into comma lists and sends them with the Session location; on success
 * the results and selections are stored in Session before the screen is closed.
 */
package mobi.ixtevan.merits.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashSet;

import mobi.ixtevan.cache.Cacher;
import mobi.ixtevan.cache.Policy;
import mobi.ixtevan.fooloyalty.comm.json.handlers.AdvancedSearchHandler;
import mobi.ixtevan.fooloyalty.comm.json.handlers.BranchesHandler;
import mobi.ixtevan.fooloyalty.comm.json.objects.AdvancedSearchItem;
import mobi.ixtevan.fooloyalty.comm.json.objects.User;
import mobi.ixtevan.framework.Foo;
import mobi.ixtevan.framework.feature.fonts.FeatureFonts;
import mobi.ixtevan.merits.R;
import mobi.ixtevan.merits.Session;
import mobi.ixtevan.merits.base.BaseFragment;
import mobi.ixtevan.merits.base.BaseFragmentActivity;
import mobi.ixtevan.merits.base.PetitionListener;
import mobi.ixtevan.merits.base.PetitionSilentListener;
import mobi.ixtevan.merits.comm.Petition;
import mobi.ixtevan.merits.utils.CustomHeader;
import mobi.ixtevan.merits.utils.S;

public class AdvancedSearchFragment extends BaseFragment {

    private RelativeLayout locationbutton;
    private TextView locationtext;
    private LinearLayout parent;
    private EditText searchtext;

    /**
     * Lists stay null until the cache or the network supplies them; populateFilters and
     * populateCategories draw nothing while their list is null.
     */
    private ArrayList<AdvancedSearchItem> categories;
    private ArrayList<AdvancedSearchItem> filters;

    private String countrystring;
    private String selectedcountryid;
    /**
     * Hold item ids as decimal strings, matched in spawnItem against "" + item.getId() and filled
     * from the id part of a row's tag in onClick.
     */
    private HashSet<String> selectedFilters, selectedCategories;

    @Override
    public void preGUI(Bundle state) {
        super.preGUI(state);

        // Earlier choices are restored so matching rows start out selected; a null from Session is
        // replaced by an empty set so later contains, add and remove calls never meet null.
        selectedCategories = Session.get().getSelectedCategories();
        selectedFilters = Session.get().getSelectedFilters();

        if (selectedCategories == null) {
            selectedCategories = new HashSet<String>();
        }

        if (selectedFilters == null) {
            selectedFilters = new HashSet<String>();
        }

        countrystring = Session.get().getSelectedcountryname();

        // Runs before GUI, so the cached lists are already in the fields when GUI first draws the
        // rows.
        getData();
    }

    @Override
    public void GUI(Bundle state) {
        parent = (LinearLayout) findViewById(R.id.parent);
        locationbutton = (RelativeLayout) findViewById(R.id.locationbutton);
        locationtext = (TextView) findViewById(R.id.locationvalue);
        locationtext.setText(Session.get().getSelectedcountryname());
        searchtext = (EditText) findViewById(R.id.name);

        // Registered so that onClick can recognise the R.id.locationbutton id and open the
        // location screen.
        setViewListener(locationbutton);
        // Draws the cached lists at once; if the cache was empty, the sections appear only after
        // setCatFil receives the network result.
        showFiltCats();
    }

    private void getData() {
        // These keys are the same ones setCatFil writes, so lists fetched on one visit are shown
        // immediately on the next.
        categories = (ArrayList<AdvancedSearchItem>) Cacher.get().getSerializable("search-categories", Policy.Factory.AlwaysUseCache());
        filters = (ArrayList<AdvancedSearchItem>) Cacher.get().getSerializable("search-filters", Policy.Factory.AlwaysUseCache());

        p = Petition.getAdvancedSearch(mContext);

        // Show progress only when nothing is cached yet; otherwise refresh silently
        if (categories == null || filters == null) {
            // Both listener kinds react the same way: success replaces and redraws the lists, and
            // failure shows the connection alert. Only the listener class differs between the two
            // branches.
            p.setListener(new PetitionListener(getBaseActivity(), this) {
                @Override
                public void onSuccessfull(Object result) {
                    super.onSuccessfull(result);
                    AdvancedSearchHandler handle = (AdvancedSearchHandler) result;
                    setCatFil(handle);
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
        } else {
            p.setListener(new PetitionSilentListener(getBaseActivity(), this) {
                @Override
                public void onSuccessfull(Object result) {
                    super.onSuccessfull(result);
                    AdvancedSearchHandler handle = (AdvancedSearchHandler) result;
                    setCatFil(handle);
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
        }
        // The request runs whether or not the cache was hit, so cached lists are always refreshed
        // in the background.
        p.run();
    }

    /**
     * Replaces both lists with the server's, stores them under the keys getData reads, then
     * rebuilds the rows so the current selections are applied to the new items.
     */
    private void setCatFil(AdvancedSearchHandler handle) {
        categories = handle.categories;
        filters = handle.filters;
        Cacher.get().setSerializable("search-categories", categories);
        Cacher.get().setSerializable("search-filters", filters);
        showFiltCats();
    }

    private void showFiltCats() {
        // showFiltCats can run twice (from GUI and again after a refresh); clearing first keeps
        // headings and rows from being duplicated.
        parent.removeAllViews();
        // Filters are added before categories, so the filters section sits on top.
        populateFilters();
        populateCategories();
    }

    @Override
    protected boolean changeHeader() {
        return true;
    }

    @Override
    public int getContentView(Bundle state) {
        return R.layout.fragment_advanced_search;
    }

    /**
     * Both header buttons are inflated from the same layout and so share the R.id.editbutton id;
     * their tags, "cancel" and "done", are what onClick uses to tell them apart.
     */
    @Override
    protected void prepareHeader(CustomHeader header) {
        header.setTitle(getResources().getString(R.string.advanced));

        LayoutInflater li = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View vcancel = li.inflate(R.layout.header_account_right, null);
        TextView edit = (TextView) vcancel.findViewById(R.id.editbutton);
        edit.setTag("cancel");
        edit.setText(getResources().getString(R.string.cancel));


        LayoutInflater li2 = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View vsearch = li2.inflate(R.layout.header_account_right, null);
        TextView search = (TextView) vsearch.findViewById(R.id.editbutton);
        search.setTag("done");
        search.setText(getResources().getString(R.string.search));

        setViewListener(edit);
        setViewListener(search);
        header.setCustomLeftView(vcancel);
        header.setCustomRightView(vsearch);
        header.show();
    }

    private void populateFilters() {
        // If either check fails, the filters heading and rows are skipped entirely.
        if (filters == null || mContext == null) return;
        TextView filterhead = new TextView(mContext);
        filterhead.setText(getResources().getString(R.string.filters));
        filterhead.setTextColor(getResources().getColor(R.color.meritstextgrey));
        filterhead.setGravity(Gravity.LEFT);
        filterhead.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_medium2));
        Foo.View.onCreate(filterhead);
        ((FeatureFonts) Foo.get(R.id.feature_fonts)).fix(filterhead);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        // A 5 dp gap above and below the heading; dipToPixels converts it to pixels for this
        // screen's density.
        int marg = S.utils.dipToPixels(mContext, 5);
        lp.setMargins(0, marg, 0, marg);
        parent.addView(filterhead, lp);
        for (int i = 0; i < filters.size(); i++) {
            parent.addView(spawnItem(filters.get(i), true));
        }
    }

    private void populateCategories() {
        // Same guard as populateFilters; a null list leaves out the whole categories section.
        if (categories == null || mContext == null) return;
        TextView categoryhead = new TextView(mContext);
        Foo.View.onCreate(categoryhead);
        ((FeatureFonts) Foo.get(R.id.feature_fonts)).fix(categoryhead);
        categoryhead.setTextColor(getResources().getColor(R.color.meritstextgrey));
        categoryhead.setText(getResources().getString(R.string.categories));
        categoryhead.setGravity(Gravity.LEFT);
        categoryhead.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_medium2));

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        int marg = S.utils.dipToPixels(mContext, 5);
        // The categories heading gets 15 dp above it instead of 5, to set it apart from the last
        // filter row.
        int marg2 = S.utils.dipToPixels(mContext, 15);
        lp.setMargins(0, marg2, 0, marg);
        parent.addView(categoryhead, lp);

        for (int i = 0; i < categories.size(); i++) {
            parent.addView(spawnItem(categories.get(i), false));
        }
    }

    /**
     * Builds one row whose tag records its section and id. For example, a filter with id 42 gets
     * tag "1-42" and starts selected when selectedFilters contains "42".
     */
    private View spawnItem(AdvancedSearchItem item, boolean isFilter) {
        LayoutInflater li = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View returnview = li.inflate(R.layout.item_advanced_search, null);
        // Tag format: "<1 for filter, 0 for category>-<item id>"
        returnview.setTag((isFilter ? "1" : "0") + "-" + item.getId());
        ((TextView) returnview.findViewById(R.id.text)).setText(item.getName());

        if (isFilter && selectedFilters.contains("" + item.getId())) {
            returnview.setSelected(true);
        } else if (!isFilter && selectedCategories.contains("" + item.getId())) {
            returnview.setSelected(true);
        } else {
            returnview.setSelected(false);
        }

        // Rows use an id other than the two handled in onClick, so their taps fall through to the
        // default toggle branch.
        setViewListener(returnview);

        Foo.View.onCreate(returnview);
        ((FeatureFonts) Foo.get(R.id.feature_fonts)).fix(returnview);
        return returnview;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.locationbutton:
                ((BaseFragmentActivity) getActivity())
                        .replaceMiddleFragment(new ChangeLocationFragment());
                break;
            case R.id.editbutton:
                if (v.getTag().equals("cancel")) {
                    getActivity().onBackPressed();
                } else {
                    //Adv search
                    doSearch();
                }
                break;
            default:
                // The selected state is flipped first and then read back, so the set change below
                // matches what the row now shows.
                v.setSelected(!v.isSelected());

                // Splits the tag on "-": "0-17" gives a category with id "17", and "1-42" gives a
                // filter with id "42".
                final boolean isFilt = v.getTag().toString().split("-")[0].equals("1");
                final String idval = v.getTag().toString().split("-")[1];

                if (isFilt) {
                    if (v.isSelected()) {
                        selectedFilters.add(idval);
                    } else {
                        selectedFilters.remove(idval);
                    }
                } else {
                    if (v.isSelected()) {
                        selectedCategories.add(idval);
                    } else {
                        selectedCategories.remove(idval);
                    }
                }

                break;
        }
    }

    /**
     * Reads the selections, the query text and the Session location, sends the search request and
     * hands the results back through Session.
     */
    private void doSearch() {

        // The cached user is read only as the fallback source of the country id below.
        User currentuser = (User) Cacher.get().getSerializable("user", Policy.Factory.AlwaysUseCache());
        String filtersString = "";
        String categoriesString = "";
        String searchfor = searchtext.getText().toString();

        // Joins the set with trailing commas and trims the last one, so {"3","7"} becomes "3,7,"
        // and then "3,7". The order follows HashSet iteration, and an empty set stays "".
        for (String s : selectedFilters) {
            filtersString += s + ",";
        }
        if (filtersString.length() > 1) {
            filtersString = filtersString.substring(0, filtersString.length() - 1);
        }

        for (String c : selectedCategories) {
            categoriesString += c + ",";
        }
        if (categoriesString.length() > 1) {
            categoriesString = categoriesString.substring(0, categoriesString.length() - 1);
        }

        // A Session value of -1 means no region or subregion was picked, and null is sent in its
        // place.
        String regionID = null;
        String subRegionID = null;
        if (Session.get().getRegionid() != -1) {
            regionID = Session.get().getRegionid() + "";
        }
        if (Session.get().getSubregionid() != -1) {
            subRegionID = Session.get().getSubregionid() + "";
        }

        // The country chosen in ChangeLocationFragment, else the cached user's profile country;
        // without one above zero only the dialog is shown and nothing is sent.
        int countryid = Session.get().getCountryid() > 0 ? Session.get().getCountryid() : currentuser.getProfile().getCountryid();
        if (countryid > 0) {
            // The my-location flag goes as "1" or "0", and latitude and longitude are sent as
            // their string forms alongside it.
            p = Petition.search(mContext,
                    "" + countryid, regionID, subRegionID, Session.get().isMylocation() ? "1" : "0", "" + Session.get().getLat(),
                    "" + Session.get().getLng(), filtersString, categoriesString, searchfor
            );

            p.setListener(new PetitionListener(getBaseActivity(), this) {
                @Override
                public void onSuccessfull(Object result) {
                    super.onSuccessfull(result);
                    BranchesHandler handle = (BranchesHandler) result;
                    // Results and selections are written to Session only here, after a successful
                    // search; RESULT_CODE tells the caller that new results are waiting before the
                    // screen closes.
                    Session.get().setSearchresults(handle.branches);
                    Session.get().setSelectedCategories(selectedCategories);
                    Session.get().setSelectedFilters(selectedFilters);
                    getActivity().setResult(ShoppingFragment.RESULT_CODE, null);
                    getActivity().onBackPressed();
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
        } else {
            // Not cancelable, so this dialog is closed only through its OK button.
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage("Please select a country before searching.")
                    .setCancelable(false)
                    .setPositiveButton(getContext().getString(R.string.OK), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
        }
    }

}

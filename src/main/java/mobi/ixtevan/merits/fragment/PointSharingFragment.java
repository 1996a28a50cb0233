/*
 * Lists the brands that share points within one loyalty set, caching them per set id and
 * refreshing them from the server. preGUI reads the set id and calls getData, which loads the
 * cache and starts a point-sharing request. A successful response replaces the list, caches it and
 * rebinds. Tapping a brand starts DetailsActivity for that brand and finishes the current
 * activity. The fragment reuses the other-branches layout, which supplies the list view with id
 * list.
 */
package mobi.ixtevan.merits.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;

import mobi.ixtevan.cache.Cacher;
import mobi.ixtevan.cache.Policy;
import mobi.ixtevan.fooloyalty.comm.json.handlers.BrandsLoyaltyHandler;
import mobi.ixtevan.fooloyalty.comm.json.objects.Brand;
import mobi.ixtevan.merits.R;
import mobi.ixtevan.merits.activity.DetailsActivity;
import mobi.ixtevan.merits.adapters.BrandsListAdapter;
import mobi.ixtevan.merits.base.BaseFragment;
import mobi.ixtevan.merits.base.PetitionListener;
import mobi.ixtevan.merits.base.PetitionSilentListener;
import mobi.ixtevan.merits.comm.Petition;
import mobi.ixtevan.merits.utils.CustomHeader;

public class PointSharingFragment extends BaseFragment {

    public static final String PARAM_LOYALTYSETID = "loyaltysetid";

    private ListView listview;
    private BrandsListAdapter mAdapter;
    private int loyaltysetid;
    private ArrayList<Brand> brands;

    @Override
    public void preGUI(Bundle bundle) {
        super.preGUI(bundle);
        // Bundle.getInt returns 0 when the key is absent, so a fragment not built through
        // newInstance would query set 0.
        loyaltysetid=getArguments().getInt(PARAM_LOYALTYSETID);
        getData();
    }


    private void getData() {
        // The key is per loyalty set: set id 7 gives "pointsharing-7".
        brands = (ArrayList<Brand>) Cacher.get().getSerializable("pointsharing-" + loyaltysetid, Policy.Factory.AlwaysUseCache());

        p = Petition.getPointSharing(mContext,""+loyaltysetid);
        // With nothing cached, use the visible listener; otherwise refresh silently
        if (brands == null) {
            p.setListener(new PetitionListener(getBaseActivity(),this) {
                @Override
                public void onSuccessfull(Object result) {
                    super.onSuccessfull(result);
                    BrandsLoyaltyHandler handle = (BrandsLoyaltyHandler) result;
                    setBrands(handle);
                }

                // The visible and silent listeners both show this same connection alert on
                // failure.
                @Override
                public void onFailed() {
                    super.onFailed();
                    AlertDialog.Builder alert=new AlertDialog.Builder(mContext);
                    alert.setMessage(getResources().getString(R.string.alertconnectionnotavailable));
                    alert.setPositiveButton(getResources().getString(R.string.OK),null);
                    alert.show();
                }
            });
        } else {
            p.setListener(new PetitionSilentListener(getBaseActivity(),this) {
                @Override
                public void onSuccessfull(Object result) {
                    super.onSuccessfull(result);
                    BrandsLoyaltyHandler handle = (BrandsLoyaltyHandler) result;
                    setBrands(handle);
                }

                @Override
                public void onFailed() {
                    super.onFailed();
                    AlertDialog.Builder alert=new AlertDialog.Builder(mContext);
                    alert.setMessage(getResources().getString(R.string.alertconnectionnotavailable));
                    alert.setPositiveButton(getResources().getString(R.string.OK),null);
                    alert.show();
                }
            });
        }
        p.run();
    }

    /**
     * Caches the server result under the same key that getData reads, then rebinds the list.
     */
    private void setBrands(BrandsLoyaltyHandler handle) {
        brands = handle.brands;
        Cacher.get().setSerializable("pointsharing-" + loyaltysetid, brands);
        initListView();
    }

    /**
     * Does nothing until both the ListView and the brands exist. The adapter is created once and
     * attached once; later calls only swap its data.
     */
    private void initListView() {
        if (brands != null && listview != null) {
            if (mAdapter == null)
                mAdapter = new BrandsListAdapter(mContext, brands);
            else
                mAdapter.setBrands(brands);
            if (listview.getAdapter() == null)
                listview.setAdapter(mAdapter);
        }
    }


    @Override
    public void GUI(Bundle bundle) {
        listview = (ListView) findViewById(R.id.list);
        // The listener is set before binding. brands is read at click time, so a click sees the
        // latest response.
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(mContext, DetailsActivity.class);
                // The tapped Brand is passed as a serializable extra under "brand".
                intent.putExtra("brand", brands.get(position));
                startActivity(intent);
                // Finishing the host activity removes it from the back stack, so going back from
                // the details screen does not return to this list.
                getActivity().finish();
            }
        });

        initListView();
    }

    @Override
    protected boolean changeHeader() {
        return true;
    }

    @Override
    public int getContentView(Bundle bundle) {
        // Shares the other-branches layout, which provides the list view with id list.
        return R.layout.fragment_other_branches;
    }

    @Override
    protected void prepareHeader(CustomHeader header) {
        header.setTitle(getResources().getString(R.string.pointsharing));
        View left = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.header_back_left, null);
        header.setCustomLeftView(left);
        setViewListener(left);
        header.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backbutton:
                getActivity().onBackPressed();
                break;
        }
    }

    /**
     * Stores the loyalty set id as an int argument under PARAM_LOYALTYSETID.
     */
    public static BaseFragment newInstance(int loyaltysetid) {
        PointSharingFragment fragment = new PointSharingFragment();
        Bundle args = new Bundle();
        args.putInt(PARAM_LOYALTYSETID, loyaltysetid);
        fragment.setArguments(args);
        return fragment;
    }
}

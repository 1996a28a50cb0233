/*
 * Lists the branches of one brand, showing cached branches at once and refreshing them from the
 * server. preGUI reads the brand from the arguments and calls getData, which loads the per-brand
 * cache and starts a branches request. A successful response replaces the list, writes it back to
 * the cache and rebinds the ListView. Tapping a branch opens a map fragment for that single branch
 * in the middle pane. Because initListView binds only when both the ListView and the data exist,
 * GUI and the response can arrive in either order.
 */
package mobi.ixtevan.merits.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;

import mobi.ixtevan.cache.Cacher;
import mobi.ixtevan.cache.Policy;
import mobi.ixtevan.fooloyalty.comm.json.handlers.BranchesHandler;
import mobi.ixtevan.fooloyalty.comm.json.objects.Branch;
import mobi.ixtevan.fooloyalty.comm.json.objects.Brand;
import mobi.ixtevan.merits.R;
import mobi.ixtevan.merits.adapters.OtherBranchesAdapter;
import mobi.ixtevan.merits.base.BaseFragment;
import mobi.ixtevan.merits.base.BaseFragmentActivity;
import mobi.ixtevan.merits.base.PetitionListener;
import mobi.ixtevan.merits.base.PetitionSilentListener;
import mobi.ixtevan.merits.comm.Petition;
import mobi.ixtevan.merits.utils.CustomHeader;

public class OtherBranchesFragment extends BaseFragment {

    public static final String PARAM_BRAND = "brand";

    private ListView listview;
    private OtherBranchesAdapter mAdapter;
    private Brand brand;
    private int brandid;
    private String branchimage;
    private String branchname;
    private ArrayList<Branch> branches;

    @Override
    public void preGUI(Bundle bundle) {
        super.preGUI(bundle);
        // Requires the brand argument that newInstance sets; without it, the getId call on the
        // next line fails.
        brand = (Brand) getArguments().getSerializable(PARAM_BRAND);
        brandid = brand.getId();
        branchname=brand.getName();
        branchimage=brand.getImage();
        getData();
    }

    private void getData() {
        // The key is per brand: brand id 42 gives "otherbranches-42", so lists of different brands
        // do not overwrite each other.
        branches = (ArrayList<Branch>) Cacher.get().getSerializable("otherbranches-" + brandid, Policy.Factory.AlwaysUseCache());

        p = Petition.getBranches(mContext,""+brandid);
        // With nothing cached, use the visible listener; otherwise refresh silently
        if (branches == null) {
            p.setListener(new PetitionListener(getBaseActivity(),this) {
                @Override
                public void onSuccessfull(Object result) {
                    super.onSuccessfull(result);
                    BranchesHandler handle = (BranchesHandler) result;
                    setBranches(handle);
                }

                // This alert is shown by both listeners, so a failed background refresh also shows
                // it while the cached list stays visible.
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
                    BranchesHandler handle = (BranchesHandler) result;
                    setBranches(handle);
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
     * Caches the server result under the same key that getData reads, so the next visit to this
     * brand starts from this data.
     */
    private void setBranches(BranchesHandler handle) {
        branches = handle.branches;
        Cacher.get().setSerializable("otherbranches-" + brandid, branches);
        initListView();
    }

    /**
     * Creates the adapter once, then only swaps its data. The adapter is attached only if the
     * ListView has none, so a refresh keeps the existing binding.
     */
    private void initListView() {
        if (branches!=null && listview!=null) {
            if (mAdapter==null)
                mAdapter=new OtherBranchesAdapter(mContext,branches,branchimage,branchname);
            else
                mAdapter.setBraches(branches);
            if (listview.getAdapter()==null)
                listview.setAdapter(mAdapter);
        }
    }


    @Override
    public void GUI(Bundle bundle) {
        listview= (ListView) findViewById(R.id.list);
        // Binds cached data right away; a response that arrives later rebinds through setBranches.
        initListView();
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The map fragment takes a list, so the tapped branch is wrapped in a one-item
                // list. position indexes branches, the same list last handed to the adapter.
                ArrayList<Branch> onebranch=new ArrayList<Branch>();
                onebranch.add(branches.get(position));
                // This sets the brand on the branch object held in branches itself, not on a copy.
                onebranch.get(0).setBrand(brand);
                ((BaseFragmentActivity) getActivity()).replaceMiddleFragment(MeritsMapFragment.newInstance(onebranch,true,true));
            }
        });
    }

    @Override
    protected boolean changeHeader() {
        return true;
    }

    @Override
    public int getContentView(Bundle bundle) {
        return R.layout.fragment_other_branches;
    }

    @Override
    protected void prepareHeader(CustomHeader header) {
        header.setTitle(getResources().getString(R.string.branches));
        View left =((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.header_back_left, null);
        header.setCustomLeftView(left);
        setViewListener(left);
        header.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The back button inflated in prepareHeader is handled here as a back press.
            case R.id.backbutton:
               getActivity().onBackPressed();
               break;
        }
    }

    /**
     * Stores the brand as a serializable argument under PARAM_BRAND.
     */
    public static BaseFragment newInstance(Brand brand) {
        OtherBranchesFragment fragment = new OtherBranchesFragment();
        Bundle args = new Bundle();
        args.putSerializable(PARAM_BRAND, brand);
        fragment.setArguments(args);
        return fragment;
    }
}

/*
 * Lists the stores that the server finds in the white-label group for the current
 * StoreSearchCriteria; search replaces the criteria and reloads. Each refresh sets the title from
 * the criteria, shows the loading indicator and asks the server. The reply replaces both the
 * stores array and the adapter's names in the same order, so a tapped row's position indexes the
 * array to get the store id that SystemTabActivity.openStore loads.
 */
package io.dalvimex.snappy.client.main.activity.system_tab;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import io.dalvimex.snappy.R;
import io.dalvimex.snappy.client.model.store.StoreREST;
import io.dalvimex.snappy.util.SnappyRESTClient;
import io.dalvimex.snappy.util.UIUtils;
import io.dalvimex.snappy.util.Utils;

/**
 * The Stores tab: the stores of the white-label group that the server finds for the current
 * {@link StoreSearchCriteria}; a tap opens the store's home.
 */
public class SystemStoresFragment extends SystemBaseTabFragment {
    /**
     * Starts with a null query, so the first title comes from the filter or the plain "stores"
     * branch.
     */
    private StoreSearchCriteria criteria = new StoreSearchCriteria(null);
    private ArrayAdapter<String> adapter;
    /**
     * Kept in the same order as the adapter's rows; it is never null, even before the first reply.
     */
    private StoreREST[] stores = new StoreREST[0];
    private TextView titleView;

    public SystemStoresFragment() {
        super(false);
    }

    @Override
    protected View doViewCreate(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_system_list, container, false);
        titleView = rootView.findViewById(R.id.system_list_title);

        ListView listView = rootView.findViewById(R.id.system_list);
        adapter = new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) ->
                ((SystemTabActivity) requireActivity()).openStore(stores[position].getStoreId()));

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onRefresh(true);
    }

    /** Shows the stores found for these criteria. */
    public void search(StoreSearchCriteria criteria) {
        // Stored even if the view does not exist yet; onRefresh then returns early, and the
        // refresh in onViewCreated uses these criteria later.
        this.criteria = criteria;
        onRefresh(true);
    }

    @Override
    public void onRefresh(boolean clear) {
        if (!isViewInitialized) {
            return;
        }

        // A query takes priority, then the first filter's label, then the plain title; for
        // example, the query "pizza" gives stores_for_query with "pizza" even if filters are set.
        titleView.setText(criteria.query != null ? getString(R.string.stores_for_query, criteria.query)
                : criteria.filters.isEmpty() ? getString(R.string.stores) : getString(R.string.stores_for_filter, getString(criteria.filters.get(0).label)));

        showLoading();
        SnappyRESTClient.searchStores(requireContext(), Utils.getWhiteLabelGroupId(requireContext()), criteria, response -> {
            if (!isViewInitialized) {
                return;
            }
            hideLoading();
            // A null reply becomes an empty array, so the loop adds nothing and no row can index a
            // stale store.
            stores = response == null ? new StoreREST[0] : response;
            adapter.clear();
            for (StoreREST store : stores) {
                adapter.add(store.getName());
            }
        }, error -> {
            if (!isViewInitialized) {
                return;
            }
            hideLoading();
            // After an error, stores and the list keep the previous results.
            UIUtils.showToastError(requireContext(), error, R.string.error_general);
        });
    }
}

package io.dalvimex.snappy.client.main.activity.system_tab;

import io.dalvimex.snappy.R;

import java.util.Arrays;
import java.util.List;

/** What the stores tab asks the server for: a free-text query and the features a store must have. */
public class StoreSearchCriteria {
    public String query;
    public List<StoreSearchFilter> filters;

    public StoreSearchCriteria(String query, StoreSearchFilter... filters) {
        this.query = query;
        this.filters = Arrays.asList(filters);
    }

    /**
     * Each filter names the StoreFeatures field a store must have set, and the word of the home
     * button that filters by it; ordering ahead is ordering for pickup.
     */
    public enum StoreSearchFilter {
        HAS_RESERVATION("cpReservationSupported", R.string.reservation),
        HAS_DELIVERY("deliverySupported", R.string.delivery),
        HAS_TAKEOUT("pickupSupported", R.string.pick_up),
        HAS_ORDER_AHEAD("pickupSupported", R.string.home_order_ahead),
        HAS_LINEUP("lineupSupported", R.string.home_lineup),
        HAS_REWARDS("rewardsSupported", R.string.rewards);

        public final String feature;
        public final int label;

        StoreSearchFilter(String feature, int label) {
            this.feature = feature;
            this.label = label;
        }
    }
}

package io.dalvimex.snappy.client.main.activity.system_tab;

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
     * Each filter names the StoreFeatures field a store must have set; ordering ahead is ordering
     * for pickup.
     */
    public enum StoreSearchFilter {
        HAS_RESERVATION("cpReservationSupported"),
        HAS_DELIVERY("deliverySupported"),
        HAS_TAKEOUT("pickupSupported"),
        HAS_ORDER_AHEAD("pickupSupported"),
        HAS_LINEUP("lineupSupported"),
        HAS_REWARDS("rewardsSupported");

        public final String feature;

        StoreSearchFilter(String feature) {
            this.feature = feature;
        }
    }
}

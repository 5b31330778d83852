package io.dalvimex.snappy.client.model.reward;

import io.dalvimex.snappy.client.model.JsonParcelable;
import io.dalvimex.snappy.client.model.coupon.StoreCouponREST;

import java.util.List;

/**
 * The signed-in customer's points, coupons, punch cards and reward options at one store.
 */
public class CustomerStoreRewardsREST extends JsonParcelable {
    public String storeId;
    public String storeName;
    public int points;
    public List<StoreCouponREST> coupons;
    public List<StorePunchCardREST> punchCards;
    public List<StoreRewardOption> rewardOptions;

    public static final Creator<CustomerStoreRewardsREST> CREATOR = creator(CustomerStoreRewardsREST.class);
}

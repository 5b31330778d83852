package io.dalvimex.snappy.client.model.reward;

import io.dalvimex.snappy.client.model.JsonParcelable;

/**
 * A reward that can be redeemed for pointsCost points.
 */
public class StoreRewardOption extends JsonParcelable {
    public String rewardName;
    public int pointsCost;
    public boolean onlineRedeemable;

    public static final Creator<StoreRewardOption> CREATOR = creator(StoreRewardOption.class);
}

/*
 * Holds a store's feature flags as plain booleans, each false unless set, and joins the two reward
 * flags into one check.
 */
package io.dalvimex.snappy.client.model.store;

/**
 * What a store offers.
 */
public class StoreFeatures {
    public boolean dineInSupported;
    public boolean pickupSupported;
    public boolean deliverySupported;
    public boolean cpReservationSupported;
    public boolean rewardsSupported;
    public boolean punchCardSupported;
    public boolean selfcareGiftcardSupported;
    public boolean selfcareMembershipDepositSupported;
    public boolean serviceRequestSupported;

    public boolean isCpReservationSupported() {
        return cpReservationSupported;
    }

    /**
     * Points rewards or punch cards.
     */
    public boolean hasAnyTypeOfRewards() {
        // Either flag is enough: a store with punch cards but no points still counts as having
        // rewards.
        return rewardsSupported || punchCardSupported;
    }
}

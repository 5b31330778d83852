/*
 * Renders a store's service buttons (dine-in, pickup, delivery, reservation, rewards, gift card,
 * membership) and forwards taps to a single listener. The constructors inflate the layout and wire
 * the click handlers once. setStore then decides per store which buttons are shown and lays the
 * shown ones out in a three-column grid, using two guidelines as the column borders. Taps before
 * setListener are called are ignored. If the store supports none of the buttons, the whole view is
 * hidden.
 */
package io.dalvimex.snappy.client.main.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.constraintlayout.widget.Guideline;

import io.dalvimex.snappy.R;
import io.dalvimex.snappy.client.model.store.StoreREST;

import java.util.ArrayList;
import java.util.List;

public class StoreDiningModeView  extends ConstraintLayout {

    /**
     * One callback per button; each is invoked from that button's click handler, and only when a
     * listener has been set.
     */
    public interface DiningModeViewListener {
        void onDineIn();
        void onDelivery();
        void onPickup();
        void onReservation();
        void onRewards();
        void onGiftCard();
        void onMembership();
        void onBagels();
        void onCatering();
    }

    Guideline guideline1;
    Guideline guideline2;

    View dineInBtn;
    View deliveryBtn;
    View pickupBtn;

    View reservationBtn;
    View rewardsBtn;
    View giftCardBtn;
    View membershipBtn;

    View bagelsBtn;
    View cateringBtn;

    /**
     * Null until setListener is called; every click handler checks it, so taps that arrive earlier
     * do nothing.
     */
    DiningModeViewListener listener;
    public StoreDiningModeView(Context context) {
        super(context);
        init(context);
    }

    public StoreDiningModeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public StoreDiningModeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Runs from every constructor, so the buttons and guidelines are looked up once per instance;
     * setStore relies on these fields being filled.
     */
    private void init(Context context) {
        inflate(context, R.layout.view_store_dining_mode, this);
        guideline1 = findViewById(R.id.guide_line1);
        guideline2 = findViewById(R.id.guide_line2);

        dineInBtn = findViewById(R.id.dining_mode_dine_in);
        deliveryBtn = findViewById(R.id.dining_mode_delivery);
        pickupBtn = findViewById(R.id.dining_mode_pickup);
        reservationBtn = findViewById(R.id.store_home_reservation_button);
        rewardsBtn = findViewById(R.id.store_home_rewards_button);
        giftCardBtn = findViewById(R.id.store_home_giftcard_button);
        membershipBtn = findViewById(R.id.store_home_membership_button);
        bagelsBtn = findViewById(R.id.store_home_bagels_button);
        cateringBtn = findViewById(R.id.store_home_catering_button);
        
        // Dine-in, gift card and membership are null-checked because the inflated layout may lack
        // them; the other buttons are used directly and must exist in the layout.
        if (dineInBtn != null)
            dineInBtn.setOnClickListener(view -> {
                if (listener != null)
                    listener.onDineIn();
            });
        deliveryBtn.setOnClickListener(view -> {
            if (listener != null)
                listener.onDelivery();
        });
        pickupBtn.setOnClickListener(view -> {
            if (listener != null)
                listener.onPickup();
        });
        reservationBtn.setOnClickListener(view -> {
            if (listener != null)
                listener.onReservation();
        });
        rewardsBtn.setOnClickListener(view -> {
            if (listener != null)
                listener.onRewards();
        });

        if (giftCardBtn != null)
            giftCardBtn.setOnClickListener(view -> {
                if (listener != null)
                    listener.onGiftCard();
            });

        if (membershipBtn != null)
            membershipBtn.setOnClickListener(view -> {
                if (listener != null)
                    listener.onMembership();
            });

        bagelsBtn.setOnClickListener(view -> {
            if (listener != null)
                listener.onBagels();
        });

        cateringBtn.setOnClickListener(view -> {
            if (listener != null)
                listener.onCatering();
        });

    }

    /**
     * Replaces any earlier listener; passing null turns all button callbacks off again.
     */
    public void setListener(DiningModeViewListener listener) {
        this.listener = listener;
    }

    /**
     * The order in which buttons are added to the list (dine-in, pickup, delivery, reservation,
     * rewards, gift card, membership) is their order in the grid. Pickup therefore comes before
     * delivery even though the fields are declared the other way round.
     */
    public void setStore(StoreREST store) {
        List<View> list = new ArrayList<>();
        // A missing optional button is skipped entirely, so it neither takes a grid cell nor has
        // its visibility changed.
        if (dineInBtn != null) {
            if (store.isDineInSupported(getContext())) {
                list.add(dineInBtn);
                dineInBtn.setVisibility(View.VISIBLE);
            }
            else
                dineInBtn.setVisibility(View.GONE);
        }
        if (store.isPickupSupported(getContext())) {
            list.add(pickupBtn);
            pickupBtn.setVisibility(View.VISIBLE);
        }
        else
            pickupBtn.setVisibility(View.GONE);
        if (store.isDeliverySupported(getContext())) {
            list.add(deliveryBtn);
            deliveryBtn.setVisibility(View.VISIBLE);
        }
        else
            deliveryBtn.setVisibility(View.GONE);
        if (store.getFeatures().isCpReservationSupported()) {
            list.add(reservationBtn);
            reservationBtn.setVisibility(View.VISIBLE);
        }
        else
            reservationBtn.setVisibility(View.GONE);
        if (store.getFeatures().hasAnyTypeOfRewards()) {
            list.add(rewardsBtn);
            rewardsBtn.setVisibility(View.VISIBLE);
        }
        else
            rewardsBtn.setVisibility(View.GONE);
        if (giftCardBtn != null) {
            if (store.getFeatures().selfcareGiftcardSupported) {
                list.add(giftCardBtn);
                giftCardBtn.setVisibility(View.VISIBLE);
            }
            else
                giftCardBtn.setVisibility(View.GONE);
        }
        if (membershipBtn != null) {
            if (store.getFeatures().selfcareMembershipDepositSupported) {
                list.add(membershipBtn);
                membershipBtn.setVisibility(View.VISIBLE);
            } else
                membershipBtn.setVisibility(View.GONE);
        }

            // Bagels and catering are always hidden here and never join the grid, although their
            // click handlers from init stay attached.
            bagelsBtn.setVisibility(View.GONE);
        cateringBtn.setVisibility(View.GONE);



        // With no supported service the whole view is set to GONE rather than leaving an empty
        // container on screen.
        if (list.isEmpty())
            setVisibility(GONE);
        else {
            setVisibility(VISIBLE);
            if (TextUtils.equals("flavor_one", "flavor_two") || TextUtils.equals("flavor_one", "flavor_three")){
                // do nothing
            }
            else {
                ConstraintSet cs = new ConstraintSet();
                // Cloning copies the current constraints of this layout, so connections not
                // touched below, such as the guidelines' own positions, are kept.
                cs.clone(this);

                // lay out the visible buttons in a three-column grid
                for (int i = 0; i < list.size(); i++) {
                    // With seven visible buttons, index 4 gives row 1 and column 1, and index 6
                    // gives row 2 and column 0.
                    int row = i / 3;
                    int col = i % 3;

                    View view = list.get(i);

                    // Buttons in later rows hang below the first button of the previous row; for
                    // index 4 that is list.get(3). Row height therefore follows the first cell of
                    // each row.
                    if (row == 0)
                        cs.connect(view.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
                    else
                        cs.connect(view.getId(), ConstraintSet.TOP, list.get((row - 1) * 3).getId(), ConstraintSet.BOTTOM);


                    // Column 0 runs from the parent start to guideline1, column 1 between the two
                    // guidelines, and column 2 from guideline2 to the parent end.
                    if (col == 0) {
                        cs.connect(view.getId(), ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);
                        cs.connect(view.getId(), ConstraintSet.END, guideline1.getId(), ConstraintSet.START);
                    } else if (col == 1) {
                        cs.connect(view.getId(), ConstraintSet.START, guideline1.getId(), ConstraintSet.END);
                        cs.connect(view.getId(), ConstraintSet.END, guideline2.getId(), ConstraintSet.START);
                    } else {
                        cs.connect(view.getId(), ConstraintSet.START, guideline2.getId(), ConstraintSet.END);
                        cs.connect(view.getId(), ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END);
                    }
                }

                // Constraints take effect only here; connections made on the ConstraintSet before
                // this call do not change the layout.
                cs.applyTo(this);
            }
        }
    }
}

/*
 * Checks OrderREST's new sub-order. Identical items merge into one line with a summed count, a
 * differing item gets its own line, and deletion works back from the last line. It also checks
 * table-number parsing, and how StoreDiningModeView shows or hides each dining mode from a store's
 * features and settings.
 */
package io.dalvimex.snappy.client.model;

import android.view.View;

import com.google.gson.Gson;

import io.dalvimex.snappy.R;
import io.dalvimex.snappy.client.main.view.StoreDiningModeView;
import io.dalvimex.snappy.client.model.menu.MenuItem;
import io.dalvimex.snappy.client.model.order.OrderItem;
import io.dalvimex.snappy.client.model.order.OrderREST;
import io.dalvimex.snappy.client.model.store.StoreREST;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;

/**
 * The order's sub-order rules and a store's dining modes.
 */
@RunWith(RobolectricTestRunner.class)
public class StoreOrderTest {

    @Test
    public void orderMergesCountsAndDeletesLast() {
        MenuItem combo = OrderItemTest.menu().getItemByCode("combo");
        OrderREST order = new OrderREST("s1");
        order.addOrderItem(new OrderItem(combo, 0));
        order.addOrderItem(new OrderItem(combo, 0));
        // The two identical combos share one line, so the sub-order does not yet hold several
        // combo lines.
        assertFalse(order.hasMultipleItemsInNewSubOrder(combo));
        OrderItem noIce = new OrderItem(combo, 0);
        noIce.setSpecialRequest("no ice");
        order.addOrderItem(noIce);

        // The special request makes noIce differ, so it opens a second line; the item count sums
        // the quantities, 2 plus 1.
        assertEquals(2, order.getNewSubOrder().size());
        assertEquals(3, order.getItemCount());
        assertTrue(order.hasMultipleItemsInNewSubOrder(combo));

        // The first delete removes the last line, noIce, whole; the second leaves a count of one.
        assertTrue(order.deleteLastItem(combo));
        assertEquals(1, order.getNewSubOrder().size());
        assertTrue(order.deleteLastItem(combo));
        assertEquals(1, order.getItemCount());
        // With no tea line there is nothing to delete, and false reports that.
        assertFalse(order.deleteLastItem(OrderItemTest.menu().getItemByCode("tea")));

        try {
            // A non-numeric table number throws and leaves the table unset; a numeric one is kept
            // as text and makes the order dine-in.
            order.setTableNumberManually("A");
            fail();
        } catch (NumberFormatException expected) {
            assertNull(order.getTableNo());
        }
        order.setTableNumberManually("12");
        assertEquals("12", order.getTableNo());
        assertEquals(OrderREST.ORDER_TYPE.DINE_IN, order.getOrderType());
    }

    @Test
    public void diningModesFollowFeaturesAndSettings() {
        StoreREST store = new Gson().fromJson("{'features':{'dineInSupported':true,'pickupSupported':true,'deliverySupported':true},"
                + "'settings':{'cpSettings':{'deliveryEnabled':false},'orderSettings':{'onlinePickupDisabledUntil':"
                + (System.currentTimeMillis() + 60000) + "}}}", StoreREST.class);
        StoreDiningModeView view = new StoreDiningModeView(RuntimeEnvironment.getApplication());

        view.setStore(store);
        assertEquals(View.VISIBLE, view.findViewById(R.id.dining_mode_dine_in).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.dining_mode_pickup).getVisibility());
        // Delivery stays hidden although supported, because cpSettings sets deliveryEnabled to
        // false.
        assertEquals(View.GONE, view.findViewById(R.id.dining_mode_delivery).getVisibility());

        // A pause time of zero lies in the past, so pickup shows again.
        store.settings.orderSettings.onlinePickupDisabledUntil = 0;
        store.features.dineInSupported = false;
        view.setStore(store);
        assertEquals(View.GONE, view.findViewById(R.id.dining_mode_dine_in).getVisibility());
        assertEquals(View.VISIBLE, view.findViewById(R.id.dining_mode_pickup).getVisibility());
    }
}

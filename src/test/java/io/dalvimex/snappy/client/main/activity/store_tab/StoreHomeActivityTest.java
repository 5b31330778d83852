/*
 * Robolectric tests of the store home screen: each test loads a store into the singleton, then
 * builds the home from getCreateIntent with an optional pending action and menu item. The tests
 * check which dining modes and buttons are shown and how they are laid out, and which activity the
 * home starts next, read from the shadow's record of started intents. The helper started opens S3
 * with an action and returns the first intent it starts. The last test follows a dining-mode
 * change from the menu's table label into a chooser and back to the menu.
 */
package io.dalvimex.snappy.client.main.activity.store_tab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import io.dalvimex.snappy.R;
import io.dalvimex.snappy.TestBackend;
import io.dalvimex.snappy.client.main.SnappySingleton;
import io.dalvimex.snappy.client.main.activity.ShoppingCartActivity;
import io.dalvimex.snappy.client.main.activity.menu.StoreMenuActivity;
import io.dalvimex.snappy.client.main.activity.rewards.RedeemableItemsActivity;
import io.dalvimex.snappy.client.main.activity.shoppingcart.ChooseDiningModeActivity;
import io.dalvimex.snappy.client.model.order.OrderREST;
import io.dalvimex.snappy.client.model.store.PendingMenuItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StoreHomeActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestBackend.start();
    }

    /** Makes the store current as the home tab does, then opens its home. */
    private ActivityController<StoreHomeActivity> openStore(String storeId, StoreHomeActivity.PENDING_ACTION action, PendingMenuItem item) throws Exception {
        // The home reads the store the singleton holds, so this store must be loaded before the
        // activity is built.
        TestBackend.loadStore(storeId);
        return Robolectric.buildActivity(StoreHomeActivity.class, StoreHomeActivity.getCreateIntent(app, storeId, action, item)).setup();
    }

    private Intent started(StoreHomeActivity.PENDING_ACTION action, PendingMenuItem item) throws Exception {
        // Each call builds a fresh home on S3, so every pending action is handled by a newly
        // created screen.
        return shadowOf(openStore("S3", action, item).get()).getNextStartedActivity();
    }

    @Test
    public void pickupAndDeliveryStoreShowsOneRowAndOpensReservationAndMenu() throws Exception {
        StoreHomeActivity activity = openStore("S3", null, null).get();
        assertEquals("Snappy Market Street", ((TextView) activity.findViewById(R.id.store_home_name)).getText().toString());
        assertEquals("8 Market Street", ((TextView) activity.findViewById(R.id.store_home_address)).getText().toString());
        int[] row = {R.id.dining_mode_pickup, R.id.dining_mode_delivery, R.id.store_home_reservation_button};
        int[] after = {ConstraintLayout.LayoutParams.PARENT_ID, R.id.guide_line1, R.id.guide_line2};
        // Pickup, delivery and reservation all sit at the top of the parent in one row: pickup
        // starts at the parent's start, and each of the others starts after a guideline, e.g. for
        // i = 1 delivery's startToEnd must be guide_line1.
        for (int i = 0; i < 3; i++) {
            View view = activity.findViewById(row[i]);
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) view.getLayoutParams();
            assertEquals(View.VISIBLE, view.getVisibility());
            assertEquals(ConstraintLayout.LayoutParams.PARENT_ID, params.topToTop);
            assertEquals(after[i], i == 0 ? params.startToStart : params.startToEnd);
        }
        for (int id : new int[]{R.id.dining_mode_dine_in, R.id.store_home_rewards_button, R.id.store_home_giftcard_button,
                R.id.store_home_membership_button, R.id.store_home_bagels_button, R.id.store_home_catering_button}) {
            assertEquals(View.GONE, activity.findViewById(id).getVisibility());
        }
        activity.findViewById(R.id.store_home_reservation_button).performClick();
        // The reservation screen is built from the intent the button started and must show the
        // store's name.
        TextView reservation = Robolectric.buildActivity(ReservationActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get().findViewById(R.id.reservation_store);
        assertEquals("Snappy Market Street", reservation.getText().toString());

        activity.findViewById(R.id.dining_mode_pickup).performClick();
        // Choosing pickup sets the order type before the menu of S3 starts, with M2 as the menu
        // id.
        assertEquals(OrderREST.ORDER_TYPE.PICKUP, SnappySingleton.getOrder().getOrderType());
        Intent menu = shadowOf(activity).getNextStartedActivity();
        assertEquals(StoreMenuActivity.class.getName(), menu.getComponent().getClassName());
        assertEquals("S3", menu.getStringExtra(StoreMenuActivity.INTENT_STORE_ID));
        assertEquals("M2", menu.getStringExtra(StoreMenuActivity.INTENT_MENU_ID));
    }

    @Test
    public void storeOfferingNothingHidesDiningModesAndOpensNoMenu() throws Exception {
        StoreHomeActivity activity = openStore("S4", StoreHomeActivity.PENDING_ACTION.OPEN_MENU, null).get();
        assertEquals(View.GONE, activity.findViewById(R.id.store_home_dining_mode).getVisibility());
        // The store offers no dining mode, so the pending OPEN_MENU starts nothing and shows a
        // load error instead.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(app.getString(R.string.error_loading_store_menu), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pendingActionsReachTheirScreensOnce() throws Exception {
        ActivityController<StoreHomeActivity> controller = openStore("S3", StoreHomeActivity.PENDING_ACTION.OPEN_MENU_ITEM, new PendingMenuItem("S3", "M2", "D3"));
        Intent item = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(StoreMenuActivity.class.getName(), item.getComponent().getClassName());
        assertEquals("M2", item.getStringExtra(StoreMenuActivity.INTENT_MENU_ID));
        assertEquals("D3", item.getStringExtra(StoreMenuActivity.INTENT_MENU_ITEM_ID));
        // Recreating the home must not replay the action it has already handled; this is the
        // "once" in the test name.
        controller.recreate();
        assertNull(shadowOf(controller.get()).getNextStartedActivity());

        assertEquals("M2", started(StoreHomeActivity.PENDING_ACTION.OPEN_MENU, null).getStringExtra(StoreMenuActivity.INTENT_MENU_ID));
        assertEquals(ShoppingCartActivity.class.getName(), started(StoreHomeActivity.PENDING_ACTION.OPEN_SHOPPING_CART, null).getComponent().getClassName());
        StoreHomeActivity home = openStore("S3", StoreHomeActivity.PENDING_ACTION.OPEN_REWARDS, null).get();
        // Rewards need a signed-in user, so the home first starts a login screen and holds the
        // action until the login result arrives.
        Intent login = shadowOf(home).getNextStartedActivity();
        TestBackend.signIn("alice@example.com", "alice123");
        shadowOf(home).receiveResult(login, StoreHomeActivity.RESULT_OK, null);
        // The RESULT_OK result resumes the held action, which opens rewards for S3.
        Intent rewards = shadowOf(home).getNextStartedActivity();
        assertEquals(RedeemableItemsActivity.class.getName(), rewards.getComponent().getClassName());
        assertEquals("S3", rewards.getStringExtra("storeId"));
    }

    @Test
    public void menuTableLabelChoosesAnotherDiningMode() throws Exception {
        StoreHomeActivity home = openStore("S3", null, null).get();
        home.findViewById(R.id.dining_mode_pickup).performClick();
        ActivityController<StoreMenuActivity> menu = Robolectric.buildActivity(StoreMenuActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        TextView table = menu.get().getSupportActionBar().getCustomView().findViewById(R.id.action_bar_store_menu_table);
        assertEquals(app.getString(R.string.pick_up), table.getText().toString());

        table.performClick();
        ChooseDiningModeActivity chooser = Robolectric.buildActivity(ChooseDiningModeActivity.class, shadowOf(menu.get()).getNextStartedActivity()).setup().get();
        // S3 offers no dine-in, so the chooser hides that option.
        assertEquals(View.GONE, chooser.findViewById(R.id.choose_dining_mode_dine_in).getVisibility());
        chooser.findViewById(R.id.choose_dining_mode_delivery).performClick();
        assertTrue(chooser.isFinishing());
        // No result is passed back; the menu updates its table label on resume from the order type
        // the chooser set.
        menu.pause().resume();
        assertEquals(OrderREST.ORDER_TYPE.DELIVERY, SnappySingleton.getOrder().getOrderType());
        assertEquals(app.getString(R.string.delivery), table.getText().toString());
    }
}

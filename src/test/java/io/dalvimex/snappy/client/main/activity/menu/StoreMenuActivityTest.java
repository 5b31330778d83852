/*
 * Robolectric tests drive the store menu screen on a 360x640dp configuration against the test
 * backend. Each test loads a store, opens its first menu through an intent and waits for the
 * category spinner to fill. It then clicks rows and action-bar controls, and it answers each
 * activity the menu starts by hand. Helpers find rows by their visible name, read the cart badge
 * and view texts, take the next activity started for a result and feed a result back, idling the
 * main looper so that posted work runs. The controller and activity fields are set only by open,
 * and every test calls open before it uses any helper.
 */
package io.dalvimex.snappy.client.main.activity.menu;

import static io.dalvimex.snappy.TestBackend.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import io.dalvimex.snappy.R;
import io.dalvimex.snappy.TestBackend;
import io.dalvimex.snappy.client.main.SnappySingleton;
import io.dalvimex.snappy.client.main.activity.SearchActivity;
import io.dalvimex.snappy.client.main.activity.ShoppingCartActivity;
import io.dalvimex.snappy.client.main.activity.itemconfiguration.OrderItemConfigurationActivity;
import io.dalvimex.snappy.client.main.activity.store_tab.DeleteOrderItemActivity;
import io.dalvimex.snappy.client.main.activity.store_tab.StoreMenuDetailActivity;
import io.dalvimex.snappy.client.main.activity.system_tab.ScanStoreQRCodeActivity;
import io.dalvimex.snappy.client.main.activity.system_tab.SystemTabActivity;
import io.dalvimex.snappy.client.model.menu.ItemRelation;
import io.dalvimex.snappy.client.model.menu.MenuItem;
import io.dalvimex.snappy.client.model.menu.RelationType;
import io.dalvimex.snappy.client.model.order.OrderItem;
import io.dalvimex.snappy.client.model.order.OrderREST;
import io.dalvimex.snappy.client.model.order.ScheduleREST;
import io.dalvimex.snappy.client.model.store.StoreREST;
import io.dalvimex.snappy.util.OrderUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Calendar;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StoreMenuActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by open for the current test and null before it, so any helper that reads activity must
     * run after open.
     */
    private ActivityController<StoreMenuActivity> controller;
    private StoreMenuActivity activity;

    @Before
    public void setUp() throws Exception {
        // Runs before each test, so no test depends on another test having started the backend.
        TestBackend.start();
    }

    /** Makes the store current as the store home does, then opens its first menu. */
    private void open(String storeId, String itemId) throws Exception {
        // Must come before the intent is built: the menu id extra is read from the singleton's
        // current store, which is this store only once it is loaded.
        TestBackend.loadStore(storeId);
        // itemId may be null, and it is still put as an extra; with "D2" the first test expects
        // the Lemonade row to come up activated.
        Intent intent = new Intent(app, StoreMenuActivity.class)
                .putExtra(StoreMenuActivity.INTENT_STORE_ID, storeId).putExtra(StoreMenuActivity.INTENT_MENU_ID, SnappySingleton.getStore().menus.get(0).id)
                .putExtra(StoreMenuActivity.INTENT_MENU_ITEM_ID, itemId);
        // setup() takes the activity through create, start and resume, so its views exist when the
        // next line reads it.
        controller = Robolectric.buildActivity(StoreMenuActivity.class, intent).setup();
        activity = controller.get();
        // A filled category spinner is the sign that the menu has loaded; every lookup by row name
        // that follows relies on this wait.
        TestBackend.await(() -> categories().getCount() > 0);
    }

    private Spinner categories() {
        return activity.findViewById(R.id.action_bar_store_menu_category);
    }

    /** All in the view lie on the 360dp screen, texts whole. */
    private static void assertShown(View view) {
        // Children are checked before the view itself, so the first failing descendant fails the
        // assert; for a view that is not a ViewGroup the loop ends at once.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            assertShown(((ViewGroup) view).getChildAt(i));
        }
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        // A view fails when its width is zero, its right edge passes x 360, it can still scroll
        // down, or it is a TextView whose first layout line ends before its text does, e.g. a
        // 20-character label whose first line holds only 12.
        assertTrue(view.getWidth() > 0 && at[0] + view.getWidth() <= 360 && !view.canScrollVertically(1)
                && !(view instanceof TextView && ((TextView) view).getLayout().getLineEnd(0) < ((TextView) view).length()));
    }

    private View row(String name) {
        TextView text = find(activity.getWindow().getDecorView(), name);
        // The found TextView's grandparent is taken as the whole row; the result is null when no
        // text matches, which the language test waits on.
        return text == null ? null : (View) text.getParent().getParent();
    }

    /** Clicks and lets any animation run out. */
    private void click(View view) {
        view.performClick();
        // Advances the main looper clock by one second and runs every task that falls due in that
        // time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private String badge() {
        TextView badge = activity.findViewById(R.id.action_bar_store_menu_cart_badge);
        // A hidden badge reads as "", so an empty cart compares equal to the empty string.
        return badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : "";
    }

    private String text(View parent, int id) {
        // A null parent searches the whole window.
        return ((TextView) (parent == null ? activity.getWindow().getDecorView() : parent).findViewById(id)).getText().toString();
    }

    private Intent started(Class<?> type) {
        // Takes the next start recorded for a result and removes it from the record, so each call
        // sees a later start.
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private void answer(Intent started, int resultCode, Intent data) {
        // The result reaches the menu's onActivityResult; idling afterwards lets whatever it posts
        // run before the test asserts.
        shadowOf(activity).receiveResult(started, resultCode, data);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void opensMenuWithItemsMenuLabelAndTableLabel() throws Exception {
        open("S1", "D2");
        // The item passed as "D2" makes the Lemonade row show as activated.
        assertTrue(row("Lemonade").isActivated());
        // A sold-out item still lists a price, with the sold-out text added at its end.
        assertTrue(text(row("Pasta of the Day"), R.id.menu_item_price).endsWith(app.getString(R.string.sold_out)));
        assertEquals("Menu", text(null, R.id.menu_label));
        // With no table in the order, the table label reads as pick-up.
        assertEquals(app.getString(R.string.pick_up), text(null, R.id.action_bar_store_menu_table));
    }

    @Test
    public void categoryPickerJumpsToEachChosenCategory() throws Exception {
        open("S1", null);
        // The Fries row's grandparent is taken as the scrolling list; position 0 must bring it
        // back to the top.
        View list = (View) row("Fries").getParent().getParent();
        categories().setSelection(2);
        // Idling lets the spinner's selection listener run and scroll the list before it is
        // measured.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(list.getScrollY() > 0 && categories().getSelectedItemPosition() == 2);
        categories().setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, list.getScrollY());
    }

    @Test
    public void addsSimpleItemRefusesSoldOutAndRemoves() throws Exception {
        open("S1", null);
        click(row("Fries").findViewById(R.id.menu_item_add));
        assertEquals("1", badge());
        assertEquals("1", text(row("Fries"), R.id.menu_item_count));
        // Checked after the badge appears, so the wider action bar must still fit the 360dp width
        // with whole texts.
        assertShown(activity.getSupportActionBar().getCustomView());

        click(row("Pasta of the Day").findViewById(R.id.menu_item_add));
        assertEquals(app.getString(R.string.sold_out_error), ShadowToast.getTextOfLatestToast());
        // The refused add leaves the count at 1.
        assertEquals("1", badge());

        click(row("Fries").findViewById(R.id.menu_item_remove));
        // The badge clears at once, but the row count is cleared later, so it is awaited rather
        // than asserted.
        assertEquals("", badge());
        TestBackend.await(() -> text(row("Fries"), R.id.menu_item_count).isEmpty());
    }

    @Test
    public void removingOneOfTwoDifferentEntriesAsksWhich() throws Exception {
        open("S1", null);
        click(row("Classic Burger").findViewById(R.id.menu_item_add));
        // The burger needs configuration, so Add starts the configuration screen instead of adding
        // the item directly.
        Intent started = started(OrderItemConfigurationActivity.class);
        MenuItem burger = SnappySingleton.getStore().getItemByCode("B1");
        // The same started intent is answered twice, which adds two entries of one item that
        // differ only in their special request.
        answer(started, Activity.RESULT_OK, new Intent().putExtra("orderItem", new OrderItem(burger, 0)));
        OrderItem other = new OrderItem(burger, 0);
        other.setSpecialRequest("No onion");
        answer(started, Activity.RESULT_OK, new Intent().putExtra("orderItem", other));
        assertEquals("2", badge());
        click(row("Classic Burger").findViewById(R.id.menu_item_remove));
        // With two different entries of the item in the order, Remove opens a chooser instead of
        // removing one directly.
        Intent delete = started(DeleteOrderItemActivity.class);
        DeleteOrderItemActivity chooser = Robolectric.buildActivity(DeleteOrderItemActivity.class, delete).setup().get();
        ListView entries = chooser.findViewById(R.id.menu_list);
        assertEquals(2, entries.getCount());
        entries.performItemClick(null, 1, 1);
        answer(delete, shadowOf(chooser).getResultCode(), null);
        assertEquals("1", badge());
        // The entry left has an empty special request, so the click at position 1 removed the one
        // that asked for no onion.
        assertEquals("", SnappySingleton.getOrder().getNewSubOrder().get(0).getSpecialRequest());
    }

    @Test
    public void detailAddsTheItemAndCartLeadsToTheStore() throws Exception {
        open("S1", null);
        // Clicking the row itself, not its Add button, opens the item detail.
        click(row("Fries"));
        Intent detail = started(StoreMenuDetailActivity.class);
        StoreMenuDetailActivity screen = Robolectric.buildActivity(StoreMenuDetailActivity.class, detail).setup().get();
        screen.findViewById(R.id.menu_detail_add).performClick();
        // The detail screen's result code is passed back, and that alone adds the item to the
        // order.
        answer(detail, shadowOf(screen).getResultCode(), null);
        assertEquals("1", badge());

        click(activity.findViewById(R.id.action_bar_store_menu_cart_icon));
        Intent cart = started(ShoppingCartActivity.class);
        ShoppingCartActivity cartScreen = Robolectric.buildActivity(ShoppingCartActivity.class, cart).setup().get();
        // One order of fries totals $4.00 in the cart footer.
        assertEquals(app.getString(R.string.shopping_cart_total, "$4.00"), text(cartScreen.getWindow().getDecorView(), R.id.menu_list_footer));
        cartScreen.findViewById(R.id.menu_list_header).performClick();
        answer(cart, shadowOf(cartScreen).getResultCode(), shadowOf(cartScreen).getResultIntent());
        // The cart header's result makes the menu start the system tab with a plain start, not for
        // a result.
        assertEquals(SystemTabActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void searchSelectsTheChosenItem() throws Exception {
        open("S2", null);
        click(activity.findViewById(R.id.action_bar_store_menu_search));
        Intent started = started(SearchActivity.class);
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, started).setup().get();
        // Typing must wait until the list is filled, because the filter runs over the items that
        // have already loaded.
        TestBackend.await(() -> ((ListView) search.findViewById(R.id.menu_list)).getCount() > 0);
        ((EditText) search.findViewById(R.id.menu_list_search)).setText("tea");
        ListView results = search.findViewById(R.id.menu_list);
        // "tea" leaves exactly one match in the S2 menu.
        assertEquals(1, results.getCount());
        results.performItemClick(null, 0, 0);
        answer(started, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        // The pause and resume make the menu recheck its state on resume.
        controller.pause().resume();
        // One language, nothing changed: no rebuild.
        assertTrue(row("Green Tea").isActivated());
    }

    @Test
    public void anotherLanguageRebuildsTheMenuInIt() throws Exception {
        open("S1", null);
        ((Spinner) activity.findViewById(R.id.action_bar_store_menu_language)).setSelection(1);
        // Position 1 of the language spinner is the second language; the rebuilt row is matched by
        // its translated name.
        TestBackend.await(() -> row("Burger classique") != null);
    }

    @Test
    public void callsForServiceWithAndWithoutTableAndCancels() throws Exception {
        TestBackend.signIn("alice@example.com", "alice123");
        open("S1", null);
        View service = activity.findViewById(R.id.action_bar_store_home_service);
        click(service);
        TestBackend.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The call was made without a table, so the dialog asks the user to scan one first.
        assertEquals(app.getString(R.string.error_call_for_service_no_table), shadowOf(dialog).getMessage().toString());
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        // The scanned "S1/12" gives table 12, and the pending call then goes through, which the
        // success toast shows.
        answer(started(ScanStoreQRCodeActivity.class), Activity.RESULT_OK, new Intent().putExtra("qrCodeUrl", "S1/12"));
        TestBackend.await(() -> app.getString(R.string.call_for_service_success).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(app.getString(R.string.table, "12"), text(null, R.id.action_bar_store_menu_table));

        // A second tap while the call is still open cancels it.
        click(service);
        TestBackend.await(() -> app.getString(R.string.cancel_call_for_service_success).equals(ShadowToast.getTextOfLatestToast()));

        // Seated now, a new call is confirmed first.
        click(service);
        // Waits for a dialog other than the first, since the first one stays the latest until a
        // new one is shown.
        TestBackend.await(() -> ShadowAlertDialog.getLatestAlertDialog() != dialog);
        assertEquals(app.getString(R.string.call_for_service_message), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        TestBackend.await(() -> app.getString(R.string.call_for_service_success).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void tableScannedFromTheTableLabelCallsNoService() throws Exception {
        TestBackend.signIn("alice@example.com", "alice123");
        open("S1", null);
        // Pickup is switched off on the store already loaded, and with this set the table label
        // starts the QR scanner.
        SnappySingleton.getStore().getFeatures().pickupSupported = false;
        click(activity.findViewById(R.id.action_bar_store_menu_table));
        answer(started(ScanStoreQRCodeActivity.class), Activity.RESULT_OK, new Intent().putExtra("qrCodeUrl", "S1/12"));
        assertEquals(app.getString(R.string.table, "12"), text(null, R.id.action_bar_store_menu_table));
        // No call is open, so the service button asks to call.
        click(activity.findViewById(R.id.action_bar_store_home_service));
        TestBackend.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(app.getString(R.string.call_for_service_message), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void resumeRebuildsTheMenuTheStoreChanged() throws Exception {
        open("S1", null);
        // Posting to the menu's version path makes the next resume find the menu changed, so it
        // reloads it and shows the refresh toast.
        TestBackend.post("stores/S1/menus/M1/version");
        controller.pause().resume();
        TestBackend.await(() -> app.getString(R.string.menu_refreshed_due_to_expire).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void scheduleAndConfigurationRules() throws Exception {
        open("S1", null);
        StoreREST store = SnappySingleton.getStore();
        // C1 needs configuration and F1 does not.
        assertTrue(OrderUtils.itemNeedConfiguration(store, store.getItemByCode("C1")));
        assertFalse(OrderUtils.itemNeedConfiguration(store, store.getItemByCode("F1")));

        // Fries that contain themselves are looked into only as deep as OrderItem builds them.
        ItemRelation more = new ItemRelation();
        more.type = RelationType.Contains;
        more.menuItemCodes = new String[]{"F1"};
        more.minCardinality = 1;
        // F1 now contains itself with a minimum of one; adding it must still finish and raise the
        // badge to 1.
        store.getItemByCode("F1").relations = Collections.singletonList(more);
        click(row("Fries").findViewById(R.id.menu_item_add));
        assertEquals("1", badge());

        // Only tomorrow: unavailable unless off-hour orders of the type are taken.
        MenuItem item = new MenuItem();
        item.schedule = new ScheduleREST();
        ScheduleREST.TimeRange range = new ScheduleREST.TimeRange();
        // DAY_OF_WEEK runs from 1 (Sunday) to 7, so this gives tomorrow: Sunday 1 % 7 + 1 = 2
        // (Monday), and Saturday 7 % 7 + 1 = 1 (Sunday).
        range.dayOfWeek = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) % 7 + 1;
        range.start = "00:00";
        range.end = "23:59";
        item.schedule.ranges.add(range);
        // With no order type, an item that is scheduled only for tomorrow is unavailable now.
        assertTrue(OrderUtils.itemScheduleUnavailable(item, store, null));
        store.settings.orderSettings.allowOffHourPickup = true;
        assertFalse(OrderUtils.itemScheduleUnavailable(item, store, OrderREST.ORDER_TYPE.PICKUP));
        // Allowing off-hour pickup does not extend to dine-in orders.
        assertTrue(OrderUtils.itemScheduleUnavailable(item, store, OrderREST.ORDER_TYPE.DINE_IN));
    }
}

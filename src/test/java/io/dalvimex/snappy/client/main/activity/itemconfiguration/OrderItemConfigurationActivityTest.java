package io.dalvimex.snappy.client.main.activity.itemconfiguration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import io.dalvimex.snappy.R;
import io.dalvimex.snappy.TestBackend;
import io.dalvimex.snappy.client.main.SnappySingleton;
import io.dalvimex.snappy.client.main.activity.menu.StoreMenuActivity;
import io.dalvimex.snappy.client.model.menu.MenuItem;
import io.dalvimex.snappy.client.model.order.OrderItem;
import io.dalvimex.snappy.client.model.order.OrderREST;
import io.dalvimex.snappy.util.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class OrderItemConfigurationActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestBackend.start();
        Boolean[] loaded = new Boolean[1];
        Utils.loadStoreAndMenusAndChangeContext(app, "S1", success -> loaded[0] = success);
        TestBackend.await(() -> loaded[0] != null);
    }

    /** Opens the first step for a new order item of the menu item, as the menu does. */
    private OrderItemConfigurationActivity open(String code, boolean edit) {
        MenuItem item = SnappySingleton.getStore().getItemByCode(code);
        Intent intent = OrderItemConfigurationActivity.getCreateIntent(app, new OrderItem(item, 0), edit, null,
                OrderREST.ORDER_TYPE.DINE_IN, true, item.description, item.getSchedule(), item.getImageURL(), item.caloriesLabel);
        return Robolectric.buildActivity(OrderItemConfigurationActivity.class, intent).setup().get();
    }

    /** Opens the step the activity started with Next. */
    private static OrderItemConfigurationActivity next(Activity activity) {
        Intent intent = shadowOf(activity).peekNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(OrderItemConfigurationActivity.class, intent).setup().get();
    }

    /** Hands a step's result back to the step that started it. */
    private static void returnTo(Activity parent, Activity child) {
        ShadowActivity shadowChild = shadowOf(child);
        shadowOf(parent).receiveResult(shadowOf(parent).getNextStartedActivityForResult().intent, shadowChild.getResultCode(), shadowChild.getResultIntent());
    }

    /** The shown view with this text. */
    private static TextView find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown()) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void click(Activity activity, String text) {
        find(activity.getWindow().getDecorView(), text).performClick();
        shadowOf(activity.getMainLooper()).idle();
    }

    private static Button action(Activity activity) {
        return activity.findViewById(R.id.order_configuration_action_button);
    }

    @Test
    public void configuredItemFromTheMenuIsAddedWithItsValues() throws Exception {
        Intent intent = new Intent(app, StoreMenuActivity.class)
                .putExtra(StoreMenuActivity.INTENT_STORE_ID, "S1").putExtra(StoreMenuActivity.INTENT_MENU_ID, "M1");
        StoreMenuActivity menu = Robolectric.buildActivity(StoreMenuActivity.class, intent).setup().get();
        TestBackend.await(() -> find(menu.getWindow().getDecorView(), "Classic Burger") != null);
        View row = (View) find(menu.getWindow().getDecorView(), "Classic Burger").getParent().getParent();
        row.findViewById(R.id.menu_item_add).performClick();
        TestBackend.await(() -> shadowOf(menu).peekNextStartedActivityForResult() != null);
        OrderItemConfigurationActivity activity = next(menu);
        click(activity, "Well done");
        click(activity, "Bacon");
        click(activity, "Add to cart");
        returnTo(menu, activity);
        OrderItem item = SnappySingleton.getOrder().getNewSubOrder().get(0);
        assertEquals("B1", item.getCode());
        assertEquals("WELL", item.findAttributeByCode("DONENESS").attrValueList.get(0).getCode());
        assertEquals("BACON", item.findAttributeByCode("TOPPINGS").attrValueList.get(0).getCode());
    }

    @Test
    public void requiredAttributeLeftEmptyKeepsButtonDisabledAndScrollsToIt() {
        OrderItemConfigurationActivity activity = open("B1", false);
        assertEquals("Add to cart", action(activity).getText().toString());
        click(activity, "Cheese");
        assertTrue(find(activity.getWindow().getDecorView(), "Choose at least 1.").isShown());
        click(activity, "Add to cart");
        assertFalse(activity.isFinishing());
        int top = activity.attributeViews.get(2).getTop();
        assertTrue(top > 0);
        assertEquals(top, activity.scrollView.getScrollY());
    }

    @Test
    public void dependentAttributeHidesWhenItsValueIsCleared() {
        OrderItemConfigurationActivity activity = open("B1", false);
        assertNull(find(activity.getWindow().getDecorView(), "Cheddar"));
        click(activity, "Cheese");
        click(activity, "Cheddar");
        click(activity, "Cheese");
        assertNull(find(activity.getWindow().getDecorView(), "Cheddar"));
        click(activity, "Add to cart");
        OrderItem item = shadowOf(activity).getResultIntent().getParcelableExtra("orderItem");
        assertTrue(item.findAttributeByCode("CHEESE_TYPE").attrValueList.isEmpty());
        assertTrue(item.findAttributeByCode("TOPPINGS").attrValueList.isEmpty());
    }

    @Test
    public void valueWhoseDependencyIsUnmetIsHiddenAndUnselected() {
        // Bacon is offered only on a medium burger.
        SnappySingleton.getStore().getItemByCode("B1").attributes.Configurable.get(1).values.get(1).valueDependencies =
                Collections.singletonMap("DONENESS", Collections.singletonList("MEDIUM"));
        OrderItemConfigurationActivity activity = open("B1", false);
        click(activity, "Bacon");
        click(activity, "Well done");
        assertNull(find(activity.getWindow().getDecorView(), "Bacon"));
        click(activity, "Add to cart");
        OrderItem item = shadowOf(activity).getResultIntent().getParcelableExtra("orderItem");
        assertTrue(item.findAttributeByCode("TOPPINGS").attrValueList.isEmpty());
    }

    @Test
    public void childStepsThenDoneReturnTheWholeItemAndBackKeepsTheParentStep() {
        OrderItemConfigurationActivity root = open("C1", true);
        click(root, "Side Salad");
        click(root, "Next");
        OrderItemConfigurationActivity burger = next(root);
        assertEquals("Classic Burger", ((TextView) burger.findViewById(R.id.tool_bar_title)).getText().toString());
        burger.findViewById(R.id.tool_bar_previous).performClick();
        returnTo(root, burger);
        assertFalse(root.isFinishing());

        click(root, "Next");
        burger = next(root);
        click(burger, "Next");
        OrderItemConfigurationActivity salad = next(burger);
        click(salad, "Done");
        assertFalse(salad.isFinishing());
        click(salad, "Ranch");
        click(salad, "Done");
        returnTo(burger, salad);
        returnTo(root, burger);
        assertTrue(root.isFinishing());
        OrderItem item = shadowOf(root).getResultIntent().getParcelableExtra("orderItem");
        OrderItem side = item.findRelationByCode("SIDE").getChildItemList().get(0);
        assertEquals("SAL1", side.getCode());
        assertEquals("RANCH", side.findAttributeByCode("DRESSING").attrValueList.get(0).getCode());
    }

    @Test
    public void quantityNeverGoesBelowOne() {
        OrderItemConfigurationActivity activity = open("B1", false);
        TextView count = find(activity.getWindow().getDecorView(), "1");
        click(activity, "−");
        assertEquals("1", count.getText().toString());
        click(activity, "+");
        assertEquals("2", count.getText().toString());
        click(activity, "−");
        click(activity, "−");
        assertEquals("1", count.getText().toString());
        click(activity, "Add to cart");
        assertEquals(1, ((OrderItem) shadowOf(activity).getResultIntent().getParcelableExtra("orderItem")).getQuantity());
    }

    @Test
    public void soldOutItemShowsSoldOut() {
        OrderItemConfigurationActivity activity = open("P1", false);
        assertEquals("Sold out", action(activity).getText().toString());
        click(activity, "Sold out");
        assertFalse(activity.isFinishing());
    }
}

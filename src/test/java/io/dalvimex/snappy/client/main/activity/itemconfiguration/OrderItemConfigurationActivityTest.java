/*
 * Drives the item configuration steps the way a user does, against store S1, which is loaded
 * before each test. A step is opened either directly, with the intent the menu builds, or by
 * tapping + on menu M1. Steps are activities started for a result. next opens the step an activity
 * started. returnTo hands the child's result code and intent back to the parent through
 * receiveResult, so nested steps must be returned child first. Views are found by their shown
 * text, and click idles the main looper after each tap so the screen is updated before the next
 * lookup.
 */
package io.dalvimex.snappy.client.main.activity.itemconfiguration;

import static io.dalvimex.snappy.TestBackend.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import io.dalvimex.snappy.R;
import io.dalvimex.snappy.TestBackend;
import io.dalvimex.snappy.client.main.SnappySingleton;
import io.dalvimex.snappy.client.main.activity.ShoppingCartActivity;
import io.dalvimex.snappy.client.main.activity.menu.StoreMenuActivity;
import io.dalvimex.snappy.client.model.menu.MenuItem;
import io.dalvimex.snappy.client.model.order.OrderItem;
import io.dalvimex.snappy.client.model.order.OrderREST;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class OrderItemConfigurationActivityTest {

    /**
     * Used to build the step intents and to read string resources.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestBackend.start();
        // The store and its menus must be loaded, because the tests look up items and change them
        // in the loaded store.
        TestBackend.loadStore("S1");
    }

    /** Opens the first step for a new order item of the menu item, as the menu does. */
    private OrderItemConfigurationActivity open(String code, boolean edit) {
        // The item comes from the loaded store, so changes a test makes to it beforehand are what
        // this intent is built from.
        MenuItem item = SnappySingleton.getStore().getItemByCode(code);
        Intent intent = OrderItemConfigurationActivity.getCreateIntent(app, new OrderItem(item, 0), edit, null,
                OrderREST.ORDER_TYPE.DINE_IN, true, item.description, item.getSchedule(), item.getImageURL(), item.caloriesLabel);
        // setup() creates and resumes the step, so its parts are laid out before the first click.
        return Robolectric.buildActivity(OrderItemConfigurationActivity.class, intent).setup().get();
    }

    /** Opens the menu M1 and taps "+" on the item, as a user does; the menu then starts the first step. */
    private static StoreMenuActivity tapPlus(String name) throws Exception {
        // The menu gets its store and menu ids as extras, as the app passes them.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StoreMenuActivity.class)
                .putExtra(StoreMenuActivity.INTENT_STORE_ID, "S1").putExtra(StoreMenuActivity.INTENT_MENU_ID, "M1");
        StoreMenuActivity menu = Robolectric.buildActivity(StoreMenuActivity.class, intent).setup().get();
        // The menu rows come from the server, so the test waits until the item's name is shown.
        TestBackend.await(() -> find(menu.getWindow().getDecorView(), name) != null);
        // The row is the grandparent of the name's text view, which is where its + button is
        // found.
        View row = (View) find(menu.getWindow().getDecorView(), name).getParent().getParent();
        row.findViewById(R.id.menu_item_add).performClick();
        // Peeking leaves the started intent queued, so next can read it and returnTo can later
        // take it.
        TestBackend.await(() -> shadowOf(menu).peekNextStartedActivityForResult() != null);
        return menu;
    }

    /** Opens the step the activity started with Next. */
    private static OrderItemConfigurationActivity next(Activity activity) {
        // Peek, not get, so returnTo can still remove the same request afterwards.
        Intent intent = shadowOf(activity).peekNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(OrderItemConfigurationActivity.class, intent).setup().get();
    }

    /** Hands a step's result back to the step that started it. */
    private static void returnTo(Activity parent, Activity child) {
        ShadowActivity shadowChild = shadowOf(child);
        // getNextStartedActivityForResult removes the request, and receiveResult hands the result
        // to the parent under that request, so each child is returned once.
        shadowOf(parent).receiveResult(shadowOf(parent).getNextStartedActivityForResult().intent, shadowChild.getResultCode(), shadowChild.getResultIntent());
    }

    private static void click(Activity activity, String text) {
        // Fails with a NullPointerException when no shown view has exactly this text.
        find(activity.getWindow().getDecorView(), text).performClick();
        // Runs the work the click posted, so hidden or shown parts and button texts are current
        // for the next find.
        shadowOf(activity.getMainLooper()).idle();
    }

    private static Button action(Activity activity) {
        // The bottom button, which reads Add to cart, Next, Done or Sold out depending on the step
        // and the item.
        return activity.findViewById(R.id.order_configuration_action_button);
    }

    @Test
    public void configuredItemFromTheMenuIsAddedWithItsValues() throws Exception {
        // the same toppings tapped in another order make the same line
        for (String[] toppings : new String[][]{{"Bacon", "Onion"}, {"Onion", "Bacon"}}) {
            // Each pass opens a new menu and a new first step, as two separate taps on + would.
            StoreMenuActivity menu = tapPlus("Classic Burger");
            OrderItemConfigurationActivity activity = next(menu);
            click(activity, "Well done");
            click(activity, toppings[0]);
            click(activity, toppings[1]);
            click(activity, "Add to cart");
            // The menu receives the step's result and adds the item to the order.
            returnTo(menu, activity);
        }
        // The two passes make one line of quantity 2, so toppings tapped in a different order
        // count as the same choices.
        assertEquals(1, SnappySingleton.getOrder().getNewSubOrder().size());
        OrderItem item = SnappySingleton.getOrder().getNewSubOrder().get(0);
        assertEquals(2, item.getQuantity());
        assertEquals("B1", item.getCode());
        // BACON comes first in both passes, so the values are kept in one order whatever order
        // they were tapped in.
        assertEquals("WELL", item.findAttributeByCode("DONENESS").attrValueList.get(0).getCode());
        assertEquals("BACON", item.findAttributeByCode("TOPPINGS").attrValueList.get(0).getCode());
    }

    @Test
    public void requiredAttributeLeftEmptyKeepsButtonDisabledAndScrollsToIt() {
        // Changes the store's own item, so every step opened after this sees the long description.
        MenuItem burger = SnappySingleton.getStore().getItemByCode("B1");
        // a long description puts the parts far below the top of the list they are added to
        burger.description = "Beef patty, lettuce, tomato.\n".repeat(15);
        // Runs once with an image and once without, covering both layouts.
        for (String image : new String[]{"b1.png", null}) {
            burger.imageURL = image;
            OrderItemConfigurationActivity activity = open("B1", false);
            // The button keeps its text while the item is invalid; only its action is held back.
            assertEquals("Add to cart", action(activity).getText().toString());
            // Choosing Cheese makes a required attribute appear, with its error message shown.
            click(activity, "Cheese");
            TextView error = find(activity.getWindow().getDecorView(), "Choose at least 1.");
            // With the required choice missing, the click must not finish the step.
            click(activity, "Add to cart");
            assertFalse(activity.isFinishing());
            // the error is scrolled into view above the button
            int[] at = new int[2];
            int[] button = new int[2];
            error.getLocationOnScreen(at);
            action(activity).getLocationOnScreen(button);
            // The error's top is on screen and its bottom is above the button's top.
            assertTrue(at[1] >= 0 && at[1] + error.getHeight() <= button[1]);
        }
    }

    @Test
    public void mealOfContainedItemsAsksTheirChoicesAndKeepsSharedOnes() throws Exception {
        StoreMenuActivity menu = tapPlus("Salad Meal");
        OrderItemConfigurationActivity meal = next(menu);
        // The meal's first step asks nothing more, so Next moves to the contained salad.
        click(meal, "Next");
        OrderItemConfigurationActivity salad = next(meal);
        // The salad's dressing is required, so Add to cart is refused until Ranch is chosen.
        click(salad, "Add to cart");
        assertFalse(salad.isFinishing());
        click(salad, "Ranch");
        click(salad, "Add to cart");
        // Returning the salad to the meal finishes the meal with the whole item, including the
        // salad's dressing.
        returnTo(meal, salad);
        OrderItem item = shadowOf(meal).getResultIntent().getParcelableExtra("orderItem");
        assertEquals("RANCH", item.findRelationByCode("SALAD").getChildItemList().get(0).findAttributeByCode("DRESSING").attrValueList.get(0).getCode());
        // Extra Sauce is an item of the store's shared menu
        assertEquals("X1", item.findRelationByCode("SAUCE").getChildItemList().get(0).getCode());
    }

    @Test
    public void dependentAttributeHidesWhenItsValueIsCleared() {
        // Cheddar is not shown until Cheese is chosen.
        OrderItemConfigurationActivity activity = open("B1", false);
        assertNull(find(activity.getWindow().getDecorView(), "Cheddar"));
        click(activity, "Cheese");
        click(activity, "Cheddar");
        // Tapping Cheese again clears it, which hides Cheddar and drops it from the item.
        click(activity, "Cheese");
        assertNull(find(activity.getWindow().getDecorView(), "Cheddar"));
        click(activity, "Add to cart");
        OrderItem item = shadowOf(activity).getResultIntent().getParcelableExtra("orderItem");
        assertTrue(item.findAttributeByCode("CHEESE_TYPE").attrValueList.isEmpty());
        // Toppings are empty too, because none were chosen.
        assertTrue(item.findAttributeByCode("TOPPINGS").attrValueList.isEmpty());
    }

    @Test
    public void valueWhoseDependencyIsUnmetIsHiddenAndUnselected() {
        // Bacon is offered only on a medium burger.
        SnappySingleton.getStore().getItemByCode("B1").attributes.Configurable.get(1).values.get(1).valueDependencies =
                Collections.singletonMap("DONENESS", Collections.singletonList("MEDIUM"));
        OrderItemConfigurationActivity activity = open("B1", false);
        click(activity, "Bacon");
        // Well done breaks Bacon's dependency, so Bacon is hidden and its selection is dropped
        // from the item.
        click(activity, "Well done");
        assertNull(find(activity.getWindow().getDecorView(), "Bacon"));
        click(activity, "Add to cart");
        OrderItem item = shadowOf(activity).getResultIntent().getParcelableExtra("orderItem");
        assertTrue(item.findAttributeByCode("TOPPINGS").attrValueList.isEmpty());
    }

    @Test
    public void childStepsThenDoneReturnTheWholeItemAndBackKeepsTheParentStep() {
        // the preselected side is sold out: its slot starts empty and in error
        SnappySingleton.getStore().getItemByCode("F1").outOfStock = true;
        // The combo C1 is opened in edit mode, so the last step reads Done.
        OrderItemConfigurationActivity root = open("C1", true);
        click(root, "Next");
        // Next is refused while the side slot is empty, so no child step is started.
        assertNull(shadowOf(root).peekNextStartedActivityForResult());
        click(root, "Side Salad");
        click(root, "Next");
        OrderItemConfigurationActivity burger = next(root);
        // The child step's toolbar shows the contained item's name.
        assertEquals("Classic Burger", ((TextView) burger.findViewById(R.id.tool_bar_title)).getText().toString());
        burger.findViewById(R.id.tool_bar_previous).performClick();
        returnTo(root, burger);
        // Going back from the child returns to the combo step without finishing it.
        assertFalse(root.isFinishing());

        click(root, "Next");
        burger = next(root);
        click(burger, "Bacon");
        click(burger, "Next");
        OrderItemConfigurationActivity salad = next(burger);
        // Done is refused while the salad's required dressing is missing.
        click(salad, "Done");
        assertFalse(salad.isFinishing());
        click(salad, "Ranch");
        click(salad, "Done");
        // The salad is returned to the burger before the burger is returned to the combo, in the
        // order the steps were opened.
        returnTo(burger, salad);
        returnTo(root, burger);
        // Once the last child returns with Done, the combo step finishes with the whole item.
        assertTrue(root.isFinishing());
        OrderItem item = shadowOf(root).getResultIntent().getParcelableExtra("orderItem");
        OrderItem side = item.findRelationByCode("SIDE").getChildItemList().get(0);
        assertEquals("SAL1", side.getCode());
        assertEquals("RANCH", side.findAttributeByCode("DRESSING").attrValueList.get(0).getCode());
        // the cart charges Bacon on the combo's burger
        SnappySingleton.getOrder().addOrderItem(item);
        ShoppingCartActivity cart = Robolectric.buildActivity(ShoppingCartActivity.class).setup().get();
        // The cart total is formatted through the same string resource the cart uses.
        assertEquals(app.getString(R.string.shopping_cart_total, "$18.00"), ((TextView) cart.findViewById(R.id.menu_list_footer)).getText().toString());
    }

    @Test
    public void quantityNeverGoesBelowOne() {
        OrderItemConfigurationActivity activity = open("B1", false);
        // The quantity view is found by its starting text, 1, before anything is tapped.
        TextView count = find(activity.getWindow().getDecorView(), "1");
        // The minus button's text is the minus sign, not a hyphen, so the exact character is
        // needed to find it.
        click(activity, "−");
        assertEquals("1", count.getText().toString());
        click(activity, "+");
        assertEquals("2", count.getText().toString());
        click(activity, "−");
        click(activity, "−");
        // Going from 2 down twice stops at 1.
        assertEquals("1", count.getText().toString());
        click(activity, "Add to cart");
        // The item given back keeps quantity 1, not a lower number.
        assertEquals(1, ((OrderItem) shadowOf(activity).getResultIntent().getParcelableExtra("orderItem")).getQuantity());
    }

    @Test
    public void soldOutItemShowsSoldOut() {
        // P1 is out of stock in the loaded store, so its button reads Sold out.
        OrderItemConfigurationActivity activity = open("P1", false);
        assertEquals("Sold out", action(activity).getText().toString());
        click(activity, "Sold out");
        // Tapping Sold out does not finish the step, so nothing is added.
        assertFalse(activity.isFinishing());
    }
}

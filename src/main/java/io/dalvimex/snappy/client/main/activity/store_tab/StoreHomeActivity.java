/*
 * Shows the current store from SnappySingleton and routes its dining-mode buttons. A dining mode
 * sets the order type and opens a menu, while rewards, gift card and membership first require a
 * signed-in user. An optional pending action from the intent runs once, on first creation, opening
 * a menu, an item, the cart or rewards on top. Login starts for a result under a per-button
 * request code, and onActivityResult re-runs that same button when login returns RESULT_OK.
 */
package io.dalvimex.snappy.client.main.activity.store_tab;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import io.dalvimex.snappy.R;
import io.dalvimex.snappy.client.main.SnappySingleton;
import io.dalvimex.snappy.client.main.activity.ShoppingCartActivity;
import io.dalvimex.snappy.client.main.activity.login.SpeedLoginActivity;
import io.dalvimex.snappy.client.main.activity.menu.StoreMenuActivity;
import io.dalvimex.snappy.client.main.activity.rewards.RedeemableItemsActivity;
import io.dalvimex.snappy.client.main.activity.rewards.SelfcareGiftCardActivity;
import io.dalvimex.snappy.client.main.activity.rewards.SelfcareMembershipDepositActivity;
import io.dalvimex.snappy.client.main.view.StoreDiningModeView;
import io.dalvimex.snappy.client.model.order.OrderREST;
import io.dalvimex.snappy.client.model.store.PendingMenuItem;
import io.dalvimex.snappy.client.model.store.StoreREST;
import io.dalvimex.snappy.util.ImageLoader;
import io.dalvimex.snappy.util.Utils;

/**
 * The current store's home: name, logo, address and dining modes. The store must already be
 * current (Utils.loadStoreAndMenusAndChangeContext).
 */
public class StoreHomeActivity extends AppCompatActivity implements StoreDiningModeView.DiningModeViewListener {

    /** What to open on top of the store home on arrival. */
    public enum PENDING_ACTION {
        /**
         * Passed as a Serializable extra and read back in runPendingAction.
         */
        OPEN_MENU, OPEN_MENU_ITEM, OPEN_SHOPPING_CART, OPEN_REWARDS
    }

    //region CONSTANTS
    private static final String INTENT_STORE_ID = "storeId";
    private static final String INTENT_PENDING_ACTION = "pendingAction";
    private static final String INTENT_PENDING_MENU_ITEM = "pendingMenuItem";
    /** Login before gift card and membership, as on the home tab, and before rewards. */
    private static final int REQUEST_LOGIN_GIFT_CARD = 65;
    /**
     * The three codes must differ so onActivityResult knows which button to run again.
     */
    private static final int REQUEST_LOGIN_MEMBERSHIP = 66;
    private static final int REQUEST_LOGIN_REWARDS = 67;
    //endregion

    //region CLASS VARIABLES
    private String storeId;
    /**
     * Taken from the singleton, not loaded here; storeId from the intent is only passed on to
     * child screens.
     */
    private StoreREST store;
    //endregion

    //region CREATE INTENT
    /** The action and the item may be null; the item is read for OPEN_MENU_ITEM only. */
    public static Intent getCreateIntent(Context context, String storeId, PENDING_ACTION pendingAction, PendingMenuItem pendingMenuItem) {
        Intent intent = new Intent(context, StoreHomeActivity.class);
        intent.putExtra(INTENT_STORE_ID, storeId);
        intent.putExtra(INTENT_PENDING_ACTION, pendingAction);
        intent.putExtra(INTENT_PENDING_MENU_ITEM, pendingMenuItem);
        return intent;
    }
    //endregion

    //region ONCREATE
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_home);

        storeId = getIntent().getStringExtra(INTENT_STORE_ID);
        store = SnappySingleton.getStore();

        ((TextView) findViewById(R.id.store_home_name)).setText(store.getName());
        ((TextView) findViewById(R.id.store_home_address)).setText(store.address);
        // food_no_image is passed as the default image for the logo.
        ImageLoader.loadImage(this, findViewById(R.id.store_home_logo), store.getLogoUrl(), R.drawable.food_no_image);

        StoreDiningModeView diningModeView = findViewById(R.id.store_home_dining_mode);
        diningModeView.setListener(this);
        diningModeView.setStore(store);

        // Not again when recreated.
        if (savedInstanceState == null) {
            // Skipped when savedInstanceState exists, so a rotation does not reopen the menu or
            // cart a second time.
            runPendingAction();
        }
    }
    //endregion

    //region PENDING ACTION
    private void runPendingAction() {
        PENDING_ACTION pendingAction = (PENDING_ACTION) getIntent().getSerializableExtra(INTENT_PENDING_ACTION);
        // No extra means no action, and the home is simply shown.
        if (pendingAction == null) return;
        switch (pendingAction) {
            case OPEN_MENU:
                openMenu(null);
                break;
            case OPEN_MENU_ITEM:
                // The item may still be null here, which behaves exactly as OPEN_MENU.
                openMenu(getIntent().getParcelableExtra(INTENT_PENDING_MENU_ITEM));
                break;
            case OPEN_SHOPPING_CART:
                startActivity(ShoppingCartActivity.getCreateIntent(this, true));
                break;
            case OPEN_REWARDS:
                // Goes through the same login check as the button.
                onRewards();
                break;
        }
    }

    /**
     * The item's menu at the item; the store's first menu when the item names none this store has.
     * A store without menus stays on its home with an error.
     */
    private void openMenu(PendingMenuItem item) {
        String menuId = item == null ? null : item.menuId;
        // Unless getMenu finds a menu for the id (null included), the first menu is used. The
        // item's productId is still passed along with that first menu's id.
        if (store.getMenu(menuId) == null) {
            if (Utils.isEmpty(store.menus)) {
                Toast.makeText(this, R.string.error_loading_store_menu, Toast.LENGTH_LONG).show();
                return;
            }
            menuId = store.menus.get(0).id;
        }
        Intent intent = new Intent(this, StoreMenuActivity.class);
        intent.putExtra(StoreMenuActivity.INTENT_STORE_ID, storeId);
        intent.putExtra(StoreMenuActivity.INTENT_MENU_ID, menuId);
        // Null when the whole menu is opened.
        intent.putExtra(StoreMenuActivity.INTENT_MENU_ITEM_ID, item == null ? null : item.productId);
        startActivity(intent);
        // The slide animation applies to the start just above.
        overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
    }
    //endregion

    //region DINING MODE LISTENER
    private void openMenuFor(OrderREST.ORDER_TYPE orderType) {
        // The type is set before the menu starts so the menu sees the chosen mode.
        SnappySingleton.getOrder().setOrderType(orderType);
        openMenu(null);
    }

    @Override
    public void onDineIn() {
        openMenuFor(OrderREST.ORDER_TYPE.DINE_IN);
    }

    @Override
    public void onDelivery() {
        openMenuFor(OrderREST.ORDER_TYPE.DELIVERY);
    }

    @Override
    public void onPickup() {
        openMenuFor(OrderREST.ORDER_TYPE.PICKUP);
    }

    @Override
    public void onReservation() {
        // Without a "reservation" extra: a new one.
        startActivity(new Intent(this, ReservationActivity.class).putExtra("storeId", storeId));
    }

    @Override
    public void onRewards() {
        if (isSignedIn(REQUEST_LOGIN_REWARDS)) {
            startActivity(new Intent(this, RedeemableItemsActivity.class).putExtra("storeId", storeId));
        }
    }

    @Override
    public void onGiftCard() {
        if (isSignedIn(REQUEST_LOGIN_GIFT_CARD)) {
            // getCreateIntent ignores the true flag.
            startActivity(SelfcareGiftCardActivity.getCreateIntent(this, storeId, true));
        }
    }

    @Override
    public void onMembership() {
        if (isSignedIn(REQUEST_LOGIN_MEMBERSHIP)) {
            startActivity(SelfcareMembershipDepositActivity.getCreateIntent(this, storeId, true));
        }
    }

    @Override
    public void onBagels() {
        // StoreDiningModeView.setStore always hides this button.
    }

    @Override
    public void onCatering() {
        String url = getString(R.string.catering_url);
        // An empty catering_url resource makes this button do nothing.
        if (!TextUtils.isEmpty(url)) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
    }
    //endregion

    //region LOGIN
    /** False while signed out, after starting the login; its success runs the button again (onActivityResult). */
    private boolean isSignedIn(int requestCode) {
        if (SnappySingleton.getUser() == null) {
            // Returns false at once; the button's action continues in onActivityResult.
            startActivityForResult(new Intent(this, SpeedLoginActivity.class), requestCode);
            return false;
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed login does nothing.
        if (resultCode != RESULT_OK) return;
        // The re-run handler checks sign-in again, so if getUser is still null the login opens
        // once more.
        if (requestCode == REQUEST_LOGIN_REWARDS) {
            onRewards();
        } else if (requestCode == REQUEST_LOGIN_GIFT_CARD) {
            onGiftCard();
        } else if (requestCode == REQUEST_LOGIN_MEMBERSHIP) {
            onMembership();
        }
    }
    //endregion
}

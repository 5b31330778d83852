/*
 * Shows one item of the current store, looked up by code from the "menuItemId" extra, and adds it
 * to the order on request. OrderUtils.addMenuItemToOrder either adds it directly or asks for
 * configuration. In the second case OrderItemConfigurationActivity starts for a result, and the
 * configured item it returns is added in onActivityResult. Either path ends with RESULT_OK and
 * finish.
 */
package io.dalvimex.snappy.client.main.activity.store_tab;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import io.dalvimex.snappy.R;
import io.dalvimex.snappy.client.main.SnappySingleton;
import io.dalvimex.snappy.client.main.activity.itemconfiguration.OrderItemConfigurationActivity;
import io.dalvimex.snappy.client.model.menu.MenuItem;
import io.dalvimex.snappy.client.model.order.OrderItem;
import io.dalvimex.snappy.client.model.order.OrderREST;
import io.dalvimex.snappy.client.model.store.StoreREST;
import io.dalvimex.snappy.util.ImageLoader;
import io.dalvimex.snappy.util.OrderUtils;
import io.dalvimex.snappy.util.SnappyActivity;
import io.dalvimex.snappy.util.UIUtils;
import io.dalvimex.snappy.util.Utils;

/**
 * One item of the current store's menu (extra "menuItemId"): image, name, description and price.
 * Its add button adds the item as the menu does, through the configuration screen when needed.
 */
public class StoreMenuDetailActivity extends SnappyActivity {
    /**
     * Only this request code is handled in onActivityResult.
     */
    private static final int REQUEST_ORDER_ITEM_CONFIGURATION = 26;

    //region LIFECYCLE
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_menu_detail);
        StoreREST store = SnappySingleton.getStore();
        MenuItem item = store == null ? null : store.getItemByCode(getIntent().getStringExtra("menuItemId"));
        // With no store or an unknown code, a toast shows and the screen stays open with an empty
        // layout and no add button wired.
        if(item == null){
            Toast.makeText(this, R.string.error_general, Toast.LENGTH_SHORT).show();
            return;
        }
        ImageLoader.loadImage(this, (ImageView) findViewById(R.id.menu_detail_image), item.getImageURL(), R.drawable.food_no_image);
        ((TextView) findViewById(R.id.menu_detail_name)).setText(item.name);
        ((TextView) findViewById(R.id.menu_detail_description)).setText(item.description);
        ((TextView) findViewById(R.id.menu_detail_price)).setText(UIUtils.getPriceString(item.price, Utils.getLocaleFromString(store.locale)));
        findViewById(R.id.menu_detail_add).setOnClickListener(v -> addToOrder(store, item));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent){
        super.onActivityResult(requestCode, resultCode, intent);
        OrderREST order = getOrder();
        // A cancelled configuration, a missing intent or no current order leaves the order
        // unchanged and the screen open.
        if(requestCode == REQUEST_ORDER_ITEM_CONFIGURATION && resultCode == RESULT_OK && intent != null && order != null){
            // The configured item comes back as a Parcelable extra, so a rebuilt object is added,
            // not the OrderItem created in onItemNeedsConfiguration.
            order.addOrderItem(intent.getParcelableExtra(OrderItemConfigurationActivity.INTENT_ORDER_ITEM_KEY));
            onAdded();
        }
    }
    //endregion

    private void addToOrder(StoreREST store, MenuItem item){
        OrderREST order = getOrder();
        // With no order, the tap does nothing.
        if(order == null) return;
        OrderUtils.addMenuItemToOrder(this, store, order, item, false, new OrderUtils.AddOrderItemCallback() {
            @Override
            public void onItemAdded(boolean added){
                // Finishes whatever the added flag says.
                onAdded();
            }

            @Override
            public void onItemNeedsConfiguration(){
                // A fresh OrderItem of the item, with the order's current type, opens the
                // configuration screen.
                Intent intent = OrderItemConfigurationActivity.getCreateIntent(StoreMenuDetailActivity.this, new OrderItem(item, 0), false, null,
                        order.getOrderType(), true, item.description, item.getSchedule(), item.getImageURL(), item.caloriesLabel);
                startActivityForResult(intent, REQUEST_ORDER_ITEM_CONFIGURATION);
            }

            @Override
            public void onError(String error){
                // On error the message shows and the user stays on the detail screen.
                Toast.makeText(StoreMenuDetailActivity.this, error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /** Back to the menu, which refreshes its counts on any result. */
    private void onAdded(){
        setResult(RESULT_OK);
        finish();
    }
}

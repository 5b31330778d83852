/*
 * Lists the lines of the order's new sub-order with their computed prices, and shows their sum.
 * onCreate reads the current store from SnappySingleton and the order from getOrder, sets up the
 * store button, then prices each line through linePrice. linePrice looks up the menu price by the
 * line's code and adds attributePrice, a recursive sum of the chosen attribute values on the line
 * and its children. Every amount is formatted with the store's locale.
 */
package io.dalvimex.snappy.client.main.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Locale;

import io.dalvimex.snappy.R;
import io.dalvimex.snappy.client.main.SnappySingleton;
import io.dalvimex.snappy.client.model.menu.MenuItem;
import io.dalvimex.snappy.client.model.order.OrderItem;
import io.dalvimex.snappy.client.model.order.OrderItemAttribute;
import io.dalvimex.snappy.client.model.order.OrderItemAttributeValue;
import io.dalvimex.snappy.client.model.order.OrderREST;
import io.dalvimex.snappy.client.model.store.StoreREST;
import io.dalvimex.snappy.util.SnappyActivity;
import io.dalvimex.snappy.util.UIUtils;
import io.dalvimex.snappy.util.Utils;

/**
 * The current order's lines with quantities and prices, and its total. The store's name is a
 * button that returns RESULT_OK with "storeId".
 */
public class ShoppingCartActivity extends SnappyActivity {
    /** Set when the cart opens on top of the store home; the store button is then left out. */
    private static final String INTENT_FROM_HOME = "fromHome";

    /**
     * fromHome is read back in onCreate to hide the store button.
     */
    public static Intent getCreateIntent(Context context, boolean fromHome){
        Intent intent = new Intent(context, ShoppingCartActivity.class);
        intent.putExtra(INTENT_FROM_HOME, fromHome);
        return intent;
    }

    /**
     * The chosen storeId arrives in the caller's onActivityResult under requestCode.
     */
    public static void showShoppingCart(Activity activity, int requestCode, boolean fromHome){
        activity.startActivityForResult(getCreateIntent(activity, fromHome), requestCode);
    }

    //region LIFECYCLE
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu_list);
        setTitle(R.string.shopping_cart_title);
        StoreREST store = SnappySingleton.getStore();
        OrderREST order = getOrder();
        // Without a current store or order the screen stays empty, with only the title set.
        if(store == null || order == null) return;

        Button storeButton = findViewById(R.id.menu_list_header);
        storeButton.setText(store.getName());
        // Defaults to false, so an intent without the extra shows the button.
        storeButton.setVisibility(getIntent().getBooleanExtra(INTENT_FROM_HOME, false) ? View.GONE : View.VISIBLE);
        storeButton.setOnClickListener(v -> {
            Intent data = new Intent();
            data.putExtra("storeId", store.getStoreId());
            setResult(RESULT_OK, data);
            finish();
        });

        // The store's locale string is turned into a Locale once and used for every price on the
        // screen.
        Locale locale = Utils.getLocaleFromString(store.locale);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        // Sum of the line prices as shown, each already multiplied by its quantity.
        double total = 0;
        // Each line of the new sub-order adds one row, in the sub-order's order.
        for(OrderItem line : order.getNewSubOrder()){
            double price = linePrice(store, line);
            total += price;
            adapter.add(getString(R.string.shopping_cart_line, line.getQuantity(), line.getName(), UIUtils.getPriceString(price, locale)));
        }
        ((ListView) findViewById(R.id.menu_list)).setAdapter(adapter);
        TextView totalView = findViewById(R.id.menu_list_footer);
        totalView.setVisibility(View.VISIBLE);
        totalView.setText(getString(R.string.shopping_cart_total, UIUtils.getPriceString(total, locale)));
    }
    //endregion

    /** The menu price of the item plus the attribute prices, times the quantity. */
    private static double linePrice(StoreREST store, OrderItem line){
        // An item not found on the menu counts as price 0, so only its attribute prices remain.
        MenuItem item = store.getItemByCode(line.getCode());
        // Example: item 4.00, attribute values 0.50, quantity 2 gives (4.00 + 0.50) * 2 = 9.00;
        // the menu prices of child items are not added, only their attribute prices.
        return ((item == null ? 0 : item.price) + attributePrice(line)) * line.getQuantity();
    }

    /** The prices of the values chosen on the item and on its children at every depth. */
    private static double attributePrice(OrderItem item){
        double price = 0;
        // Value prices are summed once per line here; the quantity is applied afterwards by
        // linePrice.
        for(OrderItemAttribute attribute : item.getItemAttributeList()){
            for(OrderItemAttributeValue value : attribute.attrValueList){
                price += value.getPrice();
            }
        }
        // A child's own quantity is not applied; its value prices count once per unit of the top
        // line.
        for(OrderItem child : item.getChildItemList()){
            price += attributePrice(child);
        }
        return price;
    }
}

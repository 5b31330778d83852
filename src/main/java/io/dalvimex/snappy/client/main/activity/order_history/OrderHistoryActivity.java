/*
 * Loads the user's past orders and shows each as a text row of id, store, status and total. A tap
 * either finishes with the unpaid order's store id or opens OrderHistoryDetailActivity for result.
 * A detail screen that returns RESULT_OK with data closes this list too, handing the same intent
 * back to this screen's caller.
 */
package io.dalvimex.snappy.client.main.activity.order_history;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import io.dalvimex.snappy.R;
import io.dalvimex.snappy.client.model.order.OrderHistoryREST;
import io.dalvimex.snappy.util.SnappyRESTClient;
import io.dalvimex.snappy.util.UIUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The user's past orders. A tap on an unpaid one returns RESULT_OK with "switchStoreId" (its
 * store); another opens its detail, whose result is passed on.
 */
public class OrderHistoryActivity extends AppCompatActivity {
    public static final String INTENT_SWITCH_STORE_ID = "switchStoreId";
    /**
     * Lets onActivityResult tell the detail screen's result apart from others.
     */
    private static final int REQUEST_ORDER_DETAIL = 47;

    //region ONCREATE
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_system_list);
        ((TextView) findViewById(R.id.system_list_title)).setText(R.string.order_history_title);

        // The list and its tap handling are only set up when the request succeeds; on error the
        // screen stays empty behind the toast.
        SnappyRESTClient.getOrderHistory(this, SnappyRESTClient.callback(this::showOrders,
                error -> UIUtils.showToastError(this, error, R.string.error_general)));
    }
    //endregion

    private void showOrders(OrderHistoryREST[] orders) {
        List<String> labels = new ArrayList<>();
        for (OrderHistoryREST order : orders) {
            // Each label is two lines; for example displayId 1042 starts the first line with
            // "#1042 " before the store name, and the price is formatted for Locale.CANADA.
            labels.add("#" + order.displayId + " " + order.storeName + "\n"
                    + getString(R.string.order_history_status, order.orderStatus) + " · "
                    + UIUtils.getPriceString(order.total, Locale.CANADA));
        }
        ListView list = findViewById(R.id.system_list);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, labels));
        list.setOnItemClickListener((parent, view, position, id) -> {
            // The position indexes the array directly, since labels were added in the same order.
            OrderHistoryREST order = orders[position];
            // The status is compared as the exact, case-sensitive string "UNPAID".
            if ("UNPAID".equals(order.orderStatus)) {
                setResult(RESULT_OK, new Intent().putExtra(INTENT_SWITCH_STORE_ID, order.storeId));
                finish();
            } else {
                Intent intent = new Intent(this, OrderHistoryDetailActivity.class);
                intent.putExtra(OrderHistoryDetailActivity.INTENT_ORDER_ID, order.orderId);
                intent.putExtra(OrderHistoryDetailActivity.INTENT_DISPLAY_ID, order.displayId);
                // Started for result so that the detail screen's open-cart choice can travel back
                // through this screen.
                startActivityForResult(intent, REQUEST_ORDER_DETAIL);
            }
        });
    }

    //region ACTIVITY RESULT
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled detail or one without data leaves the list open.
        if (requestCode == REQUEST_ORDER_DETAIL && resultCode == RESULT_OK && data != null) {
            // The detail's intent, carrying the switch store id, is passed on unchanged.
            setResult(RESULT_OK, data);
            finish();
        }
    }
    //endregion
}

/*
 * Fetches one order by the "orderId" extra and writes it out as a single text body, with "#" and
 * the "displayId" extra as the title. The title is set before the request, so it shows even if
 * loading fails. An unpaid order reveals an action button whose result goes back through
 * OrderHistoryActivity, which forwards it.
 */
package io.dalvimex.snappy.client.main.activity.order_history;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import io.dalvimex.snappy.R;
import io.dalvimex.snappy.client.model.order.OrderHistoryREST;
import io.dalvimex.snappy.util.SnappyRESTClient;
import io.dalvimex.snappy.util.UIUtils;

import java.util.Locale;

/**
 * Shows a past order ("orderId", "displayId"; "storeImage" is not needed): its lines, total and
 * status. An unpaid order has a button that returns RESULT_OK with "switchStoreId", its store.
 */
public class OrderHistoryDetailActivity extends AppCompatActivity {
    public static final String INTENT_ORDER_ID = "orderId";
    public static final String INTENT_DISPLAY_ID = "displayId";

    //region ONCREATE
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screens_detail);

        ((TextView) findViewById(R.id.screens_detail_title)).setText("#" + getIntent().getStringExtra(INTENT_DISPLAY_ID));

        // Nothing but the title appears until this request succeeds; on error a toast is shown and
        // the body stays as the layout left it.
        SnappyRESTClient.getOrder(this, getIntent().getStringExtra(INTENT_ORDER_ID), this::showOrder,
                error -> UIUtils.showToastError(this, error, R.string.error_general));
    }
    //endregion

    private void showOrder(OrderHistoryREST order) {
        // The body starts with the store name and a blank line, then one line per order item.
        StringBuilder body = new StringBuilder(order.storeName).append("\n\n");
        for (OrderHistoryREST.Line line : order.items) {
            // Each item line reads quantity, "×", name, then the line's price as given by the
            // server, for example "2 × Name" followed by the price.
            body.append(line.quantity).append(" × ").append(line.name).append("  ")
                    .append(UIUtils.getPriceString(line.price, Locale.CANADA)).append("\n");
        }
        // The total and the status follow after a blank line.
        body.append("\n").append(getString(R.string.shopping_cart_total, UIUtils.getPriceString(order.total, Locale.CANADA)))
                .append("\n").append(getString(R.string.order_history_status, order.orderStatus));
        ((TextView) findViewById(R.id.screens_detail_body)).setText(body);

        // Only the exact status "UNPAID" reveals the open-cart button.
        if ("UNPAID".equals(order.orderStatus)) {
            Button openCart = findViewById(R.id.screens_detail_action);
            openCart.setText(R.string.order_history_open_cart);
            openCart.setVisibility(View.VISIBLE);
            openCart.setOnClickListener(v -> {
                // Uses OrderHistoryActivity's key, so the list can pass this intent to its own
                // caller unchanged.
                setResult(RESULT_OK, new Intent().putExtra(OrderHistoryActivity.INTENT_SWITCH_STORE_ID, order.storeId));
                finish();
            });
        }
    }
}

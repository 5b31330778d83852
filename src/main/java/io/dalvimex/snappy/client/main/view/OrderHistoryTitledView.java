/*
 * Shows the first order that the order-history call returns.
 */
package io.dalvimex.snappy.client.main.view;

import android.content.Context;
import android.util.AttributeSet;

import io.dalvimex.snappy.R;
import io.dalvimex.snappy.client.model.order.OrderHistoryREST;
import io.dalvimex.snappy.util.SnappyRESTClient;

/** The signed-in user's latest order. */
public class OrderHistoryTitledView extends TitledView<OrderHistoryREST> {

    public OrderHistoryTitledView(Context context, AttributeSet attrs) {
        super(context, attrs, R.string.order_history_title);
    }

    @Override
    protected void load() {
        // Only element 0 is shown; a null or empty reply, or an error, passes null to setData,
        // which hides the view.
        SnappyRESTClient.getOrderHistory(getContext(), SnappyRESTClient.callback(
                response -> setData(response == null || response.length == 0 ? null : response[0]), error -> setData(null)));
    }

    @Override
    protected CharSequence describe(OrderHistoryREST item) {
        return getContext().getString(R.string.order_history_line, item.storeName, item.displayId, item.orderStatus);
    }
}

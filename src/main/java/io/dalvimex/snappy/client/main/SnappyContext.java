package io.dalvimex.snappy.client.main;

import android.content.Context;

import io.dalvimex.snappy.client.model.order.OrderREST;
import io.dalvimex.snappy.util.SnappyRESTClient;
import io.dalvimex.snappy.util.SnappyRequestCallback;

/**
 * The service requests (call for service) of the signed-in user at the current store's table.
 */
public class SnappyContext {
    private final String storeId;
    /** The last known status; null until asked. */
    private Boolean serviceActive;

    public SnappyContext(String storeId) {
        this.storeId = storeId;
    }

    /**
     * Tells whether a service request is open at the order's table. The last known status is
     * given unless forceRefresh is set or none is known; on failure the callback gets null.
     */
    public void checkServiceStatus(Context context, boolean forceRefresh, SnappyRequestCallback.Result<Boolean> callback) {
        if (!forceRefresh && serviceActive != null) {
            callback.onResult(serviceActive);
            return;
        }
        SnappyRESTClient.getServiceStatus(context, storeId, getTableNo(), active -> {
            serviceActive = active;
            callback.onResult(active);
        }, error -> callback.onResult(null));
    }

    public void callForService(Context context, String tableNo, SnappyRequestCallback.Result<Boolean> success, SnappyRequestCallback.Failure error) {
        SnappyRESTClient.callForService(context, storeId, tableNo, active -> {
            serviceActive = active;
            success.onResult(active);
        }, error);
    }

    public void cancelService(Context context, SnappyRequestCallback.Result<Boolean> success, SnappyRequestCallback.Failure error) {
        SnappyRESTClient.cancelService(context, storeId, getTableNo(), active -> {
            serviceActive = active;
            success.onResult(active);
        }, error);
    }

    private static String getTableNo() {
        OrderREST order = SnappySingleton.getOrder();
        return order == null ? null : order.getTableNo();
    }
}

package io.dalvimex.snappy.util;

import android.content.Context;
import android.net.Uri;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.ContentType;
import cz.msebera.android.httpclient.entity.StringEntity;
import cz.msebera.android.httpclient.message.BasicHeader;
import io.dalvimex.snappy.R;
import io.dalvimex.snappy.client.main.SnappySingleton;
import io.dalvimex.snappy.client.main.activity.system_tab.StoreSearchCriteria;
import io.dalvimex.snappy.client.model.ErrorREST;
import io.dalvimex.snappy.client.model.menu.Menu;
import io.dalvimex.snappy.client.model.order.OrderHistoryREST;
import io.dalvimex.snappy.client.model.reward.CustomerStoreRewardsREST;
import io.dalvimex.snappy.client.model.reward.MembershipBalance;
import io.dalvimex.snappy.client.model.store.LineupREST;
import io.dalvimex.snappy.client.model.store.ReservationREST;
import io.dalvimex.snappy.client.model.store.StoreGroup;
import io.dalvimex.snappy.client.model.store.StoreNewsREST;
import io.dalvimex.snappy.client.model.store.StoreREST;
import io.dalvimex.snappy.client.model.user.UserQRCodeREST;
import io.dalvimex.snappy.client.model.user.UserREST;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * The calls to the backend (base URL: the api_root setting). JSON bodies are read with Gson into
 * the model types; the callbacks run on the calling thread's looper (the main thread). Calls that
 * need a user send the signed-in user's token.
 */
public class SnappyRESTClient {
    private static final AsyncHttpClient client = new AsyncHttpClient();
    private static final Gson gson = new Gson();

    static {
        // One quick retry, so that a failure reaches the error callback within a second or so.
        client.setMaxRetriesAndTimeout(1, 500);
        // One call at a time: calls at once share one HttpContext and can fail.
        client.setThreadPool(Executors.newSingleThreadExecutor());
    }

    //region Calls
    /** Signs in; the user given carries the token for later calls. */
    public static void login(Context context, String login, String password, SnappyRequestCallback.Result<UserREST> success, SnappyRequestCallback.Failure error) {
        Map<String, String> body = new HashMap<>();
        body.put("login", login);
        body.put("password", password);
        post(context, "login", body, UserREST.class, callback(success, error));
    }

    public static void getGroup(Context context, String groupId, SnappyRequestCallback.Result<StoreGroup> success, SnappyRequestCallback.Failure error) {
        get(context, "groups/" + encode(groupId), StoreGroup.class, callback(success, error));
    }

    /** The store with its menu references (their content comes with getMenu). */
    public static void getStore(Context context, String storeId, SnappyRequestCallback.Result<StoreREST> success, SnappyRequestCallback.Failure error) {
        get(context, "stores/" + encode(storeId), StoreREST.class, callback(success, error));
    }

    /** The menu's content with its current version. */
    public static void getMenu(Context context, String storeId, String menuId, SnappyRequestCallback<Menu> callback) {
        String languageCode = SnappySingleton.getLanguageCodeForStore(context, storeId, true);
        get(context, "stores/" + encode(storeId) + "/menus/" + encode(menuId) + "?lang=" + encode(languageCode), Menu.class, callback);
    }

    public static void getCustomerRewardsProfileForAllStores(Context context, String groupId, SnappyRequestCallback<CustomerStoreRewardsREST[]> callback) {
        get(context, "groups/" + encode(groupId) + "/rewards", CustomerStoreRewardsREST[].class, callback);
    }

    public static void getCustomerRewardsProfileForStore(Context context, String storeId, SnappyRequestCallback<CustomerStoreRewardsREST> callback) {
        get(context, "stores/" + encode(storeId) + "/rewards", CustomerStoreRewardsREST.class, callback);
    }

    /** The user's places in line, at the store or, for an empty store id, everywhere. */
    public static void getLineupForUser(Context context, String storeId, SnappyRequestCallback.Result<LineupREST[]> success, SnappyRequestCallback.Failure error) {
        get(context, "users/me/lineups?storeId=" + encode(storeId), LineupREST[].class, callback(success, error));
    }

    /** The user's reservations, at the store or, for an empty store id, everywhere. */
    public static void getReservationForUser(Context context, String storeId, SnappyRequestCallback.Result<ReservationREST[]> success, SnappyRequestCallback.Failure error) {
        get(context, "users/me/reservations?storeId=" + encode(storeId), ReservationREST[].class, callback(success, error));
    }

    public static void getUserBalance(Context context, SnappyRequestCallback<MembershipBalance> callback) {
        get(context, "users/me/balance", MembershipBalance.class, callback);
    }

    /** A new rewards QR code token for the user, with its expiry; storeId may be null (any store). */
    public static void getUserQRCode(Context context, String storeId, SnappyRequestCallback.Result<UserQRCodeREST> success, SnappyRequestCallback.Failure error) {
        post(context, "users/me/qrcode?storeId=" + encode(storeId), null, UserQRCodeREST.class, callback(success, error));
    }

    /** The group's news, newest first. */
    public static void getNews(Context context, String groupId, SnappyRequestCallback.Result<StoreNewsREST[]> success, SnappyRequestCallback.Failure error) {
        get(context, "groups/" + encode(groupId) + "/news", StoreNewsREST[].class, callback(success, error));
    }

    /** The user's orders, newest first. */
    public static void getOrderHistory(Context context, SnappyRequestCallback<OrderHistoryREST[]> callback) {
        get(context, "users/me/orders", OrderHistoryREST[].class, callback);
    }

    /** One of the user's orders, with its lines. */
    public static void getOrder(Context context, String orderId, SnappyRequestCallback.Result<OrderHistoryREST> success, SnappyRequestCallback.Failure error) {
        get(context, "users/me/orders/" + encode(orderId), OrderHistoryREST.class, callback(success, error));
    }

    /** Takes the user out of the line; the answer is true. */
    public static void leaveLineup(Context context, String lineupId, SnappyRequestCallback.Result<Boolean> success, SnappyRequestCallback.Failure error) {
        delete(context, "users/me/lineups/" + encode(lineupId), Boolean.class, callback(success, error));
    }

    /** Updates the user's reservation with the reservation's id, or makes a new one when it has none. */
    public static void saveReservation(Context context, ReservationREST reservation, SnappyRequestCallback.Result<ReservationREST> success, SnappyRequestCallback.Failure error) {
        post(context, "users/me/reservations", reservation, ReservationREST.class, callback(success, error));
    }

    /** Credits a paid amount: a gift card when giftCard, else a membership deposit. The answer is the balance. */
    public static void creditPayment(Context context, String storeId, long amountInCents, boolean giftCard, SnappyRequestCallback.Result<MembershipBalance> success, SnappyRequestCallback.Failure error) {
        Map<String, Object> body = new HashMap<>();
        body.put("storeId", storeId);
        body.put("amountInCents", amountInCents);
        body.put("giftCard", giftCard);
        post(context, "users/me/payments", body, MembershipBalance.class, callback(success, error));
    }

    /**
     * The group's stores whose name holds the query (none: any) and that have every feature of the
     * criteria's filters.
     */
    public static void searchStores(Context context, String groupId, StoreSearchCriteria criteria, SnappyRequestCallback.Result<StoreREST[]> success, SnappyRequestCallback.Failure error) {
        StringBuilder features = new StringBuilder();
        for (StoreSearchCriteria.StoreSearchFilter filter : criteria.filters) {
            features.append(features.length() == 0 ? "" : ",").append(filter.feature);
        }
        get(context, "groups/" + encode(groupId) + "/stores?query=" + encode(criteria.query) + "&features=" + features, StoreREST[].class, callback(success, error));
    }

    /** Whether a service request is open at the store's table; the answer is a Boolean. */
    public static void getServiceStatus(Context context, String storeId, String tableNo, SnappyRequestCallback.Result<Boolean> success, SnappyRequestCallback.Failure error) {
        get(context, serviceCallPath(storeId, tableNo), Boolean.class, callback(success, error));
    }

    public static void callForService(Context context, String storeId, String tableNo, SnappyRequestCallback.Result<Boolean> success, SnappyRequestCallback.Failure error) {
        post(context, serviceCallPath(storeId, tableNo), null, Boolean.class, callback(success, error));
    }

    public static void cancelService(Context context, String storeId, String tableNo, SnappyRequestCallback.Result<Boolean> success, SnappyRequestCallback.Failure error) {
        delete(context, serviceCallPath(storeId, tableNo), Boolean.class, callback(success, error));
    }

    private static String serviceCallPath(String storeId, String tableNo) {
        return "stores/" + encode(storeId) + "/tables/" + encode(tableNo) + "/service";
    }
    //endregion

    //region Requests
    private static <T> void get(Context context, String path, Class<T> type, SnappyRequestCallback<T> callback) {
        client.get(context, url(context, path), headers(), null, handler(type, callback));
    }

    private static <T> void post(Context context, String path, Object body, Class<T> type, SnappyRequestCallback<T> callback) {
        StringEntity entity = new StringEntity(body == null ? "" : gson.toJson(body), ContentType.APPLICATION_JSON);
        client.post(context, url(context, path), headers(), entity, "application/json", handler(type, callback));
    }

    private static <T> void delete(Context context, String path, Class<T> type, SnappyRequestCallback<T> callback) {
        client.delete(context, url(context, path), headers(), handler(type, callback));
    }

    private static String url(Context context, String path) {
        return context.getString(R.string.api_root) + path;
    }

    private static String encode(String value) {
        return value == null ? "" : Uri.encode(value);
    }

    /** The signed-in user's token, when there is one. */
    private static Header[] headers() {
        UserREST user = SnappySingleton.getUser();
        if (user == null || user.token == null) {
            return new Header[0];
        }
        return new Header[]{new BasicHeader("Authorization", "Bearer " + user.token)};
    }

    /** Reads the body into T; a failure becomes an ErrorREST with the server's message, if it sent one. */
    private static <T> TextHttpResponseHandler handler(Class<T> type, SnappyRequestCallback<T> callback) {
        return new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String body) {
                callback.onSuccess(gson.fromJson(body, type), headers, statusCode);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String body, Throwable throwable) {
                ErrorREST error = null;
                try {
                    error = gson.fromJson(body, ErrorREST.class);
                } catch (JsonParseException ignored) {
                    // not a message from the server
                }
                callback.onError(error != null ? error : new ErrorREST());
            }
        };
    }

    public static <T> SnappyRequestCallback<T> callback(SnappyRequestCallback.Result<T> success, SnappyRequestCallback.Failure error) {
        return new SnappyRequestCallback<T>() {
            @Override
            public void onSuccess(T response, Header[] headers, int statusCode) {
                success.onResult(response);
            }

            @Override
            public void onError(ErrorREST response) {
                error.onFailure(response);
            }
        };
    }
    //endregion
}

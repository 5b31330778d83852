package io.dalvimex.snappy.client.model.store;

import android.content.Context;
import android.text.TextUtils;

import cz.msebera.android.httpclient.Header;
import io.dalvimex.snappy.client.main.SnappySingleton;
import io.dalvimex.snappy.client.model.ErrorREST;
import io.dalvimex.snappy.client.model.menu.Menu;
import io.dalvimex.snappy.util.SnappyRESTClient;
import io.dalvimex.snappy.util.SnappyRequestCallback;

/**
 * A store's menu as the store lists it (id and name); menu holds its content once loaded.
 */
public class MenuReference {
    public String id;
    public String name;
    public transient Menu menu;
    /** The store's shared menu, whose items this menu's items may name; null for the shared menu itself. */
    public transient MenuReference sharedMenu;
    /** The store language the content was fetched in. */
    private transient String languageCode;

    /**
     * Loads the menu's content (again when force is set or the store's language changed). The
     * callback, if any, gets true when the content is there.
     */
    public void loadMenu(Context context, String storeId, SnappyRequestCallback.Result<Boolean> callback, boolean force) {
        String language = SnappySingleton.getLanguageCodeForStore(context, storeId, true);
        if (menu != null && !force && TextUtils.equals(language, languageCode)) {
            if (callback != null)
                callback.onResult(true);
            return;
        }
        fetch(context, storeId, true, changed -> {
            if (changed != null)
                languageCode = language;
            if (callback != null)
                callback.onResult(changed != null);
        });
    }

    /**
     * Fetches the menu again. The callback gets true when its version changed (the new content is
     * then in place), false when not, null when the server could not be asked.
     */
    public void checkChanged(Context context, String storeId, SnappyRequestCallback.Result<Boolean> callback) {
        fetch(context, storeId, false, callback);
    }

    /**
     * Takes the fetched content when replace is set or its version differs from the loaded one.
     */
    private void fetch(Context context, String storeId, boolean replace, SnappyRequestCallback.Result<Boolean> callback) {
        SnappyRESTClient.getMenu(context, storeId, id, new SnappyRequestCallback<Menu>() {
            @Override
            public void onSuccess(Menu response, Header[] headers, int statusCode) {
                if (response == null) {
                    callback.onResult(null);
                    return;
                }
                boolean changed = menu == null || menu.version != response.version;
                if (changed || replace) {
                    response.linkItems(sharedMenu);
                    menu = response;
                }
                callback.onResult(changed);
            }

            @Override
            public void onError(ErrorREST response) {
                callback.onResult(null);
            }
        });
    }
}

package io.dalvimex.snappy.client.main;

import android.app.Application;

/**
 * The application: sets up the app's state and loads the white-label group at start.
 */
public class ClientApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        SnappySingleton.init(this);
    }
}

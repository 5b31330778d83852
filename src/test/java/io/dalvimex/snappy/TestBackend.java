package io.dalvimex.snappy;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import io.dalvimex.snappy.client.main.ClientApplication;
import io.dalvimex.snappy.client.main.SnappySingleton;
import io.dalvimex.snappy.client.main.activity.login.SpeedLoginActivity;
import io.dalvimex.snappy.server.StandInServer;
import io.dalvimex.snappy.util.Utils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.function.BooleanSupplier;

/**
 * The stand-in server for tests, and their app class (robolectric.properties), so the server is up before the app loads.
 */
public class TestBackend extends ClientApplication {

    public TestBackend() throws Exception {
        StandInServer.start();
    }

    /** Resets the server's data and waits for the white-label group the app loaded. */
    public static void start() throws Exception {
        post("reset");
        await(() -> SnappySingleton.getInstance().whiteLabelGroup != null);
    }

    /** A POST to the stand-in server outside the app, e.g. "stores/S1/menus/M1/version" (the store edits its menu). */
    public static void post(String path) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(RuntimeEnvironment.getApplication().getString(R.string.api_root) + path).openConnection();
        connection.setRequestMethod("POST");
        if (connection.getResponseCode() != 200) {
            fail("POST " + path + ": " + connection.getResponseCode());
        }
    }

    /** Runs the main looper until the condition holds; fails after about 10 s. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("condition not met within 10 s");
    }

    /** Fills the login screen's fields and clicks sign-in; the answer comes through await. */
    public static SpeedLoginActivity submitLogin(String login, String password) {
        SpeedLoginActivity activity = Robolectric.buildActivity(SpeedLoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.speed_login_login)).setText(login);
        ((EditText) activity.findViewById(R.id.speed_login_password)).setText(password);
        activity.findViewById(R.id.speed_login_button).performClick();
        return activity;
    }

    /** Signs in through the login screen and waits for the user to be set. */
    public static void signIn(String login, String password) throws InterruptedException {
        submitLogin(login, password);
        await(() -> SnappySingleton.getUser() != null);
    }

    /** Loads the store and its menus and makes it current, as the app does before a store screen opens. */
    public static void loadStore(String storeId) throws InterruptedException {
        Boolean[] loaded = new Boolean[1];
        Utils.loadStoreAndMenusAndChangeContext(RuntimeEnvironment.getApplication(), storeId, success -> loaded[0] = success);
        await(() -> loaded[0] != null);
        assertTrue(loaded[0]);
    }

    /** The shown view with this text under the view, or null. */
    public static TextView find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown()) {
            return (TextView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}

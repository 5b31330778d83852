package io.dalvimex.snappy.client.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;

import io.dalvimex.snappy.R;
import io.dalvimex.snappy.TestBackend;
import io.dalvimex.snappy.client.main.activity.login.SpeedLoginActivity;
import io.dalvimex.snappy.client.model.store.MenuReference;
import io.dalvimex.snappy.util.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BackendTest {
    /**
     * The Robolectric application, used as the Context for the app's calls and for reading string
     * resources.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Shared by every callback in a test, in arrival order; answer reads by index, so earlier
     * answers stay in place.
     */
    private final List<Object> results = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        TestBackend.start();
    }

    /** Makes the call (which adds its answer to results) and gives the answer. */
    private Object answer(Runnable call) throws InterruptedException {
        // The index the next answer will take: after two store loads the list holds two entries,
        // so count is 2 and the third answer is results.get(2).
        int count = results.size();
        call.run();
        // Fails after about 10 s if the callback never adds anything.
        TestBackend.await(() -> results.size() > count);
        return results.get(count);
    }

    private Object loadStore(String storeId) throws InterruptedException {
        // results::add is the callback, so the success Boolean of the load becomes the answer.
        return answer(() -> Utils.loadStoreAndMenusAndChangeContext(context, storeId, results::add));
    }

    @Test
    public void signInWithTheRightPasswordSetsTheUserAndReturnsOk() throws Exception {
        SpeedLoginActivity activity = TestBackend.submitLogin("alice@example.com", "alice123");
        // The login answer arrives asynchronously, so the test waits for the screen to finish
        // before reading its result.
        TestBackend.await(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("Alice", SnappySingleton.getUser().getFirstName());
    }

    @Test
    public void signInWithAWrongPasswordShowsTheServerMessageAndStays() throws Exception {
        SpeedLoginActivity activity = TestBackend.submitLogin("alice@example.com", "wrong");
        // Waits for the server's own message to show as a toast instead of checking at once.
        TestBackend.await(() -> "The password is wrong.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
        assertNull(SnappySingleton.getUser());
    }

    @Test
    public void signInWithAnEmptyFieldIsRefusedBeforeAnyCall() {
        // No await here: the empty field is refused inside the click itself, so the toast is
        // already there when submitLogin returns.
        TestBackend.submitLogin("alice@example.com", "");
        assertEquals(context.getString(R.string.login_error_empty), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aStoreIsLoadedWithItsMenusAndMadeCurrent() throws Exception {
        assertEquals(Boolean.TRUE, loadStore("S1"));
        assertEquals("S1", SnappySingleton.getOrder().storeId);
        assertNotNull(SnappySingleton.getSnappyContext());
        assertEquals("Classic Burger", SnappySingleton.getStore().getItemByCode("B1").name);
        assertEquals("Extra Sauce", SnappySingleton.getStore().getItemByCode("X1").name);
        // The store's first language until one is chosen; both APIs give the same value.
        assertEquals("en", SnappySingleton.getLanguageCodeForStore(context, "S1", true));
        // A chosen language replaces the first-language default, and the Utils lookup reads that
        // same choice.
        SnappySingleton.setLanguageCodeForStore(context, "S1", "fr");
        assertEquals("fr", Utils.getLanguageCodeForStore(context, SnappySingleton.getStore()));
        // Loading the current store again keeps its order (the home tab's cart button does so).
        SnappySingleton.getOrder().setTableNumberManually("12");
        // Reloading the same store must keep the order, so the table number set on it just before
        // is still there afterwards.
        loadStore("S1");
        assertEquals("12", SnappySingleton.getOrder().getTableNo());
    }

    @Test
    public void anUnknownStoreFailsAndLeavesTheCurrentOne() throws Exception {
        loadStore("S1");
        assertEquals(Boolean.FALSE, loadStore("S9"));
        assertEquals("S1", SnappySingleton.getStore().getStoreId());
    }

    @Test
    public void aMenuReportsAChangeOnlyWhenItsVersionChanges() throws Exception {
        loadStore("S1");
        MenuReference menu = SnappySingleton.getStore().getMenu("M1");
        // No version change yet, so the check answers FALSE; the POST then changes M1 on the
        // server and the second check answers TRUE.
        assertEquals(Boolean.FALSE, answer(() -> menu.checkChanged(context, "S1", results::add)));
        TestBackend.post("stores/S1/menus/M1/version");
        assertEquals(Boolean.TRUE, answer(() -> menu.checkChanged(context, "S1", results::add)));
        // After a check that saw a change, the reference holds the menu with the server's new
        // version, 2.
        assertEquals(2, menu.menu.version);
    }
}

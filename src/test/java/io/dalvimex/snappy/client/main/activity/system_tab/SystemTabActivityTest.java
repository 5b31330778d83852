/*
 * Robolectric tests of the system tab on a 360x640dp configuration: launch starts the backend and
 * builds a fresh activity for each test. Tests sign in through the backend, then pause and resume
 * or wait so the screen reloads, then click home buttons, news items and tabs and check what is
 * shown and which activity is started. Answers from launched screens are returned through
 * receiveResult. nextStarted waits for the next started intent, since many starts happen only
 * after a server reply. scan drives the QR scan screen with typed text and relays its result.
 */
package io.dalvimex.snappy.client.main.activity.system_tab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import io.dalvimex.snappy.R;
import io.dalvimex.snappy.TestBackend;
import io.dalvimex.snappy.client.main.SnappySingleton;
import io.dalvimex.snappy.client.main.activity.SelectStoreActivity;
import io.dalvimex.snappy.client.main.activity.ShoppingCartActivity;
import io.dalvimex.snappy.client.main.activity.login.SpeedLoginActivity;
import io.dalvimex.snappy.client.main.activity.rewards.CouponDetailsActivity;
import io.dalvimex.snappy.client.main.activity.rewards.PunchCardsActivity;
import io.dalvimex.snappy.client.main.activity.store_tab.StoreHomeActivity;
import io.dalvimex.snappy.client.main.view.OrderHistoryTitledView;
import io.dalvimex.snappy.client.main.view.PunchCardTitledView;
import io.dalvimex.snappy.client.main.view.RedeemableItemTitledView;
import io.dalvimex.snappy.client.model.ExternalLinkCommand;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class SystemTabActivityTest {
    /**
     * Set by launch for every test; the external-link test replaces activity, and nextStarted then
     * reads the new one.
     */
    private ActivityController<SystemTabActivity> controller;
    private SystemTabActivity activity;

    @Before
    public void launch() throws Exception {
        TestBackend.start();
        controller = Robolectric.buildActivity(SystemTabActivity.class).setup();
        activity = controller.get();
    }

    @Test
    public void launchShowsSignedOutHomeThenSignInShowsTheUsersHome() throws Exception {
        ViewGroup loggedOut = activity.findViewById(R.id.system_home_logged_out_view);
        TextView welcome = activity.findViewById(R.id.system_home_welcome_message);
        assertEquals(View.VISIBLE, loggedOut.getVisibility());
        assertEquals(activity.getString(R.string.system_home_welcome_logged_out), welcome.getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.system_home_qr_container).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.rewards_points).getVisibility());

        // The second child of the signed-out group is the sign-in control; the lookup is by index,
        // so it depends on the layout order.
        loggedOut.getChildAt(1).performClick();
        assertEquals(SpeedLoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        TestBackend.signIn("alice@example.com", "alice123");
        // Signing in happens outside the screen, so a pause and resume is what makes it reload as
        // signed in.
        controller.pause().resume();

        ImageView qrCode = activity.findViewById(R.id.rewards_qr_code);
        ViewGroup lineups = activity.findViewById(R.id.system_home_lineup_list);
        ViewGroup reservations = activity.findViewById(R.id.system_home_reservation_list);
        TextView balance = activity.findViewById(R.id.balance_amount);
        TextView points = activity.findViewById(R.id.rewards_points);
        // QR code, lineups, reservations, balance and points all arrive from the server, so all
        // five are awaited together.
        TestBackend.await(() -> qrCode.getDrawable() != null && lineups.getChildCount() > 0
                && reservations.getChildCount() > 0 && balance.length() > 0 && points.length() > 0);
        assertEquals(activity.getString(R.string.system_home_welcome_name, "Alice"), welcome.getText().toString());
        assertEquals(View.GONE, loggedOut.getVisibility());
        assertEquals("\u22c6 120", points.getText().toString());
        assertTrue(points.isShown());
        ImageView card = activity.findViewById(R.id.system_home_rewards_card);
        assertTrue(card.isShown() && card.getDrawable() != null);
        TextView label = (TextView) ((ViewGroup) balance.getParent()).getChildAt(0);
        // The label is the first child of the balance's parent; label and amount are compared as
        // one joined string.
        assertEquals("Balance: $25.50", label.getText().toString() + balance.getText());
        assertTrue(((TextView) lineups.getChildAt(0)).getText().toString().contains("Snappy Harbour Express"));
        assertTrue(((TextView) reservations.getChildAt(0)).getText().toString().contains("Snappy Downtown"));

        PunchCardTitledView punchCard = activity.findViewById(R.id.system_home_punch_card_titled_view);
        RedeemableItemTitledView redeemable = activity.findViewById(R.id.system_home_redeemable_item_titled_view);
        TestBackend.await(() -> punchCard.getData() != null && redeemable.getData() != null);
        assertEquals("Coffee card", punchCard.getData().name);
        assertEquals("Free fries", redeemable.getData().rewardName);
        // Child index 2 of the punch card view is the one that opens the punch cards screen.
        punchCard.getChildAt(2).performClick();
        assertEquals(PunchCardsActivity.class.getName(), nextStarted().getComponent().getClassName());

        // The code lives 300 s, so a new one is fetched and drawn 240 s later.
        Object firstCode = qrCode.getDrawable();
        // idleFor moves the looper clock, so 239 s leaves the scheduled refresh unrun and the next
        // second reaches it; the new drawable is then awaited because it comes back from the
        // server.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(239));
        assertSame(firstCode, qrCode.getDrawable());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        TestBackend.await(() -> qrCode.getDrawable() != null && qrCode.getDrawable() != firstCode);
    }

    @Test
    public void qrCodeAnsweredWhilePausedIsDroppedUntilResume() throws Exception {
        // Runs AsyncTask work inline on the calling thread, so no answer is still in flight on
        // another thread when the test checks.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        TestBackend.signIn("alice@example.com", "alice123");
        // The resume starts the loads, and the pause that follows at once means their answers
        // arrive while the screen is paused.
        controller.pause().resume().pause();
        // The order history is asked for after the QR code, so that answer has come too.
        OrderHistoryTitledView order = activity.findViewById(R.id.system_home_order_history_titled_view);
        TestBackend.await(() -> order.getData() != null);
        // Ten paused minutes cover more than one refresh period, and still no QR code is drawn.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
        ImageView qrCode = activity.findViewById(R.id.rewards_qr_code);
        assertNull(qrCode.getDrawable());
        // Resuming fetches the code again, and this time it is drawn.
        controller.resume();
        TestBackend.await(() -> qrCode.getDrawable() != null);
    }

    @Test
    public void giftCardAndMembershipWithoutARewardsProfileStopLoading() throws Exception {
        TestBackend.signIn("carol@example.com", "carol789");
        // The loading view is found by structure, as the second child of the tool bar's
        // grandparent.
        View loading = ((ViewGroup) activity.findViewById(R.id.tool_bar).getParent().getParent()).getChildAt(1);
        for (int button : new int[]{R.id.home_giftcard, R.id.home_membership}) {
            activity.findViewById(button).performClick();
            // Loading shows as soon as the button is tapped, and it must hide again once the
            // server answers that the user has no rewards profile.
            assertEquals(View.VISIBLE, loading.getVisibility());
            TestBackend.await(() -> loading.getVisibility() == View.GONE);
        }
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void filterButtonShowsOnlyMatchingStoresInStoresTab() throws Exception {
        // The delivery filter switches to the stores tab, listing only the stores that deliver, in
        // the order the server gives.
        activity.findViewById(R.id.home_delivery).performClick();

        ListView stores = activity.findViewById(R.id.system_list);
        assertTrue(stores.isShown());
        assertStoresAfterLoad(stores, "Snappy Harbour Express", "Snappy Market Street");
        assertFalse(activity.findViewById(R.id.system_home_refresh).isShown());
        assertEquals("Stores: Delivery", ((TextView) activity.findViewById(R.id.system_list_title)).getText().toString());
    }

    @Test
    public void searchQueryShowsStoresForThatQuery() throws Exception {
        activity.findViewById(R.id.system_home_search_button).performClick();
        Intent searchIntent = nextStarted();
        Activity search = Robolectric.buildActivity(SystemStoreSearchActivity.class, searchIntent).setup().get();
        search.findViewById(R.id.text_entry_submit).performClick();
        // Submitting with an empty field leaves the search screen open.
        assertFalse("an empty query is refused", search.isFinishing());
        ((EditText) search.findViewById(R.id.text_entry_field)).setText("harbour");
        search.findViewById(R.id.text_entry_submit).performClick();
        // The search screen's result is relayed to the tab, which then loads the stores for
        // "harbour".
        shadowOf(activity).receiveResult(searchIntent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());

        assertStoresAfterLoad(activity.findViewById(R.id.system_list), "Snappy Harbour Express");
    }

    private void scan(String text) throws InterruptedException {
        activity.findViewById(R.id.home_scan_qrcode).performClick();
        Intent scanIntent = nextStarted();
        // The scan screen is built from the started intent, and text is typed in place of a camera
        // scan.
        Activity scan = Robolectric.buildActivity(ScanStoreQRCodeActivity.class, scanIntent).setup().get();
        ((EditText) scan.findViewById(R.id.text_entry_field)).setText(text);
        scan.findViewById(R.id.text_entry_submit).performClick();
        shadowOf(activity).receiveResult(scanIntent, shadowOf(scan).getResultCode(), shadowOf(scan).getResultIntent());
    }

    @Test
    public void scanOpensTheStoreAtItsTableAndRefusesABadTableOrUnknownStore() throws Exception {
        scan("S1/A12");
        // The bad table is refused at once: the toast is read without waiting for the server.
        assertEquals(activity.getString(R.string.error_store_qrcode), ShadowToast.getTextOfLatestToast());
        int toasts = ShadowToast.shownToastCount();
        scan("NOPE");
        // An unknown store is only found out from the server, so the test waits for one more toast
        // and then checks that exactly one was added.
        TestBackend.await(() -> ShadowToast.shownToastCount() > toasts);
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertEquals(activity.getString(R.string.error_loading_store), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // A valid scan starts the store home and makes S1 the current store with table 12 in the
        // order.
        scan("S1/12");
        Intent store = nextStarted();
        assertEquals(StoreHomeActivity.class.getName(), store.getComponent().getClassName());
        assertEquals("S1", store.getStringExtra("storeId"));
        assertEquals("S1", SnappySingleton.getStore().getStoreId());
        assertEquals("12", SnappySingleton.getOrder().getTableNo());
    }

    @Test
    public void newsItemOfEachKindReachesItsScreen() throws Exception {
        TestBackend.signIn("alice@example.com", "alice123");
        ViewGroup news = activity.findViewById(R.id.system_home_news_list);
        // Six news items arrive, one of each kind, and each is tapped by its index.
        TestBackend.await(() -> news.getChildCount() == 6);

        news.getChildAt(0).performClick();
        assertEquals(FullScreenNewsActivity.class.getName(), nextStarted().getComponent().getClassName());
        news.getChildAt(1).performClick();
        assertEquals(StoreHomeActivity.class.getName(), nextStarted().getComponent().getClassName());
        news.getChildAt(2).performClick();
        // Sharing starts a chooser that wraps a send intent; its text must contain the invitation
        // and end with the path segment expected for this user.
        Intent share = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        Intent send = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("Join me on Snappy Eats."));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("/ALICE1"));
        news.getChildAt(3).performClick();
        assertEquals(CouponDetailsActivity.class.getName(), nextStarted().getComponent().getClassName());
        news.getChildAt(4).performClick();
        Intent external = nextStarted();
        assertEquals(Intent.ACTION_VIEW, external.getAction());
        // The external story opens as a VIEW intent on its link.
        assertEquals("https://www.example.com/story", external.getDataString());
        news.getChildAt(5).performClick();
        Intent select = nextStarted();
        assertEquals(SelectStoreActivity.class.getName(), select.getComponent().getClassName());
    }

    @Test
    public void couponNewsOfAStoreWhereTheUserHasNoProfileSaysSo() throws Exception {
        TestBackend.signIn("bob@example.com", "bob456");
        ViewGroup news = activity.findViewById(R.id.system_home_news_list);
        TestBackend.await(() -> news.getChildCount() == 6);
        news.getChildAt(3).performClick();
        // Tapping the coupon news for a user with no profile at that store ends in the coupon-code
        // error toast.
        TestBackend.await(() -> activity.getString(R.string.error_get_coupon_code).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void unpaidOrderReopensInItsStoresCartOnceAndOtherStoresStartANewOrder() throws Exception {
        // the store is current with an empty order begun while signed out
        activity.openStore("S1");
        // Consumes the store-home start so that the next nextStarted returns a later start.
        nextStarted();
        TestBackend.signIn("alice@example.com", "alice123");
        controller.pause().resume();
        OrderHistoryTitledView order = activity.findViewById(R.id.system_home_order_history_titled_view);
        TestBackend.await(() -> order.getData() != null);
        // Two taps must each show the same two lines and $18.50; if reopening added the items
        // again, the second tap would show 4 lines and $37.00.
        for (int tap = 0; tap < 2; tap++) {
            order.getChildAt(1).performClick();
            Activity home = Robolectric.buildActivity(StoreHomeActivity.class, nextStarted()).setup().get();
            Activity cart = Robolectric.buildActivity(ShoppingCartActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
            assertEquals(2, ((ListView) cart.findViewById(R.id.menu_list)).getAdapter().getCount());
            assertEquals("Total: $18.50", ((TextView) cart.findViewById(R.id.menu_list_footer)).getText().toString());
        }

        // Opening another store drops the unpaid order and starts an empty one.
        activity.openStore("S2");
        nextStarted();
        assertEquals(0, SnappySingleton.getOrder().getItemCount());
    }

    @Test
    public void rewardsTabOffersSignInThenListsTheUsersRewardsProfiles() throws Exception {
        activity.findViewById(R.id.system_tab_rewards).performClick();
        View signIn = activity.findViewById(R.id.system_list_sign_in);
        assertTrue(signIn.isShown());

        signIn.performClick();
        Intent login = nextStarted();
        TestBackend.signIn("alice@example.com", "alice123");
        // The login result reaches the tab, which then loads the user's rewards profiles.
        shadowOf(activity).receiveResult(login, Activity.RESULT_OK, null);

        ListView profiles = activity.findViewById(R.id.system_list);
        TestBackend.await(() -> profiles.getAdapter().getCount() == 2);
        // The first line is built from rewards_profile_line with the store name and the two
        // numbers the test expects.
        assertEquals(activity.getString(R.string.rewards_profile_line, "Snappy Downtown", 120, 2), profiles.getAdapter().getItem(0));
        assertFalse(signIn.isShown());
    }

    @Test
    public void externalLinkCommandOpensThatStoresHome() throws Exception {
        Intent intent = new Intent(activity, SystemTabActivity.class)
                .putExtra(SystemTabActivity.INTENT_EXTERNAL_LINK_COMMAND_KEY, new ExternalLinkCommand("S2"));
        // The command extra makes the new activity open S2's home on launch; the field now points
        // to this activity for nextStarted.
        activity = Robolectric.buildActivity(SystemTabActivity.class, intent).setup().get();

        Intent store = nextStarted();
        assertEquals(StoreHomeActivity.class.getName(), store.getComponent().getClassName());
        assertEquals("S2", store.getStringExtra("storeId"));
    }

    private static void assertStoresAfterLoad(ListView stores, String... names) throws InterruptedException {
        // Waits for exactly as many entries as names, then checks each entry in order against its
        // String.
        TestBackend.await(() -> stores.getAdapter().getCount() == names.length);
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], stores.getAdapter().getItem(i));
        }
    }

    /** The next activity the host started, waiting for the server when it comes after a call. */
    private Intent nextStarted() throws InterruptedException {
        ShadowActivity shadow = shadowOf(activity);
        // A one-element array carries the value out of the lambda, since a lambda can only capture
        // effectively final locals.
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes what it returns, so the intent must be kept on the poll
        // that finds it; calling again would return a later intent or null.
        TestBackend.await(() -> (next[0] = shadow.getNextStartedActivity()) != null);
        return next[0];
    }
}

/*
 * Opens each screen the home tab can reach with the same intent the home tab builds, and checks
 * what the screen shows or gives back. Each test starts with the server's data reset and the test
 * user signed in. open runs an activity through create, start and resume. next takes the intent an
 * activity started and opens it, so a chain of screens is followed without the home tab itself.
 * tapRow waits for a list to be filled from the server and then taps a row. save fills and saves
 * the reservation form, then reads the user's reservations back from the server so the outcome is
 * checked where it is stored.
 */
package io.dalvimex.snappy.client.main.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import io.dalvimex.snappy.R;
import io.dalvimex.snappy.TestBackend;
import io.dalvimex.snappy.billing.BillingClient;
import io.dalvimex.snappy.client.main.activity.lineup.LineupDetailActivity;
import io.dalvimex.snappy.client.main.activity.order_history.OrderHistoryActivity;
import io.dalvimex.snappy.client.main.activity.order_history.OrderHistoryDetailActivity;
import io.dalvimex.snappy.client.main.activity.rewards.CouponDetailsActivity;
import io.dalvimex.snappy.client.main.activity.rewards.PunchCardDetailsActivity;
import io.dalvimex.snappy.client.main.activity.rewards.PunchCardsActivity;
import io.dalvimex.snappy.client.main.activity.rewards.RedeemOptionDetailsActivity;
import io.dalvimex.snappy.client.main.activity.rewards.RedeemableItemsActivity;
import io.dalvimex.snappy.client.main.activity.rewards.SelfcareGiftCardActivity;
import io.dalvimex.snappy.client.main.activity.rewards.SelfcareMembershipDepositActivity;
import io.dalvimex.snappy.client.main.activity.store_tab.ReservationActivity;
import io.dalvimex.snappy.client.main.activity.system_tab.FullScreenNewsActivity;
import io.dalvimex.snappy.client.model.coupon.StoreCouponREST;
import io.dalvimex.snappy.client.model.store.LineupREST;
import io.dalvimex.snappy.client.model.store.PendingMenuItem;
import io.dalvimex.snappy.client.model.store.ReservationREST;
import io.dalvimex.snappy.util.SnappyRESTClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

/** The screens the home tab opens, each started with the intent the home tab builds. */
@RunWith(RobolectricTestRunner.class)
public class HomeTabScreensTest {

    /**
     * Used to build the intents and as the Context for the direct REST calls.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // The reset comes first, so that sign-in runs against fresh server data.
        TestBackend.start();
        TestBackend.signIn("alice@example.com", "alice123");
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start and resume, so its views and its first
        // server calls exist when this returns.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Opens the activity that the given one started last. */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        // getNextStartedActivity removes the intent from the queue, so a second call on the same
        // activity gets the intent started after it.
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Checking the target class first makes a wrong navigation fail here with both class
        // names, instead of building the wrong activity.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return open(type, intent);
    }

    private static String text(Activity activity, int id) {
        // The id must belong to a TextView; the text is copied to a String so it can be compared
        // with equals.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Waits for the list to fill, then taps the row. */
    private static void tapRow(Activity activity, int rows, int row) throws InterruptedException {
        // Every list screen tested here uses the same list id.
        ListView list = activity.findViewById(R.id.system_list);
        // Awaiting the adapter instead of reading it at once gives the screen's server call time
        // to answer.
        TestBackend.await(() -> list.getAdapter() != null);
        // The row count is checked before the tap, so a wrong list fails before any click listener
        // runs.
        assertEquals(rows, list.getAdapter().getCount());
        // Goes through the list's item click listener, as a real tap does.
        shadowOf(list).performItemClick(row);
    }

    @Test
    public void couponShowsNameCodeAndValidity() {
        // A coupon built in the test, so this screen needs no server answer.
        StoreCouponREST coupon = new StoreCouponREST();
        coupon.name = "10% off";
        coupon.description = "10% off your next order.";
        coupon.code = "WELCOME10";
        coupon.validUntil = "2027-01-31";
        Activity activity = open(CouponDetailsActivity.class, CouponDetailsActivity.getCreateIntent(app, coupon, "U1", false, false));
        assertEquals("10% off", text(activity, R.id.screens_detail_title));
        // The body is the description, a blank line, then the code line and the validity line.
        assertEquals("10% off your next order.\n\nCode: WELCOME10\nValid until 2027-01-31", text(activity, R.id.screens_detail_body));
    }

    @Test
    public void punchCardsListTheUsersCardsAndOpenOne() throws Exception {
        Activity cards = open(PunchCardsActivity.class, new Intent(app, PunchCardsActivity.class));
        // The user has two cards, and the first row is the coffee card.
        tapRow(cards, 2, 0);
        Activity card = next(cards, PunchCardDetailsActivity.class);
        assertEquals("Coffee card", text(card, R.id.screens_detail_title));
        // The punch count shows as earned of total.
        assertTrue(text(card, R.id.screens_detail_body).contains("7 of 10 punches"));
    }

    @Test
    public void rewardOptionsOfAllStoresOrOneStoreOpenWithTheUsersPoints() throws Exception {
        Activity options = open(RedeemableItemsActivity.class, new Intent(app, RedeemableItemsActivity.class));
        // Without a store filter, the options of all stores make three rows.
        tapRow(options, 3, 0);
        Activity option = next(options, RedeemOptionDetailsActivity.class);
        assertEquals("Free fries", text(option, R.id.screens_detail_title));
        // The body shows the option's cost together with the points the signed-in user has.
        assertTrue(text(option, R.id.screens_detail_body).contains("50 points\nYou have 120 points"));

        // INTENT_STORE_ID limits the list to one store's options, which gives one row for S2.
        Intent storeOnly = new Intent(app, RedeemableItemsActivity.class).putExtra(RedeemableItemsActivity.INTENT_STORE_ID, "S2");
        tapRow(open(RedeemableItemsActivity.class, storeOnly), 1, 0);
    }

    @Test
    public void orderHistoryReturnsUnpaidStoreAndOpensPaidOrder() throws Exception {
        Activity orders = open(OrderHistoryActivity.class, new Intent(app, OrderHistoryActivity.class));
        // The first row is an unpaid order: the tap opens no detail, but finishes with RESULT_OK
        // and the order's store, so the home tab can switch to it.
        tapRow(orders, 2, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(orders).getResultCode());
        assertEquals("S1", shadowOf(orders).getResultIntent().getStringExtra("switchStoreId"));

        // A fresh screen is opened, because the first one has already set its result.
        orders = open(OrderHistoryActivity.class, new Intent(app, OrderHistoryActivity.class));
        // The second row is a paid order, so tapping it starts the detail screen.
        tapRow(orders, 2, 1);
        Activity detail = next(orders, OrderHistoryDetailActivity.class);
        // The total appears only after the detail has been fetched, so the test waits for it
        // before reading the lines.
        TestBackend.await(() -> text(detail, R.id.screens_detail_body).contains("Total: $15.00"));
        assertTrue(text(detail, R.id.screens_detail_body).contains("1 × Poke Bowl"));
        // A paid order's detail hides the action button.
        assertEquals(View.GONE, detail.findViewById(R.id.screens_detail_action).getVisibility());
    }

    @Test
    public void unpaidOrderDetailReturnsItsStore() throws Exception {
        // Only the ids and image are passed, so the screen must fetch order O2 itself before it
        // knows the order is unpaid.
        Activity detail = open(OrderHistoryDetailActivity.class, new Intent(app, OrderHistoryDetailActivity.class)
                .putExtra("orderId", "O2").putExtra("displayId", "102").putExtra("storeImage", "https://img.example/s1.png"));
        View openCart = detail.findViewById(R.id.screens_detail_action);
        // The action button appears once the unpaid order has loaded, so the click is made only
        // after that.
        TestBackend.await(() -> openCart.getVisibility() == View.VISIBLE);
        openCart.performClick();
        // Opening the cart gives back the order's store, the same way the unpaid row in the
        // history does.
        assertEquals("S1", shadowOf(detail).getResultIntent().getStringExtra("switchStoreId"));
    }

    @Test
    public void leavingTheLineGoesThroughTheServer() throws Exception {
        LineupREST lineup = new LineupREST();
        lineup.id = "LU1";
        lineup.storeName = "Snappy Harbour Express";
        lineup.position = 3;
        lineup.partySize = 2;
        // The lineup is passed whole as the lineupInfo extra, so the body is built from its
        // position and party size without a server call.
        Activity activity = open(LineupDetailActivity.class, new Intent(app, LineupDetailActivity.class).putExtra("lineupInfo", lineup));
        assertEquals("Place in line: 3\nParty of 2", text(activity, R.id.screens_detail_body));
        // Leaving the line calls the server, and the screen finishes with RESULT_OK only once it
        // answers.
        activity.findViewById(R.id.screens_detail_action).performClick();
        TestBackend.await(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());

        // A one-slot array lets the lambda store the answer, since a lambda cannot assign a local
        // variable.
        LineupREST[][] left = new LineupREST[1][];
        // The error callback does nothing, so a failed call shows up as the await below timing
        // out.
        SnappyRESTClient.getLineupForUser(app, "", lineups -> left[0] = lineups, error -> { });
        TestBackend.await(() -> left[0] != null);
        // No lineups left proves that the server, and not just the screen, removed the place in
        // line.
        assertEquals(0, left[0].length);
    }

    /** Sets date and party size (and the time unless null), saves, and gives the user's reservations after it. */
    private ReservationREST[] save(Intent intent, String date, String time, String partySize) throws Exception {
        // The form opens with the intent's values; the fields set below replace them.
        ReservationActivity activity = open(ReservationActivity.class, intent);
        ((EditText) activity.findViewById(R.id.reservation_date)).setText(date);
        // With a null time the field keeps what the intent gave, such as an edited reservation's
        // own time.
        if (time != null) {
            ((EditText) activity.findViewById(R.id.reservation_time)).setText(time);
        }
        ((EditText) activity.findViewById(R.id.reservation_party_size)).setText(partySize);
        // Saving ends either by finishing or by a refusal toast, so the toast count before the
        // click tells a new toast from an old one.
        int toasts = ShadowToast.shownToastCount();
        activity.findViewById(R.id.reservation_save).performClick();
        // Both outcomes stop the wait, and the reservations are read either way.
        TestBackend.await(() -> activity.isFinishing() || ShadowToast.shownToastCount() > toasts);
        ReservationREST[][] saved = new ReservationREST[1][];
        // Reads the saved state from the server rather than trusting the screen.
        SnappyRESTClient.getReservationForUser(app, "", reservations -> saved[0] = reservations, error -> { });
        TestBackend.await(() -> saved[0] != null);
        return saved[0];
    }

    @Test
    public void reservationIsUpdatedOrMadeOnTheServer() throws Exception {
        ReservationREST reservation = new ReservationREST();
        reservation.id = "R1";
        reservation.storeId = "S1";
        reservation.date = "2026-12-24";
        reservation.time = "19:30";
        reservation.partySize = 4;
        // The reservation extra makes the form edit R1 instead of creating a new one.
        Intent edit = new Intent(app, ReservationActivity.class).putExtra("reservation", reservation).putExtra("storeId", reservation.storeId);
        ReservationREST[] saved = save(edit, "2026-12-31", null, "6");
        // Still one reservation after saving, so the save updated R1 rather than adding one.
        assertEquals(1, saved.length);
        // Date and party size are the new ones, while the time 19:30 is kept from the reservation,
        // because the time was passed as null.
        assertEquals("2026-12-31 19:30 6", saved[0].date + " " + saved[0].time + " " + saved[0].partySize);

        // Without a reservation extra, the form creates a new reservation for S3, which gives two
        // in all.
        Intent create = new Intent(app, ReservationActivity.class).putExtra("storeId", "S3");
        assertEquals(2, save(create, "2027-01-02", "20:00", "2").length);
        // A party too long for a number is refused as a party of 0 is.
        assertEquals(2, save(create, "2027-01-03", "20:00", "99999999999").length);
        // The refusal toast shows the party size was rejected on the screen, and the count staying
        // at two shows nothing reached the server.
        assertEquals("A reservation needs a date, a time and a party of at least one.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void membershipPaymentIsNotPaidSoNothingIsCredited() throws Exception {
        Activity activity = open(SelfcareMembershipDepositActivity.class, SelfcareMembershipDepositActivity.getCreateIntent(app, "", true));
        // The balance and plan come from the server, so the test waits for the balance before
        // reading them.
        TestBackend.await(() -> text(activity, R.id.selfcare_balance).equals("Balance: $25.50"));
        assertEquals("Snappy Club", text(activity, R.id.selfcare_title));
        RadioGroup amounts = activity.findViewById(R.id.selfcare_amounts);
        // Two preset amounts are offered as radio buttons.
        assertEquals(2, amounts.getChildCount());
        EditText custom = activity.findViewById(R.id.selfcare_custom_amount);
        // An amount of zero typed in is refused on the screen with a message, before any payment.
        custom.setText("0");
        activity.findViewById(R.id.selfcare_pay).performClick();
        assertEquals("Choose or enter an amount above zero.", text(activity, R.id.selfcare_message));

        // The custom field is cleared, so the chosen preset amount is the one paid.
        custom.setText("");
        amounts.check(amounts.getChildAt(1).getId());
        activity.findViewById(R.id.selfcare_pay).performClick();
        // Billing reports unpaid unless a test switches it, so the balance must not change.
        assertEquals("The payment did not go through. Nothing was credited.", text(activity, R.id.selfcare_message));
        try {
            // Once billing reports paid, the balance rises from 25.50 to 75.50, so the second
            // preset amount credits 50.00.
            BillingClient.setAnswerPaidForTest(true);
            activity.findViewById(R.id.selfcare_pay).performClick();
            TestBackend.await(() -> text(activity, R.id.selfcare_balance).equals("Balance: $75.50"));
        } finally {
            // Restored in finally, so later tests see unpaid payments again, even if the wait
            // fails.
            BillingClient.setAnswerPaidForTest(false);
        }
    }

    @Test
    public void giftCardOfAStoreShowsItsImageAndAmounts() throws Exception {
        Activity activity = open(SelfcareGiftCardActivity.class, SelfcareGiftCardActivity.getCreateIntent(app, "S1", true));
        RadioGroup amounts = activity.findViewById(R.id.selfcare_amounts);
        // The gift card amounts come from the server, so the test waits for both radio buttons.
        TestBackend.await(() -> amounts.getChildCount() == 2);
        assertEquals("$25.00", ((TextView) amounts.getChildAt(1)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.selfcare_image).getVisibility());
        // A store gift card shows its image and offers only the preset amounts, with no custom
        // field.
        assertEquals(View.GONE, activity.findViewById(R.id.selfcare_custom_amount).getVisibility());
    }

    @Test
    public void storeChooserReturnsTheChosenStoreAndPendingItem() throws Exception {
        // The pending item has to come back unchanged with whichever store is chosen.
        PendingMenuItem pending = new PendingMenuItem("S1", "M1", null);
        // Given the stores S1 and S3, the chooser shows two rows, and tapping the second gives
        // back S3.
        Activity chooser = open(SelectStoreActivity.class, SelectStoreActivity.getCreateIntent(app, new ArrayList<>(Arrays.asList("S1", "S3")), null, pending));
        tapRow(chooser, 2, 1);
        Intent result = shadowOf(chooser).getResultIntent();
        assertEquals("S3", result.getStringExtra("selectedStoreId"));
        assertEquals("M1", ((PendingMenuItem) result.getParcelableExtra("pendingMenuItem")).menuId);

        // With no store list and the group G1, the chooser shows four rows.
        tapRow(open(SelectStoreActivity.class, SelectStoreActivity.getCreateIntent(app, null, "G1", null)), 4, 0);
    }

    @Test
    public void fullScreenNewsClosesOnTap() {
        Activity activity = open(FullScreenNewsActivity.class, FullScreenNewsActivity.getCreateIntent(app, "https://img.example/news.png"));
        ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0).performClick();
        assertTrue(activity.isFinishing());
    }
}

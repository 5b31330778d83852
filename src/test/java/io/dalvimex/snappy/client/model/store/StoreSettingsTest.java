/*
 * Checks StoreSettings' parcel round trip and the payment and off-hour rules of its OrderSettings.
 * The payment map is private and filled only by the parcel constructor. So orderSettings() writes
 * a raw parcel in the exact field order that constructor reads, and builds the settings from it.
 * payments() is a shortcut with both off-hour flags off and no preparation schedule. The tests
 * then ask the rule methods about each order type and about a null type.
 */
package io.dalvimex.snappy.client.model.store;

import static io.dalvimex.snappy.client.model.order.OrderREST.ORDER_TYPE.DELIVERY;
import static io.dalvimex.snappy.client.model.order.OrderREST.ORDER_TYPE.DINE_IN;
import static io.dalvimex.snappy.client.model.order.OrderREST.ORDER_TYPE.PICKUP;
import static org.junit.Assert.*;

import android.os.Parcel;

import io.dalvimex.snappy.client.model.Translation;
import io.dalvimex.snappy.client.model.order.ScheduleREST;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StoreSettingsTest {

    /** Only the parcel constructor fills the private payment map. A payment is "TYPE=TOKEN,TOKEN" or "ALL=". */
    private static StoreSettings.OrderSettings orderSettings(boolean offHourPickup, boolean offHourDelivery,
                                                             ScheduleREST preparation, String... payments) {
        // Each write must match the constructor's next read in type and position. If OrderSettings
        // changes its parcel layout, this sequence must change too, or every later field is
        // misread.
        Parcel p = Parcel.obtain();
        p.writeByte((byte) 1);
        p.writeInt(48);
        p.writeInt(24);
        // The two off-hour checkout flags, pickup then delivery, which
        // offHourCheckoutFollowsEachTypesFlag relies on.
        p.writeByte((byte) (offHourPickup ? 1 : 0));
        p.writeByte((byte) (offHourDelivery ? 1 : 0));
        p.writeInt(20);
        p.writeByte((byte) 1);
        p.writeByte((byte) 1);
        p.writeParcelable(new StoreSettings.OrderSettings.OrderBonus(), 0);
        // The preparation schedule may be null, which writeParcelable records as an absent value.
        p.writeParcelable(preparation, 0);
        p.writeByte((byte) 0);
        // The map goes out as its entry count, then, for each entry, the key, the token count and
        // each token.
        p.writeInt(payments.length);
        for (String entry : payments) {
            // The limit -1 keeps a trailing empty part, so ALL= splits to ALL and an empty string
            // rather than to ALL alone. The empty value then becomes zero tokens, since splitting
            // an empty string on a comma would give one empty token.
            String[] parts = entry.split("=", -1);
            String[] tokens = parts[1].isEmpty() ? new String[0] : parts[1].split(",");
            p.writeString(parts[0]);
            p.writeInt(tokens.length);
            for (String token : tokens) p.writeString(token);
        }
        p.writeLong(1000L);
        p.writeLong(2000L);
        p.writeByte((byte) 1);
        p.writeByte((byte) 1);
        // Rewind so the constructor reads from the first byte written.
        p.setDataPosition(0);
        return StoreSettings.OrderSettings.CREATOR.createFromParcel(p);
    }

    private static StoreSettings.OrderSettings payments(String... payments) {
        return orderSettings(false, false, null, payments);
    }

    @Test
    public void everySectionAndThePaymentMapSurviveAParcel() {
        Translation name = new Translation();
        name.translations.put("fr", "Le club");
        ScheduleREST preparation = new ScheduleREST();
        preparation.ranges.add(new ScheduleREST.TimeRange());
        preparation.ranges.get(0).end = "14:00";
        Tip tip = new Tip();
        StoreSettings settings = new StoreSettings();
        settings.reservationSettings.reservationRestrictionInDays = 7;
        settings.deliverySettings.tips.add(tip);
        settings.pickupSettings.tips.add(tip);
        settings.cpSettings.menuLabelling = name;
        // With ALL=OFFLINE and PICKUP=ONLINE, online pay holds for pickup from its own list and
        // fails for delivery, which has no list.
        settings.orderSettings = orderSettings(true, false, preparation, "ALL=OFFLINE", "PICKUP=ONLINE");
        settings.rwaSettings.giftcardCustomImage = "card.png";
        settings.rewardsSettings.overlayYPercent = 0.25;
        settings.membershipSettings.presetAmountsInCents = List.of(1500L, 3000L);
        settings.membershipSettings.customMembershipName = name;

        Parcel sent = Parcel.obtain();
        // Write, read back and write again. Equal bytes show that the read restores every field
        // the write emits, including those no assert names.
        settings.writeToParcel(sent, 0);
        sent.setDataPosition(0);
        StoreSettings copy = StoreSettings.CREATOR.createFromParcel(sent);
        Parcel again = Parcel.obtain();
        copy.writeToParcel(again, 0);

        assertArrayEquals(sent.marshall(), again.marshall());
        assertEquals(1, copy.pickupSettings.tips.size());
        assertEquals("Le club", copy.cpSettings.menuLabelling.getStringForLang("fr"));
        assertEquals("14:00", copy.orderSettings.averagePreparationTimes.ranges.get(0).end);
        assertTrue(copy.orderSettings.onlinePaySupported(PICKUP));
        assertFalse(copy.orderSettings.onlinePaySupported(DELIVERY));
        assertEquals(List.of(1500L, 3000L), copy.membershipSettings.presetAmountsInCents);
    }

    @Test
    public void paymentRulesPerOrderType() {
        // ALL decides for every type and for none; a miss there falls through to the type's list
        StoreSettings.OrderSettings all = payments("ALL=ONLINE", "PICKUP=OFFLINE");
        assertTrue(all.onlinePaySupported(DINE_IN));
        assertTrue(all.onlinePaySupported(null));
        // PICKUP's own list supplies OFFLINE. DELIVERY has no list and ALL holds no OFFLINE, so it
        // is refused.
        assertTrue(all.offlinePaySupported(PICKUP));
        assertFalse(all.offlinePaySupported(DELIVERY));
        // ALL's ONLINE means pickup is not offline-only, though its own list holds just OFFLINE.
        assertFalse(all.onlyOfflinePaySupported(PICKUP));
        assertTrue(all.onlyOnlinePaySupported(DELIVERY));
        // without ALL only the type's own list counts, and a null type has none
        StoreSettings.OrderSettings byType = payments("PICKUP=OFFLINE,MEMBERSHIP", "DELIVERY=WECHAT");
        assertTrue(byType.membershipPaySupported(PICKUP));
        // DELIVERY's list holds only WECHAT, so membership fails there.
        assertFalse(byType.membershipPaySupported(DELIVERY));
        assertFalse(byType.offlinePaySupported(null));
        // an empty ALL leaves the "only" rules to the type's list, which must hold that one token once
        StoreSettings.OrderSettings only = payments("ALL=", "PICKUP=OFFLINE", "DELIVERY=ONLINE", "DINE_IN=OFFLINE,OFFLINE");
        assertTrue(only.onlyOfflinePaySupported(PICKUP));
        assertTrue(only.onlyOnlinePaySupported(DELIVERY));
        // PICKUP lists OFFLINE, so online-only fails for it.
        assertFalse(only.onlyOnlinePaySupported(PICKUP));
        assertFalse(only.onlyOfflinePaySupported(DINE_IN));
        assertFalse(only.onlyOfflinePaySupported(null));
        // any in-app token counts, from ALL or from the type's list
        assertTrue(byType.inAppPaySupported(DELIVERY));
        assertFalse(byType.inAppPaySupported(null));
        // In ALL, an in-app token counts even for a null type. In a type's own list, one counts
        // even though ALL holds only OFFLINE.
        assertTrue(payments("ALL=GOOGLE").inAppPaySupported(null));
        assertTrue(payments("ALL=OFFLINE", "DINE_IN=APPLEPAY").inAppPaySupported(DINE_IN));
    }

    @Test
    public void offHourCheckoutFollowsEachTypesFlag() {
        // With only the pickup flag on, pickup and a null type pass, while delivery and dine-in do
        // not.
        StoreSettings.OrderSettings pickupOnly = orderSettings(true, false, null);
        assertTrue(pickupOnly.offHourCheckoutSupported(null));
        assertTrue(pickupOnly.offHourCheckoutSupported(PICKUP));
        assertFalse(pickupOnly.offHourCheckoutSupported(DELIVERY));
        assertFalse(pickupOnly.offHourCheckoutSupported(DINE_IN));
        assertTrue(orderSettings(false, true, null).offHourCheckoutSupported(DELIVERY));
        // With both flags off, a null type is refused too.
        assertFalse(orderSettings(false, false, null).offHourCheckoutSupported(null));
    }
}

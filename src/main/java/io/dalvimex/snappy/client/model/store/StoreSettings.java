/*
 * Holds a store's client-side configuration as a tree of Parcelable settings objects, so the whole
 * tree can be passed between Android components. The nested classes each write their fields in
 * writeToParcel and read them back, in the same order, in a protected Parcel constructor that
 * their CREATOR calls. The outer class hands each nested object to writeParcelable, which lets
 * that object write itself. OrderSettings also answers payment-method and off-hour checkout
 * questions from a private map of allowed methods per order type. In that map an "ALL" entry is
 * consulted before the entry for the specific order type.
 */
package io.dalvimex.snappy.client.model.store;

import android.os.Parcel;
import android.os.Parcelable;

import io.dalvimex.snappy.client.model.Translation;
import io.dalvimex.snappy.client.model.order.OrderREST;
import io.dalvimex.snappy.client.model.order.ScheduleREST;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Root of the settings tree. In its parcel form the nested objects are written one after another,
 * so the Parcel constructor must read them back with matching class loaders in exactly the order
 * writeToParcel writes them.
 */
public class StoreSettings implements Parcelable {
    /**
     * Nested settings start as fresh default instances, so a default-constructed StoreSettings can
     * be dereferenced without null checks. After unparceling, these fields hold whatever
     * readParcelable returned, which is null if null was written.
     */
    public ReservationSettings reservationSettings = new ReservationSettings();
    public DeliverySettings deliverySettings = new DeliverySettings();
    public PickupSettings pickupSettings = new PickupSettings();
    /**
     * Unlike its sibling fields, tips starts as null rather than as an empty list.
     */
    public List<Tip> tips = null;
    public CPSettings cpSettings = new CPSettings();
    public OrderSettings orderSettings = new OrderSettings();
    public RWASettings rwaSettings = new RWASettings();
    public RewardsSettings rewardsSettings = new RewardsSettings();
    public MembershipSettings membershipSettings = new MembershipSettings();
    public String paymentProvider = "STRIPE";
    public MemoryFlags memoryFlags = new MemoryFlags();

    /**
     * Keeps every default from the field initializers. This is the path for instances that are not
     * rebuilt from a Parcel.
     */
    public StoreSettings() {

    }

    /**
     * Reads the nested objects in write order: reservation, delivery, pickup, CP, order, RWA,
     * rewards, membership. Each readParcelable call gets the nested class's own loader, so the
     * CREATOR of that class can be found by name.
     */
    protected StoreSettings(Parcel in) {
        this.reservationSettings = in.readParcelable(ReservationSettings.class.getClassLoader());
        this.deliverySettings = in.readParcelable(DeliverySettings.class.getClassLoader());
        this.pickupSettings = in.readParcelable(PickupSettings.class.getClassLoader());

        this.cpSettings = in.readParcelable(CPSettings.class.getClassLoader());
        this.orderSettings = in.readParcelable(OrderSettings.class.getClassLoader());
        this.rwaSettings = in.readParcelable(RWASettings.class.getClassLoader());
        this.rewardsSettings = in.readParcelable(RewardsSettings.class.getClassLoader());
        this.membershipSettings = in.readParcelable(MembershipSettings.class.getClassLoader());
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeParcelable records the class name ahead of the object's fields, so the reader needs
        // only a class loader. Reordering these lines without reordering the constructor would
        // make each read decode the bytes of another class.
        dest.writeParcelable(this.reservationSettings, flags);
        dest.writeParcelable(this.deliverySettings, flags);
        dest.writeParcelable(this.pickupSettings, flags);
        dest.writeParcelable(this.cpSettings, flags);
        dest.writeParcelable(this.orderSettings, flags);
        dest.writeParcelable(this.rwaSettings, flags);
        dest.writeParcelable(this.rewardsSettings, flags);
        dest.writeParcelable(this.membershipSettings, flags);
    }

    /**
     * Zero means the parcel form holds no file descriptors. The nested classes return the same
     * value.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android's parcel reading looks up this public static field by name to rebuild StoreSettings.
     * newArray only allocates an array of nulls.
     */
    public static final Creator<StoreSettings> CREATOR = new Creator<StoreSettings>() {
        @Override
        public StoreSettings createFromParcel(Parcel source) {
            return new StoreSettings(source);
        }

        @Override
        public StoreSettings[] newArray(int size) {
            return new StoreSettings[size];
        }
    };

    /**
     * Order-taking rules for the store. Besides plain flags and limits, it owns the
     * paymentSettings map that the pay-support queries below read. Nothing in this class adds
     * entries to that map except the Parcel constructor.
     */
    public static class OrderSettings implements Parcelable {
        public boolean dineInSingleOrder = false;

        // maximum time allowed in advance to form scheduled order for
        public int scheduledOrderTimeLimitInHours;
        /**
         * Primitive limits without initializers default to 0 in a new instance.
         */
        public int scheduledDeliveryTimeLimitInHours;

        // payment methods keyed by order type name, or "ALL" for every type
        private Map<String, List<String>> paymentSettings = new HashMap<>();

        /**
         * Both off-hour flags feed offHourCheckoutSupported. With either flag true, a call that
         * passes no order type returns true.
         */
        public boolean allowOffHourPickup = false;
        public boolean allowOffHourDelivery = false;

        // time for pickup after checkout
        public int estimatedPickupTimeInMinutes;

        public boolean cutleryOption;

        public boolean allowPickupTips = false;

        /**
         * Starts as an empty OrderBonus whose lossMessage is null.
         */
        public OrderBonus orderBonus = new OrderBonus();

        /**
         * May stay null. writeParcelable accepts null, and the reader then gets null back.
         */
        public ScheduleREST averagePreparationTimes = null;

        public boolean disableSpecialRequestforItem = false;

        /**
         * These timestamps default to 0. They are carried through the parcel as longs and are not
         * interpreted in this class.
         */
        public long onlinePickupDisabledUntil = 0;
        public long onlineDeliveryDisabledUntil = 0;

        public boolean useDisplayId = false;

        public boolean scheduleTakeoutDatetimeManually = false;

        public OrderSettings() {

        }

        /**
         * Reads fields in the exact order writeToParcel writes them, which is not declaration
         * order. The payment map sits after disableSpecialRequestforItem and before the two
         * disabled-until longs. A new field must go in at the same position in both methods, or
         * every later read shifts.
         */
        protected OrderSettings(Parcel in) {
            // Booleans travel as one byte, and any nonzero byte reads as true.
            this.dineInSingleOrder = in.readByte() != 0;
            this.scheduledOrderTimeLimitInHours = in.readInt();
            this.scheduledDeliveryTimeLimitInHours = in.readInt();

            this.allowOffHourPickup = in.readByte() != 0;
            this.allowOffHourDelivery = in.readByte() != 0;

            this.estimatedPickupTimeInMinutes = in.readInt();
            this.cutleryOption = in.readByte() != 0;
            this.allowPickupTips = in.readByte() != 0;
            this.orderBonus = in.readParcelable(OrderBonus.class.getClassLoader());

            this.averagePreparationTimes = in.readParcelable(ScheduleREST.class.getClassLoader());
            this.disableSpecialRequestforItem = in.readByte() != 0;

            // The map is encoded as an entry count, then for each entry its key, the list length
            // and that many strings. For example, {"ALL": ["ONLINE", "OFFLINE"]} arrives as 1,
            // "ALL", 2, "ONLINE", "OFFLINE".
            int size = in.readInt();
            for (int i = 0; i < size; i++) {
                String key = in.readString();
                int listSize = in.readInt();
                List<String> value = new ArrayList<>();
                // The list is put into the map before it is filled. The map holds the same
                // reference, so the strings added below still end up in the entry. An entry
                // written with a null list comes back here as an empty list, not null.
                this.paymentSettings.put(key, value);
                for (int j = 0; j < listSize; j++) {
                    value.add(in.readString());
                }
            }
            this.onlinePickupDisabledUntil = in.readLong();
            this.onlineDeliveryDisabledUntil = in.readLong();
            this.useDisplayId = in.readByte() != 0;
            this.scheduleTakeoutDatetimeManually = in.readByte() != 0;
        }

        /**
         * Wraps one optional Translation. Its parcel form is just that Translation passed through
         * writeParcelable, so a null value round-trips as null.
         */
        public static class OrderBonus implements Parcelable {
            public Translation lossMessage = null;

            public OrderBonus() {

            }

            protected OrderBonus(Parcel in) {
                this.lossMessage = in.readParcelable(Translation.class.getClassLoader());
            }

            public static final Creator<OrderBonus> CREATOR = new Creator<OrderBonus>() {
                @Override
                public OrderBonus createFromParcel(Parcel in) {
                    return new OrderBonus(in);
                }

                @Override
                public OrderBonus[] newArray(int size) {
                    return new OrderBonus[size];
                }
            };

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeParcelable(this.lossMessage, flags);
            }
        }

        /**
         * Mirrors the Parcel constructor field for field. Any change in the order here must be
         * matched there.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeByte((byte) (this.dineInSingleOrder ? 1 : 0));
            dest.writeInt(this.scheduledOrderTimeLimitInHours);
            dest.writeInt(this.scheduledDeliveryTimeLimitInHours);
            dest.writeByte((byte) (this.allowOffHourPickup ? 1 : 0));
            dest.writeByte((byte) (this.allowOffHourDelivery ? 1 : 0));
            dest.writeInt(this.estimatedPickupTimeInMinutes);
            dest.writeByte((byte) (this.cutleryOption ? 1 : 0));
            dest.writeByte((byte) (this.allowPickupTips ? 1 : 0));
            dest.writeParcelable(this.orderBonus, flags);
            dest.writeParcelable(this.averagePreparationTimes, flags);
            dest.writeByte((byte) (this.disableSpecialRequestforItem ? 1 : 0));

            // The count comes from size() up front, so every entry must be written below, even one
            // whose list is null or empty, to keep the reader's loop in step.
            dest.writeInt(this.paymentSettings.size());
            // HashMap iteration order is arbitrary, but each key is written alongside its list, so
            // the reader rebuilds the same mapping whatever the order.
            for (Map.Entry<String, List<String>> entry : this.paymentSettings.entrySet()) {
                dest.writeString(entry.getKey());
                List<String> list = entry.getValue();
                // Null and empty lists both write a length of 0 and no strings, and the reader
                // turns both into an empty list.
                if (list == null || list.isEmpty()) {
                    dest.writeInt(0);
                    continue;
                }
                dest.writeInt(list.size());
                for (String item : list) {
                    dest.writeString(item);
                }
            }

            dest.writeLong(this.onlinePickupDisabledUntil);
            dest.writeLong(this.onlineDeliveryDisabledUntil);
            dest.writeByte((byte) (this.useDisplayId ? 1 : 0));
            dest.writeByte((byte) (this.scheduleTakeoutDatetimeManually ? 1 : 0));
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<OrderSettings> CREATOR = new Creator<OrderSettings>() {
            @Override
            public OrderSettings createFromParcel(Parcel in) {
                return new OrderSettings(in);
            }

            @Override
            public OrderSettings[] newArray(int size) {
                return new OrderSettings[size];
            }
        };

        /**
         * Two-step lookup. An "ALL" list containing "ONLINE" grants online payment for every type,
         * including null. Otherwise the list stored under the enum constant's name decides.
         * Example: with ALL = [OFFLINE] and PICKUP = [ONLINE], PICKUP gives true, and DELIVERY
         * gives false when it has no entry.
         */
        public boolean onlinePaySupported(OrderREST.ORDER_TYPE type) {
            List<String> list = this.paymentSettings.get("ALL");
            if (list != null && list.contains("ONLINE")) {
                return true;
            }
            // Without a type there is no specific entry to consult, so only the ALL list could
            // have granted it.
            if (type == null) {
                return false;
            }

            // Keys are the exact ORDER_TYPE constant names, so stored keys must match name()
            // character for character.
            list = this.paymentSettings.get(type.name());
            return list != null && list.contains("ONLINE");
        }

        /**
         * Same ALL-then-type lookup as onlinePaySupported, with "OFFLINE" as the required value.
         */
        public boolean offlinePaySupported(OrderREST.ORDER_TYPE type) {
            List<String> list = this.paymentSettings.get("ALL");
            if (list != null && list.contains("OFFLINE")) {
                return true;
            }
            if (type == null) {
                return false;
            }
            list = this.paymentSettings.get(type.name());
            return list != null && list.contains("OFFLINE");
        }

        /**
         * Same ALL-then-type lookup as onlinePaySupported, with "MEMBERSHIP" as the required
         * value.
         */
        public boolean membershipPaySupported(OrderREST.ORDER_TYPE type) {
            List<String> list = this.paymentSettings.get("ALL");
            if (list != null && list.contains("MEMBERSHIP")) {
                return true;
            }
            if (type == null) {
                return false;
            }
            list = this.paymentSettings.get(type.name());
            return list != null && list.contains("MEMBERSHIP");
        }

        /**
         * Unlike the checks above, a non-empty ALL list settles the answer on its own, and the
         * type entry is never read. Example: ALL = [OFFLINE, ONLINE] with PICKUP = [OFFLINE]
         * returns false for PICKUP, while ALL = [OFFLINE] returns true for every type, including
         * null.
         */
        public boolean onlyOfflinePaySupported(OrderREST.ORDER_TYPE type) {
            List<String> list = this.paymentSettings.get("ALL");
            // An empty ALL list counts as absent, so the type-specific list is consulted as if ALL
            // did not exist.
            if (list != null && !list.isEmpty()) {
                return list.contains("OFFLINE") && list.size() == 1;
            }
            if (type == null) {
                return false;
            }
            list = this.paymentSettings.get(type.name());
            // True only when the list has exactly one element and that element is OFFLINE. A list
            // holding OFFLINE twice has size 2 and fails.
            return list != null && !list.isEmpty() && list.contains("OFFLINE") && list.size() == 1;
        }

        /**
         * Same rule as onlyOfflinePaySupported, with ONLINE as the required value. For example,
         * ALL = [ONLINE] returns true even for a null type, because the ALL branch returns before
         * the null check.
         */
        public boolean onlyOnlinePaySupported(OrderREST.ORDER_TYPE type) {
            List<String> list = this.paymentSettings.get("ALL");
            if (list != null && !list.isEmpty()) {
                return list.contains("ONLINE") && list.size() == 1;
            }
            if (type == null) {
                return false;
            }
            list = this.paymentSettings.get(type.name());
            return list != null && !list.isEmpty() && list.contains("ONLINE") && list.size() == 1;
        }

        /**
         * Treats any of the four method strings tested below as in-app payment, with the same
         * ALL-then-type fallback as onlinePaySupported. An ALL list holding only OFFLINE still
         * lets the type entry grant in-app payment.
         */
        public boolean inAppPaySupported(OrderREST.ORDER_TYPE type) {
            List<String> list = this.paymentSettings.get("ALL");
            if (list != null) {
                if (list.contains("ONLINE") || list.contains("APPLEPAY") || list.contains("WECHAT") || list.contains("GOOGLE")) {
                    return true;
                }
            }

            if (type == null) {
                return false;
            }
            list = this.paymentSettings.get(type.name());
            return list != null && (list.contains("ONLINE") || list.contains("APPLEPAY") || list.contains("WECHAT") || list.contains("GOOGLE"));
        }

        /**
         * Decides off-hour checkout for an order type from the two flags. Example: with
         * allowOffHourPickup true and allowOffHourDelivery false, null and PICKUP give true and
         * DELIVERY gives false. Any type other than PICKUP or DELIVERY returns false.
         */
        public boolean offHourCheckoutSupported(OrderREST.ORDER_TYPE type) {
            // if order type not provided, but offhour enabled
            if (type == null && (this.allowOffHourPickup || this.allowOffHourDelivery)) {
                return true;
            }

            if (type == OrderREST.ORDER_TYPE.PICKUP && this.allowOffHourPickup) {
                return true;
            }

            return type == OrderREST.ORDER_TYPE.DELIVERY && this.allowOffHourDelivery;
        }
    }

    /**
     * Delivery-specific lists and flags. The lists use Parcel's built-in list helpers, so reading
     * tips depends on Tip.CREATOR.
     */
    public static class DeliverySettings implements Parcelable {
        public List<String> deliveryAddresses = new ArrayList<>();
        public String currentDeliveryProvider = null;
        public List<Tip> tips = new ArrayList<>();

        public boolean enableTipForStore = false;

        public DeliverySettings() {

        }

        protected DeliverySettings(Parcel in) {
            // createStringArrayList builds a new list from what writeStringList wrote, so these
            // two calls must stay paired.
            this.deliveryAddresses = in.createStringArrayList();
            this.currentDeliveryProvider = in.readString();
            // Reading with Tip.CREATOR pairs with writeTypedList, which writes each Tip's fields
            // without class names. The element type must therefore be known on both sides.
            this.tips = in.createTypedArrayList(Tip.CREATOR);
            this.enableTipForStore = in.readByte() != 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeStringList(this.deliveryAddresses);
            dest.writeString(this.currentDeliveryProvider);
            dest.writeTypedList(this.tips);
            dest.writeByte((byte) (this.enableTipForStore ? 1 : 0));
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<DeliverySettings> CREATOR = new Creator<DeliverySettings>() {
            @Override
            public DeliverySettings createFromParcel(Parcel source) {
                return new DeliverySettings(source);
            }

            @Override
            public DeliverySettings[] newArray(int size) {
                return new DeliverySettings[size];
            }
        };
    }

    /**
     * Holds only a tip list, parceled through writeTypedList and Tip.CREATOR as in
     * DeliverySettings.
     */
    public static class PickupSettings implements Parcelable {
        public List<Tip> tips = new ArrayList<>();

        public PickupSettings() {

        }

        protected PickupSettings(Parcel in) {
            this.tips = in.createTypedArrayList(Tip.CREATOR);
        }

        public static final Creator<PickupSettings> CREATOR = new Creator<PickupSettings>() {
            @Override
            public PickupSettings createFromParcel(Parcel in) {
                return new PickupSettings(in);
            }

            @Override
            public PickupSettings[] newArray(int size) {
                return new PickupSettings[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeTypedList(this.tips);
        }
    }

    /**
     * One integer restriction. A new instance defaults to 30, and an unparceled one takes the
     * written value instead.
     */
    public static class ReservationSettings implements Parcelable {
        public int reservationRestrictionInDays = 30;

        public ReservationSettings() {
        }

        protected ReservationSettings(Parcel in) {
            this.reservationRestrictionInDays = in.readInt();
        }

        public static final Creator<ReservationSettings> CREATOR = new Creator<ReservationSettings>() {
            @Override
            public ReservationSettings createFromParcel(Parcel in) {
                return new ReservationSettings(in);
            }

            @Override
            public ReservationSettings[] newArray(int size) {
                return new ReservationSettings[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.reservationRestrictionInDays);
        }
    }
    /**
     * Sharing texts, a sharing image, and QR-overlay size and placement. Its parcel form is a flag
     * byte, four nullable strings, another flag byte, three doubles and a final flag byte.
     */
    public static class RewardsSettings implements Parcelable {
        public boolean cpSharingRewards = false;
        public String sharingMessage = null;
        public String sharingTitle = null;
        public String sharedMessage = null;
        public String sharingImage = null;

        // share在微信的时候，可以叠加二维码
        public boolean overlayQRForWeChat = false;

        // 生成二维码的百分比，数值为（0-1）
        public double overlayQRPercent = 0.5d;

        // 百分比从哪里开始，用左上角开始算，数值为（0-1）
        public double overlayXPercent = -1;
        /**
         * Like overlayXPercent, this defaults to -1, which lies outside the 0 to 1 range stated
         * above.
         */
        public double overlayYPercent = -1;

        public boolean membershipBalanceBasedRewards = false;

        public RewardsSettings() {

        }

        protected RewardsSettings(Parcel in) {
            this.cpSharingRewards = in.readByte() != 0;
            this.sharingMessage = in.readString();
            this.sharingTitle = in.readString();
            this.sharedMessage = in.readString();
            this.sharingImage = in.readString();
            this.overlayQRForWeChat = in.readByte() != 0;
            // Doubles are read back bit for bit, so 0.5 stays 0.5 and -1 stays -1.
            this.overlayQRPercent = in.readDouble();
            this.overlayXPercent = in.readDouble();
            this.overlayYPercent = in.readDouble();
            this.membershipBalanceBasedRewards = in.readByte() != 0;
        }

        public static final Creator<RewardsSettings> CREATOR = new Creator<RewardsSettings>() {
            @Override
            public RewardsSettings createFromParcel(Parcel in) {
                return new RewardsSettings(in);
            }

            @Override
            public RewardsSettings[] newArray(int size) {
                return new RewardsSettings[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeByte((byte) (this.cpSharingRewards ? 1 : 0));
            dest.writeString(this.sharingMessage);
            dest.writeString(this.sharingTitle);
            dest.writeString(this.sharedMessage);
            dest.writeString(this.sharingImage);
            dest.writeByte((byte) (this.overlayQRForWeChat ? 1 : 0));
            dest.writeDouble(this.overlayQRPercent);
            dest.writeDouble(this.overlayXPercent);
            dest.writeDouble(this.overlayYPercent);
            dest.writeByte((byte) (this.membershipBalanceBasedRewards ? 1 : 0));
        }
    }

    /**
     * Deposit presets as whole-cent Long values, plus a custom-amount flag and an optional display
     * name.
     */
    public static class MembershipSettings implements Parcelable {
        /**
         * Null by default. The Parcel constructor always replaces it with a new list, so
         * unparceled instances never hold null here.
         */
        public List<Long> presetAmountsInCents = null;
        public boolean allowCustomizedDepositAmount = false;
        public Translation customMembershipName = null;

        public MembershipSettings() {

        }

        protected MembershipSettings(Parcel in) {
            this.presetAmountsInCents = new ArrayList<>();
            // A null loader is enough because the elements are Long values, which Parcel's generic
            // list format stores as a built-in type rather than by class name.
            in.readList(this.presetAmountsInCents, null);
            this.allowCustomizedDepositAmount = in.readByte() != 0;
            this.customMembershipName = in.readParcelable(Translation.class.getClassLoader());
        }

        public static final Creator<MembershipSettings> CREATOR = new Creator<MembershipSettings>() {
            @Override
            public MembershipSettings createFromParcel(Parcel in) {
                return new MembershipSettings(in);
            }

            @Override
            public MembershipSettings[] newArray(int size) {
                return new MembershipSettings[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeList(this.presetAmountsInCents);
            dest.writeByte((byte) (this.allowCustomizedDepositAmount ? 1 : 0));
            dest.writeParcelable(this.customMembershipName, flags);
        }
    }
    /**
     * Carries one nullable string, written and read with writeString and readString, so null
     * round-trips as null.
     */
    public static class RWASettings implements Parcelable {
        public String giftcardCustomImage = null;

        public RWASettings() {

        }

        protected RWASettings(Parcel in) {
            this.giftcardCustomImage = in.readString();
        }

        public static final Creator<RWASettings> CREATOR = new Creator<RWASettings>() {
            @Override
            public RWASettings createFromParcel(Parcel in) {
                return new RWASettings(in);
            }

            @Override
            public RWASettings[] newArray(int size) {
                return new RWASettings[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.giftcardCustomImage);
        }
    }

    /**
     * Customer-facing display and ordering flags. deliveryEnabled and pickupEnabled are the only
     * booleans here that default to true, so a fresh instance allows both.
     */
    public static class CPSettings implements Parcelable {
        public boolean showCategoryNameInCart = false;
        public boolean hideReservationExtraRequest = false;
        public boolean showCouponInMenu = false;

        public boolean allowTags = false;
        public Translation checkoutDisclaimer = null;
        public Translation tagTitle = null;

        public String contactEmail = null;
        public boolean skipCheckout = false;

        public boolean deliveryEnabled = true;
        public boolean pickupEnabled = true;

        public boolean supportShortCode = false;

        public ThirdPartySettings thirdpartySettings = new ThirdPartySettings();

        public Translation menuLabelling = null;

        public CPSettings() {

        }

        /**
         * Reads in declaration order, matching writeToParcel. The three Translation fields and
         * thirdpartySettings go through readParcelable and may come back null.
         */
        protected CPSettings(Parcel in) {
            this.showCategoryNameInCart = in.readByte() != 0;
            this.hideReservationExtraRequest = in.readByte() != 0;
            this.showCouponInMenu = in.readByte() != 0;
            this.allowTags = in.readByte() != 0;
            this.checkoutDisclaimer = in.readParcelable(Translation.class.getClassLoader());
            this.tagTitle = in.readParcelable(Translation.class.getClassLoader());
            this.contactEmail = in.readString();

            this.skipCheckout = in.readByte() != 0;
            this.deliveryEnabled = in.readByte() != 0;
            this.pickupEnabled = in.readByte() != 0;
            this.supportShortCode = in.readByte() != 0;
            // thirdpartySettings starts non-null in a new instance. After unparceling it holds
            // whatever was written, so a written null replaces the default.
            this.thirdpartySettings = in.readParcelable(ThirdPartySettings.class.getClassLoader());
            this.menuLabelling = in.readParcelable(Translation.class.getClassLoader());
        }

        public static final Creator<CPSettings> CREATOR = new Creator<CPSettings>() {
            @Override
            public CPSettings createFromParcel(Parcel in) {
                return new CPSettings(in);
            }

            @Override
            public CPSettings[] newArray(int size) {
                return new CPSettings[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeByte((byte) (this.showCategoryNameInCart ? 1 : 0));
            dest.writeByte((byte) (this.hideReservationExtraRequest ? 1 : 0));
            dest.writeByte((byte) (this.showCouponInMenu ? 1 : 0));
            dest.writeByte((byte) (this.allowTags ? 1 : 0));
            dest.writeParcelable(this.checkoutDisclaimer, flags);
            dest.writeParcelable(this.tagTitle, flags);
            dest.writeString(this.contactEmail);
            dest.writeByte((byte) (this.skipCheckout ? 1 : 0));
            dest.writeByte((byte) (this.deliveryEnabled ? 1 : 0));
            dest.writeByte((byte) (this.pickupEnabled ? 1 : 0));
            dest.writeByte((byte) (this.supportShortCode ? 1 : 0));
            // The nested ThirdPartySettings writes itself, with its class name first, inside this
            // object's parcel form.
            dest.writeParcelable(this.thirdpartySettings, flags);
            dest.writeParcelable(this.menuLabelling, flags);
        }
    }

    /**
     * Holds one optional order URL string nested inside CPSettings.
     */
    public static class ThirdPartySettings implements Parcelable {
        public String orderUrl = null;

        public ThirdPartySettings() {

        }

        protected ThirdPartySettings(Parcel in) {
            this.orderUrl = in.readString();
        }

        public static final Creator<ThirdPartySettings> CREATOR = new Creator<ThirdPartySettings>() {
            @Override
            public ThirdPartySettings createFromParcel(Parcel in) {
                return new ThirdPartySettings(in);
            }

            @Override
            public ThirdPartySettings[] newArray(int size) {
                return new ThirdPartySettings[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.orderUrl);
        }
    }


    /**
     * A single boolean flag, parceled as one byte.
     */
    public static class MemoryFlags implements Parcelable {
        public boolean hasGlobalPaymentSettings = false;

        public MemoryFlags() {

        }

        /**
         * Any nonzero byte reads as true, matching the 1 or 0 that writeToParcel writes.
         */
        protected MemoryFlags(Parcel in) {
            this.hasGlobalPaymentSettings = in.readByte() != 0;
        }

        public static final Creator<MemoryFlags> CREATOR = new Creator<MemoryFlags>() {
            @Override
            public MemoryFlags createFromParcel(Parcel in) {
                return new MemoryFlags(in);
            }

            @Override
            public MemoryFlags[] newArray(int size) {
                return new MemoryFlags[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeByte((byte) (this.hasGlobalPaymentSettings ? 1 : 0));
        }
    }
}

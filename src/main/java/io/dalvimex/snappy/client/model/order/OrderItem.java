/*
 * Models one order line as a tree: an item with a quantity, prices, chosen attribute values and
 * child items. Child items are either relation groups (relation true) or the sub-items inside a
 * group. Two constructors expand a menu item or a catalog item into that tree, recursing into
 * related items up to depth five and using the store or menu to resolve item codes. The tree
 * travels between Android components as a Parcelable; writeToParcel and the Parcel constructor
 * must keep the same field order. Equality ignores quantity, price and uuid, so two separately
 * built lines with the same configuration compare equal.
 */
package io.dalvimex.snappy.client.model.order;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import io.dalvimex.snappy.client.main.SnappySingleton;
import io.dalvimex.snappy.client.model.ErrorREST;
import io.dalvimex.snappy.client.model.coupon.CatalogItemRelation;
import io.dalvimex.snappy.client.model.menu.CatalogItem;
import io.dalvimex.snappy.client.model.menu.ItemRelation;
import io.dalvimex.snappy.client.model.menu.MenuAttribute;
import io.dalvimex.snappy.client.model.menu.MenuAttributeValue;
import io.dalvimex.snappy.client.model.menu.MenuItem;
import io.dalvimex.snappy.client.model.store.StoreREST;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.UUID;

public class OrderItem implements Parcelable, OrderConfigurableItem {

    /**
     * Parcels as its ordinal, so reordering or inserting constants changes how already-parceled
     * values are read back.
     */
    public enum ORDER_ITEM_STATUS implements Parcelable {
        CANCELLED, NORMAL;

        public static final Creator<ORDER_ITEM_STATUS> CREATOR = new Creator<ORDER_ITEM_STATUS>() {
            @Override
            public ORDER_ITEM_STATUS createFromParcel(Parcel in) {
                return ORDER_ITEM_STATUS.values()[in.readInt()];
            }

            @Override
            public ORDER_ITEM_STATUS[] newArray(int size) {
                return new ORDER_ITEM_STATUS[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(ordinal());
        }
    }

    private String code;
    /**
     * A new line starts at quantity one; setQuantity and addQuantity do no range checks.
     */
    private int qty = 1;
    private double price = 0;
    private double itemPrice = 0;
    /**
     * Holds relation groups, each of which holds the concrete sub-items; expansion in the
     * constructors fills it in that two-level pattern.
     */
    public List<OrderItem> childItemList = new ArrayList<>();
    private List<OrderItemAttribute> itemAttributeList = new ArrayList<>();
    /**
     * Marks a node as a relation group rather than a real item; findRelationByCode only matches
     * nodes with this flag.
     */
    private boolean relation = false;
    private String name = "";
    private boolean flatten = false;
    private String specialRequest = "";
    private List<ErrorREST> errors = new ArrayList<>();
    private boolean bonusItemFlag = false;
    private boolean taxIncluded = false;
    public boolean useRelationPrice = false;
    public List<OrderDiscount> promotionDiscounts = new ArrayList<>();

    public ORDER_ITEM_STATUS status = ORDER_ITEM_STATUS.NORMAL;

    /**
     * Each instance gets a fresh random id, including repeated copies of the same sub-item. The
     * Parcel constructor overwrites it, so a line keeps its id across parceling.
     */
    public String uuid = UUID.randomUUID().toString();
    
    public OrderItem() {
        //Empty Constructor
    }

    /**
     * Null code or name becomes an empty string, which keeps TextUtils comparisons and parceling
     * uniform.
     */
    public OrderItem(String code, String name, boolean relation) {
        this();
        this.code = code == null ? "" : code;
        this.name = name == null ? "" : name;
        this.relation = relation;
    }

    /**
     * Depth counts nesting from the caller's starting value; at depth 5 or more only code and name
     * are set, with no attributes or children. Starting at 0, items five levels down stay flat.
     */
    public OrderItem(MenuItem item, int depth) {
        this();
        this.code = item.code;
        this.name = item.name;
        // stop expanding nested relations past five levels
        if (depth >= 5)
            return;
        // Every configurable attribute gets an entry, even one with no selected value; only values
        // marked selected are copied into it.
        if (item.attributes != null && item.attributes.Configurable != null) {
            List<OrderItemAttribute> list = new ArrayList<>();
            for (MenuAttribute a : item.attributes.Configurable) {
                OrderItemAttribute ia = new OrderItemAttribute(a.code, a.name);
                list.add(ia);
                if (a.values != null) {
                    for (MenuAttributeValue value : a.values) {
                        if (value.selected)
                            ia.attrValueList.add(new OrderItemAttributeValue(value));
                    }
                }
            }
            if (list.size() > 0)
                this.itemAttributeList = list;
        }
        if (item.relations != null && item.relations.size() > 0) {
            List<OrderItem> itemList = new ArrayList<>();
            for (ItemRelation relation : item.relations) {
                OrderItem relationItem;
                // Relation types other than Contains and Scope are skipped and add nothing.
                switch (relation.type) {
                    case Contains:
                        relationItem = new OrderItem(relation.code, relation.name, true);
                        itemList.add(relationItem);
                        List<OrderItem> list = new ArrayList<>();
                        // With several codes, each code yields one sub-item, whatever
                        // minCardinality is; codes the menu cannot resolve are logged and left
                        // out.
                        if (relation.menuItemCodes != null && relation.menuItemCodes.length > 1) {
                            for (int i = 0; i < relation.menuItemCodes.length; i++) {
                                MenuItem subitem = item.parentMenu.getItemByCode(relation.menuItemCodes[i]);
                                if (subitem != null)
                                    list.add(new OrderItem(subitem, depth + 1));
                                else
                                    Log.e("Order", "Unable to obtain related item from menu item relations for code: " + relation.menuItemCodes[i]);
                            }
                        } else if (relation.menuItemCodes != null && relation.menuItemCodes.length == 1) {
                            // With one code, the item is repeated minCardinality times. For
                            // example, minCardinality 2 gives two equal sub-items with different
                            // uuids, and minCardinality 0 gives an empty group.
                            MenuItem subitem = item.parentMenu.getItemByCode(relation.menuItemCodes[0]);
                            if (subitem != null) {
                                for (int i = 0; i < relation.minCardinality; i++)
                                    list.add(new OrderItem(subitem, depth + 1));
                            }
                            else
                                Log.e("Order", "Unable to obtain related item from menu item relations for code: " + relation.menuItemCodes[0]);
                        }
                        if (list.size() > 0)
                            relationItem.childItemList = list;
                        break;
                    // Scope groups are created only when at least one choice is required; optional
                    // scopes leave no node at all.
                    case Scope:
                        if (relation.minCardinality > 0) {
                            relationItem = new OrderItem(relation.code, relation.name, true);
                            itemList.add(relationItem);

                            List<OrderItem> scopeItemList = new ArrayList<>();
                            if (relation.menuItemCodes != null) {
                                // Takes the first min(minCardinality, code count) codes as default
                                // picks; with minCardinality 2 and five codes, the first two
                                // become sub-items.
                                for (int i = 0; i < Math.min(relation.minCardinality, relation.menuItemCodes.length); i++) {
                                    MenuItem subitem = item.parentMenu.getItemByCode(relation.menuItemCodes[i]);
                                    if (subitem != null)
                                        scopeItemList.add(new OrderItem(subitem, depth + 1));
                                    else
                                        Log.e("Order", "Unable to obtain related item from menu item relations for code: " + relation.menuItemCodes[i]);
                                }
                            }
                            if (scopeItemList.size() > 0)
                                relationItem.childItemList = scopeItemList;

                        }
                        break;

                }
            }
            // The default empty child list stays in place unless at least one relation group was
            // built.
            if (itemList.size() > 0)
                childItemList = itemList;
        }
    }

    /**
     * Same expansion as the MenuItem constructor, but for catalog data: names are localized, and
     * related codes come from the relation through the store. Sub-items are still built with the
     * MenuItem constructor.
     */
    public OrderItem(CatalogItem item, int depth, StoreREST store, Context context) {
        this();
        // Falls back to the device language when the store has no language code.
        String lang = SnappySingleton.getLanguageCodeForStore(context, store.getStoreId(), true);
        if (lang == null)
            lang = Locale.getDefault().getLanguage();
        this.code = item.code;
        this.name = item.name == null ? "" : item.name.getStringForLang(lang);

        // stop expanding nested relations past five levels
        if (depth >= 5)
            return;

        if (item.itemRelations != null && item.itemRelations.size() > 0) {
            List<OrderItem> itemList = new ArrayList<>();
            for (CatalogItemRelation relation : item.itemRelations.values()) {
                OrderItem relationItem;
                switch (relation.type) {
                    case Contains:
                        relationItem = new OrderItem(relation.code, relation.name == null ? "" : relation.name.getStringForLang(lang), true);
                        itemList.add(relationItem);
                        List<OrderItem> list = new ArrayList<>();
                        // Codes are resolved through store.getItemByCode, so a code the store does
                        // not know is logged and skipped.
                        List<String> relItems = relation.getItemCodes(store);
                        if (relItems.size() > 1) {
                            for (String itemCode : relItems) {
                                MenuItem subitem = store.getItemByCode(itemCode);
                                if (subitem != null)
                                    list.add(new OrderItem(subitem, depth + 1));
                                else
                                    Log.e("Order", "Unable to obtain related item from menu item relations for code: " + itemCode);
                            }
                        } else if (relItems.size() == 1) {
                            MenuItem subitem = store.getItemByCode(relItems.get(0));
                            if (subitem != null) {
                                for (int i = 0; i < relation.minCardinality; i++)
                                    list.add(new OrderItem(subitem, depth + 1));
                            }
                            else
                                Log.e("Order", "Unable to obtain related item from menu item relations for code: " + relItems.get(0));
                        }
                        if (list.size() > 0)
                            relationItem.childItemList = list;
                        break;
                    case Scope:
                        if (relation.minCardinality > 0) {
                            relationItem = new OrderItem(relation.code, relation.name == null ? "" : relation.name.getStringForLang(lang), true);
                            itemList.add(relationItem);
                            List<String> relItemScope = relation.getItemCodes(store);

                            List<OrderItem> scopeItemList = new ArrayList<>();
                            // Unlike the menu version, this fills defaults only when
                            // minCardinality is at least the number of codes. minCardinality 3
                            // with two codes gives both; minCardinality 2 with three codes leaves
                            // the group empty.
                            if (relation.minCardinality >= relItemScope.size()) {
                                for (int i = 0; i < relation.minCardinality && i < relItemScope.size(); i++) {
                                    MenuItem subitem = store.getItemByCode(relItemScope.get(i));
                                    if (subitem != null)
                                        scopeItemList.add(new OrderItem(subitem, depth + 1));
                                    else
                                        Log.e("Order", "Unable to obtain related item from menu item relations for code: " + relItemScope.get(i));
                                }
                            }
                            if (scopeItemList.size() > 0)
                                relationItem.childItemList = scopeItemList;

                        }
                        break;

                }
            }
            if (itemList.size() > 0)
                childItemList = itemList;
        }
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; a mismatch would shift every
     * later read. Child items are rebuilt recursively through CREATOR.
     */
    protected OrderItem(Parcel in) {
        code = in.readString();
        qty = in.readInt();
        price = in.readDouble();
        itemPrice = in.readDouble();
        childItemList = in.createTypedArrayList(OrderItem.CREATOR);
        itemAttributeList = in.createTypedArrayList(OrderItemAttribute.CREATOR);
        relation = in.readByte() != 0;
        name = in.readString();
        flatten = in.readByte() != 0;
        specialRequest = in.readString();
        errors = in.createTypedArrayList(ErrorREST.CREATOR);
        bonusItemFlag = in.readByte() != 0;
        taxIncluded = in.readByte() != 0;
        useRelationPrice = in.readByte() != 0;
        uuid = in.readString();
        // Reads back the status that writeToParcel stores as a nested Parcelable, restored from
        // its ordinal.
        status = in.readParcelable(ORDER_ITEM_STATUS.class.getClassLoader());
        promotionDiscounts = in.createTypedArrayList(OrderDiscount.CREATOR);

    }

    public static final Parcelable.Creator<OrderItem> CREATOR = new Parcelable.Creator<OrderItem>() {
        @Override
        public OrderItem createFromParcel(Parcel in) {
            return new OrderItem(in);
        }

        @Override
        public OrderItem[] newArray(int size) {
            return new OrderItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(code);
        dest.writeInt(qty);
        dest.writeDouble(price);
        dest.writeDouble(itemPrice);
        dest.writeTypedList(childItemList);
        dest.writeTypedList(itemAttributeList);
        dest.writeByte((byte) (relation ? 1 : 0));
        dest.writeString(name);
        dest.writeByte((byte) (flatten ? 1 : 0));
        dest.writeString(specialRequest);
        dest.writeTypedList(errors);
        dest.writeByte((byte)(bonusItemFlag ? 1 : 0));
        dest.writeByte((byte) (taxIncluded ? 1 : 0));
        dest.writeByte((byte) (useRelationPrice ? 1 : 0));
        dest.writeString(uuid);
        dest.writeParcelable(status, flags);
        dest.writeTypedList(promotionDiscounts);
    }

    public List<OrderItemAttribute> getItemAttributeList() {
        return itemAttributeList;
   }

    /**
     * True only for a line with neither attributes nor children.
     */
    boolean isSimple() {
        return itemAttributeList.size() == 0 && childItemList.size() == 0;
    }

    @Override
    public int getQuantity() {
        return qty;
    }

    @Override
    public void setQuantity(int qty) {
        this.qty = qty;
    }


    /**
     * Adds n to the current quantity with no checks, so a negative n lowers it.
     */
    void addQuantity(int n) {
        qty += n;
    }

    @Override
    public List<OrderItem> getChildItemList() {
        return childItemList;
    }

    @Override
    public String getCode() {
        return code;
    }

    public double getPrice() {
        return price;
    }

    public double getItemPrice() {
        return itemPrice;
    }

    public boolean isRelation() {
        return relation;
    }

    @Override
    public String getName() {
        return name;
    }

    public boolean isFlatten() {
        return flatten;
    }

    @Override
    public String getUuid() {
        return uuid;
    }

    @Override
    public String getSpecialRequest() {
        return specialRequest;
    }

    @Override
    public void setSpecialRequest(String specialRequest) {
        this.specialRequest = specialRequest == null ? "" : specialRequest;
    }

    boolean isBonus() {
        return bonusItemFlag;
    }

    public boolean isTaxIncluded() {
        return taxIncluded;
    }

    /**
     * Searches only this item's own attributes, not its children's; the code must be non-null or
     * equals throws.
     */
    @Override
    public OrderItemAttribute findAttributeByCode(String code) {
        for (OrderItemAttribute attr : itemAttributeList) {
            if (code.equals(attr.code))
                return attr;
        }
        return null;
    }

    /**
     * Looks only at direct children that are relation groups, not deeper levels.
     */
    @Override
    public OrderItem findRelationByCode(String code) {
        for (OrderItem relationItem : childItemList) {
            if (relationItem.relation && code.equals(relationItem.code))
                return relationItem;
        }
        return null;
    }

    @Override
    public void addAttribute(OrderItemAttribute attr) {
        itemAttributeList.add(attr);
    }

    @Override
    public void addChild(OrderItem item) {
        childItemList.add(item);
    }

    /**
     * Depth-first search that checks this node first, then each child subtree in list order, and
     * returns the first match or null.
     */
    @Override
    public OrderItem findChildByUUID(String uuid) {
        if (uuid.equals(this.uuid))
            return this;
        else {
            for (OrderItem oi : childItemList) {
                OrderItem item = oi.findChildByUUID(uuid);

                if (item != null)
                    return item;
            }
        }
        return null;
    }

    /**
     * Returns a read-only view, so callers cannot add or remove errors through it.
     */
    public List<ErrorREST> getErrors() {
        return Collections.unmodifiableList(errors);
    }

    /**
     * Compares configuration only: code, children, attributes and special request. Children are
     * compared with this same method, so whole subtrees must match; quantity, prices, status and
     * uuid are ignored.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof OrderItem) {
            OrderItem oi = (OrderItem) obj;
            return (TextUtils.equals(code, oi.code) && childItemList.equals(oi.childItemList) && itemAttributeList.equals(oi.itemAttributeList) && TextUtils.equals(specialRequest, oi.specialRequest));
        }
        else
            return false;
    }

    @Override
    public int hashCode() {
        // Hashes the same four fields that equals compares, so equal lines land in the same hash
        // bucket.
        return Objects.hash(code, childItemList, itemAttributeList, specialRequest);
    }
}

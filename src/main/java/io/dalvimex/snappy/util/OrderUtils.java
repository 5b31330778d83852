package io.dalvimex.snappy.util;

import android.content.Context;

import java.util.ArrayList;
import java.util.Calendar;

import io.dalvimex.snappy.R;
import io.dalvimex.snappy.client.model.menu.ItemRelation;
import io.dalvimex.snappy.client.model.menu.MenuConfigurableItem;
import io.dalvimex.snappy.client.model.menu.MenuItem;
import io.dalvimex.snappy.client.model.menu.RelationType;
import io.dalvimex.snappy.client.model.order.OrderConfigurableItem;
import io.dalvimex.snappy.client.model.order.OrderItem;
import io.dalvimex.snappy.client.model.order.OrderREST;
import io.dalvimex.snappy.client.model.order.ScheduleREST;
import io.dalvimex.snappy.client.model.store.StoreREST;

/**
 * Rules for putting menu items into an order.
 */
public class OrderUtils {

    public interface AddOrderItemCallback {
        void onItemAdded(boolean added);

        void onItemNeedsConfiguration();

        void onError(String error);
    }

    /**
     * True when the item has configurable attributes, a Scope relation offering a choice, or
     * contains an item that needs configuration (it gets a step of its own). Like OrderItem, it
     * looks no deeper than five levels.
     */
    public static boolean itemNeedConfiguration(StoreREST store, MenuItem item){
        return itemNeedConfiguration(store, item, 0);
    }

    private static boolean itemNeedConfiguration(StoreREST store, MenuItem item, int depth){
        if(depth >= 5){
            return false;
        }
        if(item.attributes != null && item.attributes.Configurable != null && !item.attributes.Configurable.isEmpty()){
            return true;
        }
        if(item.relations != null){
            for(ItemRelation relation : item.relations){
                // A minimum that takes every related item leaves nothing to choose.
                if(relation.type == RelationType.Scope && relation.menuItemCodes != null && relation.menuItemCodes.length > relation.minCardinality){
                    return true;
                }
                if(relation.type == RelationType.Contains && relation.menuItemCodes != null){
                    for(String code : relation.menuItemCodes){
                        MenuItem contained = store.getItemByCode(code);
                        if(contained != null && itemNeedConfiguration(store, contained, depth + 1)){
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * True when now lies outside the item's schedule and the store takes no off-hour orders of
     * the order type (for a null type: of any type).
     */
    public static boolean itemScheduleUnavailable(MenuItem item, StoreREST store, OrderREST.ORDER_TYPE orderType){
        ScheduleREST schedule = item.getSchedule();
        if(schedule == null || schedule.isAvailable(Calendar.getInstance())){
            return false;
        }
        return !store.settings.orderSettings.offHourCheckoutSupported(orderType);
    }

    /**
     * Refuses a sold-out, unavailable or non-orderable item, asks for configuration where one is
     * needed, and otherwise adds one of the item to the order. clickOnCater is not used here.
     */
    public static void addMenuItemToOrder(Context context, StoreREST store, OrderREST order, MenuItem item, boolean clickOnCater, AddOrderItemCallback callback){
        if(item.getOutOfStock()){
            callback.onError(context.getString(R.string.sold_out_error));
        }else if(itemScheduleUnavailable(item, store, order.getOrderType()) || item.isNonOrderable()){
            callback.onError(context.getString(R.string.item_unavailable_error));
        }else if(itemNeedConfiguration(store, item)){
            callback.onItemNeedsConfiguration();
        }else{
            order.addOrderItem(new OrderItem(item, 0));
            callback.onItemAdded(true);
        }
    }

    /**
     * Collects into configUUIDs the uuids of the order item's children that still need a
     * configuration step.
     */
    public static void findConfigurableItems(StoreREST store, OrderConfigurableItem orderItem, MenuConfigurableItem menuItem, ArrayList<String> configUUIDs, boolean includeSelf, boolean recursive){
        if(includeSelf && menuItem instanceof MenuItem && itemNeedConfiguration(store, (MenuItem) menuItem)){
            configUUIDs.add(orderItem.getUuid());
        }
        if(!recursive){
            return;
        }
        // The chosen children sit under the item's relation groups. Only one level is searched:
        // each child's own step finds the children below it.
        for(OrderItem group : orderItem.getChildItemList()){
            if(!group.isRelation()){
                continue;
            }
            for(OrderItem child : group.getChildItemList()){
                MenuItem childMenuItem = store.getItemByCode(child.getCode());
                if(childMenuItem != null){
                    findConfigurableItems(store, child, childMenuItem, configUUIDs, true, false);
                }
            }
        }
    }
}

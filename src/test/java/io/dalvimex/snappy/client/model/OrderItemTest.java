/*
 * Checks how OrderItem builds a tree of relation groups and child items, either from a parsed menu
 * item or from a catalog item resolved against a store's menu. It also checks that the tree
 * survives a Parcel round trip and which fields count for equality. Each test parses the MENU
 * fixture afresh through menu(), so no test sees items another has changed. codes() lists children
 * by code in order, so each assert checks order as well as content.
 */
package io.dalvimex.snappy.client.model;

import android.os.Parcel;

import com.google.gson.Gson;

import io.dalvimex.snappy.client.main.SnappySingleton;
import io.dalvimex.snappy.client.model.menu.CatalogItem;
import io.dalvimex.snappy.client.model.menu.Menu;
import io.dalvimex.snappy.client.model.order.OrderItem;
import io.dalvimex.snappy.client.model.store.StoreREST;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;

/**
 * OrderItem as built from a menu or catalog item, parcelled and searched.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderItemTest {

    /**
     * Single-quoted JSON, which Gson reads leniently. Combo covers each relation rule: side
     * repeats one code up to minCardinality 2, extras names the absent code nope, drink is a Scope
     * with three codes but minCardinality 2, and optional is a Scope with no minCardinality. Loop
     * contains itself.
     */
    static final String MENU = "{'version':1,'categories':[{'items':["
            + "{'code':'combo','name':'Combo','attributes':{'Configurable':[{'code':'size','name':'Size',"
            + "'values':[{'code':'s'},{'code':'l','selected':true}]}]},'relations':["
            + "{'type':'Contains','code':'side','name':'Side','menuItemCodes':['fries'],'minCardinality':2},"
            + "{'type':'Contains','code':'extras','name':'Extras','menuItemCodes':['fries','nope','cola']},"
            + "{'type':'Scope','code':'drink','name':'Drink','menuItemCodes':['cola','tea','fries'],'minCardinality':2},"
            + "{'type':'Scope','code':'optional','name':'Optional','menuItemCodes':['cola']}]},"
            + "{'code':'fries','name':'Fries'},{'code':'cola','name':'Cola'},{'code':'tea','name':'Tea'},"
            + "{'code':'loop','name':'Loop','relations':[{'type':'Contains','code':'r','menuItemCodes':['loop'],'minCardinality':1}]}]}]}";

    static Menu menu() {
        Menu menu = new Gson().fromJson(MENU, Menu.class);
        menu.linkItems(null);
        return menu;
    }

    static List<String> codes(List<OrderItem> items) {
        List<String> codes = new ArrayList<>();
        for (OrderItem item : items)
            codes.add(item.getCode());
        return codes;
    }

    @Test
    public void menuItemGivesSelectedValuesAndRelationChildren() {
        OrderItem combo = new OrderItem(menu().getItemByCode("combo"), 0);

        // Of the two configurable size values, only the selected one, l, is kept, hence a single
        // entry.
        assertEquals("l", combo.findAttributeByCode("size").attrValueList.get(0).getCode());
        assertEquals(1, combo.findAttributeByCode("size").attrValueList.size());
        // a Scope with minCardinality 0 adds no group
        assertEquals(Arrays.asList("side", "extras", "drink"), codes(combo.getChildItemList()));
        // minCardinality 2 on a Contains with one code gives fries twice.
        assertEquals(Arrays.asList("fries", "fries"), codes(combo.findRelationByCode("side").getChildItemList()));
        // The code nope matches no menu item and is dropped; with no minCardinality, each other
        // code is added once.
        assertEquals(Arrays.asList("fries", "cola"), codes(combo.findRelationByCode("extras").getChildItemList()));
        // The Scope yields the first two of its three codes, so fries is left out.
        assertEquals(Arrays.asList("cola", "tea"), codes(combo.findRelationByCode("drink").getChildItemList()));

        // Loop contains itself, so building it has to stop at some depth instead of recursing
        // forever.
        OrderItem node = new OrderItem(menu().getItemByCode("loop"), 0);
        int depth = 0;
        while (!node.getChildItemList().isEmpty()) {
            // Each step goes through a relation group to its first item, so one step is one level
            // of nesting. The walk ends at the first item built with no groups, expected after
            // five levels.
            node = node.getChildItemList().get(0).getChildItemList().get(0);
            depth++;
        }
        assertEquals(5, depth);
    }

    @Test
    public void catalogItemIsNamedInStoreLanguage() {
        StoreREST store = new Gson().fromJson("{'storeId':'s1','menus':[{'id':'m'}]}", StoreREST.class);
        // The parsed menu is attached as the store's only menu, so it can supply items for the
        // catalog item's codes.
        store.menus.get(0).menu = menu();
        SnappySingleton.setLanguageCodeForStore(RuntimeEnvironment.getApplication(), "s1", "zh");
        CatalogItem catalogItem = new Gson().fromJson("{'code':'set','name':{'defaultValue':'Set','translations':{'zh':'套餐'}},"
                + "'itemRelations':{'a':{'type':'Scope','code':'pick','name':{'defaultValue':'Pick'},'itemCodes':['cola','tea'],'minCardinality':1},"
                + "'b':{'type':'Contains','code':'inc','itemCodes':['fries'],'minCardinality':2}}}", CatalogItem.class);

        OrderItem item = new OrderItem(catalogItem, 0, store, RuntimeEnvironment.getApplication());

        // The name comes from the zh translation set for store s1; Pick has no zh entry and keeps
        // its default value.
        assertEquals("套餐", item.getName());
        assertEquals("Pick", item.findRelationByCode("pick").getName());
        // the catalog path preselects Scope items only when minCardinality covers every code
        assertTrue(item.findRelationByCode("pick").getChildItemList().isEmpty());
        assertEquals(Arrays.asList("fries", "fries"), codes(item.findRelationByCode("inc").getChildItemList()));
    }

    @Test
    public void treeSurvivesParcelAndIsFoundAndCompared() {
        OrderItem combo = new OrderItem(menu().getItemByCode("combo"), 0);
        combo.addChild(new OrderItem("plain", "Plain", false));
        OrderItem tea = combo.findRelationByCode("drink").getChildItemList().get(1);

        Parcel parcel = Parcel.obtain();
        combo.writeToParcel(parcel, 0);
        // Rewind before reading, since the write left the position at the end.
        parcel.setDataPosition(0);
        OrderItem copy = OrderItem.CREATOR.createFromParcel(parcel);

        assertEquals(combo, copy);
        // UUIDs survive the parcel, so a uuid taken from the original finds the matching node deep
        // in the copy, and the root finds itself.
        assertEquals("Tea", copy.findChildByUUID(tea.getUuid()).getName());
        assertSame(copy, copy.findChildByUUID(copy.getUuid()));
        assertNull(copy.findChildByUUID("none"));
        assertNull(copy.findAttributeByCode("none"));
        // A child added through addChild is not reported as a relation group.
        assertNull(copy.findRelationByCode("plain"));

        OrderItem other = new OrderItem(menu().getItemByCode("combo"), 0);
        // Quantity is left out of equality, while a special request is part of it.
        other.setQuantity(3);
        assertEquals(new OrderItem(menu().getItemByCode("combo"), 0), other);
        other.setSpecialRequest("no ice");
        assertNotEquals(new OrderItem(menu().getItemByCode("combo"), 0), other);
    }
}

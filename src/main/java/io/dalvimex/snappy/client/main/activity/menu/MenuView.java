/*
 * Builds a tabbed menu screen once the menu content has loaded: build() splits the categories into
 * groups and picks a tab, then showTab swaps in a MenuGroupListViewFragment whose view comes back
 * from createGroupView. Only the shown tab's headers and rows exist at any time, held in
 * categoryViews and itemViews, so onRefresh, selectItem and selectCategory act on that tab alone.
 * A selection aimed at another tab is parked in the pending fields, the tab is switched, and the
 * selection is applied just before the new list is first drawn, when row positions are known.
 * Scroll position is reported back through the listener as a category index.
 */
package io.dalvimex.snappy.client.main.activity.menu;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.view.OneShotPreDrawListener;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import io.dalvimex.snappy.R;
import io.dalvimex.snappy.client.model.menu.MenuCategory;
import io.dalvimex.snappy.client.model.menu.MenuItem;
import io.dalvimex.snappy.client.model.order.OrderItem;
import io.dalvimex.snappy.client.model.order.OrderREST;
import io.dalvimex.snappy.client.model.store.MenuReference;
import io.dalvimex.snappy.client.model.store.StoreREST;
import io.dalvimex.snappy.util.OrderUtils;
import io.dalvimex.snappy.util.UIUtils;
import io.dalvimex.snappy.util.Utils;

/**
 * A store menu: categories and their items, each with its count in the order and add/remove
 * buttons. Each group of categories is a tab, shown as a MenuGroupListViewFragment.
 */
public class MenuView extends LinearLayout {
    private final StoreREST store;
    private final MenuReference menu;
    private final boolean hasSelectionParent;
    private final FragmentManager fragmentManager;
    private final MenuViewListener listener;
    /**
     * Parsed from the store's locale string and used for every price label.
     */
    private final Locale locale;
    private final LinearLayout tabs;
    /**
     * Categories grouped by their group value, in first-seen order; the index in this list is the
     * tab index.
     */
    private final List<List<MenuCategory>> groups = new ArrayList<>();
    private int currentTabIndex;

    /** The shown tab's category headers, and its item rows by item code. */
    private final List<View> categoryViews = new ArrayList<>();
    /**
     * Keyed by item code; a later item with the same code replaces the earlier row in this map.
     */
    private final Map<String, View> itemViews = new LinkedHashMap<>();
    private ScrollView scrollView;
    private int currentCategory = 0;
    /** Set while selectCategory scrolls, so that the list's end, which can lie above the chosen header, reports nothing. */
    private boolean jumping;

    /** A selection asked for before its tab is built; applied once the tab is laid out. */
    private String pendingItemCode;
    private String pendingCategoryId;

    /**
     * tabIndex is only a starting tab: build() replaces it when a pending item or category is
     * found in another tab, and clamps it to the groups that exist.
     */
    public MenuView(Context context, StoreREST store, MenuReference menu, boolean hasSelectionParent, String menuItemId, String menuCategoryId, FragmentManager fragmentManager, int tabIndex, MenuViewListener listener){
        super(context);
        this.store = store;
        this.menu = menu;
        this.hasSelectionParent = hasSelectionParent;
        this.fragmentManager = fragmentManager;
        this.listener = listener;
        this.currentTabIndex = tabIndex;
        this.pendingItemCode = menuItemId;
        this.pendingCategoryId = menuCategoryId;
        this.locale = Utils.getLocaleFromString(store.locale);
        setOrientation(VERTICAL);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        tabs = new LinearLayout(context);
        addView(tabs);
        FrameLayout container = new FrameLayout(context);
        // The id is the target of the fragment replace in showTab.
        container.setId(R.id.menu_view_group_container);
        // A height of 0 with weight 1 makes the container take all the space below the tab bar.
        addView(container, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));

        // The content is fetched again only when it is missing or in another language.
        menu.loadMenu(context, store.getStoreId(), loaded -> build(), false);
    }

    /**
     * Runs when loadMenu reports back, and rebuilds the tab bar from scratch each time.
     */
    private void build(){
        Map<String, List<MenuCategory>> byGroup = new LinkedHashMap<>();
        if(menu.menu != null && menu.menu.categories != null){
            for(MenuCategory category : menu.menu.categories){
                // A LinkedHashMap keeps groups in the order their first category appears, and a
                // null group is a valid key of its own.
                byGroup.computeIfAbsent(category.group, group -> new ArrayList<>()).add(category);
            }
        }
        groups.clear();
        groups.addAll(byGroup.values());
        // With no categories one empty group is kept, so index 0 stays valid for showTab and
        // createGroupView.
        if(groups.isEmpty()){
            groups.add(new ArrayList<>());
        }
        tabs.removeAllViews();
        // The tab bar is only filled when there are two or more groups; a single group shows no
        // buttons.
        if(groups.size() > 1){
            for(String group : byGroup.keySet()){
                Button tab = new Button(getContext());
                tab.setText(group == null ? menu.name : group);
                // Read before the button is added, so it equals this group's position in keySet,
                // which matches its index in groups.
                int index = tabs.getChildCount();
                tab.setOnClickListener(v -> showTab(index));
                tabs.addView(tab);
            }
        }
        // A pending item code takes precedence over a pending category id.
        int tab = pendingItemCode != null ? findTab(pendingItemCode, null) : findTab(null, pendingCategoryId);
        // When nothing pending is found the saved index is clamped; for example tabIndex 5 with 3
        // groups shows tab 2, and a negative index shows tab 0.
        showTab(tab >= 0 ? tab : Math.max(0, Math.min(currentTabIndex, groups.size() - 1)));
    }

    /** The tab holding the item (by code) or the category (by id), or -1. */
    private int findTab(String itemCode, String categoryId){
        // Returns at the first match, so a category or item present in several tabs resolves to
        // the lowest tab index.
        for(int i = 0; i < groups.size(); i++){
            for(MenuCategory category : groups.get(i)){
                if(categoryId != null && categoryId.equals(category.id)) return i;
                if(itemCode != null && category.items != null){
                    for(MenuItem item : category.items){
                        if(itemCode.equals(item.code)) return i;
                    }
                }
            }
        }
        return -1;
    }

    private void showTab(int index){
        currentTabIndex = index;
        for(int i = 0; i < tabs.getChildCount(); i++){
            // The shown tab's button is disabled, which marks it and stops it from reloading the
            // same tab.
            tabs.getChildAt(i).setEnabled(i != index);
        }
        // Runs once this view is in the activity's hierarchy.
        fragmentManager.beginTransaction()
                .replace(R.id.menu_view_group_container, MenuGroupListViewFragment.newInstance(this, index))
                .commitAllowingStateLoss();
    }

    /** Builds one tab's list: a header per category, then its items' rows. */
    View createGroupView(int groupIndex){
        Context context = getContext();
        categoryViews.clear();
        itemViews.clear();
        currentCategory = 0;
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(VERTICAL);
        List<String> names = new ArrayList<>();
        for(MenuCategory category : groups.get(groupIndex)){
            TextView header = new TextView(context);
            header.setText(category.name);
            header.setTextSize(18);
            header.setTag(category.id);
            list.addView(header);
            categoryViews.add(header);
            // A null name becomes an empty string so that the names list keeps one entry per
            // header, index for index with categoryViews.
            names.add(category.name == null ? "" : category.name);
            if(category.items != null){
                for(MenuItem item : category.items){
                    list.addView(createItemRow(item, list));
                }
            }
        }
        scrollView = new ScrollView(context);
        scrollView.addView(list);
        scrollView.setOnScrollChangeListener((v, x, y, oldX, oldY) -> {
            if(jumping) return;
            int category = 0;
            // Finds the last header whose top is at or above the scroll offset; with headers at 0,
            // 400 and 900 and y = 500 the result is category 1.
            while(category + 1 < categoryViews.size() && categoryViews.get(category + 1).getTop() <= y){
                category++;
            }
            // The listener hears only changes, not every scroll step.
            if(category != currentCategory){
                currentCategory = category;
                listener.onCategorySelected(category);
            }
        });
        // Fills counts and prices before the list is first shown.
        onRefresh();
        listener.onMenuLoaded(names);
        // Row tops are only known after layout, so the pending scroll waits for the first pre-draw
        // pass.
        OneShotPreDrawListener.add(scrollView, this::applyPendingSelection);
        return scrollView;
    }

    private View createItemRow(MenuItem item, LinearLayout parent){
        View row = LayoutInflater.from(getContext()).inflate(R.layout.view_menu_item, parent, false);
        ((TextView) row.findViewById(R.id.menu_item_name)).setText(item.name);
        // The tag carries the item so that onRefresh can recover it from the row.
        row.setTag(item);
        row.setOnClickListener(v -> listener.onMenuItemDetail(item, row));
        row.findViewById(R.id.menu_item_add).setOnClickListener(v -> listener.onAddMenuItem(item, row, false));
        row.findViewById(R.id.menu_item_remove).setOnClickListener(v -> listener.onRemoveMenuItem(item, row));
        itemViews.put(item.code, row);
        return row;
    }

    private void applyPendingSelection(){
        if(pendingItemCode != null){
            // When the item is in this tab the row now exists and selectItem scrolls to it.
            selectItem(pendingItemCode);
        }else if(pendingCategoryId != null){
            for(int i = 0; i < categoryViews.size(); i++){
                if(pendingCategoryId.equals(categoryViews.get(i).getTag())){
                    selectCategory(i);
                }
            }
        }
        // Cleared whether or not a match was found, so a stale selection never reaches a later
        // tab.
        pendingItemCode = null;
        pendingCategoryId = null;
    }

    public MenuReference getMenu(){
        return menu;
    }

    public boolean hasSelectionParent(){
        return hasSelectionParent;
    }

    public int getCurrentTabIndex(){
        return currentTabIndex;
    }

    /** Redraws each item's count in the order, its price and its sold-out or unavailable mark. */
    public void onRefresh(){
        // The order is fetched once per refresh and may be null, in which case every count is
        // zero.
        OrderREST order = listener.getOrder();
        for(View row : itemViews.values()){
            MenuItem item = (MenuItem) row.getTag();
            int count = 0;
            if(order != null){
                for(OrderItem line : order.getNewSubOrder()){
                    // Quantities are summed over all new sub-order lines with the item's code;
                    // lines of 2 and 1 show "3".
                    if(TextUtils.equals(line.getCode(), item.code)){
                        count += line.getQuantity();
                    }
                }
            }
            ((TextView) row.findViewById(R.id.menu_item_count)).setText(count > 0 ? Integer.toString(count) : "");
            // INVISIBLE rather than GONE keeps the row's layout steady as the count goes between 0
            // and 1.
            row.findViewById(R.id.menu_item_remove).setVisibility(count > 0 ? View.VISIBLE : View.INVISIBLE);

            String price = UIUtils.getPriceString(item.price, locale);
            // Sold out is checked first, so an out-of-stock item never shows the unavailable mark
            // as well.
            if(item.getOutOfStock()){
                price += " · " + getContext().getString(R.string.sold_out);
            }else if(item.isNonOrderable() || OrderUtils.itemScheduleUnavailable(item, store, order == null ? null : order.getOrderType())){
                price += " · " + getContext().getString(R.string.item_unavailable);
            }
            ((TextView) row.findViewById(R.id.menu_item_price)).setText(price);
        }
    }

    /** Brings the item into view and marks it, switching tabs when needed. */
    public void selectItem(String menuItemCode){
        if(menuItemCode == null) return;
        View row = itemViews.get(menuItemCode);
        // The row is missing when the item lives in another tab or in none; the call then either
        // switches tabs and defers the selection or does nothing.
        if(row == null){
            int tab = findTab(menuItemCode, null);
            if(tab >= 0 && tab != currentTabIndex){
                pendingItemCode = menuItemCode;
                showTab(tab);
            }
            return;
        }
        for(View other : itemViews.values()){
            // Only the chosen row stays activated; each other row in the tab is cleared.
            other.setActivated(other == row);
        }
        scrollView.scrollTo(0, row.getTop());
    }

    /**
     * Scrolls to the category's header. The position the view itself last reported is skipped, so
     * the host's echo of onCategorySelected does not move the list.
     */
    public void selectCategory(int position){
        // Out-of-range positions are ignored as well as the current one.
        if(position < 0 || position >= categoryViews.size() || position == currentCategory) return;
        currentCategory = position;
        jumping = true;
        scrollView.scrollTo(0, categoryViews.get(position).getTop());
        jumping = false;
    }

    /**
     * The host supplies the order for counts and receives load, scroll and item events.
     */
    public interface MenuViewListener {
        OrderREST getOrder();

        void onMenuLoaded(List<String> menuCategories);

        void onCategorySelected(int position);

        void onAddMenuItem(MenuItem item, View animationOrigin, boolean clickOnCater);

        void onMenuItemDetail(MenuItem item, View origin);

        void onRemoveMenuItem(MenuItem item, View origin);
    }
}

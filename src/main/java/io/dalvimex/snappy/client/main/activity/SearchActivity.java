/*
 * Gathers every item of a store's loaded menus into one list and filters it by name as the user
 * types. onCreate wires the list and the search field, shows loading, then asks SnappySingleton
 * for the store, reusing the current store when its id matches. onStoreLoaded flattens each menu's
 * categories into allItems and runs the first filter. filter rebuilds shownItems and the adapter
 * together, so each row of the adapter lines up with the item at the same index.
 */
package io.dalvimex.snappy.client.main.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import io.dalvimex.snappy.R;
import io.dalvimex.snappy.client.main.SnappySingleton;
import io.dalvimex.snappy.client.model.menu.MenuCategory;
import io.dalvimex.snappy.client.model.menu.MenuItem;
import io.dalvimex.snappy.client.model.store.MenuReference;
import io.dalvimex.snappy.client.model.store.StoreREST;
import io.dalvimex.snappy.util.SnappyActivity;

/**
 * Searches the store's menu items by name. Extra "storeId"; a chosen item returns RESULT_OK with
 * "menuItemCode".
 */
public class SearchActivity extends SnappyActivity {
    /**
     * Every item from every category of the loaded menus, filled once when the store arrives;
     * empty until then, so filtering earlier shows nothing.
     */
    private final List<MenuItem> allItems = new ArrayList<>();
    /**
     * Entry i is the item behind row i of the adapter, which the click listener relies on.
     */
    private final List<MenuItem> shownItems = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private EditText searchField;

    //region LIFECYCLE
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu_list);
        searchField = findViewById(R.id.menu_list_search);
        searchField.setVisibility(View.VISIBLE);
        ListView list = findViewById(R.id.menu_list);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> {
            Intent data = new Intent();
            // Only the item's code is handed back, not the item itself.
            data.putExtra("menuItemCode", shownItems.get(position).code);
            setResult(RESULT_OK, data);
            finish();
        });
        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after){
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count){
            }

            @Override
            public void afterTextChanged(Editable s){
                // Each edit rebuilds the list from allItems, so deleting characters widens the
                // results again.
                filter();
            }
        });

        showLoading();
        // With true, the current store is reused when its id equals the extra; the result arrives
        // in onStoreLoaded, null on failure.
        SnappySingleton.getInstance().getStoreFromStoreId(this, true, getIntent().getStringExtra("storeId"), this::onStoreLoaded);
    }
    //endregion

    //region SEARCH
    private void onStoreLoaded(StoreREST store){
        hideLoading();
        // A failed load or a store without menus hides the loading indicator and leaves the list
        // empty.
        if(store == null || store.menus == null) return;
        for(MenuReference menu : store.menus){
            // Menus that were not loaded or have no categories are skipped.
            if(menu.menu == null || menu.menu.categories == null) continue;
            for(MenuCategory category : menu.menu.categories){
                if(category.items != null) allItems.addAll(category.items);
            }
        }
        // Applies any text typed while the store was still loading.
        filter();
    }

    /** Shows the items whose name holds the typed text, ignoring case. */
    private void filter(){
        // An empty query matches every named item, since every string contains the empty string;
        // e.g. "  Tea " becomes "tea" and matches "Green Tea".
        String query = searchField.getText().toString().trim().toLowerCase(Locale.ROOT);
        shownItems.clear();
        adapter.clear();
        for(MenuItem item : allItems){
            // Items without a name are never shown.
            if(item.name != null && item.name.toLowerCase(Locale.ROOT).contains(query)){
                shownItems.add(item);
                adapter.add(item.name);
            }
        }
    }
    //endregion
}

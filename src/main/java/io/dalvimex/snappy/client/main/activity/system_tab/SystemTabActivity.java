package io.dalvimex.snappy.client.main.activity.system_tab;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import io.dalvimex.snappy.R;
import io.dalvimex.snappy.client.main.activity.store_tab.StoreHomeActivity;
import io.dalvimex.snappy.client.model.ExternalLinkCommand;
import io.dalvimex.snappy.util.Utils;

/**
 * The launcher: hosts the Home, Stores and Rewards tabs. An {@link ExternalLinkCommand} under
 * {@link #INTENT_EXTERNAL_LINK_COMMAND_KEY} opens that store's home on arrival.
 */
public class SystemTabActivity extends AppCompatActivity implements SystemHomeFragment.OnFragmentInteractionListener {
    public static final String INTENT_EXTERNAL_LINK_COMMAND_KEY = "externalLinkCommand";

    private static final String TAB_HOME = "home";
    private static final String TAB_STORES = "stores";
    private static final String TAB_REWARDS = "rewards";

    //region Lifecycle
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system_tab);

        findViewById(R.id.system_tab_home).setOnClickListener(v -> showTab(TAB_HOME));
        findViewById(R.id.system_tab_stores).setOnClickListener(v -> showTab(TAB_STORES));
        findViewById(R.id.system_tab_rewards).setOnClickListener(v -> showTab(TAB_REWARDS));

        // On arrival only, not when recreated.
        if (savedInstanceState == null) {
            showTab(TAB_HOME);
            ExternalLinkCommand command = (ExternalLinkCommand) getIntent().getSerializableExtra(INTENT_EXTERNAL_LINK_COMMAND_KEY);
            if (command != null) {
                openStore(command.storeId);
            }
        }
    }
    //endregion

    //region Tabs
    /** Shows the tab with this tag, creating its fragment the first time, and hides the others. */
    private SystemBaseTabFragment showTab(String tag) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        for (Fragment fragment : fragmentManager.getFragments()) {
            if (!tag.equals(fragment.getTag())) {
                transaction.hide(fragment);
            }
        }

        SystemBaseTabFragment tab = (SystemBaseTabFragment) fragmentManager.findFragmentByTag(tag);
        if (tab == null) {
            tab = TAB_HOME.equals(tag) ? SystemHomeFragment.newInstance()
                    : TAB_STORES.equals(tag) ? new SystemStoresFragment() : new SystemRewardsFragment();
            transaction.add(R.id.system_tab_container, tab, tag);
        } else {
            transaction.show(tab);
        }
        transaction.commitNow();
        return tab;
    }

    /** Loads the store and its menus, makes it current and opens its home. */
    void openStore(String storeId) {
        Utils.loadStoreAndMenusAndChangeContext(this, storeId, success -> {
            if (success == Boolean.TRUE) {
                startActivity(StoreHomeActivity.getCreateIntent(this, storeId, null, null));
            }
        });
    }
    //endregion

    //region SystemHomeFragment.OnFragmentInteractionListener
    @Override
    public void onFragmentCreated(SystemBaseTabFragment fragment) {
        // Tabs are found again by their tags; nothing to keep.
    }

    @Override
    public void onFragmentSelected(SystemBaseTabFragment fragment) {
        fragment.onSelected();
    }

    @Override
    public void onSwitchToRewards() {
        showTab(TAB_REWARDS);
    }

    @Override
    public void onFilterQuery(StoreSearchCriteria.StoreSearchFilter filter) {
        ((SystemStoresFragment) showTab(TAB_STORES)).search(new StoreSearchCriteria(null, filter));
    }

    @Override
    public void onSearchQuery(String query) {
        ((SystemStoresFragment) showTab(TAB_STORES)).search(new StoreSearchCriteria(query));
    }

    @Override
    public void onSwitchToSearch() {
        showTab(TAB_STORES);
    }
    //endregion
}

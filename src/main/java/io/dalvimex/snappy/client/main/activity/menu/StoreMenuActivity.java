/*
 * Shows one store's menu. onCreate reads the store and menu ids from the launching intent and
 * loads the store asynchronously through SnappySingleton. It then builds the action bar controls
 * (language and category spinners, dining-mode label, search, cart, share and call-for-service)
 * and attaches a MenuView to the root layout. The MenuView reports back through the listener
 * callbacks to add, remove or open items and to keep the category spinner in step. Results from
 * the scanner, login, search, cart, item configuration and delete screens come back through
 * onActivityResult. The current order lives in SnappySingleton and is shared by all of these
 * paths: each action reads or changes it, then refreshes the MenuView and the cart badge.
 */
package io.dalvimex.snappy.client.main.activity.menu;

import android.animation.Animator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import io.dalvimex.snappy.R;
import io.dalvimex.snappy.client.main.SnappyContext;
import io.dalvimex.snappy.client.main.SnappySingleton;
import io.dalvimex.snappy.client.main.activity.SearchActivity;
import io.dalvimex.snappy.client.main.activity.SharingView;
import io.dalvimex.snappy.client.main.activity.ShoppingCartActivity;
import io.dalvimex.snappy.client.main.activity.itemconfiguration.OrderItemConfigurationActivity;
import io.dalvimex.snappy.client.main.activity.login.SpeedLoginActivity;
import io.dalvimex.snappy.client.main.activity.shoppingcart.ChooseDiningModeActivity;
import io.dalvimex.snappy.client.main.activity.store_tab.DeleteOrderItemActivity;
import io.dalvimex.snappy.client.main.activity.store_tab.StoreMenuDetailActivity;
import io.dalvimex.snappy.client.main.activity.system_tab.ScanStoreQRCodeActivity;
import io.dalvimex.snappy.client.main.activity.system_tab.SystemBaseTabFragment;
import io.dalvimex.snappy.client.main.activity.system_tab.SystemTabActivity;
import io.dalvimex.snappy.client.model.ExternalLinkCommand;
import io.dalvimex.snappy.client.model.menu.MenuItem;
import io.dalvimex.snappy.client.model.order.OrderItem;
import io.dalvimex.snappy.client.model.order.OrderREST;
import io.dalvimex.snappy.client.model.store.MenuReference;
import io.dalvimex.snappy.client.model.store.StoreGroup;
import io.dalvimex.snappy.client.model.store.StoreLanguage;
import io.dalvimex.snappy.client.model.store.StoreREST;
import io.dalvimex.snappy.util.AppConstants;
import io.dalvimex.snappy.util.FromShoppingCartAnimation;
import io.dalvimex.snappy.util.OrderUtils;
import io.dalvimex.snappy.util.SnappyActivity;
import io.dalvimex.snappy.util.ToShoppingCartAnimation;
import io.dalvimex.snappy.util.UIUtils;
import io.dalvimex.snappy.util.Utils;

import java.util.List;
import java.util.Locale;

/**
 * An activity for displaying the store menu
 */
public class StoreMenuActivity extends SnappyActivity implements MenuGroupCardRouletteViewFragment.OnFragmentInteractionListener, MenuGroupListViewFragment.OnFragmentInteractionListener, MenuView.MenuViewListener {
    /**
     * Intent extra keys. The store and menu ids are required in onCreate. The category and item
     * ids are optional and are passed only to the first MenuView, to preselect. INTENT_STORE_ID is
     * also reused when opening the scanner and search screens and when reading the cart result.
     */
    public static final String INTENT_STORE_ID = "storeId";
    public static final String INTENT_MENU_ID = "menuId";
    public static final String INTENT_MENU_CATEGORY_ID = "menuCategoryId";
    public static final String INTENT_MENU_ITEM_ID = "menuItemId";

    /**
     * Request codes for startActivityForResult. They must stay distinct because onActivityResult
     * switches on them; any code not listed there is passed to the superclass.
     */
    private static final int REQUEST_SCAN_STORE_QRCODE = 22;
    private static final int REQUEST_SEARCH = 25;
    private static final int REQUEST_ORDER_ITEM_CONFIGURATION = 26;
    private static final int REQUEST_SHOPPING_CART = 35;
    private static final int REQUEST_LOGIN_SPEED = 39;
    private static final int REQUEST_DELETE_ORDER_ITEM = 44;
    private static final int REQUEST_STORE_MENU_DETAIL = 45;
    private static final int REQUEST_NEW_MESSAGE_CHECK = 55;

    /**
     * Copied from the launching intent in onCreate. menuId picks the MenuReference from the store
     * once the store has loaded.
     */
    protected String storeId;
    protected String menuId;
    protected String menuCategoryId;
    protected String menuItemId;

    private Spinner languageBtn;
    private TextView table;

    /**
     * Null until the asynchronous store lookup in onCreate returns. The click handlers and
     * onRefresh return early while it is null.
     */
    private StoreREST store;
    private View shoppingCartBtn;
    private TextView shoppingCartBadge;
    private View searchBtn;
    private ViewGroup rootView;
    /**
     * The MenuView now attached to rootView. showMenuView removes the old one before adding its
     * replacement, so at most one is attached at a time.
     */
    private MenuView currentContent;

    private Spinner categorySpinner;

    /**
     * The language and order type the current MenuView was built for. onRefresh compares them with
     * the live values to decide whether the view must be rebuilt.
     */
    private String languageCode = null;
    private OrderREST.ORDER_TYPE orderType = null;

    /**
     * serviceBtn and serviceIcon come from the custom action bar. serviceText is not assigned in
     * this class, so every use of it is guarded by a null check.
     */
    protected View serviceBtn;
    protected TextView serviceText;
    protected ImageView serviceIcon;
    /** Set when the scanner is opened from the call-for-service prompt, not from the table label. */
    private boolean callServiceAfterScan;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_menu);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            UIUtils.setActionBarStyles(this, actionBar, true);
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setCustomView(R.layout.action_bar_store_menu);
            View customView = actionBar.getCustomView();
            View backBtn = customView.findViewById(R.id.action_bar_store_menu_back);

            backBtn.setOnClickListener(v -> onFinish());

            serviceBtn = customView.findViewById(R.id.action_bar_store_home_service);
            serviceIcon = customView.findViewById(R.id.action_bar_store_home_service_icon);

            initButtons();

            table = customView.findViewById(R.id.action_bar_store_menu_table);
            // Counts the dining modes the store supports. With two or three modes the user picks
            // one in ChooseDiningModeActivity. With dine-in as the only mode, the QR scanner opens
            // to set the table. With a single mode other than dine-in, the tap does nothing.
            // callServiceAfterScan is cleared so that a successful scan only sets the table.
            if(table != null){
                table.setOnClickListener(v -> {
                    if(store == null) return;
                    int options = 0;
                    if(store.isDeliverySupported(this)) options++;
                    if(store.isPickupSupported(this)) options++;
                    if(store.isDineInSupported(this)) options++;

                    if(options > 1){
                        startActivity(ChooseDiningModeActivity.getCreateIntent(this, false, true));
                    }else if(store.isDineInSupported(this)){
                        Intent intent = new Intent(this, ScanStoreQRCodeActivity.class);
                        intent.putExtra(INTENT_STORE_ID, store.getStoreId());
                        callServiceAfterScan = false;
                        startActivityForResult(intent, REQUEST_SCAN_STORE_QRCODE);
                    }
                });
            }
            searchBtn = customView.findViewById(R.id.action_bar_store_menu_search);
            // The search screen gets the store id. The item code the user picks comes back under
            // REQUEST_SEARCH and is handed to the MenuView.
            if(searchBtn != null){
                searchBtn.setOnClickListener(v->{
                    Intent intent = new Intent(StoreMenuActivity.this, SearchActivity.class);
                    intent.putExtra(StoreMenuActivity.INTENT_STORE_ID, storeId);
                    startActivityForResult(intent, REQUEST_SEARCH);
                    overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
                });
            }

            shoppingCartBtn = customView.findViewById(R.id.action_bar_store_menu_cart_icon);
            // Opens the cart with REQUEST_SHOPPING_CART. A store id in the cart's result restarts
            // the app on that store; see onActivityResult.
            shoppingCartBtn.setOnClickListener((View v) -> ShoppingCartActivity.showShoppingCart(StoreMenuActivity.this, REQUEST_SHOPPING_CART, false));

            shoppingCartBadge = customView.findViewById(R.id.action_bar_store_menu_cart_badge);
            View shareBtn = customView.findViewById(R.id.action_bar_store_menu_share_icon);
            // Builds the share payload from the store's name and logo URL. Taps are ignored until
            // the store has loaded.
            shareBtn.setOnClickListener(v->{
                if(store == null) return;
                String url;
                if(TextUtils.equals("pt", "bm")){
                    url = getString(R.string.share_url);
                }else{
                    url = AppConstants.SHARE_URL + "/" + storeId;
                }
                String title = getString(R.string.share_restaurant_title, store.getName());
                String desc = getString(R.string.share_restaurant_description);
                String imgUrl = store.getLogoUrl();
                SharingView.ShareObject object = new SharingView.ShareObject(url, title, desc, imgUrl);
                SharingView.showSharingView(StoreMenuActivity.this, object);
            });

            languageBtn = customView.findViewById(R.id.action_bar_store_menu_language);
            categorySpinner = customView.findViewById(R.id.action_bar_store_menu_category);
        }
        // The extras are read after the action bar setup. The click handlers above read these
        // fields only when tapped, so by then the fields are filled.
        storeId = getIntent().getStringExtra(INTENT_STORE_ID);
        menuId = getIntent().getStringExtra(INTENT_MENU_ID);
        menuCategoryId = getIntent().getStringExtra(INTENT_MENU_CATEGORY_ID);
        menuItemId = getIntent().getStringExtra(INTENT_MENU_ITEM_ID);

        // Without a store or menu id, a general error is shown and nothing is loaded. The activity
        // is not finished, and store stays null.
        if(storeId == null || menuId == null){
            Toast.makeText(this, R.string.error_general, Toast.LENGTH_LONG).show();
            return;
        }

        rootView = findViewById(R.id.snappy_view_root);

        // Loading is shown before the asynchronous lookup. The callback hides it whether the store
        // arrives or not.
        showLoading();

        // The callback receives the store or null. On success it sets the table label, then the
        // menu label, then the views; initView ends by attaching the first MenuView.
        SnappySingleton.getInstance().getStoreFromStoreId(StoreMenuActivity.this, true, storeId, (store) -> {
            hideLoading();
            StoreMenuActivity.this.store = store;
            if(store == null){
                Toast.makeText(StoreMenuActivity.this, R.string.error_loading_store, Toast.LENGTH_SHORT).show();
            }else{
                updateTableNo();
                updateMenuLabel(store);
                initView(store);
            }
        });
    }

    @Override
    public void onResume(){
        // isInitialized is inherited from SnappyActivity. Once it is set, each resume re-runs
        // onRefresh and the table label, so order, language or dining-mode changes made in other
        // screens show here.
        super.onResume();
        if(isInitialized){
            onRefresh();
            updateTableNo();
        }
    }

    /**
     * Handles at most one of three cases, in priority order. A language change reloads the shared
     * menu and rebuilds the MenuView. An order-type change does the same. Otherwise the menu
     * checks whether it has changed: if it has, the view is rebuilt and a toast explains why; if
     * not, the existing MenuView refreshes itself. A rebuild keeps the menu, the selection-parent
     * flag and the current tab, but passes null item and category ids so it does not jump back to
     * the intent's preselection.
     */
    public void onRefresh(){
        if(store == null) return;

        // Example: if the MenuView was built for "en" and the user then picks "fr", this value is
        // "fr". The first branch runs and stores "fr", so the next refresh falls through to the
        // later cases.
        String languageCode = Utils.getLanguageCodeForStore(this, store);
        OrderREST order = getOrder();

        // All three branches need currentContent. If initView found no menu, only the service
        // button and badge updates below still run.
        if(this.currentContent != null && languageCode != null && !languageCode.equals(this.languageCode)){
            this.languageCode = languageCode;
            if(store.getSharedMenu() != null){
                store.getSharedMenu().loadMenu(this, store.getStoreId(), null, true);
            }
            showMenuView(store, currentContent.getMenu(), currentContent.hasSelectionParent(), null, null, currentContent.getCurrentTabIndex());
        }else if(this.currentContent != null && order != null && order.getOrderType() != this.orderType){
            this.orderType = order.getOrderType();
            if(store.getSharedMenu() != null){
                store.getSharedMenu().loadMenu(this, store.getStoreId(), null, true);
            }
            showMenuView(store, currentContent.getMenu(), currentContent.hasSelectionParent(), null, null, currentContent.getCurrentTabIndex());
        }else if(this.currentContent != null){
            // hasChanged is compared with Boolean.TRUE, so a null answer is treated as unchanged
            // and leads to a plain refresh.
            this.currentContent.getMenu().checkChanged(this, store.getStoreId(), hasChanged -> {
                if(hasChanged == Boolean.TRUE){
                    if(store.getSharedMenu() != null){
                        // The menu has expired, so the shared store menu is reloaded as well
                        store.getSharedMenu().loadMenu(this, store.getStoreId(), null, true);
                    }
                    showMenuView(store, currentContent.getMenu(), currentContent.hasSelectionParent(), null, null, currentContent.getCurrentTabIndex());
                    Toast.makeText(StoreMenuActivity.this, R.string.menu_refreshed_due_to_expire, Toast.LENGTH_LONG).show();
                }else{
                    this.currentContent.onRefresh();
                }
            });
        }
        // Service status is queried only for stores that support service requests. The badge is
        // updated on every refresh once the store is loaded.
        if(store.getFeatures().serviceRequestSupported){
            updateServiceButton(false);
        }
        updateShoppingCartBadge();
    }

    /**
     * Hides the badge when the order has zero items. Otherwise it writes the count and bounces the
     * badge only if the count differs from the text already shown. Example: the badge shows "2"
     * and the order now has 3, so the text becomes "3" and the badge bounces; a later refresh with
     * 3 rewrites "3" without a bounce. Empty or non-numeric badge text counts as 0. With no order,
     * the badge is left unchanged.
     */
    private void updateShoppingCartBadge(){
        OrderREST order = SnappySingleton.getOrder();
        if(order == null) return;
        int amount = order.getItemCount();
        if(amount == 0){
            shoppingCartBadge.setVisibility(View.GONE);
        }else{
            if(shoppingCartBadge.getVisibility() == View.GONE){
                shoppingCartBadge.setVisibility(View.VISIBLE);
            }
            String existingAmountStr = shoppingCartBadge.getText().toString();
            int existingAmount = 0;
            if(!TextUtils.isEmpty(existingAmountStr)){
                try{
                    existingAmount = Integer.parseInt(existingAmountStr);
                }catch(NumberFormatException e){
                    // Do nothing
                }
            }
            shoppingCartBadge.setText(Integer.toString(amount));
            if(existingAmount != amount){
                UIUtils.bounceView(shoppingCartBadge, null);
            }
        }
    }

    private void initView(StoreREST store){
        // The language spinner appears only when the store offers more than one language;
        // otherwise it is hidden.
        if(!Utils.isEmpty(store.getLanguages()) && store.getLanguages().length > 1){
            languageBtn.setVisibility(View.VISIBLE);
            LanguageSpinnerAdapter adapter = new LanguageSpinnerAdapter(this, store.getLanguages());
            languageBtn.setAdapter(adapter);
            String activeCode = SnappySingleton.getLanguageCodeForStore(this, store.getStoreId(), true);
            // Preselects the active language and records it in languageCode. A selection event for
            // that same position then fails the equality test in onLanguageSelected and does not
            // trigger a refresh.
            if(activeCode != null){
                for(int i = 0; i < store.getLanguages().length; i++){
                    StoreLanguage language = store.getLanguages()[i];
                    if(activeCode.equals(language.code)){
                        languageBtn.setSelection(i);
                        this.languageCode = activeCode;
                        break;
                    }
                }
            }
            languageBtn.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    onLanguageSelected(store, position);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        }else{
            languageBtn.setVisibility(View.GONE);
        }

        // The service button is shown only for stores whose features include service requests. The
        // same flag gates updateServiceButton in onRefresh.
        serviceBtn.setVisibility(store.getFeatures().serviceRequestSupported ? View.VISIBLE : View.GONE);

        // Records the order type the first MenuView is built for, so the next onRefresh does not
        // rebuild the view for an unchanged type.
        OrderREST order = getOrder();
        if(order != null){
            orderType = order.getOrderType();
        }
        if(searchBtn != null){
            searchBtn.setVisibility(View.VISIBLE);
        }
        shoppingCartBtn.setVisibility(View.VISIBLE);

        // If the store has no menu with this id, an error toast is shown and no MenuView is
        // attached. currentContent stays null, and onRefresh skips its menu branches.
        MenuReference menu = store.getMenu(menuId);
        if(menu == null){
            Toast.makeText(StoreMenuActivity.this, R.string.error_loading_store_menu, Toast.LENGTH_LONG).show();
            return;
        }
        // The first build uses the intent's item and category ids, no selection parent, and tab 0.
        showMenuView(store, menu, false, menuItemId, menuCategoryId, 0);
    }

    /**
     * Ignores positions outside the store's language array. Only a language different from the one
     * the current view was built for is saved for this store. onRefresh then sees a differing code
     * and rebuilds the menu.
     */
    private void onLanguageSelected(StoreREST store, int position){
        if(position < 0) return;
        if(store.getLanguages() == null) return;
        if(store.getLanguages().length <= position) return;

        StoreLanguage language = store.getLanguages()[position];
        if(!Utils.isEqual(language.code, this.languageCode)){
            SnappySingleton.setLanguageCodeForStore(this, store.getStoreId(), language.code);

            onRefresh();
        }
    }

    /**
     * Replaces any attached MenuView with a new one built for the given menu. The fragment manager
     * lets the MenuView host fragments. tabIndex restores the tab that was open, and this activity
     * is passed as the view's listener.
     */
    private void showMenuView(StoreREST store, MenuReference menu, boolean hasSelectionParent, String menuItemId, String menuCategoryId, int tabIndex){
        if(currentContent != null){
            rootView.removeView(currentContent);
            currentContent = null;
        }
        FragmentManager fm = getSupportFragmentManager();
        MenuView menuView = new MenuView(this, store, menu, hasSelectionParent, menuItemId, menuCategoryId, fm, tabIndex, this);
        rootView.addView(menuView);
        currentContent = menuView;
    }

    /**
     * Shared by the action bar back button and onBackPressed. It slides out in the opposite
     * direction to the search screen's forward transition.
     */
    private void onFinish(){
        finish();
        overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
    }

    /**
     * Clicks go to callForService. The touch listener only recolours the icon and optional text,
     * and returns false so the click is still delivered.
     */
    protected void initButtons(){
        serviceBtn.setOnClickListener((View v) -> callForService());
        serviceBtn.setOnTouchListener((v, event) -> {
            // getHitRect is in parent coordinates, so the touch position, which is relative to the
            // view, is offset by the view's left and top before the contains test. Example: a view
            // at left 100 and width 48 covers x from 100 up to 148; a touch at x 10 maps to 110
            // and counts as inside, while a move to x 60 maps to 160 and restores the normal
            // colour.
            Rect rect = new Rect();
            v.getHitRect(rect);
            switch(event.getAction()){
                case MotionEvent.ACTION_DOWN:
                    int downx = (int) event.getX() + v.getLeft();
                    int downy = (int) event.getY() + v.getTop();
                    if(rect.contains(downx, downy)){
                        int selected = ContextCompat.getColor(this, R.color.SnappyDefaultThemeSecondary);
                        if(serviceText != null){
                            serviceText.setTextColor(selected);
                        }
                        serviceIcon.setColorFilter(selected);
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    int x = (int) event.getX() + v.getLeft();
                    int y = (int) event.getY() + v.getTop();
                    if(rect.contains(x, y)){
                        int selected = ContextCompat.getColor(this, R.color.SnappyDefaultThemeSecondary);
                        if(serviceText != null){
                            serviceText.setTextColor(selected);
                        }
                        serviceIcon.setColorFilter(selected);
                    }else{
                        int unSelected = ContextCompat.getColor(this, R.color.action_bar_foreground);
                        if(serviceText != null){
                            serviceText.setTextColor(unSelected);
                        }
                        serviceIcon.setColorFilter(unSelected);
                    }
                    break;
                // Up, cancel and any other action restore the normal foreground colour, so the
                // highlight does not stick after a tap.
                default:
                    int unSelected = ContextCompat.getColor(this, R.color.action_bar_foreground);
                    if(serviceText != null){
                        serviceText.setTextColor(unSelected);
                    }
                    serviceIcon.setColorFilter(unSelected);
                    break;
            }
            return false;
        });
    }

    /**
     * Calling for service requires a signed-in user. Otherwise speed login opens, and its
     * RESULT_OK resumes the flow at doCallForService.
     */
    private void callForService(){
        if(SnappySingleton.getUser() == null){
            Intent intent = new Intent(this, SpeedLoginActivity.class);
            startActivityForResult(intent, REQUEST_LOGIN_SPEED);
        }else{
            doCallForService();
        }
    }

    /**
     * Acts as a toggle based on the current service status. If a call is active, it is cancelled.
     * If not, and the order has no table, a prompt offers the scanner with callServiceAfterScan
     * set, so a successful scan goes straight to doActualServiceCall. If the order has a table,
     * the user confirms first. The button is disabled during the cancel request and re-enabled on
     * either outcome, which prevents a second tap while it runs.
     */
    private void doCallForService(){
        SnappyContext snappyContext = SnappySingleton.getSnappyContext();
        if(snappyContext == null){
            return;
        }
        OrderREST order = SnappySingleton.getOrder();
        if(order == null) return;

        snappyContext.checkServiceStatus(this, false, (active) -> {
            if(active == Boolean.TRUE){
                serviceBtn.setEnabled(false);
                snappyContext.cancelService(this, (success) -> {
                    serviceBtn.setEnabled(true);
                    Toast.makeText(StoreMenuActivity.this, R.string.cancel_call_for_service_success, Toast.LENGTH_SHORT).show();
                    updateServiceButton(false);
                }, (error) -> {
                    serviceBtn.setEnabled(true);
                    UIUtils.showToastError(this, error, R.string.error_call_for_service);
                });
            }else{
                if(order.getTableNo() == null){
                    UIUtils.showConfirmation(this, getString(R.string.call_for_service_title), getString(R.string.error_call_for_service_no_table), getString(R.string.scan), (dialog, which) -> {
                        dialog.dismiss();
                        Intent scannerIntent = new Intent(StoreMenuActivity.this, ScanStoreQRCodeActivity.class);
                        callServiceAfterScan = true;
                        startActivityForResult(scannerIntent, REQUEST_SCAN_STORE_QRCODE);
                    }, getString(R.string.cancel), (dialogInterface, i) -> {
                        dialogInterface.dismiss();
                    });
                }else{
                    UIUtils.showConfirmation(this, getString(R.string.call_for_service_title), getString(R.string.call_for_service_message), getString(R.string.yes), (dialog, which) -> {
                        dialog.dismiss();
                        doActualServiceCall();
                    }, getString(R.string.cancel), (dialogInterface, i) -> {
                        dialogInterface.dismiss();
                    });
                }
            }
        });
    }

    /**
     * Runs after a confirmation dialog or a scan, so it re-reads the context, the order and the
     * table number. It returns silently if any of them is missing. The button is disabled while
     * the request is in flight and re-enabled on success or error.
     */
    private void doActualServiceCall(){
        SnappyContext snappyContext = SnappySingleton.getSnappyContext();
        if(snappyContext == null){
            return;
        }
        OrderREST order = SnappySingleton.getOrder();
        if(order == null) return;
        String tableNo = order.getTableNo();
        if(tableNo == null) return;

        serviceBtn.setEnabled(false);

        snappyContext.callForService(this, tableNo, (success) -> {
            serviceBtn.setEnabled(true);
            Toast.makeText(StoreMenuActivity.this, R.string.call_for_service_success, Toast.LENGTH_SHORT).show();
            updateServiceButton(false);
        }, (error) -> {
            serviceBtn.setEnabled(true);
            UIUtils.showToastError(this, error, R.string.error_call_for_service);
        });
    }

    /**
     * Shows the service status. When a call is active, the icon and text use the secondary theme
     * colour and the text offers to cancel. Otherwise both use the action bar foreground colour
     * and the text offers to call. It does nothing before the activity is initialised or when
     * there is no SnappyContext.
     */
    protected void updateServiceButton(boolean forceRefresh){
        if(!isInitialized) return;
        SnappyContext snappyContext = SnappySingleton.getSnappyContext();
        if(snappyContext == null){
            return;
        }
        snappyContext.checkServiceStatus(this, forceRefresh, (active) -> {
            if(active == Boolean.TRUE){
                serviceIcon.setColorFilter(ContextCompat.getColor(StoreMenuActivity.this, R.color.SnappyDefaultThemeSecondary));
                if(serviceText != null){
                    serviceText.setText(R.string.cancel_call_for_service);
                    serviceText.setTextColor(ContextCompat.getColor(StoreMenuActivity.this, R.color.SnappyDefaultThemeSecondary));
                }
            }else{
                serviceIcon.setColorFilter(ContextCompat.getColor(StoreMenuActivity.this, R.color.action_bar_foreground));
                if(serviceText != null){
                    serviceText.setText(R.string.call_for_service);
                    int unSelected = ContextCompat.getColor(StoreMenuActivity.this, R.color.action_bar_foreground);
                    serviceText.setTextColor(unSelected);
                }
            }
        });
    }

    @Override
    public void onBackPressed(){
        onFinish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent){
        switch(requestCode){
            // The scan result must split on "/" into exactly two parts, the store id and then the
            // table. Example: with storeId "abc", "abc/12" sets table "12" and updates the label;
            // "xyz/12" gives the wrong-store error; "abc" and "abc/12/3" give the general QR
            // error. String.split drops trailing empty parts, so "abc/" is one part and fails.
            case REQUEST_SCAN_STORE_QRCODE:
                if(resultCode == RESULT_OK && intent != null){
                    String qrCodeUrl = intent.getStringExtra("qrCodeUrl");
                    String[] split = qrCodeUrl.split("/");

                    String errorMsg = null;

                    if(split.length == 2){
                        if(!split[0].equals(storeId)){
                            errorMsg = getString(R.string.error_wrong_store_qrcode);
                        }else{
                            try{
                                String tableNo = split[1];
                                OrderREST order = SnappySingleton.getOrder();
                                if(order != null){
                                    order.setTableNumberManually(tableNo);
                                    updateTableNo();
                                }
                            }catch(NumberFormatException e){
                                errorMsg = getString(R.string.error_store_qrcode);
                            }
                        }
                    }else{
                        errorMsg = getString(R.string.error_store_qrcode);
                    }

                    // A scan accepted from the call-for-service prompt is followed directly by the
                    // service call; one from the table label only sets the table.
                    if(errorMsg != null){
                        Toast.makeText(this, errorMsg, Toast.LENGTH_SHORT).show();
                    }else if(callServiceAfterScan){
                        doActualServiceCall();
                    }
                }
                break;
            // If the cart returns a store id, SystemTabActivity starts in a new, cleared task with
            // an ExternalLinkCommand for that store, which replaces this activity's task. The
            // local storeId shadows the field.
            case REQUEST_SHOPPING_CART:
                if(resultCode == RESULT_OK && intent != null){
                    String storeId = intent.getStringExtra(INTENT_STORE_ID);

                    if(storeId != null){
                        Intent storeActivity = new Intent(StoreMenuActivity.this, SystemTabActivity.class);
                        ExternalLinkCommand command = new ExternalLinkCommand(storeId);
                        storeActivity.putExtra(SystemTabActivity.INTENT_EXTERNAL_LINK_COMMAND_KEY, command);
                        storeActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(storeActivity);
                    }
                }
                break;
            // The configured item returned by OrderItemConfigurationActivity is added to the
            // shared order. The menu and the badge are refreshed only when both the order and the
            // item are present.
            case REQUEST_ORDER_ITEM_CONFIGURATION:
                if(resultCode == RESULT_OK){
                    OrderItem item = intent.getParcelableExtra(OrderItemConfigurationActivity.INTENT_ORDER_ITEM_KEY);
                    OrderREST order = SnappySingleton.getOrder();
                    if(order != null && item != null){
                        order.addOrderItem(item);

                        if(currentContent != null){
                            currentContent.onRefresh();
                        }
                        updateShoppingCartBadge();
                    }
                }
                break;
            // After a successful speed login, the service flow continues from the status check.
            case REQUEST_LOGIN_SPEED:
                if(resultCode == RESULT_OK){
                    doCallForService();
                }
                break;
            case REQUEST_DELETE_ORDER_ITEM:
                if(resultCode == RESULT_OK){
                    if(currentContent != null){
                        currentContent.onRefresh();
                    }
                    updateShoppingCartBadge();
                }
                break;
            // After the item detail screen, the menu and badge are refreshed whatever the result
            // code.
            case REQUEST_STORE_MENU_DETAIL:
                if(currentContent != null){
                    currentContent.onRefresh();
                }
                updateShoppingCartBadge();
                break;
            case REQUEST_NEW_MESSAGE_CHECK:
                updateShoppingCartBadge();
                break;
            // The item code chosen in search is passed to the MenuView to select and show.
            case REQUEST_SEARCH:
                if(resultCode == RESULT_OK && intent != null){
                    String searchItemCode = intent.getStringExtra("menuItemCode");
                    if(currentContent != null){
                        currentContent.selectItem(searchItemCode);
                    }
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, intent);
                break;

        }
    }

    /**
     * Hides the dining-mode label until both an order and the store exist. An order with no type
     * gets a default here, written into the shared order: pickup if the store supports it, else
     * delivery, else dine-in. The label then shows delivery, pickup, dine-in not seated, or the
     * table's display id from store.findTableDisplayId.
     */
    private void updateTableNo(){
        if(getOrder() == null || store == null){
            if(table != null){
                table.setVisibility(View.GONE);
            }
            return;
        }
        OrderREST order = SnappySingleton.getOrder();
        if(order.getOrderType() == null){
            if(store.isPickupSupported(this)){
                order.setOrderType(OrderREST.ORDER_TYPE.PICKUP);
            }else if(store.isDeliverySupported(this)){
                order.setOrderType(OrderREST.ORDER_TYPE.DELIVERY);
            }else {
                order.setOrderType(OrderREST.ORDER_TYPE.DINE_IN);
            }
        }
        if(table != null){
            table.setVisibility(View.VISIBLE);
            if(getOrder().getOrderType() == OrderREST.ORDER_TYPE.DELIVERY){
                table.setText(getResources().getString(R.string.delivery));
            }else if(getOrder().getOrderType() == OrderREST.ORDER_TYPE.PICKUP){
                table.setText(getResources().getString(R.string.pick_up));
            }else if(getOrder().getTableNo() == null){
                table.setText(getString(R.string.dine_in_not_seated));
            }else{
                table.setText(getResources().getString(R.string.table, store.findTableDisplayId(getOrder().getTableNo())));
            }
        }
    }

    /**
     * Group-level labelling from the white-label group takes precedence over the store's own. The
     * text is chosen by the language part of the store's locale, and the container is hidden when
     * neither level defines a label.
     */
    private void updateMenuLabel(StoreREST store){
        LinearLayout labelContainer = findViewById(R.id.menu_label_container);
        TextView label = findViewById(R.id.menu_label);
        StoreGroup whiteLabelGroup = SnappySingleton.getInstance().whiteLabelGroup;
        Locale locale = Utils.getLocaleFromString(store.locale);
        if(whiteLabelGroup != null && whiteLabelGroup.settings.cpSettings.menuLabelling != null){
            // White label group is set, so use settings at group level.
            labelContainer.setVisibility(View.VISIBLE);
            label.setText(whiteLabelGroup.settings.cpSettings.menuLabelling.getStringForLang(locale.getLanguage()));
        }else if(store.settings.cpSettings.menuLabelling != null){
            // Get labels specific to the store.
            labelContainer.setVisibility(View.VISIBLE);
            label.setText(store.settings.cpSettings.menuLabelling.getStringForLang(locale.getLanguage()));
        }else{
            // No labelling
            labelContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public OrderREST getOrder(){
        return SnappySingleton.getOrder();
    }

    @Override
    public void onMenuLoaded(List<String> menuCategories){
        if(categorySpinner != null){
            CategorySpinnerAdapter adapter = new CategorySpinnerAdapter(this, menuCategories);
            categorySpinner.setAdapter(adapter);

            categorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    if(currentContent != null){
                        currentContent.selectCategory(position);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        }
    }

    @Override
    public void onCategorySelected(int position){
        if(categorySpinner != null && position != categorySpinner.getSelectedItemPosition()){
            categorySpinner.setSelection(position);
        }
    }

    @Override
    public void onAddMenuItem(MenuItem item, View animationOrigin, boolean clickOnCater) {
        final OrderREST order = SnappySingleton.getOrder();
        if(order == null){
            return;
        }
        if(store == null){
            return;
        }
        if(!OrderUtils.itemNeedConfiguration(store, item)){
            if(item.getOutOfStock()){
                Toast.makeText(this, getString(R.string.sold_out_error), Toast.LENGTH_SHORT).show();
                return;
            }else if(OrderUtils.itemScheduleUnavailable(item, store, order.getOrderType())){
                Toast.makeText(this, getString(R.string.item_unavailable_error), Toast.LENGTH_SHORT).show();
                return;
            }else if(item.isNonOrderable()){
                Toast.makeText(this, getString(R.string.item_unavailable_error), Toast.LENGTH_SHORT).show();
                return;
            }
        }else{
            if(item.getOutOfStock() || OrderUtils.itemScheduleUnavailable(item, store, order.getOrderType()) || item.isNonOrderable()){
                addMenuItemToOrder(order, item, clickOnCater);
                return;
            }
        }
        // The item is added in onAnimationEnd, so the order, menu and badge change only once the
        // flight to the cart has ended.
        ToShoppingCartAnimation toShoppingCartAnimation = new ToShoppingCartAnimation();
        toShoppingCartAnimation.attachActivity(StoreMenuActivity.this)
                .setTargetView(animationOrigin)
                .setDestView(shoppingCartBtn)
                .setAnimationListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator){
                    }

                    @Override
                    public void onAnimationEnd(Animator animator){
                        addMenuItemToOrder(order, item, clickOnCater);
                    }

                    @Override
                    public void onAnimationCancel(Animator animator){

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator){

                    }
                }).startAnimation();
    }

    /**
     * Hands the add to OrderUtils and reacts to its callback. A successful add refreshes the menu
     * and badge. An item that needs configuration opens OrderItemConfigurationActivity with a new
     * OrderItem and the item's description, schedule, image and calorie label; the configured
     * result is added later under REQUEST_ORDER_ITEM_CONFIGURATION. An error is shown as a toast.
     */
    private void addMenuItemToOrder(final OrderREST order, final MenuItem item, boolean clickOnCater){
        OrderUtils.addMenuItemToOrder(this, store, order, item, clickOnCater, new OrderUtils.AddOrderItemCallback() {
            @Override
            public void onItemAdded(boolean added){
                if(added){
                    if(currentContent != null){
                        currentContent.onRefresh();
                    }
                    updateShoppingCartBadge();
                }
            }

            @Override
            public void onItemNeedsConfiguration(){
                OrderItem orderItem = new OrderItem(item, 0);
                Intent intent = OrderItemConfigurationActivity.getCreateIntent(
                        StoreMenuActivity.this,
                        orderItem,
                        false,
                        null,
                        order.getOrderType(),
                        true,
                        item.description,
                        item.getSchedule(),
                        item.getImageURL(),
                        item.caloriesLabel);

                startActivityForResult(intent, REQUEST_ORDER_ITEM_CONFIGURATION);
            }

            @Override
            public void onError(String error){
                Toast.makeText(StoreMenuActivity.this, error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onMenuItemDetail(MenuItem item, View origin) {
        Intent intent = new Intent(this, StoreMenuDetailActivity.class);
        intent.putExtra(INTENT_MENU_ITEM_ID, item.code);
        startActivityForResult(intent, REQUEST_STORE_MENU_DETAIL);
    }

    @Override
    public void onRemoveMenuItem(final MenuItem item, View origin) {
        OrderREST order = SnappySingleton.getOrder();

        if(order == null){
            return;
        }

        if(store == null){
            return;
        }
        if(shoppingCartBtn == null){
            return;
        }

        if(!OrderUtils.itemNeedConfiguration(store, item) || !order.hasMultipleItemsInNewSubOrder(item)){
            FromShoppingCartAnimation fromShoppingCartAnimation = new FromShoppingCartAnimation();
            fromShoppingCartAnimation.attachActivity(this)
                    .setTargetView(origin)
                    .setOriginView(shoppingCartBtn)
                    .setAnimationListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {
                            // Deletes after the animation ends. A full onRefresh runs only if an
                            // entry was actually removed, which also updates the service button
                            // and badge.
                            boolean deleted = order.deleteLastItem(item);
                            if (deleted) {
                                onRefresh();
                            }
                        }

                        @Override
                        public void onAnimationCancel(Animator animator) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animator) {

                        }
                    }).startAnimation();
        }else{
            Intent intent = new Intent(this, DeleteOrderItemActivity.class);
            intent.putExtra("menuItemCode", item.code);
            startActivityForResult(intent, REQUEST_DELETE_ORDER_ITEM);
        }
    }

    @Override
    public void onFragmentCreated(SystemBaseTabFragment systemBaseTabFragment){
    }

    @Override
    public void onFragmentSelected(SystemBaseTabFragment systemBaseTabFragment){
    }

    /**
     * Lists each store language by its name in that language, with the first letter uppercased.
     * Example: "fr" becomes "français", then "Français". "zh-TW" uses a string resource instead,
     * because the Locale constructor would treat the whole tag as the language code.
     */
    private static class LanguageSpinnerAdapter extends ArrayAdapter<String> {
        LanguageSpinnerAdapter(Context context, StoreLanguage[] languages){
            super(context, R.layout.spinner_item);
            for(StoreLanguage language : languages){
                Locale locale = new Locale(language.code);
                String name;
                if(TextUtils.equals("zh-TW", language.code)){
                    name = getContext().getString(R.string.language_code_zhtw);
                }else{
                    name = locale.getDisplayName(locale);
                }
                name = name.substring(0, 1).toUpperCase() + name.substring(1);
                add(name);
            }
        }

        @NonNull
        @Override
        public View getView(int position, View convertView, @NonNull ViewGroup parent){
            // The closed spinner uses the preview layout
            if(convertView == null){
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.spinner_preview, parent, false);
            }

            if(convertView instanceof TextView){
                ((TextView) convertView).setText(getItem(position));
            }

            return convertView;
        }
    }

    /**
     * Holds the trimmed category names for the dropdown. The closed spinner always shows the
     * "select category" prompt instead of the current selection.
     */
    private static class CategorySpinnerAdapter extends ArrayAdapter<String> {
        CategorySpinnerAdapter(Context context, List<String> categories){
            super(context, R.layout.spinner_item);
            for(String category : categories){
                add(category.trim());
            }
        }

        @NonNull
        @Override
        public View getView(int position, View convertView, @NonNull ViewGroup parent){
            // The closed spinner uses the preview layout
            if(convertView == null){
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.spinner_preview, parent, false);
            }

            if(convertView instanceof TextView){
                ((TextView) convertView).setText(R.string.select_category);
            }

            return convertView;
        }
    }
}

/*
 * Runs one step of configuring an order item: it shows the item's header, quantity, special
 * request, configurable attributes and scope relations, and sets the action button to Next, Done,
 * Add to cart, Sold out or Unavailable. Each step receives the whole root order item plus an
 * optional list of child UUIDs. With no list it configures the root; otherwise it takes the first
 * UUID as the child to configure and keeps the rest for later steps. Next starts a new instance of
 * this activity with the remaining UUIDs. Done returns the root item, and onActivityResult passes
 * that result back up through every open step.
 */
package io.dalvimex.snappy.client.main.activity.itemconfiguration;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;

import com.google.android.material.appbar.AppBarLayout;

import io.dalvimex.snappy.R;
import io.dalvimex.snappy.client.main.ClientApplication;
import io.dalvimex.snappy.client.main.SnappySingleton;
import io.dalvimex.snappy.client.main.view.AddRemoveItemView;
import io.dalvimex.snappy.client.model.menu.CatalogItem;
import io.dalvimex.snappy.client.model.menu.ConfigurableRelation;
import io.dalvimex.snappy.client.model.menu.MenuAttribute;
import io.dalvimex.snappy.client.model.menu.MenuConfigurableItem;
import io.dalvimex.snappy.client.model.menu.MenuItem;
import io.dalvimex.snappy.client.model.menu.RelationType;
import io.dalvimex.snappy.client.model.order.OrderConfigurableItem;
import io.dalvimex.snappy.client.model.order.OrderItem;
import io.dalvimex.snappy.client.model.order.OrderItemAttribute;
import io.dalvimex.snappy.client.model.order.OrderItemAttributeValue;
import io.dalvimex.snappy.client.model.order.OrderREST;
import io.dalvimex.snappy.client.model.order.ScheduleREST;
import io.dalvimex.snappy.client.model.store.StoreREST;
import io.dalvimex.snappy.util.ImageLoader;
import io.dalvimex.snappy.util.OrderUtils;
import io.dalvimex.snappy.util.SnappyActionBarController;
import io.dalvimex.snappy.util.UIUtils;
import io.dalvimex.snappy.util.Utils;
import io.dalvimex.snappy.util.ui.AppBarStateChangeListener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Receives validation and selection callbacks from its AttributeContainerView and
 * RelationContainerView children. Those callbacks keep selectedValues, the visibility of dependent
 * attributes and the action button state up to date.
 */
public class OrderItemConfigurationActivity extends AppCompatActivity implements AttributeContainerView.AttributeContainerViewListener{

    //region CONSTANTS

    private static final String INTENT_MENU_ITEM_KEY = "menuItem";
    /**
     * Public because the same key names the extra that carries the finished root item in the
     * result intent built by onDone.
     */
    public static final String INTENT_ORDER_ITEM_KEY = "orderItem";
    /**
     * Set only by onNext when it starts the next step. An intent from getCreateIntent never
     * carries it, so that activity always runs as the root step.
     */
    private static final String INTENT_CONFIGURE_IDS_KEY = "configIds";
    private static final String INTENT_EDIT = "edit";
    private static final String INTENT_OUT_OF_STOCK = "outOfStock";
    private static final String INTENT_ALLOW_MULTIPLE = "allowMultiple";
    private static final String INTENT_ORDER_TYPE = "orderType";
    private static final String INTENT_ITEM_DESCRIPTION = "description";
    private static final String INTENT_ITEM_SCHEDULE = "schedule";
    private static final String INTENT_ITEM_IMAGE_URL = "imageURL";
    private static final String INTENT_ITEM_CALORIES = "calories";

    //endregion

    //region CLASS VARIABLES

    ClientApplication app;

    /**
     * Store read from SnappySingleton in onCreate. When it is null, onCreate stops before any
     * attribute or relation view is built.
     */
    StoreREST store;
    /**
     * Language code for the store, used to name new scope relation children and passed to relation
     * views.
     */
    String langCode;

    //endregion

    //region SAVED VARIABLES
    //region ACTIVITY'S SAVED VARIABLES
    ArrayList<String> configUUIDs = null; // UUIDs of the configuration points still to be visited after this one
    /**
     * Refilled on every updateActivityTree call, so it tracks the children that become
     * configurable as the user changes selections.
     */
    ArrayList<String> localConfigUUIDs = null; // UUIDs of the configurable children found under the current item
    //endregion

    //region MODEL VIEWS' SAVED VARIABLES
    List<AttributeContainerView> attributeViews = new ArrayList<>();
    /**
     * Every relation slot view built by processRelationContainer. onValidate checks their error
     * fields before enabling the button.
     */
    List<RelationContainerView> relationViews = new ArrayList<>();
    //endregion
    //endregion

    //region VIEWS
    NestedScrollView scrollView;
    /**
     * Root layout whose touch listener hides the keyboard. The listener returns false, so the
     * touch still reaches the views underneath.
     */
    View scrollViewRoot;
    /**
     * Declared but never assigned in this class.
     */
    SnappyActionBarController actionBarController;
    TextView specialRequest;
    Button actionButton;
    //endregion

    //region MISC FOR VALIDATIONS
    OrderConfigurableItem localOrderItem; // The orderItem that is currently being configured
    OrderConfigurableItem rootOrderItem; // the orderItem that is being built

    MenuConfigurableItem menuItem; // the menu structure the current order item is configured against

    /**
     * The button stays clickable even when this is false. onNext and onDone read it to decide
     * whether to proceed or to scroll to the first attribute error.
     */
    boolean canNextOrDone = true; // controlled by validation methods
    /**
     * outOfStock, nonOrderable and itemUnavailable are set only when no CatalogItem extra is
     * supplied and the item is looked up by code. Otherwise they stay false.
     */
    boolean outOfStock = false;
    boolean nonOrderable = false;
    boolean itemUnavailable = false;

    /**
     * Maps each attribute code to the value codes currently selected. It is seeded from saved
     * order attributes and then updated by the selection callbacks. validateDependencies feeds it
     * to Utils.dependencyMatched to decide which attributes to show.
     */
    Map<String, List<String>> selectedValues = new HashMap<>();
    //endregion

    //region METHODS

    //region CREATE INTENT
    public static Intent getCreateIntent(Context context, OrderConfigurableItem orderItem, boolean edit , CatalogItem menuItem, OrderREST.ORDER_TYPE orderType, boolean allowMultiple, String description, ScheduleREST schedule, String imageURL, String calories) {
        // Builds the intent for the first, root step. It carries no configuration UUID list, so
        // the started activity configures the order item itself.
        Intent intent = new Intent(context, OrderItemConfigurationActivity.class);
        intent.putExtra(INTENT_ORDER_ITEM_KEY, orderItem);

        intent.putExtra(INTENT_EDIT, edit);
        intent.putExtra(INTENT_MENU_ITEM_KEY, menuItem);
        // The cast picks the Parcelable overload of putExtra for the order type, and onCreate and
        // the view builders read it back with getParcelableExtra.
        intent.putExtra(INTENT_ORDER_TYPE, (Parcelable) orderType);
        intent.putExtra(INTENT_ALLOW_MULTIPLE, allowMultiple);
        intent.putExtra(INTENT_ITEM_DESCRIPTION, description);
        intent.putExtra(INTENT_ITEM_SCHEDULE, schedule);
        intent.putExtra(INTENT_ITEM_IMAGE_URL, imageURL);
        intent.putExtra(INTENT_ITEM_CALORIES, calories);
        return intent;
    }
    //endregion

    //region ONCREATE

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // SET THE ORDERITEM
        rootOrderItem = getIntent().getParcelableExtra(INTENT_ORDER_ITEM_KEY);
        configUUIDs = getIntent().getStringArrayListExtra(INTENT_CONFIGURE_IDS_KEY);

        if(configUUIDs != null) {  // A child configuration step: the first UUID names the child to configure here
            // The first UUID is this step's target. It is removed from the list afterwards, so
            // configUUIDs then holds only the steps that come after this one.
            localOrderItem = rootOrderItem.findChildByUUID(configUUIDs.get(0));
            if(localOrderItem == null) {
                Log.e("Order Config","Couldn't find child order item under root order item with the given uuid");
                return;
            }
            configUUIDs.remove(0);
        } else {
            localOrderItem = rootOrderItem;
        }
        // The layout is set only after the target item is resolved.
        setContentView(R.layout.activity_order_configuration_main);
        app = (ClientApplication) getApplicationContext();

        //region ASSIGN VIEWS
        scrollView = findViewById(R.id.order_configuration_scroll_view);
        actionButton = findViewById(R.id.order_configuration_action_button);
        //endregion
        actionButton.setOnClickListener(view -> onAction());
        //region SET STATUS BAR COLOR TO APP COLOR
        Window window = getWindow();
        // The window draws edge to edge behind the translucent status bar. This is why the toolbar
        // and buttons below get a top margin equal to the status bar height.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.transparent_dark_black));
        //endregion
        // Hide the action bar
        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null) {
            actionBar.hide();
        }
        //region SCROLL VIEW TOUCH EVENTS TO HIDE KEYBOARD
        scrollViewRoot = findViewById(R.id.order_configuration_root);
        scrollViewRoot.setOnTouchListener((view, motionEvent) -> {
            UIUtils.hideKeyboard(this);
            return false;
        });
        //endregion

        // region VIEW COMPONENTS
        ImageView toolbarCancel = findViewById(R.id.tool_bar_cancel);
        ImageView toolbarBack = findViewById(R.id.tool_bar_previous);
        TextView toolbarTitle = findViewById(R.id.tool_bar_title);
        AppBarLayout appBar = findViewById(R.id.app_bar);
        Toolbar toolbar = findViewById(R.id.tool_bar);
        ConstraintLayout floatingButtons = findViewById(R.id.floating_button_container);
        ImageView closeButton = findViewById(R.id.close_button);
        ImageView backButton = findViewById(R.id.back_button);

        ImageView itemImage = findViewById(R.id.order_configuration_item_image);
        TextView itemName = findViewById(R.id.order_configuration_item_name);
        TextView itemSchedule = findViewById(R.id.order_configuration_item_schedule);
        TextView itemDescription = findViewById(R.id.order_configuration_item_description);
        TextView itemCalorieLabel = findViewById(R.id.order_configuration_item_calorie_label);

        String description = getIntent().getStringExtra(INTENT_ITEM_DESCRIPTION);
        ScheduleREST schedule = getIntent().getParcelableExtra(INTENT_ITEM_SCHEDULE);
        String imageURL = getIntent().getStringExtra(INTENT_ITEM_IMAGE_URL);
        String calories = getIntent().getStringExtra(INTENT_ITEM_CALORIES);
        // endregion

        // Assign events
        toolbarCancel.setOnClickListener(view -> onCancel());
        // Only the root step shows Cancel. Child steps show Back, which returns to the previous
        // step instead of leaving the flow.
        toolbarCancel.setVisibility(configUUIDs == null ? View.VISIBLE : View.GONE);

        toolbarBack.setOnClickListener(view -> onPrev());
        toolbarBack.setVisibility(configUUIDs != null ? View.VISIBLE : View.GONE);
        toolbarTitle.setText(localOrderItem.getName());

        appBar.addOnOffsetChangedListener(new AppBarStateChangeListener() {
            @Override
            public void onStateChanged(AppBarLayout appBarLayout, State state) {
                // Once the app bar collapses the regular toolbar takes over. While it is expanded,
                // only the floating close and back buttons show over the header.
                if (state == State.COLLAPSED) {
                    toolbar.setVisibility(View.VISIBLE);
                    floatingButtons.setVisibility(View.GONE);
                } else {
                    toolbar.setVisibility(View.GONE);
                    floatingButtons.setVisibility(View.VISIBLE);
                }
            }
        });
        ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) toolbar.getLayoutParams();
        // Pushes the toolbar below the status bar, which the window now draws over.
        p.setMargins(p.leftMargin,UIUtils.getStatusBarHeight(this), p.rightMargin, p.bottomMargin);
        closeButton.setOnClickListener(view -> onCancel());
        closeButton.setVisibility(configUUIDs == null ? View.VISIBLE : View.GONE);

        p = (ViewGroup.MarginLayoutParams) closeButton.getLayoutParams();
        p.setMargins(p.leftMargin,UIUtils.getStatusBarHeight(this) + getResources().getDimensionPixelOffset(R.dimen.small_padding), p.rightMargin, p.bottomMargin);

        backButton.setOnClickListener(view -> onPrev());
        backButton.setVisibility(configUUIDs != null ? View.VISIBLE : View.GONE);

        p = (ViewGroup.MarginLayoutParams) backButton.getLayoutParams();
        p.setMargins(p.leftMargin,UIUtils.getStatusBarHeight(this) + getResources().getDimensionPixelOffset(R.dimen.small_padding), p.rightMargin, p.bottomMargin);
        itemName.setText(localOrderItem.getName());

        if(!TextUtils.isEmpty(description)) {
            itemDescription.setVisibility(View.VISIBLE);
            itemDescription.setText(description);
        }

        if(schedule != null) {
            itemSchedule.setVisibility(View.VISIBLE);
            itemSchedule.setText(schedule.getDescription(this));
        }

        if(!TextUtils.isEmpty(calories)) {
            itemCalorieLabel.setVisibility(View.VISIBLE);
            itemCalorieLabel.setText(calories);
        }

        if(!TextUtils.isEmpty(imageURL)) {
            itemImage.setVisibility(View.VISIBLE);
            ImageLoader.loadImage(this, itemImage, imageURL, R.drawable.food_no_image);
        } else {
            itemImage.setVisibility(View.GONE);
            ConstraintLayout container = findViewById(R.id.order_configuration_item_info_container);
            p = (ViewGroup.MarginLayoutParams) container.getLayoutParams();
            // With no image, the info block has nothing above it. It is pushed down by the status
            // bar height plus the large padding plus 50 pixels so it clears the floating buttons.
            p.setMargins(p.leftMargin,UIUtils.getStatusBarHeight(this) + getResources().getDimensionPixelOffset(R.dimen.large_padding) +50, p.rightMargin, p.bottomMargin);
        }

        //region QTY LAYOUT
        View qtyLayout = findViewById(R.id.order_configuration_qty_container);
        // The quantity picker appears only on the root step and only when multiples are allowed;
        // the extra defaults to true when missing. Child steps never change quantity.
        if((configUUIDs == null) && (getIntent().getBooleanExtra(INTENT_ALLOW_MULTIPLE, true))) {
            qtyLayout.setVisibility(View.VISIBLE);
            AddRemoveItemView addRemoveButtonView = findViewById(R.id.order_configuration_add_remove_view);
            addRemoveButtonView.setCount(localOrderItem.getQuantity());
            addRemoveButtonView.setMinCount(1);
            addRemoveButtonView.setAddRemoveListener(new AddRemoveItemView.AddRemoveItemListener() {
                @Override
                public void onAdd(AddRemoveItemView view) {
                    // The item's quantity is changed first and the view then shows it back, so the
                    // order item is the source of truth for the count.
                    localOrderItem.setQuantity(localOrderItem.getQuantity() + 1);
                    view.setCount(localOrderItem.getQuantity());
                }

                @Override
                public void onRemove(AddRemoveItemView view) {
                    localOrderItem.setQuantity(localOrderItem.getQuantity() - 1);
                    view.setCount(localOrderItem.getQuantity());
                }
            });
        } else {
            qtyLayout.setVisibility(View.GONE);
        }
        //endregion

        //region SPECIAL REQUEST
        TextView specialRequestLabel = findViewById(R.id.order_configuration_additional_requests_label);
        specialRequest = findViewById(R.id.order_configuration_additional_requests_text);
        specialRequest.setText(localOrderItem.getSpecialRequest());
        //endregion

        //region ATTRIBUTES
        LinearLayout attributeLayout = findViewById(R.id.order_configuration_place_holder_ll);
        //endregion

        store = SnappySingleton.getStore();

        //region STORE NULL CHECK
        if(store == null) {
            Log.e("Order Configuration", "Unexpected error, store is null");
            Toast.makeText(this, R.string.error_general, Toast.LENGTH_LONG).show();
            setActionButtonEnabled(false);
            return;
        }
        //endregion

        specialRequestLabel.setVisibility(store.settings.orderSettings.disableSpecialRequestforItem? View.GONE:View.VISIBLE);
        specialRequest.setVisibility(store.settings.orderSettings.disableSpecialRequestforItem? View.GONE:View.VISIBLE);


        langCode = SnappySingleton.getLanguageCodeForStore(this, store.getStoreId(), true);

        // A CatalogItem passed in the intent is used as is. Otherwise the item is looked up by its
        // code, and that lookup is also where the stock, orderable and schedule flags come from.
        CatalogItem menuItem = getIntent().getParcelableExtra(INTENT_MENU_ITEM_KEY);
        if(menuItem == null) {
            MenuItem itemByCode = this.store.getItemByCode(localOrderItem.getCode());
            if (itemByCode == null) {
                Log.e("Order Configuration", "Unexpected error, item code wasn't found");
                setActionButtonEnabled(false);
                return;
            }
            this.menuItem = itemByCode;

            outOfStock = itemByCode.getOutOfStock();
            nonOrderable =  itemByCode.isNonOrderable();

            OrderREST.ORDER_TYPE orderType = getIntent().getParcelableExtra(INTENT_ORDER_TYPE);
            // The schedule check uses the order type passed in the intent. This extra is absent
            // for child steps, since onNext does not forward it.
            itemUnavailable = OrderUtils.itemScheduleUnavailable(itemByCode, store, orderType);
        } else this.menuItem = menuItem;
        //region Processing Attributes
        if(this.menuItem.getAttributes() != null && this.menuItem.getAttributes().Configurable != null) {
            // One view per configurable menu attribute. An existing order attribute with the same
            // code is reused, which keeps earlier choices when editing; otherwise an empty one is
            // created and attached to the item.
            for (MenuAttribute menuAttribute : this.menuItem.getAttributes().Configurable) {
                OrderItemAttribute orderAttribute = localOrderItem.findAttributeByCode(menuAttribute.code);
                if(orderAttribute == null) {
                    orderAttribute = new OrderItemAttribute(menuAttribute.code, menuAttribute.name);
                    localOrderItem.addAttribute(orderAttribute);
                }
                addAttributeContainerView(menuAttribute, orderAttribute, attributeLayout);
            }
            // Run once after every attribute view exists, so attributes whose dependencies are not
            // met by the seeded selections start hidden.
            validateDependencies();
        }
        //endregion

        //region Processing Relations
        Collection<ConfigurableRelation> itemRelations = this.menuItem.getRelations();
        if(itemRelations != null) {
            for (ConfigurableRelation itemRelation : itemRelations) {
                // Only Scope relations are shown here. Relations of any other type are skipped.
                if (itemRelation.getType() == RelationType.Scope) {
                    // Does the orderItem have this relation created, else create it Based off of the menuItem
                    OrderItem curRelation = localOrderItem.findRelationByCode(itemRelation.getCode());
                    if (curRelation == null) {
                        // A missing relation is added to the item as a new child named in the
                        // store's language. Its own children are then filled by
                        // processRelationContainer.
                        curRelation = new OrderItem(itemRelation.getCode(), itemRelation.getName(langCode), true);
                        localOrderItem.addChild(curRelation);
                    }
                    processRelationContainer(itemRelation, curRelation, attributeLayout);
                }
            }
        }
        //endregion

        onValidate(null); // UPDATE ACTION BUTTON STATUS
        updateActivityTree();
    }
    //endregion

    //region CONFIGURATION LIFECYCLE
    @Override
    public void onPause() {
        super.onPause();
        UIUtils.hideKeyboard(this);
    }

    //endregion

    //region NAVIGATION
    private void updateActivityTree() {
        localConfigUUIDs = new ArrayList<>();
        // Asks OrderUtils to collect the UUIDs of configurable children under the current item,
        // based on the current selections.
        OrderUtils.findConfigurableItems(store, localOrderItem, menuItem, localConfigUUIDs, false, true);
        // Counts the steps still ahead. For example, 2 local children plus 1 remaining UUID gives
        // 3, so the button reads Next. 0 plus 0 gives Done when editing, or Add to cart otherwise.
        int configUUIDCount = localConfigUUIDs.size() + (configUUIDs == null ? 0 : configUUIDs.size());

        // The stock and schedule labels take precedence over the navigation labels. onAction then
        // treats them like Done, and onDone refuses while canNextOrDone is false.
        if(outOfStock) {
            actionButton.setText(R.string.sold_out);
        } else if(itemUnavailable) {
            actionButton.setText(R.string.item_unavailable);
        } else {
            if (configUUIDCount > 0) { // Has child operations to execute next
                actionButton.setText(R.string.next);
            } else {
                if (getIntent().getBooleanExtra(INTENT_EDIT, false)) { // Editing the target object
                    actionButton.setText(R.string.done);
                } else { // NOT EDITING THE TARGET OBJECT
                    actionButton.setText(R.string.add_to_cart);
                }
            }
        }
    }

    private void doSave() {
        // Only the special request text is copied here. It runs before moving forward, going back
        // or finishing, so the text is kept in each case.
        localOrderItem.setSpecialRequest(specialRequest.getText().toString());
    }

    private void onCancel() {
        // Finishes without setting a result.
        finish();
    }

    private void onAction() {
        // The action is chosen from the button label that updateActivityTree set. Only the Next
        // label starts a child step; every other label goes to onDone.
        if(actionButton.getText().toString().equals(getString(R.string.next))) {
            onNext();
        } else {
            onDone();
        }
    }

    private void onNext() {
        if(!canNextOrDone) {
            scrollToFirstError();
        } else {
            // SAVE
            doSave();
            // GO TO NEXT
            Intent nextIntent = new Intent(this, OrderItemConfigurationActivity.class);
            nextIntent.putExtra(INTENT_ORDER_ITEM_KEY, rootOrderItem);
            nextIntent.putExtra(INTENT_EDIT, getIntent().getBooleanExtra(INTENT_EDIT, false));
            // Local children come first and the remaining UUIDs after them, so the steps walk the
            // tree depth first. For example, local [c1, c2] and remaining [r1] give [c1, c2, r1].
            // The next step takes c1 and passes [c2, r1] plus c1's own children onward.
            ArrayList<String> hierarchy = new ArrayList<>(localConfigUUIDs);
            if(configUUIDs != null)
                hierarchy.addAll(configUUIDs);
            nextIntent.putStringArrayListExtra(INTENT_CONFIGURE_IDS_KEY, hierarchy);
            // The request code must match the one checked in onActivityResult, or the child's
            // result will not be passed back up.
            startActivityForResult(nextIntent, 26);
        }
    }

    private void onPrev() {
        doSave();
        // A non-null empty intent with RESULT_CANCELED tells the previous step to stay open. A
        // result with no data makes it finish instead.
        setResult(RESULT_CANCELED, new Intent());
        finish();
    }
    //endregion

    //region onValidate
    @Override
    public void onValidate(String error) {
        // The label and step count are refreshed first, because a new selection may add or remove
        // configurable children.
        updateActivityTree();

        if(outOfStock) {
            setActionButtonOutOfStock();
        } else if(itemUnavailable) {
            setActionButtonUnavailable();
        } else {
            // An error passed by the caller disables the button. If there is none, the button is
            // enabled only when no attribute or relation view has an error set; the first one with
            // an error returns early.
            if (nonOrderable) {
                setActionButtonEnabled(false);
            } else if (error != null) {
                setActionButtonEnabled(false);
            } else {
                for (AttributeContainerView attrView : attributeViews) {
                    if (attrView.error != null) {
                        setActionButtonEnabled(false);
                        return;
                    }
                }
                for (RelationContainerView relView : relationViews) {
                    if (relView.error != null) {
                        setActionButtonEnabled(false);
                        return;
                    }
                }
                setActionButtonEnabled(true);
            }
        }
    }
    //endregion

    //region onValueChanges
    @Override
    public void onValueSelected(String attributeCode, String valueCode, boolean attributeChanged, boolean multipleSelection) {
        // With multiple selection the value is added to the attribute's list, and a new list is
        // made if it is null or empty. With single selection the list is replaced by one holding
        // only this value.
        if(multipleSelection) {
            List<String> selectedValueCodes = selectedValues.get(attributeCode);
            if (Utils.isEmpty(selectedValueCodes)) {
                selectedValues.put(attributeCode, new ArrayList<String>() {{
                    add(valueCode);
                }});
            } else {
                selectedValueCodes.add(valueCode);
            }
        } else {
            selectedValues.put(attributeCode, new ArrayList<String>() {{
                add(valueCode);
            }});
        }
        // Each selection can change which dependent attributes are visible, so dependencies are
        // checked again right away.
        validateDependencies();
    }

    @Override
    public void onValueDeselected(String attributeCode, String valueCode, boolean attributeChanged) {
        // The attribute's entry stays in the map even when its list becomes empty.
        List<String> selectedValueCodes = selectedValues.get(attributeCode);
        if(!Utils.isEmpty(selectedValueCodes)) {
            // Make sure that deselect means value removed (Whether it's an array or single value)
            selectedValueCodes.remove(valueCode);
        }
        validateDependencies();
    }

    private void validateDependencies() {
        if(selectedValues == null) {
            return;
        }
        // Attribute views are checked in order. A hidden attribute has its selection cleared and
        // its entry removed before the next view is checked. So an attribute later in the list
        // that depends on it is hidden in the same pass, while one earlier in the list is not.
        for(AttributeContainerView attrView : attributeViews) {
            if(Utils.dependencyMatched(attrView.attribute.valueDependencies, selectedValues)) {
                attrView.setVisibility(View.VISIBLE);
                // A visible attribute is also given the selections so it can apply value-level
                // dependencies within itself.
                attrView.validateDependencies(selectedValues);
            } else {
                attrView.setVisibility(View.GONE);
                attrView.clearSelected();
                selectedValues.remove(attrView.attribute.code);
            }
        }
    }
    //endregion

    @Override
    public void removeValueMapping(String attributeCode, String valueCode) {
        // Removes the value the same way as onValueDeselected but does not check dependencies
        // again.
        List<String> selectedValueCodes = selectedValues.get(attributeCode);
        if(!Utils.isEmpty(selectedValueCodes)) {
            // Make sure that deselect means value removed (Whether it's an array or single value)
            selectedValueCodes.remove(valueCode);
        }
    }


    //region Validation Related Methods
    private void setActionButtonEnabled(boolean enabled) {
        // Only the flag and the background colour change. The button stays clickable, so a tap
        // while disabled goes to scrollToFirstError.
        canNextOrDone = enabled;
        if(enabled) {
            actionButton.setBackgroundColor(ContextCompat.getColor(this, R.color.action_bar_background));
        } else {
            actionButton.setBackgroundColor(ContextCompat.getColor(this, R.color.disabled_color));
        }
    }

    private void setActionButtonOutOfStock() {
        // Sets the label as well as disabling the flow.
        canNextOrDone = false;
        actionButton.setBackgroundColor(ContextCompat.getColor(this, R.color.disabled_color));
        actionButton.setText(R.string.sold_out);
    }

    private void setActionButtonUnavailable() {
        canNextOrDone = false;
        actionButton.setBackgroundColor(ContextCompat.getColor(this, R.color.disabled_color));
        actionButton.setText(R.string.item_unavailable);
    }

    private void scrollToFirstError() {
        // Only attribute views are checked, so an error in a relation view blocks the action
        // without scrolling.
        for(AttributeContainerView attrView : attributeViews) {
            if(attrView.error != null) {
                // The offset is read before posting the scroll. Posting to the handler runs the
                // smooth scroll on a later pass of the main loop.
                int scrollTo = attrView.getTop();
                new Handler().post(() -> scrollView.smoothScrollTo(0, scrollTo));
                break;
            }
        }
    }
    //endregion

    private void onDone() {
        if(!canNextOrDone) {
            scrollToFirstError();
        } else {
            // SAVE
            doSave();
            // Return the whole order item to the previous activity
            Intent returnIntent = new Intent();
            // The whole root tree is returned, not just this step's item. Steps above pass it on
            // unchanged.
            returnIntent.putExtra(INTENT_ORDER_ITEM_KEY, rootOrderItem);
            setResult(RESULT_OK, returnIntent);
            finish();
        }
    }
    //endregion

    //region ATTRIBUTE CONTAINER HANDLER
    private View addAttributeContainerView(MenuAttribute menuAttribute, OrderItemAttribute orderAttribute, ViewGroup container) {
        // Seeds the selection map from values already saved on the order attribute. Dependency
        // checks then see earlier choices when an item is edited.
        if(!Utils.isEmpty(orderAttribute.attrValueList)) {
            List<String> valueCodes = new ArrayList<>();
            for (OrderItemAttributeValue value : orderAttribute.attrValueList) {
                valueCodes.add(value.getCode());
            }
            selectedValues.put(menuAttribute.code, valueCodes);
        }
        OrderREST.ORDER_TYPE orderType = getIntent().getParcelableExtra(INTENT_ORDER_TYPE);
        // Each attribute view gets the order type from the intent extra. For child steps this
        // extra is null, because onNext does not forward it.
        AttributeContainerView attributeContainer = new AttributeContainerView(this, menuAttribute, orderAttribute, orderType);
        attributeContainer.listener = this;
        container.addView(attributeContainer);
        attributeViews.add(attributeContainer);
        return attributeContainer;
    }
    //endregion

    //region RELATIONS CONTAINER HANDLERS

    // We need to process each relation into an OrderItem validate, and show them
    private void processRelationContainer(ConfigurableRelation relation, OrderItem orderItem, LinearLayout attributeLayout) {
        // This is the mapped input
        List<OrderItem> mappedChildItems = orderItem.getChildItemList();
        // Lists every item code the relation allows in this store.
        List<String> possibleChildCodes =  relation.getItemCodes(store);
        // When the relation has no more targets than its minimum, the missing required children are generated from the first target
        if(!(relation.getMinCardinality() < possibleChildCodes.size())) {
            if (mappedChildItems.size() < relation.getMinCardinality()) {
                if(possibleChildCodes.isEmpty()) {
                    // A relation with no targets stops here, and no slot views are added for it.
                    Toast.makeText(this, "Relation has no applicable targets: " + orderItem.getCode(), Toast.LENGTH_LONG).show();
                    return;
                }
                MenuItem baseMenuItem = store.getItemByCode(possibleChildCodes.get(0));
                if (baseMenuItem == null) {
                    Toast.makeText(this, "Unable to find menu item of code " + relation.getItemCodes(store).get(0), Toast.LENGTH_LONG).show();
                    return;
                }
                int childrenToBeGenerated = relation.getMinCardinality() - mappedChildItems.size();
                for (int i = 0; i < childrenToBeGenerated; i++) {
                    orderItem.addChild(new OrderItem(baseMenuItem, 0));
                }
            }
        }
        // One slot view per allowed child, up to the maximum. The first minimum slots are marked
        // required. For example, a minimum of 1 and a maximum of 3 give one required slot and two
        // optional ones.
        for(int i = 0; i < relation.getMaxCardinality(); i++) {
            boolean required = i < relation.getMinCardinality();
            addRelationContainerView(i, relation, orderItem, attributeLayout, required);
        }
    }

    private View addRelationContainerView(int index, ConfigurableRelation relation, OrderItem parentItem, ViewGroup container, boolean required) {
        OrderREST.ORDER_TYPE orderType = getIntent().getParcelableExtra(INTENT_ORDER_TYPE);
        // Each slot view gets its index, so it can tie itself to the matching child of the parent
        // item.
        RelationContainerView relationContainer = new RelationContainerView(this, relation, store, parentItem, index, langCode, required, orderType);
        relationContainer.listener = this;
        container.addView(relationContainer);
        relationViews.add(relationContainer);
        return relationContainer;
    }

    //endregion

    //region ACTIVITY RESULT
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == 26) {
            // A success result from the child step carries the finished root item, so this step
            // copies it as its own result and closes. The chain closes back to the caller of the
            // root step.
            if(resultCode == RESULT_OK) {
                setResult(RESULT_OK, data);
                finish();
            } else {
                // A child closed with no data, for example by the system back key, closes this
                // step too. A child that returns through onPrev sends an empty intent, so this
                // step stays open.
                if(data == null) {
                    finish();
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
    //endregion


    //endregion
}

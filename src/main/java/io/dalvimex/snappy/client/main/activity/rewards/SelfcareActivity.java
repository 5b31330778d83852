/*
 * Base for the gift card and membership deposit screens. It loads store settings, builds the
 * preset amount buttons and the custom field, then turns the user's pick into cents and charges it
 * through BillingClient. With no "storeId" the white-label group's settings are used at once;
 * otherwise they arrive from SnappyRESTClient.getStore. Either way, onSettings runs only after the
 * amount controls are set up, and a successful charge hands the cents to the subclass's onPaid.
 */
package io.dalvimex.snappy.client.main.activity.rewards;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import io.dalvimex.snappy.R;
import io.dalvimex.snappy.billing.BillingClient;
import io.dalvimex.snappy.client.main.SnappySingleton;
import io.dalvimex.snappy.client.model.store.StoreSettings;
import io.dalvimex.snappy.util.SnappyRESTClient;
import io.dalvimex.snappy.util.UIUtils;

import java.util.Locale;

/**
 * The gift card and membership screens' part: the store's settings (empty "storeId": the
 * white-label group's), their preset and, when allowed, custom amount, and paying by BillingClient.
 */
abstract class SelfcareActivity extends AppCompatActivity {
    /**
     * Package-private so both subclasses' getCreateIntent put the id under the same key that
     * onCreate reads here.
     */
    static final String INTENT_STORE_ID = "storeId";

    protected TextView title;
    protected TextView message;
    private RadioGroup amounts;
    private EditText customAmount;

    /**
     * Null or empty selects the group's settings; subclasses pass it on when they credit the
     * payment.
     */
    protected String storeId;

    //region ONCREATE
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selfcare);
        title = findViewById(R.id.selfcare_title);
        message = findViewById(R.id.selfcare_message);
        amounts = findViewById(R.id.selfcare_amounts);
        customAmount = findViewById(R.id.selfcare_custom_amount);
        findViewById(R.id.selfcare_pay).setOnClickListener(v -> pay());

        storeId = getIntent().getStringExtra(INTENT_STORE_ID);
        if (TextUtils.isEmpty(storeId)) {
            showSettings(SnappySingleton.getInstance().whiteLabelGroup.settings);
        } else {
            SnappyRESTClient.getStore(this, storeId, store -> showSettings(store.settings),
                    error -> UIUtils.showToastError(this, error, R.string.error_loading_store));
        }
    }
    //endregion

    private void showSettings(StoreSettings settings) {
        StoreSettings.MembershipSettings membership = settings.membershipSettings;
        // Null presets leave the group without buttons, so only a custom amount can then be paid.
        if (membership.presetAmountsInCents != null) {
            for (Long cents : membership.presetAmountsInCents) {
                RadioButton amount = new RadioButton(this);
                amount.setText(UIUtils.getPriceString(cents / 100.0, Locale.CANADA));
                // The tag keeps the exact cents, and pay() reads it back instead of parsing the
                // shown price; for example, 1500 is shown from 15.0.
                amount.setTag(cents);
                // RadioGroup gives a child added without an id a generated one, which
                // getCheckedRadioButtonId returns and pay() looks up.
                amounts.addView(amount);
            }
        }
        // pay() reads this visibility to decide whether the custom field counts.
        customAmount.setVisibility(membership.allowCustomizedDepositAmount ? View.VISIBLE : View.GONE);
        onSettings(settings);
    }

    /** The custom amount if entered, else the chosen preset; zero or none is refused. Only paid is credited. */
    private void pay() {
        long cents = 0;
        if (customAmount.getVisibility() == View.VISIBLE && !TextUtils.isEmpty(customAmount.getText())) {
            try {
                // Dollars become rounded cents: "12.5" gives 1250, and "0.004" gives 0, which is
                // refused. A typed amount wins even when a preset is checked.
                cents = Math.round(Double.parseDouble(customAmount.getText().toString()) * 100);
            } catch (NumberFormatException e) {
                cents = 0;
            }
        } else if (amounts.getCheckedRadioButtonId() != View.NO_ID) {
            cents = (Long) findViewById(amounts.getCheckedRadioButtonId()).getTag();
        }
        // Also refuses negatives; for example, "-5" gives -500.
        if (cents <= 0) {
            message.setText(R.string.selfcare_amount_refused);
            return;
        }
        // charge returns at once here, and its boolean alone decides between crediting and the
        // failure message.
        if (BillingClient.charge(cents)) {
            onPaid(cents);
        } else {
            message.setText(R.string.selfcare_payment_failed);
        }
    }

    /** Shows what is particular to the screen once the settings are known. */
    protected abstract void onSettings(StoreSettings settings);

    /** Credits the paid amount through the server. */
    protected abstract void onPaid(long amountInCents);

    protected void showPaid(long amountInCents) {
        // 2500 cents is formatted from 25.0 in Canadian style.
        message.setText(getString(R.string.selfcare_payment_done, UIUtils.getPriceString(amountInCents / 100.0, Locale.CANADA)));
    }
}

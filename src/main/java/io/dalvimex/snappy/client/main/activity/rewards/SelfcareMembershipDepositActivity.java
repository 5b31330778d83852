package io.dalvimex.snappy.client.main.activity.rewards;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import io.dalvimex.snappy.R;
import io.dalvimex.snappy.client.main.SnappySingleton;
import io.dalvimex.snappy.client.model.reward.MembershipBalance;
import io.dalvimex.snappy.client.model.store.StoreSettings;
import io.dalvimex.snappy.util.SnappyRESTClient;
import io.dalvimex.snappy.util.UIUtils;

import java.util.Locale;

/**
 * Deposits money on the user's membership: the balance, the amounts and the settings'
 * customMembershipName as title when set; paid, the deposit is credited on the server.
 */
public class SelfcareMembershipDepositActivity extends SelfcareActivity {
    //region CREATE INTENT
    /** An empty store id means the white-label group's settings; the flag is not read. */
    public static Intent getCreateIntent(Context context, String storeId, boolean option) {
        Intent intent = new Intent(context, SelfcareMembershipDepositActivity.class);
        intent.putExtra(INTENT_STORE_ID, storeId);
        return intent;
    }
    //endregion

    @Override
    protected void onSettings(StoreSettings settings) {
        if (settings.membershipSettings.customMembershipName != null) {
            title.setText(settings.membershipSettings.customMembershipName.getStringForLang(SnappySingleton.getLanguageCodeForStore(this, storeId, true)));
        } else {
            title.setText(R.string.selfcare_membership_title);
        }
        SnappyRESTClient.getUserBalance(this, SnappyRESTClient.callback(this::showBalance,
                error -> UIUtils.showToastError(this, error, R.string.error_get_rewards)));
    }

    @Override
    protected void onPaid(long amountInCents) {
        SnappyRESTClient.creditPayment(this, storeId, amountInCents, false, balance -> {
            showBalance(balance);
            showPaid(amountInCents);
        }, error -> UIUtils.showToastError(this, error, R.string.error_general));
    }

    private void showBalance(MembershipBalance balance) {
        TextView balanceView = findViewById(R.id.selfcare_balance);
        balanceView.setVisibility(View.VISIBLE);
        balanceView.setText(getString(R.string.selfcare_balance, UIUtils.getPriceString(balance.currentBalance, Locale.CANADA)));
    }
}

package io.dalvimex.snappy.client.main.activity.rewards;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import io.dalvimex.snappy.R;
import io.dalvimex.snappy.client.model.coupon.StoreCouponREST;

/** Shows a coupon: its name, description, code and validity. */
public class CouponDetailsActivity extends AppCompatActivity {
    private static final String INTENT_COUPON = "coupon";

    //region CREATE INTENT
    /** The user id and the two flags (false at every call site) are not read by this screen. */
    public static Intent getCreateIntent(Context context, StoreCouponREST coupon, String userId, boolean firstOption, boolean secondOption) {
        Intent intent = new Intent(context, CouponDetailsActivity.class);
        intent.putExtra(INTENT_COUPON, coupon);
        return intent;
    }
    //endregion

    //region ONCREATE
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screens_detail);

        StoreCouponREST coupon = getIntent().getParcelableExtra(INTENT_COUPON);
        ((TextView) findViewById(R.id.screens_detail_title)).setText(coupon.name);
        String body = getString(R.string.coupon_code, coupon.code) + "\n" + getString(R.string.coupon_valid_until, coupon.validUntil);
        ((TextView) findViewById(R.id.screens_detail_body)).setText(coupon.description == null ? body : coupon.description + "\n\n" + body);
    }
    //endregion
}

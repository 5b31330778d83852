package io.dalvimex.snappy.client.main.activity.rewards;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import io.dalvimex.snappy.R;
import io.dalvimex.snappy.client.model.store.StoreSettings;
import io.dalvimex.snappy.util.ImageLoader;
import io.dalvimex.snappy.util.SnappyRESTClient;
import io.dalvimex.snappy.util.UIUtils;

/**
 * Buys a gift card: the settings' gift card image (RWASettings.giftcardCustomImage) and the
 * amounts; paid, the gift card is recorded for the user on the server.
 */
public class SelfcareGiftCardActivity extends SelfcareActivity {
    //region CREATE INTENT
    /** An empty store id means the white-label group's settings; the flag is not read. */
    public static Intent getCreateIntent(Context context, String storeId, boolean option) {
        Intent intent = new Intent(context, SelfcareGiftCardActivity.class);
        intent.putExtra(INTENT_STORE_ID, storeId);
        return intent;
    }
    //endregion

    @Override
    protected void onSettings(StoreSettings settings) {
        title.setText(R.string.gift_card);
        String image = settings.rwaSettings.giftcardCustomImage;
        if (!TextUtils.isEmpty(image)) {
            ImageView imageView = findViewById(R.id.selfcare_image);
            imageView.setVisibility(View.VISIBLE);
            ImageLoader.loadImage(this, imageView, image, R.drawable.food_no_image);
        }
    }

    @Override
    protected void onPaid(long amountInCents) {
        SnappyRESTClient.creditPayment(this, storeId, amountInCents, true, balance -> showPaid(amountInCents),
                error -> UIUtils.showToastError(this, error, R.string.error_general));
    }
}

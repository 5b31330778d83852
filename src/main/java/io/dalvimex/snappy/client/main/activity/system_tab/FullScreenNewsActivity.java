/*
 * Displays one image URL from the intent across the whole screen, in a plain ImageView built in
 * code, with the action bar hidden; tapping the image finishes the screen.
 */
package io.dalvimex.snappy.client.main.activity.system_tab;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import io.dalvimex.snappy.R;
import io.dalvimex.snappy.util.ImageLoader;

/** Shows a news image over the whole screen; a tap closes it. */
public class FullScreenNewsActivity extends AppCompatActivity {
    private static final String INTENT_IMAGE_URL = "imageUrl";

    //region CREATE INTENT
    public static Intent getCreateIntent(Context context, String imageUrl) {
        Intent intent = new Intent(context, FullScreenNewsActivity.class);
        intent.putExtra(INTENT_IMAGE_URL, imageUrl);
        return intent;
    }
    //endregion

    //region ONCREATE
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without an action bar there is nothing to hide.
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        ImageView image = new ImageView(this);
        image.setOnClickListener(v -> finish());
        setContentView(image);
        // food_no_image is passed as the default image, as on the other screens.
        ImageLoader.loadImage(this, image, getIntent().getStringExtra(INTENT_IMAGE_URL), R.drawable.food_no_image);
    }
    //endregion
}

package io.dalvimex.snappy.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.Log;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class ImageLoader {

    /**
     * Shows the placeholder at once, then downloads the image on a background thread and sets it
     * on the main thread. The placeholder stays when the download fails.
     */
    public static void loadImage(Context context, ImageView imageView, String url, int placeholderResId) {
        imageView.setImageResource(placeholderResId);
        Handler mainHandler = new Handler(context.getMainLooper());
        new Thread(() -> {
            try (InputStream in = new URL(url).openStream()) {
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                if (bitmap != null) {
                    mainHandler.post(() -> imageView.setImageBitmap(bitmap));
                }
            } catch (IOException e) {
                Log.w("ImageLoader", "Unable to load image " + url, e);
            }
        }).start();
    }
}

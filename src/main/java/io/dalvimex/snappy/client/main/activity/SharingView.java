package io.dalvimex.snappy.client.main.activity;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

/** Offers a share (title, description and link) through the system's share chooser. */
public class SharingView {

    public static void showSharingView(Activity activity, ShareObject shareObject) {
        if (activity == null) {
            return;
        }

        String text = TextUtils.isEmpty(shareObject.description) ? shareObject.url : shareObject.description + "\n" + shareObject.url;

        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, shareObject.title);
        sendIntent.putExtra(Intent.EXTRA_TEXT, text);

        activity.startActivity(Intent.createChooser(sendIntent, shareObject.title));
    }

    /**
     * What is shared. The image and its QR overlay settings travel with it; the text chooser does
     * not use them.
     */
    public static class ShareObject {
        public String url;
        public String title;
        public String description;
        public String imageUrl;
        public boolean overlayForWeChat;
        public double overlayQRPercent;
        public double overlayXPercent;
        public double overlayYPercent;

        public ShareObject(String url, String title, String description, String imageUrl) {
            this.url = url;
            this.title = title;
            this.description = description;
            this.imageUrl = imageUrl;
        }
    }
}

package io.dalvimex.snappy.client.main.activity.system_tab;

import io.dalvimex.snappy.R;

/**
 * Scans a store's QR code ("storeId" or "storeId/table"); the camera's stand-in is a text field.
 * RESULT_OK with the text under "qrCodeUrl".
 */
public class ScanStoreQRCodeActivity extends SystemStoreSearchActivity {

    @Override
    protected int getHint() {
        return R.string.scan_qrcode_hint;
    }

    @Override
    protected String getResultKey() {
        return "qrCodeUrl";
    }
}

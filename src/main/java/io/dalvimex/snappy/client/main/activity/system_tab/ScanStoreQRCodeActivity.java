package io.dalvimex.snappy.client.main.activity.system_tab;

import io.dalvimex.snappy.R;

/**
 * Scans a store's QR code ("storeId" or "storeId/table"). The camera is a device not had here: its
 * stand-in is the text field of {@link SystemStoreSearchActivity}, where the scanned text is
 * entered. Finishes with RESULT_OK and the text under "qrCodeUrl". An optional "storeId" extra is
 * not read.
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

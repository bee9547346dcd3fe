/*
 * Callbacks of a registered barcode client; BarcodeManager's transport calls them on the thread
 * whose Looper it was created on.
 */
package com.veldazo.barcode;

public interface BarcodeListener {
    public void onSuccess(int cmd);

    public void onFailed(int cmd);

    public void onError(int cmd, int reason);

    public void onBarcodeData(int symbology, String data);

    public void onBarcodeGetSoundMode(int mode);

    public void onBarcodeGetTriggerMode(int mode);
}

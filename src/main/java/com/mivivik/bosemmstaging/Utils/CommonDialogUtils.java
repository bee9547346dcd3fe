/*
 * Alert dialogs the staging screens show.
 */
package com.mivivik.bosemmstaging.Utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class CommonDialogUtils {

    /**
     * Returns the builder rather than a shown dialog, so callers can add to it before create().
     * Because setCancelable(false) is set, back or an outside tap won't close it, and the one
     * button is the only way out.
     */
    public static AlertDialog.Builder getAlertDialogWithOneButton(Context context, String message, String buttonText,
                                                                  DialogInterface.OnClickListener listener) {
        return new AlertDialog.Builder(context).setMessage(message).setCancelable(false)
                .setPositiveButton(buttonText, listener);
    }

    public static AlertDialog showNetworkUnavailableMessage(Context context, DialogInterface.OnClickListener listener) {
        AlertDialog dialog = getAlertDialogWithOneButton(context,
                "Network is not available. Please check your Wi-Fi connection", "okay", listener).create();
        // Shown right away, and returned so the caller can dismiss it later.
        dialog.show();
        return dialog;
    }
}

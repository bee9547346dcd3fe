/*
 * Reacts to a broadcast by starting one of two screens. If the intent carries the staging-app
 * extra, it shows a toast and opens the platform package installer on the file path held in
 * another extra. Otherwise it opens the barcode install screen.
 */
package com.mivivik.bosemmstaging.Receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.mivivik.bosemmstaging.Activities.BarcodeInstallActivity;
import com.mivivik.bosemmstaging.Utils.Constants;

public class DownloadCompleteReceiver extends BroadcastReceiver {
    private static final String BBDEVICE_POLICY_SERVICE = "blue_extended_policy";

    @Override
    public void onReceive(Context context, final Intent intent) {
        if(intent.hasExtra(Constants.IsStagingAPP)) {
            String localFile = intent.getStringExtra(Constants.localFile);
            Toast.makeText(context, "Staging app update available.please Install..", Toast.LENGTH_LONG).show();
            Intent install = new Intent(Intent.ACTION_VIEW);
            // The APK MIME type with ACTION_VIEW is what sends the URI to the package installer;
            // the path string from the extra is parsed as a URI unchanged.
            install.setDataAndType(Uri.parse(localFile), "application/vnd.android.package-archive");
            // A receiver's context has no activity task, so FLAG_ACTIVITY_NEW_TASK is needed for
            // startActivity here and in the else branch.
            install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(install);
        }else {
            Intent i = new Intent(context, BarcodeInstallActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
        }
    }
}

/*
 * Device admin receiver for this app. When admin rights are granted, it switches on a barcode
 * global setting through the extended policy service, but only when the system build time property
 * is at or above a fixed threshold.
 */
package com.mivivik.bosemmstaging.Receivers;

import android.app.admin.DeviceAdminReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.SystemProperties;

import com.veldazo.admin.BlueExtendedPolicyManager;

public class StagingDeviceAdminReceiver extends DeviceAdminReceiver {
    @Override
    public void onDisabled(Context context, Intent intent) {
        super.onDisabled(context, intent);
    }

    @Override
    public void onEnabled(Context context, Intent intent) {
        super.onEnabled(context, intent);
        BlueExtendedPolicyManager mDevicePolicy = (BlueExtendedPolicyManager) context
                .getSystemService("blue_extended_policy");
        ComponentName cn = new ComponentName(context, StagingDeviceAdminReceiver.class);
        // The build time property is read as a string and parsed to a long for the comparison
        // below; the parse sits outside the try block, so a NumberFormatException from it is not
        // caught there.
        final Long deviceBuildDate = Long.parseLong(SystemProperties.get("ro.build.date.utc"));

        if (mDevicePolicy != null && cn != null) {
            try {
                if (deviceBuildDate >= 1539846579) {
                    mDevicePolicy.setBBGlobalSetting(cn, "barcode_enable_switch", "1");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }



}

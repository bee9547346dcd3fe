/*
 * Stand-in for the vendor device's "blue_extended_policy" system service, which is not rebuilt.
 * It keeps what the app tells it: global and secure settings go to Settings.Global and
 * Settings.Secure, where they can be read back, and permission grant states are kept per package and permission.
 * toString() lists what it was told.
 */
package com.veldazo.admin;

import android.content.ComponentName;
import android.content.Context;
import android.provider.Settings;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class BlueExtendedPolicyManager {

    private final Context mContext;
    private final Map<String, Integer> mGrantStates = new HashMap<>();
    private final Map<String, String> mSettings = new LinkedHashMap<>();

    public BlueExtendedPolicyManager(Context context) {
        mContext = context;
    }

    public boolean setBBGlobalSetting(ComponentName admin, String setting, String value) {
        mSettings.put("global " + setting, value);
        return Settings.Global.putString(mContext.getContentResolver(), setting, value);
    }

    public boolean setBBSecureSetting(ComponentName admin, String setting, String value) {
        mSettings.put("secure " + setting, value);
        return Settings.Secure.putString(mContext.getContentResolver(), setting, value);
    }

    public boolean setBBPermissionGrantState(ComponentName admin, String packageName,
                                             String permission, int grantState) {
        mGrantStates.put(packageName + "/" + permission, grantState);
        return true;
    }

    public int getBBPermissionGrantState(String packageName, String permission) {
        Integer state = mGrantStates.get(packageName + "/" + permission);
        return state == null ? 0 : state;
    }

    @Override
    public String toString() {
        StringBuilder told = new StringBuilder();
        mSettings.forEach((setting, value) -> told.append("setting: ").append(setting).append('=').append(value).append('\n'));
        mGrantStates.forEach((permission, state) -> told.append("grant state: ").append(permission).append('=').append(state).append('\n'));
        return told.toString();
    }
}

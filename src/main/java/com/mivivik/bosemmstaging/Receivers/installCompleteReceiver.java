/*
 * Continues staging after the agent package is installed. When the broadcast names the agent and a
 * preference says staging installed it but it is not enrolled, it clears that flag. It then makes
 * the agent's admin receiver active through the device policy service binder and polls until that
 * is active. Next it grants the agent runtime permissions through the extended policy service and
 * reads the saved scan JSON for host and credentials. Finally it resolves the host on an AsyncTask
 * whose completion launches the agent with those values as extras. If the agent is already
 * enrolled, it only launches it.
 */
package com.mivivik.bosemmstaging.Receivers;

import android.Manifest;
import android.app.admin.DevicePolicyManager;
import android.app.admin.IDevicePolicyManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.UserHandle;
import android.util.Log;
import android.widget.Toast;

import com.veldazo.admin.BlueExtendedPolicyManager;
import com.mivivik.bosemmstaging.Utils.Constants;
import com.mivivik.bosemmstaging.Utils.Preference;
import com.mivivik.bosemmstaging.pojo.ScanDetails;
import com.google.gson.Gson;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Set;

public class installCompleteReceiver extends BroadcastReceiver {

    /**
     * Kept from onReceive so enableAdmin, isAdminActive and Getip's onPostExecute can use it after
     * onReceive returns.
     */
    private Context mContext;
    private String TAG = installCompleteReceiver.class.getSimpleName();
    /**
     * Written by Getip on its background thread and read in onPostExecute; it stays null when the
     * host does not resolve, and then no launch happens.
     */
    private String serverIp;
    private String username = "";
    private String password = "";
    private String group = "";
    private IDevicePolicyManager mDevicePolicy;
    /**
     * Stays 0, like the empty strings above, unless the scan payload supplies a value; the
     * defaults are what go out as extras.
     */
    private Integer productId = 0;
    @Override
    public void onReceive(Context context, Intent intent) {
        mContext = context;
        Log.i(TAG, "onReceive:  install completed");
        if(intent.getDataString().equalsIgnoreCase("package:" + Constants.AGENT_PACKAGE_NAME)) {
            if (
                    Preference.getBoolean(context, Constants.AGENT_INSTALLED)
                            &&
                            !Preference.getBoolean(context, Constants.AGENT_ENROLLED)) {
                // The flag is cleared before the staging steps, so a repeated install broadcast
                // does not run them again.
                Preference.putBoolean(context, Constants.AGENT_INSTALLED, false);
                enableAdmin();
                // The loop always sleeps at least once and stops when the admin is active or after
                // five sleeps. Example: if the admin never becomes active, ++waited goes 1, 2, 3,
                // 4, 5 and the fifth check ends the loop after about five seconds on the thread
                // running onReceive.
                int waited = 0;
                do {
                    try {
                        Log.d("ContentValues", "onReceive: inside while");
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } while (!isAdminActive() && ++waited < 5);
                BlueExtendedPolicyManager extendedPolicy = (BlueExtendedPolicyManager)
                        context.getSystemService("blue_extended_policy");
                ComponentName cn = new ComponentName(context, StagingDeviceAdminReceiver.class);

                // Each call passes this app's admin component as the caller and sets one
                // permission of the agent package to granted.
                extendedPolicy.setBBPermissionGrantState(cn, Constants.AGENT_PACKAGE_NAME, Manifest.permission.WRITE_EXTERNAL_STORAGE, DevicePolicyManager.PERMISSION_GRANT_STATE_GRANTED);
                extendedPolicy.setBBPermissionGrantState(cn, Constants.AGENT_PACKAGE_NAME, Manifest.permission.ACCESS_FINE_LOCATION, DevicePolicyManager.PERMISSION_GRANT_STATE_GRANTED);
                extendedPolicy.setBBPermissionGrantState(cn, Constants.AGENT_PACKAGE_NAME, Manifest.permission.READ_PHONE_STATE, DevicePolicyManager.PERMISSION_GRANT_STATE_GRANTED);
                extendedPolicy.setBBPermissionGrantState(cn, Constants.AGENT_PACKAGE_NAME, Manifest.permission.READ_EXTERNAL_STORAGE, DevicePolicyManager.PERMISSION_GRANT_STATE_GRANTED);
                extendedPolicy.setBBPermissionGrantState(cn, Constants.AGENT_PACKAGE_NAME, Manifest.permission.ACCESS_NOTIFICATION_POLICY, DevicePolicyManager.PERMISSION_GRANT_STATE_GRANTED);

                SharedPreferences pref = context.getSharedPreferences(Constants.PREF, Context.MODE_PRIVATE);
                // JSON saved earlier from the scanned code, which Gson maps onto ScanDetails.
                String qrcodeText = pref.getString(Constants.SAVED_STRING, "");
                Gson gson = new Gson();
                ScanDetails scanDetails = gson.fromJson(qrcodeText, ScanDetails.class);
                String host = scanDetails.getHost();

                // Username, password and product ID are taken only when a payload exists; the
                // group is optional within the payload and is checked separately.
                if(scanDetails.getPayLoad()!=null){
                    username = scanDetails.getPayLoad().getUserPayLoad().getUserName();
                    password = scanDetails.getPayLoad().getUserPayLoad().getPassword();
                    productId = scanDetails.getPayLoad().getProductPayLoad().getId();
                }

                if(scanDetails.getPayLoad()!=null && scanDetails.getPayLoad().getGroupPayload()!=null){
                    group = scanDetails.getPayLoad().getGroupPayload().getGroup();
                }
                // Name lookup is network work and cannot run on the main thread, so it runs in the
                // AsyncTask, and the agent launch waits for onPostExecute.
                new Getip().execute(host);
            }else if (Preference.getBoolean(context, Constants.AGENT_ENROLLED)){
                Intent i = mContext.getPackageManager().getLaunchIntentForPackage(Constants.AGENT_PACKAGE_NAME);
                mContext.startActivity(i);
            }
        }
    }

    /**
     * Gets the device policy service binder from the hidden ServiceManager by reflection, then
     * calls setActiveAdmin on it for the agent's admin receiver, passing true, for the current
     * user. A null binder or any caught exception leaves the admin unset, and the polling loop in
     * onReceive then runs its full count.
     */
    private void enableAdmin() {
        try {
            Class<?> serviceManager = Class.forName("android.os.ServiceManager");
            Method getServiceMethod = serviceManager.getMethod("getService", String.class);
            getServiceMethod.setAccessible(true);
            IBinder devicePolicyServiceIBinder = (IBinder) getServiceMethod.invoke(null, Context.DEVICE_POLICY_SERVICE);
            if (devicePolicyServiceIBinder != null) {
                mDevicePolicy = IDevicePolicyManager.Stub.asInterface(devicePolicyServiceIBinder);
                ComponentName agentClass = new ComponentName(Constants.AGENT_PACKAGE_NAME, Constants.AGENT_PACKAGE_NAME + ".services.AgentDeviceAdminReceiver");
                mDevicePolicy.setActiveAdmin(agentClass, true, UserHandle.myUserId());

            }
        } catch (RemoteException | IllegalAccessException | InvocationTargetException | ClassNotFoundException | NoSuchMethodException e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks, through the public DevicePolicyManager, the same component that enableAdmin
     * activates.
     */
    private boolean isAdminActive() {
        DevicePolicyManager devicePolicyManager = (DevicePolicyManager) mContext.getSystemService(Context.DEVICE_POLICY_SERVICE);
        ComponentName agentClass = new ComponentName(Constants.AGENT_PACKAGE_NAME, Constants.AGENT_PACKAGE_NAME + ".services.AgentDeviceAdminReceiver");
        return devicePolicyManager.isAdminActive(agentClass);
    }

    /**
     * Resolves params[0] to an address string in the background and returns nothing; the result
     * travels through serverIp to onPostExecute, which runs on the main thread.
     */
    class Getip extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {

            InetAddress address = null;
            try {
                address = InetAddress.getByName(params[0]);
                serverIp = address.getHostAddress();

            } catch (UnknownHostException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Log.i(TAG, "onPostExecute: ");

            // This is null when the agent has no launch activity or is not installed, which is the
            // case the else branch reports.
            Intent i = mContext.getPackageManager().getLaunchIntentForPackage(Constants.AGENT_PACKAGE_NAME);
            Bundle bundle = new Bundle();
            bundle.putBoolean("isStaging", true);
            // If the host did not resolve, nothing is launched and no toast is shown.
            if (serverIp != null) {
                bundle.putString("server", serverIp);
                bundle.putString("username", username);
                bundle.putString("password", password);
                bundle.putInt("productId", productId);
                bundle.putString("group", group);
                if (i != null) {
                    i.putExtras(bundle);
                    Set<String> keys = bundle.keySet();
                    for (String string : keys){
                        Log.i("ContentValues", "onPostExecute:  bundle has  " + string);
                    }
                    Toast.makeText(mContext, "starting agent ", Toast.LENGTH_SHORT).show();
                    mContext.startActivity(i);
                } else {
                    Toast.makeText(mContext,"Agent app not installed", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}

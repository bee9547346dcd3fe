/*
 * Stages the agent app on a device from a saved scan. onCreate reads the scan JSON from the
 * "preference" shared preferences, takes the agent APK name from it, and compares that archive in
 * the public Downloads folder with any installed agent. If the archive is newer, or no agent is
 * installed, Installtask opens the package installer for it. Otherwise the code activates the
 * agent's device admin receiver and grants it four runtime permissions. It then resolves the
 * scanned host off the main thread and launches the agent with the server, credentials, product id
 * and group as extras. The fields filename, username, password, productId, group and serverIp
 * carry these values between onCreate, sendIntent and the two tasks.
 */
package com.mivivik.bosemmstaging.Activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.admin.DevicePolicyManager;
import android.app.admin.IDevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.UserHandle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.veldazo.admin.BlueExtendedPolicyManager;
import com.mivivik.bosemmstaging.R;
import com.mivivik.bosemmstaging.Receivers.StagingDeviceAdminReceiver;
import com.mivivik.bosemmstaging.Utils.CommonDialogUtils;
import com.mivivik.bosemmstaging.Utils.Preference;
import com.mivivik.bosemmstaging.pojo.ScanDetails;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Iterator;

public class BarcodeInstallActivity extends AppCompatActivity {

    private static final String TAG = " BarcodeInstallActivity";
    /**
     * Name passed to getSystemService for each BlueExtendedPolicyManager lookup; the casts rely on
     * this name yielding that type, otherwise they throw ClassCastException.
     */
    private static final String BBDEVICE_POLICY_SERVICE = "blue_extended_policy";
    private BlueExtendedPolicyManager mBdpm;
    private ComponentName deviceAdminComponent;
    /**
     * Agent APK name taken from the scan payload in onCreate; it stays empty when the payload has
     * no agent package part.
     */
    private String filename = "";
    private String username = "";
    private String password = "";
    /**
     * Stays 0 when the scan has no product part, and is sent to the agent as an int extra.
     */
    private Integer productId = 0;
    /**
     * Null until GetipAddress resolves the host; while it is null, onPostExecute launches nothing.
     */
    private String serverIp;
    private String group = "";

    private void EnableNonMartketInstall() {
        BlueExtendedPolicyManager mBDPM;
        mBDPM = (BlueExtendedPolicyManager) getSystemService(BBDEVICE_POLICY_SERVICE);
        ComponentName mDeviceAdminReceiver = new ComponentName(this, StagingDeviceAdminReceiver.class);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        System.exit(0);
    }

    /**
     * Resolves filename inside the public Downloads folder and returns it only if its canonical
     * path stays under that folder. It returns null otherwise, or when canonicalisation throws
     * IOException. Example: "agent.apk" gives Downloads/agent.apk, while "../x.apk" canonicalises
     * outside the folder and fails the prefix check.
     */
    private File agentApkFile() {
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        File file = new File(downloads, filename);
        try {
            // The trailing separator stops a sibling folder whose name merely begins with the same
            // characters from passing the prefix check.
            String base = downloads.getCanonicalPath() + File.separator;
            if (file.getCanonicalPath().startsWith(base)) {
                return file;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns true when the agent package is not available, or when the Downloads archive has a
     * higher versionCode than the installed agent. It returns false when the archive is missing,
     * unparsable or not newer, and after a NameNotFoundException. Example: archive 12 against
     * installed 11 gives true; 11 against 11 gives false.
     */
    private boolean IsInstallrequired()
    {
        File apkFile = agentApkFile();

        PackageManager packageManager = getPackageManager();
        // Reads the archive's metadata without installing it; the result is null when no file
        // resolved or the archive cannot be parsed, and a null here means no upgrade is reported
        // for an installed agent.
        PackageInfo currentPackageInfo = apkFile != null
                ? packageManager.getPackageArchiveInfo(apkFile.getPath(), 0) : null;
        try {
            if(getPackageManager().isPackageAvailable("com.mivivik.emm.agent")) {
                PackageInfo installedPackage = getPackageManager().getPackageInfo("com.mivivik.emm.agent", 0);
                if (installedPackage != null && currentPackageInfo != null
                        && currentPackageInfo.versionCode > installedPackage.versionCode) {
                    //Download file is newer than installed version so return true
                    return true;
                }
            } else {
                //Agent package is not installed so there is no version present
                return true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Activates the agent's device admin receiver by calling setActiveAdmin on the device policy
     * binder, which is fetched through reflection on the hidden ServiceManager.getService. This
     * goes around the user-facing add-admin screen. Every reflective or remote failure is only
     * logged, so callers cannot tell whether activation succeeded.
     */
    private void enableAdmin() {
        try {
            Class<?> serviceManagerClazz = Class.forName("android.os.ServiceManager");
            Method getService = serviceManagerClazz.getMethod("getService", String.class);
            getService.setAccessible(true);
            IBinder remoteBinder = (IBinder) getService.invoke(null, Context.DEVICE_POLICY_SERVICE);
            if (remoteBinder != null) {
                IDevicePolicyManager api = IDevicePolicyManager.Stub.asInterface(remoteBinder);
                ComponentName deviceAdmin = new ComponentName("com.mivivik.emm.agent", "com.mivivik.emm.agent.services.AgentDeviceAdminReceiver");
                // The true argument asks to refresh an admin that is already active, and the admin
                // is set for the calling user only.
                api.setActiveAdmin(deviceAdmin, true, UserHandle.myUserId());
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
    }

    /**
     * Grants the agent package storage, fine location and phone state permissions through the
     * extended policy manager, acting as this app's StagingDeviceAdminReceiver.
     */
    private void enablePermissions() {
        BlueExtendedPolicyManager pm;
        pm = (BlueExtendedPolicyManager) getSystemService(BBDEVICE_POLICY_SERVICE);
        ComponentName mDeviceAdminReceiver;
        mDeviceAdminReceiver = new ComponentName(this, StagingDeviceAdminReceiver.class);
        pm.setBBPermissionGrantState(mDeviceAdminReceiver, "com.mivivik.emm.agent", Manifest.permission.WRITE_EXTERNAL_STORAGE, DevicePolicyManager.PERMISSION_GRANT_STATE_GRANTED);
        pm.setBBPermissionGrantState(mDeviceAdminReceiver, "com.mivivik.emm.agent", Manifest.permission.ACCESS_FINE_LOCATION, DevicePolicyManager.PERMISSION_GRANT_STATE_GRANTED);
        pm.setBBPermissionGrantState(mDeviceAdminReceiver, "com.mivivik.emm.agent", Manifest.permission.READ_PHONE_STATE, DevicePolicyManager.PERMISSION_GRANT_STATE_GRANTED);
        pm.setBBPermissionGrantState(mDeviceAdminReceiver, "com.mivivik.emm.agent", Manifest.permission.READ_EXTERNAL_STORAGE, DevicePolicyManager.PERMISSION_GRANT_STATE_GRANTED);

    }

    /**
     * Checks the same receiver component that enableAdmin activates; onCreate skips admin setup,
     * grants and the launch when it is already active.
     */
    private boolean isAdminActive() {
        DevicePolicyManager mDPM = (DevicePolicyManager) getSystemService(DEVICE_POLICY_SERVICE);
        return mDPM.isAdminActive(new ComponentName("com.mivivik.emm.agent",
                "com.mivivik.emm.agent.services.AgentDeviceAdminReceiver"));

    }
    /**
     * Rereads the saved scan and copies the credentials, product id and group into fields, each
     * only when its payload part exists, so missing parts keep their defaults. It then starts
     * GetipAddress, whose onPostExecute launches the agent. Nothing happens when the parsed scan
     * is null.
     */
    private void sendIntent() {

        SharedPreferences sharedPreferences = getSharedPreferences("preference",
                Context.MODE_PRIVATE);

        String saved_string = sharedPreferences.getString("saved_string", "");
        Gson gson = new Gson();
        ScanDetails scanDetails = gson.fromJson(saved_string, ScanDetails.class);
        if(scanDetails!=null){
            String ip = scanDetails.getHost();
            if(scanDetails.getPayLoad()!=null && scanDetails.getPayLoad().getUserPayLoad()!=null) {
                this.username = scanDetails.getPayLoad().getUserPayLoad().getUserName();
                this.password = scanDetails.getPayLoad().getUserPayLoad().getPassword();

            }
            if(scanDetails.getPayLoad()!=null && scanDetails.getPayLoad().getProductPayLoad()!=null) {
                this.productId= scanDetails.getPayLoad().getProductPayLoad().getId();

            }
            if(scanDetails.getPayLoad()!=null && scanDetails.getPayLoad().getGroupPayload()!=null) {
                this.group= scanDetails.getPayLoad().getGroupPayload().getGroup();

            }
            new GetipAddress().execute(ip);

        }

    }

    /**
     * Keeps the screen on, sets high-accuracy location below API 24, reads the agent APK name,
     * then takes one of three paths. If Play services report SERVICE_UPDATING, a dialog whose
     * button closes the activity is shown. Else, if an install is required, Installtask runs.
     * Otherwise the screen reports the latest version, and admin activation, grants and the agent
     * launch follow in that order when the agent is not yet an active admin.
     */
    @SuppressLint("WrongConstant")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main2);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        TextView textView = (TextView) findViewById(R.id.textView);
        ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressBar);

        mBdpm = (BlueExtendedPolicyManager) getSystemService(BBDEVICE_POLICY_SERVICE);
        deviceAdminComponent = new ComponentName(this, StagingDeviceAdminReceiver.class);
        SharedPreferences sharedPreferences = getSharedPreferences("preference",
                Context.MODE_PRIVATE);

        String saved_string = sharedPreferences.getString("saved_string", "");
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            // Below API 24 the location mode is set through the secure settings
            mBdpm.setBBSecureSetting(deviceAdminComponent,
                    Settings.Secure.LOCATION_MODE,
                    Settings.Secure.LOCATION_MODE_HIGH_ACCURACY + "");
        }
        Gson gson = new Gson();
        ScanDetails scanDetails = gson.fromJson(saved_string, ScanDetails.class);
        if(scanDetails!=null && scanDetails.getPayLoad()!=null && scanDetails.getPayLoad().getAgentPackagePayload()!=null){
            this.filename = scanDetails.getPayLoad().getAgentPackagePayload().getName();
        }
        final int errorCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(BarcodeInstallActivity.this);

        if (errorCode == ConnectionResult.SERVICE_UPDATING) {
            final android.app.AlertDialog alertDialog =
                    CommonDialogUtils.getAlertDialogWithOneButton(
                            BarcodeInstallActivity.this,
                            getString(R.string.gmsupdatingerror),
                            "okay",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            }).create();
            alertDialog.show();
        } else if (IsInstallrequired()) {

            new Installtask().execute("");
            Log.i("ContentValues", "onCreate: install required");
        }else{
            Log.i("ContentValues", "onCreate: install required false");
            progressBar.setVisibility(View.GONE);
            textView.setText("You already have the latest version Installed");
            if (!isAdminActive()) {
                enableAdmin();
                enablePermissions();
                sendIntent();
            }
        }

    }

    /**
     * Resolves the host off the main thread, because InetAddress.getByName may do a network
     * lookup, then builds and starts the agent launch on the main thread in onPostExecute.
     */
    class GetipAddress extends AsyncTask<String, String, String> {


        @Override
        protected String doInBackground(String... params) {

            InetAddress address;
            try {
                address = InetAddress.getByName(params[0]);
                // On UnknownHostException serverIp keeps its earlier value, normally null, so
                // onPostExecute sends nothing.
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

            // Null when the agent has no launchable activity, which is checked before the extras
            // are attached.
            Intent intent = getPackageManager()
                    .getLaunchIntentForPackage("com.mivivik.emm.agent");
            Bundle bundle = new Bundle();
            bundle.putBoolean("isStaging",true);

            // Without a resolved address nothing is launched and no message is shown, even though
            // isStaging was already put in the bundle.
            if(serverIp!=null) {
                bundle.putString("server", serverIp);
                bundle.putString("username", username);
                bundle.putString("password", password);
                bundle.putInt("productId", productId);
                bundle.putString("group",group);
                if (intent != null) {
                    intent.putExtras(bundle);
                    Iterator<String> iter = bundle.keySet().iterator();

                    while (iter.hasNext()) {
                        Log.i("ContentValues", "onPostExecute:  bundle has  " + iter.next());
                    }
                    Toast.makeText(BarcodeInstallActivity.this, "starting agent ", Toast.LENGTH_SHORT).show();

                    // NEW_TASK with CLEAR_TASK starts the agent in a fresh task with its earlier
                    // activities cleared, and this activity then finishes.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();
                } else {
                    Toast.makeText(BarcodeInstallActivity.this, "Agent app not installed", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Opens the system installer for the Downloads archive when it resolves, exists and is
     * non-empty. It records agent_installed_by_staging as soon as the installer is started, not
     * when the install completes.
     */
    private class Installtask extends AsyncTask<String,String,String> {

        @SuppressLint("WrongConstant")
        @Override
        protected String doInBackground(String... strings) {

            File file = agentApkFile();

            if (file != null && file.exists() && file.length() > 0) {
                mBdpm = (BlueExtendedPolicyManager) getSystemService(BBDEVICE_POLICY_SERVICE);


                Intent installIntent = new Intent(Intent.ACTION_VIEW);
                installIntent.setDataAndType(Uri.fromFile(file),
                        "application/vnd.android.package-archive");
                startActivity(installIntent);
                Preference.putBoolean(BarcodeInstallActivity.this,"agent_installed_by_staging",true);

                Log.i(TAG,"onbackground: ");
                return "true";
            }
            return "false";
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }
}

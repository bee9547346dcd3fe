package com.mivivik.bosemmstaging;

import android.app.admin.IDevicePolicyManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.UserHandle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mivivik.bosemmstaging.Utils.Preference;
import com.mivivik.bosemmstaging.api.WiFiConfig;
import com.mivivik.bosemmstaging.beans.WifiProfile;
import com.mivivik.bosemmstaging.listeners.WifiConfigCreationListener;
import com.mivivik.bosemmstaging.pojo.ScanDetails;
import com.google.gson.Gson;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {
    private static final String TAG = "MainActivity";
    private TextView messageview;
    private ProgressBar progressBar;
    private ScanDetails details;
    private boolean isSideload;

    private String decryptString(String encryptedString) {
        try {
            String yourKey = "AES_KEY_PLACEHLD";
            byte[] raw = yourKey.getBytes();
            SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.DECRYPT_MODE, skeySpec);
            byte[] decrypted =
                    cipher.doFinal(Base64.decode(encryptedString, Base64.DEFAULT));
            String decryptedString = new String(decrypted, "UTF-8");
            return decryptedString;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private void enableMYAdmin() {
        try {
            Method getService = Class.forName("android.os.ServiceManager").getMethod("getService", String.class);
            getService.setAccessible(true);
            IBinder binder = (IBinder) getService.invoke(null, Context.DEVICE_POLICY_SERVICE);
            if (binder != null) {
                IDevicePolicyManager
                        policyManager = IDevicePolicyManager.Stub.asInterface(binder);

                policyManager.setActiveAdmin(new ComponentName("com.mivivik.bosemmstaging",
                                "com.mivivik.bosemmstaging.Receivers.StagingDeviceAdminReceiver"),
                        true, UserHandle.myUserId());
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

    private void parseIntent(Intent intent) {
        isSideload = true;
        String value = decryptString(intent.getStringExtra("sideload"));
        Preference.putBoolean(this, "agent_installed_by_staging", true);
        try {
            details = new Gson().fromJson(value, ScanDetails.class);
            if (details != null && details.getPayLoad() != null && details.getPayLoad().getNetworkPayLoad() != null) {
                configureWifi(details.getPayLoad().getNetworkPayLoad());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        enableMYAdmin();
        saveTextToPref(value);
    }

    private void saveTextToPref(String txt) {
        SharedPreferences.Editor editor = getSharedPreferences("preference", Context.MODE_PRIVATE).edit();
        editor.putString("saved_string", txt);
        editor.commit();
    }

    private void setMessage(String msg, boolean showProgressBar) {
        if (!TextUtils.isEmpty(msg)) {
            messageview.setVisibility(View.VISIBLE);
            messageview.setText(msg);
        }
        if (showProgressBar) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.INVISIBLE);
        }
    }


    public void configureWifi(String json) {
        setMessage("connecting to WIFI.. ", true);
        JSONObject jObject = null;
        WifiProfile profile = null;
        try {
            jObject = new JSONObject(json);
            profile = new WifiProfile();

            if (!jObject.isNull("ssid"))
                profile.setSsid(jObject.getString("ssid"));
            if (!jObject.isNull("type"))
                profile.setType(WifiProfile.Type.getByValue(jObject.getString("type")));
            if (!jObject.isNull("password"))
                profile.setPassword(jObject.getString("password"));
            if (!jObject.isNull("eap"))
                profile.setEapMethod(WifiProfile.EAPMethod.getByValue(jObject.getString("eap")));
            if (!jObject.isNull("phase2"))
                profile.setPhase2(WifiProfile.Phase2.getByValue(jObject.getString("phase2")));
            if (!jObject.isNull("provisioning"))
                profile.setProvisioning(jObject.getInt("provisioning"));
            if (!jObject.isNull("identity"))
                profile.setIdentity(jObject.getString("identity"));
            if (!jObject.isNull("anonymousIdentity"))
                profile.setAnonymousIdentity(jObject.getString("anonymousIdentity"));
            if (!jObject.isNull("cacert"))
                profile.setCaCert(jObject.getString("cacert"));
            if (!jObject.isNull("cacertName"))
                profile.setCaCertName(jObject.getString("cacertName"));
        } catch (JSONException e) {
            // continue with whatever part of the profile was parsed
        }

        WiFiConfig config =
                new WiFiConfig(getApplicationContext());
        setMessage("Connecting to WIFI.", true);
        config.setWifiConfig(profile,
                new WifiConfigCreationListener() {
                    @Override
                    public void onCreateWifiConfig(boolean success) {
                        if (success) {
                            Log.i(TAG, "onCreateWifiConfig: wifi added");
                            IntentFilter filter = new IntentFilter();
                            filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
                            MainActivity.this.registerReceiver(broadcastReceiver, filter);
                        }
                    }
                });
    }

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
                NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                if (networkInfo.isConnected()) {
                    final WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (wifiManager != null) {
                                wifiManager.getConnectionInfo();
                                setMessage("coneected to Wifi.", false);
                            }
                        }
                    }, 5000);

                }
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main3);
        getSupportActionBar().setTitle("Sideload Staging");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        messageview = (TextView) findViewById(R.id.textViewmsg);
        progressBar = (ProgressBar) findViewById(R.id.progressBarsideload);
        setMessage("", false);
        Intent intent = getIntent();
        if (intent.hasExtra("sideload")) {
            parseIntent(intent);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            unregisterReceiver(broadcastReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) finish();
        return super.onOptionsItemSelected(item);
    }
}

/*
 * Turns a WifiProfile into a WifiConfiguration, adds it through WifiManager and connects to it.
 */
package com.mivivik.bosemmstaging.api;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiEnterpriseConfig;
import android.net.wifi.WifiManager;
import android.util.Base64;
import android.util.Log;

import com.mivivik.bosemmstaging.beans.WifiProfile;
import com.mivivik.bosemmstaging.listeners.WifiConfigCreationListener;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

public class WiFiConfig {
    private static final String TAG = "WiFiConfig";
    /**
     * Taken from the application context, so this object keeps no reference to an Activity
     * context.
     */
    private final WifiManager wifiManager;

    public WiFiConfig(Context context) {
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * Builds the configuration, turns Wi-Fi on, adds the network, enables it with disableOthers
     * true, then asks to reconnect. The listener is called exactly once, on the caller's thread,
     * and gets true only when addNetwork returned a real id and enableNetwork succeeded.
     */
    public void setWifiConfig(WifiProfile profile, WifiConfigCreationListener listener) {
        boolean created = false;
        try {
            WifiConfiguration config = buildConfig(profile);
            wifiManager.setWifiEnabled(true);
            int networkId = wifiManager.addNetwork(config);
            // addNetwork returns -1 when it rejects the configuration; short-circuit evaluation
            // then skips enableNetwork.
            created = networkId != -1 && wifiManager.enableNetwork(networkId, true);
            // Runs even when enabling failed; its result does not change created.
            wifiManager.reconnect();
        } catch (Exception e) {
            // Any exception, such as a CA certificate that won't parse in buildConfig, leaves
            // created false and still reaches the listener.
            Log.e(TAG, "setWifiConfig: " + e.getMessage());
        }
        listener.onCreateWifiConfig(created);
    }

    /**
     * WifiConfiguration expects the SSID and text keys inside double quotes; a null s becomes the
     * quoted text null.
     */
    private static String quoted(String s) {
        return "\"" + s + "\"";
    }

    private WifiConfiguration buildConfig(WifiProfile profile) throws Exception {
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = quoted(profile.getSsid());
        // A profile with no type is configured as an open network.
        WifiProfile.Type type = profile.getType() == null ? WifiProfile.Type.NONE : profile.getType();
        switch (type) {
            case WEP:
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
                config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
                // The password goes in key slot 0, which wepTxKeyIndex selects for sending.
                config.wepKeys[0] = quoted(profile.getPassword());
                config.wepTxKeyIndex = 0;
                break;
            case WPA:
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
                config.preSharedKey = quoted(profile.getPassword());
                break;
            case EAP:
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_EAP);
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.IEEE8021X);
                config.enterpriseConfig = enterpriseConfig(profile);
                break;
            default:
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                break;
        }
        return config;
    }

    private WifiEnterpriseConfig enterpriseConfig(WifiProfile profile) throws Exception {
        WifiEnterpriseConfig enterprise = new WifiEnterpriseConfig();
        // The ordinal is passed as the framework's EAP code, so the enum order is the mapping (for
        // example, TTLS has ordinal 2). A missing method means PEAP.
        WifiProfile.EAPMethod method = profile.getEapMethod() == null ? WifiProfile.EAPMethod.PEAP : profile.getEapMethod();
        enterprise.setEapMethod(method.ordinal());
        // Phase 2 is set only when given, with the same ordinal mapping; for example, MSCHAPV2 is
        // 3.
        if (profile.getPhase2() != null) {
            enterprise.setPhase2Method(profile.getPhase2().ordinal());
        }
        enterprise.setIdentity(profile.getIdentity());
        enterprise.setAnonymousIdentity(profile.getAnonymousIdentity());
        enterprise.setPassword(profile.getPassword());
        if (profile.getCaCert() != null) {
            // caCert is read as Base64 DER; a decode or parse failure throws up through
            // buildConfig into setWifiConfig's catch.
            byte[] der = Base64.decode(profile.getCaCert(), Base64.DEFAULT);
            enterprise.setCaCertificate((X509Certificate) CertificateFactory.getInstance("X.509")
                    .generateCertificate(new ByteArrayInputStream(der)));
        }
        return enterprise;
    }
}

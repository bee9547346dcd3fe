/*
 * Runs the staging flow in one fragment container, replacing the fragment as each step completes.
 * The intent extra "Activity" sets choice, which selects NFC provisioning (0) or QR code staging
 * (1). The barcode reader reports the decrypted login JSON to onbarcodeScanned, which stores it in
 * LoginDetails and shows either the Wi-Fi picker or the QR reader. onWifiAdded writes the chosen
 * network into LoginDetails and then shows the QR reader. onQRcodeScanned then shows
 * NFCReadyFragment with both payloads in mode 0, or starts QRCodeStagging in mode 1; LoginDetails
 * is the state these callbacks share.
 */
package com.mivivik.bosemmstaging.NFC;

import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.widget.Toast;

import com.mivivik.bosemmstaging.QRCodeStagging;
import com.mivivik.bosemmstaging.R;
import com.mivivik.bosemmstaging.pojo.AgentPackagePayload;
import com.mivivik.bosemmstaging.pojo.ScanDetails;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import org.json.JSONException;
import org.json.JSONObject;

public class NFCStagingActivity extends AppCompatActivity implements NfcBarcodeReaderFragment.OnBarcodeScanListener,NfcQRcodeFragment.OnQRcodeScannedListener
,NFCReadyFragment.OnFragmentInteractionListener,NFCAddWifiFragment.OnWifiAddedInteractionListener
{
    private static final String TAG ="NFCStagingActivity" ;
    /**
     * Stays -1 when the extra is absent; then no title or prompt is set and onQRcodeScanned does
     * nothing.
     */
    int choice=-1;
    /**
     * Decrypted barcode JSON, kept across the callbacks and rewritten by onWifiAdded to hold the
     * chosen network.
     */
    private String LoginDetails;
    public static final int SECURITY_WEP = 1;
    /**
     * PSK i.e. WPA-PSK, WPA2-PSK, or WPA/WPA2-PSK
     */
    public static final int SECURITY_PSK = 2;

    /**
     * EAP i.e. WPA-EAP or WPA2-EAP
     */
    public static final int SECURITY_EAP = 3;

    /**
     * Open network: no key management and no WEP key set.
     */
    public static final int SECURITY_NONE = 0;

    /* private methods */
    private int getSecurity(WifiConfiguration config) {
        // Checks run in order PSK, then EAP or 802.1X, then WEP key; the first match wins, so a
        // config allowing both PSK and EAP reports PSK.
        if (config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK) ) {
            return SECURITY_PSK;
        }
        if (config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_EAP) ||
                config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.IEEE8021X)) {
            return SECURITY_EAP;
        }
        // WEP is inferred from key slot 0 only; no key there means an open network.
        return (config.wepKeys[0] != null) ? SECURITY_WEP : SECURITY_NONE;
    }
    /**
     * Gives the type string stored in the network payload, for example PSK becomes "WPA";
     * NFCReadyFragment upper-cases whatever arrives.
     */
    private String getSecurityType(WifiConfiguration config) {
        switch (getSecurity(config)) {
            case SECURITY_WEP:
                return "WEP";
            case SECURITY_PSK:
                return "WPA";
            case SECURITY_EAP:
                return "EAP";
            case SECURITY_NONE:
            default:
                return "NONE";
        }
    }

    private boolean validateBarcode(String barcode)
    {
        return true;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nfc2);

        Intent i = getIntent();
         // Mode selector read from the launching intent.
         choice = i.getIntExtra("Activity",-1);

        if(choice==0) {
            getSupportActionBar().setTitle("NFC Provisioning");
        }
        else if (choice==1)
        {
            getSupportActionBar().setTitle("QR Code");
        }

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        NfcBarcodeReaderFragment fragment=new NfcBarcodeReaderFragment();
        // The reader reports scans through this listener, so it is set before the fragment is
        // shown.
        fragment.SetbarcodeScanListener(NFCStagingActivity.this);

        Bundle bundle=new Bundle();

        if(choice==1)
        bundle.putString("textmessage","Scan the QR code of Product.");
        else if(choice==0)
        {
            bundle.putString("textmessage","Scan the QR code of Product to make this device a programmer device.");}

        fragment.setArguments(bundle);

        // Every step replaces the fragment in this same container without a back stack, so Up
        // finishes the activity instead of stepping back.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragmentone,fragment).commit();


    }

    @Override
    public void onFragmentInteraction(Uri uri) {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if(item.getItemId()==android.R.id.home)
        {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onQRcodeScanned(String qrCodeInfo) {

        Log.i(TAG, "onQRcodeScanned: "+qrCodeInfo);
        Log.d(TAG,"chice:: "+choice);
        if(choice==0) {
            // Both payloads pass as raw JSON strings; LoginDetails may already include the network
            // added by onWifiAdded.
            NFCReadyFragment fragment = NFCReadyFragment.newInstance(LoginDetails, qrCodeInfo);
            getSupportFragmentManager().beginTransaction().replace(R.id.fragmentone, fragment).commit();

        }

        else if(choice==1)
        {
            // Mode 1 hands both payloads to another activity under the extras "QRData" and
            // "LoginDetails".
            Intent intent=new Intent(this, QRCodeStagging.class);

            intent.putExtra("QRData",qrCodeInfo);
            intent.putExtra("LoginDetails",LoginDetails);
            startActivity(intent);


        }
    }

    @Override
    public void onWifiAdded(WifiConfiguration wifiConfiguration, String pass)
    {

        JSONObject obj = new JSONObject();
        try {
            // Quotes are stripped, for example "\"Office\"" becomes Office; NFCReadyFragment adds
            // them back when building the message.
            obj.put("ssid", wifiConfiguration.SSID.replace("\"", ""));
            obj.put("password", pass);
            obj.put("type", getSecurityType(wifiConfiguration));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // LoginDetails is round-tripped through Gson to replace its network payload; fields that
        // ScanDetails does not map are lost on re-serialization.
        ScanDetails details = new Gson().fromJson(LoginDetails, ScanDetails.class);
        if (details!=null) {
            if (details.getPayLoad()!=null) {
                details.getPayLoad().setNetworkPayLoad(obj.toString());

                LoginDetails = new Gson().toJson(details);
            }


        }


        Toast.makeText(this, "wifi:"+wifiConfiguration.SSID+"  sec:"+getSecurityType(wifiConfiguration)+" pass:"+pass,Toast.LENGTH_SHORT).show();

        NfcQRcodeFragment fragment=new NfcQRcodeFragment();
        Bundle bundle=new Bundle();
        // onbarcodeScanned opens the Wi-Fi step only after finding an agent package payload, and
        // this line depends on that.
        bundle.putString("httpurl",details.getPayLoad().getAgentPackagePayload().getAccessPath());
        fragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().replace(R.id.fragmentone,fragment).commit();

    }

    @Override
    public void onbarcodeScanned(String barcodeinfo)
    {
        if (validateBarcode(barcodeinfo)) {


            // Stored before the payload is checked, so even an invalid scan replaces the previous
            // login details.
            LoginDetails=barcodeinfo;
            ScanDetails details;
            try {
                // Decryption failure hands in null, for which Gson returns null; both that and
                // malformed JSON count as an invalid barcode.
                details = new Gson().fromJson(barcodeinfo, ScanDetails.class);
            } catch (JsonSyntaxException e) {
                details = null;
            }
            if(details==null)
            {


                Toast.makeText(this, "Invalid Barcode ", Toast.LENGTH_SHORT).show();
            }
            else
            {

                AgentPackagePayload agentPackagePayload = details.getPayLoad() == null ? null : details.getPayLoad().getAgentPackagePayload();
                if(agentPackagePayload==null)
                {
                    Toast.makeText(this, "Invalid Barcode ", Toast.LENGTH_SHORT).show();
                }

                else if (details!=null&&details.getPayLoad()!=null&&details.getPayLoad().getNetworkPayLoad()==null) {
                    //Wifi
                    NFCAddWifiFragment nfcAddWifiFragment=NFCAddWifiFragment.newInstance("","");
                    // With no network payload, the operator must pick a Wi-Fi network before the
                    // QR step.
                    getSupportFragmentManager().beginTransaction().replace(R.id.fragmentone,nfcAddWifiFragment).commit();

                }

                else
                {


                    if (agentPackagePayload.getAccessPath() == null || agentPackagePayload.getAccessPath().isEmpty())
                    {
                        Toast.makeText(this, "Agent URL not found ", Toast.LENGTH_SHORT).show();
                    }

                    else if(details.getPayLoad().getAgentPackagePayload().getAccessPath().startsWith("http://")) {
                        Bundle bundle=new Bundle();
                        bundle.putString("httpurl",agentPackagePayload.getAccessPath());
                        NfcQRcodeFragment qrcodeFragment = new NfcQRcodeFragment();
                        qrcodeFragment.setArguments(bundle);
                        getSupportFragmentManager().beginTransaction().replace(R.id.fragmentone, qrcodeFragment).commit();
                    }
                    else {
                        Toast.makeText(getApplicationContext(), "Please Scan HTTP Url", Toast.LENGTH_SHORT).show();
                    }

                }

            }
        }
    }

}

/*
 * Builds the NFC message that provisions a second Android device as managed by a device-admin
 * agent, using two scanned payloads. newInstance stores a barcode (login) JSON and a QR JSON as
 * arguments, and onCreate copies them into fields. onCreateView parses them into server, user,
 * product, group and Wi-Fi values, fills mProvisioningValues, and shows server, username and
 * password on screen. onStart registers this fragment as the NDEF push callback and onStop clears
 * it, so createNdefMessage is only asked for a message while the fragment is started; it returns
 * null while the map is still unset.
 */
package com.mivivik.bosemmstaging.NFC;

import android.content.Context;
import android.net.Uri;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.NfcEvent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mivivik.bosemmstaging.R;
import com.mivivik.bosemmstaging.pojo.ScanDetails;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

public class NFCReadyFragment extends Fragment implements NfcAdapter.CreateNdefMessageCallback
{

    private static final String TAG="NFCReadyFragment";
    /**
     * Bundle keys under which newInstance stores the two payloads; onCreate reads them back with
     * the same keys.
     */
    private static final String barcodeInfo = "param1";
    private static final String QrcodeInfo = "param2";
    private String BarCodeDetails;

    private String QRCodeDetails;


/**
 * Provisioning extra name mapped to its string value; filled in onCreateView and read by
 * createNdefMessage, and null until the view has been created.
 */
private Map<String, String> mProvisioningValues;
    /**
     * Admin-extras values taken from the barcode payload; they stay empty strings, and Product
     * stays -1, when the payload lacks them or fails to parse.
     */
    String host="",username="",Password="";
    int Product=-1;
    String group="";
    private OnFragmentInteractionListener mListener;

    public NFCReadyFragment() {
    }


    /**
     * param1 is the barcode JSON read by Gson, and param2 is the QR JSON from which onCreateView
     * reads "url" and "checksum".
     */
    public static NFCReadyFragment newInstance(String param1, String param2) {
        NFCReadyFragment fragment = new NFCReadyFragment();
        Bundle args = new Bundle();
        args.putString(barcodeInfo, param1);
        args.putString(QrcodeInfo, param2);
        fragment.setArguments(args);
        return fragment;
    }



    @Override
    public NdefMessage createNdefMessage(NfcEvent event) {
        // No message is offered before onCreateView has built the provisioning values.
        if (mProvisioningValues == null) {
            return null;
        }

        ByteArrayOutputStream bs = new ByteArrayOutputStream();
        Properties p = new Properties();
        for (Map.Entry<String, String> e : mProvisioningValues.entrySet()) {
            // Entries with null or empty values are dropped, so an empty url or checksum left by a
            // failed QR parse is not sent at all.
            if (!TextUtils.isEmpty(e.getValue())) {


                // The admin extras bundle is rebuilt from the current fields in Properties text
                // form instead of being taken from the map; if writing it fails, the copy stored
                // in the map by onCreateView is sent instead.
                if(e.getKey().equals("android.app.extra.PROVISIONING_ADMIN_EXTRAS_BUNDLE")){

                    Properties adminProperties = new Properties();
                    adminProperties.setProperty("server", this.host);
                    adminProperties.setProperty("username", this.username);
                    adminProperties.setProperty("password", this.Password);
                    adminProperties.setProperty("productId",Integer.toString(this.Product));
                    adminProperties.setProperty("group", this.group);
                    StringWriter sw = new StringWriter();
                    try {
                        adminProperties.store(sw, "admin extras bundle");
                        p.put(e.getKey(), sw.toString());
                    } catch (IOException ex) {
                        ex.printStackTrace();
                        p.put(e.getKey(), e.getValue());
                    }

                }
                else {

                    // SSID is enclosed in quotation marks
                    String s;
                    if (e.getKey().equals("android.app.extra.PROVISIONING_WIFI_SSID")) {
                        s = e.getValue();
                        // Example: MyNet becomes "MyNet", while a value that is already quoted is
                        // kept unchanged.
                        if (!s.startsWith("\"") || !s.endsWith("\"")) {
                            s = "\"" + s + "\"";
                        }
                    } else if (!e.getKey().equals("android.app.extra.PROVISIONING_DEVICE_ADMIN_PACKAGE_NAME") ||
                            Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                        // The admin package name is left out starting with Marshmallow
                        s = e.getValue();
                    } else {
                        // Only reached for the admin package name on API 23 or later, which is
                        // left out of the message; every other key takes the branch above.
                        continue;
                    }
                    p.put(e.getKey(), s);
                }
            }
        }

        // Set the local time if not already set
        if (!p.contains("android.app.extra.PROVISIONING_LOCAL_TIME")) {
            // Supplies the sending device's clock, in milliseconds since the epoch, as the
            // provisioning local time.
            p.put("android.app.extra.PROVISIONING_LOCAL_TIME", String.valueOf(System.currentTimeMillis()));
        }

        NdefMessage message;
        try {
            // The whole set is written as Java Properties text headed by a resource comment line;
            // these bytes become the record payload.
            p.store(bs, getString(R.string.nfc_comment));

            // The receiving device's provisioning flow looks for this MIME type; the message
            // carries just this one record.
            NdefRecord record = NdefRecord.createMime("application/com.android.managedprovisioning",
                    bs.toByteArray());
            message = new NdefMessage(new NdefRecord[]{record});
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return message;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attach fails with an exception if the host lacks the listener, so mListener is set from
        // attach until onDetach clears it.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnWifiAddedInteractionListener");
        }
    }

    /**
     * Forwards to the host; does nothing once onDetach has cleared the listener.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            BarCodeDetails = getArguments().getString(barcodeInfo);
            QRCodeDetails = getArguments().getString(QrcodeInfo);

        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        Log.i(TAG, "onCreateView");
        String wifiType = "";
        String wifiId = "";
        String wifiPassword = "";
        String url = "";
        String checksum = "";

// A JSON or Gson syntax error in either payload is logged and skipped; values parsed before the
// failure are kept, so a bad QR payload leaves url and checksum empty while the login values
// remain.
try {
    ScanDetails obj = new Gson().fromJson(BarCodeDetails, ScanDetails.class);

    if (obj!=null) {

        host = obj.getHost();
        if (obj.getPayLoad()!=null) {
            username = obj.getPayLoad().getUserPayLoad().getUserName();
            Password = obj.getPayLoad().getUserPayLoad().getPassword();
            // The code expects user and product payloads to be present whenever the payload itself
            // is.
            Product=obj.getPayLoad().getProductPayLoad().getId();

        }

        if (obj.getPayLoad()!=null&&obj.getPayLoad().getGroupPayload()!=null)
        {

            group = obj.getPayLoad().getGroupPayload().getGroup();
        }

        if (obj.getPayLoad()!=null)
        {
            try {
                // The network payload is itself a JSON string. For example,
                // {"ssid":"Office","password":"pw","type":"wpa"} gives SSID Office and type WPA.
                // Missing keys become empty strings through optString, and a parse error only
                // loses the Wi-Fi values.
                JSONObject json = new JSONObject(obj.getPayLoad().getNetworkPayLoad());
                wifiId = json.optString("ssid");
                wifiPassword = json.optString("password");
                wifiType = json.optString("type").toUpperCase();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    // The QR JSON must carry both keys, because getString throws when either is missing.
    JSONObject json = new JSONObject(QRCodeDetails);
    url = json.getString("url");
    checksum = json.getString("checksum");



} catch (JSONException | JsonSyntaxException e) {
    e.printStackTrace();
}

        // Wi-Fi extras are added only when SSID, password and type are all non-empty, so a network
        // with an empty password gets no Wi-Fi entries.
        mProvisioningValues = new HashMap<>();
        // Wi-Fi SSID
        if (!TextUtils.isEmpty(wifiId) && !TextUtils.isEmpty(wifiPassword) && !TextUtils.isEmpty(wifiType)) {
            mProvisioningValues.put("android.app.extra.PROVISIONING_WIFI_SSID", wifiId);
            mProvisioningValues.put("android.app.extra.PROVISIONING_WIFI_SECURITY_TYPE", wifiType);
            mProvisioningValues.put("android.app.extra.PROVISIONING_WIFI_PASSWORD", wifiPassword);
        }
        // url and checksum are stored even when they are empty; createNdefMessage later drops any
        // empty value.
        mProvisioningValues.put("android.app.extra.PROVISIONING_DEVICE_ADMIN_PACKAGE_DOWNLOAD_LOCATION", url);
        // add checksum
        mProvisioningValues.put("android.app.extra.PROVISIONING_DEVICE_ADMIN_SIGNATURE_CHECKSUM", checksum);
        // keep all system apps enabled
        mProvisioningValues.put("android.app.extra.PROVISIONING_LEAVE_ALL_SYSTEM_APPS_ENABLED", String.valueOf(true));


// Admin receiver given as a package/class component name.
mProvisioningValues.put("android.app.extra.PROVISIONING_DEVICE_ADMIN_COMPONENT_NAME", "com.mivivik.emm.agent/com.mivivik.emm.agent.services.AgentDeviceAdminReceiver");
        mProvisioningValues.put("android.app.extra.PROVISIONING_SKIP_ENCRYPTION","true");

        // Same serialization as in createNdefMessage; because that method rebuilds it from the
        // fields, this stored copy is only used there if rebuilding fails.
        Properties adminProperties = new Properties();
        adminProperties.setProperty("server", this.host);
        adminProperties.setProperty("username", this.username);
        adminProperties.setProperty("password", this.Password);
        adminProperties.setProperty("productId",Integer.toString(this.Product));
        adminProperties.setProperty("group", this.group);
        StringWriter sw = new StringWriter();
        try {
            adminProperties.store(sw, "admin extras bundle");
            mProvisioningValues.put("android.app.extra.PROVISIONING_ADMIN_EXTRAS_BUNDLE", sw.toString());
        } catch (IOException ex) {
            ex.printStackTrace();
        }

        // Inflate the layout for this fragment
        View view=inflater.inflate(R.layout.fragment_nfcready, container, false);

        TextView textViewserver=(TextView)view.findViewById(R.id.textViewserver);
        TextView textViewusername=(TextView)view.findViewById(R.id.textViewusername);
        TextView textViewpassword=(TextView)view.findViewById(R.id.textViewpassword);

        // Shows the parsed login values; they are empty when the barcode payload lacked them.
        textViewserver.setText(host);
        textViewusername.setText(username);
        textViewpassword.setText(Password);

        return view;

    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onStart() {
        super.onStart();

        FragmentActivity activity = getActivity();
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(activity);
        if (adapter != null) {
            // Offers this fragment's message for NFC push only while it is started.
            adapter.setNdefPushMessageCallback(this, activity);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(getActivity());
        if (adapter != null) {
            // Unregisters so no message is pushed after the fragment stops.
            adapter.setNdefPushMessageCallback(null, getActivity());
        }
    }

    /**
     * Host callback; onAttach requires the activity to implement it.
     */
    public interface OnFragmentInteractionListener {

        void onFragmentInteraction(Uri uri);
    }
}

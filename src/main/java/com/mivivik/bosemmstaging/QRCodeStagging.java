package com.mivivik.bosemmstaging;

import android.app.admin.DevicePolicyManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.mivivik.bosemmstaging.pojo.ScanDetails;
import com.google.gson.Gson;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

public class QRCodeStagging extends AppCompatActivity {
    ImageView imageView;
    String host = "";
    String username = "";
    String Password = "";
    int Product = -1;
    String group = "";
    private String QRCodeDetails;
    private String BarCodeDetails;
    private Map<String, String> mProvisioningValues;
    ByteArrayOutputStream stream;
    private String TAG = "QRCODE";
    Properties properties;

    private void GenerateQRCode(String msg) {
        if (msg == null) return;

        imageView = new ImageView(this);
        LinearLayout.LayoutParams layoutParams = new
                LinearLayout.LayoutParams(200, 200);
        imageView.setLayoutParams(layoutParams);
        setContentView(R.layout.activity_qrcode_stagging);
        QRCodeWriter writer = new QRCodeWriter();

        try {
            BitMatrix bm_image = writer.encode(msg, BarcodeFormat.QR_CODE, 512, 512);
            int width = bm_image.getWidth();
            int height = bm_image.getHeight();
            Bitmap bmp_image = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            for (int x = 0; x < width; x++) {
                for (int y = 0; y < height; y++) {
                    bmp_image.setPixel(x, y, bm_image.get(x, y) ? Color.BLACK : Color.WHITE);
                }
            }
            ImageView imageViewResult = (ImageView) findViewById(R.id.qrcode_image);
            imageViewResult.setImageBitmap(bmp_image);
        } catch (WriterException e) {
            e.printStackTrace();
        }
    }

    private String createQRcodeString() {
        if (mProvisioningValues == null) {
            return null;
        }
        stream = new ByteArrayOutputStream();
        properties = new Properties();
        String attribute = null;
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("{");
        for (Map.Entry<String, String> entry : mProvisioningValues.entrySet()) {
            if (!TextUtils.isEmpty(entry.getValue())) {
                String key = "\"" + entry.getKey() + "\":";
                Log.d(TAG, "key::" + entry.getKey());
                if (entry.getKey().equals(DevicePolicyManager.EXTRA_PROVISIONING_ADMIN_EXTRAS_BUNDLE)) {
                    StringBuilder jsonBuilder = new StringBuilder();
                    jsonBuilder.append("{");
                    try {
                        jsonBuilder.append("\"productId\":\"").append(Product).append("\",");
                        jsonBuilder.append("\"server\":").append(JSONObject.quote(host)).append(",");
                        jsonBuilder.append("\"username\":").append(JSONObject.quote(username)).append(",");
                        jsonBuilder.append("\"password\":").append(JSONObject.quote(Password)).append(",");
                        jsonBuilder.append("\"group\":").append(JSONObject.quote(group));
                        attribute = jsonBuilder.append("},\n").toString();
                    } catch (Exception e) {
                    }
                } else {
                    attribute = entry.getValue();
                    if (entry.getValue().equals("true") ||
                            entry.getValue().equals("false")) {
                        attribute = attribute + ",\n";
                    } else {
                        if (!attribute.startsWith("\"") || !attribute.endsWith("\"")) {
                            attribute = JSONObject.quote(attribute) + ",\n";
                        } else {
                            attribute = attribute + ",\n";
                        }
                    }
                }
                stringBuilder.append(key).append(attribute);
            }
        }
        // drop the separator after the last entry
        stringBuilder.deleteCharAt((stringBuilder.length() - 2));
        stringBuilder.append("}");
        GenerateQRCode(stringBuilder.toString());
        return null;
    }

    private void parseData() {
        Log.i(TAG, "onCreateView: " + QRCodeDetails);
        ScanDetails details;
        String ssid = "";
        String security = "";
        String encryptPassword = "";
        String downloadLocation = "";
        String signature = "";
        try {
            details = new Gson().fromJson(BarCodeDetails, ScanDetails.class);
            if (details != null) {
                host = details.getHost();
                if (details.getPayLoad() != null) {
                    username = details.getPayLoad().getUserPayLoad().getUserName();
                    Password = details.getPayLoad().getUserPayLoad().getPassword();
                    Product = details.getPayLoad().getProductPayLoad().getId();
                    if (details.getPayLoad().getGroupPayload() != null) {
                        group = details.getPayLoad().getGroupPayload().getGroup();
                    }
                    JSONObject jsonObject = new JSONObject(details.getPayLoad().getNetworkPayLoad());
                    ssid = jsonObject.optString("ssid");
                    encryptPassword = jsonObject.optString("password");
                    security = jsonObject.optString("type");
                }
            }
            JSONObject jsonObject1 = new JSONObject(QRCodeDetails);
            downloadLocation = jsonObject1.getString("url");
            signature = jsonObject1.getString("checksum");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        mProvisioningValues = new HashMap<>();
        if (!TextUtils.isEmpty(ssid) && !TextUtils.isEmpty(encryptPassword) && !TextUtils.isEmpty(security)) {
            mProvisioningValues.put(DevicePolicyManager.EXTRA_PROVISIONING_WIFI_SSID,
                    ssid);

            mProvisioningValues.put(DevicePolicyManager.EXTRA_PROVISIONING_WIFI_SECURITY_TYPE,
                    security);

            mProvisioningValues.put(DevicePolicyManager.EXTRA_PROVISIONING_WIFI_PASSWORD,
                    encryptPassword);

        }
        mProvisioningValues.put(DevicePolicyManager.EXTRA_PROVISIONING_DEVICE_ADMIN_PACKAGE_DOWNLOAD_LOCATION,
                downloadLocation);
        mProvisioningValues.put(DevicePolicyManager.EXTRA_PROVISIONING_DEVICE_ADMIN_SIGNATURE_CHECKSUM,
                signature);
        mProvisioningValues.put(DevicePolicyManager.EXTRA_PROVISIONING_LEAVE_ALL_SYSTEM_APPS_ENABLED,
                String.valueOf(true));
        mProvisioningValues.put(DevicePolicyManager.EXTRA_PROVISIONING_DEVICE_ADMIN_COMPONENT_NAME,
                "com.mivivik.emm.agent/com.mivivik.emm.agent.services.AgentDeviceAdminReceiver");
        mProvisioningValues.put(DevicePolicyManager.EXTRA_PROVISIONING_SKIP_ENCRYPTION, "true");
        Properties properties = new Properties();
        properties.setProperty("server", host);
        properties.setProperty("username", username);
        properties.setProperty("password", Password);
        properties.setProperty("productId", Integer.toString(Product));
        properties.setProperty("group", group);
        StringWriter writer = new StringWriter();
        try {
            properties.store(writer, "admin extras bundle");
            mProvisioningValues.put(DevicePolicyManager.EXTRA_PROVISIONING_ADMIN_EXTRAS_BUNDLE, writer.toString());
        } catch (IOException e) {
            e.printStackTrace();
        }

        createQRcodeString();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        QRCodeDetails = intent.getStringExtra("QRData");
        BarCodeDetails = intent.getStringExtra("LoginDetails");
        parseData();
    }
}

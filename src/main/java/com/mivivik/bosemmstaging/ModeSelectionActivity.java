package com.mivivik.bosemmstaging;

import android.Manifest;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.mivivik.bosemmstaging.Activities.BarcodeScanActivity;
import com.mivivik.bosemmstaging.NFC.NFCStagingActivity;
import com.mivivik.bosemmstaging.Receivers.StagingDeviceAdminReceiver;

public class ModeSelectionActivity extends AppCompatActivity implements View.OnClickListener {
    Intent intent;
    private static final int MY_PERMISSIONS_REQUEST = 101;
    private static final int ACTIVATION_REQUEST = 102;

    private boolean IsPermmissionEnaled() {
        int permissionCheck = checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            return false;
        }
    }


    private void enablepermission() {
        if (ContextCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{
                            Manifest.permission.WRITE_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST);
        }
    }

    private boolean isAdminEnabled(ComponentName deviceAdmin) {
        DevicePolicyManager devicePolicyManager =
                (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
        if (devicePolicyManager.isAdminActive(deviceAdmin)) {
            return true;
        } else {
            return false;
        }
    }

    private void startDeviceAdminPrompt(ComponentName deviceAdmin) {
        DevicePolicyManager devicePolicyManager =
                (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
        if (!devicePolicyManager.isAdminActive(deviceAdmin)) {
            Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
            intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, deviceAdmin);
            intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, getResources()
                    .getString(R.string.device_admin_enable_alert));
            startActivityForResult(intent, ACTIVATION_REQUEST);
        } else {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        if (!IsPermmissionEnaled()) {
            enablepermission();
            return;
        }
        final ComponentName deviceAdmin =
                new ComponentName(ModeSelectionActivity.this, StagingDeviceAdminReceiver.class);
        if (!isAdminEnabled(deviceAdmin)) {
            startDeviceAdminPrompt(deviceAdmin);
            return;
        }
        switch (v.getId()) {
            case R.id.imageViewbarcode:

                intent = new Intent(getApplicationContext(), BarcodeScanActivity.class);
                break;

            case R.id.imageViewnfc:
                intent = new Intent(getApplicationContext(), NFCStagingActivity.class);
                intent.putExtra("Activity", 0);
                break;
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mode_selection);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        TextView textView = (TextView) findViewById(R.id.toolbartitle);
        textView.setText(R.string.app_name);
        TextView versionTextView = (TextView) findViewById(R.id.toolbarversion);
        versionTextView.setText("Version: 3.8.0");


        findViewById(R.id.imageViewbarcode).setOnClickListener(this);
        findViewById(R.id.imageViewnfc).setOnClickListener(this);

    }

}

package com.mivivik.bosemmstaging;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;

import com.mivivik.bosemmstaging.NFC.NFCStagingActivity;

public class provisioning_selection extends AppCompatActivity {
    ImageButton bt_qrcode_provisioning;
    ImageButton bt_nfc_provisioning;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle("Google Provisioning");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        setContentView(R.layout.activity_provisioning_selection);
        bt_nfc_provisioning = (ImageButton) findViewById(R.id.imageButton3);
        bt_qrcode_provisioning = (ImageButton) findViewById(R.id.imageButton2);
        bt_nfc_provisioning.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), NFCStagingActivity.class);
                intent.putExtra("Activity", 0);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
        bt_qrcode_provisioning.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), NFCStagingActivity.class);
                intent.putExtra("Activity", 1);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) finish();
        return super.onOptionsItemSelected(item);
    }
}

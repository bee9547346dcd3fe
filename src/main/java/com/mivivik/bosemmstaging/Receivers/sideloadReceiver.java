/*
 * Forwards the broadcast's sideload string extra to MainActivity, starting it in a new task after
 * a toast. When the extra is absent, getStringExtra gives null, and null is what gets forwarded.
 */
package com.mivivik.bosemmstaging.Receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.mivivik.bosemmstaging.MainActivity;

public class sideloadReceiver extends BroadcastReceiver {
    private static final String TAG = "sideload";
    @Override
    public void onReceive(Context context, Intent intent) {

        boolean hasIt = intent.hasExtra("sideload");

        String sideload = intent.getStringExtra("sideload");
        Log.i(TAG, "onReceive:  val" + hasIt);
        Toast.makeText(context,"recieved in sideload",Toast.LENGTH_SHORT).show();

        Intent i = new Intent(context,MainActivity.class);
        i.putExtra("sideload",sideload);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);

    }
}

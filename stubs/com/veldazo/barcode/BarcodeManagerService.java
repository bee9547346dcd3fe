/*
 * Stand-in for the CK100's system barcode service, which is the device's and not rebuilt. The
 * device keeps its scanner profile in /system/etc and /persist; this stand-in writes a plain one
 * wherever it is missing. barcodeOpen loads the profile with JsonManager, finds the scan engine's port with
 * UsbMgrUtil and runs the library's SerialInputOutputManager on it, which hands decoded data to
 * the registered listener.
 */
package com.veldazo.barcode;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.veldazo.barcode.data.Constants;
import com.veldazo.barcode.data.CustomDataManager;
import com.veldazo.barcode.data.JsonManager;
import com.veldazo.barcode.driver.UsbMgrUtil;
import com.veldazo.barcode.driver.UsbSerialPort;
import com.veldazo.barcode.util.SerialInputOutputManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BarcodeManagerService extends IBarcodeManagerService.Stub {

    private static final String PROFILE = "[\n"
            + "\t{\"type\":0,\"name\":\"version\",\"value\":\"1.0\",\"optionInt1\":0,\"optionInt2\":0,\"optionInt3\":0,\"optionInt4\":0,\"optionStr1\":\"\",\"optionStr2\":\"\"},\n"
            + "\t{\"type\":2,\"name\":\"prefix\",\"value\":\"\",\"optionInt1\":500,\"optionInt2\":3,\"optionInt3\":0,\"optionInt4\":32,\"optionStr1\":\"\",\"optionStr2\":\"0\"},\n"
            + "\t{\"type\":2,\"name\":\"suffix\",\"value\":\"\",\"optionInt1\":501,\"optionInt2\":3,\"optionInt3\":0,\"optionInt4\":32,\"optionStr1\":\"\",\"optionStr2\":\"0\"},\n"
            + "\t{\"type\":2,\"name\":\"timeout\",\"value\":\"3000\",\"optionInt1\":502,\"optionInt2\":2,\"optionInt3\":10000,\"optionInt4\":5,\"optionStr1\":\"\",\"optionStr2\":\"0\"},\n"
            + "\t{\"type\":2,\"name\":\"beep\",\"value\":\"On\",\"optionInt1\":503,\"optionInt2\":1,\"optionInt3\":0,\"optionInt4\":1,\"optionStr1\":\"On^Off\",\"optionStr2\":\"0\"}\n"
            + "]";

    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private IBarcodeListener mListener;
    private SerialInputOutputManager mIo;
    private Thread mIoThread;
    private boolean mTriggerMode;

    public BarcodeManagerService(Context context) {
        mContext = context;
    }

    @Override
    public int barcodeOpen() {
        for (String path : new String[] {JsonManager.SYSTEM_ETC_PATH,
                JsonManager.DEFAULT_PROFILE_PATH, JsonManager.CURRENT_PROFILE_PATH}) {
            File file = new File(path);
            if (!file.exists()) {
                file.getParentFile().mkdirs();
                try (FileOutputStream out = new FileOutputStream(file)) {
                    out.write(PROFILE.getBytes());
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        JsonManager.getInstance().initialize(mContext);
        UsbSerialPort port = new UsbMgrUtil(mContext, 0).getUSBSerialPort();
        if (port == null) {
            return -1;
        }
        mIo = new SerialInputOutputManager(mContext, port, mListener, mHandler);
        mIoThread = new Thread(mIo);
        mIoThread.start();
        return 0;
    }

    @Override
    public int barcodeClose() {
        if (mIo != null) {
            // stop() only acts on a running loop and ends it after the read in progress, so it is
            // repeated until the loop has ended and the port is free.
            try {
                do {
                    mIo.stop();
                    mIoThread.join(300);
                } while (mIoThread.isAlive());
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return 0;
    }

    @Override
    public int getSoundMode() {
        return CustomDataManager.getInstance().getIsSoundModeOn() ? 1 : 0;
    }

    @Override
    public int setSoundMode(boolean mode) {
        return JsonManager.getInstance().setJSONData(503, mode ? Constants.PARAM_ON : Constants.PARAM_OFF);
    }

    @Override
    public int getTriggerMode() {
        return mTriggerMode ? 1 : 0;
    }

    @Override
    public int setTriggerMode(boolean mode) {
        mTriggerMode = mode;
        return 0;
    }

    @Override
    public int setTrigger(boolean trig) {
        if (mIo == null) {
            return -1;
        }
        if (trig) {
            mIo.triggerOn(getTriggerMode());
        } else {
            mIo.triggerOff();
        }
        return 0;
    }

    @Override
    public void registerListener(IBarcodeListener listener) {
        mListener = listener;
        if (mIo != null) {
            mIo.setListener(listener);
        }
    }

    @Override
    public void unregisterListener(IBarcodeListener listener) {
        if (mListener != null && listener != null && mListener.asBinder() == listener.asBinder()) {
            registerListener(null);
        }
    }
}

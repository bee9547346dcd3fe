/*
 * Drives a USB serial barcode scanner. The constructor sends a fixed setup sequence through
 * writeCmd and then posts a Handler message. run() loops on step(), which polls the port and turns
 * each read into either an ACK/NAK report or a decoded barcode string. Decoded text is wrapped
 * with the prefix and suffix from CustomDataManager and given to the listener when one is set; in
 * wedge mode 1 it is also broadcast and copied to the clipboard. The public command methods each
 * write one mCmd command. mState is changed only under the instance lock: run() sets RUNNING,
 * stop() sets STOPPING, and run() resets it to STOPPED when it exits.
 */
package com.veldazo.barcode.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.RemoteException;
import android.util.Log;

import com.veldazo.barcode.IBarcodeListener;
import com.veldazo.barcode.data.CustomDataManager;
import com.veldazo.barcode.driver.UsbSerialPort;

import java.io.IOException;
import java.nio.ByteBuffer;

public class SerialInputOutputManager implements Runnable {

    /**
     * Sizes both buffers; if one writeCmd or writeAsync call pushes more than 4096 unsent bytes,
     * ByteBuffer.put throws BufferOverflowException.
     */
    private static final int BUFSIZ = 4 * 1024;
    /**
     * Default read timeout (millis). Prevents eternal blocking.
     */
    private static final int READ_WAIT_MILLIS = 200;
    private static final boolean DEBUG = true;
    private static final String TAG = SerialInputOutputManager.class
            .getSimpleName();
    /**
     * step() has the driver fill the backing array directly, so the position stays 0 and the
     * following get reads the fresh bytes from the start.
     */
    private final ByteBuffer mReadBuffer = ByteBuffer.allocate(BUFSIZ);
    /**
     * Shared by writeAsync and writeCmd under its own monitor; writeCmd sends everything from
     * index 0 to the current position, so queued bytes go out ahead of its own.
     */
    private final ByteBuffer mWriteBuffer = ByteBuffer.allocate(BUFSIZ);
    private final UsbSerialPort mDriver;
    private State mState = State.STOPPED;
    private Context mContext;
    private ClipboardManager mClipBoardManager;
    private IBarcodeListener mListener;

    protected Handler mHandler;

    NewlandBarcodeCmd mCmd;

    /**
     * Packed-packet layout used by both parsers: a big-endian length at bytes 2 and 3 that counts
     * the symbol byte, the symbol at byte 5, and the text from byte 6.
     */
    public final int START_DATA_IDX = 6;
    public final int START_LEN_IDX = 2;
    public final int END_LEN_IDX = 3;
    public final int SYMBOL_IDX = 5;
    public final int DATA_BYTE_PACKED2_FIXPACKET_CNT = 5;


    public SerialInputOutputManager(UsbSerialPort driver) {
        this(null, driver, null, null);
    }

    /**
     * Sends five setup commands in a fixed order: command programming is enabled first, then the
     * other settings follow. If all five writes succeed, message 2003 is posted to the handler, if
     * there is one; the first IOException skips the remaining writes and posts 3000 instead.
     */
    public SerialInputOutputManager(Context context, UsbSerialPort driver, IBarcodeListener listener, Handler h) {
        mContext = context;
        mDriver = driver;
        mListener = listener;
        mHandler = h;

        // The clipboard is touched only when wedge mode is 1; without a context there is none.
        if (mContext != null) {
            mClipBoardManager = (ClipboardManager) mContext

                     .getSystemService(Context.CLIPBOARD_SERVICE);
        }

        try {
            mCmd = new NewlandBarcodeCmd();
            writeCmd(mCmd.cmdEnableCmdProg());
            writeCmd(mCmd.cmdDataPacked2());
            writeCmd(mCmd.cmdSenseMode());
            writeCmd(mCmd.cmdSenseSensitivity("1"));
            writeCmd(mCmd.cmdDecodeTimeout("3000"));
            if (mHandler != null) {
                mHandler.obtainMessage(2003, 0, 0, null).sendToTarget();
            }
        } catch (IOException e) {
            if (mHandler != null) {
                mHandler.obtainMessage(3000, 0, 0, null).sendToTarget();
            }
            e.printStackTrace();
        }
    }


    /**
     * Lifecycle: STOPPED to RUNNING in run(), RUNNING to STOPPING in stop(), and back to STOPPED
     * in run()'s finally block.
     */
    private enum State {
        STOPPED, RUNNING, STOPPING
    }

    /**
     * Get the current {@link State}
     *
     * @return current state
     */
    private synchronized State getState() {
        return mState;
    }

    /**
     * Puts the string in the EXTRA_STR_BODY extra of a broadcast with this action, sent through
     * mContext.
     */
    private void sendBCWedgeData(String str) {
        Intent intent = new Intent();
        intent.setAction("kr.co.bluebird.android.action.DO_INPUT_KEYBOARD");
        intent.putExtra("EXTRA_STR_BODY", str);
        mContext.sendBroadcast(intent);
    }

    /**
     * Run a single step in this iteration
     *
     * @throws IOException if I/O error occurs
     */
    private void step() throws IOException {
        // Handle incoming data.
        int len = mDriver.read(mReadBuffer.array(), READ_WAIT_MILLIS);

        // A length of zero or less means nothing arrived within 200 ms, so the buffer is left as
        // it is and its position stays 0.
        if (len > 0) {
            if (DEBUG)
                Log.d(TAG, "Read data len=" + len);

            // The listener is read once under the lock, so a concurrent setListener cannot switch
            // it partway through this step.
            IBarcodeListener listener = getListener();

            // With no listener, single-byte replies are dropped and only multi-byte reads go to
            // the wedge-only parser.
            if (listener == null) {
                byte[] data = new byte[len];
                mReadBuffer.get(data, 0, len);

                Utils.printReadByte(data, data.length);

                // A 2- or 3-byte read makes the length lookup index past the array end; the
                // exception is logged here, so run() keeps looping.
                if (len > 1) {
                    try {
                        parseScanDataAndSym(data);
                    } catch (Exception e) {
                        Log.w(TAG, "Run step ending due to exception: " + e.getMessage(), e);
                    }
                }
            } else {
                byte[] data = new byte[len];
                mReadBuffer.get(data, 0, len);

                Utils.printReadByte(data, data.length);

                // A lone byte is a command reply: 0x06 gives onSuccess(4), 0x15 gives onFailed(4),
                // and any other byte is only logged.
                if (len == 1) {
                    try {
                        switch (data[0]) {
                            case 0x06: // ACK
                                listener.onSuccess(4);
                                Log.d(TAG, "MSG_BARCODE_CMD_RESULT = RESULT_OK");
                                break;
                            case 0x15: // NAK
                                listener.onFailed(4);
                                break;
                            default:
                                Log.d(TAG, "MSG_BARCODE_CMD_RESULT = RESULT_FAIL");
                                break;
                        }
                    } catch (Exception e) {
                        Log.w(TAG, "Run step ending due to exception: " + e.getMessage(), e);
                    }
                } else if (len > 1) {
                    try {
                        parseScanDataAndSym(data, listener);
                    } catch (Exception e) {
                        Log.w(TAG, "Run step ending due to exception: " + e.getMessage(), e);
                    }
                }
            }

            // Resets the position that get advanced, ready for the next read into the backing
            // array; this runs only when something was read.
            mReadBuffer.clear();
        }
    }

    /**
     * Each command method builds its bytes with mCmd and sends them synchronously on the caller's
     * thread through writeCmd; an IOException is logged and swallowed, so the caller gets no
     * failure signal.
     */
    public void aimAOFF() {
        try {
            writeCmd(mCmd.cmdAimAOFF());
        } catch (IOException e) {
            Log.e(TAG, "#aimAOFF IOException" + e);
        }
    }

    public void aimAON() {
        try {
            writeCmd(mCmd.cmdAimAON());
        } catch (IOException e) {
            Log.e(TAG, "#aimAON IOException" + e);
        }
    }

    public void aimDefault() {
        try {
            writeCmd(mCmd.cmdAimDefault());
        } catch (IOException e) {
            Log.e(TAG, "#aimDefault IOException" + e);
        }
    }

    public void aimSenseMode() {
        try {
            writeCmd(mCmd.cmdAimSenseMode());
        } catch (IOException e) {
            Log.e(TAG, "#aimSenseMode IOException" + e);
        }
    }

    public void beep(boolean isBeep) {
        try {
            writeCmd(mCmd.cmdBeep(isBeep));
        } catch (IOException e) {
            Log.e(TAG, "#cmdBeep IOException" + e);
        }
    }

    public void codeId(boolean isCodeId) {
        try {
            writeCmd(mCmd.cmdCodeId(isCodeId));
        } catch (IOException e) {
            Log.e(TAG, "#codeId IOException" + e);
        }
    }

    public void disableCmd() {
        try {
            writeCmd(mCmd.cmdDisableCmdProg());
        } catch (IOException e) {
            Log.e(TAG, "#disableCmd IOException" + e);
        }
    }

    public void enableCentralAreaDecoding(boolean isCentralAreaDecoding) {
        try {
            writeCmd(mCmd.cmdCentralAreaDecoding(isCentralAreaDecoding));
        } catch (IOException e) {
            Log.e(TAG, "#enableCentralAreaDecoding IOException" + e);
        }
    }

    public void enableCmd() {
        try {
            writeCmd(mCmd.cmdEnableCmdProg());
        } catch (IOException e) {
            Log.e(TAG, "#enableCmd IOException" + e);
        }
    }

    public void enableCmdDefaultAll() {
        try {
            writeCmd(mCmd.cmdDefaultAll());
        } catch (IOException e) {
            Log.e(TAG, "#enableCmdDefaultAll IOException" + e);
        }
    }

    public void enableCmdDefaultNLS() {
        try {
            writeCmd(mCmd.CmdDefaultNLS());
        } catch (IOException e) {
            Log.e(TAG, "#enableCmdDefaultNLS IOException" + e);
        }
    }

    public void enableDataPacked2() {
        try {
            writeCmd(mCmd.cmdDataPacked2());
        } catch (IOException e) {
            Log.e(TAG, "#enableDataPacked2 IOException" + e);
        }
    }

    public void enableDataUnPacked() {
        try {
            writeCmd(mCmd.cmdDataUnPacked());
        } catch (IOException e) {
            Log.e(TAG, "#enableDataUnPacked IOException" + e);
        }
    }

    // byte[] to int
    public int getDataFrom2Bytes(byte[] data) {
        int ret = 0;

        if (data == null || data.length <= 0)
            return ret;

        StringBuilder builder = new StringBuilder();

        for (int i = 0; i < data.length; i++) {
            builder.append(String.format("%02X", data[i]));
        }

        Log.d(TAG, "#get len from 2byte : " + builder.toString());

        ret = Integer.parseInt(builder.toString(), 16);

        return ret;
    }

    /**
     * Synchronized so the reader thread sees the latest value stored by setListener.
     */
    public synchronized IBarcodeListener getListener() {
        return mListener;
    }

    public void lightAOFF() {
        try {
            writeCmd(mCmd.cmdLightAOFF());
        } catch (IOException e) {
            Log.e(TAG, "#lightAOFF IOException" + e);
        }
    }

    public void lightAON() {
        try {
            writeCmd(mCmd.cmdLightAON());
        } catch (IOException e) {
            Log.e(TAG, "#lightAON IOException" + e);
        }
    }

    public void lightDefault() {
        try {
            writeCmd(mCmd.cmdLightDefault());
        } catch (IOException e) {
            Log.e(TAG, "#lightDefault IOException" + e);
        }
    }

    public void lightWS() {
        try {
            writeCmd(mCmd.cmdLightWS());
        } catch (IOException e) {
            Log.e(TAG, "#lightWS IOException" + e);
        }
    }

    /**
     * Wedge-only parse, used when no listener is set. Example: a 7-byte read with bytes 2 and 3
     * equal to 00 02 gives decodeLen 1, which passes 1 <= 7 - 5; byte 6 becomes the text and byte
     * 5 the symbol.
     */
    public void parseScanDataAndSym(byte[] data) {
        byte[] bytes_dataLen = {data[START_LEN_IDX], data[END_LEN_IDX]};

        // decoding data length (length field minus the symbol byte).
        int decodeLen = getDataFrom2Bytes(bytes_dataLen) - 1;

        // error check, case 1.
        if (decodeLen <= 0) {
            // A length field of 0 or 1 leaves no text after the symbol byte.
            return;
        }

        // error check, case 2.
        if (decodeLen > data.length - DATA_BYTE_PACKED2_FIXPACKET_CNT) {
            // A frame that claims more bytes than this read returned is dropped, not kept for the
            // next step.
            return;
        }

        byte[] bytes_value = new byte[decodeLen];
        System.arraycopy(data, START_DATA_IDX, bytes_value, 0, decodeLen);

        // get symbol info.
        int decodeSymbol = data[SYMBOL_IDX] & 0xFF;

        // Decodes with the platform default charset.
        String decodeData = new String(bytes_value);

        Log.d(TAG, "#1::decode data: " + decodeData + " ,decode Len: " + decodeLen +
                " ,symbol: " + decodeSymbol);

        String strPrefix = CustomDataManager.getInstance().getPrefixStr();
        String strSuffix = CustomDataManager.getInstance().getSuffixStr();

        Log.i(TAG, "strPrefix: " + strPrefix + " ,strSuffix: " + strSuffix);

        // prefixLen and suffixLen feed only the log line below.
        int prefixLen, suffixLen;

        if (strPrefix == null || strPrefix.equals("")) {
            prefixLen = 0;
        } else {
            prefixLen = strPrefix.length();
        }

        if (strSuffix == null || strSuffix.equals("")) {
            suffixLen = 0;
        } else {
            suffixLen = strSuffix.length();
        }

        Log.i(TAG, "prefixLen: " + prefixLen + " ,suffixLen: " + suffixLen);

        String combinedData = strPrefix + decodeData + strSuffix;

        Log.d(TAG, "#2::decode data: " + combinedData + " ,decode Len: " + (decodeLen + prefixLen + suffixLen) +
                " ,symbol: " + decodeSymbol);

        // In this overload wedge output is the only delivery; with any other wedge mode the scan
        // is only logged.
        if (CustomDataManager.getInstance().getWedgeMode(mContext) == 1) {
            Log.i(TAG, "send dataWedge bc data!");
            sendBCWedgeData(combinedData);

            ClipData clipData = ClipData.newPlainText("Result", combinedData);
            mClipBoardManager.setPrimaryClip(clipData);
        }
    }

    /**
     * Same parsing as the overload above, but it delivers to the listener first and then does the
     * wedge output.
     */
    public void parseScanDataAndSym(byte[] data, IBarcodeListener listener) {
        byte[] bytes_dataLen = {data[START_LEN_IDX], data[END_LEN_IDX]};

        // decoding data length (length field minus the symbol byte).
        int decodeLen = getDataFrom2Bytes(bytes_dataLen) - 1;

        // error check, case 1.
        if (decodeLen <= 0) {
            return;
        }

        // error check, case 2.
        if (decodeLen > data.length - DATA_BYTE_PACKED2_FIXPACKET_CNT) {
            return;
        }

        byte[] bytes_value = new byte[decodeLen];
        System.arraycopy(data, START_DATA_IDX, bytes_value, 0, decodeLen);

        // get symbol info.
        int decodeSymbol = data[SYMBOL_IDX] & 0xFF;

        String decodeData = new String(bytes_value);

        Log.d(TAG, "#1::decode data: " + decodeData + " ,decode Len: " + decodeLen +
                " ,symbol: " + decodeSymbol);

        String strPrefix = CustomDataManager.getInstance().getPrefixStr();
        String strSuffix = CustomDataManager.getInstance().getSuffixStr();

        Log.i(TAG, "strPrefix: " + strPrefix + " ,strSuffix: " + strSuffix);

        int prefixLen, suffixLen;

        if (strPrefix == null || strPrefix.equals("")) {
            prefixLen = 0;
        } else {
            prefixLen = strPrefix.length();
        }

        if (strSuffix == null || strSuffix.equals("")) {
            suffixLen = 0;
        } else {
            suffixLen = strSuffix.length();
        }

        Log.i(TAG, "prefixLen: " + prefixLen + " ,suffixLen: " + suffixLen);

        String combinedData = strPrefix + decodeData + strSuffix;

        Log.d(TAG, "#2::decode data: " + combinedData + " ,decode Len: " + (decodeLen + prefixLen + suffixLen) +
                " ,symbol: " + decodeSymbol);

        try {
            // The listener is called before the wedge step, so a RemoteException from it also
            // skips the broadcast and the clipboard copy.
            listener.onBarcodeData(decodeSymbol, combinedData);

            if (CustomDataManager.getInstance().getWedgeMode(mContext) == 1) {
                Log.i(TAG, "send dataWedge bc data!");
                sendBCWedgeData(combinedData);

                ClipData clipData = ClipData.newPlainText("Result", combinedData);
                mClipBoardManager.setPrimaryClip(clipData);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Continuously services read and write requests
     */
    @Override
    public void run() {
        // Check and set happen under one lock, so a second concurrent run() call gets
        // IllegalStateException instead of a second loop.
        synchronized (this) {
            if (getState() != State.STOPPED) {
                throw new IllegalStateException("Already running.");
            }
            mState = State.RUNNING;
        }

        Log.i(TAG, "Running ..");
        try {
            while (true) {
                // The state is checked once per pass, so stop() takes effect only after the
                // current step, whose read can block for up to 200 ms.
                if (getState() != State.RUNNING) {
                    Log.i(TAG, "Stopping mState=" + getState());
                    break;
                }

                step();

            }
        } catch (Exception e) {
            // Exceptions here come from step() outside its parse guards, such as a read
            // IOException; the listener gets onFailed(4), the same code a NAK byte produces.
            Log.w(TAG, "Run ending due to exception: " + e.getMessage(), e);

            IBarcodeListener listener = getListener();

            if (listener != null) {
                try {
                    // send error flag
                    listener.onFailed(4);
                } catch (Exception rio) {
                    Log.w(TAG, "Run onError ending due to exception: " + e.getMessage(), rio);
                }
            }
        } finally {
            // Returns the state to STOPPED on every exit path, so run() can be started again.
            synchronized (this) {
                mState = State.STOPPED;
                Log.i(TAG, "Stopped.");
            }
        }
    }

    public void setDecodeTimeout(String timeout) {
        try {
            writeCmd(mCmd.cmdDecodeTimeout(timeout));
        } catch (IOException e) {
            Log.e(TAG, "#setDecodeTimeout IOException" + e);
        }
    }

    /**
     * The new listener takes effect at the next step, switching between the wedge-only and
     * listener parsers.
     */
    public synchronized void setListener(IBarcodeListener listener) {
        mListener = listener;
    }

    /**
     * Only a RUNNING manager moves to STOPPING; the trigger-off write runs while the instance lock
     * is held, so run()'s next getState waits for it.
     */
    public synchronized void stop() {
        if (getState() == State.RUNNING) {
            Log.i(TAG, "Stop requested");
            mState = State.STOPPING;

            try {
                byte[] cmd = mCmd.cmdTriggerOff();
                writeCmd(cmd);
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    }

    public void triggerOff() {
        try {
            byte[] cmd = mCmd.cmdTriggerOff();
            writeCmd(cmd);
        } catch (IOException e) {
            Log.e(TAG, "#triggerOff IOException" + e);
        }
    }

    public void triggerOn(int triggerMode) {
        try {
            writeCmd(mCmd.cmdTriggerOn(triggerMode));
        } catch (IOException e) {
            Log.e(TAG, "#triggerOn IOException" + e);
        }
    }

    /**
     * Only queues bytes; nothing is sent until the next writeCmd flushes them along with its own
     * data.
     */
    public void writeAsync(byte[] data) {
        synchronized (mWriteBuffer) {
            mWriteBuffer.put(data);
        }
    }

    /**
     * Appends data, copies out everything queued, and clears the buffer inside the lock, then
     * writes outside it. Example: writeAsync of 3 bytes followed by writeCmd of 5 bytes gives one
     * 8-byte write; an empty call with nothing queued returns without writing.
     */
    public void writeCmd(byte[] data) throws IOException {
        byte[] bufs = null;
        int len = 0;

        synchronized (mWriteBuffer) {
            mWriteBuffer.put(data);
            len = mWriteBuffer.position();

            if (len > 0) {
                bufs = new byte[len];
                mWriteBuffer.rewind();
                mWriteBuffer.get(bufs, 0, len);
                mWriteBuffer.clear();
            }

            if (bufs == null) {
                return;
            }
        }

        // Logs only this call's bytes, so bytes queued by writeAsync are sent but not printed.
        Utils.printWriteByte(data, data.length);

        if (DEBUG)
            Log.d(TAG, "Writing data len=" + len);

        mDriver.write(bufs, READ_WAIT_MILLIS);

        return;
    }

    public interface Listener {

        /**
         * Called when new incoming data is available.
         */
        public void onNewData(byte[] data);

        /**
         * Called when {@link SerialInputOutputManager#run()} aborts due to an error.
         */
        public void onRunError(Exception e);

    }

}

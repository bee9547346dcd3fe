/*
 * A process-wide store of scanner status flags and text settings, plus converters between the
 * option strings kept in JsonManager records and the integer codes used elsewhere. Each record is
 * fetched by numeric id. Its mOptionStr1 holds the allowed options joined by '^', mValue holds the
 * current choice, and mOptionInt2 selects how a value is converted. The remaining methods query
 * Android system services for the top activity, running services and battery level, reusing the
 * last non-null Context they were given. Every caller shares one instance, so flags set by one
 * component are seen by all others.
 */
package com.veldazo.barcode.data;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.veldazo.barcode.debug.Debug;

import java.util.List;

public class CustomDataManager {
    /**
     * Created on the first getInstance call; every caller then shares its fields.
     */
    private static CustomDataManager mInstance;
    
    private static final String CAMERA_APP_NAME     = "com.android.camera.CameraLauncher";
    private static final String GALLERY_PACKAGE_NAME = "com.android.gallery3d";
    private static final String KEY_SWITCH_BARCODE  = "barcode_enable_switch";
        
    /**
     * Holds the most recent non-null Context passed to getWedgeMode, setWedgeMode,
     * isRunningProcess or getIsBatteryLow, so later calls with a null context fall back to it.
     */
    private Context mContext;
    // Data Load Status
    private boolean mIsDataLoadComplete = true;
    private boolean mIsFinishInputText = true;
    /**
     * Starts at -1 so that the first addHandle call yields handle 0.
     */
    private int mHandleCount = -1;
    private boolean mIsFinishDecodeCompleteEvent = true;
    
    private boolean mIsBarcodeOpening    = false;
    private boolean mIsBarcodeClosing    = false;
    private int     mCheckTriggerStatus  = 0;
    private String  mPrefix              = null;
    private String  mSuffix              = null;
    private String  mPreamble            = null;
    private String  mPostamble           = null;
    private String  mUseTimeout          = null;
    private String  mSoundMode           = null;
    private String  mTriggerMode         = null;
    private boolean mIsBLConnectorLive   = false;
    /**
     * Cached option lists from records 504 and 552. Each is loaded on first use and never
     * reloaded, so later changes to those records' option strings are not seen.
     */
    private String[] mTriggerModes;
    private String[] mImageFormats;
    /**
     * Integer codes returned by getImageFormatToValue, indexed by the position of the matched
     * image format; index 0 gives 3, index 1 gives 1, index 2 gives 4.
     */
    private static final int[] realValues = { 3, 1, 4 };
    
    private boolean mIsCloseStatus = true;
    private boolean mIsChangeProfileMode = false;
    private int mCurrentSeqId = 0;
    private boolean mIsFirmwareUpgrading = false;
    private boolean mIsFirmwareAutoMode = false;
    private boolean mIsReadyTrigger = true;    
    
    private long startTime = 0;
    
    private String mAimerValue = "0";
    private String mIllumValue = "0";
    
    /**
     * Lazily creates the shared instance; no Context is needed at construction.
     */
    public static CustomDataManager getInstance() {
        if (mInstance == null) {
            mInstance = new CustomDataManager();
        }
        return mInstance;
    }
    
    public void setTriggerStatus(int status) {
        mCheckTriggerStatus = status;
    }
    public int getTriggerStatus() {
        return mCheckTriggerStatus;
    }
    public void setBarcodeStatus(int status) {
    }
    public void setIsBLConnectorLive(boolean isBLConnectorLive) {
        mIsBLConnectorLive = isBLConnectorLive;
    }
    public boolean getIsBLConnectorLive() {
        return mIsBLConnectorLive;
    }
    public boolean getIsBarcodeOpening() {
        return mIsBarcodeOpening;
    }
    public boolean getIsBarcodeClosing() {
        return mIsBarcodeClosing;
    }
    public void setPrefix(String str) {
        mPrefix = str;
    }
    public String getPrefix() {
        return mPrefix;
    }
    public void setSuffix(String str) {
        mSuffix = str;
    }
    public String getSuffix() {
        return mSuffix;
    }
    public void setPreamble(String str) {
        mPreamble = str;
    }
    public String getPreamble() {
        return mPreamble;
    }
    public void setPostamble(String str) {
        mPostamble = str;
    }
    public String getPostamble() {
        return mPostamble;
    }
    public void setUseTimeout(String str) {
        mUseTimeout = str;
    }
    public String getUseTimeout() {
        return mUseTimeout;
    }
    public void setSoundMode(String str) {
        mSoundMode = str;
    }
    public String getSoundMode() {
        return mSoundMode;
    }
    public void setTriggerMode(String str) {
        mTriggerMode = str;
    }
    public String getTriggerMode() {
        return mTriggerMode;
    }
    
    /**
     * Returns the record 500 value exactly as read; getMappingStr works on its own copy, so escape
     * text such as a backslash followed by n stays two characters in the result.
     */
    public String getPrefixStr() {
        String mStr = JsonManager.getInstance().getJSONData(500).mValue;
        Debug.log("getPrefix: " + mStr);
        getMappingStr(mStr);
        return mStr;
    }

    public String getSuffixStr() {
        String mStr = JsonManager.getInstance().getJSONData(501).mValue;
        Debug.log("getSuffix: " + mStr);
        getMappingStr(mStr);
        return mStr;
    }
    
    /**
     * Turns the literal two-character escapes \n, \r and \t into control characters on a local
     * copy and only logs whether the result would map to Enter, Tab or neither; the caller's
     * string is not changed.
     */
    private void getMappingStr(String str) {
        if(str != null){
            str = str.replace("\\n", "\n").replace("\\r", "\r").replace("\\t", "\t");
            
            if (str.contains("\n") || str.contains("\r")) {
                Debug.log("Mapping Enter!");
            } else if (str.contains("\t")) {
                Debug.log("Mapping Tab!");
            } else {
                Debug.log("~");
            }
        }
    }
    
    /**
     * Only an exact PARAM_ON match gives "1"; null, PARAM_OFF and any other text all give "0".
     */
    public String getOnOffToValue(String status) {
        if (status != null) {
            if (status.equals(Constants.PARAM_ON)) {
                status = "1";
            }else {
                status = "0";
            }
        } else {
            status = "0";
        }
        return status;
    }

    /**
     * Accepts PARAM_ON/PARAM_OFF or "1"/"0" and returns PARAM_ON or PARAM_OFF. The first two
     * checks normalise to "1"/"0", so both spellings take the same path; null or unknown text,
     * such as "yes", yields PARAM_OFF.
     */
    public String getValueToOnOff(String value) {
        if (value != null) {
            if (value.equals(Constants.PARAM_ON)) {
                value = "1";
            }
            if (value.equals(Constants.PARAM_OFF)) {
                value = "0";
            }

            if (value.equals("1")) {
                value = Constants.PARAM_ON;
            } else {
                value = Constants.PARAM_OFF;
            }
        } else {
            value = Constants.PARAM_OFF;
        }
        return value;
    }
    
    /**
     * Returns the index of mode in record 504's option list as a string. A later match overwrites
     * an earlier one, and no match leaves "0"; with options "A^B^C", "C" gives "2" and "D" gives
     * "0".
     */
    public String getTriggerModeToValue(String mode) {
        if(mTriggerModes == null) {
            mTriggerModes = JsonManager.getInstance().getJSONData(504).mOptionStr1.split("\\^");
        }

        int selectedId = 0;
        for (int i = 0; i < mTriggerModes.length; i++) {
            if(mTriggerModes[i].equals(mode)) {
                selectedId = i;
            }
        }
        Debug.log("getTriggerModeToValue mode : " + mode + " / selectedId : " + selectedId);
        return String.valueOf(selectedId);
    }

    /**
     * Reverse of getTriggerModeToValue. An index past the end falls back to option 1, so with
     * options "A^B^C" the value "5" returns "B". Text that is not a number makes Integer.parseInt
     * throw NumberFormatException.
     */
    public String getValueToTriggerMode(String value) {
        if(mTriggerModes == null) {
            mTriggerModes = JsonManager.getInstance().getJSONData(504).mOptionStr1.split("\\^");
        }

        int valueidx = Integer.parseInt(value);
        if(valueidx >= mTriggerModes.length) {
            valueidx = 1;
        }
        Debug.log("getValueToTriggerMode value : " + value + " / mode : " + mTriggerModes[valueidx]);
        return mTriggerModes[valueidx];
    }

    /**
     * Finds the position of format in record 552's options and returns the realValues code at that
     * position. With three options where the second matches, the result is "1"; no match uses
     * position 0 and returns "3".
     */
    public String getImageFormatToValue(String format) {
        if(mImageFormats == null) {
            mImageFormats = JsonManager.getInstance().getJSONData(552).mOptionStr1.split("\\^");
        }

        int selectedId = 0;
        for (int i = 0; i < mImageFormats.length; i++) {
            Debug.log("Image Formats [ " + i + " ] : " + mImageFormats[i] + " , format: " + format);
            if(mImageFormats[i].equals(format)) {
                selectedId = i;
            }
        }
        Debug.log("getImageFormatToValue format : " + format + " / selectedId : " + realValues[selectedId]);
        return String.valueOf(realValues[selectedId]);
    }

    /**
     * Treats value as a plain index into the option list, not a realValues code; an index past the
     * end falls back to option 0.
     */
    public String getValueToImageFormat(String value) {
        if(mImageFormats == null) {
            mImageFormats = JsonManager.getInstance().getJSONData(552).mOptionStr1.split("\\^");
        }

        int valueidx = Integer.parseInt(value);
        if(valueidx >= mImageFormats.length) {
            valueidx = 0;
        }
        Debug.log("getValueToImageFormat value : " + value + " / format : " + mImageFormats[valueidx]);
        return mImageFormats[valueidx];
    }
    
    /**
     * Same lookup as getTriggerModeToValue, but the mode comes from record 504's current mValue
     * and the index is returned as an int.
     */
    public int getTriggerModeStatus() {
        if(mTriggerModes == null) {
            mTriggerModes = JsonManager.getInstance().getJSONData(504).mOptionStr1.split("\\^");
        }
        
        int selectedId = 0;
        
        String mode = JsonManager.getInstance().getJSONData(504).mValue;
        for (int i = 0; i < mTriggerModes.length; i++) {
            if(mTriggerModes[i].equals(mode)) {
                selectedId = i;
            }
        }
        return selectedId;
    }

    /**
     * Converts a setting string to its integer code according to the record's mOptionInt2. Type 1
     * is an option list, type 2 a plain number, types 4 and 5 always give -1, and any other type
     * is parsed as a number with empty text read as 0. A record id with no data gives -1.
     */
    public int getValStrToInt(int id, String value) {
        Constants.CommonDataFormat r = JsonManager.getInstance().getJSONData(id);
        int mode = 0;
        if(r == null) {
            return -1;
        }
        switch (r.mOptionInt2) {
        case 1:
            String[] mOptionStrs = r.mOptionStr1.split("\\^");
            // On/off lists accept "1", "0" or PARAM_ON. Any other text, including PARAM_OFF,
            // leaves mode at 0.
            if(mOptionStrs[0].equals(Constants.PARAM_ON)) {
                if(value.equals("1") || value.equals("0")) {
                    mode = Integer.parseInt(value);
                } else if(value.equals(Constants.PARAM_ON)) {
                    mode = 1;
                }
            } else {
                // -1 when the value is not one of the options
                mode = -1;
                for (int i = 0; i < mOptionStrs.length; i++) {
                    if(mOptionStrs[i].equals(value)) {
                        // Record 94 stores the option text itself as the code: "A" becomes 0x41
                        // (65) and a numeric option such as "6" becomes 6. Other records use the
                        // option's position.
                        if(id == 94) {
                            if(value.equals("A")) {
                                mode = 0x41;
                            } else  {
                                mode = Integer.parseInt(value);
                            }
                        } else {
                            mode = i;
                        }
                        break;
                    }
                }
            }

            break;
        case 2:
            mode = Integer.parseInt(value);
            break;
        case 4:
        case 5:
            mode = -1;
            break;
        default:
            if(value.length() == 0) {
                value = "0";
            }
            mode = Integer.parseInt(value);
            break;
        }
        return mode;
    }

    /**
     * Inverse of getValStrToInt, turning an integer code into the option text for type 1 records
     * and into the decimal string for all other types.
     */
    public String getValueIToS(int id, int value) {
        Constants.CommonDataFormat r = JsonManager.getInstance().getJSONData(id);
        String mode = null;
        switch (r.mOptionInt2) {
        case 1:
            String[] mOptionStrs = r.mOptionStr1.split("\\^");
            int valueServer = value;
            // for id 94 the value 6 selects the first option, anything else the second
            if(id == 94) {
                if(valueServer == 6) {
                    valueServer = 0;
                } else {
                    valueServer = 1;
                }
            }
            // For on/off lists the code 1 picks option 0 (PARAM_ON) and any other code picks
            // option 1.
            if(mOptionStrs[0].equals(Constants.PARAM_ON)) {
                if(valueServer == 1) {
                    value = 0;
                } else {
                    value = 1;
                }
            } else {
                // Out-of-range codes are clamped into the list; with options "X^Y^Z", 7 gives "Z"
                // and -2 gives "X".
                if(valueServer > mOptionStrs.length - 1) {
                    valueServer = mOptionStrs.length - 1;
                }
                if(valueServer < 0) {
                    valueServer = 0;
                }
                value = valueServer;
            }
            mode = mOptionStrs[value];
            break;
        case 2:
            mode = String.valueOf(value);
            break;
        default:
            mode = String.valueOf(value);
            break;
        }
        return mode;
    }
    
    public void setIsDataLoadComplete(boolean loadStatus) {
        mIsDataLoadComplete = loadStatus;
    }
    
    public boolean getIsDataLoadComplete() {
        return mIsDataLoadComplete;
    }
    
    public void setIsCloseStatus(boolean isCloseStatus) {
        mIsCloseStatus = isCloseStatus;
    }
    
    public boolean getIsCloseStatus() {
        return mIsCloseStatus;
    }

    public void setCurrentSequenceId(int seqId) {
        mCurrentSeqId = seqId;
    }
    
    public int getCurrentSequenceId() {
        return mCurrentSeqId;
    }
    
    public void setIsFirmwareUpgrading(boolean isFirmwareUpgrading) {
        mIsFirmwareUpgrading = isFirmwareUpgrading;
    }
    
    public boolean getIsFirmwareUpgrading() {
        return mIsFirmwareUpgrading;
    }
    
    public void setIsChangeProfileMode(boolean isChangeProfileMode) {
        mIsChangeProfileMode = isChangeProfileMode;
    }

    public boolean getIsChangeProfileMode() {
        return  mIsChangeProfileMode;
    }
    
    public void setIsFinishDecodeCompleteEvent(boolean isFinish) {
        mIsFinishDecodeCompleteEvent = isFinish;
    }
    
    public boolean getIsFinishDecodeCompleteEvent() {
        return mIsFinishDecodeCompleteEvent;
    }
    
    public void setIsFWUpgradeAuto(boolean isAuto) {
        mIsFirmwareAutoMode = isAuto;
    }
    
    public boolean getIsFWUpgradeAuto() {
        return mIsFirmwareAutoMode;
    }
    
    public boolean getIsReadyTrigger() {
        return mIsReadyTrigger;
    }
    
    public void setIsReadyTrigger(boolean isReady) {
        mIsReadyTrigger = isReady;
    }
    
    public void setCaptureAimer(String value) {
        mAimerValue = value;
    }
    
    public String getCaptureAimer() {
        return mAimerValue;
    }
    
    public void setCaptureIllumination(String value) {
        mIllumValue = value;
    }
    
    public String getCaptureIllumination() {
        return mIllumValue;
    }
    
    /**
     * Maps record 547's current value to its index in wedgeModeArr; "Clipboard" gives 1, and
     * "Keyboard" or any unmatched text gives 0.
     */
    public int getDetailWedgeMode() {
        int mode = 0;
        String wedgeMode = JsonManager.getInstance()
                .getJSONData(547).mValue;
        for (int i = 0; i < wedgeModeArr.length; i++) {
            if (wedgeMode.equals(wedgeModeArr[i])) {
                mode = i;
            }
        }
        return mode;        
    }
    /**
     * Instance field initialised at construction, so getDetailWedgeMode can use it even though it
     * is declared after that method.
     */
    private String[] wedgeModeArr = {
            "Keyboard", "Clipboard"
    };
    /**
     * Returns 1 whenever a Context is available, either passed in or stored earlier, and 0
     * otherwise; the stored wedge setting is not read here.
     */
    public int getWedgeMode(Context context) {
        if (context != null) {
            mContext = context;
        }
        if (mContext != null) {
            int mode = 1;
            Debug.log("wedgeMode : " + mode);
            return mode;
        }
        return 0;
    }
    public boolean setWedgeMode(Context context, int wedgeMode) {
        if(context != null) {
            mContext = context;
        }
        if(mContext != null) {
            return false;
        }
        return false;
    }
    
    public void setServiceStartTime(long time) {
        startTime = time;
    }
    
    public long getServiceStartTime() {
        return startTime;
    }
    
    /**
     * Compares packageName with the class name of the top activity in the most recent task, so the
     * argument must be a full activity class name, like CAMERA_APP_NAME, not a package. mContext
     * must already be set if context is null, because it is used without a check.
     */
    public boolean isRunningProcess(Context context, String packageName) {
        ActivityManager manager;
        List<ActivityManager.RunningTaskInfo> runningProcess;
        String runningPackage;
        
        if (context != null) {
            mContext = context;
        }
        manager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        runningProcess = manager.getRunningTasks(1);

        runningPackage = runningProcess.get(0).topActivity.getClassName();
        Debug.log("isRunningProcess runningAppName : " + runningPackage);
        if (packageName.equals(runningPackage)) {
            return true;
        }
        return false;
    }
    
    /**
     * Passing a null receiver to registerReceiver returns the last sticky ACTION_BATTERY_CHANGED
     * intent without registering anything. The raw EXTRA_LEVEL is compared with 5 without dividing
     * by EXTRA_SCALE. A missing extra reads as -1 and so also counts as low.
     */
    public boolean getIsBatteryLow(Context context) {
        if (context != null)
            mContext = context;
        
        if (mContext != null) {
            Intent batteryStatus = null;
            int level;
          
            batteryStatus = mContext.registerReceiver(null,
                        new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            level   = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
  
            if(level < 5) {
                return true;
            }
        }
        return false;
    }
    /**
     * Scans every running service reported by ActivityManager and returns true as soon as one has
     * the fixed service class name below. The context must be non-null, because this method does
     * not use mContext.
     */
    public boolean getIsBarcodeServiceRunning(Context context){
        ActivityManager manager 
        = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        for(ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if("kr.co.bluebird.android.bbapi.barcodelibconnector.MainService"
                    .equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
     }
    /**
     * True only when record 503's current value equals PARAM_ON exactly.
     */
    public boolean getIsSoundModeOn() {
        boolean ret = false;
        String beep = JsonManager.getInstance()
                .getJSONData(503).mValue;
        if(beep.equals(Constants.PARAM_ON)) {
            ret = true;
        } else {
            ret = false;
        }
        return ret;
    }
    
    /**
     * Each call advances the shared counter by one, and getCurrentHandle returns the latest value.
     */
    public void addHandle() {
        mHandleCount++;
    }

    public int getCurrentHandle() {
        return mHandleCount;
    }

    /**
     * Encodes with the platform default charset. Java bytes are signed, so any byte of 0x80 or
     * above appears negative and makes the method return false. An empty string returns true.
     */
    public boolean getIsValidAsciiCode(String str) {
        byte[] b = str.getBytes();

        for (int i = 0; i < b.length; i++) {
            if (b[i] > 127 || b[i] < 0) {
                return false;
            }
        }
        return true;
    }
}

/*
 * Builds the command bytes sent to a barcode scan engine. Most methods return a fresh byte array
 * holding one fixed ASCII command text. A boolean or an int mode picks which text is used. The
 * length and timeout builders instead join a prefix, "=", a caller-supplied value and ";", and log
 * the result under TAG. The trigger methods return short two-byte sequences rather than NLS text.
 * The class keeps no per-call state, so one instance can be shared and its methods called in any
 * order; the order in which commands reach the device is left to the caller.
 */
package com.veldazo.barcode.util;

import android.util.Log;

public class NewlandBarcodeCmd {
    /**
     * Log tag (the simple class name) used by the Log.d calls in cmdDecodeTimeout,
     * cmdSenseSensitivity and the two length builders.
     */
    private final static String TAG = NewlandBarcodeCmd.class.getSimpleName();
    private final static boolean D = false;

    /**
     * The three trigger mode constants are the case labels in cmdTriggerOn. Modes 0, 1 and 2
     * select second bytes 49, 50 and 51.
     */
    public static final int TRIGGER_MODE_ANALOG = 0;

    public static final int TRIGGER_MODE_AUTO = 1;

    public static final int TRIGGER_MODE_CONTINUOUS = 2;

    /**
     * Restores defaults, enables command programming and selects packed data.
     */
    public byte[] CmdDefaultNLS() {
        // Joins three semicolon-terminated commands into one array so that a single write sends
        // all of them. In order, the texts match cmdDefaultAll, cmdEnableCmdProg and
        // cmdDataPacked2.
        return "NLS0001000;NLS0006010;NLS0314070;".getBytes();
    }

    /**
     * NLS0423010; other
     * NLS0423020; 128
     */
    public byte[] cmdAIM128(boolean enable) {

        // The ternary picks the first literal when enable is true. getBytes returns a new array on
        // every call, so a caller may modify the result without affecting later calls.
        String content = (enable) ? "NLS0423020;" : "NLS0423010;";
        return content.getBytes();

    }

    public byte[] cmdALL1D(boolean enable) {
        String content = (enable)? "NLS0001040;" : "NLS0001030;";

        return content.getBytes();
    }

    public byte[] cmdALL2D(boolean enable) {
        String content = (enable)? "NLS0001060;" : "NLS0001050;";

        return content.getBytes();
    }

    public byte[] cmdAimAOFF() {
        // Each char literal widens to one byte, giving ten bytes. The four cmdAim methods differ
        // only in the ninth byte: '2', '1', '0' or '3'.
        return new byte[] { 'N', 'L', 'S', '0', '2', '0', '1', '0', '2', '0' };
    }

    public byte[] cmdAimAON() {
        return new byte[] { 'N', 'L', 'S', '0', '2', '0', '1', '0', '1', '0' };
    }

    public byte[] cmdAimDefault() {
        return new byte[] { 'N', 'L', 'S', '0', '2', '0', '1', '0', '0', '0' };
    }

    public byte[] cmdAimSenseMode() {
        return new byte[] { 'N', 'L', 'S', '0', '2', '0', '1', '0', '3', '0' };
    }

    public byte[] cmdAztec(boolean enable) {
        String content = (enable)? "NLS0503020;" : "NLS0503010;";

        return content.getBytes();
    }

    public byte[] cmdBeep(boolean enable) {

        // This pair does not follow the usual pattern, where most toggles end in 020 for enable
        // and 010 for disable. Here enable ends in 010 and disable in 000. Copy the digits from a
        // matching method rather than from the general pattern.
        String content = (enable) ? "NLS0203010;" : "NLS0203000;";
        return content.getBytes();
    }

    public byte[] cmdCODABAR(boolean enable) {
        String content = (enable)? "NLS0409020;" : "NLS0409010;";

        return content.getBytes();
    }

    public byte[] cmdCODABARTransmitCheck(int mode) {

        // content starts as null and only modes 0 to 2 set it. Any other mode leaves it null, and
        // getBytes then throws NullPointerException, so callers must pass a listed mode.
        String content = null;
        switch (mode) {
            case 0:
                content = "NLS0409050;";
                break;
            case 1:
                content = "NLS0409060;";
                break;
            case 2:
                content = "NLS0409070;";
                break;
        }

        return content.getBytes();
    }

    public byte[] cmdCODABARTransmitStartStop(boolean enable) {
        String content = (enable)? "NLS0409090;" : "NLS0409080;";

        return content.getBytes();
    }

    public byte[] cmdCODE11(boolean enable) {
        String content = (enable)? "NLS0415020;" : "NLS0415010;";

        return content.getBytes();
    }

    public byte[] cmdCODE11Check(int mode) {

        String content = null;
        // This switch accepts six modes, 0 through 5. Any other value leaves content null and
        // throws on getBytes, as in the other mode switches.
        switch (mode) {
            case 0:
                content = "NLS0415050;";
                break;
            case 1:
                content = "NLS0415060;";
                break;
            case 2:
                content = "NLS0415070;";
                break;
            case 3:
                content = "NLS0415080;";
                break;
            case 4:
                content = "NLS0415090;";
                break;
            case 5:
                content = "NLS0415100;";
                break;
        }

        return content.getBytes();
    }

    public byte[] cmdCODE11TransmitCheck(boolean enable) {
        String content = (enable)? "NLS0415120;" : "NLS0415110;";

        return content.getBytes();
    }

    public byte[] cmdCODE128(boolean enable) {
        String content = (enable)? "NLS0400020;" : "NLS0400010;";

        return content.getBytes();
    }

    public byte[] cmdCODE39(boolean enable) {
        String content = (enable)? "NLS0408020;" : "NLS0408010;";

        return content.getBytes();
    }

    public byte[] cmdCODE39ConvertCode32(boolean enable) {
        String content = (enable)? "NLS0408130;" : "NLS0408120;";

        return content.getBytes();
    }

    public byte[] cmdCODE39FullASCII(boolean enable) {
        String content = (enable)? "NLS0408110;" : "NLS0408100;";

        return content.getBytes();
    }

    public byte[] cmdCODE39TransmitCheck(int mode) {

        String content = null;
        switch (mode) {
            case 0:
                content = "NLS0408050;";
                break;
            case 1:
                content = "NLS0408060;";
                break;
            case 2:
                content = "NLS0408070;";
                break;
        }

        return content.getBytes();
    }

    public byte[] cmdCODE39TransmitStartStop(boolean enable) {
        String content = (enable)? "NLS0408090;" : "NLS0408080;";

        return content.getBytes();
    }

    public byte[] cmdCODE93(boolean enable) {
        String content = (enable)? "NLS0410020;" : "NLS0410010;";
        return content.getBytes();
    }

    public byte[] cmdCentralAreaDecoding(boolean enable) {
        String content = (enable)? "NLS0322010;" : "NLS0322000;";
        return content.getBytes();
    }

    public byte[] cmdChineseSensibleCode(boolean enable) {
        String content = (enable)? "NLS0508020;" : "NLS0508010;";
        return content.getBytes();
    }

    public byte[] cmdCodeId(boolean enable) {
        byte[] result = null;

        // Same ten-byte form as the cmdAim and cmdLight methods. The disable and enable arrays
        // differ only in the ninth byte, '0' versus '1'.
        if (!enable) {
            //disable code id
            result = new byte[] { 'N', 'L', 'S', '0', '3', '0', '7', '0', '0', '0' };
        } else {
            //enable code id
            result = new byte[] { 'N', 'L', 'S', '0', '3', '0', '7', '0', '1', '0' };
        }

        return result;
    }

    public byte[] cmdDataMatrix(boolean enable) {
        String content = (enable)? "NLS0504020;" : "NLS0504010;";
        return content.getBytes();
    }

    public byte[] cmdDataMatrixInverse(int mode) {
        String content = null;
        // Only modes 0 and 1 are mapped. The two texts differ in the last digit before ';'. Any
        // other mode reaches getBytes on null and throws.
        switch (mode) {
            case 0:
                content = "NLS0504320;";
                break;
            case 1:
                content = "NLS0504321;";
                break;
        }

        return content.getBytes();
    }

    public byte[] cmdDataUnPacked() {
        return "NLS0314000;".getBytes();
    }

    public byte[] cmdDataPacked2() {
        return "NLS0314070;".getBytes();
    }

    public byte[] cmdDecodeTimeout(String t) {
        // t is inserted verbatim with no check. For example, t = "3000" gives "NLS0313000=3000;",
        // and a null t gives "NLS0313000=null;". The text is logged on every call.
        String cmd = "NLS0313000=" + t + ";";
        Log.d(TAG, "#timeout: " + cmd);
        return cmd.getBytes();
    }

    public byte[] cmdDefaultAll() {
        // The same text is the first of the three commands that CmdDefaultNLS sends.
        return"NLS0001000;".getBytes();
    }

    public byte[] cmdDisableCmdProg() {
        return"NLS0006000;".getBytes();
    }

    public byte[] cmdEAN13(boolean enable) {
        String content = (enable)? "NLS0402020;" : "NLS0402010;";
        return content.getBytes();
    }

    public byte[] cmdEAN8(boolean enable) {
        String content = (enable)? "NLS0401020;" : "NLS0401010;";

        return content.getBytes();
    }

    public byte[] cmdEAN8Extend(boolean enable) {
        String content = (enable)? "NLS0401100;" : "NLS0401090;";
        return content.getBytes();
    }

    public byte[] cmdEANUCCComposite(boolean enable) {
        String content = (enable)? "NLS0414020;" : "NLS0414010;";
        return content.getBytes();
    }

    public byte[] cmdEnableALLSymbol(boolean enable) {
        String content = (enable)? "NLS0001020;" : "NLS0001010;";

        return content.getBytes();
    }

    //enable command program
    public byte[] cmdEnableCmdProg() {
        // This text differs from cmdDisableCmdProg's only in the ninth character, '1' versus '0'.
        return"NLS0006010;".getBytes();
    }

    public byte[] cmdGS128(boolean enable) {
        // NLS0412020;
        String content = (enable)? "NLS0412020;" : "NLS0412010;";

        return content.getBytes();
    }

    public byte[] cmdGS1DATABAR(boolean enable) {
        // NLS0413020;
        String content = (enable)? "NLS0413020;" : "NLS0413010;";
        return content.getBytes();
    }

    public byte[] cmdGS1DATABARTransmitAI(boolean enable) {
        // NLS0413060;
        String content = (enable)? "NLS0413060;" : "NLS0413050;";

        return content.getBytes();
    }

    public byte[] cmdI2of5(boolean enable) {
        // NLS0405020;
        String content = (enable)? "NLS0405020;" : "NLS0405010;";

        return content.getBytes();
    }

    public byte[] cmdI2of5TransmitCheck(int mode) {
        // Modes 0 to 2 map to the 050, 060 and 070 suffixes. Any other mode makes getBytes throw
        // on null.
        String content = null;
        switch (mode) {
            case 0:
                content = "NLS0405050;";
                break;
            case 1:
                content = "NLS0405060;";
                break;
            case 2:
                content = "NLS0405070;";
                break;
        }

        return content.getBytes();
    }

    public byte[] cmdINDUSTRIAL25(boolean enable) {
        String content = (enable)? "NLS0417020;" : "NLS0417010;";

        return content.getBytes();
    }

    public byte[] cmdINDUSTRIAL25TransmitCheck(int mode) {
        String content = null;
        switch (mode) {
            case 0:
                content = "NLS0417050;";
                break;
            case 1:
                content = "NLS0417060;";
                break;
            case 2:
                content = "NLS0417070;";
                break;
        }

        return content.getBytes();
    }

    public byte[] cmdISBN(boolean enable) {
        String content = (enable)? "NLS0416020;" : "NLS0416010;";

        return content.getBytes();
    }

    public byte[] cmdISBNTransmit(int mode) {
        // Only two modes exist here, 0 and 1, mapped to the 030 and 040 suffixes. Other values
        // throw on getBytes.
        String content = null;
        switch (mode) {
            case 0:
                content = "NLS0416030;";
                break;
            case 1:
                content = "NLS0416040;";
                break;
        }

        return content.getBytes();
    }

    public byte[] cmdISSN(boolean enable) {
        String content = (enable)? "NLS0421020;" : "NLS0421010;";

        return content.getBytes();
    }

    public byte[] cmdLenMaxCODABAR(String l) {
        // Each cmdLenMax method passes a ten-character prefix without "=". cmdSetLenMaxSymbol
        // appends "=", the value and ";". For example, "NLS0409040" with l = "20" yields
        // "NLS0409040=20;".
        return cmdSetLenMaxSymbol("NLS0409040", l);
    }

    public byte[] cmdLenMaxCODE11(String l) {
        return cmdSetLenMaxSymbol("NLS0415040", l);
    }

    public byte[] cmdLenMaxCODE128(String l) {
        return cmdSetLenMaxSymbol("NLS0400040", l);
    }

    public byte[] cmdLenMaxCODE39(String l) {
        return cmdSetLenMaxSymbol("NLS0408040", l);
    }

    public byte[] cmdLenMaxCODE93(String l) {
        return cmdSetLenMaxSymbol("NLS0410040", l);
    }

    public byte[] cmdLenMaxI2of5(String l) {

        return cmdSetLenMaxSymbol("NLS0405040", l);
    }

    public byte[] cmdLenMaxINDUSTRIAL25(String l) {
        return cmdSetLenMaxSymbol("NLS0417040", l);
    }

    public byte[] cmdLenMaxMSIPlessey(String l) {
        return cmdSetLenMaxSymbol("NLS0420040", l);
    }

    public byte[] cmdLenMaxMatrix2of5(String l) {
        return cmdSetLenMaxSymbol("NLS0406040", l);
    }

    public byte[] cmdLenMaxPlessey(String l) {
        return cmdSetLenMaxSymbol("NLS0419040", l);
    }

    public byte[] cmdLenMaxSTANDARD25(String l) {
        return cmdSetLenMaxSymbol("NLS0418040", l);
    }

    public byte[] cmdLenMinCODABAR(String l) {
        // The cmdLenMin prefixes end in 030, while the matching maximums end in 040. For example,
        // CODE128 uses NLS0400030 for its minimum and NLS0400040 for its maximum. Keep new pairs
        // aligned the same way.
        return cmdSetLenMinSymbol("NLS0409030", l);
    }

    public byte[] cmdLenMinCODE11(String l) {
        return cmdSetLenMinSymbol("NLS0415030", l);
    }

    public byte[] cmdLenMinCODE128(String l) {
        return cmdSetLenMinSymbol("NLS0400030", l);
    }

    public byte[] cmdLenMinCODE39(String l) {
        return cmdSetLenMinSymbol("NLS0408030", l);
    }

    public byte[] cmdLenMinCODE93(String l) {
        return cmdSetLenMinSymbol("NLS0410030", l);
    }

    public byte[] cmdLenMinI2of5(String l) {

        return cmdSetLenMinSymbol("NLS0405030", l);
    }

    public byte[] cmdLenMinINDUSTRIAL25(String l) {
        return cmdSetLenMinSymbol("NLS0417030", l);
    }

    public byte[] cmdLenMinMSIPlessey(String l) {
        return cmdSetLenMinSymbol("NLS0420030", l);
    }

    public byte[] cmdLenMinMatrix2of5(String l) {
        return cmdSetLenMinSymbol("NLS0406030", l);
    }

    public byte[] cmdLenMinPlessey(String l) {
        return cmdSetLenMinSymbol("NLS0419030", l);
    }

    public byte[] cmdLenMinSTANDARD25(String l) {
        return cmdSetLenMinSymbol("NLS0418030", l);
    }

    public byte[] cmdLightAOFF() {
        // Same ten-byte form as the cmdAim methods. The four cmdLight methods differ only in the
        // ninth byte: '2', '1', '0' or '3'.
        return new byte[] { 'N', 'L', 'S', '0', '2', '0', '0', '0', '2', '0' };
    }

    public byte[] cmdLightAON() {

        return new byte[] { 'N', 'L', 'S', '0', '2', '0', '0', '0', '1', '0' };
    }

    public byte[] cmdLightDefault() {
        return new byte[] { 'N', 'L', 'S', '0', '2', '0', '0', '0', '0', '0' };
    }

    public byte[] cmdLightWS() {
        return new byte[] { 'N', 'L', 'S', '0', '2', '0', '0', '0', '3', '0' };
    }

    public byte[] cmdMSIPlessey(boolean enable) {
        String content = (enable)? "NLS0420020;" : "NLS0420010;";

        return content.getBytes();
    }

    public byte[] cmdMSIPlesseyCheck(int mode) {
        // The codes here (060, 070, 080) interleave with cmdMSIPlesseyTransmitCheck's codes (050,
        // 090, 100). The same mode number therefore picks unrelated suffixes in the two methods.
        String content = null;
        switch (mode) {
            case 0:
                content = "NLS0420060;";
                break;
            case 1:
                content = "NLS0420070;";
                break;
            case 2:
                content = "NLS0420080;";
                break;
        }

        return content.getBytes();
    }

    public byte[] cmdMSIPlesseyTransmitCheck(int mode) {
        // Mode 0 maps to 050, while modes 1 and 2 jump to 090 and 100. Any other mode throws on
        // getBytes.
        String content = null;
        switch (mode) {
            case 0:
                content = "NLS0420050;";
                break;
            case 1:
                content = "NLS0420090;";
                break;
            case 2:
                content = "NLS0420100;";
                break;
        }

        return content.getBytes();
    }

    public byte[] cmdMatrix2of5(boolean enable) {
        String content = (enable)? "NLS0406020;" : "NLS0406010;";

        return content.getBytes();
    }

    public byte[] cmdMatrix2of5TransmitCheck(int mode) {
        String content = null;
        switch (mode) {
            case 0:
                content = "NLS0406050;";
                break;
            case 1:
                content = "NLS0406060;";
                break;
            case 2:
                content = "NLS0406070;";
                break;
        }

        return content.getBytes();
    }

    public byte[] cmdMaxiCode(boolean enable) {
        String content = (enable)? "NLS0505020;" : "NLS0505010;";

        return content.getBytes();
    }

    public byte[] cmdOCRB(boolean enable) {

        String content = (enable)? "NLS0600020;" : "NLS0600010;";

        return content.getBytes();
    }

    public byte[] cmdPDF417(boolean enable) {
        // NLS0501020;
        String content = (enable)? "NLS0501020;" : "NLS0501010;";

        return content.getBytes();
    }

    public byte[] cmdPlessey(boolean enable) {
        String content = (enable)? "NLS0419020;" : "NLS0419010;";

        return content.getBytes();
    }

    public byte[] cmdPlesseyTransmitCheck(int mode) {
        String content = null;
        switch (mode) {
            case 0:
                content = "NLS0419050;";
                break;
            case 1:
                content = "NLS0419060;";
                break;
            case 2:
                content = "NLS0419070;";
                break;
        }

        return content.getBytes();
    }

    public byte[] cmdQRCode(boolean enable) {
        // NLS0502020;
        String content = (enable)? "NLS0502020;" : "NLS0502010;";

        return content.getBytes();
    }

    public byte[] cmdQRCodeInverse(int mode) {
        String content = null;
        switch (mode) {
            case 0:
                // Mirrors cmdDataMatrixInverse. Modes 0 and 1 differ in the final digit, and any
                // other mode throws on getBytes.
                content = "NLS0502120;";
                break;
            case 1:
                content = "NLS0502121;";
                break;
        }

        return content.getBytes();
    }

    public byte[] cmdSTANDARD25(boolean enable) {
        String content = (enable)? "NLS0418020;" : "NLS0418010;";

        return content.getBytes();
    }

    public byte[] cmdSTANDARD25TransmitCheck(int mode) {
        String content = null;
        switch (mode) {
            case 0:
                content = "NLS0418050;";
                break;
            case 1:
                content = "NLS0418060;";
                break;
            case 2:
                content = "NLS0418070;";
                break;
        }

        return content.getBytes();
    }

    /**
     * NLS0302010;
     * 1) Seting to Sense mode
     */
    public byte[] cmdSenseMode() {
        // Returns one fixed semicolon-terminated command and takes no argument.
        return "NLS0302010;".getBytes();
    }

    public byte[] cmdSenseSensitivity(String s) {
        // Only ";" is appended, so s must already hold the whole command text up to the
        // terminator. A null s produces "null;". The result is logged before it is returned.
        String cmd = s + ";";
        Log.d(TAG, "#SenseSensitivity: " + cmd);
        return cmd.getBytes();
    }

    public byte[] cmdSetLenMaxSymbol(String command, String l) {
        // l is appended unchecked, so any text the caller supplies ends up in the command. For
        // example, command "NLS0400040" with l = "48" builds "NLS0400040=48;".
        StringBuffer sb = new StringBuffer(command);
        String cmd = sb.append("=").append(l).append(";").toString();
        Log.d(TAG, "#lenth max: " + cmd);
        return cmd.getBytes();
    }

    public byte[] cmdSetLenMinSymbol(String command, String l) {

        // Builds the text exactly as cmdSetLenMaxSymbol does; only the log label differs.
        StringBuffer sb = new StringBuffer(command);
        String cmd = sb.append("=").append(l).append(";").toString();
        Log.d(TAG, "#lenth mid: " + cmd);

        return cmd.getBytes();
    }

    public byte[] cmdSetLenSymbol(String lenStyle, String templeOne, String templeTwo) {

        // Patches the caller's template in place of building a new string. A one-character
        // lenStyle overwrites byte 11 of templeOne. A two-character lenStyle overwrites bytes 11
        // and 12 of templeTwo. For a template shaped like the length builders' output, such as
        // "NLS0400030=0;", index 11 is the first character after "=", so lenStyle "5" yields
        // "NLS0400030=5;". A template shorter than 12 or 13 bytes throws
        // ArrayIndexOutOfBoundsException.
        byte[] bs = lenStyle.getBytes();
        if (lenStyle.length() == 1) {
            byte[] tmp = templeOne.getBytes();
            tmp[11] = bs[0];
            return tmp;
        }
        if (lenStyle.length() == 2) {
            byte[] tmp2 = templeTwo.getBytes();
            tmp2[11] = bs[0];
            tmp2[12] = bs[1];
            return tmp2;
        }
        // Any other lenStyle length, including empty, returns the bytes of lenStyle itself, and
        // neither template is used.
        return bs;
    }

    public String cmdStrLightAOFF() {
        // Returns as a String the same text as cmdLightAOFF's ten bytes, followed by ";". The
        // caller must convert it to bytes itself.
        return "NLS0200020;";
    }

    public String cmdStrLightAON() {
        return "NLS0200010;";
    }

    public byte[] cmdTriggerOff() {
        // Two bytes, with first byte 27 shared with every sequence from cmdTriggerOn. The second
        // byte is 48 here and 49 to 51 for the three trigger-on modes.
        byte[] bu = new byte[] { 27, 48 };
        return bu;
    }

    /**
     * {@link #TRIGGER_MODE_ANALOG}
     * {@link #TRIGGER_MODE_AUTO}
     * {@link #TRIGGER_MODE_CONTINUOUS}
     */
    public byte[] cmdTriggerOn(int mode) {

        // An unmatched mode leaves cmd null, and null is returned rather than an exception being
        // thrown. Callers must check the result before writing it.
        byte[] cmd = null;

        switch (mode) {
            case TRIGGER_MODE_ANALOG:
                cmd = new byte[] { 27, 49 };
                break;
            case TRIGGER_MODE_AUTO:
                cmd = new byte[] { 27, 50 };
                break;
            case TRIGGER_MODE_CONTINUOUS:
                cmd = new byte[] { 27, 51 };
                break;
        }

        return cmd;
    }

    public byte[] cmdUPCA(boolean enable) {
        // UPC-A and UPC-E use the 0404 and 0403 prefixes. Each has enable/disable, transmit-check
        // and leading-zero pairs at matching suffixes: 020/010, 040/030 and 100/090.
        String content = (enable)? "NLS0404020;" : "NLS0404010;";

        return content.getBytes();
    }

    public byte[] cmdUPCAPrecursorZero(boolean enable) {
        // NLS0404100;
        String content = (enable)? "NLS0404100;" : "NLS0404090;";

        return content.getBytes();
    }

    public byte[] cmdUPCATransmitCheck(boolean enable) {
        // A boolean replaces the mode switch used by other transmit-check methods, so this call
        // can never throw on a null content.
        String content = (enable)? "NLS0404040;" : "NLS0404030;";

        return content.getBytes();
    }

    public byte[] cmdUPCE(boolean enable) {
        String content = (enable)? "NLS0403020;" : "NLS0403010;";

        return content.getBytes();
    }

    public byte[] cmdUPCEANComposite(boolean enable) {
        // NLS0414040;
        String content = (enable)? "NLS0414040;" : "NLS0414030;";

        return content.getBytes();
    }

    public byte[] cmdUPCEPrecursorZero(boolean enable) {
        // NLS0403100;
        String content = (enable)? "NLS0403100;" : "NLS0403090;";

        return content.getBytes();
    }

    public byte[] cmdUPCETransmitCheck(boolean enable) {
        String content = (enable)? "NLS0403040;" : "NLS0403030;";

        return content.getBytes();
    }

    public byte[] cmdUPCExpandUPCA(boolean enable) {

        // Shares the 0403 prefix with the other UPC-E commands, using suffixes 120 for enable and
        // 110 for disable.
        String content = (enable)? "NLS0403120;" : "NLS0403110;";

        return content.getBytes();
    }

}

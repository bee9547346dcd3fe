/*
 * Values shared by the profile readers: the on/off option words and the record built from one
 * profile entry.
 */
package com.veldazo.barcode.data;

public class Constants {
    public static final String PARAM_ON = "On";
    public static final String PARAM_OFF = "Off";

    /**
     * One profile entry; JsonManager fills it from type, name, value and optionInt1..4,
     * optionStr1..2.
     */
    public static class CommonDataFormat {
        public String mValue;
        public int mOptionInt2;
        public String mOptionStr1;

        public CommonDataFormat(int type, String name, String value, int id, int min, int max,
                                int data_size, String strarr, String remarks) {
            mValue = value;
            mOptionInt2 = min;
            mOptionStr1 = strarr;
        }
    }
}

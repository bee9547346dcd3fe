/*
 * Groups integer constants for command results, enabled status and error reasons into nested
 * holder classes; they are plain fixed ints with no behavior of their own.
 */
package com.veldazo.barcode;

public class Common {
	public static class Result {
		public static final int RESULT_SUCCESS = 1;
		public static final int RESULT_FAILED = 2;
		public static final int RESULT_TIMEOUT = 3;
	}

	public static class Status {
        public static final int DISABLED = 0;
        public static final int ENABLED = 1;
    }
	
	public static class ErrorReason{
        public static final int ERROR_LOW_BATTERY= 0;
        public static final int ERROR_CHECKSUM = 1;
        public static final int ERROR_NO_RESPONSE = 2;
	}
	
}

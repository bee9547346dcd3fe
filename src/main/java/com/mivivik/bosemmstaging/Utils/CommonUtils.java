/*
 * File helpers for the agent APK, which both download paths leave in the public Downloads folder.
 */
package com.mivivik.bosemmstaging.Utils;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class CommonUtils {
    private static final String TAG = "CommonUtils";

    /**
     * deleteAPKFile and useHttpDownload both resolve the name here, so the file one writes is the
     * file the other deletes.
     */
    private static File downloadFile(String fileName) {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), fileName);
    }

    public static void deleteAPKFile(String fileName) {
        File file = downloadFile(fileName);
        // A missing file is not an error; only a failed delete of an existing file is logged, and
        // nothing is thrown.
        if (file.exists() && !file.delete()) {
            Log.w(TAG, "deleteAPKFile: could not delete " + file);
        }
    }

    /** Saves the URL's body as fileName in Downloads; true when the server answered 200. */
    public static boolean useHttpDownload(String url, String fileName) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(5000);
            // getResponseCode() sends the request. Any status other than 200 returns false before
            // a file is opened, so an earlier download stays untouched.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            File file = downloadFile(fileName);
            // The mkdirs result is ignored; if the folder can't be made, FileOutputStream throws
            // and the method returns false.
            file.getParentFile().mkdirs();
            try (InputStream in = connection.getInputStream();
                 OutputStream out = new BufferedOutputStream(new FileOutputStream(file))) {
                byte[] buffer = new byte[8192];
                // Copies in 8 KB chunks until read returns -1; try-with-resources then closes both
                // streams, flushing the buffer before true is returned.
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                }
            }
            return true;
        } catch (Exception e) {
            Log.e(TAG, "useHttpDownload: " + e.getMessage());
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}

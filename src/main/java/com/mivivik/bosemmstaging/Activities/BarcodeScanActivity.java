/*
 * Provisions a device from a scanned QR payload: camera, hardware-scanner and typed input each
 * pass through decryptString and parseString, which turn the text into a ScanDetails object kept
 * in the shared details field. If the payload carries a network profile, configureWifi joins that
 * network first and a network-state receiver starts the download once connectivity is confirmed;
 * otherwise startDownload runs at once. The download runs in downloadTask off the main thread,
 * picks the staging or agent package, and fetches it over HTTP or FTP into the public Downloads
 * directory. On success the activity finishes and broadcasts a completion intent that flags
 * whether the staging package was fetched, as does the DownloadManager receiver registered between
 * onResume and onPause.
 */
package com.mivivik.bosemmstaging.Activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.app.admin.DevicePolicyManager;
import android.app.admin.IDevicePolicyManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.SystemProperties;
import android.os.UserHandle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.veldazo.admin.BlueExtendedPolicyManager;
import com.veldazo.barcode.BarcodeListener;
import com.veldazo.barcode.BarcodeManager;
import com.mivivik.bosemmstaging.provisioning_selection;
import com.mivivik.bosemmstaging.R;
import com.mivivik.bosemmstaging.Receivers.StagingDeviceAdminReceiver;
import com.mivivik.bosemmstaging.Utils.CommonDialogUtils;
import com.mivivik.bosemmstaging.Utils.CommonUtils;
import com.mivivik.bosemmstaging.Utils.Constants;
import com.mivivik.bosemmstaging.Utils.Preference;
import com.mivivik.bosemmstaging.api.WiFiConfig;
import com.mivivik.bosemmstaging.beans.WifiProfile;
import com.mivivik.bosemmstaging.listeners.WifiConfigCreationListener;
import com.mivivik.bosemmstaging.pojo.ScanDetails;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.gson.Gson;
import com.google.zxing.ResultPoint;
import com.google.zxing.client.android.BeepManager;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.CaptureManager;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements BarcodeListener so a platform barcode service can push decoded data into
 * onBarcodeData alongside the embedded camera scanner.
 */
public class BarcodeScanActivity extends AppCompatActivity implements BarcodeListener {

    private static final String TAG = "Main Activity";
    private static final String TAG1 = "emm Staging";
    private static final int REQUEST_CODE_ENABLE_ADMIN = 100;
    private static final String BBDEVICE_POLICY_SERVICE = "blue_extended_policy";
    private static final int MY_PERMISSIONS_REQUEST_WRITE_STORAGE = 101;
    private static final String BARCODE_SERVICE = "barcode";
    /**
     * Owns the camera scanner's lifecycle; every lifecycle callback below forwards to it, so it
     * must be created in onCreate before onResume, onPause or onDestroy run.
     */
    private CaptureManager capture;
    private DecoratedBarcodeView barcodeScannerView;
    private String LOG_TAG = "hello";
    ComponentName mDeviceAdminSample;
    /**
     * Created with the activity on the main thread, so runnables posted to it run there and can
     * touch views.
     */
    Handler handler = new Handler();
    DevicePolicyManager mDPM;
    private ProgressDialog progressDialog;
    private EditText editText;
    private View buttonScan;
    private TextView messagetext;
    /**
     * Id of the request queued with DownloadManager; -1 means nothing has been queued, and
     * onDownloadComplete only acts when a broadcast carries this same id.
     */
    private long downloadID = -1;
    /**
     * Set by parseString and read later by startDownload, which may run from the network receiver
     * well after the scan, so it must outlive the scan callback.
     */
    private ScanDetails details;
    /**
     * Set before the download task starts and cleared on a successful result or a DownloadManager
     * completion; the network receiver checks it so repeated connectivity broadcasts do not start
     * a second download.
     */
    private boolean DownloadInProgress;
    private AlertDialog mAlertDialog;
    /**
     * Only obtained on devices whose model matches the check in onResume; it stays null elsewhere,
     * which the scan button and onStop test for.
     */
    private BarcodeManager mBcMgr;
    private ProgressBar progressBarbarcode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        getSupportActionBar().setTitle("QR Code Provisioning");

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        messagetext = findViewById(R.id.textViewmessage);
        progressBarbarcode = findViewById(R.id.progressBarbarcode);
        // Passing false hides the progress bar while the prompt is shown.
        setMessage("Scan the QR code of Product.", false);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mDeviceAdminSample = new ComponentName(this, StagingDeviceAdminReceiver.class);
        // Runs before any scan so the enrollment flags in preferences reflect the device state
        // when later steps read them.
        checkAlreadyEnrolled();
        buttonScan = findViewById(R.id.buttonscan);
        buttonScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is only made visible when the hardware scanner was opened, but the
                // null check keeps a click from failing if the service was never obtained.
                if (mBcMgr != null) {
                    mBcMgr.setTrigger(true);
                }
            }
        });
        editText = findViewById(R.id.textinputLayout);
        // With a null input type no soft keyboard appears, so text reaches this field only through
        // hardware key events.
        editText.setInputType(InputType.TYPE_NULL);
        // Resets this flag to false on every creation of the screen.
        Preference.putBoolean(this, "is_read_triggered", false);
        editText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {


            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // On the model that has the platform scanner, data arrives through onBarcodeData
                // instead, so typed text is ignored there to avoid parsing the same scan twice.
                if (!Build.MODEL.contains("CK100")) {
                    String text = editText.getText().toString();
                    // The watcher runs after every change to the field, so each non-empty content
                    // is decrypted and parsed as it stands.
                    if (text != null && text.length() > 0) {
                        parseString(decryptString(text));
                    }
                }
            }
        });
        findViewById(R.id.buttonnfc).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BarcodeScanActivity.this, provisioning_selection.class);
                startActivity(intent);
            }
        });
        barcodeScannerView = initializeContent();
        capture = new CaptureManager(this, barcodeScannerView);
        // Reads scanner options from the launching intent and restores state from the bundle
        // before decoding starts.
        capture.initializeFromIntent(getIntent(), savedInstanceState);
        // decodeSingle delivers one result and then stops; parseString re-arms it with the same
        // callback when a payload is rejected.
        barcodeScannerView.decodeSingle(callback);
    }

    private void checkAlreadyEnrolled() {
        PackageManager pm = getPackageManager();
        // Records whether the agent package is installed and, only if it is, whether it is one of
        // the active device admins; agent_enrolled is left untouched when the agent is absent.
        boolean isAppInstalled = pm.isPackageAvailable("com.mivivik.emm.agent");
        if (isAppInstalled) {
            Preference.putBoolean(this, "agent_already_installed", true);
            //enroll check

            DevicePolicyManager mDPM = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
            List<ComponentName> activeAdmins = mDPM.getActiveAdmins();
            boolean enrolled = false;
            for (ComponentName admin : activeAdmins) {
                String pname = admin.getPackageName();
                // The package name is compared ignoring case, and the first match ends the loop.
                if (pname.equalsIgnoreCase("com.mivivik.emm.agent")) {
                    Preference.putBoolean(this, "agent_enrolled", true);
                    enrolled = true;
                    break;
                }
            }
            if (!enrolled) {
                Preference.putBoolean(this, "agent_enrolled", false);
            }
        } else {
            Preference.putBoolean(this, "agent_already_installed", false);
        }
    }

    // The scanned payload is Base64-encoded AES ciphertext
    private String decryptString(String strEncrypted) {
        // Decodes the Base64 text, decrypts it with AES in the provider's default mode and
        // padding, and reads the bytes as UTF-8; any failure, from bad Base64 to a wrong block
        // length, returns null, which parseString reports as an invalid barcode.
        String strData = "";

        try {
            SecretKeySpec skeyspec = new SecretKeySpec("REPLACE_WITH_KEY".getBytes(), "AES");
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.DECRYPT_MODE, skeyspec);
            byte[] decrypted = cipher.doFinal(android.util.Base64.decode(strEncrypted, android.util.Base64.DEFAULT));
            strData = new String(decrypted, "UTF-8");
            return strData;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }


    private void enableMYAdmin() {
        try {
            final Class<?> serviceManagerClazz = Class.forName("android.os.ServiceManager");
            final Method getServiceMtd = serviceManagerClazz.getMethod("getService", String.class);
            getServiceMtd.setAccessible(true);
            final IBinder service = (IBinder) getServiceMtd.invoke(null, Context.DEVICE_POLICY_SERVICE);
            if (service != null) {
                final IDevicePolicyManager dpm = IDevicePolicyManager.Stub.asInterface(service);
                dpm.setActiveAdmin(new ComponentName("com.mivivik.bosemmstaging", "com.mivivik.bosemmstaging.Receivers.StagingDeviceAdminReceiver"), true, UserHandle.myUserId());
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
    }

    private boolean isAdminActive() {
        DevicePolicyManager mDPM = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
        ComponentName mDeviceAdmin = new ComponentName("com.mivivik.bosemmstaging", "com.mivivik.bosemmstaging.Receivers.StagingDeviceAdminReceiver");
        return mDPM.isAdminActive(mDeviceAdmin);
    }

    /**
     * Central handler for all three input paths. A null input means decryption failed: it shows an
     * error, resumes the paused camera preview and re-arms single decoding so the user can try
     * again.
     */
    private void parseString(String s) {
        editText.setVisibility(View.GONE);
        if (s == null) {
            setMessage("Invalid Barcode please scan again", false);
            barcodeScannerView.resume();
            barcodeScannerView.decodeSingle(callback);
            return;
        }
        JSONObject jsonObject;
        try {
            // Building a JSONObject first rejects text that is not JSON before Gson maps it; a
            // JSONException loops back through the null branch above.
            jsonObject = new JSONObject(s);
            details = new Gson().fromJson(s, ScanDetails.class);
            SharedPreferences shredPreferences = getSharedPreferences("preference", MODE_PRIVATE);
            SharedPreferences.Editor editor = shredPreferences.edit();
            // The full decrypted payload is stored with commit, which writes synchronously, so it
            // is on disk before the Wi-Fi or download step begins.
            editor.putString("saved_string", s);
            editor.commit();
            // Every level of the chain is null-checked because Gson leaves absent JSON members
            // null; without a network profile the device is assumed to be online already.
            if (details != null && details.getPayLoad() != null && details.getPayLoad().getNetworkPayLoad() != null) {
                configureWifi(details.getPayLoad().getNetworkPayLoad());
            } else {
                startDownload();
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
            parseString(null);
        }
    }

    private void saveTextToPref(String s) {
        SharedPreferences shredPreferences = getSharedPreferences("preference", MODE_PRIVATE);
        SharedPreferences.Editor editor = shredPreferences.edit();
        editor.putString("saved_string", s);
        editor.commit();

    }

    /**
     * Scan results arrive here from the camera view. The preview is paused at once so no further
     * frames are decoded while the payload is processed.
     */
    private final BarcodeCallback callback = new BarcodeCallback() {

        @Override
        public void barcodeResult(final BarcodeResult result) {
            barcodeScannerView.pause();

            new BeepManager(BarcodeScanActivity.this).playBeepSoundAndVibrate();
            // Parsing is posted rather than run inline, so it happens after this callback has
            // returned, on the main thread where parseString updates views.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    barcodeScannerView.pause();
                    Log.e("result", "barcode scanned");
                    parseString(decryptString(result.toString()));
                }
            });
        }

        @Override
        public void possibleResultPoints(List<ResultPoint> resultPoints) {

        }


    };

    protected DecoratedBarcodeView initializeContent() {
        return (DecoratedBarcodeView) findViewById(R.id.zxing_barcode_scanner);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the camera manager before unregistering the Wi-Fi receiver.
        capture.onDestroy();
        // The receiver is only registered after a Wi-Fi profile was applied, so unregistering an
        // unregistered receiver throws and is caught here.
        try {
            if (broadcastReceiver != null) {
                unregisterReceiver(broadcastReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Hardware scan key codes depend on the platform version
        int keyCodeScan = 0;
        int keyCodeSoyScan = 0;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
            keyCodeScan = 285;
            keyCodeSoyScan = 286;
        } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.M) {
            keyCodeScan = 280;
            keyCodeSoyScan = 281;
        }
        // Pressing a scan key while this app is an active device admin asks the extended policy
        // service to turn the barcode switch on.
        if ((keyCode == keyCodeScan || keyCode == keyCodeSoyScan)
                && isAdminActive()) {
            BlueExtendedPolicyManager mService = (BlueExtendedPolicyManager) getSystemService(BBDEVICE_POLICY_SERVICE);
            Long buildDate = Long.parseLong(SystemProperties.get("ro.build.date.utc"));
            // The setting is only written when the service exists and the build timestamp read
            // from system properties is at or above this threshold.
            if (mService != null && buildDate >= 1539846579) {
                mService.setBBGlobalSetting(mDeviceAdminSample, "barcode_enable_switch", "1");
            }
        }
        // The scanner view gets the key first; only keys it does not consume fall through to the
        // default handling.
        if (barcodeScannerView.onKeyDown(keyCode, event)) {
            return true;
        } else return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handles the up arrow enabled in onCreate by closing the screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void onPause() {
        super.onPause();
        capture.onPause();
        // Pairs with the registration in onResume; both use the application context, which the
        // unregister call must match.
        getApplicationContext().unregisterReceiver(onDownloadComplete);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Forwards the permission result so the capture manager can act on its own camera
        // permission request.
        capture.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @SuppressLint("WrongConstant")
    @Override
    protected void onResume() {
        super.onResume();
        if (isAdminActive()) {
            BlueExtendedPolicyManager mService = (BlueExtendedPolicyManager) getSystemService(BBDEVICE_POLICY_SERVICE);
            Long buildDate = Long.parseLong(SystemProperties.get("ro.build.date.utc"));
        }
        buttonScan.setVisibility(View.GONE);
        // Only on the matching model is the platform barcode service opened: the listener is
        // registered, trigger mode is set to false with sound on, and the scan button is shown so
        // a tap can fire the trigger.
        if (Build.MODEL.contains("CK100")) {
            mBcMgr = (BarcodeManager) getApplicationContext().getSystemService("barcode");
            mBcMgr.registerListener(this);
            mBcMgr.setTriggerMode(false);
            mBcMgr.setSoundMode(true);
            mBcMgr.barcodeOpen();
            buttonScan.setVisibility(View.VISIBLE);
        }
        // The capture manager resumes the camera preview here, after the hardware scanner setup.
        capture.onResume();
        if (getApplicationContext() != null) {
            // Registered on every resume and removed on every pause, so completion broadcasts are
            // only handled while the screen is in the foreground.
            getApplicationContext().registerReceiver(onDownloadComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets the capture manager save its own state into the same bundle it reads in onCreate.
        capture.onSaveInstanceState(outState);
    }

    /**
     * A null or empty message leaves the previous text on screen, while the progress bar is always
     * shown or hidden according to the flag.
     */
    private void setMessage(String s, boolean showProgress) {
        if (!TextUtils.isEmpty(s)) {
            messagetext.setVisibility(View.VISIBLE);
            messagetext.setText(s);
        }
        if (showProgress) {
            progressBarbarcode.setVisibility(View.VISIBLE);
        } else {
            progressBarbarcode.setVisibility(View.GONE);
        }
    }

    private void startDownload() {
        Log.i(TAG, "startDownload: ");
        // Can be reached from the network receiver, so it returns quietly if no payload has been
        // parsed yet.
        if (details == null) {
            return;
        }
        Log.i(TAG1, "parseString: ");
        editText.setVisibility(View.GONE);
        int code = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);

        // While Play services reports that it is updating, the screen offers only a dialog whose
        // button closes it; no download is attempted.
        if (code == ConnectionResult.SERVICE_UPDATING) {
            CommonDialogUtils.getAlertDialogWithOneButton(this, getString(R.string.gmsupdatingerror), "okay", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            }).show();
        } else {
            if (isNetworkAvailable(this)) {
                // The flag is raised before the task is queued so a connectivity broadcast
                // arriving meanwhile does not start another task.
                DownloadInProgress = true;
                downloadTask task = new downloadTask(this);
                task.execute(details);
            } else {
                // Without an active connected network the user gets a dialog that closes the
                // screen.
                mAlertDialog = CommonDialogUtils.showNetworkUnavailableMessage(BarcodeScanActivity.this, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
            }
        }
    }

    public boolean checkOnlineState() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();

        if (networkInfo == null || !networkInfo.isConnectedOrConnecting()) {
            return false;
        }
        boolean isConnected = false;
        try {
            isConnected = InetAddress.getByName("www.google.com").isReachable(1000);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        if (isConnected) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * Runs the package download off the main thread. Its String result is a status code: "ftp"
     * means success for either transport, "ERROR" means a failed download or rejected file name,
     * and anything else is an exception message.
     */
    class downloadTask extends AsyncTask<ScanDetails, Integer, String> {
        private File local;
        private long RemoteFileLength;
        Context mContext;
        /**
         * Chosen in doInBackground and read back in onPostExecute to decide which extras the
         * completion broadcast carries.
         */
        Boolean IsStagingAPP = false;

        public downloadTask(Context mContext) {
            this.mContext = mContext;
        }

        /**
         * Resolves the name against the public Downloads directory and accepts it only if the
         * canonical result lies strictly inside it; a name such as "../x.apk" resolves to the
         * parent directory and is rejected.
         */
        private boolean isInDownloadsDirectory(String name) throws IOException {
            File base = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            String basePath = base.getCanonicalPath();
            String childPath = new File(base, String.valueOf(name)).getCanonicalPath();
            return childPath.startsWith(basePath + File.separator);
        }

        private boolean IsStagingUpdateAvailable(String SFtpAPKVersion) {
            boolean update = true;
            SFtpAPKVersion = SFtpAPKVersion.toLowerCase();
            if (SFtpAPKVersion.contains("test")) {
                return true;
            } else {
                int compare = compareVersions(SFtpAPKVersion, "3.8.0");
                Log.i(TAG, "IsStagingUpdateAvailable: " + compare);
                if (compare <= 0) {
                    update = false;
                } else {
                    update = true;
                }
            }
            return update;
        }

        /**
         * Compares dot-separated numeric parts left to right, so "3.10" against "3.8.0" gives 1
         * because 10 > 8; when one version is a prefix of the other the longer one is greater, so
         * "3.8" against "3.8.0" gives -1. A non-numeric part throws NumberFormatException.
         */
        public int compareVersions(String fstVersion, String sndVersion) {
            String[] fstVersionNumbers = fstVersion.split("\\.");
            String[] sndVersionNumbers = sndVersion.split("\\.");

            int fstLength = fstVersionNumbers.length, sndLength = sndVersionNumbers.length;
            int minLength = Math.min(fstLength, sndLength);

            for (int i = 0; i < minLength; ++i) {
                int fstVersionPart = Integer.parseInt(fstVersionNumbers[i]);
                int sndVersionPart = Integer.parseInt(sndVersionNumbers[i]);
                int versionPartCompareResult = Integer.compare(fstVersionPart, sndVersionPart);

                if (versionPartCompareResult != 0)
                    return versionPartCompareResult;
            }

            return Integer.compare(fstLength, sndLength);
        }

        /**
         * Returns the result of retrieveFile. Any exception in connecting, logging in or
         * transferring is printed and turns into false, while the finally block always logs out
         * and disconnects.
         */
        private Boolean downloadAndSaveFile(final String server, final int portNumber, final String user, final String password, final String filename, final File localFile) throws IOException {
            FTPClient ftp = null;
            try {
                ftp = new FTPClient();
                ftp.setConnectTimeout(5000);
                ftp.connect(server, portNumber);
                Log.d(LOG_TAG, "Connected. Reply: " + ftp.getReplyString());

                ftp.login(user, password);
                Log.d(LOG_TAG, "Logged in");
                // Binary mode keeps the APK bytes unchanged; passive mode has the client open the
                // data connection, and the working directory is reset to the root so the given
                // path is taken from there.
                ftp.setFileType(FTP.BINARY_FILE_TYPE);
                Log.d(LOG_TAG, "Downloading");
                ftp.enterLocalPassiveMode();
                ftp.changeWorkingDirectory("/");
                OutputStream outputStream = null;
                boolean success = false;
                try {
                    outputStream = new BufferedOutputStream(new FileOutputStream(localFile));
                    success = ftp.retrieveFile(filename, outputStream);
                } finally {
                    if (outputStream != null) {
                        outputStream.close();
                    }
                }
                return success;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (ftp != null) {
                    ftp.logout();
                    ftp.disconnect();
                }
            }
            return false;
        }

        private Boolean downloadAndSaveFile(String url, String filename) {
            if (mContext != null) {
                DownloadManager downloadManager = (DownloadManager) mContext
                        .getSystemService(Context.DOWNLOAD_SERVICE);
                Uri Download_Uri = Uri.parse(url);
                DownloadManager.Request request = new DownloadManager.Request(Download_Uri);

                //Restrict the types of networks over which this download may proceed.
                request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
                //Set the title of this download, to be displayed in notifications (if enabled).
                request.setTitle("App Download");
                //Set a description of this download, to be displayed in notifications (if enabled)
                request.setDescription("Android Data download using DownloadManager.");
                request.allowScanningByMediaScanner();// if you want to be available from media players
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                //Save the file into the public Downloads directory
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, filename);
                request.setMimeType("*/*");
                downloadID = downloadManager.enqueue(request);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setMessage("Downloading please Wait....", true);
                    }
                });

            }
            return true;
        }

        @Override
        protected String doInBackground(ScanDetails... scanDetails) {
            // Starts as Downloads/<agent name>; only its parent directory is reused once the real
            // package name is known.
            local = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS + File.separator + scanDetails[0].getPayLoad().getAgentPackagePayload().getName());
            Boolean res = true;
            try {
                String hostname = scanDetails[0].getPayLoad().getRelayServerPayLoad().getHostname();
                Integer port = scanDetails[0].getPayLoad().getRelayServerPayLoad().getPort();
                String username = scanDetails[0].getPayLoad().getRelayServerPayLoad().getName();
                String password = scanDetails[0].getPayLoad().getRelayServerPayLoad().getPassword();
                String path = scanDetails[0].getPayLoad().getRelayServerPayLoad().getPath();
                String package_path;
                String package_name;
                // The staging package replaces the agent only when the payload has one and its
                // version passes IsStagingUpdateAvailable; otherwise the agent package is fetched.
                if (scanDetails[0].getPayLoad().getStagingPackagePayload() != null && IsStagingUpdateAvailable(scanDetails[0].getPayLoad().getStagingPackagePayload().getVersion())) {
                    IsStagingAPP = true;
                    package_name = scanDetails[0].getPayLoad().getStagingPackagePayload().getName();
                    package_path = scanDetails[0].getPayLoad().getStagingPackagePayload().getAccessPath();
                } else {
                    IsStagingAPP = false;
                    package_name = scanDetails[0].getPayLoad().getAgentPackagePayload().getName();
                    package_path = scanDetails[0].getPayLoad().getAgentPackagePayload().getAccessPath();
                }
                local = new File(local.getParentFile(), package_name);
                // Both the agent name and the chosen name must stay inside Downloads, or the task
                // ends with "ERROR" before anything is deleted or written.
                if (!isInDownloadsDirectory(scanDetails[0].getPayLoad().getAgentPackagePayload().getName())
                        || !isInDownloadsDirectory(package_name)) {
                    return "ERROR";
                }
                SharedPreferences shredPreferences = getSharedPreferences("preference", MODE_PRIVATE);
                SharedPreferences.Editor editor = shredPreferences.edit();
                // The staging flag and file name are kept in preferences so onDownloadComplete can
                // rebuild the broadcast after a DownloadManager transfer.
                editor.putBoolean("isstagingapp", IsStagingAPP);
                editor.putString("AgentName", package_name);
                editor.commit();
                // Any older file with the same name is deleted before the new one is written.
                CommonUtils.deleteAPKFile(package_name);
                if (package_path.startsWith("http://")) {
                    res = CommonUtils.useHttpDownload(package_path, package_name);
                } else {
                    res = downloadAndSaveFile(hostname, port, username, password, path + File.separator + package_path + File.separator + package_name, local);
                }
                if (!res) {
                    return "ERROR";
                }
            } catch (Exception e1) {
                e1.printStackTrace();
                // Exceptions, including the version parse and any thrown from the FTP cleanup,
                // come back as their message text, which onPostExecute matches.
                return e1.getLocalizedMessage();
            }
            return "ftp";
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (s.equals("ftp")) {
                DownloadInProgress = false;
            }
            // This progress text is overwritten by the failure message below whenever the result
            // is not "ftp".
            setMessage("BOS EMM Agent Downloaded Processing...", true);
            // A result with exactly this connection message text gets a dialog that closes the
            // screen instead of the retry hint.
            if (s.equalsIgnoreCase("Connection is not open")) {
                Log.i(TAG, "onPostExecute: ");
                CommonDialogUtils.getAlertDialogWithOneButton(BarcodeScanActivity.this, "Connection Timed Out. Please check your Internet Connnection", "okay", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }).create().show();
            } else {
                if (!s.equals("ftp")) {
                    setMessage("BOS EMM Agent Downloaded Failed :Try again!!", false);
                } else {
                    // The completion intent is always sent on success; only a staging download
                    // adds the flag and the file URI so the receiver knows which file to use.
                    Intent completeIntent = new Intent("com.mivivik.bosemmstaging.downlaod_complete");
                    if (IsStagingAPP) {
                        completeIntent.putExtra("IsStagingAPP", IsStagingAPP);
                        completeIntent.putExtra(Constants.localFile, local.toURI().toString());
                    }
                    // finish() only schedules the activity's end, so the broadcast after it is
                    // still sent from a valid context.
                    finish();
                    sendBroadcast(completeIntent);
                }
                Log.i(TAG1, "onPostExecute: finished. " + s);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before doInBackground, so it can update the message view.
            setMessage("Downloading BOS EMM", true);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            Log.i(TAG1, "onProgressUpdate: " + (int) (local.length() / RemoteFileLength * 100));
            if (IsStagingAPP) {
                setMessage("Update available.. Downloading BOS Emm Staging app", true);
            }
        }
    }

    /**
     * Listens for Wi-Fi network state after configureWifi applied a profile. When the network
     * reports connected it waits a second and checks that an active connection exists before
     * starting the download.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
                Log.i(TAG, "onReceive: ");
                NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                if (networkInfo.isConnected()) {
                    Log.i(TAG, "onReceive:  Barcode and connected");
                    // We are connected to a network
                    Handler handler = new Handler();
                    int delay = 1000; //milliseconds
                    handler.postDelayed(new Runnable() {
                        private int Counter;

                        private void update_counter() {
                            this.Counter++;
                        }

                        public void run() {
                            if (isNetworkAvailable(context)) {
                                if (!DownloadInProgress) {
                                    startDownload();
                                }
                            } else {
                                // The counter starts at 0 and reposts while it is at most 10, so
                                // up to eleven retries a second apart follow the first check,
                                // about twelve seconds in all, before the timeout dialog appears.
                                if (Counter <= 10) {
                                    Log.i(TAG, "run: waiting");
                                    update_counter();
                                    handler.postDelayed(this, delay);
                                } else {
                                    CommonDialogUtils.getAlertDialogWithOneButton(context, "Connection Timed Out. Please check your wifi configration", "okay", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            finish();
                                        }
                                    }).create().show();
                                }
                            }
                        }
                    }, delay);
                }
            }
        }
    };

    /**
     * Reports true only when an active network exists and is connected; with no active network it
     * returns false.
     */
    public boolean isNetworkAvailable(final Context context) {
        final ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(CONNECTIVITY_SERVICE);
        final NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null ? activeNetworkInfo.isConnected() : false;
    }

    /**
     * Copies each known key from the profile JSON into a WifiProfile only when it is present and
     * not null, then hands the profile to WiFiConfig; the receiver above is registered only after
     * the profile is applied successfully.
     */
    public void configureWifi(String profilestring) {
        setMessage("Connecting to Wifi", true);
        JSONObject jsonObject = new JSONObject();
        WifiProfile profile = null;
        try {
            jsonObject = new JSONObject(profilestring);
            profile = new WifiProfile();
            if (!jsonObject.isNull("ssid")) {
                profile.setSsid(jsonObject.getString("ssid"));
            }
            if (!jsonObject.isNull("type")) {
                profile.setType(WifiProfile.Type.getByValue(jsonObject.getString("type")));
            }
            if (!jsonObject.isNull("password")) {
                profile.setPassword(jsonObject.getString("password"));
            }

            if (!jsonObject.isNull("eap")) {
                profile.setEapMethod(WifiProfile.EAPMethod.getByValue(jsonObject.getString("eap")));
            }
            if (!jsonObject.isNull("phase2")) {
                profile.setPhase2(WifiProfile.Phase2.getByValue(jsonObject.getString("phase2")));
            }

            if (!jsonObject.isNull("provisioning")) {
                profile.setProvisioning(jsonObject.getInt("provisioning"));
            }
            if (!jsonObject.isNull("identity")) {
                profile.setIdentity(jsonObject.getString("identity"));
            }
            if (!jsonObject.isNull("anonymousIdentity")) {
                profile.setAnonymousIdentity(jsonObject.getString("anonymousIdentity"));
            }

            if (!jsonObject.isNull("cacert")) {
                profile.setCaCert(jsonObject.getString("cacert"));
            }

            if (!jsonObject.isNull("cacertName")) {
                profile.setCaCertName(jsonObject.getString("cacertName"));
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        new WiFiConfig(getApplicationContext()).setWifiConfig(profile, new WifiConfigCreationListener() {
            @Override
            public void onCreateWifiConfig(boolean result) {
                if (result) {
                    Log.i(TAG, "onCreateWifiConfig: wifi added");
                    IntentFilter filter = new IntentFilter();
                    filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
                    registerReceiver(broadcastReceiver, filter);
                } else {
                    // If the profile could not be applied, the user gets the network-unavailable
                    // dialog, which closes the screen.
                    CommonDialogUtils.showNetworkUnavailableMessage(BarcodeScanActivity.this, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    });
                }
            }
        });
    }

    /**
     * Receives DownloadManager completion broadcasts for any download while this screen is
     * resumed, looks up the status of the request stored in downloadID, and acts only when the
     * broadcast's id matches that request.
     */
    private BroadcastReceiver onDownloadComplete = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {
            long referenceId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            DownloadInProgress = false;
            // Starts as true, so a query that returns no row is not treated as a failure; only a
            // row whose status is not successful is.
            boolean successful = true;
            DownloadManager.Query q = new DownloadManager.Query();
            q.setFilterById(downloadID);

            Cursor c = ((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE)).query(q);

            if (c.moveToFirst()) {
                int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
                successful = (status == DownloadManager.STATUS_SUCCESSFUL);
            }
            // The cursor is closed before any view or broadcast work so it is released on every
            // path.
            c.close();

            if (!successful) {
                setMessage("Download failed.Retry!!", false);
            }

            if ((downloadID == referenceId) && (context != null) && successful) {
                setMessage("Download completed", false);
                Intent completeIntent = new Intent("com.mivivik.bosemmstaging.downlaod_complete");
                SharedPreferences shredPreferences = getSharedPreferences("preference", MODE_PRIVATE);
                Boolean IsStagingAPP = shredPreferences.getBoolean("isstagingapp", false);
                // Falls back to "agent.apk" if the task never stored a name; the staging path is
                // rebuilt under the public Downloads directory from this name.
                String AgentName = shredPreferences.getString("AgentName", "agent.apk");
                if (IsStagingAPP) {
                    completeIntent.putExtra("IsStagingAPP", IsStagingAPP);
                    String apkPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath() + File.separator + AgentName;
                    completeIntent.putExtra(Constants.localFile, apkPath);
                }
                finish();
                sendBroadcast(completeIntent);
            }

        }
    };

    @Override
    public void onBarcodeData(int symbology, String data) {
        Log.i(TAG, "onBarcodeData: received");
        if (data != null && data.length() > 0) {
            buttonScan.setVisibility(View.GONE);
            parseString(decryptString(data));
        }
    }

    @Override
    public void onBarcodeGetSoundMode(int mode) {

    }

    @Override
    public void onBarcodeGetTriggerMode(int mode) {

    }

    @Override
    public void onError(int cmd, int reason) {

    }

    @Override
    public void onSuccess(int cmd) {

    }

    @Override
    public void onFailed(int cmd) {

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Undoes the listener registration made in onResume; on devices without the service mBcMgr
        // stays null and nothing is done.
        if (mBcMgr != null) {
            mBcMgr.unregisterListener(this);
        }
    }
}

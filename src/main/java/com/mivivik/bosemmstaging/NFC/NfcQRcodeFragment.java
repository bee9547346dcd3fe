/*
 * Fetches an agent APK from a URL, checks who signed it, and hands the result to the host
 * activity. The URL can come from the fragment's arguments, a scanned QR code or barcode, the
 * clipboard, or a URL typed into a text field. The argument URL is downloaded right away by an
 * AsyncTask. The other sources are queued with DownloadManager, and a receiver registered in
 * onResume and unregistered in onPause handles their completion. Both download paths save to
 * Downloads/agent.apk, hash the file's first signing certificate with SHA-256, compare that hash
 * with a stored value, and on a match send the URL and checksum as JSON to
 * OnQRcodeScannedListener. HttpAgentUrl and downloadID are shared between the input handlers and
 * these completion paths.
 */
package com.mivivik.bosemmstaging.NFC;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.mivivik.bosemmstaging.R;
import com.mivivik.bosemmstaging.Utils.CommonUtils;
import com.google.zxing.ResultPoint;
import com.google.zxing.client.android.BeepManager;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.CaptureManager;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NfcQRcodeFragment extends Fragment {
    private static final String TAG = "NfcQRcodeFragment";
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String SHA256_TYPE = "SHA-256";
    /**
     * Stays -1 until ProcessURl queues a download; the receiver compares broadcast ids against it.
     */
    private long downloadID = -1;

    private String mParam1;
    private String mParam2;

    private Context mContext;
    private TextView messageView;
    private ProgressBar progressBar;
    private CaptureManager capture;
    private DecoratedBarcodeView barcodeScannerView;
    Button buttonscan;
    Bundle instant;
    private OnQRcodeScannedListener mListener;
    private ClipboardManager.OnPrimaryClipChangedListener clipListener;

    /**
     * Holds the last URL taken from any input source; it is the "url" value reported to the
     * listener.
     */
    private String HttpAgentUrl;


    private String NdeviceChecksum = "u5cZPrdxxeg00D26Ge9DoqhoBM2gXcX7YSjr5NXM8Cg";
    /**
     * checkAPKOSVersion compares the Base64 signature hash against this value.
     */
    private String PdeviceChecksum = "l2yi0kp45aNjnhn1RblkVxVCuw6S8X1CXnNXmf24gH8";




    /**
     * Fires for any DownloadManager completion. The status is looked up by this fragment's own
     * downloadID, but the check-and-report step runs only when the broadcast's id matches it. The
     * APK is deleted at the end of every broadcast, after the listener has been called.
     */
    private BroadcastReceiver onDownloadComplete = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);

            // getting the download status..
            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(downloadID);
            Cursor c = ((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE)).query(query);
            boolean failed = false;

            // If no row matches the id, failed stays false and no failure message is shown.
            if (c.moveToFirst()) {
                int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));




                if (status != DownloadManager.STATUS_SUCCESSFUL) {
                     failed = true;
                    Toast.makeText(mContext, "Download Failed", Toast.LENGTH_SHORT).show();
                    setmessage("Agent Download failed: Try again!!",false);
                }
            }
            c.close();

            if (downloadID == id) {
                // A detached fragment (mContext null) or a failed status skips the signature
                // check.
                if (mContext != null && failed == false) {
                    setmessage("Download completed", false);
                    // createCheckSum returns null when the archive cannot be parsed, and a null
                    // checksum fails checkAPKOSVersion.
                    String checksum = createCheckSum();
                    Log.i(TAG, "onReceive: " + checksum);
                    if (!checkAPKOSVersion(checksum)) {
                        setmessage("FAILED: This staging app supports only P Agent",false);
                    } else {
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("url", HttpAgentUrl);
                            jsonObject.put("checksum", checksum);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        //DO call back to parent activity with dependensies.
                        mListener.onQRcodeScanned(jsonObject.toString());
                    }
                }
            }
            // delete file
            deleteAPKFile();
        }
    };

    /**
     * Handler() binds to the looper of the thread that creates the fragment; barcode results are
     * posted to it.
     */
    Handler handler = new Handler();

    /**
     * Queues the download of Url into Downloads/agent.apk and stores the returned id for the
     * receiver. It does nothing when the fragment is detached.
     */
    private void ProcessURl(String Url) {
        if (mContext != null) {
            DownloadManager downloadManager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
            Uri uri = Uri.parse(Url);
            DownloadManager.Request request = new DownloadManager.Request(uri);
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
            request.setTitle("App Download");
            request.setDescription("Android Data download using DownloadManager.");
            request.allowScanningByMediaScanner();
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            // Removes any earlier agent.apk, so the new download gets the fixed name that
            // createCheckSum and deleteAPKFile read.
            deleteAPKFile();
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "agent.apk");
            request.setMimeType("*/*");
            downloadID = downloadManager.enqueue(request);
            setmessage("Downloading please Wait....",true);
        }
    }

    /**
     * Set by the scan button; gates the capture calls in onDestroy, onRequestPermissionsResult and
     * onSaveInstanceState.
     */
    boolean scanclicked = false;

    /**
     * Fragment BarCode Capture BarcodeCallback
     */
    private BarcodeCallback callback = new BarcodeCallback() {
        @Override
        public void barcodeResult(final BarcodeResult result) {
            // Pausing keeps the camera from decoding again while this result is handled.
            barcodeScannerView.pause();

            BeepManager beepManager = new BeepManager(getActivity());
            beepManager.playBeepSoundAndVibrate();
            handler.post(new Runnable() {
                             @Override
                             public void run() {
                                 barcodeScannerView.pause();
                                 Log.e("result", result.toString());

                                 // The result's string form must be a non-empty valid URL.
                                 // Otherwise scanning resumes, and decodeSingle is armed again
                                 // because it stops after one result.
                                 if (TextUtils.isEmpty(result.toString()) || !URLUtil.isValidUrl(result.toString())) {

                                     setmessage("Invalid barcode/QRcode please scan it again", false);
                                     // Resume scanning
                                     barcodeScannerView.resume();
                                     barcodeScannerView.decodeSingle(callback);
                                 } else {
                                     HttpAgentUrl = result.toString();
                                     ProcessURl(result.toString());
                                 }

                             }
                         }
            );
        }

        // Candidate points are ignored; only complete results are handled.
        @Override
        public void possibleResultPoints(List<ResultPoint> resultPoints) {

        }
    };


    /**
     * SHA-256 Hash ver.
     */
    private byte[] computeHashOfByteArray(byte[] content) throws NoSuchAlgorithmException {
        // Returns the 32-byte SHA-256 digest of the whole array.
        MessageDigest digest = MessageDigest.getInstance(SHA256_TYPE);
        digest.update(content, 0, content.length);
        byte[] hash = digest.digest();
        return hash;
    }

    /**
     * Hashes the file in 256-byte chunks until read returns -1. For example, a 600-byte file is
     * read as 256, 256 and 88 bytes. Returns null if the algorithm is unknown or any read fails.
     */
    private byte[] computeHashOfFile(String fileName, String algorithm) {
        MessageDigest digest = null;
        try {
            digest = java.security.MessageDigest.getInstance(algorithm);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }
        FileInputStream inputStream = null;
        byte[] hash = null;
        try {
            inputStream = new FileInputStream(fileName);
            byte[] bytes = new byte[256];
            int numOfBytes = 0;
            while (numOfBytes != -1) {
                numOfBytes = inputStream.read(bytes);
                if (numOfBytes > 0) {
                    digest.update(bytes, 0, numOfBytes);
                }
            }

            hash = digest.digest();

        } catch (IOException ex) {
            // read failure: no hash is returned
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                }
            }
        }
        return hash;
    }

    /**
     * Parses the archive's signing certificates and returns one SHA-256 hash per certificate, in
     * array order. Returns null if the archive cannot be parsed or hashing fails, and an empty
     * list when the fragment is detached.
     */
    private List<byte[]> computeHashesOfAllSignatures(String path) {
        List<byte[]> signatureHashes = new LinkedList<>();

        if (mContext != null) {
            PackageManager pm = mContext.getPackageManager();
            PackageInfo packageInfo = pm.getPackageArchiveInfo(path, PackageManager.GET_SIGNATURES);
            if (packageInfo == null)
                return null;

            Signature[] signatures = packageInfo.signatures;
            try {
                for (Signature signature : signatures) {
                    signatureHashes.add(computeHashOfByteArray(signature.toByteArray()));
                }
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
                return null;
            }
        }
        return signatureHashes;
    }

    /**
     * Only the first certificate's hash counts. A null or empty list gives a null checksum.
     */
    private String createCheckSum() {
        String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath();
        String filename = "agent.apk";
        List<byte[]> signatureHashes = computeHashesOfAllSignatures(path + File.separator + filename);
        if (signatureHashes == null || signatureHashes.isEmpty())
            return null;
        String checksum = byteArrayToString(signatureHashes.get(0));
        Log.i(TAG, "createCheckSum: " + checksum);
        return checksum;
    }

    /**
     * Hashes the whole agent.apk file rather than its certificate, using the same Base64 form.
     */
    private String createFileCheckSum() {
        String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath();
        String filename = "agent.apk";
        byte[] fileHash = computeHashOfFile(path + File.separator + filename, "SHA-256");
        String checksum = byteArrayToString(fileHash);
        return checksum;
    }

    /**
     * String.equals(null) is false, so a missing checksum is rejected.
     */
    private Boolean checkAPKOSVersion(String checksum) {
        if (PdeviceChecksum.equals(checksum)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Removes the downloaded agent.apk at the fixed Downloads path, if it exists.
     */
    private void deleteAPKFile() {
        String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath();
        String filename = "agent.apk";
        String fileName = path + File.separator + filename;
        File file = new File(fileName);
        if (file.exists()) {
            file.delete();
        }
    }

    public NfcQRcodeFragment() {
        // Required empty public constructor
    }

    /**
     * No arguments are set here, but onCreateView reads "httpurl" from getArguments(), so callers
     * must supply that bundle.
     */
    public static NfcQRcodeFragment newInstance() {
        NfcQRcodeFragment fragment = new NfcQRcodeFragment();
        return fragment;
    }

    /**
     * Always makes the message view visible. An empty Message keeps the current text, and
     * isLoading shows or hides the progress bar.
     */
    private void setmessage(String Message,boolean isLoading)
    {
        if (messageView.getVisibility() != View.VISIBLE)
            messageView.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(Message) && messageView != null) {
            messageView.setText(Message);
        }
        if(isLoading)
        {
            progressBar.setVisibility(View.VISIBLE);
        }else {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Encodes bytes as URL-safe Base64 with no padding and no line breaks, so a 32-byte digest
     * becomes 43 characters.
     */
    public String byteArrayToString(byte[] data) {
        return android.util.Base64.encodeToString(data,android.util.Base64.URL_SAFE|android.util.Base64.NO_PADDING|android.util.Base64.NO_WRAP);
    }


    /**
     * The host activity must implement OnQRcodeScannedListener; any other host fails here with a
     * RuntimeException.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        if (context instanceof OnQRcodeScannedListener) {
            mListener = (OnQRcodeScannedListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnQRcodeScannedListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_nfc_qrcode, container, false);
        final Button buttonenterurl = view.findViewById(R.id.buttonenterurl);
        final EditText editTexturl = view.findViewById(R.id.editTexturl);
        final Button buttonnext = view.findViewById(R.id.buttonnext);
        buttonscan = view.findViewById(R.id.buttonscan);
        messageView = view.findViewById(R.id.tvmessage);
        // The message view, progress bar, URL field, next button and scanner all start hidden;
        // setmessage then shows an empty message view.
        messageView.setVisibility(View.GONE);
        progressBar = view.findViewById(R.id.pg1);
        progressBar.setVisibility(View.GONE);
        editTexturl.setVisibility(View.GONE);
        buttonnext.setVisibility(View.GONE);
        setmessage("",false);

        instant = savedInstanceState;
        barcodeScannerView = view.findViewById(R.id.zxing_barcode_scanner);
        barcodeScannerView.setVisibility(View.GONE);

        // Shows the scanner and, on the first click only, registers a clipboard listener that
        // treats copied text as the agent URL.
        buttonscan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scanclicked = true;
                buttonenterurl.setVisibility(View.GONE);
                barcodeScannerView.setVisibility(View.VISIBLE);
                setmessage("Please scan the Barcode",false);

                final ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);

                // Later clicks return here, so only one clipboard listener is ever added.
                if (clipListener != null)
                    return;
                clipListener = new ClipboardManager.OnPrimaryClipChangedListener() {
                    public void onPrimaryClipChanged() {
                        if (clipboard.getPrimaryClip().getItemCount() > 0) {
                            CharSequence text = clipboard.getPrimaryClip().getItemAt(0).getText();
                            String url = text == null ? "" : text.toString();
                            // The copied text is stored as HttpAgentUrl even if it then fails URL
                            // validation.
                            HttpAgentUrl = url;
                            if (TextUtils.isEmpty(url) || !URLUtil.isValidUrl(url)) {
                                if (mContext != null)
                                    Toast.makeText(mContext, "Invalid QR code", Toast.LENGTH_SHORT).show();
                            } else {
                                ProcessURl(url);
                            }
                        }
                    }
                };
                clipboard.addPrimaryClipChangedListener(clipListener);
            }
        });
        // Swaps the scan button for the URL field and the next button.
        buttonenterurl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buttonscan.setVisibility(View.GONE);
                editTexturl.setVisibility(View.VISIBLE);
                buttonnext.setVisibility(View.VISIBLE);
                setmessage("Please Enter the URL....",false);
            }
        });
        // Accepts the typed text only if it is a non-empty valid URL, then queues its download.
        buttonnext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String Url = editTexturl.getText().toString();
                if (TextUtils.isEmpty(Url) || !URLUtil.isValidUrl(Url)) {
                    if (mContext != null)
                        Toast.makeText(mContext, "Invalid URL please check.", Toast.LENGTH_SHORT).show();
                } else {
                    editTexturl.setVisibility(View.GONE);
                    HttpAgentUrl = Url;
                    ProcessURl(Url);
                }
            }
        });

        // The capture manager is created on every view creation because onPause and onResume call
        // it unconditionally. decodeSingle arms the scanner even while it is hidden.
        capture = new CaptureManager(getActivity(), barcodeScannerView);
        capture.initializeFromIntent(getActivity().getIntent(), savedInstanceState);
        barcodeScannerView.decodeSingle(callback);

        // The argument URL is downloaded at once through downloadTask, not DownloadManager, so
        // this path never touches downloadID.
        HttpAgentUrl = getArguments().getString("httpurl");
        setmessage("Downloading please Wait....",true);
        new downloadTask(mContext).execute(HttpAgentUrl);

        return view;
    }


    /**
     * Downloads through CommonUtils.useHttpDownload and, on success, runs the same signature check
     * and listener callback as the receiver. Unlike the receiver, it does not delete agent.apk
     * afterwards.
     */
    class downloadTask extends AsyncTask<String, Integer, String> {

        Boolean IsStagingAPP = false;
        private long RemoteFileLength;
        private File local;
        Context mContext;

        public downloadTask(Context mContext) {
            this.mContext = mContext;
        }

        @Override
        protected String doInBackground(String... sUrl) {
            // Points at the same Downloads/agent.apk path that createCheckSum reads.
            local = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS + File.separator + "agent.apk");

            boolean processSuccessful = CommonUtils.useHttpDownload(sUrl[0], "agent.apk" );
            // The two strings returned here are the only values onPostExecute branches on.
            return processSuccessful ?"SUCCESS" : "ERROR";

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            setmessage("Downloading BOS EMM",true);

        }


        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The listener is cleared in onDetach, so results arriving after detachment are
            // dropped.
            if (mListener == null)
                return;
            if(result.equals("SUCCESS"))
            {
                setmessage("BOS EMM Agent Downloaded Processing...",true);
            }
            if (result.equals("ERROR")) {
                setmessage("BOS EMM Agent Downloaded Failed :Try again!!",false);
            } else if(result.equals("SUCCESS"))
            {
                String checksum = createCheckSum();
                Log.i(TAG, "onReceive: " + checksum);
                if (!checkAPKOSVersion(checksum)) {
                    setmessage("FAILED: This staging app supports only P Agent",false);
                } else {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("url", HttpAgentUrl);
                        jsonObject.put("checksum", checksum);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    //DO call back to parent activity with dependensies.
                    mListener.onQRcodeScanned(jsonObject.toString());
                }
            }
            Log.i(TAG, "onPostExecute: finished. " + result);

        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);

            Log.i(TAG, "onProgressUpdate: " + (int) ((local.length() / RemoteFileLength) * 100));

        }
    }


    /**
     * capture.onDestroy runs only after a scan was started. The clipboard listener is removed so
     * it stops queuing downloads.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (scanclicked)
            capture.onDestroy();
        if (clipListener != null)
            ((ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE)).removePrimaryClipChangedListener(clipListener);
    }

    /**
     * Clearing these makes ProcessURl and the receiver's success path do nothing after detachment.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        mContext = null;
        mListener = null;
    }

    /**
     * Pairs with the registration in onResume; completion broadcasts that arrive while the
     * fragment is paused never reach it.
     */
    @Override
    public void onPause() {
        super.onPause();
        capture.onPause();
        if (mContext != null)
            mContext.unregisterReceiver(onDownloadComplete);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (scanclicked)
            capture.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();
        capture.onResume();
        if (mContext != null)
            mContext.registerReceiver(onDownloadComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (scanclicked)
            capture.onSaveInstanceState(outState);
    }


    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnQRcodeScannedListener {
        /**
         * response is a JSON string holding "url" and "checksum".
         */
        void onQRcodeScanned(String response);
    }
}

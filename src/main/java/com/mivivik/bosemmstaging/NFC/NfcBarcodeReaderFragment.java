/*
 * Reads an encrypted login code, either from the camera through ZXing's DecoratedBarcodeView or
 * from text entered in an EditText, decrypts it, and passes the plaintext to the listener set by
 * SetbarcodeScanListener. onCreateView also tries to switch NFC on through reflection, shows the
 * "textmessage" argument as a prompt, and creates a CaptureManager. The fragment forwards its
 * lifecycle and permission callbacks to that CaptureManager. Camera decoding is single-shot: each
 * result pauses the view, beeps, reports, then re-arms decodeSingle.
 */
package com.mivivik.bosemmstaging.NFC;

import android.app.Activity;
import android.content.Context;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.mivivik.bosemmstaging.R;
import com.google.zxing.ResultPoint;
import com.google.zxing.client.android.BeepManager;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.CaptureManager;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import java.lang.reflect.Method;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class NfcBarcodeReaderFragment extends Fragment {

    TextView textmessage;
    private CaptureManager capture;
    private DecoratedBarcodeView barcodeScannerView;
    OnBarcodeScanListener listener;
    /**
     * Receives every decoded result and must be set through SetbarcodeScanListener before a scan
     * arrives; the field set in onAttach is not the one reporting uses.
     */
    private OnBarcodeScanListener mCallback;

    public interface OnBarcodeScanListener {
        public void onbarcodeScanned(String barcodeInfo);
    }

    private NfcAdapter m_nfcAdapter;
    private Method mthEnable;

    /**
     * Bound to the looper of the thread that creates the fragment, where the report below runs.
     */
    Handler handler =new Handler();

    /***
     * This class implement callback functionality for Scan QRCode
     */
    private BarcodeCallback callback =new BarcodeCallback() {
        @Override
        public void barcodeResult(final BarcodeResult result) {

            // Pausing stops further decodes while this result is handled.
            barcodeScannerView.pause();
            final BeepManager beepManager =new BeepManager(getActivity());
            beepManager.playBeepSoundAndVibrate();

            // Reporting is posted, so the listener, which may replace this fragment, runs after
            // the scanner callback has returned; afterwards the view resumes and waits for the
            // next single decode.
            handler.post(new Runnable() {
                @Override
                public void run() {

                    barcodeScannerView.pause();

                    Log.e("result", result.toString());
                    // Reports null when decryption fails.
                    mCallback.onbarcodeScanned(decryptString(result.toString()));

                    barcodeScannerView.resume();
                    barcodeScannerView.decodeSingle(callback);
                }
            });

        }

        @Override
        public void possibleResultPoints(List<ResultPoint> resultPoints) {

        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // capture is created in onCreateView, so these forwards expect the view to have been
        // created first.
        capture.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        capture.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        capture.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();
        capture.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        capture.onSaveInstanceState(outState);
    }


    /**
     * Base64-decodes the text, decrypts it with AES using the built-in key and the provider's
     * default mode and padding, and returns the UTF-8 plaintext; any failure, such as bad Base64,
     * padding or key, is logged and yields null.
     */
    private String decryptString(String value) {
        try {
            byte[] keyStr = "YOUR_AES_KEY_16B".getBytes();
            SecretKeySpec key = new SecretKeySpec(keyStr, "AES");

            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.DECRYPT_MODE, key);

            byte[] decodedValue = Base64.decode(value, Base64.DEFAULT);
            byte[] decryptedVal = cipher.doFinal(decodedValue);
            String decryptedValue = new String(decryptedVal, "UTF-8");
            return decryptedValue;
        } catch (Exception e) {
            e.printStackTrace();

        }
        return null;
    }

    public static Fragment newInstance() {
        return new NfcBarcodeReaderFragment();

    }

    public void SetbarcodeScanListener(Activity activity)
    {
        // Throws ClassCastException if the activity does not implement the interface.
        mCallback=(OnBarcodeScanListener)activity;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnBarcodeScanListener) {
            listener = (OnBarcodeScanListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnQRcodeScannedListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        //get the nfc adapter to enable the nfc on device
        m_nfcAdapter = NfcAdapter.getDefaultAdapter(getActivity());

        try {
            // Looks up a public no-argument enable method on the adapter's runtime class and calls
            // it; any failure, including a null adapter on a device without NFC, is only logged.
            Class<?> nfcManager = Class.forName(m_nfcAdapter.getClass().getName());

            mthEnable = nfcManager.getMethod("enable");
            mthEnable.setAccessible(true);
            mthEnable.invoke(m_nfcAdapter);
        } catch (Exception e) {
            Log.e("NFCBarcode", e.toString());
        }

        // Inflate the layout for this fragment
        View view=inflater.inflate(R.layout.fragment_nfcbarcode, container, false);

        // The prompt comes from the argument bundle that the activity sets before showing this
        // fragment.
        String strMessage=getArguments().getString("textmessage");
        textmessage=(TextView)view.findViewById(R.id.textView2);
        textmessage.setText(strMessage);

        final EditText mEditText=(EditText)view.findViewById(R.id.editTextbarcode);
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

                // Runs on every change, so code typed a character at a time is decrypted and
                // reported at each step, with null for incomplete input, while a single paste
                // reports once.
                final String strBarCode  =mEditText.getText().toString();
                if (strBarCode.length()>0)
                {
                    mCallback.onbarcodeScanned(decryptString(strBarCode));
                }
            }
        });

        barcodeScannerView =(DecoratedBarcodeView)view.findViewById(R.id.zxing_barcode_scanner);

        capture=new CaptureManager(getActivity(), barcodeScannerView);
        // Reads scan options from the activity's intent and any saved state.
        capture.initializeFromIntent(getActivity().getIntent(), savedInstanceState);

        // Arms the first single-shot decode; the callback re-arms it after each result.
        barcodeScannerView.decodeSingle(callback);
        return view;

    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }
}

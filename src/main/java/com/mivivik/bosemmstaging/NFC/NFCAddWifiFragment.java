/*
 * Lets the user pick one of the device's saved Wi-Fi networks, enter its password and hand the
 * chosen WifiConfiguration and password to the hosting activity. onAttach requires the host to
 * implement OnWifiAddedInteractionListener. onCreateView inflates the layout and wires the
 * spinner, show-password checkbox and proceed button in steupViews. onDetach clears the listener,
 * so later clicks are dropped. When the list of saved networks is null, a toast is shown and the
 * host activity is finished.
 */
package com.mivivik.bosemmstaging.NFC;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.mivivik.bosemmstaging.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link NFCAddWifiFragment.OnWifiAddedInteractionListener} interface
 * to handle interaction events.
 */
public class NFCAddWifiFragment extends Fragment  {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private OnWifiAddedInteractionListener mListener;

    private String mParam1;
    private String mParam2;

    public NFCAddWifiFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment NFCAddWifiFragment.
     */
    public static NFCAddWifiFragment newInstance(String param1, String param2) {
        // Stores both values in the arguments bundle, which the framework keeps across fragment
        // recreation; onCreate reads them back.
        NFCAddWifiFragment fragment = new NFCAddWifiFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Fills the spinner with the saved SSIDs with their double quotes removed. On proceed the
     * shown name is matched back to a saved entry by text, not by position. Example: a saved SSID
     * "Office" with quotes is shown as Office and is compared again as "Office" with quotes.
     */
    private void steupViews(View view){
        final Spinner spinner= (Spinner) view.findViewById(R.id.spinner2);
        final EditText editTextpass=(EditText) view.findViewById(R.id.editTextpass);
        CheckBox checkBox=(CheckBox) view.findViewById(R.id.checkBox);
        Button proceed= (Button) view.findViewById(R.id.buttonproceed);
        WifiManager wifiManager = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        final List<WifiConfiguration> wifiConfigurations = wifiManager.getConfiguredNetworks();
        final ArrayList<String> wifis =new ArrayList<>();

        if(wifiConfigurations==null){
            Toast.makeText(getActivity(),"no Wifi added please connect to a wifi",Toast.LENGTH_LONG).show();
            // Finishing the host does not end this method, so onCreateView still returns the view,
            // without any listeners attached.
            getActivity().finish();
        }
        else {
            for (WifiConfiguration item : wifiConfigurations) {
                wifis.add(item.SSID.replace("\"", ""));
            }
            ArrayAdapter arrayAdapter=new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item,wifis);
            arrayAdapter.setDropDownViewResource(R.layout.custom_spinner_dropdown_item);
            spinner.setAdapter(arrayAdapter);

            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        editTextpass.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    } else {
                        editTextpass.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    }
                    // Changing the transformation method is followed by moving the cursor to the
                    // end of the text.
                    editTextpass.setSelection(editTextpass.getText().length());
                }
            });
            proceed.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is bounds-checked against wifis, so a click with no selection
                    // or an empty list returns early.
                    int position = spinner.getSelectedItemPosition();
                    // nothing is selected when no network is configured
                    if (position < 0 || position >= wifis.size())
                        return;
                    String ssid = wifis.get(position);
                    WifiConfiguration wifiConfiguration = null;
                    // The loop does not stop at a match, so when two saved entries share an SSID
                    // the last one is passed on.
                    for (WifiConfiguration item : wifiConfigurations) {
                        // An entry stored without surrounding quotes never matches here, and the
                        // click then does nothing.
                        if (item.SSID.equals("\"" + ssid + "\"")) {
                            wifiConfiguration = item;
                        }

                    }
                    if (wifiConfiguration != null)
                        onButtonPressed(wifiConfiguration,editTextpass.getText().toString());
                }
            });
        }

    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the listener fails with RuntimeException at attach time
        // rather than on the first click.
        if (context instanceof OnWifiAddedInteractionListener) {
            mListener = (OnWifiAddedInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnWifiAddedInteractionListener");
        }
    }

    public void onButtonPressed(WifiConfiguration wifiConfiguration,String password) {
        // Does nothing once onDetach has cleared the listener.
        if (mListener != null) {
            mListener.onWifiAdded(wifiConfiguration,password);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view= inflater.inflate(R.layout.fragment_add_wifi, container, false);
        steupViews(view);
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnWifiAddedInteractionListener {
        void onWifiAdded(WifiConfiguration wifiConfiguration,String password);
    }
}

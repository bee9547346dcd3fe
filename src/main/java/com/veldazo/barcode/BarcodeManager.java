/*
 * Client side of a remote barcode service. Each public control method forwards one call through
 * the service interface, passing back its int result, or logs a failed remote call and returns -1.
 * Each listener is wrapped in a binder transport held in a map keyed by the listener, so the same
 * transport object is handed back to the service on unregister. The transport receives service
 * callbacks on a binder thread, packs their arguments into Message objects and posts them to a
 * Handler. The Handler then calls the matching listener method on the thread whose Looper it was
 * created on.
 */
package com.veldazo.barcode;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;

import java.util.HashMap;

public class BarcodeManager {
    private static final String TAG = "BarcodeManager";
    private static final boolean DEBUG = true;
    private final Context mContext;
    private final IBarcodeManagerService mService;
    /**
     * Maps each registered listener to its single transport; unregisterListener removes from here
     * to find the exact object the service was given. wrapListener and unregisterListener lock on
     * the map itself while reading or changing it.
     */
    private HashMap<BarcodeListener, ListenerTransport> mListeners = new HashMap<BarcodeListener, ListenerTransport> ();
    
    public BarcodeManager(Context ctx, IBarcodeManagerService service) {
        mContext = ctx;
        mService = service;
        if (DEBUG)
            Log.d(TAG, "BarcodeManager Initialize");
    }

    /**
     * Returns the transport already stored for a listener or creates and stores a new one, so two
     * calls with the same listener yield the same object; a null listener gives null and leaves
     * the map unchanged.
     */
    private ListenerTransport wrapListener(BarcodeListener listener) {
        if (listener != null) {
            ListenerTransport transport;
            synchronized (mListeners) {
                transport = mListeners.get(listener);

                if (transport == null) {
                    transport = new ListenerTransport(listener);
                }
                mListeners.put(listener, transport);
            }
            return transport;
        } else {
            return null;
        }
    }

    /**
     * Each control method below follows the same pattern: the service's int return is passed
     * through unchanged, while a RemoteException is logged and the method returns -1 instead of
     * throwing.
     */
    public int barcodeClose() {
        int result = -1;
        try {
            result = mService.barcodeClose();
        } catch (RemoteException e) {
            Log.d(TAG, "Unable to contact the remote BarcodeManagerService");
        }

        return result;
    }
    
    public int barcodeOpen() {
        int result = -1;
        try {
            result = mService.barcodeOpen();
        } catch (RemoteException e) {
            Log.d(TAG, "Unable to contact the remote BarcodeManagerService");
        }
        return result;
    }

    public int getSoundMode() {
        int result = -1;
        try {
            result = mService.getSoundMode();
        } catch (RemoteException e) {
            Log.d(TAG, "Unable to contact the remote BarcodeManagerService");
        }
        return result;
    }
    
    public int getTriggerMode() {
        int result = -1;
        try {
            result = mService.getTriggerMode();
        } catch (RemoteException e) {
            Log.d(TAG, "Unable to contact the remote BarcodeManagerService");
        }
        return result;
    }

    /**
     * Does nothing for null or for a listener already in the map, so the service is given at most
     * one transport per listener. If the remote call fails the transport is dropped from the map, so
     * a later register call for the same listener tries again.
     */
    public void registerListener(BarcodeListener listener) {
        if (listener != null) {
            if (!mListeners.containsKey(listener)) {
                ListenerTransport t = wrapListener(listener);

                try {
                    Log.d(TAG, "reg listener key: " + listener + " /val: " + t);
                    mService.registerListener(t);
                } catch (RemoteException e) {
                    Log.d(TAG, "Unable to contact the remote BarcodeManagerService");
                    synchronized (mListeners) {
                        mListeners.remove(listener);
                    }
                }
            }
        }
    }
    public int setSoundMode(boolean mode) {
        int result = -1;
        try {
            result = mService.setSoundMode(mode);
        } catch (RemoteException e) {
            Log.d(TAG, "Unable to contact the remote BarcodeManagerService");
        }
        return result;
    }
    
    public int setTrigger(boolean trig) {
        int result = -1;
        try {
            result = mService.setTrigger(trig);
        } catch (RemoteException e) {
            Log.d(TAG, "Unable to contact the remote BarcodeManagerService");
        }
        return result;
    }
    
    public int setTriggerMode(boolean mode) {
        int result = -1;
        try {
            result = mService.setTriggerMode(mode);
        } catch (RemoteException e) {
            Log.d(TAG, "Unable to contact the remote BarcodeManagerService");
        }
        return result;
    }

    /**
     * Removes the mapping first and then passes that same transport to the service, so the service
     * receives the object it was given at registration. A listener not in the map is only logged,
     * and null is ignored.
     */
    public void unregisterListener(BarcodeListener listener) {
        if (listener != null) {
            if (mListeners.containsKey(listener)) {
                ListenerTransport t;

                synchronized (mListeners) {
                    t = mListeners.remove(listener);
                }

                // Skips the remote call if nothing was removed from the map.
                if (t != null) {
                    Log.d(TAG, "unreg listener, key: " + listener + " ,/val: " + t);
                    try {
                        mService.unregisterListener(t);
                    } catch (RemoteException e) {
                        Log.d(TAG, "Unable to contact the remote BarcodeManagerService");
                    }
                }
            } else {
            	Log.d(TAG, "not contain listener: " + listener);
            }
        }
    }

    /**
     * Binder callback object handed to the service for one listener; each incoming call becomes a
     * Message whose what code is one of the constants below, and the Handler delivers it to the
     * wrapped listener.
     */
    private class ListenerTransport extends IBarcodeListener.Stub {
    	private static final int MSG_ON_SUCCESS = 0;
    	private static final int MSG_ON_FAILED = 1;
    	private static final int MSG_ON_ERROR = 2;
    	private static final int MSG_ON_TIMEOUT = 3;
		private static final int MSG_DECORD_DATA = 4;
		
		private static final int MSG_GET_STATUS = 5;
		private static final int MSG_GET_SYMBOLOGY = 6;
		private static final int MSG_GET_EXT_SYMBOLOGY = 7;
		private static final int MSG_GET_MODE = 8;
	    private static final int MSG_GET_EXT_MODE = 9;
	    private static final int MSG_GET_SOUND_MODE = 10;
	    private static final int MSG_GET_TRIGGER_MODE = 11;
		private final Handler mListenerHandler;// Handler for BarcodeListener
		private BarcodeListener mListener;

		public ListenerTransport(BarcodeListener listener) {
			mListener = listener;
			// new Handler() binds to the Looper of the constructing thread, so listener methods
			// run on that thread; constructing a transport on a thread without a Looper throws.
			mListenerHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    _handleMessage(msg);
                }
            };
		}

		@Override
		public void onBarcodeData(int symbology, String data) throws RemoteException {
			if (DEBUG) Log.d(TAG, "Call back onBarcodeData!");
            // A Message has only two int slots and one object slot, so the symbology and text
            // travel in a Bundle whose keys must match those read back in _handleMessage.
            Message msg = Message.obtain();
            msg.what = MSG_DECORD_DATA;
            Bundle bundle = new Bundle();
            bundle.putInt("symbology", symbology);
            bundle.putString("data", data);
            msg.obj = bundle;
            mListenerHandler.sendMessage(msg);
			
		}

		@Override
		public void onBarcodeGetSoundMode(int mode) throws RemoteException {
			// The mode travels in arg1 and is handed unchanged to the listener.
			Message msg = Message.obtain();
            msg.what = MSG_GET_SOUND_MODE;
            msg.arg1 = mode;
            mListenerHandler.sendMessage(msg);
		}
		
		@Override
		public void onBarcodeGetTriggerMode(int mode) throws RemoteException {
			Message msg = Message.obtain();
            msg.what = MSG_GET_TRIGGER_MODE;
            msg.arg1 = mode;
            mListenerHandler.sendMessage(msg);
		}

		@Override
		public void onError(int reason, int result) throws RemoteException {
			// reason goes in arg1 and result in arg2, and _handleMessage passes them to the
			// listener in that order.
			Message msg = Message.obtain();
            msg.what = MSG_ON_ERROR;
            msg.arg1 = reason;
            msg.arg2 = result;
            mListenerHandler.sendMessage(msg);
		}

		@Override
		public void onFailed(int cmd) throws RemoteException {
			Message msg = Message.obtain();
            msg.what = MSG_ON_FAILED;
            msg.arg1 = cmd;
            mListenerHandler.sendMessage(msg);
		}

		@Override
		public void onSuccess(int cmd) throws RemoteException {
			Message msg = Message.obtain();
            msg.what = MSG_ON_SUCCESS;
            msg.arg1 = cmd;
            mListenerHandler.sendMessage(msg);
		}
		
		/**
		 * Runs on the Handler's thread and maps each what code to one listener method; any code
		 * without a case is dropped by the default branch.
		 */
		private void _handleMessage(Message msg) {
            switch(msg.what){
            case MSG_ON_SUCCESS:
                mListener.onSuccess(msg.arg1);
                break;
            case MSG_ON_FAILED:
                mListener.onFailed(msg.arg1);
                break;
            case MSG_ON_ERROR:
                mListener.onError(msg.arg1, msg.arg2);
                break;
            case MSG_GET_SOUND_MODE:
                mListener.onBarcodeGetSoundMode(msg.arg1);
                break;
            case MSG_GET_TRIGGER_MODE:
                mListener.onBarcodeGetTriggerMode(msg.arg1);
                break;
            case MSG_DECORD_DATA:
                Bundle bundle = (Bundle)(msg.obj);
                int type = bundle.getInt("symbology");
                String value = bundle.getString("data");
                mListener.onBarcodeData(type,
                                        value);
                break;
            default:
                break;
            }
		}
    }
}

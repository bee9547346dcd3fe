/*
 * Binder interface for the callbacks a barcode service delivers to a client. Stub is the receiving
 * side: it checks the interface token, reads the arguments from an incoming Parcel and calls the
 * matching abstract method, which BarcodeManager's transport implements. Proxy is the sending
 * side: each method writes the token and arguments into a Parcel and makes a blocking transact
 * call with the matching code. asInterface chooses between the two, returning the local object
 * directly when the binder lives in the same process.
 */
package com.veldazo.barcode;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IBarcodeListener extends IInterface {
    public void onSuccess(int cmd) throws RemoteException;

    public void onFailed(int cmd) throws RemoteException;

    public void onError(int cmd, int reason) throws RemoteException;

    public void onBarcodeData(int symbology, String data) throws RemoteException;
    
    public void onBarcodeGetTriggerMode(int mode) throws RemoteException;

	public void onBarcodeGetSoundMode(int mode) throws RemoteException;
    /** Local-side IPC implementation stub class. */
    public abstract static class Stub extends Binder implements IBarcodeListener {
        /**
         * Both sides write and check this string as the interface token; enforceInterface rejects
         * a Parcel that carries a different token.
         */
        private static final String DESCRIPTOR = "com.veldazo.barcode.IBarcodeListener";

        /**
         * Transaction codes are fixed offsets from FIRST_CALL_TRANSACTION; Stub and Proxy share
         * these constants, and both peers must agree on every number for a call to reach the right
         * method.
         */
        static final int TRANSACTION_onSuccess = (IBinder.FIRST_CALL_TRANSACTION + 0);

        static final int TRANSACTION_onFailed = (IBinder.FIRST_CALL_TRANSACTION + 1);
        
        static final int TRANSACTION_onError = (IBinder.FIRST_CALL_TRANSACTION + 2);
        
        static final int TRANSACTION_onBarcodeData = (IBinder.FIRST_CALL_TRANSACTION + 3);

        static final int TRANSACTION_onBarcodeGetTriggerMode = (IBinder.FIRST_CALL_TRANSACTION + 4);

        static final int TRANSACTION_onBarcodeGetSoundMode = (IBinder.FIRST_CALL_TRANSACTION + 5);
        /**
         * Construct the stub and attach it to the interface.
         */
        public Stub() {
            // Registers this object as the local implementation for DESCRIPTOR, so
            // queryLocalInterface in asInterface can return it directly inside the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an IBarcodeListener interface,
         * generating a proxy if needed.
         */
        public static IBarcodeListener asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // A non-null local interface means the binder belongs to this process, so calls go
            // straight to the object with no parceling; otherwise a Proxy wraps the remote binder.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IBarcodeListener))) {
                return ((IBarcodeListener)iin);
            }
            return new Proxy(obj);
        }

        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            switch (code) {
            // The framework's descriptor query is answered with DESCRIPTOR, without checking a
            // token.
            case INTERFACE_TRANSACTION: {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Each case checks the token, reads the arguments in the exact order Proxy wrote them,
            // calls the implementation, and writes an empty exception header that Proxy's
            // readException consumes.
            case TRANSACTION_onSuccess: {
                data.enforceInterface(DESCRIPTOR);
                int _arg0;
                _arg0 = data.readInt();
                this.onSuccess(_arg0);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_onFailed: {
                data.enforceInterface(DESCRIPTOR);
                int _arg0;
                _arg0 = data.readInt();
                this.onFailed(_arg0);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_onError: {
                data.enforceInterface(DESCRIPTOR);
                int _arg0;
                _arg0 = data.readInt();
                int _arg1;
                _arg1 = data.readInt();
                this.onError(_arg0,_arg1);
                reply.writeNoException();
                return true;
            }
            // The int is read before the string, matching the write order in Proxy's
            // onBarcodeData; if either side changed its order, the Parcel would be misread.
            case TRANSACTION_onBarcodeData: {
                data.enforceInterface(DESCRIPTOR);
                int _arg0;
                _arg0 = data.readInt();
                String _arg1;
                _arg1 = data.readString();
                this.onBarcodeData(_arg0,_arg1);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_onBarcodeGetTriggerMode: {
                data.enforceInterface(DESCRIPTOR);
                int _arg0;
                _arg0 = data.readInt();
                this.onBarcodeGetTriggerMode(_arg0);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_onBarcodeGetSoundMode: {
                data.enforceInterface(DESCRIPTOR);
                int _arg0;
                _arg0 = data.readInt();
                this.onBarcodeGetSoundMode(_arg0);
                reply.writeNoException();
                return true;
            }
            }
            // Codes not matched above, including framework-defined ones, are left to Binder's own
            // handling.
            return super.onTransact(code, data, reply, flags);
        }

        /** Proxy class for IPC calls to a remote IBarcodeListener */
        private static class Proxy implements IBarcodeListener {
            /**
             * Binder of the remote listener; every method sends its transaction through it.
             */
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }
            
            @Override
			public void onSuccess(int cmd) throws RemoteException {
                // Both Parcels come from the pool and are recycled in finally, even when transact
                // or readException throws. Flags 0 make the call synchronous, so it returns only
                // after the remote onTransact finishes, and readException rethrows any exception
                // the remote side reported.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(cmd);
                    mRemote.transact(Stub.TRANSACTION_onSuccess, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
			}
            
			@Override
			public void onFailed(int cmd) throws RemoteException {
				Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(cmd);
                    mRemote.transact(Stub.TRANSACTION_onFailed, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
			}
			
			@Override
			public void onError(int cmd, int reason) throws RemoteException {
				// cmd is written before reason, the order in which Stub reads its two ints for
				// this code.
				Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(cmd);
                    _data.writeInt(reason);
                    mRemote.transact(Stub.TRANSACTION_onError, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
			}
			
			@Override
			public void onBarcodeData(int symbology, String data)
					throws RemoteException {
				Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(symbology);
                    _data.writeString(data);
                    mRemote.transact(Stub.TRANSACTION_onBarcodeData, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
			}

			@Override
			public void onBarcodeGetTriggerMode(int mode)
					throws RemoteException {
				// Same blocking pattern as onSuccess, with the mode as the only argument and its
				// own transaction code.
				Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(mode);
                    mRemote.transact(Stub.TRANSACTION_onBarcodeGetTriggerMode, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
			}
			
			@Override
			public void onBarcodeGetSoundMode(int mode)
					throws RemoteException {
				// Mirrors onBarcodeGetTriggerMode and differs only in the transaction code, which
				// Stub uses to route the call to onBarcodeGetSoundMode.
				Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(mode);
                    mRemote.transact(Stub.TRANSACTION_onBarcodeGetSoundMode, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
			}

		}
    }
}

/*
 * Binder interface of the system barcode service that BarcodeManager calls. Stub is the service
 * side and Proxy the client side, as in IBarcodeListener; every call takes at most one argument
 * and returns an int, except the listener calls, which pass the listener's binder.
 */
package com.veldazo.barcode;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Each int-returning call gives back the service's result. The two listener calls return void to
 * the caller, though their reply still carries an int.
 */
public interface IBarcodeManagerService extends IInterface {
    public int barcodeOpen() throws RemoteException;

    public int barcodeClose() throws RemoteException;

    public int getSoundMode() throws RemoteException;

    /**
     * This and the other boolean arguments travel as an int, 1 for true and 0 for false.
     */
    public int setSoundMode(boolean mode) throws RemoteException;

    public int getTriggerMode() throws RemoteException;

    public int setTriggerMode(boolean mode) throws RemoteException;

    public int setTrigger(boolean trig) throws RemoteException;

    /**
     * The listener crosses the process boundary as its binder; the service side wraps it again
     * with IBarcodeListener.Stub.asInterface.
     */
    public void registerListener(IBarcodeListener listener) throws RemoteException;

    public void unregisterListener(IBarcodeListener listener) throws RemoteException;

    /** Local-side IPC implementation stub class. */
    public abstract static class Stub extends Binder implements IBarcodeManagerService {
        /**
         * The proxy writes this token and onTransact checks it with enforceInterface. Both sides
         * must use the same string, or each call fails with SecurityException.
         */
        private static final String DESCRIPTOR = "com.veldazo.barcode.IBarcodeManagerService";

        /**
         * The codes run consecutively from FIRST_CALL_TRANSACTION. The range check in onTransact
         * depends on barcodeOpen being first and unregisterListener last, so a new code must fall
         * inside that range.
         */
        static final int TRANSACTION_barcodeOpen = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_barcodeClose = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_getSoundMode = (IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_setSoundMode = (IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_getTriggerMode = (IBinder.FIRST_CALL_TRANSACTION + 4);
        static final int TRANSACTION_setTriggerMode = (IBinder.FIRST_CALL_TRANSACTION + 5);
        static final int TRANSACTION_setTrigger = (IBinder.FIRST_CALL_TRANSACTION + 6);
        static final int TRANSACTION_registerListener = (IBinder.FIRST_CALL_TRANSACTION + 7);
        static final int TRANSACTION_unregisterListener = (IBinder.FIRST_CALL_TRANSACTION + 8);

        public Stub() {
            // Registers this object under DESCRIPTOR so that queryLocalInterface in asInterface
            // finds it inside the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an IBarcodeManagerService interface,
         * generating a proxy if needed.
         */
        public static IBarcodeManagerService asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // In the service's own process the binder is this Stub, so calls are direct method
            // calls with no parceling; otherwise a Proxy wraps the remote binder.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IBarcodeManagerService))) {
                return ((IBarcodeManagerService)iin);
            }
            return new Proxy(obj);
        }

        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            // Lets a client ask the binder which interface it implements, before any token check.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Codes outside this interface go to Binder's default handling before the token is
            // read.
            if (code < TRANSACTION_barcodeOpen || code > TRANSACTION_unregisterListener) {
                return super.onTransact(code, data, reply, flags);
            }
            // Throws SecurityException when the caller wrote a different token.
            data.enforceInterface(DESCRIPTOR);
            // The listener cases leave this at 0, so their reply is a single 0 that the proxy
            // reads and drops.
            int _result = 0;
            switch (code) {
            case TRANSACTION_barcodeOpen: _result = this.barcodeOpen(); break;
            case TRANSACTION_barcodeClose: _result = this.barcodeClose(); break;
            case TRANSACTION_getSoundMode: _result = this.getSoundMode(); break;
            // Any non-zero int decodes as true, which matches the proxy sending 1 or 0.
            case TRANSACTION_setSoundMode: _result = this.setSoundMode(data.readInt() != 0); break;
            case TRANSACTION_getTriggerMode: _result = this.getTriggerMode(); break;
            case TRANSACTION_setTriggerMode: _result = this.setTriggerMode(data.readInt() != 0); break;
            case TRANSACTION_setTrigger: _result = this.setTrigger(data.readInt() != 0); break;
            case TRANSACTION_registerListener:
                this.registerListener(IBarcodeListener.Stub.asInterface(data.readStrongBinder()));
                break;
            case TRANSACTION_unregisterListener:
                this.unregisterListener(IBarcodeListener.Stub.asInterface(data.readStrongBinder()));
                break;
            }
            // The reply is the exception header followed by the int; Proxy.call reads them in that
            // order.
            reply.writeNoException();
            reply.writeInt(_result);
            return true;
        }

        /** Proxy class for IPC calls to a remote IBarcodeManagerService */
        private static class Proxy implements IBarcodeManagerService {
            /**
             * Binder of the remote service; every call is sent through it.
             */
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            public IBinder asBinder() {
                return mRemote;
            }

            /**
             * Writes the token and the one argument (an int, a listener binder or none), makes a
             * blocking call and reads back the int result.
             */
            private int call(int code, Integer arg, IBarcodeListener listener) throws RemoteException {
                // Both parcels come from a pool and are recycled in finally, even when transact or
                // readException throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // A null arg means no argument is written; the only ints written are the 0 or
                    // 1 from the boolean setters.
                    if (arg != null) _data.writeInt(arg);
                    if (listener != null) _data.writeStrongBinder(listener.asBinder());
                    // Flags 0 makes this a blocking two-way call; the calling thread waits until
                    // the service replies.
                    mRemote.transact(code, _data, _reply, 0);
                    // Rethrows an exception the service reported in the reply header before the
                    // result is read.
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int barcodeOpen() throws RemoteException {
                return call(Stub.TRANSACTION_barcodeOpen, null, null);
            }

            @Override
            public int barcodeClose() throws RemoteException {
                return call(Stub.TRANSACTION_barcodeClose, null, null);
            }

            @Override
            public int getSoundMode() throws RemoteException {
                return call(Stub.TRANSACTION_getSoundMode, null, null);
            }

            @Override
            public int setSoundMode(boolean mode) throws RemoteException {
                return call(Stub.TRANSACTION_setSoundMode, mode ? 1 : 0, null);
            }

            @Override
            public int getTriggerMode() throws RemoteException {
                return call(Stub.TRANSACTION_getTriggerMode, null, null);
            }

            @Override
            public int setTriggerMode(boolean mode) throws RemoteException {
                return call(Stub.TRANSACTION_setTriggerMode, mode ? 1 : 0, null);
            }

            @Override
            public int setTrigger(boolean trig) throws RemoteException {
                return call(Stub.TRANSACTION_setTrigger, trig ? 1 : 0, null);
            }

            @Override
            public void registerListener(IBarcodeListener listener) throws RemoteException {
                // The int in the reply is dropped; only an exception reports failure.
                call(Stub.TRANSACTION_registerListener, null, listener);
            }

            @Override
            public void unregisterListener(IBarcodeListener listener) throws RemoteException {
                call(Stub.TRANSACTION_unregisterListener, null, listener);
            }
        }
    }
}

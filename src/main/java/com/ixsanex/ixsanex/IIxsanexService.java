/*
 * The Java the aidl tool makes from IIxsanexService.aidl:
 *
 *     package com.ixsanex.ixsanex;
 *     interface IIxsanexService {
 *         void callbackToClient(int status);
 *     }
 *
 * NotificationService binds the app's remote service ("com.ixsanex.ixsanex.RemoteService") and
 * reports a status to it through callbackToClient.
 */
package com.ixsanex.ixsanex;

public interface IIxsanexService extends android.os.IInterface {

    /** Local-side IPC implementation stub class. */
    public static abstract class Stub extends android.os.Binder implements com.ixsanex.ixsanex.IIxsanexService {
        /**
         * Written as the interface token of every call and checked by enforceInterface on receipt,
         * so the client and the service must use exactly the same string.
         */
        private static final java.lang.String DESCRIPTOR = "com.ixsanex.ixsanex.IIxsanexService";

        /** Construct the stub at attach it to the interface. */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.ixsanex.ixsanex.IIxsanexService interface,
         * generating a proxy if needed.
         */
        public static com.ixsanex.ixsanex.IIxsanexService asInterface(android.os.IBinder obj) {
            // A null binder, as from a connection that failed or ended, gives null rather than a
            // proxy.
            if ((obj == null)) {
                return null;
            }
            // queryLocalInterface returns the stub itself when the binder lives in this process,
            // so local callers skip parcelling. A binder from another process gets a Proxy that
            // marshals each call.
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof com.ixsanex.ixsanex.IIxsanexService))) {
                return ((com.ixsanex.ixsanex.IIxsanexService) iin);
            }
            return new com.ixsanex.ixsanex.IIxsanexService.Stub.Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            java.lang.String descriptor = DESCRIPTOR;
            switch (code) {
                // INTERFACE_TRANSACTION is the framework's query for the descriptor; it is
                // answered without reading an interface token.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(descriptor);
                    return true;
                }
                case TRANSACTION_callbackToClient: {
                    // Throws SecurityException for a parcel written for a different interface,
                    // before any argument is read.
                    data.enforceInterface(descriptor);
                    int _arg0;
                    _arg0 = data.readInt();
                    this.callbackToClient(_arg0);
                    // Tells the caller the call succeeded; on the other side, the Proxy's
                    // readException rethrows whatever was written here.
                    reply.writeNoException();
                    return true;
                }
                default: {
                    // Unknown codes go to Binder, which handles the framework's own codes and
                    // returns false for the rest.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        private static class Proxy implements com.ixsanex.ixsanex.IIxsanexService {
            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return mRemote;
            }

            public java.lang.String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void callbackToClient(int status) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    // The writes must match the reads in onTransact: the token first, then the
                    // int. Flags 0 makes this a blocking two-way call, so callbackToClient waits
                    // until the service's method returns.
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(status);
                    mRemote.transact(Stub.TRANSACTION_callbackToClient, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    // Parcels come from a pool; both are recycled even when transact or
                    // readException throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        /**
         * Codes start at FIRST_CALL_TRANSACTION, so they stay clear of the framework's reserved
         * codes. A new method takes the next number, on both sides.
         */
        static final int TRANSACTION_callbackToClient = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
    }

    public void callbackToClient(int status) throws android.os.RemoteException;
}

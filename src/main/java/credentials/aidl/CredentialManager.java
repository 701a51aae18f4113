/*
 * Defines a binder interface with two calls, each taking a request, a callback and a calling
 * package name and returning a cancellation signal, together with both ends of its IPC. The stub
 * receives transactions in onTransact, reads the arguments in a fixed order, calls the matching
 * abstract method and writes the returned signal's binder back. The proxy writes the same fields
 * in the same order and sends them through the remote binder. Both sides must agree on the
 * descriptor and the transaction codes. When a transaction returns false, the proxy falls back to
 * a shared static default implementation. NullCredentialManager answers every call with null.
 */
package credentials.aidl;

import android.credentials.CreateCredentialRequest;
import android.credentials.GetCredentialRequest;
import android.credentials.ICreateCredentialCallback;
import android.credentials.IGetCredentialCallback;
import android.os.Binder;
import android.os.IBinder;
import android.os.ICancellationSignal;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface CredentialManager extends IInterface {

    ICancellationSignal createCredential(CreateCredentialRequest request, ICreateCredentialCallback callback, String callingPackage) throws RemoteException;

    ICancellationSignal getCredential(GetCredentialRequest request, IGetCredentialCallback callback, String callingPackage) throws RemoteException;

    /**
     * Local-side IPC implementation stub class.
     */
    public abstract static class CredentialManagerStub extends Binder implements CredentialManager {
        /**
         * The proxy writes this as the interface token, and the stub checks it with
         * enforceInterface. attachInterface also uses it so that local lookups match, so both ends
         * must use the same text.
         */
        private static final String DESCRIPTOR = "com.pelrevik.sandbox.core.system.credentials.services.IBCredentialManager";
        // Transaction call index of methods.
        public static final int TRANSACTION_GET_CREDENTIAL = (IBinder.FIRST_CALL_TRANSACTION + 0);
        public static final int TRANSACTION_CREATE_CREDENTIAL = (IBinder.FIRST_CALL_TRANSACTION + 1);

        /**
         * Construct the stub at attach it to the interface.
         */
        public CredentialManagerStub() {
            // Registers this object under DESCRIPTOR, so queryLocalInterface in asInterface
            // returns it directly within the same process instead of building a proxy.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns the default implementation used when a transaction fails, or null if none is set.
         */
        public static CredentialManager getDefaultImpl() {
            // The default is held in a static field on the proxy class, so one value is shared by
            // every proxy in the process.
            return CredentialManager.CredentialManagerStub.CredentialManagerProxy.sDefaultImpl;
        }

        /**
         * Set the default implementation. Returns false for null and throws if one is already set.
         */
        public static boolean setDefaultImpl(CredentialManager impl) {
            // With no default set, a null impl leaves the field unchanged and returns false. Once
            // a default is set, it cannot be replaced or cleared through this method.
            if (CredentialManager.CredentialManagerStub.CredentialManagerProxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            } else if (impl != null) {
                CredentialManager.CredentialManagerStub.CredentialManagerProxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        /**
         * Cast an IBinder object into a CredentialManager interface,
         * generating a proxy if needed.
         */
        public static CredentialManager asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }

            // In the same process this returns the stub attached in the constructor. Across
            // processes it returns null, and a proxy wrapping the binder is built instead.
            IInterface interface_ = binder.queryLocalInterface(DESCRIPTOR);
            if (interface_ != null && (interface_ instanceof CredentialManager)) {
                return (CredentialManager) interface_;
            }

            return new CredentialManager.CredentialManagerStub.CredentialManagerProxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            String descriptor = DESCRIPTOR;
            ICancellationSignal result;
            switch (code) {
                // INTERFACE_TRANSACTION is answered with the descriptor so that callers can ask
                // which interface the binder implements.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(descriptor);
                    return true;
                }

                case TRANSACTION_CREATE_CREDENTIAL: {
                    data.enforceInterface(descriptor);
                    CreateCredentialRequest request = null;
                    // A leading int flags whether a request follows: 0 means null and any other
                    // value means a parcelled request. This mirrors the 1 or 0 that the proxy
                    // writes.
                    if (data.readInt() != 0) {
                        request = CreateCredentialRequest.CREATOR.createFromParcel(data);
                    }
                    // The callback is null when the sender wrote a null binder, because
                    // asInterface returns null for a null binder.
                    ICreateCredentialCallback cb = ICreateCredentialCallback.Stub.asInterface(data.readStrongBinder());
                    String callingPackage = data.readString();
                    result = this.createCredential(request, cb, callingPackage);
                    // The no-exception header must come before the result so that the proxy's
                    // readException reads the status first.
                    reply.writeNoException();
                    // A null signal is sent as a null binder, which the proxy's asInterface turns
                    // back into null.
                    reply.writeStrongBinder((result != null) ? result.asBinder() : null);
                    return true;
                }

                case TRANSACTION_GET_CREDENTIAL: {
                    data.enforceInterface(descriptor);
                    GetCredentialRequest request = null;
                    if (data.readInt() != 0) {
                        request = GetCredentialRequest.CREATOR.createFromParcel(data);
                    }
                    IGetCredentialCallback cb = IGetCredentialCallback.Stub.asInterface(data.readStrongBinder());
                    String callingPackage = data.readString();
                    result = this.getCredential(request, cb, callingPackage);
                    reply.writeNoException();
                    reply.writeStrongBinder((result != null) ? result.asBinder() : null);
                    return true;
                }

            }
            // Codes not handled above go to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * The proxy reflection of CredentialManager.
         */
        public static class CredentialManagerProxy implements CredentialManager {
            public IBinder mRemote;
            /**
             * Public and static, so setDefaultImpl stores the default here and every proxy reads
             * the same value. It is consulted only when transact reports false.
             */
            public static CredentialManager sDefaultImpl;

            public CredentialManagerProxy(IBinder remote) {
                mRemote = remote;
            }


            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public ICancellationSignal getCredential(GetCredentialRequest request,
                    IGetCredentialCallback cb, String callingPackage) throws RemoteException {
                // Both parcels come from the pool and are returned by recycle in the finally
                // block. That block runs on the early fallback return and on exceptions as well.
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                android.os.IInterface result;
                try {
                    data.writeInterfaceToken(CredentialManagerStub.DESCRIPTOR);

                    // A non-null request writes 1 followed by its fields, while a null request
                    // writes only 0, matching the stub's readInt check.
                    if (request != null) {
                        data.writeInt(1);
                        request.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    data.writeStrongBinder((cb != null) ? cb.asBinder() : null);
                    data.writeString(callingPackage);
                    boolean status = mRemote.transact(TRANSACTION_GET_CREDENTIAL, data, reply, 0);
                    // A false result from transact means the remote did not handle the code. With
                    // no default set, execution continues and reads the reply anyway.
                    if (!status && CredentialManagerStub.getDefaultImpl() != null) {
                        return CredentialManagerStub.getDefaultImpl().getCredential(request, cb, callingPackage);
                    }
                    // Rethrows any exception the remote side wrote in place of writeNoException,
                    // before the result binder is read.
                    reply.readException();
                    result = ICancellationSignal.Stub.asInterface(reply.readStrongBinder());
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return (ICancellationSignal) result;
            }

            @Override
            public ICancellationSignal createCredential(CreateCredentialRequest request,
                    ICreateCredentialCallback cb, String callingPackage) throws RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                android.os.IInterface result;
                try {
                    data.writeInterfaceToken(CredentialManagerStub.DESCRIPTOR);

                    if (request != null) {
                        data.writeInt(1);
                        request.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    data.writeStrongBinder((cb != null) ? cb.asBinder() : null);
                    data.writeString(callingPackage);
                    // Uses the same parcel layout as getCredential but the create code, so the
                    // stub dispatches the call to createCredential.
                    boolean status = mRemote.transact(TRANSACTION_CREATE_CREDENTIAL, data, reply, 0);
                    if (!status && CredentialManagerStub.getDefaultImpl() != null) {
                        return CredentialManagerStub.getDefaultImpl().createCredential(request, cb, callingPackage);
                    }
                    reply.readException();
                    result = ICancellationSignal.Stub.asInterface(reply.readStrongBinder());
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return (ICancellationSignal) result;
            }
        }
    }

    /**
     * Declared inside an interface, so this class is implicitly public and static. Every method
     * returns null, including asBinder, so it offers no binder to send.
     */
    public class NullCredentialManager implements CredentialManager {

        @Override
        public ICancellationSignal createCredential(CreateCredentialRequest request,
                ICreateCredentialCallback cb, String callingPackage) throws RemoteException {
            return null;
        }

        @Override
        public ICancellationSignal getCredential(GetCredentialRequest request,
                IGetCredentialCallback cb, String callingPackage) throws RemoteException {
            return null;
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }
}

/*
 * Client side of a Binder interface that asks a remote service for an open ID. Stub.asInterface
 * returns the local object when the binder belongs to this process and implements this interface;
 * otherwise it wraps the binder in a Proxy. Proxy.getOpenId writes the interface token and three
 * strings, sends FIRST_CALL_TRANSACTION, then reads an exception marker followed by the ID string.
 */
package app.openid;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface OpenIdService extends IInterface {

    abstract class Stub extends Binder implements OpenIdService {

        public Stub() {

        }

        public static OpenIdService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface iin = binder.queryLocalInterface("com.heytap.openid.IOpenID");
            if (iin != null && iin instanceof OpenIdService) {
                return (OpenIdService) iin;
            }
            return new Proxy(binder);
        }


        /**
         * 远程 OpenID 服务的 Binder 代理
         */
        public static class Proxy implements OpenIdService {
            public IBinder remote;

            public Proxy(IBinder remote) {
                this.remote = remote;
            }


            public String getOpenId(String appPackageName,
                                    String appFingerPrint, String apiKey) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // This token must match the descriptor the remote side checks, and it is the
                    // same string asInterface passes to queryLocalInterface.
                    data.writeInterfaceToken("com.heytap.openid.IOpenID");
                    data.writeString(appPackageName);
                    data.writeString(appFingerPrint);
                    data.writeString(apiKey);


                    // A synchronous call with flags 0. The three strings must be written in the
                    // order the service reads them.
                    remote.transact(IBinder.FIRST_CALL_TRANSACTION, data, reply, 0);

                    // Rethrows any exception the remote side wrote into the reply before the
                    // result is read.
                    reply.readException();
                    String openId = reply.readString();

                    return openId;
                } finally {
                    // Both parcels are recycled on every path, including when transact or
                    // readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }
        }
    }
}

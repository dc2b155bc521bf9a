// Stand-in for a Google Maps SDK internal: the base of its binder proxies (com.google.android.gms.internal.maps.zza).
package remoting;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/** Sends requests, each headed by the interface token, to a remote binder. */
public class RemoteDelegate implements IInterface {
    private final IBinder remote;
    private final String descriptor;

    protected RemoteDelegate(IBinder remote, String descriptor) {
        this.remote = remote;
        this.descriptor = descriptor;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }

    public Parcel obtainRequest() {
        Parcel request = Parcel.obtain();
        request.writeInterfaceToken(descriptor);
        return request;
    }

    /** Sends request (then recycled) as transaction code; a remote exception is rethrown. */
    public void send(Parcel request, int code) throws RemoteException {
        Parcel reply = Parcel.obtain();
        try {
            remote.transact(code, request, reply, 0);
            reply.readException();
        } finally {
            request.recycle();
            reply.recycle();
        }
    }

    /** As send, but returns the reply, positioned after the exception header; the caller recycles it. */
    public Parcel sendForReply(Parcel request, int code) throws RemoteException {
        Parcel reply = Parcel.obtain();
        try {
            remote.transact(code, request, reply, 0);
            reply.readException();
            return reply;
        } catch (RuntimeException | RemoteException e) {
            reply.recycle();
            throw e;
        } finally {
            request.recycle();
        }
    }
}

// Stand-in for a Google Maps SDK internal: IMarkerDelegate.Stub, which turns a binder into a MarkerDelegate.
package parcels;

import android.os.IBinder;
import android.os.IInterface;

import remoting.RemoteDelegate;

public final class CallbackBinder {
    private CallbackBinder() {
    }

    /** The local delegate behind binder, or a proxy to the remote one; null for null. */
    public static MarkerDelegate asInterface(IBinder binder) {
        if (binder == null) {
            return null;
        }
        IInterface local = binder.queryLocalInterface(MarkerDelegate.DESCRIPTOR);
        return local instanceof MarkerDelegate ? (MarkerDelegate) local : new Proxy(binder);
    }

    static final class Proxy extends RemoteDelegate implements MarkerDelegate {
        Proxy(IBinder remote) {
            super(remote, MarkerDelegate.DESCRIPTOR);
        }
    }
}

// Stand-in for a Google Maps SDK internal: the proxy to the remote map (IGoogleMapDelegate).
package delegates;

import android.os.IBinder;

import remoting.RemoteDelegate;

public class MapDelegateProxy extends RemoteDelegate {
    public MapDelegateProxy(IBinder remote) {
        super(remote, "com.google.android.gms.maps.internal.IGoogleMapDelegate");
    }
}

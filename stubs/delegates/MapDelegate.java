// Stand-in for a Google Maps SDK internal: the proxy to the remote map fragment (IMapFragmentDelegate).
package delegates;

import android.os.IBinder;

import remoting.RemoteDelegate;

public final class MapDelegate extends RemoteDelegate {
    public MapDelegate(IBinder remote) {
        super(remote, "com.google.android.gms.maps.internal.IMapFragmentDelegate");
    }
}

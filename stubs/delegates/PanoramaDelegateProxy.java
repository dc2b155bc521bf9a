// Stand-in for a Google Maps SDK internal: the proxy to the remote panorama (IStreetViewPanoramaDelegate).
package delegates;

import android.os.IBinder;

import remoting.RemoteDelegate;

public class PanoramaDelegateProxy extends RemoteDelegate {
    public PanoramaDelegateProxy(IBinder remote) {
        super(remote, "com.google.android.gms.maps.internal.IStreetViewPanoramaDelegate");
    }
}

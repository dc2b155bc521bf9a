// Stand-in for a Google Maps SDK internal: the remote marker interface (IMarkerDelegate).
package parcels;

import android.os.IInterface;

public interface MarkerDelegate extends IInterface {
    String DESCRIPTOR = "com.google.android.gms.maps.model.internal.IMarkerDelegate";
}

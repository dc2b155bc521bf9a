// Stand-in for the Google Maps SDK class com.google.android.gms.maps.model.RuntimeRemoteException.
package errors;

import android.os.RemoteException;

/** A RemoteException from the map service, rethrown unchecked. */
public final class RemoteWrapperException extends RuntimeException {
    public RemoteWrapperException(RemoteException cause) {
        super(cause);
    }
}

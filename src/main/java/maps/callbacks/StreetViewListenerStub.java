/*
 * Wraps a Street View change or long-click listener as a binder callback that reads one parcelable
 * argument and passes it to the listener.
 */
package maps.callbacks;

import android.os.Parcel;

import com.google.android.gms.maps.StreetViewPanorama.OnStreetViewPanoramaChangeListener;
import com.google.android.gms.maps.StreetViewPanorama.OnStreetViewPanoramaLongClickListener;
import com.google.android.gms.maps.model.StreetViewPanoramaLocation;
import com.google.android.gms.maps.model.StreetViewPanoramaOrientation;

import stubs.BinderStub;
import parcels.ParcelUtil;

/**
 * Serves two Street View callbacks for one listener: variant 0 is the panorama change listener,
 * variant 1 the long-click listener.
 */
public final class StreetViewListenerStub extends BinderStub {
    public final int kind;
    public final Object listener;

    /**
     * variant picks both the descriptor and the onTransact branch: 1 means long click, and any
     * other value gets the change descriptor. listener must be the type that matches variant,
     * because onTransact casts it without a check.
     */
    public StreetViewListenerStub(Object listener, int variant) {
        super(variant == 1 ?
            "com.google.android.gms.maps.internal.IOnStreetViewPanoramaLongClickListener" :
            "com.google.android.gms.maps.internal.IOnStreetViewPanoramaChangeListener", 1);
        this.kind = variant;
        this.listener = listener;
    }

    @Override
    public final boolean onTransact(int code, Parcel data, Parcel reply) {
        // Both branches handle only code 1. Kind 0 reads a location and any other kind reads an
        // orientation, and other codes return false with nothing read.
        if (this.kind == 0) {
            if (code != 1) return false;
            StreetViewPanoramaLocation location = ParcelUtil.readParcelable(data, StreetViewPanoramaLocation.CREATOR);
            ParcelUtil.finishReading(data);

            ((OnStreetViewPanoramaChangeListener) this.listener).onStreetViewPanoramaChange(location);
            reply.writeNoException();
            return true;
        }
        if (code != 1) return false;
        StreetViewPanoramaOrientation orientation = ParcelUtil.readParcelable(data, StreetViewPanoramaOrientation.CREATOR);
        ParcelUtil.finishReading(data);

        ((OnStreetViewPanoramaLongClickListener) this.listener).onStreetViewPanoramaLongClick(orientation);
        reply.writeNoException();
        return true;
    }
}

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
     * Pass 0 or 1 only. Any other value gets the change-listener descriptor here but the
     * long-click branch in onTransact.
     */
    public StreetViewListenerStub(Object listener, int variant) {
        super(variant == 1 ?
            "com.google.android.gms.maps.internal.IOnStreetViewPanoramaLongClickListener" :
            "com.google.android.gms.maps.internal.IOnStreetViewPanoramaChangeListener", 1);
        this.kind = variant;
        this.listener = listener;
    }

    @Override
    public final boolean onTransact(int i, Parcel parcel, Parcel parcel2) {
        if (this.kind == 0) {
            if (i != 1) return false;
            StreetViewPanoramaLocation location = (StreetViewPanoramaLocation) ParcelUtil.readParcelable(parcel, StreetViewPanoramaLocation.CREATOR);
            ParcelUtil.finishReading(parcel);

            ((OnStreetViewPanoramaChangeListener) this.listener).onStreetViewPanoramaChange(location);
            parcel2.writeNoException();
            return true;
        }
        if (i != 1) return false;
        StreetViewPanoramaOrientation orientation = (StreetViewPanoramaOrientation) ParcelUtil.readParcelable(parcel, StreetViewPanoramaOrientation.CREATOR);
        ParcelUtil.finishReading(parcel);

        ((OnStreetViewPanoramaLongClickListener) this.listener).onStreetViewPanoramaLongClick(orientation);
        parcel2.writeNoException();
        return true;
    }
}

/*
 * Turns one Maps listener or callback into a binder object that the map side can call back. Each
 * constructor passes its interface descriptor to BinderStub, stores the listener in target and
 * records a kind number. onTransact switches on kind, casts target back to the matching listener
 * type, reads that call's arguments from data, runs the listener and writes the reply. Kind and
 * descriptor are fixed at construction, so one stub serves one listener type for its whole life. A
 * transaction code that its kind does not define returns false.
 */
package maps.callbacks;

import android.graphics.Bitmap;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMap.CancelableCallback;
import com.google.android.gms.maps.GoogleMap.OnInfoWindowClickListener;
import com.google.android.gms.maps.GoogleMap.OnInfoWindowLongClickListener;
import com.google.android.gms.maps.GoogleMap.OnMapClickListener;
import com.google.android.gms.maps.GoogleMap.OnMapLongClickListener;
import com.google.android.gms.maps.GoogleMap.OnMarkerClickListener;
import com.google.android.gms.maps.GoogleMap.OnMyLocationButtonClickListener;
import com.google.android.gms.maps.GoogleMap.SnapshotReadyCallback;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.OnStreetViewPanoramaReadyCallback;
import com.google.android.gms.maps.StreetViewPanorama;
import com.google.android.gms.maps.StreetViewPanorama.OnStreetViewPanoramaClickListener;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.StreetViewPanoramaOrientation;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import stubs.BinderStub;
import parcels.CallbackBinder;
import parcels.MarkerDelegate;
import parcels.ParcelUtil;
import delegates.MapDelegateProxy;
import delegates.PanoramaDelegateProxy;

public final class CallbackStub extends BinderStub {
    /**
     * Selects the branch of onTransact: 0 marker click, 1 map long click, 2 cancelable callback, 3
     * panorama click, 4 map ready, 5 panorama ready, 6 info window click, 7 info window long
     * click, 8 my-location button, 9 snapshot, 10 map click. Each constructor sets the number that
     * matches its listener type, so these numbers and the switch cases must stay in step.
     */
    public final int kind;

    /**
     * Holds the listener passed to the constructor as Object, and onTransact casts it back
     * according to kind. It is stored without a null check, so a null listener only fails when a
     * call arrives.
     */
    public final Object target;

    /**
     * The overload chosen by the argument's static type decides both the descriptor given to
     * BinderStub and the kind, so the two always describe the same listener type.
     */
    public CallbackStub(SnapshotReadyCallback snapshotCallback) {
        super("com.google.android.gms.maps.internal.ISnapshotReadyCallback", 1);
        this.kind = 9;
        this.target = snapshotCallback;
    }

    public CallbackStub(CancelableCallback cancelListener) {
        super("com.google.android.gms.maps.internal.ICancelableCallback", 1);
        this.target = cancelListener;
        this.kind = 2;
    }

    public CallbackStub(OnInfoWindowClickListener infoClickListener) {
        super("com.google.android.gms.maps.internal.IOnInfoWindowClickListener", 1);
        this.kind = 6;
        this.target = infoClickListener;
    }

    public CallbackStub(OnInfoWindowLongClickListener infoWindowLongClickListener) {
        super("com.google.android.gms.maps.internal.IOnInfoWindowLongClickListener", 1);
        this.kind = 7;
        this.target = infoWindowLongClickListener;
    }

    public CallbackStub(OnMapClickListener mapClickListener) {
        super("com.google.android.gms.maps.internal.IOnMapClickListener", 1);
        this.kind = 10;
        this.target = mapClickListener;
    }

    public CallbackStub(OnMapLongClickListener mapLongClickListener) {
        super("com.google.android.gms.maps.internal.IOnMapLongClickListener", 1);
        this.kind = 1;
        this.target = mapLongClickListener;
    }

    public CallbackStub(OnMarkerClickListener markerClickListener) {
        super("com.google.android.gms.maps.internal.IOnMarkerClickListener", 1);
        this.kind = 0;
        this.target = markerClickListener;
    }

    public CallbackStub(OnMapReadyCallback mapReadyCallback) {
        super("com.google.android.gms.maps.internal.IOnMapReadyCallback", 1);
        this.kind = 4;
        this.target = mapReadyCallback;
    }

    public CallbackStub(OnStreetViewPanoramaReadyCallback panoramaReadyCallback) {
        super("com.google.android.gms.maps.internal.IOnStreetViewPanoramaReadyCallback", 1);
        this.kind = 5;
        this.target = panoramaReadyCallback;
    }

    public CallbackStub(OnMyLocationButtonClickListener myLocationButtonListener) {
        super("com.google.android.gms.maps.internal.IOnMyLocationButtonClickListener", 1);
        this.kind = 8;
        this.target = myLocationButtonListener;
    }

    public CallbackStub(OnStreetViewPanoramaClickListener panoramaClickListener) {
        super("com.google.android.gms.maps.internal.IOnStreetViewPanoramaClickListener", 1);
        this.kind = 3;
        this.target = panoramaClickListener;
    }

    /**
     * Kinds 2 and 9 accept codes 1 and 2, and every other kind accepts only code 1. An unknown
     * code returns false before anything is read or written. A handled call ends with
     * writeNoException, followed by an int result only for kinds 0 and 8, and returns true.
     */
    @Override
    public final boolean onTransact(int code, Parcel data, Parcel reply) {
        int i2 = this.kind;
        Object obj = this.target;
        switch (i2) {
            case 0:
                if (code == 1) {
                    // Marker callbacks (kinds 0, 6 and 7) wrap the incoming binder in a new
                    // Marker on every call, so two calls for the same marker give distinct
                    // wrapper objects.
                    MarkerDelegate markerDelegate = CallbackBinder.asInterface(data.readStrongBinder());
                    // In each branch that reads arguments, finishReading runs after the last read
                    // and before the listener is called.
                    ParcelUtil.finishReading(data);
                    Marker marker = new Marker(markerDelegate);
                    boolean markerConsumed = ((OnMarkerClickListener) obj).onMarkerClick(marker);
                    reply.writeNoException();
                    // Replies the listener's result. A false reply means the marker click is not
                    // consumed and the map keeps its default handling.
                    reply.writeInt(markerConsumed ? 1 : 0);
                    return true;
                }
                return false;
            case 1:
                // Kinds 1 and 10 read the same LatLng payload. They differ only in the listener
                // called: a long press here, and a plain click in the default branch.
                if (code == 1) {
                    LatLng latLng = ParcelUtil.readParcelable(data, LatLng.CREATOR);
                    ParcelUtil.finishReading(data);
                    ((OnMapLongClickListener) obj).onMapLongClick(latLng);
                    reply.writeNoException();
                    return true;
                }
                return false;
            case 2:
                // Code 1 reports that the callback finished and code 2 that it was cancelled.
                // Neither reads arguments, and the reply carries no result either way.
                CancelableCallback cancelListener = (CancelableCallback) obj;
                if (code == 1) {
                    cancelListener.onFinish();
                } else {
                    if (code != 2) {
                        return false;
                    }
                    cancelListener.onCancel();
                }
                reply.writeNoException();
                return true;
            case 3:
                if (code == 1) {
                    // The click reaches the listener as a StreetViewPanoramaOrientation, a
                    // direction on the panorama, rather than as a LatLng.
                    StreetViewPanoramaOrientation orientation = ParcelUtil.readParcelable(data, StreetViewPanoramaOrientation.CREATOR);
                    ParcelUtil.finishReading(data);
                    ((OnStreetViewPanoramaClickListener) obj).onStreetViewPanoramaClick(orientation);
                    reply.writeNoException();
                    return true;
                }
                return false;
            case 4:
                if (code == 1) {
                    // The binder may be null. In that case no proxy is made and the GoogleMap is
                    // built over a null delegate.
                    IBinder binder = data.readStrongBinder();
                    MapDelegateProxy mapDelegateProxy = null;
                    if (binder != null) {
                        // queryLocalInterface returns the object attached under this descriptor
                        // when the binder lives in this process. If that object is a
                        // MapDelegateProxy it is reused. Any other result, including none, leads
                        // to a new proxy that wraps the binder.
                        IInterface localInterface = binder.queryLocalInterface("com.google.android.gms.maps.internal.IGoogleMapDelegate");
                        if (localInterface instanceof MapDelegateProxy) {
                            mapDelegateProxy = (MapDelegateProxy) localInterface;
                        } else {
                            mapDelegateProxy = new MapDelegateProxy(binder);
                        }
                    }
                    ParcelUtil.finishReading(data);
                    // A new GoogleMap is created on each call. This is what callers of
                    // MapFragmentDelegate.getMapAsync receive, since that method registers a kind
                    // 4 stub under transaction 12.
                    GoogleMap controller = new GoogleMap(mapDelegateProxy);
                    ((OnMapReadyCallback) obj).onMapReady(controller);
                    reply.writeNoException();
                    return true;
                }
                return false;
            case 5:
                if (code == 1) {
                    // Resolves the delegate the same way as kind 4.
                    PanoramaDelegateProxy panoramaDelegate = null;
                    IBinder iBinder = data.readStrongBinder();
                    if (iBinder != null) {
                        IInterface localInterface = iBinder.queryLocalInterface("com.google.android.gms.maps.internal.IStreetViewPanoramaDelegate");
                        if (localInterface instanceof PanoramaDelegateProxy) {
                            panoramaDelegate = (PanoramaDelegateProxy) localInterface;
                        } else {
                            panoramaDelegate = new PanoramaDelegateProxy(iBinder);
                        }
                    }
                    ParcelUtil.finishReading(data);
                    // A new StreetViewPanorama is created on each call, built over null when no
                    // binder arrived.
                    StreetViewPanorama panorama = new StreetViewPanorama(panoramaDelegate);
                    ((OnStreetViewPanoramaReadyCallback) obj).onStreetViewPanoramaReady(panorama);

                    reply.writeNoException();
                    return true;
                }
                return false;
            case 6:
                if (code == 1) {
                    // Marker handling is the same as in kind 0, but the listener returns nothing,
                    // so the reply holds only the no-exception header.
                    MarkerDelegate markerDelegate = CallbackBinder.asInterface(data.readStrongBinder());
                    ParcelUtil.finishReading(data);
                    Marker marker = new Marker(markerDelegate);
                    ((OnInfoWindowClickListener) obj).onInfoWindowClick(marker);
                    reply.writeNoException();
                    return true;
                }
                return false;
            case 7:
                if (code == 1) {
                    MarkerDelegate markerDelegate = CallbackBinder.asInterface(data.readStrongBinder());
                    ParcelUtil.finishReading(data);
                    Marker marker = new Marker(markerDelegate);
                    ((OnInfoWindowLongClickListener) obj).onInfoWindowLongClick(marker);
                    reply.writeNoException();
                    return true;
                }
                return false;
            case 8:
                if (code == 1) {
                    // Code 1 carries no arguments, so nothing is read from data and finishReading
                    // is not called.
                    boolean buttonConsumed = ((OnMyLocationButtonClickListener) obj).onMyLocationButtonClick();

                    reply.writeNoException();
                    // Replies the listener's result. A false reply means the button press is not
                    // consumed and the map keeps its default handling.
                    reply.writeInt(buttonConsumed ? 1 : 0);
                    return true;
                }
                return false;
            case 9:
                SnapshotReadyCallback snapshotCallback = (SnapshotReadyCallback) obj;
                if (code == 1) {
                    // Code 1 carries the bitmap as a parcelable. Code 2 carries a binder, and the
                    // result of ObjectWrapper.unwrap is cast to Bitmap. Both paths end in onSnapshotReady.
                    Bitmap snapshot = ParcelUtil.readParcelable(data, Bitmap.CREATOR);
                    ParcelUtil.finishReading(data);
                    snapshotCallback.onSnapshotReady(snapshot);
                } else if (code == 2) {
                    IObjectWrapper wrappedSnapshot = ObjectWrapper.asInterface(data.readStrongBinder());
                    ParcelUtil.finishReading(data);
                    Object unwrappedSnapshot = ObjectWrapper.unwrap(wrappedSnapshot);
                    // The cast throws ClassCastException if the unwrapped object is not a Bitmap.
                    snapshotCallback.onSnapshotReady((Bitmap) unwrappedSnapshot);
                } else {
                    return false;
                }
                reply.writeNoException();
                return true;
            default:
                // Handles kind 10.
                if (code == 1) {
                    LatLng latLng = ParcelUtil.readParcelable(data, LatLng.CREATOR);
                    ParcelUtil.finishReading(data);
                    ((OnMapClickListener) obj).onMapClick(latLng);
                    reply.writeNoException();
                    return true;
                }
                return false;
        }
    }
}

package maps.callbacks;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.StreetViewPanoramaCamera;
import com.lorlevia.GeoMapActivity;
import com.lorlevia.PanoramaActivity;
import com.lorlevia.R;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.UUID;

import app.input.CommitRequest;
import app.listeners.MapActionListener;
import app.listeners.PanoramaCameraTimer;
import app.listeners.PanoramaHolder;
import app.listeners.PanoramaResultListener;
import app.listeners.TelemetryUtils;
import control.MapController;
import errors.RemoteWrapperException;
import f0.a_2;
import f0.c_2;
import remoting.RemoteDelegate;
import stubs.BinderStub;
import parcels.CallbackBinder;
import parcels.MarkerDelegate;
import parcels.ParcelUtil;
import delegates.MapDelegateProxy;
import delegates.PanoramaDelegateProxy;
import model.MapMarker;
import model.PanoramaMode;
import model.PanoramaOrientation;

/**
 * One binder stub serves eleven map callback interfaces. Each constructor fixes the interface
 * descriptor and a kind number, and onTransact casts target by that kind, so each kind must stay
 * paired with the listener type its constructor takes.
 */
public final class CallbackStub extends BinderStub {
    /**
     * Values run from 0 to 10. onTransact has no case 10, so the map-click stub is handled by the
     * default branch.
     */
    public final int kind;

    public final Object target;

    public CallbackStub(CommitRequest waterClickHandler) {
        super("com.google.android.gms.maps.internal.ISnapshotReadyCallback", 1);
        this.kind = 9;
        this.target = waterClickHandler;
    }

    public CallbackStub(CancelListener cancelListener) {
        super("com.google.android.gms.maps.internal.ICancelableCallback", 1);
        this.target = cancelListener;
        this.kind = 2;
    }

    public CallbackStub(InfoClickListener infoClickListener) {
        super("com.google.android.gms.maps.internal.IOnInfoWindowClickListener", 1);
        this.kind = 6;
        this.target = infoClickListener;
    }

    public CallbackStub(ButtonListener buttonListener) {
        super("com.google.android.gms.maps.internal.IOnInfoWindowLongClickListener", 1);
        this.kind = 7;
        this.target = buttonListener;
    }

    public CallbackStub(MapClickListener mapClickListener) {
        super("com.google.android.gms.maps.internal.IOnMapClickListener", 1);
        this.kind = 10;
        this.target = mapClickListener;
    }

    public CallbackStub(MapLongClickListener mapLongClickListener) {
        super("com.google.android.gms.maps.internal.IOnMapLongClickListener", 1);
        this.kind = 1;
        this.target = mapLongClickListener;
    }

    public CallbackStub(MarkerClickListener markerClickListener) {
        super("com.google.android.gms.maps.internal.IOnMarkerClickListener", 1);
        this.kind = 0;
        this.target = markerClickListener;
    }

    public CallbackStub(MapReadyCallback mapReadyCallback) {
        super("com.google.android.gms.maps.internal.IOnMapReadyCallback", 1);
        this.kind = 4;
        this.target = mapReadyCallback;
    }

    public CallbackStub(PanoramaReadyCallback panoramaReadyCallback) {
        super("com.google.android.gms.maps.internal.IOnStreetViewPanoramaReadyCallback", 1);
        this.kind = 5;
        this.target = panoramaReadyCallback;
    }

    public CallbackStub(MapActionListener mapActionListener) {
        super("com.google.android.gms.maps.internal.IOnMyLocationButtonClickListener", 1);
        this.kind = 8;
        this.target = mapActionListener;
    }

    public CallbackStub(PanoramaHolder panoramaHolder) {
        super("com.google.android.gms.maps.internal.IOnStreetViewPanoramaClickListener", 1);
        this.kind = 3;
        this.target = panoramaHolder;
    }

    /**
     * Most kinds accept only transaction code 1. The cancelable callback also takes 2, and the
     * snapshot callback takes 2 for a binder-wrapped bitmap. Any other code returns false, so the
     * call is reported as not handled.
     */
    @Override
    public final boolean onTransact(int i, Parcel parcel, Parcel parcel2) {
        int i2 = this.kind;
        Object obj = this.target;
        switch (i2) {
            case 0:
                if (i == 1) {
                    // Marker callbacks (kinds 0, 6 and 7) wrap the incoming binder in a new
                    // MapMarker on every call, so two calls for the same marker give distinct
                    // wrapper objects.
                    MarkerDelegate markerDelegate = CallbackBinder.asInterface(parcel.readStrongBinder());
                    ParcelUtil.finishReading(parcel);
                    MapMarker markerImpl = new MapMarker(markerDelegate);
                    ((MarkerClickListener) obj).onMarkerClick(markerImpl);
                    parcel2.writeNoException();
                    // Replies false, so the marker click is reported as not consumed and the map
                    // keeps its default handling.
                    parcel2.writeInt(0);
                    return true;
                }
                return false;
            case 1:
                if (i == 1) {
                    LatLng latLng = (LatLng) ParcelUtil.readParcelable(parcel, LatLng.CREATOR);
                    ParcelUtil.finishReading(parcel);
                    ((MapLongClickListener) obj).onMapLongClick(latLng);
                    parcel2.writeNoException();
                    return true;
                }
                return false;
            case 2:
                CancelListener cancelListener = (CancelListener) obj;
                // Code 1 means finish and code 2 means cancel. Neither writes a result value after
                // the exception header.
                if (i == 1) {
                    cancelListener.onFinish();
                } else {
                    if (i != 2) {
                        return false;
                    }
                    cancelListener.onCancel();
                }
                parcel2.writeNoException();
                return true;
            case 3:
                if (i == 1) {
                    // A tap on the panorama steps to the next stored panorama. The tap orientation
                    // is used only for the toast text.
                    PanoramaOrientation background2 = (PanoramaOrientation) ParcelUtil.readParcelable(parcel, PanoramaOrientation.CREATOR);
                    ParcelUtil.finishReading(parcel);
                    PanoramaHolder panoramaHolder = (PanoramaHolder) obj;
                    Intent intent = PanoramaActivity.resultIntent;
                    PanoramaActivity panoramaActivity = (PanoramaActivity) panoramaHolder.activity;
                    ConnectivityManager cm = (ConnectivityManager) panoramaActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
                    Context context = (Context) panoramaActivity.getApplicationContext();
                    String str = panoramaActivity.walkName;
                    boolean z2 = panoramaActivity.panoramaEnabled;
                    // scratchBuffer holds the index and count filled in by kind 5 when the
                    // panorama became ready, so each tap continues from there. A null result means
                    // there is no next position, and only a toast follows.
                    LatLng coord = TelemetryUtils.cyclePanoramaPosition(context, panoramaActivity.scratchBuffer, str, z2);
                    if (coord != null) {
                        // These are set before moving so that StreetViewListenerStub measures the
                        // distance from these statics to the position the panorama actually
                        // reports.
                        PanoramaActivity.latitude = coord.latitude;
                        PanoramaActivity.longitude = coord.longitude;
                        CommitRequest controller = panoramaHolder.controller;
                        PanoramaMode mode = ((PanoramaActivity) panoramaHolder.activity).panoramaMode;
                        controller.setPosition(coord, mode);

                        Context context2 = (Context) ((PanoramaActivity) panoramaHolder.activity).getApplicationContext();

                        // Both angles are cut, not rounded, to whole degrees for display. Tilt
                        // 12.7 and direction 271.9 give "Tilt : 12° / Direction : 271°", followed
                        // by the compass suffix.
                        float z3 = (int) background2.tilt;
                        float f2 = background2.direction;

                        StringBuilder sb = new StringBuilder();
                        sb.append("Tilt : ");
                        sb.append((int) z3);
                        sb.append("° / Direction : ");
                        sb.append((int) f2);
                        sb.append("°");
                        sb.append(TelemetryUtils.compassDirection(f2));
                        TelemetryUtils.showDelayedToast(context2, sb.toString(), 0, 0);
                    } else {
                        TelemetryUtils.showDelayedToast((Context) ((PanoramaActivity) panoramaHolder.activity).getApplicationContext(), "Pas de Panorama !", 0, 0);
                    }
                    parcel2.writeNoException();
                    return true;
                }
                return false;
            case 4:
                if (i == 1) {
                    // A null binder leaves the proxy null, and the controller is still built
                    // around it.
                    IBinder binder = parcel.readStrongBinder();
                    MapDelegateProxy mapDelegateProxy = null;
                    if (binder != null) {
                        // A binder from this process returns its local object, which is used
                        // directly. A remote binder gets a new proxy.
                        IInterface localInterface = binder.queryLocalInterface("com.google.android.gms.maps.internal.IGoogleMapDelegate");
                        if (localInterface instanceof MapDelegateProxy) {
                            mapDelegateProxy = (MapDelegateProxy) localInterface;
                        } else {
                            mapDelegateProxy = new MapDelegateProxy(binder);
                        }
                    }
                    ParcelUtil.finishReading(parcel);
                    MapController controller = new MapController(mapDelegateProxy);
                    ((MapReadyCallback) obj).onMapReady(controller);
                    parcel2.writeNoException();
                    return true;
                }
                return false;
            case 5:
                if (i == 1) {
                    // Resolves the delegate the same way as kind 4. chainMode then chooses between
                    // free navigation at the stored point and stepping through the stored panorama
                    // file.
                    PanoramaDelegateProxy panoramaDelegate = null;
                    IBinder iBinder = parcel.readStrongBinder();
                    if (iBinder != null) {
                        IInterface localInterface = iBinder.queryLocalInterface("com.google.android.gms.maps.internal.IStreetViewPanoramaDelegate");
                        if (localInterface instanceof PanoramaDelegateProxy) {
                            panoramaDelegate = (PanoramaDelegateProxy) localInterface;
                        } else {
                            panoramaDelegate = new PanoramaDelegateProxy(iBinder);
                        }
                    }
                    ParcelUtil.finishReading(parcel);
                    CommitRequest waterClickHandler = new CommitRequest(panoramaDelegate);
                    PanoramaActivity panoramaActivity2 = (PanoramaActivity) obj;
                    short[] sArr = panoramaActivity2.scratchBuffer;
                    boolean isTrackingWalk = panoramaActivity2.chainMode;
                    RemoteDelegate delegate2 = (PanoramaDelegateProxy) waterClickHandler.delegate;

                    if (!isTrackingWalk) {
                        waterClickHandler.setNavigationEnabled(true);
                        LatLng baseCoord = new LatLng(PanoramaActivity.latitude, PanoramaActivity.longitude);
                        waterClickHandler.setPosition(baseCoord, panoramaActivity2.panoramaMode);

                        PanoramaResultListener alignmentChecker = new PanoramaResultListener(panoramaActivity2);
                        try {
                            StreetViewListenerStub clickStub = new StreetViewListenerStub(alignmentChecker, 0);
                            Parcel parcel3 = delegate2.obtainRequest();
                            ParcelUtil.writeInterface(parcel3, clickStub);
                            // The change-listener stub is handed over before the camera is turned,
                            // so changes caused by the turn already reach it.
                            delegate2.send(parcel3, 15);
                            // The sign flips on every ready call, so successive openings turn the
                            // camera a quarter turn one way, then the other. Bearing 30 with
                            // pendingAction 1 becomes -1, giving heading -60. A pendingAction of 0
                            // leaves the heading unchanged. The heading is not normalised here.
                            panoramaActivity2.pendingAction = -panoramaActivity2.pendingAction;
                            // getCamera is called once per field, so the three values come from
                            // three separate reads.
                            float zoom = waterClickHandler.getCamera().zoom;
                            float tilt = waterClickHandler.getCamera().tilt;
                            float heading = waterClickHandler.getCamera().bearing+(panoramaActivity2.pendingAction)*90;
                            waterClickHandler.setCamera(new StreetViewPanoramaCamera(zoom, tilt, heading));
                            // Starts three timers at 5000, 10000 and 15000 ms.
                            for (int i3 = 1; i3 <= 3; i3++) {
                                new PanoramaCameraTimer(panoramaActivity2, i3*5000, waterClickHandler).start();
                            }

                        } catch (RemoteException e2) {
                            throw new RemoteWrapperException(e2);
                        }

                    } else {
                        // Navigation is off, so position changes in this mode come only from the
                        // taps handled by kind 3.
                        waterClickHandler.setNavigationEnabled(false);

                        try {
                            Parcel parcel0 = delegate2.obtainRequest();
                            parcel0.writeInt(0);
                            delegate2.send(parcel0, 4);
                        } catch (RemoteException e0) {
                            throw new RemoteWrapperException(e0);
                        }

                        try {
                            Parcel request = delegate2.obtainRequest();
                            request.writeInt(1);
                            delegate2.send(request, 2);
                        } catch (RemoteException e3) {
                            throw new RemoteWrapperException(e3);
                        }

                        if (panoramaActivity2.walkName.isEmpty()) {
                            panoramaActivity2.setTitle(panoramaActivity2.getResources().getString(R.string.title_activity_panorama) + TelemetryUtils.getRegionDir());
                        }
                        ConnectivityManager cm2 = (ConnectivityManager) panoramaActivity2.getSystemService(Context.CONNECTIVITY_SERVICE);
                        // The origin is scaled to millionths of a degree to match the file's int
                        // coordinates: 48.856613 becomes 48856613. The cast truncates, and int
                        // covers the full ±180 degree range at this scale.
                        int originLatitude = (int) (PanoramaActivity.originLatitude*1E6);
                        int originLongitude = (int) (PanoramaActivity.originLongitude*1E6);
                        String walkName = panoramaActivity2.walkName;
                        UUID uuid = TelemetryUtils.heartRateUuid;
                        // A named walk appends "<walkName>-panoramas.bin" directly to the data
                        // path. Without a walk name, the region's "/panoramas.bin" is used.
                        String str = !walkName.isEmpty() ? (String) TelemetryUtils.getBaseFolder().getAbsolutePath()+(String) TelemetryUtils.buildDataPath(TelemetryUtils.getRegionDir())+(String) walkName+"-panoramas.bin" : (String) TelemetryUtils.getBaseFolder().getAbsolutePath()+(String) TelemetryUtils.buildDataPath(TelemetryUtils.getRegionDir())+"/panoramas.bin";
                        try {
                            if (new File(str).exists()) {
                                // File layout: an int count, then count records of int latitude,
                                // int longitude (both in millionths of a degree) and two shorts,
                                // 12 bytes per record.
                                RandomAccessFile panoramaFile = new RandomAccessFile(str, "r");
                                int panoramaCount = panoramaFile.readInt();
                                // sArr[0] holds the 1-based current index and sArr[1] the record
                                // count. Both are shorts, so only values up to 32767 fit.
                                sArr[0] = (short) 0;
                                sArr[1] = (short) panoramaCount;

                                int total = panoramaCount;
                                int ilnc = 1;
                                // Finds the first stored panorama within 15 millionths of a degree of the origin
                                while (ilnc <= total) {
                                    try {
                                        int lati = panoramaFile.readInt();
                                        int longi = panoramaFile.readInt();
                                        int indmono = panoramaFile.readShort();
                                        int voie = panoramaFile.readShort();

                                        // The test adds both offsets: 10 and 5 millionths still
                                        // match, 10 and 6 do not. Records are read in order, and
                                        // the first hit wins.
                                        if (Math.abs(originLatitude - lati) + Math.abs(originLongitude - longi) <= 15) {
                                            break;
                                        }
                                    } catch (IOException e7) {
                                        // A failed read is skipped and the loop goes on. Past the
                                        // end of a short file every remaining read fails, so no
                                        // record matches.
                                        e7.printStackTrace();
                                    }
                                    ilnc++;
                                }

                                // With no match, the index starts at the last record (total). An
                                // empty file leaves the index at 0.
                                if (ilnc > total) {
                                    ilnc = 0;
                                }
                                if (ilnc == 0) {
                                    sArr[0] = (short) total;
                                } else {
                                    sArr[0] = (short) ilnc;
                                }

                                panoramaFile.close();
                            } else {
                                // Without a file, both counters are zero.
                                sArr[0] = (short) 0;
                                sArr[1] = 0;
                                TelemetryUtils.showDelayedToast(panoramaActivity2, (String) " Pas de Fichier !", 1, 0);
                            }
                        } catch (IOException e5) {
                            // If reading the count fails, sArr keeps whatever it held before.
                            TelemetryUtils.showDelayedToast(panoramaActivity2, (String) " Pas de Fichier !", 1, 0);
                            e5.printStackTrace();
                        }

                        // Receives sArr, the same array that kind 3 passes on every later tap.
                        LatLng coord1 = TelemetryUtils.cyclePanoramaPosition((Context) panoramaActivity2, sArr, panoramaActivity2.walkName, panoramaActivity2.panoramaEnabled);
                        Intent intent1 = PanoramaActivity.resultIntent;
                        // Without a first position, no tap or long-click listener is registered.
                        if (coord1 != null) {
                            PanoramaActivity.latitude = coord1.latitude;
                            PanoramaActivity.longitude = coord1.longitude;
                            waterClickHandler.setPosition(coord1, panoramaActivity2.panoramaMode);

                            PanoramaHolder panoramaHolder3 = new PanoramaHolder(panoramaActivity2, waterClickHandler);
                            try {
                                // A tap on this panorama comes back to this class as kind 3.
                                CallbackStub doneWrapper = new CallbackStub(panoramaHolder3);
                                Parcel parcel3 = delegate2.obtainRequest();
                                ParcelUtil.writeInterface(parcel3, doneWrapper);
                                delegate2.send(parcel3, 17);
                            } catch (RemoteException e8) {
                                throw new RemoteWrapperException(e8);
                            }
                            // Variant 1 toggles panoramaEnabled, which kind 3 passes to
                            // cyclePanoramaPosition on each tap.
                            PanoramaResultListener alignmentChecker2 = new PanoramaResultListener(panoramaActivity2);
                            try {
                                // Long-click listener
                                StreetViewListenerStub clickStub = new StreetViewListenerStub(alignmentChecker2, 1);
                                Parcel parcel3 = delegate2.obtainRequest();
                                ParcelUtil.writeInterface(parcel3, clickStub);
                                delegate2.send(parcel3, 20);
                            } catch (RemoteException e3) {
                                throw new RemoteWrapperException(e3);
                            }
                        }
                    }

                    parcel2.writeNoException();
                    return true;
                }
                return false;
            case 6:
                if (i == 1) {
                    MarkerDelegate markerDelegate = CallbackBinder.asInterface(parcel.readStrongBinder());
                    ParcelUtil.finishReading(parcel);
                    MapMarker markerImpl2 = new MapMarker(markerDelegate);
                    ((InfoClickListener) obj).onInfoWindowClick(markerImpl2);
                    parcel2.writeNoException();
                    return true;
                }
                return false;
            case 7:
                if (i == 1) {
                    MarkerDelegate markerDelegate = CallbackBinder.asInterface(parcel.readStrongBinder());
                    ParcelUtil.finishReading(parcel);
                    MapMarker markerImpl3 = new MapMarker(markerDelegate);
                    ((ButtonListener) obj).onInfoWindowLongClick(markerImpl3);
                    parcel2.writeNoException();
                    return true;
                }
                return false;
            case 8:
                if (i == 1) {
                    // The my-location button toggles azimuthMode and shows a toast naming the new
                    // mode.
                    boolean wasAzimuth = ((GeoMapActivity) ((MapActionListener) obj).mapActivity).azimuthMode;
                    GeoMapActivity geoMapActivity = (GeoMapActivity) ((MapActionListener) obj).mapActivity;
                    if (wasAzimuth == true) {
                        geoMapActivity.azimuthMode = false;
                        Context context4 = (Context) ((GeoMapActivity) ((MapActionListener) obj).mapActivity).mapView.getContext();
                        TelemetryUtils.showDelayedToast(context4, "Orientation au Nord", 0, 0);
                    } else {
                        geoMapActivity.azimuthMode = true;
                        Context context5 = (Context) ((GeoMapActivity) ((MapActionListener) obj).mapActivity).mapView.getContext();
                        TelemetryUtils.showDelayedToast(context5, "Orientation Azimutale", 0, 0);
                    }

                    parcel2.writeNoException();
                    int parcelFlags = ParcelUtil.flags;
                    // Replies false, so the button press is not consumed and the map keeps its
                    // default handling.
                    parcel2.writeInt(0);
                    return true;
                }
                return false;
            case 9:
                CommitRequest waterClickHandler2 = (CommitRequest) obj;
                if (i == 1) {
                    // Code 1 carries the bitmap as a parcelable. Code 2 carries a binder, and the
                    // result of c_2.c is cast to Bitmap. Both paths end in onSnapshotReady.
                    Bitmap snapshot = (Bitmap) ParcelUtil.readParcelable(parcel, Bitmap.CREATOR);
                    ParcelUtil.finishReading(parcel);
                    waterClickHandler2.onSnapshotReady(snapshot);
                } else if (i == 2) {
                    a_2 wrappedSnapshot = c_2.b(parcel.readStrongBinder());
                    ParcelUtil.finishReading(parcel);
                    Object unwrappedSnapshot = c_2.c(wrappedSnapshot);
                    waterClickHandler2.onSnapshotReady((Bitmap) unwrappedSnapshot);
                } else {
                    return false;
                }
                parcel2.writeNoException();
                return true;
            default:
                // Handles kind 10. The position is read only to consume the request.
                if (i == 1) {
                    LatLng latLng2 = (LatLng) ParcelUtil.readParcelable(parcel, LatLng.CREATOR);
                    ParcelUtil.finishReading(parcel);
                    ((MapClickListener) obj).onMapClick();
                    parcel2.writeNoException();
                    return true;
                }
                return false;
        }
    }
}

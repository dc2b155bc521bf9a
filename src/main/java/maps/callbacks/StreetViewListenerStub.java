package maps.callbacks;

import android.app.Activity;
import android.content.Context;
import android.os.Parcel;

import com.google.android.gms.maps.model.LatLng;
import com.lorlevia.PanoramaActivity;

import app.listeners.PanoramaResultListener;
import app.listeners.TelemetryUtils;
import stubs.BinderStub;
import parcels.ParcelUtil;
import model.PanoramaLocation;
import model.PanoramaOrientation;

/**
 * Serves two Street View callbacks for one PanoramaResultListener: variant 0 is the panorama
 * change listener, variant 1 the long-click listener.
 */
public final class StreetViewListenerStub extends BinderStub {
    public final int kind;
    public final PanoramaResultListener panorama;

    /**
     * Pass 0 or 1 only. Any other value gets the change-listener descriptor here but the
     * long-click branch in onTransact.
     */
    public StreetViewListenerStub(PanoramaResultListener alignmentChecker, int variant) {
        super(variant == 1 ?
            "com.google.android.gms.maps.internal.IOnStreetViewPanoramaLongClickListener" :
            "com.google.android.gms.maps.internal.IOnStreetViewPanoramaChangeListener", 1);
        this.kind = variant;
        this.panorama = alignmentChecker;
    }

    @Override
    public final boolean onTransact(int i, Parcel parcel, Parcel parcel2) {
        if (this.kind == 0) {
            if (i != 1) return false;
            PanoramaLocation panoVal = (PanoramaLocation) ParcelUtil.readParcelable(parcel, PanoramaLocation.CREATOR);
            ParcelUtil.finishReading(parcel);

            PanoramaActivity panoramaActivity = (PanoramaActivity) this.panorama.activity;
            PanoramaResultListener listener = this.panorama;
            panoramaActivity.viewState = panoVal;

            // Links mean a panorama was found. A null location or null links instead finishes the
            // activity with RESULT_OK and the "M" extra.
            if (listener.activity.viewState != null && listener.activity.viewState.links != null) {
                LatLng coord2 = listener.activity.viewState.position;
                int pos0 = (int) (PanoramaActivity.latitude*1E6);
                int pos1 = (int) (coord2.latitude*1E6);
                int pos2 = (int) (PanoramaActivity.longitude*1E6);
                int pos3 = (int) (coord2.longitude*1E6);

                // Both points are in millionths of a degree, the same scale as the panorama file.
                int value = (int) TelemetryUtils.computeDistance(pos0, pos1, pos2, pos3, 0, 0, 1);
                PanoramaActivity.distance = value;
                // A zero distance keeps needsRedraw set, so the toast can still appear on a later
                // change.
                if (value != 0 && listener.activity.needsRedraw) {
                    TelemetryUtils.showDelayedToast(listener.activity, TextFormats.TextFormatter.format(new StringBuilder("à "), PanoramaActivity.distance, " m du Point Désigné"), 0, 4000);
                    listener.activity.needsRedraw = false;
                }
                // The reported position replaces the requested one, so the next change measures
                // from here.
                PanoramaActivity.latitude = coord2.latitude;
                PanoramaActivity.longitude = coord2.longitude;
                listener.activity.setResult(Activity.RESULT_CANCELED, PanoramaActivity.resultIntent);
            } else {
                TelemetryUtils.showDelayedToast(listener.activity, "Aucun Panorama !", 0, 4000);
                PanoramaActivity.resultIntent.putExtra("M", "N");
                listener.activity.setResult(Activity.RESULT_OK, PanoramaActivity.resultIntent);
                listener.activity.finish();
            }
            parcel2.writeNoException();
            return true;
        }
        if (i != 1) return false;
        PanoramaOrientation pointsValueVelocity = (PanoramaOrientation) ParcelUtil.readParcelable(parcel, PanoramaOrientation.CREATOR);
        ParcelUtil.finishReading(parcel);

        PanoramaActivity panoramaActivity = (PanoramaActivity) this.panorama.activity;
        // Kind 3 of CallbackStub reads the flipped flag on the next tap.
        boolean z = !panoramaActivity.panoramaEnabled;
        panoramaActivity.panoramaEnabled = z;

        Context applicationContext = (Context) panoramaActivity.getApplicationContext();
        String message = z ? "Enchaînement Avant" : "Enchaînement Arrière";
        TelemetryUtils.showDelayedToast(applicationContext, message, 0, 0);

        parcel2.writeNoException();
        return true;
    }
}

// Stand-in for the Google Maps SDK class com.google.android.gms.maps.model.StreetViewPanoramaOrientation (no registry serves the SDK).
package com.google.android.gms.maps.model;

import android.os.Parcel;
import android.os.Parcelable;

/** A direction in a panorama: tilt (-90 to 90) and bearing (normalised to [0, 360)). */
public class StreetViewPanoramaOrientation implements Parcelable {
    /**
     * No equals or hashCode here, so orientations match only by identity, unlike the SDK class,
     * which compares tilt and bearing.
     */
    public final float tilt;
    public final float bearing;

    public StreetViewPanoramaOrientation(float tilt, float bearing) {
        if (tilt < -90.0f || tilt > 90.0f) {
            throw new IllegalArgumentException("Tilt needs to be between -90 and 90 inclusive: " + tilt);
        }
        this.tilt = tilt + 0.0f;
        this.bearing = (bearing <= 0.0f ? bearing % 360.0f + 360.0f : bearing) % 360.0f;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(tilt);
        dest.writeFloat(bearing);
    }

    public static final Creator<StreetViewPanoramaOrientation> CREATOR = new Creator<StreetViewPanoramaOrientation>() {
        @Override
        public StreetViewPanoramaOrientation createFromParcel(Parcel in) {
            return new StreetViewPanoramaOrientation(in.readFloat(), in.readFloat());
        }

        @Override
        public StreetViewPanoramaOrientation[] newArray(int size) {
            return new StreetViewPanoramaOrientation[size];
        }
    };
}

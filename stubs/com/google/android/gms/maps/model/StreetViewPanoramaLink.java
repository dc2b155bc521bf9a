// Stand-in for the Google Maps SDK class com.google.android.gms.maps.model.StreetViewPanoramaLink (no registry serves the SDK).
package com.google.android.gms.maps.model;

import android.os.Parcel;
import android.os.Parcelable;

/** A link from a panorama to a neighbouring one: its id and the bearing towards it. */
public final class StreetViewPanoramaLink implements Parcelable {
    public final String panoId;
    public final float bearing;

    public StreetViewPanoramaLink(String panoId, float bearing) {
        this.panoId = panoId;
        this.bearing = (bearing <= 0.0f ? bearing % 360.0f + 360.0f : bearing) % 360.0f;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(panoId);
        dest.writeFloat(bearing);
    }

    public static final Creator<StreetViewPanoramaLink> CREATOR = new Creator<StreetViewPanoramaLink>() {
        @Override
        public StreetViewPanoramaLink createFromParcel(Parcel in) {
            return new StreetViewPanoramaLink(in.readString(), in.readFloat());
        }

        @Override
        public StreetViewPanoramaLink[] newArray(int size) {
            return new StreetViewPanoramaLink[size];
        }
    };
}

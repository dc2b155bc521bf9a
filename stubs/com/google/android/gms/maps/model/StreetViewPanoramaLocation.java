// Stand-in for the Google Maps SDK class com.google.android.gms.maps.model.StreetViewPanoramaLocation (no registry serves the SDK).
package com.google.android.gms.maps.model;

import android.os.Parcel;
import android.os.Parcelable;

/** Where a panorama is: its links to neighbours, its position and its id. */
public class StreetViewPanoramaLocation implements Parcelable {
    /**
     * No equals or hashCode here, so two locations match only by identity, unlike the SDK class,
     * which compares panoId and position.
     */
    public final StreetViewPanoramaLink[] links;
    public final LatLng position;
    public final String panoId;

    public StreetViewPanoramaLocation(StreetViewPanoramaLink[] links, LatLng position, String panoId) {
        this.links = links;
        this.position = position;
        this.panoId = panoId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedArray(links, flags);
        dest.writeParcelable(position, flags);
        dest.writeString(panoId);
    }

    public static final Creator<StreetViewPanoramaLocation> CREATOR = new Creator<StreetViewPanoramaLocation>() {
        @Override
        public StreetViewPanoramaLocation createFromParcel(Parcel in) {
            StreetViewPanoramaLink[] links = in.createTypedArray(StreetViewPanoramaLink.CREATOR);
            LatLng position = in.readParcelable(LatLng.class.getClassLoader());
            return new StreetViewPanoramaLocation(links, position, in.readString());
        }

        @Override
        public StreetViewPanoramaLocation[] newArray(int size) {
            return new StreetViewPanoramaLocation[size];
        }
    };
}

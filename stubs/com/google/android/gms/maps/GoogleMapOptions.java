// Stand-in for the Google Maps SDK class com.google.android.gms.maps.GoogleMapOptions (no registry serves the SDK).
package com.google.android.gms.maps;

import android.os.Parcel;
import android.os.Parcelable;

/** The map options a map fragment may carry in its arguments under "MapOptions"; the code sets none. */
public final class GoogleMapOptions implements Parcelable {
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Creator<GoogleMapOptions> CREATOR = new Creator<GoogleMapOptions>() {
        @Override
        public GoogleMapOptions createFromParcel(Parcel in) {
            return new GoogleMapOptions();
        }

        @Override
        public GoogleMapOptions[] newArray(int size) {
            return new GoogleMapOptions[size];
        }
    };
}

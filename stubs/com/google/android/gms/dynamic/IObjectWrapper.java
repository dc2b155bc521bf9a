// Stand-in for the Google Play services interface com.google.android.gms.dynamic.IObjectWrapper.
package com.google.android.gms.dynamic;

import android.os.IInterface;

public interface IObjectWrapper extends IInterface {
    String DESCRIPTOR = "com.google.android.gms.dynamic.IObjectWrapper";
}

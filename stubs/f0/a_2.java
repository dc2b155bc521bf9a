// Stand-in for the Google Play services interface com.google.android.gms.dynamic.IObjectWrapper.
package f0;

import android.os.IInterface;

public interface a_2 extends IInterface {
    String DESCRIPTOR = "com.google.android.gms.dynamic.IObjectWrapper";
}

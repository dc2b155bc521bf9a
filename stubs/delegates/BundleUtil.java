// Stand-in for a Google Maps SDK internal: its helper that carries the map options between lifecycle bundles.
package delegates;

import android.os.Bundle;
import android.os.Parcelable;

public final class BundleUtil {
    private BundleUtil() {
    }

    /** Copies the "MapOptions" entry of from into to; nothing when either is null. */
    public static void copyBundle(Bundle from, Bundle to) {
        if (from == null || to == null) {
            return;
        }
        from.setClassLoader(BundleUtil.class.getClassLoader());
        Parcelable options = from.getParcelable("MapOptions");
        if (options != null) {
            putParcelable(to, "MapOptions", options);
        }
    }

    public static void putParcelable(Bundle bundle, String key, Parcelable value) {
        bundle.setClassLoader(BundleUtil.class.getClassLoader());
        bundle.putParcelable(key, value);
    }
}

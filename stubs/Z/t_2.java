// Stand-in for the Google Play services class com.google.android.gms.common.internal.Preconditions.
package Z;

public final class t_2 {
    private t_2() {
    }

    /** checkNotNull. */
    public static <T> T b(T reference) {
        if (reference == null) {
            throw new NullPointerException("null reference");
        }
        return reference;
    }
}

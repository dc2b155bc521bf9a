// Stand-in for the Google Play services class com.google.android.gms.dynamic.ObjectWrapper.
package f0;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/** Wraps a local object in a binder so that it can be passed through a Parcel in this process. */
public final class c_2 extends Binder implements a_2 {
    private final Object wrapped;

    public c_2(Object wrapped) {
        this.wrapped = wrapped;
        attachInterface(this, DESCRIPTOR);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    /** IObjectWrapper.Stub.asInterface: the wrapper behind binder; null for null. */
    public static a_2 b(IBinder binder) {
        if (binder == null) {
            return null;
        }
        IInterface local = binder.queryLocalInterface(DESCRIPTOR);
        return local instanceof a_2 ? (a_2) local : () -> binder;
    }

    /** ObjectWrapper.unwrap: the wrapped object; only wrappers made in this process can be unwrapped. */
    public static Object c(a_2 wrapper) {
        if (wrapper instanceof c_2) {
            return ((c_2) wrapper).wrapped;
        }
        throw new IllegalArgumentException("not an ObjectWrapper of this process: " + wrapper);
    }
}

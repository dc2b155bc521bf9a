/*
 * Bridges a host fragment to a map delegate. Each lifecycle callback takes a request parcel from
 * the delegate, writes any arguments and sends it under a fixed transaction code. Calls that carry
 * a Bundle copy it into a fresh Bundle and send that copy, then copy it back into the caller's
 * Bundle afterwards. onCreateView and onSaveInstanceState use sendForReply and read a result,
 * while the other calls use send. getMapAsync registers an OnMapReadyCallback through a
 * CallbackStub, which later turns the delegate's callback into a GoogleMap.
 */
package maps.callbacks;

import com.google.android.gms.common.internal.Preconditions;

import android.app.Activity;
import android.os.Bundle;
import android.os.Parcel;
import android.os.RemoteException;
import android.os.StrictMode;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.OnMapReadyCallback;

import com.google.android.gms.dynamic.LifecycleDelegate;
import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import parcels.ParcelUtil;
import delegates.BundleUtil;
import delegates.MapDelegate;
import com.google.android.gms.maps.model.RuntimeRemoteException;

/**
 * Forwards each fragment lifecycle call to the map delegate as one transaction code. Remote
 * failures surface as the unchecked RuntimeRemoteException, because the lifecycle signatures
 * declare no checked exceptions.
 */
public final class MapFragmentDelegate implements LifecycleDelegate {
    /**
     * Receives every transaction. The codes used are 2 inflate, 3 create, 4 create view, 5 resume,
     * 6 pause, 7 destroy view, 8 destroy, 9 low memory, 10 save state, 12 map async, 15 start and
     * 16 stop, and each must match the code the delegate expects for that call.
     */
    public final MapDelegate delegate;

    /**
     * Read only in onCreate, for its arguments Bundle.
     */
    public final Fragment fragment;

    /**
     * The fragment is checked for null before it is stored. The delegate is stored first and is
     * not checked.
     */
    public MapFragmentDelegate(Fragment hostFragment, MapDelegate mapDelegate) {
        this.delegate = mapDelegate;
        Preconditions.checkNotNull(hostFragment);
        this.fragment = hostFragment;
    }

    @Override
    public final void onResume() {
        try {
            Parcel parcel = delegate.obtainRequest();
            delegate.send(parcel, 5);
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        IObjectWrapper viewWrapper;
        try {
            Bundle bundle2 = new Bundle();
            // bundle2 is what gets sent. After the call, copyBundle runs in the opposite
            // direction, between bundle2 and the caller's bundle, and a RemoteException skips that
            // second step.
            BundleUtil.copyBundle(bundle, bundle2);

            // The thread's StrictMode policy is relaxed to permitAll only while the delegate
            // creates the view. It is built from the previous policy, and the finally restores
            // that policy even when the call throws.
            StrictMode.ThreadPolicy previousPolicy = StrictMode.getThreadPolicy();
            StrictMode.ThreadPolicy permissivePolicy = new StrictMode.ThreadPolicy.Builder(previousPolicy).permitAll().build();
            StrictMode.setThreadPolicy(permissivePolicy);
            try {
                MapDelegate mapDelegate = this.delegate;
                ObjectWrapper objectWrapper = new ObjectWrapper(layoutInflater);
                ObjectWrapper objectWrapper2 = new ObjectWrapper(viewGroup);
                Parcel request = delegate.obtainRequest();
                // The inflater, the container and the state Bundle are written in this order, and
                // the delegate reads them in the same order.
                ParcelUtil.writeInterface(request, objectWrapper);
                ParcelUtil.writeInterface(request, objectWrapper2);
                ParcelUtil.writeParcelable(request, bundle2);
                Parcel reply = mapDelegate.sendForReply(request, 4);
                // The reply holds a binder that wraps the created View. Reply is recycled once
                // that binder has been read.
                viewWrapper = ObjectWrapper.asInterface(reply.readStrongBinder());
                reply.recycle();
            } finally {
                StrictMode.setThreadPolicy(previousPolicy);
            }
            BundleUtil.copyBundle(bundle2, bundle);
            // unwrap yields the wrapped object, and the cast throws ClassCastException if it is
            // not a View.
            return (View) ObjectWrapper.unwrap(viewWrapper);
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
    }

    @Override
    public final void onStop() {
        try {
            Parcel parcel = delegate.obtainRequest();
            delegate.send(parcel, 16);
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
    }

    @Override
    public final void onPause() {
        try {
            Parcel parcel = delegate.obtainRequest();
            delegate.send(parcel, 6);
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
    }

    @Override
    public final void onDestroyView() {
        try {
            Parcel parcel = delegate.obtainRequest();
            delegate.send(parcel, 7);
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle bundle) {
        try {
            Bundle bundle2 = new Bundle();
            BundleUtil.copyBundle(bundle, bundle2);
            MapDelegate mapDelegate = this.delegate;
            Parcel request = delegate.obtainRequest();
            ParcelUtil.writeParcelable(request, bundle2);

            Parcel reply = mapDelegate.sendForReply(request, 10);

            // A non-zero int means a Bundle follows in the reply, and it is read into bundle2. On
            // zero, bundle2 keeps the copied input, so the copy-back returns the state as it came
            // in.
            if (reply.readInt() != 0) {
                bundle2.readFromParcel(reply);
            }
            reply.recycle();
            BundleUtil.copyBundle(bundle2, bundle);
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
    }

    @Override
    public final void onStart() {
        try {
            Parcel parcel = delegate.obtainRequest();
            delegate.send(parcel, 15);
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
    }

    @Override
    public final void onInflate(Activity activity, Bundle bundle, Bundle bundle2) {
        // Read from the first Bundle before any remote call. getParcelable gives null when the key
        // is absent, and that null is written as it is.
        GoogleMapOptions mapOptions = (GoogleMapOptions) bundle.getParcelable("MapOptions");
        try {
            Bundle bundle3 = new Bundle();
            BundleUtil.copyBundle(bundle2, bundle3);
            MapDelegate mapDelegate = this.delegate;
            ObjectWrapper objectWrapper = new ObjectWrapper(activity);
            Parcel request = mapDelegate.obtainRequest();
            ParcelUtil.writeInterface(request, objectWrapper);
            ParcelUtil.writeParcelable(request, mapOptions);
            ParcelUtil.writeParcelable(request, bundle3);
            mapDelegate.send(request, 2);
            BundleUtil.copyBundle(bundle3, bundle2);
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
    }

    @Override
    public final void onDestroy() {
        try {
            Parcel parcel = delegate.obtainRequest();
            delegate.send(parcel, 8);
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
    }

    @Override
    public final void onCreate(Bundle bundle) {
        Bundle bundle2 = new Bundle();
        BundleUtil.copyBundle(bundle, bundle2);
        try {
            // Passes the map options from the fragment's arguments on to the delegate
            Bundle bundleArguments = this.fragment.getArguments();
            // Missing arguments or a missing key leave bundle2 as copied. Otherwise the value from
            // the arguments replaces any MapOptions copied from the saved state.
            if (bundleArguments != null && bundleArguments.containsKey("MapOptions")) {
                BundleUtil.putParcelable(bundle2, "MapOptions", bundleArguments.getParcelable("MapOptions"));

            }
            MapDelegate mapDelegate = this.delegate;
            Parcel request = mapDelegate.obtainRequest();
            ParcelUtil.writeParcelable(request, bundle2);
            mapDelegate.send(request, 3);
            BundleUtil.copyBundle(bundle2, bundle);
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
    }

    @Override
    public final void onLowMemory() {
        try {
            Parcel parcel = delegate.obtainRequest();
            delegate.send(parcel, 9);
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
    }

    public final void getMapAsync(OnMapReadyCallback mapReadyCallback) {
        try {
            MapDelegate mapDelegate = this.delegate;
            // No reply is read here. The map arrives later, when the delegate calls this kind 4
            // stub with code 1.
            CallbackStub callbackStub = new CallbackStub(mapReadyCallback);
            Parcel request = delegate.obtainRequest();
            ParcelUtil.writeInterface(request, callbackStub);
            mapDelegate.send(request, 12);
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
    }
}

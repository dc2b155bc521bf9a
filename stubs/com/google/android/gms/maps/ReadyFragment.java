// Part of the Google Maps SDK stand-in (no SDK class of this name): what its two fragments, SupportMapFragment
// and SupportStreetViewPanoramaFragment, share.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

/**
 * A fragment whose view is an empty FrameLayout. Each callback given to whenReady is handed the
 * fragment's one map or panorama (ready) on the main looper once the fragment has its view, as the SDK does.
 */
abstract class ReadyFragment<C> extends Fragment {
    private final ArrayList<C> callbacks = new ArrayList<>();

    abstract void ready(C callback);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        deliver();
    }

    void whenReady(C callback) {
        callbacks.add(callback);
        if (getView() != null) {
            deliver();
        }
    }

    private void deliver() {
        new Handler(Looper.getMainLooper()).post(() -> {
            while (!callbacks.isEmpty() && getView() != null) {
                ready(callbacks.remove(0));
            }
        });
    }
}

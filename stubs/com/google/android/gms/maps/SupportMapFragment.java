// Stand-in for the Google Maps SDK class com.google.android.gms.maps.SupportMapFragment (no registry serves the SDK).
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
 * A map fragment whose view is an empty FrameLayout. Its one GoogleMap is handed to each
 * getMapAsync callback on the main looper once the fragment has its view, as the SDK does.
 */
public class SupportMapFragment extends Fragment {
    private final GoogleMap map = new GoogleMap(null);
    private final ArrayList<OnMapReadyCallback> callbacks = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        map.context = inflater.getContext();
        return new FrameLayout(inflater.getContext());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        deliver();
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        callbacks.add(callback);
        if (getView() != null) {
            deliver();
        }
    }

    private void deliver() {
        new Handler(Looper.getMainLooper()).post(() -> {
            while (!callbacks.isEmpty() && getView() != null) {
                callbacks.remove(0).onMapReady(map);
            }
        });
    }
}

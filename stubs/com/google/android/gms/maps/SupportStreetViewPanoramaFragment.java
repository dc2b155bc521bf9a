// Stand-in for the Google Maps SDK class com.google.android.gms.maps.SupportStreetViewPanoramaFragment (no registry serves the SDK).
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
 * A Street View fragment whose view is an empty FrameLayout. Its one StreetViewPanorama is handed
 * to each getStreetViewPanoramaAsync callback on the main looper once the fragment has its view.
 */
public class SupportStreetViewPanoramaFragment extends Fragment {
    private final StreetViewPanorama panorama = new StreetViewPanorama(null);
    private final ArrayList<OnStreetViewPanoramaReadyCallback> callbacks = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        deliver();
    }

    public void getStreetViewPanoramaAsync(OnStreetViewPanoramaReadyCallback callback) {
        callbacks.add(callback);
        if (getView() != null) {
            deliver();
        }
    }

    private void deliver() {
        new Handler(Looper.getMainLooper()).post(() -> {
            while (!callbacks.isEmpty() && getView() != null) {
                callbacks.remove(0).onStreetViewPanoramaReady(panorama);
            }
        });
    }
}

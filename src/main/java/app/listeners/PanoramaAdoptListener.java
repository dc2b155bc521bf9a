/*
 * Handles a panorama dialog button. Code 0 writes the position held in GeoMapActivity's static
 * savedLat and savedLon, with heading countR and altitudeInt, to the panorama file through
 * updatePanoramaFile with mode 1. It then refreshes the panorama items and reloads them on the
 * map; any other code only toasts a cancel.
 */
package app.listeners;

import android.content.DialogInterface;

import com.lorlevia.GeoMapActivity;

public final class PanoramaAdoptListener implements DialogInterface.OnClickListener { // 0 = adopt panorama, otherwise cancel
    /**
     * The button code is fixed at construction; the id passed to onClick is not read.
     */
    public final int l;
    public final GeoMapActivity subject;

    public PanoramaAdoptListener(GeoMapActivity act, int linker ) {
        l = linker;
        subject = act;
    }

    @Override
    public void onClick( DialogInterface dialog, int id ) {
        switch (l) {
            case 0:
                AppConfig.showDelayedToast( subject, "Panorama Adopté ", 0, 0 );

                // Latitude and longitude are stored as rounded microdegrees. 48.8566 becomes
                // 48856600. Math.round rounds to the nearest value for either sign: -2.3 becomes
                // -2300000.
                AppConfig.updatePanoramaFile( subject, (int) Math.round( subject.savedLat * 1e6 ),
                        (int) Math.round( subject.savedLon * 1e6 ), AppConfig.countR, AppConfig.altitudeInt, 1,
                        AppConfig.getTimeLabel() );

                AppConfig.refreshItems( GeoMapActivity.panoramas );
                AppConfig.loadPanoramas( subject.mapView.getContext( ), GeoMapActivity.map,
                        AppConfig.getTimeLabel(), GeoMapActivity.panoramas, 0 );
                break;
            default:
                AppConfig.showDelayedToast( subject, "Annuler", 0, 0 );
                break;
        }
    }
}

/*
 * Deletes one marker's panorama when its dialog button is pressed. The marker position, rounded to
 * microdegrees as on the adopt path, goes to updatePanoramaFile with heading, altitude and mode 0.
 * The returned message is toasted, and the panorama markers are refreshed and reloaded.
 */
package app.listeners;

import android.content.DialogInterface;

import com.lorlevia.GeoMapActivity;
import com.google.android.gms.maps.model.Marker;

public final class PanoramaDeleteListener implements DialogInterface.OnClickListener  {
    public final MapActionListener parent;
    public final Marker marker;

    public PanoramaDeleteListener(MapActionListener act, Marker mark){
         parent = act;
         marker = mark;
    }

     @Override
    public final void onClick( DialogInterface d, int which) {
         GeoMapActivity subject = parent.mapActivity;
         String message = AppConfig.updatePanoramaFile( subject.mapView.getContext( ),
                 (int) Math.round( marker.getPosition( ).latitude * 1e6 ), (int) Math.round( marker.getPosition( ).longitude * 1e6 ),
                 0, 0, 0, AppConfig.getTimeLabel() );
         AppConfig.showDelayedToast( subject.mapView.getContext(), message, 0, 0);
         AppConfig.refreshItems( GeoMapActivity.panoramas );
         AppConfig.loadPanoramas( subject.mapView.getContext(), GeoMapActivity.map,
                 AppConfig.getTimeLabel(), GeoMapActivity.panoramas, 0 );

    }
}

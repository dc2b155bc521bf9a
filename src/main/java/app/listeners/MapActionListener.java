/*
 * Handles touch events on a GeoMapActivity's GoogleMap. Markers are told apart by title:
 * "Panorama" markers open or manage a Street View panorama, "Trajet" stands for route 1, and any
 * other title must parse as a route number. Route actions run only under a GPS gate: mode 0, or
 * mode 2 with GPS enabled or a fix. A long press on the map toggles flagW, and the next
 * info-window long click consumes it. Panorama deletion is handed to PanoramaDeleteListener and
 * PanoramaDialogListener, which reach the activity through mapActivity.
 */
package app.listeners;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.lorlevia.GeoMapActivity;
import com.lorlevia.R;

import java.util.Objects;

public final class MapActionListener implements GoogleMap.OnMarkerClickListener, GoogleMap.OnInfoWindowLongClickListener,
        GoogleMap.OnMapClickListener, GoogleMap.OnInfoWindowClickListener, GoogleMap.OnMapLongClickListener,
        GoogleMap.OnMyLocationButtonClickListener {
    public final GeoMapActivity mapActivity;

    public MapActionListener( GeoMapActivity act ) {
        mapActivity = act;
    }

    @Override
    public boolean onMarkerClick( Marker marker ) {
        // requireNonNull makes an untitled marker throw NullPointerException here. The link uses
        // countR as heading and a field of view of 100, against 90 on long click.
        if (Objects.requireNonNull( marker.getTitle( ) ).startsWith( "Panorama" )) {
            Uri gmmIntentUri = Uri.parse( "https://www.google.com/maps/@?api=1&map_action=pano&viewpoint=" +
                    marker.getPosition( ).latitude + "," + marker.getPosition( ).longitude +
                    "&heading=" + AppConfig.countR + "&pitch=0&fov=100" );
            Intent mapIntent = new Intent( Intent.ACTION_VIEW, gmmIntentUri );

            mapActivity.startActivity( mapIntent );
        } else {
            if (AppConfig.getGpsMode( ) == 0 || (AppConfig.isGpsEnabled( ) && AppConfig.getGpsMode( ) == 2) ||
                    (AppConfig.hasFix( ) && AppConfig.getGpsMode( ) == 2)) {
                // flagX alternates on each gated click. Only a click that finds it set picks
                // directionCode: 3 when the loaded file name ends in "-rd.bin", 1 otherwise.
                if (mapActivity.flagX) {
                    mapActivity.flagX = false;
                    if (AppConfig.filePath.endsWith( "-rd.bin" ))
                        AppConfig.directionCode = 3;
                    else AppConfig.directionCode = 1;
                } else
                    mapActivity.flagX = true;

                // Other titles go through Integer.parseInt, so "12" selects route 12 with the
                // snippet as label, while a non-numeric title throws NumberFormatException.
                if (Objects.requireNonNull( marker.getTitle( ) ).startsWith( "Trajet" ))
                    mapActivity.selectRoute( 1, "A" );
                else
                    mapActivity.selectRoute( Integer.parseInt( marker.getTitle( ) ), Objects.requireNonNull( marker.getSnippet( ) ) );
            }
        }
        // Returning false keeps the map's default marker handling, so the camera moves to the
        // marker and its info window opens.
        return false;
    }

    @Override
    public void onInfoWindowLongClick( Marker marker ) {
        if (Objects.requireNonNull( marker.getTitle( ) ).startsWith( "Panorama" )) {
            // The position is kept in the static savedLat and savedLon, which
            // PanoramaAdoptListener reads when a panorama is adopted.
            GeoMapActivity.savedLat = marker.getPosition( ).latitude;
            GeoMapActivity.savedLon = marker.getPosition( ).longitude;
            AlertDialog.Builder builder = new AlertDialog.Builder( mapActivity.mapView.getContext( ), R.style.AlertDialog );
            builder.setTitle( "Effacer ce Panorama ?" );
            builder.setPositiveButton( "Celui-là", new PanoramaDeleteListener( this, marker ) );
            builder.setNeutralButton( "Tous", new PanoramaDialogListener( this, 0 ) );
            builder.setNegativeButton( "Annuler", new PanoramaDialogListener( this, 1 ) );
            builder.show( );
        } else if (AppConfig.getGpsMode( ) == 0 || (AppConfig.isGpsEnabled( ) && AppConfig.getGpsMode( ) == 2) ||
                (AppConfig.hasFix( ) && AppConfig.getGpsMode( ) == 2)) {
            // A flagW set by a long press on the map is consumed here: the route markers are
            // reloaded instead of a panorama being opened.
            if (mapActivity.flagW) {
                mapActivity.flagW = false;
                AppConfig.showDelayedToast( mapActivity.getApplicationContext( ), marker.getTitle( ), 0, 0 );
                AppConfig.loadRouteMarkers( mapActivity.getApplicationContext( ), GeoMapActivity.map, false );
            } else {
                int iHeading = AppConfig.countR;
                GeoMapActivity.savedLat = marker.getPosition( ).latitude;
                GeoMapActivity.savedLon = marker.getPosition( ).longitude;
                Uri gmmIntentUri = Uri.parse( "https://www.google.com/maps/@?api=1&map_action=pano&viewpoint=" +
                        marker.getPosition( ).latitude + "," + marker.getPosition( ).longitude +
                        "&heading=" + iHeading + "&pitch=0&fov=90" );
                Intent mapIntent = new Intent( Intent.ACTION_VIEW, gmmIntentUri );
                // An app name ending in "EV" blocks the panorama. Otherwise launchRequest is set
                // to 1 before the intent is started through the activity's permissionLauncher.
                if (mapActivity.getString( R.string.app_name ).endsWith( "EV" ))
                    AppConfig.showDelayedToast( mapActivity.getApplicationContext( ), "Non Autorisé en Version Evaluation", 1, 0 );
                else {
                    GeoMapActivity.launchRequest = 1;
                    mapActivity.permissionLauncher.launch( mapIntent );
                }
            }
        }

        // busy2 is cleared on every path, including the panorama dialog path and a failed GPS
        // gate.
        AppConfig.busy2 = false;
    }

    @Override
    public void onInfoWindowClick( Marker marker ) {
        // Panorama markers are ignored here. Numeric titles select their route and show the info
        // window again, while "Trajet" markers toast their snippet.
        if (!Objects.requireNonNull( marker.getTitle( ) ).startsWith( "Panorama" )) {
            if (!Objects.requireNonNull( marker.getTitle( ) ).startsWith( "Trajet" )) {
                mapActivity.selectRoute( Integer.parseInt( marker.getTitle( ) ), Objects.requireNonNull( marker.getSnippet( ) ) );
                marker.showInfoWindow( );
                // Route markers are loaded only while menuFlag is false, and setting it stops
                // later clicks from reloading them.
                if (!mapActivity.menuFlag) {
                    AppConfig.loadRouteMarkers( mapActivity.getApplicationContext( ), GeoMapActivity.map, false );
                    mapActivity.menuFlag = true;
                }
            } else
                AppConfig.showDelayedToast( mapActivity.getApplicationContext( ), marker.getSnippet( ), 0, 0 );
        }
    }

    @Override
    public void onMapClick( LatLng point ) {
        AppConfig.cancelToast( );
        AppConfig.dismissPopup( );
        // cycles the metric label through five states
        switch (AppConfig.burstCount) {
            // Each case stores the next state and shows one label code: states 1, 2 and 3 show
            // codes 1, 2 and 3, state 0 shows 4, and state 4 shows 0 and wraps. A burstCount
            // outside 0 to 4 matches no case and changes nothing.
            case 0:
                AppConfig.burstCount = 1;
                AppConfig.showMetricLabel(mapActivity.mapView.getContext(), 4);
                break;
            case 1:
                AppConfig.burstCount = 2;
                AppConfig.showMetricLabel(mapActivity.mapView.getContext(), 1);
                break;
            case 2:
                AppConfig.burstCount = 3;
                AppConfig.showMetricLabel(mapActivity.mapView.getContext(), 2);
                break;
            case 3:
                AppConfig.burstCount = 4;
                AppConfig.showMetricLabel(mapActivity.mapView.getContext(), 3);
                break;
            case 4:
                AppConfig.burstCount = 0;
                AppConfig.showMetricLabel(mapActivity.mapView.getContext(), 0);
                break;
            default:
        }
    }

    @Override
    public void onMapLongClick( LatLng latLng ) {
        // Under the GPS gate each long press flips flagW. A set flag makes the next non-panorama
        // info-window long click reload the route markers.
        if (AppConfig.getGpsMode( ) == 0 || (AppConfig.isGpsEnabled( ) && AppConfig.getGpsMode( ) == 2) || (AppConfig.hasFix( ) && AppConfig.getGpsMode( ) == 2)) {
            if (mapActivity.flagW) {
                mapActivity.flagW = false;
            } else {
                mapActivity.flagW = true;
            }
        }

        StringBuilder message = new StringBuilder( );
        // displayMode2 alternates between 3 ("Avec") and 2 ("Sans"), and any other starting value
        // is forced to 3.
        if (AppConfig.displayMode2 == 3) {
            AppConfig.displayMode2 = 2;
            message.append( "Sans" );
        } else if (AppConfig.displayMode2 == 2) {
            AppConfig.displayMode2 = 3;
            message.append( "Avec" );
        } else {
            message.append( "Avec" );
            AppConfig.displayMode2 = 3;
        }
        message.append( " Caractéristiques" );

        AppConfig.showDelayedToast( mapActivity.mapView.getContext( ), message.toString( ), 0, 0 );
        AppConfig.busy2 = false;
    }

    @Override
    public boolean onMyLocationButtonClick( ) {
        // azimuthMode simply flips: true gives azimuth orientation and false gives north-up, as
        // the toasts announce.
        boolean wasAzimuth = mapActivity.azimuthMode;
        if (wasAzimuth == true) {
            mapActivity.azimuthMode = false;
            AppConfig.showDelayedToast( mapActivity.mapView.getContext( ), "Orientation au Nord", 0, 0 );
        } else {
            mapActivity.azimuthMode = true;
            AppConfig.showDelayedToast( mapActivity.mapView.getContext( ), "Orientation Azimutale", 0, 0 );
        }
        // Returns false, so the button press is not consumed and the map keeps its default
        // handling.
        return false;
    }
}

/*
 * Opens the map screen on a track written in the library and checks what it does. open writes a
 * 4-point outbound file and a 3-point return file, long-presses their row in the main screen's
 * list, and starts GeoMapActivity from the intent that press produces. markers reads the map's
 * marker list, and route keeps only the outbound and return markers in list order. The tests then
 * drive the screen through MapActionListener, its menu and its live-position timer. They read
 * static state such as GeoMapActivity.map and the AppConfig fields, which open rebuilds each time.
 */
package com.lorlevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import app.listeners.AppConfig;
import app.listeners.MapActionListener;

/**
 * The map of one track (GeoMapActivity), opened from the intents that the main screen and the
 * walking screen send, on a track written in the library.
 */
@RunWith(RobolectricTestRunner.class)
public class GeoMapActivityTest {

    /**
     * Writes an outbound/return pair (4 + 3 points) and opens its map with a long press on its row
     * in the main screen's list. A live screen sends its position and its User_Track instead.
     */
    GeoMapActivity open(String userTrack, String lat, String lon) throws Exception {
        MainActivity main = MainActivityTest.library();
        String wk = AppConfig.baseFolderPath + "/ref/wk/REGIONS/";
        // Both files share the base name balade-ref, so the one row Balade reaches both legs, as
        // the title "Balade AR⇅" later shows.
        GuidingActivityTest.writeTrack(wk + "balade-ref-to.bin", 4);
        GuidingActivityTest.writeTrack(wk + "balade-ref-fr.bin", 3);
        main.loadRegionsFor("R");
        MainActivityTest.trackRow(main, "Balade").performLongClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // With "2", the intent stays exactly as the list sent it. Any other value adds Lat, Lon
        // and User_Track, all as strings.
        if (!userTrack.equals("2")) {
            intent.putExtra("Lat", lat).putExtra("Lon", lon).putExtra("User_Track", userTrack);
        }
        GeoMapActivity activity = Robolectric.buildActivity(GeoMapActivity.class, intent).setup().get();
        // Runs whatever setup posted to the main looper, so the markers exist before a test reads
        // them.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @SuppressWarnings("unchecked")
    static List<Marker> markers(GoogleMap map) throws Exception {
        // GoogleMap has no public list of its markers, so its private markers field is read by
        // reflection. It is copied into a new list, so markers a test adds later do not change the
        // result.
        Field field = GoogleMap.class.getDeclaredField("markers");
        field.setAccessible(true);
        return new ArrayList<>((List<Marker>) field.get(map));
    }

    /** The outbound points (snippet T) then the return points (F). */
    static List<Marker> route(GoogleMap map) throws Exception {
        List<Marker> route = new ArrayList<>();
        for (Marker marker : markers(map)) {
            // Putting the literal first keeps a null snippet from throwing. Markers with any other
            // snippet, or none, are left out.
            if ("T".equals(marker.getSnippet()) || "F".equals(marker.getSnippet())) {
                route.add(marker);
            }
        }
        return route;
    }

    @Test
    public void routeMarkersAndLivePosition() throws Exception {
        GeoMapActivity a = open("0", "45.01", "6.01");
        assertEquals("Balade AR⇅", a.getTitle().toString());
        List<Marker> route = route(GeoMapActivity.map);
        // There are 4 outbound and 3 return points, so 7 markers. Index 6 is the last return point
        // and has title 7, so numbering runs on across both legs.
        assertEquals(7, route.size());
        assertEquals("T", route.get(0).getSnippet());
        assertEquals("F", route.get(6).getSnippet());
        assertEquals("7", route.get(6).getTitle());
        // The position sent by the walking screen, then the live position every 2 s.
        Thread.sleep(1300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(45.01, a.positionMarker.getPosition().latitude, 1e-9);
        // After this change, the next tick moves both the marker and the camera target to 45.02.
        AppConfig.gpsLatitude = 45.02;
        Thread.sleep(1200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(45.02, a.positionMarker.getPosition().latitude, 1e-9);
        assertEquals(45.02, GeoMapActivity.map.getCameraPosition().target.latitude, 1e-9);
        // Cancelled so the timer stops when the test ends.
        a.timer.cancel();
    }

    @Test
    public void markerAndInfoWindowClicks() throws Exception {
        GeoMapActivity a = open("2", "0.0", "0.0");
        MapActionListener listener = new MapActionListener(a);
        List<Marker> route = route(GeoMapActivity.map);
        // Index 5 is return point i=1, at 45.0 + 100×1 µ° = 45.0001, and that becomes
        // homeLatitude.
        assertFalse(listener.onMarkerClick(route.get(5)));
        assertTrue(a.flagX);
        assertEquals(45.0001, AppConfig.homeLatitude, 1e-9);
        // Index 2 is outbound point i=2, at 45.0002.
        listener.onInfoWindowClick(route.get(2));
        assertEquals(45.0002, AppConfig.homeLatitude, 1e-9);
        assertTrue(a.menuFlag);
        // This marker has no T or F snippet. Its title alone leads to the Street View link at its
        // own position.
        Marker panorama = GeoMapActivity.map.addMarker(new MarkerOptions().position(new LatLng(45.5, 6.25)).title("Panorama n°1"));
        listener.onMarkerClick(panorama);
        assertTrue(shadowOf(a).getNextStartedActivity().getDataString().startsWith(
                "https://www.google.com/maps/@?api=1&map_action=pano&viewpoint=45.5,6.25&heading="));
        assertFalse(listener.onMyLocationButtonClick());
        assertTrue(a.azimuthMode);
        assertTrue(MainActivityTest.toasted("Orientation Azimutale"));
    }

    @Test
    public void longClicks() throws Exception {
        GeoMapActivity a = open("2", "0.0", "0.0");
        MapActionListener listener = new MapActionListener(a);
        AppConfig.displayMode2 = 3;
        listener.onMapLongClick(new LatLng(45.0, 6.0));
        assertTrue(a.flagW);
        assertTrue(MainActivityTest.toasted("Sans Caractéristiques"));
        // The route is read afresh each time. The first long press only clears flagW. The second
        // is refused as evaluation-only.
        listener.onInfoWindowLongClick(route(GeoMapActivity.map).get(1));
        assertFalse(a.flagW);
        listener.onInfoWindowLongClick(route(GeoMapActivity.map).get(1));
        assertTrue(MainActivityTest.toasted("Non Autorisé en Version Evaluation"));
        listener.onInfoWindowLongClick(GeoMapActivity.map.addMarker(new MarkerOptions().position(new LatLng(45.5, 6.25)).title("Panorama n°1")));
        AlertDialog erase = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Effacer ce Panorama ?", shadowOf(erase).getTitle().toString());
        // The panorama's latitude is held while the erase dialog waits for an answer.
        assertEquals(45.5, GeoMapActivity.savedLat, 1e-9);
    }

    @Test
    public void menuOpensTheGraphsAndRefusesThePanoramaViewInTheEvaluationBuild() throws Exception {
        GeoMapActivity a = open("2", "0.0", "0.0");
        a.selectRoute(6, "F");
        shadowOf(a).clickMenuItem(R.id.itemGeoMap_1);
        Intent graphs = shadowOf(a).getNextStartedActivity();
        assertEquals(GraphicActivity.class.getName(), graphs.getComponent().getClassName());
        assertEquals("Balade AR⇅", graphs.getStringExtra("Title"));
        assertEquals("1", graphs.getStringExtra("Way"));
        assertEquals("P", graphs.getStringExtra("File"));
        shadowOf(a).clickMenuItem(R.id.itemGeoMap_2);
        assertTrue(MainActivityTest.toasted("Non Autorisé en Version Evaluation"));
        // The refusal starts no activity.
        assertNull(shadowOf(a).getNextStartedActivity());
    }
}

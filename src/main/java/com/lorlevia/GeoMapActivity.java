package com.lorlevia;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Timer;

import app.input.ActivityResultDispatcher;
import app.listeners.ActivityDelayTask;
import app.listeners.AppConfig;
import app.listeners.MapActionListener;
import app.listeners.MapRefreshTask;

/**
 * Map of one recorded track: its outbound and return points, its panoramas and the position sent
 * by the launching screen. Opened from the main screen and from the walking, guiding and starting
 * point screens; it starts the graphs (GraphicActivity) and the panorama view (PanoramaActivity).
 */
public class GeoMapActivity extends AppCompatActivity implements OnMapReadyCallback {

public static GoogleMap map;
/**
 * Panorama markers of the track, filled by loadPanoramas and emptied by refreshItems.
 */
public static final ArrayList panoramas = new ArrayList<>();
/**
 * Position sent by the launching screen, then that of the last long-pressed marker, for the
 * panorama that may be adopted there.
 */
public static double savedLat=0.0;
public static double savedLon=0.0;
/**
 * Set to 1 just before Street View is launched; the result then offers to adopt the panorama.
 */
public static int launchRequest=0;
public View mapView;
public boolean flagX=false;
public boolean flagW=false;
public boolean menuFlag=false;
public boolean azimuthMode=false;
public final ActivityResultLauncher<Intent> permissionLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultDispatcher(this, 1));
public String title="";
public String fileType="P";
/**
 * "2" comes from the track library; the other values come from a live screen, whose position is
 * refreshed while the map is shown.
 */
public String userTrack="2";
/**
 * Way of the last selected point: "T" outbound, "F" return, "A" the whole track.
 */
public String way="A";
public Marker positionMarker;
public Timer timer;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_geomap);
        mapView=findViewById(R.id.geomap_layout);
        Intent intent = getIntent();
        title=String.valueOf(intent.getStringExtra("Title"));
        fileType=String.valueOf(intent.getStringExtra("File"));
        userTrack=String.valueOf(intent.getStringExtra("User_Track"));
        savedLat=Double.parseDouble(String.valueOf(intent.getStringExtra("Lat")));
        savedLon=Double.parseDouble(String.valueOf(intent.getStringExtra("Lon")));
        setTitle(title);
        SupportMapFragment mapFragment =(SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.geomap);
        if (mapFragment != null) {
            mapFragment.getMapAsync(this);
        }
    }
    @Override
    public final void onMapReady(GoogleMap googleMap) {
        map=googleMap;
        try {
            map.setMyLocationEnabled(true);
        } catch (SecurityException e){
            AppConfig.showDelayedToast(this, " Pas de Position !", 1,0);
        }
        map.setMapType(AppConfig.minHeartRate);
        MapActionListener listener = new MapActionListener(this);
        map.setOnMarkerClickListener(listener);
        map.setOnInfoWindowClickListener(listener);
        map.setOnInfoWindowLongClickListener(listener);
        map.setOnMapClickListener(listener);
        map.setOnMapLongClickListener(listener);
        map.setOnMyLocationButtonClickListener(listener);
        AppConfig.loadRouteMarkers(this, map, true);
        AppConfig.loadPanoramas(this, map, AppConfig.getTimeLabel(), panoramas, 0);
        timer = new Timer();
        // The position sent by the launching screen is shown once the route is drawn. Live screens
        // then send their current position every 2 s.
        timer.schedule(new MapRefreshTask(this, new float[]{AppConfig.countR},
                new int[][]{{(int)(savedLat*1000000.0), (int)(savedLon*1000000.0)}}, "Trajet", title), 1000L);
        if (!userTrack.equals("2")) {
            timer.schedule(new ActivityDelayTask(this, title, 0), 2000L, 2000L);
        }
    }
    /**
     * Shows the position points[0] (microdegrees) with the heading values[0]. 0,0 means no
     * position, as sent by the track library. In azimuth mode the map turns to the heading.
     */
    public final void showPosition(float[] values, int[][] points, String markerTitle, String text) {
        if (points[0][0] == 0 && points[0][1] == 0) {
            return;
        }
        LatLng position = new LatLng(points[0][0]/1000000.0, points[0][1]/1000000.0);
        if (positionMarker != null) {
            positionMarker.remove();
        }
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(position);
        markerOptions.title(markerTitle);
        markerOptions.snippet(text);
        markerOptions.rotation(values[0]);
        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_yellow_circle));
        positionMarker = map.addMarker(markerOptions);
        CameraPosition cameraPosition = new CameraPosition(position, map.getCameraPosition().zoom,
                AppConfig.defaultTilt, azimuthMode ? values[0] : 0.0f);
        map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
    }
    /**
     * Shows the current position of the live screen.
     */
    public final void refreshPosition(String text) {
        showPosition(new float[]{AppConfig.countR}, new int[][]{{(int)(AppConfig.getGpsLatitude()*1000000.0),
                (int)(AppConfig.getGpsLongitude()*1000000.0)}}, "Trajet", text);
    }
    /**
     * Shows the record of point pointNumber of the way "T" or "F", as numbered by loadRouteMarkers
     * (the return points follow the outbound ones). "A" keeps the last record shown.
     */
    public final void selectRoute(int pointNumber, String way) {
        this.way=way;
        String trackFile=AppConfig.filePath;
        String returnFile=trackFile.replace("-to.bin","-fr.bin");
        int outboundCount=0;
        try (RandomAccessFile raf = new RandomAccessFile(trackFile, "r")) {
            outboundCount=raf.readShort();
            // A zero short count means the count is stored as an int right after it.
            if (outboundCount == 0) outboundCount=raf.readInt();
            raf.close();
        } catch (IOException e) {
            AppConfig.showDelayedToast(this, " Pas de Fichier !", 1,0);
            return;
        }
        AppConfig.pageState = 2;
        AppConfig.showRecordPopup(this, pointNumber-1, way, mapView, trackFile, returnFile, outboundCount, 0);
    }
    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.geomap, menu);
        return super.onCreateOptionsMenu(menu);
    }
    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        int itemId = item.getItemId();
        if (itemId == R.id.itemGeoMap_1) {
            // Graphs of the way last selected: 0 outbound or single, 1 return, 2 both.
            intent = new Intent();
            intent.putExtra("Title", title);
            intent.putExtra("Way", way.startsWith("T") ? "0" : (way.startsWith("F") ? "1" : "2"));
            intent.putExtra("File", fileType);
            intent.setClass(GeoMapActivity.this, GraphicActivity.class);
            startActivity(intent);
        } else if (itemId == R.id.itemGeoMap_2) {
            // Builds whose app name ends in "EV" cannot open the panorama view.
            if (getString(R.string.app_name).endsWith("EV")) {
                AppConfig.showDelayedToast(getApplicationContext(), "Non Autorisé en Version Evaluation", 1, 0);
            } else {
                // Panorama at the centre of the map, turned to heading countR, saved with the track.
                LatLng target = map.getCameraPosition().target;
                intent = new Intent();
                intent.putExtra("Lat", String.valueOf(target.latitude));
                intent.putExtra("Lon", String.valueOf(target.longitude));
                intent.putExtra("Cap", String.valueOf(AppConfig.countR));
                intent.putExtra("W", AppConfig.getTimeLabel());
                intent.putExtra("T", title);
                intent.setClass(GeoMapActivity.this, PanoramaActivity.class);
                startActivity(intent);
            }
        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (timer != null) {
            timer.cancel();
        }
        AppConfig.refreshItems(panoramas);
    }
}

/*
 * Runs the app's main screen: a Google Map beside an expandable list of region folders, each
 * labelled with its track count, plus an options menu that opens the other screens. onCreate
 * creates the storage folders, shows the terms dialog and requests the map; onMapReady then does
 * most of the setup: it checks install age and the package, picks reference or user storage, fills
 * the region list and installs the map listeners. Much state is static and shared through
 * TelemetryUtils fields such as mode, basePath and googleMap. So updateTrackPaths must run after
 * mode changes, and the region list works only once onMapReady has set regionList. Volume keys
 * step a record cursor along the current track, adding a marker and moving the camera each time.
 */
package com.lorlevia;

import text.TextFormatter;

import com.google.android.gms.maps.GoogleMap;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

import app.listeners.ActivityExitListener;
import app.listeners.DialogClickListener;
import app.listeners.DialogOptionClickListener;
import app.listeners.IntegrityCheckTask;
import app.listeners.MainMapListener;
import app.listeners.NoOpDialogListener;
import app.listeners.RegionExpandListener;
import app.listeners.TelemetryFrame;
import app.listeners.TelemetryUtils;
import app.listeners.TrackListAdapter;

/**
 * Passed to getMapAsync in onCreate, so onMapReady runs once the map fragment is ready, and most
 * setup happens there rather than in onCreate.
 */
public class MainActivity extends AppCompatActivity implements OnMapReadyCallback {


/**
 * Passed to showRecordPopup on each volume-key step; this class only reads it.
 */
public static String trackFileName;
public static String trackTitle;
/**
 * Upper bound for volume-key stepping; when it is zero, both volume keys are consumed but do
 * nothing.
 */
public static  int trackCount=0;
/**
 * Extends the volume-up limit to trackCount + secondaryTrackCount - 1 when
 * TelemetryUtils.direction is non-zero and directionCode is not 3.
 */
public static  int secondaryTrackCount=0;
/**
 * Static and set in onMapReady; addTrackMarker, onDestroy and the menu handlers dereference it, so
 * they rely on the map having been delivered.
 */
public static GoogleMap googleMap;
/**
 * Fallback marker and camera target used by onMapReady when the stored home position is exactly
 * 0,0.
 */
public static final LatLng eiffelTowerLocation=new LatLng(48.858402,2.294407);
public View rootView;
/**
 * Rebuilt by updateTrackPaths from the base folder, the ref/ or usr/ work path and trackName; sent
 * as "Name" to the walking screen.
 */
public static String basePath="";
public static String cachePath="";
public static String trackName="test";
/**
 * Selects storage and arming in updateTrackPaths: values up to 3 use ref/, larger ones use usr/,
 * and only 1 leaves TelemetryUtils.armed false. onResume sets 1 or 4 when switching libraries.
 */
public static int mode=1;
/**
 * Raw shared list handed to TelemetryUtils.loadPanoramas and refreshItems; those calls fill and
 * clear it, not this class.
 */
public static final ArrayList panoramaList =new ArrayList<>();
/**
 * Set when the settings screen is opened and cleared by onResume, which then rebuilds the track
 * paths and the region list once.
 */
public static boolean returningFromSettings =false;
public static String lastTitle="";
public LayoutInflater inflater;
/**
 * Found in onMapReady; populateRegionList uses it without a null check, so region loading needs
 * onMapReady to have reached that point.
 */
public ExpandableListView regionList = null;
/**
 * Assigned only here in this class; onResume skips map recentering when it is empty.
 */
public String regionsDir="REGIONS/";
/**
 * True when the REF library is shown, false for USR; it picks "R" or "U" whenever the list is
 * reloaded.
 */
public boolean referenceMode=true;
/**
 * When true the list is emptied and the title shows the map label; the main menu item and
 * action_settings both toggle it.
 */
public boolean mapMode =false;
/**
 * Set from TelemetryUtils.gpsAccuracy in onMapReady; the camera code below uses local variables of
 * the same name instead.
 */
public float zoomLevel=11.0f;
/**
 * Only read in this class; when true, panorama and trajet reloads leave the camera where it is.
 */
public boolean cameraLocked =false;
/**
 * Chooses whether the two file-selection menu titles show their record counts.
 */
public boolean showPanoramaCounts =false;
public boolean panoramasHidden =false;
/**
 * One launcher serves both the walking screen and the file picker. requestMode is set just
 * before each launch.
 */
public final ActivityResultLauncher<Intent> selectFileLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new MainMapListener(this));
/**
 * 1 when the file picker is launched and 2 when the walking screen is launched, so the shared
 * result listener can tell the two results apart.
 */
public static int requestMode=0;

    /**
     * Counts the track files in baseFolder joined with regionFolder: each "rd.bin" file counts
     * once, and each "fr.bin" counts together with the "to.bin" that follows it when both names
     * share a stem. A missing or unreadable folder gives 0.
     */
    public static int countTracks(String baseFolder, String regionFolder) {
        int result=0;
        File folder = new File(TextFormatter.join(baseFolder, regionFolder));
        File[] listOfFiles = folder.listFiles();
        boolean flag=false;
        // Dropping the last seven characters strips the "-fr.bin" or "-to.bin" suffix; for example
        // "lac-fr.bin" (length 10) gives the stem "lac".
        int trackLen=-7;
        int length;
        String nameStart= null;
        String fileName;
        if(listOfFiles != null) {
            // Sorting keeps each "fr" file just before its "to" partner in the same name, which
            // the pairing check below depends on.
            Arrays.sort (listOfFiles);
            for (File listOfFile : listOfFiles) {
                fileName = listOfFile.getName();
                length = fileName.length();
                if (!listOfFile.isHidden() && listOfFile.canRead()) {
                    if (fileName.endsWith("rd" + ".bin")) {
                        result++;
                    } else if (fileName.endsWith("fr" + ".bin")) {
                        flag = true;
                        // Remembers the stem so the next "to" file can be matched; a second "fr"
                        // before any "to" simply replaces it.
                        nameStart = fileName.substring(0, (length + trackLen));
                    } else if (fileName.endsWith("to.bin")) {
                        // a "to" file only counts when it pairs with the preceding "fr" file
                        if (flag) {
                            // For example "lac-fr.bin" then "lac-to.bin" counts 1, while
                            // "lac-fr.bin" then "mer-to.bin" counts nothing, and the flag is
                            // cleared either way.
                            if (fileName.substring(0, (length + trackLen)).equals(nameStart)) {
                                result++;
                            }
                            flag=false;
                        }
                    }
                }
            }
        }
        return result;
        }

    /**
     * Rebuilds basePath and the TelemetryUtils recording flags from the static mode and trackName;
     * callers set mode first, since it is read here.
     */
    public static void updateTrackPaths() {
        String dirPath;
        File file =TelemetryUtils.getBaseFolder();
        basePath=file.getAbsolutePath();
        // Modes 1 to 3 point at the reference library and 4 or more at the user library, so
        // onResume's mode 4 selects usr/.
        if(mode<=3) {
            dirPath="ref/";
        } else {
            dirPath="usr/";
        }
        basePath=basePath+TelemetryUtils.buildWkPath("",dirPath)+trackName;
        // Mode 1 disarms recording; any other mode arms it and also sets accMode. directionCode is
        // reset to 1 in both branches.
        if(mode==1){
            TelemetryUtils.armed = false;
            TelemetryUtils.directionCode =1;
        } else {
            TelemetryUtils.armed = true;
            TelemetryUtils.directionCode =1;
            TelemetryUtils.accMode =true;
        }
        // The device name and langMode are refreshed on every path rebuild, not just on the first
        // one.
        TelemetryUtils.setDeviceName(trackName);
        TelemetryUtils.langMode =0;
    }
    /**
     * Puts a yellow circle on the map at the current record and animates the camera there, keeping
     * the current zoom and taking tilt from computeViewAngle. The marker title is the record index
     * countJ and the snippet is the slot letter passed in.
     */
    public static void addTrackMarker(String trackLabel) {
        BitmapDescriptor marker = BitmapDescriptorFactory.fromResource(R.drawable.ic_yellow_circle);
        TelemetryFrame telemetryFrame = TelemetryUtils.currentRecord;
        // The record's flags and status fields hold latitude and longitude scaled by one million;
        // for example 48858402 becomes 48.858402 degrees.
        LatLng position= new LatLng((double)telemetryFrame.flags/1000000.0, (double)telemetryFrame.status/1000000.0);
        telemetryFrame = TelemetryUtils.currentRecord;
        // Moves the TelemetryUtils cursor to the same scaled coordinates so later steps start from
        // this record.
        TelemetryUtils.setCursor(telemetryFrame.flags, telemetryFrame.status);
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(position);
        markerOptions.title(String.valueOf(TelemetryUtils.countJ));
        markerOptions.snippet(trackLabel);
        markerOptions.icon(marker);
        googleMap.addMarker(markerOptions);
        float zoomLevel = googleMap.getCameraPosition().zoom;
        CameraPosition position1 =new CameraPosition(position, zoomLevel,
                TelemetryUtils.computeViewAngle(TelemetryUtils.countM, zoomLevel), 0.0f);
        googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(position1));
    }
    /**
     * Compares the trip file at TelemetryUtils.filePath with its partner and shows the result in a
     * popup. If the file is missing, it only shows a "no file" toast.
     */
    public final void showTrackPopup(Context context) {
        String trackPath=TelemetryUtils.filePath;
        if (new File(trackPath).exists()) {
            // For phases ending in an up or down arrow, the comparison target is the matching
            // "-fr.bin" file; in other cases both paths are the same file.
            if(TelemetryUtils.initialPhase.endsWith("↑")||TelemetryUtils.initialPhase.endsWith("↓")){
                trackPath=trackPath.replace("-to.bin","-fr.bin");
            } else if(TelemetryUtils.initialPhase.endsWith("-fr.bin")){ //nothing to do
            }
            // Drops the last four characters of the phase label; for example "route.bin" becomes
            // "route". compareTripFiles runs before pageState is set and the popup is built.
            TelemetryUtils.targetDir= TelemetryUtils.initialPhase.substring(0, TelemetryUtils.initialPhase.length()- 4);
            TelemetryUtils.compareTripFiles(context,TelemetryUtils.filePath, trackPath);
            TelemetryUtils.pageState =1;
            if(TelemetryUtils.getPopupMode()==1){
                View popupView = inflater.inflate(R.layout.layout_popup, (ViewGroup) rootView, false);
                String headerText;
                // headerText is read under TelemetryUtils.lock, the same lock onMapReady takes
                // when it writes scaleFactor.
                synchronized (TelemetryUtils.lock) {
                    headerText = TelemetryUtils.headerText;
                }
                TelemetryUtils.showPopup(popupView,headerText);
            } else {
                View popupView = inflater.inflate(R.layout.layout_popup, (ViewGroup) rootView, false);
                TelemetryUtils.showPopup(popupView,TelemetryUtils.getPopupText());
            }
        }
        else{
            TelemetryUtils.showDelayedToast(MainActivity.this, " Pas de Fichier !", 1,0);
        }
    }
    /**
     * Any name starting with "U" loads the user library, while anything else, empty string
     * included, loads the reference library. The list always comes from the wk/ folder under the
     * chosen library.
     */
    public final void loadRegionsFor(String dir) {
        String fileName;
        File file;
        String path;
        if((dir.length()!=0)&&(dir.startsWith("U"))) {
            path = "/usr/";
            fileName = "-usr-";
        } else {
            path = "/ref/";
            fileName = "-ref-";
        }
        file= TelemetryUtils.getBaseFolder();
        populateRegionList(file.getPath() + path + "wk/",fileName);
        }
    /**
     * Fills regionList with one group per region folder, labelled with the name, an open
     * parenthesis and the track count, such as "REGIONS (4". REGIONS always comes first. A null
     * mockupDir removes the adapter, which is how map mode empties the list. countI and maxSpeed
     * are reset on every call.
     */
    public final void populateRegionList(String directoryPath,String mockupDir) {
        File directory = new File(directoryPath);
        ArrayList<String> fileList = new ArrayList<>();
        int regionTrackCount;
        String groupTitle;
        TelemetryUtils.countI=0;
        TelemetryUtils.maxSpeed=0.0f;
        File[] files = directory.listFiles();
        if(files!=null)  {Arrays.sort (files);}
        groupTitle="REGIONS ("+countTracks(directoryPath,"REGIONS");
        fileList.add(groupTitle);
        if (files != null) {
            for (File file : files) {
                if (!file.isHidden() && file.canRead()) {
                    if(file.isDirectory()){
                        String currentName = file.getName();
                        // Folders ending in REGIONS are skipped because REGIONS was already added
                        // as the first group.
                        if (!currentName.endsWith("REGIONS")) {
                            regionTrackCount=countTracks(directoryPath,currentName);
                            groupTitle=currentName+" ("+regionTrackCount;
                            fileList.add(groupTitle);
                        }
                    }
                }
            }
        }
        TrackListAdapter expandableListAdapter;
        if(mockupDir!=null) {
            expandableListAdapter = new TrackListAdapter(fileList, directoryPath, mockupDir, regionList);
            regionList.setGroupIndicator(null);
            regionList.setAdapter(expandableListAdapter);
        } else {
            regionList.setAdapter((ExpandableListAdapter) null);
        }
        // The expand listener is installed even when the adapter was removed.
        regionList.setOnGroupExpandListener (new RegionExpandListener(this));
    }
    /**
     * Compares the installed APK's length with the integer in the sigma_name resource and logs the
     * size, the reference and the absolute difference under the tag "ZZZ". A non-numeric resource
     * makes parseInt throw, which the catch in onMapReady turns into the "E/S Erreur" toast.
     */
    public final void checkApkSize() {
        String model=Settings.System.getString(getContentResolver(), Settings.Secure.ANDROID_ID).toUpperCase(Locale.ENGLISH);
        String[] deviceList =getResources().getStringArray(R.array.devices_id);
        int apkLen=(int)(new File(getApplicationInfo().sourceDir).length());
        for (String s : deviceList) {
            if (model.startsWith(s)) {
                break;
            }
        }
        UUID appId = TelemetryUtils.appUuid;
        int refLen = Integer.parseInt(getResources().getString(R.string.sigma_name));
        int len = apkLen-refLen;
        Log.e("ZZZ","Apk Size : "+apkLen+" - Ref : "+refLen+" - Delta : "+Math.abs(len));
        Math.abs(len);
    }
    /**
     * Does most of the startup: it shows my-location, places the home or default marker, enforces
     * the trial period and the package check, sets up storage and the region list, then installs
     * the map listeners. The listeners and the trackstart.bin deletion sit after the try block, so
     * they run even when setup failed or the activity is finishing.
     */
    @Override
    public final void onMapReady(GoogleMap googleApi) {
        googleMap=googleApi;
        try {
            googleMap.setMyLocationEnabled(true);
        } catch (SecurityException e){
            // Without location permission, setMyLocationEnabled throws SecurityException; a toast
            // is shown and setup continues.
            TelemetryUtils.showDelayedToast(MainActivity.this, " Pas de Position !", 1,0);
        }
        googleMap.getUiSettings().setZoomControlsEnabled(true);
        LatLng home_coords=new LatLng(TelemetryUtils.homeLatitude,TelemetryUtils.homeLongitude);
        // A stored home of exactly 0,0 is taken as "no home yet" and falls back to the Eiffel
        // Tower marker.
        if ((TelemetryUtils.homeLatitude == 0.0)&&(TelemetryUtils.homeLongitude == 0.0)) {
            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.position(eiffelTowerLocation);
            markerOptions.title("PARIS");
            markerOptions.snippet("Tour Eiffel");
            googleMap.addMarker(markerOptions);
            googleMap.moveCamera(CameraUpdateFactory.newLatLng(eiffelTowerLocation));
        } else {
            // Hue 0 is red for an up arrow, 30 is orange for the loop arrow, and 240 is blue for a
            // down arrow or a "-fr.bin" phase; any other label keeps the red default.
            BitmapDescriptor cursor = BitmapDescriptorFactory.defaultMarker(0.0f);
            if (TelemetryUtils.initialPhase.endsWith("↑")) {
                cursor = BitmapDescriptorFactory.defaultMarker(0.0f);
            } else if (TelemetryUtils.initialPhase.endsWith("↺")) {
                cursor = BitmapDescriptorFactory.defaultMarker(30.0f);
            } else if (TelemetryUtils.initialPhase.endsWith("↓")||(TelemetryUtils.initialPhase.endsWith("-fr.bin"))) {
                cursor = BitmapDescriptorFactory.defaultMarker(240.0f);
            }
            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.alpha(0.7f);
            markerOptions.icon(cursor);
            markerOptions.position(home_coords);
            markerOptions.title("Trajet");
            markerOptions.snippet(TelemetryUtils.notes + TelemetryUtils.formatLabel(TelemetryUtils.initialPhase));
            googleMap.addMarker(markerOptions);
            // minHeartRate is used as the map type and gpsAccuracy as the zoom; onDestroy saves
            // the last zoom into gpsAccuracy, so the next start reopens at it.
            googleMap.setMapType(TelemetryUtils.minHeartRate);
            float zoomLevel=TelemetryUtils.gpsAccuracy;
            CameraPosition pos = new CameraPosition(home_coords, zoomLevel, 0.0f, 0.0f);
            googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(pos));
        }
        googleMap.setOnMarkerClickListener(new MainMapListener(this));
        String name;
        long hour = 0;
        try {
            setTitle(R.string.title_main_ref);
            hour = getPackageManager().getPackageInfo(getApplicationInfo().packageName,0).firstInstallTime;
            SimpleDateFormat date = new SimpleDateFormat("dd/MM/yyyy",Locale.US);
            name = date.format(hour + 7776000000L);
            // usage ends 90 days after installation
            if ((System.currentTimeMillis() - hour)>7776000000L){
                TelemetryUtils.showDelayedToast(this, "Temps Expiré depuis le "+name, 1,5000);
                TelemetryUtils.showDelayedToast(getApplicationContext(), "Temps Expiré !", 1,0);
                this.finish();
            } else {
                if(TelemetryUtils.checkPackage(MainActivity.this)){
                    // An elevationGain of 0 sends storage to the primary external files dir;
                    // otherwise prepareStorageDirs picks the SD card, and a false result keeps
                    // internal storage with a longer warning toast.
                    if(TelemetryUtils.elevationGain == 0){
                        TelemetryUtils.baseFolderPath=getExternalFilesDirs("")[0].getPath();
                        TelemetryUtils.showDelayedToast(MainActivity.this, "Stockage Interne", 0,3000);
                    } else if(!TelemetryUtils.prepareStorageDirs(this)){
                        TelemetryUtils.showDelayedToast(MainActivity.this, "Stockage Interne", 1,6000);
                    }else {
                        TelemetryUtils.showDelayedToast(MainActivity.this, "Stockage Externe"+" "+" Carte Mémoire SD", 0,3000);
                    }
                    // regionList must be found before loadRegionsFor below, because
                    // populateRegionList uses it directly.
                    regionList =findViewById(R.id.expandableView);
                    final float scale = getResources().getDisplayMetrics().density;
                    synchronized (TelemetryUtils.lock) {
                        TelemetryUtils.scaleFactor = scale;
                    }
                    File file = TelemetryUtils.getBaseFolder();
                    basePath =file.getAbsolutePath();
                    cachePath=getFilesDir()+"/.a"+".b";
                    String regionsBase = basePath;
                    // updateTrackPaths on the next line rebuilds basePath from mode, so the usr/
                    // value assigned here is replaced at once.
                    basePath=basePath+TelemetryUtils.buildWkPath("","usr/")+trackName;
                    updateTrackPaths();
                    TelemetryUtils.syncBarrier();
                    // Metric index 0 opens the reference library; any other value opens the user
                    // library, with the matching label, title and referenceMode.
                    if(TelemetryUtils.getMetricIndex()==0) {
                        TelemetryUtils.setReferenceLabel("REF");
                        setTitle(R.string.title_main_ref);
                        loadRegionsFor("R");
                        referenceMode=true;
                    } else {
                        TelemetryUtils.setReferenceLabel("USR");
                        setTitle(R.string.title_main_usr);
                        loadRegionsFor("U");
                        referenceMode=false;
                    }
                    TelemetryUtils.setDataPath(regionsBase+TelemetryUtils.buildDataPath("REGIONS/") +"Sensors.txt");
                    checkApkSize();
                    IntegrityCheckTask task = new IntegrityCheckTask(MainActivity.this, MainActivity.this);
                    task.start();
                }
                else{
                    TelemetryUtils.showDelayedToast(getApplicationContext(), "Application Non Reconnue !", 1,0);
                    this.finish();
                }
            }
        } catch (Exception e) {
            TelemetryUtils.showDelayedToast(getApplicationContext(), "E/S Erreur !", 1,0);
        }
        TelemetryUtils.saveBrightness(getApplicationContext());
        googleMap.setOnInfoWindowLongClickListener(new MainMapListener(this));
        googleMap.setOnInfoWindowClickListener(new MainMapListener(this));
        googleMap.setOnMapLongClickListener(new MainMapListener(this));
        zoomLevel=TelemetryUtils.gpsAccuracy;
        File file = TelemetryUtils.getBaseFolder();
        // Any trackstart.bin left in the base folder is deleted each time the map becomes ready.
        name=file.getAbsolutePath()+"/trackstart.bin";
        File path = new File(name);
        path.delete();
        googleMap.setOnMapClickListener(new MainMapListener(this));
        }
    @Override
    public final boolean dispatchKeyEvent(KeyEvent event) {
        String nextSlot="";
        int flag;
        TelemetryUtils.pageState =2;
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            int keyCode=event.getKeyCode();
            // volume keys step forward or backward along the track
            if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                TelemetryUtils.busy2 =true;
                if(trackCount!=0) {
                    if (TelemetryUtils.direction == 0) {
                        if(TelemetryUtils.directionCode !=3) {
                            nextSlot="T";
                            // For example, with trackCount 5, countJ 3 gives flag 1 and countJ 4
                            // gives flag 0; the popup and marker are still shown for the last
                            // record.
                            if (TelemetryUtils.countJ < trackCount -1) {
                                flag = 1;
                            } else {
                                flag = 0;
                            }
                        } else {
                            // With directionCode 3 the range is split at countD: below countD - 1
                            // the step stays on "T", and past it switches to "F" while records
                            // remain. At the very end nextSlot stays empty and nothing is shown.
                            if (TelemetryUtils.countJ >= TelemetryUtils.countD - 1) {
                                flag=1;
                                if (TelemetryUtils.countJ < trackCount -1) {
                                    nextSlot="F";
                                }
                            } else{
                                flag=1;
                                nextSlot="T";
                            }
                        }
                    } else {
                        if(TelemetryUtils.directionCode !=3) {
                            nextSlot="F";
                            if (TelemetryUtils.countJ < trackCount + secondaryTrackCount - 1) {
                                flag = 1;
                            } else {
                                flag = 0;
                            }
                        } else {
                            // When countJ is past countD - 1 the step uses "F" and stops flagging
                            // at trackCount - 1; otherwise it keeps "T".
                            if (TelemetryUtils.countJ > TelemetryUtils.countD - 1) {
                                nextSlot="F";
                                if (TelemetryUtils.countJ < trackCount -1) {
                                    flag=1;
                                } else {
                                    flag=0;
                                }
                            } else{
                                flag=1;
                                nextSlot="T";
                            }
                        }
                    }

                    // An empty slot means no step applies, so neither the popup nor the marker is
                    // touched.
                    if(!nextSlot.isEmpty()) {
                        TelemetryUtils.showRecordPopup(MainActivity.this, TelemetryUtils.countJ, nextSlot,
                                rootView, trackFileName, trackTitle, trackCount, flag);
                        addTrackMarker(nextSlot);
                    }
                }

                return true;
            } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                TelemetryUtils.busy2 =true;
                if(trackCount!=0) {
                    if (TelemetryUtils.direction == 0) {
                        if(TelemetryUtils.directionCode !=3) {
                            // A negative countJ means there is no current record to step back
                            // from, so nextSlot stays empty.
                            if (TelemetryUtils.countJ < 0) {
                            } else {
                                nextSlot="T";
                            }
                        } else {
                            if (TelemetryUtils.countJ > TelemetryUtils.countD||(TelemetryUtils.countJ < 0)) {
                            }else{
                                nextSlot="T";
                            }
                        }
                    } else {
                        if(TelemetryUtils.directionCode !=3) {
                            // Backward "F" steps stop once countJ reaches 1.
                            if (TelemetryUtils.countJ > 1) {
                                nextSlot="F";
                            }
                        } else {
                            // With directionCode 3, records up to countD go back through "T", and
                            // records past it go through "F" while countJ is above 1.
                            if (TelemetryUtils.countJ <= TelemetryUtils.countD) {
                                nextSlot="T";
                            } else if (TelemetryUtils.countJ > 1) {
                                nextSlot="F";
                            }
                        }
                    }
                    if(!nextSlot.isEmpty()) {
                        TelemetryUtils.showRecordPopup(MainActivity.this, TelemetryUtils.countJ,nextSlot,
                                rootView, trackFileName, trackTitle, trackCount, -1);
                        addTrackMarker(nextSlot);
                    }
                }

                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_main);
        inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        rootView=findViewById(R.id.id_main_layout);
        TelemetryUtils.displayMode = 0;
        if (Build.VERSION.SDK_INT >=23) {
            if (ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.CAMERA) == 0
                    && ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.INTERNET) == 0
                    && ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) == 0
                    && ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) == 0
                    && ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) == 0
                    && ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.BLUETOOTH) == 0
                    && ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.BLUETOOTH_ADMIN) == 0
                    && ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.ACCESS_WIFI_STATE) == 0
                    && ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.CHANGE_WIFI_STATE) == 0
                    && ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.ACCESS_NETWORK_STATE) == 0
                    && ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.RECORD_AUDIO) == 0) {
                TelemetryUtils.showDelayedToast(MainActivity.this, "Permissions Accordées", 2, 1000);
            } else {
                TelemetryUtils.showDelayedToast(MainActivity.this, "Permissions non Accordées", 1, 1000);
            }
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this, R.style.AlertDialog);
        builder.setTitle("En continuant, vous acceptez les Conditions !");
        // "Continue" does nothing beyond closing the dialog; the other two buttons are handled by
        // DialogClickListener with codes 0 and 1.
        builder.setPositiveButton("Continuer", new NoOpDialogListener(0));
        builder.setNeutralButton("Voir les Conditions", new DialogClickListener (this,0));
        builder.setNegativeButton("Refuser", new DialogClickListener (this,1));
        builder.show();
        File[] externalDirs = new File[]{new File(getExternalFilesDirs("ref/wk/")[0].getPath()),
                new File(getExternalFilesDirs("ref/md/")[0].getPath()),
                new File(getExternalFilesDirs("usr/wk/")[0].getPath()),
                new File(getExternalFilesDirs("usr/md/")[0].getPath())};
        File[] reg_external = new File[]{new File(getExternalFilesDirs("ref/wk/REGIONS/")[0].getPath()),
                new File(getExternalFilesDirs("ref/md/REGIONS/")[0].getPath()),
                new File(getExternalFilesDirs("usr/wk/REGIONS/")[0].getPath()),
                new File(getExternalFilesDirs("usr/md/REGIONS/")[0].getPath())};

        // A REGIONS folder is created only when its parent work folder is missing; mkdirs also
        // creates the parent.
        for (int i = 0; i < 4; i++) {
            if (!externalDirs[i].exists()) {
                externalDirs[i].mkdirs();
                reg_external[i].mkdirs();
            }
            }
        // When loadConfig returns 0, locationText takes the device's default time-zone ID, such as
        // "Europe/Paris".
        if(TelemetryUtils.loadConfig(this, 1) ==0){
            TimeZone tz = TimeZone.getDefault();
            TelemetryUtils.locationText = tz.getID();
        }
        SupportMapFragment mapFragment =(SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        if (mapFragment != null) {
            mapFragment.getMapAsync(this);
        }
        // API 30 and above read the window bounds; older versions use the display metrics. Height
        // goes into bufferSize and width into lastTapY in both cases.
        if (Build.VERSION.SDK_INT >=30) {
            TelemetryUtils.bufferSize = getWindowManager().getCurrentWindowMetrics().getBounds().height();
            TelemetryUtils.lastTapY =getWindowManager().getCurrentWindowMetrics().getBounds().width();
        } else {
            TelemetryUtils.bufferSize = getResources().getDisplayMetrics().heightPixels;
            TelemetryUtils.lastTapY =getResources().getDisplayMetrics().widthPixels;
        }
        TelemetryUtils.editFlag=false;
        TelemetryUtils.autoSave =true;
        // Home coordinates are stored as scaled integers; 48.858402 becomes 48858402, and the cast
        // truncates toward zero.
        TelemetryUtils.countF =(int)(TelemetryUtils.homeLatitude*1000000.0);
        TelemetryUtils.countB =(int)(TelemetryUtils.homeLongitude*1000000.0);
        // Asks for onPrepareOptionsMenu to run again so the menu titles pick up the counts loaded
        // above.
        invalidateOptionsMenu();
        TelemetryUtils.editFlag=false;
    }
    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        LatLng latLng;
        Intent intent;
        ArrayList temp;
        String windowTitle;
        temp=panoramaList;
        int itemId = item.getItemId();
        if (itemId == R.id.itemMainFifth) {
            TelemetryUtils.showDelayedToast(MainActivity.this, "Composer un Trajet Virtuel", 0,0);
            intent = new Intent();
            intent.setClass(MainActivity.this, ComposerActivity.class);
            startActivity(intent);
        } else if (itemId == R.id.itemMainFirst) {
            String message;
            // Map mode empties the list through a null mockupDir and uses the ref/wk/ folder;
            // leaving it reloads the library chosen by referenceMode.
            if (!mapMode) {
                mapMode = true;
                setTitle(R.string.title_main_map);
                windowTitle=TelemetryUtils.getBaseFolder().getPath()+"/ref/wk/";
                populateRegionList(windowTitle, null);
                message = "Cartographie";
            } else {
                mapMode = false;
                if (referenceMode) {
                    setTitle(R.string.title_main_ref);
                    loadRegionsFor("R");
                } else {
                    setTitle(R.string.title_main_usr);
                    loadRegionsFor("U");
                }
                message = "Liste des Régions";
            }
            TelemetryUtils.showDelayedToast(MainActivity.this, message, 0,0);
        } else if (itemId == R.id.itemMainSecond) {
            // Reference mode disarms recording and user mode arms it before the walking screen
            // starts.
            if (referenceMode) {
                TelemetryUtils.armed = false;
            } else {
                TelemetryUtils.armed = true;
            }
            intent = new Intent();
            // Once a track is selected, trackName becomes its folder so the walking screen gets
            // that title; basePath is sent as it was last built.
            if (TelemetryUtils.editFlag) {
                trackName = TelemetryUtils.targetDir;
            }
            intent.putExtra("Name", basePath);
            intent.putExtra("Title", trackName);
            intent.putExtra("Dir", "3");
            intent.setClass(MainActivity.this, WalkingActivity.class);
            requestMode=2;
            selectFileLauncher.launch(intent);

        } else if (itemId == R.id.itemMainEleventh) {
            intent = new Intent();
            intent.putExtra("K", "H");
            intent.setClass(MainActivity.this, DisplayActivity.class);
            startActivity(intent);
        } else if (itemId == R.id.itemMainFourth) {
            // Guiding and starting-point screens need a selected track (editFlag); without one,
            // only a toast names targetDir.
            if (TelemetryUtils.editFlag) {
                TelemetryUtils.showDelayedToast(MainActivity.this, "Suivre le Trajet : " + TelemetryUtils.targetDir, 0,0);
                intent = new Intent();
                intent.putExtra("Name", TelemetryUtils.targetDir);
                intent.putExtra("Title", TelemetryUtils.formatLabel(TelemetryUtils.getTimeLabel()));
                intent.putExtra("Num", String.valueOf(1));
                intent.putExtra("File", "P");
                intent.setClass(MainActivity.this, GuidingActivity.class);
                startActivity(intent);
            } else {
                TelemetryUtils.showDelayedToast(MainActivity.this, "Trajet Non Sélectionné : " + TelemetryUtils.targetDir, 0,0);
            }
        } else if (itemId == R.id.itemMainThird) {
            if (TelemetryUtils.editFlag) {
                TelemetryUtils.showDelayedToast(MainActivity.this, "Chercher le Trajet : " + TelemetryUtils.targetDir, 0,0);
                intent = new Intent();
                intent.putExtra("Name", TelemetryUtils.targetDir);
                intent.putExtra("Title", TelemetryUtils.targetDir);
                intent.putExtra("Num", String.valueOf(1));
                intent.putExtra("File", "P");
                intent.setClass(MainActivity.this, StartingPointActivity.class);
                startActivity(intent);
            } else {
                TelemetryUtils.showDelayedToast(MainActivity.this, "Trajet Non Sélectionné : " + TelemetryUtils.targetDir, 0,0);
            }
        } else if (itemId == R.id.itemMainSixth) {
            intent = new Intent();
            String loadIdentifier=TelemetryUtils.formatLabel(TelemetryUtils.getTimeLabel()) +TelemetryUtils.errorText;
            intent.putExtra("Title", loadIdentifier);
            intent.putExtra("Lat", "0.0");
            intent.putExtra("Lon", "0.0");
            intent.putExtra("File", "P");
            intent.putExtra("Adr","");
            intent.putExtra("User_Track","2");
            intent.setClass(MainActivity.this, GeoMapActivity.class);
            startActivity(intent);
        } else if (itemId == R.id.itemMainSeventh) {
            // When the flag is false, panoramas are loaded; when true, the map is cleared and the
            // trajet recentered unless the camera is locked. The flag flips after either branch.
            if(!panoramasHidden){
                TelemetryUtils.showDelayedToast(MainActivity.this, "Voir les Panoramas", 0,0);
                TelemetryUtils.loadPanoramas(this, googleMap,"", temp,2);
            } else {
                TelemetryUtils.showDelayedToast(MainActivity.this, TelemetryUtils.refreshItems(temp) +" Panorama(s) Masqué(s)", 0,0);
                googleMap.clear();
                latLng = TelemetryUtils.loadTrajetCenter(getApplicationContext(), googleMap,regionsDir,true);
                if (latLng != null) {
                    if(!cameraLocked) {
                        float zoomLevel = TelemetryUtils.defaultZoom;
                        float tilt = TelemetryUtils.defaultTilt;
                        CameraPosition position = new CameraPosition(latLng, zoomLevel, tilt, 0.0f);
                        googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(position));
                    }
                }
            }
            panoramasHidden=!panoramasHidden;
        } else if (itemId == R.id.itemMainNinth) {
            // Both file-picker items reset mode to 1 first; only the "PT" picker is launched for a
            // result, with the ref/ or usr/ folder chosen by the reference label.
            mode=1;
            TelemetryUtils.setReferenceLabel(TelemetryUtils.getRefMode());
            intent = new Intent();
            intent.putExtra( "Dir", "md/");
            intent.setClass(MainActivity.this, SelectFileActivity.class);
            startActivity(intent);
        } else if (itemId == R.id.itemMainHeigth) {
            mode=1;
            intent = new Intent();
            intent.putExtra("In", "PT");
            intent.putExtra("Dir", TelemetryUtils.getRefMode().startsWith("R") ? "ref/" : "usr/");
            intent.setClass(MainActivity.this, SelectFileActivity.class);
            requestMode=1;
            selectFileLauncher.launch(intent);
        } else if (itemId == R.id.itemMainTwelve) {
            intent = new Intent(android.content.Intent.ACTION_VIEW);
            intent.addCategory(android.content.Intent.CATEGORY_BROWSABLE);
            // The help page is opened by URL through a browsable VIEW intent with type text/html.
            intent.setDataAndType(Uri.parse(TelemetryUtils.getHelpDir() + "/index.html"), "text/html");
            startActivity(intent);
        } else if (itemId == R.id.itemMainTenth) {
            TelemetryUtils.showDelayedToast(MainActivity.this, " Réglages des Paramètres", 0,0);
            returningFromSettings =true;
            intent = new Intent();
            intent.setClass(MainActivity.this, ParametersActivity.class);
            startActivity(intent);
        } else if (itemId == R.id.itemMainThirteen) {
            finish();
        } else if (itemId == R.id.action_settings) {
            // Toggles map mode the same way as the first item, then redraws panoramas or the
            // trajet according to panoramasHidden, without flipping that flag.
            if (mapMode) {
                mapMode = false;
                if (referenceMode) {
                    setTitle(R.string.title_main_ref);
                    loadRegionsFor("R");
                } else {
                    setTitle(R.string.title_main_usr);
                    loadRegionsFor("U");
                }
            } else {
                mapMode = true;
                setTitle(R.string.title_main_map);
                windowTitle=TelemetryUtils.getBaseFolder().getPath()+"/ref/wk/";
                populateRegionList(windowTitle, null);
            }

            if(panoramasHidden){
                TelemetryUtils.loadPanoramas(this, googleMap,"", temp,2);
            } else {
                googleMap.clear();
                latLng = TelemetryUtils.loadTrajetCenter(rootView.getContext(), googleMap, regionsDir,true);
                if (latLng != null) {
                    if (!cameraLocked) {
                        float zoomLevel = TelemetryUtils.defaultZoom;
                        float tilt = TelemetryUtils.defaultTilt;
                        CameraPosition position = new CameraPosition(latLng, zoomLevel, tilt, 0.0f);
                        googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(position));
                    }
                }
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    public final void onResume() {
        LatLng home_coords;
        super.onResume();
        ArrayList localPanoramaList =panoramaList;
        if((googleMap!=null)&&(mapMode)){
            TelemetryUtils.loadPanoramas(this, googleMap,"", localPanoramaList,1);
        } else if((!mapMode)&&(cameraLocked)){
            TelemetryUtils.loadPanoramas(this, googleMap,"", localPanoramaList,2);
        }
        home_coords = new LatLng(TelemetryUtils.homeLatitude,TelemetryUtils.homeLongitude);
        // Both coordinates must be non-zero for the home marker to be redrawn, and it is skipped
        // in map mode or while the camera is locked.
        if ((TelemetryUtils.homeLatitude != 0)&&(TelemetryUtils.homeLongitude != 0)) {
            if(googleMap!=null){
                if(!mapMode){
                    if(!cameraLocked) {
                        BitmapDescriptor cursor = BitmapDescriptorFactory.defaultMarker(0.0f);
                        if (TelemetryUtils.initialPhase.endsWith("↑")) {
                            cursor = BitmapDescriptorFactory.defaultMarker(0.0f);
                        } else if (TelemetryUtils.initialPhase.endsWith("↺")) {
                            cursor = BitmapDescriptorFactory.defaultMarker(30.0f);
                        } else if (TelemetryUtils.initialPhase.endsWith("↓")||(TelemetryUtils.initialPhase.endsWith("-fr.bin"))) {
                            cursor = BitmapDescriptorFactory.defaultMarker(240.0f);
                        }
                        // The map is cleared before the marker is re-added, so only one home
                        // marker remains.
                        googleMap.clear();
                        googleMap.setMapType(TelemetryUtils.minHeartRate);
                        MarkerOptions markerOptions = new MarkerOptions();
                        markerOptions.alpha(0.7f);
                        markerOptions.icon(cursor);
                        markerOptions.position(home_coords);
                        markerOptions.title("Trajet");
                        markerOptions.snippet(TelemetryUtils.notes + TelemetryUtils.formatLabel(TelemetryUtils.initialPhase));
                        googleMap.addMarker(markerOptions);
                        googleMap.moveCamera(CameraUpdateFactory.newLatLng(home_coords));
                    }
                }
            }

        }
        if(googleMap!=null) {
            if (regionsDir.length() != 0) {
                if(panoramasHidden){
                    TelemetryUtils.loadPanoramas(this, googleMap,"", localPanoramaList,2);
                } else {
                    LatLng latLng = TelemetryUtils.loadTrajetCenter(MainActivity.this, googleMap,regionsDir,true);
                    if (latLng != null) {
                        if (!cameraLocked) {
                            float zoomLevel = TelemetryUtils.defaultZoom;
                            float tilt = TelemetryUtils.defaultTilt;
                            CameraPosition position = new CameraPosition(latLng, zoomLevel, tilt, 0.0f);
                            googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(position));
                        }
                    }
                }
            }
        }
        if(returningFromSettings){
            returningFromSettings=false;
            updateTrackPaths();
            if (referenceMode) {
                loadRegionsFor("R");
            } else {
                loadRegionsFor("U");
            }
        }
        // flagF is a one-shot request to switch libraries. autoSave true selects the reference
        // library with mode 1, and false selects the user library with mode 4. mode is set before
        // updateTrackPaths, because that method reads it.
        if(TelemetryUtils.flagF){
            TelemetryUtils.flagF =false;
            mapMode=false;
            if (TelemetryUtils.autoSave) {
                TelemetryUtils.directionCode =1;
                TelemetryUtils.showDelayedToast(MainActivity.this, "Librairie des Trajets de Référence",0,3000);
                referenceMode=true;
                mode=1;
                setTitle(R.string.title_main_ref);
                TelemetryUtils.setReferenceLabel("REF");
                updateTrackPaths();
                loadRegionsFor("R");
            } else {
                TelemetryUtils.directionCode =1;
                TelemetryUtils.showDelayedToast(MainActivity.this, "Librairie des Trajets Secondaires",0,3000);
                referenceMode=false;
                mode=4;
                setTitle(R.string.title_main_usr);
                TelemetryUtils.setReferenceLabel("USR");
                updateTrackPaths();
                loadRegionsFor("U");

            }
        }
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only list mode reloads the regions on rotation; the rotation helper runs in both modes.
        if(!mapMode){
            loadRegionsFor(referenceMode?"R":"U");
        }
        TelemetryUtils.handleScreenRotation(this,getSupportActionBar());
    }
    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public final void onDestroy() {
        // With recording active, the config is reloaded, the current map zoom is written into
        // gpsAccuracy, and everything is saved to ref/md/config-data.txt. onMapReady later
        // restores that zoom. This path reads googleMap, so it expects the map to exist.
        super.onDestroy();
        TelemetryUtils.showDelayedToast(this,"à très bientôt !", 0,0);
        TelemetryUtils.setReferenceLabel("REF");
        if(TelemetryUtils.recordingActive){
            TelemetryUtils.loadConfig(this, 0);
            TelemetryUtils.gpsAccuracy=googleMap.getCameraPosition().zoom;
            TelemetryUtils.saveSettings(getExternalFilesDirs("")[0].getPath()+"/ref/md/config-data.txt");
        }
        TelemetryUtils.refreshItems(panoramaList);

    }
    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back opens a confirm dialog. The key is consumed here and not passed to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(MainActivity.this, R.style.AlertDialog);
            dialog.setTitle("QUITTER ?");
            dialog.setPositiveButton(" OK", new ActivityExitListener( this,1));
            dialog.setNegativeButton("Annuler", new DialogOptionClickListener(2));
            dialog.show();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    @Override
    public final boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item1 = menu.findItem(R.id.itemMainFirst);
        MenuItem item2 = menu.findItem(R.id.itemMainSecond);
        MenuItem item3 = menu.findItem(R.id.itemMainThird);
        MenuItem item4 = menu.findItem(R.id.itemMainFourth);
        MenuItem item5 = menu.findItem(R.id.itemMainFifth);
        MenuItem item6 = menu.findItem(R.id.itemMainSixth);
        MenuItem item7 = menu.findItem(R.id.itemMainSeventh);
        MenuItem item8 = menu.findItem(R.id.itemMainHeigth);
        MenuItem item9 = menu.findItem(R.id.itemMainNinth);
        int countXMLFiles8=TelemetryUtils.probeFile(1);
        int countLevels=TelemetryUtils.probeFile(2);
        int countMasks12=TelemetryUtils.countRecordFiles(1, TelemetryUtils.notes);
        int countResources=TelemetryUtils.countRecordFiles(2, TelemetryUtils.notes);
        int countConfigs;
        if (TelemetryUtils.editFlag) {
            // In the REF library, countO 2 adds 2 and anything else adds 1. For example, 3 user
            // files with countO 2 gives " (↷5↶)", while 3 files outside REF with countO 1 gives "
            // (3↺)".
            countConfigs=TelemetryUtils.countUserFiles(1, TelemetryUtils.notes, TelemetryUtils.targetDir);
            StringBuilder builder = new StringBuilder();
            if(TelemetryUtils.getRefMode().startsWith("REF")){
                if(TelemetryUtils.countO ==2){
                    countConfigs +=2;
                } else {
                    countConfigs++;
                }
            }
            if(TelemetryUtils.countO ==2){
                builder.append(" (").append('↷').append(countConfigs).append('↶').append(')');
            } else {
                builder.append(" (").append(countConfigs).append('↺').append(')');
            }
            item3.setEnabled(true);
            // countO 1 is labelled with the loop arrow; any other count gets the up-down arrow.
            if(TelemetryUtils.countO !=1) {
                item3.setTitle(getString(R.string.main_item_3)+" ("+ TelemetryUtils.countO +'⇅'+")");
            }else {
                item3.setTitle(getString(R.string.main_item_3)+" ("+ TelemetryUtils.countO +'↺'+")");
            }

            item4.setEnabled(true);
            item4.setTitle(getString(R.string.main_item_4)+" ("+ TelemetryUtils.countO +'⇪'+")");
            item5.setEnabled(true);
            item5.setTitle(getString(R.string.main_item_5)+" ("+countXMLFiles8 +")");
            item6.setEnabled(true);
            item6.setTitle(getString(R.string.main_item_6)+builder);
            item7.setEnabled(true);
            // The seventh item's label follows panoramasHidden, using main_item_7 when it is false
            // and main_item_15 when it is true, with the level count in both.
            if(!panoramasHidden)  {
                item7.setTitle(new StringBuilder().append(getString(R.string.main_item_7))
                        .append(" (").append(countLevels).append(")").toString());
            } else {
                item7.setTitle(new StringBuilder().append(getString(R.string.main_item_15))
                        .append(" (").append(countLevels).append(")").toString());
            }
        } else {
            item3.setEnabled(false);
            item3.setTitle(getString(R.string.main_item_3));
            item4.setEnabled(false);
            item4.setTitle(getString(R.string.main_item_4));
            item6.setEnabled(false);
            item6.setTitle(getString(R.string.main_item_6));
            item5.setTitle(getString(R.string.main_item_5)+" ("+countXMLFiles8 +")");
            if(!panoramasHidden)  {
                item7.setTitle(new StringBuilder().append(getString(R.string.main_item_7))
                        .append(" (").append(countLevels).append(")").toString());
            } else {
                item7.setTitle(new StringBuilder().append(getString(R.string.main_item_15))
                        .append(" (").append(countLevels).append(")").toString());
            }

        }

        if(showPanoramaCounts){
            item8.setTitle(getString(R.string.main_item_8)+" ("+countMasks12 +")");
            item9.setTitle(getString(R.string.main_item_9)+" ("+countResources +")");
        } else {
            item8.setTitle(getString(R.string.main_item_8));
            item9.setTitle(getString(R.string.main_item_9));
        }
        // The first item's label names the mode it is in, with regionCount appended in both cases.
        if(mapMode){
            item1.setTitle(getString(R.string.main_item_0)+" ("+TelemetryUtils.regionCount+")");
        } else {
            item1.setTitle(getString(R.string.main_item_1)+" ("+TelemetryUtils.regionCount+")");
        }
        item2.setTitle(getString(R.string.main_item_2)+" ("+TelemetryUtils.countI+")");
        // The second item is disabled once countI reaches 32; populateRegionList resets countI to
        // 0.
        if(TelemetryUtils.countI >=32){
            item2.setEnabled(false);
        }
        // Clears the busy flag that the volume keys set, once the menu has been rebuilt.
        TelemetryUtils.busy2 =false;

        return super.onPrepareOptionsMenu(menu);
    }
    @Override
    public final void onStart() {
        super.onStart();
        if(TelemetryUtils.doneFlag){
            TelemetryUtils.doneFlag=false;
            loadRegionsFor(referenceMode?"R":"U");
        }
    }
}

/*
 * Routes the main map's marker, info-window and map gestures, along with results of activities it
 * launched, into MainActivity and the static state held in AppConfig. Clicking a track marker's
 * info window resolves the track's files from the marker's Short tag and makes its position the
 * home location that later map taps centre on. A long press on that info window then redraws the
 * track from the resolved file. In edit mode, onMapClick places a single marker for the track file
 * matching targetDir. MainActivity.requestMode tells onActivityResult which launch returned and is
 * reset after each result.
 */
package app.listeners;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.lorlevia.MainActivity;
import com.lorlevia.R;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import text.TextFormatter;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Arrays;
import java.util.Objects;

// Listener for the main map's marker, camera and long-press callbacks and for activity results.
public final class MainMapListener implements ActivityResultCallback<ActivityResult>, GoogleMap.OnMarkerClickListener, GoogleMap.OnInfoWindowLongClickListener, GoogleMap.OnInfoWindowClickListener, GoogleMap.OnMapLongClickListener, GoogleMap.OnMapClickListener {

    public final MainActivity activity;

    public MainMapListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        MainActivity current = activity;
        // Any marker tap turns busy2 off, announcing it only when it was on.
        if (AppConfig.busy2) {
            AppConfig.showDelayedToast(current.rootView.getContext(),"Scanner OFF",0,0);
        }
        AppConfig.busy2 = false;
        // The track branch needs a title starting with "T" and a snippet other than "Phase
        // Initiale". A marker without a title makes requireNonNull throw NullPointerException.
        if (!(!Objects.requireNonNull(marker.getTitle()).startsWith("T") || Objects.equals(marker.getSnippet(), "Phase Initiale"))) {


            // lastTitle keeps the id of the picked track marker; it must be non-null because
            // equalsIgnoreCase is called on it.
            if (!MainActivity.lastTitle.equalsIgnoreCase(marker.getId())) {
                MainActivity.lastTitle = marker.getId();
            }
            AppConfig.setDisplayMode(0);
            current.showTrackPopup(current.rootView.getContext());
            AppConfig.recordingActive = true;

        } else if (marker.getTitle().startsWith("P")) {
            current.zoomLevel = MainActivity.googleMap.getCameraPosition().zoom;
            String textDisplay = AppConfig.formatLabel(AppConfig.describeAddress(current.rootView.getContext(), marker.getPosition().latitude, marker.getPosition().longitude, 6));
            if (!textDisplay.startsWith("Sans") && marker.getTitle().startsWith("Panorama")) {
                marker.getTitle().substring(9);
            }
            AppConfig.showDelayedToast(current.rootView.getContext(),textDisplay,0,0);
            // Open the Street View panorama at the marker position
            Uri uri = Uri.parse("https://www.google.com/maps/@?api=1&map_action=pano&viewpoint=" + marker.getPosition().latitude + ","
                    + marker.getPosition().longitude + "&heading=0&pitch=0&fov=90");
            Intent intent = new Intent("android.intent.action.VIEW", uri);
            // requestMode 3 makes onActivityResult do nothing when the viewer returns, apart from
            // resetting the mode to 0.
            MainActivity.requestMode = 3;
            current.selectFileLauncher.launch(intent);
        }
        // Returning false keeps the map's default behaviour of centring on the marker and opening
        // its info window.
        return false;
    }

    @Override
    public void onInfoWindowLongClick(Marker marker) {
        MainActivity current = activity;
        AppConfig.busy2 = false;
        if (!(!Objects.requireNonNull(marker.getTitle()).startsWith("T") || Objects.equals(marker.getSnippet(), "Phase Initiale"))) {


            // filePath and initialPhase must already name a resolved track, as onInfoWindowClick
            // sets them from the marker tag.
            if (new File(AppConfig.filePath).exists()) {
                AppConfig.showDelayedToast(current.getApplicationContext(),"Patience : Tracé en Cours",0,0);
                MainActivity.googleMap.clear();
                AppConfig.resetFlags();
                AppConfig.setRegionsDir(AppConfig.notes);
                // The device name is initialPhase without its last four characters, so "abc.bin"
                // gives "abc"; a shorter name throws StringIndexOutOfBoundsException.
                AppConfig.setDeviceName(AppConfig.initialPhase.substring(0, AppConfig.initialPhase.length() - 4));


                int i = AppConfig.indexTrackFiles(AppConfig.notes);
                // indexTrackFiles returns Integer.MAX_VALUE on success; any other value is shown
                // as the failing index, and the redraw continues anyway.
                if (i != Integer.MAX_VALUE) {
                    AppConfig.showDelayedToast(current,("Erreur Lecture Fichier -  Index : " + i),1,0);
                }
                // "-rd.bin" tracks use direction code 3 and all others use 1, the same codes set
                // for TS↺ and AR⇅ titles in onInfoWindowClick.
                if (AppConfig.filePath.endsWith("-rd.bin")) {
                    AppConfig.directionCode = 3;
                } else {
                    AppConfig.directionCode = 1;
                }


                current.showTrackPopup(current.rootView.getContext());
                // CodedAction 14 runs 50 ms later on the main looper, after the popup has been
                // requested.
                new Handler(Looper.getMainLooper()).postDelayed(new androidx.activity.CodedAction(14, current), 50L);
                AppConfig.recordingActive = true;
            } else {
                AppConfig.showDelayedToast(current.rootView.getContext()," Pas de Fichier !",1,0);


            }
        } else if (marker.getTitle().startsWith("P")) {
            // P markers only get their address here, with 0 as the last describeAddress argument
            // instead of the 6 used on a plain tap.
            AppConfig.showDelayedToast(current.rootView.getContext(),AppConfig.describeAddress(current.rootView.getContext(), marker.getPosition().latitude, marker.getPosition().longitude, 0),0,0);
        }

    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        MainActivity current = activity;
        AppConfig.resetFlags();
        AppConfig.busy2 = false;
        if (marker.getSnippet() != null) {

            // A longer snippet becomes the activity title with the region directory removed. A
            // one-character snippet marks a record: snippet "T" and title "12" give "T12", so
            // trackY is 11, the 0-based record index. A non-numeric title throws
            // NumberFormatException.
            if (marker.getSnippet().length() > 1) {
                current.setTitle(marker.getSnippet().replace(AppConfig.getRegionDir(), ""));
            } else if (marker.getSnippet().length() == 1) {
                String text = marker.getSnippet() + marker.getTitle();
                // Both counts start at 0, so a failed read below passes zero records to
                // showRecordPopup, which still runs.
                MainActivity.trackCount = 0;
                MainActivity.secondaryTrackCount = 0;
                if (text.startsWith("T") || text.startsWith("F")) {
                    // The primary file is always filePath. The secondary file is the return leg,
                    // "-fr.bin" in place of "-to.bin", for phases ending in ↑ or ↓, and the same
                    // file otherwise.
                    MainActivity.trackTitle = AppConfig.filePath;
                    MainActivity.trackFileName = AppConfig.filePath;
                    if (AppConfig.initialPhase.endsWith("\u2191") || AppConfig.initialPhase.endsWith("\u2193")) {
                        MainActivity.trackTitle = MainActivity.trackFileName.replace("-to.bin", "-fr.bin");
                    } else if (AppConfig.initialPhase.endsWith("\u21ba")) {
                        MainActivity.trackTitle = MainActivity.trackFileName;
                    } else if (AppConfig.initialPhase.endsWith("-fr.bin")) {
                        MainActivity.trackTitle = MainActivity.trackFileName;
                    }
                    String str = "T";
                    if (text.startsWith("F")) {
                        str = "F";
                    }

                    int trackY = Integer.parseInt(text.substring(1)) - 1;

                    try (RandomAccessFile raf = AppConfig.openFile(MainActivity.trackFileName);
                         RandomAccessFile raf2 = AppConfig.openFile(MainActivity.trackTitle)) {
                        // Header layout read here: a short count at 0 (or an int at 2), two longs at 96, an int at
                        // 134 and two ints at 260. The ints at 10 are read and discarded.
                        raf.seek(0);
                        raf2.seek(0);
                        MainActivity.trackCount = raf.readShort();
                        // A zero short count means the count is stored as an int right after it.
                        if (MainActivity.trackCount == 0) MainActivity.trackCount = raf.readInt();
                        MainActivity.secondaryTrackCount = raf2.readShort();
                        if (MainActivity.secondaryTrackCount == 0) MainActivity.secondaryTrackCount = raf2.readInt();

                        raf.seek(10);
                        raf.readInt();
                        raf2.seek(10);
                        raf2.readInt();
                        raf.seek(96);
                        long speedCalc = raf.readLong();
                        long speed0 = raf.readLong();
                        raf.seek(134);
                        long speed1 = raf.readInt();
                        raf2.seek(96);
                        long speed2 = raf2.readLong();
                        long speed3 = raf2.readLong();
                        raf2.seek(134);
                        long speed5 = raf2.readInt();

                        // Timers 1, 4 and 7 come from the primary file and 2, 5 and 8 from the
                        // secondary file, from the same header fields.
                        AppConfig.setTimer(1, speedCalc);
                        AppConfig.setTimer(4, speed0);
                        AppConfig.setTimer(7, speed1);
                        AppConfig.setTimer(7, AppConfig.readHeaderInt(raf, 64));
                        AppConfig.setTimer(2, speed2);
                        AppConfig.setTimer(5, speed3);
                        AppConfig.setTimer(8, speed5);
                        AppConfig.setTimer(8, AppConfig.readHeaderInt(raf2, 64));

                        // This offset holds the microdegree coordinates that onMapClick reads
                        // for the track marker.
                        raf.seek(260);
                        AppConfig.countF = raf.readInt();
                        AppConfig.countG = raf.readInt();
                        AppConfig.syncBarrier();
                        AppConfig.syncBarrier();
                        raf.close();
                        raf2.close();

                    } catch (IOException e) {
                        e.printStackTrace();
                        AppConfig.showDelayedToast(current,"E/S Erreur !",1,0);
                    }
                    // busy2 stays clear and burstCount is set to 2, so the label sequence in
                    // onMapClick resumes at that step once busy2 is set again.
                    AppConfig.busy2 = false;
                    AppConfig.pageState = 2;
                    AppConfig.burstCount = 2;
                    AppConfig.showRecordPopup(current, trackY, str, current.rootView, MainActivity.trackFileName, MainActivity.trackTitle, MainActivity.trackCount, 0);
                }

            }

        }
        current.zoomLevel = MainActivity.googleMap.getCameraPosition().zoom;
        // Titles that are not exactly six characters long are resolved from the tag. Six-character
        // T titles other than the initial phase marker take the direction branch below.
        if (Objects.requireNonNull(marker.getTitle()).length() != 6) {
            if (marker.getTitle().startsWith("T")) {
                if (marker.getTag() != null) {
                    // The tag is the track's 1-based position as a Short, set in onMapClick and
                    // loadTrajetCenter. A tag of any other type would throw ClassCastException.
                    AppConfig.filePath = AppConfig.findTrackFileName(((Short) marker.getTag()).shortValue(), 1);
                    AppConfig.initialPhase = AppConfig.findTrackFileName(((Short) marker.getTag()).shortValue(), 0);
                    AppConfig.notes = AppConfig.getRegionDir();
                    AppConfig.setDeviceName(AppConfig.initialPhase.substring(0, AppConfig.initialPhase.length() - 4));
                    AppConfig.targetDir = AppConfig.getTimeLabel();
                }
                // The marker position becomes the home location that onMapClick centres on.
                AppConfig.homeLatitude = marker.getPosition().latitude;
                AppConfig.homeLongitude = marker.getPosition().longitude;
            }
        } else if (marker.getTitle().startsWith("T") && !marker.getSnippet().equals("Phase Initiale")) {
            AppConfig.setRegionsDir(AppConfig.notes);
            AppConfig.setDeviceName(AppConfig.initialPhase.substring(0, AppConfig.initialPhase.length() - 4));
            AppConfig.targetDir = AppConfig.getTimeLabel();
            // An initialPhase ending in TS↺ gives countO 1 and direction code 3; any other gives
            // countO 2 and code 1.
            if (AppConfig.initialPhase.endsWith("TS\u21ba")) {
                AppConfig.errorText = " TS\u21ba";
                AppConfig.countO = 1;
                AppConfig.directionCode = 3;
            } else {
                AppConfig.errorText = " AR\u21c5";
                AppConfig.countO = 2;
                AppConfig.directionCode = 1;
            }
            AppConfig.recordingActive = true;
        } else marker.getTitle().startsWith(" P");

    }

    /**
     * With editFlag clear, the camera is recentred on the home location. With it set and
     * showPanoramaCounts on, the matching track file in trackDirectory is marked on the map. busy2
     * then drives the label sequence at the end.
     */
    @Override
    public void onMapClick(LatLng point) {
        String latestMarkerTitle;
        String latLngText;
        MainActivity current = activity;
        float zoomLevel = MainActivity.googleMap.getCameraPosition().zoom;
        int i = 1;
        short s = 0;
        short regionMarkerCount = 0;
        // Outside edit mode, a tap only moves the camera, keeping the current zoom with a bearing
        // of 0.
        if (!AppConfig.editFlag) {
            AppConfig.defaultTilt = 30;

            CameraPosition cameraPosition;

            // A home of exactly 0,0 counts as unset, so the camera goes to the default location
            // with a 30 degree tilt.
            if (AppConfig.homeLatitude == 0.0d && AppConfig.homeLongitude == 0.0d) {
                LatLng defaultLocation = MainActivity.eiffelTowerLocation;
                Objects.requireNonNull(defaultLocation, "location must not be null.");
                cameraPosition = new CameraPosition(defaultLocation, zoomLevel, 30.0f, 0.0f);
                MainActivity.googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
            } else if (!AppConfig.busy2) {
                // Cycle through the four view angles
                if (AppConfig.countM == 0) {
                    AppConfig.countM = 1;
                } else if (AppConfig.countM == 1) {
                    AppConfig.countM = 2;
                } else if (AppConfig.countM == 2) {
                    AppConfig.countM = 3;
                } else {
                    AppConfig.countM = 0;
                }
                LatLng markerPosition = new LatLng(AppConfig.homeLatitude, AppConfig.homeLongitude);

                // countM has already advanced 0 → 1 → 2 → 3 → 0, with any other value becoming 0.
                // computeViewAngle turns it and the zoom into the tilt. While busy2 is set, the
                // camera stays put.
                cameraPosition = new CameraPosition(markerPosition, zoomLevel, AppConfig.computeViewAngle(AppConfig.countM, MainActivity.googleMap.getCameraPosition().zoom), 0.0f);
                MainActivity.googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

            }

        } else {


            if (current.showPanoramaCounts) {
                // Sorting by name puts a -fr.bin file before the -to.bin file of the same base
                // name, which the pairing below relies on.
                File dir = new File(AppConfig.trackDirectory);
                File[] filesInDir = dir.listFiles();
                boolean validFile = false;
                if (filesInDir != null) {
                    Arrays.sort(filesInDir);
                    String savedFileName = "";
                    String includedTitle = "";
                    boolean includesTs = false;
                    latestMarkerTitle = "";
                    for (File entry : filesInDir) {
                        if (entry.getName().endsWith(".bin") && !entry.getName().endsWith("virtual_track.bin")) {
                            String trackName;
                            String fileTitle = entry.getName();
                            // The base name drops the last 11 characters, so a 20-character name
                            // gives its first 9. Names shorter than 11 characters are skipped.
                            int titleLength = fileTitle.length() - 11;
                            // s counts every .bin entry seen, including names too short to use, so
                            // it ends as the 1-based position of the last file examined. It
                            // becomes the marker tag that findTrackFileName resolves in
                            // onInfoWindowClick.
                            s = (short) (s + 1);
                            if (titleLength < 0) continue;
                            // A -rd.bin file becomes the candidate directly. A -fr.bin file is
                            // only remembered and sets includesTs; the following -to.bin becomes
                            // the candidate when its base name equals the remembered one. Each -rd
                            // and -fr file adds one to regionMarkerCount, which numbers the marker
                            // title.
                            if (fileTitle.endsWith("rd.bin")) {
                                regionMarkerCount++;
                                latestMarkerTitle = fileTitle;
                            } else if (fileTitle.endsWith("fr.bin")) {
                                regionMarkerCount++;
                                includedTitle = fileTitle;
                                includesTs = true;
                            } else if (fileTitle.endsWith("to.bin") && includesTs) {
                                savedFileName = includedTitle;
                                trackName = savedFileName.substring(0, savedFileName.length() - 11);
                                String headerStr = fileTitle.substring(0, titleLength);
                                if (trackName.equalsIgnoreCase(headerStr)) {
                                    latestMarkerTitle = fileTitle;
                                }
                                includesTs = false;
                            }
                            savedFileName = fileTitle.substring(0, titleLength);
                            // The scan stops at the first base name equal to targetDir while no
                            // -fr.bin is waiting for its partner. latestMarkerTitle then holds the
                            // last candidate up to that point. Without a match, validFile stays
                            // false.
                            if (savedFileName.equalsIgnoreCase(AppConfig.targetDir) && !includesTs) {
                                validFile = true;
                                break;
                            }
                        }
                    }
                } else {
                    latestMarkerTitle = "";
                }
                int fileLat = 0;
                int fileLon = 0;
                if (!latestMarkerTitle.isEmpty()) {
                    try (RandomAccessFile inputFile = new RandomAccessFile(AppConfig.trackDirectory + latestMarkerTitle, "r")) {
                        // An empty file leaves both coordinates at 0, which counts as no position.
                        if (inputFile.length() != 0) {
                            inputFile.seek(260);
                            fileLat = inputFile.readInt();
                            fileLon = inputFile.readInt();
                            inputFile.close();
                        }
                    } catch (IOException e2) {
                        e2.printStackTrace();
                        validFile = false;
                    }
                }
                // If either coordinate is 0, nothing is drawn and the tap reports an invalid
                // position.
                if (fileLat != 0 && fileLon != 0) {
                    float latestZoomLevel = MainActivity.googleMap.getCameraPosition().zoom;
                    BitmapDescriptor icon2 = BitmapDescriptorFactory.defaultMarker(120.0f);
                    if (latestMarkerTitle.endsWith("-to.bin")) {
                        latLngText = " AL\u2191";
                    } else if (latestMarkerTitle.endsWith("-fr.bin")) {
                        latLngText = " RT\u2193";
                    } else if (latestMarkerTitle.endsWith("-rd.bin")) {
                        latLngText = " TS\u21ba";
                    } else {
                        latLngText = "";
                    }
                    // Stored coordinates are in microdegrees
                    LatLng latLng = new LatLng(((double) fileLat) / 1000000.0d, ((double) fileLon) / 1000000.0d);
                    // Dividing by one million turns 48858370 microdegrees into 48.85837 degrees.
                    MarkerOptions markerOptions = new MarkerOptions();
                    markerOptions.alpha(0.7f);
                    markerOptions.icon(icon2);
                    markerOptions.position(latLng);
                    markerOptions.title(TextFormatter.concat(regionMarkerCount, "Trajet n\u00b0"));
                    // The snippet is the region directory, then the formatted base name (the file
                    // name minus its last 11 characters), then the direction label picked from the
                    // suffix.
                    markerOptions.snippet(AppConfig.getRegionDir() + AppConfig.formatLabel(latestMarkerTitle.substring(0, latestMarkerTitle.length() - 11)) + latLngText);
                    Marker trackMarker = MainActivity.googleMap.addMarker(markerOptions);
                    if (trackMarker != null) {
                        trackMarker.setTag(s);
                    }
                    // Only one such marker exists at a time: the one from the previous tap, held
                    // in AppConfig.recorder, is removed and replaced.
                    Marker previousMarker = AppConfig.recorder;
                    if (previousMarker != null) {
                        previousMarker.remove();
                    }
                    AppConfig.recorder = trackMarker;
                    CameraPosition panCameraPosition = new CameraPosition(latLng, latestZoomLevel, 30.0f, 0.0f);
                    // While busy2 is set, the marker is placed but the camera does not follow.
                    if (!AppConfig.busy2) {
                        MainActivity.googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(panCameraPosition));
                    }
                } else {
                    validFile = false;
                }
                // validFile is true only when the scan found targetDir and the coordinates were
                // read, so a drawn marker can still be followed by the invalid-position toast.
                if (!validFile) {

                    AppConfig.showDelayedToast(current.rootView.getContext(),"Position Invalide",1,0);
                }
            }
        }
        // While busy2 is set, each tap advances burstCount and shows one metric label: counts 0 to
        // 4 show labels 4, 1, 2, 3 and 0, then the count returns to 0. A count outside 0 to 4
        // shows nothing.
        if (AppConfig.busy2) {
            if (AppConfig.burstCount == 0) {
                AppConfig.burstCount = 1;
                AppConfig.showMetricLabel(current.rootView.getContext(), 4);
                return;
            } else if (AppConfig.burstCount == 1) {
                AppConfig.burstCount = 2;
            } else if (AppConfig.burstCount == 2) {
                AppConfig.burstCount = 3;
                AppConfig.showMetricLabel(current.rootView.getContext(), 2);
                return;
            } else if (AppConfig.burstCount == 3) {
                AppConfig.burstCount = 4;
                i = 3;
            } else if (AppConfig.burstCount == 4) {
                AppConfig.showMetricLabel(current.rootView.getContext(), 0);
                AppConfig.burstCount = 0;
                return;
            } else {
                return;
            }
            AppConfig.showMetricLabel(current.rootView.getContext(), i);
        }

    }

    @Override
    public void onActivityResult(ActivityResult activityResult) {
        MainActivity current = activity;
        int i = MainActivity.requestMode;
        // Modes 1 and 2 reload the regions, with "R" when referenceMode is set and "U" otherwise.
        // Mode 4 asks for confirmation, where OK does nothing and Annuler goes to
        // DialogClickListener code 2. Mode 3 and any other mode do nothing.
        if (i != 1 && i != 2) {
            if (i != 3 && i == 4) {

                AlertDialog.Builder builder = new AlertDialog.Builder(current, R.style.AlertDialog);
                builder.setTitle("Continuer ?");
                builder.setPositiveButton(" OK", new NoOpDialogListener(1));
                builder.setNegativeButton("Annuler", new DialogClickListener(current, 2));
                builder.show();

            }
        } else {
            current.loadRegionsFor(current.referenceMode ? "R" : "U");
        }
        // Resetting to 0 means a later result launched without setting a mode does nothing.
        MainActivity.requestMode = 0;
    }

    @Override
    public void onMapLongClick(LatLng latLng) {
        MainActivity current = activity;
        String str = "";
        // Cycle the map type: satellite -> hybrid -> plan -> satellite
        if (AppConfig.minHeartRate == 2) {
            AppConfig.minHeartRate = 4;
            str = "Hybride";
        } else if (AppConfig.minHeartRate == 4) {
            AppConfig.minHeartRate = 3;
            str = "Plan";
        } else if (AppConfig.minHeartRate == 3) {
            AppConfig.minHeartRate = 2;
            str = "Satellite";
        }
        MainActivity.googleMap.setMapType(AppConfig.minHeartRate);

        AppConfig.showDelayedToast(current.rootView.getContext(),AppConfig.describeAddress(current.rootView.getContext(), latLng.latitude, latLng.longitude, 0),0,0);
        AppConfig.showDelayedToast(current.rootView.getContext(),"Mode " + str,0,2000);
        // The pressed point replaces the previous one in AppConfig.lastLatLng.
        AppConfig.lastLatLng = latLng;

    }
}

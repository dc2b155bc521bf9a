/*
 * Routes an activity result to the screen that launched it and applies the returned values to that
 * screen or to AppConfig. The branch is picked by the kind fixed at construction, and the target
 * is cast to the activity that matches it. Most branches read a static flag that the launching
 * activity sets before starting the child screen (a request code, media type or "requested"
 * boolean), act on the result's code and extras, show a toast or dialog, and then clear that flag.
 * Separately, commitContent wraps content inserted by the keyboard as a ContentInfoCompat and
 * hands it to the target view.
 */
package app.input;

import text.TextFormatter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputContentInfo;
import android.widget.ArrayAdapter;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.lorlevia.GeoMapActivity;
import com.lorlevia.GuidingActivity;
import com.lorlevia.NotePadActivity;
import com.lorlevia.ParametersActivity;
import com.lorlevia.R;
import com.lorlevia.ScanBleActivity;
import com.lorlevia.SelectFileActivity;
import com.lorlevia.StartingPointActivity;
import com.lorlevia.WalkingActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Objects;

import listeners.AppConfig;
import app.listeners.DeviceListAdapter;
import app.listeners.DialogClickListener;
import app.listeners.DialogOptionClickListener;
import app.listeners.PanoramaAdoptListener;
import app.listeners.WalkingDialogClickListener;

import androidx.core.view.ContentInfoCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.inputmethod.InputContentInfoCompat;

/**
 * Traite les résultats d'activité des différents écrans selon le type choisi,
 * ainsi que le contenu inséré par le clavier dans la vue cible.
 */

public final class ActivityResultDispatcher implements ActivityResultCallback {

    /**
     * The object results are applied to. onActivityResult casts it to the activity matching kind
     * and commitContent casts it to View, both without checks, so a mismatched pairing throws
     * ClassCastException.
     */
    public final KeyEvent.Callback target;
    /**
     * Selects the switch branch: 1 GeoMap, 2 Guiding, 3 NotePad, 4 Parameters, 5 ScanBle, 6
     * SelectFile, 7 StartingPoint, and any other value Walking.
     */
    public final int kind;

    public ActivityResultDispatcher(KeyEvent.Callback target, int kind) {
        this.kind = kind; // resultLauncher Kind
        this.target = target;
    }

    // Transmet le contenu proposé par le clavier (IME) à la vue cible
    public boolean commitContent(InputContentInfoCompat request, int flags, Bundle opts) {
        InputContentInfoCompat inputContentInfoCompat = request;
        Bundle resolvedOpts = opts;
        // bit 1 : autorisation de lecture de l'URI demandée
        if (Build.VERSION.SDK_INT >= 25 && (flags & 1) != 0) {
            try {
                // Grants temporary read access to the content URI. If that fails, the method
                // returns false and nothing reaches the view.
                inputContentInfoCompat.requestPermission();
            } catch (Exception e) {
                Log.w("InputConnectionCompat", "Can't insert content from IME; requestPermission() failed", e);
                return false;
            }
            // On API 25 and above, the platform InputContentInfo is placed in a copy of opts under
            // the androidx extra key, so the receiver can reach it while the caller's bundle stays
            // unchanged.
            InputContentInfo info = (InputContentInfo) inputContentInfoCompat.unwrap();
            Bundle bundle = opts == null ? new Bundle() : new Bundle(opts);
            bundle.putParcelable("androidx.core.view.extra.INPUT_CONTENT_INFO", info);
            resolvedOpts = bundle;
        }
        // The clip holds a single item, the content URI, under the keyboard's own description.
        ClipData clipData = new ClipData(inputContentInfoCompat.getDescription(), new ClipData.Item(inputContentInfoCompat.getContentUri()));
        // Source 2 is ContentInfoCompat.SOURCE_INPUT_METHOD, so receivers treat the payload as
        // coming from the keyboard rather than the clipboard or an app.
        ContentInfoCompat.Builder contentBuilder = new ContentInfoCompat.Builder(clipData, 2);
        contentBuilder.setLinkUri(inputContentInfoCompat.getLinkUri());
        contentBuilder.setExtras(resolvedOpts);
        ContentInfoCompat payload = contentBuilder.build();
        // performReceiveContent returns the part the view did not consume. true is reported only
        // when the view consumed the whole payload and null came back.
        return ViewCompat.performReceiveContent((View) target, payload) == null;
    }

    /**
     * The callback is raw-typed, so each branch casts the incoming Object to ActivityResult
     * itself. Every branch returns straight away; none falls through into the next case.
     */
    @Override
    public void onActivityResult(Object result2) {
        switch (kind)
        {
            case 1: {
                ActivityResult result = (ActivityResult) result2;
                GeoMapActivity activity = (GeoMapActivity) target;
                // The branch tests GeoMapActivity.launchRequest, not the result code; the adopt
                // dialog shows only when it equals 1.
                int requestCode = GeoMapActivity.launchRequest;
                if (requestCode == 1) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.AlertDialog);
                    builder.setTitle("Adopter ce Panorama ? ");
                    // The positive and negative buttons get the same listener type, told apart
                    // only by the int passed in, 0 or 1.
                    builder.setPositiveButton(" OK", new PanoramaAdoptListener(activity, 0));
                    builder.setNegativeButton("Annuler", new PanoramaAdoptListener(activity, 1));
                    builder.show();
                }
            }
            return;
            case 2: {
                ActivityResult result = (ActivityResult) result2;
                GuidingActivity activity = (GuidingActivity) target;
                int resultCode = result.getResultCode();
                // Connecting needs both a success code and the bluetoothRequested flag set before
                // launch; any other combination shows the cancel toast.
                if (resultCode == Activity.RESULT_OK && GuidingActivity.bluetoothRequested) {
                    AppConfig.connectBluetooth(activity, GuidingActivity.bluetoothAdapter);
                } else {
                    AppConfig.showDelayedToast(activity, "Action Annulée", 1, 0);
                }
                // The flag is cleared on both paths, so a later result with no Bluetooth request
                // behind it cannot trigger a connection.
                GuidingActivity.bluetoothRequested = false;
            }
            return;
            case 3: {
                ActivityResult result = (ActivityResult) result2;
                NotePadActivity activity = (NotePadActivity) target;
                // The end stamp is taken before the result code is checked, so cancelled results
                // update it too.
                NotePadActivity.rangeEnd = AppConfig.getElapsed();
                int resultCode = result.getResultCode();
                Intent data = result.getData();
                if (resultCode == Activity.RESULT_OK && data != null) {

                    // mediaType, set by NotePadActivity before launch, picks how the extras are
                    // read. Type 5 does nothing here but still reaches the reset below.
                    if (NotePadActivity.mediaType == 5) {

                    } else if (NotePadActivity.mediaType == 3) { // Speech to Text
                        ArrayList<String> choices = data.getStringArrayListExtra("android.speech.extra.RESULTS");
                        activity.listView.setAdapter(new ArrayAdapter<>(activity, R.layout.layout_notepad_item, choices));
                        AppConfig.showDelayedToast(activity, "Sélectionner et Sauver le Texte", 0, 0);
                    } else if (NotePadActivity.mediaType == 4) {
                        // The single "Text" extra is stored as pendingName and shown as a one-item
                        // list; active is raised first.
                        activity.active = true;
                        NotePadActivity.pendingName = data.getStringExtra("Text");
                        ArrayList<String> choices= new ArrayList<>();
                        choices.add(NotePadActivity.pendingName);
                        activity.listView.setAdapter(new ArrayAdapter<>(activity, R.layout.layout_notepad_item, choices));
                        AppConfig.showDelayedToast(activity, NotePadActivity.pendingName, 0, 0);
                    } else if (NotePadActivity.mediaType == 6) { // SpO2
                        // The extra must be present, or requireNonNull throws, and it must be an
                        // integer, or parseInt throws. Values outside 0 to 100 are dropped without
                        // a message: "97" is stored as byte 97, while "120" changes nothing.
                        String oxygen = data.getStringExtra("OXY");
                        Objects.requireNonNull(oxygen);
                        final int value = Integer.parseInt(oxygen);
                        if (value >= 0 && value <= 100) {
                            AppConfig.setSportCode((byte) value);
                            AppConfig.showDelayedToast(activity, "SpO2 Enregistré : " + value, 2, 0);
                        }
                    } else {
                        // Types 1 and 2 are passed back to the activity along with the result
                        // code; any type not matched above is ignored.
                        if (NotePadActivity.mediaType == 1 || NotePadActivity.mediaType == 2) {
                            activity.handleActivityResult(resultCode);
                        }
                    }

                    // Reached after every successful result that carries data, whatever mediaType
                    // was.
                    NotePadActivity.mediaType = 0;
                    return;
                } else {
                    // On cancel or missing data, types up to 2, including 0, go to the activity
                    // and are reset. Larger types show the cancel toast and keep their mediaType
                    // value.
                    if (NotePadActivity.mediaType <= 2) {
                        activity.handleActivityResult(resultCode);
                        NotePadActivity.mediaType = 0;
                        return;
                    }
                }
                AppConfig.showDelayedToast(activity, "Action Annulée", 1, 0);
            }
            return;
            case 4: {
                ActivityResult result = (ActivityResult) result2;
                ParametersActivity activity = (ParametersActivity) target;
                int resultCode = result.getResultCode();
                Intent data = result.getData();
                // Only a success code enters this part. With no data the method returns here, and
                // requestCode keeps its value, because the reset sits inside the data check.
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null) {
                        // Each matching requestCode breaks out of this labelled block to the
                        // shared reset. A code matched by no test ends at the cancel toast, even
                        // though the result was a success.
                        result:
                        {
                            String choice;
                            // Code 1: if "ALT" is missing, the activity's previous altitude is
                            // still copied to altitude3 and the sea-level pressure is still
                            // recomputed.
                            if (ParametersActivity.requestCode == 1) {
                                choice = data.getStringExtra("ALT");
                                if (choice != null)
                                    activity.altitude = Float.parseFloat(choice);
                                AppConfig.altitude3 = activity.altitude;
                                AppConfig.updateSeaLevelPressure();
                                // The pressure is truncated to two decimals: 1013.2567 becomes
                                // 101325 after scaling and int truncation, then 1013.25 after
                                // dividing by 100.
                                AppConfig.showDelayedToast(activity, "Altitude : " + choice + " m - Pression Atm. (Mer) : " +
                                        (((int) (AppConfig.seaLevelPressure * 100)) / 100F), 0, 0);
                                break result;
                            }
                            if (ParametersActivity.requestCode == 2) {
                                // Code 2: a value in seconds becomes milliseconds, so "5" stores
                                // 5000.
                                choice = data.getStringExtra("TIM");

                                if (choice != null)
                                    AppConfig.intervalMillis = Integer.parseInt(choice) * 1000L;

                                AppConfig.showDelayedToast(activity, TextFormatter.concat("Résolution Temporelle : ", choice, " s"), 0, 0);
                                break result;
                            }
                            if (ParametersActivity.requestCode == 3) {
                                choice = data.getStringExtra("SLP");

                                // Code 3: the value in millimetres is stored divided by 1000, so
                                // "15" gives 0.015, the same value the cancel path restores below.
                                if (choice != null)
                                    AppConfig.decayFactor = Integer.parseInt(choice) / 1000.0F;

                                // decayFactor is scaled back to millimetres, e.g. 15, before
                                // altitudeToPressure. The absolute gap from 1013.25 is truncated
                                // to an int, and the toast shows it divided by 100.
                                AppConfig.activeTrackId = (int) Math.abs(AppConfig.altitudeToPressure(AppConfig.decayFactor * 1000.0F) - 1013.25F);
                                AppConfig.showDelayedToast(activity, "Seuil de Pente : " + (int) (AppConfig.decayFactor * 1000.0F) +
                                        " mm (" + (AppConfig.activeTrackId / 100F) + " hPa)", 0, 0);
                                break result;
                            }
                            if (ParametersActivity.requestCode == 4) {
                                choice = data.getStringExtra("MFI");

                                if (choice != null) {
                                    // Parsing happens before the lock is taken, so a malformed
                                    // value throws NumberFormatException without entering it.
                                    float threshold = Float.parseFloat(choice);
                                    // The write holds AppConfig.lock; code that reads
                                    // gain under the same lock sees the whole update.
                                    synchronized (AppConfig.lock) {
                                        AppConfig.gain = threshold;
                                    }
                                }

                                AppConfig.showDelayedToast(activity, TextFormatter.concat("Seuil Détection Magnétique : ", choice, " \u00b5T"), 0, 0);
                                break result;
                            }
                            if (ParametersActivity.requestCode == 5) {
                                choice = data.getStringExtra("GFI");

                                // Codes 5 to 9 follow one pattern: parse the extra if it is
                                // present, store it in AppConfig, and echo the raw text, which may
                                // be null, in a toast.
                                if (choice != null)
                                    AppConfig.setGravityThreshold(Float.parseFloat(choice));

                                AppConfig.showDelayedToast(activity, TextFormatter.concat("Seuil Détection Gravité : ", choice, " m/s\u00b2"), 0, 0);
                                break result;
                            }
                            if (ParametersActivity.requestCode == 6) {
                                choice = data.getStringExtra("SPD");

                                if (choice != null)
                                    AppConfig.setHeaderWidth(Float.parseFloat(choice));

                                AppConfig.showDelayedToast(activity, TextFormatter.concat("Seuil Alarme Vitesse : ", choice, " km/h"), 0, 0);
                                break result;
                            }
                            if (ParametersActivity.requestCode == 7) {
                                choice = data.getStringExtra("HRS");

                                if (choice != null)
                                    AppConfig.setUpperLimit(Float.parseFloat(choice));

                                AppConfig.showDelayedToast(activity, TextFormatter.concat("Seuil Alarme Cardio : ", choice, " bpm"), 0, 0);
                                break result;
                            }
                            if (ParametersActivity.requestCode == 8) {
                                choice = data.getStringExtra("SIL");

                                if (choice != null)
                                    AppConfig.maxLevel = Float.parseFloat(choice);

                                AppConfig.showDelayedToast(activity, "Référence Bruit : " + choice, 0, 0);
                                break result;
                            }
                            if (ParametersActivity.requestCode == 9) {
                                choice = data.getStringExtra("REC");

                                if (choice != null)
                                    AppConfig.timeoutSeconds = Integer.parseInt(choice);

                                AppConfig.showDelayedToast(activity, TextFormatter.concat("Rythme Photo : ", choice, " s"), 0, 0);
                                break result;
                            }
                            // Code 10 stores the device address and name as received, nulls
                            // included, and shows no toast.
                            if (ParametersActivity.requestCode == 10) {
                                AppConfig.deviceAddress = data.getStringExtra("UUID");
                                AppConfig.description = data.getStringExtra("NAME");
                                break result;
                            }
                            // Code 14 shows the URL before storing it through setServerUrl.
                            if (ParametersActivity.requestCode == 14) {
                                choice = data.getStringExtra("Text");
                                AppConfig.showDelayedToast(activity, "URL : " + choice, 0, 0);
                                AppConfig.setServerUrl(choice);
                                break result;
                            }
                            AppConfig.showDelayedToast(activity, "Action Annulée", 1, 0);
                        }
                        ParametersActivity.requestCode = 0;
                    }
                    return;
                }
                // On a non-success code: code 3 restores the default decayFactor of 0.015; code 13
                // shows the current height divided by 100, so 175 is shown as 1.75, and sets the
                // picker from the height divided by 10; any other code clears altitude3 and shows
                // the cancel toast.
                int requestCode = ParametersActivity.requestCode;
                if (requestCode == 3) // scaleFactor
                    AppConfig.decayFactor = 0.015F;
                else if (requestCode == 13) {
                    AppConfig.showDelayedToast(activity, "Seuil Appliqué : " + (AppConfig.getHeightCm() / 100F), 0, 0);
                    activity.podometerPicker.setValue(AppConfig.getHeightCm() / 10);
                } else {
                    AppConfig.altitude3 = 0;
                    AppConfig.showDelayedToast(activity, "Action Annulée", 1, 0);
                }
                ParametersActivity.requestCode = 0;
            }
            return;
            case 5: {
                ActivityResult result = (ActivityResult) result2;
                ScanBleActivity activity = (ScanBleActivity) target;
                int resultCode = result.getResultCode();
                if (resultCode == Activity.RESULT_OK) {
                    // A successful result gets a fresh device adapter, starts scanning, and routes
                    // list taps back to the activity.
                    activity.deviceAdapter = new DeviceListAdapter(activity.layoutInflater);
                    activity.deviceList.setAdapter(activity.deviceAdapter);
                    activity.setScanning(true);

                    activity.deviceList.setOnItemClickListener(activity);
                } else {
                    AppConfig.showDelayedToast(activity, "Action Annulée", 1, 0);
                }
            }
            return;
            case 6: { // Select File Activity
                ActivityResult result = (ActivityResult) result2;
                SelectFileActivity activity = (SelectFileActivity) target;
                int resultCode = result.getResultCode();
                if (resultCode == Activity.RESULT_OK) {

                    if (SelectFileActivity.requestCode == 1) { // renameActivity result

                        Intent data = result.getData();
                        if (data != null) {

                            // Whether selectedItem is a directory under rootPath decides both the
                            // suffix rule and where the rename is applied.
                            boolean isDirectory = new File(activity.rootPath, activity.selectedItem).isDirectory();

                            if (activity.fullNameMode && !isDirectory) {
                                // For a file with fullNameMode set, only the last four characters of
                                // selectedSuffix are kept, for example "-usr.bin" gives ".bin"; a
                                // suffix shorter than 4 throws StringIndexOutOfBoundsException.
                                activity.renamedName = data.getStringExtra("Text") + activity.selectedSuffix.substring(activity.selectedSuffix.length() - 4);
                            } else {
                                activity.renamedName = data.getStringExtra("Text") + activity.selectedSuffix;
                            }

                            // Directory names are upper-cased in the default locale before the
                            // rename.
                            if (isDirectory)
                                activity.renamedName = activity.renamedName.toUpperCase();

                            // A directory is renamed in each of the four subtrees ref/wk, ref/md,
                            // usr/wk and usr/md; a plain file is renamed once, with an empty
                            // subpath.
                            if (isDirectory) {
                                activity.renameFile(activity.rootPath, activity.selectedItem, activity.renamedName, "ref/wk/");
                                activity.renameFile(activity.rootPath, activity.selectedItem, activity.renamedName, "ref/md/");
                                activity.renameFile(activity.rootPath, activity.selectedItem, activity.renamedName, "usr/wk/");
                                activity.renameFile(activity.rootPath, activity.selectedItem, activity.renamedName, "usr/md/");
                            }
                            else {
                                activity.renameFile(activity.rootPath, activity.selectedItem, activity.renamedName, "");
                            }
                            AppConfig.showDelayedToast(activity, "Fichier Renommé", 2, 0);
                        }

                    } else if (SelectFileActivity.requestCode == 2) { // Create Folder with Submenus

                        Intent data = result.getData();
                        if (data != null) {

                            // The "Text" extra must be present, or toUpperCase throws. The name is
                            // upper-cased with the French locale and created in the same four
                            // subtrees used for renaming.
                            String parentName = data.getStringExtra("Text").toUpperCase(Locale.FRENCH);
                            activity.createFolder(activity.rootPath, parentName, "ref/wk/");
                            activity.createFolder(activity.rootPath, parentName, "ref/md/");
                            activity.createFolder(activity.rootPath, parentName, "usr/wk/");
                            activity.createFolder(activity.rootPath, parentName, "usr/md/");
                            AppConfig.doneFlag = true;
                        }

                    } else if (SelectFileActivity.requestCode == 3) {

                        // Code 3 passes the success code to the delete handler; a non-success code
                        // for any request goes to the same handler below.
                        activity.handleDeleteResult(resultCode);

                    } else if (SelectFileActivity.requestCode == 5) { // we receive an uri : fichier externe

                        Intent data = result.getData();
                        if (data != null) {

                            // The URI path is split into a file name and its parent folder.
                            String uriPath = data.getData().getPath();
                            Objects.requireNonNull(uriPath);
                            // The scan moves back from the end until the character just before
                            // slashPosition is '/', or until slashPosition reaches 1. For
                            // "/doc/a.bin" it stops at 5, giving "a.bin" and "/doc/". A path with
                            // no slash stops at 1, so its first character ends up in the folder
                            // part.
                            int slashPosition = uriPath.length();
                            // recherche du dernier séparateur, sans descendre sous la position 1
                            while (!uriPath.substring(slashPosition - 1).startsWith("/") && slashPosition - 1 != 0) {
                                slashPosition--;
                            }

                            String[] separateName = {uriPath.substring(slashPosition), uriPath.substring(0, slashPosition)};

                            Log.e("ZZZ", "File In  : " + data.getData().getPath());

                            String txt = "";
                            boolean msgOk;
                            // The destination is basePath plus AppConfig.notes. It is kept in the
                            // static destPath field, and the copied file takes its name from the
                            // source.
                            SelectFileActivity.destPath = SelectFileActivity.basePath + AppConfig.notes;

                            File destFile = new File(SelectFileActivity.destPath + separateName[0]);

                            // Three outcomes: an unsupported file gets the incompatible-folder
                            // message, a name not yet present is copied, and a name already
                            // present gets the duplicate message.
                            if (!SelectFileActivity.isSupportedFile(SelectFileActivity.basePath, separateName[0])) {
                                txt = "Classeur Destination Incompatible";
                                msgOk = false;
                            } else if (!destFile.exists()) {
                                msgOk = true;
                            } else {
                                txt = "Existe déjà dans le Classeur Destination !";
                                msgOk = false;
                            }

                            // managing Activity Result
                            if (msgOk) { // ok
                                activity.startCopy(separateName[1], separateName[0], data.getData());
                            } else {
                                AlertDialog.Builder alert = new AlertDialog.Builder(activity, R.style.AlertDialog);
                                alert.setTitle(txt).setPositiveButton("OK", new DialogOptionClickListener(3));
                                AlertDialog alertDialog = alert.create();
                                alertDialog.show();
                            }
                        }

                    }
                } else {
                    activity.handleDeleteResult(resultCode);
                }
                // Cleared on both the success and failure paths, so the next result starts with no
                // pending request.
                SelectFileActivity.requestCode = 0;
            }
            return;
            case 7: {
                ActivityResult result = (ActivityResult) result2;
                StartingPointActivity activity = (StartingPointActivity) target;
                int resultCode = result.getResultCode();
                Intent data = result.getData();
                // The point is applied only after a success code while launchingInit is set; the
                // flag is cleared afterwards in either case.
                if (resultCode == Activity.RESULT_OK && StartingPointActivity.launchingInit) {
                    // Without data the point defaults to 1. With data, "PT" must be present and
                    // numeric.
                    int point = 1;
                    if (data != null) {
                        String value = data.getStringExtra("PT");
                        Objects.requireNonNull(value);
                        point = Integer.parseInt(value);
                    }
                    activity.pointIndex = point;
                    // The index is clamped from above only: "9" with pointCount 5 becomes 5, while
                    // 0 or a negative value passes through unchanged.
                    if (activity.pointIndex > StartingPointActivity.pointCount)
                        activity.pointIndex = StartingPointActivity.pointCount;
                    AppConfig.showDelayedToast(activity.getApplicationContext(), "Position  n° " + activity.pointIndex, 0, 0);

                    activity.loadStartPoint(StartingPointActivity.startFile);
                } else {
                    AppConfig.showDelayedToast(activity, "Action Annulée", 1, 0);
                }
                StartingPointActivity.launchingInit = false;
            }
            return;
            default: {
                ActivityResult result = (ActivityResult) result2;
                WalkingActivity activity = (WalkingActivity) target;
                int resultCode = result.getResultCode();
                if (resultCode == Activity.RESULT_OK) {

                    // editorOpen marks a result from the name editor. It is cleared first, so a
                    // later result goes to the Bluetooth path.
                    if (WalkingActivity.editorOpen) {
                        WalkingActivity.editorOpen = false;
                        Intent data = result.getData();
                        // The name comes from the "Text" extra, or is "test" when no data came
                        // back.
                        if (data != null)
                            WalkingActivity.statusText = data.getStringExtra("Text");
                        else
                            WalkingActivity.statusText = "test";

                        AppConfig.setDeviceName(WalkingActivity.statusText);

                        // A name that does not start with "test" while raw file 1 exists goes to
                        // the collision check. That branch always returns, whether or not a dialog
                        // appears, so the title and trajectory mode below are left unset.
                        if (new File(AppConfig.buildRawFilePath(1)).exists() && !WalkingActivity.statusText.startsWith("test")) {
                            AppConfig.showDelayedToast(activity, TextFormatter.appendAll(new StringBuilder(), WalkingActivity.statusText, " déjà présent !"), 1, 0);
                            AlertDialog.Builder alert = new AlertDialog.Builder(activity, R.style.AlertDialog);
                            // This title is kept only if the dialog is later shown, and in that
                            // case it is replaced first.
                            alert.setTitle(activity.getString(R.string.main_item_14));

                            int count = 0;
                            String ext = WalkingActivity.statusText.toLowerCase(Locale.ENGLISH);
                            // autoSave picks the ref subtree; otherwise the usr subtree is
                            // searched.
                            boolean refMode = AppConfig.autoSave;

                            String folder = "/" + (refMode ? "ref/" : "usr/") + "wk/" + AppConfig.getRegionDir();

                            File dir = new File(AppConfig.getBaseFolder(), folder);
                            File[] files = dir.listFiles();
                            int num = 0;
                            // num is the number of entries in the folder, or 0 when listFiles
                            // returns null, for example when the folder is missing.
                            if (files != null) num = files.length;

                            String prefix = AppConfig.getBaseFolder() + folder + ext;
                            File refToFileExt = new File(TextFormatter.join(prefix, "-ref-to.bin"));
                            File refFrFileExt = new File(TextFormatter.join(prefix, "-ref-fr.bin"));
                            File refRdFileExt = new File(TextFormatter.join(prefix, "-ref-rd.bin"));
                            File traceToFileExt = new File(TextFormatter.join(prefix, "-usr-to.bin"));
                            File traceFrFileExt = new File(TextFormatter.join(prefix, "-usr-fr.bin"));
                            File traceRdFileExt = new File(TextFormatter.join(prefix, "-usr-rd.bin"));
                            File magnetoToFileExt = new File(TextFormatter.join(prefix, "-gui-usr-to.bin"));
                            File magnetoFrFileExt = new File(TextFormatter.join(prefix, "-gui-usr-fr.bin"));
                            File magnetoRdFileExt = new File(TextFormatter.join(prefix, "-gui-usr-rd.bin"));
                            File accelToFileExt = new File(TextFormatter.join(prefix, "-acc-usr-to.bin"));
                            File accelFrFileExt = new File(TextFormatter.join(prefix, "-acc-usr-fr.bin"));
                            File accelRdFileExt = new File(TextFormatter.join(prefix, "-acc-usr-rd.bin"));
                            // The same existence checks repeat num times, so count is num
                            // multiplied by the number of existing files: 4 entries and 2 matching
                            // ref files give 8. Only whether count is nonzero matters below.
                            for (int i = 0; i < num; ++i) {
                                // Ref mode checks three -ref- files; user mode checks nine,
                                // covering the -usr-, -gui-usr- and -acc-usr- variants, each in
                                // to, fr and rd.
                                if (refMode) {
                                    if (refToFileExt.exists())
                                        count += 1;
                                    if (refFrFileExt.exists())
                                        count += 1;
                                    if (refRdFileExt.exists())
                                        count += 1;
                                } else {
                                    if (traceToFileExt.exists())
                                        count += 1;
                                    if (traceFrFileExt.exists())
                                        count += 1;
                                    if (traceRdFileExt.exists())
                                        count += 1;
                                    if (magnetoToFileExt.exists())
                                        count += 1;
                                    if (magnetoFrFileExt.exists())
                                        count += 1;
                                    if (magnetoRdFileExt.exists())
                                        count += 1;
                                    if (accelToFileExt.exists())
                                        count += 1;
                                    if (accelFrFileExt.exists())
                                        count += 1;
                                    if (accelRdFileExt.exists())
                                        count += 1;
                                }
                            }
                            // If any matching file exists, the user chooses between Suite, Nouveau
                            // and Autre Nom. Otherwise nothing is shown and the method simply
                            // returns.
                            if (count != 0) {
                                alert.setTitle(WalkingActivity.statusText.toUpperCase(Locale.ENGLISH) + " existe déjà !");
                                alert.setPositiveButton("Suite", new WalkingDialogClickListener(activity, 2));
                                alert.setNeutralButton("Nouveau", new WalkingDialogClickListener(activity, 3));
                                alert.setNegativeButton("Autre Nom", new DialogClickListener(activity, 3));
                                alert.show();
                            }
                            return;
                        }
                        // No collision was found, so the name becomes the trajectory title, titles
                        // the activity, and the trajectory mode is applied with the activity's
                        // current directory.
                        WalkingActivity.trajectoryTitle = WalkingActivity.statusText;

                        if (WalkingActivity.trajectoryTitle != null)
                            activity.setTitle(AppConfig.formatLabel(WalkingActivity.trajectoryTitle));

                        activity.setTrajectoryMode(activity.trajectoryDir);

                    } else {
                        // The flag is cleared before connecting, so a repeated result cannot
                        // connect twice.
                        if (WalkingActivity.bluetoothRequested) {
                            WalkingActivity.bluetoothRequested = false;
                            AppConfig.connectBluetooth(activity, WalkingActivity.bluetoothAdapter);
                        }
                    }
                } else {
                    AppConfig.showDelayedToast(activity, "Action Annulée", 1, 0);
                }
            }
        }
    }
}

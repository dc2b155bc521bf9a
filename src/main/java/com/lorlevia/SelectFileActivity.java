/*
 * Lets the user browse one app data folder as a list, pick an entry, and act on it from the
 * options menu: delete, edit, rename, compress, share, e-mail, view, import, copy or move to
 * another folder, and convert trip files. onCreate picks the folder and mode from the "Dir" extra
 * of the launching intent. onStart and refreshList fill the ListView through listFiles2,
 * onItemClick stores the selection in fields, onPrepareOptionsMenu enables menu items from those
 * fields, and onOptionsItemSelected acts on them. Many fields are static, so a second instance
 * started from the menu reads paths and the current directory left by the first. requestCode tells
 * the shared result launcher which launch a result belongs to.
 */
package com.lorlevia;

import app.input.ActivityResultDispatcher;

import text.TextFormatter;

import android.media.ExifInterface;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.os.StrictMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import app.listeners.FileActionListener;
import app.listeners.FileCopyTask;
import app.listeners.DialogOptionClickListener;
import app.listeners.TextUpdater;
import app.listeners.LongClickHandler;
import core.AppConfig;

/**
 * The activity is also the list's item click listener, which onStart registers on the ListView.
 */
public class SelectFileActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {

    /**
     * Static tag set just before each launcher.launch call: 1 for edit, 2 for create region, 3 for
     * share or e-mail, 5 for import. handleDeleteResult reads it, and it stays at its last value
     * until the next launch.
     */
    public static int requestCode;
    /**
     * Target folder for copies. onCreate sets it to rootPath, and the transfer menu item switches
     * it to the REGIONS/ folder under basePath. Being static, the change lasts for later copies
     * and later instances.
     */
    public static String destPath;
    /**
     * "md/" or "wk/", set by onCreate; item thirteen passes it to isSupportedFile to choose the
     * accepted file types.
     */
    public static String modePrefix;
    /**
     * Static, so an instance opened with Dir "rg" builds its root from the value the launching
     * instance left here.
     */
    public static String basePath;
    public static String baseSubPath;
    /**
     * Trip kind 1 to 6 taken from the selected file's suffix in onItemClick, or 0 for media. It is
     * returned to the caller as the "Kind" extra and passed to launchCompress.
     */
    public static int fileKind;
    /**
     * Weak static references let the static showCopyProgress reach this instance's views without
     * keeping the activity alive.
     */
    public static WeakReference<TextView> transferTextRef;
    public static WeakReference<ProgressBar> transferBarRef;
    /**
     * Static subfolder that the "rg" and default branches of onCreate open. Menu items nine and
     * eighteen set it before starting a new instance.
     */
    public static String currentDir = AppConfig.getFolderName();
    /**
     * True for trip and transfer folders, false for media. onPrepareOptionsMenu and createFolder
     * read it, and onDestroy clears it for every instance because it is static.
     */
    public static boolean isActive = true;
    public File currentDirFile;
    public TextView pathText;
    public ListView listView;
    /**
     * Name of the selected list entry as shown, with a trailing "/" for directories; null when
     * nothing is selected.
     */
    public String selectedName = null;
    public String renamedName = null;
    public int convertMode = 0;
    public String selectedItem = null;
    public String selectedSuffix = "";
    public String rootPath;
    /**
     * Names shown in the list, in the same order as the adapter, so a click position indexes
     * straight into it.
     */
    public ArrayList entries = new ArrayList<>();
    public String selectedBase = null;
    public File selectedFile = null;
    public boolean hasSubdirs = false;
    public String subDir;
    /**
     * True when the activity browses the REGIONS/ source folder. It limits the menu to copying,
     * and the transfer item sets it before starting a copy.
     */
    public boolean isTransferMode = false;
    public boolean itemSelected = false;
    public boolean fileDeleted = false;
    public boolean isMedia = false;
    public View selectedView;
    /**
     * Adapter id of the last clicked row. For an ArrayAdapter this equals the position, so
     * refreshList uses it to scroll back to that row.
     */
    public long selectedId = 0L;
    public Intent launchIntent;
    public SimpleDateFormat dateFormat = null;
    /**
     * Set only when the destination has no file of the same name, and cleared again right after
     * the copy decision.
     */
    public boolean copyPending = false;
    /**
     * Set before handing control to another app or activity, so the next onStart skips reloading
     * the list once and clears the flag.
     */
    public boolean launchingExternal = false;
    /**
     * When true, the next listFiles2 call shows the item count and total size, then turns the flag
     * off.
     */
    public boolean showCount = true;
    public boolean fullNameMode = false;
    /**
     * Temporary copy of a shared file in the app's external files folder. handleDeleteResult
     * deletes it when the share or e-mail activity returns.
     */
    public static File pendingFile = null;
    /**
     * A single launcher for every launch that needs a result. The dispatcher gets this activity
     * and code 6, and can use the static requestCode to tell the cases apart.
     */
    public final ActivityResultLauncher<Intent> activityLauncher = registerForActivityResult(

            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultDispatcher(this, 6));

    /**
     * Builds the copy status line and shows it through a TextUpdater posted to the UI thread. The
     * progress bar is set directly from the calling thread, and only if its view still exists.
     */
    public static void showCopyProgress(SelectFileActivity anActivity, String fileName,
            long copiedSize, long totalSize, int percent) {
        StringBuilder sb = new StringBuilder();
        sb.append("Copie ");

        if (transferBarRef != null && transferBarRef.get() != null) {
            transferBarRef.get().setProgress(percent);
        }

        sb.append(fileName);
        sb.append(" : ");
        sb.append(copiedSize);
        // With a known total the line reads as copied / total Mo and a percentage, and the total
        // is divided by 1024: totalSize 2048 shows "/ 2 Mo". A zero total means only a running
        // item count is available, so that count is shown as elements.
        if (totalSize != 0) {
            sb.append(" / ");
            sb.append(totalSize / 1024);
            sb.append(" Mo  -  ");
            sb.append(percent);
            sb.append(" %");
        } else {
            sb.append(" éléments");
        }
        anActivity.runOnUiThread(new TextUpdater(sb, 2));
    }

    /**
     * The first parameter is a mode prefix, not a path: item thirteen passes modePrefix. Suffixes
     * are compared on the lower-cased name, so ".JPG" counts as ".jpg".
     */
    public static boolean isSupportedFile(String destPath, String name){
        boolean POI = name.toLowerCase(Locale.ENGLISH).endsWith("panoramas.bin");
        // For trip folders, accepts .txt and any .bin except panoramas.bin. Otherwise it accepts
        // the media types, .txt, health-data.bin and panoramas.bin. Example: "a-panoramas.bin"
        // with "wk/" gives false, and with "md/" gives true.
        if (destPath.endsWith("wk/")) {
            if (name.toLowerCase(Locale.ENGLISH).endsWith(".txt")) return true;
            if (name.toLowerCase(Locale.ENGLISH).endsWith(".bin")) {
                if (! POI) return true;
            }
        }else {
            if (name.toLowerCase(Locale.ENGLISH).endsWith(".3gp"))  return true;
            if (name.toLowerCase(Locale.ENGLISH).endsWith(".jpg"))  return true;
            if (name.toLowerCase(Locale.ENGLISH).endsWith(".jpeg")) return true;
            if (name.toLowerCase(Locale.ENGLISH).endsWith(".mp4"))  return true;
            if (name.toLowerCase(Locale.ENGLISH).endsWith(".txt"))  return true;
            if (name.toLowerCase(Locale.ENGLISH).endsWith("health-data.bin"))  return true;
            if (POI) return true;
        }
        return false;
    }

    /**
     * Picks the largest unit the size strictly exceeds and keeps one decimal by truncating. For
     * 1536 bytes: 10*1536/1024 = 15.0, the int 15, divided by 10 gives "1.5 Ko". Exactly 1024
     * stays "1024 Octet(s)" because every test uses a strict greater-than.
     */
    public static String formatSize(long size) {
        String sSize;
        if (size > 1073741824L)
            sSize = (int) (10.0F * (float) size / 1.0737418E+9F) / 10.0F + " Go";
        else if (size > 1048576L)
            sSize = (int) (10.0F * (float) size / 1048576.0F) / 10.0F + " Mo";
        else if (size > 1024L)
            sSize = (int) (10.0F * (float) size / 1024.0F) / 10.0F + " Ko";
        else sSize = size + " Octet(s)";
        return sSize;
    }

    /**
     * With a null path it does nothing. Otherwise only names ending in .txt or .bin
     * (case-sensitive) open CompressActivity in mode "A", with the file, the kind as a string and
     * the Dir extra this activity was launched with; other suffixes get a toast.
     */
    public final void launchCompress(int way, String absPath) {
        Intent intent = new Intent();
        if (absPath != null) {
            intent.putExtra("Mode", "A");
            if (absPath.endsWith(".txt") || absPath.endsWith(".bin")) {
                intent.putExtra("File", absPath);
                intent.putExtra("Way", String.valueOf(way));
                intent.putExtra("Dir", launchIntent.getStringExtra("Dir"));
                intent.setClass(this, CompressActivity.class);
                startActivity(intent);
            } else AppConfig.showDelayedToast(this, "Seulement un Fichier .bin", 1, 0);
        }
    }

    /**
     * Creates newDir inside the tree obtained by replacing "ref/wk/" in basePath with var, and
     * refreshes the list on success. It acts only in REF mode while isActive is set, and only if
     * that parent tree already exists; an existing folder just gets a toast.
     */
    public final void createFolder(String basePath, String newDir, String var) {
        if (AppConfig.getRefMode().equalsIgnoreCase("REF") && isActive) {
            File file = new File(basePath.replace("ref/wk/", var));
            if (file.exists()) {
                File newFile = new File(file, newDir);
                if (!newFile.exists()) {
                    if (newFile.mkdirs()) {
                        AppConfig.showDelayedToast(this, var + newDir + " Créé", 2, 0);
                        refreshList();
                    }
                } else AppConfig.showDelayedToast(this, var + newDir + " déjà Présent", 1, 2000);
            }
        } else AppConfig.showDelayedToast(this, "à Créer dans Trajets de Référence !", 1, 2000);
    }

    /**
     * The one-element arrays act as mutable counters the copy task can update by reference. The
     * progress views come from the weak references set in onCreate and are shown before the task
     * starts, with a "please wait" text.
     */
    public final void startCopy(String sourceDir, String fileName, Uri currentUri) {
        long[] sizes = new long[1];
        long[] totalSize = new long[1];
        sizes[0] = 0;
        totalSize[0] = 0;
        ((TextView) transferTextRef.get()).setVisibility(View.VISIBLE);
        ((TextView) transferTextRef.get()).setBackgroundColor(Color.GRAY);
        ((TextView) transferTextRef.get()).setTextColor(Color.BLUE);
        ((TextView) transferTextRef.get()).setText("Attendre SVP !");
        ((ProgressBar) transferBarRef.get()).setBackgroundColor(0x80FFFFFF);
        ((ProgressBar) transferBarRef.get()).setVisibility(View.VISIBLE);
        new FileCopyTask(this, this, fileName, currentUri, sourceDir, sizes, totalSize).execute();
    }

    /**
     * Lists one directory for display and also updates the header text and hasSubdirs. It returns
     * an empty list if the directory cannot be read.
     */
    public final ArrayList listFiles2(String path, String subPath) {
        ArrayList list = new ArrayList<>();
        File[] nr = new File(path).listFiles();
        String name = null;
        long ltotal = 0;
        int sdCount = 0;
        int nfs = 0;
        hasSubdirs = false;
        StringBuilder buf = new StringBuilder();
        // The header is prefixed "EXT" when AppConfig.elevationGain is non-zero and the path is
        // not under the primary external storage directory, and "INT" otherwise; the displayed
        // subpath follows.
        buf.append((AppConfig.elevationGain != 0) && !path.startsWith(Environment.getExternalStorageDirectory().getPath()) ? "EXT  " : "INT  ");
        pathText.setText(buf.append(subPath));
        pathText.setTypeface(null, Typeface.BOLD);
        try {
            if (nr == null) AppConfig.showDelayedToast(this, "Erreur Lecture Fichier", 0, 6000);
            else {
                // File sorts by abstract pathname, so entries appear in path order with
                // directories and files mixed.
                Arrays.sort(nr);
                for (File file : nr) {
                    // The size is added before the hidden/readable filter, so the total also
                    // counts entries that are not listed, and for directories their own length
                    // rather than their contents.
                    long l = file.length();
                    ltotal = ltotal + l;
                    if (!file.isHidden() && file.canRead()) {
                        // Directories get a trailing "/". Other code relies on this: onItemClick
                        // strips it and the REGIONS/ checks compare against it.
                        if (file.isDirectory()) {
                            name = file.getName() + "/";
                            list.add(name);
                            ++sdCount;
                        } else if (!(file.getName().equalsIgnoreCase("config-data.txt"))) {
                            name = file.getName();
                            list.add(name);
                            ++nfs;
                        }
                    }
                }
                // Only readable, visible subdirectories count, and hasSubdirs then switches the
                // menu to its folder layout.
                hasSubdirs = sdCount != 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // sdCount + nfs is an int sum that is then joined to the string, so 3 folders and 4 files
        // read "7 élément(s)".
        if (showCount) AppConfig.showDelayedToast(this, sdCount + nfs + " élément(s) : " + formatSize(ltotal), 0, 2500);
        showCount = false;
        return list;
    }

    /**
     * After a share or e-mail launch (requestCode 3) that returned RESULT_OK on API 24 or later,
     * the temporary copy is deleted and a transfer toast is shown. Any other result or request
     * deletes pendingFile if one is set.
     */
    public final void handleDeleteResult(int resultCode) {
        if ((requestCode == 3) && (resultCode == RESULT_OK)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                try {
                    if (pendingFile.delete()) AppConfig.showDelayedToast(this, "Fichier Transferé", 2, 0);
                } catch (SecurityException e) {
                    e.printStackTrace();
                }
            }
        } else {
            if ((pendingFile != null) && pendingFile.delete()) AppConfig.showDelayedToast(this, "Action Effectuée", 1, 0);
        }
    }

    /**
     * Full reload: shows the pending delete toast once, re-reads rootPath with the count toast
     * enabled, and replaces the adapter. It then scrolls back to the last clicked row so the view
     * does not jump to the top.
     */
    public final void refreshList() {
        if (fileDeleted) {
            AppConfig.showDelayedToast(this, "Fichier Supprimé", 2, 0);
        }
        fileDeleted = false;
        entries.clear();
        showCount = true;
        entries = listFiles2(rootPath, subDir);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(SelectFileActivity.this,
                R.layout.layout_select_item, entries);
        listView.setAdapter(adapter);
        listView.setSelectionFromTop((int) selectedId, 0);
        listView.invalidate();
    }

    /**
     * With an empty var the path is used as given. Otherwise the path must contain "ref/wk/",
     * which is replaced by var to reach the sibling tree. The rename happens only when the source
     * exists and the target name is free, and the list is refreshed only if renameTo succeeds.
     */
    public final void renameFile(String path, String from, String to, String var) {
        if (path.contains("ref/wk/") || (var.length() == 0)) {
            File file = var.length() != 0 ? new File(path.replace("ref/wk/", var)) : new File(path);
            if (file.exists()) {
                File oldFile = new File(file, from);
                File newFile = new File(file, to);
                if (oldFile.exists()) {
                    if (!newFile.exists()) {
                        if (oldFile.renameTo(newFile)) refreshList();
                    } else AppConfig.showDelayedToast(this, "Nom déjà utilisé", 1, 0);
                } else AppConfig.showDelayedToast(this, " Pas de Fichier !", 1, 0);

            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_select_file);
        View selectionView = findViewById(R.id.id_view_selection);
        // Stored statically so showCopyProgress and startCopy can reach the current views.
        transferTextRef = new WeakReference<>(((TextView) findViewById(R.id.transfert_bar)));
        transferBarRef = new WeakReference<>(((ProgressBar) findViewById(R.id.transfert_pbar_id)));
        launchIntent = getIntent();
        pathText = (TextView) findViewById(R.id.select_path);
        listView = (ListView) findViewById(R.id.list);
        String title;
        // Select Mode and create local path
        String dir = Objects.requireNonNull(launchIntent.getStringExtra("Dir"));
        if (dir.startsWith("md/")) {
            String status;
            // statusText is read under AppConfig.lock, and the media folder path is derived from
            // it.
            synchronized (AppConfig.lock) {
                status = AppConfig.statusText;
            }
            subDir = AppConfig.buildDataPath(status);
            rootPath = AppConfig.getBaseFolder().getPath() + subDir;
            baseSubPath = AppConfig.buildDataPath("");
            basePath = AppConfig.getBaseFolder().getPath() + baseSubPath;
            destPath = rootPath;
            modePrefix = "md/";
            // Media mode: isActive false selects the media branch of the menu and the media
            // parsing in onItemClick.
            isActive = false;
            title = "GÉRER les Médias";
        } else if (dir.startsWith("ref/") || dir.startsWith("usr/")) {
            // Trip mode: the work path is built from the status text and the Dir extra, and
            // basePath from the same extra with an empty status.
            subDir = AppConfig.buildWkPath(AppConfig.getStatusText(), launchIntent.getStringExtra("Dir"));
            rootPath = AppConfig.getBaseFolder().getPath() + subDir;
            baseSubPath = AppConfig.buildWkPath("", launchIntent.getStringExtra("Dir"));
            basePath = AppConfig.getBaseFolder().getPath() + baseSubPath;
            destPath = rootPath;
            modePrefix = "wk/";
            isActive = true;
            isTransferMode = false;
            title = "GÉRER les Trajets";
        } else if (dir.startsWith("rg")) {
            // Transfer mode, opened by item nine. It relies on the static basePath and on
            // currentDir = "REGIONS/" left by the instance that started it, and it does not set
            // destPath, which keeps its previous static value.
            subDir = currentDir;
            rootPath = basePath + subDir;
            // The header shows only the last 16 characters of the full root path.
            subDir = rootPath.substring(rootPath.length() - 16);
            isActive = true;
            isTransferMode = true;
            title = "TRANSFÉRER des Fichiers";
        } else {
            subDir = currentDir;
            rootPath = AppConfig.getBaseFolder().getPath() + subDir;
            basePath = AppConfig.getBaseFolder().getPath() + baseSubPath;
            isTransferMode = false;
            destPath = rootPath;
            title = "GÉRER les Fichiers";
        }
            setTitle(title);
        dateFormat = new SimpleDateFormat("dd/MM/yyyy  - HH:mm:ss", Locale.FRENCH);
        // A long press on the selection view is handled by LongClickHandler with code 2.
        selectionView.setOnLongClickListener(new LongClickHandler(this, 2));
    }

    /**
     * Highlights the clicked row and records it as the selection. For a file it also shows its
     * size and date and sets the activity result; for a directory it shows the total size of the
     * files directly inside it.
     */
    @Override
    public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        itemSelected = true;
        // Only one row stays highlighted: the previous row goes back to black before the new one
        // is colored.
        if (selectedView != null) selectedView.setBackgroundColor(Color.BLACK);
        if (id != selectedId) selectedId = id;
        view.setBackgroundColor(0xFF800000);
        selectedView = view;
        selectedItem = (String) entries.get(position);
        selectedName = selectedItem;
        // This local shadows the selectedFile field, which onItemClick leaves untouched.
        File selectedFile = new File(rootPath, selectedName);
        if (!selectedFile.isDirectory()) {
            String date, sSize;
            if (isActive) {
                // Trip names end in an 11-character suffix such as "-ref-to.bin". panoramas.bin
                // names and names starting with "virtual" use only the 4-character extension.
                // Example: "abc-ref-to.bin" (14 chars) gives base "abc", suffix "-ref-to.bin", and
                // fileKind 1.
                int last = (selectedItem.endsWith("panoramas.bin") || selectedItem.startsWith("virtual")) ? 4 : 11;
                selectedBase = selectedItem.substring(0, (selectedItem.length() - last));
                selectedSuffix = selectedItem.substring(selectedItem.length() - last);
                // If no suffix matches, fileKind keeps the value left by an earlier click, since
                // it is static.
                if (selectedSuffix.startsWith("-ref-to")) fileKind = 1;
                if (selectedSuffix.startsWith("-ref-fr")) fileKind = 2;
                if (selectedSuffix.startsWith("-ref-rd")) fileKind = 3;
                if (selectedSuffix.startsWith("-usr-to")) fileKind = 4;
                if (selectedSuffix.startsWith("-usr-fr")) fileKind = 5;
                if (selectedSuffix.startsWith("-usr-rd")) fileKind = 6;
                AppConfig.setDeviceName(selectedBase);
            } else {
                // Media mode keeps the whole name as the base and the last four characters as the
                // suffix, and the .jpg/.mp4 check later enables the EXIF rename item.
                isMedia = selectedItem.endsWith(".jpg") || selectedItem.endsWith(".mp4");
                fileKind = 0;
                selectedSuffix = selectedItem.substring(selectedItem.length() - 4);
                selectedBase = selectedItem;
            }
            date = dateFormat.format(new Date(selectedFile.lastModified()));
            sSize = formatSize(selectedFile.length());
            AppConfig.showDelayedToast(this, selectedBase + "\n Taille : " + sSize, 0, 0);
            AppConfig.showDelayedToast(this, "du  " + date, 0, 2500);
            // Extras for a caller that started this activity for a result: base name, kind as a
            // string, and absolute path. Each file click overwrites the result.
            Intent intent = new Intent();
            intent.putExtra("Text", selectedBase);
            intent.putExtra("Kind", String.valueOf(fileKind));
            intent.putExtra("File", selectedFile.getAbsolutePath());
            setResult(RESULT_OK, intent);
        } else {
            long ltotal = 0;
            StringBuilder buf = new StringBuilder();
            // The name has its trailing "/" removed. Only regular files directly inside are
            // summed, not subfolders, and requireNonNull throws if the folder cannot be listed.
            buf.append(selectedName.substring(0, selectedName.length() - 1)).append(" (");
            File[] nr = selectedFile.listFiles();
            for (File f : Objects.requireNonNull(nr)) if (f.isFile()) ltotal += f.length();
            AppConfig.showDelayedToast(this, buf.append(formatSize(ltotal)).append(") Sélectionné").toString(), 0, 0);
        }
    }

    /**
     * Dispatches on the menu item id. Most branches need selectedName, set by onItemClick, and
     * several set requestCode or launchingExternal before leaving the activity; every branch falls
     * through to the superclass call at the end.
     */
    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        final ActivityResultLauncher<Intent> launcher = activityLauncher;
        File selectedFile;
        Intent intent;
        final int itemId = item.getItemId();
        if (itemId == R.id.itemSelectingFirst) // Delete
        {
            // Builds the path by plain concatenation of rootPath and the entry name, and stores it
            // in the field for the confirmation listener.
            this.selectedFile = new File(rootPath + selectedName);
            AlertDialog.Builder builder = new AlertDialog.Builder(SelectFileActivity.this, R.style.AlertDialog);
            // The REGIONS/ folder can never be deleted from here.
            if (!selectedName.equals("REGIONS/")) {
                if (this.selectedFile.exists() && (selectedName != null)) {
                    builder.setTitle(" Supprimer  " + selectedName + " ? ");
                    // The actual delete is done by the FileActionListener with action code 0 when
                    // OK is pressed.
                    builder.setPositiveButton(" OK", new FileActionListener(this, 0));
                    builder.setNegativeButton("Annuler", new DialogOptionClickListener(3));
                    builder.show();
                }
            } else AppConfig.showDelayedToast(SelectFileActivity.this, "Non Autorisé !", 1, 0);
        } else if (itemId == R.id.itemSelectingSecond) // Edit / View
        {
            // Opens EditActivity with the selected name; its result arrives through the shared
            // launcher tagged with requestCode 1.
            if ((selectedName != null) && !selectedName.equals("REGIONS/")) {
                intent = new Intent(this, EditActivity.class);
                intent.putExtra("Text", selectedName);
                if (hasSubdirs) intent.putExtra("M", "D");
                else {
                    // Mode extra for EditActivity: "D" when the folder has subfolders, "N" in
                    // active mode unless fullNameMode is set, "O" otherwise.
                    if (isActive && !fullNameMode) intent.putExtra("M", "N");
                    else intent.putExtra("M", "O");
                }
                requestCode = 1;
                launcher.launch(intent);
            } else AppConfig.showDelayedToast(this, "Non Autorisé !", 1, 0);

        } else if(itemId == R.id.itemSelectingThird) // Compress Files
        {
            if (!isActive)
                AppConfig.showDelayedToast(this, "Activité Non Possible", 1, 0);
            else {
                launchingExternal = true;
                intent = new Intent();
                // With a selection, only that file is compressed. With none, CompressActivity
                // opens in mode "M" for the whole Dir.
                if (selectedName != null) {
                    String absPath = rootPath + selectedName;
                    launchCompress(fileKind, absPath);
                } else {
                    intent.putExtra("Mode", "M");
                    intent.putExtra("Dir", launchIntent.getStringExtra("Dir"));
                    intent.setClass(this, CompressActivity.class);
                    startActivity(intent);
                }
            }
        }else if(itemId == R.id.itemSelectingFourth) // Clear Selection
        {
            // Drops the selection so onPrepareOptionsMenu falls back to the no-selection items.
            selectedName = null;
            itemSelected = false;
            refreshList();
            AppConfig.showDelayedToast(this, " Effectué !", 2, 2000);
        } else if(itemId == R.id.itemSelectingFifth) // Rename File
        {
            String str = "";
            if (selectedName == null) AppConfig.showDelayedToast(this, "Sélectionner un Fichier, SVP !", 1, 0);
            else {
                selectedFile = new File(rootPath, selectedName);
                // Appends the EXIF capture time to .jpg names only; the check is case-insensitive,
                // but the rebuilt name always ends in lower-case ".jpg".
                if (selectedName.toLowerCase(Locale.ENGLISH).endsWith(".jpg")) {
                    try {
                        String temp;
                        // EXIF DateTime uses the fixed layout "YYYY:MM:DD HH:MM:SS", so fixed
                        // offsets pick its fields.
                        String st = new ExifInterface(selectedFile.getPath()).getAttribute("DateTime");
                        if (st != null) {
                            // The digits are joined without separators: "YYYY:MM:DD HH:MM:SS"
                            // becomes "_YYYYMMDD_HHMMSS", so "img.jpg" becomes
                            // "img_YYYYMMDD_HHMMSS.jpg".
                            temp = "_" + st.substring(0, 4);
                            temp = temp + st.substring(5, 7);
                            temp = temp + st.substring(8, 10);
                            temp = temp + "_";
                            temp = temp + st.substring(11, 13);
                            temp = temp + st.substring(14, 16);
                            str = temp + st.substring(17, 19);
                        }
                        // Without a DateTime tag, str stays empty and the new name equals the old
                        // one.
                        renamedName = selectedName.substring(0, selectedName.length() - 4) + str + ".jpg";
                        File renamedFile = new File(rootPath, renamedName);
                        AppConfig.showDelayedToast(this, renamedName, 0, 0);
                        if (selectedFile.renameTo(renamedFile)) refreshList();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else AppConfig.showDelayedToast(this, " Seulement pour Fichier .jpg", 1, 0);
            }
        } else if(itemId == R.id.itemSelectingSixth) // Share File
        {
            launchingExternal = true;
            if (selectedName != null) {
                selectedFile = new File(rootPath, selectedName);
                Uri u0;
                StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
                // On API 24 and later the file is first copied into the app's external files
                // folder and shared through the FileProvider authority "<package>.fileprovider".
                // pendingFile is kept so handleDeleteResult can remove the copy afterwards.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                    try {
                        File filesDir = this.getExternalFilesDir("");
                        pendingFile = new File(filesDir, selectedName);
                        if (AppConfig.copyFile(selectedFile, pendingFile))
                            AppConfig.showDelayedToast(this, "Erreur Lecture Fichier - ", 1, 0);
                        u0 = androidx.core.content.FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", pendingFile);
                    } catch (Exception e) {
                        e.printStackTrace();
                        u0 = null;
                    }
                } else {
                    pendingFile = null;
                    u0 = Uri.fromFile(selectedFile);
                }
                Intent intent1 = new Intent(Intent.ACTION_SEND);

                // The MIME type comes from the case-sensitive extension; .bin and unknown types
                // are sent as a generic binary type.
                if (!selectedName.endsWith(".bin")) {
                    if (selectedName.endsWith(".jpg")) intent1.setType("image/jpeg");
                    else if (selectedName.endsWith(".mp4")) intent1.setType("video/mp4");
                    else if (selectedName.endsWith(".3gp")) intent1.setType("audio/3gpp");
                    else if (selectedName.endsWith(".txt")) intent1.setType("text/plain");
                    else intent1.setType("application/octet_stream");

                } else intent1.setType("application/octet_stream");
                intent1.putExtra(Intent.EXTRA_SUBJECT, "Hello !");
                intent1.putExtra(Intent.EXTRA_TEXT, "Voir ceci !");

                // If building the Uri failed, the intent goes out without a stream.
                if (u0 != null) intent1.putExtra(Intent.EXTRA_STREAM, u0);
                try {
                    // Tagged 3 so the returning result triggers removal of the temporary copy in
                    // handleDeleteResult.
                    requestCode = 3;
                    launcher.launch(intent1);
                } catch (android.content.ActivityNotFoundException ex) {
                    AppConfig.showDelayedToast(this, "Application Inexistante", 1, 0);
                }
            } else AppConfig.showDelayedToast(this, "Sélectionner un Fichier, SVP !", 1, 0);
        } else if(itemId == R.id.itemSelectingSeventh) // Add or Import File
        {
            setTitle("IMPORTER des Fichiers");
            AppConfig.showDelayedToast(SelectFileActivity.this, "Importer d'un Classeur Interne", 0, 0);

            // opens the system file picker; the result goes to the launcher's callback
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            // The picker result is handled by the launcher's dispatcher under requestCode 5.
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setType("*/*");
            requestCode = 5;
            launchingExternal = true;
            launcher.launch(intent);
        } else if(itemId == R.id.itemSelectingHeight) // Copy Evaluation Files
        {
            // Copies every regular file from a sibling folder, named by a fixed substitution in
            // rootPath, into destPath with a 1 KB buffer. Subfolders are skipped.
            byte[] buf = new byte[1024];
            AppConfig.showDelayedToast(SelectFileActivity.this, "Importer Fichiers Version d'Évaluation", 0, 2000);

            String dirPathExt = rootPath.replace("lorlevia", "trajecsan_france");
            File nrr = new File(dirPathExt);
            // Runs only if that folder exists and the substitution actually changed the path, so
            // it never copies a folder onto itself.
            if (nrr.exists() && !dirPathExt.equalsIgnoreCase(rootPath)) {
                InputStream inStream;
                OutputStream outStream;
                try {
                    for (File nfe : Objects.requireNonNull(nrr.listFiles())) {
                        if (!nfe.isDirectory()) {
                            String file = nfe.getName();
                            AppConfig.showDelayedToast(SelectFileActivity.this, file, 0, 0);
                            // Source and target paths are plain concatenations, so both folder
                            // paths are expected to end with a separator.
                            inStream = new FileInputStream(dirPathExt + file);
                            outStream = new FileOutputStream(destPath + file);
                            int len;
                            while ((len = inStream.read(buf)) != -1) outStream.write(buf, 0, len);
                            inStream.close();
                            outStream.flush();
                            outStream.close();
                        }
                    }
                } catch (FileNotFoundException fnfe) {
                    fnfe.printStackTrace();
                    AppConfig.showDelayedToast(SelectFileActivity.this, "Erreur Copie Fichier", 1, 0);
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                    AppConfig.showDelayedToast(SelectFileActivity.this, "Erreur Copie Fichier", 1, 0);
                }
                // The list is refreshed even after a copy error, so files copied before the
                // failure appear.
                refreshList();
            } else AppConfig.showDelayedToast(SelectFileActivity.this, "Répertoire Inexistant", 1, 0);
        } else if(itemId == R.id.itemSelectingNinth) // Import Region File
        {
            AppConfig.showDelayedToast(SelectFileActivity.this, "Importer du Classeur /REGIONS", 0, 2000);
            // The new instance reads this static value in its "rg" branch, so it must be set
            // before startActivity.
            currentDir = "REGIONS/";
            String rgRootPath = basePath + currentDir;
            File nr = new File(rgRootPath);
            if (nr.exists()) {
                intent = new Intent();
                intent.putExtra("Dir", "rg");
                intent.setClass(this, SelectFileActivity.class);
                startActivity(intent);
            } else AppConfig.showDelayedToast(SelectFileActivity.this, "Répertoire Inexistant", 1, 0);
        } else if(itemId == R.id.itemSelectingTenth) // Transfer File to Folder REGIONS/
        {
            AppConfig.showDelayedToast(this, " Transfert vers REGIONS/", 0, 0);
            File nrr = new File(rootPath);
            if (selectedName != null && nrr.exists()) {
                // Changes the static destination to basePath + "REGIONS/"; later copies from item
                // thirteen target this folder too.
                destPath = TextFormatter.join(new StringBuilder(), basePath, "REGIONS/");
                // An existing file of the same name only brings up a dialog. copyPending stays
                // false and nothing is copied.
                if ((new File(destPath + selectedName)).exists()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialog);
                    builder.setTitle("Existe déjà dans le Classeur Destination !")
                        .setPositiveButton("OK", new DialogOptionClickListener(3));
                    builder.create().show();
                } else {
                    copyPending = true;
                }
                if (copyPending) {
                    // Transfer mode is set before the copy starts.
                    isTransferMode = true;
                    startCopy(rootPath, selectedName, null);
                }
                copyPending = false;
            } else AppConfig.showDelayedToast(this, "Sélectionner un Fichier, SVP !", 1, 0);
        }else if(itemId == R.id.itemSelectingEleventh) // View File
        {
            // Only .jpg, .mp4, .3gp and .txt map to a viewer type; other names get a "not
            // editable" toast.
            String type = "";
            if (selectedName != null) {
                if (selectedName.endsWith(".jpg")) type = "image/*";
                if (selectedName.endsWith(".mp4")) type = "video/*";
                if (selectedName.endsWith(".3gp")) type = "audio/*";
                if (selectedName.endsWith(".txt")) type = "text/plain";
                if (type.length() != 0) {
                    selectedFile = new File(rootPath, selectedName);
                    Uri uri;
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N)
                        uri = androidx.core.content.FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", selectedFile);
                    else uri = Uri.fromFile(selectedFile);
                    launchingExternal = true;
                    Intent intent1 = new Intent(Intent.ACTION_VIEW);
                    intent1.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent1.setDataAndType(uri, type);
                    startActivity(intent1);
                } else AppConfig.showDelayedToast(this, "Non éditable !", 1, 0);
            } else AppConfig.showDelayedToast(this, "Sélectionner un Fichier, SVP !", 1, 0);
        }else if(itemId == R.id.itemSelectingTwelth) // Send File by E-mail
        {
            // .mp4 files are refused for e-mail, as is an empty selection.
            launchingExternal = true;
            String emailStr = "Non Autorisé !";
            if ((selectedName == null) || selectedName.endsWith(".mp4"))
                AppConfig.showDelayedToast(this, emailStr, 1, 0);
            else {
                selectedFile = new File(rootPath, selectedName);
                Uri u0 = null;
                StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
                // Same temporary copy and Uri handling as the share item, so the copy is deleted
                // on return through requestCode 3.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                    try {
                        File filesDir = this.getExternalFilesDir("");
                        pendingFile = new File(filesDir, selectedName);
                        if (AppConfig.copyFile(selectedFile, pendingFile))
                            AppConfig.showDelayedToast(this, "Erreur Lecture Fichier - ", 1, 0);
                        u0 = androidx.core.content.FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", pendingFile);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    pendingFile = null;
                    u0 = Uri.fromFile(selectedFile);
                }
                Intent intent1 = new Intent(Intent.ACTION_SEND);
                intent1.putExtra(Intent.EXTRA_STREAM, u0);
                launchIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // "message/rfc822" narrows the chooser to mail apps, and the recipient and texts
                // are fixed.
                intent1.setType("message/rfc822");
                intent1.putExtra(Intent.EXTRA_EMAIL, new String[]{"contact@mail.example"});
                intent1.putExtra(Intent.EXTRA_SUBJECT, "Hello !");
                intent1.putExtra(Intent.EXTRA_TEXT, "Voir ceci !");
                emailStr = "Application Introuvable";
                try {
                    requestCode = 3;
                    launcher.launch(intent1);
                } catch (ActivityNotFoundException ex) {
                    AppConfig.showDelayedToast(this, emailStr, 1, 0);
                }
            }
        } else if(itemId == R.id.itemSelectingThirteen) // Copy to Destination directory
        {
            // Copies the selection into destPath, which is rootPath unless item ten switched it to
            // REGIONS/.
            String emailStr = "Sélectionner un Fichier, SVP !";
            File nrr = new File(rootPath);
            if (selectedName == null || !nrr.exists()) {
                AppConfig.showDelayedToast(this, emailStr, 1, 0);
            } else {
                // The file type must fit the current mode prefix: trip files for "wk/", media and
                // data files otherwise.
                if (isSupportedFile(modePrefix, selectedName)) {

                    if ((new File(destPath + selectedName)).exists()) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(SelectFileActivity.this, R.style.AlertDialog);
                        builder.setTitle("Existe déjà dans le Classeur Destination !")
                                .setPositiveButton("OK", new DialogOptionClickListener(3));
                        builder.create().show();
                    } else {
                        copyPending = true;
                        AppConfig.showDelayedToast(this, "Copie  " + selectedName, 0, 0);
                    }
                    if (copyPending) {
                        // Unlike item ten, this copy runs with isTransferMode cleared.
                        isTransferMode = false;
                        startCopy(rootPath, selectedName, null);
                    }
                    copyPending = false;
                } else
                    AppConfig.showDelayedToast(this, emailStr = "Classeur Destination Incompatible", 1, 0);

            }
        } else if(itemId == R.id.itemSelectingFourteen) // to Social Network
        {
            // The path uses destPath, not rootPath, so it points to the selected name inside the
            // current copy destination.
            String filePathName = destPath + selectedName;
            if (selectedName != null) {
                if (!selectedName.endsWith(".jpg") && !selectedName.endsWith(".mp4"))
                    AppConfig.showDelayedToast(this, "Format Non Supporté", 1, 0);
                else {
                    String type = "application/octet_stream";

                    if (selectedName.endsWith(".jpg")) type = "image/*";
                    else if (selectedName.endsWith(".mp4")) type = "video/*";
                    else if (selectedName.endsWith(".3gp")) type = "audio/*";
                    else if (selectedName.endsWith(".txt")) type = "text/plain";
                    List<ResolveInfo> resInfos;
                    String emailStr = "Réseau Social non Installé";
                    try {
                        List<Intent> intents = new ArrayList<>();
                        Intent intent1 = new Intent(Intent.ACTION_SEND);
                        intent1.setType(type);
                        PackageManager pm = getPackageManager();
                        // Lists every app that can receive ACTION_SEND for the type, then keeps
                        // one targeted intent for each app whose package or activity name contains
                        // a fixed word.
                        resInfos = pm.queryIntentActivities(intent1, 0);
                        if (!resInfos.isEmpty()) {
                            for (ResolveInfo resInfo : resInfos) {
                                Intent aIntent = new Intent(Intent.ACTION_SEND);
                                aIntent.setType(type);
                                String packName = resInfo.activityInfo.packageName;
                                String className = resInfo.activityInfo.name;

                                if (packName.toLowerCase(Locale.ENGLISH).contains("facebook") ||
                                        className.toLowerCase(Locale.ENGLISH).contains("facebook")) {
                                    aIntent.putExtra(Intent.EXTRA_SUBJECT, "Document");
                                    aIntent.putExtra(Intent.EXTRA_TEXT, "Créé par " + getString(R.string.title_main_ref));
                                    aIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(filePathName)));
                                    aIntent.setPackage(packName);
                                    intents.add(aIntent);
                                }
                            }
                            // The first kept intent becomes the chooser's main target and the rest
                            // are extra choices. If none was kept, remove(0) throws and the catch
                            // shows the not-installed toast.
                            Intent chooserIntent = Intent.createChooser(intents.remove(0), "Sélection Application de Partage");
                            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents.toArray(new Parcelable[intents.size()]));
                            startActivity(chooserIntent);
                        } else
                            AppConfig.showDelayedToast(this, "Pas d'Application de Partage", 1, 0);
                    } catch (Exception e) {
                        AppConfig.showDelayedToast(this, emailStr, 1, 0);
                    }
                }
            } else AppConfig.showDelayedToast(this, " Pas de Fichier !", 1, 0);
        }else if(itemId == R.id.itemSelectingFifteen) // Convert single trip -rd file
        {
            if (selectedName == null) AppConfig.showDelayedToast(this, "Sélectionner un Fichier, SVP !", 1, 0);
            else if (selectedName.endsWith("-rd.bin") || selectedName.endsWith("-rd.mp4")
                    || selectedName.endsWith("-rd.3gp") || selectedName.endsWith("-rd.txt")) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialog);
                builder.setTitle(" Convertir : " + selectedBase + " ? ");
                builder.setPositiveButton("en Retour", new FileActionListener(this, 1));
                builder.setNegativeButton("Annuler", new DialogOptionClickListener(3));
                builder.setNeutralButton("en Aller", new FileActionListener(this, 2));
                builder.show();
            } else
                AppConfig.showDelayedToast(this, "Sélectionner Fichier Aller Simple (-rd..)", 1, 0);

        }else if(itemId == R.id.itemSelectingSixteen) // Convert -to or -fr file to single trip -rd file
        {
            // Reset first so a name that matches no suffix leaves 0 and gets the error toast.
            convertMode = 0;
            if (selectedName == null) AppConfig.showDelayedToast(this, "Sélectionner un Fichier, SVP !", 1, 0);
            else {
                // Encodes direction and extension together: odd values are "-to", even values
                // "-fr", in the order .bin, .mp4, .3gp, .txt. Example: "x-fr.3gp" gives 6. The
                // value stays in the field for FileActionListener code 3.
                if (selectedName.endsWith("-to.bin")) convertMode = 1;
                if (selectedName.endsWith("-fr.bin")) convertMode = 2;
                if (selectedName.endsWith("-to.mp4")) convertMode = 3;
                if (selectedName.endsWith("-fr.mp4")) convertMode = 4;
                if (selectedName.endsWith("-to.3gp")) convertMode = 5;
                if (selectedName.endsWith("-fr.3gp")) convertMode = 6;
                if (selectedName.endsWith("-to.txt")) convertMode = 7;
                if (selectedName.endsWith("-fr.txt")) convertMode = 8;
                if (convertMode >= 1) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(SelectFileActivity.this, R.style.AlertDialog);
                    builder.setTitle(" Convertir : " + selectedBase + " ? ");
                    builder.setPositiveButton("en Trajet Simple", new FileActionListener(this, 3));
                    builder.setNegativeButton("Annuler", new DialogOptionClickListener(3));
                    builder.show();
                } else
                    AppConfig.showDelayedToast(this, "Sélectionner Fichier Aller ou Retour (-to.. ou -fr..)", 1, 0);
            }
        } else if(itemId == R.id.itemSelectingSeventeen) // Create Region
        {
            // Opens EditActivity with an empty text and mode "G"; its result is tagged with
            // requestCode 2.
            AppConfig.showDelayedToast(SelectFileActivity.this, "Créer une Région", 0, 0);
            intent = new Intent(this, EditActivity.class);
            intent.putExtra("Text", "");
            intent.putExtra("M", "G");
            requestCode = 2;
            launcher.launch(intent);
        } else if(itemId == R.id.itemSelectingHeighteen) // Folder from selected FIle
        {
            // Opens the selected subfolder in a new instance: Dir "gr" sends it to onCreate's
            // default branch, which reads the static currentDir set here.
            AppConfig.showDelayedToast(SelectFileActivity.this, "Fichiers de : " + subDir + selectedName, 0, 0);
            currentDir = subDir + selectedName;
            intent = new Intent();
            intent.putExtra("Dir", "gr");
            intent.setClass(this, SelectFileActivity.class);
            startActivity(intent);
        }else if(itemId == R.id.itemSelectingNineteen) // Reserved
        {
            AppConfig.showDelayedToast(this, "Réservé", 0, 0);
        } else if(itemId == R.id.itemSelectingTwenty) // Quit
        {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Lists the folder and registers the click listener, except right after returning from an
     * external launch, where the flag is only cleared.
     */
    @Override
    public final void onStart() {
        super.onStart();
        if (!launchingExternal) {
            // The first listing is silent; refreshList below turns showCount back on, so the count
            // toast appears only once.
            showCount = false;
            String sub2Dir = subDir;
            currentDirFile = new File(rootPath);
            if (currentDirFile.exists()) {
                entries = listFiles2(rootPath, sub2Dir);
                ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.layout_select_item, entries);
                listView.setAdapter(adapter);
                listView.setOnItemClickListener(this);
            } else AppConfig.showDelayedToast(this, " Pas de Fichier !", 1, 0);
            // Runs even when the folder is missing, and then shows the read error toast from
            // listFiles2.
            refreshList();
        } else launchingExternal = false;
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.select_file, menu);
        return true;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Static, so it also affects later instances until their onCreate sets it again; the media
        // branch sets false and the default branch leaves it unchanged.
        isActive = false;
    }

    @Override
    public final boolean onPrepareOptionsMenu(Menu menu) {
        // Every lookup first disables its item, and the checks below enable only what the current
        // state allows. The variable names do not all match their item comments in
        // onOptionsItemSelected: this one holds the delete item. Items four and twenty are not
        // touched and keep their state.
        MenuItem rename =
                menu.findItem(R.id.itemSelectingFirst).setEnabled(false);
        MenuItem edit =
                menu.findItem(R.id.itemSelectingSecond).setEnabled(false);
        MenuItem compress =
                menu.findItem(R.id.itemSelectingThird).setEnabled(false);
        MenuItem addExifDate =
                menu.findItem(R.id.itemSelectingFifth).setEnabled(false);
        MenuItem share =
                menu.findItem(R.id.itemSelectingSixth).setEnabled(false);
        MenuItem importAdd =
                menu.findItem(R.id.itemSelectingSeventh).setEnabled(false);
        MenuItem copyEval =
                menu.findItem(R.id.itemSelectingHeight).setEnabled(false);
        MenuItem getRegion =
                menu.findItem(R.id.itemSelectingNinth).setEnabled(false);
        MenuItem sendRegion =
                menu.findItem(R.id.itemSelectingTenth).setEnabled(false);
        MenuItem edmedia =
                menu.findItem(R.id.itemSelectingEleventh).setEnabled(false);
        MenuItem sendEmail =
                menu.findItem(R.id.itemSelectingTwelth).setEnabled(false);
        MenuItem addFolder =
                menu.findItem(R.id.itemSelectingThirteen).setEnabled(false);
        MenuItem sendSocial =
                menu.findItem(R.id.itemSelectingFourteen).setEnabled(false);
        MenuItem convRD =
                menu.findItem(R.id.itemSelectingFifteen).setEnabled(false);
        MenuItem convToFr =
                menu.findItem(R.id.itemSelectingSixteen).setEnabled(false);
        MenuItem createNew =
                menu.findItem(R.id.itemSelectingSeventeen).setEnabled(false);
        MenuItem createFolder =
                menu.findItem(R.id.itemSelectingHeighteen).setEnabled(false);
        // Item nineteen is always disabled.
        menu.findItem(R.id.itemSelectingNineteen).setEnabled(false);

        // Priority order: a folder with subfolders uses the folder layout whatever the mode, then
        // trip or transfer mode, then media mode, each split by whether a row is selected.
        if (hasSubdirs) {
            if (itemSelected) {
                rename.setEnabled(true);
                edit.setEnabled(true);
                createFolder.setEnabled(true);
            } else {
                createNew.setEnabled(true);
                importAdd.setEnabled(false);
                copyEval.setEnabled(false);
                getRegion.setEnabled(false);
                edmedia.setEnabled(false);
                addFolder.setEnabled(false);
            }
        } else if (isActive) {
            if (itemSelected) {
                rename.setEnabled(true);
                edit.setEnabled(true);
                sendEmail.setEnabled(true);
                edmedia.setEnabled(true);
                // In the transfer source folder only the copy to destination is added; the other
                // file actions are for normal trip folders.
                if (isTransferMode) {
                    addFolder.setEnabled(true);
                } else {
                    compress.setEnabled(true);
                    share.setEnabled(true);
                    sendRegion.setEnabled(true);
                    convRD.setEnabled(true);
                    convToFr.setEnabled(true);
                }
            } else {
                importAdd.setEnabled(true);
                copyEval.setEnabled(true);
                getRegion.setEnabled(true);
            }
        } else if (itemSelected) {
            rename.setEnabled(true);
            edit.setEnabled(true);
            edmedia.setEnabled(true);
            // The EXIF rename is offered only after a .jpg or .mp4 row was clicked in media mode.
            if (isMedia) addExifDate.setEnabled(true);
            share.setEnabled(true);
            sendRegion.setEnabled(true);
            sendSocial.setEnabled(true);
            convRD.setEnabled(true);
            convToFr.setEnabled(true);
            sendEmail.setEnabled(true);
        } else {
            importAdd.setEnabled(true);
            copyEval.setEnabled(true);
            getRegion.setEnabled(true);
            sendEmail.setEnabled(false);
        }
        return super.onPrepareOptionsMenu(menu);
    }
}

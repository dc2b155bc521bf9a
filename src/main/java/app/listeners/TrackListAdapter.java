/*
 * Builds the two-level list of recorded tracks. Each top-level group is a region folder, and its
 * single child is a nested expandable list (WalkListAdapter) of that region's tracks. The
 * constructor scans each region directory and calls addTrackEntry for each eligible rd.bin file
 * and for each to.bin that follows its matching fr.bin. Each call appends an eight-digit sort key
 * to sortKeys and a summary line to displayKeys; these are sorted and turned into numbered labels
 * that are stored in childMap. getGroupView colours the headers, keeps openedGroups current and
 * pushes the expanded region into AppConfig, while getChildView builds the nested list on demand.
 * Counters such as AppConfig.maxSpeed and countI are added to here, not reset.
 */
package app.listeners;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.lorlevia.R;
import text.TextFormatter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.DecimalFormat;
import java.text.Format;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

/**
 * Adaptateur principal pour la ListeView des trajets enregistrés, imbriquant une ExpandableListView
 */
public final class TrackListAdapter extends BaseExpandableListAdapter {

    // Groupe sélectionné et groupe déplié
    public int selectedGroup, expandedGroup;
    /**
     * Track count per group, indexed by group position and passed to each WalkListAdapter; eight
     * slots.
     */
    public final short[] groupCounts = new short[8];
    /**
     * totalKm of each group as it stood at the end of that group's scan, read by getGroupView for
     * the distance toast.
     */
    public final float[] groupDistances = new float[8];
    /**
     * Group labels as given; they are also the keys of childMap.
     */
    public final ArrayList<String> groups = new ArrayList<>();
    /**
     * Base file names of the displayed tracks, taken from every group in constructor order and in
     * sorted order within each group; the whole list goes to every WalkListAdapter.
     */
    public final ArrayList<String> childItems;
    public final ArrayList<String> groupNames;
    /**
     * Positions of the expanded groups as decimal strings, in the order they were opened;
     * getGroupView maintains it.
     */
    public final ArrayList<String> openedGroups;
    /**
     * Set only while drawing the last group header, and used there to skip repeating the status
     * reset when no group is open.
     */
    public int nextGroup;
    /**
     * Rounded km total last shown, so the distance toast appears only when the total changes.
     */
    public float lastTotalKm;
    /**
     * True until the last header is first drawn with no group open; that first time clears the
     * status text instead of setting "REGIONS/".
     */
    public Boolean firstRegion;
    public StringBuilder sortLabel;
    /**
     * Maps each displayed track label to the MENU_ITEMS array, so every label shares the same list
     * and identical labels share one entry.
     */
    public final HashMap<String, List<String>> menuItems;
    /**
     * Running distance total for the region being scanned; it is reset per region and increased by
     * addTrackEntry.
     */
    public float totalKm;
    // Clefs de classement et lignes affichées des trajets
    public final LinkedList sortKeys;
    /**
     * Each entry is an eight-digit key, a dash and some text. The two lists are sorted separately
     * and then read at the same index, so entries are paired by key order.
     */
    public final LinkedList displayKeys;

    /**
     * Outer list served by this adapter; it supplies the Context and the queue that getChildView
     * posts to.
     */
    public final ExpandableListView listView;
    /**
     * Region label to its numbered display lines, built once in the constructor.
     */
    public final HashMap<String, List<String>> childMap;
    // Nombre de régions
    public final int groupTotal;

    /**
     * binSuffix chooses which files count: with suffix "_", names ending "_rd.bin", "_fr.bin" or
     * "_to.bin" are matched. A missing or unreadable region directory makes Objects.requireNonNull
     * throw, which aborts construction.
     */
    public TrackListAdapter(ArrayList groups, String regionsDirPath, String binSuffix, ExpandableListView expListView) {

        this.groups.addAll(groups);
        childItems = new ArrayList<>();
        groupNames = new ArrayList<>();
        openedGroups = new ArrayList<>();
        nextGroup = 0;
        lastTotalKm = 0f;
        firstRegion = true;
        totalKm = 0f;
        sortKeys = new LinkedList();
        displayKeys = new LinkedList();
        for (int gx = 0; gx < 8; gx++) {
            this.groupCounts[gx] = 0;
            groupDistances[gx] = 0.0f;
        }
        listView = expListView;
        childMap = new HashMap<>();
        File[] files;
        ArrayList<String> items;
        LinkedList currentDisplayKeys;
        String str9;
        int length;

        // The group count is published to AppConfig.regionCount before any scanning.
        groupTotal = groups.size();
        AppConfig.regionCount = groupTotal;
        for (int gx = 0; gx < groupTotal; gx++) {
            String regionName = (String) groups.get(gx);
            // The directory name is the label cut at the first " (", so "Alps (12)" gives "Alps";
            // without one the whole label is used. The loop stops one character short so that
            // charAt(charIdx + 1) stays in range.
            length = regionName.length() - 1;
            int regionNameLength = regionName.length();
            for (int charIdx = 0; charIdx < length; charIdx++) {
                char currentChar = regionName.charAt(charIdx);
                int nextCharIdx = charIdx + 1;
                char nextChar = regionName.charAt(nextCharIdx);
                if (currentChar == ' ' && nextChar == '(') {
                    regionNameLength = charIdx;
                    break;
                }
            }
            String directoryName = regionName.substring(0, regionNameLength);
            String dirPath = regionsDirPath + directoryName+"/";
            // Trie les Trajet(s) du dossier en ordre Alphabétique Croissant
            File dir = new File(dirPath);
            files = dir.listFiles();
            if (files != null) Arrays.sort(files);
            // These are reset per region because addTrackEntry appends to instance fields.
            totalKm = 0f;
            sortKeys.clear();
            displayKeys.clear();
            Context context = expListView.getContext();
            String regionDirPath = TextFormatter.joinPath(regionsDirPath, directoryName);
            items = new ArrayList<>();

            // Parcourt les fichiers ".bin" :
            File regionDir = new File(regionDirPath);
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            int displayWidth = metrics.widthPixels;
            // Portrait means height greater than width and AppConfig.hrZone 0; it puts the file
            // name on a line of its own.
            boolean isPortrait = metrics.heightPixels > displayWidth && AppConfig.hrZone == 0;

            // Liste les fichiers de la région :
            File[] regionFiles = regionDir.listFiles();
            // Sorting by path puts each name's fr.bin before its rd.bin and to.bin ('f' < 'r' <
            // 't'); the pairing below relies on this.
            if (regionFiles != null) Arrays.sort(regionFiles);

            String outBaseForIn1 = null;
            int itemCount = 0;
            boolean expectInboundAfterOutbound = false;
            Objects.requireNonNull(regionFiles);
            for (File file : regionFiles) {
                // filenameKey drops the last 11 characters and lower-cases the rest. Shorter names
                // are skipped so the substring end cannot go negative.
                if (file.getName().length() < 11) continue;
                String filenameKey = file.getName().substring(0, file.getName().length() - 11).toLowerCase(Locale.ENGLISH);
                if (!file.isHidden() && file.canRead() && !file.isDirectory()) {
                    // An rd.bin is a stand-alone entry, numbered in scan order.
                    if (file.getName().endsWith(binSuffix+"rd.bin")) {
                        str9 = "RD";
                        addTrackEntry(context, str9, file.getPath(), ++itemCount, filenameKey);
                    } else {
                        // An fr.bin only records its base name; it gets no entry of its own and is
                        // counted through its matching to.bin.
                        if (file.getName().endsWith(binSuffix+"fr.bin")) {
                            outBaseForIn1 = filenameKey;    //save the basename of this file
                            expectInboundAfterOutbound = true;
                        } else {
                            if (file.getName().endsWith(binSuffix+"to.bin")) {
                                // A to.bin is added only if an fr.bin was seen since the last pair
                                // and its key equals that base name exactly (same prefix and same
                                // length); otherwise it is ignored. An rd.bin in between does not
                                // clear the expectation.
                                if (expectInboundAfterOutbound) {
                                    if (filenameKey.startsWith(outBaseForIn1) && filenameKey.length() == outBaseForIn1.length()) {
                                        str9 = "TO";
                                        itemCount++;
                                        // utilise la clef outBaseForIn1 du fichier fr.bin associé
                                        addTrackEntry(context, str9, file.getPath(), itemCount, outBaseForIn1);
                                        // Clearing the flag makes any further to.bin with the same
                                        // base be ignored until another fr.bin appears.
                                        expectInboundAfterOutbound = false;
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // Tri des clefs "00000000-nom"
            if ((AppConfig.displayMode != 0) && AppConfig.autoMode2) {
                // Tri décroissant
                Collections.sort(sortKeys, Collections.reverseOrder());
                // Descending order needs both a non-zero displayMode and autoMode2, so mode 0 is
                // always ascending. The eight-digit zero padding makes text order match numeric
                // order, so "00000950" sorts before "00012000".
                currentDisplayKeys = displayKeys;
                Collections.sort(currentDisplayKeys, Collections.reverseOrder());
            } else {
                // Tri croissant
                Collections.sort(sortKeys);
                currentDisplayKeys = displayKeys;
                Collections.sort(currentDisplayKeys);
            }
            // --> Renumérote le tableau à partir de 1
            for (int idx = 0; idx < sortKeys.size(); idx++) {
                // Pads the number so labels line up: four spaces for 1 to 9, two for 10 to 99,
                // none from 100 on. idx 9 gives "  10. ".
                StringBuilder trackNumberPrefix = new StringBuilder();
                if (idx < 9) {
                    trackNumberPrefix.append("    ");
                } else if (idx < 99) {
                    trackNumberPrefix.append("  ");
                }
                // substring(9) removes the eight-digit key and its dash, leaving the base file
                // name.
                String trackFileName = ((String) sortKeys.get(idx)).substring(9);
                childItems.add(trackFileName);
                // Symbole de fin de chaine
                String symbol;
                // The name ending picks the trailing symbol: -acc an arrow, -gui an up arrow, -vrt
                // infinity, anything else none.
                if (trackFileName.endsWith("-acc")) {
                    symbol = " \u279c";
                } else if (trackFileName.endsWith("-gui")) {
                    symbol = " \u219f";
                } else if (trackFileName.endsWith(("-vrt"))) {
                    symbol = " \u221e";
                } else {
                    symbol = "";
                }
                String displayKey = ((String) displayKeys.get(idx)).substring(9);
                StringBuilder trackName = new StringBuilder(trackNumberPrefix + (String.valueOf(idx + 1) + ". "));
                // Mode 0 shows only the number, the formatted name and its symbol. The other modes
                // add the summary, with the name on a first line in portrait or after the summary
                // in landscape.
                if (AppConfig.displayMode == 0) {
                    trackName.append(AppConfig.formatLabel(((String) sortKeys.get(idx)).substring(9)));
                    trackName.append(symbol);   // symbole à droite du nom de fichier
                } else {
                    // mode=1,2,3,4,5 : résumé du trajet et nom de fichier
                    if (isPortrait) {
                        trackName.append(" ");
                        String label = AppConfig.formatLabel(((String) sortKeys.get(idx)).substring(9));
                        trackName.append(label);
                        trackName.append("\n");     //forcer sur 2 lignes
                    }
                    if (displayKey.endsWith("\u21c5"))
                    {
                        // enlève le dernier caractère s'il est égal à "⇅"
                        trackName.append(displayKey, 0, displayKey.length() - 1);
                    } else {
                        trackName.append(displayKey);
                    }
                    // concatener la ligne de description inférieure
                    if (!isPortrait) {
                        trackName.append(" ");
                        trackName.append(AppConfig.formatLabel(((String) sortKeys.get(idx)).substring(9)));
                        trackName.append(symbol);   // symbole de fin de chaine
                    }
                }
                // The round-trip mark removed above is added back with a space at the very end, so
                // in landscape it follows the name and symbol.
                if (displayKey.endsWith("\u21c5"))
                {
                    trackName.append(" \u21c5");
                }
                if (displayKey.endsWith("\u221e")) {
                    trackName.append(" \u221e");
                }
                items.add(trackName.toString());
                // Stops after the 32nd label (idx 31), so each region shows at most 32 tracks,
                // with a notice.
                if (idx == 31) {
                    AppConfig.showDelayedToast(context, " Version Limitée à 32 Items", 1, 10000);
                    break;
                }
            }

            // The count comes from items, so it respects the 32-label cap, while totalKm still
            // includes every scanned track.
            this.groupCounts[gx] = (short) items.size();
            // Distance cumulée
            this.groupDistances[gx] = totalKm;
            // AppConfig.maxSpeed and countI build up across regions and are not reset here;
            // maxSpeed holds the running distance used in the summary toast below.
            AppConfig.maxSpeed += totalKm;
            AppConfig.countI = (AppConfig.countI + items.size());
            this.groupNames.add(directoryName);
            this.childMap.put(regionName, items);
            if (gx >= 8) {
                AppConfig.showDelayedToast(expListView.getContext(), " Version Limitée à 8 Groupes", 1, 0);
                break;
            }
        }
        // The label names the mode: 0 alphabetical, 1 chronological, 2 distance, 3 speed, 4
        // elevation, 5 duration. Direction is added only for non-zero modes.
        sortLabel = new StringBuilder("Tri ");
        if (AppConfig.displayMode == 1) {
            sortLabel.append("Chronologique");
        } else if (AppConfig.displayMode == 2) {
            sortLabel.append("en Distance");
        } else if (AppConfig.displayMode == 3) {
            sortLabel.append("en Vitesse");
        } else if (AppConfig.displayMode == 4) {
            sortLabel.append("en Dénivelé");
        } else if (AppConfig.displayMode == 5) {
            sortLabel.append("en Durée");
        } else if (AppConfig.displayMode == 0) {
            sortLabel.append("Alphabétique");
        }
        if (AppConfig.displayMode != 0) {
            if (AppConfig.autoMode2) {
                sortLabel.append(" Décroissant");
            } else {
                sortLabel.append(" Croissant");
            }
        }

        // Affiche le nombre de trajets et la distance totale
        // Truncates to whole km, e.g. maxSpeed 12987 gives 12.
        AppConfig.showDelayedToast(expListView.getContext(), TextFormatter.buildWithInt(new StringBuilder().append(AppConfig.countI).append(" Trajet(s) soit "), (int)(AppConfig.maxSpeed / 1000f), " km(s)"), 0, 6000);
        AppConfig.showDelayedToast(expListView.getContext(), sortLabel.toString(), 0, 8000);
        // Chargement des items du menu depuis <string-array name="MENU_ITEMS">
        menuItems = new HashMap<>();
        // Every track label in every region is mapped to the same MENU_ITEMS list.
        String[] strArray = expListView.getResources().getStringArray(R.array.MENU_ITEMS);
        for (Map.Entry<String, List<String>> entry : childMap.entrySet()) {
            List<String> childList = entry.getValue();
            if (childList instanceof List) {
                Iterator<String> it = childList.iterator();
                for (int idx = 0; idx < childList.size(); idx++) {
                    menuItems.put(String.valueOf(it.next()), Arrays.asList(strArray));
                }
            }
        }
    }

    /**
     * Reads one track's header, and for "TO" also the matching fr.bin, then builds a bracketed
     * summary. It appends a sort key and a display key with the same numeric prefix and adds the
     * distance to totalKm. On a missing file or an I/O error nothing is appended and a toast
     * reports the problem; both readers are closed in finally.
     */
    public final void addTrackEntry(Context context, String recordType, String trackFileName, int recordNumber, String baseFileName) {
        StringBuilder trackSummary = new StringBuilder("  [");
        String errorMessage;
        RandomAccessFile fileReader = null;
        RandomAccessFile pairedReader = null;
        try {
            // The paired path swaps "to.bin" for "fr.bin"; a path without "to.bin" is left
            // unchanged.
            String pairedFilePath = trackFileName.replace("to.bin", "fr.bin");
            fileReader = new RandomAccessFile(trackFileName, "r");
            long startTime = AppConfig.readDate(fileReader, 0);
            // Duration is the difference between the dates at indices 1 and 0. startTime is later
            // formatted as a Date, so it counts milliseconds.
            long totalDuration = AppConfig.readDate(fileReader, 1) - startTime;
            byte activityType = AppConfig.readByteAt(fileReader, 4);
            int altitude1 = AppConfig.readHeaderInt(fileReader, 18);
            int altitude2 = AppConfig.readHeaderInt(fileReader, 22);
            int totalDistance = AppConfig.readHeaderInt(fileReader, 48);
            int totalSteps = AppConfig.readHeaderInt(fileReader, 0);
            int totalCalories = AppConfig.readHeaderInt(fileReader, 56);
            long pauseDuration = AppConfig.readHeaderInt(fileReader, 64);
            int averageSpeed = AppConfig.readHeaderShort(fileReader, 28);
            // headerFlag is 0 when the first header byte is positive and 1 otherwise; it is passed
            // to difficultyLabel.
            int headerFlag = AppConfig.readByteAt(fileReader, 0) > 0 ? 0 : 1;
            fileReader.close();
            String roundTripMark;
            if (recordType.startsWith("TO")) {
                // Type TO : ajoute les données du fichier fr.bin associé
                pairedReader = new RandomAccessFile(pairedFilePath, "r");
                // For a round trip, durations, distances, steps, calories and pauses are summed.
                // The altitude range widens to the lower minimum and the higher maximum, and the
                // average speed is the integer mean of both, so 301 and 200 give 250.
                totalDuration = AppConfig.readDate(pairedReader, 1) - AppConfig.readDate(pairedReader, 0) + totalDuration;
                totalDistance += AppConfig.readHeaderInt(pairedReader, 48);
                totalSteps += AppConfig.readHeaderInt(pairedReader, 0);
                totalCalories += AppConfig.readHeaderInt(pairedReader, 56);
                pauseDuration += (long) AppConfig.readHeaderInt(pairedReader, 64);
                int pairedAltitude1 = AppConfig.readHeaderInt(pairedReader, 18);
                int pairedAltitude2 = AppConfig.readHeaderInt(pairedReader, 22);
                if (pairedAltitude1 < altitude1) {
                    altitude1 = pairedAltitude1;
                }
                if (pairedAltitude2 > altitude2) {
                    altitude2 = pairedAltitude2;
                }
                averageSpeed = (averageSpeed + AppConfig.readHeaderShort(pairedReader, 28)) / 2;
                roundTripMark = "\u21c5";
                pairedReader.close();
            } else {
                roundTripMark = "";
            }

            // Padding keeps columns aligned: four spaces below 100000 (10 km), two below 1000000
            // (100 km), none above.
            trackSummary.append(totalDistance < 100000 ? "    " : (totalDistance < 1000000 ? "  " : ""));
            // Distance is in decimetres. Below 10000000 it shows one decimal, so 123456 becomes
            // 12.3; from there on it shows whole kilometres, so 12345678 becomes 1234.
            if (totalDistance >= 10000000) {
                trackSummary.append(totalDistance/10000);
            } else {
                trackSummary.append((int) (totalDistance / 1000.0f) / 10.0f);
            }
            trackSummary.append(" km - ");

            long effectiveDuration = totalDuration - pauseDuration;
            // Active time leaves out pauses. The first five characters of timeMsToStr's result are
            // kept and colons become H, then a leading zero becomes a space, so a text starting
            // "01:25" becomes " 1H25".
            String durationFormatted = AppConfig.timeMsToStr(effectiveDuration).substring(0, 5).replace(":", "H");
            if (durationFormatted.startsWith("0")) {
                durationFormatted = " " + durationFormatted.substring(1);
            }

            // Elevation gain is the maximum minus the minimum altitude from the header, so for a
            // round trip it spans both legs.
            int elevationDiff = altitude2 - altitude1;
            String unitSuffix;
            // Mode 3 (speed) shows the average speed in place of the duration and elevation.
            if (AppConfig.displayMode != 3) {
                String padding = elevationDiff < 10 ? "    " : (elevationDiff < 100 ? "  " : "");
                trackSummary.append(durationFormatted);
                trackSummary.append(" \u2934 ");
                trackSummary.append(padding);
                trackSummary.append(elevationDiff);
                unitSuffix = " m - ";
            } else {
                // averageSpeed times 0.36, truncated, then divided by 10 gives km/h with one
                // decimal, so 250 gives 9.0. The padding thresholds apply to that tenfold value.
                float speedKmh = averageSpeed * 0.36f;
                if (speedKmh < 100.0f) {
                    trackSummary.append("    ");
                } else if (speedKmh < 1000.0f) {
                    trackSummary.append("  ");
                }
                trackSummary.append((int) speedKmh / 10.0f);
                unitSuffix = " km/h - ";
            }
            trackSummary.append(unitSuffix);

            // Nom d'activité, puis pas, calories et difficulté ou date selon displayMode
            Format dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
            // Activity types up to 6 add steps and calories, then either a difficulty letter or,
            // in chronological mode, the start date. Higher types show just the name, plus the
            // date in mode 1.
            if (activityType <= 6) {
                trackSummary.append(AppConfig.getActivityShortName(activityType));
                trackSummary.append(" (");
                trackSummary.append(totalSteps < 1000 ? "    " : (totalSteps < 10000 ? "  " : ""));
                trackSummary.append(totalSteps).append(" Pas - ");
                trackSummary.append(totalCalories >= 100 ? (totalCalories < 1000 ? "  " : "") : "    ");
                trackSummary.append(totalCalories).append(" Cal");
                if (AppConfig.displayMode != 1) {
                    trackSummary.append(" - ");
                    // Only the first character of difficultyLabel is kept; the distance is passed
                    // as totalDistance / 10, which is metres.
                    trackSummary.append(AppConfig.difficultyLabel(headerFlag, activityType, totalDistance / 10.0f, elevationDiff), 0, 1);
                    trackSummary.append(")");
                } else {
                    // Termine par la date au lieu de la difficulté
                    trackSummary.append(") - ").append(dateFormat.format(startTime));
                }
            } else {
                trackSummary.append(AppConfig.getActivityShortName(activityType));
                if (AppConfig.displayMode == 1) {
                    trackSummary.append(" - ").append(dateFormat.format(startTime));
                }
            }

            trackSummary.append("]").append(roundTripMark);

            int comparisonKey;
            short displayMode = AppConfig.displayMode;
            // Sort key by mode: 0 the scan number, 1 the start time divided by 1000000, 2 the
            // distance, 3 and 4 the value times 1000 plus the scan number so equal values keep
            // scan order, 5 the active time in tenths of a second. Any other mode gives 0.
            if (displayMode == 0) comparisonKey = recordNumber;
            else if (displayMode==1) {
                comparisonKey = (int) (startTime / 1000000L);   // Date
            }
            else if (displayMode==2) {
                comparisonKey = totalDistance;  // Dist
            }
            else if (displayMode==3) {
                comparisonKey = averageSpeed * 1000+recordNumber;  // Vitesse
            }
            else if (displayMode==4) {
                comparisonKey = elevationDiff*1000+recordNumber;
            }
            else if (displayMode==5) {
                comparisonKey = (int)(effectiveDuration/100L);  // Durée
            }
            else comparisonKey = 0;

            // mémorise la clef et le nom du fichier dans la Liste
            NumberFormat numberFormat = new DecimalFormat("00000000");
            // Both keys get the same eight-digit prefix; a larger value simply produces a longer
            // prefix.
            this.sortKeys.add(numberFormat.format((long) comparisonKey) + "-" + baseFileName);
            this.displayKeys.add(numberFormat.format((long) comparisonKey) + "-" + trackSummary);

            this.totalKm += 0.1f * totalDistance;  // décimètres en mètres
            return;
        } catch (FileNotFoundException e) {
            errorMessage = " Pas de Fichier ! : " + trackFileName;
        } catch (IOException e) {
            errorMessage = "E/S Erreur !";
        } finally {
            AppConfig.closeQuietly(fileReader);
            AppConfig.closeQuietly(pairedReader);
        }
        // Reached only after a caught exception, because the success path returns first.
        AppConfig.showDelayedToast(context, errorMessage, 1, 0);
    }

    @Override
    public final Object getChild(int groupPosition, int childPosition) {
        // Returns the child position itself, not any child data.
        return childPosition;
    }

    @Override
    public final long getChildId(int i, int i2) {
        return i2;
    }

    @Override
    public final View getChildView(int groupIndex, int childIndex, boolean isLastChild, View convertView, ViewGroup parent) {
        // A fresh nested list is built on each call. Its adapter gets this region's labels, the
        // shared menu map, all track names, all counts and the group index.
        NestedExpandableListView expListView = new NestedExpandableListView(parent.getContext());
        String groupKey = this.groups.get(groupIndex);
        expListView.setAdapter(new WalkListAdapter(this.childMap.get(groupKey), this.menuItems, this.childItems, this.groupCounts, groupIndex));
        expListView.setGroupIndicator(null);
        // selectedGroup holds the last group whose child view was built.
        this.selectedGroup = groupIndex;
        // The nested list's listener writes each newly expanded position back into this adapter's
        // expandedGroup.
        expListView.setOnGroupExpandListener(new ExpandOnlyOneListener(this, expListView));
        // Posts an action built with this adapter to the outer list's queue, so it runs after this
        // view has been returned.
        this.listView.post(new androidx.activity.CodedAction(13, this));
        return expListView;
    }

    @Override
    public final int getChildrenCount(int groupPosition) {
        // Each group has exactly one child: the nested list that holds all its tracks.
        return 1;
    }

    @Override
    public final Object getGroup(int groupPosition) {
        return this.groups.get(groupPosition);
    }

    @Override
    public final int getGroupCount() {
        return this.groups.size();
    }

    @Override
    public final long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public final View getGroupView(int groupIndex, boolean isExpanded, View convertView, ViewGroup parent) {
        boolean alreadyOpened;
        int iteratorPos;
        Iterator it;
        String groupLabel = groups.get(groupIndex);
        StringBuilder groupHeader = new StringBuilder(groupLabel);
        StringBuilder countText = new StringBuilder();
        it = openedGroups.iterator();

        int listSize = openedGroups.size();
        int idx = 0;
        iteratorPos = -1;
        alreadyOpened = false;
        // Scans openedGroups for this position and keeps the index of the last match.
        while (idx < listSize) {
            String openedGroupStr = (String) it.next();
            if (String.valueOf(groupIndex).equals(openedGroupStr)) {
                alreadyOpened = true;
                iteratorPos = idx;
            }
            idx++;
        }
        LayoutInflater inflater;
        View groupView;
        // Inflates only when no recycled view is given. With no inflater groupView stays null, and
        // the header steps are skipped.
        if (convertView == null) {
            Context ctx = parent.getContext();
            inflater = (LayoutInflater) ctx.getSystemService("layout_inflater");
            if (inflater != null) {
                groupView = inflater.inflate(R.layout.layout_list_group, parent, false);
            } else {
                groupView = convertView;
            }
        } else {
            groupView = convertView;
        }
        TextView headerView = null;
        if (groupView != null) {
            headerView = groupView.findViewById(R.id.lblListHeader);
        }
        if (headerView != null) {
            headerView.setTypeface(null, Typeface.NORMAL);
            headerView.setTextSize(20.0f);
            // Odd groups are white and even groups orange.
            if (groupIndex % 2 != 0) {
                headerView.setTextColor(Color.WHITE);
            } else {
                headerView.setTextColor(Color.rgb(255, 160, 0));
            }
            // A collapsed group leaves openedGroups; once the list is empty, nextGroup goes back
            // to 0.
            if (!isExpanded) {
                headerView.setBackgroundColor(Color.TRANSPARENT);
                if (iteratorPos >= 0) {
                    openedGroups.remove(iteratorPos);
                    if (openedGroups.size()==0) nextGroup = 0;
                }
            } else {
                // An expanded group is added only once, and its folder becomes AppConfig's current
                // region directory.
                headerView.setBackgroundColor(Color.argb(143, 80, 160, 175));
                if (!alreadyOpened) {
                    openedGroups.add(String.valueOf(groupIndex));
                }

                // Répertoire Région courante
                AppConfig.setRegionsDir(groupNames.get(groupIndex)+"/");
                AppConfig.regionDir = AppConfig.getRegionDir();

                {
                    // The status text is written while holding AppConfig.lock.
                    String statusText = TextFormatter.buildWithText(new StringBuilder(), groupNames.get(groupIndex), "/");
                    synchronized (AppConfig.lock) {
                        AppConfig.statusText = statusText;
                    }
                    // The suffix letter follows the mode. Mode 2 with autoMode2 set gives ", L"
                    // followed by the descending arrow; mode 0 gets ", A" and no arrow.
                    if (AppConfig.displayMode == 1) {
                        countText.append(", C");
                    } else if (AppConfig.displayMode == 2) {
                        countText.append(", L");
                    } else if (AppConfig.displayMode == 3) {
                        countText.append(", V");
                    } else if (AppConfig.displayMode == 4) {
                        countText.append(", H");
                    } else if (AppConfig.displayMode == 5) {
                        countText.append(", D");
                    } else {
                        countText.append(", A");
                    }
                    if (AppConfig.displayMode != 0)
                        if (AppConfig.autoMode2) {
                            countText.append("\u2798"); // décroissant
                        } else {
                            countText.append("\u279a"); // croissant
                        }
                }

                // Affiche la distance totale de la liste des Trajets
                int formattedDistance = (int)((groupDistances[groupIndex] / 1000f) + 0.5f);
                sortLabel = new StringBuilder("Distance Totale : " + formattedDistance + " km(s)");
                if ((formattedDistance != 0) && (lastTotalKm != formattedDistance)) {
                    AppConfig.showDelayedToast(parent.getContext(), sortLabel.toString(), 0, 3000);
                }
                lastTotalKm = formattedDistance;
            }
            // The header is the label, the mode suffix (only when expanded) and a closing
            // parenthesis.
            headerView.setText(groupHeader.append(countText).append(")"));
            int nextGroupIdx = groupIndex + 1;
            // Runs only while drawing the last header. With groups open, nextGroup becomes one
            // past the most recently opened index. With none open, the status text is reset once
            // (cleared the first time, "REGIONS/" afterwards) and nextGroup is set to groupTotal,
            // so later redraws return early.
            if (groupTotal == nextGroupIdx) {
                if (openedGroups.size()!=0) {
                    String lastOpenedIdx = openedGroups.get(openedGroups.size() - 1);
                    nextGroupIdx = Integer.parseInt(lastOpenedIdx) + 1;
                } else {
                    if (nextGroup==nextGroupIdx) return groupView;
                    if (firstRegion) {
                        firstRegion =false;
                        AppConfig.setStatusText("");
                    } else{
                        AppConfig.setStatusText("REGIONS/");
                    }
                }
                nextGroup = nextGroupIdx;
            }
        }
        return groupView;
    }

    @Override
    public final boolean hasStableIds() {
        // Ids are the positions themselves.
        return true;
    }

    @Override
    public final boolean isChildSelectable(int i, int i2) {
        return true;
    }
}

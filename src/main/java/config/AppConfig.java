package config;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Locale;

import util.PathBuilder;
import text.TextFormats;

/*====================================================================================================*/
// Classe centralisant les paramètres de configuration de l'application

public abstract class AppConfig 
{
  /**
   * Guards the flags and fields used by the synchronized getters and setters.
   */
  public static final Object lock = new Object();

  // libellés des durées
  public static final String[] durationLabels = {"0:30", "1:00", "1:30", "2:00", "2:30", "3:00", "3:30", "4:00", "4:30", "5:00",
   "5:30", "6:00", "6:30", "7:00", "7:30", "8:00", "8:30", "9:00", "9:30", "10:00", ""};

  public static short countHzB = 209, countHzC = 2240, bodyWeightMode = 94, recordingMode = 0, hrZone = 0, azimuthMode = 1,
   displayMode = 0, powerMode = 0;
  
  public static int temperature, countP;

  public static int pressureIndex = 0, distanceUnit = 1, format = 0, initialIndex = 0, intervalCounter = 0, interval = 1, fps = 1,
   coordinateMode = 0, delaySeconds = 1, heightCm = 170, gender = 2, gpsSatellites = 0, altitudeMode = 0, errorCount = 0,
   indexOffset = 0, elevationGain = 0, recordingCount = 0, missionSeconds = Integer.MAX_VALUE, altitudePressure = 0,
   minHeartRate = 2, defaultInclination = 90, recordingType = 0, activeTrackId = 0;
   
  public static float baseElevation = 0, altitude3 = 0, cadence2 = 0, heightMeters = 1.7f, bodyWeight = 1.7f, altitudeFactor = 1,
   ratio = 0.7f, scaleFactor = 2, maxLevel = 15, decayFactor = 0.015f, locationAccuracy = 15;

  public static double gpsLatitude = 0, gpsLongitude = 0, 
                       homeLatitude = 48.858391,homeLongitude = 2.294426;

  public static long modePeriod = 0, timeLapsePeriod = 0, recordingPeriod = 1000L, timeOut2 = 60L;

  public static boolean active2 = true, bodyWeightMode2 = false, gpsEnabled = false, gpsCheckMode = false,
   populated = false, enabledB = false, enabledC = false, debug = false, autoMode = true, timeLapseEnabled = false,
   autoSave = true, modalHandled = false;

  public static String statusText2 = "", mdPath = "REF", locationText = "", description = "", deviceAddress = "",
                       storageType = "SD", initialPhase = "Phase Initiale", notes = "", filePath = "", baseFolderPath = "";

/*====================================================================================================*/
// Code la source de localisation (GPS=1, réseau=2, GPS+NET=4) et ajoute les drapeaux en attente (8, 16, 32, 64)
public static byte getLocStateByte(String locProvider)
{ int state = 0;
 
  // "GPS+" also starts with "GPS", so the first test must exclude it, or "GPS+NET" would be coded
  // 1 instead of 4. An unknown provider adds nothing.
  if (locProvider.startsWith("GPS") && !locProvider.startsWith("GPS+")) state += 1;      // GPS pur
  else if (locProvider.startsWith("NET"))       state += 2;                               // réseau
  else if (locProvider.startsWith("GPS+"))      state += 4;                               // GPS+NET
  // Each pending flag is read and cleared under the lock, so it is reported only once. Markpending
  // sets enabledB, which later shows up here as 32.
  synchronized (lock)
  { if (debug) {debug = false; state += 8;}
    if (populated) {populated = false; state += 16;}
    if (enabledB) {enabledB = false; state += 32;}
    if (enabledC) {enabledC = false; state += 64;}
  }
  // The largest value is 4+8+16+32+64 = 124, which fits in a signed byte without going negative.
  // For example, "GPS+NET" with populated and enabledC pending gives 4+16+64 = 84.
  return (byte)state;
}

/*====================================================================================================*/
// Retourne le nombre de fichiers .bin du dossier /usr/wk/<dir> commençant par filePrefix.
// withAccel != 0 : compte aussi les fichiers accéléro.
// Suffixes GUI : "-gui-usr-to.bin", "-gui-usr-rd.bin", "-gui-usr-fr.bin"
// Suffixes accéléro : "-acc-usr-to.bin", "-acc-usr-rd.bin", "-acc-usr-fr.bin"
public static int countUserFiles(int withAccel, String dir, String filePrefix)
{ int total = 0;
  String prefix  = PathBuilder.join("/usr/wk/", dir);
  // When the folder is missing, listFiles returns null and the count is 0.
  File   checkDir = new File(AppConfig.getBaseFolder(), prefix);
  File[] files    = checkDir.listFiles();
  int    nFiles   = files != null ? files.length : 0;
  String fn;
  for (int k = 0; k < nFiles; k++)
  { fn = files[k].getName().toLowerCase(Locale.ENGLISH);
    // Names are lowercased before comparing, so a filePrefix with capital letters never matches.
    if (withAccel != 0 && fn.startsWith(filePrefix))
    { if (fn.endsWith("-acc-usr-to.bin")) total++;
      if (fn.endsWith("-acc-usr-rd.bin")) total++;
      if (fn.endsWith("-acc-usr-fr.bin")) total++;
    }
    if (fn.startsWith(filePrefix))
    { if (fn.endsWith("-gui-usr-to.bin")) total++;
      if (fn.endsWith("-gui-usr-rd.bin")) total++;
      if (fn.endsWith("-gui-usr-fr.bin")) total++;
    }
  }
  // Aucun fichier trouvé : suffixes sans préfixe "gui"/"acc"
  if (total == 0 && withAccel != 0)
  { for (int k = 0; k < nFiles; k++)
    { fn = files[k].getName().toLowerCase(Locale.ENGLISH);
      // Runs only when the first pass counted nothing, so no file is counted twice.
      if (fn.startsWith(filePrefix))
      { if (fn.endsWith("-usr-to.bin")) total++;
        if (fn.endsWith("-usr-rd.bin")) total++;
        if (fn.endsWith("-usr-fr.bin")) total++;
      }
    }
  }
  return total;
}

/*====================================================================================================*/
// Retourne le nombre d'enregistrements associés à une note (vidéo/audio/texte).
public static int countRecordings(String dir, String noteID, String mediaExt)
{ int    total = 0;
  File   checkDir = new File(AppConfig.getBaseFolder(), buildDataPath(dir));
  File[] files    = checkDir.listFiles();
  int    nFiles   = files != null ? files.length : 0;
  String fn;

  for (int k = 0; k < nFiles; k++)
  {
    fn = files[k].getName().toLowerCase(Locale.ENGLISH);

    // noteID is compared against the lowercased name.
    if (fn.startsWith(noteID))
    {
      // Example of the long form: noteID "n12" (3 characters) matches a name of 23 characters.
      int len = fn.length();
      // Format avec 20 caractères après l'ID
      boolean longForm = len > 20 ? fn.substring(0, len - 20).equalsIgnoreCase(noteID) : false;

      if (mediaExt.equals(".3gp"))
      {
        // Format "-rec-xx.3gp" : 11 caractères après l'ID
        if (fn.endsWith("-rec-to.3gp") || fn.endsWith("-rec-fr.3gp") || fn.endsWith("-rec-rd.3gp"))
        { if (len <= 11) continue;
          // "-rec-to.3gp" is 11 characters, so "abc-rec-to.3gp" (14) only matches noteID "abc".
          if (len - 11 != noteID.length()) continue;
        }
        else if (len <= 20 || !fn.endsWith(mediaExt) || !longForm)
        { continue; }
      }
      else if (mediaExt.equals(".txt") && len > 11)
      {
        // A .txt name needs only to be longer than 11 characters. Shorter ones fall through to the
        // .mp4 checks and are never counted.
        if (!fn.endsWith(".txt")) continue;
      }
      else if (len >= 20)
      {
        // 20 caractères après l'ID, sinon format "-rec-xx.mp4" (11 caractères après l'ID)
        if (!fn.endsWith(mediaExt) || fn.length() - 20 != noteID.length())
        { if (len - 11 != noteID.length()
              || !fn.endsWith("-rec-rd.mp4") && !fn.endsWith("-rec-to.mp4") && !fn.endsWith("-rec-fr.mp4")) continue;
        }
      }
      else if (len - 11 != noteID.length()
          || !fn.endsWith("-rec-rd.mp4") && !fn.endsWith("-rec-to.mp4") && !fn.endsWith("-rec-fr.mp4"))
      { continue; }

      // Reached only when no branch skipped the file.
      total++;
    }
  }
  return total;
}

/*====================================================================================================*/
// Accesseurs synchronisés
public static short getRecordingMode()  { synchronized (lock) { return recordingMode;   } }
/**
 * Returns errorCount.
 */
public static int   getRecordingCount(){ synchronized (lock) { return errorCount;     } }
/**
 * Returns gpsSatellites.
 */
public static int   getSensorState()   { synchronized (lock) { return gpsSatellites;    } }
/*====================================================================================================*/
// Méthodes d'affichage des préférences
public static String getRecordingTypeName(int val)
{ return val == 0 ? "Bruit" : val == 1 ? "Audio LQ" : val == 2 ? "Audio HQ" :
         val == 3 ? "Vidéo SD" : val == 4 ? "Time Lapse" : val == 5 ? "Photo Récurrente" :
         val == 6 ? "Photo R. + Audio LQ" : val == 7 ? "Photo R. + Audio HQ" : val == 8 ? "Rien" : "";
}

/**
 * Codes 0 to 13. Any other value gives "NC".
 */
public static String getActivityName(int val)
{ return val == 0 ? "HIKE" : val == 1 ? "JOGG" : val == 2 ? "CROSS" : val == 3 ? "TREK" :
         val == 4 ? "SNOW" : val == 5 ? "SKI" : val == 6 ? "SKATE" : val == 7 ? "BIKE" : val == 8 ? "SWIM" :
         val == 9 ? "CAR" : val == 10 ? "TRAIN" : val == 11 ? "BOAT" : val == 12 ? "FLY" : val == 13 ? "MOTO" : "NC";
}

/**
 * The spaces are part of each label, so trimming them changes the displayed text.
 */
public static String getActivityShortName(int val) 
{ return val == 0 ? "Rando" : val == 1 ? "  Jogg  " : val == 2 ? " Cross " : val == 3 ? "  Trek  " : 
         val == 4 ? " Snow " : val == 5 ? "   Ski   " : val == 6 ? " Skate " : val == 7 ? " Vélo " : val == 8 ? " Nage " : 
         val == 9 ? " Voiture " : val == 10 ? "Train" : val == 11 ? "Naval" : val == 12 ? "   Fly   " : val == 13 ? " Moto " : "NC";
}

/*====================================================================================================*/
public static void setUserMode()
{ synchronized (lock) { active2 = false; bodyWeightMode2 = true; gpsEnabled = false; }
}

/*====================================================================================================*/
// Méthodes de mutation des préférences
public static void setFormat(int val)
{ synchronized (lock) { format = val; }
}

public static void setPageIndex (int val)
{ synchronized (lock) { indexOffset = val; }
}

public static void setScaleFactor(float mod)
{ synchronized (lock) { scaleFactor = mod; }
}

public static void markPending()
{ synchronized (lock) { enabledB = true; }
}

public static void resetModeFlags()
{ synchronized (lock) { active2 = true; bodyWeightMode2 = false; gpsEnabled = false; }
}

/*====================================================================================================*/
// Charge les préférences depuis config-data.txt (créé s'il n'existe pas)
// mode == 1 : lit aussi autoSave et les champs de fin de fichier
// Retourne 0=OK, 1=FileNotFoundException, 2=IOException, 3=NumberFormatException

public static int loadConfig(Context ctx, int mode)
{ int result = 0;

  File[] dirs = ctx.getExternalFilesDirs("");
  String fPath = dirs[0].getPath() + "/ref/md/config-data.txt";

  try
  {
    BufferedReader br = null;

    // A missing file is written first, so a first run reads back the saved values.
    if (!new File(fPath).exists()) saveSettings(fPath);

    // Fields are read one line each in a fixed order. Adding or removing a line shifts every field
    // after it. Fields already assigned stay set when a later line fails to parse.
    br = new BufferedReader(new FileReader(fPath));
    String ligne;
    int max = 10, max2 = 20;

    // An out-of-range value keeps the previous altitudeMode.
    int altMode = Integer.parseInt(br.readLine()); if (altMode < max && altMode >= 0) altitudeMode = altMode;

    int cm = Integer.parseInt(br.readLine());
    // 170 is taken as the default, and heightCm and heightMeters stay unchanged. For example, 182
    // gives 1.82 m.
    if (cm != 170) { heightCm = cm; float hm = cm / 100.f; synchronized (lock) { heightMeters = hm; } }

    int gen = Integer.parseInt(br.readLine()); if (gen <= max2 && gen >  0) gender = gen;
    int du  = Integer.parseInt(br.readLine()); if (du  >= 0   && du  <= 1) distanceUnit = du;
    int fmt = Integer.parseInt(br.readLine()); if (fmt >= 0   && fmt <= 7) format = fmt;

    // Both counters start from the same stored value.
    intervalCounter = initialIndex = Integer.parseInt(br.readLine());
    // 0 is replaced by 1, so interval is never zero after loading.
    int ni = Integer.parseInt(br.readLine()); interval      = ni == 0 ? 1 : ni;
    // The file holds seconds and the field holds milliseconds. 0 becomes 1000 ms, and 5 becomes
    // 5000 ms.
    int nd = Integer.parseInt(br.readLine()); recordingPeriod = (nd == 0 ? 1 : nd) * 1000L;
    fps = Integer.parseInt(br.readLine());

    bodyWeight = Float.parseFloat(br.readLine());
    ratio      = Float.parseFloat(br.readLine());
    altitude3  = cadence2 = Float.parseFloat(br.readLine()); refreshPressure();

    coordinateMode = Integer.parseInt(br.readLine());
    if (coordinateMode < 0 || coordinateMode > 4) coordinateMode = 0;

    setScaleFactor (Float.parseFloat(br.readLine()));
    setZoom    (Float.parseFloat(br.readLine()));
    setUpperLimit(Float.parseFloat(br.readLine()));
    setLowerLimit(Float.parseFloat(br.readLine()));

    // Parsed as a float and then truncated, so "12.7" gives 12.
    elevationGain = (int) Float.parseFloat(br.readLine());
	
	ligne = br.readLine(); description    = ligne;
    ligne = br.readLine(); deviceAddress = ligne;

	maxLevel    = Float.parseFloat(br.readLine());

    // Reset on every load, whatever the file holds.
    missionSeconds = Integer.MAX_VALUE;

    ligne = br.readLine(); storageType = ligne;

    int dm = Integer.parseInt(br.readLine()); if (dm >= 0 && dm <= 5) displayMode = (short) dm;

    timeOut2       = Integer.parseInt(br.readLine());
    decayFactor           = Float.parseFloat(br.readLine());
    // 1013.25 is standard sea-level pressure in hPa. The absolute difference is truncated to an
    // int.
    altitudePressure = (int) Math.abs(getPressure(decayFactor * 1000) - 1013.25f);

    hrZone  = Short.parseShort(br.readLine());
    azimuthMode = Short.parseShort(br.readLine());
	
	ligne = br.readLine();
    setServerUrl(ligne);
	ligne = br.readLine();
    setBluetoothFolder(ligne);
	ligne = br.readLine();
    setDownloadFolder(ligne);
	ligne = br.readLine();
    setSharePath(ligne);
	ligne = br.readLine();
    setApiKey(ligne);
	
    // In other modes the line is still consumed, so the fields after it stay aligned.
    if (mode == 1)
    { int as = Integer.parseInt(br.readLine()); 
      if (as == 0) autoSave = true; 
      else         autoSave = false; 
    } 
	else                         br.readLine();
	
    // Same inversion for autoMode. The value must fit in a short, or loading ends with result 3.
    int am = Short.parseShort(br.readLine()); if (am == 0) autoMode = true; else autoMode = false;

    powerMode = Short.parseShort(br.readLine()); 
	
    // These trailing fields are read only in mode 1. The home coordinates go through float, so
    // they keep only about seven significant digits.
    if (mode == 1)
    { homeLatitude         = Float.parseFloat(br.readLine());
      homeLongitude         = Float.parseFloat(br.readLine());
      minHeartRate          = Integer.parseInt(br.readLine());
      defaultInclination          = Integer.parseInt(br.readLine());
      locationAccuracy    = Float.parseFloat(br.readLine());
	  ligne = br.readLine(); initialPhase = ligne;
	  ligne = br.readLine(); notes = ligne;
	  ligne = br.readLine(); filePath = ligne; 		
    }
    br.close();
  }

  catch (FileNotFoundException e)
  { Log.e("ZZZ", " FileNotFoundException : ", e); e.printStackTrace(); result = 1; }
  catch (IOException         e)
  { Log.e("ZZZ", " IOException : ", e); e.printStackTrace(); result = 2; }
  catch (NumberFormatException e)
  { Log.e("ZZZ", " NumberFormatException : ", e); e.printStackTrace(); result = 3; }

  // 0 = OK, 1 = file not found, 2 = read error, 3 = bad number.
  return result;
}

/*====================================================================================================*/
// Retourne le texte de statut.
public static String getStatus()
{ synchronized (lock) { return statusText2; }
}

/*====================================================================================================*/
// Retourne le sous-chemin du dossier de données selon le mode actuel.
// Mode REF : /ref/md/ | Mode USR : /usr/md/
public static String buildDataPath(String type2)
{ StringBuilder sb = new StringBuilder("/");
  // "ref/" is used only when mdPath starts with "R" and both mode flags are off. setUserMode
  // switches to "usr/" and resetModeFlags switches back.
  if (mdPath.startsWith("R") && !bodyWeightMode2 && !gpsEnabled) sb.append("ref/"); else sb.append("usr/");
  return TextFormats.appendToString(sb, "md/", type2);
}
}
/*====================================================================================================*/

/*
 * Shows a trip's notepad text and lets the user attach photos, videos and sounds to that trip,
 * with each file named from the trip label plus the date and time. onCreate reads the "Name" and
 * "Mode" extras, picks the existing notepad file or a new dated .txt path, and enables buttons
 * according to the mode, the GPS mode and the installed services. It then hands button and list
 * clicks to listener objects. Most state is held in static fields shared with those listeners and
 * the result dispatcher: createTempFile sets tempPath and targetPath before a capture, and
 * handleActivityResult copies the capture to targetPath and then removes the original.
 * buildMediaPath uses the formats created in onCreate, so it needs onCreate to have run first.
 */
package com.lorlevia;

import app.input.ActivityResultDispatcher;

import text.TextFormatter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.speech.RecognizerIntent;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Surface;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import androidx.core.content.ContextCompat;

import app.listeners.NotePadItemClickListener;
import app.listeners.NotePadButtonListener;
import app.listeners.ViewClickListener;

import static app.listeners.TelemetryUtils.*;

/** Classe Notepad
 * 
 * Cette classe permet l'enregistrement ou l'affichage des fichiers utilisateurs
 * (bloc-notes, photos, vidéos et sons) d'un trajet.
 */	
public class NotePadActivity extends AppCompatActivity {
	
	/** Formats date (yyyyMMdd) et heure (HHmmss) des noms de fichiers
	 */
	@SuppressLint("SimpleDateFormat")
	public 
		static 
			SimpleDateFormat 
				dateFormat, 
				timeFormat;

	/**
	 * Built during field initialisation, before onCreate, and bound to this activity; onCreate
	 * later attaches it to the list view.
	 */
	public final NotePadItemClickListener itemClickListener =
			new NotePadItemClickListener(NotePadActivity.this);

	/**
	 * Stays null until onCreate finds the list in the layout.
	 */
	public ListView listView = null;
    
    /**
     * Kind of pending activity result: handleActivityResult copies a capture only for 1 or 2, and
     * the file chooser menu item sets it to 5.
     */
    public static int mediaType;
    /**
     * Set to true in onCreate only when external storage is mounted, and the code here never
     * clears it; it gates menu items two to four and getMediaUri.
     */
    public static boolean storageReady;
    /**
     * Closed in onDestroy only while logWriterOpen is true.
     */
    public static PrintWriter logWriter;
    public static boolean logWriterOpen;
    public static Object syncLock;
    
	/** Chemin du fichier bloc-notes
     */
    public static 
    	String	
    		notePath = "";
	
	
	/** Lecteur de son uniquement en relecture audio (sans enregistrement) :
	 *
	 */
	
    public static 
    	VoiceRecorder 
    		 playbackRecorder;

    
	/** Vue du texte du bloc-notes
	 */
	public 
		TextView 
			noteView;

	//*************** Variables enregistreur audio VoiceRecorder ************	
	public static 
		boolean 
			recordingActive;
	
	/** Enregistreur de son en cours :
	 * */
	public static 
		VoiceRecorder 
			recorder;
	
	/** Mode de son : 1 mono (voix), 2 stéréo (sons).
	 */
	public 
		int 
			soundMode = 1;
    
	/** Numéro du prochain fichier son à relire "à la suite".
	 */
	public 
		int 
			soundIndex = 1;

	public long 
		startTime = 0L;
	public boolean 
		active = false;

/*
********************************  Ecouteur Activités à Résultat ********************************   
*/
public final ActivityResultLauncher<Intent>
	resultLauncher = registerForActivityResult(
					new ActivityResultContracts.StartActivityForResult(), new ActivityResultDispatcher(this, 3));

public static String 
	pendingName = "";
/**
 * Capture file URI used only below API 23, where a cancelled capture deletes the file at this
 * path.
 */
public static Uri
	captureUri;

/**
 * Text colour of storeButton, read in onCreate before any listener can recolour it.
 */
public static int  
	defaultTextColor; 

/** Intervalle de temps de l'enregistrement en cours */
public static
	long 
		rangeStart,
		rangeEnd;

/**
 * Set by createTempFile: tempPath is the capture file in app storage, targetPath the dated trip
 * file that receives the copy.
 */
public static String
	targetPath,
	tempPath;

/**
 * stereoMode is toggled by the fifth menu item together with soundMode; spo2Enabled is toggled by
 * the seventh and picks that item's title.
 */
public static boolean 
	stereoMode,
	spo2Enabled;
	
	
	/**
	 *****************************   onCreate Notepad ************************************* 
	 */
	@Override
	public final void 
	onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.layout_notepad);
		findViewById(R.id.notepad_ll).setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary));
		
		PackageManager 
			packageManager;
	
		Button 
			voiceButton, 
			speakButton,
			photoButton, 
			videoButton,
			writeButton,
			storeButton;
		
	    // Both formats must exist before buildMediaPath runs at the notepad lookup below;
	    // Locale.US keeps the digits ASCII in file names.
	    timeFormat = new SimpleDateFormat("HHmmss", Locale.US);
	    dateFormat = new SimpleDateFormat("yyyyMMdd", Locale.US);
		
		noteView = findViewById(R.id.text1);
		noteView.setMovementMethod(new ScrollingMovementMethod());

		Intent 
			intent = getIntent();

	    String 
			notepadName = intent.getStringExtra("Name");
		
	    // A missing "Name" extra throws NullPointerException here and stops the activity from
	    // starting.
	    Objects.requireNonNull(notepadName);
	    notepadName = formatLabel(notepadName);
		
	    String 
			sindex = intent.getStringExtra("Mode");
	    
	    Objects.requireNonNull(sindex);
	    // A missing or non-numeric "Mode" extra throws, so callers must pass a number as a string.
	    int 
			index = Integer.parseInt(sindex);
		
		setTitle("BLOC-NOTES : " + notepadName);

		/*
		 * Fichier bloc-notes existant, sinon nouveau nom de fichier
		 */
		String 
			fileName = findRecordingFile(getRegionDir(), 
									getTimeLabel());
		
		// When no notepad exists for the trip, a new name is built with mode 4, giving a path
		// ending in the label plus "_yyyyMMdd_HHmmss.txt".
		if (!new File(fileName).exists()) fileName = buildMediaPath( 4);
	    
	    notePath = fileName;
	    // The path is published under lock for code that reads currentNotePath.
	    synchronized (lock) {
	    	currentNotePath = notePath;
	    }
	    
		/*
		 * Boutons et liste
		 */
		voiceButton = findViewById(R.id.voiceButton);
		speakButton = findViewById(R.id.speakButton);
		videoButton = findViewById(R.id.videoButton);
		photoButton = findViewById(R.id.photoButton);
		writeButton = findViewById(R.id.writeButton);
		storeButton = findViewById(R.id.storeButton);
		
		listView = findViewById(R.id.list);
		
		// Modes 6 and 7 keep only photo, write and store; modes 1 and 2 also turn off photo,
		// leaving write and store.
		if (index >= 6 && index <= 7) {
			videoButton.setEnabled(false);
	    	speakButton.setEnabled(false);
		    voiceButton.setEnabled(false);
		} else if (index >= 1 && index <= 2) {
		    videoButton.setEnabled(false);
	    	photoButton.setEnabled(false);
	    	speakButton.setEnabled(false);
		    voiceButton.setEnabled(false);
		}
		// With GPS mode 2, voice and speech are off unless powerMode is 8, and their green text
		// marks that state.
		if (getGpsMode() == 2 && powerMode != 8) {
			voiceButton.setEnabled(false);
		    voiceButton.setTextColor(Color.GREEN);
	    	speakButton.setEnabled(false);
		    speakButton.setTextColor(Color.GREEN);
		}

		defaultTextColor = storeButton.getCurrentTextColor(); 
		
	    packageManager = getPackageManager();

	    /*
	     * Verification présence service de voix ou appareil photo
		 */
		boolean
			speakInstall = Build.VERSION.SDK_INT < Build.VERSION_CODES.R
						&& packageManager
						.queryIntentActivities(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0)
						.isEmpty();
		
		// The speech service check runs only below API 30; on later versions speakInstall is false
		// and the button stays enabled.
		if (speakInstall) {
			speakButton.setEnabled(false);
			speakButton.setText("Pas de Service");
		}

		// MATCH_DEFAULT_ONLY keeps only activities that accept implicit intents in the default
		// category, which is what a later capture launch needs.
		int
			flags = PackageManager.MATCH_DEFAULT_ONLY;

  		List<ResolveInfo>
  			cameraInstall = 
		  		packageManager.queryIntentActivities(
		  				new Intent(MediaStore.ACTION_VIDEO_CAPTURE), flags);
	    
		// Video is disabled when the device has no camera or no activity handles video
		// capture.
		if (!packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY) || cameraInstall.isEmpty()) {
			videoButton.setEnabled(false);
			videoButton.setText("Pas de Caméra");
		}
	    /*
	     * Affichage du bloc-notes
		 */
		
		noteView.setText(readFileText(notePath));
		/*
		 * Stockage externe disponible ?
		 */
		if (Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) 
			storageReady = true;
		
		// Each NotePadButtonListener gets an action number from 0 to 4 and a button: voice and
		// video share voiceButton, while write, store and speak share storeButton.
		listView.setOnItemClickListener(itemClickListener);
		voiceButton.setOnClickListener(new NotePadButtonListener(this, voiceButton, 0));
		writeButton.setOnClickListener(new NotePadButtonListener(this, storeButton, 1));
		storeButton.setOnClickListener(new NotePadButtonListener(this, storeButton, 2));
		speakButton.setOnClickListener(new NotePadButtonListener(this, storeButton, 3));
		photoButton.setOnClickListener(new ViewClickListener(this, 1));
		videoButton.setOnClickListener(new NotePadButtonListener(this, voiceButton, 4));
	    // Cleared while the notepad is open; onDestroy sets it back to true.
	    flagReceptionGps = false;
	    
	}

	/* ************************************************ onDestroy Notepad ********************************************* 
	* S'il y a des données play ou record, on arrête et on ferme !!!
	*/
	@Override
	public final void 
	onDestroy() {
		super.onDestroy();
		try {
	    	// The flag is not reset here, so it must reflect whether logWriter is still open.
	    	if (logWriterOpen) logWriter.close();

			if (playbackRecorder != null) {
	    		// The player is released whether it is playing, paused or finished.
	    		if (playbackRecorder.mediaPlayer != null) {
		    		playbackRecorder.mediaPlayer.release();
		    		playbackRecorder.mediaPlayer = null;
		    		if (playbackRecorder.mediaPlayer != null) {
		    			playbackRecorder.mediaPlayer.reset();
		    			playbackRecorder.mediaPlayer.release();
		    		}
	    		}
	    		playbackRecorder = null;
	    	}

			// Any exception in this block skips the remaining steps, including setting
			// flagReceptionGps back, and shows an I/O error toast instead.
			if (recorder != null) {
				recorder.mediaRecorder.stop();
				recorder.mediaRecorder.reset();
				recorder.mediaRecorder.release();
				if (recorder.mediaPlayer != null) {
					recorder.mediaPlayer.reset();
					recorder.mediaPlayer.release();
				}
				recorder = null;
			}
			
			
	    	// Restores the GPS reception flag that onCreate cleared.
	    	flagReceptionGps = true;
	    
		} catch (Exception e) {
			showDelayedToast(this, "E/S Erreur !", 1, 0);
        	e.printStackTrace();
		}
	}
	
	@SuppressLint("NonConstantResourceId") @Override
	public final boolean 
	onOptionsItemSelected(MenuItem item) {
		String
			message;
		
		Intent
			intent;
		
		int
			total;
		
		// Toast kind passed to showDelayedToast: 1 by default, 0 once content is shown
		// successfully.
		int 
			msg = 1;

		switch (item.getItemId()) {
	    /*
	     * Affichage du fichier bloc-notes
	     */

		case R.id.itemNotepadFirst:
	    	// Each line is wrapped in spaces and ends with a newline, so "ab" then "c" gives " ab
	    	// \n c \n". A read error keeps whatever was read before it.
	    	if (new File(notePath).exists()) {
	    		StringBuilder
	    			text = new StringBuilder();
				try {
					BufferedReader
						br = new BufferedReader(new FileReader(notePath));
			    
					String
						line;

					while ((line = br.readLine()) != null) {
					    text.append(" ");
					    text.append(line);
					    text.append(" ");
					    text.append("\n");
					}
					
					br.close();
				} catch (IOException e) {
				    e.printStackTrace();
				}
		    	message = text.toString();
		    	msg = 0;
	    	} else {
        		message = " Pas de Fichier !";
	    	}
	    	
			showDelayedToast(this, message, msg, 0);
	    	
	    	break;
	    	
		/*
		 * Affichage du diaporama vidéo
		 */
		case R.id.itemNotepadSecond:
			// Items two to four need mounted storage, checked once in onCreate.
			if (!storageReady) {
				showDelayedToast(this, "Pb Stockage !", msg, 0);
				break;
			}

			// Counts the trip's .mp4 files; the slide show receives the trip label and this count
			// as a string under "Nbr".
			total = countRecordings(getRegionDir(), getTimeLabel(), ".mp4");
	    	/*
	         * Si pas de fichier de vidéo associé à ce trajet
	         */
	    	if (total == 0) {
	    		message = "Aucune Vidéo pour ce Trajet !";
	    		showDelayedToast(this, message, msg, 0);
	    		break;
	    	}
	    	
	    	setIndexOffset(0);
	    	
	    	intent = new Intent();
	    	intent.setClass(this, VideoShowActivity.class);
	    	
	    	intent.putExtra("Name", getTimeLabel());
	    	intent.putExtra("Nbr", String.valueOf(total));
	
			startActivity(intent);
	    	
	    	break;
	    	
		/*
		 * Affichage du diaporama photographique
		 */
		case R.id.itemNotepadThird:
			
			if (!storageReady) {
				showDelayedToast(this, "Pb Stockage !", msg, 0);
				break;
			}
			// Same flow as the videos, counting .jpg files and opening the photo slide show.
			total = countRecordings(getRegionDir(), getTimeLabel(), ".jpg");

		    /*
	         * Si pas de fichier de photos associé à ce trajet
	         */
	    	if (total == 0) {
	    		message = "Aucune Photo pour ce Trajet !";
	    		showDelayedToast(this, message, msg, 0);
	    		break;
	    	}
	    	
	    	intent = new Intent();
	    	intent.setClass(this, SlideShowActivity.class);
	    	
	    	intent.putExtra("Name", getTimeLabel());
	    	intent.putExtra("Nbr", String.valueOf(total));
	
			startActivity(intent);
	    	
	    	break;
	    	
		/*
		 * Relecture des sons à la suite :
		 */
		case R.id.itemNotepadFourth:
			if (!storageReady) {
				showDelayedToast(this, "Pb Stockage !", msg, 0);
				break;
			}

			/*
			 * Nom du fichier son courant et total des fichiers son
			 */
			String
				name = getBaseFolder().getAbsolutePath() + buildDataPath(getRegionDir()) + findNthRecording(soundIndex, getTimeLabel());

			// name joins the base folder, the region data path and the soundIndex-th recording of
			// the trip; playback goes ahead only when that name is a .3gp file and soundIndex does
			// not exceed the .3gp total.
			total = countRecordings(getRegionDir(), getTimeLabel(), ".3gp");

			/*
			 * Si pas de fichier son associé à ce trajet
			 */
			if (!(name.endsWith(".3gp") && soundIndex <= total)) {
				showDelayedToast(this, " Pas de Fichier !", msg, 0);
				break;
			}

			msg = 0;
			message = "Son " + soundIndex + " / " + total + formatDate(findNthRecording(soundIndex, getTimeLabel()));
			showDelayedToast(this, message, msg, 0);

			// Plays in mono voice mode when soundMode is 1 and in stereo mode when it is 2.
			playbackRecorder = new VoiceRecorder(name, soundMode);
			playbackRecorder.start();

			// Cycles through the sounds: with a total of 3, successive selections play 1, 2, 3,
			// then 1 again.
			if (soundIndex < total) soundIndex++;
			else soundIndex = 1;
			
			break;
			
		/*
		 * Inversion du Mode de Son :
		 */
		case R.id.itemNotepadFifth:
			
			// Flips the static stereoMode flag and sets the instance soundMode to match, which the
			// next playback uses.
			if (stereoMode) {
				stereoMode = false;
				soundMode = 1;
				message = "Bande Étroite Mono (Voix)";
			} else {
				stereoMode = true;
				soundMode = 2;
				message = "Bande Large Stéréo (Sons)";
			}
			showDelayedToast(this, message, 0, 0);
			
			break;

		case R.id.itemNotepadSixth:
			
			// Sequential playback starts again at the first sound after a file is picked.
			soundIndex = 1;
			
	    	/*
	    	 * Choix d'un fichier dans le dossier md/
	    	 */
	    	Intent
	    		intent2 = new Intent();
	    	intent2.putExtra("Dir", "md/");
	    	intent2.setClass(this, SelectFileActivity.class);
			// Marks the pending result as a file choice from md/, so handleActivityResult does not
			// treat it as a photo or video capture.
			mediaType = 5;
			resultLauncher.launch(intent2);

			break;

		case R.id.itemNotepadSeventh:

			// The message is picked from the old value, so it names the state being switched to
			// before the flag flips.
			message = spo2Enabled ? "SpO2 OFF" : "SpO2 ON";
			showDelayedToast(this, message, 0, 0);
			spo2Enabled = !spo2Enabled;

			break;
		/*
		 * Item de sortie choisi dans le menu Notepad
		 */
		case R.id.itemNotepadHeighteen:
			// Ends the activity; onDestroy then releases players and recorders.
			finish();
			
			break;
		}
		
		// Handled items also fall through to the superclass result rather than returning true.
		return super.onOptionsItemSelected(item);
	}

	/*
	 * Changement Orientation
	 */
    @Override
    public final void 
    onConfigurationChanged(android.content.res.Configuration newConfig) {
    	super.onConfigurationChanged(newConfig);
    	showDelayedToast(this, "Changement d'Orientation", 0, 0);
        /* Détection Orientation */
    	
        Display 
        	display;
        
        // From API 30 the activity's own display is used and must not be null; older versions fall
        // back to the window manager's default display.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
			display = getDisplay();
			Objects.requireNonNull(display);
		} else
			display = ((WindowManager)
        		getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        
		switch (display.getRotation()) {
			case Surface.ROTATION_0:
			case Surface.ROTATION_180:
				// Upright orientations reload the notepad and scroll by line count times 20
				// pixels, so 50 lines give 1000.
				noteView.setText(readFileText(notePath));
				noteView.setScrollY(noteView.getLineCount() * 20);
				break;
			case Surface.ROTATION_90:
			case Surface.ROTATION_270:
				// Sideways orientations blank the text view.
				noteView.setText("");
				break;
		}
    }

	/* **************************************************************************************************
	 * Gestion de la création de la barre de menu supérieure. 
	 */
	@Override
	public final boolean 
	onCreateOptionsMenu(Menu pMenu) {
		getMenuInflater().inflate(R.menu.notepad, pMenu);
		
		return true;
	}

	/* **************************************************************************************************
	 * Mise à jour des items du menu avant affichage. 
	 */
	@Override
	public final boolean 
	onPrepareOptionsMenu(Menu menu) {
		// Runs before each menu display: items four and five start disabled and are enabled again
		// only when the GPS mode is not 2.
		MenuItem
			item4 = menu.findItem(R.id.itemNotepadFourth);
			item4.setEnabled(false);
		MenuItem
			item5 = menu.findItem(R.id.itemNotepadFifth);
			item5.setEnabled(false);
		MenuItem
			item7 = menu.findItem(R.id.itemNotepadSeventh);

		if (getGpsMode() != 2) {
				item4.setEnabled(true);
				item5.setEnabled(true);
		}
		// The title is picked from the current spo2Enabled, so it changes after each toggle.
		item7.setTitle(getString(spo2Enabled ?
				R.string.notepad_item_19 : R.string.notepad_item_17));
		return super.onPrepareOptionsMenu(menu);
	}
	
	/**
	 * Construit le chemin d'un fichier média du trajet, daté :
	 * 1 photo (.jpg), 2 vidéo (.mp4), 3 son (.3gp), 4 bloc-notes (.txt).
	 */
	public static String 
			buildMediaPath(int pMode) {
			
    	// Directory of the trip under the base folder; photo and video paths are built from it
    	// with a file separator.
    	File
    		mediaDir = new File(getBaseFolder(), buildDataPath(getRegionDir()));

        // Suffix shared by all modes: "_" plus yyyyMMdd, "_" plus HHmmss, both from getElapsed.
        StringBuilder
        	date = 
				new StringBuilder("_");
		
        /*
         * Ajout date et heure :
         */
		date.append(dateFormat.format(getElapsed()));
		date.append("_");
		date.append(timeFormat.format(getElapsed()));

		// Default result for modes 1 and 2: the directory, the separator, the trip label and the
		// date suffix.
		StringBuilder 
			fileName = new StringBuilder(mediaDir.getPath() + File.separator + getTimeLabel() + date);
       
    	// Sound and notepad paths instead join the absolute base folder and the data path
    	// directly, with no separator added here.
    	String
    		folder = getBaseFolder().getAbsolutePath() + buildDataPath(getRegionDir()),
    		file = getTimeLabel() + date.toString();

		String
			mediaPath = folder + file;
		
        // Modes 1 and 2 append an extension, modes 3 and 4 pass the joined path through
        // TextFormatter.withExtension, and any other mode returns the mode-1/2 base path without
        // an extension.
        switch (pMode) {
    	/*
    	 * Ajout du suffixe approprié
    	 */
            case 1:
            	fileName.append(".jpg");
            	
            	break;
            case 2:
            	fileName.append(".mp4");
            	
            	break;
            case 3:
            	fileName = new StringBuilder(TextFormatter.withExtension(mediaPath, ".3gp"));
            	
            	break;
            case 4:
            	fileName = new StringBuilder(TextFormatter.withExtension(mediaPath, ".txt"));
            	
            	break;
        }
        
        return fileName.toString();
    }
    /* **************************************************************************************************************
     * URI du fichier média si le stockage est disponible, sinon null
      */
    public static Uri 
	getMediaUri(int pAction) {

		Uri
			imageUri;
		
		// Returns null when storage was not mounted at onCreate, otherwise a file URI for a new
		// dated path of the given mode.
		if (storageReady) { 
            File
            	mediaFile = new File(buildMediaPath(pAction));
            
			imageUri = Uri.fromFile(mediaFile);
		} else 
			imageUri = null;
		
		return imageUri;
	}

	// Fichier temporaire de capture dans le stockage privé de l'application
	
	@SuppressLint("UsableSpace")
	public final File 
	createTempFile(String pType)   {
		// The capture file has a fixed name, "temporary" plus the type, so each capture of a type
		// reuses the same file; targetPath uses mode 2 for ".mp4" in any case and mode 1 for
		// anything else.
		File
			storageDir = getExternalFilesDir("");
		Log.e("ZZZ", " storageDir : " + storageDir);
		
		File 
			image = new File(storageDir, "temporary".concat(pType));
		/*
         * Chemin temporaire et chemin de destination
		 */
		tempPath = image.getAbsolutePath();

		targetPath = buildMediaPath( 
				pType.equalsIgnoreCase(".mp4") ?
					2 : 1);
		
		return image;

	}

	/**
	 * Deletes the first listed file whose name-encoded time falls strictly between the two bounds,
	 * shows its position among the listed files and returns true; returns false if the folder
	 * cannot be listed or nothing matched.
	 */
	public final boolean
	deleteRecordedFileInRange(String pDirName, long pInitialTime, long pFinalTime) {

		File
			mediaPath = new File(pDirName, "");
		File[] 
			listFiles = mediaPath.listFiles();
		boolean
			result = false;
		
		if (listFiles != null) {
			int
				total = 0;

			for (File 
					file : listFiles) {

				String
					title = file.getName();

				int
					index = title.length();

				total++;
				/*
				 * Photo IMG (23 caractères) ou vidéo VID, date et heure en fin de nom :
				 */
				if ((index == 23 && title.startsWith("IMG") && title.endsWith(".jpg")
						|| title.startsWith("VID") && title.endsWith(".mp4"))
						&& title.substring(12, 13).equalsIgnoreCase("_")) {
					// The timestamp is read back from the end of the name: for
					// "IMG_yyyyMMdd_HHmmss.jpg" (23 characters) year is at 4 to 8, month 8 to 10,
					// day 10 to 12, time 13 to 19, and the 4-character extension follows. The
					// 23-character length is required only for IMG names.
					int
						year = Integer.parseInt(title.substring(index - 19, index - 15)),
						month = Integer.parseInt(title.substring(index - 15, index - 13)) - 1,
						day = Integer.parseInt(title.substring(index - 13, index - 11)),
						hour = Integer.parseInt(title.substring(index - 10, index - 8)),
						minute = Integer.parseInt(title.substring(index - 8, index - 6)),
						second = Integer.parseInt(title.substring(index - 6, index - 4));

					// One is subtracted from the month because GregorianCalendar months start at
					// 0; the calendar uses the default time zone.
					GregorianCalendar
						date = new GregorianCalendar(year, month, day, hour, minute, second);

					/*
					 * Fichier enregistré pendant l'intervalle en cours : effacé
					 */
					if (date.getTimeInMillis() > pInitialTime
							&& date.getTimeInMillis() < pFinalTime && file.delete()) {
						showDelayedToast(this, TextFormatter.appendCount(
								new StringBuilder("Fichier n° ").append(total).append("/"), listFiles.length,
								" Effacé (DCIM)"), 1, 3000);
						return true;
					}
				}
			}
		}
		return result;
	}
    /* ***********************************************************************************************************************
     * Résultat de la capture photo (mediaType 1) ou vidéo (mediaType 2) :
     * copie du fichier capturé vers le fichier du trajet puis suppression de l'original.
     */

	public final void 
	handleActivityResult(int result) {

	    // Above API 22, captures go through tempPath/targetPath. Older versions work directly on
	    // the file at captureUri.
	    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {

	    	// Only a successful photo or video capture is copied; any other result or media type
	    	// deletes the temporary file and reports the action as cancelled.
	    	if (result == RESULT_OK && (mediaType == 1 || mediaType == 2)) {

	    		String
	    			dirName = "";

	    		File[]
	    			externalFilesDirs = getExternalFilesDirs("");

	    		if (mediaType == 1) {
		/*
		 * Si le fichier temporaire n'existe pas, recherche dans DCIM/Camera/Videos
		 * de la vidéo enregistrée pendant l'intervalle en cours
		 */
					if (!new File(tempPath).exists()) {
						File
								videoDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
								"Camera/Videos");

						StringBuilder
								mediaPath = new StringBuilder().append(videoDir.getPath()).append("/");

						long
								initialTime = rangeStart,
								finalTime = rangeEnd;

						File[] 
								listFiles = new File(videoDir.getPath(), "").listFiles();

						if (listFiles != null) {
							for (File
									file : listFiles) {

								String
										title = file.getName();

								int
										index = title.length();
				/*
				 * En partant de la fin : année, mois, jour, heure, minute, seconde
				 */
								if (index >= 23 && title.startsWith("VID") && title.endsWith(".mp4")
										&& title.substring(12, 13).equalsIgnoreCase("_")) {
									// Same end-of-name timestamp layout as in
									// deleteRecordedFileInRange, here for VID names of at least 23
									// characters.
									int
											year = Integer.parseInt(title.substring(index - 19, index - 15)),
											month = Integer.parseInt(title.substring(index - 15, index - 13)) - 1,
											day = Integer.parseInt(title.substring(index - 13, index - 11)),
											hour = Integer.parseInt(title.substring(index - 10, index - 8)),
											minute = Integer.parseInt(title.substring(index - 8, index - 6)),
											second = Integer.parseInt(title.substring(index - 6, index - 4));

									GregorianCalendar
											date = new GregorianCalendar(year, month, day, hour, minute, second);

									// Bounds are exclusive; if several videos match, the last one
									// in listing order is kept.
									if (date.getTimeInMillis() > initialTime && date.getTimeInMillis() < finalTime) {
										dirName = title;
									}
								}
							}
						}
						// When no video matched, dirName stays empty and tempPath becomes the
						// folder path with a trailing slash.
						tempPath = mediaPath.append(dirName).toString();

						// The fallback needs a second entry in externalFilesDirs and builds a path
						// by replacing the local_name string in it with the camera folder.
						if (!new File(tempPath).exists() && elevationGain == 1) {
							tempPath = externalFilesDirs[1].getPath()
									.replace(getResources().getString(R.string.local_name), "DCIM/Camera/Videos");
						}
					}
	    		}

				// A true result from copyFile is reported as a read error, and false as a saved
				// file.
				if (copyFile(new File(tempPath), new File(targetPath))) {
					showDelayedToast(this, "Erreur Lecture Fichier", 1, 0);
				} else {
					showDelayedToast(this, "Fichier Enregistré", 1, 0);
				}

		/*
		 * Si le fichier capturé ne peut être supprimé, recherche dans DCIM
		 */
				if (!new File(tempPath).delete()) {

					// When the capture cannot be deleted, the time range is searched first in the
					// primary DCIM video folder, then on the second volume when elevationGain is
					// 1.
					File
							videoDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
							"Camera/Videos");

					if (!deleteRecordedFileInRange(videoDir.getPath(), rangeStart, rangeEnd)) {
						if (elevationGain == 1) {
							String	
									data;

							// On the second volume, mediaType 1 searches Videos and 2 searches
							// Photos; any other type returns without searching.
							switch (mediaType) {
								case 1:
									data = externalFilesDirs[1].getPath()
											.replace(getResources().getString(R.string.local_name), "DCIM/Camera/Videos");
									break;
								case 2:
									data = externalFilesDirs[1].getPath()
											.replace(getResources().getString(R.string.local_name), "DCIM/Camera/Photos");
									break;
								default:
									return;
							}

							deleteRecordedFileInRange(data, rangeStart, rangeEnd);
						}
					} else {
						showDelayedToast(this, "Fichier Enregistré", 2, 0);
					}
				}
			} else {
				// Only the app's own temporary file is removed on cancel; nothing is searched in
				// DCIM.
				File
					tempFile = new File(tempPath);

				if (tempFile.exists()) {
					tempFile.delete();
				}
				showDelayedToast(this,"Action Annulée", 1, 0);
			}
		} else { 
				// Older versions only: on cancel, the file at captureUri is deleted.
				if (result == RESULT_CANCELED) {
					// Below API 23 the capture was written straight to captureUri, so a cancel
					// deletes that file and reports whether the delete succeeded.
					String
							parent = captureUri.getPath();

					Objects.requireNonNull(parent);

					if (new File(parent).delete()) {

						showDelayedToast(this, "Fichier Effacé", 1, 0);
					} else {
						showDelayedToast(this, "Action Annulée", 1, 0);
					}
				} else {
					// Any result other than a cancel is reported as saved, with no copy step.
					showDelayedToast(this, "Fichier Enregistré", 2, 0);
				}
			}
	    }
}

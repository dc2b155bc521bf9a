/*
 * Carries out a file-dialog choice through the shared fields of a SelectFileActivity. It reads
 * selectedName, selectedFile and rootPath, writes renamedName and fileDeleted, deletes or renames
 * the file, and then asks the activity to refresh its list. Action 0 deletes. Actions 1 and 2 swap
 * the -rd tag for -fr or -to. Any other action turns a tag back to -rd according to the activity's
 * convertMode. Renamed .bin files are also handed to launchCompress, and the activity must hold a
 * selection before the button is pressed.
 */
package app.listeners;

import android.content.DialogInterface;
import android.widget.Toast;

import com.lorlevia.SelectFileActivity;

import java.io.File;

public final class FileActionListener implements DialogInterface.OnClickListener {
	
	/**
	 * Fixed at construction; selects the switch branch in onClick.
	 */
	public final int action;
	public final SelectFileActivity activity;
	
	public FileActionListener(SelectFileActivity listener, int kind) {
		action = kind;
		this.activity = listener;
	}
	
	@Override
	public void onClick(DialogInterface view, int id) {
		switch(action) {
			case 0: // Delete
				// File.delete returns false when the file is absent or cannot be removed, and that
				// outcome shows the prompt toast instead of refreshing.
				if(activity.selectedFile.delete()) {  // delete selected file
					activity.fileDeleted = true; // needed file is deleted !
					activity.refreshList();
				}
				else TelemetryUtils.showDelayedToast(activity.getApplicationContext(), "Sélectionner un Fichier, SVP !", Toast.LENGTH_LONG, 0);
				// The selection is cleared after both outcomes.
				activity.selectedName = null;
            	return;
			case 1: // "-rd" -> "-fr"
				// Only the -rd suffix before the matching extension is replaced, so "trip-rd.bin"
				// becomes "trip-fr.bin". A name without "-rd" there yields renamedName equal to
				// selectedName, and a name matching no extension leaves renamedName at its earlier
				// value.
				if(activity.selectedName.endsWith(".bin")) {
					activity.renamedName = activity.selectedName.replace("-rd.bin","-fr.bin"); // Rename & path => .bin
				}
				if(activity.selectedName.endsWith(".mp4")) {
					activity.renamedName = activity.selectedName.replace("-rd.mp4","-fr.mp4"); // Rename & path => .mp4
				}
				if(activity.selectedName.endsWith(".3gp")) {
					activity.renamedName = activity.selectedName.replace("-rd.3gp","-fr.3gp"); // Rename & path => .3gp
				}
				if(activity.selectedName.endsWith(".txt")) {
					activity.renamedName = activity.selectedName.replace("-rd.txt","-fr.txt"); // Rename & path => .txt
				}
				// Renaming needs the current directory to exist. oldFile joins by concatenation
				// while newFile uses the parent/child constructor, so rootPath must end with a
				// separator for both to name the same folder.
				if(activity.currentDirFile.exists()) {
					File oldFile = new File(activity.rootPath + activity.selectedName);
					File newFile = new File(activity.rootPath, activity.renamedName);
					if(oldFile.exists()) {
						oldFile.renameTo(newFile); // rename
						// Only .bin files are compressed, with kind SelectFileActivity.fileKind -
						// 1 and the new full path.
						if(activity.selectedName.endsWith(".bin")) activity.launchCompress(SelectFileActivity.fileKind - 1, activity.rootPath + activity.renamedName);
					}
					activity.refreshList(); // update list !
				}
				break;
			case 2: // "-rd" -> "-to"
				if(activity.selectedName.endsWith(".bin")) {
					activity.renamedName = activity.selectedName.replace("-rd.bin","-to.bin"); // Rename & path => .bin
				}
				if(activity.selectedName.endsWith(".mp4")) {
					activity.renamedName = activity.selectedName.replace("-rd.mp4","-to.mp4"); // Rename & path => .mp4
				}
				if(activity.selectedName.endsWith(".3gp")) {
					activity.renamedName = activity.selectedName.replace("-rd.3gp","-to.3gp"); // Rename & path => .3gp
				}
				if(activity.selectedName.endsWith(".txt")) {
					activity.renamedName = activity.selectedName.replace("-rd.txt","-to.txt"); // Rename & path => .txt
				}
				if(activity.currentDirFile.exists()) {
					File oldFile = new File(activity.rootPath + activity.selectedName);
					File newFile = new File(activity.rootPath, activity.renamedName);
					if(oldFile.exists()) {
						oldFile.renameTo(newFile); // rename
						// Same flow as the -fr branch; only the tag and the kind, fileKind - 2,
						// differ.
						if(activity.selectedName.endsWith(".bin")) activity.launchCompress(SelectFileActivity.fileKind - 2, activity.rootPath + activity.renamedName);
					}
					activity.refreshList(); // update list !
				}
				break;
			default: // back to "-rd"
				// convertMode picks the tag and extension to revert. Odd modes undo -to and even
				// modes undo -fr, with 1-2 for .bin, 3-4 for .mp4, 5-6 for .3gp and 7-8 for .txt.
				// For example, mode 4 turns "run-fr.mp4" into "run-rd.mp4", and any other mode
				// leaves renamedName unchanged.
				if(activity.convertMode == 1) {
					activity.renamedName = activity.selectedName.replace("-to.bin","-rd.bin");
				}
				if(activity.convertMode == 2) {
					activity.renamedName = activity.selectedName.replace("-fr.bin","-rd.bin");
				}
				if(activity.convertMode == 3) {
					activity.renamedName = activity.selectedName.replace("-to.mp4","-rd.mp4");
				}
				if(activity.convertMode == 4) {
					activity.renamedName = activity.selectedName.replace("-fr.mp4","-rd.mp4");
				}
				if(activity.convertMode == 5) {
					activity.renamedName = activity.selectedName.replace("-to.3gp","-rd.3gp");
				}
				if(activity.convertMode == 6) {
					activity.renamedName = activity.selectedName.replace("-fr.3gp","-rd.3gp");
				}
				if(activity.convertMode == 7) {
					activity.renamedName = activity.selectedName.replace("-to.txt","-rd.txt");
				}
				if(activity.convertMode == 8) {
					activity.renamedName = activity.selectedName.replace("-fr.txt","-rd.txt");
				}
				if(activity.currentDirFile.exists()) {
					File oldFile = new File(activity.rootPath + activity.selectedName);
					File newFile = new File(activity.rootPath, activity.renamedName);
					if(oldFile.exists()) {
						oldFile.renameTo(newFile); // rename
						// Reverted .bin files are compressed with the fixed kind 3 instead of a
						// value derived from fileKind.
						if(activity.selectedName.endsWith(".bin")) activity.launchCompress(3, activity.rootPath + activity.renamedName);
					}
					activity.refreshList(); // update list !
				}
				break;
		}
	}
	
}

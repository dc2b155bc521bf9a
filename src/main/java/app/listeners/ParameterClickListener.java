/*
 * Maps each parameter button's action code to writes on TelemetryUtils' static settings, then
 * shows a short toast. The toast text comes from the activity's string resources or, for
 * languages, a fixed French name. The writes are global, so every later reader of TelemetryUtils
 * sees them, not only this screen. The codes form groups: display/record index pairs, language,
 * format, display mode with flagF, auto-save, autoMode2 and a storage reset. Unlisted codes fall
 * to the default branch.
 */
package app.listeners;

import android.view.View;
import android.widget.Toast;

import com.lorlevia.ParametersActivity;
import com.lorlevia.R;

import java.io.File;

// Applies the setting chosen by a parameter button and confirms it with a toast.
public final class ParameterClickListener implements View.OnClickListener {
	
	public final ParametersActivity activity;
	public final int action;
	
	public ParameterClickListener(ParametersActivity activity, int kind) {
		action = kind;
		this.activity = activity;
	}
	
	@Override
	public void onClick(View view) {
		switch(action) {
			case 0:
				// Display-index cases always give the record state the same value, so the two stay
				// in step. Codes 0-5, 12, 20 and the default map to indexes 8, 13, 10, 12, 9, 11,
				// 5, 6 and 4.
				TelemetryUtils.setDisplayIndex(8);
				TelemetryUtils.setRecordState(8);
				TelemetryUtils.showDelayedToast(view.getContext(), activity.getString(R.string.param_button_19), Toast.LENGTH_SHORT, 0);
				break;
			case 1:
				TelemetryUtils.setDisplayIndex(13);
				TelemetryUtils.setRecordState(13);
				TelemetryUtils.showDelayedToast(view.getContext(), activity.getString(R.string.param_button_20), Toast.LENGTH_SHORT, 0);
				break;
			case 2:
				TelemetryUtils.setDisplayIndex(10);
				TelemetryUtils.setRecordState(10);
				TelemetryUtils.showDelayedToast(view.getContext(), activity.getString(R.string.param_button_21), Toast.LENGTH_SHORT, 0);
				break;
			case 3:
				TelemetryUtils.setDisplayIndex(12);
				TelemetryUtils.setRecordState(12);
				TelemetryUtils.showDelayedToast(view.getContext(), activity.getString(R.string.param_button_22), Toast.LENGTH_SHORT, 0);
				break;
			case 4:
				TelemetryUtils.setDisplayIndex(9);
				TelemetryUtils.setRecordState(9);
				TelemetryUtils.showDelayedToast(view.getContext(), activity.getString(R.string.param_button_23), Toast.LENGTH_SHORT, 0);
				break;
			case 5:
				TelemetryUtils.setDisplayIndex(11);
				TelemetryUtils.setRecordState(11);
				TelemetryUtils.showDelayedToast(view.getContext(), activity.getString(R.string.param_button_24), Toast.LENGTH_SHORT, 0);
				break;
			case 6:
				// Language codes: 6 selects index 0, and 8 to 11 select indexes 1 to 4.
				TelemetryUtils.setLanguageIndex(0);
				TelemetryUtils.showDelayedToast(view.getContext(), "Français", Toast.LENGTH_SHORT, 0);
				break;
			case 7:
				// Format codes here are 27, 26, 14, 7 and 28, which select formats 0 to 4.
				// SettingsClickListener covers formats 5 to 7.
				TelemetryUtils.setFormat(3);
				TelemetryUtils.showDelayedToast(view.getContext(), activity.getString(R.string.param_button_3), Toast.LENGTH_SHORT, 0);
				break;
			case 8:
				TelemetryUtils.setLanguageIndex(1);
				TelemetryUtils.showDelayedToast(view.getContext(), "Anglais", Toast.LENGTH_SHORT, 0);
				break;
			case 9:
				TelemetryUtils.setLanguageIndex(2);
				TelemetryUtils.showDelayedToast(view.getContext(), "Allemand", Toast.LENGTH_SHORT, 0);
				break;
			case 10:
				TelemetryUtils.setLanguageIndex(3);
				TelemetryUtils.showDelayedToast(view.getContext(), "Italien", Toast.LENGTH_SHORT, 0);
				break;
			case 11:
				TelemetryUtils.setLanguageIndex(4);
				TelemetryUtils.showDelayedToast(view.getContext(), "Espagnol", Toast.LENGTH_SHORT, 0);
				break;
			case 12:
				TelemetryUtils.setDisplayIndex(5);
				TelemetryUtils.setRecordState(5);
				TelemetryUtils.showDelayedToast(view.getContext(), activity.getString(R.string.param_button_11), Toast.LENGTH_SHORT, 0);
				break;
			case 13:
				// Acts only when an external source is selected. It clears that flag, resets
				// elevationGain to 0 and points baseFolderPath at the first entry of
				// getExternalFilesDirs, the primary storage volume's app folder. The toast is
				// shown in either case.
				if(ParametersActivity.externalSource) {
					ParametersActivity.externalSource = false;
					TelemetryUtils.elevationGain = 0;
					File[] filePaths = view.getContext().getExternalFilesDirs("");
					TelemetryUtils.baseFolderPath = filePaths[0].getPath(); // memoire interne !
				}
				TelemetryUtils.showDelayedToast(view.getContext(), activity.getString(R.string.param_button_51), Toast.LENGTH_SHORT, 0);
				break;
			case 14:
				TelemetryUtils.setFormat(2);
				TelemetryUtils.showDelayedToast(view.getContext(), activity.getString(R.string.param_button_4), Toast.LENGTH_SHORT, 0);
				break;
			case 15:
				// Codes 15 and 16 switch autoSave on and off. Both also raise flagF, as do the
				// displayMode codes.
				TelemetryUtils.flagF = true;
				TelemetryUtils.autoSave = true;
				TelemetryUtils.showDelayedToast(view.getContext(), activity.getString(R.string.param_button_60), Toast.LENGTH_SHORT, 0);
				break;
			case 16:
				TelemetryUtils.flagF = true;
				TelemetryUtils.autoSave = false;
				TelemetryUtils.showDelayedToast(view.getContext(), activity.getString(R.string.param_button_61), Toast.LENGTH_SHORT, 0);
				break;
			case 17:
				// displayMode values 0 to 5 come from codes 17, 18, 19, 21, 22 and 23. Code 20,
				// which sits between them, is a display-index case instead.
				TelemetryUtils.displayMode = 0;
				TelemetryUtils.flagF = true;
				TelemetryUtils.showDelayedToast(view.getContext(), activity.getString(R.string.param_button_53), Toast.LENGTH_SHORT, 0);
				break;
			case 18:
				TelemetryUtils.displayMode = 1;
				TelemetryUtils.flagF = true;
				TelemetryUtils.showDelayedToast(view.getContext(), activity.getString(R.string.param_button_54), Toast.LENGTH_SHORT, 0);
				break;
			case 19:
				TelemetryUtils.displayMode = 2;
				TelemetryUtils.flagF = true;
				TelemetryUtils.showDelayedToast(view.getContext(), activity.getString(R.string.param_button_55), Toast.LENGTH_SHORT, 0);
				break;
			case 20:
				TelemetryUtils.setDisplayIndex(6);
				TelemetryUtils.setRecordState(6);
				TelemetryUtils.showDelayedToast(view.getContext(), activity.getString(R.string.param_button_12), Toast.LENGTH_SHORT, 0);
				break;
			case 21:
				TelemetryUtils.displayMode = 3;
				TelemetryUtils.flagF = true;
				TelemetryUtils.showDelayedToast(view.getContext(), activity.getString(R.string.param_button_56), Toast.LENGTH_SHORT, 0);
				break;
			case 22:
				TelemetryUtils.displayMode = 4;
				TelemetryUtils.flagF = true;
				TelemetryUtils.showDelayedToast(view.getContext(), activity.getString(R.string.param_button_57), Toast.LENGTH_SHORT, 0);
				break;
			case 23:
				TelemetryUtils.displayMode = 5;
				TelemetryUtils.flagF = true;
				TelemetryUtils.showDelayedToast(view.getContext(), activity.getString(R.string.param_button_58), Toast.LENGTH_SHORT, 0);
				break;
			case 24:
				// Codes 24 and 25 turn autoMode2 off and on without touching flagF.
				TelemetryUtils.autoMode2 = false;
				TelemetryUtils.showDelayedToast(view.getContext(), activity.getString(R.string.param_button_62), Toast.LENGTH_SHORT, 0);
				break;
			case 25:
				TelemetryUtils.autoMode2 = true;
				TelemetryUtils.showDelayedToast(view.getContext(), activity.getString(R.string.param_button_63), Toast.LENGTH_SHORT, 0);
				break;
			case 26:
				TelemetryUtils.setFormat(1);
				TelemetryUtils.showDelayedToast(view.getContext(), activity.getString(R.string.param_button_5), Toast.LENGTH_SHORT, 0);
				break;
			case 27:
				TelemetryUtils.setFormat(0);
				TelemetryUtils.showDelayedToast(view.getContext(), activity.getString(R.string.param_button_6), Toast.LENGTH_SHORT, 0);
				break;
			case 28:
				TelemetryUtils.setFormat(4);
				TelemetryUtils.showDelayedToast(view.getContext(), activity.getString(R.string.param_button_7), Toast.LENGTH_SHORT, 0);
				break;
			default:
				// Any code not listed, including negatives and values above 28, sets display and
				// record index 4.
				TelemetryUtils.setDisplayIndex(4);
				TelemetryUtils.setRecordState(4);
				TelemetryUtils.showDelayedToast(view.getContext(), activity.getString(R.string.param_button_13), Toast.LENGTH_SHORT, 0);
				break;
		}
	}
}

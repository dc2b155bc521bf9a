/*
 * Second set of parameter buttons for the same screen. It writes the remaining formats and display
 * indexes into TelemetryUtils' shared static settings and confirms each change with a toast from
 * the activity's strings.
 */
package app.listeners;

import android.view.View;
import android.widget.Toast;

import com.lorlevia.ParametersActivity;
import com.lorlevia.R;

// Applies the setting chosen by a parameter button and confirms it with a toast.
public final class SettingsClickListener implements View.OnClickListener {
	
	public final ParametersActivity activity;
	public final int action;
	
	public SettingsClickListener(ParametersActivity activity, int kind) {
		action = kind;
		this.activity = activity;
	}
	
	@Override
	public void onClick(View view) {
		switch(action) {
			case 0:
				// Codes 0 to 2 select formats 5 to 7, continuing where ParameterClickListener's
				// format codes stop.
				TelemetryUtils.setFormat(5);
				TelemetryUtils.showDelayedToast(view.getContext(), activity.getString(R.string.param_button_8), Toast.LENGTH_SHORT, 0);
				break;
			case 1:
				TelemetryUtils.setFormat(6);
				TelemetryUtils.showDelayedToast(view.getContext(), activity.getString(R.string.param_button_9), Toast.LENGTH_SHORT, 0);
				break;
			case 2:
				TelemetryUtils.setFormat(7);
				TelemetryUtils.showDelayedToast(view.getContext(), activity.getString(R.string.param_button_10), Toast.LENGTH_SHORT, 0);
				break;
			case 3:
				// Codes 3 to 6 set display and record index together to 1, 3, 2 and 0.
				TelemetryUtils.setDisplayIndex(1);
				TelemetryUtils.setRecordState(1);
				TelemetryUtils.showDelayedToast(view.getContext(), activity.getString(R.string.param_button_14), Toast.LENGTH_SHORT, 0);
				break;
			case 4:
				TelemetryUtils.setDisplayIndex(3);
				TelemetryUtils.setRecordState(3);
				TelemetryUtils.showDelayedToast(view.getContext(), activity.getString(R.string.param_button_15), Toast.LENGTH_SHORT, 0);
				break;
			case 5:
				TelemetryUtils.setDisplayIndex(2);
				TelemetryUtils.setRecordState(2);
				TelemetryUtils.showDelayedToast(view.getContext(), activity.getString(R.string.param_button_16), Toast.LENGTH_SHORT, 0);
				break;
			case 6:
				TelemetryUtils.setDisplayIndex(0);
				TelemetryUtils.setRecordState(0);
				TelemetryUtils.showDelayedToast(view.getContext(), activity.getString(R.string.param_button_17), Toast.LENGTH_SHORT, 0);
				break;
			default:
				// Every other code, negative or above 6, sets index 7. With
				// ParameterClickListener's indexes, this completes the range 0 to 13.
				TelemetryUtils.setDisplayIndex(7);
				TelemetryUtils.setRecordState(7);
				TelemetryUtils.showDelayedToast(view.getContext(), activity.getString(R.string.param_button_18), Toast.LENGTH_SHORT, 0);
				break;
		}
	}
}

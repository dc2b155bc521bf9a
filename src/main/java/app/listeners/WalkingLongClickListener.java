/*
 * Handles long presses on the walking screen, with the kind given at construction choosing the
 * action. Kind 0 starts or stops guiding, kind 1 pauses or resumes recording and the media
 * recorder, and any other kind cycles alarm settings. State is shared through fields of
 * WalkingActivity, its static members and AppConfig, and every branch consumes the press.
 */
package app.listeners;

import android.graphics.Color;
import android.os.Build;
import android.view.View;

import com.lorlevia.R;
import com.lorlevia.WalkingActivity;

public final class WalkingLongClickListener implements View.OnLongClickListener
{
  public final WalkingActivity activity;
  public final int kind;

  public WalkingLongClickListener(WalkingActivity activity, int kind )
  {
        this.kind = kind;
        this.activity = activity;
  }

  @Override
  public final boolean onLongClick(View view)
  {
    switch(kind)
    {
      case 0:
      // Starting resets the pending, lap and trip counters and sets lock index 1 before
      // startRecording, so the new recording begins from zero.
      if(!activity.guidingMode)
      {
        activity.startButton.setText(R.string.button_title_guiding_5);
        activity.startButton.setTextColor(Color.RED);
        activity.guidingMode = true;
        AppConfig.setPendingCount(0);
        AppConfig.setLapCount(0);
        AppConfig.setTripDistance(0.0f);
        AppConfig.setLockIndex(1);
        if(!activity.recordingEnabled)
        {
          activity.recordingEnabled = true;
        }
        activity.startRecording();
        activity.notifyLedFlash();
        // When speed is non-zero, the initial altitude comes from altitude3 and the sea-level
        // pressure is recomputed; otherwise GPS altitude is shown. Adding 0.5 before the cast
        // rounds, so 812.6 shows as 813.
        if(AppConfig.cancelled)
        {
          if(AppConfig.getSpeed() != 0.0f)
          {
            AppConfig.autoMode = false;
            AppConfig.altitude3 = AppConfig.altitude3;
            AppConfig.updateSeaLevelPressure();
            AppConfig.showDelayedToast(view.getContext(), "Altitude Initiale : " + (int)(AppConfig.altitude3 + 0.5f) + " m", 1, 2000);
          }
          else
          {
            AppConfig.showDelayedToast(view.getContext(), "Altitude Initiale : " + (int)(AppConfig.getGpsAltitude() + 0.5f) + " m", 1, 2000);
          }
        }
      }
      else if(!activity.pauseState)
      {
        activity.startButton.setTextColor(Color.GREEN);
        activity.guidingMode = false;
        AppConfig.setLockIndex(3);
        activity.stopRecording();
        activity.recordingEnabled = false;
        if(WalkingActivity.notificationManager != null)
        {
          // Notification id 5 is cleared when guiding stops.
          WalkingActivity.notificationManager.cancel(5);
        }
      }
      return true;

      case 1:
      // Pause and resume act only in GPS mode 2; other modes just report that nothing is being
      // recorded.
      if(AppConfig.getGpsMode() == 2)
      {
        if(!activity.pauseState)
        {
          activity.leavingActivity = false;
          activity.pauseButton.setTextColor(Color.RED);
          activity.pauseState = true;
          AppConfig.showDelayedToast(view.getContext(), " Pause Enregistrement ", 1, 0);
          try
          {
            // MediaRecorder.pause and resume exist from API 24 (N) on. audioActive marks that this
            // code paused the recorder, so resume is called only after a successful pause.
            if((android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) && (AppConfig.mediaRecorder != null))
            {
              AppConfig.mediaRecorder.pause();
              activity.audioActive = true;
            }
          }
          catch (IllegalStateException exc0)
          {
            // pause throws IllegalStateException when the recorder is not recording; the trace is
            // printed and the pause state stays set.
            exc0.printStackTrace();
          }
        }
        else
        {
          activity.leavingActivity = true;
          activity.pauseButton.setText(R.string.button_title_guiding_4);
          activity.pauseButton.setTextColor(Color.GREEN);
          activity.pauseState = false;
          AppConfig.showDelayedToast(view.getContext(), " Reprise Enregistrement ", 1, 0);
          if(AppConfig.mediaRecorder != null)
          {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            {
              if(activity.audioActive)
              {
                AppConfig.mediaRecorder.resume();
                AppConfig.gpsState = "On";
                activity.audioActive = false;
              }
            }
          }
        }
      AppConfig.setPaused(true);
      }
      else
      {
        AppConfig.showDelayedToast(view.getContext(), " Pas d'Enregistrement en Cours !", 1, 0);
      }

      return true;

      default:
      // setSpeechLanguage runs on every long press of this kind, before either cycle.
      WalkingActivity.setSpeechLanguage();

      if(activity.alarmsEnabled)
      {
        // With alarms on, sensorIndex cycles 0, 1, 2, 3 and back to 0, each toast naming the axis;
        // a value outside 0 to 3 is left alone.
        if(WalkingActivity.sensorIndex == 0)
        {
          WalkingActivity.sensorIndex = 1;
          AppConfig.showDelayedToast(view.getContext(), "Alarmes Sol(z) \u21a7", 1, 0);
        }
        else if(WalkingActivity.sensorIndex == 1)
        {
          WalkingActivity.sensorIndex = 2;
          AppConfig.showDelayedToast(view.getContext(), "Alarmes Latérales(x) \u21c6", 1, 0);
        }
        else if(WalkingActivity.sensorIndex == 2)
        {
          WalkingActivity.sensorIndex = 3;
          AppConfig.showDelayedToast(view.getContext(), "Alarmes Frontales(y) \u21c5", 1, 0);
        }
        else if(WalkingActivity.sensorIndex == 3)
        {
          WalkingActivity.sensorIndex = 0;
          AppConfig.showDelayedToast(view.getContext(), "Alarmes Globales\u21bb", 1, 0);
        }
      }
      else
      {
        // Without alarms, unusedMode cycles through the speed and heart alarms. 0 goes to 1,
        // announcing the heart alarm when audioFlag is set and the speed alarm otherwise. From 1
        // it goes to 2 with the speed alarm only when audioFlag is set, else back to 0. 2 or any
        // other value returns to 0 with speech off.
        if(activity.unusedMode == 0)
        {
          activity.unusedMode = 1;
          activity.speechEnabled = true;
          if(AppConfig.audioFlag)
          {
            AppConfig.showDelayedToast(view.getContext(), "Avec Alarme Cardiaque - Seuil : "+ (int)(AppConfig.getScaleHeight()) +" bpm", 0, 0);
          }
          else
          {
            AppConfig.showDelayedToast(view.getContext(), "Avec Alarme Vitesse - Seuil : "+ (int)(AppConfig.getMaxRange()) +" km/h", 0, 0);
          }
        }
        else if(activity.unusedMode == 1)
        {
          if(AppConfig.audioFlag)
          {
            activity.unusedMode = 2;
            activity.speechEnabled = true;
            AppConfig.showDelayedToast(view.getContext(), "Avec Alarme Vitesse - Seuil : "+ (int)(AppConfig.getMaxRange()) +" km/h", 0, 0);
          }
          else
          {
            activity.unusedMode = 0;
            activity.speechEnabled = false;
            AppConfig.showDelayedToast(view.getContext(), "Sans Alarme Vitesse", 0, 0);
          }
        }
        else
        {
          activity.unusedMode = 0;
          activity.speechEnabled = false;
          AppConfig.showDelayedToast(view.getContext(), "Sans Alarme Vitesse ni Cardiaque", 0, 0);
        }
      }

      return true;

    }
  }
}

/*
 * Runs one settings action per click, chosen by the kind fixed at construction. Kind 0 steps the
 * popup text through a cycle that depends on AppConfig.pageState and burstCount. Kinds 1 to 14
 * change AppConfig or ParametersActivity settings, usually confirming with a toast. Kind 15 lowers
 * a value by 0.05 through setZoom2, and every other kind raises it by 0.05. All state lives in
 * AppConfig and ParametersActivity, so the listener itself holds only kind.
 */
package app.listeners;

import android.view.View;
import android.widget.TextView;

import com.lorlevia.ParametersActivity;
import com.lorlevia.R;

public final class SettingsClickListener2 implements View.OnClickListener
{
  public final int kind;

  public SettingsClickListener2(int kind )
  {
        this.kind = kind;
  }

  /**
   * temperatureUnit holds the temperature unit, 1 for Celsius and 2 for Fahrenheit, and is written
   * under AppConfig.lock.
   */
  private void setCelsius(View view)
  {
    synchronized (AppConfig.lock)
    {
      AppConfig.temperatureUnit = 1;
    }
    AppConfig.showDelayedToast(view.getContext(), "Température en °Celsius", 0, 0);
  }

  /**
   * Same as setCelsius, but stores 2.
   */
  private void setFahrenheit(View view)
  {
      synchronized (AppConfig.lock)
      {
        AppConfig.temperatureUnit = 2;
      }
      AppConfig.showDelayedToast(view.getContext(), "Température en °Fahrenheit", 0, 0);
  }

  @Override
  public final void onClick(View view)
  {
    switch(kind)
    {

      case 0 :
      // popup_textview is looked up inside the clicked view itself, so this listener must be set
      // on a view that contains it.
      TextView tv0 = ((TextView) view.findViewById(R.id.popup_textview));
      // pageState 0 leaves the text untouched; 1 toggles between header and sport label; 2 and 3
      // each walk their own burstCount cycle.
      if(AppConfig.pageState != 0)
      {
        if(AppConfig.pageState == 1)
        {
          // The display flag flips on each click. With 0 it shows the header text, read under the
          // lock, and sets mode 1. With 1 it shows the sport label and sets mode 0. Other values
          // do nothing.
          if(AppConfig.getDisplayFlag() == 0)
          {
            synchronized (AppConfig.lock) { tv0.setText(AppConfig.headerText); }
            AppConfig.setDisplayMode(1);
          }
          else
          {
            if(AppConfig.getDisplayFlag() == 1)
            {
              tv0.setText(AppConfig.getSportLabel());
              AppConfig.setDisplayMode(0);
            }
          }
        }
        else if(AppConfig.pageState == 2)
        {
          // burstCount runs 0 to 4 and wraps to 0, each step showing a text and the metric label
          // with the same index. A value outside 0 to 4, such as 5 from pageState 3, matches no
          // branch and stays put.
          if(AppConfig.burstCount == 0)
          {
            tv0.setText(" …");
            AppConfig.showMetricLabel(view.getContext(), 0);
            AppConfig.burstCount = 1;
          }
          else if(AppConfig.burstCount == 1)
          {
            tv0.setText(AppConfig.deviceName2);
            AppConfig.showMetricLabel(view.getContext(), 1);
            AppConfig.burstCount = 2;
          }
          else if(AppConfig.burstCount == 2)
          {
            tv0.setText(AppConfig.extraText);
            AppConfig.showMetricLabel(view.getContext(), 2);
            AppConfig.burstCount = 3;
          }
          else if(AppConfig.burstCount == 3)
          {
            tv0.setText(AppConfig.envText);
            AppConfig.showMetricLabel(view.getContext(), 3);
            AppConfig.burstCount = 4;
          }
          else if(AppConfig.burstCount == 4)
          {
            tv0.setText(AppConfig.detailText);
            AppConfig.showMetricLabel(view.getContext(), 4);
            AppConfig.burstCount = 0;
          }
          if(AppConfig.displayMode2 == 3)
          {
            AppConfig.displayMode2 = 2;
          }
        }
        else if(AppConfig.pageState == 3)
        {
          // Here the cycle is 1, 2, 3, 4, then 5 only when deviceName3 is non-empty; 0, 5 or any
          // other value shows deviceName3 and restarts at 1. With an empty deviceName3, 4 goes
          // straight to 1.
          if(AppConfig.burstCount == 1)
          {
            tv0.setText(AppConfig.lastSummary);
            AppConfig.burstCount = 2;
          }
          else if(AppConfig.burstCount == 2)
          {
            tv0.setText(AppConfig.exportPath);
            AppConfig.burstCount = 3;
          }
          else if(AppConfig.burstCount == 3)
          {
            tv0.setText(AppConfig.importPath);
            AppConfig.burstCount = 4;
          }
          else if(AppConfig.burstCount == 4)
          {
            tv0.setText(AppConfig.deviceAddress2);
            if(AppConfig.deviceName3.length() != 0)
            {
              AppConfig.burstCount = 5;
            }
            else
            {
              AppConfig.burstCount = 1;
            }
          }
          else
          {
            tv0.setText(AppConfig.deviceName3);
            AppConfig.burstCount = 1;
          }
        }
      }
      break;

      // Distance units 1 and 0 are labelled plain and mountain in the toasts; kinds 2 to 4 pick
      // location indices 0 to 2.
      case 1 :
      AppConfig.setDistanceUnit(1);
      AppConfig.showDelayedToast(view.getContext(), "Calcul Distance : PLAINE ", 0,0);
      break;

      case 2 :
      AppConfig.setSelectedIndex(0);
      AppConfig.showDelayedToast(view.getContext(), "Localisation GPS (±3m)", 0,0);
      break;

      case 3 :
      AppConfig.setSelectedIndex( 1);
      AppConfig.showDelayedToast(view.getContext(), "Localisation GPS+RÉSEAUX (±30m)",0,0);
      break;

      case 4 :
      AppConfig.setSelectedIndex( 2);
      AppConfig.showDelayedToast(view.getContext(), "Localisation RÉSEAUX (±300m)", 0, 0);
      break;

      case 5 :
      AppConfig.setDistanceUnit(0);
      AppConfig.showDelayedToast(view.getContext(), "Calcul Distance : MONTAGNE ",0,0);
      break;

      case 6 :
      setCelsius(view);
      break;

      case 7 :
      setFahrenheit(view);
      break;

      case 8 :
      AppConfig.azimuthMode = 0;
      AppConfig.showDelayedToast(view.getContext(), "Enregistrer l'Azimut (COMPAS)", 0, 0);
      break;

      case 9 :
      AppConfig.azimuthMode = 1;
      AppConfig.showDelayedToast(view.getContext(), "Enregistrer la Route (GPS)", 0, 0);
      break;

      case 10 :
      AppConfig.hrZone = 0;
      AppConfig.showDelayedToast(view.getContext(), "Mode SmartPhone", 0,0);
      break;

      case 11 :
      AppConfig.hrZone = 1;
      AppConfig.showDelayedToast(view.getContext(), "Mode Tablette", 0,0);
      break;

      case 12 :
      // Switches only when external storage is not yet selected and prepareStorageDirs succeeds;
      // no kind here switches back.
      if(!ParametersActivity.externalSource)
      {
        if(AppConfig.prepareStorageDirs(view.getContext()))
        {
          ParametersActivity.externalSource = true;
          AppConfig.elevationGain = 1;
          AppConfig.showDelayedToast(view.getContext(), "Stockage Externe  Carte Mémoire", 0, 0);
        }
        else
        {
          AppConfig.showDelayedToast(view.getContext(), "Pas de Carte Mémoire !", 1, 0);
        }
      }
      break;

      case 13:
      AppConfig.azimuthMode = 0;
      AppConfig.debugEnabled = false;
      AppConfig.setSelectedIndex( 0);
      // The mode value is truncated to whole metres for display.
      AppConfig.showDelayedToast(view.getContext(), "Mode Spatial  : " + (int) AppConfig.getMode() + " m",0,0);
      break;

      case 14 :
      AppConfig.azimuthMode = 1;
      // Integer division: an interval of 1500 ms shows as 1 s.
      AppConfig.showDelayedToast(view.getContext(), "Mode Temporel  : " + AppConfig.intervalMillis/1000L + " s",  0, 0);
      AppConfig.debugEnabled = true;
      break;

      case 15 :
      // Each press moves the value by 0.05 from what getBodyWeight returns.
      AppConfig.setZoom2(AppConfig.getBodyWeight() - 0.05f);
      break;

      default:
      AppConfig.setZoom2(AppConfig.getBodyWeight() + 0.05f);

    }
  }
}

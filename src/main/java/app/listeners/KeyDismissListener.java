/*
 * Handles hardware keys on a view: volume keys and Back close the shared popup, and Menu saves a
 * screenshot of the view.
 */
package app.listeners;

import android.view.View;

public final class KeyDismissListener implements View.OnKeyListener
{
  public KeyDismissListener(){}

  @Override
  public final boolean onKey(View view, int keyCode, android.view.KeyEvent keyEvent)
  {
    if((keyCode == android.view.KeyEvent.KEYCODE_VOLUME_DOWN) || (keyCode == android.view.KeyEvent.KEYCODE_VOLUME_UP))
    {
      if(AppConfig.popup != null)
      {
        AppConfig.dismissPopup();
      }
    }
    else if(keyCode == android.view.KeyEvent.KEYCODE_BACK)
    {
      if(AppConfig.popup != null)
      {
        AppConfig.popup.dismiss();
        AppConfig.popup = null;
      }
    }
    else if(keyCode == android.view.KeyEvent.KEYCODE_MENU)
    {
      // Checking ACTION_UP saves one screenshot per Menu press, rather than one for the down event
      // and one for the up event.
      if(keyEvent.getAction() == android.view.KeyEvent.ACTION_UP)
      {
        AppConfig.saveScreenshot(view, true);
      }
    }
    return true;
  }
}

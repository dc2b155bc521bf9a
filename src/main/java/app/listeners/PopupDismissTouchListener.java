/*
 * Any touch closes the shared popup with pageState 0 and forwards a click to the view, consuming
 * every touch event.
 */
package app.listeners;

import android.view.MotionEvent;
import android.view.View;

public final class PopupDismissTouchListener implements View.OnTouchListener
{
  public PopupDismissTouchListener(){}

  @Override
  public final boolean onTouch(View v, MotionEvent motionEvent)
  {
    if(AppConfig.popup != null)
    {
      AppConfig.popup.dismiss();
      AppConfig.popup = null;
      AppConfig.pageState = 0;
    }
    v.performClick();
    return true;
  }
}

/*
 * A long press closes the shared popup, setting pageState to 1, and turns displayMode2 from 3 back
 * to 2; it always consumes the event.
 */
package app.listeners;

import android.view.View;

public final class PopupDismissLongClickListener implements View.OnLongClickListener
{
  public PopupDismissLongClickListener(){}

  @Override
  public final boolean onLongClick(View v)
  {
    if(AppConfig.popup != null)
    {
      AppConfig.popup.dismiss();
      AppConfig.popup = null;
      AppConfig.pageState = 1;
    }
    if(AppConfig.displayMode2 == 3)
    {
      AppConfig.displayMode2 = 2;
    }
    return true;
  }
}

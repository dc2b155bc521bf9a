/*
 * Turns an Enter key press in a text field into an activity result and closes the screen. The kind
 * given at construction picks the host activity. With 0 it is treated as an EditActivity, and the
 * editor text is returned under "Text". With any other value it is treated as an
 * InitValueActivity, and the static initValue prefix picks both the extra key and the allowed
 * integer range. The range check only chooses between RESULT_OK and RESULT_CANCELED; the entered
 * text goes into the intent either way.
 */
package app.listeners;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.lorlevia.EditActivity;
import com.lorlevia.InitValueActivity;

import androidx.appcompat.app.AppCompatActivity;

public final class ActivityKeyListener implements View.OnKeyListener
{
  /**
   * Cast on each key press to EditActivity or InitValueActivity according to kind, so the two must
   * match or a ClassCastException follows.
   */
  public final AppCompatActivity activity;
  public final int kind;

  public ActivityKeyListener(AppCompatActivity activity, int kind)
  {
        this.kind = kind;
        this.activity = activity;
  }

  @Override
  public final boolean onKey(View view, int keyCode, android.view.KeyEvent keyEvent)
  {
      Intent returnIntent;
      int max;
      int min;

      switch (kind)
      {
        // Empty text is ignored, so Enter on a blank editor leaves the activity open.
        case 0:
        if((keyCode == android.view.KeyEvent.KEYCODE_ENTER) && (((EditActivity) activity).editor.getText().length() > 0))
        {
          returnIntent = new Intent();
          returnIntent.putExtra("Text", ((EditActivity) activity).editor.getText().toString());
          ((EditActivity) activity).setResult(Activity.RESULT_OK, returnIntent);
          ((EditActivity) activity).finish();
        }
        break;

        default:
        if((keyCode == android.view.KeyEvent.KEYCODE_ENTER) && (((InitValueActivity) activity).valueEditor.getText().length() > 0))
        {
          returnIntent = new Intent();
          // The first matching prefix wins, and anything unmatched falls back to "GFI" with the
          // range 1 to 500. For example, an initValue beginning "ALT" stores the text under "ALT"
          // and accepts -500 to 15000.
          if(InitValueActivity.initValue.startsWith("OXY"))
          {
            returnIntent.putExtra("OXY", ((InitValueActivity) activity).valueEditor.getText().toString());
            max = 100;
            min = 0;
          }
          else if (InitValueActivity.initValue.startsWith("ALT"))
          {
            returnIntent.putExtra("ALT", ((InitValueActivity) activity).valueEditor.getText().toString());
            max = 15000;
            min = -500;
          }
          else if (InitValueActivity.initValue.startsWith("SLP"))
          {
            returnIntent.putExtra("SLP", ((InitValueActivity) activity).valueEditor.getText().toString());
            max = 1000;
            min = 0;
          }
          else if (InitValueActivity.initValue.startsWith("RES"))
          {
            returnIntent.putExtra("RES", ((InitValueActivity) activity).valueEditor.getText().toString());
            max = 10000;
            min = 0;
          }
          else if (InitValueActivity.initValue.startsWith("MFI"))
          {
            returnIntent.putExtra("MFI", ((InitValueActivity) activity).valueEditor.getText().toString());
            max = 500;
            min = 1;
          }
          else if (InitValueActivity.initValue.startsWith("PT"))
          {
            returnIntent.putExtra("PT", ((InitValueActivity) activity).valueEditor.getText().toString());
            max = 2992;
            min = 1;
          }
          else if (InitValueActivity.initValue.startsWith("SPD"))
          {
            returnIntent.putExtra("SPD", ((InitValueActivity) activity).valueEditor.getText().toString());
            max = 500;
            min = 1;
          }
          else if (InitValueActivity.initValue.startsWith("HRS"))
          {
            returnIntent.putExtra("HRS", ((InitValueActivity) activity).valueEditor.getText().toString());
            max = 250;
            min = 0;
          }
          else if (InitValueActivity.initValue.startsWith("TIM"))
          {
            returnIntent.putExtra("TIM", ((InitValueActivity) activity).valueEditor.getText().toString());
            // With Integer.MAX_VALUE as the top, only values below 1 or text that fails to parse
            // are rejected.
            max = Integer.MAX_VALUE;
            min = 1;
          }
          else if (InitValueActivity.initValue.startsWith("SIL"))
          {
            returnIntent.putExtra("SIL", ((InitValueActivity) activity).valueEditor.getText().toString());
            max = Integer.MAX_VALUE;
            min = 1;
          }
          else if (InitValueActivity.initValue.startsWith("REC"))
          {
            returnIntent.putExtra("REC", ((InitValueActivity) activity).valueEditor.getText().toString());
            max = Integer.MAX_VALUE;
            min = 1;
          }
          else
          {
            returnIntent.putExtra("GFI", ((InitValueActivity) activity).valueEditor.getText().toString());
            max = 500;
            min = 1;
          }

          // A result is set on every path before finish, so the caller always gets the extra;
          // "-600" for ALT comes back as RESULT_CANCELED with "-600" still attached.
          if(!isInRange(((InitValueActivity) activity).valueEditor.getText().toString(), min, max))
          {
            ((InitValueActivity) activity).setResult(Activity.RESULT_CANCELED, returnIntent);
          }
          else
          {
            ((InitValueActivity) activity).setResult(Activity.RESULT_OK, returnIntent);
          }

          ((InitValueActivity) activity).finish();
        }
      }

      // Returning false leaves the key unconsumed, so the view's own handling of it still runs.
      return false;
  }

  /**
   * Both bounds are inclusive, and parse failures count as out of range: "abc", "12.5", "" and a
   * number past the int range such as "3000000000" all give false.
   */
  private static boolean isInRange(String text, int min, int max)
  {
      try
      {
        int value = Integer.parseInt(text);
        return (value >= min) && (value <= max);
      }
      catch (NumberFormatException e)
      {
        return false;
      }
  }
}

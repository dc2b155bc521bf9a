/*
 * Stores a captured camera frame as a JPEG, tags it with EXIF time and GPS data, rotates it to
 * match the screen and restarts the camera preview. The raw bytes are written first, then the tags
 * are set and saved. The image is then decoded, rotated and re-encoded over the same file, and the
 * tags are saved again. The display rotation is also kept in the activity's pendingCount.
 */
package app.listeners;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.location.Location;
import android.os.Build;
import android.view.Display;
import android.view.Surface;

import com.lorlevia.WalkingActivity;

import android.media.ExifInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

public final class PhotoSaveCallback implements Camera.PictureCallback
{
  public final WalkingActivity activity;

  public PhotoSaveCallback(WalkingActivity activity)
  {
        this.activity = activity;
  }

  @Override
  public final void onPictureTaken(byte[] bytes, Camera camera)
  {
    // The name joins the base folder, the region data path, a time label and a "_yyyyMMdd_HHmmss"
    // stamp, so names differ only for shots taken in different seconds.
    File photoFile = new File(AppConfig.getBaseFolder().getAbsolutePath() + AppConfig.buildDataPath(AppConfig.getRegionDir()) + AppConfig.getTimeLabel() + new SimpleDateFormat("_yyyyMMdd_HHmmss", Locale.FRENCH).format(new Date()) + ".jpg");

    // Pre-increment makes the first photo announce itself as number 1.
    AppConfig.showDelayedToast(activity.getApplicationContext(),"Photo n° "+ ++activity.captureCount ,0, 0);

    try
    {
      try (FileOutputStream fos = new FileOutputStream(photoFile))
      {
        fos.write(bytes);
      }
      ExifInterface exif = new ExifInterface(photoFile.getPath());

      Display display = null;

      if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
      {
        display = activity.getDisplay();
        Objects.requireNonNull(display);
      }
      else
      {
        display = activity.getWindowManager().getDefaultDisplay();
      }

      activity.pendingCount = display.getRotation();

      float degrees = 0.0f;

      // Rotation 0 maps to 90 degrees, 90 to 0, 180 to 270 and 270 to 180; any other value keeps
      // 0.
      if(activity.pendingCount == Surface.ROTATION_0) degrees = 90.0f;
      else if(activity.pendingCount == Surface.ROTATION_90) degrees = 0.0f;
      else if(activity.pendingCount == Surface.ROTATION_180) degrees = 270.0f;
      else if(activity.pendingCount == Surface.ROTATION_270) degrees = 180.0f;

      SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.FRENCH);

      exif.setAttribute("DateTime", "" + dateFormat.format(AppConfig.getElapsed()));
      // Location.convert with format 2 gives "degrees:minutes:seconds", and the sign is carried by
      // the Ref tag, hence Math.abs. The comma swap lets seconds written with a decimal comma
      // parse, and seconds such as 12.5 become the rational "12500/1000".
      String[] latParts = Location.convert(Math.abs(AppConfig.getGpsLatitude()), 2).split(":");
      exif.setAttribute("GPSLatitude", (latParts[0] + "/1," + latParts[1] + "/1," + Math.round(Double.parseDouble(latParts[2].replace(',', '.')) * 1000) + "/1000"));
      boolean lenlat = (AppConfig.getGpsLatitude() < 0.0 );
      exif.setAttribute("GPSLatitudeRef", (lenlat)?"S":"N");
      String[] lonParts = Location.convert(Math.abs(AppConfig.getGpsLongitude()), 2).split(":");
      exif.setAttribute("GPSLongitude", (lonParts[0] + "/1," + lonParts[1] + "/1," + Math.round(Double.parseDouble(lonParts[2].replace(',', '.')) * 1000) + "/1000"));
      boolean lenst = (AppConfig.getGpsLongitude() < 0.0 );
      exif.setAttribute("GPSLongitudeRef", (lenst)?"W":"E");
      exif.setAttribute("GPSAltitude", "" + ((int)AppConfig.getGpsAltitude()));
      exif.saveAttributes();

      Bitmap source = BitmapFactory.decodeFile(photoFile.getPath());
      Matrix matrix = new Matrix();
      matrix.postRotate(degrees);
      Bitmap rotated = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
      try (FileOutputStream out = new FileOutputStream(photoFile))
      {
        rotated.compress(Bitmap.CompressFormat.JPEG, 85, out);

        out.flush();
      }
      // compress writes a JPEG without the earlier tags, so they are saved again onto the new
      // file.
      exif.saveAttributes();

      // The preview is restarted both on success and after an IOException, so the camera keeps
      // showing frames.
      if(camera != null)
      {
        camera.startPreview();
      }
    }
    catch (IOException exc0)
    {
      AppConfig.showDelayedToast(activity.getApplicationContext(),"Exception CallBack", 1, 0);
      if(camera != null)
      {
        camera.startPreview();
      }
    }
  }
}

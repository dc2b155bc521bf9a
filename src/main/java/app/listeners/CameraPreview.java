package app.listeners;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * SurfaceView showing the live camera preview. The camera is supplied by the caller and is never
 * released here.
 */
public final class CameraPreview extends SurfaceView implements SurfaceHolder.Callback
{
    public final SurfaceHolder holder;
    public final Camera camera;

    public CameraPreview(Context context, Camera camera)
    {
      super(context);

      this.camera = camera;
      holder = getHolder();
      // Registering as callback ties preview start and stop to the surface lifecycle.
      holder.addCallback(this);
    }

// Implementation code de l'interface SurfaceHolder.Callback
    @Override
    public final void surfaceCreated(SurfaceHolder holder)
    {
        try
        {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        }
        catch (IOException exc0)
        {
            Log.d("Aperçu Caméra : ", "Erreur : " + exc0.getMessage());
        }
    }

    @Override
    public final void surfaceDestroyed(SurfaceHolder holder)
    {
        if (camera != null)
        {
          // Only the preview is stopped when the surface goes away.
          camera.stopPreview(); //stop the preview
        }
    }

    @Override
    public final void surfaceChanged(SurfaceHolder holder, int format, int w, int h)
    {
        // Check if you can change it before you start fiddling with it
        if (this.holder.getSurface() == null)
        {
          return;
        }

        // The preview has to be stopped before its orientation is changed.
        try
        {
          camera.stopPreview();
          // stop preview before making changes.
        }
        catch (Exception exc0)
        {
          // ignored: the preview may not be running
        }

        // Set the camera rotation
        camera.setDisplayOrientation(90);

        // Then start the new preview
        try
        {
          // Orientation is fixed at 90° whatever the screen rotation, unlike PhotoSaveCallback,
          // which maps each rotation.
          camera.setPreviewDisplay(this.holder);
          camera.startPreview();
        }
        catch (Exception exc1)
        {
          Log.d("Camera Preview : ", "Error Starting Camera Preview : " + exc1.getMessage());
        }
    }
}

/*
 * One click handler shared by three activities, chosen by clickType. 0 refreshes DisplayActivity's
 * text for its display mode, 1 starts a camera capture from NotePadActivity into a prepared URI,
 * and any other value steps SlideShowActivity when no bitmap is shown. The cast in each branch
 * must match the activity passed in, or a ClassCastException is thrown.
 */
package app.listeners;

import android.content.Intent;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.lorlevia.DisplayActivity;
import com.lorlevia.NotePadActivity;
import com.lorlevia.SlideShowActivity;

import androidx.appcompat.app.AppCompatActivity;

public final class ViewClickListener implements View.OnClickListener {
    public final AppCompatActivity element;

    public final int clickType;

    public ViewClickListener(AppCompatActivity baseActivity, int clickType) {
        this.clickType = clickType;
        this.element = baseActivity;
    }

    @Override
    public final void onClick(View view) {
        AppCompatActivity baseActivity = this.element;
        switch (clickType) {
            case 0:
                DisplayActivity displayActivity = (DisplayActivity) baseActivity;
                // Mode 0 rebuilds the text from a fresh log header and Wi-Fi info, 1 shows the
                // shared log, 2 shows the static file content, and 4 shows the text read for
                // getStatus(). Any other mode, including 3, changes nothing.
                if (displayActivity.displayMode == 0) {
                    displayActivity.textBuilder = new StringBuilder();
                    displayActivity.textBuilder.append(AppConfig.beginLog());
                    displayActivity.textBuilder.append(displayActivity.getWifiInfo());
                    displayActivity.displayText.setText(displayActivity.textBuilder);
                    return;
                } else if (displayActivity.displayMode == 1) {
                    TextView textView = displayActivity.displayText;
                    CharSequence cached;
                    // Only the read of logBuilder is guarded by AppConfig.lock; setText runs after
                    // the lock is released.
                    synchronized (AppConfig.lock) {
                        cached = AppConfig.logBuilder;
                    }
                    textView.setText(cached);
                    return;
                } else if (displayActivity.displayMode == 2) {
                    displayActivity.displayText.setText(DisplayActivity.fileContent);
                    return;
                } else if (displayActivity.displayMode == 4) {
                    displayActivity.displayText.setText(
                            AppConfig.readFileText(
                                    AppConfig.getStatus()));
                    return;
                } else {
                    return;
                }
            case 1:
                NotePadActivity np = (NotePadActivity) baseActivity;
                Intent takePicture = new Intent("android.media.action.IMAGE_CAPTURE");
                // API 22 and below take a media URI directly. Newer versions go through
                // FileProvider, with the package name plus ".fileprovider" as authority, on a new
                // temporary .jpg. A failure there leaves captureUri null, which the check below
                // turns into a toast.
                if (Build.VERSION.SDK_INT <= 22) {
                    NotePadActivity.captureUri = NotePadActivity.getMediaUri(1);
                } else {
                    try {
                        NotePadActivity.captureUri = FileProvider.getUriForFile(view.getContext(), view.getContext().getPackageName() + ".fileprovider", np.createTempFile(".jpg"));
                    } catch (Exception exception) {
                        NotePadActivity.captureUri = null;
                        Log.e("NOTEPAD", " Photo Exception : " + exception.getMessage());
                        exception.printStackTrace();
                    }
                }
                try {
                    // Refuses when no app handles IMAGE_CAPTURE or when there is no output URI.
                    if (takePicture.resolveActivity(np.getPackageManager()) == null || NotePadActivity.captureUri == null) {
                        AppConfig.showDelayedToast(view.getContext(), "Non Autorisé !", Toast.LENGTH_LONG, 0);
                        return;
                    }
                    // "output" is the extra the camera reads to know where to write the photo.
                    takePicture.putExtra("output", NotePadActivity.captureUri);
                    // Read and write access is granted explicitly to the resolved camera package
                    // and is also set as intent flags.
                    np.grantUriPermission(takePicture.resolveActivity(np.getPackageManager()).getPackageName(), NotePadActivity.captureUri,
                            Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION
                    );
                    takePicture.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    // The capture start time and media type 2 are stored in statics before
                    // launching, so they are in place when the result arrives.
                    NotePadActivity.rangeStart = AppConfig.getElapsed();
                    NotePadActivity.mediaType = 2;
                    np.resultLauncher.launch(takePicture);
                    return;
                } catch (Exception exception) {
                    exception.printStackTrace();
                    AppConfig.showDelayedToast(view.getContext(), "Non Autorisé !", Toast.LENGTH_LONG, 0);
                    return;
                }
            default:
                // Acts only when no bitmap is current. If loopEnabled is set, it is cleared
                // instead of advancing, so the first such click stops looping and the next one
                // shows the next photo.
                if (SlideShowActivity.currentBitmap == null) {
                    SlideShowActivity ss = (SlideShowActivity) baseActivity;
                    if (!ss.loopEnabled) {
                        ss.showNextPhoto();
                    } else {
                        ss.loopEnabled = false;
                    }
                }
        }
    }
}

/*
 * Copies one file into SelectFileActivity.destPath, or into the app's external files folder for
 * health-data.bin, as an l_2 task. The source is a content Uri or, when the Uri is null, the path
 * sourceDir plus fileName. a() does the copy and records a status code; d() then shows toasts,
 * hides the progress views, refreshes the list and may finish the activity. ViewTaskRunnable calls
 * a() and then posts d() through runOnUiThread, which keeps that order. fileSize and blockCount
 * are one-element arrays passed in by the caller, who can read the size and progress as they
 * change.
 */
package app.listeners;

import android.app.Activity;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.l_2;

import com.lorlevia.SelectFileActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Objects;

public final class FileCopyTask extends l_2 {
    public final SelectFileActivity activity;
    public final String fileName;
    public final Uri uri;
    public final String sourceDir;
    /**
     * fileSize[0] holds the source size in bytes; blockCount[0] counts read calls, each of up to
     * 1024 bytes.
     */
    public final long[] fileSize;
    public final long[] blockCount;
    // 0: ok, 1: file not found, 2: null reference, 3: other error, 4: error while reporting
    public int status = 0;

    public FileCopyTask(SelectFileActivity activity, Activity hostActivity, String fileName, Uri uri, String sourceDir, long[] fileSize, long[] blockCount) {
        super(hostActivity);
        this.activity = activity;
        this.fileName = fileName;
        this.uri = uri;
        this.sourceDir = sourceDir;
        this.fileSize = fileSize;
        this.blockCount = blockCount;
    }

    @Override
    public final void a() {
        long[] blockCount = this.blockCount;
        String path = this.sourceDir;
        String fileName = this.fileName;
        try {
            // Any .bin name sets AppConfig.doneFlag before copying starts, whether or not the copy
            // then succeeds.
            if (fileName.endsWith(".bin")) AppConfig.doneFlag = true;
            InputStream inputstream = null;
            OutputStream outputStream = null;
            try {
                String targetPath;
                // .jpeg becomes .jpg, and a name starting with "PANO" is lowercased as a whole,
                // e.g. "PANO_1.jpeg" becomes "pano_1.jpg".
                if (fileName.endsWith(".jpeg")) {
                    targetPath = fileName.replace(".jpeg", ".jpg");
                    if (targetPath.startsWith("PANO")) {
                        targetPath = targetPath.toLowerCase();
                    }
                    targetPath = SelectFileActivity.destPath + targetPath;
                } else {
                    targetPath = fileName.endsWith("health-data.bin") ? (this.activity.getApplicationContext().getExternalFilesDir("")) + "/" + fileName : SelectFileActivity.destPath + fileName;
                }
                SelectFileActivity copyActivity = this.activity;
                long[] fileSize = this.fileSize;
                Uri uri = this.uri;

                if (uri == null) {
                    // For a local file the size comes from File.length, which is 0 for a missing
                    // file; the FileInputStream then throws FileNotFoundException, giving status
                    // 1.
                    fileSize[0] = (new File(path + fileName)).length();
                    inputstream = new FileInputStream(path + fileName);
                } else {
                    inputstream = copyActivity.getContentResolver().openInputStream(uri);

                    try {
                        // If the descriptor cannot be opened this is only logged, and fileSize[0]
                        // keeps its old value. A null descriptor makes requireNonNull throw, which
                        // the outer catch turns into status 2.
                        ParcelFileDescriptor parcelfiledescriptor = copyActivity.getContentResolver().openFileDescriptor(uri, "r");
                        Objects.requireNonNull(parcelfiledescriptor);
                        fileSize[0] = parcelfiledescriptor.getStatSize();
                        parcelfiledescriptor.close();
                    } catch (FileNotFoundException descriptorException) {
                        descriptorException.printStackTrace();
                    }
                }

                outputStream = new FileOutputStream(targetPath);
                byte[] buffer = new byte[1024];
                int count = 0;
                // The counter is reset before copying because the array is shared with the caller.
                blockCount[0] = 0L;
                int k;

                while ((k = inputstream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, k);
                    ++count;
                    ++blockCount[0];
                    // report progress every 1000 blocks
                    if (count == 1000) {
                        long l1 = fileSize[0];
                        float percent = l1 == 0L ? 0.0F : blockCount[0] * 1024.0F / l1 * 100.0F;
                        SelectFileActivity.showCopyProgress(copyActivity, fileName, blockCount[0], l1, (int) (percent + 0.5F));
                        count = 0;
                    }
                }

                // The streams are closed here on success and again in finally through
                // closeQuietly, which covers the failure paths.
                inputstream.close();
                outputStream.flush();
                outputStream.close();
            } catch (FileNotFoundException | NullPointerException copyException) {
                if (copyException instanceof FileNotFoundException) {
                    this.status = 1;
                } else {
                    this.status = 2;
                }

                ((Throwable) copyException).printStackTrace();
            } finally {
                AppConfig.closeQuietly(inputstream);
                AppConfig.closeQuietly(outputStream);
            }
        } catch (Exception exception) {
            // Any other exception, such as an IOException from read or write, gives status 3.
            try {
                this.status = 3;
                exception.printStackTrace();
            } catch (Exception reportException) {
                this.status = 4;
                reportException.printStackTrace();
            }
        }
    }

    @Override
    public final void d() {
        // Statuses 0 and 4 show no error toast.
        switch (this.status) {
            case 1:
                AppConfig.showDelayedToast(this.activity.getApplicationContext(), " Pas de Fichier !" + this.fileName, 1, 0);
                break;
            case 2:
                AppConfig.showDelayedToast(this.activity.getApplicationContext(), "E/S Erreur !" + this.fileName, 1, 0);
                break;
            case 3:
                AppConfig.showDelayedToast(this.activity.getApplicationContext(), "Fin de Fichier !" + this.fileName, 1, 0);
                break;
        }

        // This toast shows whatever the status, using fileSize[0].
        AppConfig.showDelayedToast(this.activity.getApplicationContext(), "Fichier Copié : " + SelectFileActivity.formatSize(this.fileSize[0]), 2, 0);
        ((ProgressBar) SelectFileActivity.transferBarRef.get()).setVisibility(View.GONE);
        ((TextView) SelectFileActivity.transferTextRef.get()).setVisibility(View.GONE);
        this.activity.refreshList();
        // The activity finishes only after a local-path copy, and only when it is not in transfer
        // mode.
        if (this.uri == null && !this.activity.isTransferMode) {
            this.activity.finish();
        }
    }
}

/*
 * Checks the installed APK against values saved on an earlier run. a() reads the APK file named by
 * sourceDir byte by byte, keeping its length in apkSize and the sum of all byte values in
 * apkChecksum. d() then compares those with a cache file at MainActivity.cachePath holding a
 * complemented int size, long sum, long install time and long update time. d() relies on a()
 * having filled both fields first, since with their initial zeros it compares against size 0 and
 * sum 0. Equal size and sum show a success toast, a different sum at equal size finishes
 * MainActivity, and a missing cache file is created from the current values.
 */
package app.listeners;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import androidx.fragment.app.l_2;

import com.lorlevia.MainActivity;
import com.lorlevia.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

public final class IntegrityCheckTask extends l_2 {

    public long apkChecksum;
    public int apkSize;
    public final MainActivity activity;

    public IntegrityCheckTask(MainActivity listener, Activity activity) {
        super(activity);
        this.apkChecksum = 0;
        this.apkSize = 0;
        this.activity = listener;
    }

    @Override
    public final void a() {
        Context context = activity;

        try {
            File f = new File(context.getApplicationContext().getApplicationInfo().sourceDir);

            // The cast to int wraps for files of 2^31 bytes or more.
            apkSize = (int) f.length();
            InputStream in = new FileInputStream(f);
            long byteRead;
            while (true) {
                // read() returns 0 to 255 per byte and -1 only at the end, so the sum never goes
                // down; bytes 0x01 and 0xFF add 1 + 255 = 256.
                byteRead = in.read();
                if (byteRead == -1)  break;
                apkChecksum += byteRead;
            }

            in.close();
        } catch (Exception e) {
            e.printStackTrace();
            AppConfig.showDelayedToast(context.getApplicationContext(), "Exception : " + context.getApplicationContext().getApplicationInfo().sourceDir, 0, 8000);
        }
    }

    // The cache file holds the complemented APK size, byte sum and install/update times
    @Override
    public final void d() {

        MainActivity mainActivity = this.activity;

        try {
            int n;
            long n2;
            RandomAccessFile randomAccessFile;

            File file = new File(MainActivity.cachePath);

            if (file.exists()) {
                randomAccessFile = new RandomAccessFile(MainActivity.cachePath, "rw");
                // Each stored value is bitwise complemented, so ~ undoes it: a size of 5 is stored
                // as -6 and ~(-6) reads back as 5.
                n = ~randomAccessFile.readInt();
                n2 = ~randomAccessFile.readLong();
                randomAccessFile.readLong();

                long n5 = ~randomAccessFile.readLong();

                PackageManager packageManager = mainActivity.getApplicationContext().getPackageManager();
                String contextPackage = mainActivity.getApplicationContext().getApplicationInfo().packageName;
                PackageInfo packageInfo = packageManager.getPackageInfo(contextPackage, 0);
                long lastUpdate = packageInfo.lastUpdateTime;

                // A changed update time only deletes the file; the checks below still use the
                // values already read, and once the delete succeeds the next d() call takes the
                // create branch.
                if (n5 != lastUpdate) if (file.delete()) Log.e("ZZZ", file.getAbsolutePath() + " Deleted");

                if (n == apkSize) {
                    if (n2 == apkChecksum) {

                        String hrZoneStr;
                        if (AppConfig.hrZone == 0) {
                            hrZoneStr = mainActivity.getApplicationContext().getString(R.string.param_button_33);
                        } else {
                            hrZoneStr = mainActivity.getApplicationContext().getString(R.string.param_button_34);
                        }

                        AppConfig.showDelayedToast(mainActivity.getApplicationContext(), "Intégrité OK : " + hrZoneStr, 2, 0);

                    } else {
                        AppConfig.showDelayedToast(mainActivity.getApplicationContext(), "Défaut Intégrité n° 1", 1, 5000);
                        mainActivity.finish();
                    }

                } else if (apkChecksum != ~randomAccessFile.readLong()) {

                    // When the size differs, the sum is compared with a further long read after
                    // the update time; when they differ, the size and sum are rewritten in
                    // complemented form from the start of the file, followed by the first install
                    // time.
                    randomAccessFile.seek(0L);
                    randomAccessFile.writeInt(~apkSize);
                    // XOR with all ones equals ~, so this writes the same complemented form that
                    // the reads above undo.
                    randomAccessFile.writeLong(0xFFFFFFFFFFFFFFFFL ^ apkChecksum);

                    String pkg = mainActivity.getApplicationContext().getApplicationInfo().packageName;
                    packageInfo = packageManager.getPackageInfo(pkg, 0);
                    randomAccessFile.writeLong(packageInfo.firstInstallTime);

                } else {
                    AppConfig.showDelayedToast(mainActivity.getApplicationContext(), "Défaut Intégrité n° 2", 1, 5000);
                    mainActivity.finish();
                }
            } else {

                // With no cache file, the current size, sum, install time and update time are
                // written in complemented form, 28 bytes in all.
                randomAccessFile = new RandomAccessFile(MainActivity.cachePath, "rw");
                randomAccessFile.writeInt(~apkSize);
                randomAccessFile.writeLong(~apkChecksum);


                String pkg = mainActivity.getApplicationContext().getApplicationInfo().packageName;
                PackageManager packageManager = mainActivity.getApplicationContext().getPackageManager();
                PackageInfo packageInfo = packageManager.getPackageInfo(pkg, 0);
                randomAccessFile.writeLong(~packageInfo.firstInstallTime);


                pkg = mainActivity.getApplicationContext().getApplicationInfo().packageName;
                packageManager = mainActivity.getApplicationContext().getPackageManager();
                packageInfo = packageManager.getPackageInfo(pkg, 0);
                randomAccessFile.writeLong(0xFFFFFFFFFFFFFFFFL ^ packageInfo.lastUpdateTime);
            }
            randomAccessFile.close();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (PackageManager.NameNotFoundException e2) {
            e2.printStackTrace();
            AppConfig.showDelayedToast(mainActivity.getApplicationContext(), "Package ?", 0, 8000);
        }
    }
}

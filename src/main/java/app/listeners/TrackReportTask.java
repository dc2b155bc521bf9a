/*
 * Decodes a binary track file named by DisplayActivity.filePath into KEY=value text lines appended
 * to DisplayActivity's shared report builder, then shows the result. a opens the file and reads
 * the header, then restarts the shared static timer with a DelayedUiTask every 100 ms. It then
 * decodes one record each time the activity's active flag is raised, updating progress as it goes.
 * It reads a summary block at offset 64 only when the header short is nonzero. d runs on the
 * outcome that a records in errorCode: it puts DisplayActivity.fileContent into the text view,
 * hides the progress views and shows an error toast for codes 1, 2 or 3.
 */
package app.listeners;

import android.app.Activity;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.l_2;

import com.lorlevia.DisplayActivity;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Timer;

/**
 * Extends l_2 and overrides a, which builds the report, and d, which displays it and reports
 * errors.
 */
public final class TrackReportTask extends l_2 {
    /**
     * Used for destroyed checks, the active flag that paces records, progress updates and the
     * application context for toasts.
     */
    public final DisplayActivity displayActivity;
    /**
     * 0 means no error; a sets 2 on an IOException while reading records or the summary, and 3 on
     * any other failure, including any failure while opening, reading the header or setting up the
     * timer.
     */
    public int errorCode = 0;

    /**
     * The second activity goes only to the superclass; this class's own code uses only the first.
     */
    public TrackReportTask(final DisplayActivity activity, final Activity activity2) {
        super(activity2);
        this.displayActivity = activity;
    }

    // Reads the track file and writes every record, then the summary block, into the report text.
    @Override
    public final void a() {
        final DisplayActivity displayActivity = this.displayActivity;
        RandomAccessFile openFile;
        short finalPointCount;
        int pointCount;
        try {
            // Any exception from here through the timer scheduling sets errorCode 3 and returns
            // before the reading loop, so d shows the general error toast.
            openFile = AppConfig.openFile(DisplayActivity.filePath);
            // The header is a short followed by an int. With short 0 and int 120, 120 records are
            // read and no summary follows. With short 50 and int 120, only 50 records are read,
            // followed by the summary.
            finalPointCount = openFile.readShort();
            pointCount = openFile.readInt();
            // the summary block is only read when this count is set
            if (finalPointCount != 0) {
                pointCount = finalPointCount;
            }
            // Cancelling the previous timer keeps a single DelayedUiTask stream running when the
            // report is rebuilt.
            Timer timer = DisplayActivity.timer;
            if (timer != null) {
                timer.cancel();
            }
            // The schedule call below goes to DisplayActivity.timer, so onRender must install the
            // new Timer there. Scheduling on the cancelled one would throw IllegalStateException
            // and end the task with errorCode 3.
            DisplayActivity.onRender(new Timer());
            // Starts at once and repeats every 100 ms.
            DisplayActivity.timer.schedule(new DelayedUiTask(0, this), 0L, 100L);
        } catch (Exception e) {
            errorCode = 3;
            e.printStackTrace();
            return;
        }
        try {
            // entry is threaded through AppConfig.readIntAt after each record, each call taking
            // the previous result.
            int entry = AppConfig.readDirectoryEntry(openFile, 0);
            int sequence = 0;
            // Grows by 32 per record and serves only the progress percentage.
            int bytesRead = 0;
            // sequence advances only when a record is read, so a count of zero or less skips the
            // loop entirely.
            while (sequence < pointCount) {
                // onDestroy cancels the timer that sets active again, so the report stops there
                if (displayActivity.isDestroyed()) {
                    return;
                }
                // a record is only read once the display is ready for it
                if (DisplayActivity.isActive(displayActivity)) {
                    // Clearing the flag before reading lets each raise admit exactly one record.
                    // Between raises the loop keeps re-checking without sleeping, so something
                    // else must raise the flag or the loop never advances.
                    displayActivity.active = false;
                    // The blank line separates one record's block from the next.
                    DisplayActivity.getReportText().append("\n");
                    // Coordinates are stored as millionths of a degree: 48856613 becomes
                    // 48.856613.
                    double latitude = openFile.readInt() / 1E06;
                    double longitude = openFile.readInt() / 1E06;
                    // Stored in tenths: 1234 becomes 123.4.
                    float distance = openFile.readInt() / 10.0F;
                    long utc = openFile.readLong();
                    short altitude = openFile.readShort();
                    float pressure = AppConfig.decodeScaledShort(openFile.readShort());
                    // The discarded byte keeps the file pointer aligned with the following fields.
                    openFile.readByte();
                    int accuracy = AppConfig.toUnsigned(openFile.readByte());
                    // Stored in tenths, like MG and PA; GR, LA and AS use hundredths.
                    float paz = openFile.readShort() / 10.0F;
                    // Scaled by 0.036: a raw 1000 becomes 36.0.
                    float speed = openFile.readShort() * 0.036F;
                    short rawLight = openFile.readShort();
                    // Inverts a logarithmic encoding and rounds: raw 2000 gives 100 + 0.5 - 1 =
                    // 99.5, which truncates to 99, and raw 0 gives 0.5, which truncates to 0.
                    int luminosity = (int) (Math.pow(10.0, rawLight / 1000.0) + 0.5 - 1.0);
                    // Hundredths: 4550 becomes 45.5.
                    float humidity = openFile.readShort() / 100.0F;
                    float temperature = openFile.readShort() / 100.0F;
                    float mgx = openFile.readShort() / 10.0F;
                    float mgy = openFile.readShort() / 10.0F;
                    float mgz = openFile.readShort() / 10.0F;
                    float grx = openFile.readShort() / 100.0F;
                    float gry = openFile.readShort() / 100.0F;
                    float grz = openFile.readShort() / 100.0F;
                    float pax = openFile.readShort() / 10.0F;
                    float pay = openFile.readShort() / 10.0F;
                    float lax = openFile.readShort() / 100.0F;
                    float lay = openFile.readShort() / 100.0F;
                    float laz = openFile.readShort() / 100.0F;
                    float asx = openFile.readShort() / 100.0F;
                    float asy = openFile.readShort() / 100.0F;
                    float asz = openFile.readShort() / 100.0F;
                    byte location = openFile.readByte();
                    byte slp = openFile.readByte();
                    byte snr = openFile.readByte();
                    // readByte is signed, so a stored 200 comes back as -56, and adding 256
                    // restores 200, giving the range 0 to 255.
                    int heartRate = openFile.readByte();
                    if (heartRate < 0) {
                        heartRate += 256;
                    }
                    // Two trailing bytes are read and dropped to reach the next record.
                    openFile.readByte();
                    openFile.readByte();
                    // sequence is incremented between the label and the value, so the first record
                    // prints SEQ=1. The same increment is what ends the loop.
                    StringBuilder report = DisplayActivity.getReportText().append("SEQ=");
                    sequence++;
                    report.append(sequence).append("\n");
                    // Output order differs from read order; UTC is printed raw with surrounding
                    // spaces.
                    DisplayActivity.getReportText().append("  UTC=").append(utc).append("  \n");
                    DisplayActivity.getReportText().append("PRS=").append(pressure).append("\n");
                    DisplayActivity.getReportText().append("TMP=").append(temperature).append("\n");
                    DisplayActivity.getReportText().append("HUM=").append(humidity).append("\n");
                    DisplayActivity.getReportText().append("LUM=").append(luminosity).append("\n");
                    DisplayActivity.getReportText().append("MGX=").append(mgx).append("\n");
                    DisplayActivity.getReportText().append("MGY=").append(mgy).append("\n");
                    DisplayActivity.getReportText().append("MGZ=").append(mgz).append("\n");
                    DisplayActivity.getReportText().append("PAX=").append(pax).append("\n");
                    // PAY is printed with its sign flipped.
                    DisplayActivity.getReportText().append("PAY=").append(-pay).append("\n");
                    DisplayActivity.getReportText().append("PAZ=").append(paz).append("\n");
                    DisplayActivity.getReportText().append("GRX=").append(grx).append("\n");
                    DisplayActivity.getReportText().append("GRY=").append(gry).append("\n");
                    DisplayActivity.getReportText().append("GRZ=").append(grz).append("\n");
                    DisplayActivity.getReportText().append("LAX=").append(lax).append("\n");
                    DisplayActivity.getReportText().append("LAY=").append(lay).append("\n");
                    DisplayActivity.getReportText().append("LAZ=").append(laz).append("\n");
                    DisplayActivity.getReportText().append("ASX=").append(asx).append("\n");
                    DisplayActivity.getReportText().append("ASY=").append(asy).append("\n");
                    DisplayActivity.getReportText().append("ASZ=").append(asz).append("\n");
                    DisplayActivity.getReportText().append("SNR=").append(snr).append("\n");
                    DisplayActivity.getReportText().append("HBR=").append(heartRate).append("\n");
                    DisplayActivity.getReportText().append("LOC=").append(AppConfig.gpsSourceLabel(location)).append("\n");
                    DisplayActivity.getReportText().append("SLP=").append(slp).append("\n");
                    DisplayActivity.getReportText().append("ALT=").append(altitude).append("\n");
                    // Truncated to one decimal: 12.345 gives 123, then 12.3. Negative speeds
                    // truncate toward zero.
                    DisplayActivity.getReportText().append("SPD=").append((int) (speed * 10.0F) / 10.0F).append("\n");
                    DisplayActivity.getReportText().append("ACP=").append(accuracy).append("\n");
                    // Both coordinates go through the shared coordinateFormat of DisplayActivity.
                    DisplayActivity.getReportText().append("LAT=").append(DisplayActivity.coordinateFormat.format(latitude)).append("\n");
                    DisplayActivity.getReportText().append("LON=").append(DisplayActivity.coordinateFormat.format(longitude)).append("\n");
                    DisplayActivity.getReportText().append("DST=").append(distance).append("\n");
                    // each record is 32 bytes long
                    bytesRead += 32;
                    // Integer division happens before the 0.5F is added, so the result is floored.
                    // With 3 points, the first record gives 3200 / 96 = 33, plus 0.5 is 33.5, cast
                    // to 33; the third gives 100.
                    DisplayActivity.updateProgress(displayActivity, pointCount, (int) (bytesRead * 100 / (pointCount * 32) + 0.5F));
                    entry = AppConfig.readIntAt(openFile, entry);
                }
            }
            // Returning here still runs the finally block, which closes the file.
            if (finalPointCount == 0) {
                return;
            }
            // The summary is read from absolute offset 64, wherever the record loop stopped.
            openFile.seek(64L);
            int stepCount = openFile.readInt();
            short alarmCount = openFile.readShort();
            // Same millionths-of-a-degree encoding as the record coordinates.
            double arrivalLatitude = openFile.readInt() / 1E06;
            double arrivalLongitude = openFile.readInt() / 1E06;
            int altitudeMin = openFile.readInt();
            int altitudeMean = openFile.readInt();
            int altitudeMax = openFile.readInt();
            short height = openFile.readShort();
            // Hundredths here; AVS is printed later multiplied by 3.6.
            float avs = openFile.readShort() / 100.0F;
            float slo = openFile.readShort() / 100.0F;
            long startTime = openFile.readLong();
            long endTime = openFile.readLong();
            // Tenths here, and divided by 10 again when printed, so a raw 12345 prints as
            // DST=123.45.
            float totalDistance = openFile.readInt() / 10.0F;
            int uma = openFile.readInt();
            int calories = openFile.readInt();
            int prf = openFile.readInt();
            // Integer division truncates: 1999 becomes 1.
            int pauseSeconds = openFile.readInt() / 1000;
            // G values are in thousandths; the values that follow up to HMA are in tenths.
            float gmi = openFile.readShort() / 1000.0F;
            float gav = openFile.readShort() / 1000.0F;
            float gma = openFile.readShort() / 1000.0F;
            float mmi = openFile.readShort() / 10.0F;
            float mav = openFile.readShort() / 10.0F;
            float mma = openFile.readShort() / 10.0F;
            float rxi = openFile.readShort() / 10.0F;
            float rxm = openFile.readShort() / 10.0F;
            float rxa = openFile.readShort() / 10.0F;
            float pyi = openFile.readShort() / 10.0F;
            float pym = openFile.readShort() / 10.0F;
            float pya = openFile.readShort() / 10.0F;
            float azi = openFile.readShort() / 10.0F;
            float azm = openFile.readShort() / 10.0F;
            float aza = openFile.readShort() / 10.0F;
            float lmi = openFile.readShort() / 10.0F;
            float lsi = openFile.readShort() / 10.0F;
            float lma = openFile.readShort() / 10.0F;
            float ami = openFile.readShort() / 10.0F;
            float asi = openFile.readShort() / 10.0F;
            float ama = openFile.readShort() / 10.0F;
            float pmi = openFile.readShort() / 10.0F;
            float pav = openFile.readShort() / 10.0F;
            float pma = openFile.readShort() / 10.0F;
            float tmi = openFile.readShort() / 10.0F;
            float tav = openFile.readShort() / 10.0F;
            float tma = openFile.readShort() / 10.0F;
            float hmi = openFile.readShort() / 10.0F;
            float hav = openFile.readShort() / 10.0F;
            float hma = openFile.readShort() / 10.0F;
            // unsigned 16-bit values
            int umiRaw = openFile.readShort();
            int umi = umiRaw < 0 ? umiRaw + 65536 : umiRaw;
            int uavRaw = openFile.readShort();
            int uav = uavRaw < 0 ? uavRaw + 65536 : uavRaw;
            float avi = openFile.readShort() / 100.0F;
            short alf = openFile.readShort();
            float sli = openFile.readShort() / 100.0F;
            float slm = openFile.readShort() / 100.0F;
            float avm = openFile.readShort() / 100.0F;
            // One short feeds two labels: DPF through buildModeLabel and RES as its absolute
            // value. The short is widened to int first, so -5 gives "5" and -32768 gives "32768".
            short modeValue = openFile.readShort();
            String dpf = AppConfig.buildModeLabel(modeValue, 1);
            String res = String.valueOf(Math.abs(modeValue));
            // Each following byte is read in file order; some go through AppConfig lookups and
            // others are kept raw.
            String zoo = String.valueOf(openFile.readByte());
            String mto = AppConfig.weatherName(openFile.readByte());
            String mod = AppConfig.getActivityName(openFile.readByte());
            String way = AppConfig.describeCode(openFile.readByte());
            String aim = String.valueOf(openFile.readByte());
            byte scoreCode = openFile.readByte();
            byte acp = openFile.readByte();
            byte acm = openFile.readByte();
            byte aca = openFile.readByte();
            byte acr = openFile.readByte();
            byte acl = openFile.readByte();
            byte acg = openFile.readByte();
            int heartRate = AppConfig.toUnsigned(openFile.readByte());
            byte str = openFile.readByte();
            // Two bytes and eleven shorts are read and dropped, finishing the summary block before
            // the close.
            openFile.readByte();
            openFile.readByte();
            openFile.readShort();
            openFile.readShort();
            openFile.readShort();
            openFile.readShort();
            openFile.readShort();
            openFile.readShort();
            openFile.readShort();
            openFile.readShort();
            openFile.readShort();
            openFile.readShort();
            openFile.readShort();
            // Closed explicitly before the text is built; closeQuietly in finally runs again on
            // every path, including early returns and exceptions.
            openFile.close();
            DisplayActivity.getReportText().append("---------------------------------\n");
            // PTS can only be reached with a nonzero header short, so it always prints that short.
            DisplayActivity.getReportText().append("PTS=").append(pointCount).append("\n");
            DisplayActivity.getReportText().append("STP=").append(stepCount).append("\n");
            DisplayActivity.getReportText().append("ALR=").append(alarmCount).append("\n");
            DisplayActivity.getReportText().append("LAA=").append(DisplayActivity.coordinateFormat.format(arrivalLatitude)).append("\n");
            DisplayActivity.getReportText().append("LOA=").append(DisplayActivity.coordinateFormat.format(arrivalLongitude)).append("\n");
            DisplayActivity.getReportText().append("ALI=").append(altitudeMin).append("\n");
            DisplayActivity.getReportText().append("ALM=").append(altitudeMean).append("\n");
            DisplayActivity.getReportText().append("ALX=").append(altitudeMax).append("\n");
            DisplayActivity.getReportText().append("ALF=").append(alf).append("\n");
            DisplayActivity.getReportText().append("HEI=").append(height).append("\n");
            // Multiplied by 3.6 and truncated to one decimal: 1.25 gives 45, then 4.5.
            DisplayActivity.getReportText().append("AVI=").append((int) (avi * 36.0F) / 10.0F).append("\n");
            DisplayActivity.getReportText().append("AVS=").append((int) (avs * 36.0F) / 10.0F).append("\n");
            DisplayActivity.getReportText().append("AVM=").append((int) (36.0F * avm) / 10.0F).append("\n");
            DisplayActivity.getReportText().append("SLI=").append(sli).append("\n");
            DisplayActivity.getReportText().append("SLO=").append(slo).append("\n");
            DisplayActivity.getReportText().append("SLM=").append(slm).append("\n");
            // Start and end times are printed raw with surrounding spaces.
            DisplayActivity.getReportText().append(" UTD=").append(startTime).append(" \n");
            DisplayActivity.getReportText().append(" UTF=").append(endTime).append(" \n");
            DisplayActivity.getReportText().append("DST=").append(totalDistance / 10.0F).append("\n");
            DisplayActivity.getReportText().append("CAL=").append(calories).append("\n");
            DisplayActivity.getReportText().append("PRF=").append(prf).append("\n");
            // The duration is endTime minus startTime, formatted by timeMsToStr.
            DisplayActivity.getReportText().append("DUR=").append(AppConfig.timeMsToStr(endTime - startTime)).append("\n");
            DisplayActivity.getReportText().append("PAU=").append(pauseSeconds).append("\n");
            DisplayActivity.getReportText().append("GMI=").append(gmi).append("\n");
            DisplayActivity.getReportText().append("GAV=").append(gav).append("\n");
            DisplayActivity.getReportText().append("GMA=").append(gma).append("\n");
            DisplayActivity.getReportText().append("MMI=").append(mmi).append("\n");
            DisplayActivity.getReportText().append("MAV=").append(mav).append("\n");
            DisplayActivity.getReportText().append("MMA=").append(mma).append("\n");
            DisplayActivity.getReportText().append("RXI=").append(rxi).append("\n");
            DisplayActivity.getReportText().append("RXM=").append(rxm).append("\n");
            DisplayActivity.getReportText().append("RXA=").append(rxa).append("\n");
            DisplayActivity.getReportText().append("PYI=").append(pyi).append("\n");
            DisplayActivity.getReportText().append("PYM=").append(pym).append("\n");
            DisplayActivity.getReportText().append("PYA=").append(pya).append("\n");
            DisplayActivity.getReportText().append("AZI=").append(azi).append("\n");
            DisplayActivity.getReportText().append("AZM=").append(azm).append("\n");
            DisplayActivity.getReportText().append("AZA=").append(aza).append("\n");
            DisplayActivity.getReportText().append("LMI=").append(lmi).append("\n");
            DisplayActivity.getReportText().append("LSI=").append(lsi).append("\n");
            DisplayActivity.getReportText().append("LMA=").append(lma).append("\n");
            DisplayActivity.getReportText().append("AMI=").append(ami).append("\n");
            DisplayActivity.getReportText().append("ASI=").append(asi).append("\n");
            DisplayActivity.getReportText().append("AMA=").append(ama).append("\n");
            DisplayActivity.getReportText().append("PMI=").append(pmi).append("\n");
            DisplayActivity.getReportText().append("PAV=").append(pav).append("\n");
            DisplayActivity.getReportText().append("PMA=").append(pma).append("\n");
            DisplayActivity.getReportText().append("TMI=").append(tmi).append("\n");
            DisplayActivity.getReportText().append("TAV=").append(tav).append("\n");
            DisplayActivity.getReportText().append("TMA=").append(tma).append("\n");
            DisplayActivity.getReportText().append("HMI=").append(hmi).append("\n");
            DisplayActivity.getReportText().append("HAV=").append(hav).append("\n");
            DisplayActivity.getReportText().append("HMA=").append(hma).append("\n");
            DisplayActivity.getReportText().append("UMI=").append(umi).append("\n");
            DisplayActivity.getReportText().append("UAV=").append(uav).append("\n");
            DisplayActivity.getReportText().append("UMA=").append(uma).append("\n");
            DisplayActivity.getReportText().append("ACP=").append(acp).append("\n");
            DisplayActivity.getReportText().append("ACM=").append(acm).append("\n");
            DisplayActivity.getReportText().append("ACA=").append(aca).append("\n");
            DisplayActivity.getReportText().append("ACR=").append(acr).append("\n");
            DisplayActivity.getReportText().append("ACL=").append(acl).append("\n");
            DisplayActivity.getReportText().append("ACG=").append(acg).append("\n");
            DisplayActivity.getReportText().append("ZOO=").append(zoo).append("\n");
            DisplayActivity.getReportText().append("MTO=").append(mto).append("\n");
            DisplayActivity.getReportText().append("MOD=").append(mod).append("\n");
            DisplayActivity.getReportText().append("RES=").append(res).append("\n");
            DisplayActivity.getReportText().append("DPF=").append(dpf).append("\n");
            // Drops the last two characters of describeCode's result. A result shorter than two
            // characters makes append throw IndexOutOfBoundsException, which the general handler
            // turns into errorCode 3.
            DisplayActivity.getReportText().append("WAY=").append(way, 0, way.length() - 2).append("\n");
            DisplayActivity.getReportText().append("AIM=").append(aim).append("\n");
            DisplayActivity.getReportText().append("HBR=").append(heartRate).append("\n");
            DisplayActivity.getReportText().append("STR=").append(str).append("\n");
            DisplayActivity.getReportText().append("SCO=").append(AppConfig.getPhaseCode(scoreCode)).append("\n");
            // EOF is written only when the summary was read in full.
            DisplayActivity.getReportText().append("EOF\n");
        } catch (IOException ex) {
            errorCode = 2;
            ex.printStackTrace();
        } catch (Exception ex) {
            errorCode = 3;
            ex.printStackTrace();
        } finally {
            // Runs on every exit from the reading try, including the destroyed-activity and
            // zero-header returns.
            AppConfig.closeQuietly(openFile);
        }
    }

    /**
     * Skipped when the activity is destroyed; otherwise it shows the text and reports the code set
     * by a.
     */
    @Override
    public final void d() {
        if (displayActivity.isDestroyed()) {
            return;
        }
        ((TextView) DisplayActivity.displayTextRef.get()).setText(DisplayActivity.fileContent);
        ((ProgressBar) DisplayActivity.progressBarRef.get()).setVisibility(8);
        ((TextView) DisplayActivity.displayBarRef.get()).setVisibility(8);
        // Code 2 shows the I/O toast, 1 the file-not-found toast and 3 the general toast; 0 shows
        // nothing. Each message ends with the file path.
        if (this.errorCode != 2) {
            if (this.errorCode == 1) {
                AppConfig.showDelayedToast(displayActivity.getApplicationContext(), "ERREUR : Fichier Introuvable : " + DisplayActivity.filePath, 1, 0);
            } else if (this.errorCode == 3) {
                AppConfig.showDelayedToast(displayActivity.getApplicationContext(), "ERREUR : Autre Exception : " + DisplayActivity.filePath, 1, 0);
            }
        } else {
            AppConfig.showDelayedToast(displayActivity.getApplicationContext(), "ERREUR : Exception E/S : " + DisplayActivity.filePath, 1, 0);
        }
    }
}

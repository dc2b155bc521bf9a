package app.listeners;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.l_2;

import com.lorlevia.CompressActivity;
import com.lorlevia.EditActivity;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.TimeZone;

/**
 * Compression of a recorded track (.bin, 256-byte header then 74-byte records). a() reads every
 * record, keeps the points spaced by the spatial resolution (first and last always, at most 2992),
 * chains the kept records through their first int and writes the point count at offset 0 (and 38)
 * with the summary block at 64..223 that the track list, the guidance screens and the report read.
 * When the output is the input (Mode A) the records stay in place and only the chain and the
 * header change; otherwise (".cmp") the kept records are written one after another into a new
 * file, followed by the time-zone ID. A .txt input is TrackReportTask's dump of a track: its
 * records are read back from the dump and written, kept the same way, into the .bin output.
 * errorCode: 0 done, 1 no .bin or .txt file, 2 too few records, 3 read/write error.
 */
public final class CompressTask extends l_2 {
    public static final int MAX_POINTS = 2992;
    public final CompressActivity activity;
    public final long[] lines;
    public final byte[] running;
    public final int[] stage;
    public final long[] dataSize;
    public final long[] total;
    public final long[] counter;
    public int errorCode = 0;
    /** The values of TrackReportTask's record dump, the record offset each goes back to, its scale there. */
    static final String[] DUMP_KEYS = {"LAT", "LON", "DST", "UTC", "ALT", "PRS", "ACP", "PAZ", "SPD", "LUM", "HUM", "TMP", "MGX", "MGY",
            "MGZ", "GRX", "GRY", "GRZ", "PAX", "PAY", "LAX", "LAY", "LAZ", "ASX", "ASY", "ASZ", "LOC", "SLP", "SNR", "HBR"};
    static final int[] DUMP_OFFSETS = {4, 8, 12, 16, 24, 26, 29, 30, 32, 34, 36, 38, 40, 42, 44, 46, 48, 50, 52, 54, 56, 58, 60, 62, 64,
            66, 68, 69, 70, 71};
    static final double[] DUMP_SCALES = {1E06, 1E06, 10, 1, 1, 50, 1, 10, 1 / 0.036, 1, 100, 100, 10, 10, 10, 100, 100, 100, 10, -10,
            100, 100, 100, 100, 100, 100, 1, 1, 1, 1};

    public CompressTask(CompressActivity activity, Activity host, long[] lines, byte[] running, int[] stage, long[] dataSize, long[] total, long[] counter) {
        super(host);
        this.activity = activity;
        this.lines = lines;
        this.running = running;
        this.stage = stage;
        this.dataSize = dataSize;
        this.total = total;
        this.counter = counter;
    }

    @Override
    public final void a() {
        running[0] = 1;
        String inputPath = CompressActivity.inputPath;
        String outputPath = CompressActivity.getOutputPath();
        boolean text = inputPath != null && inputPath.endsWith(".txt");
        if (inputPath == null || !(text || inputPath.endsWith(".bin")) || !new File(inputPath).isFile()) {
            errorCode = 1;
            running[0] = 0;
            return;
        }
        DataInputStream in = null;
        try {
            // ---- Read the header and every record (stage 1)
            stage[0] = 1;
            in = new DataInputStream(text ? new ByteArrayInputStream(readDump(inputPath))
                    : new FileInputStream(inputPath));
            dataSize[0] = in.available();
            byte[] header = new byte[256];
            in.readFully(header);
            ByteBuffer head = ByteBuffer.wrap(header);
            // The int at 2 is the number of records written, whatever the compressed count at 0.
            int count = head.getInt(2);
            if (count > (dataSize[0] - 256L) / 74L) count = (int) ((dataSize[0] - 256L) / 74L);
            lines[0] = count;
            if (count <= 2) {
                in.close();
                errorCode = 2;
                running[0] = 0;
                return;
            }
            byte[] body = new byte[count * 74];
            in.readFully(body);
            String zoneId = in.available() > 0 ? in.readUTF() : TimeZone.getDefault().getID();
            in.close();
            ByteBuffer rec = ByteBuffer.wrap(body);

            // ---- Statistics over all records
            int[] dist = new int[count];
            float[] alt = new float[count];
            int luxMin = Integer.MAX_VALUE, luxMax = 0;
            long luxSum = 0L;
            int speedMin = Integer.MAX_VALUE, speedMax = 0;
            int hrMax = 0, hrCount = 0, oxCount = 0;
            long hrSum = 0L, oxSum = 0L;
            float[][] minMax = new float[10][3];
            for (int k = 0; k < 10; k++) {
                minMax[k][0] = 100000.0F;
                minMax[k][1] = 0.0F;
                minMax[k][2] = -100000.0F;
            }
            for (int i = 0; i < count; i++) {
                int p = i * 74;
                dist[i] = rec.getInt(p + 12);
                alt[i] = rec.getShort(p + 24) + rec.get(p + 73) / 100.0F;
                CompressActivity.incrementIndex();
                CompressActivity.addTotalCount(1);
                CompressActivity.addAltE(alt[i]);
                if (alt[i] < CompressActivity.altG) CompressActivity.setAltG(alt[i]);
                if (alt[i] > CompressActivity.altI) CompressActivity.setAltI(alt[i]);
                // Pressure: 16 bits unsigned at half scale, the sign of the next byte carries the
                // dropped parity bit.
                int pressure = (rec.getShort(p + 26) & 0xFFFF) * 2 + (rec.get(p + 28) < 0 ? 1 : 0);
                float hPa = pressure / 100.0F;
                CompressActivity.addPressureB(hPa);
                if (hPa < CompressActivity.pressureC) CompressActivity.setPressureC(hPa);
                if (hPa > CompressActivity.pressureD) CompressActivity.setPressureD(hPa);
                int speed = rec.getShort(p + 32) & 0xFFFF;
                if (speed < speedMin) speedMin = speed;
                if (speed > speedMax) speedMax = speed;
                // Light is stored as 1000 * log10(lux + 1).
                int lux = (int) (Math.pow(10.0, rec.getShort(p + 34) / 1000.0) + 0.5 - 1.0);
                luxSum += lux;
                if (lux < luxMin) luxMin = lux;
                if (lux > luxMax) luxMax = lux;
                float[] values = {
                        AppConfig.magnitude(rec.getShort(p + 46), rec.getShort(p + 48), rec.getShort(p + 50)) * 10.0F, // gravity m/s² x1000
                        AppConfig.magnitude(rec.getShort(p + 40), rec.getShort(p + 42), rec.getShort(p + 44)),        // magnetism µT x10
                        rec.getShort(p + 52),                                                             // lateral angle x10
                        rec.getShort(p + 54),                                                             // longitudinal angle x10
                        rec.getShort(p + 30),                                                             // azimuth x10
                        AppConfig.magnitude(rec.getShort(p + 56), rec.getShort(p + 58), rec.getShort(p + 60)) / 10.0F, // linear acceleration x10
                        AppConfig.magnitude(rec.getShort(p + 62), rec.getShort(p + 64), rec.getShort(p + 66)) / 10.0F, // rotation x10
                        hPa * 10.0F,                                                                      // pressure hPa x10
                        rec.getShort(p + 38) / 10.0F,                                                     // temperature x10
                        rec.getShort(p + 36) / 10.0F};                                                    // humidity x10
                for (int k = 0; k < 10; k++) {
                    if (values[k] < minMax[k][0]) minMax[k][0] = values[k];
                    minMax[k][1] += values[k];
                    if (values[k] > minMax[k][2]) minMax[k][2] = values[k];
                }
                int hr = rec.get(p + 71) & 0xFF;
                if (hr != 0) {
                    hrSum += hr;
                    hrCount++;
                    if (hr > hrMax) hrMax = hr;
                }
                int ox = rec.get(p + 72);
                if (ox > 0) {
                    oxSum += ox;
                    oxCount++;
                }
                counter[0] = i + 1;
                if (i % 100 == 0) CompressActivity.updateProgress(activity, i, count, (int) (i * 50L / count));
            }

            // ---- Keep the points spaced by the resolution, at most 2992 (stage 2)
            stage[0] = 2;
            float resolution = CompressActivity.getScaleFactor() > 0.0F ? CompressActivity.getScaleFactor() : 1.0F;
            int[] kept = new int[count];
            int keptCount;
            while (true) {
                keptCount = 0;
                kept[keptCount++] = 0;
                for (int i = 1; i < count - 1; i++) {
                    if (dist[i] - dist[kept[keptCount - 1]] >= resolution * 10.0F) kept[keptCount++] = i;
                }
                kept[keptCount++] = count - 1;
                if (keptCount <= MAX_POINTS) break;
                resolution = Math.max(resolution * 1.25F, (dist[count - 1] - dist[0]) / 10.0F / (MAX_POINTS - 1));
            }
            total[0] = keptCount;
            CompressActivity.addSampleCount(keptCount);

            // Slopes (percent) between kept points at least 1 m apart
            float slopeMin = 0.0F, slopeMax = 0.0F;
            for (int j = 1; j < keptCount; j++) {
                int run = dist[kept[j]] - dist[kept[j - 1]];
                if (run >= 10) {
                    float slope = (alt[kept[j]] - alt[kept[j - 1]]) * 1000.0F / run;
                    CompressActivity.addSlopeB(slope);
                    if (slope < slopeMin) slopeMin = slope;
                    if (slope > slopeMax) slopeMax = slope;
                }
            }
            int last = (count - 1) * 74;
            long startTime = rec.getLong(16);
            long endTime = rec.getLong(last + 16);
            long pause = head.getInt(14);
            CompressActivity.setElapsedTotal(endTime - startTime - pause);
            CompressActivity.addDistance((dist[count - 1] - dist[0]) / 10.0F);
            CompressActivity.setLatA(rec.getInt(last + 4) / 1E06);
            CompressActivity.setLonA(rec.getInt(last + 8) / 1E06);
            long moving = CompressActivity.getElapsedTotal();
            int steps = head.getInt(10);

            // ---- Summary block, offsets 64 to 223
            ByteBuffer sum = ByteBuffer.allocate(160);
            sum.putInt(steps);
            sum.putShort((short) 0);
            sum.putInt(rec.getInt(last + 4));
            sum.putInt(rec.getInt(last + 8));
            sum.putInt(Math.round(alt[0]));
            sum.putInt(Math.round(CompressActivity.altG));
            sum.putInt(Math.round(CompressActivity.altI));
            sum.putShort(AppConfig.roundToShort(alt[count - 1] - alt[0]));
            sum.putShort(AppConfig.roundToShort(moving > 0 ? dist[count - 1] * 10000.0F / moving : 0.0F));
            sum.put(AppConfig.roundToByte(slopeMax));
            sum.put(AppConfig.roundToByte(slopeMin));
            sum.putLong(startTime);
            sum.putLong(endTime);
            sum.putInt(dist[count - 1]);
            sum.putInt(luxMax);
            sum.putInt((int) AppConfig.computePace(2, moving));
            sum.putInt(moving > 0 ? (int) (steps * 60000L / moving) : 0);
            sum.putInt((int) pause);
            for (int k = 0; k < 10; k++) {
                sum.putShort(AppConfig.roundToShort(minMax[k][0]));
                sum.putShort(AppConfig.roundToShort(minMax[k][1] / count));
                sum.putShort(AppConfig.roundToShort(minMax[k][2]));
            }
            sum.putShort((short) Math.min(luxMin, 65535));
            sum.putShort((short) Math.min(luxSum / count, 65535));
            sum.putShort((short) speedMin);
            sum.putShort(AppConfig.roundToShort(alt[count - 1]));
            sum.putShort(AppConfig.roundToShort(slopeMin * 100.0F));
            sum.putShort(AppConfig.roundToShort(slopeMax * 100.0F));
            sum.putShort((short) speedMax);
            sum.putShort(AppConfig.roundToShort(resolution * 10.0F));
            sum.put((byte) 0);
            sum.put(header[52]);
            sum.put(header[53]);
            sum.put((byte) CompressActivity.getWayCode());
            sum.put((byte) 0);
            sum.put((byte) 0);
            sum.put(header, 57, 6);
            sum.put((byte) hrMax);

            // ---- Write (stage 3)
            stage[0] = 3;
            boolean inPlace = outputPath.equals(inputPath);
            RandomAccessFile out = new RandomAccessFile(outputPath, "rw");
            if (!inPlace) {
                out.setLength(0L);
                out.write(header);
                out.seek(2L);
                out.writeInt(keptCount);
            }
            for (int j = 0; j < keptCount; j++) {
                int position = inPlace ? 256 + kept[j] * 74 : 256 + j * 74;
                // Each kept record points at the next kept one; the last points at itself.
                int next = j + 1 < keptCount ? (inPlace ? 256 + kept[j + 1] * 74 : 256 + (j + 1) * 74) : position;
                if (!inPlace) {
                    out.seek(position);
                    out.write(body, kept[j] * 74, 74);
                }
                out.seek(position);
                out.writeInt(next);
                if (j % 100 == 0) CompressActivity.updateProgress(activity, j, keptCount, (int) (50L + j * 50L / keptCount));
            }
            if (!inPlace) {
                out.seek(256L + keptCount * 74L);
                out.writeUTF(zoneId);
            }
            out.seek(0L);
            out.writeShort(keptCount);
            out.seek(38L);
            out.writeShort(keptCount);
            out.seek(64L);
            out.write(sum.array(), 0, sum.position());
            // Average heart rate at 238 and SpO2 at 247, read by the track popup.
            out.seek(238L);
            out.writeShort(hrCount != 0 ? (int) (hrSum / hrCount) : 0);
            out.seek(247L);
            out.writeByte(oxCount != 0 ? (int) (oxSum / oxCount) : 0);
            out.close();
            CompressActivity.updateProgress(activity, keptCount, count, 100);
        } catch (IOException e) {
            e.printStackTrace();
            errorCode = 3;
            AppConfig.closeQuietly(in);
        }
        running[0] = 0;
    }

    /**
     * TrackReportTask's dump ("SEQ=" opens a record, then one "KEY=value" a line; the summary after
     * the dashed line is not read) as a .bin: 256-byte header with the record count at 2, then the
     * records. What the dump leaves out stays 0.
     */
    static byte[] readDump(String path) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bytes.write(new byte[256]);
        ByteBuffer rec = null;
        BufferedReader reader = new BufferedReader(new FileReader(path));
        try {
            for (String line = reader.readLine(); line != null && !line.startsWith("---"); line = reader.readLine()) {
                String[] pair = line.trim().split("=", 2);
                if (pair[0].equals("SEQ")) {
                    if (rec != null) bytes.write(rec.array());
                    rec = ByteBuffer.allocate(74);
                }
                int k = Arrays.asList(DUMP_KEYS).indexOf(pair[0]);
                if (rec == null || k < 0) continue;
                int at = DUMP_OFFSETS[k];
                // The dump prints the location source as its label, PAY with its sign flipped and
                // light in lux.
                double value = k == 26 ? Arrays.asList("GPS", "NET", null, "GPS+").indexOf(pair[1]) + 1
                        : k == 9 ? 1000.0 * Math.log10(Double.parseDouble(pair[1]) + 1.0) : Double.parseDouble(pair[1]) * DUMP_SCALES[k];
                if (at == 16) rec.putLong(at, Long.parseLong(pair[1]));
                else if (at < 16) rec.putInt(at, (int) Math.round(value));
                else if (at == 29 || at >= 68) rec.put(at, (byte) Math.round(value));
                else rec.putShort(at, (short) Math.round(value));
            }
        } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
            throw new IOException(e);
        } finally {
            reader.close();
        }
        if (rec != null) bytes.write(rec.array());
        byte[] out = bytes.toByteArray();
        ByteBuffer.wrap(out).putInt(2, (out.length - 256) / 74);
        return out;
    }

    @Override
    public final void d() {
        if (CompressActivity.progressRef.get() != null)
            ((ProgressBar) CompressActivity.progressRef.get()).setVisibility(View.GONE);
        if (errorCode == 0) {
            AppConfig.showDelayedToast(activity, "Fichier Compressé : " + total[0] + " / " + lines[0] + " Points", 1, 0);
            return;
        }
        if (CompressActivity.statusRef.get() != null)
            ((TextView) CompressActivity.statusRef.get()).setVisibility(View.GONE);
        if (errorCode == 1) {
            // Mode M starts from the base folder: the track's name is asked for, and the result
            // (request code 0) builds the file's path and starts the analysis again.
            if (CompressActivity.inputPath != null && new File(CompressActivity.inputPath).isDirectory())
                activity.startActivityForResult(new Intent(activity, EditActivity.class).putExtra("Text", "").putExtra("M", "X"), 0);
            else AppConfig.showDelayedToast(activity, " Pas de Fichier !", 1, 0);
        } else if (errorCode == 2) {
            AppConfig.showDelayedToast(activity, "Trajet Trop Court !", 1, 0);
        } else {
            AppConfig.showDelayedToast(activity, "E/S Erreur !", 1, 0);
        }
    }
}

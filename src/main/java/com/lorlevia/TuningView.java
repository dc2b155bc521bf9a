package com.lorlevia;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import app.listeners.AppConfig;

/**
 * Pedometer tuning plot (layout_tuning): the step force samples that the sensor screen pushes into
 * AppConfig.sampleBuffer (hundredths of m/s²), against the adjustable threshold (bodyWeight), with
 * the count of samples over the threshold and the time since startTime.
 */
public class TuningView extends View {

    public static long startTime = System.currentTimeMillis();

    public final Paint paint = new Paint();

    public TuningView(Context context) {
        super(context);
    }

    public TuningView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth(), height = getHeight();
        float threshold = AppConfig.getBodyWeight();
        short[] samples;
        int count, overThreshold, events;
        float movement;
        synchronized (AppConfig.lock) {
            count = AppConfig.bufferPos;
            samples = new short[count];
            System.arraycopy(AppConfig.sampleBuffer, 0, samples, 0, count);
            overThreshold = AppConfig.gpsFixCount;
            movement = AppConfig.heading;
            events = AppConfig.bleFlags;
        }
        // Vertical scale: twice the threshold, at least 1 m/s², fills the height.
        float top = Math.max(1.0F, threshold * 2.0F);
        for (short sample : samples) top = Math.max(top, sample / 100.0F);
        float scaleY = height / top;
        float scaleX = width / AppConfig.sampleBuffer.length;

        paint.setStrokeWidth(2.0F);
        paint.setColor(Color.GREEN);
        for (int i = 1; i < count; i++) {
            canvas.drawLine((i - 1) * scaleX, height - samples[i - 1] / 100.0F * scaleY,
                    i * scaleX, height - samples[i] / 100.0F * scaleY, paint);
        }
        paint.setColor(Color.RED);
        canvas.drawLine(0, height - threshold * scaleY, width, height - threshold * scaleY, paint);

        paint.setColor(Color.YELLOW);
        paint.setTextSize(36.0F);
        long seconds = (System.currentTimeMillis() - startTime) / 1000L;
        canvas.drawText("Seuil : " + (int) (threshold * 100.0F) / 100.0F + " m/s\u00b2 - Pas : " + overThreshold
                + " - " + seconds + " s", 10.0F, 40.0F, paint);
        // Mean vertical gravity since the start of the measurements.
        if (events != 0) {
            canvas.drawText("Gz : " + (int) (movement / events * 100.0F) / 100.0F + " m/s\u00b2", 10.0F, 80.0F, paint);
        }
    }
}

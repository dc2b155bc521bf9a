/*
 * Draws a compass dial rotated against a heading read from TelemetryUtils, with a direction arrow
 * on top whose color shows whether a second angle is close to that heading. The constructor
 * decodes three drawables and keeps them as originals. onSizeChanged rebuilds scaled copies from
 * those originals to fit the view, and onDraw rotates and centers the scaled copies. All bitmaps,
 * sizes and the matrix are static, so every instance shares them. set_Height stores an offset that
 * the next size change subtracts from the height.
 */
package com.lorlevia;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;

import java.util.concurrent.atomic.AtomicBoolean;

import app.listeners.TelemetryUtils;

public class CompassView extends View {
    /**
     * One matrix is reused for both bitmaps in each draw, so it is reset before each use.
     */
    public static Matrix matrix;
    /**
     * The three Icon bitmaps hold the decoded originals; the other three hold the scaled copies
     * that onDraw paints.
     */
    public static Bitmap compassBitmap, redBitmap, greenBitmap, compassIconBitmap, redIconBitmap, greenIconBitmap;
    public static int compassWidth, arrowWidth, heightOffset = 0;
    // Guards against overlapping draws
    public static final AtomicBoolean drawing = new AtomicBoolean(false);

    public CompassView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Each new instance overwrites these shared statics, so the most recently constructed view
        // sets what all instances draw.
        matrix = new Matrix();
        compassIconBitmap = BitmapFactory.decodeResource(getResources(),
                R.drawable.compass_icon_550_550_black_f);
        redIconBitmap = BitmapFactory.decodeResource(getResources(),
                R.drawable.direction_red);
        greenIconBitmap = BitmapFactory.decodeResource(getResources(),
                R.drawable.direction_green);
        compassBitmap = compassIconBitmap;
        redBitmap = redIconBitmap;
        greenBitmap = greenIconBitmap;
        compassWidth = compassBitmap.getWidth();
        arrowWidth = redBitmap.getWidth();
    }

    @Override
    public final void onDraw(Canvas canvas) {
        // If the flag is already set, this call returns without painting anything for this frame.
        if (!drawing.compareAndSet(false, true))
            return;
        float rotationDegree = TelemetryUtils.getRoundedValue();
        compassWidth = compassBitmap.getWidth();
        float deltaX = (float) compassBitmap.getWidth() / 2;
        float deltaY = (float) compassBitmap.getHeight() / 2;
        float startX = (float) this.getWidth() / 2;
        float startY = (float) this.getHeight() / 2;
        matrix.reset();
        // The dial turns opposite the heading about its own center: a heading of 90 gives a
        // rotation of 270, and the translate then moves that center onto the view's center.
        matrix.setRotate((int) (360.0f - rotationDegree), deltaX, deltaY);
        matrix.postTranslate(startX - deltaX, startY - deltaY);
        canvas.drawBitmap(compassBitmap, matrix, null);

        arrowWidth = redBitmap.getWidth();
        deltaX = (float) redBitmap.getWidth() / 2;
        deltaY = (float) redBitmap.getHeight() / 2;
        startX = (float) this.getWidth() / 2;
        startY = (float) this.getHeight() / 2;
        startX -= deltaX;
        startY -= deltaY;
        matrix.reset();
        int counterA2;
        synchronized (TelemetryUtils.lock) {
            counterA2 = TelemetryUtils.countA2;
        }
        // Example: countA2 100 and heading 30 give 100 - 30 - 45 = 25 degrees; a result of -20
        // wraps to 340.
        rotationDegree = counterA2 - TelemetryUtils.getRoundedValue() - 45;
        if (rotationDegree > 360) {
            rotationDegree -= 360;
        }
        if (rotationDegree < 0) {
            rotationDegree = 360 + rotationDegree;
        }
        // This wrapped offset between getCounter and the heading only picks the arrow color; it
        // does not change the arrow's angle.
        int minRotationDegree = TelemetryUtils.getCounter() - TelemetryUtils.getRoundedValue();
        if (minRotationDegree > 360) {
            minRotationDegree = minRotationDegree - 360;
        }
        if (minRotationDegree < 0) {
            minRotationDegree = 360 + minRotationDegree;
        }
        matrix.setRotate((int) rotationDegree, deltaX, deltaY);
        matrix.postTranslate(startX, startY);
        // Green arrow when within 10 degrees of the heading, red otherwise
        canvas.drawBitmap(minRotationDegree <= 350 && minRotationDegree >= 10 ? redBitmap : greenBitmap, matrix, null);
        drawing.set(false);
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        h -= heightOffset;
        float coeff;
        // The factor comes from scale-factor bands: up to 1 gives 0.4, up to 1.34 gives 1, up to
        // 1.5 gives 0.6, up to 3 gives 1.4, up to 4 gives 1.612, and anything larger gives 1.
        if (TelemetryUtils.getScaleFactor() <= 1) {
            coeff = 0.4f;
        } else if (TelemetryUtils.getScaleFactor() <= 1.34f) {
            coeff = 1;
        } else if (TelemetryUtils.getScaleFactor() <= 1.5f) {
            coeff = 0.6f;
        } else if (TelemetryUtils.getScaleFactor() <= 2 || TelemetryUtils.getScaleFactor() <= 3) {
            coeff = 1.4f;
        } else if (TelemetryUtils.getScaleFactor() <= 4) {
            coeff = 1.612f;
        } else
            coeff = 1;
        float k = compassIconBitmap.getHeight() * coeff;
        // Shrink so the compass fits in the available height
        if (k > h)
        {
            // Example: icon height 550 with coeff 1.4 gives k = 770; if h is 600, coeff becomes
            // 1.4 × 600 / 770 ≈ 1.09, so the scaled height matches h.
            coeff *= h / (compassIconBitmap.getHeight() * coeff);
        }
        // Scaling always restarts from the decoded bitmaps.
        {
            compassBitmap = compassIconBitmap;
            redBitmap = redIconBitmap;
            greenBitmap = greenIconBitmap;
            compassWidth = compassBitmap.getWidth();
            arrowWidth = redBitmap.getWidth();
        }
        // Arrows use the same factor as the dial, so their size relative to it is preserved; each
        // scaled bitmap is square, built from the width alone.
        compassBitmap = Bitmap.createScaledBitmap(compassBitmap, (int) (compassWidth * coeff), (int) (compassWidth * coeff), true);
        redBitmap = Bitmap.createScaledBitmap(redBitmap, (int) (arrowWidth * coeff), (int) (arrowWidth * coeff), true);
        greenBitmap = Bitmap.createScaledBitmap(greenBitmap, (int) (arrowWidth * coeff), (int) (arrowWidth * coeff), true);
        compassWidth = compassBitmap.getWidth();
        arrowWidth = redBitmap.getWidth();
    }

    /**
     * The offset takes effect only at the next onSizeChanged call.
     */
    public void set_Height(int value) {
        heightOffset = value;
    }
}

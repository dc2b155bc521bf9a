/*
 * Renders a full-screen instrument panel of seven round dials, a moving dot, two rotating arrow
 * bitmaps and text readouts, all read from static TelemetryUtils getters on each onDraw. The
 * constructor loads the arrow bitmaps and builds the site label. onSizeChanged rescales the arrows
 * from their unscaled sources by a density factor, and onDraw lays out every element relative to
 * the view centre. Smoothing filters, the frame timestamp and the moving dot's position are static
 * fields carried from one frame to the next. drawTicks, colorForValue and valueToAngle are helpers
 * that onDraw calls for dial marks, needle colours and needle angles.
 */
package com.lorlevia;

import text.TextFormatter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.concurrent.atomic.AtomicBoolean;

import app.listeners.TelemetryUtils;

/**
 * All fields except minDimension are static, so a second instance's constructor replaces the
 * bitmaps, paint and matrix that the first instance draws with.
 */
public class GuidingView extends View {
	public static int greenArrowWidth;
	public static int redArrowWidth;
	public static double targetHeading;
	public static StringBuilder regionLabel;
	/**
	 * Set while onDraw runs; a call that finds it already set returns without drawing, so every
	 * exit from onDraw has to clear it again.
	 */
	public static final AtomicBoolean drawing = new AtomicBoolean(false);
	/**
	 * One matrix serves both arrows: onDraw builds the red arrow transform, may draw with it, then
	 * resets it for the green arrow.
	 */
	public static Matrix matrix = null;
	public static Bitmap greenArrow = null;
	public static Bitmap redArrow = null;
	/**
	 * Unscaled decoded bitmaps; onSizeChanged always scales from these, so repeated size changes
	 * do not compound the scale.
	 */
	public static Bitmap greenArrowSource = null;
	public static Bitmap redArrowSource = null;
	public static int viewWidth = 0;
	public static int viewHeight = 0;
	/**
	 * Horizontal position of the moving dot, kept between frames and wrapped to the opposite edge
	 * when it leaves the view.
	 */
	public static float indicatorX = 0.0f;
	public static Paint paint = null;
	/**
	 * Running average of the clamped getVersion reading; each frame keeps 99% of the old value and
	 * adds about 1% of the new one.
	 */
	public static float smoothedValue = 0.0f;
	/**
	 * Metric-mode filter: new = 0.04 × reading + 0.6 × old, which settles at 0.1 × a steady
	 * reading (a steady 1000 settles at 100).
	 */
	public static float smoothedAngle = 0.0f;
	/**
	 * Reused for every text label; each label clears it with setLength(0) first, otherwise the
	 * previous label's text would be prefixed.
	 */
	public static StringBuilder textBuilder = null;
	/**
	 * Wall-clock time of the previous frame in milliseconds; the difference to the current frame
	 * scales the dot's movement.
	 */
	public static long lastFrameTime = 0L;
	/**
	 * Makes the first frame place the dot at the horizontal centre instead of integrating from 0.
	 */
	public static boolean firstFrame = true;
	/**
	 * Smaller side of the view, recomputed in onDraw and used to size the text; onSizeChanged sets
	 * it to the width until the next draw.
	 */
	public int minDimension = 0;

	/**
	 * Loads both arrow drawables and uses them unscaled until onSizeChanged runs, then builds the
	 * site label from TelemetryUtils.getRegionDir().
	 */
	public GuidingView(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		matrix = new Matrix();
		greenArrowSource = BitmapFactory.decodeResource(getResources(), R.drawable.arrow_green_250_250);
		redArrowSource = BitmapFactory.decodeResource(getResources(), R.drawable.arrow_red_250_250);
		greenArrow = greenArrowSource;
		redArrow = redArrowSource;
		greenArrowWidth = greenArrow.getWidth();
		redArrowWidth = redArrow.getWidth();
		paint = new Paint();
		textBuilder = new StringBuilder(50);
		lastFrameTime = System.currentTimeMillis();
		regionLabel = new StringBuilder();
		// The directory name without its trailing slash is shown as the site label
		if (TelemetryUtils.getRegionDir().equals("REGIONS/")) {
			regionLabel.append(TelemetryUtils.getRegionDir().substring(0, TelemetryUtils.getRegionDir().length() - 1).replace("E", "\u00c9"));
		} else {
			regionLabel.append(TelemetryUtils.getRegionDir().substring(0, TelemetryUtils.getRegionDir().length() - 1));
		}
	}

	// Draws 16 short ticks around a dial, then 4 longer ones
	public static void drawTicks(Canvas canvas, float x, float y, float radius) {
		// Angles follow the view's convention x = sin, y = cos, so angle 0 points straight down on
		// screen.
		double angle = 0.0d;
		for (int i = 0; i < 16; i++) {
			double outer = radius;
			double inner = radius - 10.0f;
			canvas.drawLine((float) (Math.sin(angle) * outer + x), (float) (Math.cos(angle) * outer + y),
					(float) (Math.sin(angle) * inner + x), (float) (Math.cos(angle) * inner + y), paint);
			// π/8 per step, so 16 steps cover a full turn and leave angle at 2π for the next loop.
			angle += 0.39269908169872414d;
		}
		// Starting at 2π with π/2 steps, the four long ticks land on the down, right, up and left
		// axes; they reach 5 px outside the rim and 15 px in, against 0 and 10 px for the short
		// ticks.
		for (int i = 0; i < 4; i++) {
			double outer = 5.0f + radius;
			double inner = radius - 15.0f;
			canvas.drawLine((float) (Math.sin(angle) * outer + x), (float) (Math.cos(angle) * outer + y),
					(float) (x + Math.sin(angle) * inner), (float) (Math.cos(angle) * inner + y), paint);
			angle += 1.5707963267948966d;
		}
	}

	/**
	 * Picks one of six packed ARGB colours by sign and magnitude: non-negative values split at
	 * 3600 and 7200, negative ones at -3600 and -7200. For example 5000 falls in the middle
	 * positive band and -7200 in the lowest negative band.
	 */
	public static int colorForValue(float value) {
		if (value >= 0.0f) {
			return value >= 7200.0f ? -65536 : value >= 3600.0f ? -65281 : -256;
		}
		if (value <= -7200.0f) {
			return -16776961;
		}
		return value < -3600.0f ? -16711681 : -16711936;
	}

	// Maps a value in [-range, range] to a needle angle, clamped to the ends of that scale
	public static double valueToAngle(float value, float range, float offset) {
		// A value of range maps to (1 + offset)·π/2 and -range to (offset - 1)·π/2; with range 200
		// and offset -1, a value of 100 gives -π/4 and 0 gives -π/2.
		if (value > range) {
			return (1.0d + offset) * 3.141592653589793d / 2.0d;
		}
		return value < (-range) ? (offset - 1.0d) * 3.141592653589793d / 2.0d : ((value / range) + offset) * 3.141592653589793d / 2.0d;
	}

	@Override
	public final void onDraw(Canvas canvas) {
		// Skips the frame if another onDraw is still in progress; only the final statement clears
		// the flag.
		if (!drawing.compareAndSet(false, true)) {
			return;
		}
		// Layout uses fixed fractions of the view: dial columns at 1/8, 1/2 and 7/8 of the width
		// and rows at 1/4, 1/2 and 3/4 of the height. An 800 × 1300 view gives columns 100, 400
		// and 700 and rows 325, 650 and 975.
		viewWidth = getWidth();
		viewHeight = getHeight();
		minDimension = Math.min(viewWidth, viewHeight);
		float redHalfWidth = redArrow.getWidth() / 2.0f;
		float redHalfHeight = redArrow.getHeight() / 2.0f;
		float centerX = viewWidth / 2.0f;
		float centerY = viewHeight / 2.0f;
		float redLeft = centerX - redHalfWidth;
		float redTop = centerY - redHalfHeight;
		// Red arrow transform: rotate about the bitmap centre by 90° or 270° for altitudeMode 2 or
		// 3, else 0°, then move it so its centre sits on the view centre. The arrow has to be
		// drawn before the matrix is reset for the green arrow.
		int orientation = TelemetryUtils.altitudeMode;
		int rotation = orientation == 2 ? 90 : orientation == 3 ? 270 : 0;
		matrix.reset();
		matrix.setRotate(rotation, redHalfWidth, redHalfHeight);
		matrix.postTranslate(redLeft, redTop);
		paint.setColor(-7829368);
		// Elapsed milliseconds since the previous frame; the two timestamps come from separate
		// currentTimeMillis calls.
		long elapsed = System.currentTimeMillis() - lastFrameTime;
		lastFrameTime = System.currentTimeMillis();
		// Clamped to 20000 before it feeds the smoothing filter and the dot offset.
		short version = TelemetryUtils.getVersion();
		if (version > 20000) {
			version = 20000;
		}
		if (firstFrame) {
			indicatorX = viewWidth / 2.0f;
			firstFrame = false;
		} else {
			// The dot moves signedSpeed × 0.1 px per millisecond, so speed 2 over a 50 ms frame
			// moves it 10 px.
			indicatorX = TelemetryUtils.getSignedSpeed() * 0.1f * elapsed + indicatorX;
		}
		float widthLimit = viewWidth;
		// Wraps rather than clamps: passing the right edge restarts at 0, and passing the left
		// edge restarts at the width.
		if (indicatorX > widthLimit) {
			indicatorX = 0.0f;
		} else if (indicatorX < 0.0f) {
			indicatorX = widthLimit;
		}
		paint.setColor(TelemetryUtils.getSpeedColor());
		// Slow exponential average; the dot is drawn (version - average)/10 px above the bottom
		// row. A jump from a settled 19000 to 20000 first lifts it about 99 px, and the dot then
		// sinks back as the average catches up.
		smoothedValue = 0.00999999f * version + smoothedValue * 0.99f;
		float bottomRowY = 3.0f * centerY / 2.0f;
		canvas.drawCircle(indicatorX, bottomRowY - (version - smoothedValue) / 10.0f, 20.0f, paint);
		paint.setColor(-1);
		float topRowY = centerY / 2.0f;
		// Centre pin of the bottom-middle dial, since centerY + h/4 equals the bottom row.
		canvas.drawCircle(centerX, centerY + topRowY, 5.0f, paint);
		float heading;
		// mode is read under TelemetryUtils.lock and divided by 10 to give degrees.
		synchronized (TelemetryUtils.lock) {
			heading = TelemetryUtils.mode / 10.0f;
		}
		// (-90 - degrees) makes 0 a horizontal needle: angle -π/2 gives sin -1 and cos 0.
		double leftAngle = (-90.0d - heading) * 3.141592653589793d / 180.0d;
		double roll = TelemetryUtils.getTenths();
		double rightAngle = (-90.0d - roll) * 3.141592653589793d / 180.0d;
		double centerDegrees = TelemetryUtils.getRoundedValue();
		double centerAngle = centerDegrees * 3.141592653589793d / 180.0d;
		// Dial radius is 1/13 of the view height and needles are 5 px shorter, e.g. 100 and 95 px
		// for a 1300 px view.
		float radius = viewHeight / 13.0f;
		float needleLength = radius - 5.0f;
		// Seven filled discs form the dial backgrounds; the ticks are drawn over them at the end.
		paint.setColor(-2139062144);
		Paint.Style style = Paint.Style.FILL;
		paint.setStyle(style);
		float leftX = centerX / 4.0f;
		canvas.drawCircle(leftX, topRowY, radius, paint);
		float rightX = 7.0f * centerX / 4.0f;
		canvas.drawCircle(rightX, topRowY, radius, paint);
		canvas.drawCircle(leftX, centerY, radius, paint);
		canvas.drawCircle(rightX, centerY, radius, paint);
		canvas.drawCircle(leftX, bottomRowY, radius, paint);
		canvas.drawCircle(centerX, bottomRowY, radius, paint);
		canvas.drawCircle(rightX, bottomRowY, radius, paint);
		// Sensor mode 0 keeps pitch, roll and the rounded centre value. Modes 1-4 replace all
		// three bottom needles with axis readings run through valueToAngle, and any other mode
		// sets all three to 0. The left needle negates its reading and uses offset 0; the other
		// two use offset -1.
		if (TelemetryUtils.getHeartRateZone() != 0) {
			if (TelemetryUtils.getHeartRateZone() == 1) {
				leftAngle = valueToAngle(-TelemetryUtils.getRatio(1), 200.0f, 0.0f);
				centerAngle = valueToAngle(TelemetryUtils.getRatio(2), 200.0f, -1.0f);
				rightAngle = valueToAngle(TelemetryUtils.getRatio(3), 200.0f, -1.0f);
			} else if (TelemetryUtils.getHeartRateZone() == 2) {
				// This scale is exactly twice the one used for mode 3.
				leftAngle = valueToAngle(-TelemetryUtils.getScaledValue(1), 19.614f, 0.0f);
				centerAngle = valueToAngle(TelemetryUtils.getScaledValue(2), 19.614f, -1.0f);
				rightAngle = valueToAngle(TelemetryUtils.getScaledValue(3), 19.614f, -1.0f);
			} else if (TelemetryUtils.getHeartRateZone() == 3) {
				leftAngle = valueToAngle(-TelemetryUtils.getReading(1), 9.807f, 0.0f);
				centerAngle = valueToAngle(TelemetryUtils.getReading(2), 9.807f, -1.0f);
				rightAngle = valueToAngle(TelemetryUtils.getReading(3), 9.807f, -1.0f);
			} else if (TelemetryUtils.getHeartRateZone() == 4) {
				// Readings are multiplied by 100 against a range of 250, so ±2.5 fills the scale.
				leftAngle = valueToAngle(TelemetryUtils.readSpeed(1, 2) * -100.0f, 250.0f, 0.0f);
				centerAngle = valueToAngle(TelemetryUtils.readSpeed(2, 2) * 100.0f, 250.0f, -1.0f);
				rightAngle = valueToAngle(TelemetryUtils.readSpeed(3, 2) * 100.0f, 250.0f, -1.0f);
			} else {
				centerAngle = 0.0d;
				leftAngle = 0.0d;
				rightAngle = 0.0d;
			}
		}
		// Each needle is a line through its dial centre, from centre - direction × length to
		// centre + direction × length; the bottom-row needles get their dot at the plus end.
		double length = needleLength;
		float leftStartX = (float) (leftX - Math.sin(leftAngle) * length);
		float leftStartY = (float) (bottomRowY - Math.cos(leftAngle) * length);
		float leftEndX = (float) (Math.sin(leftAngle) * length + leftX);
		float leftEndY = (float) (Math.cos(leftAngle) * length + bottomRowY);
		float rightStartX = (float) (rightX - Math.sin(rightAngle) * length);
		float rightStartY = (float) (bottomRowY - Math.cos(rightAngle) * length);
		float rightEndX = (float) (Math.sin(rightAngle) * length + rightX);
		float rightEndY = (float) (Math.cos(rightAngle) * length + bottomRowY);
		float centerStartX = (float) (centerX - Math.sin(centerAngle) * length);
		float centerStartY = (float) (bottomRowY - Math.cos(centerAngle) * length);
		float centerEndX = (float) (Math.sin(centerAngle) * length + centerX);
		float centerEndY = (float) (Math.cos(centerAngle) * length + bottomRowY);
		double compassDegrees;
		// Metric compass angle is 180 - smoothedAngle, followed by a single ±360 correction.
		if (TelemetryUtils.isMetricEnabled()) {
			smoothedAngle = TelemetryUtils.getVersion() * 0.04f + smoothedAngle * 0.6f;
			double smoothed = smoothedAngle;
			compassDegrees = 180.0d - smoothed;
			if (compassDegrees >= 360.0d) {
				compassDegrees -= 360.0d;
			}
			if (compassDegrees < 0.0d) {
				compassDegrees += 360.0d;
			}
			double heightMeters = TelemetryUtils.getHeightMeters();
			// Target needle: 180 - 100 × height in degrees, so a height of 0.5 gives 130°.
			targetHeading = 180.0d - (heightMeters * 100.0d);
			if (targetHeading >= 360.0d) {
				targetHeading -= 360.0d;
			}
			if (targetHeading < 0.0d) {
				targetHeading += 360.0d;
			}
		} else {
			// Non-metric compass: rounded value + 180 - the integer part of getPressure().
			compassDegrees = TelemetryUtils.getRoundedValue() + 180 - (int) TelemetryUtils.getPressure();
			if (compassDegrees >= 360.0d) {
				compassDegrees -= 360.0d;
			}
			if (compassDegrees < 0.0d) {
				compassDegrees += 360.0d;
			}
		}
		double compassAngle = compassDegrees * 3.141592653589793d / 180.0d;
		targetHeading = targetHeading * 3.141592653589793d / 180.0d;
		// Compass needle on the left middle dial; its dot is drawn at the minus end.
		float compassStartX = (float) (leftX - Math.sin(compassAngle) * length);
		float compassStartY = (float) (centerY - Math.cos(compassAngle) * length);
		float compassEndX = (float) (Math.sin(compassAngle) * length + leftX);
		float compassEndY = (float) (Math.cos(compassAngle) * length + centerY);
		// The target line runs from the left middle dial centre to one needle length out.
		float targetEndX = (float) (Math.sin(targetHeading) * length + leftX);
		float targetEndY = (float) (Math.cos(targetHeading) * length + centerY);
		double deviationDegrees;
		// Metric deviation is -(10 × rate + 180); rate 0 gives -180, which the negative correction
		// turns into 180°, a vertical needle.
		if (TelemetryUtils.isMetricEnabled()) {
			double rate = TelemetryUtils.readSpeed(0, 2);
			deviationDegrees = -(rate * 10.0d + 180.0d);
		} else {
			double difference = TelemetryUtils.getValue() - TelemetryUtils.getPressure();
			deviationDegrees = difference + 180.0d;
		}
		if (deviationDegrees >= 360.0d) {
			deviationDegrees -= 360.0d;
		}
		// One wrap in each direction is applied before the value is converted to radians.
		double deviationAngle = (deviationDegrees < 0.0d ? deviationDegrees + 360.0d : deviationDegrees) * 3.141592653589793d / 180.0d;
		float deviationStartX = (float) (rightX - Math.sin(deviationAngle) * length);
		float deviationStartY = (float) (centerY - Math.cos(deviationAngle) * length);
		float deviationEndX = (float) (Math.sin(deviationAngle) * length + rightX);
		float deviationEndY = (float) (Math.cos(deviationAngle) * length + centerY);
		double slopeAngle;
		// Metric slope angle is -(1 - slope/100)·π/2: slope 0 gives a horizontal needle and 100 a
		// vertical one. Otherwise the timestamp is treated as degrees and clamped to ±180°.
		if (TelemetryUtils.isMetricEnabled()) {
			double ratio = 1.0f - TelemetryUtils.getSlope() / 100.0f;
			slopeAngle = ratio * -1.5707963267948966d;
		} else {
			double timestamp = TelemetryUtils.getTimestamp();
			slopeAngle = timestamp * 3.141592653589793d / 180.0d;
			if (slopeAngle > 3.141592653589793d) {
				slopeAngle = 3.141592653589793d;
			} else if (slopeAngle < -3.141592653589793d) {
				slopeAngle = -3.141592653589793d;
			}
		}
		float slopeStartX = (float) (Math.sin(slopeAngle) * length + rightX);
		float slopeStartY = (float) (Math.cos(slopeAngle) * length + topRowY);
		float slopeEndX = (float) (rightX - Math.sin(slopeAngle) * length);
		float slopeEndY = (float) (topRowY - Math.cos(slopeAngle) * length);
		float descentValue;
		double ascentAngle;
		// With non-zero speed and autoMode off, the top-left needles show accumX and accumY,
		// otherwise getAltitude and getAccuracy; both are used as degrees with the sign flipped.
		if (TelemetryUtils.getSpeed() != 0.0f && !TelemetryUtils.autoMode) {
			double ascent = TelemetryUtils.accumX;
			ascentAngle = ascent * -3.141592653589793d / 180.0d;
			descentValue = TelemetryUtils.accumY;
		} else {
			double altitude = TelemetryUtils.getAltitude();
			ascentAngle = altitude * -3.141592653589793d / 180.0d;
			descentValue = TelemetryUtils.getAccuracy();
		}
		double descent = descentValue;
		double descentAngle = descent * -3.141592653589793d / 180.0d;
		float ascentStartX = (float) (Math.sin(ascentAngle) * length + leftX);
		float ascentStartY = (float) (Math.cos(ascentAngle) * length + topRowY);
		float ascentEndX = (float) (leftX - Math.sin(ascentAngle) * length);
		float ascentEndY = (float) (topRowY - Math.cos(ascentAngle) * length);
		float descentStartX = (float) (Math.sin(descentAngle) * length + leftX);
		float descentStartY = (float) (Math.cos(descentAngle) * length + topRowY);
		float descentEndX = (float) (leftX - Math.sin(descentAngle) * length);
		float descentEndY = (float) (topRowY - Math.cos(descentAngle) * length);
		// The Paint is shared, so every setting made here carries over into the next frame.
		paint.setStrokeWidth(2.0f);
		paint.setAntiAlias(true);
		paint.setStyle(style);
		paint.setColor(-16711936);
		canvas.drawLine(leftStartX, leftStartY, leftEndX, leftEndY, paint);
		canvas.drawCircle(leftEndX, leftEndY, 5.0f, paint);
		canvas.drawLine(rightStartX, rightStartY, rightEndX, rightEndY, paint);
		canvas.drawCircle(rightEndX, rightEndY, 5.0f, paint);
		paint.setColor(-256);
		canvas.drawLine(centerStartX, centerStartY, centerEndX, centerEndY, paint);
		canvas.drawCircle(centerEndX, centerEndY, 5.0f, paint);
		if (TelemetryUtils.isMetricEnabled()) {
			paint.setColor(-16711936);
		}
		canvas.drawLine(compassStartX, compassStartY, compassEndX, compassEndY, paint);
		canvas.drawCircle(compassStartX, compassStartY, 5.0f, paint);
		// The target line is drawn only in metric mode with getRecordCount() at most 6, the same
		// condition that shows the Thr label.
		if (TelemetryUtils.isMetricEnabled() && TelemetryUtils.getRecordCount() <= 6) {
			paint.setColor(-65536);
			canvas.drawLine(leftX, centerY, targetEndX, targetEndY, paint);
			canvas.drawCircle(leftX, centerY, 5.0f, paint);
		}
		paint.setColor(-16711936);
		canvas.drawLine(deviationStartX, deviationStartY, deviationEndX, deviationEndY, paint);
		canvas.drawCircle(deviationStartX, deviationStartY, 5.0f, paint);
		// Slope colour follows the sign of getSlope in metric mode and the sign of slopeAngle
		// otherwise.
		if (TelemetryUtils.isMetricEnabled()) {
			if (TelemetryUtils.getSlope() > 0.0f) {
				paint.setColor(-256);
			} else {
				paint.setColor(-16711936);
			}
		} else {
			paint.setColor(-65536);
			if (slopeAngle <= 0.0d) {
				paint.setColor(-16711936);
			}
		}
		canvas.drawLine(slopeStartX, slopeStartY, slopeEndX, slopeEndY, paint);
		canvas.drawCircle(slopeStartX, slopeStartY, 5.0f, paint);
		if (TelemetryUtils.isMetricEnabled()) {
			paint.setColor(-16711936);
		} else if (TelemetryUtils.getAltitude2() <= 10.0f) {
			paint.setColor(-16711936);
		} else if (TelemetryUtils.getAltitude2() <= 100.0f) {
			paint.setColor(-6266880);
		} else {
			paint.setColor(-65536);
		}
		float descentColorValue;
		// In the accumX branch the raw signed values pick the colours, while the other branch
		// passes absolute values, so the negative bands of colorForValue are reached only through
		// accumX and accumY.
		if (TelemetryUtils.getSpeed() != 0.0f && !TelemetryUtils.autoMode) {
			paint.setColor(colorForValue(TelemetryUtils.accumX));
			canvas.drawLine(ascentStartX, ascentStartY, ascentEndX, ascentEndY, paint);
			canvas.drawCircle(ascentStartX, ascentStartY, 5.0f, paint);
			descentColorValue = TelemetryUtils.accumY;
		} else {
			paint.setColor(colorForValue(Math.abs(TelemetryUtils.getAltitude())));
			canvas.drawLine(ascentStartX, ascentStartY, ascentEndX, ascentEndY, paint);
			canvas.drawCircle(ascentStartX, ascentStartY, 5.0f, paint);
			descentColorValue = Math.abs(TelemetryUtils.getAccuracy());
		}
		paint.setColor(colorForValue(descentColorValue));
		canvas.drawLine(descentStartX, descentStartY, descentEndX, descentEndY, paint);
		canvas.drawCircle(descentStartX, descentStartY, 5.0f, paint);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setColor(-1);
		// Text size derives from the smaller view side; the negative skew slants the glyphs.
		paint.setTextSize(TelemetryUtils.computeCellSize(minDimension));
		paint.setStyle(style);
		paint.setTextSkewX(-0.3f);
		int sensorMode = TelemetryUtils.getHeartRateZone();
		// Axis labels under the bottom dials follow the same sensor mode as the needles; mode 4
		// adds a second row in Hz.
		if (sensorMode == 0) {
			textBuilder.setLength(0);
			textBuilder.append("Tangage : ").append(-TelemetryUtils.getValueTenths()).append("\u00b0");
			float labelY = bottomRowY - 5.0f;
			canvas.drawText(textBuilder.toString(), leftX, labelY, paint);
			textBuilder.setLength(0);
			textBuilder.append("Roulis : ").append(TelemetryUtils.getTenths()).append("\u00b0");
			canvas.drawText(textBuilder.toString(), rightX, labelY, paint);
			canvas.drawText("Nord", centerX, bottomRowY - 25.0f, paint);
			canvas.drawText("Magn\u00e9tique", centerX, bottomRowY + 40.0f, paint);
		} else if (TelemetryUtils.getHeartRateZone() == 1) {
			textBuilder.setLength(0);
			textBuilder.append("Mx : ").append(TelemetryUtils.getRatio(1)).append("\u00b5T");
			float labelY = bottomRowY - 5.0f;
			canvas.drawText(textBuilder.toString(), leftX, labelY, paint);
			textBuilder.setLength(0);
			textBuilder.append("My : ").append(TelemetryUtils.getRatio(2)).append("\u00b5T");
			canvas.drawText(textBuilder.toString(), centerX, labelY, paint);
			textBuilder.setLength(0);
			textBuilder.append("Mz : ").append(TelemetryUtils.getRatio(3)).append("\u00b5T");
			canvas.drawText(textBuilder.toString(), rightX, labelY, paint);
		} else if (TelemetryUtils.getHeartRateZone() == 2) {
			textBuilder.setLength(0);
			textBuilder.append("Gx : ").append(TelemetryUtils.getScaledValue(1)).append("m/s\u00b2");
			float labelY = bottomRowY - 5.0f;
			canvas.drawText(textBuilder.toString(), leftX, labelY, paint);
			textBuilder.setLength(0);
			textBuilder.append("Gy : ").append(TelemetryUtils.getScaledValue(2)).append("m/s\u00b2");
			canvas.drawText(textBuilder.toString(), centerX, labelY, paint);
			textBuilder.setLength(0);
			textBuilder.append("Gz : ").append(TelemetryUtils.getScaledValue(3)).append("m/s\u00b2");
			canvas.drawText(textBuilder.toString(), rightX, labelY, paint);
		} else if (TelemetryUtils.getHeartRateZone() == 3) {
			textBuilder.setLength(0);
			textBuilder.append("AccX : ").append(TelemetryUtils.getReading(1)).append("m/s\u00b2");
			float labelY = bottomRowY - 5.0f;
			canvas.drawText(textBuilder.toString(), leftX, labelY, paint);
			textBuilder.setLength(0);
			textBuilder.append("AccY : ").append(TelemetryUtils.getReading(2)).append("m/s\u00b2");
			canvas.drawText(textBuilder.toString(), centerX, labelY, paint);
			textBuilder.setLength(0);
			textBuilder.append("AccZ : ").append(TelemetryUtils.getReading(3)).append("m/s\u00b2");
			canvas.drawText(textBuilder.toString(), rightX, labelY, paint);
		} else if (TelemetryUtils.getHeartRateZone() == 4) {
			textBuilder.setLength(0);
			textBuilder.append("Vrx : ").append(Math.abs(-TelemetryUtils.readSpeed(1, 3))).append(" Rpm");
			float labelY = bottomRowY - 5.0f;
			canvas.drawText(textBuilder.toString(), leftX, labelY, paint);
			textBuilder.setLength(0);
			textBuilder.append("Vry : ").append(Math.abs(TelemetryUtils.readSpeed(2, 3))).append(" Rpm");
			canvas.drawText(textBuilder.toString(), centerX, labelY, paint);
			textBuilder.setLength(0);
			textBuilder.append("Vrz : ").append(Math.abs(-TelemetryUtils.readSpeed(3, 3))).append(" Rpm");
			canvas.drawText(textBuilder.toString(), rightX, labelY, paint);
			textBuilder.setLength(0);
			textBuilder.append(-TelemetryUtils.readSpeed(1, 2)).append(" Hz");
			float lowerLabelY = bottomRowY + 40.0f;
			canvas.drawText(textBuilder.toString(), leftX, lowerLabelY, paint);
			textBuilder.setLength(0);
			textBuilder.append(TelemetryUtils.readSpeed(2, 2)).append(" Hz");
			canvas.drawText(textBuilder.toString(), centerX, lowerLabelY, paint);
			textBuilder.setLength(0);
			textBuilder.append(-TelemetryUtils.readSpeed(3, 2)).append(" Hz");
			canvas.drawText(textBuilder.toString(), rightX, lowerLabelY, paint);
		}
		// In metric mode the rotation label is drawn here, and the shared builder still holds it
		// when the common draw after this block runs; otherwise that draw shows DAz.
		textBuilder.setLength(0);
		if (TelemetryUtils.isMetricEnabled()) {
			StringBuilder builder = textBuilder.append("Acc : ");
			TextFormatter.appendDecimal((int) (TelemetryUtils.getVersion() * 0.01f), 10.0f, builder, "m/s\u00b2");
			canvas.drawText(textBuilder.toString(), leftX, centerY - 5.0f, paint);
			if (TelemetryUtils.getRecordCount() <= 6) {
				textBuilder.setLength(0);
				textBuilder.append("Thr : ").append(TelemetryUtils.getHeightMeters());
				canvas.drawText(textBuilder.toString(), leftX, 40.0f + centerY, paint);
			}
			textBuilder.setLength(0);
			String rotationLabel = TelemetryUtils.readSpeed(0, 3) >= 0.0f ? "V\u21bb : " : "V\u21ba : ";
			textBuilder.append(rotationLabel).append(TelemetryUtils.readSpeed(0, 3)).append(" Rpm");
			canvas.drawText(textBuilder.toString(), rightX, centerY - 10.0f, paint);
		} else {
			textBuilder.append("R\u00e9f. Az : ").append(TelemetryUtils.getPressure()).append("\u00b0");
			canvas.drawText(textBuilder.toString(), leftX, centerY - 10.0f, paint);
			textBuilder.setLength(0);
			// DAz passes the deviation in tenths of a degree, so π/2 becomes 900.
			TextFormatter.appendDecimal((int) (1800.0d * deviationAngle / 3.141592653589793d), 10.0f, textBuilder.append("DAz : "), "\u00b0");
		}
		canvas.drawText(textBuilder.toString(), rightX, centerY - 10.0f, paint);
		textBuilder.setLength(0);
		// When ready is false and metric mode is off, the builder stays empty and an empty string
		// is drawn.
		if (TelemetryUtils.ready) {
			textBuilder.append("\u2661 : ");
			textBuilder.append(TelemetryUtils.getRecordCount());
			textBuilder.append(" bpm");
		} else if (TelemetryUtils.isMetricEnabled()) {
			textBuilder.append(TelemetryUtils.readSpeed(0, 2));
			textBuilder.append(" Hz");
		}
		canvas.drawText(textBuilder.toString(), rightX, centerY + 35.0f, paint);
		textBuilder.setLength(0);
		// The O2 text is built every frame but drawn only while busy is set.
		textBuilder.append("O2 : ").append(TelemetryUtils.getModeCode()).append(" %");
		if (TelemetryUtils.busy) {
			canvas.drawText(textBuilder.toString(), rightX, 80.0f + centerY, paint);
		}
		textBuilder.setLength(0);
		float descentText;
		// Descent is shown with a fixed minus sign followed by its absolute value.
		if (TelemetryUtils.getSpeed() != 0.0f && !TelemetryUtils.autoMode) {
			textBuilder.append("D \u279a : +").append(TelemetryUtils.accumX).append(" m");
			canvas.drawText(textBuilder.toString(), leftX, topRowY - 10.0f, paint);
			textBuilder.setLength(0);
			textBuilder.append("D \u2798 : -");
			descentText = TelemetryUtils.accumY;
		} else {
			textBuilder.append("D \u2191 : +").append(TelemetryUtils.accumZ).append(" m");
			canvas.drawText(textBuilder.toString(), leftX, topRowY - 10.0f, paint);
			textBuilder.setLength(0);
			textBuilder.append("D \u2193 : -");
			descentText = TelemetryUtils.accumW;
		}
		textBuilder.append(Math.abs(descentText)).append(" m");
		float lowerTopRowY = 35.0f + topRowY;
		canvas.drawText(textBuilder.toString(), leftX, lowerTopRowY, paint);
		textBuilder.setLength(0);
		if (TelemetryUtils.isMetricEnabled()) {
			textBuilder.append(TelemetryUtils.describeSlope()).append("%");
			canvas.drawText(textBuilder.toString(), rightX, topRowY - 10.0f, paint);
			textBuilder.setLength(0);
			textBuilder.append("V\u2195: ");
			// Vertical speeds within ±20 are shown as 0; larger ones are truncated to int.
			if (Math.abs(TelemetryUtils.offsetE) > 20.0f) {
				textBuilder.append((int) TelemetryUtils.offsetE);
			} else {
				textBuilder.append("0");
			}
			textBuilder.append(" m/h");
		} else if (TelemetryUtils.hasFix()) {
			textBuilder.append("\u0394T : ").append(TelemetryUtils.getTimestamp()).append(" s");
			canvas.drawText(textBuilder.toString(), rightX, topRowY - 10.0f, paint);
			textBuilder.setLength(0);
			textBuilder.append("R : ");
			textBuilder.append((int) (TelemetryUtils.getSpeed2() * 100.0f));
			textBuilder.append(" %");
		}
		canvas.drawText(textBuilder.toString(), rightX, lowerTopRowY, paint);
		// The red arrow uses the transform built at the top of onDraw and appears only with a fix.
		if (TelemetryUtils.hasFix()) {
			canvas.drawBitmap(redArrow, matrix, null);
		}
		float greenHalfWidth = greenArrow.getWidth() / 2.0f;
		float greenHalfHeight = greenArrow.getHeight() / 2.0f;
		float greenLeft = centerX - greenHalfWidth;
		float greenTop = centerY - greenHalfHeight;
		// Green arrow angle is getLevel truncated outside metric mode. In metric mode it is
		// lastAccuracy minus the rounded value (0 when lastAccuracy is 0), plus 90 or 270 for
		// altitudeMode 2 or 3; e.g. 350 - 10 = 340, plus 90 = 430, which wraps to 70.
		int direction = (int) TelemetryUtils.getLevel();
		if (TelemetryUtils.isMetricEnabled()) {
			float bearing = TelemetryUtils.lastAccuracy;
			if (bearing != 0.0f) {
				direction = (int) bearing - TelemetryUtils.getRoundedValue();
			} else {
				direction = 0;
			}
			int screenOrientation = TelemetryUtils.altitudeMode;
			if (screenOrientation == 2) {
				direction += 90;
			} else if (screenOrientation == 3) {
				direction += 270;
			}
			// The test is > 360, so exactly 360 is kept; at most one correction is applied per
			// side.
			if (direction > 360) {
				direction -= 360;
			}
			if (direction < 0) {
				direction += 360;
			}
		}
		matrix.reset();
		matrix.setRotate(direction, greenHalfWidth, greenHalfHeight);
		matrix.postTranslate(greenLeft, greenTop);
		canvas.drawBitmap(greenArrow, matrix, null);
		textBuilder.setLength(0);
		if (TelemetryUtils.isMetricEnabled()) {
			textBuilder.append("Az : ").append(TelemetryUtils.getValue()).append("\u00b0").append(TelemetryUtils.compassDirection(TelemetryUtils.getRoundedValue()));
		} else {
			// Shows the angle as signed: 270 becomes -90 and 180 becomes -180.
			int signedDirection = direction >= 180 ? direction - 360 : direction;
			textBuilder.append("Direction : ").append(signedDirection).append("\u00b0");
		}
		canvas.drawText(textBuilder.toString(), centerX, centerY, paint);
		canvas.drawText(regionLabel.toString(), centerX, 60.0f + centerY, paint);
		// The GPS route line appears only when heightBase is non-zero, and its value is passed in
		// tenths of a degree.
		if (TelemetryUtils.heightBase != 0.0f) {
			textBuilder.setLength(0);
			StringBuilder builder = textBuilder;
			builder.append("Route GPS : ");
			TextFormatter.appendDecimal((int) (TelemetryUtils.heightBase * 10.0f), 10.0f, builder, "\u00b0");
			builder.append(TelemetryUtils.compassDirection(TelemetryUtils.heightBase));
			canvas.drawText(textBuilder.toString(), centerX, 120.0f + centerY, paint);
		}
		// Ticks go last so they sit on top of the discs and needles.
		drawTicks(canvas, leftX, topRowY, radius);
		drawTicks(canvas, rightX, topRowY, radius);
		drawTicks(canvas, leftX, centerY, radius);
		drawTicks(canvas, rightX, centerY, radius);
		drawTicks(canvas, leftX, bottomRowY, radius);
		drawTicks(canvas, centerX, bottomRowY, radius);
		drawTicks(canvas, rightX, bottomRowY, radius);
		// Releasing the flag lets the next frame draw.
		drawing.set(false);
	}

	@Override
	public final void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
		super.onSizeChanged(width, height, oldWidth, oldHeight);
		viewHeight = height;
		viewWidth = width;
		// Restart from the unscaled sources so the factor applies to the original size, not to the
		// previous result.
		greenArrow = greenArrowSource;
		redArrow = redArrowSource;
		minDimension = width;
		greenArrowWidth = greenArrow.getWidth();
		redArrowWidth = redArrow.getWidth();
		// Arrow scale chosen from the screen density
		float density = TelemetryUtils.getScaleFactor();
		float scale = 1.0f;
		// Bands: ≤1 → 0.5, up to 1.34 → 1, up to 1.5 → 0.75, up to 2 → 2.5, up to 4 → 2, above 4 →
		// 1.
		if (density <= 1.0f) {
			scale = 0.5f;
		} else if (!(TelemetryUtils.getScaleFactor() <= 1.34f)) {
			if (TelemetryUtils.getScaleFactor() <= 1.5f) {
				scale = 0.75f;
			} else if (TelemetryUtils.getScaleFactor() <= 2.0f) {
				scale = 2.5f;
			} else if (TelemetryUtils.getScaleFactor() <= 4.0f) {
				scale = 2.0f;
			}
		}
		// Both sides are taken from the width, so the output is square; a 250 px wide source at
		// factor 1.5 becomes 187 px (0.75 × 250, truncated).
		greenArrow = Bitmap.createScaledBitmap(greenArrow, (int) (greenArrowWidth * scale), (int) (greenArrowWidth * scale), true);
		redArrow = Bitmap.createScaledBitmap(redArrow, (int) (redArrowWidth * scale), (int) (redArrowWidth * scale), true);
		greenArrowWidth = greenArrow.getWidth();
		redArrowWidth = redArrow.getWidth();
	}

	public void set_Orientation(boolean landscape) {
	}
}

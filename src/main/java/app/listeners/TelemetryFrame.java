/*
 * Holds one telemetry record as public fields that start at zero, plus helpers that turn raw
 * fields into display values. The helpers produce rounded angles, magnitudes of the accelerometer,
 * gyro and magnetometer triples, scaled distance, speed, current and voltage, and a temperature
 * string whose unit follows TelemetryUtils.temperatureUnit. No helper changes a field; each reads
 * the fields as they stand, so callers fill them first.
 */
package app.listeners;

public final class TelemetryFrame {

	public int mode = 0;
	public int flags = 0;
	public int status = 0;
	public short tenths = 0;

	public int distanceRaw = 0;
	public short throttle = 0;
	public short pitchRaw = 0;
	public float voltage = 0.0f;
	public short engineRpm = 0;
	public short fuelLevelRaw = 0;
	public short oilRaw = 0;

	public short gyroX = 0;
	public short gyroY = 0;
	public short gyroZ = 0;

	public short accelX = 0;
	public short accelY = 0;
	public short accelZ = 0;

	public short magX = 0;
	public short magY = 0;
	public short magZ = 0;

	public int counter = 0;
	public short auxA = 0;
	public short auxB = 0;
	public short clampSource = 0;
	public byte sensorFlag = 0;
	public short windRaw = 0;
	public short speedRaw = 0;
	public short tempRaw = 0;
	public int logScale = 0;
	public float heading = 0.0f;
	public float rollFloat = 0.0f;
	public float roll = 0.0f;
	public float pitch = 0.0f;
	public byte auxByte = 0;
	public byte unsignedByte = 0;
	public byte spareByte = 0;
	/** Tenths added in {@link #getDistance()}. */
	public byte fractionByte = 0;

	public int auxInt = 0;
	public float auxFloat = 0.0f;
	public float spareFloat = 0.0f;
	public long elapsedTime = 0L;
	public int spareInt = 0;
	public long timeBase = 0L;
	public int extraInt = 0;
	public int sequence = 0;
	public long timestampMillis = 0L;
	public String deviceName;

	public int index = 0;
	public String recordType;
	public int nextOffset = 0;
	public int previousOffset = 0;
	public int dataOffset = 0;
	public short altitude = 0;
	public short pressure = 0;
	public byte pressureLowBit = 0;
	public int heartRate = 0;
	public short speed = 0;
	public short distance = 0;
	public short temperature = 0;
	public short humidity = 0;
	public short luminosity = 0;
	public short battery = 0;
	public short yaw = 0;
	public byte weather = 0;
	public short satellites = 0;
	public byte zone = 0;
	public float ascent = 0.0f;
	public float descent = 0.0f;
	public float maxGain = 0.0f;
	public float maxLoss = 0.0f;
	public float verticalSpeed = 0.0f;
	public float cadence = 0.0f;
	public float energyKcal = 0.0f;
	public float noiseLevel = 0.0f;
	public float oxygenation = 0.0f;
	/** Signal in dBm; its sign gives the low bit of {@link #getCurrent()}. */
	public float signalStrength = 0.0f;
	public int stepCount = 0;
	public int unitMode = 0;
	public int weatherCode = 0;

	public String formatPitch() {
		// Any pitch with a nonzero integer part prints with a minus sign whatever its sign,
		// rounded from its absolute value. Both 12.6 and -12.6 give "-13", and values between -1
		// and 1 give " 0".
		if((int)pitch != 0) return "-" + (int) (Math.abs(pitch) + 0.5f);
		return " 0";
	}

	public String formatRoll() {
		// Mirrors formatPitch with a plus sign.
		if((int)roll != 0) return "+" + (int) (Math.abs(roll) + 0.5f);
		return " 0";
	}

	public int getDeltaRounded() {
		// Rounds the distance of rollFloat from 0.5: 3.2 gives 3, and -1.0 gives 2.
		return (int) (0.5f + Math.abs(rollFloat - 0.5f));
	}

	public float getAccelMagnitude() {
		// x is a long, so the three-term sum is computed in long and stays exact even at the short
		// extremes.
		long x = accelX * accelX;
		int y = accelY * accelY;
		int z = accelZ * accelZ;
		// The square root is scaled by 10, truncated, then divided by 1000. Components (300, 400,
		// 0) give 500, then 5000, then 5.0.
		return (int) (Math.sqrt(x + y + z) * 10.0) / 1000.0f;
	}

	public float getGyroMagnitude() {
		int x = gyroX * gyroX;
		int y = gyroY * gyroY;
		int z = gyroZ * gyroZ;
		return (int) (Math.sqrt(x + y + z) * 10.0) / 1000.0f;
	}

	public float getDistance() {
		// With tenths 12 and fractionByte 25, the sum is 120 + 2.5, truncated to 122, giving 12.2.
		// A fractionByte below 10 adds nothing after truncation.
		float part1 = 10.0f * tenths;
		float part2 = fractionByte / 10.0f;
		return (int) (0.0f + part1 + part2) / 10.0f;
	}

	public float getSpeedKm() {
		float part1 = 0.0f;
		// distanceRaw 123456 gives 12345.6, truncated to 12345, giving 12.345.
		float part2 = distanceRaw / 10.0f;
		return (int) (part1 + part2) / 1000.0f;
	}

	public float getCurrent() {
		int part1 = (signalStrength < 0) ? 1 : 0;
		// windRaw is read as unsigned 16-bit, doubled, and signalStrength's sign fills bit 0. For
		// example -1 and a negative signalStrength give 131071, so 1310.71.
		int part2 = (windRaw < 0) ? 65536 + windRaw : windRaw;
		return (part1 + 2 * part2) / 100.0f;
	}

	public float getRpm() {
		int x = magX * magX;
		int y = magY * magY;
		int z = magZ * magZ;
		// The magnetometer magnitude is multiplied by 60, divided by 200π and truncated, then
		// divided by 10. A magnitude of 100 gives 6000 / 628.3 = 9.5, truncated to 9, giving 0.9.
		double val = 60.0f * Math.sqrt(x + y + z);
		return (int) (val / 628.3185424804688) / 10.0f;
	}

	public int getScaledValue() {
		double value = logScale / 1000.0;
		// logScale is a base-10 exponent in thousandths, rounded to the nearest integer: 2000
		// gives 100, and 1500 gives 31.62, rounded to 32.
		return (int) (0.5 + Math.pow(10.0, value));
	}

	public short getClampedValue() {
		// Limits the value to the signed byte range, except that -128 itself maps to 0. So 200
		// gives 127, -300 gives -128, and -128 gives 0.
		if(clampSource > 127) return 127;
		if(clampSource < -128) return -128;
		if(clampSource == -128 ) return 0;
		return clampSource;
	}

	public short getRawByte() {
		// Reads the byte as unsigned, so -1 becomes 255.
		if(unsignedByte < 0) return (short) (256 + unsignedByte);
		return (short) unsignedByte;
	}

	public float getVoltage() {
		// speedRaw 1234 gives 123.4 + 0.5, truncated to 123, giving 12.3.
		return  (int) (0.5f + 0.0f + speedRaw / 10.0f) / 10.0f;
	}

	public float getLevelValue(int recordState) {
		float value;
		float divisor;
		// State 11 scales by 1.9438462 and divides by 100. pitchRaw 1000 gives 1944.3, truncated
		// to 1944, giving 19.44.
		if(recordState == 11) {
			value = (1.9438462f * pitchRaw) + 0.5f;
			divisor = 100.0f;
		} else {
			// Other states use 0.36 per unit over 10, so 1000 gives 360 and then 36.0. Negative
			// values are offset from 65536: -1000 gives 65896, then 6589.6.
			if(pitchRaw >= 0) value = 0.36f * pitchRaw;
			else value = 65536.0f - (0.36f * (float) pitchRaw);
			divisor = 10.0f;
		}
		return (int) value / divisor;
	}

	public String formatTemperature() {
		// Unit 1 gives tempRaw / 100 in Celsius, so 2345 gives 23.4°C. Any other unit gives 32 +
		// 1.8·tempRaw/100, so 2345 gives 742.1, truncated to 742, giving 74.2°F.
		if(TelemetryUtils.temperatureUnit == 1) {
			// -> Celsius
			return ((int) (tempRaw / 10.0f) / 10.0f) + "°C" ;
		}
		return ((int) (320.0f + (0.18f * tempRaw)) / 10.0f) + "°F" ;
	}

}

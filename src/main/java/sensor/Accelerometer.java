package sensor;

import debug.Debug;

import javax.microedition.sensor.ChannelInfo;
import javax.microedition.sensor.Data;
import javax.microedition.sensor.DataListener;
import javax.microedition.sensor.MeasurementRange;
import javax.microedition.sensor.SensorConnection;

/**
 * Receives acceleration samples and keeps, per channel, the sum of the scaled and biased values
 * from the latest callback in mAccel.
 */
public class Accelerometer extends SensorBase implements DataListener {

	private static final String	QUANTITY	= "acceleration";
	private static final String	CONTEXT		= null;

	private String[]			mChannelNames;
	private int[]				mChannelDataTypes;

	private int[]	 mAccel;
	private float[]	 mBias;
	private float[]	 mScale;

	public synchronized void dataReceived(final SensorConnection sensor, final Data[] data, final boolean error) {
		if (error) {
			Debug.log("Sensor data not handled at appropriate speed!");
		}

		final int		dataLength	= data.length;
		int				channel;
		Data			sensorData;
		String			sensorChannelName;
		final String[]	channels	= mChannelNames;
		final int[]		dataTypes	= mChannelDataTypes;
		final int[]		accel		= mAccel;
		final float[]	bias		= mBias;
		final float[]	scale		= mScale;

		// The sums restart from zero on every callback, so mAccel only reflects the most recent
		// batch. The callback holds the lock that getAcceleration takes, so no reader sees a
		// partial sum.
		for (channel = 0; channel < 3; channel++) {
			accel[channel] = 0;
		}

		// Iterate over the samples and sum them on a per-channel basis
		for (int i = 0; i < dataLength; i++) {
			sensorData = data[i];

			// While we only request x, y, and z, the order isn't
			// guaranteed!
			for (channel = 0; channel < 3; channel++) {
				sensorChannelName = sensorData.getChannelInfo().getName();
				if (sensorChannelName.equals(channels[channel])) {

					final int dataType = dataTypes[channel];
					if (dataType == ChannelInfo.TYPE_INT) {
						// Each raw value is scaled, offset by the bias, then truncated to int
						// before being added.
						accel[channel] += ((int) ((sensorData.getIntValues()[0] * scale[channel]) + bias[channel]));
					}
					else if (dataType == ChannelInfo.TYPE_DOUBLE) {
						accel[channel] += ((int) ((((float) sensorData.getDoubleValues()[0]) * scale[channel]) + bias[channel]));
					}
					else {
						Debug.log("Unsupported sensor data type!", Debug.LOGLEVEL_ERROR);
					}
				}
			}
		}

		for (channel = 0; channel < 3; channel++) {
			accel[channel] /= 1;
		}
	}

	public synchronized void getAcceleration(final int[] acceleration) {
		if (isSensorAvailable()) {
			acceleration[0] = mAccel[0];
			acceleration[1] = mAccel[1];
			acceleration[2] = mAccel[2];
		}
	}

	public void open() {
		if (isSensorAvailable()) {
			final ChannelInfo[] sensorChannels = getSensorInfo().getChannelInfos();

			// Grab the names, data types, and prepare for the
			// averaging operation
			mChannelNames = new String[3];
			mChannelDataTypes = new int[3];
			mAccel = new int[3];
			mBias = new float[3];
			mScale = new float[3];

			// One target value per channel index, so open expects at most three channels from the
			// sensor.
			final int[] finalValue = {
					1024, 1024, -1024 * 5 
			};
			final int precision = 2048;

			// Note, we loop using a counter since we want to grab
			// samples in the same order for the sake of bias and scale
			ChannelInfo info;
			MeasurementRange range;
			float min, max, diff, mid;
			float scaleNum;
			final int numChannels = sensorChannels.length;
			for (int i = 0; i < numChannels; i++) {
				info = sensorChannels[i];
				mChannelNames[i] = info.getName();
				mChannelDataTypes[i] = info.getDataType();

				final MeasurementRange[] measRanges = info.getMeasurementRanges();
				if (measRanges.length > 1) {
					Debug.log("Multiple measurement ranges returned!");
				}
				else if (measRanges.length == 0) {
					Debug.log("No measurement ranges returned!");
				}

				// Falls back to a range of -1..1 when the sensor reports no measurement range.
				min = -1;
				max = 1;
				
				range = (measRanges.length > 0) ? measRanges[0] : null;
				if (range != null) {
					min = (float) range.getSmallestValue();
					max = (float) range.getLargestValue();
				}

				diff = max - min;
				mid = (max + min) / 2f;
				// For example, finalValue 1024 and precision 2048 give scaleNum = 2048. A range of
				// -2..2 gives diff 4, scale 512 and bias 0 + 4/4096, about 0.001.
				scaleNum = finalValue[i] * precision / 1024f;
				mScale[i] = scaleNum / diff;
				mBias[i] = mid + (diff / (precision * 2f));
			}

			// Buffer size 1 asks for one value per channel in each callback.
			getSensor().setDataListener(this, 1);
		}
	}

}

package sensor;

import debug.Debug;

import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.sensor.SensorConnection;
import javax.microedition.sensor.SensorInfo;
import javax.microedition.sensor.SensorManager;

/**
 * Opens the one sensor matching a quantity and context. isSensorAvailable becomes true only when
 * exactly one match was found and its connection opened.
 */
public abstract class SensorBase {
	private SensorConnection	mSensor;
	private boolean				mSensorAvailable;
	private SensorInfo			mSensorInfo;

	public static void printInfo() {
		printInfo(null, null);
	}

	/**
	 * 
	 * @param quantity
	 * @param contextType
	 */
	public static void printInfo(final String quantity, final String contextType) {
	}

	public void close() {
		if (isSensorAvailable()) {
			try {
				mSensor.close();
			}
			catch (final Exception e) {
				Debug.log(e);
			}
			mSensor = null;
		}
	}

	protected SensorConnection getSensor() {
		return mSensor;
	}

	protected SensorInfo getSensorInfo() {
		return mSensorInfo;
	}

	protected boolean isSensorAvailable() {
		return mSensorAvailable;
	}

	/**
	 * 
	 * @param quantity
	 * @param contextType
	 */
	public void open(final String quantity, final String contextType) {
		// 4 is the closed connection state
		if ((mSensor != null) && (mSensor.getState() != 4)) {
			// If we reopen the sensor, it probably means we didn't close
			// the old one. Not fatal, but implies a dependency problem
			Debug.log("Attempt to open sensor connection multiple times!");
		}

		// Query for a matching sensor
		mSensorAvailable = true;
		// A null result marks the sensor unavailable, as the else branch below shows.
		final SensorInfo[] sensors = SensorManager.findSensors(quantity, contextType);

		if (sensors != null) {
			// Zero matches and several matches both leave the sensor unavailable. Only a unique
			// match is opened.
			if (sensors.length != 1) {
				if (sensors.length == 0) {
					Debug.log("No " + quantity + " sensor found!", Debug.LOGLEVEL_WARNINGS);
				}
				else {
					Debug.log("Sensor query failure (found more than one match): " + sensors.length + ")");
				}

				printInfo(quantity, contextType);
				mSensorAvailable = false;
			}

			// Open the sensor as just another connection
			if (mSensorAvailable) {
				mSensorInfo = sensors[0];
				final String url = mSensorInfo.getUrl();
				try {
					mSensor = (SensorConnection) Connector.open(url);
				}
				catch (final IOException e) {
					Debug.log(e);
				}

				// Availability follows whether a connection object exists after the open attempt.
				// An IOException is only logged.
				mSensorAvailable = (mSensor != null);
			}
		}
		else {
			mSensorAvailable = false;
		}
	}

}

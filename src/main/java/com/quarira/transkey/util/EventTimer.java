/*
 * Measures elapsed time between logged events through a lazily created singleton: markStart
 * records the start of a run and a reference time, and logEvent logs the seconds since that
 * reference plus the event name, and also logs the total since the start for one particular event
 * name.
 */
package com.quarira.transkey.util;

import com.quarira.transkey.DeviceProperty;
import com.quarira.transkey.sha.Sha1Digest;

/**
 * A timer class to measure timing
 */
public class EventTimer {

	private static EventTimer instance = null;
	private long lastTime;
	private long currentTime;
	private long markTime;

	private static String logTag = "";

	public static EventTimer getInstance() {

		if (instance == null)
			instance = new EventTimer();

		return instance;
	}

	private EventTimer() {

		lastTime = 0;
	}

	/**
	 * Logs a significant event.
	 * 
	 * @param event
	 */
	public void logEvent(String event) {

		currentTime = System.currentTimeMillis();

		Logger.info(logTag,
				Sha1Digest.decode("") + (currentTime - lastTime) / 1000.0 + DeviceProperty.decode("") + event);

		if (lastTime != 0) {
			lastTime = currentTime;
		}
		
		if(event.equals(Sha1Digest.decode(""))) {
			Logger.info(logTag, DeviceProperty.decode("") + (currentTime - markTime) / 1000.0
					+ Sha1Digest.decode(""));
		}

	}

	/**
	 * Marks the start time.
	 */
	public void markStart() {
		// markTime is set only while lastTime is still 0, so later calls move the reference point
		// but keep the run start.
		if (lastTime == 0) {
			Logger.info(logTag, DeviceProperty.decode(""));
			markTime = System.currentTimeMillis();
		}
		
		lastTime = System.currentTimeMillis();
	}
}

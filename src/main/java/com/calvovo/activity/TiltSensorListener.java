/*
 * Tracks from sensor values[2] whether the phone is upright, which holds only for 0 to 5
 * inclusive. While sensorReady is false, the position label shows whenever the phone is not
 * upright.
 */
package com.calvovo.activity;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.view.View;

class TiltSensorListener implements SensorEventListener {
	final MakeCameraActivity activity;
	TiltSensorListener(MakeCameraActivity activity){
		this.activity = activity;
	}
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {}

	@Override
	public void onSensorChanged(SensorEvent event) {
		final float y = event.values[2];
		// Examples: 3.2 counts as upright, while 7 and -0.5 do not.
		activity.upright = y > 5 || y < 0 ? false : true;
		if(!activity.sensorReady){
			activity.posLabel.setVisibility(activity.upright ? View.GONE : View.VISIBLE);
		}
	}
}

package com.drarolix.ctl.sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.drarolix.ctl.util.AWTools;

import proguard.annotation.Keep;

public class AWAccelerometer implements SensorEventListener {
	private SensorManager sensorManager;
	private Sensor sensor;
	private boolean enabled;

	float[] gravity = new float[3];
	float[] smoothedDelta = new float[3];
	float[] previousDelta = new float[3];
	float   amplitude = 0;
	
	float[] rawValues = new float[3];
	boolean valuesStored = false;

	int startTime;
	float filterFactor = 0.1f;
	
	@Keep	
	public AWAccelerometer() {
		try {
			sensorManager = (SensorManager) AWTools.getActivity().getSystemService(Context.SENSOR_SERVICE);
			sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		}
		catch (NullPointerException e) {}
		
	}
	
	@Keep	
	public int enable(boolean on) {
		int result = 0;
	
		if (on && !enabled) {
			if (!register()) {
				result = -1;
			}
			else {
				amplitude = 0;
				startTime = AWTools.elapsedTicks();
				enabled = true;
			}
		}
		else if (!on && enabled) {
			unregister();
			enabled = false;
			moving = false;
		}
		
		return result;
	}
	
	private boolean register() {
		return sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
	}
	
	private void unregister() {
		sensorManager.unregisterListener(this);
	}

	float filterComponent(float newDelta, float oldDelta, float rawDelta) {

	    	if (newDelta == 0 || newDelta * oldDelta < 0) {
			float sign = oldDelta < 0 ? -1 : 1;
			if ((sign) * (rawDelta) < sign * oldDelta) {    // keep the previous delta if it reaches further in its own direction
				newDelta = oldDelta;
			}
		}
		
		return newDelta;
	}

	@Keep	
	public float getAmplitude() {
		return amplitude;
	}
	
	@Keep
	public void getValues(float[] rawValues) {
		rawValues[0] = this.rawValues[0];
		rawValues[1] = this.rawValues[1];
		rawValues[2] = this.rawValues[2];
	}

	@Keep
	public boolean hasValues() {
		return valuesStored;
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
	   if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
				
		float x0 = event.values[0];
		float y0 = event.values[1];
		float z0 = event.values[2];
		
		rawValues[0] = x0;
		rawValues[1] = y0;
		rawValues[2] = z0;
		valuesStored = true;

		gravity[0] = (float)(filterFactor * x0 + gravity[0]*(1.0 - filterFactor));
		gravity[1] = (float)(filterFactor * y0 + gravity[1]*(1.0 - filterFactor));
		gravity[2] = (float)(filterFactor * z0 + gravity[2]*(1.0 - filterFactor));

		// Remove the gravity contribution with the high-pass filter.
		
		x0 = x0 - gravity[0];
		y0 = y0 - gravity[1];
		z0 = z0 - gravity[2];
		
		smoothedDelta[0] = filterComponent(x0, previousDelta[0], x0);
		smoothedDelta[1] = filterComponent(y0, previousDelta[1], y0);
		smoothedDelta[2] = filterComponent(z0, previousDelta[2], z0);
		
		previousDelta[0] = x0;
		previousDelta[1] = y0;
		previousDelta[2] = z0;
		
		// Compute the amplitude of the change vector.
		amplitude = (float) Math.sqrt((smoothedDelta[0])*(smoothedDelta[0]) + 
				(smoothedDelta[1])*(smoothedDelta[1]) + (smoothedDelta[2])*(smoothedDelta[2]));
		moving = (x0 != 0 && y0 != 0 && z0 != 0);

	    }
	}
	
	private boolean moving = false;
	public boolean isMoving()
	{
		return moving;
	}

}

/*
 * Checks the accelerometer test made at start, and the readings the accelerometer keeps.
 * UpsideDownGame asks for the test before onCreate, and once the startup init is queued, a sensor
 * reading decides what happens. Held upside down, it shows the recovery dialog and drops the
 * sensor; upright, it starts the engine. With no reading in time, it gives up and starts; on a
 * device that refuses the listener, the test is dropped at resume. The last test follows the raw
 * reading and the peak change the class derives.
 */
package com.drarolix.ctl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;

import com.drarolix.ctl.sensor.AWAccelerometer;
import com.drarolix.wordsearchcm.NDKMain;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

public class UpsideDownTest extends GameTestBase
{
   /** A game that asks for the upside-down recovery before onCreate. */
   public static class UpsideDownGame extends NDKMain
   {
      @Override
      protected void onCreate(Bundle savedInstanceState)
      {
         // Both flags are set before super.onCreate, so they are in place when the start runs.
         accelerometerWanted = true;
         recoveryMode = true;
         super.onCreate(savedInstanceState);
      }
   }

   private static SensorManager sensors()
   {
      return (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
   }

   private static Sensor accelerometer()
   {
      // The sensor is added to the manager's shadow before the game starts, so the game's listener
      // has a sensor to attach to.
      Sensor sensor = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
      shadowOf(sensors()).addSensor(sensor);
      return sensor;
   }

   private void hold(Sensor sensor, float x, float y, float z)
   {
      // Readings are sent only after the init is queued, because that is when the start waits on
      // the sensor.
      waitFor(() -> game.initQueued);
      shadowOf(sensors()).sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, new float[] {x, y, z}).build());
   }

   @Test
   public void upsideDownShowsTheRecoveryDialog()
   {
      Sensor sensor = accelerometer();
      start(UpsideDownGame.class);
      // A reading of -9.8 on y with zero on z counts as upside down: the dialog appears, the
      // sensor is dropped and startApp never runs.
      hold(sensor, 0, -9.8f, 0);
      assertEquals("Recovery mode!", shadowOf(latestAlert()).getTitle().toString());
      assertTrue(game.recoveryMode);
      assertNull(AWApplication.m_accelerometer);
      assertEquals(0, engineCount("startApp()"));
   }

   @Test
   public void uprightStartsTheGame()
   {
      Sensor sensor = accelerometer();
      start(UpsideDownGame.class);
      // A reading of -6.9 on y with 7 on z counts as upright, so the game leaves recovery mode and
      // starts.
      hold(sensor, 0, -6.9f, 7);
      waitForEngine("startApp() = 0");
      assertFalse(game.recoveryMode);
   }

   @Test
   public void noReadingWithinAHundredTicksGivesUpAndStarts()
   {
      accelerometer();
      start(UpsideDownGame.class);
      waitFor(() -> game.initQueued);
      long waited = System.currentTimeMillis();
      waitForEngine("startApp() = 0");
      // At least 500 ms must pass between the queued init and the engine start before the test
      // gives up on a reading.
      assertTrue(System.currentTimeMillis() - waited >= 500);
      assertFalse(game.accelerometerWanted);
      assertNull(AWApplication.m_accelerometer);
   }

   @Test
   public void noSensorDropsTheAccelerometerOnResume()
   {
      // A device without the sensor refuses the listener.
      shadowOf(sensors()).setForceListenersToFail(true);
      start(UpsideDownGame.class);
      // The refused listener leaves no accelerometer, clears both flags, and the game then starts
      // normally.
      assertNull(AWApplication.m_accelerometer);
      assertFalse(game.recoveryMode);
      assertFalse(game.accelerometerWanted);
      waitForEngine("startApp() = 0");
   }

   @Test
   public void accelerometerKeepsTheRawReadingAndThePeakChange()
   {
      Sensor sensor = accelerometer();
      start();
      AWAccelerometer accelerometer = new AWAccelerometer();
      // enable(true) returns 0 here, and no values exist until the first event arrives.
      assertEquals(0, accelerometer.enable(true));
      assertFalse(accelerometer.hasValues());
      shadowOf(sensors()).sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, new float[] {0, 0, 10}).build());
      assertTrue(accelerometer.hasValues());
      float[] values = new float[3];
      accelerometer.getValues(values);
      // getValues copies back the raw reading, with z still 10.
      assertEquals(10, values[2], 0);
      // gravity now 1: the change is 9, then 8.1; one that turns back (-1.71) keeps the further
      // one once, the next (-1.539) is followed.
      assertEquals(9, accelerometer.getAmplitude(), 0.001);
      shadowOf(sensors()).sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, new float[] {0, 0, 10}).build());
      assertEquals(8.1, accelerometer.getAmplitude(), 0.001);
      shadowOf(sensors()).sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, new float[] {0, 0, 0}).build());
      assertEquals(8.1, accelerometer.getAmplitude(), 0.001);
      shadowOf(sensors()).sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, new float[] {0, 0, 0}).build());
      assertEquals(1.539, accelerometer.getAmplitude(), 0.001);
      // With the last change at 1.539, the accelerometer does not report movement.
      assertFalse(accelerometer.isMoving());
      accelerometer.enable(false);
      // Disabling removes the listener from the sensor manager.
      assertFalse(shadowOf(sensors()).hasListener(accelerometer));
   }
}

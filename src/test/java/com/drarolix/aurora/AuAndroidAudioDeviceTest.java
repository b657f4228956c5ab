package com.drarolix.aurora;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.media.AudioTrack;

import com.drarolix.ctl.GameTestBase;

import org.junit.Test;
import org.robolectric.shadows.ShadowAudioTrack;


public class AuAndroidAudioDeviceTest extends GameTestBase
{
   @Test
   public void enabledDeviceRunsTheEngineAndWritesWhilePlaying()
   {
      start();
      AuAndroidAudioDevice device = game.audioDevice;
      assertSame(device, AuAndroidAudioDevice.g_device);
      device.start(44100, 2);
      assertEquals(2, device.audioTrack.getChannelCount());
      device.write();
      assertEquals(0, device.framesWritten);
      device.enable(true);
      waitForEngine("audioFunc(2048 samples)");
      device.write();
      assertEquals(1024, device.framesWritten);
      device.enable(false);
      assertEquals(AudioTrack.PLAYSTATE_PAUSED, device.audioTrack.getPlayState());
      device.write();
      assertEquals(1024, device.framesWritten);
      device.stop();
      assertNull(device.audioTrack);
   }

   @Test
   public void monoAndLargeBuffersAreConfigured()
   {
      start();
      AuAndroidAudioDevice device = new AuAndroidAudioDevice();
      device.start(22050, 1);
      assertEquals(1, device.audioTrack.getChannelCount());
      assertFalse(device.throttleWrites);
      ShadowAudioTrack.setMinBufferSize(32768);
      device.start(22050, 1);
      assertTrue(device.throttleWrites);
      device.stop();
   }
}

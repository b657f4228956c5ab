package com.drarolix.aurora;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.drarolix.ctl.GameTestBase;

import org.junit.Test;
import org.robolectric.shadows.ShadowAudioTrack;

import java.util.concurrent.CountDownLatch;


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

   @Test
   public void stopDoesNotDeadlockWithAWriteWaitingForTheLock() throws Exception
   {
      start();
      AuAndroidAudioDevice device = game.audioDevice;
      device.start(44100, 2);
      CountDownLatch checked = new CountDownLatch(1);
      CountDownLatch resume = new CountDownLatch(1);
      // The track holds the audio thread's write() between its unlocked check and the lock.
      device.audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, 44100, AudioFormat.CHANNEL_OUT_STEREO,
            AudioFormat.ENCODING_PCM_16BIT, 8192, AudioTrack.MODE_STREAM)
      {
         @Override
         public int getPlayState()
         {
            if (Thread.currentThread() == device.audioThread)
            {
               checked.countDown();
               try { resume.await(); } catch (InterruptedException e) { }
            }
            return PLAYSTATE_PLAYING;
         }
      };
      device.audioThread = new Thread(device::write);
      device.audioThread.start();
      checked.await();
      Thread stopping = new Thread(device::stop);
      stopping.start();
      while (stopping.getState() != Thread.State.WAITING)
         Thread.sleep(5);
      resume.countDown();
      stopping.join(5000);
      assertFalse(stopping.isAlive());
      assertNull(device.audioTrack);
   }
}

/*
 * Drives the game activity through pause, resume, stop and destroy, and checks what each step
 * releases or restarts: the engine timer, the audio track, the wake lock, the orientation lock,
 * the engine's onStop call and the battery receiver. Each test reads the engine's calls back by
 * name and waits for them, because they arrive from another thread.
 */
package com.drarolix.ctl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.AudioTrack;

import com.drarolix.ctl.util.AWTools;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

public class LifecycleTest extends GameTestBase
{
   @Test
   public void pauseStopsTheGameAndResumeRestartsTheTimer()
   {
      startEngine();
      game.audioDevice.start(22050, 2);
      // Focus is given first so that the track is playing, and the pause can be seen to move it to
      // paused.
      game.onWindowFocusChanged(true);
      assertEquals(AudioTrack.PLAYSTATE_PLAYING, game.audioDevice.audioTrack.getPlayState());
      // The wake lock and the kept orientation are set here so that the pause can be seen to drop
      // both: the lock is released and rotation is fixed to sensor portrait.
      AWTools.acquireWakeLock();
      AWApplication.setKeepOrientation(true);
      controller.pause();
      // The pause reaches the engine asynchronously, so the test waits for the logged power event
      // before it reads any state.
      waitForEngine("onPowerEvent(false)");
      assertNull(game.timer);
      assertEquals(AudioTrack.PLAYSTATE_PAUSED, game.audioDevice.audioTrack.getPlayState());
      assertFalse(game.getWakeLock().isHeld());
      assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, game.getRequestedOrientation());
      assertFalse(AWApplication.getKeepOrientation());
      // Regaining focus while paused must leave the audio paused; only resume restarts it.
      game.onWindowFocusChanged(true);
      assertEquals(AudioTrack.PLAYSTATE_PAUSED, game.audioDevice.audioTrack.getPlayState());
      controller.resume();
      assertNotNull(game.timer);
      // Resume brings back the startup interval of 5, not a value set while paused.
      assertEquals(5, game.timerInterval);
      assertEquals(AudioTrack.PLAYSTATE_PLAYING, game.audioDevice.audioTrack.getPlayState());
   }

   @Test
   public void destroySendsOneOnStopAndUnregistersTheBatteryReceiver()
   {
      startEngine();
      controller.pause().stop();
      // As on a device, the GL thread runs the queued onStop before the window goes.
      InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(game);
      waitForEngine("onStop()");
      // The extra 100 ms gives any second queued onStop time to arrive, so a count of one shows
      // there was no duplicate.
      Host.run(game, 100);
      assertEquals(1, engineCount("onStop()"));
      ShadowApplication application = shadowOf(RuntimeEnvironment.getApplication());
      assertFalse(application.hasReceiverForIntent(new Intent(Intent.ACTION_BATTERY_CHANGED)));
   }

   @Test
   public void destroyBeforeTheGameViewSendsNoOnStop()
   {
      controller = Host.launch(com.drarolix.wordsearchcm.NDKMain.class);
      game = controller.get();
      // Marking the game as exiting before the host runs leaves no game view, as the null check
      // below confirms.
      game.exiting = true;
      Host.run(game, 200);
      assertNull(game.gameView);
      controller.pause().stop().destroy();
      // With no game view, the whole pause, stop and destroy sequence sends no onStop to the
      // engine.
      assertEquals(0, engineCount("onStop()"));
   }
}

/*
 * Checks the state after a normal start: the loading view above the game view, the assets unpacked
 * for the screen size, audio, the timer interval, the battery level sent to the engine, a
 * fullscreen window and sensor-portrait orientation. A second test runs with a larger screen
 * qualifier and expects the larger asset set instead.
 */
package com.drarolix.ctl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.pm.ActivityInfo;
import android.view.WindowManager;

import org.junit.Test;
import org.robolectric.annotation.Config;

public class StartTest extends GameTestBase
{
   @Test
   public void startShowsLoadingScreenOverGameViewAndUnpacksAssets()
   {
      start();
      assertEquals(2, AWApplication.mainViewGroup.getChildCount());
      assertEquals(game.gameView, AWApplication.mainViewGroup.getChildAt(0));
      assertEquals(game.defaultView, AWApplication.mainViewGroup.getChildAt(1));
      assertEquals(java.util.Arrays.asList("bitmap", "Loading", ""), drawn(game.defaultView));
      assertTrue(dataFile("words.json").exists());
      assertTrue(dataFile("300BaseRes.pdb").exists());
      // The default screen gets only the 300 base set; the temporary cache and the pack file are
      // not unpacked for it.
      assertFalse(dataFile("480BaseRes.pdb").exists());
      assertFalse(dataFile("tmpcache.json").exists());
      assertFalse(dataFile("Pack17.json").exists());
      assertNotNull(game.audioDevice);
      assertEquals(5, game.timerInterval);
      assertTrue(engine().contains("setNativeBatteryInfo(" + Host.BATTERY_LEVEL + ")"));
      assertTrue((game.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
      assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, game.getRequestedOrientation());
   }

   @Test
   @Config(qualifiers = "w600dp-h1000dp")
   public void largerScreenGetsTheLargerAssets()
   {
      start();
      assertTrue(dataFile("480BaseRes.pdb").exists());
      assertTrue(dataFile("Pack17.json").exists());
      assertFalse(dataFile("300BaseRes.pdb").exists());
   }
}

/*
 * Checks the static calls the engine makes on the screen. They cover the loading message, removing
 * the loading view once a game view exists, and the engine timer. The timer's interval is set,
 * kept, cancelled or only recorded depending on the pause and exit state.
 */
package com.drarolix.ctl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;

import java.util.Arrays;
import java.util.Timer;

public class ScreenCallsTest extends GameTestBase
{
   @Test
   public void setMessageUpdatesTheLoadingScreen()
   {
      start();
      AWNDKDefaultView.sSetMessage("Unpacking", "2 of 3");
      // The loading view draws its bitmap first, then the two message lines in order.
      assertEquals(Arrays.asList("bitmap", "Unpacking", "2 of 3"), drawn(game.defaultView));
   }

   @Test
   public void removeDefaultViewShowsTheGameWithAdvertsAbove()
   {
      start();
      View advert = new View(game);
      advert.setTag("Advert View");
      AWApplication.mainViewGroup.addView(advert);
      // The loading view is brought to the front, so removal is tested with an advert beneath it;
      // afterwards the advert must sit above the game view, which takes focus.
      AWApplication.mainViewGroup.bringChildToFront(game.defaultView);
      game.gameView.queueEvent(AWApplication::removeDefaultView);
      waitFor(() -> game.defaultView == null);
      assertEquals(2, AWApplication.mainViewGroup.getChildCount());
      assertSame(advert, AWApplication.mainViewGroup.getChildAt(1));
      assertTrue(game.gameView.isFocused());
      // The trace lists each child by its index and the last index.
      assertTrue(logged("AWTRACE:J", " | [0/1] Advert View "));
      assertTrue(logged("AWTRACE:J", " | [1/1] Game View "));
      // A message sent after the loading view is gone must be ignored without failing.
      AWNDKDefaultView.sSetMessage("ignored", "");
   }

   @Test
   public void removeDefaultViewWaitsForTheGameView()
   {
      controller = Host.launch(com.drarolix.wordsearchcm.NDKMain.class);
      game = controller.get();
      // Before the game view is started, removal changes nothing and the loading view stays at
      // index 0.
      AWApplication.removeDefaultView();
      assertSame(game.defaultView, AWApplication.mainViewGroup.getChildAt(0));
   }

   @Test
   public void engineTimerSetsTheIntervalAndZeroCancels()
   {
      startEngine();
      Timer startupTimer = game.timer;
      AWApplication.staticSetTimer(10);
      assertEquals(10, game.timerInterval);
      // A new interval replaces the startup timer, while the same interval again keeps the current
      // timer object.
      assertNotSame(startupTimer, game.timer);
      Timer timer = game.timer;
      AWApplication.staticSetTimer(10);
      assertSame(timer, game.timer);
      // Zero cancels the timer and records an interval of zero.
      AWApplication.staticSetTimer(0);
      assertNull(game.timer);
      assertEquals(0, game.timerInterval);
   }

   @Test
   public void engineTimerIsOnlyRecordedWhilePausedOrExiting()
   {
      startEngine();
      controller.pause();
      // While paused, the interval is only stored; resume then brings back the startup value of 5.
      AWApplication.staticSetTimer(7);
      assertNull(game.timer);
      assertEquals(7, game.timerInterval);
      controller.resume();
      assertEquals(5, game.timerInterval);
      game.exiting = true;
      Timer timer = game.timer;
      // While exiting, the call leaves the timer alone and does not mark it as stopped.
      AWApplication.staticSetTimer(9);
      assertSame(timer, game.timer);
      assertFalse(game.timerStopped);
   }
}

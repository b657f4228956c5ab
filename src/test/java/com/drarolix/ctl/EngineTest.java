package com.drarolix.ctl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import org.junit.Test;

import java.util.List;

public class EngineTest extends GameTestBase
{
   @Test
   public void surfaceInitsOnceThenStartsAndTicks()
   {
      startEngine();
      waitFor(() -> engineCount("runTimer()") > 0);
      Host.run(game, 200);
      List<String> calls = engine();
      assertEquals(1, engineCount("init("));
      int init = calls.indexOf("init(320,470)");
      int startApp = calls.indexOf("startApp() = 0");
      assertTrue(init >= 0 && init < startApp);
      assertTrue(calls.indexOf("runTimer() call 1 = 0") > startApp);
   }

   @Test
   public void ticksFlushPendingTouchesFirst()
   {
      startEngine();
      game.gameView.new TouchListener().onTouch(MotionEvent.ACTION_MOVE, 5, 6, 0);
      waitForEngine("onTouchEvent(2,5,6,0)");
   }

   @Test
   public void noTickWorkOnceExiting()
   {
      startEngine();
      game.exiting = true;
      game.gameView.new TouchListener().onTouch(MotionEvent.ACTION_MOVE, 5, 6, 0);
      Host.run(game, 300);
      assertFalse(engine().contains("onTouchEvent(2,5,6,0)"));
   }

   @Test
   public void runTimerQuitSendsOneOnStopAndFinishes()
   {
      startEngine();
      EngineStatus.nextRunTimer(-11);
      waitFor(() -> game.isFinishing());
      waitForEngine("onStop()");
      controller.pause().stop().destroy();
      Host.run(game, 200);
      assertTrue(game.exiting);
      assertEquals(1, engineCount("onStop()"));
   }

   @Test
   public void expiredStartShowsTheExpiryAlert()
   {
      EngineStatus.nextStartApp(-15);
      start();
      assertEquals("This application is beta and has now expired", messageOf(latestAlert()));
      Host.run(game, 300);
      assertFalse(game.gameInitialised);
      assertEquals(0, engineCount("runTimer()"));
   }

   @Test
   public void failedStartGoesToOnError()
   {
      EngineStatus.nextStartApp(-3);
      start();
      assertTrue(messageOf(latestAlert()).endsWith("Error code -3."));
      assertFalse(game.gameInitialised);
   }
}

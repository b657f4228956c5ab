package com.drarolix.ctl;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Looper;
import android.view.View;

import com.drarolix.wordsearchcm.NDKMain;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

/**
 * Starts the game as the README's start does (Host's device part) and watches what reaches the
 * engine stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase
{
   protected ActivityController<? extends NDKMain> controller;
   protected AWApplication game;

   /** NDKMain through create, start, resume and visible, with its game view installed. */
   protected AWApplication start()
   {
      return start(NDKMain.class);
   }

   protected <T extends NDKMain> T start(Class<T> type)
   {
      ActivityController<T> launched = Host.launch(type);
      controller = launched;
      game = launched.get();
      waitFor(() -> game.gameView != null && game.timer != null);
      return launched.get();
   }

   /** start, then waits until startApp has succeeded. */
   protected AWApplication startEngine()
   {
      start();
      waitFor(() -> game.gameInitialised);
      return game;
   }

   @After
   public void stopTimers()
   {
      if (game != null)
      {
         game.exiting = true;
         game.setTimer(0);
      }
      AWApplication.setKeepOrientation(false);
      AWApplication.useDroidFix = false;
   }

   protected void waitFor(BooleanSupplier condition)
   {
      assertTrue("timed out", Host.until(game, condition));
   }

   protected void idle()
   {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
   }

   /** Everything the engine stand-in reported, in order. */
   protected static List<String> engine()
   {
      return ShadowLog.getLogsForTag("WordSearchCM").stream().map(item -> item.msg).collect(Collectors.toList());
   }

   protected void waitForEngine(String call)
   {
      waitFor(() -> engine().contains(call));
   }

   protected static long engineCount(String prefix)
   {
      return engine().stream().filter(msg -> msg.startsWith(prefix)).count();
   }

   protected static boolean logged(String tag, String text)
   {
      return ShadowLog.getLogsForTag(tag).stream().anyMatch(item -> item.msg.contains(text));
   }

   /** The latest alert, which AWTools shows from its own looper thread. */
   protected AlertDialog latestAlert()
   {
      waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
      return ShadowAlertDialog.getLatestAlertDialog();
   }

   protected String messageOf(AlertDialog dialog)
   {
      return shadowOf(dialog).getMessage().toString();
   }

   /** Clicks an alert's button and lets the main looper run what follows. */
   protected void click(AlertDialog dialog, int which)
   {
      dialog.getButton(which).performClick();
      Host.run(game, 100);
   }

   protected Intent nextStarted()
   {
      return shadowOf(game).getNextStartedActivity();
   }

   protected File dataFile(String name)
   {
      return new File(game.getFilesDir(), name);
   }

   protected static String read(File file) throws Exception
   {
      return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
   }

   /** What a view draws: its texts, and "bitmap" for each picture. */
   protected static List<String> drawn(View view)
   {
      final List<String> drawn = new ArrayList<>();
      view.draw(new Canvas()
      {
         @Override
         public void drawText(String text, float x, float y, Paint paint)
         {
            drawn.add(text);
         }

         @Override
         public void drawBitmap(Bitmap bitmap, Rect src, Rect dst, Paint paint)
         {
            drawn.add("bitmap");
         }

         @Override
         public void drawBitmap(Bitmap bitmap, Rect src, RectF dst, Paint paint)
         {
            drawn.add("bitmap");
         }

         @Override
         public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint)
         {
            drawn.add("bitmap");
         }
      });
      return drawn;
   }
}

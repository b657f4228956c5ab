/*
 * Exercises the renderer between the GL callbacks and the engine. It covers buffer swaps that
 * request a paint, frames skipped while resumed or exiting, and surface changes that re-run GL
 * setup but power on only after a resume. It also covers resizes that need rotation to be allowed,
 * an orientation lock for one GPU, and the UI-thread hop of setScaledView. The log is cleared
 * before each checked step, so engine() shows only the calls made after it.
 */
package com.drarolix.ctl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

public class RenderTest extends GameTestBase
{
   @Test
   public void swapBuffersRequestsAFrameThatPaints()
   {
      startEngine();
      Host.run(game, 100);
      ShadowLog.clear();
      // A swap only marks a render as pending; the paint comes later through the engine, and the
      // flag is cleared once it has run.
      AWRenderer.eglSwapBuffers();
      assertTrue(game.renderPending);
      waitForEngine("onPaint()");
      assertFalse(game.renderPending);
   }

   @Test
   public void noPaintWhileExitingOrResumed()
   {
      startEngine();
      Host.run(game, 100);
      ShadowLog.clear();
      // A frame drawn while resumed, or while exiting, does not paint; only the third frame, with
      // both flags false, reaches onPaint.
      game.resumed = true;
      AWRenderer.instance.onDrawFrame(Host.gl("any"));
      game.resumed = false;
      game.exiting = true;
      AWRenderer.instance.onDrawFrame(Host.gl("any"));
      assertFalse(engine().contains("onPaint()"));
      game.exiting = false;
      AWRenderer.instance.onDrawFrame(Host.gl("any"));
      assertTrue(engine().contains("onPaint()"));
   }

   @Test
   public void recreatedSurfaceReinitialisesGlAndPowersOnOnlyAfterResume()
   {
      startEngine();
      Host.run(game, 100);
      ShadowLog.clear();
      // A recreated surface re-runs glInit, but with resumed false it sends no power event.
      AWRenderer.instance.onViewSizeChanged(true);
      waitForEngine("glInit()");
      Host.run(game, 100);
      assertFalse(engine().contains("onPowerEvent(true)"));
      ShadowLog.clear();
      game.resumed = true;
      // After a resume, the same call runs glInit before powering on and clears resumed, so
      // power-on happens once per resume.
      AWRenderer.instance.onViewSizeChanged(true);
      waitForEngine("onPowerEvent(true)");
      List<String> calls = engine();
      assertTrue(calls.indexOf("glInit()") < calls.indexOf("onPowerEvent(true)"));
      assertFalse(game.resumed);
   }

   @Test
   public void sameSizeReinitialisesGlThenPowersOnOnlyAfterResume()
   {
      startEngine();
      Host.run(game, 100);
      ShadowLog.clear();
      // An unchanged surface skips glInit until a resume is pending; then it reinitialises first
      // and powers on after.
      AWRenderer.instance.onViewSizeChanged(false);
      Host.run(game, 200);
      assertFalse(engine().contains("glInit()"));
      game.resumed = true;
      AWRenderer.instance.onViewSizeChanged(false);
      waitForEngine("onPowerEvent(true)");
      List<String> calls = engine();
      assertTrue(calls.indexOf("glInit()") >= 0 && calls.indexOf("glInit()") < calls.indexOf("onPowerEvent(true)"));
   }

   @Test
   public void newSizeResizesOnlyWhileRotationIsAllowed()
   {
      startEngine();
      // With rotation not allowed, the new layout is not passed on as a resize, and the renderer's
      // previous width still reads 320.
      game.gameView.layout(0, 0, 470, 320);
      Host.run(game, 200);
      assertEquals(0, engineCount("resize("));
      assertEquals(320, AWRenderer.instance.previousWidth);
      // Once rotation is allowed, the 480 by 320 layout reaches the engine and becomes the stored
      // width.
      AWApplication.setKeepOrientation(true);
      game.gameView.layout(0, 0, 480, 320);
      waitForEngine("resize(480,320)");
      assertEquals(480, AWRenderer.instance.previousWidth);
   }

   @Test
   public void powerVrSgx530LocksTheCurrentOrientation()
   {
      startEngine();
      AWApplication.setKeepOrientation(true);
      AWRenderer.instance.onSurfaceCreated(Host.gl("Robolectric host"), null);
      assertFalse(AWApplication.useDroidFix);
      // Only this renderer string sets useDroidFix. The flag clears the kept orientation and fixes
      // plain portrait.
      AWRenderer.instance.onSurfaceCreated(Host.gl("PowerVR SGX 530"), null);
      assertTrue(AWApplication.useDroidFix);
      assertFalse(AWApplication.getKeepOrientation());
      assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, game.getRequestedOrientation());
      // A configuration change puts portrait back even after the request was set to unspecified.
      game.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
      game.onConfigurationChanged(new Configuration(game.getResources().getConfiguration()));
      assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, game.getRequestedOrientation());
   }

   @Test
   public void setScaledViewRunsOnTheUiThread()
   {
      start();
      // The call is queued on the GL thread. The test waits for the holder trace line, then checks
      // that the call was traced with its arguments.
      game.gameView.queueEvent(() -> AWNDKLib.setScaledView(160, 235));
      waitFor(() -> logged("AWTRACE:J", "holder="));
      assertTrue(logged("AWTRACE:J", "setScaledView(160,235)"));
   }
}

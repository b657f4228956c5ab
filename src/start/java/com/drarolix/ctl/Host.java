package com.drarolix.ctl;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.drarolix.wordsearchcm.NDKMain;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import javax.microedition.khronos.opengles.GL10;

/**
 * The start: runs NDKMain in Robolectric (the host) and does the device's part that Robolectric
 * lacks: the sticky battery broadcast, the GL surface on the game view's renderer, frames while a
 * render is requested, and the main looper with its clock. It prints the trace log and saves a PNG
 * of the window. The tests use the same device part.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Host
{
   public static final int BATTERY_LEVEL = 77;
   private static final String GL_RENDERER = "Robolectric host";
   private static AWRenderer surfaceCreatedFor;

   public static void main(String[] args)
   {
      Result result = new JUnitCore().run(Host.class);
      for (Failure failure : result.getFailures())
         System.out.println(failure.getTrace());
      System.exit(result.wasSuccessful() ? 0 : 1);
   }

   @Test
   public void start() throws Exception
   {
      ActivityController<NDKMain> controller = launch(NDKMain.class);
      run(controller.get(), 3000);
      View window = controller.get().getWindow().getDecorView();
      Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
      window.draw(new Canvas(bitmap));
      String png = System.getProperty("host.png", "start.png");
      try (FileOutputStream out = new FileOutputStream(png))
      {
         bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
      }
      for (ShadowLog.LogItem item : ShadowLog.getLogs())
         if (item.tag.startsWith("AWTRACE") || item.tag.equals("WordSearchCM"))
            System.out.println(item.tag + ": " + item.msg);
      System.out.println("window saved as " + png);
   }

   /**
    * The device's battery broadcast, then NDKMain through create, start, resume and visible.
    */
   public static <T extends NDKMain> ActivityController<T> launch(Class<T> game)
   {
      RuntimeEnvironment.getApplication().sendStickyBroadcast(
            new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", BATTERY_LEVEL));
      return Robolectric.buildActivity(game).create().start().resume().visible();
   }

   /**
    * Keeps the main looper and its clock running for the given time, creates the GL surface once
    * the game view has its size, and draws a frame whenever one is requested.
    */
   public static void run(AWApplication app, long millis)
   {
      long end = System.currentTimeMillis() + millis;
      while (System.currentTimeMillis() < end)
         step(app);
   }

   /**
    * Runs as run does until the condition holds; false when it still fails after ten seconds.
    */
   public static boolean until(AWApplication app, BooleanSupplier condition)
   {
      long end = System.currentTimeMillis() + 10000;
      while (!condition.getAsBoolean())
      {
         if (System.currentTimeMillis() > end)
            return false;
         step(app);
      }
      return true;
   }

   static void step(final AWApplication app)
   {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
      final AWNDKView view = app.gameView;
      if (view != null && view.getWidth() > 0)
      {
         final AWRenderer renderer = AWRenderer.instance;
         if (surfaceCreatedFor != renderer)
         {
            surfaceCreatedFor = renderer;
            view.queueEvent(new Runnable()
            {
               @Override
               public void run()
               {
                  renderer.onSurfaceCreated(gl(GL_RENDERER), null);
                  renderer.onSurfaceChanged(gl(GL_RENDERER), view.getWidth(), view.getHeight());
               }
            });
         }
         else if (app.renderPending)
         {
            view.queueEvent(new Runnable()
            {
               @Override
               public void run()
               {
                  if (app.renderPending)
                     renderer.onDrawFrame(gl(GL_RENDERER));
               }
            });
         }
      }
      try
      {
         Thread.sleep(5);
      }
      catch (InterruptedException e)
      {
         Thread.currentThread().interrupt();
      }
   }

   /**
    * A GL10 that answers glGetString with the given renderer, OpenGL ES 1.1 and two extensions.
    */
   public static GL10 gl(final String renderer)
   {
      return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class},
            (proxy, method, args) -> {
               if (!method.getName().equals("glGetString"))
                  return null;
               switch ((Integer) args[0])
               {
                  case GL10.GL_RENDERER:
                     return renderer;
                  case GL10.GL_VERSION:
                     return "OpenGL ES-CM 1.1";
                  default:
                     return "GL_OES_draw_texture GL_OES_point_sprite";
               }
            });
   }
}

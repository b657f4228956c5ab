package com.drarolix.ctl;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.opengl.GLSurfaceView;

import com.drarolix.ctl.util.AWTools;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import proguard.annotation.Keep;

/**
 * This renderer drives the native library's initialisation, resizing and painting of the game view.
 */
@Keep
public class AWRenderer implements GLSurfaceView.Renderer
{
   AWNDKView view;
   boolean initialised = false;
   public int previousWidth = 0, previousHeight = 0;
   /**
    * The most recently constructed renderer. eglSwapBuffers needs one to exist.
    */
   static AWRenderer instance;

   /**
    * Create the renderer object and store the view as we'll need it later.
    *
    * @param _view the AWNDKView to be rendered
    */
   public AWRenderer(AWNDKView _view)
   {
      view = _view;
      instance = this;
   }

   /**
    * This method is called whenever we need to paint the view and does this by telling the native library
    * to paint.
    *
    * @param _gl the GL10 object to be drawn.
    */
   @Override
   public void onDrawFrame(GL10 _gl)
   {
      // Painting is skipped while exiting or while a resume is still pending. The queued GL
      // runnables clear resumed after glInit or the power event.
      if (!((AWApplication) AWTools.getActivity()).exiting)
      {
         if (!((AWApplication) AWTools.getActivity()).resumed)
         {
            synchronized (view)
            {
               AWNDKLib.onPaint();
               ((AWApplication) AWTools.getActivity()).renderPending = false;
            }
         }
      }
   }

   /**
    * This only logs the current view size; size changes are handled in onViewSizeChanged.
    *
    * @param unused the GL10 object (not used)
    * @param _w     the new surface width in pixels (not used)
    * @param _h     the new surface height in pixels (not used)
    */
   @Override
   public void onSurfaceChanged(GL10 unused, int _w, int _h)
   {
      // The view's own size is logged, not the size passed in by GL.
      int w = view.getWidth();
      int h = view.getHeight();
      AWTools.trace(1, "AWRenderer.onSurfaceChanged(" + w + "," + h + ") enters" + " : m_initialised" + (((AWApplication) AWTools.getActivity()).gameInitialised ? "true" : "false") + " : previous size(" + previousWidth + "," + previousHeight + ")" + " : rotation allowed " + (AWApplication.getKeepOrientation() ? "true" : "false"));
   }

   /**
    * Called with true once the surface is created, and with false on view size changes. The
    * branches are: first init, surface recreated, same size (resume only), and size change while
    * rotation is allowed. A size change while rotation is locked does nothing and keeps the
    * previous size.
    */
   public void onViewSizeChanged(boolean _surfaceCreated)
   {
      if (!initialised)
      {
         // Until onSurfaceCreated runs there is no GL thread state to initialise.
         AWTools.trace(1, "AWRenderer.onViewSizeChanged: skipping as renderer hasn't been created yet");
         return;
      }
      int _w = view.getWidth();
      int _h = view.getHeight();
      AWTools.trace(1, "AWRenderer.onViewSizeChanged(" + _w + "," + _h + ") enters" + " : m_initialised " + (((AWApplication) AWTools.getActivity()).gameInitialised ? "true" : "false") + " : m_resume " + ((AWApplication) AWTools.getActivity()).resumed + " : previous size(" + previousWidth + "," + previousHeight + ")" + " : rotation allowed " + (AWApplication.getKeepOrientation() ? "true" : "false"));

      if (!((AWApplication) AWTools.getActivity()).gameInitialised)
      {
         // the very first time
         previousWidth = _w;
         previousHeight = _h;
         view.queueEvent(new Runnable()
         {
            @Override
            public void run()
            {
               AWTools.trace(1, "AWRenderer.onViewSizeChanged AWNDKLib.init");
               // The queued runnables read previousWidth/Height when they run on the GL thread,
               // not when they are queued.
               AWNDKLib.init(previousWidth, previousHeight);
               ((AWApplication) AWTools.getActivity()).resumed = false;
               eglSwapBuffers();
               AWTools.trace(8, "AWRenderer.onViewSizeChanged AWNDKLib.init resume = false");
            }
         });
         ((AWApplication) AWTools.getActivity()).initQueued = true;
      }
      else if (_surfaceCreated)
      {
         // the surface has just been created
         previousWidth = _w;
         previousHeight = _h;
         view.queueEvent(new Runnable()
         {
            @Override
            public void run()
            {
               AWTools.trace(1, "AWRenderer.onViewSizeChanged AWNDKLib.resize (being created)");
               AWNDKLib.glInit();
               // The power event is sent only if this surface creation follows a resume.
               if (((AWApplication) AWTools.getActivity()).resumed)
                  AWNDKLib.onPowerEvent(true);
               ((AWApplication) AWTools.getActivity()).resumed = false;
               eglSwapBuffers();
               AWTools.trace(8, "AWRenderer.onViewSizeChanged AWNDKLib.resize resume = false");
            }
         });
      }
      else if ((_w == previousWidth) && (_h == previousHeight))
      {
         // same size: only reinitialise GL when resuming
         if (((AWApplication) AWTools.getActivity()).resumed)
         {
            view.queueEvent(new Runnable()
            {
               @Override
               public void run()
               {
                  AWTools.trace(1, "AWRenderer.onViewSizeChanged AWNDKLib.glInit");
                  AWNDKLib.glInit();
                  ((AWApplication) AWTools.getActivity()).resumed = false;
                  eglSwapBuffers();
                  AWTools.trace(8, "AWRenderer.onViewSizeChanged AWNDKLib.glInit resume = false");
               }
            });
            // After resuming, free rotation is restored if it was allowed at start-up.
            if (AWApplication.getInitialKeepOrientation())
            {
               AWApplication.setKeepOrientation(true);
               AWTools.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            }
            // This is queued separately and runs after the glInit runnable above, in queue order.
            view.queueEvent(new Runnable()
            {
               @Override
               public void run()
               {
                  AWNDKLib.onPowerEvent(true);
                  ((AWApplication) AWTools.getActivity()).resumed = false;
                  eglSwapBuffers();
                  AWTools.trace(8, "AWRenderer.onViewSizeChanged onPowerEvent resume = false");
               }
            });
         }
         else
            AWTools.trace(1, "AWRenderer.onViewSizeChanged: ignoring");
      }
      else if (AWApplication.getKeepOrientation() && (_w != previousWidth || _h != previousHeight))
      {
         // the size changed while rotation is allowed, so resize the game
         previousWidth = _w;
         previousHeight = _h;
         view.queueEvent(new Runnable()
         {
            @Override
            public void run()
            {
               AWTools.trace(1, "AWRenderer.onViewSizeChanged AWNDKLib.resize");
               AWNDKLib.resize(previousWidth, previousHeight);
               ((AWApplication) AWTools.getActivity()).resumed = false;
               eglSwapBuffers();
               AWTools.trace(8, "AWRenderer.onViewSizeChanged AWNDKLib.resize resume = false");
            }
         });
      }
      AWTools.trace(1, "AWRenderer.onViewSizeChanged(" + _w + "," + _h + ") exits");
   }

   /**
    * This method is invoked when the surface is created and is an opportunity to do any EGL set up.
    *
    * @param _gl     the GL10 context
    * @param _config describes the EGL configuration. Not used at present
    */
   @Override
   public void onSurfaceCreated(GL10 _gl, EGLConfig _config)
   {
      AWTools.trace(1, "AWRenderer.onSurfaceCreated() enters");
      // The list is padded with spaces so a lookup like " name " matches a whole extension, not a
      // prefix of a longer one.
      String extensions = " " + _gl.glGetString(GL10.GL_EXTENSIONS) + " ";
      String glVersion = _gl.glGetString(GL10.GL_VERSION);
      String glRenderer = _gl.glGetString(GL10.GL_RENDERER);
      boolean aFewHacks = false;
      if (glRenderer.contains("PixelFlinger"))
      {
         // this is the emulator
         aFewHacks = true;
      }
      if (glVersion.contains(" 1.0"))
      {
         // this is the older type of device
         aFewHacks = true;
      }
      if (!extensions.contains(" GL_OES_draw_texture ") || !aFewHacks)
      {
         // no adjustments are made here at present
      }
      AWTools.trace(1, "GL INFO:: version=" + glVersion + " renderer=" + glRenderer + " supports point sprites=" + extensions.contains(" GL_OES_point_sprite "));
      // With rotation allowed on a PowerVR SGX 530, the current orientation is locked and rotation
      // is disabled. Orientations other than portrait or landscape leave droidFixOrientation
      // unchanged.
      if (AWApplication.getKeepOrientation() && glRenderer.contains("PowerVR SGX 530"))
      {
         AWTools.trace(1, "fix for Droid");
         int deviceOrientation = AWTools.getActivity().getResources().getConfiguration().orientation;
         switch (deviceOrientation)
         {
            case Configuration.ORIENTATION_PORTRAIT:
               AWApplication.droidFixOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
               AWTools.trace(1, "Set Droid Fix : portrait " + AWApplication.droidFixOrientation);
               break;
            case Configuration.ORIENTATION_LANDSCAPE:
               AWApplication.droidFixOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
               AWTools.trace(1, "Set Droid Fix : landscape " + AWApplication.droidFixOrientation);
               break;
         }

         AWApplication.setKeepOrientation(false);
         AWApplication.useDroidFix = true;

         if (AWApplication.droidFixOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
            AWTools.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
         else if (AWApplication.droidFixOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
            AWTools.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

      }
      // Must be set before onViewSizeChanged, which returns early otherwise.
      initialised = true;
      onViewSizeChanged(true);
      AWTools.trace(1, "AWRenderer.onSurfaceCreated() exits");
   }

   @Keep
   static public void eglSwapBuffers()
   {
      ((AWApplication) AWTools.getActivity()).renderPending = true;
      // renderPending stays true until onDrawFrame has painted. In render-when-dirty mode, this
      // request is what triggers a frame.
      instance.view.requestRender();
   }
}

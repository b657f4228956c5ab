/*
 * On any message, creates the game view if none exists, adds it to the root layout with the
 * loading view kept in front, resets the loading message and restarts the application's timer.
 * Once the application is exiting, messages are ignored. The no-argument Handler constructor binds
 * it to the looper of the thread that builds it, so this view work runs on that thread.
 */
package com.drarolix.ctl;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.drarolix.ctl.util.AWTools;

class StartupHandler extends Handler
{
   AWApplication application;
   View rootView;

   public StartupHandler(AWApplication _application, View _rootView)
   {
      rootView = _rootView;
      application = _application;
   }

   @Override
   public void handleMessage(Message msg)
   {
      if (application.exiting)
      {
         AWTools.trace(1, "AWStartupHandler don't try to start when we have already set quitRequested");
         return;
      }
      else
      {
         AWTools.trace(7, "AWStartupHandler Thread name" + Thread.currentThread().getName() + " id = " + Thread.currentThread().getId());
         // The view is created only once; later messages reuse the same instance.
         if (application.gameView == null)
         {
            application.gameView = new AWNDKView(application.getApplication());
            application.gameView.setContentDescription("Game View");
            application.gameView.setTag("Game View");
         }

         // Matching the parent in both directions makes the game view fill the root, and the
         // default view is then raised so the loading screen stays on top of it.
         LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
         application.gameView.setLayoutParams(params);

         ((ViewGroup) rootView).addView(application.gameView);

         ((ViewGroup) rootView).bringChildToFront(application.defaultView);

         application.defaultView.setMessage("Loading", "");  // reset the loading message
         // Any earlier timer is cancelled and dropped before setTimer(5) sets a new one.
         if (application.timer != null)
         {
            application.timer.cancel();
            application.timer = null;
         }
         application.setTimer(5);
      }
      AWTools.trace(7, "added AWNDKView");
   }
}

package com.drarolix.ctl;

import android.view.View;

import com.drarolix.aurora.AuAndroidAudioDevice;
import com.drarolix.ctl.util.AWTools;

import java.util.TimerTask;

/**
 * Runs on a Timer thread. UI work is handed off through runOnUiThread or the startupHandler.
 */
class StartupTask extends TimerTask
{
   View rootView;
   AWApplication application;

   public StartupTask(AWApplication _application, View _rootView)
   {
      application = _application;
      rootView = _rootView;
   }

   @Override
   public void run()
   {
      if (!application.isDeviceReady())
      {
         // unpack the assets when the device is not yet ready
         AWTools.unpackAllAssets();
      }

      if (application.audioDevice == null)
         application.audioDevice = new AuAndroidAudioDevice();

      // A matched save flag switches to recovery mode, turns the accelerometer off and shows
      // dialog 6 on the UI thread.
      if (application.saveFlagMatched)
      {
         application.recoveryMode = true;
         application.accelerometerWanted = false;
         application.runOnUiThread(new Runnable()
         {
            @Override
            public void run()
            {
               application.showDialog(6);
            }
         });
      }

      if (!application.exiting)
      {
         // Hands view set-up to the startupHandler, unless exiting.
         application.startupHandler.sendEmptyMessage(0);
      }
   }
}

/*
 * Declares the native entry points into the game library and adds static helpers, marked @Keep so
 * ProGuard keeps them, that return storage paths and set the game surface size. Each helper
 * reaches the current activity through AWTools.getActivity(), so an activity must be set before
 * any of them is called.
 */
package com.drarolix.ctl;

import android.os.Environment;
import android.view.SurfaceHolder;

import com.drarolix.ctl.util.AWTools;

import java.io.File;

import proguard.annotation.Keep;

public class AWNDKLib
{
   /**
    * Read only by getExternalDataPath; while it is false, that method returns the internal files
    * path whatever the storage state.
    */
   static public boolean useExternalStorage = false;

   static public native void init(int w, int h);

   static public native int runTimer();

   static public native int startApp();

   static public native void onPaint();

   static public native void onNativeUIEvent(boolean retry);

   static public native void onTouchEvent(int action, int x, int y, int pointerId);

   static public native void onKeyEvent(char key);

   static public native void resize(int w, int h);

   static public native void onPowerEvent(boolean start);

   static public native void glInit();

   static public native void onStop();

   @Keep
   static public String getDataPath()
   {
      return AWTools.getActivity().getFilesDir().getAbsolutePath();
   }

   @Keep
   static public String getCachePath()
   {
      return AWTools.getActivity().getCacheDir().getAbsolutePath();
   }

   @Keep
   static public String getExternalDataPath()
   {
      String state = Environment.getExternalStorageState();
      String result = getDataPath(); // use app data by default
      // Both tests must pass. With the flag true but storage in any state other than
      // MEDIA_MOUNTED, the internal path from getDataPath is kept. The external path is built as
      // Android/data/<package>/files under the storage root and is not created here.
      if (useExternalStorage && state.equals(Environment.MEDIA_MOUNTED))
      {
         // use the app's files folder on external storage
         File externalStorage = Environment.getExternalStorageDirectory();
         String packageName = AWTools.getActivity().getPackageName();
         File externalFilesDir = new File(externalStorage.getAbsolutePath() + File.separatorChar + "Android" + File.separatorChar + "data" + File.separatorChar + packageName + File.separatorChar + "files");
         result = externalFilesDir.getAbsolutePath();
      }
      return result;
   }

   @Keep
   static public String getPublicDownloadPath()
   {
      String packageName = AWTools.getActivity().getPackageName();

      File externalStorage = Environment.getExternalStorageDirectory();

      File downloadDir = new File(externalStorage.getAbsolutePath() + File.separatorChar + "Download" + File.separatorChar + packageName + File.separatorChar + "files");
      // mkdirs creates any missing directories along Download/<package>/files under the external
      // storage root.
      downloadDir.mkdirs();
      AWTools.trace(1, "getPublicDownloadPath = " + downloadDir.getAbsolutePath());
      return downloadDir.getAbsolutePath();
   }

   @Keep
   static public void setScaledView(final int width, final int height)
   {
      // The holder is changed on the UI thread, so this method returns before the new size takes
      // effect.
      AWTools.getActivity().runOnUiThread(new Runnable()
      {
         @Override
         public void run()
         {
            AWTools.trace(7, "setScaledView(" + width + "," + height + ")");
            AWNDKView view = (AWNDKView) ((AWApplication) AWTools.getActivity()).getGameView();
            AWTools.trace(7, "view=" + view);
            SurfaceHolder holder = view.getHolder();
            AWTools.trace(7, "holder=" + holder);
            // A fixed size makes the surface buffer exactly width by height pixels whatever the
            // view's layout size, so the buffer is scaled to fill the view.
            holder.setFixedSize(width, height);
         }
      });
   }
}

package com.drarolix.ctl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.provider.Settings;

import com.drarolix.ctl.util.AWTools;
import com.drarolix.ctl.util.BytePair;

import org.junit.Test;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;

public class DeviceFactsTest extends GameTestBase
{
   @Test
   public void deviceAndAppFacts()
   {
      start();
      ShadowBuild.setModel("Nexus 5");
      assertEquals("Nexus 5", AWTools.GetDeviceModel());
      ShadowBuild.setModel("sdk");
      assertEquals("Android Simulator", AWTools.GetDeviceModel());
      Settings.Secure.putString(game.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2");
      assertEquals("a1b2", AWTools.getDeviceUniqueID());
      Settings.Secure.putString(game.getContentResolver(), Settings.Secure.ANDROID_ID, null);
      assertEquals("Android Device", AWTools.getDeviceUniqueID());
      assertEquals(160, AWTools.getDisplayDensity());
      assertEquals("1.2", AWTools.getApplicationVersion());
      assertEquals(12, AWTools.getApplicationVersionNumber());
      assertEquals(java.util.Locale.getDefault().toString(), AWTools.getSystemLanguage());
      // 10 ms ticks since 2008, kept to 31 bits.
      long ticks = ((System.currentTimeMillis() - 1199145600000L) / 10) & 0x7fffffffL;
      assertTrue(Math.abs(AWTools.elapsedTicks() - ticks) < 100);
   }

   @Test
   public void batteryLevelReachesTheEngineAndItsQueries()
   {
      start();
      assertEquals(Host.BATTERY_LEVEL, AWTools.getRemainingBatteryPercent());
      AWTools.setBatteryInfo(15);
      waitForEngine("setNativeBatteryInfo(15)");
      BytePair status = new BytePair();
      status.major = 9;
      AWTools.getBatteryStatus(status);
      assertEquals(0, status.major);
      assertEquals(15, status.minor);
   }

   private void network(int type, boolean connected)
   {
      ConnectivityManager manager = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
      NetworkInfo info = ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED
            : NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
      shadowOf(manager).setNetworkInfo(type, info);
      if (connected)
         shadowOf(manager).setActiveNetworkInfo(info);
   }

   @Test
   public void networkTypeIsWifiThenMobileThenNone()
   {
      start();
      network(ConnectivityManager.TYPE_WIFI, false);
      network(ConnectivityManager.TYPE_MOBILE, true);
      assertTrue(AWTools.isNetworkAvailable());
      assertEquals(1, AWTools.getNetworkType());
      network(ConnectivityManager.TYPE_WIFI, true);
      assertEquals(2, AWTools.getNetworkType());
      network(ConnectivityManager.TYPE_WIFI, false);
      network(ConnectivityManager.TYPE_MOBILE, false);
      shadowOf((ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
      assertEquals(0, AWTools.getNetworkType());
      assertFalse(AWTools.isNetworkAvailable());
   }

   @Test
   public void pathsForTheEngine()
   {
      start();
      assertEquals(game.getFilesDir().getAbsolutePath(), AWNDKLib.getDataPath());
      assertEquals(game.getCacheDir().getAbsolutePath(), AWNDKLib.getCachePath());
      ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
      assertEquals(AWNDKLib.getDataPath(), AWNDKLib.getExternalDataPath());
      String external = Environment.getExternalStorageDirectory().getAbsolutePath();
      AWNDKLib.useExternalStorage = true;
      try
      {
         assertEquals(external + "/Android/data/com.drarolix.wordsearchcm/files", AWNDKLib.getExternalDataPath());
         ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
         assertEquals(AWNDKLib.getDataPath(), AWNDKLib.getExternalDataPath());
      }
      finally
      {
         AWNDKLib.useExternalStorage = false;
      }
      String download = AWNDKLib.getPublicDownloadPath();
      assertEquals(external + "/Download/com.drarolix.wordsearchcm/files", download);
      assertTrue(new File(download).isDirectory());
   }
}

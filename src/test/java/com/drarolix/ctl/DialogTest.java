package com.drarolix.ctl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

import com.drarolix.ctl.util.AWTools;
import com.drarolix.ctl.util.AWWebViewActivity;
import com.drarolix.ctl.util.StatusCode;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

public class DialogTest extends GameTestBase
{
   private AlertDialog show(int id)
   {
      game.showDialog(id);
      return latestAlert();
   }

   @Test
   public void exitDialogYesStopsTheEngineOnceAndFinishes()
   {
      startEngine();
      AWTools.showExitDialog();
      AlertDialog dialog = latestAlert();
      assertEquals("Are you sure you want to exit Word Search?", messageOf(dialog));
      click(dialog, DialogInterface.BUTTON_POSITIVE);
      assertTrue(game.isFinishing());
      controller.pause().stop().destroy();
      Host.run(game, 200);
      assertEquals(1, engineCount("onStop()"));
   }

   @Test
   public void exitDialogNoAndConsentYesKeepPlaying()
   {
      start();
      click(show(8), DialogInterface.BUTTON_NEGATIVE);
      click(show(9), DialogInterface.BUTTON_POSITIVE);
      click(show(3), DialogInterface.BUTTON_NEUTRAL);
      assertFalse(game.isFinishing());
      assertFalse(game.exiting);
   }

   @Test
   public void consentRefusedStopsTheEngineAndFinishes()
   {
      start();
      click(show(9), DialogInterface.BUTTON_NEGATIVE);
      assertTrue(game.exiting);
      assertTrue(game.isFinishing());
      assertTrue(engine().contains("onStop()"));
   }

   private void assertStorePageThenFinish(int id, int which)
   {
      start();
      click(show(id), which);
      Intent intent = nextStarted();
      assertEquals(Intent.ACTION_VIEW, intent.getAction());
      assertEquals("http://market.android.com/details?id=com.drarolix.wordsearchcm", intent.getDataString());
      assertTrue(game.isFinishing());
   }

   @Test
   public void noLicenceBuyOpensTheStorePage()
   {
      assertStorePageThenFinish(5, DialogInterface.BUTTON_POSITIVE);
   }

   @Test
   public void unreachableLicenceBuyOpensTheStorePage()
   {
      assertStorePageThenFinish(4, DialogInterface.BUTTON_NEGATIVE);
   }

   @Test
   public void noLicenceContactOpensTheContactForm()
   {
      start();
      click(show(5), DialogInterface.BUTTON_NEGATIVE);
      assertTrue(game.isFinishing());
      assertEquals(AWWebViewActivity.class.getName(), nextStarted().getComponent().getClassName());
   }

   @Test
   public void unreachableLicenceOpensTheWirelessSettings()
   {
      start();
      click(show(4), DialogInterface.BUTTON_POSITIVE);
      assertTrue(game.isFinishing());
      assertEquals(Settings.ACTION_WIRELESS_SETTINGS, nextStarted().getAction());
   }

   @Test
   public void unknownDialogIsLeftToThePlatform()
   {
      start();
      assertFalse(game.showDialog(42, null));
   }

   @Test
   public void unsupportedScreenNamesItsSizeAndReachesAnalytics()
   {
      start();
      AWApplication.onError(-17);
      assertTrue(messageOf(latestAlert()).contains("a screen resolution of 320x470."));
      assertTrue(logged("FlurryAgent", "onError onError:AWStatusType -17"));
   }

   @Test
   public void internalErrorSendLogAttachesTheLog() throws Exception
   {
      start();
      File log = new File(AWNDKLib.getPublicDownloadPath(), "logfile.txt");
      Files.write(log.toPath(), "trace".getBytes());
      AWApplication.onError(-3);
      AlertDialog dialog = latestAlert();
      assertTrue(messageOf(dialog).endsWith("must quit.\n\nWe'd love to know about and fix this! It will really help us if you email an application log to us, which contains no personal data.\n\nThanks for your help!\n Error code -3."));
      assertEquals(-1, AWTools.errorAlert("second"));
      click(dialog, DialogInterface.BUTTON_POSITIVE);
      waitFor(() -> game.isFinishing());
      Intent email = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
      assertEquals("Error Log for Word Search v1.2", email.getStringExtra(Intent.EXTRA_SUBJECT));
      assertEquals(log.getAbsolutePath(), ((android.net.Uri) email.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
   }

   @Test
   public void sendLogWithoutALogSaysSoAndFinishes()
   {
      start();
      AWApplication.onError(-3);
      click(latestAlert(), DialogInterface.BUTTON_POSITIVE);
      waitFor(() -> game.isFinishing());
      assertEquals("Attachment Error, check for external storeage", ShadowToast.getTextOfLatestToast());
      assertNull(nextStarted());
   }

   @Test
   public void errorAlertCancelFinishes()
   {
      start();
      assertEquals(0, AWTools.errorAlert("broken"));
      click(latestAlert(), DialogInterface.BUTTON_NEUTRAL);
      waitFor(() -> game.isFinishing());
   }

   @Test
   public void positiveCodeOnlyInforms()
   {
      start();
      AWApplication.onError(5);
      assertTrue(messageOf(latestAlert()).contains("reporting error code 5."));
      assertFalse(AWTools.errorShown);
   }

   @Test
   public void statusCodesHaveNames()
   {
      assertEquals("AWSTATUS_EXPIRED", StatusCode.nameOf(-15));
      assertEquals("AWSTATUS_HANDLED", StatusCode.nameOf(1));
      assertEquals("unkown error", StatusCode.nameOf(-19));
      assertTrue(StatusCode.isError(-1));
      assertFalse(StatusCode.isError(0));
      assertFalse(StatusCode.isError(2));
   }
}

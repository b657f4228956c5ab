/*
 * Checks crash recovery at start. A flag file holding the version code exists while the game runs
 * and is removed on pause, so a flag found at start means the last run never paused. A matching
 * flag raises a dialog that either deletes the save files or keeps them, and the engine's startApp
 * waits until a choice is made. A flag written by another version is ignored.
 */
package com.drarolix.ctl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;

public class RecoveryTest extends GameTestBase
{
   /**
    * The flag file is listed with the saves, so restoring defaults is checked to delete it as
    * well.
    */
   private static final String[] SAVES = {".saveflag", "game.save", "old.save.bak", "network.json"};

   /**
    * The files that a run which never reached onPause leaves, with a flag of the given version.
    * A run before it loads what the start needs, so that onResume reads the flag within the 50 ms
    * before the startup task looks at it, as on a device.
    */
   private static void leaveCrashedRun(String flagVersion) throws Exception
   {
      // Taking this run through to destroy also lets its pause remove its own flag before the
      // crash files are written.
      Host.launch(com.drarolix.wordsearchcm.NDKMain.class).pause().stop().destroy();
      File files = RuntimeEnvironment.getApplication().getFilesDir();
      files.mkdirs();
      for (String name : SAVES)
         Files.write(new File(files, name).toPath(), "x".getBytes());
      // The flag is written last with the chosen version, replacing the placeholder the loop gave
      // it.
      Files.write(new File(files, ".saveflag").toPath(), flagVersion.getBytes());
   }

   private AlertDialog recoveryDialog()
   {
      AlertDialog dialog = latestAlert();
      assertEquals("Oh no!", shadowOf(dialog).getTitle().toString());
      assertTrue(game.recoveryMode);
      return dialog;
   }

   @Test
   public void flagHoldsTheVersionCodeWhileRunningAndGoesOnPause() throws Exception
   {
      start();
      assertEquals("12", read(dataFile(".saveflag")));
      controller.pause();
      assertFalse(dataFile(".saveflag").exists());
   }

   @Test
   public void restoreDefaultsDeletesOnlyTheSaves() throws Exception
   {
      leaveCrashedRun("12");
      start();
      click(recoveryDialog(), DialogInterface.BUTTON_POSITIVE);
      for (String name : SAVES)
         assertFalse(name, dataFile(name).exists());
      // words.json is not a save, so restoring defaults keeps it.
      assertTrue(dataFile("words.json").exists());
      assertFalse(game.recoveryMode);
      waitForEngine("startApp() = 0");
   }

   @Test
   public void continueKeepsTheSaves() throws Exception
   {
      leaveCrashedRun("12");
      start();
      // While the dialog is open the engine must not start, even after 300 ms.
      Host.run(game, 300);
      assertEquals(0, engineCount("startApp()"));
      click(recoveryDialog(), DialogInterface.BUTTON_NEGATIVE);
      assertTrue(dataFile("game.save").exists());
      assertTrue(dataFile("network.json").exists());
      waitForEngine("startApp() = 0");
   }

   @Test
   public void flagOfAnotherVersionDoesNotCount() throws Exception
   {
      leaveCrashedRun("11");
      startEngine();
      // Version 11 does not match the running 12, so no match is recorded and no dialog appears.
      assertFalse(game.saveFlagMatched);
      assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
   }
}

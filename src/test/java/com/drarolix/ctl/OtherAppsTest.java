/*
 * Checks the calls by which the game hands work to other apps and system services: browser and web
 * view pages, share and mail choosers, lookups of installed handlers, rating, the rotation lock
 * around the keyboard, the wake lock, posting to a tweet client and the notification badge. Each
 * test starts the game, calls a static helper, and then reads back either the next intent the app
 * started or the shadowed system state. Handlers are registered through install, so a single test
 * can turn a lookup from false to true.
 */
package com.drarolix.ctl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.drarolix.ctl.util.AWNotification;
import com.drarolix.ctl.util.AWTools;
import com.drarolix.ctl.util.AWTwitter;
import com.drarolix.ctl.util.AWWebViewActivity;
import com.drarolix.ctl.util.AWWebViewJavascriptInterface;
import com.drarolix.ctl.util.AppWebViewClient;
import com.drarolix.wordsearchcm.NDKMain;
import com.drarolix.wordsearchcm.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class OtherAppsTest extends GameTestBase
{
   /** Installs an activity of the given package and class that answers the intent. */
   private void install(Intent intent, String packageName, String className)
   {
      // The activity and its owning application get the same package, and the package manager
      // shadow then returns this entry to queries that match the given intent.
      ResolveInfo info = new ResolveInfo();
      info.activityInfo = new ActivityInfo();
      info.activityInfo.packageName = packageName;
      info.activityInfo.name = className;
      info.activityInfo.applicationInfo = new android.content.pm.ApplicationInfo();
      info.activityInfo.applicationInfo.packageName = packageName;
      shadowOf(game.getPackageManager()).addResolveInfoForIntent(intent, info);
   }

   @Test
   public void browserOpensThePageOrSaysItCannot()
   {
      start();
      AWTools.launchBrowserURL("http://example.org/");
      assertEquals(Uri.parse("http://example.org/"), nextStarted().getData());
      // With activity checking on, the next start fails. The helper reports this with a toast, and
      // the exception does not reach the test.
      shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
      AWTools.launchBrowserURL("http://example.org/");
      assertEquals("Failed to display page", ShadowToast.getTextOfLatestToast());
   }

   @Test
   public void webViewFormLoadsThePageAndTellsOfTheBackKey()
   {
      start();
      AWTools.AWShowWebViewForm("http://example.org/help");
      assertEquals(AWWebViewActivity.class.getName(), nextStarted().getComponent().getClassName());
      // Starting an activity under Robolectric only records the intent, so the form is built
      // separately; its web view is the only child of the content view.
      AWWebViewActivity form = Robolectric.buildActivity(AWWebViewActivity.class).setup().get();
      WebView view = (WebView) ((ViewGroup) form.findViewById(android.R.id.content)).getChildAt(0);
      assertEquals("http://example.org/help", shadowOf(view).getLastLoadedUrl());
      assertTrue(shadowOf(view).getJavascriptInterface("Android") instanceof AWWebViewJavascriptInterface);
      // A back key press on the view is answered with a toast whose text the test checks.
      view.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
      assertEquals("Loading", ShadowToast.getTextOfLatestToast());
   }

   @Test
   public void webViewClientKeepsPagesAndHandsStoreLinksOn()
   {
      start();
      AWWebViewActivity form = Robolectric.buildActivity(AWWebViewActivity.class).setup().get();
      WebView view = new WebView(form);
      AppWebViewClient client = new AppWebViewClient(form);
      // Each store link is handed to another app: the client returns true and starts an intent
      // that carries the link unchanged.
      for (String link : new String[] {"market://details?id=x", "http://www.amazon.com/gp/x", "samsungapps://ProductDetail/x"})
      {
         assertTrue(client.shouldOverrideUrlLoading(view, link));
         assertEquals(link, nextStarted().getDataString());
      }
      // An ordinary page also returns true but starts nothing; the client loads it into the same
      // view itself.
      assertTrue(client.shouldOverrideUrlLoading(view, "http://example.org/next"));
      assertNull(nextStarted());
      assertEquals("http://example.org/next", shadowOf(view).getLastLoadedUrl());
      // Only the back key is claimed by the client; other keys go on to the view.
      assertTrue(client.shouldOverrideKeyEvent(view, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
      assertFalse(client.shouldOverrideKeyEvent(view, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
   }

   @Test
   public void sharingAndMailGoThroughAChooser()
   {
      start();
      // Both helpers wrap their intent in a chooser, so the real intent is read from the chooser's
      // EXTRA_INTENT.
      AWTools.AWShowAndroidShare("I found 12 words");
      Intent share = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
      assertEquals("I found 12 words", share.getStringExtra(Intent.EXTRA_TEXT));
      AWTools.sendSupportEmail();
      Intent email = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
      assertEquals("Support", email.getStringExtra(Intent.EXTRA_SUBJECT));
      assertEquals("support@studio.example", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
   }

   @Test
   public void installedAppsAreFound()
   {
      start();
      // With nothing installed, all three lookups are false. Each install below turns one of them
      // true, which shows that an earlier answer is not kept.
      assertFalse(AWTools.AWHasMusicForm());
      assertFalse(AWTools.hasNookShopIntent());
      assertFalse(AWTools.canOpenURL("http://example.org/"));
      install(new Intent("android.intent.action.MUSIC_PLAYER"), "music", "music.Player");
      install(new Intent("com.bn.sdk.shop.details"), "shop", "shop.Details");
      install(new Intent(Intent.ACTION_VIEW, Uri.parse("http://example.org/")), "browser", "browser.Main");
      assertTrue(AWTools.AWHasMusicForm());
      assertTrue(AWTools.hasNookShopIntent());
      assertTrue(AWTools.canOpenURL("http://example.org/"));
      AWTools.AWShowMusicForm();
      assertEquals("android.intent.action.MUSIC_PLAYER", nextStarted().getAction());
   }

   @Test
   public void rateAppPrefersTheRateAction()
   {
      start();
      // With no rate or review handler installed, the helper falls back to an intent with no
      // action that carries the product number as an extra.
      AWTools.AWShowRateAppNook("9781234");
      Intent plain = nextStarted();
      assertNull(plain.getAction());
      assertEquals("9781234", plain.getStringExtra("product_details_ean"));
      // The review action replaces the plain fallback. Once the rate action is also installed, it
      // wins over review.
      install(new Intent("com.encore.intent.action.share.review"), "shop", "shop.Review");
      AWTools.AWShowRateAppNook("9781234");
      assertEquals("com.encore.intent.action.share.review", nextStarted().getAction());
      install(new Intent("com.encore.intent.action.share.rate"), "shop", "shop.Rate");
      AWTools.AWShowRateAppNook("9781234");
      assertEquals("com.encore.intent.action.share.rate", nextStarted().getAction());
   }

   /** A game whose rotation is allowed from the start. */
   public static class RotatingGame extends NDKMain
   {
      /**
       * The flag is set before super.initialize, so rotation is allowed from the very start; this
       * is what lets hiding the keyboard restore it later.
       */
      @Override
      protected void initialize(android.os.Bundle savedInstanceState, boolean hasContext)
      {
         AWApplication.setKeepOrientation(true);
         super.initialize(savedInstanceState, hasContext);
      }
   }

   @Test
   public void keyboardLocksRotationUntilHidden()
   {
      start(RotatingGame.class);
      // Showing the keyboard clears the flag and locks to sensor portrait. Hiding it restores
      // both, because rotation was allowed at start.
      AWTools.show_keyboard();
      assertFalse(AWApplication.getKeepOrientation());
      assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, game.getRequestedOrientation());
      AWTools.hide_keyboard();
      assertTrue(AWApplication.getKeepOrientation());
      assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, game.getRequestedOrientation());
      int sdk = Build.VERSION.SDK_INT;
      // SDK_INT is forced to 8, and the call under that level requests plain portrait rather than
      // sensor portrait. The finally block puts the real level back so that later tests are
      // unaffected.
      ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 8);
      try
      {
         AWTools.setRotationIsAllowed(false);
      }
      finally
      {
         ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
      }
      assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, game.getRequestedOrientation());
   }

   @Test
   public void rotationStaysLockedWhenItWasNotAllowedAtStart()
   {
      start();
      // Rotation was never allowed here, so hiding the keyboard leaves the lock and the cleared
      // flag as they were.
      AWTools.hide_keyboard();
      assertFalse(AWApplication.getKeepOrientation());
      assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, game.getRequestedOrientation());
   }

   @Test
   public void wakeLockIsTakenOnceAndReleasedOnlyWhenHeld()
   {
      start();
      // A release before any acquire must not fail. Two acquires followed by one release leave the
      // latest lock free, so the second acquire did not stack.
      AWTools.releaseWakeLock();
      AWTools.acquireWakeLock();
      AWTools.acquireWakeLock();
      PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
      assertTrue(lock.isHeld());
      AWTools.releaseWakeLock();
      assertFalse(lock.isHeld());
      AWTools.releaseWakeLock();
   }

   @Test
   public void tweetGoesToAnInstalledClient()
   {
      start();
      Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain");
      // A client that only answers plain-text sending is not a tweet client, so the check is false
      // and the sheet refuses.
      install(send, "com.example.notes", "com.example.notes.Share");
      assertFalse(AWTwitter.canSendTweet());
      assertFalse(AWTwitter.showTweetSheet("Hi", "link"));
      // With the recognised client installed, the tweet goes to that activity by component, with
      // its own type, and the text and link are joined by a space.
      install(send, "com.twidroid", "com.twidroid.activity.SendTweet");
      assertTrue(AWTwitter.canSendTweet());
      assertTrue(AWTwitter.showTweetSheet("Hi", "link"));
      Intent tweet = nextStarted();
      assertEquals("com.twidroid.activity.SendTweet", tweet.getComponent().getClassName());
      assertEquals("application/twitter", tweet.getType());
      assertEquals("Hi link", tweet.getStringExtra(Intent.EXTRA_TEXT));
   }

   @Test
   public void otherTwitterClientsGetPlainText()
   {
      start();
      install(new Intent(Intent.ACTION_SEND).setType("text/plain"), "com.twitter.android", "com.twitter.android.PostActivity");
      assertTrue(AWTwitter.canSendTweet());
      // This other recognised client gets text/plain, and a null link is joined in as the string
      // null.
      AWTwitter.showTweetSheet("Hi", null);
      Intent tweet = nextStarted();
      assertEquals("text/plain", tweet.getType());
      assertEquals("Hi null", tweet.getStringExtra(Intent.EXTRA_TEXT));
   }

   @Test
   public void badgePostsTheCountAndZeroCancels()
   {
      start();
      NotificationManager manager = (NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE);
      // A count of 3 posts a notification under the class's id, with the plural wording and the
      // game's title and icon.
      AWNotification.setApplicationBadge(3);
      Notification notification = shadowOf(manager).getNotification(AWNotification.notificationId);
      assertEquals("3 new messages", shadowOf(notification).getContentText());
      assertEquals("Word Search", shadowOf(notification).getContentTitle());
      assertEquals(R.drawable.ic_stat_notify, notification.getSmallIcon().getResId());
      AWNotification.setApplicationBadge(1);
      // A count of 1 replaces it, read here by the literal id 1, with the singular wording. A
      // count of zero then cancels it, leaving the manager empty.
      assertEquals("1 new message", shadowOf(shadowOf(manager).getNotification(1)).getContentText());
      AWNotification.setApplicationBadge(0);
      assertEquals(0, shadowOf(manager).size());
   }
}

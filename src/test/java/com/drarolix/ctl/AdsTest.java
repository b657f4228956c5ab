package com.drarolix.ctl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.heyzap.sdk.ads.HeyzapAds;
import com.heyzap.sdk.ads.IncentivizedAd;

import org.junit.Test;

public class AdsTest extends GameTestBase
{
   @Test
   public void providersInitialiseOnTheUiThread()
   {
      start();
      game.gameView.queueEvent(AWAdManager::asyncInitialiseProviders);
      waitForEngine("initialiseProviders()");
   }

   @Test
   public void amazonInterstitialGoesThroughItsStates() throws Exception
   {
      start();
      AWAdProvider_Amazon.start("amazon-key");
      Thread engine = new Thread(AWAdProvider_Amazon::fetchInterstitial);
      engine.start();
      engine.join();
      assertEquals(AWAdProvider.AWADSTATE_REQUESTING, AWAdProvider_Amazon.nativeGetState());
      idle();
      assertEquals(AWAdProvider.AWADSTATE_READY, AWAdProvider_Amazon.nativeGetState());
      assertTrue(AWAdProvider_Amazon.showInterstitial());
      assertEquals(AWAdProvider.AWADSTATE_SHOWING, AWAdProvider_Amazon.nativeGetState());
      idle();
      assertEquals(AWAdProvider.AWADSTATE_IDLE, AWAdProvider_Amazon.nativeGetState());
      assertFalse(AWAdProvider_Amazon.showInterstitial());
      AWAdProvider_Amazon.stop();
   }

   @Test
   public void amazonReadyAdThatCannotShowGoesIdle()
   {
      start();
      AWAdProvider_Amazon.start("amazon-key");
      AWAdProvider_Amazon.fetchInterstitial();
      idle();
      AWAdProvider_Amazon.start("amazon-key");
      assertFalse(AWAdProvider_Amazon.showInterstitial());
      assertEquals(AWAdProvider.AWADSTATE_IDLE, AWAdProvider_Amazon.nativeGetState());
   }

   @Test
   public void heyzapInterstitialGoesThroughItsStates()
   {
      start();
      AWAdProvider_Heyzap.init("");
      assertFalse(AWAdProvider_Heyzap.showInterstitial("menu"));
      AWAdProvider_Heyzap.requestAd("menu");
      assertEquals(AWAdProvider.AWADSTATE_READY, AWAdProvider.nativeGetState("Heyzap"));
      assertTrue(AWAdProvider_Heyzap.isAvailable("menu"));
      assertTrue(AWAdProvider_Heyzap.showInterstitial("menu"));
      assertEquals(AWAdProvider.AWADSTATE_SHOWING, AWAdProvider.nativeGetState("Heyzap"));
      idle();
      assertEquals(AWAdProvider.AWADSTATE_IDLE, AWAdProvider.nativeGetState("Heyzap"));
   }

   @Test
   public void heyzapRewardedAdRewardsTheEngine() throws Exception
   {
      start();
      AWAdProvider_HeyzapRewarded.init("");
      AWAdProvider_HeyzapRewarded.requestAd("bonus");
      assertEquals(AWAdProvider.AWADSTATE_READY, AWAdProvider.nativeGetState("HeyzapRewarded"));
      assertTrue(AWAdProvider_HeyzapRewarded.showInterstitial("bonus"));
      assertEquals(AWAdProvider.AWADSTATE_SHOWING, AWAdProvider.nativeGetState("HeyzapRewarded"));
      idle();
      assertEquals(AWAdProvider.AWADSTATE_IDLE, AWAdProvider.nativeGetState("HeyzapRewarded"));
      assertTrue(engine().contains("nativeCallRewardCallback(HeyzapRewarded,1)"));
      assertFalse(AWAdProvider_HeyzapRewarded.isAvailable("bonus"));
      // An ad left before its end, as the ad service reports it.
      java.lang.reflect.Field listener = IncentivizedAd.class.getDeclaredField("resultListener");
      listener.setAccessible(true);
      ((HeyzapAds.OnIncentiveResultListener) listener.get(null)).onIncomplete("bonus");
      assertTrue(engine().contains("nativeCallRewardCallback(HeyzapRewarded,0)"));
   }
}

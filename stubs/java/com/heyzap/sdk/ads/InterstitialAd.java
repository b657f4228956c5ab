/* Stand-in for the Heyzap ads SDK (an ad service, not rebuilt): interstitial ads. */
package com.heyzap.sdk.ads;

import android.app.Activity;

public class InterstitialAd
{
   private static final AdSlot slot = new AdSlot();

   public static void setOnStatusListener(HeyzapAds.OnStatusListener listener)
   {
      slot.statusListener = listener;
   }

   public static void fetch()
   {
      slot.fetch();
   }

   public static boolean isAvailable()
   {
      return slot.isAvailable();
   }

   public static boolean isAvailable(String placement)
   {
      // The placement is ignored, so every name shares one slot, unlike the SDK.
      return slot.isAvailable();
   }

   public static void display(Activity activity)
   {
      slot.display(activity, new Runnable()
      {
         @Override
         public void run()
         {
         }
      });
   }
}

/*
 * Stand-in for the Amazon mobile ads SDK (an ad service, not rebuilt): an interstitial that loads
 * at once and, once shown, is dismissed on the main thread after showAd has returned.
 */
package com.amazon.device.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd implements Ad
{
   private DefaultAdListener listener;
   private boolean loaded;

   public InterstitialAd(Context context)
   {
   }

   public void setListener(DefaultAdListener listener)
   {
      this.listener = listener;
   }

   public boolean loadAd()
   {
      loaded = true;
      // onAdLoaded runs inside loadAd here, while the SDK loads over the network and calls back
      // later.
      listener.onAdLoaded(this, new AdProperties());
      return true;
   }

   public boolean showAd()
   {
      if (!loaded)
         return false;
      loaded = false;
      new Handler(Looper.getMainLooper()).post(new Runnable()
      {
         @Override
         public void run()
         {
            listener.onAdDismissed(InterstitialAd.this);
         }
      });
      return true;
   }
}

/* Stand-in for the Amazon mobile ads SDK (an ad service, not rebuilt): a listener doing nothing. */
package com.amazon.device.ads;

public class DefaultAdListener
{
   public void onAdLoaded(Ad ad, AdProperties adProperties)
   {
   }

   public void onAdFailedToLoad(Ad ad, AdError error)
   {
   }

   public void onAdDismissed(Ad ad)
   {
   }
}

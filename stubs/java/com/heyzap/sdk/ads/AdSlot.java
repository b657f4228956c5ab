/*
 * Stand-in for the Heyzap ads SDK (an ad service, not rebuilt): one kind of ad, which a fetch makes
 * available and a display shows, then hides on the main thread after display has returned.
 */
package com.heyzap.sdk.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

class AdSlot
{
   static final String PLACEMENT = "default";

   HeyzapAds.OnStatusListener statusListener;
   private boolean available;

   void fetch()
   {
      // The ad is available at once, with onAvailable called inside fetch, while the SDK fetches
      // over the network and reports later.
      available = true;
      statusListener.onAvailable(PLACEMENT);
   }

   boolean isAvailable()
   {
      return available;
   }

   void display(Activity activity, final Runnable afterHide)
   {
      if (!available)
      {
         statusListener.onFailedToShow(PLACEMENT);
         return;
      }
      available = false;
      statusListener.onShow(PLACEMENT);
      new Handler(Looper.getMainLooper()).post(new Runnable()
      {
         @Override
         public void run()
         {
            statusListener.onHide(PLACEMENT);
            afterHide.run();
         }
      });
   }
}

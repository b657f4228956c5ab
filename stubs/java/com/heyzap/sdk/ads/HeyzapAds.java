/* Stand-in for the Heyzap ads SDK (an ad service, not rebuilt): its start and listener types. */
package com.heyzap.sdk.ads;

import android.app.Activity;

public class HeyzapAds
{
   public interface OnStatusListener
   {
      void onShow(String placement);

      void onClick(String placement);

      void onHide(String placement);

      void onFailedToShow(String placement);

      void onAvailable(String placement);

      void onFailedToFetch(String placement);

      void onAudioStarted();

      void onAudioFinished();
   }

   public interface OnIncentiveResultListener
   {
      void onComplete(String placement);

      void onIncomplete(String placement);
   }

   /**
    * Does nothing here, while the SDK starts its ad services on this call.
    */
   public static void start(String publisherId, Activity activity, int flags)
   {
   }
}

/* Stand-in for the Amazon mobile ads SDK (an ad service, not rebuilt): the app's registration. */
package com.amazon.device.ads;

public class AdRegistration
{
   /**
    * Ignores the key, which the SDK would register.
    */
   public static void setAppKey(String key)
   {
   }
}

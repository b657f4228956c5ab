/*
 * Stand-in for the Flurry analytics SDK (an analytics service, not rebuilt): it writes what it is
 * given to android.util.Log under the tag FlurryAgent.
 */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Unlike the SDK, which sends data to Flurry's servers, each call here only logs one line and
 * sends nothing.
 */
public final class FlurryAgent
{
   private static final String TAG = "FlurryAgent";

   public static void setUseHttps(boolean useHttps)
   {
      Log.i(TAG, "setUseHttps " + useHttps);
   }

   public static void onStartSession(Context context, String apiKey)
   {
      Log.i(TAG, "onStartSession " + apiKey);
   }

   public static void onEndSession(Context context)
   {
      Log.i(TAG, "onEndSession");
   }

   public static void logEvent(String eventName)
   {
      Log.i(TAG, "logEvent " + eventName);
   }

   public static void logEvent(String eventName, boolean timed)
   {
      Log.i(TAG, "logEvent " + eventName + " timed " + timed);
   }

   public static void logEvent(String eventName, Map<String, String> parameters)
   {
      Log.i(TAG, "logEvent " + eventName + " " + parameters);
   }

   public static void logEvent(String eventName, Map<String, String> parameters, boolean timed)
   {
      Log.i(TAG, "logEvent " + eventName + " " + parameters + " timed " + timed);
   }

   public static void onError(String errorId, String message, String errorClass)
   {
      Log.i(TAG, "onError " + errorId + " " + message + " " + errorClass);
   }
}

/*
 * Finds installed apps whose plain-text ACTION_SEND activity matches a fixed table of composer
 * class names, caches the matches, and sends text to one of them. findTwitterActivities, reached
 * through canSendTweet, fills the cache, and must run before getTwitterComponent or
 * showTweetSheet, which read it. canFollow always returns false.
 */
package com.drarolix.ctl.util;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import proguard.annotation.Keep;

public class AWTwitter
{
    /**
     * Maps a short label to a composer activity class name; rebuilt on every search.
     */
    private static HashMap<String, String> activityClasses;
    /**
     * Matches keyed by activity class name, not by label.
     */
    private static HashMap<String, ActivityInfo> resolvedActivities;

    private static Object preferredApp;

    private static void initActivityClasses()
    {
        activityClasses = new HashMap<String, String>();
        activityClasses.put("Twitter",      "com.twitter.android.PostActivity");
        activityClasses.put("Twitter5",     "com.twitter.applib.PostActivity");
        activityClasses.put("Twitter5b69",  "com.twitter.applib.composer.TextFirstComposerActivity");
        activityClasses.put("UberSocial",   "com.twidroid.activity.SendTweet");
        activityClasses.put("TweetDeck",    "com.tweetdeck.compose.ComposeActivity");
        activityClasses.put("Seesmic",      "com.seesmic.ui.Composer");
        activityClasses.put("TweetCaster",  "com.handmark.tweetcaster.ShareSelectorActivity");
        activityClasses.put("Plume",        "com.levelup.touiteur.appwidgets.TouiteurWidgetNewTweet");
        activityClasses.put("Twicca",       "jp.r246.twicca.statuses.Send");
    }

    /**
     * Queries every activity that accepts plain-text ACTION_SEND and keeps those whose class name
     * appears as a value in the table. Returns true if at least one matched; each call replaces
     * the previous results.
     */
    public static boolean findTwitterActivities() 
    {
        initActivityClasses();

        resolvedActivities = new HashMap<String, ActivityInfo>();

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain"); 

        PackageManager packageManager = AWTools.getActivity().getPackageManager();
        List<ResolveInfo> resolvedActivityList = packageManager.queryIntentActivities(intent, 0);

        boolean found = false;
        int sz = resolvedActivityList.size();
        for (int i=0;i<sz;i++) {
            ActivityInfo currentInfo = resolvedActivityList.get(i).activityInfo;

            if (activityClasses.containsValue(currentInfo.name)) {
                resolvedActivities.put(currentInfo.name, currentInfo);
                found = true;
            }
        }

        return found;
    }

    /**
     * Returns null when nothing matched. Otherwise it takes the first entry in HashMap iteration
     * order, which is unspecified rather than install order. A non-null preferredApp is used as a
     * label key into the table, and its class name wins if it was resolved.
     */
    public static ComponentName getTwitterComponent()
    {
        ComponentName ret = null;
        ActivityInfo currentInfo = null;

        if (resolvedActivities.size() > 0) {
            // Just pick the first one we found 
            for (Map.Entry<String, ActivityInfo> entry : resolvedActivities.entrySet()) {
                currentInfo = entry.getValue();
                break;
            }

            // Have a preferred Twitter app and it's available?
            if (preferredApp != null) {
                String className = activityClasses.get(preferredApp);
                if (resolvedActivities.containsKey(className)) {
                    currentInfo = resolvedActivities.get(className);
                }
            }

            ret = new ComponentName(currentInfo.applicationInfo.packageName, currentInfo.name);
        }

        return ret;
    }

    @Keep
    public static boolean canSendTweet() 
    {
        return findTwitterActivities();
    }

    /**
     * Returns false without launching anything when no component was resolved. The text is body, a
     * space, and attachment: "Hi" and "pic" give "Hi pic", and a null attachment gives "Hi null".
     */
    @Keep
    public static boolean showTweetSheet(String body, String attachment) 
    {
        ComponentName componentName = getTwitterComponent();
        boolean sent = false;
        if (componentName != null) {
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setComponent(componentName);
            // Classes in the com.twidroid package are sent with the "application/twitter" MIME
            // type; all others get "text/plain".
            if (componentName.getClassName().contains("com.twidroid")) {
                sendIntent.setType("application/twitter");
            } else {
                sendIntent.setType("text/plain");
            }
            sendIntent.putExtra(Intent.EXTRA_TEXT, body +" "+ attachment);
            // Exceptions from startActivity are not caught here, so true means the call returned
            // normally.
            AWTools.getActivity().startActivity(sendIntent);
            sent = true;
        }
        return sent;
    }
    
    @Keep
    public static boolean canFollow()
    {
        return false;
    }

}

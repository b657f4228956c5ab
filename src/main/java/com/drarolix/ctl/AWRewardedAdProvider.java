/*
 * Adds a native hook that passes a reward's type and value.
 */
package com.drarolix.ctl;

public abstract class AWRewardedAdProvider extends AWAdProvider
{
   static public native void nativeCallRewardCallback(String _type, int _value);
}

package com.drarolix.ctl;

/**
 * A test's own call in place of the engine's answer: the status that the engine stand-in gives
 * from its next startApp or runTimer.
 */
public class EngineStatus
{
   public static native void nextStartApp(int status);

   public static native void nextRunTimer(int status);
}

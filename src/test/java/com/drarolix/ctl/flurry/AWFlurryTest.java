package com.drarolix.ctl.flurry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.drarolix.ctl.GameTestBase;
import com.drarolix.ctl.Host;
import com.drarolix.wordsearchcm.NDKMain;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.stream.Collectors;

public class AWFlurryTest extends GameTestBase
{
   /**
    * Collects only the message text of every log line tagged FlurryAgent, in the order the lines
    * were written.
    */
   private static List<String> sent()
   {
      return ShadowLog.getLogsForTag("FlurryAgent").stream().map(item -> item.msg).collect(Collectors.toList());
   }

   @Test
   public void sessionAndEventsReachFlurryWithTheManifestKey()
   {
      start();
      assertTrue(sent().contains("onStartSession YOUR_FLURRY_API_KEY"));
      // Clearing the log here keeps setup lines, such as onStartSession, out of the list compared
      // below.
      ShadowLog.clear();
      AWFlurry.reportEvent("won");
      AWFlurry.reportEvent("level", true);
      AWFlurry.reportEventWithDetails("nothing set");
      AWFlurry.setEventDetail("level", "3");
      AWFlurry.reportEventWithDetails("finished");
      AWFlurry.reportEventWithDetails("timed finish", true);
      AWFlurry.reportError("E1", "timeout");
      AWFlurry.stopFlurry();
      // The expected list ends at onEndSession, so this event must be dropped once the session is
      // stopped.
      AWFlurry.reportEvent("after the session");
      // Traced: "nothing set" sends nothing, because no detail is set yet. "finished" carries
      // {level=3}. "timed finish" then shows null parameters, so the details are expected to be
      // gone after one send. reportError sends E1:timeout as its id.
      assertEquals(List.of("logEvent won", "logEvent level timed true", "logEvent finished {level=3}",
            "logEvent timed finish null timed true", "onError E1:timeout timeout AWFlurry", "onEndSession"), sent());
   }

   @Test
   public void nothingIsSentWithoutAKey()
   {
      // Clearing the package's application meta-data takes away the manifest key before the
      // launch.
      shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
            .getInternalMutablePackageInfo("com.drarolix.wordsearchcm").applicationInfo.metaData = null;
      game = Host.launch(NDKMain.class).get();
      AWFlurry.reportEvent("won");
      AWFlurry.stopFlurry();
      assertEquals(List.of(), sent());
   }
}

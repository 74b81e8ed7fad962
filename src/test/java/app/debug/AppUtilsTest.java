/*
 * Checks three AppUtils helpers: tagged logging, reading a long or int system property within
 * bounds, and launching a coroutine block in a given scope.
 */
package app.debug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.Job;
import kotlin.Unit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AppUtilsTest {
    @Test
    public void loggersPrefixTheTagAndLogEachListElement() {
        // The shadow log is cleared so that only these calls are counted under the tag.
        ShadowLog.clear();
        AppUtils.logDebug("Scan", "started");
        // A null list returns -1 and logs nothing. The two-element list returns 1 and logs each
        // element, so the "ONet:Scan" tag ends with three entries: "started", "a" and "b".
        assertEquals(-1, AppUtils.logDebugList("Scan", null));
        assertEquals(1, AppUtils.logDebugList("Scan", Arrays.asList("a", "b")));
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("ONet:Scan");
        assertEquals(3, logs.size());
        assertEquals(Log.DEBUG, logs.get(0).type);
        assertTrue(logs.get(0).msg.endsWith("started"));
        assertTrue(logs.get(2).msg.endsWith("b"));
    }

    @Test
    public void systemPropertyIsParsedWithinItsRange() {
        String key = "onet.test.value";
        System.clearProperty(key);
        // With the property unset, the default 7 is returned.
        assertEquals(7L, AppUtils.getSystemPropertyLongInRange(key, 7L, 1L, 10L));
        System.setProperty(key, "-9223372036854775808");
        // The lowest long value parses exactly and sits on the lower bound, so it is returned as
        // is.
        assertEquals(Long.MIN_VALUE, AppUtils.getSystemPropertyLongInRange(key, 7L, Long.MIN_VALUE, 0L));
        // One past Long.MAX_VALUE cannot be parsed as a long and raises IllegalStateException
        // instead of wrapping.
        System.setProperty(key, "9223372036854775808");
        assertThrows(IllegalStateException.class, () -> AppUtils.getSystemPropertyLongInRange(key, 7L, 1L, Long.MAX_VALUE));
        // 11 parses but lies above the maximum of 10, which also raises IllegalStateException.
        System.setProperty(key, "11");
        assertThrows(IllegalStateException.class, () -> AppUtils.getSystemPropertyLongInRange(key, 7L, 1L, 10L));
        System.setProperty(key, "+3");
        // The leading plus sign is accepted, giving 3 within 1..10.
        assertEquals(3, AppUtils.getSystemPropertyInt(key, 7, 1, 10, 0));
        // The property is cleared so that later tests start with it unset.
        System.clearProperty(key);
    }

    @Test
    public void launchRunsTheBlockInTheScope() throws Exception {
        CountDownLatch ran = new CountDownLatch(1);
        Job job = AppUtils.launchCoroutine(CoroutineScopeKt.CoroutineScope(Dispatchers.getIO()), null,
                (scope, continuation) -> {
                    ran.countDown();
                    return Unit.INSTANCE;
                }, 3);
        // The block runs on an IO-dispatcher thread, so the test waits up to five seconds for the
        // latch.
        assertTrue(ran.await(5, TimeUnit.SECONDS));
        assertTrue(job != null);
    }
}

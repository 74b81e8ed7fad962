/*
 * Checks EventTracker's per-event-id rate limit against a content provider set up under the
 * statistics authority: ten calls for one id return true, the eleventh returns false, and a
 * different id is still accepted. The test then polls the provider's events table until it holds
 * exactly ten rows for the first id, and polls ChattyEventTracker's droppedCounts until one entry
 * counts one held-back event. Both checks wait up to 5000 ms instead of reading once, so they do
 * not rely on rows or counts being written before trackEvent returns.
 */
package app.track;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.oplus.onet.host.ONetHost;
import com.oplus.statistics.StatisticsProviderStandIn;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tracking.ChattyEventTracker;

/** The statistics fire wall: ten events of one key a minute are sent, the next ones are only counted. */
@RunWith(RobolectricTestRunner.class)
public class EventTrackerTest {
    @Test
    public void eleventhEventInAMinuteIsHeldBack() {
        Context app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(StatisticsProviderStandIn.class, StatisticsProviderStandIn.AUTHORITY);
        for (int i = 0; i < 10; i++) {
            assertTrue(EventTracker.trackEvent(app, "onet_test_event", Map.of("n", i)));
        }
        // The eleventh call for the same id within the minute is refused and counted instead of
        // sent.
        assertFalse(EventTracker.trackEvent(app, "onet_test_event", Map.of("n", 10)));
        // another event id has its own allowance
        assertTrue(EventTracker.trackEvent(app, "onet_other_event", null));

        // The rows are read back through the content resolver, filtered on the eventID column.
        Uri events = Uri.parse("content://com.oplus.onet.track/events");
        assertTrue(ONetHost.waitFor(() -> {
            try (Cursor cursor = app.getContentResolver().query(events, null, "eventID=?",
                    new String[] {"onet_test_event"}, null)) {
                return cursor.getCount() == 10;
            }
        }, 5_000));
        assertTrue(ONetHost.waitFor(() -> ChattyEventTracker.InstanceHolder.INSTANCE.droppedCounts.values()
                .stream().anyMatch(count -> count == 1), 5_000));
        // Only the id that went over its allowance has a dropped count; "onet_other_event" was
        // sent once and adds no entry.
        assertEquals(1, ChattyEventTracker.InstanceHolder.INSTANCE.droppedCounts.size());
    }
}

/*
 * These tests drive PermissionGrantHelper through a Recorder stub that logs each outcome as an
 * int. handleCallback is called directly. The rejection and acceptance paths instead run a
 * PermissionTask against the helper's permissionReceiver, after filling pendingCallbacks by hand.
 * Robolectric supplies the application whose shared preferences hold the accepted statement.
 */
package permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.oplus.onet.callback.IPermissionCallback;

import onet.p2p.PermissionTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The permission callback paths: success, failure codes, rejection of every pending callback. */
@RunWith(RobolectricTestRunner.class)
public class PermissionGrantHelperTest {
    static final class Recorder extends IPermissionCallback.Stub {
        final List<Integer> results = new ArrayList<>();

        @Override
        public void onGrantedSuccess() {
            // Success is logged as 0, so results reads as a list of codes in call order.
            results.add(0);
        }

        @Override
        public void onGrantedFail(int errorCode) {
            results.add(errorCode);
        }
    }

    @Test
    public void handleCallbackReportsSuccessOrTheGivenCode() {
        PermissionGrantHelper helper = new PermissionGrantHelper();
        Recorder callback = new Recorder();
        helper.handleCallback(callback, true, 0);
        helper.handleCallback(callback, false, -11);
        // The list holds the success first and then -11, in the order of the two calls.
        assertEquals(List.of(0, -11), callback.results);
        // a null callback is only logged
        helper.handleCallback(null, true, 0);
    }

    @Test
    public void rejectedStatementFailsEveryPendingCallbackWithMinus12() {
        PermissionGrantHelper helper = new PermissionGrantHelper();
        Recorder first = new Recorder();
        Recorder second = new Recorder();
        helper.pendingCallbacks.add(first);
        helper.pendingCallbacks.add(second);
        // Running the task directly delivers -1 to the receiver on this thread, so both callbacks
        // have been told before the asserts run.
        new PermissionTask(helper.permissionReceiver, -1, 1).run();
        assertEquals(List.of(-12), first.results);
        assertEquals(List.of(-12), second.results);
        // Rejection fails each pending callback once, with -12, and then empties the list.
        assertTrue(helper.pendingCallbacks.isEmpty());
    }

    @Test
    public void acceptedStatementIsStored() {
        PermissionGrantHelper helper = new PermissionGrantHelper();
        // A result of 0 stores true under permissionStatement in the sp_permission preferences.
        new PermissionTask(helper.permissionReceiver, 0, 1).run();
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("sp_permission", 0)
                .getBoolean("permissionStatement", false));
        assertTrue(helper.pendingCallbacks.isEmpty());
    }
}

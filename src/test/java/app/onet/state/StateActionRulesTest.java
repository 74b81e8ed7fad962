package app.onet.state;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.os.Bundle;
import android.provider.Settings;

import com.oplus.onet.host.ONetHost;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The state store: the senseless switch setting becomes action 10 for its listeners while the action
 * is active, and an action stays active until its last activation is released.
 */
@RunWith(RobolectricTestRunner.class)
public class StateActionRulesTest {
    @Test
    public void switchSettingReachesListenersUntilTheLastReleaseOfItsAction() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ActionStore store = ActionStore.Companion.getInstance();
        List<String> heard = new CopyOnWriteArrayList<>();
        store.getObservers().add((ActionListener) (actionId, extras) -> heard.add(actionId + "=" + extras.getInt("value")));

        store.activateActions(new int[] {10, 10, 99});
        ActivateActionsContinuationKt.activateONetStateActions(store);
        // the observer is registered on a background coroutine: the setting is switched until it is heard
        int[] value = {0};
        assertTrue(ONetHost.waitFor(() -> {
            if (heard.isEmpty()) {
                value[0] ^= 1;
                Settings.Global.putInt(resolver, "senseless_connection_switch", value[0]);
            }
            return !heard.isEmpty();
        }, 5_000));
        assertEquals("10=" + value[0], heard.get(0));

        store.deactivateActions(new int[] {10});
        ONetHost.idle();
        heard.clear();
        value[0] ^= 1;
        Settings.Global.putInt(resolver, "senseless_connection_switch", value[0]);
        ONetHost.idle();
        assertEquals("[10=" + value[0] + "]", heard.toString());

        store.deactivateActions(new int[] {10});
        heard.clear();
        Settings.Global.putInt(resolver, "senseless_connection_switch", value[0] ^ 1);
        ONetHost.idle();
        assertEquals("[]", heard.toString());
    }
}

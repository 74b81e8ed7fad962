/*
 * Calls SettingSwitchProvider the way the settings app does, through call with a method name and
 * the switch key. isChecked reads the global setting key_settings_strengthen_service_onet and
 * reports on while it is unset. onCheckedChanged writes "1" or "0" and answers with the new state.
 * getSwitchData describes one switch entry that points back at this provider's authority.
 */
package com.oplus.onet.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Bundle;
import android.provider.Settings;

import com.oplus.onet.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/** The settings tile switch: reads and writes key_settings_strengthen_service_onet. */
@RunWith(RobolectricTestRunner.class)
public class SettingSwitchProviderTest {
    /**
     * Also the authority that getSwitchData must name in its switch URI.
     */
    private static final String AUTHORITY = "com.oplus.onet.setting.switches";
    private static final String SETTING = "key_settings_strengthen_service_onet";

    private SettingSwitchProvider provider() {
        return Robolectric.setupContentProvider(SettingSwitchProvider.class, AUTHORITY);
    }

    /**
     * The key is read from a string resource and passed as the call's argument.
     */
    private String key() {
        return RuntimeEnvironment.getApplication().getString(R.string.setting_switch_key_onet);
    }

    @Test
    public void switchIsOnUntilTurnedOffAndWritesTheSetting() {
        Context context = RuntimeEnvironment.getApplication();
        SettingSwitchProvider provider = provider();
        // Nothing is stored yet, and the switch still reports on.
        assertTrue(provider.call("isChecked", key(), null).getBoolean("checked_state"));

        Bundle off = new Bundle();
        off.putBoolean("checked_state", false);
        // The answer echoes the new state, and the setting is written as the string "0".
        assertFalse(provider.call("onCheckedChanged", key(), off).getBoolean("checked_state"));
        assertEquals("0", Settings.Global.getString(context.getContentResolver(), SETTING));
        assertFalse(provider.call("isChecked", key(), null).getBoolean("checked_state"));

        Bundle on = new Bundle();
        on.putBoolean("checked_state", true);
        provider.call("onCheckedChanged", key(), on);
        assertEquals("1", Settings.Global.getString(context.getContentResolver(), SETTING));
        assertTrue(provider.call("isChecked", key(), null).getBoolean("checked_state"));
    }

    @Test
    public void switchDataNamesTheTitleKeyAndThisProvider() {
        // getSwitchData needs neither a key nor extras.
        Bundle data = provider().call("getSwitchData", null, null);
        ArrayList<Bundle> entries = data.getParcelableArrayList("switch_data");
        // The list must hold exactly one entry.
        assertEquals(1, entries.size());
        Bundle meta = entries.get(0);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.setting_strengthen_service),
                meta.getString("com.android.settings.category"));
        assertEquals(key(), meta.getString("com.android.settings.keyhint"));
        assertEquals("content://" + AUTHORITY, meta.getString("com.android.settings.switch_uri"));
    }
}

/*
 * Tests how RusProfileManager reads a ROM update service config into the static fields of
 * RusConstants, reads a config's version, and chooses among the bundled asset, the stored config
 * and the one served by the ROM update provider. RusConstants is static and shared by every test,
 * so setUp empties its three collections and builds a fresh manager. Its scalar fields are not
 * reset there, so tests that change them set or restore them themselves.
 */
package app.ability2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.oplus.romupdate.RomUpdateProviderStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The ROM update (RUS) service config: its parser, its version, and which of the three sources is taken. */
@RunWith(RobolectricTestRunner.class)
public class RusConfigRulesTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private RusProfileManager manager;

    @Before
    public void setUp() {
        RusConstants.deviceAbilityList.clear();
        RusConstants.onetAppList.clear();
        RusConstants.topicList.clear();
        manager = new RusProfileManager(context);
    }

    @Test
    public void parserReadsHexAbilitiesAppsTopicsAndFlags() {
        manager.parseConfigXml("<onet_service_config><version>4</version>"
                + "<device_ability relay_int=\"0x82\" relay_str=\"ability_0x82\" relay_app_id=\"7\"></device_ability>"
                + "<device_ability_mask_default>0x3</device_ability_mask_default><app_id_range>12</app_id_range>"
                + "<onet_support_app int=\"5\" str=\"com.example\"></onet_support_app>"
                + "<topicParticipant packageName=\"com.a\"><topic name=\"t1\" role=\"publisher\"/><topic name=\"t2\" role=\"all\"/>"
                + "<topic name=\"t3\" role=\"watcher\"/></topicParticipant><topic name=\"stray\" role=\"all\"/>"
                + "<feature_senseless_connection>false</feature_senseless_connection></onet_service_config>");
        // relay_int is read as hex: 0x82 is 8 * 16 + 2 = 130.
        assertEquals(130, RusConstants.deviceAbilityList.get(0).relayInt);
        assertEquals(7, RusConstants.deviceAbilityList.get(0).relayAppId);
        assertEquals(3, RusConstants.deviceAbilityMaskDefault);
        assertEquals(12, RusConstants.appIdRange);
        assertEquals("com.example", RusConstants.onetAppList.get(0).appStr);
        // Of the three topic roles under com.a, the test expects two publisher topics and one
        // subscriber topic.
        DbsTopicProfile topics = RusConstants.topicList.get("com.a");
        assertEquals(2, topics.getMPubTopics().size());
        assertEquals(1, topics.getMSubTopics().size());
        // The stray topic outside any topicParticipant adds no entry, so only com.a is keyed.
        assertEquals(1, RusConstants.topicList.size());
        assertFalse(RusConstants.featureSenselessConnection);
        // Puts the shared flag back to true, since setUp does not touch it and later tests would
        // otherwise see false.
        RusConstants.featureSenselessConnection = true;
    }

    @Test
    public void brokenConfigKeepsWhatWasReadBeforeTheFault() {
        // A marker value, so the assertion below can tell that the parse wrote 5.
        RusConstants.senselessAdvDurationMs = 1;
        manager.parseConfigXml("<onet_service_config><senseless_adv_duration_ms>5</senseless_adv_duration_ms>"
                + "<device_ability relay_str=\"no_int\" relay_app_id=\"1\"></device_ability>"
                + "<senseless_adv_duration_ms>9</senseless_adv_duration_ms></onet_service_config>");
        // The device_ability without relay_int stops the parse there: the first duration 5 stays,
        // the later 9 is never applied, and no ability is added.
        assertEquals(5, RusConstants.senselessAdvDurationMs);
        assertTrue(RusConstants.deviceAbilityList.isEmpty());
        assertEquals(3, manager.getVersionFromXml("<c><a/><version>3</version></c>"));
        // Only plain digits count as a version: spaces around them, a missing version element or
        // empty text all give -1.
        assertEquals(-1, manager.getVersionFromXml("<c><version> 3 </version></c>"));
        assertEquals(-1, manager.getVersionFromXml("<c><no/></c>"));
        assertEquals(-1, manager.getVersionFromXml(""));
    }

    @Test
    public void newestOfAssetStoredAndRomUpdateConfigIsTaken() {
        // first start: the asset (version 1) is taken and stored
        manager.loadConfig();
        // With no stored or ROM update config, the asset is parsed; the test expects nine device
        // abilities from it and version 1 stored under key_config_version.
        assertEquals(9, RusConstants.deviceAbilityList.size());
        assertEquals(1, context.getSharedPreferences("onet_service_config_rus", 0).getInt("key_config_version", -1));

        // a newer ROM update config wins and is stored
        Robolectric.setupContentProvider(RomUpdateProviderStandIn.class, RomUpdateProviderStandIn.AUTHORITY);
        ContentValues row = new ContentValues();
        row.put("filtername", "app_onet_service_config");
        row.put("version", 3);
        row.put("xml", config(3, "0x400"));
        context.getContentResolver().insert(Uri.parse("content://com.oplus.romupdate.provider.db/update_list"), row);
        // Version 3 beats the stored 1, so the list is replaced by the single ability 0x400 and
        // version 3 is stored.
        manager.loadConfig();
        assertEquals(1, RusConstants.deviceAbilityList.size());
        assertEquals(0x400, RusConstants.deviceAbilityList.get(0).relayInt);

        // the stored config stays while the ROM update one is not newer than it
        row.put("version", 2);
        row.put("xml", config(2, "0x800"));
        context.getContentResolver().insert(Uri.parse("content://com.oplus.romupdate.provider.db/update_list"), row);
        // Version 2 is not newer than the stored 3, so the stored config is kept.
        manager.loadConfig();
        assertEquals(0x400, RusConstants.deviceAbilityList.get(0).relayInt);
        assertEquals(3, context.getSharedPreferences("onet_service_config_rus", 0).getInt("key_config_version", -1));
    }

    /**
     * A minimal config with a version, one device ability with the given hex relay_int, and one
     * supported app.
     */
    private static String config(int version, String ability) {
        return "<onet_service_config><version>" + version + "</version>"
                + "<device_ability relay_int=\"" + ability + "\" relay_str=\"a\" relay_app_id=\"1\"></device_ability>"
                + "<onet_support_app int=\"1\" str=\"com.oplus.onet\"></onet_support_app></onet_service_config>";
    }
}

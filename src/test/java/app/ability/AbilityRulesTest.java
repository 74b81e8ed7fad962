package app.ability;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import app.ability2.DeviceAbilityProfile;
import app.ability2.RusConstants;

/** The service-profile parser that reads apps' service configs, and the ability masks and app ids of the registry. */
@RunWith(RobolectricTestRunner.class)
public class AbilityRulesTest {
    @Before
    public void abilities() {
        RusConstants.deviceAbilityList.clear();
        RusConstants.deviceAbilityList.add(new DeviceAbilityProfile(0x1, "ability_0x1", 1));
        RusConstants.deviceAbilityList.add(new DeviceAbilityProfile(0x2, "ability_0x2", 2));
        RusConstants.deviceAbilityList.add(new DeviceAbilityProfile(0x4, "ability_0x4", 3));
        RusConstants.appIdRange = 9;
    }

    @Test
    public void parserKeepsServicesInsideTheMaskWithAValidAppId() throws Exception {
        String xml = "<services>"
                + "<service urn=\"3:cast\" name=\"cast\" type=\"ability_0x2\" account_strategy=\"same\" version=\"2\" status=\"on\">"
                + "<param_in><param id=\"1\" name=\"a\" type=\"int\" required=\"true\"/><param id=\"2\" name=\"b\"/></param_in>"
                + "<param_out id=\"9\" name=\"r\" type=\"str\" required=\"false\"/>"
                + "<protocol name=\"p\"><attributes><attribute key=\"k\" value=\"v\"/><attribute key=\"only\"/></attributes></protocol>"
                + "</service>"
                + "<service urn=\"4:share\" type=\"ability_0x4\"/>"    // outside mask 0x3
                + "<service urn=\"5:unknown\" type=\"ability_0x80\"/>" // no such ability in the config
                + "<service urn=\"10:far\" type=\"ability_0x1\"/>"     // app id beyond the range
                + "<service urn=\"nocolon\" type=\"ability_0x1\"/>"    // no app id
                + "</services>";
        ArrayList<ServiceProfile> profiles = ServiceProfileParser.parseProfiles(parser(xml), 0x3);
        assertEquals(1, profiles.size());
        ServiceProfile cast = profiles.get(0);
        assertEquals(3, cast.mAppId);
        assertEquals(0x2, cast.mAbility);
        assertEquals("cast", cast.mName);
        assertEquals("same", cast.accountStrategy);
        assertEquals(1, cast.inParams.size());  // the param with two attributes is skipped
        assertEquals("9", cast.outParam.id);
        assertEquals("p", cast.protocol.name);
        assertEquals(1, cast.protocol.attributes.size()); // an attribute needs a key and a value
        assertEquals("v", cast.protocol.attributes.get(0).value);

        // a mask of 0 turns the filter off: every known app id is kept, an unknown type gets no ability
        ArrayList<ServiceProfile> all = ServiceProfileParser.parseProfiles(parser(xml), 0);
        assertEquals(3, all.size());
        assertEquals(0, all.get(2).mAbility);
    }

    @Test
    public void brokenOrEmptyConfig() throws Exception {
        // broken between services: nothing is taken
        assertNull(ServiceProfileParser.parseProfiles(parser("<services><service urn=\"1:a\" type=\"ability_0x1\"/><service urn=</services>"), 0x7));
        // broken inside a service: the service read so far is kept, without the broken part
        ArrayList<ServiceProfile> partial = ServiceProfileParser.parseProfiles(
                parser("<services><service urn=\"1:a\" type=\"ability_0x1\"><param_in></services>"), 0x7);
        assertEquals(1, partial.size());
        assertNull(partial.get(0).inParams);
        assertNull(ServiceProfileParser.parseProfiles(parser("<other/>"), 0x7));
        assertEquals(0, ServiceProfileParser.parseProfiles(parser("<services></services>"), 0x7).size());
    }

    @Test
    public void deviceAbilityIsTheBaseOrTheAppsAbilities() {
        DeviceServicesBean bean = new DeviceServicesBean(0x80);
        assertEquals(0x80, bean.ability);
        assertTrue(bean.setAppServiceBean(1, app("a", 1, 0x1)));
        assertTrue(bean.setAppServiceBean(2, app("b", 2, 0x2, 0x4)));
        assertEquals(0x87, bean.ability);
        // same ability again: stored, but nothing changes
        assertFalse(bean.setAppServiceBean(2, app("b", 2, 0x6)));
        // an app with no ability is not added, and replacing one with none removes it
        assertFalse(bean.setAppServiceBean(3, app("c", 3)));
        assertTrue(bean.setAppServiceBean(1, app("a", 1)));
        assertEquals(0x86, bean.ability);
        assertEquals(-1, bean.getAppId("a", -1));
        assertEquals(2, bean.getAppId("b", -1));
    }

    @Test
    public void anAppHasAnAbilityOnlyWithEveryBitOfTheMask() {
        DeviceServicesBean bean = new DeviceServicesBean(0);
        bean.setAppServiceBean(1, app("a", 1, 0x1));
        bean.setAppServiceBean(2, app("b", 2, 0x2, 0x4));
        assertTrue(bean.containsAppWithAbility(2, 0x6));
        assertFalse(bean.containsAppWithAbility(2, 0x3)); // 0x1 is another app's
        assertFalse(bean.containsAppWithAbility(1, 0x8)); // on no app of the device
        assertFalse(bean.containsAppWithAbility(3, 0x1)); // unknown app
        assertFalse(bean.containsAppWithAbility(1, 0));
    }

    private static AppServicesBean app(String pkg, int appId, int... abilities) {
        List<ServiceProfile> profiles = new ArrayList<>();
        for (int ability : abilities) {
            ServiceProfile profile = new ServiceProfile();
            profile.mAppId = appId;
            profile.mAbility = ability;
            profiles.add(profile);
        }
        return new AppServicesBean(pkg, profiles);
    }

    private static XmlPullParser parser(String xml) throws Exception {
        XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
        parser.setInput(new StringReader(xml));
        return parser;
    }
}

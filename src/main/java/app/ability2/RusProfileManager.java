/*
 * Loads the service configuration XML from three sources and fills the static lists and fields of
 * RusConstants from whichever one has the highest version. The sources are an asset bundled with
 * the app, a copy saved in SharedPreferences, and a row from a content provider. loadConfig drives
 * the whole flow. It reads versions with getVersionFromXml and fetches the provider row with
 * loadRomUpdateConfig. It saves the winning XML and version with saveConfigToPrefs, fills
 * RusConstants with parseConfigXml, and then broadcasts an intent to its own package. Parsing
 * writes straight into shared static state, and loadConfig is synchronized only on this manager
 * instance.
 */
package app.ability2;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Pair;

import app.codec.IoUtils;
import app.debug.AppUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * RUS profile manager.
 * <p>
 * Description: Use for rus update.
 */
public final class RusProfileManager {
    private static final String TAG = "RUSProfileManager";

    /**
     * application context.
     */
    public final Context context;

    /**
     * Build the manager.
     *
     * @param context context
     */
    public RusProfileManager(Context context) {
        // Keeps the application context rather than the one passed in, so the manager does not
        // hold on to a shorter-lived context such as an activity.
        this.context = context.getApplicationContext();
    }

    /**
     * Stores the XML and its version together in the same preferences file that loadConfig reads,
     * so the next load compares against this version. apply() updates the in-memory preferences at
     * once and writes to disk asynchronously, so a read later in the same process already sees the
     * new values.
     */
    public void saveConfigToPrefs(String xmlSrc, int version) {
        Context context = this.context;
        SharedPreferences prefs = context.getSharedPreferences("onet_service_config_rus",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor spe = prefs.edit();
        spe.putString("key_config_xml", xmlSrc);
        spe.putInt("key_config_version", version);
        spe.apply();
    }

    /**
     * get default xml from assets.
     *
     * @return default xml from assets
     */
    public String readDefaultXmlFromAssets(Context context) {
        // Reads the asset line by line. readLine strips line terminators, so the result is the
        // asset's lines joined without line breaks. Any failure returns null; getVersionFromXml
        // turns that into -1 and parseConfigXml ignores it.
        InputStreamReader inxml = null;
        BufferedReader reader = null;
        try {
            inxml = new InputStreamReader(context.getAssets().open("default_onet_service_config.xml"),
                    StandardCharsets.UTF_8);
            String result;
            reader = new BufferedReader(inxml);
            StringBuffer xmlSB = new StringBuffer();
            String line;
            while ((line = reader.readLine()) != null) {
                xmlSB.append(line);
            }
            result = xmlSB.toString();
            return result;
        } catch (Exception e) {
            AppUtils.logWarn(TAG, "getDefaultXmlFromAssets,  Exception is " + e);
            return null;
        } finally {
            // Runs whether reading succeeded or not; inxml is still null if opening the asset
            // threw.
            IoUtils.closeQuietly(inxml);
            IoUtils.closeQuietly(reader);
        }
    }

    /**
     * Returns the xml and version columns of the first row matching the filter. When the cursor is
     * null or empty, a column is missing, or the query throws, the pair is (null, -1). A null xml
     * fails the TextUtils.isEmpty check in loadConfig, so such a pair is never chosen.
     */
    public Pair<String, Integer> loadRomUpdateConfig() {
        final int invalidVersion = -1;
        String romUpdateXml = null;
        int romUpdateVersion = invalidVersion;
        Cursor cursor = null;
        final String[] column = {"version", "xml"};
        ContentResolver cr = this.context.getContentResolver();
        try {
            cursor = cr.query(Uri.parse("content://com.oplus.romupdate.provider.db/update_list"), column,
                    "filtername=\"app_onet_service_config\"", null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index1 = cursor.getColumnIndex("xml");
                int index2 = cursor.getColumnIndex("version");
                if (index1 >= 0 && index2 >= 0) {
                    romUpdateXml = cursor.getString(index1);
                    romUpdateVersion = cursor.getInt(index2);
                    AppUtils.logDebug(TAG,
                            "loadRemoteConfigFromServer, RomUpdate version = " + romUpdateVersion);
                } else {
                    AppUtils.logError(TAG,
                            "loadRemoteConfigFromServer, index error, xmlIndex:" + index1
                                    + " versionIndex: " + index2);
                }
            } else {
                AppUtils.logDebug(TAG, "loadRemoteConfigFromServer, romUpdateXml cursor is null!");
            }
        } catch (Exception e) {
            AppUtils.logWarnThrowable(TAG, "loadRemoteConfigFromServer Exception =", e);
        } finally {
            // The cursor is closed here even when reading a column throws.
            IoUtils.closeCursor(cursor);
        }
        return new Pair<>(romUpdateXml, romUpdateVersion);
    }

    /**
     * get version from xml.
     *
     * @param xmlSrc string of xml
     * @return version
     */
    public int getVersionFromXml(String xmlSrc) {
        // Null or empty input gives -1, the same value as a missing or malformed version, so
        // callers cannot tell these cases apart; -1 is also loadConfig's default for a missing
        // saved version.
        if (TextUtils.isEmpty(xmlSrc)) {
            AppUtils.logDebug(TAG, "getVersionFromXmlString, xml is empty! ");
            return -1;
        }
        StringReader strReader = new StringReader(xmlSrc);
        try {
            XmlPullParser xmlParser = XmlPullParserFactory.newInstance().newPullParser();
            xmlParser.setInput(strReader);
            // nextTag skips leading whitespace to the first start tag, and throws if the content
            // does not begin with a tag; the outer catch then yields -1. The loop checks every
            // start tag, the root included, and returns from the first element named version:
            // "<config><version>12</version></config>" gives 12.
            xmlParser.nextTag();
            int event = xmlParser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                switch (event) {
                    case XmlPullParser.START_TAG:
                        if ("version".equals(xmlParser.getName())) {
                            try {
                                // nextText returns the element's text and leaves the parser on its
                                // end tag; "v2" or " 12 " makes parseInt throw, giving -1.
                                return Integer.parseInt(xmlParser.nextText());
                            } catch (NumberFormatException ignore) {
                                AppUtils.logWarnThrowable(TAG, "getVersionFromXmlString, exception! ",
                                        ignore);
                                return -1;
                            }
                        }
                        break;
                    default:
                        break;
                }
                event = xmlParser.next();
            }
        } catch (Exception e) {
            AppUtils.logError(TAG, "getVersionFromXmlString, Exception is " + e);
        } finally {
            IoUtils.closeQuietly(strReader);
        }
        return -1;
    }

    /**
     * Load config.
     * <p>
     * desc：parse default xmlSrc.；parse remote xmlSrc.
     * </p>
     */
    public synchronized void loadConfig() {
        // clear
        if (!RusConstants.deviceAbilityList.isEmpty()) {
            // The lists must be cleared first because parseConfigXml only appends to them; without
            // this each call would add another copy of every profile. Scalar fields are not reset
            // and keep their last values until a parsed XML sets them again.
            RusConstants.deviceAbilityList.clear();
            AppUtils.logDebug(TAG, "loadRemoteConfigFromServer, clear DeviceAbilityList");
        }
        if (!RusConstants.onetAppList.isEmpty()) {
            RusConstants.onetAppList.clear();
            AppUtils.logDebug(TAG, "loadRemoteConfigFromServer, clear ONetAppList");
        }
        long startTime = System.currentTimeMillis();
        String defaultXml = readDefaultXmlFromAssets(this.context);
        // The bundled version is read on every call, so an app update that ships a newer asset
        // replaces an older saved copy.
        final int defaultVersion = getVersionFromXml(defaultXml);

        Context context = this.context;
        final SharedPreferences prefs = context.getSharedPreferences("onet_service_config_rus",
                Context.MODE_PRIVATE);
        String configXml = prefs.getString("key_config_xml", "");
        // -1 when nothing has been saved yet, so on first run any default with version 0 or higher
        // is parsed and saved.
        final int localVersion = prefs.getInt("key_config_version", -1);
        AppUtils.logDebug(TAG, "loadRemoteConfigFromServer, defaultVersion is " + defaultVersion
                + ", localVersion is " + localVersion);

        boolean needReset = false;
        int cmpVersion = localVersion;
        String cmpXml = configXml;
        // Example: default 5, saved 3, provider 7 parses and saves the default, then the provider
        // XML wins below. Default 5, saved 3, provider -1 parses only the default. Default 3,
        // saved 5, provider -1 parses the saved XML in the else branch.
        if (defaultVersion > localVersion) {
            AppUtils.logDebug(TAG, "loadRemoteConfigFromServer, parse default xml");
            parseConfigXml(defaultXml);
            saveConfigToPrefs(defaultXml, defaultVersion);
            cmpVersion = defaultVersion;
            cmpXml = defaultXml;
            needReset = true;
        }

        Pair<String, Integer> pair = loadRomUpdateConfig();
        String romUpdateXml = pair.first;
        int romUpdateVersion = pair.second;
        // The provider XML is used only when it is non-empty and strictly newer than the best
        // version so far. The lists are cleared again because the default may already have been
        // parsed into them; scalars from that parse stay unless the provider XML sets them.
        if (cmpVersion < romUpdateVersion && !TextUtils.isEmpty(romUpdateXml)) {
            AppUtils.logDebug(TAG, "loadRemoteConfigFromServer, parse romUpdate xml");
            RusConstants.deviceAbilityList.clear();
            RusConstants.onetAppList.clear();
            parseConfigXml(romUpdateXml);
            saveConfigToPrefs(romUpdateXml, romUpdateVersion);
        } else if (!needReset) {
            AppUtils.logDebug(TAG, "loadRemoteConfigFromServer, parse local xml");
            parseConfigXml(cmpXml);
        }

        // default
        if (RusConstants.deviceAbilityList.isEmpty() || RusConstants.onetAppList.isEmpty()) {
            AppUtils.logDebug(TAG, "loadRemoteConfigFromServer, failed to parse config from SP "
                    + "or remote, parse it from default xml!");
            // Fallback when either list ended up empty. The default is parsed on top of whatever
            // is present, so its entries are appended to both lists and its scalars overwrite
            // current values; a null default leaves everything unchanged.
            parseConfigXml(defaultXml);
        }

        // broadcast
        AppUtils.logDebug(TAG, "broadRUSUpdate");
        Intent updateIntent = new Intent();
        updateIntent.setAction("oplus.intent.action.RUS_UPDATE");
        // setPackage limits delivery to receivers in this app's own package. The broadcast is sent
        // on every call, even when the saved XML was simply parsed again.
        updateIntent.setPackage(context.getPackageName());
        this.context.sendBroadcast(updateIntent);

        // The describe string is built and logged on every load.
        AppUtils.logDebug(TAG, "parse result: " + RusConstants.describe());
        AppUtils.logVerbose(TAG, "loadRemoteConfigFromServer, cost time is "
                + (System.currentTimeMillis() - startTime));
    }

    /**
     * Walks every element of the XML once and writes matching values into RusConstants; unknown
     * tags are ignored. Empty or null input returns without touching any state. Any exception,
     * such as a missing attribute, a bad number or malformed XML, is caught and ends parsing
     * there. Values and list entries set before the failing element stay applied, and later ones
     * are skipped.
     */
    public void parseConfigXml(String xml) {
        if (TextUtils.isEmpty(xml)) {
            AppUtils.logDebug(TAG, "parseConfigValueFromXml, xml is empty! ");
            return;
        }
        StringReader strReader = new StringReader(xml);
        // Holds the package of the enclosing topicParticipant while its nested topic elements are
        // read; the END_TAG case resets it.
        String packageName = "";
        try {
            XmlPullParser xmlParser = XmlPullParserFactory.newInstance().newPullParser();
            xmlParser.setInput(strReader);
            int event = xmlParser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                switch (event) {
                    case XmlPullParser.START_TAG:
                        String tag = xmlParser.getName();
                        switch (tag) {
                            case "device_ability":
                                // All three attributes are required: a missing one is null, and
                                // the substring or parseInt below then throws, ending the parse.
                                // relay_int needs a two-character prefix, e.g. "0x1F" becomes 31;
                                // relay_app_id is decimal.
                                String relayInt = xmlParser.getAttributeValue(null,
                                        "relay_int");
                                String relayStr = xmlParser.getAttributeValue(null,
                                        "relay_str");
                                String relayAppId = xmlParser.getAttributeValue(null,
                                        "relay_app_id");
                                DeviceAbilityProfile deviceAbility = new DeviceAbilityProfile(
                                        Integer.parseInt(relayInt.substring(2), 16), relayStr,
                                        Integer.parseInt(relayAppId));
                                RusConstants.deviceAbilityList.add(deviceAbility);
                                // Moves the parser to this element's end tag, skipping any text
                                // inside; a child element makes nextText throw, which ends the
                                // parse.
                                xmlParser.nextText();
                                break;
                            case "device_ability_min":
                                // The first two characters are dropped and the rest is read as
                                // base 16, e.g. "0x100" gives 256. Values above 0x7FFFFFFF throw,
                                // because parseInt is signed.
                                RusConstants.deviceAbilityMin = Integer.parseInt(
                                        xmlParser.nextText().substring(2), 16);
                                break;
                            case "device_ability_max":
                                RusConstants.deviceAbilityMax = Integer.parseInt(
                                        xmlParser.nextText().substring(2), 16);
                                break;
                            case "device_ability_mask_all":
                                RusConstants.deviceAbilityMaskAll = Integer.parseInt(
                                        xmlParser.nextText().substring(2), 16);
                                break;
                            case "device_ability_mask_default":
                                RusConstants.deviceAbilityMaskDefault = Integer.parseInt(
                                        xmlParser.nextText().substring(2), 16);
                                break;
                            case "device_ability_plain_default":
                                RusConstants.deviceAbilityPlainDefault = Integer.parseInt(
                                        xmlParser.nextText().substring(2), 16);
                                break;
                            case "app_id_range":
                                // Decimal, unlike the hex ability values above.
                                RusConstants.appIdRange = Integer.parseInt(xmlParser.nextText());
                                break;
                            case "onet_support_app":
                                String appInt = xmlParser.getAttributeValue(null,
                                        "int");
                                String appStr = xmlParser.getAttributeValue(null,
                                        "str");
                                // The int attribute must be decimal; if it is missing,
                                // parseInt(null) throws NumberFormatException. A missing str is
                                // stored as null.
                                ONetAppProfile onetApp = new ONetAppProfile(Integer.parseInt(appInt),
                                        appStr);
                                RusConstants.onetAppList.add(onetApp);
                                xmlParser.nextText();
                                break;
                            case "feature_background_scan":
                                // parseBoolean never throws: only "true" in any letter case gives
                                // true, and any other text, including empty, gives false.
                                RusConstants.featureBackgroundScan = Boolean.parseBoolean(
                                        xmlParser.nextText());
                                break;
                            case "interval_old_check":
                                RusConstants.internalOldCheck = Integer.parseInt(
                                        xmlParser.nextText());
                                break;
                            case "interval_nsd_old_check":
                                RusConstants.internalNsdOldCheck = Integer.parseInt(
                                        xmlParser.nextText());
                                break;
                            case "ability_adv_discover_time_ms":
                                RusConstants.abilityAdvDiscoverTimeMs = Integer.parseInt(
                                        xmlParser.nextText());
                                break;
                            case "ability_adv_discover_disappear_check_period":
                                RusConstants.abilityAdvDiscoverCheckPeriod = Integer.parseInt(
                                        xmlParser.nextText());
                                break;
                            case "ability_adv_response_default_ms":
                                RusConstants.abilityAdvResponseDefaultMs = Integer.parseInt(
                                        xmlParser.nextText());
                                break;
                            case "duration_stop_response_when_query_stop":
                                RusConstants.durationStopResponseWhenQueryStop = Integer.parseInt(
                                        xmlParser.nextText());
                                break;
                            case "onet_statistics_all_disabled":
                                RusConstants.statisticsAllDisabled = Boolean.parseBoolean(
                                        xmlParser.nextText());
                                break;
                            case "support_account_tlv":
                                RusConstants.supportAccountTlv = Boolean.parseBoolean(
                                        xmlParser.nextText());
                                break;
                            case "feature_senseless_connection":
                                RusConstants.featureSenselessConnection = Boolean.parseBoolean(
                                        xmlParser.nextText());
                                break;
                            case "senseless_adv_duration_ms":
                                RusConstants.senselessAdvDurationMs = Integer.parseInt(
                                        xmlParser.nextText());
                                break;
                            case "topicParticipant":
                                // Each participant element creates a fresh profile; a repeated
                                // package name replaces the earlier entry in topicList, dropping
                                // the topics already added to it.
                                packageName = xmlParser.getAttributeValue(null,
                                            "packageName");
                                if (!TextUtils.isEmpty(packageName)) {
                                    DbsTopicProfile topicProfile = new DbsTopicProfile(packageName);
                                    RusConstants.topicList
                                            .put(packageName, topicProfile);
                                } else {
                                    AppUtils.logError(TAG, "TOPIC_PARTICIPANT parse error ");
                                }
                                break;
                            case "topic":
                                String topicName = xmlParser.getAttributeValue(null,
                                        "name");
                                String role = xmlParser.getAttributeValue(null,
                                        "role");
                                DbsTopicProfile
                                        topicProfile = RusConstants.topicList.get(packageName);
                                if (topicProfile != null && !TextUtils.isEmpty(topicName)) {
                                    // "all" adds the name to both the publish and the subscribe
                                    // topics; "publisher" and "subscriber" add it to one. Any
                                    // other role, or a missing one, is ignored without a log.
                                    if ("all".equals(role)) {
                                        topicProfile.getMPubTopics().add(topicName);
                                        topicProfile.getMSubTopics().add(topicName);
                                    } else if ("publisher".equals(role)) {
                                        topicProfile.getMPubTopics().add(topicName);
                                    } else if ("subscriber".equals(role)) {
                                        topicProfile.getMSubTopics().add(topicName);
                                    }
                                } else {
                                    AppUtils.logError(TAG, "TOPIC parse error ");
                                }
                                break;
                            default:
                                break;
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        String endTag = xmlParser.getName();
                        switch (endTag) {
                            case "topicParticipant":
                                // Clearing here stops topic elements that follow this participant
                                // from attaching to it.
                                packageName = "";
                                break;
                            default:
                                break;
                        }
                        break;
                    default:
                        break;
                }
                event = xmlParser.next();
            }
        } catch (Exception e) {
            // Errors are logged and not rethrown, so loadConfig's empty-list fallback is the only
            // recovery.
            AppUtils.logErrorThrowable(TAG, "parseConfigValueFromXml, Exception is ", e);
        }
    }
}

package app.ability2;

import logging.ErrorLogger;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * RUS xml parse result.
 */
public final class RusConstants {
    /**
     * device ability list parsed from xml.
     */
    public static ArrayList<DeviceAbilityProfile> deviceAbilityList =
            new ArrayList<DeviceAbilityProfile>();

    /**
     * onet app list parsed from xml.
     */
    public static ArrayList<ONetAppProfile> onetAppList =
            new ArrayList<>();

    /**
     * TopicProfile list parsed from xml.
     */
    public static HashMap<String, DbsTopicProfile> topicList =
            new HashMap<String, DbsTopicProfile>();

    /**
     * background scan feature parsed from xml.
     */
    public static boolean featureBackgroundScan = true;

    /**
     * senseless connection parsed from xml.
     */
    public static boolean featureSenselessConnection = true;

    /**
     * onet statistics disabled parsed from xml.
     */
    public static boolean statisticsAllDisabled = false;

    /**
     * support account tlv parsed from xml.
     */
    public static boolean supportAccountTlv = true;

    /**
     * device ability min.
     */
    public static int deviceAbilityMin = 0x00000001;

    /**
     * device ability max.
     */
    public static int deviceAbilityMax = 0x00000100;

    /**
     * device ability mask all.
     */
    public static int deviceAbilityMaskAll = Integer.MAX_VALUE;

    /**
     * device ability mask default.
     */
    public static int deviceAbilityMaskDefault = 0x00000082;

    /**
     * device ability default relay int.
     */
    public static int deviceAbilityPlainDefault = 0x00000000;

    /**
     * appIdRange.
     */
    public static int appIdRange = 0x00000009;

    /**
     * Intervals for checking old connections.
     */
    public static int internalOldCheck = 15000;

    /**
     * Intervals for checking old nsd connections.
     */
    public static int internalNsdOldCheck = 40000;

    /**
     * Time to discover the ability.
     */
    public static int abilityAdvDiscoverTimeMs = 60000;

    /**
     * Default time to response the advertise.
     */
    public static int abilityAdvResponseDefaultMs = 300000;

    /**
     * Check period of disappeared peers.
     */
    public static int abilityAdvDiscoverCheckPeriod = 5000;

    /**
     * stop response if query is stopped.
     */
    public static int durationStopResponseWhenQueryStop = 20000;

    /**
     * Senseless advertising duration.
     */
    public static int senselessAdvDurationMs = 1800000;

    /**
     * To string. Dump the object info.
     *
     * @return object info
     */
    public static String describe() {
        // The fields are shared static state. parseConfigXml adds to the lists and overwrites the
        // scalars. loadConfig clears only the two lists, so topicList entries and scalar values
        // from an earlier parse remain unless a later xml sets them again.
        StringBuilder builder = new StringBuilder("RUSConstants{");
        builder.append("sDeviceAbilityList=").append(deviceAbilityList.toString());
        builder.append(", sONetAppList=").append(onetAppList.toString());
        builder.append(", sTopicList=").append(topicList.toString());
        builder.append(", sFeatureBackgroundScan=").append(featureBackgroundScan);
        builder.append(", sDeviceAbilityMin=");
        // Integer.toHexString drops leading zeros, so the default 0x00000100 prints as "0x100".
        builder.append("0x").append(Integer.toHexString(deviceAbilityMin));
        builder.append(", sDeviceAbilityMax=");
        builder.append("0x").append(Integer.toHexString(deviceAbilityMax));
        builder.append(", sAppIdRange=").append(appIdRange);
        builder.append(", sInternalOldCheck=").append(internalOldCheck);
        builder.append(", sInternalNsdOldCheck=").append(internalNsdOldCheck);
        builder.append(", sAbilityAdvDiscoverTimeMs=").append(abilityAdvDiscoverTimeMs);
        builder.append(", sAbilityAdvResponseDefaultMs=").append(abilityAdvResponseDefaultMs);
        builder.append(", sAbilityAdvDiscoverCheckPeriod=").append(abilityAdvDiscoverCheckPeriod);
        builder.append(", sDurationStopResponseWhenQueryStop=");
        builder.append(durationStopResponseWhenQueryStop);
        builder.append(", sStatisticsAllDisabled=").append(statisticsAllDisabled);
        builder.append(", sSupportAccountTLV=").append(supportAccountTlv);
        builder.append(", sFeatureSenselessConnection=").append(featureSenselessConnection);
        builder.append(", sSenselessAdvDurationMs=");
        // Closes the text with '}' after the last value and returns the finished string.
        return ErrorLogger.appendIntEnd(builder, senselessAdvDurationMs, '}');
    }
}

/*
 * Turns an XML pull-parser stream of service declarations into a list of ServiceProfile objects,
 * dropping services whose ability falls outside a mask. parseProfiles stores the mask in
 * sAbilityMask, skips ahead to the services element and hands off to parseServices, which calls
 * parseService for each service element. parseService passes param_out, param_in and protocol
 * children to parseParam, parseParamIns and parseProtocol, and protocol passes its attributes
 * block to parseProtocolAttributes and parseProtocolAttribute. The looping methods run from their
 * opening tag until the matching end tag, so the caller's own next() steps past it and never sees
 * that element's children. The single-tag readers only read attributes of the current start tag
 * and leave the parser where it is.
 */
package app.ability;

import util.ByteArrayUtils;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import app.ability2.DeviceAbilityProfile;
import app.ability2.RusConstants;
import app.debug.AppUtils;

/**
 * All members are static; the only shared state is sAbilityMask, which parseProfiles sets under
 * the class lock and parseService reads for every type attribute.
 */
public final class ServiceProfileParser {

    private static final String TAG = "ServiceProfileBuilder";

    /**
     * Element names compared with getName(); the KEY_ constants further down are attribute names
     * compared with getAttributeName().
     */
    private static final String TAG_SERVICES = "services";
    private static final String TAG_SERVICE = "service";

    private static final String TAG_PARAM_IN = "param_in";
    private static final String TAG_PARAM_OUT = "param_out";
    private static final String TAG_PARAM = "param";

    private static final String TAG_PROTOCOL = "protocol";

    private static final String TAG_ATTR = "attribute";
    private static final String TAG_ATTRS = "attributes";

    private static final String KEY_STATUS = "status";
    private static final String KEY_TYPE = "type";
    private static final String KEY_NAME = "name";
    private static final String KEY_URN = "urn";
    private static final String KEY_VERSION = "version";
    private static final String KEY_ACCOUNT_STRATEGY = "account_strategy";

    private static final String KEY_ID = "id";
    private static final String KEY_REQUIRED = "required";

    private static final String KEY_KEY = "key";
    private static final String KEY_VALUE = "value";

    /**
     * Ability filter used by parseService: zero or negative turns filtering off, a positive value
     * keeps only services whose ability bits all lie inside it; a direct parseService call sees
     * whatever value the last parseProfiles call left here.
     */
    public static int sAbilityMask = 0;

    /**
     * Expects the parser on a param_in start tag and collects each param child, stopping on the
     * param_in end tag; params rejected by parseParam are skipped, so an empty list means none
     * qualified, while null means the stream failed and any partial list is discarded.
     */
    public static ArrayList<ServiceProfile.Parameter> parseParamIns(XmlPullParser parser) {
        ArrayList<ServiceProfile.Parameter> paramInList = new ArrayList<>();

        try {
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (parser.getEventType() == XmlPullParser.END_TAG) {
                    String name = parser.getName();
                    if (TAG_PARAM_IN.equals(name)) {
                        AppUtils.logDebug(TAG, "parseAttributeOfParamIn: services tag finished!");
                        break;
                    }
                }
                if (parser.getEventType() == XmlPullParser.START_TAG) {
                    String name = parser.getName();
                    if (TAG_PARAM.equals(name)) {
                        ServiceProfile.Parameter param = parseParam(parser);
                        if (param != null) {
                            paramInList.add(param);
                        }
                    }
                }
                // parseParam does not advance, so this next() is what moves past each param tag;
                // the param end tag then passes both checks unmatched.
                parser.next();
                eventType = parser.getEventType();
            }
        } catch (XmlPullParserException | IOException e) {
            AppUtils.logError(TAG, "parseAttributeOfParamIn: e=" + e.getLocalizedMessage());
            e.printStackTrace();
            return null;
        }

        return paramInList;
    }

    /**
     * Takes the protocol name from the tag's attributes, then walks children until the protocol
     * end tag, storing the list from an attributes child; returns null when the tag has no
     * attributes at all (without moving the parser) or when the stream fails, and a protocol with
     * attributes but no name attribute is still returned.
     */
    public static ServiceProfile.Protocol parseProtocol(XmlPullParser parser) {
        ServiceProfile.Protocol protocol;

        AppUtils.logDebug(TAG, "parseAttributeOfProtocol: attributeCount=" + parser.getAttributeCount());

        int attributeCount = parser.getAttributeCount();
        if (attributeCount < 1) { // we need at least have 1 attributes
            return null;
        }
        protocol = new ServiceProfile.Protocol();

        try {
            for (int i = 0; i < attributeCount; i++) {
                String name = parser.getAttributeName(i);
                String value = parser.getAttributeValue(i);
                AppUtils.logDebug(TAG, "parseAttributeOfProtocol: attribute[" + i + "]=[name=" + name + ", value=" + value + "]");
                switch (name) {
                    case KEY_NAME:
                        protocol.name = value;
                        // Setting i to the count ends the for loop at the first name attribute, so
                        // a later duplicate name is ignored.
                        i = attributeCount; // !jump out of for loop!
                        break;
                    default:
                        break;
                }
            }
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (parser.getEventType() == XmlPullParser.END_TAG) {
                    String name = parser.getName();
                    if (TAG_PROTOCOL.equals(name)) {
                        AppUtils.logDebug(TAG, "parseAttributeOfProtocol: services tag finished!");
                        break;
                    }
                }
                if (parser.getEventType() == XmlPullParser.START_TAG) {
                    String name = parser.getName();
                    // If several attributes blocks appear, each non-null list replaces the
                    // previous one, so the last block wins.
                    if (TAG_ATTRS.equals(name)) {
                        ArrayList<ServiceProfile.Attributes> attrList = parseProtocolAttributes(parser);
                        if (attrList != null) {
                            protocol.attributes = attrList;
                        }
                    }
                }
                parser.next();
                eventType = parser.getEventType();
            }
        } catch (XmlPullParserException | IOException e) {
            AppUtils.logError(TAG, "parseAttributeOfProtocol: e=" + e.getLocalizedMessage());
            e.printStackTrace();
            return null;
        }


        return protocol;
    }

    /**
     * Builds a Parameter from the current tag's id, name, type and required attributes without
     * advancing the parser. The check counts attributes of any name: id, name, type plus one
     * unknown attribute passes with required left as constructed, while a tag with only id, name
     * and type is rejected.
     */
    public static ServiceProfile.Parameter parseParam(XmlPullParser parser) {
        ServiceProfile.Parameter param;

        AppUtils.logDebug(TAG, "parseParameter: attributeCount=" + parser.getAttributeCount());

        int attributeCount = parser.getAttributeCount();
        if (attributeCount < 4) { // we need at least have 4 attributes
            return null;
        }

        param = new ServiceProfile.Parameter();
        for (int i = 0; i < attributeCount; i++) {
            String name = parser.getAttributeName(i);
            String value = parser.getAttributeValue(i);
            AppUtils.logVerbose(TAG, "parseParameter: attribute[" + i + "]=[name=" + name + ", value=" + value + "]");
            switch (name) {
                case KEY_ID:
                    param.id = value;
                    break;
                case KEY_NAME:
                    param.name = value;
                    break;
                case KEY_TYPE:
                    param.type = value;
                    break;
                case KEY_REQUIRED:
                    param.required = value;
                    break;
                default:
                    break;
            }
        }

        return param;
    }

    /**
     * Entry point: stores the mask, skips to the first services start tag and returns
     * parseServices' list for it, ignoring any later services element. Returns null when there is
     * no services element, when parseServices fails, or when any exception escapes, including a
     * NumberFormatException from a non-numeric urn prefix in parseService. Being synchronized
     * keeps two concurrent parses from swapping the mask under each other.
     */
    public static synchronized ArrayList<ServiceProfile> parseProfiles(final XmlPullParser parser, int abilityMask) {
        ArrayList<ServiceProfile> serviceProfileList;

        sAbilityMask = abilityMask;

        try {
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    String name = parser.getName();
                    if (TAG_SERVICES.equals(name)) {
                        serviceProfileList = parseServices(parser);
                        if (serviceProfileList == null) {
                            return null;
                        }
                        AppUtils.logDebug(TAG, "parseProfilesFromXml: serviceProfileList.size()=" + serviceProfileList.size());
                        for (int i = 0; i < serviceProfileList.size(); i++) {
                            AppUtils.logDebug(TAG, "parseProfilesFromXml: service[" + i + "]=" + serviceProfileList.get(i));
                        }
                        return serviceProfileList;
                    }
                }
                parser.next();
                eventType = parser.getEventType();
            }
        } catch (Exception e) {
            AppUtils.logDebug(TAG, "parseProfilesFromXml: e=" + e.getLocalizedMessage());
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Reads key and value from the current tag without advancing; needs at least two attributes of
     * any name, so an unknown name leaves key or value as constructed.
     */
    public static ServiceProfile.Attributes parseProtocolAttribute(XmlPullParser parser) {
        ServiceProfile.Attributes attribute;

        int attributeCount = parser.getAttributeCount();
        AppUtils.logVerbose(TAG, "parseProtocolAttribute: attributeCount=" + attributeCount);

        if (attributeCount < 2) { // we need at least have 2 attributes
            return null;
        }

        attribute = new ServiceProfile.Attributes();
        for (int i = 0; i < attributeCount; i++) {
            String name = parser.getAttributeName(i);
            String value = parser.getAttributeValue(i);
            AppUtils.logVerbose(TAG, "parseProtocolAttribute: attribute[" + i + "]=[name=" + name + ", value=" + value + "]");
            switch (name) {
                case KEY_KEY:
                    attribute.key = value;
                    break;
                case KEY_VALUE:
                    attribute.value = value;
                    break;
                default:
                    break;
            }
        }

        return attribute;
    }

    /**
     * Collects each attribute child until the attributes end tag, skipping those
     * parseProtocolAttribute rejects; returns null if the stream fails.
     */
    public static ArrayList<ServiceProfile.Attributes> parseProtocolAttributes(XmlPullParser parser) {
        ArrayList<ServiceProfile.Attributes> attributesList = new ArrayList<>();

        try {
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (parser.getEventType() == XmlPullParser.END_TAG) {
                    String name = parser.getName();
                    if (TAG_ATTRS.equals(name)) {
                        AppUtils.logDebug(TAG, "parseProtocolAttributes: services tag finished!");
                        break;
                    }
                }
                if (parser.getEventType() == XmlPullParser.START_TAG) {
                    String name = parser.getName();
                    if (TAG_ATTR.equals(name)) {
                        ServiceProfile.Attributes attr = parseProtocolAttribute(parser);
                        if (attr != null) {
                            attributesList.add(attr);
                        }
                    }
                }
                parser.next();
                eventType = parser.getEventType();
            }
        } catch (XmlPullParserException | IOException e) {
            AppUtils.logError(TAG, "parseProtocolAttributes: e=" + e.getLocalizedMessage());
            e.printStackTrace();
            return null;
        }

        return attributesList;
    }

    /**
     * Fills a ServiceProfile from the service tag's attributes, then from its children until the
     * service end tag. Returns null only when the type fails the ability mask; a stream error
     * while reading children is logged and the partly filled profile is still returned.
     */
    public static ServiceProfile parseService(XmlPullParser parser) {
        ServiceProfile serviceProfile = new ServiceProfile();
        ArrayList<ServiceProfile.Parameter> paramIns;
        String strServiceType = "";
        int iAbility;

        int attributeCount = parser.getAttributeCount();
        AppUtils.logVerbose(TAG, "parseAttributeOfService: attributeCount=" + attributeCount);

        boolean supportByMask = true;
        attributeLoop:
        for (int i = 0; i < attributeCount; i++) {
            String name = parser.getAttributeName(i);
            String value = parser.getAttributeValue(i);
            AppUtils.logVerbose(TAG, "parseAttributeOfService: attribute[" + i + "]=[name=" + name + ", value=" + value + "]");
            switch (name) {
                case KEY_URN:
                    serviceProfile.mUrn = value;
                    // The app id is the decimal prefix before the first colon, so "12:media" gives
                    // 12; no colon or a leading colon leaves mAppId unset, and a non-numeric
                    // prefix throws NumberFormatException, caught only in parseProfiles.
                    int index = value.indexOf(":");
                    if (index > 0) {
                        serviceProfile.mAppId = Integer.parseInt(value.substring(0, index));
                    }
                    break;
                case KEY_NAME:
                    serviceProfile.mName = value;
                    break;
                case KEY_TYPE:
                    strServiceType = value;
                    // look up the first positive ability registered for this service type, -1 if none
                    iAbility = -1;
                    if (strServiceType != null && strServiceType.length() > 0) {
                        ArrayList<DeviceAbilityProfile> abilityProfiles = RusConstants.deviceAbilityList;
                        AppUtils.logDebug("AbilityUtils", "getIntegerAbility: abilityProfiles=" + abilityProfiles);
                        for (DeviceAbilityProfile profile : abilityProfiles) {
                            if (strServiceType.equals(profile.relayStr) && profile.relayInt > 0) {
                                iAbility = profile.relayInt;
                                break;
                            }
                        }
                    } else {
                        AppUtils.logError("AbilityUtils", "getIntegerAbility: invalid arguments, strAbility=" + strServiceType);
                    }
                    // Keeps the service only if every ability bit is inside the mask: with mask 6,
                    // ability 4 passes (4 & 6 = 4) and ability 1 fails (1 & 6 = 0). An unmatched
                    // type stays -1, and -1 & mask equals the mask rather than -1, so unmatched
                    // types are rejected whenever filtering is on.
                    if (sAbilityMask > 0) {
                        if ((iAbility & sAbilityMask) != iAbility) {
                            supportByMask = false;
                            AppUtils.logDebug(TAG, "parseAttributeOfService: no mask ability of iAbility=" + iAbility);
                            // Leaving the attribute loop skips any attributes after type, which is
                            // harmless since this profile is discarded.
                            break attributeLoop;
                        }
                    }
                    // With filtering off, an unmatched type leaves mAbility as constructed rather
                    // than storing -1.
                    if (iAbility != -1) {
                        serviceProfile.mAbility = iAbility;
                    }
                    break;
                case KEY_ACCOUNT_STRATEGY:
                    serviceProfile.accountStrategy = value;
                    break;
                case KEY_VERSION:
                    serviceProfile.version = value;
                    break;
                case KEY_STATUS:
                    serviceProfile.mStatus = value;
                    break;
                default:
                    break;
            }
        }

        if (!supportByMask) {
            return null;
        }

        // If reading the current event fails, eventType stays START_DOCUMENT so the child loop
        // still runs.
        int eventType = XmlPullParser.START_DOCUMENT;
        try {
            eventType = parser.getEventType();
        } catch (XmlPullParserException e) {
            AppUtils.logError(TAG, "parseTagOfService: e=" + e.getLocalizedMessage());
        }

        try {
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (parser.getEventType() == XmlPullParser.END_TAG) {
                    String name = parser.getName();
                    if (TAG_SERVICE.equals(name)) {
                        AppUtils.logDebug(TAG, "doParseTagOfService: services tag finished!");
                        break;
                    }
                }
                if (parser.getEventType() == XmlPullParser.START_TAG) {
                    String name = parser.getName();
                    // The outgoing parameter is read from the param_out tag's own attributes, not
                    // from a nested param; when several appear, the last valid one wins.
                    if (TAG_PARAM_OUT.equals(name)) {
                        AppUtils.logDebug(TAG, "parseAttributeOfParamOut: ");
                        ServiceProfile.Parameter paramOut = parseParam(parser);
                        if (paramOut != null) {
                            serviceProfile.outParam = paramOut;
                        }
                    } else if (TAG_PARAM_IN.equals(name)) {
                        // parseParamIns stops on the param_in end tag, so the next() below resumes
                        // after it; a later param_in block replaces this list.
                        paramIns = parseParamIns(parser);
                        if (paramIns != null) {
                            serviceProfile.inParams = paramIns;
                        }
                    } else if (TAG_PROTOCOL.equals(name)) {
                        ServiceProfile.Protocol protocol = parseProtocol(parser);
                        if (protocol != null) {
                            serviceProfile.protocol = protocol;
                        }
                    }
                }
                parser.next();
                eventType = parser.getEventType();
            }
        } catch (XmlPullParserException | IOException e) {
            AppUtils.logDebug(TAG, "doParseTagOfService: e=" + e.getLocalizedMessage());
        }


        return serviceProfile;
    }

    /**
     * Expects a services start tag and returns the profiles of its service children, ending on the
     * services end tag. A profile is kept only if parseService returned non-null and
     * ByteArrayUtils.isValidAppId accepts its app id; null means the stream failed.
     */
    public static ArrayList<ServiceProfile> parseServices(final XmlPullParser parser) {
        ArrayList<ServiceProfile> profileList = new ArrayList<>();
        try {
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.END_TAG) {
                    String name = parser.getName();
                    if (TAG_SERVICES.equals(name)) {
                        AppUtils.logDebug(TAG, "parseTagOfServices: services tag finished!");
                        break;
                    }
                }
                if (eventType == XmlPullParser.START_TAG) {
                    String name = parser.getName();
                    if (TAG_SERVICE.equals(name)) {
                        // A rejected service comes back without the parser having moved, so this
                        // loop then walks that service's children itself.
                        ServiceProfile serviceProfile = parseService(parser);
                        if (serviceProfile != null && ByteArrayUtils.isValidAppId(serviceProfile.mAppId)) {
                            profileList.add(serviceProfile);
                            AppUtils.logDebug(TAG, "parseTagOfServices: add a service profile into services list. serviceProfile=" + serviceProfile);
                        }
                    }
                }
                parser.next();
                eventType = parser.getEventType();
            }
        } catch (XmlPullParserException | IOException e) {
            AppUtils.logError(TAG, "parseTagOfServices: e=" + e.getLocalizedMessage());
            e.printStackTrace();
            return null;
        }

        return profileList;
    }

}

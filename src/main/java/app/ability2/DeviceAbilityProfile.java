package app.ability2;

import logging.ErrorLogger;

/**
 * Definition of device ability profiles.
 * */
public final class DeviceAbilityProfile {
    /**
     * Relay int value.
     */
    public int relayInt;

    /**
     * Relay string value.
     */
    public String relayStr;

    /**
     * Corresponding application ID.
     */
    public int relayAppId;

    /**
     * Leaves relayInt and relayAppId at 0 and relayStr null.
     */
    public DeviceAbilityProfile() {
    }

    /**
     * Build device ability profile.
     *
     * @param relayInt relayInt
     * @param relayStr relayStr
     * @param relayAppId relayAppId
     */
    public DeviceAbilityProfile(int relayInt, String relayStr, int relayAppId) {
        this.relayInt = relayInt;
        this.relayStr = relayStr;
        this.relayAppId = relayAppId;
    }

    /**
     * To string. Dump the object info.
     *
     * @return object info
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder("DeviceAbilityProfile{");
        // Printed in hex to match the "0x"-prefixed form that parseConfigXml reads. For example,
        // 130 prints as "0x82".
        builder.append("relayInt=0x").append(Integer.toHexString(relayInt));
        builder.append(", relayStr='");
        ErrorLogger.appendField(builder, relayStr, '\'', ", relayAppId=");
        return ErrorLogger.appendIntEnd(builder, relayAppId, '}');
    }
}

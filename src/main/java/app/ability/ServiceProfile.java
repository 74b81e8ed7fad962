/*
 * Plain data holder for one service an app declares, with nested types for its parameters and its
 * protocol's key/value attributes. The toString methods build one-line dumps for logs with
 * ErrorLogger helpers. Nested lists and objects print through their own toString, and a null one
 * prints as "null".
 */
package app.ability;

import logging.ErrorLogger;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public final class ServiceProfile {
    /**
     * retrieveAllServices keys a whole package's bean by the mAppId of its first profile.
     */
    public int mAppId;
    public String mName;
    public int mAbility;
    public String mStatus;
    public String mUrn;
    public String accountStrategy;
    public String version;
    public ArrayList<Parameter> inParams;
    public Parameter outParam;
    public Protocol protocol;

    /**
     * A key/value pair of a protocol. The SerializedName annotations give the JSON names these fields
     * bind to.
     */
    public static final class Attributes {

        @SerializedName("key")
        public String key;

        @SerializedName("value")
        public String value;

        @Override
        public final String toString() {
            StringBuilder d10 = ErrorLogger.newBuilder("Attributes{key='");
            ErrorLogger.appendField(d10, this.key, '\'', ", value='");
            return d10.append(this.value).append('\'').append('}').toString();
        }
    }

    public static final class Parameter {
        public String id;
        public String name;
        public String type;
        /**
         * required is kept as text, not parsed to a boolean.
         */
        public String required;

        @Override
        public final String toString() {
            StringBuilder d10 = ErrorLogger.newBuilder("Parameter{id='");
            ErrorLogger.appendField(d10, this.id, '\'', ", name='");
            ErrorLogger.appendField(d10, this.name, '\'', ", type='");
            ErrorLogger.appendField(d10, this.type, '\'', ", required='");
            return d10.append(this.required).append('\'').append('}').toString();
        }
    }

    public static final class Protocol {
        public String name;
        public ArrayList<Attributes> attributes;

        @Override
        public final String toString() {
            StringBuilder d10 = ErrorLogger.newBuilder("Protocol{name='");
            ErrorLogger.appendField(d10, this.name, '\'', ", attributes=");
            d10.append(this.attributes);
            d10.append('}');
            return d10.toString();
        }
    }

    @Override
    public final String toString() {
        // Numeric fields are appended directly, while each string field goes through
        // ErrorLogger.appendField together with its closing quote and the next field's label.
        StringBuilder d10 = ErrorLogger.newBuilder("ServiceProfile{mAppId='");
        d10.append(this.mAppId);
        d10.append('\'');
        d10.append(", name='");
        ErrorLogger.appendField(d10, this.mName, '\'', ", mAbility='");
        d10.append(this.mAbility);
        d10.append('\'');
        d10.append(", status='");
        ErrorLogger.appendField(d10, this.mStatus, '\'', ", urn='");
        ErrorLogger.appendField(d10, this.mUrn, '\'', ", accountStrategy='");
        ErrorLogger.appendField(d10, this.accountStrategy, '\'', ", version='");
        ErrorLogger.appendField(d10, this.version, '\'', ", inParams=");
        d10.append(this.inParams);
        d10.append(", outParam=");
        d10.append(this.outParam);
        d10.append(", protocol=");
        d10.append(this.protocol);
        d10.append('}');
        return d10.toString();
    }
}

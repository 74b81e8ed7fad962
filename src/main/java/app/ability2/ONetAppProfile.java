package app.ability2;

/**
 * Definition of app profiles.
 */
public final class ONetAppProfile {
    /**
     * Application ID.
     */
    public int appInt;

    /**
     * Application tag string, associated with appInt.
     */
    public String appStr;

    /**
     * Build app profile.
     *
     * @param appInt app int.
     * @param appStr app tag str.
     */
    public ONetAppProfile(int appInt, String appStr) {
        this.appInt = appInt;
        this.appStr = appStr;
    }

    /**
     * To string. Dump the object info.
     *
     * @return object info
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("ONetAppProfile{");
        sb.append("appInt=").append(appInt);
        // appStr is appended as is, so a null value prints as 'null' inside the quotes.
        sb.append(", appStr='").append(appStr).append('\'');
        sb.append('}');
        return sb.toString();
    }
}

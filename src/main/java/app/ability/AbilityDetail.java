/*
 * Gson-mapped record of a combined ability value plus one AppAbility entry (app id, package name,
 * ability) per app. LocalAbilityManager.getLocalFullAbility fills it and turns it into JSON whose
 * keys come from the SerializedName annotations.
 */
package app.ability;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.annotations.SerializedName;

/**
 * Ability Detail.
 */
public final class AbilityDetail
{
    /**
     * The SerializedName values match the field names, so the JSON keys are the same either way.
     */
    @SerializedName("ability")
    private Integer ability;

    /**
     * Starts as an empty list, so entries can be added straight away through getAppAbilities.
     */
    @SerializedName("appAbilities")
    private List<AppAbility> appAbilities = new ArrayList<>();

    /**
     * One of app's abilities.
     */
    public static final class AppAbility
    {
        @SerializedName("appId")
        private Integer appId;

        @SerializedName("packageName")
        private String packageName;

        @SerializedName("ability")
        private Integer ability;

        public void setAppId(Integer appId)
        {
            this.appId = appId;
        }

        public void setPackageName(String packageName)
        {
            this.packageName = packageName;
        }

        public void setAbility(Integer ability)
        {
            this.ability = ability;
        }
    }

    public Integer getAbility()
    {
        return ability;
    }

    /**
     * Returns the stored list itself, so adding to it changes this object.
     */
    public List<AppAbility> getAppAbilities()
    {
        return appAbilities;
    }

    public void setAbility(Integer ability)
    {
        this.ability = ability;
    }
}

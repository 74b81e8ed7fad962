package app.ability;

import java.util.ArrayList;
import java.util.List;

import app.json.JsonName;

/**
 * Ability Detail.
 */
public final class AbilityDetail
{
    /**
     * The JsonName values match the field names, so the JSON keys are the same either way.
     */
    @JsonName("ability")
    private Integer ability;

    /**
     * Starts empty, and the getter returns this same list, which callers fill in place.
     */
    @JsonName("appAbilities")
    private List<AppAbility> appAbilities = new ArrayList<>();

    /**
     * One of app's abilities.
     */
    public static final class AppAbility
    {
        @JsonName("appId")
        private Integer appId;

        @JsonName("packageName")
        private String packageName;

        @JsonName("ability")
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

    public List<AppAbility> getAppAbilities()
    {
        return appAbilities;
    }

    public void setAbility(Integer ability)
    {
        this.ability = ability;
    }
}

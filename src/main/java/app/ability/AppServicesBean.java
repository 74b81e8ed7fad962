/*
 * Pairs a package name with its service profiles and caches their combined ability bits, computed
 * once in the constructor by OR-ing each profile's mAbility.
 */
package app.ability;

import java.util.List;

/**
 * Services Bean.
 */
public final class AppServicesBean
{
    public String mPackageName;

    public int mAbility;

    public List<ServiceProfile> mServiceProfileList;

    public AppServicesBean(final String packageName, final List<ServiceProfile> serviceProfileList)
    {
        mPackageName = packageName;
        mServiceProfileList = serviceProfileList;
        // Computed only here, so later changes to the list or its profiles leave mAbility
        // unchanged.
        mAbility = computeAbility(mServiceProfileList);
    }

    public int computeAbility(List<ServiceProfile> serviceProfileList)
    {
        int ability = 0;
        // A null or empty list gives 0, which DeviceServicesBean treats as an app with no ability.
        if (serviceProfileList == null || serviceProfileList.size() == 0)
        {
            return ability;
        }
        for (ServiceProfile serviceProfile : serviceProfileList)
        {
            // Bitwise OR: profiles with abilities 2 and 4 give 6.
            ability = ability | serviceProfile.mAbility;
        }
        return ability;
    }

    @Override
    public String toString()
    {
        final StringBuilder sb = new StringBuilder("AppServicesBean{");
        sb.append("mPackageName='").append(mPackageName).append('\'');
        sb.append(", mAbility=").append(mAbility);
        sb.append(", mServiceProfileList=").append(mServiceProfileList);
        sb.append('}');
        return sb.toString();
    }
}

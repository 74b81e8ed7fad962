/*
 * Keeps the AppServicesBean of each app on a device, keyed by app id, together with a device-wide
 * ability that is baseAbility OR-ed with every stored app's ability. setAppServiceBean adds,
 * replaces or removes one app and then calls updateAbility. updateAbility recomputes the combined
 * value through parseAbility and notifies Observable observers only when that value changes.
 * getAppId and containsAppWithAbility answer lookups against the map and the current combined
 * value.
 */
package app.ability;

import java.util.Observable;
import java.util.concurrent.ConcurrentHashMap;

import app.debug.AppUtils;
import logging.ErrorLogger;

/**
 * Tracks the services of the apps on a device and their combined ability, notifying observers on change.
 */
public final class DeviceServicesBean extends Observable
{
    private static final String TAG = "DeviceServicesBean";
    /**
     * Key is the app id; setAppServiceBean stores only beans whose ability is above zero, but the
     * map is public and can also be replaced wholesale.
     */
    public ConcurrentHashMap<Integer, AppServicesBean> appServicesMap;
    public int ability;
    /**
     * Floor for the combined value: parseAbility starts from it and returns it alone when the map
     * is null or empty.
     */
    public final int baseAbility;

    public DeviceServicesBean(int baseAbility)
    {
        appServicesMap = new ConcurrentHashMap<>();
        this.baseAbility = baseAbility;
        this.ability = baseAbility;
    }

    /**
     * Linear scan for the first key whose bean has the given package name; a null name, an empty
     * map or no match all return defaultId.
     */
    public int getAppId(String packageName, int defaultId)
    {
        AppUtils.logDebug(TAG, "getAppId: start, plainServicesBean=" + this);
        if (packageName == null || appServicesMap.size() == 0)
        {
            AppUtils.logWarn(TAG, "getAppId: packageName is null or none Ability APP.");
            return defaultId;
        }
        for (final int key : appServicesMap.keySet())
        {
            final AppServicesBean value = appServicesMap.get(key);
            if (!value.mPackageName.equals(packageName))
            {
                continue;
            }
            AppUtils.logDebug(TAG, "getAppId: packageName='" + packageName + "', appId= " + key);
            return key;
        }
        ErrorLogger.logValue("getAppId: get appId failed, packageName=", packageName, TAG);
        return defaultId;
    }

    public int parseAbility(final ConcurrentHashMap<Integer, AppServicesBean> servicesMap)
    {
        if (servicesMap == null || servicesMap.size() == 0)
        {
            AppUtils.logError(TAG, "parseAbility: servicesMap=" + servicesMap);
            return baseAbility;
        }
        // Example: baseAbility 1 with apps of ability 4 and 8 gives 1 | 4 | 8 = 13.
        int maskAbility = baseAbility;
        for (AppServicesBean appServicesBean : servicesMap.values())
        {
            maskAbility |= getServiceAbility(appServicesBean);
        }
        logging.ErrorLogger.logValue("parseAbility: ability=", maskAbility, TAG);
        return maskAbility;
    }

    /**
     * Returns true when an app was added or removed, or its ability changed, after updateAbility
     * has run; returns false when nothing needed recomputing.
     */
    public boolean setAppServiceBean(final int appId,
                                        final AppServicesBean newServicesBean)
    {
        AppUtils.logDebug(TAG, "setAppServiceBean: start");
        // A null bean yields -1, so it counts as no ability and removes an existing entry.
        int newAppAbility = getServiceAbility(newServicesBean);
        if (appServicesMap.containsKey(appId))
        {
            AppServicesBean oldAppServices = appServicesMap.get(appId);
            int oldAppAbility = getServiceAbility(oldAppServices);
            if (newAppAbility <= 0)
            {
                appServicesMap.remove(appId);
            }
            else
            {
                appServicesMap.put(appId, newServicesBean);
                // Same ability: the new bean still replaces the old one, but the combined value
                // cannot change, so the recompute is skipped.
                if (oldAppAbility == newAppAbility)
                {
                    return false;
                }
            }
        }
        else
        {
            if (newAppAbility > 0)
            {
                appServicesMap.put(appId, newServicesBean);
            }
            else
            {
                return false;
            }
        }
        updateAbility();
        return true;
    }

    public int getServiceAbility(final AppServicesBean appServicesBean)
    {
        if (appServicesBean != null)
        {
            return appServicesBean.mAbility;
        }
        else
        {
            return -1;
        }
    }

    /**
     * Observable delivers notifications only after setChanged, so that call must precede
     * notifyObservers; the return value reports whether the combined ability changed.
     */
    public boolean updateAbility()
    {
        int oldAbility = ability;
        ability = parseAbility(appServicesMap);
        if (oldAbility != ability)
        {
            AppUtils.logDebug(TAG, "abilityChanged notifyObserver: oldAbility=" + oldAbility
                + ", newAbility=" + ability);
            setChanged();
            notifyObservers();
            return true;
        }
        return false;
    }

    public boolean containsAppWithAbility(int appId, int abilityMask)
    {
        // Quick reject: while ability is the OR of all stored apps, no single app can hold a mask
        // bit that ability lacks.
        boolean conditionFront = abilityMask > 0 && ((ability & abilityMask) == abilityMask)
            && appServicesMap.size() != 0;
        if (conditionFront)
        {
            if (appServicesMap.containsKey(appId))
            {
                AppServicesBean appServicesBean = appServicesMap.get(appId);
                // The app must hold all of the mask's bits: with mask 6, an app ability of 7
                // passes and 4 fails.
                boolean conditionBack = appServicesBean != null && abilityMask > 0
                    && ((appServicesBean.mAbility & abilityMask) == abilityMask);
                if (conditionBack)
                {
                    AppUtils.logDebug(TAG,
                        "containsAppWithAbility: contains this ability, return true." +
                            ", appId=" + appId + ", ability=" + abilityMask);
                    return true;
                }
            }
            AppUtils.logDebug(TAG,
                "containsAppWithAbility: return false" + ", appId=" + appId +
                    ", ability=" + abilityMask);
            return false;
        }
        AppUtils.logDebug(TAG,
            "containsAppWithAbility: doesn't contain this ability, return directly!" +
                ", appId=" + appId + ", ability=" + abilityMask);
        return false;
    }

    @Override
    public String toString()
    {
        return "DeviceServicesBean{" + "mAbility=" + ability + ", mAllAppServicesMap=" +
            appServicesMap + '}';
    }
}

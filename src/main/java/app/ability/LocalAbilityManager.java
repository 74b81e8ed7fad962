/*
 * Keeps two DeviceServicesBean records, maskServices and localServices, seeded with base abilities
 * from RusConstants, plus callbacks keyed by integer id and a Context. setAllAppServicesMap fills
 * a given record with the services of every app found by AppServiceRetriever.
 * appChangeEventHandler retrieves the services of a single app and returns them only when they
 * carry ability and a valid app id. getLocalFullAbility turns localServices into JSON through
 * AbilityDetail. context starts null and is passed to AppServiceRetriever, so it must be set
 * before the retrieval calls.
 */
package app.ability;

import android.content.Context;

import com.google.gson.Gson;
import com.oplus.onet.ability.AppChangeObserver;
import com.oplus.onet.callback.IAbilityCallback;

import app.ability2.RusConstants;
import util.ByteArrayUtils;
import app.codec.GsonProvider;
import app.debug.AppUtils;
import logging.ErrorLogger;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Ability Manger class.
 */
public final class LocalAbilityManager
{
    private static final String TAG = "LocalAbilityManager";
    public DeviceServicesBean maskServices;
    public DeviceServicesBean localServices;
    public HashMap<Integer, IAbilityCallback> callbacks;
    public AppChangeObserver changeObserver;
    public Context context = null;
    public boolean ready = false;

    public LocalAbilityManager()
    {
        this.maskServices = new DeviceServicesBean(RusConstants.deviceAbilityMaskDefault);
        this.localServices = new DeviceServicesBean(RusConstants.deviceAbilityPlainDefault);
        this.callbacks = new HashMap<>();
    }

    /**
     * Sets the bean's map and ability directly instead of going through updateAbility, so
     * observers are not notified; returns false when retrieval finds nothing or any step throws.
     */
    public boolean setAllAppServicesMap(final String packageName,
                                         final DeviceServicesBean plainServicesBean, final int abilityMask)
    {
        try
        {
            ConcurrentHashMap<Integer, AppServicesBean> servicesMap =
                AppServiceRetriever.retrieveAllServices(context, packageName, abilityMask);
            if (servicesMap == null || servicesMap.size() == 0)
            {
                AppUtils.logInfo(TAG, "initAbilityBean: servicesMap is null!");
                return false;
            }
            // A null bean throws here, after retrieval has run, and the catch below turns that
            // into false.
            Objects.requireNonNull(plainServicesBean);
            AppUtils.logDebug("DeviceServicesBean", "setAllAppServicesMap: start");
            plainServicesBean.appServicesMap = servicesMap;
            plainServicesBean.ability = plainServicesBean.parseAbility(servicesMap);
        }
        catch (Exception e)
        {
            ErrorLogger.logException(e, new StringBuilder("initAbilityBean: e="), TAG);
            return false;
        }
        return true;
    }

    public AppServicesBean appChangeEventHandler(final String packageName, final String action,
                                                  final int abilityMask)
    {
        Context appContext = context;
        AppServicesBean appServices = null;
        // Retrieval of app services is serialized on the retriever class.
        synchronized (AppServiceRetriever.class)
        {
            // A mask of zero or below skips retrieval, leaving appServices null so the method
            // returns null.
            if (abilityMask <= 0)
            {
                AppUtils.logDebug("RetrieveAppServices",
                    "retrieveServicesByMetaDataKey: abilityMask is 0, return null directly!");
            }
            else
            {
                // The config path is looked up from the package and the action string; a null path
                // also leaves appServices null.
                String configFilePath =
                    AppServiceRetriever.getAppConfigFileName(appContext, packageName, action);
                if (configFilePath != null)
                {
                    appServices = AppServiceRetriever.retrieveServicesByConfigPath(appContext, packageName,
                        configFilePath, abilityMask);
                }
                else
                {
                    AppUtils.logDebug("RetrieveAppServices",
                        "retrieveSingleAppServices: configFilePath is null in packageName=" + packageName
                            + ", metaDataKey=" + action);
                }
            }
        }
        AppUtils.logDebug(TAG,
            "appChangeEventHandler: retrieved appServicesBean=" + appServices + ", abilityMask="
                + abilityMask);
        // An ability above zero is required; when mAbility came from computeAbility, that also
        // means the profile list is non-empty, so get(0) below finds an element.
        if (appServices != null && appServices.mAbility > 0)
        {
            // The app id is taken from the first service profile only.
            int appId = appServices.mServiceProfileList.get(0).mAppId;
            // An id that ByteArrayUtils.isValidAppId rejects makes the whole result null.
            if (!ByteArrayUtils.isValidAppId(appId))
            {
                logging.ErrorLogger.logValue("appChangeEventHandler: invalid appId, appId=", appId, TAG);
                return null;
            }
            return appServices;
        }
        else
        {
            AppUtils.logDebug(TAG,
                "appChangeEventHandler: invalid appServicesBean, appServicesBean=" + appServices);
            return null;
        }
    }

    public void syncAbility()
    {
        AppUtils.logInfo(TAG, "syncAbility: start!");
        // Serializes localServices with GsonProvider; a null result is logged and ends the call.
        String jsonString = GsonProvider.serialize(localServices);
        if (jsonString == null)
        {
            AppUtils.logWarn(TAG, "syncAbility: serialize failed!");
            return;
        }
        return;
    }

    /**
     * Returns an empty string when localServices has no apps, otherwise JSON shaped like
     * {"ability":13,"appAbilities":[{"appId":5,"packageName":"p","ability":4}]}.
     */
    public String getLocalFullAbility()
    {
        AppUtils.logDebug(TAG, "getLocalFullAbility: start");
        if (localServices.appServicesMap == null || localServices.appServicesMap.size() == 0)
        {
            AppUtils.logDebug(TAG, "getLocalFullAbility: ability data is null or empty!");
            return "";
        }
        AbilityDetail abilityDetail = new AbilityDetail();
        // The combined device-wide value, not the value of any single app.
        abilityDetail.setAbility(localServices.ability);

        if (localServices.appServicesMap != null)
        {
            // Entry order follows ConcurrentHashMap iteration, not the order in which apps were
            // added.
            for (Map.Entry<Integer, AppServicesBean> entry : localServices.appServicesMap.entrySet())
            {
                AppServicesBean appServices = entry.getValue();
                AbilityDetail.AppAbility appAbility = new AbilityDetail.AppAbility();
                appAbility.setAppId(entry.getKey());
                appAbility.setPackageName(appServices.mPackageName);
                appAbility.setAbility(appServices.mAbility);
                abilityDetail.getAppAbilities().add(appAbility);
            }
        }

        // Gson reads the SerializedName annotations on AbilityDetail to name the JSON keys.
        Gson gson = new Gson();
        String abilitySummaryString = gson.toJson(abilityDetail);
        ErrorLogger.logValue("getLocalFullAbility: end abilityDetail=", abilitySummaryString, TAG);
        return abilitySummaryString;
    }

    @Override
    public String toString()
    {
        return "LocalAbilityManager{" + ", mMaskServices=" + maskServices + ", mLocalServices=" +
            localServices + '}';
    }
}

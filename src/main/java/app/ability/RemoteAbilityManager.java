/*
 * Handles ability advertisements received from nearby devices and sends the local device's own.
 * handleReceivedAbilityAdv decodes the ability payload with CommonUtils.parseAbilityQuery and
 * merges optional account data with AccountUtil.parseAccountAdv. It then acts on the query type:
 * it records a peer's ability on the device, answers a request with the local ability, or logs a
 * notify. sendAbilityAdv fills in ability values from the LocalAbilityManager held by
 * AbilityHub.instance, encodes the setting and passes it to AbilityAdvertiseHelper. Both sending
 * paths attach AccountUtil.getAccountAdvData() as the account payload.
 */
package app.ability;

import logging.ErrorLogger;
import android.util.Log;

import app.onet.account.AccountUtil;
import app.ability2.RusConstants;
import app.debug.AppUtils;
import app.debug.DebugFormatter;
import app.util3.CommonUtils;

import com.oplus.onet.ability.AbilityAdvertiseHelper;
import com.oplus.onet.device.ONetDevice;

import java.security.InvalidParameterException;
import java.util.concurrent.ConcurrentHashMap;

public final class RemoteAbilityManager {
    private static final String LOGTAG = "RemoteAbilityManager";
    public final ConcurrentHashMap abilityCache;

    public RemoteAbilityManager(int i10) {
        if (i10 != 1) {
            this.abilityCache = new ConcurrentHashMap<>();
            return;
        }
        this.abilityCache = new ConcurrentHashMap<>();
    }

    /**
     * Returns the decoded setting for types 1, 2, 3, 4 and 6. Returns null when the ability data
     * is empty, the device tag is null, parsing gives null or the type is unsupported. An
     * InvalidParameterException from the ability payload is logged and rethrown, while one from
     * the account payload is only logged. i10 becomes the scan type of any response sent.
     */
    public final AbilityQuerySetting handleReceivedAbilityAdv(ONetDevice oNetDevice, byte[] bArr, byte[] bArr2, int i10) {
        if (bArr == null || bArr.length == 0) {
            AppUtils.logVerbose(LOGTAG, "handleReceivedAbilityAdv: Invalid arguments, oNetDevice=" + oNetDevice + ", abilityAdvData=" + DebugFormatter.formatBytes(bArr) + ", accountAdvData=" + DebugFormatter.formatBytes(bArr2));
            return null;
        }
        // oNetDevice must be non-null from here on, since its tag is read without a check.
        AppUtils.logDebug(LOGTAG, "handleReceivedAbilityAdv: dvTag=" + DebugFormatter.formatString(oNetDevice.getTag()) + ", abilityAdvData=" + DebugFormatter.formatBytes(bArr) + ", accountAdvData=" + DebugFormatter.formatBytes(bArr2));
        String tag = oNetDevice.getTag();
        AbilityQuerySetting abilityQuerySetting = null;
        // bArr is already known to be non-empty, so only a null tag takes the else branch, which
        // leaves the setting null.
        if (tag != null && bArr.length != 0) {
            try {
                abilityQuerySetting = CommonUtils.parseAbilityQuery(tag, bArr);
            } catch (InvalidParameterException e10) {
                AppUtils.logError(LOGTAG, "parseReceivedAbilityAdv: Exception, e=" + e10.getLocalizedMessage());
                throw e10;
            }
            AppUtils.logDebug(LOGTAG, "parseReceivedAbilityAdv: Success, detailSetting=" + abilityQuerySetting);
        } else {
            AppUtils.logDebug(LOGTAG, "parseReceivedAbilityAdv: Invalid arguments, dvTag=" + DebugFormatter.formatString(tag) + ", advData=" + DebugFormatter.formatBytes(bArr));
        }
        // Account data is used only when ability parsing produced a setting, and a failure while
        // parsing it does not discard that setting.
        if (abilityQuerySetting != null && bArr2 != null && bArr2.length != 0) {
            try {
                AccountUtil.parseAccountAdv(abilityQuerySetting, bArr2);
            } catch (InvalidParameterException e11) {
                AppUtils.logError(LOGTAG, "parseReceivedAccountAdv: InvalidParameterException, e=" + e11.getLocalizedMessage());
            }
            AppUtils.logDebug(LOGTAG, "parseReceivedAccountAdv: Success, detailSetting=" + abilityQuerySetting);
        } else {
            AppUtils.logDebug(LOGTAG, "parseReceivedAccountAdv: Invalid arguments, detailSetting= " + abilityQuerySetting + ", accountAdvData=" + DebugFormatter.formatBytes(bArr2));
        }
        if (abilityQuerySetting == null) {
            return null;
        }
        int queryType = abilityQuerySetting.mQueryType;
        // Types 1, 3 and 6 carry the peer's ability, which is stored on the device. For example, a
        // type 3 reply passes its mAbility to oNetDevice.setAbility.
        if (queryType == 1 || queryType == 3 || queryType == 6) {
            int ability = abilityQuerySetting.mAbility;
            oNetDevice.setAbility(ability);
            AppUtils.logDebug(LOGTAG, "handleReceivedAbilityAdv: Set device ability, dvTag=" + DebugFormatter.formatString(tag) + ", ability=" + ability);
        } else if (queryType == 2) {
            // A request from the peer: answer with the local ability
            AbilityHub abilityHub = AbilityHub.instance;
            // The response uses type 3, which the branch above handles as an ability report. It
            // has auth type 1, client id -1, the default response duration from RusConstants and
            // the caller's scan type.
            AbilityQuerySetting abilityQuerySetting2 = new AbilityQuerySetting();
            abilityQuerySetting2.mQueryType = 3;
            abilityQuerySetting2.mAuthType = 1;
            abilityQuerySetting2.mAbility = abilityHub.abilityManager.localServices.ability;
            abilityQuerySetting2.mClientId = -1;
            abilityQuerySetting2.mDurationMillsecs = RusConstants.abilityAdvResponseDefaultMs;
            abilityQuerySetting2.mScanType = i10;
            byte[] advData = CommonUtils.generateAbilityQuery(abilityQuerySetting2);
            byte[] accountAdvData = AccountUtil.getAccountAdvData();
            AppUtils.logDebug("AbilityAdvertiseHelper", "sendAbilityResponse: advData= " + DebugFormatter.formatBytes(advData) + ", accountAdvData=" + DebugFormatter.formatBytes(accountAdvData));
            // The send result is only logged, and the received request setting is still returned
            // to the caller.
            boolean sendAbilityResponse = AbilityAdvertiseHelper.sendAbilityAdv(abilityQuerySetting2, new AbilityAdvertiseHelper.AbilityQueryWatchListener(), advData, accountAdvData, tag);
            AppUtils.logDebug("AbilityAdvertiseHelper", "sendAbilityResponse: Call startAbilityResponse() bSentResult=" + sendAbilityResponse);
            AppUtils.logDebug("PlatformAbilityAdapter", "handleAbilityRequest: Send ability response bResult=" + sendAbilityResponse);
        } else if (queryType == 4) {
            AppUtils.logDebug(LOGTAG, "handleReceivedAbilityAdv: QueryType=notify");
        } else {
            // Any other type, such as 5, makes the method return null.
            AppUtils.logDebug(LOGTAG, "handleReceivedAbilityAdv: Do not support notify message! detailSetting=" + abilityQuerySetting);
            abilityQuerySetting = null;
        }
        return abilityQuerySetting;
    }

    /**
     * Returns the result of AbilityHub's advertise helper, or false for any type other than 1 to
     * 4. The caller's setting is changed in place: types 1, 3 and 4 get mAbility from the local
     * services before encoding. Type 2 is sent with whatever mAbility the caller set, and
     * abilityQuerySetting must be non-null.
     */
    public final boolean sendAbilityAdv(AbilityQuerySetting abilityQuerySetting) {
        AppUtils.logDebug(LOGTAG, "sendAbilityAdv: querySetting=" + abilityQuerySetting);
        int queryType = abilityQuerySetting.mQueryType;
        if (queryType != 1) {
            if (queryType == 3) {
                abilityQuerySetting.mAbility = AbilityHub.instance.abilityManager.localServices.ability;
            } else if (queryType == 4) {
                LocalAbilityManager localAbilityManager = AbilityHub.instance.abilityManager;
                abilityQuerySetting.mAbility = localAbilityManager.localServices.ability;
                int appId = abilityQuerySetting.mAppId;
                ErrorLogger.logValue("getAppAbility:appId=", appId, "LocalAbilityManager");
                DeviceServicesBean localServices = localAbilityManager.localServices;
                AppServicesBean appServicesBean;
                if (localServices.appServicesMap.containsKey(appId)) {
                    appServicesBean = localServices.appServicesMap.get(appId);
                } else {
                    appServicesBean = null;
                }
                // For a notify, mAppAbility is the ability of the local app registered under this
                // appId, or 0 if none is. For example, appId 7 with no entry in appServicesMap
                // sends 0.
                int appAbility = 0;
                if (appServicesBean == null) {
                    AppUtils.logDebug("LocalAbilityManager", "getAppAbility:appServicesBean=null");
                } else {
                    appAbility = appServicesBean.mAbility;
                }
                abilityQuerySetting.mAppAbility = appAbility;
            } else if (queryType != 2) {
                Log.e(LOGTAG, "sendAbilityAdv: Unsupported queryType=" + abilityQuerySetting.mQueryType);
                return false;
            }
        } else {
            abilityQuerySetting.mAbility = AbilityHub.instance.abilityManager.localServices.ability;
        }
        byte[] advData = CommonUtils.generateAbilityQuery(abilityQuerySetting);
        byte[] accountAdvData = AccountUtil.getAccountAdvData();
        AppUtils.logDebug("AbilityAdvertiseHelper", "sendAbilityAdv: querySetting=" + abilityQuerySetting.toString() + ", advData=" + DebugFormatter.formatBytes(advData) + ", accountAdvData=" + DebugFormatter.formatBytes(accountAdvData));
        // Unlike the response in handleReceivedAbilityAdv, no watch listener and no target tag are
        // passed here.
        boolean sendAbilityAdv = AbilityAdvertiseHelper.sendAbilityAdv(abilityQuerySetting, null, advData, accountAdvData, null);
        ErrorLogger.logValue("sendAbilityAdv: Call startAbilityAdvertise() bSentResult=", sendAbilityAdv, "AbilityAdvertiseHelper");
        return sendAbilityAdv;
    }
}

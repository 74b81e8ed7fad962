package app.ability;

import app.ability2.RusConstants;
import app.debug.DebugFormatter;

/**
 * Defines an Ability Query Setting structure consisting of a set of fields.
 */
public final class AbilityQuerySetting
{
    public int mClientId;

    public int mQueryType;

    public int mAuthType;

    /**
     * The no-argument constructor keeps this default of 1, while the clientId constructor sets -1
     * instead.
     */
    public int mScanType = 1;

    public int mAbility;

    public int mAppId;

    public int mDurationMillsecs;

    public byte[] mAccountHash;

    public int mAppAbility;

    public byte mAccountVersion;

    public byte mCutDeviceId;

    public boolean mSenselessSwitchState;

    /**
     * Extra payload of the query and its type, flags and version, and whether the record holds no
     * query. ONetAdvManager resets them together with the fields above when a query advert fails.
     */
    public byte[] mExtraData;

    public int mExtraType;

    public int mExtraFlags;

    public int mExtraVersion;

    public boolean mIsEmpty;

    /**
     * Both constructors take the duration from RusConstants.abilityAdvDiscoverTimeMs.
     */
    public AbilityQuerySetting()
    {
        mDurationMillsecs = RusConstants.abilityAdvDiscoverTimeMs;
    }

    public AbilityQuerySetting(int clientId)
    {
        mClientId = clientId;
        mAppId = 0;
        mScanType = -1;
        mDurationMillsecs = RusConstants.abilityAdvDiscoverTimeMs;
    }

    @Override
    public String toString()
    {
        final StringBuilder sb = new StringBuilder("AbilityQueryDetailSetting{");
        sb.append("mClientId=").append(mClientId);
        sb.append(", mQueryType=").append(mQueryType);
        sb.append(", mAuthType=").append(mAuthType);
        sb.append(", mScanType=").append(mScanType);
        sb.append(", mPackageName='").append((String) null).append('\'');
        sb.append(", mAbility=").append(mAbility);
        sb.append(", mAppId=").append(mAppId);
        sb.append(", mDurationMillsecs=").append(mDurationMillsecs);
        sb.append(",mIsRespond=").append(false);
        // The account hash is printed through DebugFormatter rather than as raw bytes.
        sb.append(", mAccountHash=").append(DebugFormatter.formatBytes(mAccountHash));
        sb.append(", mAppAbility=").append(mAppAbility);
        sb.append(", mAccountVersion=").append(mAccountVersion);
        sb.append(", mCutDeviceId=").append(mCutDeviceId);
        sb.append(", mSenselessSwitchState=").append(mSenselessSwitchState);
        sb.append(", mExtraData=").append((Object) null);
        sb.append('}');
        return sb.toString();
    }
}

/*
 * Holds one authentication record per row of table a_e: grant state, owner uid and pid, capability
 * name, expiry, permission bytes and timestamps.
 */
package com.oplus.ocs.authenticate.data;

//ocs_authenticate的数据库实体
public final class AuthenticationEntity {
    //主键
    public int mId;
    public String authCode;
    public boolean isEnable;
    //授权uid
    public int uid;
    //授权client的名称
    public String capabilityName;
    //授权到期时间戳
    public long expiration;
    //授权权限
    public byte[] permission;
    //授权更新时间戳
    public long lastUpdateTime;
    public long cacheTime;
    public int pid;

    /**
     * Takes every column except mId, which stays 0 so the autoincrementing key assigns a new id on
     * insert.
     */
    public AuthenticationEntity(String authCode, boolean isEnable, int uid,
            String capabilityName, long expiration,
            byte[] permission, long lastUpdateTime,
            long cacheTime, int pid) {
        this.authCode = authCode;
        this.isEnable = isEnable;
        this.uid = uid;
        this.capabilityName = capabilityName;
        this.expiration = expiration;
        // The array reference is stored as given, so later changes by the caller show through in
        // this record.
        this.permission = permission;
        this.lastUpdateTime = lastUpdateTime;
        this.cacheTime = cacheTime;
        this.pid = pid;
    }
}

// Stand-in for the accessory framework SDK (com.heytap.accessory): only the members this app calls.
package com.heytap.accessory.discovery;

public interface IPermissionGrantCallback {
    void onGrantedSuccess();

    void onGrantedFail(int errorCode);
}

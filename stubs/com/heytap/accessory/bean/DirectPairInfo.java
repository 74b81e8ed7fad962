// Stand-in for the accessory framework SDK (com.heytap.accessory): only the members this app calls.
package com.heytap.accessory.bean;

/** Target of a direct pair: the peer's SSID (its device id). */
public class DirectPairInfo {
    private String ssid;

    public String getSsid() { return ssid; }
    public void setSsid(String ssid) { this.ssid = ssid; }
}

// Stand-in for the accessory framework SDK (com.heytap.accessory): only the members this app calls.
package com.heytap.accessory.bean;

/** How a pairing runs: connect mode, key type and the Wi-Fi P2P group-owner intent. */
public class PairSetting {
    private int connectMode;
    private int keyType;
    private byte goIntent = -1;

    public int getConnectMode() { return connectMode; }
    public int getKeyType() { return keyType; }
    public byte getGoIntent() { return goIntent; }

    public static class Builder {
        private final PairSetting setting = new PairSetting();

        public Builder setConnectMode(int mode) { setting.connectMode = mode; return this; }
        public Builder setKeyType(int type) { setting.keyType = type; return this; }

        public Builder setGoIntent(byte goIntent) {
            if (goIntent < -1 || goIntent > 15) {
                throw new IllegalArgumentException("goIntent invalid (must be -1-15)");
            }
            setting.goIntent = goIntent;
            return this;
        }

        public PairSetting build() {
            PairSetting copy = new PairSetting();
            copy.connectMode = setting.connectMode;
            copy.keyType = setting.keyType;
            copy.goIntent = setting.goIntent;
            return copy;
        }
    }
}

// Stand-in for the accessory framework SDK (com.heytap.accessory): only the members this app calls.
package com.heytap.accessory.type;

/** Keys of the addition data an advertisement carries. */
public final class AdvAdditionDataType {
    public static final int ABILITY = 1;
    public static final int ACCOUNT = 2;

    private AdvAdditionDataType() {
    }
}

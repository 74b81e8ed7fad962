/*
 * Builds a log line on demand for a failed number parse of the AppExitTime key, from the raw value
 * and its NumberFormatException. get() casts both fields, so other types throw ClassCastException.
 */
package com.oplus.onet.dbr;

import apkinfo.Supplier;

public final class ParseErrorSupplier implements GenericCallback, Supplier {
    public final String key = "AppExitTime";
    public final Object value;
    public final Object exception;

    public ParseErrorSupplier(Object obj, Object obj2) {
        this.value = obj;
        this.exception = obj2;
    }

    @Override
    public final Object get() {
        return "getLong key=" + this.key + ", value=" + ((String) this.value) + ", exception=" + ((NumberFormatException) this.exception).toString();
    }
}

/*
 * Holds the shared boxed INVALID_ID sentinel, -1 as a Long, set once when the class is
 * initialized.
 */
package app.datachannel;

public final class Constants {
    public static final Long INVALID_ID;

    static {
        INVALID_ID = Long.valueOf(-1L);
    }

}

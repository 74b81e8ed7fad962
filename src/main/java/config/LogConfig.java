package config;

/**
 * The NDSF log level, ordered like enums.Role values: 2 debug, 3 info. Messages at or above the
 * level are written.
 */
public final class LogConfig {
    public static final int level = 2;
}

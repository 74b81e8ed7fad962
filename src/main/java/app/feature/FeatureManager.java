package app.feature;

/** Process-wide facts found at start-up: whether the app runs as the system user. */
public final class FeatureManager {
    private static final FeatureManager INSTANCE = new FeatureManager();

    /** Set by ONetApplication.onCreate from UserManager.isSystemUser(). */
    public boolean systemUser;

    public static FeatureManager getInstance() {
        return INSTANCE;
    }
}

/*
 * Holds an app's package name, version name and label. EMPTY is a shared instance with empty
 * strings, which AppInfoResolver compares by identity to decide whether to look the info up again.
 * The builder constructor copies the builder's three fields as they stand, including nulls.
 */
package app.track;

public final class AppInfo {
    public static final AppInfo EMPTY = new AppInfo();
    public String packageName;
    public String versionName;
    public String appName;

    public AppInfo() {
        this.packageName = "";
        this.versionName = "";
        this.appName = "";
    }

    public AppInfo(AppInfoBuilder builder) {
        this.packageName = builder.packageName;
        this.versionName = builder.versionName;
        this.appName = builder.appName;
    }

    public static final class AppInfoBuilder {
        public String packageName;
        public String versionName;
        public String appName;
    }
}

package app.settings.meta;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.Objects;

public abstract class SettingsEntry {

    public String authority;

    public final Bundle getMetaData() {

        CategoryInfo categoryInfo = this.getTitle();
        // getTitle must not return null; its name is stored under
        // com.android.settings.category.
        Objects.requireNonNull(categoryInfo, "Should not return null in getMetaData()");

        Bundle bundle = new Bundle();
        bundle.putString("com.android.settings.category", categoryInfo.name);

        String visibilityUri = null;
        if (!TextUtils.isEmpty(visibilityUri)) {
            bundle.putString("com.oplus.settings.visibility_uri", visibilityUri);
        }

        Uri baseUri = new Uri.Builder().scheme("content").authority(this.authority).build();
        String keyHintUri = baseUri.toString();
        bundle.putString("com.android.settings.keyhint", this.getSwitchKey());
        bundle.putString("com.android.settings.switch_uri", keyHintUri);
        // The capability checks use the runtime class, so a subclass gains each optional URI key
        // just by implementing the matching interface.
        if (this instanceof BundleProvider) {
            bundle.putString("com.android.settings.icon_uri", keyHintUri);
        }
        if (this instanceof TitleProvider) {
            bundle.putString("com.android.settings.title_uri", keyHintUri);
        }
        if (this instanceof SummaryProvider) {
            bundle.putString("com.android.settings.summary_uri", keyHintUri);
        }

        return bundle;
    }

    public abstract String getSwitchKey();

    public abstract boolean isChecked();

    public abstract void setChecked(boolean checked);

    /**
     * Holds the category name that getMetaData copies into the bundle.
     */
    public static final class CategoryInfo {

        public String name;

        public CategoryInfo(String name) {
            this.name = name;
        }
    }

    public abstract CategoryInfo getTitle();
}

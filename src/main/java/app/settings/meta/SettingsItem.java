/*
 * Abstract settings item whose subclasses supply a key, an extras Bundle and a Category, an empty
 * nested marker type.
 */
package app.settings.meta;

import android.os.Bundle;

public abstract class SettingsItem {

    public abstract String getKey();

    public abstract Bundle getExtras();

    public abstract Category getCategory();

    public static final class Category {}
}

package app.settings.meta;

/**
 * SettingsEntry.getMetaData adds a title_uri entry for every subclass that implements this.
 */
public interface TitleProvider {
    String getDynamicTitle();
}

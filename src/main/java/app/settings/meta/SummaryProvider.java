package app.settings.meta;

/**
 * SettingsEntry.getMetaData adds a summary_uri entry for every subclass that implements this.
 */
public interface SummaryProvider {
    String getDynamicSummary();
}

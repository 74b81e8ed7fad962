/*
 * Backs a settings switch for a strengthen service. The checked state is read through
 * PermissionChecker, and toggling stores "1" or "0" under key_settings_strengthen_service_onet
 * with ContentSettingsReader, then applies the same value to keep-alive through CommonUtils. The
 * title and switch key come from the string resources of the stored context.
 */
package setting.strength;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import com.oplus.onet.R;

import app.codec.PermissionChecker;
import app.debug.AppUtils;
import app.settings.meta.SettingsEntry;
import app.util3.CommonUtils;
import logging.ErrorLogger;
import settings.ContentSettingsReader;

public final class SettingSwitchController extends app.settings.meta.SettingsEntry {
    public final Context context;

    public SettingSwitchController(Context context) {
        this.context = context;
    }

    @Override
    public final boolean isChecked() {
        app.debug.AppUtils.logDebug("SettingSwitchController", "isChecked");
        // The state is read again on every call rather than cached, so the switch reflects values
        // written anywhere else.
        return PermissionChecker.isStrengthServiceEnabled(context);
    }

    @Override
    public final void setChecked(boolean newValue) {
        ErrorLogger.logValue("onCheckedChanged：", newValue, "SettingSwitchController");
        Context context = this.context;
        app.debug.AppUtils.logDebug("SettingSwitchController", "setStrengthServiceState: " + newValue);
        ContentResolver contentResolver = context.getContentResolver();
        Uri uri = ContentSettingsReader.uri;
        // true is stored as "1" and false as "0", since the setting holds its value as a string.
        String value = Integer.toString(newValue ? 1 : 0);
        ContentSettingsReader.putString(contentResolver, "key_settings_strengthen_service_onet", value);
        // Keep-alive is updated after the setting write, with the same boolean that was just
        // stored.
        CommonUtils.setKeepAlive2(newValue);
    }

    @Override
    public final SettingsEntry.CategoryInfo getTitle() {
        // Resolved through the stored context on each call, so the title follows the current
        // locale's resources.
        return new SettingsEntry.CategoryInfo(context.getResources().getString(R.string.setting_strengthen_service));
    }

    @Override
    public final String getSwitchKey() {
        return context.getResources().getString(R.string.setting_switch_key_onet);
    }
}

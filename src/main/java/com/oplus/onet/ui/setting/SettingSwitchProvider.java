/*
 * Gives the settings tile library a list holding exactly one switch entry, a
 * SettingSwitchController created on the application context.
 */
package com.oplus.onet.ui.setting;

import com.oplus.settingstilelib.application.SwitchesProvider;

import setting.strength.SettingSwitchController;

import java.util.ArrayList;
import java.util.List;

import app.settings.meta.SettingsEntry;

public class SettingSwitchProvider extends SwitchesProvider {

    @Override
    public final List<SettingsEntry> a() {
        ArrayList<SettingsEntry> result = new ArrayList<>();
        result.add(new SettingSwitchController(getContext().getApplicationContext()));
        return result;
    }
}

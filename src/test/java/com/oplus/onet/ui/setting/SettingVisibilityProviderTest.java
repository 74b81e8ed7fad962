package com.oplus.onet.ui.setting;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Settings asks whether the tile is visible: the answer is always 0. */
@RunWith(RobolectricTestRunner.class)
public class SettingVisibilityProviderTest {
    @Test
    public void visibilityProviderAnswersVisibleZero() {
        SettingVisibilityProvider provider = Robolectric.setupContentProvider(SettingVisibilityProvider.class,
                "com.oplus.onet.setting.visibility");
        Bundle answer = provider.call("getVisibilityAttr", null, null);
        assertEquals(0, answer.getInt("com.oplus.settings.item_visible", -1));
        // other methods get an empty answer
        assertEquals(0, provider.call("other", null, null).size());
    }
}

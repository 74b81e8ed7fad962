/*
 * Static helpers for reading styled attributes. Some prefer a primary index and fall back to a
 * second one. Others first check that the XML element really carries the attribute in the Android
 * namespace before trusting the TypedArray.
 */
package app.ui.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.TypedValue;

import org.xmlpull.v1.XmlPullParser;

public final class TypedArrayHelper {
    /**
     * Returns attr itself, not the resolved resource id, when the theme resolves it to a resource.
     * A resource id of 0, meaning unset or not a resource, returns fallback.
     */
    public static int resolveAttrResourceId(Context context, int attr, int fallback) {
        TypedValue typedValue = new TypedValue();
        context.getTheme()
                .resolveAttribute(attr, typedValue, true);
        if (typedValue.resourceId == 0) {
            return fallback;
        }
        return attr;
    }

    public static boolean getBooleanWithFallback(TypedArray array, int index, int fallbackIndex, boolean defaultValue) {
        // The fallback index is read first and used as the default for the primary, so the primary
        // wins whenever it holds a value.
        return array.getBoolean(index, array.getBoolean(fallbackIndex, defaultValue));
    }

    public static int getIntIfPresent(TypedArray array, XmlPullParser parser, String attrName, int index, int defaultValue) {
        // Checks the parser, so a value supplied only by a style or theme is ignored and
        // defaultValue is returned.
        if (!hasAndroidAttribute(parser, attrName)) {
            return defaultValue;
        }
        return array.getInt(index, defaultValue);
    }

    public static int getInterpolatorResId(TypedArray array, XmlPullParser parser, int index) {
        if (!hasAndroidAttribute(parser, "interpolator")) {
            // 0 means no interpolator, both when the attribute is absent and when it holds no
            // resource.
            return 0;
        }
        return array.getResourceId(index, 0);
    }

    public static String getStringIfPresent(TypedArray array, XmlPullParser parser, String attrName, int index) {
        if (!hasAndroidAttribute(parser, attrName)) {
            return null;
        }
        return array.getString(index);
    }

    public static int getResourceIdWithFallback(TypedArray array, int index, int fallbackIndex) {
        return array.getResourceId(index, array.getResourceId(fallbackIndex, 0));
    }

    public static String getStringWithFallback(TypedArray array, int index, int fallbackIndex) {
        // A null primary string falls through to the fallback index, which may also return null.
        String value = array.getString(index);
        if (value == null) {
            return array.getString(fallbackIndex);
        }
        return value;
    }

    public static CharSequence[] getTextArrayWithFallback(TypedArray array, int index, int fallbackIndex) {
        CharSequence[] textArray = array.getTextArray(index);
        if (textArray == null) {
            return array.getTextArray(fallbackIndex);
        }
        return textArray;
    }

    public static boolean hasAndroidAttribute(XmlPullParser parser, String attrName) {
        return parser.getAttributeValue("http://schemas.android.com/apk/res/android", attrName) != null;
    }
}

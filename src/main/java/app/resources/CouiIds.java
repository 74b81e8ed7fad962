/*
 * Integer ids for a group of resources named coui, theme arrays, time picker and touch search
 * keys, one constant per resource name.
 */
package app.resources;

public final class CouiIds {
    /**
     * Each value must equal the id assigned to that name in the resource table, or lookups through
     * it fetch the wrong resource.
     */
    public static final int coui_lunar_month = 2130903040;
    public static final int coui_number_keyboard_letters = 2130903041;
    public static final int coui_solor_mounth = 2130903042;
    public static final int coui_theme_arrays_default_patch = 2130903043;
    public static final int coui_theme_arrays_default_patch_r = 2130903044;
    public static final int coui_theme_arrays_fifth = 2130903045;
    public static final int coui_theme_arrays_first = 2130903046;
    public static final int coui_theme_arrays_fourth = 2130903047;
    public static final int coui_theme_arrays_ids = 2130903048;
    public static final int coui_theme_arrays_second = 2130903049;
    public static final int coui_theme_arrays_single = 2130903050;
    public static final int coui_theme_arrays_third = 2130903051;
    public static final int coui_time_picker_ampm = 2130903052;
    public static final int normal_touchsearch_keys = 2130903053;
    public static final int special_touchsearch_keys = 2130903054;

    /**
     * The private constructor blocks instances, since only the static fields are used.
     */
    private CouiIds() {
    }
}

/*
 * Gathers int identifiers for strings as public static final fields of a holder that has no
 * methods and cannot be instantiated. Some fields are fixed at their declarations and are inlined
 * by javac into the classes that use them. The others are blank finals filled in by the static
 * block when the class is first initialized.
 */
package app.res;

public final class StringIds {
    private StringIds() {}

    /**
     * Values run consecutively from 2131689474 through 2131689500 across both the declarations and
     * the static block. Each field's place in that run matches its place in declaration order.
     */
    public static final int abc_action_bar_home_description = 2131689474;
    /**
     * Left blank so that its value comes from the static block, where each such field must be
     * assigned exactly once.
     */
    public static final int abc_action_bar_up_description;
    public static final int abc_action_menu_overflow_description = 2131689476;
    public static final int abc_action_mode_done = 2131689477;
    public static final int abc_activity_chooser_view_see_all = 2131689478;
    public static final int abc_activitychooserview_choose_application = 2131689479;
    public static final int abc_capital_off;
    public static final int abc_capital_on;
    public static final int abc_menu_alt_shortcut_label;
    public static final int abc_menu_ctrl_shortcut_label;
    public static final int abc_menu_delete_shortcut_label;
    public static final int abc_menu_enter_shortcut_label;
    public static final int abc_menu_function_shortcut_label;
    public static final int abc_menu_meta_shortcut_label;
    public static final int abc_menu_shift_shortcut_label;
    public static final int abc_menu_space_shortcut_label;
    public static final int abc_menu_sym_shortcut_label;
    public static final int abc_prepend_shortcut_label;
    public static final int abc_search_hint = 2131689492;
    public static final int abc_searchview_description_clear = 2131689493;
    public static final int abc_searchview_description_query = 2131689494;
    public static final int abc_searchview_description_search;
    public static final int abc_searchview_description_submit = 2131689496;
    public static final int abc_searchview_description_voice = 2131689497;
    public static final int abc_shareactionprovider_share_with = 2131689498;
    public static final int abc_shareactionprovider_share_with_application = 2131689499;
    public static final int abc_toolbar_collapse_description = 2131689500;
    /**
     * This value lies outside that run, at 2131689709.
     */
    public static final int search_menu_title = 2131689709;

    // Assigned at class initialization, so these are not compile-time constants.
    static {
        // A read of any of these fields from another class first runs this block, so the reader
        // gets these numbers rather than the default zero.
        abc_action_bar_up_description = 2131689475;
        abc_capital_off = 2131689480;
        abc_capital_on = 2131689481;
        abc_menu_alt_shortcut_label = 2131689482;
        abc_menu_ctrl_shortcut_label = 2131689483;
        abc_menu_delete_shortcut_label = 2131689484;
        abc_menu_enter_shortcut_label = 2131689485;
        abc_menu_function_shortcut_label = 2131689486;
        abc_menu_meta_shortcut_label = 2131689487;
        abc_menu_shift_shortcut_label = 2131689488;
        abc_menu_space_shortcut_label = 2131689489;
        abc_menu_sym_shortcut_label = 2131689490;
        abc_prepend_shortcut_label = 2131689491;
        abc_searchview_description_search = 2131689495;
    }
}

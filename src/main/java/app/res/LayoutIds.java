/*
 * Holds int identifiers for layouts as public static final fields in a class that cannot be
 * instantiated, because its only constructor is private. There are no methods; callers read the
 * fields directly. Fields given a value at their declaration are compile-time constants that javac
 * copies into every class using them. The rest are set in the static block and are read from this
 * class at run time, and the first such read triggers its initialization.
 */
package app.res;

public final class LayoutIds {
    private LayoutIds() {}

    /**
     * Blank final with no initializer: the static block must assign it exactly once, or the class
     * will not compile.
     */
    public static final int abc_action_bar_title_item;
    /**
     * An initializer here makes this a constant expression. Callers compiled against it keep the
     * old number after a change here until they are recompiled, and it may serve as a switch case
     * label.
     */
    public static final int abc_action_bar_up_container = 2131492865;
    public static final int abc_action_menu_item_layout;
    public static final int abc_action_menu_layout;
    public static final int abc_action_mode_bar = 2131492868;
    public static final int abc_action_mode_close_item_material;
    public static final int abc_activity_chooser_view = 2131492870;
    public static final int abc_activity_chooser_view_list_item = 2131492871;
    public static final int abc_alert_dialog_button_bar_material = 2131492872;
    public static final int abc_alert_dialog_material = 2131492873;
    public static final int abc_alert_dialog_title_material = 2131492874;
    public static final int abc_cascading_menu_item_layout;
    public static final int abc_dialog_title_material;
    public static final int abc_expanded_menu_layout;
    public static final int abc_list_menu_item_checkbox;
    public static final int abc_list_menu_item_icon;
    public static final int abc_list_menu_item_layout;
    public static final int abc_list_menu_item_radio;
    public static final int abc_popup_menu_header_item_layout;
    public static final int abc_popup_menu_item_layout;
    public static final int abc_screen_content_include = 2131492884;
    public static final int abc_screen_simple;
    public static final int abc_screen_simple_overlay_action_mode;
    public static final int abc_screen_toolbar;
    public static final int abc_search_dropdown_item_icons_2line;
    public static final int abc_search_view;
    public static final int abc_select_dialog_material = 2131492890;
    public static final int abc_tooltip = 2131492891;
    /**
     * The numbering jumps here: the fields above run consecutively from 2131492864 through
     * 2131492891 in declaration order, while these continue from 2131493075.
     */
    public static final int select_dialog_item_material = 2131493075;
    public static final int select_dialog_multichoice_material = 2131493076;
    public static final int select_dialog_singlechoice_material = 2131493077;
    public static final int support_simple_spinner_dropdown_item;

    // Assigned at class initialization, so these are not compile-time constants.
    static {
        // These are not constant expressions, so they cannot be used as switch case labels.
        abc_action_bar_title_item = 2131492864;
        abc_action_menu_item_layout = 2131492866;
        abc_action_menu_layout = 2131492867;
        abc_action_mode_close_item_material = 2131492869;
        abc_cascading_menu_item_layout = 2131492875;
        abc_dialog_title_material = 2131492876;
        abc_expanded_menu_layout = 2131492877;
        abc_list_menu_item_checkbox = 2131492878;
        abc_list_menu_item_icon = 2131492879;
        abc_list_menu_item_layout = 2131492880;
        abc_list_menu_item_radio = 2131492881;
        abc_popup_menu_header_item_layout = 2131492882;
        abc_popup_menu_item_layout = 2131492883;
        abc_screen_simple = 2131492885;
        abc_screen_simple_overlay_action_mode = 2131492886;
        abc_screen_toolbar = 2131492887;
        abc_search_dropdown_item_icons_2line = 2131492888;
        abc_search_view = 2131492889;
        support_simple_spinner_dropdown_item = 2131493078;
    }
}

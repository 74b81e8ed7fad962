/*
 * Integer ids for the app's boolean resources, one constant per resource name, meant to be passed
 * to Android resource lookups such as getBoolean.
 */
package app.resources;

public final class BoolResourceIds {
    /**
     * Each value is fixed and must match the id the resource table assigns to that name; editing
     * it by hand would make lookups resolve to a different resource or fail.
     */
    public static final int abc_action_bar_embed_tabs = 2131034112;
    public static final int abc_config_actionMenuItemAllCaps = 2131034113;
    public static final int config_materialPreferenceIconSpaceReserved = 2131034114;
    public static final int coui_button_anim_enable = 2131034115;
    public static final int coui_config_actionMenuItemAllCaps = 2131034116;
    public static final int coui_support_elegant_text_height = 2131034117;
    public static final int coui_switch_theme_enable = 2131034118;
    public static final int is_coui_bottom_sheet_dialog_in_big_screen = 2131034122;
    public static final int is_coui_bottom_sheet_ime_adjust_in_constraint_layout = 2131034123;
    public static final int is_dialog_preference_immersive = 2131034124;
    public static final int is_ignore_nav_height_in_panel_ime_adjust = 2131034125;
    public static final int is_seek_bar_support_progress_highlight = 2131034126;
    public static final int list_status_white_enabled = 2131034128;
    public static final int mtrl_btn_textappearance_all_caps = 2131034129;

    /**
     * The private constructor keeps this a holder of constants that is never instantiated.
     */
    private BoolResourceIds() {
    }
}

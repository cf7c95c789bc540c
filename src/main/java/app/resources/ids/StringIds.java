/*
 * Holds integer identifiers for string assets as public static final int fields, some initialized
 * inline as compile-time constants and the rest assigned in the static initializer. Values grow
 * with declaration order, and the first 27 fields form the unbroken run 2131755011 to 2131755037.
 */
package app.resources.ids;

/**
 * Resource IDs for string assets.
 */
public final class StringIds {
    public static final int abc_action_bar_home_description = 2131755011;
    public static final int abc_action_bar_up_description;
    public static final int abc_action_menu_overflow_description = 2131755013;
    public static final int abc_action_mode_done = 2131755014;
    public static final int abc_activity_chooser_view_see_all = 2131755015;
    public static final int abc_activitychooserview_choose_application = 2131755016;
    public static final int abc_capital_off = 2131755017;
    public static final int abc_capital_on = 2131755018;
    /**
     * The ten shortcut-label fields from here through abc_prepend_shortcut_label are blank and
     * receive 2131755019 to 2131755028 in the static block. That range sits between the 2131755018
     * of abc_capital_on and the 2131755029 of abc_search_hint.
     */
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
    public static final int abc_search_hint = 2131755029;
    public static final int abc_searchview_description_clear = 2131755030;
    public static final int abc_searchview_description_query = 2131755031;
    public static final int abc_searchview_description_search;
    public static final int abc_searchview_description_submit = 2131755033;
    public static final int abc_searchview_description_voice = 2131755034;
    public static final int abc_shareactionprovider_share_with = 2131755035;
    public static final int abc_shareactionprovider_share_with_application = 2131755036;
    public static final int abc_toolbar_collapse_description = 2131755037;
    /**
     * After the contiguous run ends at 2131755037, the values jump to 2131755141 and then
     * 2131755145.
     */
    public static final int search_menu_title = 2131755141;
    public static final int status_bar_notification_info_overflow = 2131755145;

    static {
        // Executed once when the class is initialized, and each blank final above must be assigned
        // exactly once here or compilation fails. Because these are not constant expressions,
        // users read them from this class at run time.
        abc_action_bar_up_description = 2131755012;
        abc_menu_alt_shortcut_label = 2131755019;
        abc_menu_ctrl_shortcut_label = 2131755020;
        abc_menu_delete_shortcut_label = 2131755021;
        abc_menu_enter_shortcut_label = 2131755022;
        abc_menu_function_shortcut_label = 2131755023;
        abc_menu_meta_shortcut_label = 2131755024;
        abc_menu_shift_shortcut_label = 2131755025;
        abc_menu_space_shortcut_label = 2131755026;
        abc_menu_sym_shortcut_label = 2131755027;
        abc_prepend_shortcut_label = 2131755028;
        abc_searchview_description_search = 2131755032;
    }
}

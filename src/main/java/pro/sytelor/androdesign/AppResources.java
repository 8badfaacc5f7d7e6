/*
 * Gives fixed int values symbolic names and sorts them into five nested holder classes, which are
 * read as AppResources.Drawables.loading and the like without any instance. Nothing here runs:
 * there are no methods, no mutable state and no call order to respect, only 963 static final int
 * fields set from hex literals. Every value starts with the byte 0x7f, and the byte after it
 * differs per nested class (0x07, 0x0a, 0x0e, 0x08, 0x0f), so no value is shared between classes
 * even where a name repeats. Within each class the values are distinct and mostly rise with name
 * order, with a few late entries listed at the end.
 */
package pro.sytelor.androdesign;

/**
 * Has no fields or methods of its own; it only nests the five public static final holder classes.
 * Each field is static final and set from a literal, so Java treats it as a compile-time constant.
 * The value is copied into every class that names it when that class is compiled, so changing a
 * number here leaves already compiled callers with the old number until they are rebuilt. The same
 * property lets these names serve as switch case labels. Because the top byte 0x7f is below 0x80,
 * every value is a positive int, so signed comparison gives the same order as the hex digits.
 */
public final class AppResources {

    /**
     * Holds 164 constants, every one of the form 0x7f07xxxx, from 0x7f070006 up to 0x7f0700cb. No
     * two share a value, so any of them can be case labels together in one switch, where a
     * repeated value would be a compile error. Of the 198 numbers in that span, 34 are not
     * assigned here, so the next free value is not simply the last one plus one.
     */
    public static final class Drawables {
        /**
         * Lowest value in the class; 0x7f070000 through 0x7f070005 are not assigned here. From
         * this line down to checkbox_green_states the values climb by exactly one per line: 117
         * lines cover 0x06 to 0x7a with no hole, and the names in that run are in alphabetical
         * order.
         */
        public static final int abc_ab_share_pack_mtrl_alpha = 0x7f070006;
        public static final int abc_action_bar_item_background_material = 0x7f070007;
        public static final int abc_btn_borderless_material = 0x7f070008;
        public static final int abc_btn_check_material = 0x7f070009;
        /**
         * The numeric suffix of a name has no arithmetic tie to its value: _000 and _015 differ by
         * 15 in the name, but 0x7f07000a and 0x7f07000b differ by 1.
         */
        public static final int abc_btn_check_to_on_mtrl_000 = 0x7f07000a;
        public static final int abc_btn_check_to_on_mtrl_015 = 0x7f07000b;
        public static final int abc_btn_colored_material = 0x7f07000c;
        public static final int abc_btn_default_mtrl_shape = 0x7f07000d;
        public static final int abc_btn_radio_material = 0x7f07000e;
        public static final int abc_btn_radio_to_on_mtrl_000 = 0x7f07000f;
        public static final int abc_btn_radio_to_on_mtrl_015 = 0x7f070010;
        /**
         * Same pattern: the suffixes 00001 and 00012 differ by 11, while the values 0x7f070011 and
         * 0x7f070012 differ by 1, so a value cannot be worked out from a suffix.
         */
        public static final int abc_btn_switch_to_on_mtrl_00001 = 0x7f070011;
        public static final int abc_btn_switch_to_on_mtrl_00012 = 0x7f070012;
        public static final int abc_cab_background_internal_bg = 0x7f070013;
        public static final int abc_cab_background_top_material = 0x7f070014;
        public static final int abc_cab_background_top_mtrl_alpha = 0x7f070015;
        public static final int abc_control_background_material = 0x7f070016;
        public static final int abc_dialog_material_background = 0x7f070017;
        public static final int abc_edit_text_material = 0x7f070018;
        public static final int abc_ic_ab_back_material = 0x7f070019;
        public static final int abc_ic_arrow_drop_right_black_24dp = 0x7f07001a;
        public static final int abc_ic_clear_material = 0x7f07001b;
        public static final int abc_ic_commit_search_api_mtrl_alpha = 0x7f07001c;
        public static final int abc_ic_go_search_api_material = 0x7f07001d;
        public static final int abc_ic_menu_copy_mtrl_am_alpha = 0x7f07001e;
        public static final int abc_ic_menu_cut_mtrl_alpha = 0x7f07001f;
        public static final int abc_ic_menu_overflow_material = 0x7f070020;
        public static final int abc_ic_menu_paste_mtrl_am_alpha = 0x7f070021;
        public static final int abc_ic_menu_selectall_mtrl_alpha = 0x7f070022;
        public static final int abc_ic_menu_share_mtrl_alpha = 0x7f070023;
        public static final int abc_ic_search_api_material = 0x7f070024;
        /**
         * The six star entries take 0x25 to 0x2a in name order, full stars before half stars. The
         * sizes 16, 36 and 48 in the names do not show up in the values.
         */
        public static final int abc_ic_star_black_16dp = 0x7f070025;
        public static final int abc_ic_star_black_36dp = 0x7f070026;
        public static final int abc_ic_star_black_48dp = 0x7f070027;
        public static final int abc_ic_star_half_black_16dp = 0x7f070028;
        public static final int abc_ic_star_half_black_36dp = 0x7f070029;
        public static final int abc_ic_star_half_black_48dp = 0x7f07002a;
        public static final int abc_ic_voice_search_api_material = 0x7f07002b;
        public static final int abc_item_background_holo_dark = 0x7f07002c;
        public static final int abc_item_background_holo_light = 0x7f07002d;
        public static final int abc_list_divider_mtrl_alpha = 0x7f07002e;
        public static final int abc_list_focused_holo = 0x7f07002f;
        public static final int abc_list_longpressed_holo = 0x7f070030;
        public static final int abc_list_pressed_holo_dark = 0x7f070031;
        public static final int abc_list_pressed_holo_light = 0x7f070032;
        public static final int abc_list_selector_background_transition_holo_dark = 0x7f070033;
        public static final int abc_list_selector_background_transition_holo_light = 0x7f070034;
        public static final int abc_list_selector_disabled_holo_dark = 0x7f070035;
        public static final int abc_list_selector_disabled_holo_light = 0x7f070036;
        public static final int abc_list_selector_holo_dark = 0x7f070037;
        public static final int abc_list_selector_holo_light = 0x7f070038;
        public static final int abc_menu_hardkey_panel_mtrl_mult = 0x7f070039;
        public static final int abc_popup_background_mtrl_mult = 0x7f07003a;
        public static final int abc_ratingbar_indicator_material = 0x7f07003b;
        public static final int abc_ratingbar_material = 0x7f07003c;
        public static final int abc_ratingbar_small_material = 0x7f07003d;
        public static final int abc_scrubber_control_off_mtrl_alpha = 0x7f07003e;
        public static final int abc_scrubber_control_to_pressed_mtrl_000 = 0x7f07003f;
        public static final int abc_scrubber_control_to_pressed_mtrl_005 = 0x7f070040;
        public static final int abc_scrubber_primary_mtrl_alpha = 0x7f070041;
        public static final int abc_scrubber_track_mtrl_alpha = 0x7f070042;
        public static final int abc_seekbar_thumb_material = 0x7f070043;
        public static final int abc_seekbar_tick_mark_material = 0x7f070044;
        public static final int abc_seekbar_track_material = 0x7f070045;
        public static final int abc_spinner_mtrl_am_alpha = 0x7f070046;
        public static final int abc_spinner_textfield_background_material = 0x7f070047;
        public static final int abc_switch_thumb_material = 0x7f070048;
        public static final int abc_switch_track_mtrl_alpha = 0x7f070049;
        public static final int abc_tab_indicator_material = 0x7f07004a;
        public static final int abc_tab_indicator_mtrl_alpha = 0x7f07004b;
        public static final int abc_text_cursor_material = 0x7f07004c;
        /**
         * The left, middle and right handles alternate dark and light across six consecutive
         * values, 0x4d to 0x52. Dark comes before light because 'd' sorts before 'l'.
         */
        public static final int abc_text_select_handle_left_mtrl_dark = 0x7f07004d;
        public static final int abc_text_select_handle_left_mtrl_light = 0x7f07004e;
        public static final int abc_text_select_handle_middle_mtrl_dark = 0x7f07004f;
        public static final int abc_text_select_handle_middle_mtrl_light = 0x7f070050;
        public static final int abc_text_select_handle_right_mtrl_dark = 0x7f070051;
        public static final int abc_text_select_handle_right_mtrl_light = 0x7f070052;
        /**
         * The abc_textfield_ entries (0x53 to 0x57) come after every abc_text_ entry. Right after
         * "abc_text", the underscore (0x5F) sorts below 'f' (0x66), so a new abc_text_ name would
         * belong above this line, not below it.
         */
        public static final int abc_textfield_activated_mtrl_alpha = 0x7f070053;
        public static final int abc_textfield_default_mtrl_alpha = 0x7f070054;
        public static final int abc_textfield_search_activated_mtrl_alpha = 0x7f070055;
        public static final int abc_textfield_search_default_mtrl_alpha = 0x7f070056;
        public static final int abc_textfield_search_material = 0x7f070057;
        public static final int abc_vector_test = 0x7f070058;
        public static final int avd_hide_password = 0x7f070059;
        public static final int avd_show_password = 0x7f07005a;
        /**
         * Fifteen btn_check entries take 0x5b to 0x69. Both the disable and disabled spellings
         * appear. Because the underscore sorts below 'd', ..._disable_focused_holo_dark (0x5c) and
         * ..._disable_holo_dark (0x5d) come before ..._disabled_focused_holo_dark (0x5e).
         */
        public static final int btn_check_holo_dark = 0x7f07005b;
        public static final int btn_check_off_disable_focused_holo_dark = 0x7f07005c;
        public static final int btn_check_off_disable_holo_dark = 0x7f07005d;
        public static final int btn_check_off_disabled_focused_holo_dark = 0x7f07005e;
        public static final int btn_check_off_disabled_holo_dark = 0x7f07005f;
        public static final int btn_check_off_focused_holo_dark = 0x7f070060;
        public static final int btn_check_off_holo_dark = 0x7f070061;
        public static final int btn_check_off_normal_holo_dark = 0x7f070062;
        public static final int btn_check_off_pressed_holo_dark = 0x7f070063;
        public static final int btn_check_on_disable_holo_dark = 0x7f070064;
        public static final int btn_check_on_disabled_focused_holo_dark = 0x7f070065;
        public static final int btn_check_on_disabled_holo_dark = 0x7f070066;
        public static final int btn_check_on_focused_holo_dark = 0x7f070067;
        public static final int btn_check_on_holo_dark = 0x7f070068;
        public static final int btn_check_on_pressed_holo_dark = 0x7f070069;
        /**
         * Eleven btn_radio entries take 0x6a to 0x74, directly after the check series ends at
         * 0x69.
         */
        public static final int btn_radio_holo_dark = 0x7f07006a;
        public static final int btn_radio_off_disabled_focused_holo_dark = 0x7f07006b;
        public static final int btn_radio_off_disabled_holo_dark = 0x7f07006c;
        public static final int btn_radio_off_focused_holo_dark = 0x7f07006d;
        public static final int btn_radio_off_holo_dark = 0x7f07006e;
        public static final int btn_radio_off_pressed_holo_dark = 0x7f07006f;
        public static final int btn_radio_on_disabled_focused_holo_dark = 0x7f070070;
        public static final int btn_radio_on_disabled_holo_dark = 0x7f070071;
        public static final int btn_radio_on_focused_holo_dark = 0x7f070072;
        public static final int btn_radio_on_holo_dark = 0x7f070073;
        public static final int btn_radio_on_pressed_holo_dark = 0x7f070074;
        /**
         * button_ names follow btn_ names because the second letters compare 't' before 'u'. This
         * pair takes 0x75 and 0x76.
         */
        public static final int button_background = 0x7f070075;
        public static final int button_text = 0x7f070076;
        public static final int checkbox_blue_blank = 0x7f070077;
        public static final int checkbox_blue_states = 0x7f070078;
        public static final int checkbox_green_blank = 0x7f070079;
        /**
         * 0x7f07007a ends the unbroken run. The next listed value jumps to 0x7f07008e, leaving the
         * 19 values 0x7b to 0x8d unassigned in this class.
         */
        public static final int checkbox_green_states = 0x7f07007a;
        /**
         * The six design_ entries take 0x8e to 0x93 without a gap.
         */
        public static final int design_bottom_navigation_item_background = 0x7f07008e;
        public static final int design_fab_background = 0x7f07008f;
        public static final int design_ic_visibility = 0x7f070090;
        public static final int design_ic_visibility_off = 0x7f070091;
        public static final int design_password_eye = 0x7f070092;
        public static final int design_snackbar_background = 0x7f070093;
        /**
         * fab_add is 0x94 and the next entry, ic_add_white_24dp, is 0x98, so 0x95 to 0x97 are
         * unused here.
         */
        public static final int fab_add = 0x7f070094;
        /**
         * The ic_ entries spread over 0x98 to 0xb2 with holes at 0x9b, 0x9d to 0xa2, 0xa4, 0xa7 to
         * 0xa9 and 0xb0. Their names still run in alphabetical order with rising values.
         */
        public static final int ic_add_white_24dp = 0x7f070098;
        public static final int ic_delete_white_18dp = 0x7f070099;
        public static final int ic_done_white_24dp = 0x7f07009a;
        public static final int ic_filter_list_white_24dp = 0x7f07009c;
        public static final int ic_list_decorator = 0x7f0700a3;
        public static final int ic_mode_edit_white_18dp = 0x7f0700a5;
        public static final int ic_more_vert_white_18dp = 0x7f0700a6;
        public static final int ic_repost_white_18dp = 0x7f0700aa;
        public static final int ic_save_white_18dp = 0x7f0700ab;
        public static final int ic_search_white_24dp = 0x7f0700ac;
        public static final int ic_select_all_white_24dp = 0x7f0700ad;
        public static final int ic_select_invert_white_24dp = 0x7f0700ae;
        public static final int ic_select_none_white_24dp = 0x7f0700af;
        public static final int ic_share_white_48dp = 0x7f0700b1;
        /**
         * This is 0xb2 and navigation_empty_icon just below is 0xb5. The two values in between,
         * 0xb3 and 0xb4, belong to line_divider and loading, which are listed at the end of the
         * class rather than here, where their names would sort.
         */
        public static final int ic_sort_white_96dp = 0x7f0700b2;
        public static final int navigation_empty_icon = 0x7f0700b5;
        /**
         * Eleven notification_ entries take 0xb6 to 0xc0. notification_bg_low (0xb8) comes before
         * notification_bg_low_normal (0xb9) because a name that is a prefix of another sorts
         * first.
         */
        public static final int notification_action_background = 0x7f0700b6;
        public static final int notification_bg = 0x7f0700b7;
        public static final int notification_bg_low = 0x7f0700b8;
        public static final int notification_bg_low_normal = 0x7f0700b9;
        public static final int notification_bg_low_pressed = 0x7f0700ba;
        public static final int notification_bg_normal = 0x7f0700bb;
        public static final int notification_bg_normal_pressed = 0x7f0700bc;
        public static final int notification_icon_background = 0x7f0700bd;
        public static final int notification_template_icon_bg = 0x7f0700be;
        public static final int notification_template_icon_low_bg = 0x7f0700bf;
        public static final int notification_tile_bg = 0x7f0700c0;
        /**
         * notify_ comes after every notification_ name because, at the sixth letter, 'y' sorts
         * after 'i'. Its value is 0xc1.
         */
        public static final int notify_panel_notification_icon_bg = 0x7f0700c1;
        public static final int rounded_corners = 0x7f0700c2;
        public static final int side_nav_bar = 0x7f0700c3;
        /**
         * Four status_ entries take 0xc4 to 0xc7. offline comes before online because 'f' sorts
         * before 'n'.
         */
        public static final int status_inactive = 0x7f0700c4;
        public static final int status_none = 0x7f0700c5;
        public static final int status_offline = 0x7f0700c6;
        public static final int status_online = 0x7f0700c7;
        public static final int tooltip_frame_dark = 0x7f0700c8;
        public static final int tooltip_frame_light = 0x7f0700c9;
        public static final int transparent = 0x7f0700ca;
        /**
         * Highest value in the class, 0x7f0700cb, and the last entry of the alphabetical run.
         */
        public static final int white_border = 0x7f0700cb;
        /**
         * From here the listing no longer follows value order: 0x7f0700b3 is lower than the
         * 0x7f0700cb just above. Anyone looking up a name by its value must search the whole class
         * and cannot stop at the first larger value.
         */
        public static final int line_divider = 0x7f0700b3;
        /**
         * StringIds declares the same name with 0x7f0e00d6. The two are separate constants told
         * apart by their enclosing class, and their second bytes (0x07 and 0x0e) keep the values
         * apart too. A static import of both names would leave an unqualified loading ambiguous,
         * and it would not compile where used.
         */
        public static final int loading = 0x7f0700b4;
    }

    /**
     * Holds 102 constants, every one of the form 0x7f0axxxx, from 0x7f0a0000 to 0x7f0a0077, all
     * distinct. Of the 120 numbers in that span, 18 are unassigned here: 0x1b, 0x20, 0x22 to 0x24,
     * 0x28, 0x29, 0x30 to 0x32, 0x42, 0x43, 0x50, 0x51, 0x53, 0x56, 0x58 and 0x5e.
     */
    public static final class LayoutIds {
        /**
         * The 27 abc_ entries fill 0x00 to 0x1a without a gap, in alphabetical order of name.
         */
        public static final int abc_action_bar_title_item = 0x7f0a0000;
        public static final int abc_action_bar_up_container = 0x7f0a0001;
        public static final int abc_action_menu_item_layout = 0x7f0a0002;
        public static final int abc_action_menu_layout = 0x7f0a0003;
        public static final int abc_action_mode_bar = 0x7f0a0004;
        public static final int abc_action_mode_close_item_material = 0x7f0a0005;
        public static final int abc_activity_chooser_view = 0x7f0a0006;
        public static final int abc_activity_chooser_view_list_item = 0x7f0a0007;
        public static final int abc_alert_dialog_button_bar_material = 0x7f0a0008;
        public static final int abc_alert_dialog_material = 0x7f0a0009;
        public static final int abc_alert_dialog_title_material = 0x7f0a000a;
        public static final int abc_dialog_title_material = 0x7f0a000b;
        public static final int abc_expanded_menu_layout = 0x7f0a000c;
        public static final int abc_list_menu_item_checkbox = 0x7f0a000d;
        public static final int abc_list_menu_item_icon = 0x7f0a000e;
        public static final int abc_list_menu_item_layout = 0x7f0a000f;
        public static final int abc_list_menu_item_radio = 0x7f0a0010;
        public static final int abc_popup_menu_header_item_layout = 0x7f0a0011;
        public static final int abc_popup_menu_item_layout = 0x7f0a0012;
        public static final int abc_screen_content_include = 0x7f0a0013;
        public static final int abc_screen_simple = 0x7f0a0014;
        public static final int abc_screen_simple_overlay_action_mode = 0x7f0a0015;
        public static final int abc_screen_toolbar = 0x7f0a0016;
        public static final int abc_search_dropdown_item_icons_2line = 0x7f0a0017;
        public static final int abc_search_view = 0x7f0a0018;
        public static final int abc_select_dialog_material = 0x7f0a0019;
        public static final int abc_tooltip = 0x7f0a001a;
        /**
         * 0x1b is skipped before activity_apps at 0x1c. activity_error (0x1e) and activity_main
         * (0x21) bracket activity_full, whose 0x1f is declared at the end of the class; 0x20 stays
         * unused.
         */
        public static final int activity_apps = 0x7f0a001c;
        public static final int activity_console = 0x7f0a001d;
        public static final int activity_error = 0x7f0a001e;
        public static final int activity_main = 0x7f0a0021;
        /**
         * andro_list_main is 0x25, which leaves 0x22 to 0x24 unassigned after activity_main at
         * 0x21.
         */
        public static final int andro_list_main = 0x7f0a0025;
        public static final int color_picker = 0x7f0a0026;
        /**
         * ResourceIds also declares content, with 0x7f080057. This 0x7f0a0027 is a different
         * constant, so the enclosing class must be named. content_image (0x2d) is declared at the
         * end, but its value falls between content_error (0x2c) and content_loading (0x2e),
         * matching its alphabetical slot.
         */
        public static final int content = 0x7f0a0027;
        public static final int content_apps = 0x7f0a002a;
        public static final int content_empty = 0x7f0a002b;
        public static final int content_error = 0x7f0a002c;
        public static final int content_loading = 0x7f0a002e;
        public static final int content_main = 0x7f0a002f;
        /**
         * Fourteen design_ entries fill 0x33 to 0x40 consecutively; 0x30 to 0x32 before them are
         * unassigned.
         */
        public static final int design_bottom_navigation_item = 0x7f0a0033;
        public static final int design_bottom_sheet_dialog = 0x7f0a0034;
        public static final int design_layout_snackbar = 0x7f0a0035;
        public static final int design_layout_snackbar_include = 0x7f0a0036;
        public static final int design_layout_tab_icon = 0x7f0a0037;
        public static final int design_layout_tab_text = 0x7f0a0038;
        public static final int design_menu_item_action_area = 0x7f0a0039;
        public static final int design_navigation_item = 0x7f0a003a;
        public static final int design_navigation_item_header = 0x7f0a003b;
        public static final int design_navigation_item_separator = 0x7f0a003c;
        public static final int design_navigation_item_subheader = 0x7f0a003d;
        public static final int design_navigation_menu = 0x7f0a003e;
        public static final int design_navigation_menu_item = 0x7f0a003f;
        public static final int design_text_input_password_icon = 0x7f0a0040;
        /**
         * dialog_eula is 0x44. The bare dialog (0x41) and dialog_list with dialog_list_checkbox
         * (0x48, 0x49) are declared at the end of the class, yet each fits between its neighbours
         * here by both value and name. 0x42 and 0x43 remain unused.
         */
        public static final int dialog_eula = 0x7f0a0044;
        public static final int dialog_ftp = 0x7f0a0045;
        public static final int dialog_input = 0x7f0a0046;
        public static final int dialog_input_descr = 0x7f0a0047;
        /**
         * This 0x4a comes after the late dialog_list_checkbox (0x49) because, comparing "checkb"
         * with "checke", 'b' sorts before 'e'.
         */
        public static final int dialog_list_checked = 0x7f0a004a;
        public static final int dialog_list_icon = 0x7f0a004b;
        public static final int dialog_password = 0x7f0a004c;
        public static final int dialog_s3 = 0x7f0a004d;
        public static final int file_dialog_item = 0x7f0a004e;
        /**
         * ftp is 0x4f and list below is 0x52, so 0x50 and 0x51 are unassigned.
         */
        public static final int ftp = 0x7f0a004f;
        public static final int list = 0x7f0a0052;
        public static final int list_apps = 0x7f0a0054;
        public static final int list_apps_cards = 0x7f0a0055;
        public static final int list_apps_holo = 0x7f0a0057;
        /**
         * list_images is 0x5a. The singular list_image, declared at the end, holds 0x59 just below
         * it, and 0x58 stays unused.
         */
        public static final int list_images = 0x7f0a005a;
        public static final int list_main = 0x7f0a005b;
        public static final int list_main_holo = 0x7f0a005c;
        public static final int list_repos = 0x7f0a005d;
        public static final int list_settings = 0x7f0a005f;
        /**
         * Fifteen notification_ entries fill 0x60 to 0x6e. From notification_action through
         * toolbar_title, the 24 values 0x60 to 0x77 have no hole.
         */
        public static final int notification_action = 0x7f0a0060;
        public static final int notification_action_tombstone = 0x7f0a0061;
        public static final int notification_media_action = 0x7f0a0062;
        public static final int notification_media_cancel_action = 0x7f0a0063;
        public static final int notification_template_big_media = 0x7f0a0064;
        public static final int notification_template_big_media_custom = 0x7f0a0065;
        public static final int notification_template_big_media_narrow = 0x7f0a0066;
        public static final int notification_template_big_media_narrow_custom = 0x7f0a0067;
        public static final int notification_template_custom_big = 0x7f0a0068;
        public static final int notification_template_icon_group = 0x7f0a0069;
        public static final int notification_template_lines_media = 0x7f0a006a;
        public static final int notification_template_media = 0x7f0a006b;
        public static final int notification_template_media_custom = 0x7f0a006c;
        public static final int notification_template_part_chronometer = 0x7f0a006d;
        public static final int notification_template_part_time = 0x7f0a006e;
        /**
         * ResourceIds declares reader_page too, as 0x7f0800e9; this one is 0x7f0a006f.
         */
        public static final int reader_page = 0x7f0a006f;
        /**
         * Styles declares Search with a capital S. Java names are case-sensitive, so the two do
         * not collide.
         */
        public static final int search = 0x7f0a0070;
        public static final int select_dialog_item_material = 0x7f0a0071;
        public static final int select_dialog_multichoice_material = 0x7f0a0072;
        public static final int select_dialog_singlechoice_material = 0x7f0a0073;
        public static final int spinner_item = 0x7f0a0074;
        public static final int support_simple_spinner_dropdown_item = 0x7f0a0075;
        /**
         * ResourceIds declares toolbar (0x7f080135) and toolbar_title (0x7f080138) as well. Here
         * they are 0x7f0a0076 and 0x7f0a0077, the two highest values in this class.
         */
        public static final int toolbar = 0x7f0a0076;
        public static final int toolbar_title = 0x7f0a0077;
        /**
         * Six late entries start here. None repeats a value above, and each fills a hole in the
         * run at the spot where its name would fall alphabetically. Among themselves they are not
         * in value order, since the last one, 0x1f, is the lowest.
         */
        public static final int content_image = 0x7f0a002d;
        public static final int dialog = 0x7f0a0041;
        public static final int dialog_list = 0x7f0a0048;
        public static final int dialog_list_checkbox = 0x7f0a0049;
        public static final int list_image = 0x7f0a0059;
        /**
         * 0x1f lies between activity_error (0x1e) and activity_main (0x21), the place this name
         * would take by alphabetical order.
         */
        public static final int activity_full = 0x7f0a001f;
    }

    /**
     * Holds 85 constants, every one of the form 0x7f0exxxx, from 0x7f0e0000 to 0x7f0e019e, all
     * distinct. Only 85 of the 415 numbers in that span are used, so the gaps are large. For
     * example, nothing lies between status_bar_notification_info_overflow at 0x15f and title_alert
     * at 0x16f.
     */
    public static final class StringIds {
        /**
         * The first 29 entries fill 0x00 to 0x1c consecutively, in alphabetical order.
         * abc_activity_chooser_view_see_all comes before
         * abc_activitychooserview_choose_application because the underscore sorts below 'c'.
         */
        public static final int abc_action_bar_home_description = 0x7f0e0000;
        public static final int abc_action_bar_up_description = 0x7f0e0001;
        public static final int abc_action_menu_overflow_description = 0x7f0e0002;
        public static final int abc_action_mode_done = 0x7f0e0003;
        public static final int abc_activity_chooser_view_see_all = 0x7f0e0004;
        public static final int abc_activitychooserview_choose_application = 0x7f0e0005;
        public static final int abc_capital_off = 0x7f0e0006;
        public static final int abc_capital_on = 0x7f0e0007;
        public static final int abc_font_family_body_1_material = 0x7f0e0008;
        public static final int abc_font_family_body_2_material = 0x7f0e0009;
        public static final int abc_font_family_button_material = 0x7f0e000a;
        public static final int abc_font_family_caption_material = 0x7f0e000b;
        public static final int abc_font_family_display_1_material = 0x7f0e000c;
        public static final int abc_font_family_display_2_material = 0x7f0e000d;
        public static final int abc_font_family_display_3_material = 0x7f0e000e;
        public static final int abc_font_family_display_4_material = 0x7f0e000f;
        public static final int abc_font_family_headline_material = 0x7f0e0010;
        public static final int abc_font_family_menu_material = 0x7f0e0011;
        public static final int abc_font_family_subhead_material = 0x7f0e0012;
        public static final int abc_font_family_title_material = 0x7f0e0013;
        public static final int abc_search_hint = 0x7f0e0014;
        public static final int abc_searchview_description_clear = 0x7f0e0015;
        public static final int abc_searchview_description_query = 0x7f0e0016;
        public static final int abc_searchview_description_search = 0x7f0e0017;
        public static final int abc_searchview_description_submit = 0x7f0e0018;
        public static final int abc_searchview_description_voice = 0x7f0e0019;
        public static final int abc_shareactionprovider_share_with = 0x7f0e001a;
        public static final int abc_shareactionprovider_share_with_application = 0x7f0e001b;
        public static final int abc_toolbar_collapse_description = 0x7f0e001c;
        /**
         * action_about is 0x1d and action_done is 0x1f, so 0x1e is skipped. The action_ values
         * then jump to 0x2a and 0x30, with nothing assigned in between.
         */
        public static final int action_about = 0x7f0e001d;
        public static final int action_done = 0x7f0e001f;
        public static final int action_exit = 0x7f0e0020;
        public static final int action_refresh = 0x7f0e002a;
        public static final int action_settings = 0x7f0e0030;
        /**
         * The alert_ entries are 0x40 and 0x41, and 0x31 to 0x3f above action_settings are
         * unassigned.
         */
        public static final int alert_error_nointernet = 0x7f0e0040;
        public static final int alert_error_only_wifi = 0x7f0e0041;
        public static final int appbar_scrolling_view_behavior = 0x7f0e005a;
        public static final int apps_folder_title = 0x7f0e005b;
        public static final int bottom_sheet_behavior = 0x7f0e0061;
        /**
         * The button_ entries are 0x63, 0x6c and 0x6d. The late cancel takes 0x6f, which sits
         * between 0x6d and character_counter_pattern at 0x70, matching its name order; 0x6e is
         * unused.
         */
        public static final int button_close = 0x7f0e0063;
        public static final int button_repeat = 0x7f0e006c;
        public static final int button_restart = 0x7f0e006d;
        public static final int character_counter_pattern = 0x7f0e0070;
        /**
         * This opens a block from 0xbf to 0xc6, one ftp_ name per value in alphabetical order. The
         * block is unbroken only when ftp_server (0xc3), declared at the end of the class, is
         * counted.
         */
        public static final int ftp_connect_error = 0x7f0e00bf;
        /**
         * ResourceIds declares ftp_password, ftp_port, ftp_rootpath, ftp_server, ftp_timeout and
         * ftp_username under the same names, with 0x7f08xxxx values. These StringIds ones are
         * distinct constants.
         */
        public static final int ftp_password = 0x7f0e00c0;
        public static final int ftp_port = 0x7f0e00c1;
        public static final int ftp_rootpath = 0x7f0e00c2;
        public static final int ftp_timeout = 0x7f0e00c4;
        public static final int ftp_type = 0x7f0e00c5;
        public static final int ftp_username = 0x7f0e00c6;
        /**
         * Thirteen interval_ entries fill 0xc7 to 0xd3 in name order. day_0 to day_3 take 0xc7 to
         * 0xca, minute_0 to minute_3 take 0xcb to 0xce, never takes 0xcf, and week_0 to week_3
         * take 0xd0 to 0xd3. Within each group the digit equals the offset from the group's first
         * value, so interval_minute_2 is 0xcb plus 2, which is 0xcd.
         */
        public static final int interval_day_0 = 0x7f0e00c7;
        public static final int interval_day_1 = 0x7f0e00c8;
        public static final int interval_day_2 = 0x7f0e00c9;
        public static final int interval_day_3 = 0x7f0e00ca;
        public static final int interval_minute_0 = 0x7f0e00cb;
        public static final int interval_minute_1 = 0x7f0e00cc;
        public static final int interval_minute_2 = 0x7f0e00cd;
        public static final int interval_minute_3 = 0x7f0e00ce;
        public static final int interval_never = 0x7f0e00cf;
        public static final int interval_week_0 = 0x7f0e00d0;
        public static final int interval_week_1 = 0x7f0e00d1;
        public static final int interval_week_2 = 0x7f0e00d2;
        public static final int interval_week_3 = 0x7f0e00d3;
        /**
         * Drawables also declares loading, as 0x7f0700b4. The 0xd7 after this value is unused, and
         * loading_check_ftp, declared at the end, takes 0xd8.
         */
        public static final int loading = 0x7f0e00d6;
        /**
         * This 0x10e comes before message_save_settings_success (0x11f) because, right after
         * "mess", the underscore (0x5F) sorts below 'a'. The late mess_check_ftp_error_1 (0x103)
         * and mess_field_error (0x109) fall below it by both value and name.
         */
        public static final int mess_repo_add_ftp_server = 0x7f0e010e;
        public static final int message_save_settings_success = 0x7f0e011f;
        /**
         * no is 0x120 and ok is 0x122, so 0x121 is unassigned.
         */
        public static final int no = 0x7f0e0120;
        public static final int ok = 0x7f0e0122;
        public static final int password_toggle_content_description = 0x7f0e0123;
        /**
         * The four path_password_ entries take 0x124 to 0x127. path_password_eye comes first
         * because it is a prefix of the mask names, and the strike_through name comes last because
         * 's' follows 'e'.
         */
        public static final int path_password_eye = 0x7f0e0124;
        public static final int path_password_eye_mask_strike_through = 0x7f0e0125;
        public static final int path_password_eye_mask_visible = 0x7f0e0126;
        public static final int path_password_strike_through = 0x7f0e0127;
        public static final int search_menu_title = 0x7f0e0137;
        public static final int status_bar_notification_info_overflow = 0x7f0e015f;
        public static final int title_alert = 0x7f0e016f;
        public static final int title_color_picker = 0x7f0e0174;
        public static final int title_input = 0x7f0e017b;
        /**
         * Highest value in the class, 0x7f0e019e.
         */
        public static final int yes = 0x7f0e019e;
        /**
         * Six late entries start here, each with a value not used above: 0x6f, 0xc3, 0xd8, 0x103,
         * 0x109 and 0x178. They rise among themselves, but all fall below yes (0x19e), so the
         * class as a whole is not sorted by value.
         */
        public static final int cancel = 0x7f0e006f;
        public static final int ftp_server = 0x7f0e00c3;
        public static final int loading_check_ftp = 0x7f0e00d8;
        public static final int mess_check_ftp_error_1 = 0x7f0e0103;
        public static final int mess_field_error = 0x7f0e0109;
        /**
         * 0x178 sits, by both value and name, between title_color_picker (0x174) and title_input
         * (0x17b).
         */
        public static final int title_error = 0x7f0e0178;
    }

    /**
     * Holds 198 constants, every one of the form 0x7f08xxxx, from 0x7f080006 to 0x7f080154, all
     * distinct. The run through wrap_content is ordered by a byte-wise comparison of names: digits
     * and capital letters sort before the underscore, and the underscore sorts before lower-case
     * letters.
     */
    public static final class ResourceIds {
        /**
         * Lowest value in the class; 0x00 to 0x05 are not assigned here.
         */
        public static final int action0 = 0x7f080006;
        public static final int action_bar = 0x7f080007;
        public static final int action_bar_activity_content = 0x7f080008;
        public static final int action_bar_container = 0x7f080009;
        public static final int action_bar_root = 0x7f08000a;
        public static final int action_bar_spinner = 0x7f08000b;
        public static final int action_bar_subtitle = 0x7f08000c;
        public static final int action_bar_title = 0x7f08000d;
        /**
         * 0x0e is skipped between action_bar_title (0x0d) and this 0x0f.
         */
        public static final int action_container = 0x7f08000f;
        public static final int action_context_bar = 0x7f080010;
        public static final int action_divider = 0x7f080011;
        public static final int action_image = 0x7f080014;
        public static final int action_menu_divider = 0x7f080015;
        public static final int action_menu_presenter = 0x7f080016;
        public static final int action_mode_bar = 0x7f080017;
        public static final int action_mode_bar_stub = 0x7f080018;
        public static final int action_mode_close_button = 0x7f080019;
        /**
         * action_mode_close_button just above is 0x19, so 0x1a to 0x1f are unused. actions at 0x24
         * follows this entry because the underscore sorts before 's', and 0x21 to 0x23 are also
         * unused.
         */
        public static final int action_text = 0x7f080020;
        public static final int actions = 0x7f080024;
        public static final int activity_chooser_view_content = 0x7f080025;
        public static final int add = 0x7f080026;
        /**
         * This 0x2b follows add (0x26) because, at the second letter, 'd' sorts before 'l'.
         */
        public static final int alertTitle = 0x7f08002b;
        /**
         * area_ftp_3 and area_ftp_5 take the adjacent values 0x35 and 0x36. Their suffix digits
         * differ by 2 and their values by 1.
         */
        public static final int area_ftp_3 = 0x7f080035;
        public static final int area_ftp_5 = 0x7f080036;
        public static final int async = 0x7f080037;
        public static final int auto = 0x7f08003b;
        public static final int blocking = 0x7f08003f;
        public static final int bottom = 0x7f080040;
        /**
         * button (0x41) comes before buttonPanel (0x42) because a name that is a prefix of another
         * sorts first.
         */
        public static final int button = 0x7f080041;
        public static final int buttonPanel = 0x7f080042;
        public static final int cancel_action = 0x7f080043;
        public static final int center = 0x7f08004b;
        public static final int checkbox_text = 0x7f08004f;
        public static final int chronometer = 0x7f080050;
        public static final int container = 0x7f080056;
        public static final int content = 0x7f080057;
        public static final int contentPanel = 0x7f080058;
        public static final int coordinator = 0x7f080059;
        public static final int custom = 0x7f08005a;
        public static final int customPanel = 0x7f08005b;
        public static final int decor_content_parent = 0x7f08005d;
        public static final int default_activity_button = 0x7f08005e;
        public static final int descr = 0x7f08005f;
        public static final int design_bottom_sheet = 0x7f080066;
        public static final int design_menu_item_action_area = 0x7f080067;
        public static final int design_menu_item_action_area_stub = 0x7f080068;
        public static final int design_menu_item_text = 0x7f080069;
        public static final int design_navigation_view = 0x7f08006a;
        public static final int dialog_password_text = 0x7f08006b;
        public static final int down = 0x7f08006d;
        public static final int edit_query = 0x7f08006e;
        public static final int end = 0x7f080070;
        public static final int end_padder = 0x7f080071;
        public static final int expand_activities_button = 0x7f080075;
        public static final int expanded_menu = 0x7f080076;
        public static final int fab = 0x7f080077;
        public static final int fab_label = 0x7f08007a;
        public static final int fill = 0x7f08007c;
        public static final int fixed = 0x7f080087;
        public static final int forever = 0x7f080088;
        /**
         * Each ftp_*_text name here pairs with an ftp_* name declared at the end whose value is
         * one lower. ftp_password 0x8a goes with 0x8b, ftp_port 0x8c with 0x8d, ftp_rootpath 0x8e
         * with 0x8f, ftp_timeout 0x93 with 0x94, and ftp_username 0x96 with 0x97. ftp_server
         * (0x90) has two followers, ftp_server_check at 0x91 and ftp_server_text at 0x92.
         */
        public static final int ftp_password_text = 0x7f08008b;
        public static final int ftp_port_text = 0x7f08008d;
        public static final int ftp_rootpath_text = 0x7f08008f;
        public static final int ftp_server_text = 0x7f080092;
        public static final int ftp_timeout_text = 0x7f080094;
        public static final int ftp_username_text = 0x7f080097;
        /**
         * Between forever (0x88) and this 0x99, once the late ftp_ entries are counted, only 0x89,
         * 0x95 and 0x98 are left unused.
         */
        public static final int ghost_view = 0x7f080099;
        public static final int home = 0x7f0800a1;
        public static final int horizontal = 0x7f0800a3;
        public static final int icon_group = 0x7f0800a6;
        public static final int image = 0x7f0800a9;
        public static final int img_thumb = 0x7f0800ad;
        public static final int info = 0x7f0800ae;
        public static final int italic = 0x7f0800b0;
        public static final int item_touch_helper_previous_elevation = 0x7f0800b1;
        public static final int largeLabel = 0x7f0800b4;
        public static final int layout_main = 0x7f0800b5;
        public static final int left = 0x7f0800b6;
        public static final int line1 = 0x7f0800b9;
        public static final int line3 = 0x7f0800ba;
        /**
         * This 0xbc comes before list_item (0xbd) because 'M' is 0x4D and the underscore 0x5F, so
         * the capital sorts first in this byte-wise order.
         */
        public static final int listMode = 0x7f0800bc;
        public static final int list_item = 0x7f0800bd;
        public static final int marquee = 0x7f0800bf;
        public static final int masked = 0x7f0800c0;
        public static final int media_actions = 0x7f0800c1;
        public static final int message = 0x7f0800cc;
        public static final int middle = 0x7f0800cd;
        public static final int mini = 0x7f0800ce;
        public static final int multiply = 0x7f0800cf;
        public static final int navigation_header_container = 0x7f0800d0;
        public static final int none = 0x7f0800d2;
        public static final int normal = 0x7f0800d3;
        public static final int notification_background = 0x7f0800d4;
        public static final int notification_main_column = 0x7f0800d5;
        public static final int notification_main_column_container = 0x7f0800d6;
        public static final int options = 0x7f0800d7;
        public static final int parallax = 0x7f0800d9;
        public static final int parentPanel = 0x7f0800da;
        /**
         * parentPanel (0xda) comes before parent_matrix (0xdb) for the same reason as listMode and
         * list_item.
         */
        public static final int parent_matrix = 0x7f0800db;
        public static final int password = 0x7f0800dc;
        public static final int picker = 0x7f0800e1;
        public static final int pin = 0x7f0800e2;
        public static final int progress_circular = 0x7f0800e6;
        public static final int progress_horizontal = 0x7f0800e7;
        public static final int radio = 0x7f0800e8;
        public static final int reader_page = 0x7f0800e9;
        public static final int right = 0x7f0800ed;
        public static final int right_icon = 0x7f0800ee;
        public static final int right_side = 0x7f0800ef;
        public static final int saturation_bar = 0x7f0800f0;
        public static final int save_image_matrix = 0x7f0800f1;
        public static final int save_non_transition_alpha = 0x7f0800f2;
        public static final int save_scale_type = 0x7f0800f3;
        public static final int screen = 0x7f0800f5;
        /**
         * The four scroll names show how capitals sort. scrollIndicatorDown is 0xfa,
         * scrollIndicatorUp 0xfb and scrollView 0xfc, because the capitals 'I' and 'V' sort before
         * the lower-case 'a' of scrollable at 0xfd.
         */
        public static final int scrollIndicatorDown = 0x7f0800fa;
        public static final int scrollIndicatorUp = 0x7f0800fb;
        public static final int scrollView = 0x7f0800fc;
        public static final int scrollable = 0x7f0800fd;
        public static final int search_badge = 0x7f0800ff;
        public static final int search_bar = 0x7f080100;
        public static final int search_button = 0x7f080101;
        public static final int search_close_btn = 0x7f080102;
        public static final int search_edit_frame = 0x7f080103;
        public static final int search_go_btn = 0x7f080104;
        public static final int search_mag_icon = 0x7f080105;
        public static final int search_plate = 0x7f080106;
        public static final int search_src_text = 0x7f080107;
        public static final int search_voice_btn = 0x7f080108;
        public static final int seekbar = 0x7f080109;
        public static final int select_dialog_listview = 0x7f08010c;
        public static final int shortcut = 0x7f08010d;
        public static final int smallLabel = 0x7f080115;
        public static final int snackbar_action = 0x7f080116;
        public static final int snackbar_text = 0x7f080117;
        public static final int spacer = 0x7f080119;
        public static final int split_action_bar = 0x7f08011a;
        public static final int src_atop = 0x7f08011b;
        public static final int src_in = 0x7f08011c;
        public static final int src_over = 0x7f08011d;
        public static final int start = 0x7f08011f;
        public static final int status = 0x7f080120;
        public static final int status_bar_latest_event_content = 0x7f080121;
        public static final int submenuarrow = 0x7f080122;
        public static final int submit_area = 0x7f080123;
        /**
         * This 0x124 comes before tab_layout (0x125): again the capital sorts before the
         * underscore.
         */
        public static final int tabMode = 0x7f080124;
        public static final int tab_layout = 0x7f080125;
        public static final int tag_transition_group = 0x7f080126;
        /**
         * The text names run from 0x127 to 0x12e: text, text1, text2, textSpacerNoButtons,
         * textSpacerNoTitle, text_input_password_toggle, textinput_counter and textinput_error.
         * This shows digits before capitals, capitals before the underscore, and the underscore
         * before 'i'.
         */
        public static final int text = 0x7f080127;
        public static final int text1 = 0x7f080128;
        public static final int text2 = 0x7f080129;
        public static final int textSpacerNoButtons = 0x7f08012a;
        public static final int textSpacerNoTitle = 0x7f08012b;
        public static final int text_input_password_toggle = 0x7f08012c;
        public static final int textinput_counter = 0x7f08012d;
        public static final int textinput_error = 0x7f08012e;
        public static final int time = 0x7f08012f;
        /**
         * This is 0x131. The late title (0x130) sits just before it and the late title_layout
         * (0x133) just after it, with 0x132 unused.
         */
        public static final int titleDividerNoCustom = 0x7f080131;
        public static final int title_template = 0x7f080134;
        public static final int top = 0x7f080139;
        public static final int topPanel = 0x7f08013a;
        public static final int touch_outside = 0x7f08013b;
        public static final int transition_current_scene = 0x7f08013c;
        public static final int transition_layout_save = 0x7f08013d;
        public static final int transition_position = 0x7f08013e;
        public static final int transition_scene_layoutid_cache = 0x7f08013f;
        public static final int transition_transform = 0x7f080140;
        public static final int type_title = 0x7f080142;
        public static final int uniform = 0x7f080143;
        public static final int up = 0x7f080144;
        public static final int value_bar = 0x7f080149;
        public static final int version = 0x7f08014a;
        public static final int vertical = 0x7f08014d;
        public static final int view_offset_helper = 0x7f08014e;
        public static final int visible = 0x7f080150;
        /**
         * Highest value in the class, 0x7f080154, and the end of the ordered run.
         */
        public static final int wrap_content = 0x7f080154;
        /**
         * Twenty-three late entries start here. Each value is absent from the run above and falls
         * where its name would sort there. For example, checkbox at 0x4e lies between center
         * (0x4b) and checkbox_text (0x4f), and descr_layout at 0x63 lies between descr (0x5f) and
         * design_bottom_sheet (0x66).
         */
        public static final int checkbox = 0x7f08004e;
        public static final int descr_layout = 0x7f080063;
        /**
         * StringIds declares ftp_password and the other ftp_ names below as well, with 0x7f0e00xx
         * values. These are distinct constants from those.
         */
        public static final int ftp_password = 0x7f08008a;
        public static final int ftp_port = 0x7f08008c;
        public static final int ftp_rootpath = 0x7f08008e;
        public static final int ftp_server = 0x7f080090;
        public static final int ftp_server_check = 0x7f080091;
        public static final int ftp_timeout = 0x7f080093;
        public static final int ftp_username = 0x7f080096;
        /**
         * 0xa4 lies between horizontal (0xa3) and icon_group (0xa6). img_full two lines below
         * takes 0xac, just under img_thumb (0xad).
         */
        public static final int icon = 0x7f0800a4;
        public static final int img_full = 0x7f0800ac;
        /**
         * 0xb8 comes before line1 (0xb9). linear_layout at 0xbb follows line3 (0xba) because '3'
         * sorts before 'a'.
         */
        public static final int line = 0x7f0800b8;
        public static final int linear_layout = 0x7f0800bb;
        /**
         * 0xea falls between reader_page (0xe9) and right (0xed). seekbar_value and
         * seekbar_wrapper (0x10a, 0x10b) fall between seekbar (0x109) and select_dialog_listview
         * (0x10c).
         */
        public static final int recycler_view = 0x7f0800ea;
        public static final int seekbar_value = 0x7f08010a;
        public static final int seekbar_wrapper = 0x7f08010b;
        /**
         * 0x130 comes right after time (0x12f) and just before titleDividerNoCustom (0x131).
         * title_layout at 0x133 sorts after that name because the capital D comes before the
         * underscore.
         */
        public static final int title = 0x7f080130;
        public static final int title_layout = 0x7f080133;
        /**
         * toolbar through toolbar_title take 0x135 to 0x138, between title_template (0x134) and
         * top (0x139). LayoutIds also declares toolbar and toolbar_title, as 0x7f0a0076 and
         * 0x7f0a0077.
         */
        public static final int toolbar = 0x7f080135;
        public static final int toolbar_descr = 0x7f080136;
        public static final int toolbar_descr_title = 0x7f080137;
        public static final int toolbar_title = 0x7f080138;
        /**
         * 0x14f fills the hole between view_offset_helper (0x14e) and visible (0x150).
         */
        public static final int view_pager = 0x7f08014f;
    }

    /**
     * Holds 414 constants, every one of the form 0x7f0fxxxx, from 0x7f0f0000 to 0x7f0f019f.
     * Counting the eight late entries, every number in that span is used exactly once except 0xad
     * and 0x13c, so almost no value inside the span is free for a new constant.
     */
    public static final class Styles {
        /**
         * The first 169 entries fill 0x00 to 0xa8 with no gap, through
         * CollapsingToolbarLayoutExpandedTextStyle.
         */
        public static final int AlertDialog_AppCompat = 0x7f0f0000;
        public static final int AlertDialog_AppCompat_Light = 0x7f0f0001;
        public static final int Animation_AppCompat_Dialog = 0x7f0f0002;
        public static final int Animation_AppCompat_DropDownUp = 0x7f0f0003;
        public static final int Animation_AppCompat_Tooltip = 0x7f0f0004;
        public static final int Animation_Design_BottomSheetDialog = 0x7f0f0005;
        /**
         * The Base_ entries span 0x06 to 0xa4. They are in name order, but not the byte-wise order
         * ResourceIds uses, as the DialogWindowTitle and Theme names show.
         */
        public static final int Base_AlertDialog_AppCompat = 0x7f0f0006;
        public static final int Base_AlertDialog_AppCompat_Light = 0x7f0f0007;
        public static final int Base_Animation_AppCompat_Dialog = 0x7f0f0008;
        public static final int Base_Animation_AppCompat_DropDownUp = 0x7f0f0009;
        public static final int Base_Animation_AppCompat_Tooltip = 0x7f0f000a;
        public static final int Base_CardView = 0x7f0f000b;
        /**
         * This 0x0c comes before Base_DialogWindowTitleBackground_AppCompat (0x0d), so here the
         * underscore sorts before the capital B. That is the reverse of ResourceIds, where
         * listMode comes before list_item.
         */
        public static final int Base_DialogWindowTitle_AppCompat = 0x7f0f000c;
        public static final int Base_DialogWindowTitleBackground_AppCompat = 0x7f0f000d;
        public static final int Base_TextAppearance_AppCompat = 0x7f0f000e;
        public static final int Base_TextAppearance_AppCompat_Body1 = 0x7f0f000f;
        public static final int Base_TextAppearance_AppCompat_Body2 = 0x7f0f0010;
        public static final int Base_TextAppearance_AppCompat_Button = 0x7f0f0011;
        public static final int Base_TextAppearance_AppCompat_Caption = 0x7f0f0012;
        public static final int Base_TextAppearance_AppCompat_Display1 = 0x7f0f0013;
        public static final int Base_TextAppearance_AppCompat_Display2 = 0x7f0f0014;
        public static final int Base_TextAppearance_AppCompat_Display3 = 0x7f0f0015;
        public static final int Base_TextAppearance_AppCompat_Display4 = 0x7f0f0016;
        public static final int Base_TextAppearance_AppCompat_Headline = 0x7f0f0017;
        public static final int Base_TextAppearance_AppCompat_Inverse = 0x7f0f0018;
        public static final int Base_TextAppearance_AppCompat_Large = 0x7f0f0019;
        public static final int Base_TextAppearance_AppCompat_Large_Inverse = 0x7f0f001a;
        public static final int Base_TextAppearance_AppCompat_Light_Widget_PopupMenu_Large = 0x7f0f001b;
        public static final int Base_TextAppearance_AppCompat_Light_Widget_PopupMenu_Small = 0x7f0f001c;
        public static final int Base_TextAppearance_AppCompat_Medium = 0x7f0f001d;
        public static final int Base_TextAppearance_AppCompat_Medium_Inverse = 0x7f0f001e;
        public static final int Base_TextAppearance_AppCompat_Menu = 0x7f0f001f;
        public static final int Base_TextAppearance_AppCompat_SearchResult = 0x7f0f0020;
        public static final int Base_TextAppearance_AppCompat_SearchResult_Subtitle = 0x7f0f0021;
        public static final int Base_TextAppearance_AppCompat_SearchResult_Title = 0x7f0f0022;
        public static final int Base_TextAppearance_AppCompat_Small = 0x7f0f0023;
        public static final int Base_TextAppearance_AppCompat_Small_Inverse = 0x7f0f0024;
        public static final int Base_TextAppearance_AppCompat_Subhead = 0x7f0f0025;
        public static final int Base_TextAppearance_AppCompat_Subhead_Inverse = 0x7f0f0026;
        public static final int Base_TextAppearance_AppCompat_Title = 0x7f0f0027;
        public static final int Base_TextAppearance_AppCompat_Title_Inverse = 0x7f0f0028;
        public static final int Base_TextAppearance_AppCompat_Tooltip = 0x7f0f0029;
        public static final int Base_TextAppearance_AppCompat_Widget_ActionBar_Menu = 0x7f0f002a;
        public static final int Base_TextAppearance_AppCompat_Widget_ActionBar_Subtitle = 0x7f0f002b;
        public static final int Base_TextAppearance_AppCompat_Widget_ActionBar_Subtitle_Inverse = 0x7f0f002c;
        public static final int Base_TextAppearance_AppCompat_Widget_ActionBar_Title = 0x7f0f002d;
        public static final int Base_TextAppearance_AppCompat_Widget_ActionBar_Title_Inverse = 0x7f0f002e;
        public static final int Base_TextAppearance_AppCompat_Widget_ActionMode_Subtitle = 0x7f0f002f;
        public static final int Base_TextAppearance_AppCompat_Widget_ActionMode_Title = 0x7f0f0030;
        public static final int Base_TextAppearance_AppCompat_Widget_Button = 0x7f0f0031;
        public static final int Base_TextAppearance_AppCompat_Widget_Button_Borderless_Colored = 0x7f0f0032;
        public static final int Base_TextAppearance_AppCompat_Widget_Button_Colored = 0x7f0f0033;
        public static final int Base_TextAppearance_AppCompat_Widget_Button_Inverse = 0x7f0f0034;
        public static final int Base_TextAppearance_AppCompat_Widget_DropDownItem = 0x7f0f0035;
        public static final int Base_TextAppearance_AppCompat_Widget_PopupMenu_Header = 0x7f0f0036;
        public static final int Base_TextAppearance_AppCompat_Widget_PopupMenu_Large = 0x7f0f0037;
        public static final int Base_TextAppearance_AppCompat_Widget_PopupMenu_Small = 0x7f0f0038;
        public static final int Base_TextAppearance_AppCompat_Widget_Switch = 0x7f0f0039;
        public static final int Base_TextAppearance_AppCompat_Widget_TextView_SpinnerItem = 0x7f0f003a;
        public static final int Base_TextAppearance_Widget_AppCompat_ExpandedMenu_Item = 0x7f0f003b;
        public static final int Base_TextAppearance_Widget_AppCompat_Toolbar_Subtitle = 0x7f0f003c;
        public static final int Base_TextAppearance_Widget_AppCompat_Toolbar_Title = 0x7f0f003d;
        public static final int Base_Theme_AppCompat = 0x7f0f003e;
        public static final int Base_Theme_AppCompat_CompactMenu = 0x7f0f003f;
        public static final int Base_Theme_AppCompat_Dialog = 0x7f0f0040;
        public static final int Base_Theme_AppCompat_Dialog_Alert = 0x7f0f0041;
        public static final int Base_Theme_AppCompat_Dialog_FixedSize = 0x7f0f0042;
        public static final int Base_Theme_AppCompat_Dialog_MinWidth = 0x7f0f0043;
        public static final int Base_Theme_AppCompat_DialogWhenLarge = 0x7f0f0044;
        public static final int Base_Theme_AppCompat_Light = 0x7f0f0045;
        public static final int Base_Theme_AppCompat_Light_DarkActionBar = 0x7f0f0046;
        public static final int Base_Theme_AppCompat_Light_Dialog = 0x7f0f0047;
        public static final int Base_Theme_AppCompat_Light_Dialog_Alert = 0x7f0f0048;
        public static final int Base_Theme_AppCompat_Light_Dialog_FixedSize = 0x7f0f0049;
        public static final int Base_Theme_AppCompat_Light_Dialog_MinWidth = 0x7f0f004a;
        public static final int Base_Theme_AppCompat_Light_DialogWhenLarge = 0x7f0f004b;
        /**
         * This 0x4c follows every Base_Theme_ name, the last of which is 0x4b, again putting the
         * underscore before a capital.
         */
        public static final int Base_ThemeOverlay_AppCompat = 0x7f0f004c;
        public static final int Base_ThemeOverlay_AppCompat_ActionBar = 0x7f0f004d;
        public static final int Base_ThemeOverlay_AppCompat_Dark = 0x7f0f004e;
        public static final int Base_ThemeOverlay_AppCompat_Dark_ActionBar = 0x7f0f004f;
        public static final int Base_ThemeOverlay_AppCompat_Dialog = 0x7f0f0050;
        public static final int Base_ThemeOverlay_AppCompat_Dialog_Alert = 0x7f0f0051;
        public static final int Base_ThemeOverlay_AppCompat_Light = 0x7f0f0052;
        /**
         * The Base_V groups follow: V14 at 0x53, V21 from 0x54, V22 from 0x5a, V23 from 0x5c, V26
         * from 0x5e and V7 from 0x62. V7 comes last because names are compared one character at a
         * time, and '7' sorts after '2'.
         */
        public static final int Base_V14_Widget_Design_AppBarLayout = 0x7f0f0053;
        public static final int Base_V21_Theme_AppCompat = 0x7f0f0054;
        public static final int Base_V21_Theme_AppCompat_Dialog = 0x7f0f0055;
        public static final int Base_V21_Theme_AppCompat_Light = 0x7f0f0056;
        public static final int Base_V21_Theme_AppCompat_Light_Dialog = 0x7f0f0057;
        public static final int Base_V21_ThemeOverlay_AppCompat_Dialog = 0x7f0f0058;
        public static final int Base_V21_Widget_Design_AppBarLayout = 0x7f0f0059;
        public static final int Base_V22_Theme_AppCompat = 0x7f0f005a;
        public static final int Base_V22_Theme_AppCompat_Light = 0x7f0f005b;
        public static final int Base_V23_Theme_AppCompat = 0x7f0f005c;
        public static final int Base_V23_Theme_AppCompat_Light = 0x7f0f005d;
        public static final int Base_V26_Theme_AppCompat = 0x7f0f005e;
        public static final int Base_V26_Theme_AppCompat_Light = 0x7f0f005f;
        public static final int Base_V26_Widget_AppCompat_Toolbar = 0x7f0f0060;
        public static final int Base_V26_Widget_Design_AppBarLayout = 0x7f0f0061;
        public static final int Base_V7_Theme_AppCompat = 0x7f0f0062;
        public static final int Base_V7_Theme_AppCompat_Dialog = 0x7f0f0063;
        public static final int Base_V7_Theme_AppCompat_Light = 0x7f0f0064;
        public static final int Base_V7_Theme_AppCompat_Light_Dialog = 0x7f0f0065;
        public static final int Base_V7_ThemeOverlay_AppCompat_Dialog = 0x7f0f0066;
        public static final int Base_V7_Widget_AppCompat_AutoCompleteTextView = 0x7f0f0067;
        public static final int Base_V7_Widget_AppCompat_EditText = 0x7f0f0068;
        public static final int Base_V7_Widget_AppCompat_Toolbar = 0x7f0f0069;
        public static final int Base_Widget_AppCompat_ActionBar = 0x7f0f006a;
        public static final int Base_Widget_AppCompat_ActionBar_Solid = 0x7f0f006b;
        public static final int Base_Widget_AppCompat_ActionBar_TabBar = 0x7f0f006c;
        public static final int Base_Widget_AppCompat_ActionBar_TabText = 0x7f0f006d;
        public static final int Base_Widget_AppCompat_ActionBar_TabView = 0x7f0f006e;
        public static final int Base_Widget_AppCompat_ActionButton = 0x7f0f006f;
        public static final int Base_Widget_AppCompat_ActionButton_CloseMode = 0x7f0f0070;
        public static final int Base_Widget_AppCompat_ActionButton_Overflow = 0x7f0f0071;
        public static final int Base_Widget_AppCompat_ActionMode = 0x7f0f0072;
        public static final int Base_Widget_AppCompat_ActivityChooserView = 0x7f0f0073;
        public static final int Base_Widget_AppCompat_AutoCompleteTextView = 0x7f0f0074;
        public static final int Base_Widget_AppCompat_Button = 0x7f0f0075;
        public static final int Base_Widget_AppCompat_Button_Borderless = 0x7f0f0076;
        public static final int Base_Widget_AppCompat_Button_Borderless_Colored = 0x7f0f0077;
        public static final int Base_Widget_AppCompat_Button_ButtonBar_AlertDialog = 0x7f0f0078;
        public static final int Base_Widget_AppCompat_Button_Colored = 0x7f0f0079;
        public static final int Base_Widget_AppCompat_Button_Small = 0x7f0f007a;
        public static final int Base_Widget_AppCompat_ButtonBar = 0x7f0f007b;
        public static final int Base_Widget_AppCompat_ButtonBar_AlertDialog = 0x7f0f007c;
        public static final int Base_Widget_AppCompat_CompoundButton_CheckBox = 0x7f0f007d;
        public static final int Base_Widget_AppCompat_CompoundButton_RadioButton = 0x7f0f007e;
        public static final int Base_Widget_AppCompat_CompoundButton_Switch = 0x7f0f007f;
        public static final int Base_Widget_AppCompat_DrawerArrowToggle = 0x7f0f0080;
        public static final int Base_Widget_AppCompat_DrawerArrowToggle_Common = 0x7f0f0081;
        public static final int Base_Widget_AppCompat_DropDownItem_Spinner = 0x7f0f0082;
        public static final int Base_Widget_AppCompat_EditText = 0x7f0f0083;
        public static final int Base_Widget_AppCompat_ImageButton = 0x7f0f0084;
        public static final int Base_Widget_AppCompat_Light_ActionBar = 0x7f0f0085;
        public static final int Base_Widget_AppCompat_Light_ActionBar_Solid = 0x7f0f0086;
        public static final int Base_Widget_AppCompat_Light_ActionBar_TabBar = 0x7f0f0087;
        public static final int Base_Widget_AppCompat_Light_ActionBar_TabText = 0x7f0f0088;
        public static final int Base_Widget_AppCompat_Light_ActionBar_TabText_Inverse = 0x7f0f0089;
        public static final int Base_Widget_AppCompat_Light_ActionBar_TabView = 0x7f0f008a;
        public static final int Base_Widget_AppCompat_Light_PopupMenu = 0x7f0f008b;
        public static final int Base_Widget_AppCompat_Light_PopupMenu_Overflow = 0x7f0f008c;
        public static final int Base_Widget_AppCompat_ListMenuView = 0x7f0f008d;
        public static final int Base_Widget_AppCompat_ListPopupWindow = 0x7f0f008e;
        public static final int Base_Widget_AppCompat_ListView = 0x7f0f008f;
        public static final int Base_Widget_AppCompat_ListView_DropDown = 0x7f0f0090;
        public static final int Base_Widget_AppCompat_ListView_Menu = 0x7f0f0091;
        public static final int Base_Widget_AppCompat_PopupMenu = 0x7f0f0092;
        public static final int Base_Widget_AppCompat_PopupMenu_Overflow = 0x7f0f0093;
        public static final int Base_Widget_AppCompat_PopupWindow = 0x7f0f0094;
        public static final int Base_Widget_AppCompat_ProgressBar = 0x7f0f0095;
        public static final int Base_Widget_AppCompat_ProgressBar_Horizontal = 0x7f0f0096;
        public static final int Base_Widget_AppCompat_RatingBar = 0x7f0f0097;
        public static final int Base_Widget_AppCompat_RatingBar_Indicator = 0x7f0f0098;
        public static final int Base_Widget_AppCompat_RatingBar_Small = 0x7f0f0099;
        public static final int Base_Widget_AppCompat_SearchView = 0x7f0f009a;
        public static final int Base_Widget_AppCompat_SearchView_ActionBar = 0x7f0f009b;
        public static final int Base_Widget_AppCompat_SeekBar = 0x7f0f009c;
        public static final int Base_Widget_AppCompat_SeekBar_Discrete = 0x7f0f009d;
        public static final int Base_Widget_AppCompat_Spinner = 0x7f0f009e;
        public static final int Base_Widget_AppCompat_Spinner_Underlined = 0x7f0f009f;
        public static final int Base_Widget_AppCompat_TextView_SpinnerItem = 0x7f0f00a0;
        public static final int Base_Widget_AppCompat_Toolbar = 0x7f0f00a1;
        public static final int Base_Widget_AppCompat_Toolbar_Button_Navigation = 0x7f0f00a2;
        public static final int Base_Widget_Design_AppBarLayout = 0x7f0f00a3;
        public static final int Base_Widget_Design_TabLayout = 0x7f0f00a4;
        /**
         * The three CardView entries take 0xa5 to 0xa7, directly after
         * Base_Widget_Design_TabLayout at 0xa4.
         */
        public static final int CardView = 0x7f0f00a5;
        public static final int CardView_Dark = 0x7f0f00a6;
        public static final int CardView_Light = 0x7f0f00a7;
        public static final int CollapsingToolbarLayoutExpandedTextStyle = 0x7f0f00a8;
        /**
         * This is 0xac. The late Dark, DialogDark and DialogLight (0xa9 to 0xab) fill the values
         * just below it. HoloDark and Light (0xae, 0xaf) fill those just below
         * NavigationDrawerTextStyle at 0xb0. Only 0xad stays unused.
         */
        public static final int DialogText = 0x7f0f00ac;
        public static final int NavigationDrawerTextStyle = 0x7f0f00b0;
        /**
         * From here 31 entries fill 0xb1 to 0xcf without a gap, ending at TabText. The late
         * Terminal (0xd0) then links this run to TextAppearance_AppCompat at 0xd1.
         */
        public static final int Platform_AppCompat = 0x7f0f00b1;
        public static final int Platform_AppCompat_Light = 0x7f0f00b2;
        public static final int Platform_ThemeOverlay_AppCompat = 0x7f0f00b3;
        public static final int Platform_ThemeOverlay_AppCompat_Dark = 0x7f0f00b4;
        public static final int Platform_ThemeOverlay_AppCompat_Light = 0x7f0f00b5;
        public static final int Platform_V21_AppCompat = 0x7f0f00b6;
        public static final int Platform_V21_AppCompat_Light = 0x7f0f00b7;
        public static final int Platform_V25_AppCompat = 0x7f0f00b8;
        public static final int Platform_V25_AppCompat_Light = 0x7f0f00b9;
        public static final int Platform_Widget_AppCompat_Spinner = 0x7f0f00ba;
        public static final int PopupMenuStyle = 0x7f0f00bb;
        public static final int PopupMenuTextLarge = 0x7f0f00bc;
        public static final int PopupMenuTextSmall = 0x7f0f00bd;
        public static final int PopupStyle = 0x7f0f00be;
        public static final int RtlOverlay_DialogWindowTitle_AppCompat = 0x7f0f00bf;
        public static final int RtlOverlay_Widget_AppCompat_ActionBar_TitleItem = 0x7f0f00c0;
        public static final int RtlOverlay_Widget_AppCompat_DialogTitle_Icon = 0x7f0f00c1;
        public static final int RtlOverlay_Widget_AppCompat_PopupMenuItem = 0x7f0f00c2;
        public static final int RtlOverlay_Widget_AppCompat_PopupMenuItem_InternalGroup = 0x7f0f00c3;
        public static final int RtlOverlay_Widget_AppCompat_PopupMenuItem_Text = 0x7f0f00c4;
        public static final int RtlOverlay_Widget_AppCompat_Search_DropDown = 0x7f0f00c5;
        public static final int RtlOverlay_Widget_AppCompat_Search_DropDown_Icon1 = 0x7f0f00c6;
        public static final int RtlOverlay_Widget_AppCompat_Search_DropDown_Icon2 = 0x7f0f00c7;
        public static final int RtlOverlay_Widget_AppCompat_Search_DropDown_Query = 0x7f0f00c8;
        public static final int RtlOverlay_Widget_AppCompat_Search_DropDown_Text = 0x7f0f00c9;
        public static final int RtlOverlay_Widget_AppCompat_SearchView_MagIcon = 0x7f0f00ca;
        public static final int RtlUnderlay_Widget_AppCompat_ActionButton = 0x7f0f00cb;
        public static final int RtlUnderlay_Widget_AppCompat_ActionButton_Overflow = 0x7f0f00cc;
        public static final int Search = 0x7f0f00cd;
        public static final int TabLayout = 0x7f0f00ce;
        public static final int TabText = 0x7f0f00cf;
        /**
         * A run of 107 entries fills 0xd1 to 0x13b consecutively, through
         * Theme_Design_NoActionBar.
         */
        public static final int TextAppearance_AppCompat = 0x7f0f00d1;
        public static final int TextAppearance_AppCompat_Body1 = 0x7f0f00d2;
        public static final int TextAppearance_AppCompat_Body2 = 0x7f0f00d3;
        public static final int TextAppearance_AppCompat_Button = 0x7f0f00d4;
        public static final int TextAppearance_AppCompat_Caption = 0x7f0f00d5;
        public static final int TextAppearance_AppCompat_Display1 = 0x7f0f00d6;
        public static final int TextAppearance_AppCompat_Display2 = 0x7f0f00d7;
        public static final int TextAppearance_AppCompat_Display3 = 0x7f0f00d8;
        public static final int TextAppearance_AppCompat_Display4 = 0x7f0f00d9;
        public static final int TextAppearance_AppCompat_Headline = 0x7f0f00da;
        public static final int TextAppearance_AppCompat_Inverse = 0x7f0f00db;
        public static final int TextAppearance_AppCompat_Large = 0x7f0f00dc;
        public static final int TextAppearance_AppCompat_Large_Inverse = 0x7f0f00dd;
        public static final int TextAppearance_AppCompat_Light_SearchResult_Subtitle = 0x7f0f00de;
        public static final int TextAppearance_AppCompat_Light_SearchResult_Title = 0x7f0f00df;
        public static final int TextAppearance_AppCompat_Light_Widget_PopupMenu_Large = 0x7f0f00e0;
        public static final int TextAppearance_AppCompat_Light_Widget_PopupMenu_Small = 0x7f0f00e1;
        public static final int TextAppearance_AppCompat_Medium = 0x7f0f00e2;
        public static final int TextAppearance_AppCompat_Medium_Inverse = 0x7f0f00e3;
        public static final int TextAppearance_AppCompat_Menu = 0x7f0f00e4;
        public static final int TextAppearance_AppCompat_SearchResult_Subtitle = 0x7f0f00e5;
        public static final int TextAppearance_AppCompat_SearchResult_Title = 0x7f0f00e6;
        public static final int TextAppearance_AppCompat_Small = 0x7f0f00e7;
        public static final int TextAppearance_AppCompat_Small_Inverse = 0x7f0f00e8;
        public static final int TextAppearance_AppCompat_Subhead = 0x7f0f00e9;
        public static final int TextAppearance_AppCompat_Subhead_Inverse = 0x7f0f00ea;
        public static final int TextAppearance_AppCompat_Title = 0x7f0f00eb;
        public static final int TextAppearance_AppCompat_Title_Inverse = 0x7f0f00ec;
        public static final int TextAppearance_AppCompat_Tooltip = 0x7f0f00ed;
        public static final int TextAppearance_AppCompat_Widget_ActionBar_Menu = 0x7f0f00ee;
        public static final int TextAppearance_AppCompat_Widget_ActionBar_Subtitle = 0x7f0f00ef;
        public static final int TextAppearance_AppCompat_Widget_ActionBar_Subtitle_Inverse = 0x7f0f00f0;
        public static final int TextAppearance_AppCompat_Widget_ActionBar_Title = 0x7f0f00f1;
        public static final int TextAppearance_AppCompat_Widget_ActionBar_Title_Inverse = 0x7f0f00f2;
        public static final int TextAppearance_AppCompat_Widget_ActionMode_Subtitle = 0x7f0f00f3;
        public static final int TextAppearance_AppCompat_Widget_ActionMode_Subtitle_Inverse = 0x7f0f00f4;
        public static final int TextAppearance_AppCompat_Widget_ActionMode_Title = 0x7f0f00f5;
        public static final int TextAppearance_AppCompat_Widget_ActionMode_Title_Inverse = 0x7f0f00f6;
        public static final int TextAppearance_AppCompat_Widget_Button = 0x7f0f00f7;
        public static final int TextAppearance_AppCompat_Widget_Button_Borderless_Colored = 0x7f0f00f8;
        public static final int TextAppearance_AppCompat_Widget_Button_Colored = 0x7f0f00f9;
        public static final int TextAppearance_AppCompat_Widget_Button_Inverse = 0x7f0f00fa;
        public static final int TextAppearance_AppCompat_Widget_DropDownItem = 0x7f0f00fb;
        public static final int TextAppearance_AppCompat_Widget_PopupMenu_Header = 0x7f0f00fc;
        public static final int TextAppearance_AppCompat_Widget_PopupMenu_Large = 0x7f0f00fd;
        public static final int TextAppearance_AppCompat_Widget_PopupMenu_Small = 0x7f0f00fe;
        public static final int TextAppearance_AppCompat_Widget_Switch = 0x7f0f00ff;
        public static final int TextAppearance_AppCompat_Widget_TextView_SpinnerItem = 0x7f0f0100;
        public static final int TextAppearance_Compat_Notification = 0x7f0f0101;
        public static final int TextAppearance_Compat_Notification_Info = 0x7f0f0102;
        public static final int TextAppearance_Compat_Notification_Info_Media = 0x7f0f0103;
        public static final int TextAppearance_Compat_Notification_Line2 = 0x7f0f0104;
        public static final int TextAppearance_Compat_Notification_Line2_Media = 0x7f0f0105;
        public static final int TextAppearance_Compat_Notification_Media = 0x7f0f0106;
        public static final int TextAppearance_Compat_Notification_Time = 0x7f0f0107;
        public static final int TextAppearance_Compat_Notification_Time_Media = 0x7f0f0108;
        public static final int TextAppearance_Compat_Notification_Title = 0x7f0f0109;
        public static final int TextAppearance_Compat_Notification_Title_Media = 0x7f0f010a;
        public static final int TextAppearance_Design_CollapsingToolbar_Expanded = 0x7f0f010b;
        public static final int TextAppearance_Design_Counter = 0x7f0f010c;
        public static final int TextAppearance_Design_Counter_Overflow = 0x7f0f010d;
        public static final int TextAppearance_Design_Error = 0x7f0f010e;
        public static final int TextAppearance_Design_Hint = 0x7f0f010f;
        public static final int TextAppearance_Design_Snackbar_Message = 0x7f0f0110;
        public static final int TextAppearance_Design_Tab = 0x7f0f0111;
        public static final int TextAppearance_Widget_AppCompat_ExpandedMenu_Item = 0x7f0f0112;
        public static final int TextAppearance_Widget_AppCompat_Toolbar_Subtitle = 0x7f0f0113;
        public static final int TextAppearance_Widget_AppCompat_Toolbar_Title = 0x7f0f0114;
        public static final int TextConsole = 0x7f0f0115;
        public static final int TextDescr = 0x7f0f0116;
        public static final int TextDescrGray = 0x7f0f0117;
        public static final int TextEmpty = 0x7f0f0118;
        public static final int TextError = 0x7f0f0119;
        public static final int TextInput = 0x7f0f011a;
        public static final int TextOption = 0x7f0f011b;
        public static final int TextOptionTitle = 0x7f0f011c;
        public static final int TextSearch = 0x7f0f011d;
        public static final int TextSection = 0x7f0f011e;
        public static final int TextTitle = 0x7f0f011f;
        public static final int TextView = 0x7f0f0120;
        /**
         * The Theme_ names start here at 0x121 and end at 0x13d, all below ThemeOverlay_AppCompat
         * at 0x13e. This is the same underscore-before-capital order as the Base_ group.
         */
        public static final int Theme_AppCompat = 0x7f0f0121;
        public static final int Theme_AppCompat_CompactMenu = 0x7f0f0122;
        public static final int Theme_AppCompat_DayNight = 0x7f0f0123;
        public static final int Theme_AppCompat_DayNight_DarkActionBar = 0x7f0f0124;
        public static final int Theme_AppCompat_DayNight_Dialog = 0x7f0f0125;
        public static final int Theme_AppCompat_DayNight_Dialog_Alert = 0x7f0f0126;
        public static final int Theme_AppCompat_DayNight_Dialog_MinWidth = 0x7f0f0127;
        public static final int Theme_AppCompat_DayNight_DialogWhenLarge = 0x7f0f0128;
        public static final int Theme_AppCompat_DayNight_NoActionBar = 0x7f0f0129;
        public static final int Theme_AppCompat_Dialog = 0x7f0f012a;
        public static final int Theme_AppCompat_Dialog_Alert = 0x7f0f012b;
        public static final int Theme_AppCompat_Dialog_MinWidth = 0x7f0f012c;
        public static final int Theme_AppCompat_DialogWhenLarge = 0x7f0f012d;
        public static final int Theme_AppCompat_Light = 0x7f0f012e;
        public static final int Theme_AppCompat_Light_DarkActionBar = 0x7f0f012f;
        public static final int Theme_AppCompat_Light_Dialog = 0x7f0f0130;
        public static final int Theme_AppCompat_Light_Dialog_Alert = 0x7f0f0131;
        public static final int Theme_AppCompat_Light_Dialog_MinWidth = 0x7f0f0132;
        public static final int Theme_AppCompat_Light_DialogWhenLarge = 0x7f0f0133;
        public static final int Theme_AppCompat_Light_NoActionBar = 0x7f0f0134;
        public static final int Theme_AppCompat_NoActionBar = 0x7f0f0135;
        public static final int Theme_Design = 0x7f0f0136;
        public static final int Theme_Design_BottomSheetDialog = 0x7f0f0137;
        public static final int Theme_Design_Light = 0x7f0f0138;
        public static final int Theme_Design_Light_BottomSheetDialog = 0x7f0f0139;
        public static final int Theme_Design_Light_NoActionBar = 0x7f0f013a;
        public static final int Theme_Design_NoActionBar = 0x7f0f013b;
        /**
         * 0x13c, between Theme_Design_NoActionBar (0x13b) and this 0x13d, is one of the two values
         * unused in the class.
         */
        public static final int Theme_MyTheme_Widget = 0x7f0f013d;
        public static final int ThemeOverlay_AppCompat = 0x7f0f013e;
        public static final int ThemeOverlay_AppCompat_ActionBar = 0x7f0f013f;
        public static final int ThemeOverlay_AppCompat_Dark = 0x7f0f0140;
        public static final int ThemeOverlay_AppCompat_Dark_ActionBar = 0x7f0f0141;
        public static final int ThemeOverlay_AppCompat_Dialog = 0x7f0f0142;
        public static final int ThemeOverlay_AppCompat_Dialog_Alert = 0x7f0f0143;
        public static final int ThemeOverlay_AppCompat_Light = 0x7f0f0144;
        /**
         * Toolbar, ToolbarDescr and ToolbarItem take 0x145 to 0x147. The late
         * TransparentDialogDark and TransparentDialogLight fill 0x148 and 0x149, closing the gap
         * up to Widget_AppCompat_ActionBar at 0x14a.
         */
        public static final int Toolbar = 0x7f0f0145;
        public static final int ToolbarDescr = 0x7f0f0146;
        public static final int ToolbarItem = 0x7f0f0147;
        /**
         * The final ordered run has 86 entries and fills 0x14a to 0x19f without a gap.
         */
        public static final int Widget_AppCompat_ActionBar = 0x7f0f014a;
        public static final int Widget_AppCompat_ActionBar_Solid = 0x7f0f014b;
        public static final int Widget_AppCompat_ActionBar_TabBar = 0x7f0f014c;
        public static final int Widget_AppCompat_ActionBar_TabText = 0x7f0f014d;
        public static final int Widget_AppCompat_ActionBar_TabView = 0x7f0f014e;
        public static final int Widget_AppCompat_ActionButton = 0x7f0f014f;
        public static final int Widget_AppCompat_ActionButton_CloseMode = 0x7f0f0150;
        public static final int Widget_AppCompat_ActionButton_Overflow = 0x7f0f0151;
        public static final int Widget_AppCompat_ActionMode = 0x7f0f0152;
        public static final int Widget_AppCompat_ActivityChooserView = 0x7f0f0153;
        public static final int Widget_AppCompat_AutoCompleteTextView = 0x7f0f0154;
        public static final int Widget_AppCompat_Button = 0x7f0f0155;
        public static final int Widget_AppCompat_Button_Borderless = 0x7f0f0156;
        public static final int Widget_AppCompat_Button_Borderless_Colored = 0x7f0f0157;
        public static final int Widget_AppCompat_Button_ButtonBar_AlertDialog = 0x7f0f0158;
        public static final int Widget_AppCompat_Button_Colored = 0x7f0f0159;
        public static final int Widget_AppCompat_Button_Small = 0x7f0f015a;
        public static final int Widget_AppCompat_ButtonBar = 0x7f0f015b;
        public static final int Widget_AppCompat_ButtonBar_AlertDialog = 0x7f0f015c;
        public static final int Widget_AppCompat_CompoundButton_CheckBox = 0x7f0f015d;
        public static final int Widget_AppCompat_CompoundButton_RadioButton = 0x7f0f015e;
        public static final int Widget_AppCompat_CompoundButton_Switch = 0x7f0f015f;
        public static final int Widget_AppCompat_DrawerArrowToggle = 0x7f0f0160;
        public static final int Widget_AppCompat_DropDownItem_Spinner = 0x7f0f0161;
        public static final int Widget_AppCompat_EditText = 0x7f0f0162;
        public static final int Widget_AppCompat_ImageButton = 0x7f0f0163;
        public static final int Widget_AppCompat_Light_ActionBar = 0x7f0f0164;
        public static final int Widget_AppCompat_Light_ActionBar_Solid = 0x7f0f0165;
        public static final int Widget_AppCompat_Light_ActionBar_Solid_Inverse = 0x7f0f0166;
        public static final int Widget_AppCompat_Light_ActionBar_TabBar = 0x7f0f0167;
        public static final int Widget_AppCompat_Light_ActionBar_TabBar_Inverse = 0x7f0f0168;
        public static final int Widget_AppCompat_Light_ActionBar_TabText = 0x7f0f0169;
        public static final int Widget_AppCompat_Light_ActionBar_TabText_Inverse = 0x7f0f016a;
        public static final int Widget_AppCompat_Light_ActionBar_TabView = 0x7f0f016b;
        public static final int Widget_AppCompat_Light_ActionBar_TabView_Inverse = 0x7f0f016c;
        public static final int Widget_AppCompat_Light_ActionButton = 0x7f0f016d;
        public static final int Widget_AppCompat_Light_ActionButton_CloseMode = 0x7f0f016e;
        public static final int Widget_AppCompat_Light_ActionButton_Overflow = 0x7f0f016f;
        public static final int Widget_AppCompat_Light_ActionMode_Inverse = 0x7f0f0170;
        public static final int Widget_AppCompat_Light_ActivityChooserView = 0x7f0f0171;
        public static final int Widget_AppCompat_Light_AutoCompleteTextView = 0x7f0f0172;
        public static final int Widget_AppCompat_Light_DropDownItem_Spinner = 0x7f0f0173;
        public static final int Widget_AppCompat_Light_ListPopupWindow = 0x7f0f0174;
        public static final int Widget_AppCompat_Light_ListView_DropDown = 0x7f0f0175;
        public static final int Widget_AppCompat_Light_PopupMenu = 0x7f0f0176;
        public static final int Widget_AppCompat_Light_PopupMenu_Overflow = 0x7f0f0177;
        public static final int Widget_AppCompat_Light_SearchView = 0x7f0f0178;
        public static final int Widget_AppCompat_Light_Spinner_DropDown_ActionBar = 0x7f0f0179;
        public static final int Widget_AppCompat_ListMenuView = 0x7f0f017a;
        public static final int Widget_AppCompat_ListPopupWindow = 0x7f0f017b;
        public static final int Widget_AppCompat_ListView = 0x7f0f017c;
        public static final int Widget_AppCompat_ListView_DropDown = 0x7f0f017d;
        public static final int Widget_AppCompat_ListView_Menu = 0x7f0f017e;
        public static final int Widget_AppCompat_PopupMenu = 0x7f0f017f;
        public static final int Widget_AppCompat_PopupMenu_Overflow = 0x7f0f0180;
        public static final int Widget_AppCompat_PopupWindow = 0x7f0f0181;
        public static final int Widget_AppCompat_ProgressBar = 0x7f0f0182;
        public static final int Widget_AppCompat_ProgressBar_Horizontal = 0x7f0f0183;
        public static final int Widget_AppCompat_RatingBar = 0x7f0f0184;
        public static final int Widget_AppCompat_RatingBar_Indicator = 0x7f0f0185;
        public static final int Widget_AppCompat_RatingBar_Small = 0x7f0f0186;
        public static final int Widget_AppCompat_SearchView = 0x7f0f0187;
        public static final int Widget_AppCompat_SearchView_ActionBar = 0x7f0f0188;
        public static final int Widget_AppCompat_SeekBar = 0x7f0f0189;
        public static final int Widget_AppCompat_SeekBar_Discrete = 0x7f0f018a;
        public static final int Widget_AppCompat_Spinner = 0x7f0f018b;
        public static final int Widget_AppCompat_Spinner_DropDown = 0x7f0f018c;
        public static final int Widget_AppCompat_Spinner_DropDown_ActionBar = 0x7f0f018d;
        public static final int Widget_AppCompat_Spinner_Underlined = 0x7f0f018e;
        public static final int Widget_AppCompat_TextView_SpinnerItem = 0x7f0f018f;
        public static final int Widget_AppCompat_Toolbar = 0x7f0f0190;
        public static final int Widget_AppCompat_Toolbar_Button_Navigation = 0x7f0f0191;
        public static final int Widget_Compat_NotificationActionContainer = 0x7f0f0192;
        public static final int Widget_Compat_NotificationActionText = 0x7f0f0193;
        public static final int Widget_Design_AppBarLayout = 0x7f0f0194;
        public static final int Widget_Design_BottomNavigationView = 0x7f0f0195;
        public static final int Widget_Design_BottomSheet_Modal = 0x7f0f0196;
        public static final int Widget_Design_CollapsingToolbar = 0x7f0f0197;
        public static final int Widget_Design_CoordinatorLayout = 0x7f0f0198;
        public static final int Widget_Design_FloatingActionButton = 0x7f0f0199;
        public static final int Widget_Design_NavigationView = 0x7f0f019a;
        public static final int Widget_Design_ScrimInsetsFrameLayout = 0x7f0f019b;
        public static final int Widget_Design_Snackbar = 0x7f0f019c;
        public static final int Widget_Design_TabLayout = 0x7f0f019d;
        public static final int Widget_Design_TextInputLayout = 0x7f0f019e;
        /**
         * Highest value in the class, 0x7f0f019f.
         */
        public static final int Widget_Support_CoordinatorLayout = 0x7f0f019f;
        /**
         * Eight late entries start here, each taking a value unused above: 0xa9, 0xaa, 0xab, 0xae,
         * 0xaf, 0xd0, 0x148 and 0x149. They are in value order among themselves, but the class as
         * a whole is not, since 0xa9 follows 0x19f.
         */
        public static final int Dark = 0x7f0f00a9;
        public static final int DialogDark = 0x7f0f00aa;
        public static final int DialogLight = 0x7f0f00ab;
        public static final int HoloDark = 0x7f0f00ae;
        public static final int Light = 0x7f0f00af;
        /**
         * 0xd0 lies between TabText (0xcf) and TextAppearance_AppCompat (0xd1), the place this
         * name would take in the sorted run.
         */
        public static final int Terminal = 0x7f0f00d0;
        public static final int TransparentDialogDark = 0x7f0f0148;
        public static final int TransparentDialogLight = 0x7f0f0149;
    }
}

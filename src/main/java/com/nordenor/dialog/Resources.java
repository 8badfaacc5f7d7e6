/*
 * Gives names to int ids in four static groups, Ids, Strings, Drawables and Layouts, and declares
 * nothing else: no methods, no mutable state and no required call order. The groups use value
 * ranges that do not overlap, Drawables lowest, then Ids, Layouts and Strings, so every number in
 * the file belongs to exactly one field. The int type cannot tell the groups apart, so the group
 * named in the calling code is the only thing that sorts one kind of id from another. Reading one
 * of these constants does not initialize its nested class, because the compiler puts the literal
 * in its place.
 */
package com.nordenor.dialog;

/**
 * Holds only int constants, grouped by kind of resource into static nested classes, so callers
 * write Resources.Ids.title and never need an instance. Nothing here holds state or changes at run
 * time. Every field is static final with a literal value, so Java treats it as a compile-time
 * constant and copies the number into each class that reads it. A changed value therefore reaches
 * callers only after they are recompiled as well. A caller compiled earlier keeps the old number
 * and raises no error.
 */
public final class Resources {

    /**
     * Ids for views and items inside layouts. The values run from 2131230726 to 2131231060. That
     * range sits wholly above Drawables and below Layouts, so within this file no Ids value equals a
     * constant from another nested class.
     */
    public static final class Ids {
        /**
         * Values rise in the order the fields are listed but leave gaps, so no id can be found by
         * adding an offset to another. Every value in the file is positive, so none equals 0 or
         * -1.
         */
        public static final int action0 = 2131230726;
        public static final int action_bar = 2131230727;
        public static final int action_bar_activity_content = 2131230728;
        public static final int action_bar_container = 2131230729;
        public static final int action_bar_root = 2131230730;
        public static final int action_bar_spinner = 2131230731;
        public static final int action_bar_subtitle = 2131230732;
        public static final int action_bar_title = 2131230733;
        /**
         * action_container is 2131230735 while action_bar_title just above is 2131230733, a step
         * of two. Code that reaches the next id by adding 1 to the previous one would land on a
         * value no field here names.
         */
        public static final int action_container = 2131230735;
        public static final int action_context_bar = 2131230736;
        public static final int action_divider = 2131230737;
        public static final int action_image = 2131230740;
        public static final int action_menu_divider = 2131230741;
        public static final int action_menu_presenter = 2131230742;
        public static final int action_mode_bar = 2131230743;
        public static final int action_mode_bar_stub = 2131230744;
        public static final int action_mode_close_button = 2131230745;
        public static final int action_text = 2131230752;
        public static final int actions = 2131230756;
        public static final int activity_chooser_view_content = 2131230757;
        public static final int add = 2131230758;
        /**
         * alertTitle mixes case while most names here use underscores, and the name stands exactly
         * as written. Renaming a field breaks every caller at its next compile. Changing only the
         * value breaks nothing at compile time.
         */
        public static final int alertTitle = 2131230763;
        /**
         * The digits in these names are not tied to the values: area_ftp_3 is 2131230773 and
         * area_ftp_5 is 2131230774, only one apart.
         */
        public static final int area_ftp_3 = 2131230773;
        public static final int area_ftp_5 = 2131230774;
        public static final int async = 2131230775;
        public static final int blocking = 2131230783;
        public static final int button = 2131230785;
        public static final int buttonPanel = 2131230786;
        public static final int cancel_action = 2131230787;
        public static final int checkbox = 2131230798;
        public static final int chronometer = 2131230800;
        /**
         * The name content also appears in Layouts, with the value 2131361831 instead of
         * 2131230807. The two are separate constants. Passing Ids.content where a layout is
         * expected still compiles, because both are plain int, but it hands over a view id.
         */
        public static final int content = 2131230807;
        public static final int contentPanel = 2131230808;
        public static final int custom = 2131230810;
        public static final int customPanel = 2131230811;
        public static final int decor_content_parent = 2131230813;
        public static final int default_activity_button = 2131230814;
        public static final int edit_query = 2131230830;
        public static final int end_padder = 2131230833;
        public static final int expand_activities_button = 2131230837;
        public static final int expanded_menu = 2131230838;
        /**
         * Deleting a field makes any caller that names it fail at its next compile. A caller
         * compiled earlier keeps running with the inlined number, since its class file holds no
         * reference to the field.
         */
        public static final int forever = 2131230856;
        /**
         * ftp_password, ftp_port, ftp_rootpath, ftp_server, ftp_timeout and ftp_username exist
         * both here and in Strings, each with a different value. The nested class must match what
         * the receiving call expects. The int type gives no check, so a mix-up shows up only when
         * the program runs.
         */
        public static final int ftp_password = 2131230858;
        /**
         * In Ids each ftp_ field is followed by a _text field one higher, for example ftp_password
         * 2131230858 and ftp_password_text 2131230859. The exception is ftp_server 2131230864,
         * where ftp_server_check takes 2131230865 and ftp_server_text gets 2131230866.
         */
        public static final int ftp_password_text = 2131230859;
        public static final int ftp_port = 2131230860;
        public static final int ftp_port_text = 2131230861;
        public static final int ftp_rootpath = 2131230862;
        public static final int ftp_rootpath_text = 2131230863;
        public static final int ftp_server = 2131230864;
        /**
         * ftp_server_check exists only in Ids. Writing Strings.ftp_server_check fails to compile,
         * so an error here shows up at build time, unlike a mix-up between two fields that share a
         * name.
         */
        public static final int ftp_server_check = 2131230865;
        public static final int ftp_server_text = 2131230866;
        public static final int ftp_timeout = 2131230867;
        public static final int ftp_timeout_text = 2131230868;
        public static final int ftp_username = 2131230870;
        public static final int ftp_username_text = 2131230871;
        public static final int grid_item_image = 2131230875;
        public static final int grid_item_label = 2131230876;
        /**
         * As constant variables these fields can serve as case labels in a switch over an int id.
         * All Ids values differ, so one switch can list any of them without a duplicate-label
         * error. Giving a new field a value already in use would make such a switch fail to
         * compile.
         */
        public static final int home = 2131230881;
        public static final int icon = 2131230884;
        public static final int icon_group = 2131230886;
        public static final int image = 2131230889;
        public static final int info = 2131230894;
        public static final int italic = 2131230896;
        public static final int line1 = 2131230905;
        public static final int line3 = 2131230906;
        /**
         * Where a field sits in the source does not change its value. listMode comes before
         * list_item because 'M' sorts before '_' by character code, and the values 2131230908 and
         * 2131230909 follow that order.
         */
        public static final int listMode = 2131230908;
        public static final int list_item = 2131230909;
        public static final int media_actions = 2131230913;
        public static final int message = 2131230924;
        public static final int multiply = 2131230927;
        public static final int none = 2131230930;
        public static final int normal = 2131230931;
        /**
         * notification_background is a view id, 2131230932. Drawables.notification_bg is
         * 2131165367. The names look alike, but the two are separate constants with different
         * values and are not interchangeable.
         */
        public static final int notification_background = 2131230932;
        public static final int notification_main_column = 2131230933;
        public static final int notification_main_column_container = 2131230934;
        public static final int parentPanel = 2131230938;
        public static final int progress_circular = 2131230950;
        public static final int progress_horizontal = 2131230951;
        public static final int radio = 2131230952;
        public static final int right_icon = 2131230958;
        public static final int right_side = 2131230959;
        public static final int screen = 2131230965;
        public static final int scrollIndicatorDown = 2131230970;
        public static final int scrollIndicatorUp = 2131230971;
        public static final int scrollView = 2131230972;
        /**
         * The ten search_ fields from search_badge to search_voice_btn run without gaps from
         * 2131230975 to 2131230984.
         */
        public static final int search_badge = 2131230975;
        public static final int search_bar = 2131230976;
        public static final int search_button = 2131230977;
        public static final int search_close_btn = 2131230978;
        public static final int search_edit_frame = 2131230979;
        public static final int search_go_btn = 2131230980;
        public static final int search_mag_icon = 2131230981;
        public static final int search_plate = 2131230982;
        public static final int search_src_text = 2131230983;
        public static final int search_voice_btn = 2131230984;
        public static final int select_dialog_listview = 2131230988;
        public static final int shortcut = 2131230989;
        public static final int spacer = 2131231001;
        public static final int split_action_bar = 2131231002;
        public static final int src_atop = 2131231003;
        public static final int src_in = 2131231004;
        public static final int src_over = 2131231005;
        public static final int status_bar_latest_event_content = 2131231009;
        public static final int submenuarrow = 2131231010;
        public static final int submit_area = 2131231011;
        public static final int tabMode = 2131231012;
        /**
         * text, text1 and text2 take 2131231015, 2131231016 and 2131231017. Name text2 directly
         * rather than computing it as text1 + 1, since only the literals here fix the values.
         */
        public static final int text = 2131231015;
        public static final int text1 = 2131231016;
        public static final int text2 = 2131231017;
        public static final int textSpacerNoButtons = 2131231018;
        public static final int textSpacerNoTitle = 2131231019;
        public static final int time = 2131231023;
        public static final int title = 2131231024;
        public static final int titleDividerNoCustom = 2131231025;
        public static final int title_template = 2131231028;
        public static final int topPanel = 2131231034;
        public static final int uniform = 2131231043;
        public static final int up = 2131231044;
        /**
         * wrap_content holds the highest Ids value, 2131231060. Any new Ids field must stay below
         * Layouts' lowest value, 2131361792, and above Drawables' highest, 2131165385, or an Ids
         * value could equal a constant in another group.
         */
        public static final int wrap_content = 2131231060;
    }

    /**
     * Text resource ids.
     */
    public static final class Strings {
        /**
         * Strings values run from 2131623936 to 2131624350, the highest range in this file. Each
         * constant is an int id for a piece of text, never the text itself.
         */
        public static final int abc_action_bar_home_description = 2131623936;
        /**
         * The abc_ fields in Strings run without gaps from 2131623936 to 2131623964, 29 values for
         * the 29 fields.
         */
        public static final int abc_action_bar_up_description = 2131623937;
        public static final int abc_action_menu_overflow_description = 2131623938;
        public static final int abc_action_mode_done = 2131623939;
        public static final int abc_activity_chooser_view_see_all = 2131623940;
        public static final int abc_activitychooserview_choose_application = 2131623941;
        public static final int abc_capital_off = 2131623942;
        public static final int abc_capital_on = 2131623943;
        public static final int abc_font_family_body_1_material = 2131623944;
        public static final int abc_font_family_body_2_material = 2131623945;
        public static final int abc_font_family_button_material = 2131623946;
        public static final int abc_font_family_caption_material = 2131623947;
        public static final int abc_font_family_display_1_material = 2131623948;
        public static final int abc_font_family_display_2_material = 2131623949;
        public static final int abc_font_family_display_3_material = 2131623950;
        public static final int abc_font_family_display_4_material = 2131623951;
        public static final int abc_font_family_headline_material = 2131623952;
        public static final int abc_font_family_menu_material = 2131623953;
        public static final int abc_font_family_subhead_material = 2131623954;
        public static final int abc_font_family_title_material = 2131623955;
        public static final int abc_search_hint = 2131623956;
        public static final int abc_searchview_description_clear = 2131623957;
        public static final int abc_searchview_description_query = 2131623958;
        public static final int abc_searchview_description_search = 2131623959;
        public static final int abc_searchview_description_submit = 2131623960;
        public static final int abc_searchview_description_voice = 2131623961;
        public static final int abc_shareactionprovider_share_with = 2131623962;
        public static final int abc_shareactionprovider_share_with_application = 2131623963;
        public static final int abc_toolbar_collapse_description = 2131623964;
        public static final int alert_error_nointernet = 2131624000;
        public static final int alert_error_only_wifi = 2131624001;
        public static final int app_name = 2131624025;
        public static final int apps_folder_title = 2131624027;
        public static final int button_close = 2131624035;
        public static final int button_new_dir = 2131624041;
        public static final int button_repeat = 2131624044;
        public static final int dir_hint = 2131624117;
        public static final int file_hint = 2131624126;
        public static final int ftp_connect_error = 2131624127;
        /**
         * Same name as Ids.ftp_password, but 2131624128 against 2131230858. This one is meant for
         * text, the other for a view.
         */
        public static final int ftp_password = 2131624128;
        /**
         * The Strings ftp_ fields from ftp_password to ftp_username run without gaps from
         * 2131624128 to 2131624134. That block includes ftp_type, which has no Ids counterpart, so
         * Ids.ftp_type does not compile. The _text and _check fields exist only in Ids.
         */
        public static final int ftp_port = 2131624129;
        public static final int ftp_rootpath = 2131624130;
        public static final int ftp_server = 2131624131;
        public static final int ftp_timeout = 2131624132;
        public static final int ftp_type = 2131624133;
        public static final int ftp_username = 2131624134;
        public static final int loading = 2131624150;
        public static final int loading_check_ftp = 2131624152;
        public static final int mess_check_ftp_error_1 = 2131624195;
        public static final int mess_field_error = 2131624201;
        public static final int mess_repo_add_ftp_server = 2131624206;
        /**
         * The seven message_ fields run without gaps from 2131624213 to 2131624219.
         * message_new_dir_error and message_new_dir_success are neighbours by value only.
         */
        public static final int message_dir_empty = 2131624213;
        public static final int message_dir_exists = 2131624214;
        public static final int message_file_exists = 2131624215;
        public static final int message_file_write_error = 2131624216;
        public static final int message_filename_empty = 2131624217;
        public static final int message_new_dir_error = 2131624218;
        public static final int message_new_dir_success = 2131624219;
        public static final int no = 2131624224;
        public static final int search_menu_title = 2131624247;
        public static final int status_bar_notification_info_overflow = 2131624287;
        public static final int title_alert = 2131624303;
        public static final int title_multi = 2131624316;
        public static final int title_save = 2131624319;
        /**
         * yes is 2131624350 and no is 2131624224, 126 apart. Only the names pair them. No value
         * relation links the two.
         */
        public static final int yes = 2131624350;
    }

    /**
     * Drawables values run from 2131165190 to 2131165385, the lowest range in this file. They sit
     * below Ids, so a drawable constant never collides with a view id listed here.
     */
    public static final class Drawables {
        /**
         * The abc_ drawables run without gaps from 2131165190 to 2131165272, 83 values for the 83
         * fields.
         */
        public static final int abc_ab_share_pack_mtrl_alpha = 2131165190;
        public static final int abc_action_bar_item_background_material = 2131165191;
        public static final int abc_btn_borderless_material = 2131165192;
        public static final int abc_btn_check_material = 2131165193;
        /**
         * The suffixes 000 and 015 are part of the name only. The two values, 2131165194 and
         * 2131165195, differ by one.
         */
        public static final int abc_btn_check_to_on_mtrl_000 = 2131165194;
        public static final int abc_btn_check_to_on_mtrl_015 = 2131165195;
        public static final int abc_btn_colored_material = 2131165196;
        public static final int abc_btn_default_mtrl_shape = 2131165197;
        public static final int abc_btn_radio_material = 2131165198;
        public static final int abc_btn_radio_to_on_mtrl_000 = 2131165199;
        public static final int abc_btn_radio_to_on_mtrl_015 = 2131165200;
        public static final int abc_btn_switch_to_on_mtrl_00001 = 2131165201;
        public static final int abc_btn_switch_to_on_mtrl_00012 = 2131165202;
        public static final int abc_cab_background_internal_bg = 2131165203;
        public static final int abc_cab_background_top_material = 2131165204;
        public static final int abc_cab_background_top_mtrl_alpha = 2131165205;
        public static final int abc_control_background_material = 2131165206;
        public static final int abc_dialog_material_background = 2131165207;
        public static final int abc_edit_text_material = 2131165208;
        public static final int abc_ic_ab_back_material = 2131165209;
        public static final int abc_ic_arrow_drop_right_black_24dp = 2131165210;
        public static final int abc_ic_clear_material = 2131165211;
        public static final int abc_ic_commit_search_api_mtrl_alpha = 2131165212;
        public static final int abc_ic_go_search_api_material = 2131165213;
        public static final int abc_ic_menu_copy_mtrl_am_alpha = 2131165214;
        public static final int abc_ic_menu_cut_mtrl_alpha = 2131165215;
        public static final int abc_ic_menu_overflow_material = 2131165216;
        public static final int abc_ic_menu_paste_mtrl_am_alpha = 2131165217;
        public static final int abc_ic_menu_selectall_mtrl_alpha = 2131165218;
        public static final int abc_ic_menu_share_mtrl_alpha = 2131165219;
        public static final int abc_ic_search_api_material = 2131165220;
        public static final int abc_ic_star_black_16dp = 2131165221;
        public static final int abc_ic_star_black_36dp = 2131165222;
        public static final int abc_ic_star_black_48dp = 2131165223;
        public static final int abc_ic_star_half_black_16dp = 2131165224;
        public static final int abc_ic_star_half_black_36dp = 2131165225;
        public static final int abc_ic_star_half_black_48dp = 2131165226;
        public static final int abc_ic_voice_search_api_material = 2131165227;
        public static final int abc_item_background_holo_dark = 2131165228;
        public static final int abc_item_background_holo_light = 2131165229;
        public static final int abc_list_divider_mtrl_alpha = 2131165230;
        public static final int abc_list_focused_holo = 2131165231;
        public static final int abc_list_longpressed_holo = 2131165232;
        public static final int abc_list_pressed_holo_dark = 2131165233;
        public static final int abc_list_pressed_holo_light = 2131165234;
        public static final int abc_list_selector_background_transition_holo_dark = 2131165235;
        public static final int abc_list_selector_background_transition_holo_light = 2131165236;
        public static final int abc_list_selector_disabled_holo_dark = 2131165237;
        public static final int abc_list_selector_disabled_holo_light = 2131165238;
        public static final int abc_list_selector_holo_dark = 2131165239;
        public static final int abc_list_selector_holo_light = 2131165240;
        public static final int abc_menu_hardkey_panel_mtrl_mult = 2131165241;
        public static final int abc_popup_background_mtrl_mult = 2131165242;
        public static final int abc_ratingbar_indicator_material = 2131165243;
        public static final int abc_ratingbar_material = 2131165244;
        public static final int abc_ratingbar_small_material = 2131165245;
        public static final int abc_scrubber_control_off_mtrl_alpha = 2131165246;
        public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131165247;
        public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131165248;
        public static final int abc_scrubber_primary_mtrl_alpha = 2131165249;
        public static final int abc_scrubber_track_mtrl_alpha = 2131165250;
        public static final int abc_seekbar_thumb_material = 2131165251;
        public static final int abc_seekbar_tick_mark_material = 2131165252;
        public static final int abc_seekbar_track_material = 2131165253;
        public static final int abc_spinner_mtrl_am_alpha = 2131165254;
        public static final int abc_spinner_textfield_background_material = 2131165255;
        public static final int abc_switch_thumb_material = 2131165256;
        public static final int abc_switch_track_mtrl_alpha = 2131165257;
        public static final int abc_tab_indicator_material = 2131165258;
        public static final int abc_tab_indicator_mtrl_alpha = 2131165259;
        public static final int abc_text_cursor_material = 2131165260;
        public static final int abc_text_select_handle_left_mtrl_dark = 2131165261;
        public static final int abc_text_select_handle_left_mtrl_light = 2131165262;
        public static final int abc_text_select_handle_middle_mtrl_dark = 2131165263;
        public static final int abc_text_select_handle_middle_mtrl_light = 2131165264;
        public static final int abc_text_select_handle_right_mtrl_dark = 2131165265;
        public static final int abc_text_select_handle_right_mtrl_light = 2131165266;
        public static final int abc_textfield_activated_mtrl_alpha = 2131165267;
        public static final int abc_textfield_default_mtrl_alpha = 2131165268;
        public static final int abc_textfield_search_activated_mtrl_alpha = 2131165269;
        public static final int abc_textfield_search_default_mtrl_alpha = 2131165270;
        public static final int abc_textfield_search_material = 2131165271;
        public static final int abc_vector_test = 2131165272;
        public static final int ic_file_gray_24dp = 2131165339;
        public static final int ic_folder_black_24dp = 2131165341;
        public static final int ic_folder_gray_24dp = 2131165342;
        public static final int ic_insert_drive_file_black_24dp = 2131165343;
        /**
         * From notification_action_background to notify_panel_notification_icon_bg the values run
         * without gaps from 2131165366 to 2131165377, twelve fields.
         */
        public static final int notification_action_background = 2131165366;
        public static final int notification_bg = 2131165367;
        public static final int notification_bg_low = 2131165368;
        public static final int notification_bg_low_normal = 2131165369;
        public static final int notification_bg_low_pressed = 2131165370;
        public static final int notification_bg_normal = 2131165371;
        public static final int notification_bg_normal_pressed = 2131165372;
        public static final int notification_icon_background = 2131165373;
        public static final int notification_template_icon_bg = 2131165374;
        public static final int notification_template_icon_low_bg = 2131165375;
        public static final int notification_tile_bg = 2131165376;
        public static final int notify_panel_notification_icon_bg = 2131165377;
        /**
         * tooltip_frame_dark and tooltip_frame_light hold the highest Drawables values, 2131165384
         * and 2131165385. A new drawable must stay below Ids' lowest value, 2131230726, to keep
         * the groups apart.
         */
        public static final int tooltip_frame_dark = 2131165384;
        public static final int tooltip_frame_light = 2131165385;
    }

    /**
     * Layouts values run from 2131361792 to 2131361909, between Ids and Strings. Entries here name
     * whole layouts, while Ids entries name elements inside them. A layout constant and an element
     * id are never interchangeable, even where the names match.
     */
    public static final class Layouts {
        /**
         * The abc_ layouts run without gaps from 2131361792 to 2131361817, 26 values for the 26
         * fields. Layouts.abc_action_mode_bar (2131361796) and Ids.action_mode_bar (2131230743)
         * are different constants.
         */
        public static final int abc_action_bar_title_item = 2131361792;
        public static final int abc_action_bar_up_container = 2131361793;
        public static final int abc_action_menu_item_layout = 2131361794;
        public static final int abc_action_menu_layout = 2131361795;
        public static final int abc_action_mode_bar = 2131361796;
        public static final int abc_action_mode_close_item_material = 2131361797;
        public static final int abc_activity_chooser_view = 2131361798;
        public static final int abc_activity_chooser_view_list_item = 2131361799;
        public static final int abc_alert_dialog_button_bar_material = 2131361800;
        public static final int abc_alert_dialog_material = 2131361801;
        public static final int abc_alert_dialog_title_material = 2131361802;
        public static final int abc_dialog_title_material = 2131361803;
        public static final int abc_expanded_menu_layout = 2131361804;
        public static final int abc_list_menu_item_checkbox = 2131361805;
        public static final int abc_list_menu_item_icon = 2131361806;
        public static final int abc_list_menu_item_layout = 2131361807;
        public static final int abc_list_menu_item_radio = 2131361808;
        public static final int abc_popup_menu_header_item_layout = 2131361809;
        public static final int abc_popup_menu_item_layout = 2131361810;
        public static final int abc_screen_content_include = 2131361811;
        public static final int abc_screen_simple = 2131361812;
        public static final int abc_screen_simple_overlay_action_mode = 2131361813;
        public static final int abc_screen_toolbar = 2131361814;
        public static final int abc_search_dropdown_item_icons_2line = 2131361815;
        public static final int abc_search_view = 2131361816;
        public static final int abc_select_dialog_material = 2131361817;
        /**
         * A layout id, 2131361831. Ids.content is 2131230807 and refers to something else, even
         * though the name is the same.
         */
        public static final int content = 2131361831;
        public static final int dialog = 2131361857;
        public static final int dialog_ftp = 2131361861;
        public static final int dialog_input = 2131361862;
        public static final int ftp = 2131361871;
        public static final int item = 2131361872;
        /**
         * The notification_ layouts run without gaps from 2131361888 to 2131361902. They share a
         * prefix with Drawables fields, but every value here lies in the Layouts range.
         */
        public static final int notification_action = 2131361888;
        public static final int notification_action_tombstone = 2131361889;
        public static final int notification_media_action = 2131361890;
        public static final int notification_media_cancel_action = 2131361891;
        public static final int notification_template_big_media = 2131361892;
        public static final int notification_template_big_media_custom = 2131361893;
        public static final int notification_template_big_media_narrow = 2131361894;
        public static final int notification_template_big_media_narrow_custom = 2131361895;
        public static final int notification_template_custom_big = 2131361896;
        public static final int notification_template_icon_group = 2131361897;
        public static final int notification_template_lines_media = 2131361898;
        public static final int notification_template_media = 2131361899;
        public static final int notification_template_media_custom = 2131361900;
        public static final int notification_template_part_chronometer = 2131361901;
        public static final int notification_template_part_time = 2131361902;
        public static final int select_dialog_item_material = 2131361905;
        public static final int select_dialog_multichoice_material = 2131361906;
        public static final int select_dialog_singlechoice_material = 2131361907;
        /**
         * support_simple_spinner_dropdown_item holds the highest Layouts value, 2131361909. New
         * layouts must stay below Strings' lowest value, 2131623936, and above Ids' highest,
         * 2131231060.
         */
        public static final int support_simple_spinner_dropdown_item = 2131361909;
    }
}

/*
 * Maps names to fixed int identifiers, grouped by kind into five nested classes: view ids,
 * layouts, one miscellaneous entry, drawables and strings. A value is read through its qualified
 * name, such as ResourceIds.IdRes.toolbar, and nothing here computes or looks anything up at run
 * time. Within each group the values rise in declaration order, and each group occupies a number
 * range that overlaps no other group's, so a bare number can be traced back to exactly one group.
 * Most fields are compile-time constants, while a few are assigned in static blocks and are only
 * read once their nested class has been initialized.
 */
package pro.sytelor.resources;

/**
 * Holds no fields or methods of its own, only the nested groups. The same simple name may appear
 * in more than one group with a different value, so the group prefix is what picks the number. For
 * example, IdRes.content is 2131230807 while LayoutRes.content is 2131361831.
 */
public final class ResourceIds {

	/**
	 * View ids, running from 2131230726 (action0) to 2131231060 (wrap_content), strictly ascending
	 * in declaration order. The numbers are not contiguous, so an id's position in this list says
	 * nothing about its value. Every number here sits above the DrawableRes range and below the
	 * LayoutRes range. Any id in this class can therefore be told apart from a layout, drawable or
	 * string id by its size alone.
	 */
	public static final class IdRes {
		/**
		 * A field like this, with a constant initializer, is a Java constant variable. Code
		 * compiled against it gets the number 2131230726 copied in, so editing the value here has
		 * no effect on already-compiled callers until they are recompiled. Because it is a
		 * constant, it may also serve as a switch case label or an annotation value.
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
		 * The values skip here: action_bar_title is 2131230733 and action_container is 2131230735,
		 * with 2131230734 absent. So no id can be obtained by adding one to its neighbour, and a
		 * new entry inserted by name may not take the next free integer without checking the gaps.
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
		public static final int alertTitle = 2131230763;
		/**
		 * A blank final, given its value 2131230765 in the static block at the end of IdRes rather
		 * than here. That value falls between alertTitle (2131230763) and area_ftp_3 (2131230773),
		 * so the ascending order still holds. Because it is not a constant variable, a switch such
		 * as case IdRes.alpha_view does not compile, and reading it triggers initialization of
		 * IdRes.
		 */
		public static final int alpha_view;
		public static final int area_ftp_3 = 2131230773;
		public static final int area_ftp_5 = 2131230774;
		public static final int async = 2131230775;
		public static final int auto = 2131230779;
		public static final int blocking = 2131230783;
		public static final int bottom = 2131230784;
		public static final int button = 2131230785;
		public static final int buttonPanel = 2131230786;
		public static final int cancel_action = 2131230787;
		public static final int center = 2131230795;
		public static final int checkbox = 2131230798;
		public static final int checkbox_text = 2131230799;
		public static final int chronometer = 2131230800;
		public static final int container = 2131230806;
		/**
		 * The same name exists in LayoutRes with the value 2131361831. Code must name the group to
		 * get 2131230807, and a static import of both groups' members would make the bare name
		 * ambiguous.
		 */
		public static final int content = 2131230807;
		public static final int contentPanel = 2131230808;
		public static final int coordinator = 2131230809;
		public static final int custom = 2131230810;
		public static final int customPanel = 2131230811;
		public static final int decor_content_parent = 2131230813;
		public static final int default_activity_button = 2131230814;
		public static final int descr = 2131230815;
		public static final int descr_layout = 2131230819;
		public static final int design_bottom_sheet = 2131230822;
		/**
		 * The same name also appears in LayoutRes as 2131361849. The two numbers lie in different
		 * group ranges, so passing one where the other is expected yields a different entry rather
		 * than a compile error, since both are plain ints.
		 */
		public static final int design_menu_item_action_area = 2131230823;
		public static final int design_menu_item_action_area_stub = 2131230824;
		public static final int design_menu_item_text = 2131230825;
		public static final int design_navigation_view = 2131230826;
		public static final int dialog_password_text = 2131230827;
		public static final int down = 2131230829;
		public static final int edit_query = 2131230830;
		public static final int end = 2131230832;
		public static final int end_padder = 2131230833;
		public static final int expand_activities_button = 2131230837;
		public static final int expanded_menu = 2131230838;
		public static final int fab = 2131230839;
		public static final int fab_label = 2131230842;
		public static final int fill = 2131230844;
		public static final int fixed = 2131230855;
		public static final int forever = 2131230856;
		/**
		 * StringRes also has ftp_password (2131624128), and the FTP names here come in pairs, a
		 * base name and a _text variant, e.g. 2131230858 and 2131230859. Since all are int, the
		 * type system does not stop a string id being passed where a view id is expected. Only the
		 * group name in the source keeps them apart.
		 */
		public static final int ftp_password = 2131230858;
		public static final int ftp_password_text = 2131230859;
		public static final int ftp_port = 2131230860;
		public static final int ftp_port_text = 2131230861;
		public static final int ftp_rootpath = 2131230862;
		public static final int ftp_rootpath_text = 2131230863;
		public static final int ftp_server = 2131230864;
		public static final int ftp_server_check = 2131230865;
		public static final int ftp_server_text = 2131230866;
		public static final int ftp_timeout = 2131230867;
		public static final int ftp_timeout_text = 2131230868;
		public static final int ftp_username = 2131230870;
		public static final int ftp_username_text = 2131230871;
		public static final int ghost_view = 2131230873;
		/**
		 * The four grid_item fields are blank finals set in the static block to 2131230874 through
		 * 2131230877, four consecutive values. They sit between ghost_view (2131230873) and
		 * grid_view (2131230878), so the block assignments fill the only remaining slots and keep
		 * the sequence ascending without gaps there.
		 */
		public static final int grid_item;
		public static final int grid_item_image;
		public static final int grid_item_label;
		public static final int grid_item_text;
		public static final int grid_view = 2131230878;
		public static final int home = 2131230881;
		public static final int horizontal = 2131230883;
		public static final int icon = 2131230884;
		public static final int icon_group = 2131230886;
		public static final int image = 2131230889;
		public static final int img_full = 2131230892;
		public static final int img_thumb = 2131230893;
		public static final int info = 2131230894;
		/**
		 * A blank final set in the static block to 2131230895, between info (2131230894) and
		 * italic (2131230896). Like the other block-assigned fields, it is a runtime value rather
		 * than a compile-time constant, so callers read it from IdRes each time instead of having
		 * 2131230895 baked into their own compiled code.
		 */
		public static final int ip_action_done;
		public static final int italic = 2131230896;
		public static final int item_touch_helper_previous_elevation = 2131230897;
		public static final int largeLabel = 2131230900;
		public static final int layout_main = 2131230901;
		public static final int left = 2131230902;
		public static final int line = 2131230904;
		public static final int line1 = 2131230905;
		public static final int line3 = 2131230906;
		public static final int linear_layout = 2131230907;
		public static final int listMode = 2131230908;
		public static final int list_item = 2131230909;
		public static final int marquee = 2131230911;
		public static final int masked = 2131230912;
		public static final int media_actions = 2131230913;
		public static final int message = 2131230924;
		public static final int middle = 2131230925;
		public static final int mini = 2131230926;
		public static final int multiply = 2131230927;
		public static final int navigation_header_container = 2131230928;
		public static final int none = 2131230930;
		public static final int normal = 2131230931;
		public static final int notification_background = 2131230932;
		public static final int notification_main_column = 2131230933;
		public static final int notification_main_column_container = 2131230934;
		public static final int options = 2131230935;
		public static final int parallax = 2131230937;
		public static final int parentPanel = 2131230938;
		public static final int parent_matrix = 2131230939;
		public static final int password = 2131230940;
		public static final int picker = 2131230945;
		public static final int pin = 2131230946;
		/**
		 * progress_bar and progress_bar_layout are blank finals assigned 2131230948 and 2131230949
		 * in the static block. Together with progress_circular (2131230950) and
		 * progress_horizontal (2131230951) they form four consecutive values, so the progress
		 * entries are contiguous even though two of them are initialized at a different point.
		 */
		public static final int progress_bar;
		public static final int progress_bar_layout;
		public static final int progress_circular = 2131230950;
		public static final int progress_horizontal = 2131230951;
		public static final int radio = 2131230952;
		/**
		 * LayoutRes also defines reader_page as 2131361903. One number names a view id and the
		 * other a layout, and only the enclosing class decides which a caller receives.
		 */
		public static final int reader_page = 2131230953;
		public static final int recycler_view = 2131230954;
		public static final int right = 2131230957;
		public static final int right_icon = 2131230958;
		public static final int right_side = 2131230959;
		public static final int saturation_bar = 2131230960;
		public static final int save_image_matrix = 2131230961;
		public static final int save_non_transition_alpha = 2131230962;
		public static final int save_scale_type = 2131230963;
		public static final int screen = 2131230965;
		public static final int scrollIndicatorDown = 2131230970;
		public static final int scrollIndicatorUp = 2131230971;
		public static final int scrollView = 2131230972;
		public static final int scrollable = 2131230973;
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
		public static final int seekbar = 2131230985;
		public static final int seekbar_value = 2131230986;
		public static final int seekbar_wrapper = 2131230987;
		public static final int select_dialog_listview = 2131230988;
		public static final int shortcut = 2131230989;
		public static final int smallLabel = 2131230997;
		public static final int snackbar_action = 2131230998;
		public static final int snackbar_text = 2131230999;
		public static final int spacer = 2131231001;
		public static final int split_action_bar = 2131231002;
		public static final int src_atop = 2131231003;
		public static final int src_in = 2131231004;
		public static final int src_over = 2131231005;
		public static final int start = 2131231007;
		public static final int status = 2131231008;
		public static final int status_bar_latest_event_content = 2131231009;
		public static final int submenuarrow = 2131231010;
		public static final int submit_area = 2131231011;
		public static final int tabMode = 2131231012;
		public static final int tab_layout = 2131231013;
		public static final int tag_transition_group = 2131231014;
		public static final int text = 2131231015;
		public static final int text1 = 2131231016;
		public static final int text2 = 2131231017;
		public static final int textSpacerNoButtons = 2131231018;
		public static final int textSpacerNoTitle = 2131231019;
		public static final int text_input_password_toggle = 2131231020;
		public static final int textinput_counter = 2131231021;
		public static final int textinput_error = 2131231022;
		public static final int time = 2131231023;
		public static final int title = 2131231024;
		public static final int titleDividerNoCustom = 2131231025;
		public static final int title_layout = 2131231027;
		public static final int title_template = 2131231028;
		/**
		 * toolbar and toolbar_title both recur in LayoutRes, as 2131361910 and 2131361911, while
		 * here they are 2131231029 and 2131231032. Between the two IdRes entries sit toolbar_descr
		 * and toolbar_descr_title, so within IdRes toolbar + 1 is toolbar_descr, not
		 * toolbar_title.
		 */
		public static final int toolbar = 2131231029;
		public static final int toolbar_descr = 2131231030;
		public static final int toolbar_descr_title = 2131231031;
		public static final int toolbar_title = 2131231032;
		public static final int top = 2131231033;
		public static final int topPanel = 2131231034;
		public static final int touch_outside = 2131231035;
		public static final int transition_current_scene = 2131231036;
		public static final int transition_layout_save = 2131231037;
		public static final int transition_position = 2131231038;
		public static final int transition_scene_layoutid_cache = 2131231039;
		public static final int transition_transform = 2131231040;
		public static final int type_title = 2131231042;
		public static final int uniform = 2131231043;
		public static final int up = 2131231044;
		public static final int value_bar = 2131231049;
		public static final int version = 2131231050;
		public static final int vertical = 2131231053;
		public static final int view_offset_helper = 2131231054;
		public static final int view_pager = 2131231055;
		public static final int visible = 2131231056;
		/**
		 * The last and largest IdRes value, 2131231060, sets the top of this group's range. An
		 * entry added with a larger number must still stay below LayoutRes's first value,
		 * 2131361792, to keep the ranges disjoint.
		 */
		public static final int wrap_content = 2131231060;

		static {
			alpha_view = 2131230765;
			grid_item = 2131230874;
			grid_item_image = 2131230875;
			grid_item_label = 2131230876;
			grid_item_text = 2131230877;
			ip_action_done = 2131230895;
			progress_bar = 2131230948;
			progress_bar_layout = 2131230949;
		}
	}

	/**
	 * Layout ids, from 2131361792 to 2131361911, rising in declaration order with gaps, for
	 * example 2131361819 is skipped between abc_tooltip and activity_apps. The range lies above
	 * IdRes and below MiscRes's single value 2131427333.
	 */
	public static final class LayoutRes {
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
		public static final int abc_tooltip = 2131361818;
		public static final int activity_apps = 2131361820;
		public static final int activity_console = 2131361821;
		public static final int activity_error = 2131361822;
		public static final int activity_full = 2131361823;
		/**
		 * A blank final whose value 2131361824 is assigned in the static block below. It sits
		 * between activity_full (2131361823) and activity_main (2131361825), so the activity_
		 * entries from 2131361820 to 2131361825 stay consecutive.
		 */
		public static final int activity_images;
		public static final int activity_main = 2131361825;
		public static final int andro_list_main = 2131361829;
		public static final int color_picker = 2131361830;
		public static final int content = 2131361831;
		public static final int content_apps = 2131361834;
		public static final int content_empty = 2131361835;
		public static final int content_error = 2131361836;
		public static final int content_image = 2131361837;
		public static final int content_loading = 2131361838;
		public static final int content_main = 2131361839;
		public static final int design_bottom_navigation_item = 2131361843;
		public static final int design_bottom_sheet_dialog = 2131361844;
		public static final int design_layout_snackbar = 2131361845;
		public static final int design_layout_snackbar_include = 2131361846;
		public static final int design_layout_tab_icon = 2131361847;
		public static final int design_layout_tab_text = 2131361848;
		public static final int design_menu_item_action_area = 2131361849;
		public static final int design_navigation_item = 2131361850;
		public static final int design_navigation_item_header = 2131361851;
		public static final int design_navigation_item_separator = 2131361852;
		public static final int design_navigation_item_subheader = 2131361853;
		public static final int design_navigation_menu = 2131361854;
		public static final int design_navigation_menu_item = 2131361855;
		public static final int design_text_input_password_icon = 2131361856;
		public static final int dialog = 2131361857;
		public static final int dialog_eula = 2131361860;
		public static final int dialog_ftp = 2131361861;
		public static final int dialog_input = 2131361862;
		public static final int dialog_input_descr = 2131361863;
		public static final int dialog_list = 2131361864;
		public static final int dialog_list_checkbox = 2131361865;
		public static final int dialog_list_checked = 2131361866;
		public static final int dialog_list_icon = 2131361867;
		public static final int dialog_password = 2131361868;
		public static final int dialog_s3 = 2131361869;
		public static final int file_dialog_item = 2131361870;
		public static final int ftp = 2131361871;
		public static final int item = 2131361872;
		/**
		 * A blank final assigned 2131361873 in the static block, between item (2131361872) and
		 * list (2131361874). Any read of it, like any read of activity_images, first initializes
		 * LayoutRes.
		 */
		public static final int item_image;
		public static final int list = 2131361874;
		public static final int list_apps = 2131361876;
		public static final int list_apps_cards = 2131361877;
		public static final int list_apps_holo = 2131361879;
		public static final int list_image = 2131361881;
		public static final int list_images = 2131361882;
		public static final int list_main = 2131361883;
		public static final int list_main_holo = 2131361884;
		public static final int list_repos = 2131361885;
		public static final int list_settings = 2131361887;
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
		public static final int reader_page = 2131361903;
		public static final int search = 2131361904;
		public static final int select_dialog_item_material = 2131361905;
		public static final int select_dialog_multichoice_material = 2131361906;
		public static final int select_dialog_singlechoice_material = 2131361907;
		public static final int spinner_item = 2131361908;
		public static final int support_simple_spinner_dropdown_item = 2131361909;
		public static final int toolbar = 2131361910;
		public static final int toolbar_title = 2131361911;

		static {
			activity_images = 2131361824;
			item_image = 2131361873;
		}
	}

	/**
	 * A group with a single entry, whose number lies outside every other group's range: above
	 * LayoutRes's largest (2131361911) and below StringRes's smallest (2131623936). Its only field
	 * is a blank final, so the class has no compile-time constants, and every use of ip_main reads
	 * it at run time after MiscRes is initialized.
	 */
	public static final class MiscRes {
		public static final int ip_main;

		static {
			// The single assignment that the blank final ip_main requires. Without it MiscRes
			// would fail to compile.
			ip_main = 2131427333;
		}
	}

	/**
	 * Drawable ids, from 2131165190 to 2131165387, the lowest range of the five groups. Values
	 * rise in declaration order, so the smallest number in the whole file,
	 * abc_ab_share_pack_mtrl_alpha, marks the lower bound of this group.
	 */
	public static final class DrawableRes {
		public static final int abc_ab_share_pack_mtrl_alpha = 2131165190;
		public static final int abc_action_bar_item_background_material = 2131165191;
		public static final int abc_btn_borderless_material = 2131165192;
		public static final int abc_btn_check_material = 2131165193;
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
		public static final int avd_hide_password = 2131165273;
		public static final int avd_show_password = 2131165274;
		public static final int btn_check_holo_dark = 2131165275;
		public static final int btn_check_off_disable_focused_holo_dark = 2131165276;
		public static final int btn_check_off_disable_holo_dark = 2131165277;
		public static final int btn_check_off_disabled_focused_holo_dark = 2131165278;
		public static final int btn_check_off_disabled_holo_dark = 2131165279;
		public static final int btn_check_off_focused_holo_dark = 2131165280;
		public static final int btn_check_off_holo_dark = 2131165281;
		public static final int btn_check_off_normal_holo_dark = 2131165282;
		public static final int btn_check_off_pressed_holo_dark = 2131165283;
		public static final int btn_check_on_disable_holo_dark = 2131165284;
		public static final int btn_check_on_disabled_focused_holo_dark = 2131165285;
		public static final int btn_check_on_disabled_holo_dark = 2131165286;
		public static final int btn_check_on_focused_holo_dark = 2131165287;
		public static final int btn_check_on_holo_dark = 2131165288;
		public static final int btn_check_on_pressed_holo_dark = 2131165289;
		public static final int btn_radio_holo_dark = 2131165290;
		public static final int btn_radio_off_disabled_focused_holo_dark = 2131165291;
		public static final int btn_radio_off_disabled_holo_dark = 2131165292;
		public static final int btn_radio_off_focused_holo_dark = 2131165293;
		public static final int btn_radio_off_holo_dark = 2131165294;
		public static final int btn_radio_off_pressed_holo_dark = 2131165295;
		public static final int btn_radio_on_disabled_focused_holo_dark = 2131165296;
		public static final int btn_radio_on_disabled_holo_dark = 2131165297;
		public static final int btn_radio_on_focused_holo_dark = 2131165298;
		public static final int btn_radio_on_holo_dark = 2131165299;
		public static final int btn_radio_on_pressed_holo_dark = 2131165300;
		public static final int button_background = 2131165301;
		public static final int button_text = 2131165302;
		public static final int checkbox_blue_blank = 2131165303;
		public static final int checkbox_blue_states = 2131165304;
		public static final int checkbox_green_blank = 2131165305;
		public static final int checkbox_green_states = 2131165306;
		/**
		 * The numbers jump from checkbox_green_states (2131165306) to 2131165326 here, leaving
		 * nineteen values between them absent from this table. A lookup for any number in that
		 * span finds no name in DrawableRes.
		 */
		public static final int design_bottom_navigation_item_background = 2131165326;
		public static final int design_fab_background = 2131165327;
		public static final int design_ic_visibility = 2131165328;
		public static final int design_ic_visibility_off = 2131165329;
		public static final int design_password_eye = 2131165330;
		public static final int design_snackbar_background = 2131165331;
		public static final int fab_add = 2131165332;
		public static final int ic_add_white_24dp = 2131165336;
		public static final int ic_delete_white_18dp = 2131165337;
		/**
		 * A blank final set to 2131165338 in the static block, between ic_delete_white_18dp
		 * (2131165337) and ic_file_gray_24dp (2131165339). It is the only runtime-assigned field
		 * in DrawableRes.
		 */
		public static final int ic_done_white_24dp;
		public static final int ic_file_gray_24dp = 2131165339;
		public static final int ic_filter_list_white_24dp = 2131165340;
		public static final int ic_folder_black_24dp = 2131165341;
		public static final int ic_folder_gray_24dp = 2131165342;
		public static final int ic_insert_drive_file_black_24dp = 2131165343;
		public static final int ic_list_decorator = 2131165347;
		public static final int ic_mode_edit_white_18dp = 2131165349;
		public static final int ic_more_vert_white_18dp = 2131165350;
		public static final int ic_repost_white_18dp = 2131165354;
		public static final int ic_save_white_18dp = 2131165355;
		public static final int ic_search_white_24dp = 2131165356;
		public static final int ic_select_all_white_24dp = 2131165357;
		public static final int ic_select_invert_white_24dp = 2131165358;
		public static final int ic_select_none_white_24dp = 2131165359;
		public static final int ic_share_white_48dp = 2131165361;
		public static final int ic_sort_white_96dp = 2131165362;
		public static final int line_divider = 2131165363;
		/**
		 * StringRes also has loading, as 2131624150. This one, 2131165364, is in the drawable
		 * range, so the group name decides whether a caller holds an image id or a text id.
		 */
		public static final int loading = 2131165364;
		public static final int navigation_empty_icon = 2131165365;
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
		public static final int rounded_corners = 2131165378;
		public static final int side_nav_bar = 2131165379;
		public static final int status_inactive = 2131165380;
		public static final int status_none = 2131165381;
		public static final int status_offline = 2131165382;
		public static final int status_online = 2131165383;
		public static final int tooltip_frame_dark = 2131165384;
		public static final int tooltip_frame_light = 2131165385;
		public static final int transparent = 2131165386;
		public static final int white_border = 2131165387;

		static {
			ic_done_white_24dp = 2131165338;
		}
	}

	/**
	 * String ids, from 2131623936 to 2131624350, the highest range of the five groups. Values rise
	 * in declaration order with frequent gaps, so a string's number cannot be derived from its
	 * neighbours.
	 */
	public static final class StringRes {
		public static final int abc_action_bar_home_description = 2131623936;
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
		public static final int action_about = 2131623965;
		public static final int action_done = 2131623967;
		public static final int action_exit = 2131623968;
		public static final int action_refresh = 2131623978;
		public static final int action_settings = 2131623984;
		/**
		 * The values jump from action_settings (2131623984) to alert_error_nointernet
		 * (2131624000). This is one of the wider gaps in StringRes.
		 */
		public static final int alert_error_nointernet = 2131624000;
		public static final int alert_error_only_wifi = 2131624001;
		public static final int app_name = 2131624025;
		public static final int appbar_scrolling_view_behavior = 2131624026;
		public static final int apps_folder_title = 2131624027;
		public static final int bottom_sheet_behavior = 2131624033;
		public static final int button_close = 2131624035;
		public static final int button_new_dir = 2131624041;
		public static final int button_repeat = 2131624044;
		public static final int button_restart = 2131624045;
		public static final int cancel = 2131624047;
		public static final int character_counter_pattern = 2131624048;
		public static final int dir_hint = 2131624117;
		public static final int file_hint = 2131624126;
		public static final int ftp_connect_error = 2131624127;
		public static final int ftp_password = 2131624128;
		public static final int ftp_port = 2131624129;
		public static final int ftp_rootpath = 2131624130;
		public static final int ftp_server = 2131624131;
		public static final int ftp_timeout = 2131624132;
		public static final int ftp_type = 2131624133;
		public static final int ftp_username = 2131624134;
		/**
		 * The interval entries are consecutive: the day series runs from 2131624135 to 2131624138,
		 * then minute from 2131624139 to 2131624142, then interval_never at 2131624143, then week
		 * from 2131624144 to 2131624147. So within a series, interval_day_0 + 2 equals
		 * interval_day_2 (2131624137). Across series, however, interval_minute_3 + 1 is
		 * interval_never, not interval_week_0.
		 */
		public static final int interval_day_0 = 2131624135;
		public static final int interval_day_1 = 2131624136;
		public static final int interval_day_2 = 2131624137;
		public static final int interval_day_3 = 2131624138;
		public static final int interval_minute_0 = 2131624139;
		public static final int interval_minute_1 = 2131624140;
		public static final int interval_minute_2 = 2131624141;
		public static final int interval_minute_3 = 2131624142;
		public static final int interval_never = 2131624143;
		public static final int interval_week_0 = 2131624144;
		public static final int interval_week_1 = 2131624145;
		public static final int interval_week_2 = 2131624146;
		public static final int interval_week_3 = 2131624147;
		public static final int loading = 2131624150;
		public static final int loading_check_ftp = 2131624152;
		public static final int mess_check_ftp_error_1 = 2131624195;
		public static final int mess_field_error = 2131624201;
		public static final int mess_repo_add_ftp_server = 2131624206;
		public static final int message_dir_empty = 2131624213;
		public static final int message_dir_exists = 2131624214;
		public static final int message_file_exists = 2131624215;
		public static final int message_file_write_error = 2131624216;
		public static final int message_filename_empty = 2131624217;
		public static final int message_new_dir_error = 2131624218;
		public static final int message_new_dir_success = 2131624219;
		public static final int message_save_settings_success = 2131624223;
		public static final int no = 2131624224;
		public static final int ok = 2131624226;
		public static final int password_toggle_content_description = 2131624227;
		public static final int path_password_eye = 2131624228;
		public static final int path_password_eye_mask_strike_through = 2131624229;
		public static final int path_password_eye_mask_visible = 2131624230;
		public static final int path_password_strike_through = 2131624231;
		public static final int search_menu_title = 2131624247;
		public static final int status_bar_notification_info_overflow = 2131624287;
		public static final int title_alert = 2131624303;
		public static final int title_color_picker = 2131624308;
		public static final int title_error = 2131624312;
		public static final int title_input = 2131624315;
		/**
		 * A blank final set to 2131624316 in the static block, between title_input (2131624315)
		 * and title_save (2131624319).
		 */
		public static final int title_multi;
		public static final int title_save = 2131624319;
		public static final int yes = 2131624350;

		static {
			title_multi = 2131624316;
		}
	}
}

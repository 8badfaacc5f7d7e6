/*
 * Groups int resource identifiers by kind in nested constant classes: StringRes for text,
 * LayoutRes for screen layouts and IdRes for views. StorageActivity passes LayoutRes.content to
 * setContentView, IdRes.text and IdRes.button to findViewById and StringRes.loading to setText,
 * and StorageProvider reads StringRes.apps_folder_title through the context.
 */
package pro.sytelor.storage;

public final class Resources {
	public final static class StringRes {
	    public static final int button_repeat = 2131624044;
	    public static final int ftp_connect_error = 2131624127;
	    public static final int ftp_password = 2131624128;
	    public static final int ftp_port = 2131624129;
	    public static final int ftp_rootpath = 2131624130;
	    public static final int ftp_server = 2131624131;
	    public static final int ftp_timeout = 2131624132;
	    public static final int ftp_type = 2131624133;
	    public static final int ftp_username = 2131624134;
	    public static final int loading_check_ftp = 2131624152;
	    public static final int mess_check_ftp_error_1 = 2131624195;
	    public static final int mess_field_error = 2131624201;
	    public static final int mess_repo_add_ftp_server = 2131624206;


		/**
		 * Passed to TextView.setText as an int, so it has to identify a string resource rather
		 * than a view or layout.
		 */
		public final static int loading = 2131624150;
		public final static int alert_error_nointernet = 2131624000;
		public final static int alert_error_only_wifi = 2131624001;
		public final static int apps_folder_title = 2131624027;
	}
	
	public final static class LayoutRes {
		public final static int content = 2131361831;
        public final static int ftp = 2131361871;
        public final static int dialog_ftp = 2131361861;
	}
	
	/**
	 * View identifiers for findViewById; IdRes.content and LayoutRes.content share a name but hold
	 * different values, so the nested class decides which one is meant.
	 */
	public final static class IdRes {
	    public static final int area_ftp_3 = 2131230773;
	    public static final int area_ftp_5 = 2131230774;
	    public static final int content = 2131230807;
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


		public final static int button = 2131230785;
		public final static int text = 2131231015;
	}
}

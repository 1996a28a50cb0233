package mobi.ixtevan.fooloyalty;

public final class R {
    public static final class anim {
        public static final int back_slide_in_left=2130968594;
        public static final int back_slide_out_right=2130968595;
        public static final int slide_in_left=2130968597;
        public static final int slide_out_right=2130968600;
    }
    public static final class id {
        public static final int buttonretry=2131558885;
        public static final int container=2131558841;
        public static final int feature_errorreporting=2131558419;
        public static final int feature_fonts=2131558420;
        public static final int feature_googleanalytics=2131558421;
        public static final int feature_multilanguage=2131558423;
        public static final int feature_overlay_loader=2131558424;
        public static final int feature_overlay_retry=2131558425;
        public static final int feature_push=2131558426;
        public static final int progressBar1=2131558883;
        public static final int section_label=2131558784;
        public static final int textView1=2131558884;
    }
    public static final class layout {
        public static final int activity_main=2130903070;
        public static final int fragment_main=2130903097;
        public static final int fragment_navigation_drawer=2130903101;
        public static final int layout_loader=2130903136;
        public static final int layout_retry=2130903137;
    }
    public static final class string {
        /**  Application name 
         */
        public static final int app_name=2131165538;
        /**  generic error. 
         */
        public static final int error=2131165390;
        /**  connection error title 
         */
        public static final int error_connection=2131165542;
        /**  connection error message 
         */
        public static final int error_connection_message=2131165543;
        /**  error reporting message 
         */
        public static final int errorreporting_message=2131165547;
        /**  error reporting title 
         */
        public static final int errorreporting_title=2131165548;
        /**  when loading something. 
         */
        public static final int loading=2131165558;
        /**  when loading something. 
         */
        public static final int loading_message=2131165559;
    }
}

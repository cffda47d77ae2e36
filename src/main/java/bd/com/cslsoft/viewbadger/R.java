package bd.com.cslsoft.viewbadger;

public final class R {
    public static final class drawable {
        public static final int badge_ifaux=0x7f020000;
        public static final int icon=0x7f020056;
    }
    public static final class id {
        public static final int anim1_target=0x7f09006e;
        public static final int anim2_target=0x7f09006f;
        public static final int badge=0x7f09007f;
        public static final int click_target=0x7f090072;
        public static final int colour_target=0x7f09006d;
        public static final int custom_target=0x7f090070;
        public static final int default_label=0x7f09006b;
        public static final int default_target=0x7f09006a;
        public static final int frame_group_target=0x7f090089;
        public static final int frame_target=0x7f090083;
        public static final int increment_target=0x7f090073;
        public static final int linear_group_target=0x7f090087;
        public static final int linear_target=0x7f090080;
        public static final int position_target=0x7f09006c;
        public static final int relative_group_target=0x7f090088;
        public static final int relative_label=0x7f090081;
        public static final int relative_target=0x7f090082;
        public static final int tab1=0x7f090079;
        public static final int tab2=0x7f09007a;
        public static final int tab3=0x7f09007b;
        public static final int tab_btn=0x7f090071;
        public static final int tableLayout1=0x7f090084;
        public static final int tableRow1=0x7f090085;
        public static final int table_target=0x7f090086;
        public static final int tablerow_group_target=0x7f09008a;
    }
    public static final class layout {
        public static final int demos=0x7f03000c;
        public static final int main=0x7f03000e;
        public static final int tests=0x7f030011;
    }
    public static final class string {
        public static final int app_name=0x7f060000;
    }
}

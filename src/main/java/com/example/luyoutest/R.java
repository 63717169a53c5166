package com.example.luyoutest;

/* AUTO-GENERATED FILE.  DO NOT MODIFY. */
public final class R {
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f080012;
        public static final int activity_vertical_margin=0x7f080045;
    }
    public static final class drawable {
        public static final int ic_launcher=0x7f02007c;
    }
    public static final class id {
        public static final int action_play=0x7f0c00db;
        public static final int button_live=0x7f0c00dd;
        public static final int button_pause=0x7f0c00de;
        public static final int button_resume=0x7f0c00df;
        public static final int button_start=0x7f0c00dc;
        public static final int button_stop=0x7f0c00e0;
        public static final int button_uploadspeed=0x7f0c00e1;
        public static final int checkBox_audio=0x7f0c006a;
        public static final int checkBox_reversecolour=0x7f0c006b;
        public static final int editText_bitrate=0x7f0c006e;
        public static final int editText_definition=0x7f0c00e4;
        public static final int editText_rotate=0x7f0c00e3;
        public static final int record_method=0x7f0c006f;
        public static final int togbtn_hidemode=0x7f0c00e2;
    }
    public static final class layout {
        public static final int activity_main=0x7f04001c;
    }
    public static final class menu {
        public static final int main=0x7f0d0000;
    }
    public static final class string {
        public static final int action_settings=0x7f060014;
        public static final int app_name=0x7f060016;
        public static final int hello_world=0x7f06004a;
        public static final int luyou_test=0x7f060051;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f09000b;
        public static final int AppTheme=0x7f09008e;
    }
}

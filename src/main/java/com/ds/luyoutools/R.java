package com.ds.luyoutools;

public final class R {

    public static final class style {
        public static final int AppBaseTheme = 2131296267;
        public static final int AppTheme = 2131296398;
    }

    public static final class string {
        public static final int action_settings = 2131099668;
        public static final int app_name = 2131099670;
        public static final int close = 2131099678;
        public static final int corner = 2131099685;
        public static final int hello_world = 2131099722;
        public static final int hide = 2131099723;
        public static final int luyou_test = 2131099729;
        public static final int maximize = 2131099730;
        public static final int recorder_code_5;
        public static final int window_icon = 2131099783;

        static {
            recorder_code_5 = 2131099764;
        }
    }

    public static final class mipmap {
        public static final int dashen_logo;

        static {
            dashen_logo = 2130903040;
        }
    }

    public static final class menu {
        public static final int main = 2131558400;
    }

    public static final class layout {
        public static final int activity_main;
        public static final int chat_drop_down_item;
        public static final int chat_float_view2;
        public static final int drop_down_list_item = 2130968610;
        public static final int system_window_decorators = 2130968638;

        static {
            activity_main = 2130968604;
            chat_drop_down_item = 2130968606;
            chat_float_view2 = 2130968607;
        }
    }

    public static final class id {
        public static final int action_play = 2131493083;
        public static final int atv_chat_msg;
        public static final int body = 2131493082;
        public static final int button_check_permission;
        public static final int checkBox_audio;
        public static final int checkBox_reversecolour;
        public static final int close = 2131493081;
        public static final int content = 2131493015;
        public static final int corner;
        public static final int definition_spinner;
        public static final int description;
        public static final int editText_bitrate = 2131492974;
        public static final int fl_content;
        public static final int hide = 2131493079;
        public static final int icon;
        public static final int iv_network_status;
        public static final int luyoutool_button_start_live;
        public static final int luyoutool_button_uploadspeed;
        public static final int lv_chat_msg;
        public static final int maximize = 2131493080;
        public static final int record_method;
        public static final int rotate_spinner;
        public static final int test_button;
        public static final int title = 2131492906;
        public static final int titlebar;
        public static final int tv_arrow;
        public static final int tv_arrow_time;
        public static final int window_icon = 2131493078;

        static {
            atv_chat_msg = 2131492984;
            button_check_permission = 2131492978;
            checkBox_audio = 2131492970;
            checkBox_reversecolour = 2131492971;
            corner = 2131492989;
            definition_spinner = 2131492973;
            description = 2131492981;
            fl_content = 2131492987;
            icon = 2131492905;
            iv_network_status = 2131492983;
            luyoutool_button_start_live = 2131492977;
            luyoutool_button_uploadspeed = 2131492976;
            lv_chat_msg = 2131492988;
            record_method = 2131492975;
            rotate_spinner = 2131492972;
            test_button = 2131492979;
            titlebar = 2131492982;
            tv_arrow = 2131492985;
            tv_arrow_time = 2131492986;
        }
    }

    public static final class drawable {
        public static final int border = 2130837584;
        public static final int border_focused = 2130837585;
        public static final int close = 2130837586;
        public static final int corner = 2130837589;
        public static final int hide = 2130837626;
        public static final int ic_launcher = 2130837628;
        public static final int icon_exit_normal;
        public static final int icon_float_logo = 2130837630;
        public static final int icon_living_focus = 2130837631;
        public static final int icon_mobile_network_abnormal = 2130837632;
        public static final int icon_mobile_network_bad = 2130837633;
        public static final int icon_mobile_network_excellent = 2130837634;
        public static final int icon_mobile_network_good = 2130837635;
        public static final int icon_mobile_network_range = 2130837636;
        public static final int icon_start_live_normal;
        public static final int icon_stop_live_normal;
        public static final int icon_wifi_network_abnormal = 2130837639;
        public static final int icon_wifi_network_bad = 2130837640;
        public static final int icon_wifi_network_excellent = 2130837641;
        public static final int icon_wifi_network_good = 2130837642;
        public static final int icon_wifi_network_range = 2130837643;
        public static final int left_break_click;
        public static final int left_break_normal;
        public static final int left_close_camera_click = 2130837648;
        public static final int left_close_camera_normal = 2130837649;
        public static final int left_continue_live_click = 2130837650;
        public static final int left_continue_live_normal = 2130837651;
        public static final int left_join_forum_click = 2130837652;
        public static final int left_join_forum_normal = 2130837653;
        public static final int left_logo = 2130837654;
        public static final int left_open_camera_click = 2130837655;
        public static final int left_open_camera_normal = 2130837656;
        public static final int left_pause_live_click = 2130837657;
        public static final int left_pause_live_normal = 2130837658;
        public static final int left_record_tips_bg = 2130837659;
        public static final int left_recording_focus;
        public static final int left_recording_unfocus;
        public static final int left_share_bg_click = 2130837662;
        public static final int left_share_bg_normal = 2130837663;
        public static final int left_start_live_click = 2130837664;
        public static final int left_start_live_normal = 2130837665;
        public static final int left_start_record_click = 2130837666;
        public static final int left_start_record_normal = 2130837667;
        public static final int left_stop_live_click = 2130837668;
        public static final int left_stop_live_normal = 2130837669;
        public static final int left_stop_record_click = 2130837670;
        public static final int left_stop_record_normal = 2130837671;
        public static final int maximize = 2130837686;
        public static final int net_work_status = 2130837688;
        public static final int right_break_click;
        public static final int right_break_normal;
        public static final int right_close_camera_click = 2130837703;
        public static final int right_close_camera_normal = 2130837704;
        public static final int right_continue_live_click = 2130837705;
        public static final int right_continue_live_normal = 2130837706;
        public static final int right_join_forum_click = 2130837707;
        public static final int right_join_forum_normal = 2130837708;
        public static final int right_logo = 2130837709;
        public static final int right_open_camera_click = 2130837710;
        public static final int right_open_camera_normal = 2130837711;
        public static final int right_pause_live_click = 2130837712;
        public static final int right_pause_live_normal = 2130837713;
        public static final int right_record_tips_bg = 2130837714;
        public static final int right_recording_focus;
        public static final int right_recording_unfocus;
        public static final int right_share_bg_click = 2130837717;
        public static final int right_share_bg_normal = 2130837718;
        public static final int right_start_live_click = 2130837719;
        public static final int right_start_live_normal = 2130837720;
        public static final int right_start_record_click = 2130837721;
        public static final int right_start_record_normal = 2130837722;
        public static final int right_stop_live_click = 2130837723;
        public static final int right_stop_live_normal = 2130837724;
        public static final int right_stop_record_click = 2130837725;
        public static final int right_stop_record_normal = 2130837726;
        public static final int right_title_live_icon = 2130837727;

        static {
            icon_exit_normal = 2130837629;
            icon_start_live_normal = 2130837637;
            icon_stop_live_normal = 2130837638;
            left_break_click = 2130837646;
            left_break_normal = 2130837647;
            left_recording_focus = 2130837660;
            left_recording_unfocus = 2130837661;
            right_break_click = 2130837701;
            right_break_normal = 2130837702;
            right_recording_focus = 2130837715;
            right_recording_unfocus = 2130837716;
        }
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 2131230738;
        public static final int activity_vertical_margin = 2131230789;
        public static final int luyou_tv_size_float_view;

        static {
            luyou_tv_size_float_view = 2131230721;
        }
    }

    public static final class color {
        public static final int chat_float_view_bg = 2131427350;
        public static final int color_cc000000;
        public static final int transparent;
        public static final int white = 2131427416;

        static {
            color_cc000000 = 2131427360;
            transparent = 2131427415;
        }
    }
}

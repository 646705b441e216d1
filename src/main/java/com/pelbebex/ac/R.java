package com.pelbebex.ac;

public final class R {
    public static final class array {
        public static final int actuator1 = 2131034112;
        public static final int actuator2 = 2131034113;
        public static final int actuator3 = 2131034114;
        public static final int actuator4 = 2131034115;
    }
    public static final class attr {
    }
    public static final class color {
        public static final int grey = 2131165184;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin = 2131230720;
        public static final int activity_vertical_margin = 2131230721;
        public static final int navigation_drawer_width = 2131230722;
    }
    public static final class drawable {
        public static final int drawer_shadow = 2130837504;
        public static final int ic_arrow_down = 2130837505;
        public static final int ic_arrow_up = 2130837506;
        public static final int ic_drawer = 2130837507;
        public static final int ic_launcher = 2130837508;
        public static final int ic_media_play = 2130837509;
        public static final int ic_media_stop = 2130837510;
        public static final int ic_record = 2130837511;
        public static final int img_splash = 2130837512;
        public static final int list_selector = 2130837513;
    }
    public static final class id {
        public static final int container = 2131099650;
        public static final int ctl_actuator1_delay = 2131099677;
        public static final int ctl_actuator1_down = 2131099669;
        public static final int ctl_actuator1_mode = 2131099661;
        public static final int ctl_actuator1_name = 2131099656;
        public static final int ctl_actuator1_timer = 2131099678;
        public static final int ctl_actuator1_up = 2131099665;
        public static final int ctl_actuator2_delay = 2131099679;
        public static final int ctl_actuator2_down = 2131099670;
        public static final int ctl_actuator2_mode = 2131099662;
        public static final int ctl_actuator2_name = 2131099657;
        public static final int ctl_actuator2_timer = 2131099680;
        public static final int ctl_actuator2_up = 2131099666;
        public static final int ctl_actuator3_delay = 2131099681;
        public static final int ctl_actuator3_down = 2131099671;
        public static final int ctl_actuator3_mode = 2131099663;
        public static final int ctl_actuator3_name = 2131099658;
        public static final int ctl_actuator3_timer = 2131099682;
        public static final int ctl_actuator3_up = 2131099667;
        public static final int ctl_actuator4_delay = 2131099683;
        public static final int ctl_actuator4_down = 2131099672;
        public static final int ctl_actuator4_mode = 2131099664;
        public static final int ctl_actuator4_name = 2131099659;
        public static final int ctl_actuator4_timer = 2131099684;
        public static final int ctl_actuator4_up = 2131099668;
        public static final int ctl_ll_delay = 2131099676;
        public static final int ctl_ll_multiple_control = 2131099673;
        public static final int ctl_ll_player = 2131099687;
        public static final int ctl_ll_recorder = 2131099685;
        public static final int ctl_mode_selection = 2131099660;
        public static final int ctl_multiple_down = 2131099675;
        public static final int ctl_multiple_up = 2131099674;
        public static final int ctl_play_progress = 2131099688;
        public static final int ctl_recorder_toggle = 2131099686;
        public static final int ctl_replay_delete = 2131099692;
        public static final int ctl_replay_toggle = 2131099691;
        public static final int ctl_sequence_end = 2131099690;
        public static final int ctl_sequence_label = 2131099655;
        public static final int ctl_sequence_progress = 2131099689;
        public static final int drawer_layout = 2131099649;
        public static final int list_item = 2131099695;
        public static final int main_panel = 2131099694;
        public static final int menu_about = 2131099702;
        public static final int menu_connect = 2131099699;
        public static final int menu_manual = 2131099701;
        public static final int menu_settings = 2131099700;
        public static final int navigation_drawer = 2131099651;
        public static final int port_latch = 2131099696;
        public static final int port_momentary = 2131099698;
        public static final int port_toggle = 2131099697;
        public static final int section_label = 2131099693;
        public static final int sequence_name = 2131099648;
        public static final int simp_dialog_title = 2131099653;
        public static final int simp_user_input = 2131099654;
        public static final int webview = 2131099652;
    }
    public static final class layout {
        public static final int activity_main = 2130903040;
        public static final int activity_splash = 2130903041;
        public static final int activity_webview = 2130903042;
        public static final int dialog_simple_input = 2130903043;
        public static final int fragment_control_panel = 2130903044;
        public static final int fragment_main = 2130903045;
        public static final int fragment_navigation_drawer = 2130903046;
        public static final int fragment_portlist = 2130903047;
        public static final int list_item = 2130903048;
        public static final int port_line = 2130903049;
    }
    public static final class menu {
        public static final int atumain = 2131427328;
    }
    public static final class string {
        public static final int app_name = 2131296256;
        public static final int exception_invalid_address = 2131296257;
        public static final int label_Delay = 2131296259;
        public static final int label_confirm_delete = 2131296297;
        public static final int label_control_panel = 2131296258;
        public static final int label_input_delay = 2131296260;
        public static final int label_input_sequence_name = 2131296289;
        public static final int label_iput_name = 2131296261;
        public static final int label_set_controller_ip = 2131296262;
        public static final int label_set_port = 2131296263;
        public static final int msg_empty_sequence = 2131296306;
        public static final int msg_multipleconfict_on = 2131296264;
        public static final int msg_no_connection = 2131296265;
        public static final int msg_reset_actuator = 2131296294;
        public static final int msg_sequence_created = 2131296302;
        public static final int msg_sequence_creation_error_duplicated_name = 2131296301;
        public static final int msg_sequence_creation_error_empty_name = 2131296300;
        public static final int msg_sequence_limit = 2131296299;
        public static final int navigation_drawer_close = 2131296266;
        public static final int navigation_drawer_open = 2131296267;
        public static final int prefkey_ip = 2131296268;
        public static final int prefkey_port = 2131296269;
        public static final int w_1st = 2131296270;
        public static final int w_2nd = 2131296271;
        public static final int w_3rd = 2131296272;
        public static final int w_4th = 2131296273;
        public static final int w_About = 2131296274;
        public static final int w_Cancel = 2131296296;
        public static final int w_Connect = 2131296275;
        public static final int w_Continue = 2131296295;
        public static final int w_Control_Panel = 2131296288;
        public static final int w_Controller_IP = 2131296276;
        public static final int w_Controller_Port = 2131296277;
        public static final int w_Delete = 2131296291;
        public static final int w_Disconnect = 2131296278;
        public static final int w_Manual = 2131296303;
        public static final int w_Manual_Control = 2131296279;
        public static final int w_Mode = 2131296280;
        public static final int w_Multiple = 2131296281;
        public static final int w_New = 2131296293;
        public static final int w_Play = 2131296285;
        public static final int w_Quit = 2131296282;
        public static final int w_Recorded = 2131296290;
        public static final int w_Recording = 2131296298;
        public static final int w_Reset = 2131296292;
        public static final int w_Save = 2131296286;
        public static final int w_Settings = 2131296283;
        public static final int w_Start = 2131296284;
        public static final int w_Stop = 2131296287;
        public static final int w_msg_back_playing = 2131296304;
        public static final int w_msg_back_recording = 2131296305;
    }
    public static final class style {
        public static final int AppBaseTheme = 2131361792;
        public static final int AppTheme = 2131361793;
        public static final int LabelLine = 2131361794;
        public static final int LineSeparator = 2131361795;
        public static final int ATUControllerTextField = 2131361796;
        public static final int ATUControllerTextField_Title = 2131361797;
        public static final int ATUControllerSection = 2131361798;
        public static final int ATUControllerArrow = 2131361799;
    }
    public static final class xml {
        public static final int preferences = 2130968576;
    }
}

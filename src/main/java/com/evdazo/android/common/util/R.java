package com.evdazo.android.common.util;

/**
 * Resource identifiers of the com.evdazo.android.common.util module.
 */
public final class R {
    private R() { }


    public static final class string {
        private string() { }
        public static final int default_enterprise_admin_domain = 2131492921;
        public static final int default_account_admin_domain = 2131492920;
        public static final int android_account_type = 2131492869;
        public static final int app_name = 2131492870;
        public static final int app_picker_name = 2131492872;
        public static final int authLabel = 2131492874;
        public static final int barcode_reader = 2131492875;
        public static final int barcode_reader_app = 2131492876;
        public static final int bookmark_picker_name = 2131492877;
        public static final int button_add_calendar = 2131492878;
        public static final int button_add_contact = 2131492879;
        public static final int button_book_search = 2131492880;
        public static final int button_cancel = 2131492881;
        public static final int button_custom_product_search = 2131492882;
        public static final int button_dial = 2131492883;
        public static final int button_email = 2131492884;
        public static final int button_get_directions = 2131492885;
        public static final int button_mms = 2131492886;
        public static final int button_ok = 2131492887;
        public static final int button_open_browser = 2131492888;
        public static final int button_product_search = 2131492889;
        public static final int button_search_book_contents = 2131492890;
        public static final int button_share_app = 2131492891;
        public static final int button_share_bookmark = 2131492892;
        public static final int button_share_by_email = 2131492893;
        public static final int button_share_by_sms = 2131492894;
        public static final int button_share_clipboard = 2131492895;
        public static final int button_share_contact = 2131492896;
        public static final int button_show_map = 2131492897;
        public static final int button_sms = 2131492898;
        public static final int button_web_search = 2131492899;
        public static final int button_wifi = 2131492900;
        public static final int connection_type = 2131492912;
        public static final int contents_contact = 2131492913;
        public static final int contents_email = 2131492914;
        public static final int contents_location = 2131492915;
        public static final int contents_phone = 2131492916;
        public static final int contents_sms = 2131492917;
        public static final int contents_text = 2131492918;
        public static final int ip = 2131492957;
        public static final int language = 2131492958;
        public static final int default_ip = 2131492922;
        public static final int default_ssid = 2131492923;
        public static final int helpIconCD = 2131492948;
        public static final int history_clear_one_history_text = 2131492949;
        public static final int history_clear_text = 2131492950;
        public static final int history_email_title = 2131492951;
        public static final int history_empty = 2131492952;
        public static final int history_empty_detail = 2131492953;
        public static final int history_send = 2131492954;
        public static final int history_title = 2131492955;
        public static final int menu_encode_mecard = 2131492972;
        public static final int menu_encode_vcard = 2131492973;
        public static final int menu_help = 2131492974;
        public static final int menu_history = 2131492975;
        public static final int menu_settings = 2131492976;
        public static final int menu_share = 2131492977;
        public static final int msg_camera_framework_bug = 2131492979;
        public static final int msg_default_format = 2131492980;
        public static final int msg_default_meta = 2131492981;
        public static final int msg_default_mms_subject = 2131492982;
        public static final int msg_default_status = 2131492983;
        public static final int msg_default_time = 2131492984;
        public static final int msg_default_type = 2131492985;
        public static final int msg_encode_contents_failed = 2131492986;
        public static final int msg_error = 2131492987;
        public static final int msg_google_books = 2131492988;
        public static final int msg_google_product = 2131492989;
        public static final int msg_intent_failed = 2131492990;
        public static final int msg_invalid_value = 2131492991;
        public static final int msg_redirect = 2131492992;
        public static final int msg_sbc_book_not_searchable = 2131492993;
        public static final int msg_sbc_failed = 2131492994;
        public static final int msg_sbc_no_page_returned = 2131492995;
        public static final int msg_sbc_page = 2131492996;
        public static final int msg_sbc_results = 2131492997;
        public static final int msg_sbc_searching_book = 2131492998;
        public static final int msg_sbc_snippet_unavailable = 2131492999;
        public static final int msg_share_explanation = 2131493000;
        public static final int msg_share_text = 2131493001;
        public static final int msg_sure = 2131493002;
        public static final int msg_unmount_usb = 2131493003;
        public static final int nfc_logo = 2131493006;
        public static final int nfc_tag_blocked = 2131493007;
        public static final int preferences_actions_title = 2131493021;
        public static final int preferences_auto_focus_title = 2131493022;
        public static final int preferences_auto_open_web_title = 2131493023;
        public static final int preferences_bulk_mode_summary = 2131493024;
        public static final int preferences_bulk_mode_title = 2131493025;
        public static final int preferences_copy_to_clipboard_title = 2131493026;
        public static final int preferences_custom_product_search_summary = 2131493027;
        public static final int preferences_custom_product_search_title = 2131493028;
        public static final int preferences_decode_1D_industrial_title = 2131493029;
        public static final int preferences_decode_1D_product_title = 2131493030;
        public static final int preferences_decode_Aztec_title = 2131493031;
        public static final int preferences_decode_Data_Matrix_title = 2131493032;
        public static final int preferences_decode_PDF417_title = 2131493033;
        public static final int preferences_decode_QR_title = 2131493034;
        public static final int preferences_device_bug_workarounds_title = 2131493035;
        public static final int preferences_disable_barcode_scene_mode_title = 2131493036;
        public static final int preferences_disable_continuous_focus_summary = 2131493037;
        public static final int preferences_disable_continuous_focus_title = 2131493038;
        public static final int preferences_disable_exposure_title = 2131493039;
        public static final int preferences_disable_metering_title = 2131493040;
        public static final int preferences_front_light_auto = 2131493041;
        public static final int preferences_front_light_off = 2131493042;
        public static final int preferences_front_light_on = 2131493043;
        public static final int preferences_front_light_summary = 2131493044;
        public static final int preferences_front_light_title = 2131493045;
        public static final int preferences_general_title = 2131493046;
        public static final int preferences_invert_scan_summary = 2131493047;
        public static final int preferences_invert_scan_title = 2131493048;
        public static final int preferences_name = 2131493049;
        public static final int preferences_orientation_title = 2131493050;
        public static final int preferences_play_beep_title = 2131493051;
        public static final int preferences_remember_duplicates_summary = 2131493052;
        public static final int preferences_remember_duplicates_title = 2131493053;
        public static final int preferences_result_title = 2131493054;
        public static final int preferences_scanning_title = 2131493055;
        public static final int preferences_search_country = 2131493056;
        public static final int preferences_supplemental_summary = 2131493057;
        public static final int preferences_supplemental_title = 2131493058;
        public static final int preferences_vibrate_title = 2131493059;
        public static final int result_address_book = 2131493065;
        public static final int result_calendar = 2131493066;
        public static final int result_email_address = 2131493067;
        public static final int result_geo = 2131493068;
        public static final int result_isbn = 2131493069;
        public static final int result_product = 2131493070;
        public static final int result_sms = 2131493071;
        public static final int result_tel = 2131493072;
        public static final int result_text = 2131493073;
        public static final int result_uri = 2131493074;
        public static final int result_wifi = 2131493075;
        public static final int sbc_name = 2131493076;
        public static final int speech_rate_control = 2131493083;
        public static final int title = 2131493089;
        public static final int voice_profile = 2131493098;
        public static final int voice_volume = 2131493099;
        public static final int voice_volume_control = 2131493100;
        public static final int wifi = 2131493102;
        public static final int wifi_changing_network = 2131493103;
        public static final int wifi_ssid = 2131493104;
    }

    public static final class raw {
        private raw() { }
        public static final int beep = 2131427328;
        public static final int rfid_read_1 = 2131427329;
        public static final int rfid_read_2 = 2131427330;

    }

    public static final class menu {
        private menu() { }
        public static final int capture = 2131361792;
        public static final int encode = 2131361793;
        public static final int history = 2131361794;
    }

    public static final class layout {
        private layout() { }
        public static final int app_picker_list_item = 2131296257;
        public static final int bookmark_picker_list_item = 2131296259;
        public static final int capture = 2131296260;
        public static final int encode = 2131296265;
        public static final int help = 2131296271;
        public static final int help_message_box = 2131296272;
        public static final int history_list_item = 2131296273;
        public static final int info_dialog = 2131296274;
        public static final int search_book_contents = 2131296281;
        public static final int search_book_contents_header = 2131296282;
        public static final int search_book_contents_list_item = 2131296283;
        public static final int network_info = 2131296279;
        public static final int serial_scanner_pairing = 2131296284;
        public static final int share = 2131296286;
        public static final int toast_nfc_blocked = 2131296288;
        public static final int voice_info = 2131296289;
        public static final int voice_info2 = 2131296290;
    }

    public static final class integer {
        private integer() { }
        public static final int minToolBarHeight = 2131230720;
        public static final int textToolBar = 2131230721;
    }

    public static final class id {
        private id() { }
        public static final int app_picker_list_item_icon = 2131165191;
        public static final int app_picker_list_item_label = 2131165192;
        public static final int barcode_image_view = 2131165193;
        public static final int body = 2131165194;
        public static final int bookmark_title = 2131165195;
        public static final int bookmark_url = 2131165196;
        public static final int buttons = 2131165211;
        public static final int calibration_gauge = 2131165212;
        public static final int capture_view = 2131165215;
        public static final int close_icon = 2131165219;
        public static final int code128 = 2131165220;
        public static final int connectionTypeLabel = 2131165227;
        public static final int connectionTypeValue = 2131165228;
        public static final int contents_supplement_text_view = 2131165229;
        public static final int contents_text_view = 2131165230;
        public static final int decode = 2131165231;
        public static final int decode_failed = 2131165232;
        public static final int decode_succeeded = 2131165233;
        public static final int energy_back = 2131165240;
        public static final int energy_front = 2131165241;
        public static final int error_icon = 2131165246;
        public static final int error_message_view = 2131165247;
        public static final int format_text_view = 2131165249;
        public static final int gaugeVolume = 2131165250;
        public static final int gaugeVolumeControl = 2131165251;
        public static final int graduation = 2131165252;
        public static final int help_contents = 2131165256;
        public static final int history_detail = 2131165258;
        public static final int history_title = 2131165259;
        public static final int image = 2131165260;
        public static final int image_view = 2131165262;
        public static final int infoDialogRoot = 2131165263;
        public static final int infoImageView = 2131165264;
        public static final int ipLabel = 2131165266;
        public static final int ipValue = 2131165267;
        public static final int languageValue = 2131165268;
        public static final int launch_product_query = 2131165269;
        public static final int menu_encode = 2131165276;
        public static final int menu_help = 2131165277;
        public static final int menu_history = 2131165278;
        public static final int menu_history_clear_text = 2131165279;
        public static final int menu_history_send = 2131165280;
        public static final int menu_settings = 2131165281;
        public static final int menu_share = 2131165282;
        public static final int meta_text_view = 2131165285;
        public static final int meta_text_view_label = 2131165286;
        public static final int microphone_button = 2131165287;
        public static final int operator_icon = 2131165291;
        public static final int page_number_view = 2131165292;
        public static final int popupTitle = 2131165296;
        public static final int preview_view = 2131165298;
        public static final int query_button = 2131165302;
        public static final int query_text_view = 2131165303;
        public static final int quit = 2131165304;
        public static final int restart_preview = 2131165308;
        public static final int result_button_view = 2131165309;
        public static final int result_list_view = 2131165310;
        public static final int result_view = 2131165311;
        public static final int return_scan_result = 2131165313;
        public static final int root_engine_view = 2131165314;
        public static final int share_app_button = 2131165318;
        public static final int share_bookmark_button = 2131165319;
        public static final int share_clipboard_button = 2131165320;
        public static final int share_contact_button = 2131165321;
        public static final int share_text_view = 2131165322;
        public static final int snippet_view = 2131165325;
        public static final int speech_fast_button = 2131165328;
        public static final int speech_gauge = 2131165329;
        public static final int speech_message = 2131165330;
        public static final int speech_slow_button = 2131165331;
        public static final int status_view = 2131165333;
        public static final int speechRateControl = 2131165326;
        public static final int time_text_view = 2131165341;
        public static final int title = 2131165342;
        public static final int toast_nfc_blocked_layout = 2131165344;
        public static final int type_text_view = 2131165348;
        public static final int viewfinder_view = 2131165353;
        public static final int volume_down_button = 2131165356;
        public static final int volume_gauge = 2131165357;
        public static final int volume_up_button = 2131165358;
        public static final int volumeLabel = 2131165355;
        public static final int volumeControlLabel = 2131165354;
        public static final int speechRateControlLabel = 2131165327;
        public static final int wifiSSIDLabel = 2131165363;
        public static final int wifiSSIDValue = 2131165364;
    }

    public static final class drawable {
        private drawable() { }
        public static final int bluetooth_base = 2131099675;
        public static final int bluetooth_base_low = 2131099676;
        public static final int bluetooth_error = 2131099677;
        public static final int bluetooth_error_low = 2131099678;
        public static final int bluetooth_high = 2131099679;
        public static final int bluetooth_high_low = 2131099680;
        public static final int bluetooth_low = 2131099681;
        public static final int bluetooth_low_low = 2131099682;
        public static final int bluetooth_medium = 2131099683;
        public static final int bluetooth_medium_low = 2131099684;
        public static final int bluetooth_mute = 2131099685;
        public static final int bluetooth_mute_low = 2131099686;
        public static final int asr_accepta = 2131099653;
        public static final int asr_accepta_bt = 2131099654;
        public static final int asr_accepta_headset = 2131099655;
        public static final int asr_acceptb = 2131099656;
        public static final int asr_detecta = 2131099657;
        public static final int asr_detecta_bt = 2131099658;
        public static final int asr_detecta_headset = 2131099659;
        public static final int asr_detectb = 2131099660;
        public static final int asr_error = 2131099661;
        public static final int asr_error_bt = 2131099662;
        public static final int asr_error_headset = 2131099663;
        public static final int asr_off = 2131099664;
        public static final int asr_off_bt = 2131099665;
        public static final int asr_off_headset = 2131099666;
        public static final int asr_on = 2131099667;
        public static final int asr_on_bt = 2131099668;
        public static final int asr_on_bt_low = 2131099669;
        public static final int asr_on_headset = 2131099670;
        public static final int asr_rejecta = 2131099671;
        public static final int asr_rejecta_bt = 2131099672;
        public static final int asr_rejecta_headset = 2131099673;
        public static final int asr_rejectb = 2131099674;
        public static final int bluetooth_pause = 2131099687;
        public static final int bluetooth_pause_low = 2131099688;
        public static final int bluetooth_speech = 2131099689;
        public static final int bluetooth_speech_low = 2131099690;
        public static final int btn_holo = 2131099691;
        public static final int closewhite = 2131099696;
        public static final int dialog_full_holo_dark = 2131099710;
        public static final int dialog_full_holo_light = 2131099711;
        public static final int energy_back = 2131099714;
        public static final int energy_front = 2131099715;
        public static final int errorvoice = 2131099716;
        public static final int external_base = 2131099717;
        public static final int external_error = 2131099718;
        public static final int external_high = 2131099719;
        public static final int external_low = 2131099720;
        public static final int external_medium = 2131099721;
        public static final int external_mute = 2131099722;
        public static final int external_pause = 2131099723;
        public static final int external_speech = 2131099724;
        public static final int fast_speech_small_icon = 2131099727;
        public static final int headset_bluetooth = 2131099728;
        public static final int headset_wired = 2131099729;
        public static final int help_about_icon = 2131099730;
        public static final int ic_info = 2131099731;
        public static final int ic_launcher = 2131099732;
        public static final int infobox2_button_bg = 2131099738;
        public static final int infobox_bkg = 2131099739;
        public static final int infobox_header = 2131099740;
        public static final int internal_base = 2131099741;
        public static final int internal_error = 2131099742;
        public static final int internal_high = 2131099743;
        public static final int internal_low = 2131099744;
        public static final int internal_medium = 2131099745;
        public static final int internal_mute = 2131099746;
        public static final int internal_pause = 2131099747;
        public static final int internal_speech = 2131099748;
        public static final int launcher_icon = 2131099749;
        public static final int micro = 2131099754;
        public static final int microphone_icon = 2131099755;
        public static final int mobile_nfc_logo_icon = 2131099756;
        public static final int operator_icon = 2131099769;
        public static final int pin_dialog_bg = 2131099770;
        public static final int pin_dialog_button = 2131099771;
        public static final int rounded_dialog_info_bg = 2131099774;
        public static final int rounded_rectangle = 2131099775;
        public static final int serial_scanner_1_0 = 2131099777;
        public static final int serial_scanner_1_1 = 2131099778;
        public static final int serial_scanner_1_2 = 2131099779;
        public static final int serial_scanner_1_3 = 2131099780;
        public static final int serial_scanner_1_4 = 2131099781;
        public static final int serial_scanner_1_5 = 2131099782;
        public static final int serial_scanner_1_6 = 2131099783;
        public static final int serial_scanner_1_7 = 2131099784;
        public static final int serial_scanner_1_8 = 2131099785;
        public static final int serial_scanner_1_9 = 2131099786;
        public static final int serial_scanner_2 = 2131099787;
        public static final int serial_scanner_connected = 2131099788;
        public static final int serial_scanner_waiting_0 = 2131099789;
        public static final int serial_scanner_waiting_1 = 2131099790;
        public static final int share_via_barcode = 2131099791;
        public static final int slow_speech_small_icon = 2131099792;
        public static final int speech_fast_icon = 2131099793;
        public static final int speech_slow_icon = 2131099794;
        public static final int toolbar_battery = 2131099797;
        public static final int toolbar_ethernet = 2131099798;
        public static final int toolbar_wifi = 2131099799;
        public static final int volume_box = 2131099802;
        public static final int volume_down_icon = 2131099803;
        public static final int volume_down_small_icon = 2131099804;
        public static final int volume_line = 2131099805;
        public static final int volume_up_icon = 2131099806;
        public static final int volume_up_small_icon = 2131099807;
    }

    public static final class dimen {
        private dimen() { }
        public static final int calibration_text_size = 2131034114;
        public static final int energy_bar_height = 2131034116;
        public static final int energy_bar_width = 2131034117;
        public static final int energy_margin_left = 2131034118;
        public static final int energy_margin_top = 2131034119;
        public static final int error_icon_margin_right = 2131034120;
        public static final int footer_button_first_left_margin = 2131034123;
        public static final int footer_button_height = 2131034124;
        public static final int footer_button_left_right_margin = 2131034125;
        public static final int footer_button_linear_layout_margin = 2131034126;
        public static final int footer_button_spacing = 2131034127;
        public static final int footer_button_width = 2131034128;
        public static final int footer_height = 2131034129;
        public static final int gauge_calibration_height = 2131034130;
        public static final int gauge_height = 2131034131;
        public static final int gauge_inner_zone = 2131034132;
        public static final int gauge_margin_bottom = 2131034133;
        public static final int gauge_margin_left = 2131034134;
        public static final int gauge_margin_top = 2131034135;
        public static final int gauge_width = 2131034136;
        public static final int graduation_major = 2131034137;
        public static final int graduation_minor = 2131034138;
        public static final int half_padding = 2131034139;
        public static final int header_height = 2131034140;
        public static final int header_text_size = 2131034141;
        public static final int icon_header_size = 2131034142;
        public static final int operator_icon_margin_left = 2131034153;
        public static final int operator_icon_margin_right = 2131034154;
        public static final int popup_corner_radius = 2131034162;
        public static final int popup_height = 2131034163;
        public static final int popup_width = 2131034164;
        public static final int slider_height = 2131034165;
        public static final int slider_width = 2131034166;
        public static final int standard_padding = 2131034170;
    }

    public static final class color {
        private color() { }
        public static final int contents_text = 2130968576;
        public static final int encode_view = 2130968577;
        public static final int gauge_back_color = 2130968578;
        public static final int gauge_border_color = 2130968579;
        public static final int graduation_color = 2130968580;
        public static final int pin_dialog_btn_color = 2130968581;
        public static final int pin_dialog_btn_pressed_color = 2130968582;
        public static final int popup_back_color = 2130968583;
        public static final int popup_button_color = 2130968584;
        public static final int popup_button_pressed_color = 2130968585;
        public static final int popup_secondary_color = 2130968586;
        public static final int possible_result_points = 2130968587;
        public static final int result_minor_text = 2130968588;
        public static final int result_points = 2130968589;
        public static final int result_text = 2130968590;
        public static final int result_view = 2130968591;
        public static final int speech_gauge_color = 2130968592;
        public static final int status_text = 2130968593;
        public static final int transparent = 2130968596;
        public static final int viewfinder_laser = 2130968597;
        public static final int viewfinder_mask = 2130968598;
        public static final int volume_gauge_color = 2130968599;
    }

    public static final class attr
    {
        private attr() { }
        public static final int absolute_step = 2130903040;
        public static final int gauge_background = 2130903041;
        public static final int gauge_border = 2130903042;
        public static final int gauge_color = 2130903043;
        public static final int icon_max = 2130903044;
        public static final int icon_min = 2130903045;
        public static final int max_value = 2130903046;
        public static final int min_value = 2130903047;
        public static final int step = 2130903048;
    }

    public static final class style
    {
        private style() { }

        public static final int CaptureTheme = 2131558400;
        public static final int Dialog = 2131558401;
        public static final int ResultButton = 2131558402;
        public static final int RoundedInfoDialog = 2131558403;
        public static final int ShareButton = 2131558404;
        public static final int Theme_Blank = 2131558405;
        public static final int VoiceInfoDialog = 2131558406;
    }

    public static final class array
    {
        private array() { }
        public static final int country_codes = 2130837504;
        public static final int preferences_front_light_options = 2130837505;
        public static final int preferences_front_light_values = 2130837506;
    }

    public static final class styleable
    {
        private styleable() { }
        public static final int[] MclSpeechGauge = new int[]{2130903040, 2130903041, 2130903042, 2130903043,
                2130903044, 2130903045, 2130903046, 2130903047, 2130903048};
        public static final int MclSpeechGauge_absolute_step = 0;
        public static final int MclSpeechGauge_gauge_background = 1;
        public static final int MclSpeechGauge_gauge_border = 2;
        public static final int MclSpeechGauge_gauge_color = 3;
        public static final int MclSpeechGauge_icon_max = 4;
        public static final int MclSpeechGauge_icon_min = 5;
        public static final int MclSpeechGauge_max_value = 6;
        public static final int MclSpeechGauge_min_value = 7;
        public static final int MclSpeechGauge_step = 8;
    }

    public static final class xml
    {
        private xml() { }
        public static final int authenticator = 2131689472;
        public static final int preferences = 2131689474;
    }

}

package com.evdazo.android.runtimecontroller;

public final class R {
    private R() {
    }

    public static final class array {
        public static final int country_codes = 0x7f020000;
        public static final int preferences_front_light_options = 0x7f020001;
        public static final int preferences_front_light_values = 0x7f020002;

        private array() {
        }
    }

    public static final class attr {
        public static final int absolute_step = 0x7f030000;
        public static final int gauge_background = 0x7f030001;
        public static final int gauge_border = 0x7f030002;
        public static final int gauge_color = 0x7f030003;
        public static final int icon_max = 0x7f030004;
        public static final int icon_min = 0x7f030005;
        public static final int max_value = 0x7f030006;
        public static final int min_value = 0x7f030007;
        public static final int step = 0x7f030008;

        private attr() {
        }
    }

    public static final class color {
        public static final int contents_text = 0x7f040000;
        public static final int encode_view = 0x7f040001;
        public static final int gauge_back_color = 0x7f040002;
        public static final int gauge_border_color = 0x7f040003;
        public static final int graduation_color = 0x7f040004;
        public static final int pin_dialog_btn_color = 0x7f040005;
        public static final int pin_dialog_btn_pressed_color = 0x7f040006;
        public static final int popup_back_color = 0x7f040007;
        public static final int popup_button_color = 0x7f040008;
        public static final int popup_button_pressed_color = 0x7f040009;
        public static final int popup_secondary_color = 0x7f04000a;
        public static final int possible_result_points = 0x7f04000b;
        public static final int result_minor_text = 0x7f04000c;
        public static final int result_points = 0x7f04000d;
        public static final int result_text = 0x7f04000e;
        public static final int result_view = 0x7f04000f;
        public static final int speech_gauge_color = 0x7f040010;
        public static final int status_text = 0x7f040011;
        public static final int transparent = 0x7f040014;
        public static final int viewfinder_laser = 0x7f040015;
        public static final int viewfinder_mask = 0x7f040016;
        public static final int volume_gauge_color = 0x7f040017;

        private color() {
        }
    }

    public static final class dimen {
        public static final int calibration_text_size = 0x7f050002;
        public static final int energy_bar_height = 0x7f050004;
        public static final int energy_bar_width = 0x7f050005;
        public static final int energy_margin_left = 0x7f050006;
        public static final int energy_margin_top = 0x7f050007;
        public static final int error_icon_margin_right = 0x7f050008;
        public static final int footer_button_first_left_margin = 0x7f05000b;
        public static final int footer_button_height = 0x7f05000c;
        public static final int footer_button_left_right_margin = 0x7f05000d;
        public static final int footer_button_linear_layout_margin = 0x7f05000e;
        public static final int footer_button_spacing = 0x7f05000f;
        public static final int footer_button_width = 0x7f050010;
        public static final int footer_height = 0x7f050011;
        public static final int gauge_calibration_height = 0x7f050012;
        public static final int gauge_height = 0x7f050013;
        public static final int gauge_inner_zone = 0x7f050014;
        public static final int gauge_margin_bottom = 0x7f050015;
        public static final int gauge_margin_left = 0x7f050016;
        public static final int gauge_margin_top = 0x7f050017;
        public static final int gauge_width = 0x7f050018;
        public static final int graduation_major = 0x7f050019;
        public static final int graduation_minor = 0x7f05001a;
        public static final int half_padding = 0x7f05001b;
        public static final int header_height = 0x7f05001c;
        public static final int header_text_size = 0x7f05001d;
        public static final int icon_header_size = 0x7f05001e;
        public static final int operator_icon_margin_left = 0x7f050029;
        public static final int operator_icon_margin_right = 0x7f05002a;
        public static final int popup_corner_radius = 0x7f050032;
        public static final int popup_height = 0x7f050033;
        public static final int popup_width = 0x7f050034;
        public static final int slider_height = 0x7f050035;
        public static final int slider_width = 0x7f050036;
        public static final int standard_padding = 0x7f05003a;

        private dimen() {
        }
    }

    public static final class drawable {
        public static final int asr_accepta = 0x7f060005;
        public static final int asr_accepta_bt = 0x7f060006;
        public static final int asr_accepta_headset = 0x7f060007;
        public static final int asr_acceptb = 0x7f060008;
        public static final int asr_detecta = 0x7f060009;
        public static final int asr_detecta_bt = 0x7f06000a;
        public static final int asr_detecta_headset = 0x7f06000b;
        public static final int asr_detectb = 0x7f06000c;
        public static final int asr_error = 0x7f06000d;
        public static final int asr_error_bt = 0x7f06000e;
        public static final int asr_error_headset = 0x7f06000f;
        public static final int asr_off = 0x7f060010;
        public static final int asr_off_bt = 0x7f060011;
        public static final int asr_off_headset = 0x7f060012;
        public static final int asr_on = 0x7f060013;
        public static final int asr_on_bt = 0x7f060014;
        public static final int asr_on_bt_low = 0x7f060015;
        public static final int asr_on_headset = 0x7f060016;
        public static final int asr_rejecta = 0x7f060017;
        public static final int asr_rejecta_bt = 0x7f060018;
        public static final int asr_rejecta_headset = 0x7f060019;
        public static final int asr_rejectb = 0x7f06001a;
        public static final int bluetooth_base = 0x7f06001b;
        public static final int bluetooth_base_low = 0x7f06001c;
        public static final int bluetooth_error = 0x7f06001d;
        public static final int bluetooth_error_low = 0x7f06001e;
        public static final int bluetooth_high = 0x7f06001f;
        public static final int bluetooth_high_low = 0x7f060020;
        public static final int bluetooth_low = 0x7f060021;
        public static final int bluetooth_low_low = 0x7f060022;
        public static final int bluetooth_medium = 0x7f060023;
        public static final int bluetooth_medium_low = 0x7f060024;
        public static final int bluetooth_mute = 0x7f060025;
        public static final int bluetooth_mute_low = 0x7f060026;
        public static final int bluetooth_pause = 0x7f060027;
        public static final int bluetooth_pause_low = 0x7f060028;
        public static final int bluetooth_speech = 0x7f060029;
        public static final int bluetooth_speech_low = 0x7f06002a;
        public static final int btn_holo = 0x7f06002b;
        public static final int closewhite = 0x7f060030;
        public static final int dialog_full_holo_dark = 0x7f06003e;
        public static final int dialog_full_holo_light = 0x7f06003f;
        public static final int energy_back = 0x7f060042;
        public static final int energy_front = 0x7f060043;
        public static final int errorvoice = 0x7f060044;
        public static final int external_base = 0x7f060045;
        public static final int external_error = 0x7f060046;
        public static final int external_high = 0x7f060047;
        public static final int external_low = 0x7f060048;
        public static final int external_medium = 0x7f060049;
        public static final int external_mute = 0x7f06004a;
        public static final int external_pause = 0x7f06004b;
        public static final int external_speech = 0x7f06004c;
        public static final int fast_speech_small_icon = 0x7f06004f;
        public static final int headset_bluetooth = 0x7f060050;
        public static final int headset_wired = 0x7f060051;
        public static final int help_about_icon = 0x7f060052;
        public static final int ic_info = 0x7f060053;
        public static final int ic_launcher = 0x7f060054;
        public static final int ic_launcher_ko;
        public static final int ic_launcher_warn;
        public static final int infobox2_button_bg = 0x7f06005a;
        public static final int infobox_bkg = 0x7f06005b;
        public static final int infobox_header = 0x7f06005c;
        public static final int internal_base = 0x7f06005d;
        public static final int internal_error = 0x7f06005e;
        public static final int internal_high = 0x7f06005f;
        public static final int internal_low = 0x7f060060;
        public static final int internal_medium = 0x7f060061;
        public static final int internal_mute = 0x7f060062;
        public static final int internal_pause = 0x7f060063;
        public static final int internal_speech = 0x7f060064;
        public static final int launcher_icon = 0x7f060065;
        public static final int micro = 0x7f06006a;
        public static final int microphone_icon = 0x7f06006b;
        public static final int mobile_nfc_logo_icon = 0x7f06006c;
        public static final int operator_icon = 0x7f060079;
        public static final int pin_dialog_bg = 0x7f06007a;
        public static final int pin_dialog_button = 0x7f06007b;
        public static final int rounded_dialog_info_bg = 0x7f06007e;
        public static final int rounded_rectangle = 0x7f06007f;
        public static final int serial_scanner_1_0 = 0x7f060081;
        public static final int serial_scanner_1_1 = 0x7f060082;
        public static final int serial_scanner_1_2 = 0x7f060083;
        public static final int serial_scanner_1_3 = 0x7f060084;
        public static final int serial_scanner_1_4 = 0x7f060085;
        public static final int serial_scanner_1_5 = 0x7f060086;
        public static final int serial_scanner_1_6 = 0x7f060087;
        public static final int serial_scanner_1_7 = 0x7f060088;
        public static final int serial_scanner_1_8 = 0x7f060089;
        public static final int serial_scanner_1_9 = 0x7f06008a;
        public static final int serial_scanner_2 = 0x7f06008b;
        public static final int serial_scanner_connected = 0x7f06008c;
        public static final int serial_scanner_waiting_0 = 0x7f06008d;
        public static final int serial_scanner_waiting_1 = 0x7f06008e;
        public static final int share_via_barcode = 0x7f06008f;
        public static final int slow_speech_small_icon = 0x7f060090;
        public static final int speech_fast_icon = 0x7f060091;
        public static final int speech_slow_icon = 0x7f060092;
        public static final int toolbar_battery = 0x7f060095;
        public static final int toolbar_ethernet = 0x7f060096;
        public static final int toolbar_wifi = 0x7f060097;
        public static final int volume_box = 0x7f06009a;
        public static final int volume_down_icon = 0x7f06009b;
        public static final int volume_down_small_icon = 0x7f06009c;
        public static final int volume_line = 0x7f06009d;
        public static final int volume_up_icon = 0x7f06009e;
        public static final int volume_up_small_icon = 0x7f06009f;

        static {
            ic_launcher_ko = 0x7f060056;
            ic_launcher_warn = 0x7f060059;
        }

        private drawable() {
        }
    }

    public static final class id {
        public static final int app_picker_list_item_icon = 0x7f070007;
        public static final int app_picker_list_item_label = 0x7f070008;
        public static final int barcode_image_view = 0x7f070009;
        public static final int body = 0x7f07000a;
        public static final int bookmark_title = 0x7f07000b;
        public static final int bookmark_url = 0x7f07000c;
        public static final int buttons = 0x7f07001b;
        public static final int calibration_gauge = 0x7f07001c;
        public static final int capture_view = 0x7f07001f;
        public static final int close_icon = 0x7f070023;
        public static final int code128 = 0x7f070024;
        public static final int connectionTypeLabel = 0x7f07002b;
        public static final int connectionTypeValue = 0x7f07002c;
        public static final int contents_supplement_text_view = 0x7f07002d;
        public static final int contents_text_view = 0x7f07002e;
        public static final int decode = 0x7f07002f;
        public static final int decode_failed = 0x7f070030;
        public static final int decode_succeeded = 0x7f070031;
        public static final int energy_back = 0x7f070038;
        public static final int energy_front = 0x7f070039;
        public static final int error_icon = 0x7f07003e;
        public static final int error_message_view = 0x7f07003f;
        public static final int format_text_view = 0x7f070041;
        public static final int gaugeVolume = 0x7f070042;
        public static final int gaugeVolumeControl = 0x7f070043;
        public static final int graduation = 0x7f070044;
        public static final int help_contents = 0x7f070048;
        public static final int history_detail = 0x7f07004a;
        public static final int history_title = 0x7f07004b;
        public static final int image = 0x7f07004c;
        public static final int image_view = 0x7f07004e;
        public static final int infoDialogRoot = 0x7f07004f;
        public static final int infoImageView = 0x7f070050;
        public static final int ipLabel = 0x7f070052;
        public static final int ipValue = 0x7f070053;
        public static final int languageValue = 0x7f070054;
        public static final int launch_product_query = 0x7f070055;
        public static final int menu_encode = 0x7f07005c;
        public static final int menu_help = 0x7f07005d;
        public static final int menu_history = 0x7f07005e;
        public static final int menu_history_clear_text = 0x7f07005f;
        public static final int menu_history_send = 0x7f070060;
        public static final int menu_settings = 0x7f070061;
        public static final int menu_share = 0x7f070062;
        public static final int meta_text_view = 0x7f070065;
        public static final int meta_text_view_label = 0x7f070066;
        public static final int microphone_button = 0x7f070067;
        public static final int operator_icon = 0x7f07006b;
        public static final int page_number_view = 0x7f07006c;
        public static final int popupTitle = 0x7f070070;
        public static final int preview_view = 0x7f070072;
        public static final int query_button = 0x7f070076;
        public static final int query_text_view = 0x7f070077;
        public static final int quit = 0x7f070078;
        public static final int restart_preview = 0x7f07007c;
        public static final int result_button_view = 0x7f07007d;
        public static final int result_list_view = 0x7f07007e;
        public static final int result_view = 0x7f07007f;
        public static final int return_scan_result = 0x7f070081;
        public static final int root_engine_view = 0x7f070082;
        public static final int share_app_button = 0x7f070086;
        public static final int share_bookmark_button = 0x7f070087;
        public static final int share_clipboard_button = 0x7f070088;
        public static final int share_contact_button = 0x7f070089;
        public static final int share_text_view = 0x7f07008a;
        public static final int snippet_view = 0x7f07008d;
        public static final int speechRateControl = 0x7f07008e;
        public static final int speechRateControlLabel = 0x7f07008f;
        public static final int speech_fast_button = 0x7f070090;
        public static final int speech_gauge = 0x7f070091;
        public static final int speech_message = 0x7f070092;
        public static final int speech_slow_button = 0x7f070093;
        public static final int status_view = 0x7f070095;
        public static final int time_text_view = 0x7f07009d;
        public static final int title = 0x7f07009e;
        public static final int toast_nfc_blocked_layout = 0x7f0700a0;
        public static final int type_text_view = 0x7f0700a4;
        public static final int viewfinder_view = 0x7f0700a9;
        public static final int volumeControlLabel = 0x7f0700aa;
        public static final int volumeLabel = 0x7f0700ab;
        public static final int volume_down_button = 0x7f0700ac;
        public static final int volume_gauge = 0x7f0700ad;
        public static final int volume_up_button = 0x7f0700ae;
        public static final int wifiSSIDLabel = 0x7f0700b3;
        public static final int wifiSSIDValue = 0x7f0700b4;

        private id() {
        }
    }

    public static final class integer {
        public static final int minToolBarHeight = 0x7f080000;
        public static final int textToolBar = 0x7f080001;

        private integer() {
        }
    }

    public static final class layout {
        public static final int app_picker_list_item = 0x7f090001;
        public static final int bookmark_picker_list_item = 0x7f090003;
        public static final int capture = 0x7f090004;
        public static final int encode = 0x7f090009;
        public static final int help = 0x7f09000f;
        public static final int help_message_box = 0x7f090010;
        public static final int history_list_item = 0x7f090011;
        public static final int info_dialog = 0x7f090012;
        public static final int network_info = 0x7f090017;
        public static final int search_book_contents = 0x7f090019;
        public static final int search_book_contents_header = 0x7f09001a;
        public static final int search_book_contents_list_item = 0x7f09001b;
        public static final int serial_scanner_pairing = 0x7f09001c;
        public static final int share = 0x7f09001e;
        public static final int toast_nfc_blocked = 0x7f090020;
        public static final int voice_info = 0x7f090021;
        public static final int voice_info2 = 0x7f090022;

        private layout() {
        }
    }

    public static final class menu {
        public static final int capture = 0x7f0a0000;
        public static final int encode = 0x7f0a0001;
        public static final int history = 0x7f0a0002;

        private menu() {
        }
    }

    public static final class raw {
        public static final int beep = 0x7f0b0000;
        public static final int rfid_read_1 = 0x7f0b0001;
        public static final int rfid_read_2 = 0x7f0b0002;

        private raw() {
        }
    }

    public static final class string {
        public static final int android_account_type = 0x7f0c0005;
        public static final int app_name = 0x7f0c0006;
        public static final int app_picker_name = 0x7f0c0008;
        public static final int authLabel = 0x7f0c000a;
        public static final int barcode_reader = 0x7f0c000b;
        public static final int barcode_reader_app = 0x7f0c000c;
        public static final int bookmark_picker_name = 0x7f0c000d;
        public static final int button_add_calendar = 0x7f0c000e;
        public static final int button_add_contact = 0x7f0c000f;
        public static final int button_book_search = 0x7f0c0010;
        public static final int button_cancel = 0x7f0c0011;
        public static final int button_custom_product_search = 0x7f0c0012;
        public static final int button_dial = 0x7f0c0013;
        public static final int button_email = 0x7f0c0014;
        public static final int button_get_directions = 0x7f0c0015;
        public static final int button_mms = 0x7f0c0016;
        public static final int button_ok = 0x7f0c0017;
        public static final int button_open_browser = 0x7f0c0018;
        public static final int button_product_search = 0x7f0c0019;
        public static final int button_search_book_contents = 0x7f0c001a;
        public static final int button_share_app = 0x7f0c001b;
        public static final int button_share_bookmark = 0x7f0c001c;
        public static final int button_share_by_email = 0x7f0c001d;
        public static final int button_share_by_sms = 0x7f0c001e;
        public static final int button_share_clipboard = 0x7f0c001f;
        public static final int button_share_contact = 0x7f0c0020;
        public static final int button_show_map = 0x7f0c0021;
        public static final int button_sms = 0x7f0c0022;
        public static final int button_web_search = 0x7f0c0023;
        public static final int button_wifi = 0x7f0c0024;
        public static final int connection_type = 0x7f0c0030;
        public static final int contents_contact = 0x7f0c0031;
        public static final int contents_email = 0x7f0c0032;
        public static final int contents_location = 0x7f0c0033;
        public static final int contents_phone = 0x7f0c0034;
        public static final int contents_sms = 0x7f0c0035;
        public static final int contents_text = 0x7f0c0036;
        public static final int default_account_admin_domain = 0x7f0c0038;
        public static final int default_enterprise_admin_domain = 0x7f0c0039;
        public static final int default_ip = 0x7f0c003a;
        public static final int default_ssid = 0x7f0c003b;
        public static final int helpIconCD = 0x7f0c0054;
        public static final int history_clear_one_history_text = 0x7f0c0055;
        public static final int history_clear_text = 0x7f0c0056;
        public static final int history_email_title = 0x7f0c0057;
        public static final int history_empty = 0x7f0c0058;
        public static final int history_empty_detail = 0x7f0c0059;
        public static final int history_send = 0x7f0c005a;
        public static final int history_title = 0x7f0c005b;
        public static final int ip = 0x7f0c005d;
        public static final int language = 0x7f0c005e;
        public static final int menu_encode_mecard = 0x7f0c006c;
        public static final int menu_encode_vcard = 0x7f0c006d;
        public static final int menu_help = 0x7f0c006e;
        public static final int menu_history = 0x7f0c006f;
        public static final int menu_settings = 0x7f0c0070;
        public static final int menu_share = 0x7f0c0071;
        public static final int msg_camera_framework_bug = 0x7f0c0073;
        public static final int msg_default_format = 0x7f0c0074;
        public static final int msg_default_meta = 0x7f0c0075;
        public static final int msg_default_mms_subject = 0x7f0c0076;
        public static final int msg_default_status = 0x7f0c0077;
        public static final int msg_default_time = 0x7f0c0078;
        public static final int msg_default_type = 0x7f0c0079;
        public static final int msg_encode_contents_failed = 0x7f0c007a;
        public static final int msg_error = 0x7f0c007b;
        public static final int msg_google_books = 0x7f0c007c;
        public static final int msg_google_product = 0x7f0c007d;
        public static final int msg_intent_failed = 0x7f0c007e;
        public static final int msg_invalid_value = 0x7f0c007f;
        public static final int msg_redirect = 0x7f0c0080;
        public static final int msg_sbc_book_not_searchable = 0x7f0c0081;
        public static final int msg_sbc_failed = 0x7f0c0082;
        public static final int msg_sbc_no_page_returned = 0x7f0c0083;
        public static final int msg_sbc_page = 0x7f0c0084;
        public static final int msg_sbc_results = 0x7f0c0085;
        public static final int msg_sbc_searching_book = 0x7f0c0086;
        public static final int msg_sbc_snippet_unavailable = 0x7f0c0087;
        public static final int msg_share_explanation = 0x7f0c0088;
        public static final int msg_share_text = 0x7f0c0089;
        public static final int msg_sure = 0x7f0c008a;
        public static final int msg_unmount_usb = 0x7f0c008b;
        public static final int nfc_logo = 0x7f0c008e;
        public static final int nfc_tag_blocked = 0x7f0c008f;
        public static final int preferences_actions_title = 0x7f0c009d;
        public static final int preferences_auto_focus_title = 0x7f0c009e;
        public static final int preferences_auto_open_web_title = 0x7f0c009f;
        public static final int preferences_bulk_mode_summary = 0x7f0c00a0;
        public static final int preferences_bulk_mode_title = 0x7f0c00a1;
        public static final int preferences_copy_to_clipboard_title = 0x7f0c00a2;
        public static final int preferences_custom_product_search_summary = 0x7f0c00a3;
        public static final int preferences_custom_product_search_title = 0x7f0c00a4;
        public static final int preferences_decode_1D_industrial_title = 0x7f0c00a5;
        public static final int preferences_decode_1D_product_title = 0x7f0c00a6;
        public static final int preferences_decode_Aztec_title = 0x7f0c00a7;
        public static final int preferences_decode_Data_Matrix_title = 0x7f0c00a8;
        public static final int preferences_decode_PDF417_title = 0x7f0c00a9;
        public static final int preferences_decode_QR_title = 0x7f0c00aa;
        public static final int preferences_device_bug_workarounds_title = 0x7f0c00ab;
        public static final int preferences_disable_barcode_scene_mode_title = 0x7f0c00ac;
        public static final int preferences_disable_continuous_focus_summary = 0x7f0c00ad;
        public static final int preferences_disable_continuous_focus_title = 0x7f0c00ae;
        public static final int preferences_disable_exposure_title = 0x7f0c00af;
        public static final int preferences_disable_metering_title = 0x7f0c00b0;
        public static final int preferences_front_light_auto = 0x7f0c00b1;
        public static final int preferences_front_light_off = 0x7f0c00b2;
        public static final int preferences_front_light_on = 0x7f0c00b3;
        public static final int preferences_front_light_summary = 0x7f0c00b4;
        public static final int preferences_front_light_title = 0x7f0c00b5;
        public static final int preferences_general_title = 0x7f0c00b6;
        public static final int preferences_invert_scan_summary = 0x7f0c00b7;
        public static final int preferences_invert_scan_title = 0x7f0c00b8;
        public static final int preferences_name = 0x7f0c00b9;
        public static final int preferences_orientation_title = 0x7f0c00ba;
        public static final int preferences_play_beep_title = 0x7f0c00bb;
        public static final int preferences_remember_duplicates_summary = 0x7f0c00bc;
        public static final int preferences_remember_duplicates_title = 0x7f0c00bd;
        public static final int preferences_result_title = 0x7f0c00be;
        public static final int preferences_scanning_title = 0x7f0c00bf;
        public static final int preferences_search_country = 0x7f0c00c0;
        public static final int preferences_supplemental_summary = 0x7f0c00c1;
        public static final int preferences_supplemental_title = 0x7f0c00c2;
        public static final int preferences_vibrate_title = 0x7f0c00c3;
        public static final int result_address_book = 0x7f0c00c9;
        public static final int result_calendar = 0x7f0c00ca;
        public static final int result_email_address = 0x7f0c00cb;
        public static final int result_geo = 0x7f0c00cc;
        public static final int result_isbn = 0x7f0c00cd;
        public static final int result_product = 0x7f0c00ce;
        public static final int result_sms = 0x7f0c00cf;
        public static final int result_tel = 0x7f0c00d0;
        public static final int result_text = 0x7f0c00d1;
        public static final int result_uri = 0x7f0c00d2;
        public static final int result_wifi = 0x7f0c00d3;
        public static final int sbc_name = 0x7f0c00d4;
        public static final int speech_rate_control = 0x7f0c00db;
        public static final int title = 0x7f0c00e1;
        public static final int voice_profile = 0x7f0c00ea;
        public static final int voice_volume = 0x7f0c00eb;
        public static final int voice_volume_control = 0x7f0c00ec;
        public static final int wifi = 0x7f0c00ee;
        public static final int wifi_changing_network = 0x7f0c00ef;
        public static final int wifi_ssid = 0x7f0c00f0;

        private string() {
        }
    }

    public static final class style {
        public static final int CaptureTheme = 0x7f0d0000;
        public static final int Dialog = 0x7f0d0001;
        public static final int ResultButton = 0x7f0d0002;
        public static final int RoundedInfoDialog = 0x7f0d0003;
        public static final int ShareButton = 0x7f0d0004;
        public static final int Theme_Blank = 0x7f0d0005;
        public static final int VoiceInfoDialog = 0x7f0d0006;

        private style() {
        }
    }

    public static final class styleable {
        public static final int[] MclSpeechGauge = new int[]{2130903040, 2130903041, 2130903042, 2130903043, 2130903044, 2130903045, 2130903046, 2130903047, 2130903048};
        public static final int MclSpeechGauge_absolute_step = 0x00000000;
        public static final int MclSpeechGauge_gauge_background = 0x00000001;
        public static final int MclSpeechGauge_gauge_border = 0x00000002;
        public static final int MclSpeechGauge_gauge_color = 0x00000003;
        public static final int MclSpeechGauge_icon_max = 0x00000004;
        public static final int MclSpeechGauge_icon_min = 0x00000005;
        public static final int MclSpeechGauge_max_value = 0x00000006;
        public static final int MclSpeechGauge_min_value = 0x00000007;
        public static final int MclSpeechGauge_step = 0x00000008;

        private styleable() {
        }
    }

    public static final class xml {
        public static final int authenticator = 0x7f0f0000;
        public static final int preferences = 0x7f0f0002;

        private xml() {
        }
    }
}

package se.zenvalia.app;

public final class R {
  private R() {}

  public static final class color {
    public static int black = 0x7f020002;

    public static int purple_200 = 0x7f020007;

    public static int purple_500 = 0x7f020008;

    public static int purple_700 = 0x7f020009;

    public static int teal_200 = 0x7f02000a;

    public static int teal_700 = 0x7f02000b;

    public static int white = 0x7f02000e;

    private color() {}
  }

  public static final class drawable {
    public static int ic_bb_arrow_back = 0x7f040017;

    public static int ic_camera = 0x7f040007;

    public static int ic_check = 0x7f040008;

    public static int ic_image = 0x7f040009;

    public static int ic_keyboard = 0x7f04000a;

    public static int ic_launcher_background = 0x7f04000b;

    public static int ic_mic = 0x7f04000c;

    public static int ic_nav_favorite = 0x7f04000d;

    public static int ic_nav_history = 0x7f04000e;

    public static int ic_nav_home = 0x7f04000f;

    public static int ic_nav_person = 0x7f040010;

    public static int ic_topic_computer = 0x7f040011;

    public static int ic_topic_phone = 0x7f040012;

    public static int ic_topic_tv = 0x7f040013;

    public static int ic_topic_wifi = 0x7f040014;

    public static int icon_camera = 0x7f040015;

    public static int icon_phone = 0x7f040016;

    public static int senior_helper = 0x7f040024;

    private drawable() {}
  }

  public static final class mipmap {
    public static int ic_launcher = 0x7f080000;

    public static int ic_launcher_foreground = 0x7f080001;

    public static int ic_launcher_round = 0x7f080002;

    private mipmap() {}
  }

  public static final class string {
    public static int app_name = 0x7f090003;

    public static int back = 0x7f090004;

    public static int camera_action_button = 0x7f09000c;

    public static int coming_soon = 0x7f09000f;

    public static int favorite_add = 0x7f090013;

    public static int favorite_add_description = 0x7f090014;

    public static int favorite_label = 0x7f090015;

    public static int favorite_saved = 0x7f090016;

    public static int favorite_saved_description = 0x7f090017;

    public static int favorites_empty = 0x7f090018;

    public static int favorites_empty_hint = 0x7f090019;

    public static int favorites_subtitle = 0x7f09001a;

    public static int feature_phone_help_description = 0x7f09001b;

    public static int feature_phone_help_title = 0x7f09001c;

    public static int feature_show_me_description = 0x7f09001d;

    public static int feature_show_me_title = 0x7f09001e;

    public static int guide_back_to_answer = 0x7f09001f;

    public static int guide_done = 0x7f090020;

    public static int guide_done_next = 0x7f090021;

    public static int guide_exit = 0x7f090022;

    public static int guide_finished_text = 0x7f090023;

    public static int guide_finished_title = 0x7f090024;

    public static int guide_not_like_this = 0x7f090025;

    public static int guide_part_of = 0x7f090026;

    public static int guide_read_aloud = 0x7f090027;

    public static int guide_read_aloud_description = 0x7f090028;

    public static int guide_read_aloud_stop = 0x7f090029;

    public static int guide_read_aloud_stop_label = 0x7f09002a;

    public static int guide_show_me_hint = 0x7f09002b;

    public static int guide_start = 0x7f09002c;

    public static int guide_step_of = 0x7f09002d;

    public static int history_cancel = 0x7f09002e;

    public static int history_clear = 0x7f09002f;

    public static int history_clear_all = 0x7f090000;

    public static int history_clear_confirm = 0x7f090030;

    public static int history_clear_confirm_button = 0x7f090031;

    public static int history_clear_confirm_keep_favorites = 0x7f090032;

    public static int history_delete = 0x7f090033;

    public static int history_delete_confirm = 0x7f090034;

    public static int history_empty = 0x7f090035;

    public static int history_empty_hint = 0x7f090036;

    public static int history_image_description = 0x7f090037;

    public static int history_subtitle = 0x7f090038;

    public static int home_settings_cd = 0x7f090001;

    public static int home_subtitle = 0x7f090039;

    public static int home_tagline = 0x7f09003a;

    public static int nav_favorites = 0x7f09007f;

    public static int nav_history = 0x7f090080;

    public static int nav_home = 0x7f090081;

    public static int nav_profile = 0x7f090082;

    public static int open_settings_accessibility = 0x7f090085;

    public static int open_settings_accessibility_description = 0x7f090086;

    public static int open_settings_bluetooth = 0x7f090087;

    public static int open_settings_bluetooth_description = 0x7f090088;

    public static int open_settings_display = 0x7f090089;

    public static int open_settings_display_description = 0x7f09008a;

    public static int open_settings_failed = 0x7f09008b;

    public static int open_settings_notifications = 0x7f09008c;

    public static int open_settings_notifications_description = 0x7f09008d;

    public static int open_settings_sound = 0x7f09008e;

    public static int open_settings_sound_description = 0x7f09008f;

    public static int open_settings_wifi = 0x7f090090;

    public static int open_settings_wifi_description = 0x7f090091;

    public static int out_of_scope_ask = 0x7f090092;

    public static int out_of_scope_body = 0x7f090002;

    public static int out_of_scope_text = 0x7f090093;

    public static int out_of_scope_title = 0x7f090094;

    public static int phone_help_answer_follow_up_label = 0x7f090095;

    public static int phone_help_answer_glad = 0x7f090096;

    public static int phone_help_answer_hint = 0x7f090097;

    public static int phone_help_answer_how_to = 0x7f090098;

    public static int phone_help_answer_how_to_description = 0x7f090099;

    public static int phone_help_answer_how_to_hide = 0x7f09009a;

    public static int phone_help_answer_how_to_yourself = 0x7f09009b;

    public static int phone_help_answer_how_to_yourself_description = 0x7f09009c;

    public static int phone_help_answer_image_label = 0x7f09009d;

    public static int phone_help_answer_more_help = 0x7f09009e;

    public static int phone_help_answer_question_label = 0x7f09009f;

    public static int phone_help_answer_show_me = 0x7f0900a0;

    public static int phone_help_answer_step_label = 0x7f0900a1;

    public static int phone_help_answer_worked = 0x7f0900a2;

    public static int phone_help_answer_write_product_name = 0x7f0900a3;

    public static int phone_help_continue_field_description = 0x7f0900a4;

    public static int phone_help_continue_placeholder = 0x7f0900a5;

    public static int phone_help_continue_send = 0x7f0900a6;

    public static int phone_help_continue_title = 0x7f0900a7;

    public static int phone_help_daily_limit_home = 0x7f0900a8;

    public static int phone_help_daily_limit_message = 0x7f0900a9;

    public static int phone_help_daily_limit_title = 0x7f0900aa;

    public static int phone_help_error_message = 0x7f0900ab;

    public static int phone_help_error_retry = 0x7f0900ac;

    public static int phone_help_error_title = 0x7f0900ad;

    public static int phone_help_example = 0x7f0900ae;

    public static int phone_help_follow_up_not_found = 0x7f0900af;

    public static int phone_help_follow_up_not_working = 0x7f0900b0;

    public static int phone_help_follow_up_or = 0x7f0900b1;

    public static int phone_help_follow_up_other = 0x7f0900b2;

    public static int phone_help_follow_up_other_request = 0x7f0900b3;

    public static int phone_help_follow_up_speak = 0x7f0900b4;

    public static int phone_help_follow_up_title = 0x7f0900b5;

    public static int phone_help_follow_up_write = 0x7f0900b6;

    public static int phone_help_follow_up_write_placeholder = 0x7f0900b7;

    public static int phone_help_follow_up_wrong = 0x7f0900b8;

    public static int phone_help_follow_up_wrong_request = 0x7f0900b9;

    public static int phone_help_loading = 0x7f0900ba;

    public static int phone_help_loading_title = 0x7f0900bb;

    public static int phone_help_question = 0x7f0900bc;

    public static int phone_help_show_me_failed = 0x7f0900bd;

    public static int phone_help_show_me_intro = 0x7f0900be;

    public static int phone_help_show_me_no_camera = 0x7f0900bf;

    public static int phone_help_show_me_other = 0x7f0900c0;

    public static int phone_help_show_me_pick = 0x7f0900c1;

    public static int phone_help_show_me_preparing = 0x7f0900c2;

    public static int phone_help_show_me_preview_description = 0x7f0900c3;

    public static int phone_help_show_me_preview_title = 0x7f0900c4;

    public static int phone_help_show_me_privacy = 0x7f0900c5;

    public static int phone_help_show_me_take = 0x7f0900c6;

    public static int phone_help_show_me_title = 0x7f0900c7;

    public static int phone_help_show_me_use = 0x7f0900c8;

    public static int phone_help_source_manual = 0x7f0900c9;

    public static int phone_help_source_manufacturer = 0x7f0900ca;

    public static int phone_help_source_web = 0x7f0900cb;

    public static int phone_help_speak = 0x7f0900cc;

    public static int phone_help_speak_confirm = 0x7f0900cd;

    public static int phone_help_speak_failed = 0x7f0900ce;

    public static int phone_help_speak_heard = 0x7f0900cf;

    public static int phone_help_speak_listening = 0x7f0900d0;

    public static int phone_help_speak_listening_hint = 0x7f0900d1;

    public static int phone_help_speak_no_speech = 0x7f0900d2;

    public static int phone_help_speak_open_settings = 0x7f0900d3;

    public static int phone_help_speak_permission_denied = 0x7f0900d4;

    public static int phone_help_speak_permission_settings_hint = 0x7f0900d5;

    public static int phone_help_speak_retry = 0x7f0900d6;

    public static int phone_help_speak_title = 0x7f0900d7;

    public static int phone_help_speak_unavailable = 0x7f0900d8;

    public static int phone_help_speak_write_instead = 0x7f0900d9;

    public static int phone_help_title = 0x7f0900da;

    public static int phone_help_too_fast_message = 0x7f0900db;

    public static int phone_help_too_fast_title = 0x7f0900dc;

    public static int phone_help_topic_computer = 0x7f0900dd;

    public static int phone_help_topic_phone = 0x7f0900de;

    public static int phone_help_topic_tv = 0x7f0900df;

    public static int phone_help_topic_wifi = 0x7f0900e0;

    public static int phone_help_topics = 0x7f0900e1;

    public static int phone_help_where_is_name = 0x7f0900e2;

    public static int phone_help_where_is_name_hide = 0x7f0900e3;

    public static int phone_help_where_is_name_text = 0x7f0900e4;

    public static int phone_help_where_is_name_tip_1 = 0x7f090005;

    public static int phone_help_where_is_name_tip_2 = 0x7f090006;

    public static int phone_help_where_is_name_tip_3 = 0x7f090007;

    public static int phone_help_write = 0x7f0900e5;

    public static int phone_help_write_hint = 0x7f0900e6;

    public static int phone_help_write_label = 0x7f0900e7;

    public static int phone_help_write_placeholder = 0x7f0900e8;

    public static int phone_help_write_product_name_placeholder = 0x7f0900e9;

    public static int phone_help_write_product_name_title = 0x7f0900ea;

    public static int phone_help_write_submit = 0x7f0900eb;

    public static int phone_help_write_title = 0x7f0900ec;

    public static int privacy_backup = 0x7f0900ed;

    public static int privacy_device = 0x7f0900ee;

    public static int privacy_images = 0x7f0900ef;

    public static int privacy_local = 0x7f0900f0;

    public static int privacy_questions = 0x7f0900f1;

    public static int privacy_secrets = 0x7f0900f2;

    public static int privacy_server = 0x7f0900f3;

    public static int privacy_speech = 0x7f0900f4;

    public static int privacy_subtitle = 0x7f0900f5;

    public static int privacy_title = 0x7f0900f6;

    public static int profile_about_text = 0x7f0900f7;

    public static int profile_about_title = 0x7f0900f8;

    public static int profile_about_version = 0x7f0900f9;

    public static int profile_delete_all = 0x7f0900fa;

    public static int profile_delete_all_confirm = 0x7f0900fb;

    public static int profile_delete_all_confirm_button = 0x7f0900fc;

    public static int profile_delete_all_done = 0x7f0900fd;

    public static int profile_history_title = 0x7f0900fe;

    public static int profile_phone_android = 0x7f0900ff;

    public static int profile_phone_info = 0x7f090100;

    public static int profile_phone_model = 0x7f090101;

    public static int profile_phone_title = 0x7f090102;

    public static int profile_phone_unknown = 0x7f090103;

    public static int profile_privacy_open = 0x7f090104;

    public static int profile_privacy_title = 0x7f090105;

    public static int profile_subtitle = 0x7f090106;

    public static int settings = 0x7f09010a;

    public static int settings_text_size = 0x7f09010b;

    public static int settings_text_size_hint = 0x7f09010c;

    public static int show_me_describe_default_question = 0x7f09010d;

    public static int show_me_describe_intro = 0x7f09010e;

    public static int show_me_describe_skip = 0x7f09010f;

    public static int show_me_describe_speak = 0x7f090110;

    public static int show_me_describe_title = 0x7f090111;

    public static int show_me_describe_write = 0x7f090112;

    public static int show_me_describe_write_placeholder = 0x7f090113;

    public static int show_me_screen_title = 0x7f090114;

    public static int text_size_extra_large = 0x7f09011d;

    public static int text_size_large = 0x7f09011e;

    public static int text_size_normal = 0x7f09011f;

    private string() {}
  }

  public static final class style {
    public static int Theme_Zenvalia = 0x7f0a0009;

    private style() {}
  }

  public static final class xml {
    public static int backup_rules = 0x7f0c0000;

    public static int data_extraction_rules = 0x7f0c0001;

    public static int file_paths = 0x7f0c0002;

    private xml() {}
  }
}

package com.example.panicbutton;

/** Application resources for the panic button app. */
public final class R {
  private R() {}

  public static final class color {
    public static int brand_on_surface = 0x7f060030;

    private color() {}
  }

  public static final class drawable {
    public static int ic_launcher_background = 0x7f0800a7;
    public static int ic_launcher_foreground = 0x7f0800a8;

    private drawable() {}
  }

  public static final class id {
    public static int widgetPanicButton = 0x7f0901d6;
    public static int widgetRoot = 0x7f0901d7;

    private id() {}
  }

  public static final class layout {
    public static int widget_panic_button = 0x7f0c006c;

    private layout() {}
  }

  public static final class mipmap {
    public static int ic_launcher = 0x7f0e0000;
    public static int ic_launcher_round = 0x7f0e0001;

    private mipmap() {}
  }

  public static final class string {
    public static int about_text = 0x7f10001b;
    public static int account_label = 0x7f10001c;
    public static int app_name = 0x7f10001e;
    public static int battery_optimizations_hint = 0x7f100020;
    public static int check_update = 0x7f100032;
    public static int choose_folder = 0x7f100033;
    public static int chunk_minutes = 0x7f100034;
    public static int connect_google_drive = 0x7f10004b;
    public static int current_version_prefix = 0x7f10004c;
    public static int disconnect_google_drive = 0x7f100050;
    public static int download_update = 0x7f100051;
    public static int drawer_updates = 0x7f100052;
    public static int folder_label = 0x7f100064;
    public static int folder_not_selected = 0x7f100065;
    public static int folder_picked = 0x7f100066;
    public static int folder_selected = 0x7f100067;
    public static int google_connect_error = 0x7f10006b;
    public static int google_connected_folder_created = 0x7f10006c;
    public static int google_connecting = 0x7f10006d;
    public static int google_disconnected = 0x7f10006e;
    public static int google_drive_connected = 0x7f10006f;
    public static int google_drive_not_connected = 0x7f100070;
    public static int google_email_not_found = 0x7f100071;
    public static int google_error_prefix = 0x7f100072;
    public static int instructions_text = 0x7f100077;
    public static int instructions_title = 0x7f100078;
    public static int menu_about = 0x7f1000d8;
    public static int menu_button = 0x7f1000d9;
    public static int menu_home = 0x7f1000da;
    public static int menu_instructions = 0x7f1000db;
    public static int menu_settings = 0x7f1000dc;
    public static int message_hint = 0x7f1000dd;
    public static int message_template = 0x7f1000de;
    public static int message_tip = 0x7f1000df;
    public static int open_program_page = 0x7f100122;
    public static int panic_activated = 0x7f100123;
    public static int panic_button = 0x7f100124;
    public static int permissions_all_granted = 0x7f10012a;
    public static int permissions_button = 0x7f10012b;
    public static int permissions_not_all_granted = 0x7f10012c;
    public static int phone_number = 0x7f10012d;
    public static int record_stopped = 0x7f100130;
    public static int save = 0x7f100131;
    public static int service_channel_name = 0x7f100138;
    public static int service_notification_text = 0x7f100139;
    public static int service_notification_title = 0x7f10013a;
    public static int status_permissions = 0x7f10013e;
    public static int status_saved = 0x7f10013f;
    public static int status_title = 0x7f100140;
    public static int status_waiting = 0x7f100141;
    public static int stop_button = 0x7f100142;
    public static int subtitle_main = 0x7f100143;
    public static int title_main = 0x7f100147;
    public static int update_available_prefix = 0x7f10014a;
    public static int update_check_failed = 0x7f10014b;
    public static int update_checking = 0x7f10014c;
    public static int update_dialog_message = 0x7f10014d;
    public static int update_dialog_title = 0x7f10014e;
    public static int update_later = 0x7f10014f;
    public static int update_not_found = 0x7f100150;
    public static int update_now = 0x7f100151;
    public static int video_test_button = 0x7f100159;
    public static int video_test_experimental = 0x7f10015a;
    public static int video_test_hint = 0x7f10015b;
    public static int video_test_open = 0x7f10015c;
    public static int video_test_recording = 0x7f10015d;
    public static int video_test_start = 0x7f10015e;
    public static int video_test_status_idle = 0x7f10015f;
    public static int video_test_status_recording = 0x7f100160;
    public static int video_test_status_uploading = 0x7f100161;
    public static int video_test_stop = 0x7f100162;
    public static int video_test_subtitle = 0x7f100163;
    public static int video_test_title = 0x7f100164;
    public static int video_test_uploading = 0x7f100165;
    public static int whats_new_prefix = 0x7f100166;

    private string() {}
  }

  public static final class style {
    public static int Theme_PanicButton = 0x7f110277;

    private style() {}
  }

  public static final class xml {
    public static int backup_rules = 0x7f130000;
    public static int data_extraction_rules = 0x7f130001;
    public static int file_paths = 0x7f130002;
    public static int panic_accessibility_service = 0x7f130003;
    public static int panic_button_widget_info = 0x7f130004;

    private xml() {}
  }
}

package ru.c17.tools_idmdm;

public final class R {
  private R() {}

  public static final class color {
    public static int black = 0x7f050002;

    public static int ic_launcher_background = 0x7f050005;

    public static int purple_200 = 0x7f050008;

    public static int purple_500 = 0x7f050009;

    public static int purple_700 = 0x7f05000a;

    public static int teal_200 = 0x7f05000b;

    public static int teal_700 = 0x7f05000c;

    public static int white = 0x7f05000f;

    private color() {}
  }

  public static final class drawable {
    public static int ic_launcher_background = 0x7f070007;

    public static int ic_launcher_foreground = 0x7f070008;

    public static int icon_notification = 0x7f070009;

    public static int img = 0x7f07000a;

    public static int logo = 0x7f07000b;

    public static int logo2 = 0x7f07000c;

    public static int mdm_icon = 0x7f07000d;

    private drawable() {}
  }

  public static final class mipmap {
    public static int ic_launcher = 0x7f0b0000;

    public static int ic_launcher_foreground = 0x7f0b0001;

    public static int ic_launcher_round = 0x7f0b0002;

    private mipmap() {}
  }

  public static final class string {
    public static int app_name = 0x7f0c0001;

    public static int approval_pending_message = 0x7f0c0002;

    public static int check_approval_status = 0x7f0c000a;

    public static int device_admin_required = 0x7f0c000f;

    public static int device_already_enrolled = 0x7f0c0010;

    public static int device_approval_required = 0x7f0c0011;

    public static int device_enrolled = 0x7f0c0012;

    public static int device_is_blocked = 0x7f0c0013;

    public static int empty_response_error = 0x7f0c0015;

    public static int enroll = 0x7f0c0016;

    public static int invalid_url = 0x7f0c0019;

    public static int network_failure = 0x7f0c0053;

    public static int server_error = 0x7f0c005a;

    private string() {}
  }

  public static final class style {
    public static int Theme_ToolsIDMDM = 0x7f0d0008;

    private style() {}
  }

  public static final class xml {
    public static int backup_rules = 0x7f0f0000;

    public static int data_extraction_rules = 0x7f0f0001;

    public static int device_admin_receiver = 0x7f0f0002;

    public static int file_paths = 0x7f0f0003;

    private xml() {}
  }
}

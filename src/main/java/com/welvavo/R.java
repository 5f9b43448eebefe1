package com.welvavo;

public final class R {
  private R() {}

  public static final class drawable {
    public static int ic_launcher_background = 2131165301;

    public static int ic_launcher_foreground = 2131165302;

    public static int ic_notification = 2131165307;

    public static int widget_action_button_background = 2131165341;

    public static int widget_action_button_background_default = 2131165342;

    public static int widget_action_button_background_light = 2131165343;

    public static int widget_action_button_background_tropical = 2131165344;

    public static int widget_alert_chip_alert = 2131165345;

    public static int widget_alert_chip_warning = 2131165346;

    public static int widget_card_background = 2131165347;

    public static int widget_card_background_default = 2131165348;

    public static int widget_card_background_light = 2131165349;

    public static int widget_card_background_tropical = 2131165350;

    public static int widget_circle_amber = 2131165351;

    public static int widget_circle_green = 2131165352;

    public static int widget_circle_neutral = 2131165353;

    public static int widget_circle_red = 2131165354;

    public static int widget_info_chip_background = 2131165355;

    public static int widget_info_chip_background_default = 2131165356;

    public static int widget_info_chip_background_light = 2131165357;

    public static int widget_info_chip_background_tropical = 2131165358;

    private drawable() {}
  }

  public static final class id {
    public static int widget_desaturation_bar = 2131230920;

    public static int widget_desaturation_title = 2131230921;

    public static int widget_desaturation_value = 2131230922;

    public static int widget_hydration_add = 2131230923;

    public static int widget_hydration_meta = 2131230924;

    public static int widget_hydration_pace = 2131230925;

    public static int widget_hydration_pace_row = 2131230926;

    public static int widget_hydration_percent = 2131230927;

    public static int widget_hydration_progress_ahead = 2131230928;

    public static int widget_hydration_progress_behind = 2131230929;

    public static int widget_hydration_progress_container = 2131230930;

    public static int widget_hydration_progress_on_track = 2131230931;

    public static int widget_hydration_progress_unknown = 2131230932;

    public static int widget_hydration_remove = 2131230933;

    public static int widget_hydration_title = 2131230934;

    public static int widget_hydration_value = 2131230935;

    public static int widget_marine_card = 2131230936;

    public static int widget_marine_meta = 2131230937;

    public static int widget_marine_title = 2131230938;

    public static int widget_marine_value = 2131230939;

    public static int widget_next_dive_alert = 2131230940;

    public static int widget_next_dive_card = 2131230941;

    public static int widget_next_dive_meta = 2131230942;

    public static int widget_next_dive_title = 2131230943;

    public static int widget_next_dive_value = 2131230944;

    public static int widget_root = 2131230945;

    public static int widget_surface_interval_title = 2131230946;

    public static int widget_surface_interval_value = 2131230947;

    private id() {}
  }

  public static final class layout {
    public static int widget_dashboard = 2131427370;

    public static int widget_dashboard_compact = 2131427371;

    private layout() {}
  }

  public static final class mipmap {
    public static int ic_launcher = 2131492864;

    public static int ic_launcher_round = 2131492865;

    private mipmap() {}
  }

  public static final class string {
    public static int app_name = 2131558430;

    public static int widget_desaturation_title = 2131558615;

    public static int widget_description = 2131558616;

    public static int widget_hydration_add = 2131558617;

    public static int widget_hydration_remove = 2131558618;

    public static int widget_hydration_title = 2131558619;

    public static int widget_marine_title = 2131558620;

    public static int widget_next_dive_alert_hard = 2131558621;

    public static int widget_next_dive_alert_soft = 2131558622;

    public static int widget_next_dive_title = 2131558623;

    public static int widget_next_dive_title_countdown = 2131558624;

    public static int widget_surface_interval_title = 2131558625;

    private string() {}
  }

  public static final class style {
    public static int AppTheme = 2131623941;

    private style() {}
  }

  public static final class xml {
    public static int dive_sync_widget_info = 2131755008;

    public static int file_paths = 2131755009;

    public static int network_security_config = 2131755010;

    public static int usb_device_filter = 2131755011;

    private xml() {}
  }
}

package com.drateno.tew;

public final class R
{
  private R() {}

  public static final class drawable
  {
    public static final int app_icon = 2130771968;
    public static final int ic_attack = 2130771969;
    public static final int ic_background = 2130771970;
    public static final int ic_chat = 2130771971;
    public static final int ic_foreground = 2130771972;
    public static final int ic_notification = 2130771973;
    public static final int ic_play = 2130771974;
    public static final int ic_reply = 2130771975;
    public static final int notify_panel_notification_icon_bg = 2130771976;
    public static final int unity_static_splash = 2130771977;

    private drawable() {}
  }

  public static final class id
  {
    public static final int unitySurfaceView = 2130837504;

    private id() {}
  }

  public static final class mipmap
  {
    public static final int app_icon = 2130903040;
    public static final int app_icon_round = 2130903041;

    private mipmap() {}
  }

  public static final class raw
  {
    public static final int drateno_games_config = 2130968576;

    private raw() {}
  }

  public static final class string
  {
    public static final int FreeformWindowOrientation_landscape = 2131034112;
    public static final int FreeformWindowOrientation_portrait = 2131034113;
    public static final int FreeformWindowSize_maximize = 2131034114;
    public static final int FreeformWindowSize_phone = 2131034115;
    public static final int FreeformWindowSize_tablet = 2131034116;
    public static final int app_name = 2131034117;
    public static final int game_view_content_description = 2131034118;

    private string() {}
  }

  public static final class style
  {
    public static final int BaseGameTheme = 2131099648;
    public static final int BaseUnityTheme = 2131099649;
    public static final int GameTheme = 2131099650;
    public static final int GameTheme_Translucent = 2131099651;
    public static final int UnityThemeSelector = 2131099652;
    public static final int UnityThemeSelector_Translucent = 2131099653;

    private style() {}
  }
}

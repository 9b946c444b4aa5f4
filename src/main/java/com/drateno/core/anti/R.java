package com.drateno.core.anti;

public final class R
{
  private R() {}

  public static final class drawable
  {
    public static final int notify_panel_notification_icon_bg = 2130771976;

    private drawable() {}
  }

  public static final class string
  {
    public static final int app_name = 2131034117;

    private string() {}
  }

  public static final class style
  {
    public static final int BaseGameTheme = 2131099648;
    public static final int GameTheme = 2131099650;
    public static final int GameTheme_Translucent = 2131099651;

    private style() {}
  }
}

package com.unity3d.util;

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
}

package com.drateno.suit.app.unity;

public final class R
{
  private R() {}

  public static final class raw
  {
    public static final int drateno_games_config = 2130968576;

    private raw() {}
  }
}

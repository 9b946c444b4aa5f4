package com.drateno.tew;

public final class BuildConfig
{
  public static final String APPLICATION_ID = "com.drateno.tew";
  public static final String BUILD_TYPE = "release";
  public static final boolean DEBUG = false;
  public static final int VERSION_CODE = 1926100385;
  public static final String VERSION_NAME = "26.1.0.385";
}

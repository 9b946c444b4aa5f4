/*
 * gamesdk() returns the single GameSdk made when the class loads, so all callers share one
 * instance. The bridge's lifecycle methods and the GameSdk's are separate: a bridge call is logged
 * under its own tag and does not reach the GameSdk.
 */
package com.drateno.bridge.api;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

/**
 * Stand-in for the publisher SDK's bridge and the game SDK that gamesdk() returns. Neither does
 * any work here: each call is written to the log, under the tag "Bridge" or "GameSdk", in the
 * order it is made.
 */
public final class Yodo1BridgeUtils
{
  private static final GameSdk GAME_SDK = new GameSdk();

  private Yodo1BridgeUtils() {}

  public static GameSdk gamesdk() { return GAME_SDK; }

  public static void log(String message) { Log.i("Bridge", "log" + message); }

  public static void onActivityCreated(Activity activity, Bundle bundle) { Log.i("Bridge", "onActivityCreated"); }
  public static void onActivityStarted(Activity activity) { Log.i("Bridge", "onActivityStarted"); }
  public static void onActivityResumed(Activity activity) { Log.i("Bridge", "onActivityResumed"); }
  public static void onActivityRestart(Activity activity) { Log.i("Bridge", "onActivityRestart"); }
  public static void onActivityPause(Activity activity) { Log.i("Bridge", "onActivityPause"); }
  public static void onActivityStopped(Activity activity) { Log.i("Bridge", "onActivityStopped"); }
  public static void onActivityDestroyed(Activity activity) { Log.i("Bridge", "onActivityDestroyed"); }
  public static void onActivityNewIntent(Activity activity, Intent intent) { Log.i("Bridge", "onActivityNewIntent"); }
  public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent intent) { Log.i("Bridge", "onActivityResult"); }
  public static void onActivityRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) { Log.i("Bridge", "onActivityRequestPermissionsResult"); }
  public static void onActivitySaveInstanceState(Activity activity, Bundle outState) { Log.i("Bridge", "onActivitySaveInstanceState"); }
  public static void onActivityConfigurationChanged(Activity activity, Configuration configuration) { Log.i("Bridge", "onActivityConfigurationChanged"); }
  public static void onActivityBackPress(Activity activity) { Log.i("Bridge", "onActivityBackPress"); }

  /** Stand-in for the game SDK. */
  public static final class GameSdk
  {
    /**
     * A fixed string, the same on every call, not the version of any real SDK.
     */
    public String getSDKVersion() { return "0.0.0-stand-in"; }

    public void onActivityCreated(Activity activity, Bundle bundle) { Log.i("GameSdk", "onActivityCreated"); }
    public void onActivityStarted(Activity activity) { Log.i("GameSdk", "onActivityStarted"); }
    public void onActivityResumed(Activity activity) { Log.i("GameSdk", "onActivityResumed"); }
    public void onActivityRestart(Activity activity) { Log.i("GameSdk", "onActivityRestart"); }
    public void onActivityPaused(Activity activity) { Log.i("GameSdk", "onActivityPaused"); }
    public void onActivityStopped(Activity activity) { Log.i("GameSdk", "onActivityStopped"); }
    public void onActivityDestroyed(Activity activity) { Log.i("GameSdk", "onActivityDestroyed"); }
    public void onActivityNewIntent(Activity activity, Intent intent) { Log.i("GameSdk", "onActivityNewIntent"); }
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent intent) { Log.i("GameSdk", "onActivityResult"); }
    public void onActivityRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) { Log.i("GameSdk", "onActivityRequestPermissionsResult"); }
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) { Log.i("GameSdk", "onActivitySaveInstanceState"); }
    public void onActivityConfigurationChanged(Activity activity, Configuration configuration) { Log.i("GameSdk", "onActivityConfigurationChanged"); }
    public void onActivityBackPress(Activity activity) { Log.i("GameSdk", "onActivityBackPress"); }
  }
}

package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for the Unity engine's player. It renders nothing; UnitySendMessage writes each message
 * to the log under the tag "UnitySendMessage", where a run can read it.
 */
public class UnityPlayer
{
  public static Activity currentActivity;

  public UnityPlayer(Activity activity)
  {
    currentActivity = activity;
  }

  public void quit()
  {
    Log.i("UnityPlayer", "quit");
  }

  public static void UnitySendMessage(String gameObject, String method, String message)
  {
    Log.i("UnitySendMessage", gameObject + "." + method + "(" + message + ")");
  }
}

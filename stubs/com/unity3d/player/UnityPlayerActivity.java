package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for the Unity engine's activity base class: it only creates the player in onCreate.
 * The engine itself is not part of this project.
 */
public class UnityPlayerActivity extends Activity
{
  protected UnityPlayer mUnityPlayer;

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    mUnityPlayer = new UnityPlayer(this);
  }
}

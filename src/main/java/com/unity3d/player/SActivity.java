/*
 * Forwards every lifecycle, result, permission, configuration and back-press callback of this
 * SpaceApeActivity subclass to two receivers: the object returned by Yodo1BridgeUtils.gamesdk()
 * and the static hooks on Yodo1BridgeUtils itself. Each override calls the superclass first, so
 * the base activity has handled the event before either receiver sees it. onCreate notifies the
 * static hook before the SDK object, while every other override notifies the SDK object first and
 * then the static hook, so code that relies on one receiver running before the other must keep
 * this order.
 */
package com.unity3d.player;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.alteza.unity.SpaceApeActivity;
import com.drateno.bridge.api.Yodo1BridgeUtils;

public class SActivity extends SpaceApeActivity
{
  @Override
  protected void onCreate(Bundle bundle)
  {
    super.onCreate(bundle);
    // The SDK version is read through gamesdk() before either receiver has been told that the
    // activity was created.
    Yodo1BridgeUtils.log(" onCreate ...Drateno Suit Version:" + Yodo1BridgeUtils.gamesdk().getSDKVersion());
    Yodo1BridgeUtils.onActivityCreated(this, bundle);
    Yodo1BridgeUtils.gamesdk().onActivityCreated(this, bundle);
  }

  @Override
  protected void onStart()
  {
    super.onStart();
    Yodo1BridgeUtils.gamesdk().onActivityStarted(this);
    Yodo1BridgeUtils.onActivityStarted(this);
  }

  @Override
  public void onResume()
  {
    super.onResume();
    Yodo1BridgeUtils.gamesdk().onActivityResumed(this);
    Yodo1BridgeUtils.onActivityResumed(this);
  }

  @Override
  public void onRestart()
  {
    super.onRestart();
    Yodo1BridgeUtils.gamesdk().onActivityRestart(this);
    Yodo1BridgeUtils.onActivityRestart(this);
  }

  @Override
  public void onPause()
  {
    super.onPause();
    Yodo1BridgeUtils.gamesdk().onActivityPaused(this);
    Yodo1BridgeUtils.onActivityPause(this);
  }

  @Override
  public void onStop()
  {
    super.onStop();
    Yodo1BridgeUtils.gamesdk().onActivityStopped(this);
    Yodo1BridgeUtils.onActivityStopped(this);
  }

  @Override
  protected void onDestroy()
  {
    super.onDestroy();
    Yodo1BridgeUtils.gamesdk().onActivityDestroyed(this);
    Yodo1BridgeUtils.onActivityDestroyed(this);
  }

  @Override
  protected void onNewIntent(Intent intent)
  {
    super.onNewIntent(intent);
    Yodo1BridgeUtils.gamesdk().onActivityNewIntent(this, intent);
    Yodo1BridgeUtils.onActivityNewIntent(this, intent);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent intent)
  {
    super.onActivityResult(requestCode, resultCode, intent);
    // Request and result codes are forwarded unfiltered, so both receivers see every activity
    // result, including results for requests started by other code.
    Yodo1BridgeUtils.gamesdk().onActivityResult(this, requestCode, resultCode, intent);
    Yodo1BridgeUtils.onActivityResult(this, requestCode, resultCode, intent);
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
  {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    Yodo1BridgeUtils.gamesdk().onActivityRequestPermissionsResult(this, requestCode, permissions, grantResults);
    Yodo1BridgeUtils.onActivityRequestPermissionsResult(this, requestCode, permissions, grantResults);
  }

  /**
   * Android calls this one-argument form for every activity; the two-argument form for activities
   * that persist across reboots ends here too.
   */
  @Override
  public void onSaveInstanceState(Bundle outState)
  {
    super.onSaveInstanceState(outState);
    Yodo1BridgeUtils.gamesdk().onActivitySaveInstanceState(this, outState);
    Yodo1BridgeUtils.onActivitySaveInstanceState(this, outState);
  }

  @Override
  public void onConfigurationChanged(Configuration configuration)
  {
    super.onConfigurationChanged(configuration);
    Yodo1BridgeUtils.gamesdk().onActivityConfigurationChanged(this, configuration);
    Yodo1BridgeUtils.onActivityConfigurationChanged(this, configuration);
  }

  @Override
  public void onBackPressed()
  {
    // Both receivers are notified only after the superclass has handled the press, and that
    // handling can already have started finishing the activity.
    super.onBackPressed();
    Yodo1BridgeUtils.gamesdk().onActivityBackPress(this);
    Yodo1BridgeUtils.onActivityBackPress(this);
  }
}

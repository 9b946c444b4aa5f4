/*
 * Races with LicenseResultRunnable. finishCheck lets only whichever ends the check first report,
 * so a timeout calls dontAllow(true) and an answer that arrives later is dropped.
 */
package com.unity3d.plugin.downloader.license;

import android.util.Log;

/**
 * Runs when a license request has had no answer for 10 seconds.
 */
final class TimeoutRunnable implements Runnable
{
  private final LicenseTimeoutHandler timeoutHandler;
  private final LicenseChecker checker;

  TimeoutRunnable(LicenseTimeoutHandler timeoutHandler, LicenseChecker checker)
  {
    this.timeoutHandler = timeoutHandler;
    this.checker = checker;
  }

  @Override
  public void run()
  {
    Log.i("LicenseChecker", "Check timed out.");
    if (checker.finishCheck(timeoutHandler.policy)) {
      timeoutHandler.policy.timeout();
    }
  }
}

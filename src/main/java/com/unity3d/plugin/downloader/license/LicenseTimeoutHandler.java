/*
 * Waits for one license-check result and, when constructed, schedules a timeout task on the
 * checker's handler. A result arriving through onResult is reposted to that same handler as a
 * LicenseResultRunnable, and clearTimeout removes the pending timeout task so it does not fire
 * after a result.
 */
package com.unity3d.plugin.downloader.license;

import android.util.Log;

final class LicenseTimeoutHandler extends LicenseResultListener
{
  final LicenseChecker checker;
  final LicenseValidator policy;
  Runnable timeoutTask;

  public LicenseTimeoutHandler(LicenseChecker checker, LicenseValidator policy)
  {
    this.checker = checker;
    this.policy = policy;
    this.timeoutTask = new TimeoutRunnable(this, checker);
    Log.i("LicenseChecker", "Start monitoring timeout.");
    // The timeout task runs after 10 seconds unless it is cleared first.
    checker.handler.postDelayed(this.timeoutTask, 10000L);
  }

  static void clearTimeout(LicenseTimeoutHandler timeoutHandler)
  {
    Log.i("LicenseChecker", "Clearing timeout.");
    timeoutHandler.checker.handler.removeCallbacks(timeoutHandler.timeoutTask);
  }

  @Override
  public final void onResult(int responseCode, String signedData, String signature)
  {
    // Posting moves result handling onto the handler's thread, which is the same thread where the
    // timeout task runs.
    this.checker.handler.post(new LicenseResultRunnable(this, responseCode, signedData, signature));
  }
}

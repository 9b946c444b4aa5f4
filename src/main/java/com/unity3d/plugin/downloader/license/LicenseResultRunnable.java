package com.unity3d.plugin.downloader.license;

/**
 * Handles the licensing service's answer on the checker's thread: the timeout is cleared and the
 * answer goes to the validator, unless the check has already timed out.
 */
final class LicenseResultRunnable implements Runnable
{
  private final LicenseTimeoutHandler timeoutHandler;
  private final int responseCode;
  private final String signedData;
  private final String signature;

  LicenseResultRunnable(LicenseTimeoutHandler timeoutHandler, int responseCode, String signedData, String signature)
  {
    this.timeoutHandler = timeoutHandler;
    this.responseCode = responseCode;
    this.signedData = signedData;
    this.signature = signature;
  }

  @Override
  public void run()
  {
    LicenseTimeoutHandler.clearTimeout(timeoutHandler);
    if (timeoutHandler.checker.finishCheck(timeoutHandler.policy)) {
      timeoutHandler.policy.verify(responseCode, signedData, signature);
    }
  }
}

package com.unity3d.plugin.downloader.license;

import android.util.Log;

/**
 * Turns the licensing service's answer to one check into a call of the game's callback.
 */
class LicenseValidator
{
  // Response codes of the licensing service.
  static final int LICENSED = 0x0;
  static final int NOT_LICENSED = 0x1;

  private final LicenseCheckerCallback callback;

  LicenseValidator(LicenseCheckerCallback callback)
  {
    this.callback = callback;
  }

  void verify(int responseCode, String signedData, String signature)
  {
    Log.i("LicenseChecker", "Response code " + responseCode);
    if (responseCode == LICENSED) {
      callback.allow();
    } else if (responseCode == NOT_LICENSED) {
      callback.dontAllow(false);
    } else {
      callback.applicationError(responseCode);
    }
  }

  /** No answer came in time: not allowed for now, to be retried. */
  void timeout()
  {
    callback.dontAllow(true);
  }
}

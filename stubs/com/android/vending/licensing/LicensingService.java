package com.android.vending.licensing;

import android.os.Handler;
import android.os.Looper;

import com.unity3d.plugin.downloader.license.LicenseResultListener;

/**
 * Stand-in for Google Play's licensing service. It always refuses: every request is answered
 * NOT_LICENSED, later, on the main thread, as an answer from the service's process would arrive.
 */
public final class LicensingService
{
  public static final int NOT_LICENSED = 0x1;

  private LicensingService() {}

  public static void checkLicense(String packageName, final LicenseResultListener listener)
  {
    new Handler(Looper.getMainLooper()).post(new Runnable() {
      @Override
      public void run()
      {
        listener.onResult(NOT_LICENSED, null, null);
      }
    });
  }
}

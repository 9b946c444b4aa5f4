package com.unity3d.plugin.downloader.license;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import com.android.vending.licensing.LicensingService;

import java.util.HashSet;
import java.util.Set;

/**
 * Started by the game: each checkAccess asks the licensing service once. The answer and the timeout
 * are both handled on this checker's own background thread, and each check reaches its callback
 * once.
 */
public class LicenseChecker
{
  final Handler handler;
  private final Context context;
  private final Set<LicenseValidator> checksInProgress = new HashSet<LicenseValidator>();

  public LicenseChecker(Context context)
  {
    this.context = context;
    HandlerThread thread = new HandlerThread("LicenseChecker");
    thread.start();
    this.handler = new Handler(thread.getLooper());
  }

  public synchronized void checkAccess(LicenseCheckerCallback callback)
  {
    LicenseValidator validator = new LicenseValidator(callback);
    checksInProgress.add(validator);
    Log.i("LicenseChecker", "Calling checkLicense");
    LicensingService.checkLicense(context.getPackageName(), new LicenseTimeoutHandler(this, validator));
  }

  /** Ends the check; false when it had already ended, so its outcome was reported already. */
  synchronized boolean finishCheck(LicenseValidator validator)
  {
    return checksInProgress.remove(validator);
  }
}

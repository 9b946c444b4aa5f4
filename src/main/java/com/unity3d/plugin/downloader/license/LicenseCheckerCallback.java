package com.unity3d.plugin.downloader.license;

/**
 * Implemented by the game: receives the outcome of one license check, on the checker's background
 * thread.
 */
public interface LicenseCheckerCallback
{
  void allow();

  /** retry is true when no answer came in time, so the check may be made again later. */
  void dontAllow(boolean retry);

  void applicationError(int errorCode);
}

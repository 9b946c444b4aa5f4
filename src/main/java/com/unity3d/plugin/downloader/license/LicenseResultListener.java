package com.unity3d.plugin.downloader.license;

/**
 * What the licensing service calls back with its answer to one license request.
 */
public abstract class LicenseResultListener
{
  public abstract void onResult(int responseCode, String signedData, String signature);
}

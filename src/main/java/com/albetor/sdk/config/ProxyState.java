/*
 * Tracks whether traffic last went through the proxy and whether the last report succeeded,
 * persisting both encrypted under "last_proxy" and "last_report", and keeps a report line limit in
 * memory only. isViaProxy loads the stored flag once per process and then returns the cached
 * field. setViaProxy updates both the field and storage, so the two agree after the first read
 * unless a write fails.
 */
package com.albetor.sdk.config;

import android.text.TextUtils;

import com.albetor.sdk.utils.Logger;
import com.albetor.sdk.utils.PreferenceStore;
import com.albetor.sdk.utils.TripleDesCipher;

public final class ProxyState
{
  private static boolean viaProxy = false;
  /**
   * -1 means no limit has been set; isReportLineLimitUnset checks for it.
   */
  private static int reportLineLimit = -1;
  private static boolean firstCall = true;

  public static void setReportLineLimit(int limit)
  {
    reportLineLimit = limit;
  }

  public static void setViaProxy(boolean paramBoolean)
  {
    // The field is set before the write, so the value in memory changes even if encryption throws
    // and the stored value stays old.
    viaProxy = paramBoolean;
    try
    {
      PreferenceStore.putString("last_proxy", TripleDesCipher.encrypt(String.valueOf(paramBoolean)));
    }
    catch (Exception localException)
    {
    }
  }

  // The stored value is read only on the first call; later calls use the cached one.
  public static boolean isViaProxy()
  {
    Logger.info("Mato.MatoConfig", "the firstTime is:" + firstCall);
    boolean bool;
    if (!firstCall)
    {
      bool = viaProxy;
    }
    else
    {
      // firstCall is cleared before the read, so a read that fails is not retried on later calls.
      firstCall = false;
      String str = PreferenceStore.getString("last_proxy", "");
      // With nothing stored, or with an unreadable value, the field keeps its current value, which
      // is false unless setViaProxy has already run.
      if (!TextUtils.isEmpty(str))
      {
        try
        {
          viaProxy = Boolean.parseBoolean(TripleDesCipher.decrypt(str));
          Logger.info("Mato.MatoConfig", "the viaProxy is:" + viaProxy);
        }
        catch (Exception localException)
        {
        }
      }
      bool = viaProxy;
    }
    return bool;
  }

  public static void saveLastReport(boolean paramBoolean)
  {
    try
    {
      PreferenceStore.putString("last_report", TripleDesCipher.encrypt(String.valueOf(paramBoolean)));
    }
    catch (Exception localException)
    {
    }
  }

  public static boolean isLastReportSucceed()
  {
    String str = PreferenceStore.getString("last_report", "");
    if (!TextUtils.isEmpty(str))
    {
      try
      {
        // Defaults to false when nothing is stored or decryption throws.
        boolean bool = Boolean.parseBoolean(TripleDesCipher.decrypt(str));
        Logger.info("Mato.MatoConfig", "lastReportSucceed=" + bool);
        return bool;
      }
      catch (Exception localException)
      {
      }
    }
    return false;
  }

  public static int getReportLineLimit()
  {
    return reportLineLimit;
  }

  public static boolean isReportLineLimitUnset()
  {
    return reportLineLimit == -1;
  }
}

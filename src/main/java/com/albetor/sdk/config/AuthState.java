/*
 * Keeps authorization state in two parts: a valid-days count and a timestamp held in static fields
 * that callers set, and the authorization result, last authorization time and failure times, which
 * are stored encrypted through PreferenceStore with TripleDesCipher. Readers decrypt and parse the
 * stored text and fall back to a fixed default when nothing is stored or when decryption or
 * parsing throws. Writers ignore any exception, so a failed write leaves the earlier stored value
 * in place. The result checks compare the stored number with AuthResult ordinals, so reordering
 * that enum's constants changes what a stored number means.
 */
package com.albetor.sdk.config;

import android.text.TextUtils;

import com.albetor.sdk.utils.PreferenceStore;
import com.albetor.sdk.utils.TripleDesCipher;

import java.util.Date;

public final class AuthState
{
  private static int authValidDays = 0;
  private static long authTimestamp = 0L;

  private static int getAuthValidDays()
  {
    return authValidDays;
  }

  public static void setAuthValidDays(int paramInt)
  {
    authValidDays = paramInt;
  }

  private static long getAuthTimestamp()
  {
    return authTimestamp;
  }

  public static void setAuthTimestamp(long paramLong)
  {
    authTimestamp = paramLong;
  }

  public static boolean isAuthExpired()
  {
    long l1 = 100L;
    boolean bool;
    // Counts as expired whenever either static field is still zero, that is, until
    // setAuthValidDays and setAuthTimestamp have both been given nonzero values.
    if ((authValidDays != 0) && (authTimestamp != 0L))
    {
      if (authTimestamp != 0L)
      {
        // Compares against the current time in milliseconds and reports expiry once now is
        // strictly after authTimestamp. For example, a timestamp 1000 ms in the future gives false
        // until that second has passed.
        bool = new Date().getTime() - authTimestamp > 0L;
      }
      else
      {
        Date localDate = new Date();
        String str = PreferenceStore.getString("auth_time", "");
        if (!TextUtils.isEmpty(str))
        {
          try
          {
            l1 = Long.parseLong(TripleDesCipher.decrypt(str));
          }
          catch (Exception localException)
          {
          }
        }
        // Whole seconds elapsed since the stored time are compared with authValidDays whole days.
        // With 2 days the limit is 172800 seconds.
        bool = (localDate.getTime() - l1) / 1000L > 86400 * authValidDays;
      }
    }
    else
    {
      bool = true;
    }
    return bool;
  }

  // 0 when nothing is stored, -1 when the stored value cannot be read.
  private static int getAuthResult()
  {
    String str = PreferenceStore.getString("auth_result", "");
    int i = 0;
    if (!TextUtils.isEmpty(str))
    {
      i = -1;
      try
      {
        i = Integer.parseInt(TripleDesCipher.decrypt(str));
      }
      catch (Exception localException)
      {
      }
    }
    return i;
  }

  public static void saveAuthResult(int paramInt)
  {
    try
    {
      // The result is stored as decimal text before encryption, which is the form getAuthResult
      // reads back with Integer.parseInt.
      PreferenceStore.putString("auth_result", TripleDesCipher.encrypt(String.valueOf(paramInt)));
    }
    catch (Exception localException)
    {
    }
  }

  public static void saveAuthFailTime(long paramLong)
  {
    // Appends to the existing list rather than replacing it. With nothing stored and 500 the new
    // value is ",500", and a later call with 700 gives ",500,700", so the stored text always
    // begins with a comma.
    String str = new StringBuffer().append(getAuthFailTime()).append(",").append(paramLong).toString();
    try
    {
      PreferenceStore.putString("auth_fail_time", TripleDesCipher.encrypt(str));
    }
    catch (Exception localException)
    {
    }
  }

  public static boolean isAuthSucceed()
  {
    // An unreadable stored value gives -1, which matches no ordinal, while an empty store gives 0,
    // which matches whichever AuthResult constant is declared first.
    return getAuthResult() == AuthResult.AuthSucceed.ordinal();
  }

  private static boolean isNetworkError()
  {
    return getAuthResult() == AuthResult.NetworkError.ordinal();
  }

  public static boolean isAppNameError()
  {
    return getAuthResult() == AuthResult.AppNameError.ordinal();
  }

  public static void saveAuthTime()
  {
    // Stores wall-clock milliseconds as decimal text, the same form that isAuthExpired parses back
    // with Long.parseLong.
    long l = new Date().getTime();
    try
    {
      PreferenceStore.putString("auth_time", TripleDesCipher.encrypt(String.valueOf(l)));
    }
    catch (Exception localException)
    {
    }
  }

  public static String getAuthFailTime()
  {
    String str = "";
    String storedValue = PreferenceStore.getString("auth_fail_time", "");
    if (!TextUtils.isEmpty(storedValue))
    {
      try
      {
        str = TripleDesCipher.decrypt(storedValue);
      }
      catch (Exception localException)
      {
      }
    }
    return str;
  }

  public static void clearAuthFailTime()
  {
    // Writes an empty string instead of removing the key, and getAuthFailTime and hasAuthFailTime
    // both treat that as no recorded failures.
    PreferenceStore.putString("auth_fail_time", "");
  }

  public static boolean hasAuthFailTime()
  {
    return !TextUtils.isEmpty(getAuthFailTime());
  }
}

/*
 * Central static configuration. Runtime settings (mode, proxy address and port, host, server name
 * and flags) live in static fields, and one ConnectionSettings per network class (wifi, 2G, 3G,
 * 4G) is chosen from NetworkUtil's type name. Further values are persisted through
 * PreferenceStore, most of them encrypted with TripleDesCipher; saveVersion writes its value as
 * plain text. Readers of stored values decrypt and parse them and return a fixed default when the
 * key is empty or when decryption or parsing throws, while writers ignore any exception. The
 * authority and NDK-version addresses are rebuilt from authBaseUrl on every call.
 */
package com.albetor.sdk.config;

import android.text.TextUtils;

import com.albetor.sdk.utils.Logger;
import com.albetor.sdk.utils.NetworkUtil;
import com.albetor.sdk.utils.PreferenceStore;
import com.albetor.sdk.utils.TripleDesCipher;

import java.util.HashMap;
import java.util.Map;

public final class MatoConfig
{
  private static final String LOG_TAG = "Mato.MatoConfig";
  private static final boolean DEBUG = false;
  private static String configKey = "config";
  /**
   * Several methods write these keys as string literals instead of using the constants, for
   * example "wsg_support" in saveWsgSupport. Renaming a key therefore means changing the constant
   * and every matching literal.
   */
  private static final String wsgSupportKey = "wsg_support";
  /**
   * The auth_time, auth_result and auth_fail_time keys are the same ones AuthState reads and
   * writes, and last_proxy and last_report are those of ProxyState, so these classes share the
   * stored values.
   */
  private static final String authTimeKey = "auth_time";
  private static final String authResultKey = "auth_result";
  private static final String authFailTimeKey = "auth_fail_time";
  private static final String ndkVersionKey = "ndk_ver";
  private static final String lastProxyKey = "last_proxy";
  private static final String firstTimeKey = "first_time";
  private static final String lastReportKey = "last_report";
  private static final String absoluteFirstTimeKey = "absolute_first_time";
  private static final String nextProxyKey = "next_proxy";
  /**
   * Keys into settingsByNetwork. The static block registers the wifi entry under the literal
   * "wifi", which is the same text as wifiKey.
   */
  private static String key2g = "_2g";
  private static String key3g = "_3g";
  private static String key4g = "_4g";
  private static String wifiKey = "wifi";
  private static boolean inProgress = false;
  /**
   * Default base address, replaced by setAuthBaseUrl; getAuthorityUrl and getNdkVersionUrl append
   * their paths to it.
   */
  private static String authBaseUrl = "http://auth.example";
  /**
   * Starts at 0, so isModeZero is true until setMode is called. This field is independent of
   * ModeState's mode, which starts at 2.
   */
  private static int mode = 0;
  private static String proxyAddress = null;
  private static boolean allowed = true;
  private static String host = null;
  private static boolean checkEnabled = true;
  private static boolean retryEnabled = true;
  private static String serverName = null;
  /**
   * Stays -1 until setProxyPort is called.
   */
  private static int proxyPort = -1;
  /**
   * Raw map from network key to settings; getSettings casts each value back to ConnectionSettings.
   */
  private static Map settingsByNetwork = new HashMap();

  static
  {
    // Only the wifi instance has its host cleared to null; the 2G, 3G and 4G instances keep the
    // ConnectionSettings default host.
    ConnectionSettings wifiSettings = new ConnectionSettings();
    wifiSettings.setHost(null);
    settingsByNetwork.put("wifi", wifiSettings);
    settingsByNetwork.put(key2g, new ConnectionSettings());
    settingsByNetwork.put(key3g, new ConnectionSettings());
    settingsByNetwork.put(key4g, new ConnectionSettings());
  }

  /**
   * Restores the stored state of a first run: the first-time flag becomes true, the config is
   * cleared, and the auth result, last proxy and last report are emptied, so their readers return
   * 0, false and false. The absolute_first_time, auth_time and wsg_support entries are left as
   * they are.
   */
  private static void clearStoredState()
  {
    saveFirstTime(true);
    PreferenceStore.putString(configKey, null);
    PreferenceStore.putString(authResultKey, "");
    PreferenceStore.putString(lastProxyKey, "");
    PreferenceStore.putString(lastReportKey, "");
  }

  // Settings for the current network type; unknown types fall back to the 3G settings.
  public static ConnectionSettings getCurrentSettings()
  {
    String networkType = NetworkUtil.getNetworkTypeName();
    ConnectionSettings settings;
    // A null type and "3G" both map to 3G; "EDGE", "GPRS" and "CDMA" take the final else and map
    // to 2G; "LTE" maps to 4G and "WIFI" to wifi. The comparisons are case-sensitive, so a
    // lowercase "wifi" falls through to 3G.
    if (networkType == null)
      settings = getSettings(key3g);
    else if (networkType.equals("3G"))
      settings = getSettings(key3g);
    else if ((!networkType.equals("EDGE")) && (!networkType.equals("GPRS")) && (!networkType.equals("CDMA")))
    {
      if (networkType.equals("LTE"))
        settings = getSettings(key4g);
      else if (networkType.equals("WIFI"))
        settings = getSettings("wifi");
      else
        settings = getSettings(key3g);
    }
    else
    {
      settings = getSettings(key2g);
    }
    return settings;
  }

  public static ConnectionSettings getSettings(String key)
  {
    ConnectionSettings settings = (ConnectionSettings)settingsByNetwork.get(key);
    // An unknown key falls back to the 3G instance. The static block fills all four keys, so the
    // result is never null.
    if (settings == null)
      settings = (ConnectionSettings)settingsByNetwork.get(key3g);
    return settings;
  }

  public static void setMode(int value)
  {
    mode = value;
  }

  public static void saveNextProxy(boolean paramBoolean)
  {
    try
    {
      // The flag is stored as the text "true" or "false", encrypted, and isNextProxy parses it
      // back.
      PreferenceStore.putString("next_proxy", TripleDesCipher.encrypt(String.valueOf(paramBoolean)));
    }
    catch (Exception localException)
    {
    }
  }

  public static ConnectionSettings getWifiSettings()
  {
    return getSettings("wifi");
  }

  public static void saveWsgSupport(int paramInt)
  {
    try
    {
      PreferenceStore.putString("wsg_support", TripleDesCipher.encrypt(String.valueOf(paramInt)));
    }
    catch (Exception localException)
    {
    }
  }

  /**
   * The text is encrypted as given and read back by getConfig.
   */
  public static void saveConfig(String paramString)
  {
    try
    {
      PreferenceStore.putString(configKey, TripleDesCipher.encrypt(paramString));
    }
    catch (Exception localException)
    {
    }
  }

  public static void saveFirstTime(boolean paramBoolean)
  {
    try
    {
      // Stored as "true" or "false"; isFirstTime reads this flag back, and clearStoredState sets
      // it to true.
      PreferenceStore.putString(firstTimeKey, TripleDesCipher.encrypt(String.valueOf(paramBoolean)));
    }
    catch (Exception localException)
    {
    }
  }

  public static int getMode()
  {
    return mode;
  }

  public static void saveNdkVersion(int paramInt)
  {
    try
    {
      PreferenceStore.putString("ndk_ver", TripleDesCipher.encrypt(String.valueOf(paramInt)));
    }
    catch (Exception localException)
    {
    }
  }

  public static void saveVersion(String paramString)
  {
    PreferenceStore.putString("version", paramString);
  }

  public static void setAllowed(boolean value)
  {
    allowed = value;
  }

  public static void setProxyPort(int value)
  {
    proxyPort = value;
  }

  public static void setProxyAddress(String value)
  {
    proxyAddress = value;
  }

  public static void setCheckEnabled(boolean value)
  {
    checkEnabled = value;
  }

  public static boolean isModeZero()
  {
    return mode == 0;
  }

  public static void setHost(String value)
  {
    host = value;
  }

  public static void setRetryEnabled(boolean value)
  {
    retryEnabled = value;
  }

  public static boolean isModeTwo()
  {
    return mode == 2;
  }

  public static int getWsgSupport()
  {
    int i = -1;
    String str = PreferenceStore.getString("wsg_support", "");
    if (!TextUtils.isEmpty(str))
    {
      try
      {
        // Yields -1 when nothing is stored or when the stored value cannot be decrypted or parsed.
        i = Integer.parseInt(TripleDesCipher.decrypt(str));
      }
      catch (Exception localException)
      {
      }
    }
    return i;
  }

  public static void setServerName(String value)
  {
    serverName = value;
  }

  // Where the authority server is reached; the library's caller (or a test) may point it elsewhere.
  public static void setAuthBaseUrl(String paramString)
  {
    authBaseUrl = paramString;
  }

  public static String getAuthorityUrl()
  {
    // Rebuilt on every call, so a later setAuthBaseUrl takes effect immediately. A base that ends
    // in a slash produces a double slash before the path.
    return new StringBuilder(String.valueOf(authBaseUrl)).append("/frontoffice/checkAuthority").toString();
  }

  public static String getNdkVersionUrl()
  {
    return new StringBuilder(String.valueOf(authBaseUrl)).append("/frontoffice/checkNdkVersion").toString();
  }

  public static String getConfig()
  {
    // Returns the decrypted text, or null when nothing is stored or decryption throws.
    String str = PreferenceStore.getString(configKey, "");
    Logger.info("Mato.MatoConfig", "the config is " + str);
    if (!TextUtils.isEmpty(str))
    {
      Logger.info("Mato.MatoConfig", "is not empty");
      try
      {
        return TripleDesCipher.decrypt(str);
      }
      catch (Exception localException)
      {
        Logger.info("Mato.MatoConfig", "decrypt error");
      }
    }
    Logger.info("Mato.MatoConfig", "the config is empty,so return null");
    return null;
  }

  public static int getNdkVersion()
  {
    String str = PreferenceStore.getString("ndk_ver", "");
    if (!TextUtils.isEmpty(str))
    {
      try
      {
        // Defaults to 0 when the value is missing or unreadable.
        return Integer.parseInt(TripleDesCipher.decrypt(str));
      }
      catch (Exception localException)
      {
      }
    }
    return 0;
  }

  public static boolean isNextProxy()
  {
    String str = PreferenceStore.getString("next_proxy", "");
    if (!TextUtils.isEmpty(str))
    {
      try
      {
        // Boolean.parseBoolean gives true only for the text "true", ignoring case, so any other
        // decrypted text reads as false.
        return Boolean.parseBoolean(TripleDesCipher.decrypt(str));
      }
      catch (Exception localException)
      {
      }
    }
    return false;
  }

  public static String getVersion()
  {
    return PreferenceStore.getString("version", "");
  }

  public static boolean isFirstTime()
  {
    String str = PreferenceStore.getString("first_time", "");
    if (!TextUtils.isEmpty(str))
    {
      try
      {
        // With nothing stored, or with an unreadable value, this reads as a first run; only
        // saveFirstTime(false) makes it return false.
        return Boolean.parseBoolean(TripleDesCipher.decrypt(str));
      }
      catch (Exception localException)
      {
      }
    }
    return true;
  }

  // Returns true only once: the first call stores a marker.
  public static boolean isAbsoluteFirstTime()
  {
    boolean bool;
    // Only checks whether any text is present and never decrypts the marker. If the marker write
    // in markAbsoluteFirstTime throws, nothing is stored and the next call returns true again.
    if (!TextUtils.isEmpty(PreferenceStore.getString(absoluteFirstTimeKey, "")))
    {
      bool = false;
    }
    else
    {
      markAbsoluteFirstTime();
      bool = true;
    }
    return bool;
  }

  public static void markAbsoluteFirstTime()
  {
    try
    {
      PreferenceStore.putString(absoluteFirstTimeKey, TripleDesCipher.encrypt("H2"));
    }
    catch (Exception localException)
    {
    }
  }

  public static String getProxyAddress()
  {
    return proxyAddress;
  }

  public static boolean isAllowed()
  {
    return allowed;
  }

  public static String getHost()
  {
    return host;
  }

  public static boolean isCheckEnabled()
  {
    return checkEnabled;
  }

  public static boolean isRetryEnabled()
  {
    return retryEnabled;
  }

  public static String getServerName()
  {
    return serverName;
  }

  public static int getProxyPort()
  {
    return proxyPort;
  }

  /**
   * inProgress is read and changed only through these three private methods.
   */
  private static void clearInProgress()
  {
    inProgress = false;
  }

  private static void markInProgress()
  {
    inProgress = true;
  }

  private static boolean isInProgress()
  {
    return inProgress;
  }

  /**
   * Mode 1 has only this private check, while modes 0 and 2 have public ones.
   */
  private static boolean isModeOne()
  {
    return mode == 1;
  }
}

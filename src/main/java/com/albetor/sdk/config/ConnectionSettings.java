/*
 * Mutable holder of connection parameters (network type, retry count, timeout, host, mode and
 * several flags), with defaults set in the field initializers. The setters and getters do no
 * validation, so isNetworkTypeValid and getNetworkWeight are the only places that recognize the
 * types 1, 2 and 3. MatoConfig keeps one instance for each network class.
 */
package com.albetor.sdk.config;

public final class ConnectionSettings
{
  /**
   * Default type 1, which isNetworkTypeValid accepts and getNetworkWeight maps to 1.
   */
  private int networkType = 1;
  private int retryCount = 1;
  private int timeout = 3000;
  /**
   * Every new instance starts with this host; MatoConfig clears it to null only for its wifi
   * instance.
   */
  private String host = "proxy.example";
  private boolean enabled = true;
  private boolean verbose = false;
  private int connectionMode = 2;
  private boolean keepAlive = false;
  private boolean active = false;

  public final void setNetworkType(int networkType)
  {
    this.networkType = networkType;
  }

  public final void setHost(String host)
  {
    this.host = host;
  }

  public final void setActive(boolean active)
  {
    this.active = active;
  }

  public final boolean isActive()
  {
    return this.active;
  }

  public final void setRetryCount(int retryCount)
  {
    this.retryCount = retryCount;
  }

  public final void setVerbose(boolean verbose)
  {
    this.verbose = verbose;
  }

  public final boolean isVerbose()
  {
    return this.verbose;
  }

  public final int getNetworkType()
  {
    return this.networkType;
  }

  public final void setTimeout(int timeout)
  {
    this.timeout = timeout;
  }

  public final void setEnabled(boolean enabled)
  {
    this.enabled = enabled;
  }

  // Maps network type 1, 2, 3 to 1, 3, 5; any other type gives 0.
  public final int getNetworkWeight()
  {
    int i = 0;
    if (this.networkType == 1)
      i = 1;
    else if (this.networkType == 2)
      i = 3;
    else if (this.networkType == 3)
      i = 5;
    return i;
  }

  public final void setConnectionMode(int connectionMode)
  {
    this.connectionMode = connectionMode;
  }

  public final void setKeepAlive(boolean keepAlive)
  {
    this.keepAlive = keepAlive;
  }

  /**
   * Accepts the same three values that getNetworkWeight maps to a nonzero weight, so a false
   * result here means a weight of 0.
   */
  public final boolean isNetworkTypeValid()
  {
    return (this.networkType == 1) || (this.networkType == 2) || (this.networkType == 3);
  }

  public final int getRetryCount()
  {
    return this.retryCount;
  }

  public final String getHost()
  {
    return this.host;
  }

  public final int getTimeout()
  {
    return this.timeout;
  }

  public final boolean isEnabled()
  {
    return this.enabled;
  }

  public final int getConnectionMode()
  {
    return this.connectionMode;
  }

  public final boolean isKeepAlive()
  {
    return this.keepAlive;
  }
}

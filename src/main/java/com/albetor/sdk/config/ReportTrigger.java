/*
 * Three report trigger constants (LAUNCH, REALTIME, EXIT); their declaration order fixes their
 * ordinals.
 */
package com.albetor.sdk.config;

public enum ReportTrigger
{
  LAUNCH,
  REALTIME,
  EXIT
}

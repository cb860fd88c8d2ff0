package com.albetor.sdk.config;

/**
 * The outcome of the authority check, stored by its ordinal (AuthState) and written by ConfigTask.
 * AuthState reads 0 when nothing is stored and -1 when the stored value is unreadable, so
 * AuthSucceed keeps an ordinal that is neither.
 */
public enum AuthResult
{
  /**
   * The constants are stored by ordinal, so reordering them changes what stored values mean.
   */
  NetworkError,
  AppNameError,
  AuthSucceed
}

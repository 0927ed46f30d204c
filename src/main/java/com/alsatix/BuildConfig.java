package com.alsatix;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}

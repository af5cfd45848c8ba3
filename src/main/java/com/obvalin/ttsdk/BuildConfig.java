package com.obvalin.ttsdk;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String BUILD_TYPE = "release";
  public static final String LIBRARY_PACKAGE_NAME = "com.obvalin.ttsdk";
  public static final String GAMESDK_VERSION = "100";
}

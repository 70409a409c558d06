package com.example;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "com.soundhub.player";
  public static final String BUILD_TYPE = "debug";
  public static final String GEMINI_API_KEY = "YOUR_GEMINI_API_KEY";
  public static final int VERSION_CODE = 30000;
  public static final String VERSION_NAME = "3.0";
}

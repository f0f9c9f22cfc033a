package com.melrerix.dmmdzz;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.melrerix.dmmdzz.mi";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "mi";
  public static final int VERSION_CODE = 671000;
  public static final String VERSION_NAME = "6.7.1";
}

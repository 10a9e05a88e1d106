package com.zenbevio.reqpermission;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String LIBRARY_PACKAGE_NAME = "com.zenbevio.reqpermission";
  public static final String BUILD_TYPE = "debug";
}

package com.valdelix.gxszxc;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.valdelix.gxszxc";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "default_channel";
  public static final int VERSION_CODE = 20220509;
  public static final String VERSION_NAME = "1.1.3";
  public static final String ALI_AUTH_SECRET = "YOUR_ALI_AUTH_SECRET";
}

package mx.com.evtelix.vitamobile;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "mx.com.evtelix.vitamobile";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 20010;
  public static final String VERSION_NAME = "2.0.10";
}

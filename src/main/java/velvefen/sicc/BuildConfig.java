package velvefen.sicc;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "ting.sicc.Ting";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "ting";
  public static final int VERSION_CODE = 76;
  public static final String VERSION_NAME = "2.1.6Access Control";
}

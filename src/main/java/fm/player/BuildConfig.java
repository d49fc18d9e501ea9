package fm.player;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "fm.player";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "armFlavorProduction";
  public static final int VERSION_CODE = 12437;
  public static final String VERSION_NAME = "3.7.4.0";
  public static final String PROVIDER_AUTHORITY = "fm.player";
  public static final String CHANGELOG_VERSION = "3.7.4.0";
  public static final String FLAVOR_abi = "arm";
  public static final boolean IS_DEBUG_VERSION = false;
  public static final boolean FEATURES_BETA = false;
  public static final boolean FEATURES_ALPHA = false;
  public static final String FLAVOR_version = "flavorProduction";
}

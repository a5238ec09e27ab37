package net.lanranor;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "net.lanranor.HairnoreAutonor";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 2018052512;
  public static final String VERSION_NAME = "3.05.25.12";
  public static final String RALF_API_VERSION = "v1_1";
  public static final String RALF_ENDPOINT = "https://events-api.example/api/v1_1/event/";
  public static final int RALF_RPP_REQUEST = 1000;
  public static final String PASSPORT_ENDPOINT = "https://auth.example/";
  public static final int PASSPORT_RPP_REQUEST = 500;
  public static final String ANALYTICS = "UA-00000000-0";
  public static final boolean RESTFULL_LOG = false;
  public static final String GIT_SHA_COMMIT = "039df9f";
}

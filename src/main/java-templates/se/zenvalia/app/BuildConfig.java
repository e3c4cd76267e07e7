package se.zenvalia.app;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;

  public static final String APPLICATION_ID = "se.zenvalia.app";

  public static final String BUILD_TYPE = "release";

  public static final int VERSION_CODE = 10;

  public static final String VERSION_NAME = "0.1.9";

  public static final String PHONE_HELP_BASE_URL = "${phone.help.base.url}";

  public static final boolean USE_FAKE_PHONE_HELP = ${use.fake.phone.help};

  public static final String FAKE_SPEECH_TEXT = "";
}

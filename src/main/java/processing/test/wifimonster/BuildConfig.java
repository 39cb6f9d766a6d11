package processing.test.wifimonster;

public final class BuildConfig {
  public final static boolean DEBUG = Boolean.parseBoolean("true");
}

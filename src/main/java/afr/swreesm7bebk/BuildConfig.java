package afr.swreesm7bebk;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}

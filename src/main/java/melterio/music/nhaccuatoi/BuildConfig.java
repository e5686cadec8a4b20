package melterio.music.nhaccuatoi;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}

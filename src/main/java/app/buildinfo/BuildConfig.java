package app.buildinfo;

public final class BuildConfig {

	public static final boolean DEBUG = false;

	public static final String PACKAGE_NAME = "com.brisario.thirdpart";

	public static final String BUILD_TYPE = "release";
	public static final String BUILD_TIME = "20251222_155510";

	public static final String FLAVOR = "g_gray";

	public static final String GIT_COMMIT = "fc93160ae9d0e138816907dacb14577fa9bca5c3";

	public static final String secretKeyA = "YOUR_APP_KEY_A";
	public static final String secretKeyB = "YOUR_APP_KEY_B";

	public static final String signedConfigA = "YOUR_APP_SECRET_A";
	public static final String signedConfigB = "YOUR_APP_SECRET_B";

}

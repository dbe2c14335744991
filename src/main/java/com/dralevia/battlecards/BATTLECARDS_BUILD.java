package com.dralevia.battlecards;

/**
 * Build constants. The version and debug flag come from BuildConfig. The game's server is the host
 * named by the setting BATTLECARDS_SERVER (a Java system property, else an environment variable;
 * localhost when unset), with the local-server ports Network knows: REST and support 3000, battle
 * socket 5555, guild chat 4444, replays 3002.
 */
public class BATTLECARDS_BUILD {

	/**
	 * The system property wins; the environment variable is only its default, and with neither set
	 * HOST is null.
	 */
	private static final String HOST = System.getProperty("BATTLECARDS_SERVER", System.getenv("BATTLECARDS_SERVER"));
	private static final String SERVER = "http://" + (HOST == null ? "localhost" : HOST);

	public static String getVersion() {
		return BuildConfig.VERSION_NAME;
	}

	public static boolean isDebugMode() {
		return BuildConfig.DEBUG;
	}

	static String getTargetAppURL() {
		return SERVER + ":3000";
	}

	static String getTargetSocketURL() {
		return SERVER + ":5555";
	}

	static String getTargetGuildChatURL() {
		return SERVER + ":4444";
	}

	static String getTargetReplayURL() {
		return SERVER + ":3002";
	}

	public static String getTargetSupportURL() {
		return getTargetAppURL();
	}
}

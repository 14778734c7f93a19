// Stand-in for the Foundation framework's NSLog: a debug logger writing to standard error. Debug
// logging is off by default; the system property NSDebugLevel sets the allowed level and
// NSDebugGroups the allowed group bits (all groups when unset).
package com.brimemex.foundation;

public class NSLog {
	public static final Logger debug = new Logger();
	static int _debugLevel = Integer.getInteger("NSDebugLevel", 0);
	static long _debugGroups = Long.getLong("NSDebugGroups", -1L);

	public static boolean debugLoggingAllowedForLevel(int level) {
		return level <= _debugLevel;
	}

	public static boolean _debugLoggingAllowedForLevelAndGroups(int level, long groups) {
		return debugLoggingAllowedForLevel(level) && (groups & _debugGroups) != 0;
	}

	public static class Logger {
		public void appendln(Object message) {
			System.err.println(message);
		}
	}
}

// Stand-in for the Foundation framework's NSNotificationCenter. Observers are registered by the
// page editor that hosts this library, which is not here; nothing in the library itself observes,
// so a posted notification reaches no one.
package com.brimemex.foundation;

public class NSNotificationCenter {
	static final NSNotificationCenter _defaultCenter = new NSNotificationCenter();

	public static NSNotificationCenter defaultCenter() {
		return _defaultCenter;
	}

	public void postNotification(String name, Object object) {
		postNotification(name, object, null);
	}

	public void postNotification(String name, Object object, NSDictionary userInfo) {
		if (NSLog.debugLoggingAllowedForLevel(3)) {
			NSLog.debug.appendln("Notification " + name + " from " + object + ": " + userInfo);
		}
	}

	/**
	 * Empty; in Foundation it stops the observer's notifications.
	 */
	public void removeObserver(Object observer) {
	}

	public void removeObserver(Object observer, String name, Object object) {
	}
}

// Stand-in for the Foundation framework's NSMutableDictionary: an NSDictionary that can change.
package com.brimemex.foundation;

public class NSMutableDictionary extends NSDictionary {
	public void setObjectForKey(Object value, Object key) {
		_table.put(key, value);
	}

	/** Key-value coding: a null value removes the key. */
	public void takeValueForKey(Object value, String key) {
		if (value == null) {
			removeObjectForKey(key);
		} else {
			setObjectForKey(value, key);
		}
	}

	public Object removeObjectForKey(Object key) {
		return _table.remove(key);
	}
}

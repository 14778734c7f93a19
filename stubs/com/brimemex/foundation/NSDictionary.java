// Stand-in for the Foundation framework's NSDictionary: an immutable table of objects by key,
// which keeps its keys in the order they were first set.
package com.brimemex.foundation;

import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;

public class NSDictionary {
	/**
	 * Keeps insertion order; Foundation's dictionary promises no key order.
	 */
	LinkedHashMap<Object, Object> _table = new LinkedHashMap<Object, Object>();

	/** Answers null for an unknown or a null key. */
	public Object objectForKey(Object key) {
		return _table.get(key);
	}

	public NSArray allKeys() {
		NSArray keys = new NSArray();
		keys._objects.addAll(_table.keySet());
		return keys;
	}

	public NSArray allValues() {
		NSArray values = new NSArray();
		values._objects.addAll(_table.values());
		return values;
	}

	/** Enumerates a snapshot of the values. */
	public Enumeration objectEnumerator() {
		return Collections.enumeration(allValues()._objects);
	}

	/** Key-value coding: an immutable dictionary takes no values. */
	public void takeValueForKey(Object value, String key) {
		throw new IllegalStateException("NSDictionary is immutable: cannot set " + key);
	}

	public String toString() {
		return _table.toString();
	}
}

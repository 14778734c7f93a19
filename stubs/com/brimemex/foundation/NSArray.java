// Stand-in for the Foundation framework's NSArray: an ordered, immutable list of objects.
package com.brimemex.foundation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;

public class NSArray {
	ArrayList<Object> _objects = new ArrayList<Object>();

	public NSArray() {
	}

	public NSArray(NSArray array) {
		_objects.addAll(array._objects);
	}

	public int count() {
		return _objects.size();
	}

	public Object objectAtIndex(int index) {
		return _objects.get(index);
	}

	public Object lastObject() {
		return _objects.isEmpty() ? null : _objects.get(_objects.size() - 1);
	}

	public boolean containsObject(Object object) {
		return _objects.contains(object);
	}

	/** Enumerates a snapshot, so the array may change while it is walked. */
	public Enumeration objectEnumerator() {
		return Collections.enumeration(new ArrayList<Object>(_objects));
	}

	public NSArray subarrayWithRange(NSRange range) {
		NSArray result = new NSArray();
		result._objects.addAll(_objects.subList(range.location(), range.location() + range.length()));
		return result;
	}

	public String componentsJoinedByString(String separator) {
		StringBuilder result = new StringBuilder();
		for (int i = 0; i < _objects.size(); i++) {
			result.append(i == 0 ? "" : separator).append(_objects.get(i));
		}
		return result.toString();
	}

	public NSArray sortedArrayUsingComparator(NSComparator comparator) throws NSComparator.ComparisonException {
		NSArray result = new NSArray(this);
		result._objects.sort(comparator::compare);
		return result;
	}

	/** Splits at each occurrence of the literal separator; empty components are kept, an empty separator splits nothing. */
	public static NSArray componentsSeparatedByString(String string, String separator) {
		NSArray result = new NSArray();
		int start = 0;
		for (int end; separator.length() > 0 && (end = string.indexOf(separator, start)) >= 0; start = end + separator.length()) {
			result._objects.add(string.substring(start, end));
		}
		result._objects.add(string.substring(start));
		return result;
	}

	public String toString() {
		return _objects.toString();
	}
}

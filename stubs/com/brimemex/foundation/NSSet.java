// Stand-in for the Foundation framework's NSSet: an unordered collection of distinct objects.
package com.brimemex.foundation;

import java.util.HashSet;

public class NSSet {
	HashSet<Object> _objects = new HashSet<Object>();

	public NSSet() {
	}

	public NSSet(NSArray array) {
		_objects.addAll(array._objects);
	}

	public boolean containsObject(Object object) {
		return _objects.contains(object);
	}
}

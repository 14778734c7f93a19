// Stand-in for the Foundation framework's NSMutableArray: an NSArray that can change.
package com.brimemex.foundation;

public class NSMutableArray extends NSArray {
	public NSMutableArray() {
	}

	public NSMutableArray(NSArray array) {
		super(array);
	}

	public void addObject(Object object) {
		// Takes null here; Foundation's arrays refuse null elements.
		_objects.add(object);
	}

	public void addObjectsFromArray(NSArray array) {
		_objects.addAll(array._objects);
	}

	public void removeObjectAtIndex(int index) {
		_objects.remove(index);
	}

	public void replaceObjectAtIndex(int index, Object object) {
		_objects.set(index, object);
	}

	public void removeAllObjects() {
		_objects.clear();
	}

	/** Removes every element that is this very object, not merely an equal one. */
	public void removeIdenticalObject(Object object) {
		_objects.removeIf(element -> element == object);
	}

	public void sortUsingComparator(NSComparator comparator) throws NSComparator.ComparisonException {
		_objects.sort(comparator::compare);
	}
}

// Stand-in for the Foundation framework's NSComparator: orders two objects, answering -1, 0 or 1.
package com.brimemex.foundation;

public abstract class NSComparator {
	public static final NSComparator AscendingStringComparator = new NSComparator() {
		public int compare(Object object1, Object object2) throws ComparisonException {
			if (!(object1 instanceof String) || !(object2 instanceof String)) {
				throw new ComparisonException("Cannot compare " + object1 + " and " + object2 + " as strings");
			}
			return Integer.signum(((String)object1).compareTo((String)object2));
		}
	};

	public abstract int compare(Object object1, Object object2) throws ComparisonException;

	public static class ComparisonException extends RuntimeException {
		public ComparisonException(String message) {
			super(message);
		}
	}
}

// Stand-in for the Foundation framework's NSRange: a location and a length.
package com.brimemex.foundation;

public class NSRange {
	int _location;
	int _length;

	public NSRange(int location, int length) {
		_location = location;
		_length = length;
	}

	public int location() {
		return _location;
	}

	public int length() {
		return _length;
	}
}

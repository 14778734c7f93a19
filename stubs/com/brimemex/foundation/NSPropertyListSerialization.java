// Stand-in for the Foundation framework's NSPropertyListSerialization. The parsing of property
// lists (ASCII, XML or binary) is handed to dd-plist; its objects are answered as NSArray,
// NSDictionary and String.
package com.brimemex.foundation;

import com.dd.plist.PropertyListParser;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class NSPropertyListSerialization {
	public static NSArray arrayForString(String string) {
		return (NSArray)propertyListFromBytes(string.getBytes(StandardCharsets.UTF_8), "string");
	}

	public static Object propertyListWithPathURL(URL url) {
		return propertyListFromBytes(_NSStringUtilities.stringFromPathURL(url).getBytes(StandardCharsets.UTF_8), url);
	}

	static Object propertyListFromBytes(byte[] bytes, Object source) {
		try {
			return _objectFromPlist(PropertyListParser.parse(bytes));
		} catch (Exception e) {
			throw new IllegalArgumentException("Cannot read the property list from " + source + ": " + e.getMessage(), e);
		}
	}

	static Object _objectFromPlist(com.dd.plist.NSObject object) {
		if (object instanceof com.dd.plist.NSArray) {
			NSMutableArray array = new NSMutableArray();
			for (com.dd.plist.NSObject element : ((com.dd.plist.NSArray)object).getArray()) {
				array.addObject(_objectFromPlist(element));
			}
			return array;
		}
		if (object instanceof com.dd.plist.NSDictionary) {
			NSMutableDictionary dictionary = new NSMutableDictionary();
			for (Map.Entry<String, com.dd.plist.NSObject> entry : ((com.dd.plist.NSDictionary)object).entrySet()) {
				dictionary.setObjectForKey(_objectFromPlist(entry.getValue()), entry.getKey());
			}
			return dictionary;
		}
		return object.toString();
	}
}

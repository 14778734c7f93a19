// Stand-in for the EO access framework's EOAttribute: a name and a value class name.
package com.brimemex.eoaccess;

import com.brimemex.foundation.NSDictionary;

public class EOAttribute {
	NSDictionary _plist;

	public EOAttribute(NSDictionary plist) {
		_plist = plist;
	}

	public String name() {
		return (String)_plist.objectForKey("name");
	}

	public String valueClassName() {
		return (String)_plist.objectForKey("valueClassName");
	}
}

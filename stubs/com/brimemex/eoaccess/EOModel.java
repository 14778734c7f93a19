// Stand-in for the EO access framework's EOModel: reads a model folder (Name.eomodeld) whose
// index.eomodeld property list lists the entities, each read from its own Entity.plist.
package com.brimemex.eoaccess;

import com.brimemex.foundation.NSArray;
import com.brimemex.foundation.NSDictionary;
import com.brimemex.foundation.NSMutableDictionary;
import com.brimemex.foundation.NSPathUtilities;
import com.brimemex.foundation.NSPropertyListSerialization;

import java.io.File;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Enumeration;

public class EOModel {
	String _path;
	NSMutableDictionary _entities;
	EOModelGroup _modelGroup;

	public EOModel(String path) {
		_path = new File(path).getPath();
		URL url = NSPathUtilities._URLWithPath(_path);
		NSDictionary tableOfContents = (NSDictionary)NSPropertyListSerialization.propertyListWithPathURL(
				NSPathUtilities._URLWithPath(NSPathUtilities.stringByAppendingPathComponent(_path, "index.eomodeld")));
		_initWithTableOfContentsPropertyListPathURL(tableOfContents, url);
	}

	public EOModel(URL url) {
		this(_pathOfURL(url));
	}

	static String _pathOfURL(URL url) {
		try {
			return new File(url.toURI()).getPath();
		} catch (URISyntaxException e) {
			throw new IllegalArgumentException(url.toString(), e);
		}
	}

	/** Loads each entity that the table of contents lists from its file in the model folder. */
	protected void _initWithTableOfContentsPropertyListPathURL(NSDictionary tableOfContents, URL url) {
		_entities = new NSMutableDictionary();
		NSArray entries = (NSArray)tableOfContents.objectForKey("entities");
		if (entries == null) {
			return;
		}
		for (Enumeration e = entries.objectEnumerator(); e.hasMoreElements();) {
			String name = (String)((NSDictionary)e.nextElement()).objectForKey("name");
			String entityPath = NSPathUtilities.stringByAppendingPathComponent(_path, name + ".plist");
			NSDictionary plist = (NSDictionary)NSPropertyListSerialization.propertyListWithPathURL(NSPathUtilities._URLWithPath(entityPath));
			_entities.setObjectForKey(new EOEntity(plist, this), name);
		}
	}

	public String path() {
		return _path;
	}

	public NSArray entityNames() {
		return _entities.allKeys();
	}

	public EOEntity entityNamed(String name) {
		return (EOEntity)_entities.objectForKey(name);
	}

	EOModelGroup modelGroup() {
		return _modelGroup;
	}
}

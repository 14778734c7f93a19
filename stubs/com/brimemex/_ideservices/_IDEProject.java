// Stand-in for the IDE's project settings: the frameworks that a project names in project.plist
// at its root, { frameworks = ("../Common", "../Foundation.framework"); }, each path relative to
// the project folder unless absolute.
package com.brimemex._ideservices;

import com.brimemex.foundation.NSArray;
import com.brimemex.foundation.NSDictionary;
import com.brimemex.foundation.NSMutableArray;
import com.brimemex.foundation.NSPathUtilities;
import com.brimemex.foundation.NSPropertyListSerialization;

import java.io.File;

public class _IDEProject {
	File _folder;

	_IDEProject(File folder) {
		_folder = folder;
	}

	/** The framework folders that project.plist names; empty when the file or the key is missing. */
	public NSArray frameworkBundlePaths() {
		NSMutableArray paths = new NSMutableArray();
		File settings = new File(_folder, "project.plist");
		if (settings.isFile()) {
			NSDictionary plist = (NSDictionary)NSPropertyListSerialization.propertyListWithPathURL(NSPathUtilities._URLWithPath(settings.getPath()));
			NSArray frameworks = (NSArray)plist.objectForKey("frameworks");
			for (int i = 0; frameworks != null && i < frameworks.count(); i++) {
				paths.addObject(_folder.toPath().resolve((String)frameworks.objectAtIndex(i)).normalize().toString());
			}
		}
		return paths;
	}
}

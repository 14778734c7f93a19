// Stand-in for the Foundation framework's NSBundle. A bundle for a class finds its resources on
// that class's class path; a bundle made from a folder finds them in the folder, below its
// Resources folder. Resource paths are relative to the bundle.
package com.brimemex.foundation;

import java.io.File;
import java.net.URL;

public class NSBundle {
	static final String ResourcesFolder = "Resources";
	Class _class;
	File _folder;

	public static NSBundle bundleForClass(Class aClass) {
		NSBundle bundle = new NSBundle();
		bundle._class = aClass;
		return bundle;
	}

	/** Answers null when the path names no folder. */
	public static NSBundle bundleWithPath(String path) {
		if (!new File(path).isDirectory()) {
			return null;
		}
		NSBundle bundle = new NSBundle();
		bundle._folder = new File(path);
		return bundle;
	}

	/** The path of the resource, in the language's .lproj folder when a language is given, or null when there is none. */
	public String resourcePathForLocalizedResourceNamed(String name, String language) {
		String path = (language == null) ? name : language + ".lproj/" + name;
		if (_folder != null) {
			path = ResourcesFolder + "/" + path;
		}
		return (pathURLForResourcePath(path) != null) ? path : null;
	}

	/**
	 * The paths of the files and folders below the Resources folder whose names end in the
	 * extension; a matching folder counts as one resource. A bundle for a class lists none. The
	 * language is not used.
	 */
	public NSArray resourcePathsForLocalizedResources(String extension, String language) {
		NSMutableArray paths = new NSMutableArray();
		if (_folder != null) {
			_addResourcePaths(paths, ResourcesFolder, extension);
		}
		return paths;
	}

	void _addResourcePaths(NSMutableArray paths, String path, String extension) {
		String[] names = new File(_folder, path).list();
		if (names == null) {
			return;
		}
		java.util.Arrays.sort(names);
		for (String name : names) {
			String resourcePath = path + "/" + name;
			if (name.endsWith("." + extension)) {
				paths.addObject(resourcePath);
			} else {
				_addResourcePaths(paths, resourcePath, extension);
			}
		}
	}

	/** The URL of the resource, or null for a null path or a missing resource. */
	public URL pathURLForResourcePath(String resourcePath) {
		if (resourcePath == null) {
			return null;
		}
		if (_folder == null) {
			return _class.getClassLoader().getResource(resourcePath);
		}
		File file = new File(_folder, resourcePath);
		return file.exists() ? NSPathUtilities._URLWithPath(file.getPath()) : null;
	}
}

// Stand-in for the page editor's project object (IDE services), made from a project folder: its
// Java source files and its models are the ones found below that folder.
package com.brimemex._ideservices;

import com.brimemex.foundation.NSArray;
import com.brimemex.foundation.NSMutableArray;

import java.io.File;
import java.util.Arrays;

public class _WOProject {
	File _folder;
	_IDEProject _ideProject;

	public _WOProject(String path) {
		_folder = new File(path).getAbsoluteFile();
		_ideProject = new _IDEProject(_folder);
	}

	/** The paths of the .java files below the project folder. */
	public NSArray interfaceFilePaths() {
		NSMutableArray paths = new NSMutableArray();
		_addPaths(paths, _folder, ".java");
		return paths;
	}

	/** The paths of the .eomodeld folders below the project folder. */
	public NSArray modelFilePaths() {
		NSMutableArray paths = new NSMutableArray();
		_addPaths(paths, _folder, ".eomodeld");
		return paths;
	}

	public _IDEProject ideProject() {
		return _ideProject;
	}

	static void _addPaths(NSMutableArray paths, File folder, String extension) {
		File[] files = folder.listFiles();
		if (files == null) {
			return;
		}
		Arrays.sort(files);
		for (File file : files) {
			if (file.getName().endsWith(extension)) {
				paths.addObject(file.getPath());
			} else if (file.isDirectory()) {
				_addPaths(paths, file, extension);
			}
		}
	}
}

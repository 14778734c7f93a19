package com.brimemex._eoproject;

import com.brimemex.foundation.NSArray;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/** Writes the files of a project folder for a test, and lists key names. */
class TestProjects {
	static File write(File root, String path, String text) throws IOException {
		File file = new File(root, path);
		// Missing folders are made, so one call can write a deep path.
		file.getParentFile().mkdirs();
		Files.writeString(file.toPath(), text);
		return file;
	}

	/** Writes the file again and moves its modification time on, as an editor's save does. */
	static void rewrite(File file, String text) throws IOException {
		long lastModified = file.lastModified();
		Files.writeString(file.toPath(), text);
		// Moved five seconds on so the change shows even where file times are coarse.
		file.setLastModified(lastModified + 5000);
	}

	static String names(NSArray keys) {
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < keys.count(); i++) {
			names.append(i == 0 ? "" : ",").append(((_WBKeyDescriptor)keys.objectAtIndex(i)).name());
		}
		return names.toString();
	}

	static NSArray path(String keyPath) {
		return NSArray.componentsSeparatedByString(keyPath, ".");
	}
}

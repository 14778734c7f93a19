// Stand-in for the Foundation framework's NSPathUtilities: path strings split at slashes.
package com.brimemex.foundation;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

public class NSPathUtilities {
	/** "a/b" and "c" give "a/b/c"; a trailing slash on the path is not doubled. */
	public static String stringByAppendingPathComponent(String path, String component) {
		if (path.length() == 0) {
			return component;
		}
		return path.endsWith("/") ? path + component : path + "/" + component;
	}

	public static String stringByAppendingPathExtension(String path, String extension) {
		return path + "." + extension;
	}

	/** "a/b/c" gives "a/b", "/a" gives "/", "a" gives "". */
	public static String stringByDeletingLastPathComponent(String path) {
		String trimmed = _trimmedPath(path);
		int slash = trimmed.lastIndexOf('/');
		if (slash < 0) {
			return "";
		}
		return slash == 0 ? "/" : trimmed.substring(0, slash);
	}

	/** "a/b/c" and "a/b/c/" give "c". */
	public static String lastPathComponent(String path) {
		String trimmed = _trimmedPath(path);
		return trimmed.substring(trimmed.lastIndexOf('/') + 1);
	}

	static String _trimmedPath(String path) {
		return (path.length() > 1 && path.endsWith("/")) ? path.substring(0, path.length() - 1) : path;
	}

	/** Answers a file URL for the path, or null for a null path. */
	public static URL _URLWithPath(String path) {
		if (path == null) {
			return null;
		}
		try {
			return new File(path).toURI().toURL();
		} catch (MalformedURLException e) {
			throw new IllegalArgumentException(path, e);
		}
	}

	/** Answers the modification time of the file a file URL names, or 0 when it is missing. */
	public static long _lastModifiedForPathURL(URL url) {
		try {
			return new File(url.toURI()).lastModified();
		} catch (Exception e) {
			return 0;
		}
	}
}

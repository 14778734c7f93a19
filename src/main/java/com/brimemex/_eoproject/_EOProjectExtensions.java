/*
 * Static helpers that treat strings as file paths or as dotted Java names, mostly by passing the
 * work to NSPathUtilities or java.io.File, plus a sorter for arrays of key descriptors. The path
 * helpers build and take apart resource paths of the form dir/lang.lproj/file, so
 * languageFromResourcePath recovers the language that resourcePathByAppendingLanguageFileName puts
 * in. sortAndUniqueAsKeyArray orders keys by name through a shared, lazily created comparator and
 * folds duplicate names together. That comparator is the only state the helpers keep.
 */
package com.brimemex._eoproject;

import com.brimemex.foundation.NSComparator;
import com.brimemex.foundation.NSLog;
import com.brimemex.foundation.NSMutableArray;
import com.brimemex.foundation.NSPathUtilities;

import java.io.File;

public class _EOProjectExtensions {
	// String extensions
	public static final boolean isAbsolutePath(String classpath) {
		return new File(classpath).isAbsolute();
	}

	// FileName extensions
	public static boolean isEqualToFileName(String name1, String name2) {
		// Null-safe: two nulls are equal, a null and a non-null are not, and otherwise this is a
		// plain case-sensitive String.equals.
		if (name1 == null)
			return name2 == null;
		else
			return name1.equals(name2);
	}

	public static String resourcePathByAppendingLanguageFileName(String resourcePathRet, String language, String fileName) {
		// An empty language adds no .lproj folder, so ("Res", "English", "a.wo") gives
		// Res/English.lproj/a.wo and ("Res", "", "a.wo") gives Res/a.wo. The language must not be
		// null.
		if (language.length() > 0)
			resourcePathRet = stringByAppendingPathExtension(stringByAppendingPathComponent(resourcePathRet, language), "lproj");
		return stringByAppendingPathComponent(resourcePathRet, fileName);
	}

	public static String stringByResolvingSymlinksInPath(String path) {
		// no equivalent in Java
		return path;
	}

	public static final String stringByStandardizingPath(String path) {
		// no equivalent in Java
		return path;
	}

	/** return substring after last "." or ""
	*/
	public static String pathExtension(String path) {
		int i = path.lastIndexOf('.');
		if (i < 0)
			return "";
		else
			return path.substring(i + 1);
	}

	public static String languageFromResourcePath(String resPath) {
		String path = resPath;
		// minLen is 6, the length of ".lproj", so the loop stops once the path is too short to
		// hold a named .lproj folder.
		int minLen = "lproj".length() + 1;
		// Drops trailing components until the path itself ends in .lproj, so
		// Res/English.lproj/Main.wo becomes Res/English.lproj.
		while (path.length() > minLen && !isEqualToFileName(pathExtension(path), "lproj")) {
			path = stringByDeletingLastPathComponent(path);
		}
		String ret;
		// Strips the .lproj extension and keeps the folder name, so the example gives English. A
		// path that never reaches an .lproj folder yields the empty string.
		if (path.length() > minLen)
			ret = lastPathComponent(stringByDeletingPathExtension(path));
		else
			ret = "";
		return ret;
	}

	//from Foundation, so callers don't need to import
	public static String stringByAppendingPathComponent(String aPath, String aComponent) {
		return NSPathUtilities.stringByAppendingPathComponent(aPath, aComponent);
	}

	public static String stringByAppendingPathExtension(String aPath, String anExtension) {
		return NSPathUtilities.stringByAppendingPathExtension(aPath, anExtension);
	}

	public static String stringByDeletingLastPathComponent(String aPath) {
		return NSPathUtilities.stringByDeletingLastPathComponent(aPath);
	}

	
	/** 
	returns null if jName is not a FullClassname
	*/
	public static String lastJavaComponent(String jName) {
		String ret;
		// For example, "a.b.C" gives "C", while a name without a dot, such as "C", gives null
		// rather than itself.
		int li = jName.lastIndexOf('.');
		if (li < 0)
			ret = null;
		else {
			ret = jName.substring(li + 1);
		}
		return ret;
	}

	//jName: Java Name -- appendingJava: "name.space.*" not ".*"
	
	/** deletes last component
	returns null if there is no "." in jName
	*/
	public static String stringByDeletingLastJavaComponent(String jName) {
		String ret;
		// For example, "a.b.C" gives "a.b", while a single-component name gives null.
		int li = jName.lastIndexOf('.');
		if (li < 0)
			ret = null;
		else
			ret = jName.substring(0, li);
		return ret;
	}

	/**
	 * Joins a Java name and a component with a single dot, dropping a trailing ".*" or "." and a
	 * leading "." from jName. For example ("a.b.*", "C") gives "a.b.C". A component that starts
	 * with jName's last component takes its place: ("a.b.Outer", "Outer.Inner") gives "a.b.Outer.Inner".
	 */
	public static String stringByAppendingJavaComponent(String jName, String jc) {
		if (jName.length() < 1)
			return jc;
		else if (jc.startsWith(lastJavaComponent(jName) + "."))
			return _EOProjectExtensions.stringByDeletingLastJavaComponent(jName) + "." + jc;
		else {
			String temp = jName;
			if (temp.endsWith("*"))
				temp = temp.substring(0, temp.length() - 1);
			if (temp.endsWith("."))
				temp = temp.substring(0, temp.length() - 1);
			if (temp.startsWith("."))
				temp = temp.substring(1, temp.length());
			return temp + "." + jc;
		}
	}

	static class KeyComparator extends NSComparator {
		public KeyComparator() {
		}

		public int compare(Object v1, Object v2) throws NSComparator.ComparisonException {
			_WBKeyDescriptor key1 = (_WBKeyDescriptor)v1;
			_WBKeyDescriptor key2 = (_WBKeyDescriptor)v2;
			// Folds the String comparison result down to -1, 0 or 1.
			int ret = (key1.name().compareTo(key2.name()));
			if (ret > 0) {
				return 1;
			} else if (ret < 0) {
				return -1;
			} else {
				return 0;
			}
		}
	}

	/**
	 * Created on first use and then shared by every call.
	 */
	static KeyComparator keyComparator = null;
	public static void sortAndUniqueAsKeyArray(NSMutableArray a) {
		if (keyComparator == null) {
			keyComparator = new KeyComparator();
		}
		try {
			_WBKeyDescriptor key, last = null;
			String n = null;
			_WBInterface documentedType;
			int i = a.count();
			// After sorting, equal names sit next to each other, so walking from the end only
			// needs to compare each key with the kept key just after it.
			a.sortUsingComparator(keyComparator);
			// Walking downward means that removing index i never shifts the entries still to be
			// visited.
			while (i-- > 0) {
				key = (_WBKeyDescriptor)a.objectAtIndex(i);
				n =key.name();
				// A duplicate is merged into the later kept key and then removed. Its documented
				// type, if it has one, replaces the kept key's type, and its implementation mask
				// is OR-ed in, so masks 1 and 2 give 3.
				if (n != null && last != null && n.equals(last.name())) {
					documentedType = key.documentedType();
					if (documentedType != null) {
						last.setDocumentedType(documentedType.name());
					}
					last.setImplementationMask(last.implementationMask() | key.implementationMask());
					a.removeObjectAtIndex(i);
				}
				else if (	_WBInterface.filteredNames().containsObject(key.name()) ||
							key.name().startsWith("_")
						) {
					// Names in the filtered set, or names starting with an underscore, are dropped
					// and never become a merge target.
					a.removeObjectAtIndex(i);
				} else {
					last = key;
				}
			}
		} catch (Exception e) {
			// Any failure, including a failed cast, ends the pass early and is only logged, which
			// leaves the array as far as the pass got.
			if (NSLog.debugLoggingAllowedForLevel(3)) {
				NSLog.debug.appendln("_EOProjectExtensions sortAndUniqueAsKeyArray -- sorting exception " + e);
			}
			e.printStackTrace();
		}
	}
	
	public static boolean isReadableFileAtPath(String aPath) {
		return (new File(aPath)).canRead();
	}


	// File stuff from Foundation
	public static boolean fileExistsAtPath(String path) {
		return (new File(path)).exists();
	}



	public static boolean isPathToFrameworkProject(String projectPath) {
		return false;
	}

	public static String stringByDeletingPathExtension(String path) {
		int i = path.lastIndexOf('.');
		if (i < 0)
			return path;
		else
			return path.substring(0, i);
	}
	
	public static String lastPathComponent(String path) {
		return NSPathUtilities.lastPathComponent(path);
	}
}

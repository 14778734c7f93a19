package com.brimemex._eoproject.parser;

import com.brimemex.foundation.NSArray;

/**
 * One declared Java class or interface, with its package and the imports of its file, through
 * which the names that it uses are resolved.
 */
public class JavaClass {
	String _packageName;
	String _name;
	NSArray _imports; // "a.b.C" for a single-type import, "a.b.*" for an on-demand one
	JavaPackage _rootPackage;

	public JavaClass(String packageName, String name, NSArray imports, JavaPackage rootPackage) {
		_packageName = packageName;
		_name = name;
		_imports = imports;
		_rootPackage = rootPackage;
	}

	public String packageName() {
		return _packageName;
	}

	public String name() {
		return _name;
	}

	public String fullClassname() {
		return qualifiedName(_packageName, _name);
	}

	/**
	 * The default package is the empty name, so the result is "C", not ".C".
	 */
	static String qualifiedName(String packageName, String name) {
		return (packageName.length() > 0) ? packageName + "." + name : name;
	}

	/**
	 * A name with a dot stays as it is. A plain name is, in this order: the single-type import
	 * ending in that name, the class of that name in this class's package, the class of that name
	 * in a package imported on demand, the class of that name in any package the root package
	 * knows, or else the name unchanged.
	 */
	public String resolvedNameOfClass(String name) {
		// Any dotted name is taken as qualified, "Outer.Inner" included.
		if (name.indexOf('.') >= 0) {
			return name;
		}
		for (int i = 0; i < _imports.count(); i++) {
			String anImport = (String)_imports.objectAtIndex(i);
			// The dot keeps "Map" from matching an import of "a.HashMap".
			if (anImport.endsWith("." + name)) {
				return anImport;
			}
		}
		String inPackage = qualifiedName(_packageName, name);
		// The default package is the root package's own classes; a plain name would search them all.
		if ((_packageName.length() > 0) ? _rootPackage.findClassWithName(inPackage) != null : _rootPackage._classes.objectForKey(name) != null) {
			return inPackage;
		}
		for (int i = 0; i < _imports.count(); i++) {
			String anImport = (String)_imports.objectAtIndex(i);
			if (anImport.endsWith(".*")) {
				// "a.b.*" minus "*" plus "C" gives "a.b.C".
				String imported = anImport.substring(0, anImport.length() - 1) + name;
				if (_rootPackage.findClassWithName(imported) != null) {
					return imported;
				}
			}
		}
		// Among several classes with this simple name, the first one the search finds wins.
		JavaClass anywhere = _rootPackage.findClassWithName(name);
		// Primitive and unknown names, such as "int" or "Missing", come back unchanged.
		return (anywhere != null) ? anywhere.fullClassname() : name;
	}
}

package com.brimemex._eoproject.parser;

import com.brimemex.foundation.NSMutableDictionary;

import java.util.Enumeration;

/**
 * A Java package, with its sub-packages and the classes declared in it. The root package, which
 * has no name, holds the classes of the default package and all the named packages below it.
 */
public class JavaPackage {
	NSMutableDictionary _packages = new NSMutableDictionary(); // simple name -> JavaPackage
	NSMutableDictionary _classes = new NSMutableDictionary(); // simple name -> JavaClass

	/** Adds the class to its package below this one, making the packages it needs. */
	public void addClass(JavaClass javaClass) {
		JavaPackage javaPackage = this;
		String packageName = javaClass.packageName();
		if (packageName.length() > 0) {
			// "a.b" makes or reuses package a, then b inside it.
			for (String component : packageName.split("\\.")) {
				JavaPackage subPackage = (JavaPackage)javaPackage._packages.objectForKey(component);
				if (subPackage == null) {
					subPackage = new JavaPackage();
					javaPackage._packages.setObjectForKey(subPackage, component);
				}
				javaPackage = subPackage;
			}
		}
		// A second class with the same simple name in the same package replaces the first.
		javaPackage._classes.setObjectForKey(javaClass, javaClass.name());
	}

	/**
	 * A dotted name is looked up through the packages it names, "a.b.C" as class C of package a.b;
	 * a plain name is looked up in this package and then in any package below it. Null when none.
	 */
	public JavaClass findClassWithName(String name) {
		int dot = name.indexOf('.');
		if (dot >= 0) {
			// "a.b.C" goes to sub-package a, then looks up "b.C" there.
			JavaPackage subPackage = (JavaPackage)_packages.objectForKey(name.substring(0, dot));
			String rest = name.substring(dot + 1);
			if (subPackage == null) {
				return null;
			}
			// A plain remainder looks only at that package's own classes, not at packages below
			// it.
			return (rest.indexOf('.') >= 0) ? subPackage.findClassWithName(rest) : (JavaClass)subPackage._classes.objectForKey(rest);
		}
		JavaClass javaClass = (JavaClass)_classes.objectForKey(name);
		// Depth-first, stopping at the first match. With two same-named classes, enumeration order
		// decides.
		for (Enumeration e = _packages.objectEnumerator(); javaClass == null && e.hasMoreElements();) {
			javaClass = ((JavaPackage)e.nextElement()).findClassWithName(name);
		}
		return javaClass;
	}
}

/*
 * Checks the static helpers of _EOProjectExtensions with literal inputs: building and reading
 * language (.lproj) resource paths, editing path components, splitting and joining dotted Java
 * names, and sorting, merging and filtering a key array. Only the key-array test needs a context,
 * built over the empty temporary folder, to own the classes its descriptors belong to.
 */
package com.brimemex._eoproject;

import static com.brimemex._eoproject.TestProjects.names;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.brimemex._ideservices._WOProject;
import com.brimemex.foundation.NSMutableArray;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The path and Java-name helpers. */
public class _EOProjectExtensionsTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void resourcePathsCarryTheirLanguage() {
		assertEquals("Res/English.lproj/a.wo", _EOProjectExtensions.resourcePathByAppendingLanguageFileName("Res", "English", "a.wo"));
		// An empty language adds no .lproj folder, and a path with no .lproj component reads back
		// as the empty language.
		assertEquals("Res/a.wo", _EOProjectExtensions.resourcePathByAppendingLanguageFileName("Res", "", "a.wo"));
		assertEquals("French", _EOProjectExtensions.languageFromResourcePath("R/French.lproj/x.wo"));
		assertEquals("", _EOProjectExtensions.languageFromResourcePath("Resources/Main.wo/x.html"));
		assertEquals("a/b/c", _EOProjectExtensions.stringByAppendingPathComponent("a/b/", "c"));
		// Deleting the only component below the root leaves "/", not an empty string.
		assertEquals("/", _EOProjectExtensions.stringByDeletingLastPathComponent("/a"));
		assertEquals("c", _EOProjectExtensions.lastPathComponent("a/b/c/"));
		assertEquals("a.b", _EOProjectExtensions.stringByDeletingPathExtension("a.b.c"));
	}

	@Test
	public void javaNamesSplitAndJoinAtDots() {
		assertEquals("C", _EOProjectExtensions.lastJavaComponent("a.b.C"));
		// A name with no dot has no last Java component and no prefix: both helpers answer null,
		// not the name itself.
		assertNull(_EOProjectExtensions.lastJavaComponent("C"));
		assertEquals("a.b", _EOProjectExtensions.stringByDeletingLastJavaComponent("a.b.C"));
		assertNull(_EOProjectExtensions.stringByDeletingLastJavaComponent("C"));
		// The prefix loses a trailing ".*" and any leading or trailing dots before the join, and
		// an empty prefix gives the bare name.
		assertEquals("a.b.C", _EOProjectExtensions.stringByAppendingJavaComponent("a.b.*", "C"));
		assertEquals("a.b.C", _EOProjectExtensions.stringByAppendingJavaComponent(".a.b.", "C"));
		assertEquals("C", _EOProjectExtensions.stringByAppendingJavaComponent("", "C"));
		// A second part that starts with the prefix's last component, Outer, does not repeat it:
		// com.x.Outer plus Outer.Inner gives com.x.Outer.Inner.
		assertEquals("com.x.Outer.Inner", _EOProjectExtensions.stringByAppendingJavaComponent("com.x.Outer", "Outer.Inner"));
	}

	@Test
	public void keyArraysAreSortedMergedAndFiltered() {
		_WBInterfaceContext context = new _WBInterfaceContext(new _WOProject(folder.getRoot().getPath()));
		_WBClassInterface owner = context.createClassWithName("Owner");
		context.createClassWithName("Note");
		_WBKeyDescriptor variable = _WBKeyDescriptor.keyDescriptorWithNameInterfaceOwner("b", "String", owner);
		variable.setHasVariableImplementation(true);
		variable.setDocumentedType("Note");
		_WBKeyDescriptor accessor = _WBKeyDescriptor.keyDescriptorWithNameInterfaceOwner("b", "String", owner);
		accessor.setHasAccessorImplementation(true);
		NSMutableArray keys = new NSMutableArray();
		// Of these five, only "a" survives the sort: toString, hashCode, class and the
		// underscore-prefixed _secret are all dropped.
		for (String name : new String[] { "toString", "_secret", "hashCode", "a", "class" }) {
			keys.addObject(_WBKeyDescriptor.keyDescriptorWithNameInterfaceOwner(name, "int", owner));
		}
		keys.addObject(variable);
		keys.addObject(accessor);
		// The two "b" descriptors merge into the accessor one, whose mask 3 then covers the
		// variable and the accessor, and which keeps the variable's documented type Note.
		_EOProjectExtensions.sortAndUniqueAsKeyArray(keys);
		assertEquals("a,b", names(keys));
		assertEquals(3, accessor.implementationMask());
		assertEquals("Note", accessor.documentedType().name());
	}
}

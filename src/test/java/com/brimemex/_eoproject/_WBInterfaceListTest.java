/*
 * Builds two class interfaces in one context, joins them in an _WBInterfaceList, and checks the
 * list's combined name, keys, actions and kind queries against its members.
 */
package com.brimemex._eoproject;

import static com.brimemex._eoproject.TestProjects.names;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.brimemex._ideservices._WOProject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** An interface list joins the keys and actions and the kinds of its members. */
public class _WBInterfaceListTest {
	/**
	 * Each test gets a fresh empty folder as project root; nothing is written here, so the context
	 * starts with no source files.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void joinsItsInterfaces() {
		_WBInterfaceContext context = new _WBInterfaceContext(new _WOProject(folder.getRoot().getPath()));
		_WBClassInterface page = context.createClassWithName("Page");
		page.addKey(_WBKeyDescriptor.keyDescriptorWithNameInterfaceOwner("title", "String", page));
		page.addAction(_WBKeyDescriptor.actionWithNameInterfaceOwner("save", "WOComponent", page));
		_WBClassInterface array = context.createClassWithName("com.brimemex.foundation.NSArray");
		array.addKey(_WBKeyDescriptor.keyDescriptorWithNameInterfaceOwner("count", "int", array));
		_WBInterfaceList list = new _WBInterfaceList();
		list.addInterface(page);
		list.addInterface(array);

		// javaName joins the member names with ", " in the order they were added, keeping the full
		// package name.
		assertEquals("Page, com.brimemex.foundation.NSArray", list.javaName());
		assertEquals(list.javaName(), list.toString());
		// The expected text puts count before title although page was added first, so the keys do
		// not follow the order of addition.
		assertEquals("count,title", names(list.keys()));
		assertEquals("save", names(list.actions()));
		assertTrue(list.isKindOfInterface(page));
		// A class that the list does not hold is not a kind of it, even from the same context.
		assertFalse(list.isKindOfInterface(context.createClassWithName("Other")));
		assertTrue(list.isAggregateInterface());
		assertTrue(list.isInstanceOfMetaType(_WBClassInterface.class));
		assertFalse(list.isInstanceOfMetaType(_WBArrayInterface.class));
		assertEquals(context, list.context());
		// All four are expected false for this list of two class interfaces.
		assertFalse(list.isInstanceInterface() || list.isProtocol() || list.isEntity() || list.isPrimitive());
	}
}

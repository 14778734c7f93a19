/*
 * Checks the interface context that a page editor builds over the sample project in
 * example/sample/Main: which files and types it indexes, how names find classes, protocols and
 * primitives, how keys and actions are gathered from parents, protocols and entities, how key
 * paths are validated, and how interfaces print as Java. One context is built before any test runs
 * and is shared by all of them; the tests that create or update interfaces use their own packages,
 * lookup and update.
 */
package com.brimemex._eoproject;

import static com.brimemex._eoproject.TestProjects.names;
import static com.brimemex._eoproject.TestProjects.path;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.brimemex._ideservices._WOProject;
import com.brimemex.foundation.NSArray;
import com.brimemex.foundation.NSMutableArray;

import org.junit.BeforeClass;
import org.junit.Test;

/** The jobs on the example's sample project, indexed as a page editor does. */
public class _WBInterfaceContextTest {
	/**
	 * Built once by indexSampleProject; a test that changes it must not disturb what the other
	 * tests read.
	 */
	static _WBInterfaceContext context;

	@BeforeClass
	public static void indexSampleProject() {
		context = new _WBInterfaceContext(new _WOProject("example/sample/Main"));
	}

	@Test
	public void indexesTheProjectItsModelsAndItsFrameworks() {
		assertTrue(context.classWithName("java.lang.Object") != null);
		assertTrue(context.primitiveTypeWithName("int").isPrimitive());
		assertTrue(context.classWithName("Main").hasBeenParsed());
		assertTrue(context.protocolWithName("Named").hasBeenParsed());
		assertTrue(context.classWithName("Person").isEntity());
		// from the framework project: a class and a model
		assertTrue(context.classWithName("PageWrapper").hasBeenParsed());
		assertTrue(context.classWithName("Department").isEntity());
		// from the deployed framework's .jinx file
		assertTrue(context.classWithName("com.brimemex.foundation.NSArray").hasBeenParsed());
		// The count covers every interface file the context indexed, sources and the .jinx file
		// alike, so adding a sample file changes it.
		assertEquals(5, context.interfaceFiles().count());
	}

	@Test
	public void looksUpTypesByKindAndThroughImports() {
		assertSame(context.classWithName("Person"), context.typeWithName("Person"));
		assertSame(context.primitiveTypeWithName("int"), context.typeWithName("int"));
		assertSame(context.protocolWithName("Named"), context.typeWithName("Named"));
		assertSame(context.protocolWithName("Named"), context.interfaceWithName("Named"));
		// interfaceWithName answers null for an unknown name, while typeWithName and classWithName
		// give the same class interface for it.
		assertNull(context.interfaceWithName("lookup.Unknown"));
		assertSame(context.typeWithName("lookup.Unknown"), context.classWithName("lookup.Unknown"));
		// Creating a primitive that already exists returns the registered one rather than a second
		// instance.
		assertSame(context.primitiveTypeWithName("int"), context.createPrimitiveTypeWithName("int"));
		assertTrue(context.primitiveTypeNames().containsObject("boolean"));
		assertEquals("void", context.voidType().name());

		NSArray classNames = context.allClassNames();
		// Each name must compare strictly below the next, so the list is both sorted and free of
		// duplicates.
		for (int i = 1; i < classNames.count(); i++) {
			assertTrue(((String)classNames.objectAtIndex(i - 1)).compareTo((String)classNames.objectAtIndex(i)) < 0);
		}
		assertEquals(classNames.count(), context.allClasses().count());

		NSMutableArray imports = new NSMutableArray();
		imports.addObject("lookup.Outer");
		imports.addObject("com.brimemex.foundation.*");
		// NSArray resolves through the on-demand import com.brimemex.foundation.*, Outer.Inner
		// through the single-type import lookup.Outer to the class created just before, and
		// Missing matches neither, giving null.
		assertSame(context.classWithName("com.brimemex.foundation.NSArray"), context.javaReferenceWithBaseNameImportedPackages("NSArray", imports));
		_WBInterface inner = context.createClassWithName("lookup.Outer.Inner");
		assertSame(inner, context.javaReferenceWithBaseNameImportedPackages("Outer.Inner", imports));
		assertNull(context.javaReferenceWithBaseNameImportedPackages("Missing", imports));
	}

	@Test
	public void keysAndActionsFlattenParentsProtocolsAndEntityAndMergeSameNames() {
		_WBClassInterface main = context.classWithName("Main");
		// pageTitle is inherited from PageWrapper; message has a field, an accessor and a setter,
		// which together give mask 7.
		assertEquals("message,pageTitle,people,person", names(main.keys()));
		assertEquals(7, main.keyWithName("message").implementationMask());
		// logout is inherited too; actions are kept apart from keys, so save is no key.
		assertEquals("logout,save", names(main.actions()));
		assertTrue(main.actionWithName("save").isAction());
		assertNull(main.keyWithName("save"));

		// entity class properties, the protocol's accessor and the class's own keys
		_WBClassInterface person = context.classWithName("Person");
		// department comes from the entity, isValid from the no-argument boolean method, and name
		// from field, getter and setter (mask 7) as well as Named's getName.
		assertEquals("department,isValid,name", names(person.keys()));
		assertEquals(7, person.keyWithName("name").implementationMask());
		// Department's keys are the class properties of its model entity.
		assertEquals("people,title", names(context.classWithName("Department").keys()));
	}

	@Test
	public void validatesKeyPathsThroughClassesAndRelationships() {
		_WBInterface main = context.classWithName("Main");
		// Each component must be a key of the previous key's type: person gives Person, department
		// the destination entity Department, and people is to-many, so @count applies after it.
		assertTrue(main.isValidKeyPath(path("person.name")));
		assertFalse(main.isValidKeyPath(path("person.nonsense")));
		assertTrue(main.isValidKeyPath(path("person.department.title")));
		assertFalse(main.isValidKeyPath(path("person.department.nonsense")));
		assertTrue(main.isValidKeyPath(path("person.department.people.@count")));
		// An action cannot start a key path, since save is no key.
		assertFalse(main.isValidKeyPath(path("save.name")));
		assertEquals("department", main.keyWithName("person").descriptorForKeyPath(path("department")).name());

		// a to-many key: NSArray with a documented type; its "@" keys are typed by that type
		_WBKeyDescriptor people = main.keyWithName("people");
		assertTrue(people.isToMany());
		assertSame(context.classWithName("Person"), people.documentedType());
		assertTrue(people.isValidKeyPath(path("@count")));
		// The to-many key's subkeys join the @count key with count and lastObject from the indexed
		// NSArray.
		assertEquals("@count,count,lastObject", names(people.keys()));
		assertEquals("Person", ((_WBKeyDescriptor)people.keys().objectAtIndex(0)).getInterface().name());
		// a relationship's key takes the destination entity as documented type
		assertEquals("Department", context.classWithName("Person").keyWithName("department").documentedType().name());
		// A relationship key's subkeys are the keys of its destination, here Department's people
		// and title.
		assertEquals("people,title", names(context.classWithName("Person").keyWithName("department").keys()));
	}

	@Test
	public void aKeyTypedByNoClassHasNoSubkeysWithAProviderAndEqualsNoKey() {
		_WBClassInterface array = context.classWithName("com.brimemex.foundation.NSArray");
		_WBKeyDescriptor count = array.keyWithName("count");
		// With no interface behind count, a provider that gives no instance yields empty key and
		// action arrays.
		assertNull(count.getInterface());
		_WBInstanceProvider provider = key -> null;
		assertEquals(0, count.keysWithInstanceProvider(provider).count());
		assertEquals(0, count.actionsWithInstanceProvider(provider).count());
		// The indexed count does not equal a new int-typed count on the same class, while people
		// equals a new descriptor on Main typed com.brimemex.foundation.NSArray.
		assertFalse(count.isEqual(_WBKeyDescriptor.keyDescriptorWithNameInterfaceOwner("count", "int", array)));
		_WBClassInterface main = context.classWithName("Main");
		assertTrue(main.keyWithName("people").isEqual(_WBKeyDescriptor.keyDescriptorWithNameInterfaceOwner("people", "com.brimemex.foundation.NSArray", main)));
	}

	@Test
	public void updatingToAnInterfaceThatDeclaresNoKeysDropsTheOldKeys() {
		_WBClassInterface target = context.createClassWithName("update.Target");
		target.addKey(_WBKeyDescriptor.keyDescriptorWithNameInterfaceOwner("label", "String", target));
		long timestamp = context.timestamp();
		// Updating to a fresh interface with no keys sets localKeys to null and, as a change,
		// moves the context's timestamp forward.
		target.updateToNewInterface(new _WBClassInterface("update.Target", context));
		assertNull(target.localKeys());
		assertEquals(0, target.keys().count());
		assertTrue(context.timestamp() > timestamp);
	}

	@Test
	public void describesClassesProtocolsAndKeysAsJava() {
		String outline = context.classWithName("Person").toString();
		// A class outline starts with a package line, ROOT_PACKAGE for the default package, then
		// the class with its parent and protocols, its field, and an accessor and setter for the
		// key.
		assertTrue(outline, outline.startsWith("package ROOT_PACKAGE;\nclass Person extends java.lang.Object implements Named {\n\tString name;\n"));
		assertTrue(outline, outline.contains("\tString name(){}\n\t void setName(String name){}\n"));
		// A protocol outline ends with its key count, the key signatures and "no actions" when it
		// declares none.
		assertTrue(context.protocolWithName("Named").toString().endsWith("interface Named {\n1 keys: \tString name();\nno actions}\n"));
		assertEquals("int", context.primitiveTypeWithName("int").toString());

		_WBKeyDescriptor people = context.classWithName("Main").keyWithName("people");
		// A documented type prints as a @TypeInfo Javadoc line above the variable; a key with only
		// a variable has an empty method description.
		assertEquals("\t/** @TypeInfo Person */\n\tcom.brimemex.foundation.NSArray people;\n", people.toString());
		assertEquals(people.toString(), people.variableDescription());
		assertEquals("", people.methodDescription());
		assertEquals("com.brimemex.foundation", context.classWithName("com.brimemex.foundation.NSArray").packageName());
		// A class in the default package has a null packageName, even though its outline prints
		// ROOT_PACKAGE.
		assertNull(context.classWithName("Main").packageName());
	}
}

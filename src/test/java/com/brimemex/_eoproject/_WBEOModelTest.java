/*
 * Exercises entity models read from .eomodeld folders: one model's class-to-entity map and its
 * up-to-date check, a group that merges two models, and the interface context's use of the models
 * in a project folder. Before each test, writeModels writes Shop inside App, mapping
 * com.example.Person and a generic Note, and Crm beside App, mapping com.example.Person a second
 * time along with Order. Staleness is triggered by setting an index file's modification time five
 * seconds ahead.
 */
package com.brimemex._eoproject;

import static com.brimemex._eoproject.TestProjects.names;
import static com.brimemex._eoproject.TestProjects.path;
import static com.brimemex._eoproject.TestProjects.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.brimemex._ideservices._WOProject;
import com.brimemex.foundation.NSPathUtilities;

import java.io.File;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Entity models: the class-to-entity maps, staying current, and the context's entity lookups. */
public class _WBEOModelTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	File shop;
	File crm;

	@Before
	public void writeModels() throws Exception {
		shop = new File(folder.getRoot(), "App/Shop.eomodeld");
		// Note's class is EOGenericRecord, so the model leaves it out of its class-to-entity map.
		write(shop, "index.eomodeld", "{ entities = ({name = Person; className = com.example.Person; }, {name = Note; className = EOGenericRecord; }); }");
		// The boss relationship names a destination, Boss, that no model declares; the context
		// test checks how that is reported.
		write(shop, "Person.plist", "{ name = Person; className = com.example.Person; attributes = ({name = name; valueClassName = String; }); "
				+ "relationships = ({name = notes; destination = Note; isToMany = Y; }, {name = boss; destination = Boss; isToMany = N; }); "
				+ "classProperties = (name, notes, boss); }");
		write(shop, "Note.plist", "{ name = Note; className = EOGenericRecord; attributes = ({name = text; valueClassName = String; }); classProperties = (text); }");
		crm = new File(folder.getRoot(), "Crm.eomodeld");
		// Crm lies beside App rather than inside it; the group test pairs it with Shop so that
		// com.example.Person is mapped twice.
		write(crm, "index.eomodeld", "{ entities = ({name = Customer; className = com.example.Person; }, {name = Order; className = com.example.Order; }); }");
		write(crm, "Customer.plist", "{ name = Customer; className = com.example.Person; }");
		write(crm, "Order.plist", "{ name = Order; className = com.example.Order; }");
	}

	@Test
	public void aModelMapsClassesToEntitiesUntilItsIndexChanges() {
		_WBEOModel model = new _WBEOModel(NSPathUtilities._URLWithPath(shop.getPath()));
		// Only com.example.Person is listed; the null lookup for EOGenericRecord below confirms
		// the generic class is left out.
		assertEquals("(com.example.Person)", "(" + model.classNames().componentsJoinedByString(",") + ")");
		assertEquals("Person", model.entityForClassNamed("com.example.Person").name());
		assertNull(model.entityForClassNamed("EOGenericRecord"));
		assertTrue(model.isUpToDate());
		// A later index time alone is enough for the model to report itself stale.
		new File(shop, "index.eomodeld").setLastModified(System.currentTimeMillis() + 5000);
		assertFalse(model.isUpToDate());
	}

	@Test
	public void aGroupMakesClassesMappedTwiceGenericAndAsksItsModelsInOrder() {
		_WBEOModelGroup group = new _WBEOModelGroup();
		group.addModel(new _WBEOModel(shop.getPath()));
		group.addModel(new _WBEOModel(crm.getPath()));
		// A class mapped by both models is moved into _genericClasses and out of
		// _classToEntityMap, so the group answers null for it, while Order, mapped once, still
		// resolves to its entity.
		assertEquals("com.example.Person", group._genericClasses.objectForKey("com.example.Person"));
		assertNull(group._classToEntityMap.objectForKey("com.example.Person"));
		assertNull(group.entityForClassNamed("com.example.Person"));
		assertEquals("Order", group.entityForClassNamed("com.example.Order").name());
		assertTrue(group.isUpToDate());
		// Touching the index of either model makes the whole group stale.
		new File(crm, "index.eomodeld").setLastModified(System.currentTimeMillis() + 5000);
		assertFalse(group.isUpToDate());
	}

	@Test
	public void theContextTypesEntityKeysAndReportsUnknownDestinations() throws Exception {
		// The source gives com.example.Person one key of its own, age, on top of what the Shop
		// model declares.
		write(folder.getRoot(), "App/com/example/Person.java", "package com.example; public class Person { public int age; }");
		_WBInterfaceContext context = new _WBInterfaceContext(new _WOProject(folder.getRoot() + "/App"));
		assertTrue(context.classWithName("Person").isEntity());
		assertEquals("Person", context.entityWithName("Person").name());
		// The source class and the Person entity are linked both ways: entity for class interface,
		// and interface for entity name.
		_WBClassInterface person = context.classWithName("com.example.Person");
		assertSame(context.entityWithName("Person"), context.entityForClassInterface(person));
		assertSame(person, context.interfaceForEntityNamed("Person"));
		assertSame(context.classWithName("Note"), context.interfaceForEntityNamed("Note"));
		// Note, with a generic class, still has a class interface named Note, while an entity no
		// model declares falls back to EOGenericRecord.
		assertEquals("EOGenericRecord", context.interfaceForEntityNamed("Nobody").name());

		// The sorted keys combine the source field age with the entity's class properties name,
		// notes and boss.
		assertEquals("age,boss,name,notes", names(person.keys()));
		assertEquals("String", person.keyWithName("name")._type);
		// The to-many notes key is typed NSArray with its destination Note as documented type;
		// boss, though Boss is unknown, takes that name as its type, and the context records it as
		// the last failed entity.
		assertEquals("NSArray", person.keyWithName("notes")._type);
		assertEquals("Note", person.keyWithName("notes")._documentedType);
		assertEquals("Boss", context.lastFailedEntityName());
		assertEquals("Boss", person.keyWithName("boss")._type);
		// The plain name Person gives an interface with the same entity keys but without age, the
		// field declared only in the source of com.example.Person.
		assertEquals(names(person.keys()).replace("age,", ""), names(context.classWithName("Person").keys()));
	}

	@Test
	public void aToManyKeyOfAClassInAPackageLeadsToTheFrameworksArray() throws Exception {
		write(folder.getRoot(), "App/src/com/example/Person.java", "package com.example; public class Person { }");
		// project.plist names the sample's Foundation.framework, written as an absolute path, as
		// the project's framework.
		write(folder.getRoot(), "App/project.plist", "{ frameworks = (\"" + new File("example/sample/Foundation.framework").getAbsolutePath() + "\"); }");
		_WBClassInterface person = new _WBInterfaceContext(new _WOProject(folder.getRoot() + "/App")).classWithName("com.example.Person");
		// The notes key comes from the Shop model, not the source; with the framework indexed,
		// @count and NSArray's count validate after it, while an unknown key does not.
		assertTrue(person.isValidKeyPath(path("notes.@count")));
		assertTrue(person.isValidKeyPath(path("notes.count")));
		assertFalse(person.isValidKeyPath(path("notes.nonsense")));
		// The description of notes does not report a missing implementation, though the source
		// class declares no notes member.
		assertFalse(person.keyWithName("notes").toString().contains("no implementation"));
	}
}

/*
 * Writes Java and pre-index sources into a temporary folder, builds an _WBInterfaceContext over
 * it, and checks the keys, actions, parents and protocols that it answers for each class. The
 * context's timestamp shows whether a call re-read anything: the tests expect it to stay put while
 * files are up to date and to grow after a rewrite or parseNow. The stub _WOProject finds the
 * sources by walking the folder, subfolders included, for .java files in sorted order. The last
 * test drives the parser's JavaClass and JavaPackage directly to check how short class names
 * resolve.
 */
package com.brimemex._eoproject;

import static com.brimemex._eoproject.TestProjects.names;
import static com.brimemex._eoproject.TestProjects.rewrite;
import static com.brimemex._eoproject.TestProjects.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.brimemex._eoproject.parser.JavaClass;
import com.brimemex._eoproject.parser.JavaPackage;
import com.brimemex._ideservices._WOProject;
import com.brimemex.foundation.NSArray;
import com.brimemex.foundation.NSMutableArray;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Parsing the sources and pre-index files of a project, and parsing them again once changed. */
public class _WBParserTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Called only after the files are written, because the assertions that follow expect the
	 * classes at once, with no explicit parse.
	 */
	_WBInterfaceContext indexFolder() {
		return new _WBInterfaceContext(new _WOProject(folder.getRoot().getPath()));
	}

	@Test
	public void parsesAChangedFileAgainThroughItsInterface() throws Exception {
		File shopSource = write(folder.getRoot(), "Shop.java", "public class Shop implements Open { Item item; public String getCity() { return null; } }");
		File itemSource = write(folder.getRoot(), "Item.java", "public class Item { String label; }");
		write(folder.getRoot(), "Open.java", "public interface Open { boolean open(); }");
		_WBInterfaceContext context = indexFolder();
		_WBClassInterface shop = context.classWithName("Shop");
		_WBInterfaceFile shopFile = shop.interfaceFile();
		assertSame(shopFile, _WBInterfaceFile.interfaceFileWithPath(shopSource.getPath()));
		assertTrue(shopFile.isSourceFile() && shopFile.isUpToDate());
		assertSame(shop, shopFile.interfaces().objectAtIndex(0));
		// Expected keys: city from getCity, item from the field, and open from the method of the
		// protocol Open that Shop implements.
		assertEquals("city,item,open", names(shop.keys()));
		_WBKeyDescriptor item = shop.keyWithName("item");
		// A key whose type is a class of the project answers that class's keys, here Item's field
		// label.
		assertEquals("label", names(item.keys()));

		long timestamp = context.timestamp();
		shop.parse();
		assertEquals("nothing to parse while the file is up to date", timestamp, context.timestamp());

		rewrite(itemSource, "public class Item extends Base { String title; public WOComponent edit() { return null; } }");
		assertFalse(context.classWithName("Item").interfaceFile().isUpToDate());
		context.classWithName("Item").parse();
		assertTrue(context.timestamp() > timestamp);
		// The item key taken before the rewrite now answers title instead of label, so it is not a
		// snapshot of the old parse.
		assertEquals("the key's cache follows the timestamp", "title", names(item.keys()));
		// edit returns WOComponent and is listed among actions, while getCity, returning String,
		// was a key.
		assertEquals("edit", names(item.actions()));
		// Base has no source file, yet the parent is still named.
		assertEquals("Base", context.classWithName("Item").parentInterface().name());

		rewrite(shopSource, "public class Shop { Item item; }");
		shop.parse();
		assertEquals("item", names(shop.keys()));
		// Shop no longer implements Open, so both its protocol and the open key are gone.
		assertEquals(0, shop.protocols().count());

		// a class that its file no longer declares loses what the file gave it
		rewrite(shopSource, "public class Store { String owner; }");
		// The whole context is parsed here, since shop.parse would go through a file that no
		// longer declares Shop.
		context.parse();
		assertFalse(shop.hasBeenParsed());
		assertNull(shop.interfaceFile());
		assertEquals("", names(shop.keys()));
		// The same file object is kept and now holds Store.
		assertSame(context.classWithName("Store"), shopFile.interfaces().objectAtIndex(0));
	}

	@Test
	public void parseNowReadsEveryFileAndANewContextForTheProjectReadsThemAgain() throws Exception {
		write(folder.getRoot(), "Good.java", "public class Good { String name; }");
		_WOProject project = new _WOProject(folder.getRoot().getPath());
		_WBInterfaceContext context = new _WBInterfaceContext(project);
		// Making a context registers it in _contextTable under its project, which dealloc later
		// clears.
		assertSame(context, _WBInterfaceContext._contextTable.objectForKey(project));
		long timestamp = context.timestamp();
		context.parse();
		// parse alone leaves the timestamp unchanged when no file has changed; parseNow reads
		// every file anyway.
		assertEquals(timestamp, context.timestamp());
		context.parseNow();
		assertTrue(context.timestamp() > timestamp);
		context.invalidate();
		assertEquals(0, context.allClasses().count());
		context.dealloc();
		assertNull(_WBInterfaceContext._contextTable.objectForKey(project));
		// With the old context gone from the table, a new one over the same folder reads Good
		// again.
		assertEquals("name", names(indexFolder().classWithName("Good").keys()));
	}

	@Test
	public void keysAndActionsFollowTheDeclarations() throws Exception {
		// The file lies in the subfolder shop and declares package shop, so its classes are named
		// shop.Cart and shop.Priced.
		write(folder.getRoot(), "shop/Cart.java", "package shop;\nimport java.util.*;\n"
				+ "public class Cart {\n"
				+ "  static int instances; Map<String, List<Integer>> index; private int a, b;\n"
				+ "  /** The buyer. @TypeInfo Customer */ public Object getBuyer() { return null; }\n"
				+ "  public static String shared() { return null; }\n"
				+ "  public void clear() {} public int total(int tax) { return 0; } public void setRate(int rate, int scale) {}\n"
				+ "  public void settle(int now) {} public com.brimemex.appserver.WOActionResults checkout() { return null; }\n"
				+ "}\n"
				+ "interface Priced { int LIMIT = 3; double price(); }\n");
		write(folder.getRoot(), "shop/Customer.java", "package shop; public class Customer {}");
		_WBInterfaceContext context = indexFolder();
		_WBClassInterface cart = context.classWithName("shop.Cart");
		// Missing from the expected keys: static instances and shared, and clear, total, setRate
		// and settle.
		assertEquals("a,b,buyer,index", names(cart.keys()));
		// The key type keeps only Map, without its type arguments.
		assertEquals("Map", cart.keyWithName("index")._type);
		// The @TypeInfo tag in the doc comment names Customer, resolved in package shop, in place
		// of the declared Object.
		assertSame(context.classWithName("shop.Customer"), cart.keyWithName("buyer").documentedType());
		assertEquals("checkout", names(cart.actions()));
		// The protocol's constant LIMIT is not expected among its keys; only price is.
		assertEquals("price", names(context.protocolWithName("shop.Priced").keys()));
	}

	@Test
	public void aFileThatCannotBeReadIsLeftOutAndTheOthersAreParsed() throws Exception {
		// The missing closing brace leaves the file unreadable.
		File broken = write(folder.getRoot(), "Broken.java", "public class Broken {");
		write(folder.getRoot(), "Good.java", "public class Good { String name; }");
		_WBInterfaceContext context = indexFolder();
		assertTrue(context.classWithName("Good").hasBeenParsed());
		assertNull(context.classWithName("Broken"));
		// The broken file stays out of date, while Good above is parsed as usual.
		assertFalse(_WBInterfaceFile.interfaceFileWithPath(broken.getPath()).isUpToDate());
	}

	@Test
	public void preindexFilesOfDeployedFrameworksAreReadOnlyWhenUsed() throws Exception {
		// The stub _IDEProject resolves these against App to <root>/Lib.framework and
		// <root>/Missing; only the first is a folder.
		write(folder.getRoot(), "App/project.plist", "{ frameworks = (\"../Lib.framework\", \"../Missing\"); }");
		write(folder.getRoot(), "Lib.framework/Resources/Lib.jinx", "{ \"lib.Money\" = { parent = lib.Value; protocols = (lib.Comparable); "
				+ "keys = { amount = long; }; actions = { pay = lib.Receipt; }; }; }");
		// A truncated pre-index file; the stub NSBundle lists Resources in sorted order, so
		// Broken.jinx comes before Lib.jinx, yet Money is still expected.
		write(folder.getRoot(), "Lib.framework/Resources/Broken.jinx", "{ \"lib.Broken\" = ");
		// A static switch shared by every context, so finally restores it even when the assertion
		// fails.
		_WBInterfaceContext.setUsesPreindexFiles(false);
		try {
			assertNull(new _WBInterfaceContext(new _WOProject(folder.getRoot() + "/App")).classWithName("lib.Money"));
		} finally {
			_WBInterfaceContext.setUsesPreindexFiles(true);
		}
		_WBClassInterface money = new _WBInterfaceContext(new _WOProject(folder.getRoot() + "/App")).classWithName("lib.Money");
		assertTrue(money.hasBeenParsed());
		assertEquals("lib.Value", money.parentInterface().name());
		assertEquals("lib.Comparable", ((_WBInterface)money.protocols().objectAtIndex(0)).name());
		assertEquals("amount", names(money.keys()));
		assertEquals("pay", names(money.actions()));
		// The short name resolves within the class's own package, lib.
		assertEquals("lib.Money", money.resolvedNameOfClass("Money"));
	}

	@Test
	public void javaClassesResolveNamesThroughImportsAndPackages() {
		JavaPackage root = new JavaPackage();
		NSMutableArray imports = new NSMutableArray();
		imports.addObject("a.b.Single");
		imports.addObject("c.*");
		// Home lies in package a and imports a.b.Single and everything in c.
		JavaClass home = new JavaClass("a", "Home", imports, root);
		root.addClass(home);
		root.addClass(new JavaClass("a", "Neighbour", new NSArray(), root));
		root.addClass(new JavaClass("c", "Wild", new NSArray(), root));
		root.addClass(new JavaClass("", "Loose", new NSArray(), root));
		// A dotted name is taken as already resolved, even when no class of that name is known.
		assertEquals("x.y.Z", home.resolvedNameOfClass("x.y.Z"));
		// Resolution tries the single-class import, then the class's own package, then the
		// wildcard import; an unknown name comes back unchanged.
		assertEquals("a.b.Single", home.resolvedNameOfClass("Single"));
		assertEquals("a.Neighbour", home.resolvedNameOfClass("Neighbour"));
		assertEquals("c.Wild", home.resolvedNameOfClass("Wild"));
		assertEquals("Unknown", home.resolvedNameOfClass("Unknown"));
		assertEquals("a.Home", home.fullClassname());
		// a class of the default package sees the default package first, then any package
		JavaClass loose = new JavaClass("", "Other", new NSArray(), root);
		assertEquals("Loose", loose.resolvedNameOfClass("Loose"));
		// Wild is found in c without any import, because the class is in the default package.
		assertEquals("c.Wild", loose.resolvedNameOfClass("Wild"));

		assertSame(home, root.findClassWithName("a.Home"));
		// A short name finds the class in any package, while a full name must match its package
		// exactly.
		assertSame(home, root.findClassWithName("Home"));
		assertNull(root.findClassWithName("c.Home"));
		assertNull(root.findClassWithName("a.b.Home"));
		assertNull(root.findClassWithName("Nowhere"));
	}
}

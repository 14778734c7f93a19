/*
 * Builds and holds a per-project symbol table of Java types (primitive types, classes and
 * protocols) together with the interface files, EO models and frameworks they come from. The
 * constructor first creates empty tables with reset, then registers the instance in a shared
 * static table keyed by project. It then loads primitive type names from a bundled property list
 * and gathers interface files and models from the project and from each framework bundle path. It
 * finishes with a parse. Name lookups such as typeWithName fall back from classes to primitives to
 * protocols, and finally create and store a class entry, so an unknown name yields a placeholder
 * instead of null. Per-instance tables are mostly read and written under _dataLock, while the
 * static tables use their own monitors, and dealloc unregisters the context and empties its
 * tables.
 */
package com.brimemex._eoproject;

import com.brimemex._eoproject.parser.JavaPackage;
import com.brimemex._ideservices._WOProject;
import com.brimemex.appserver._private.WODeployedBundle;
import com.brimemex.appserver._private.WOProjectBundle;
import com.brimemex.eoaccess.EOEntity;
import com.brimemex.eoaccess.EORelationship;
import com.brimemex.foundation.NSArray;
import com.brimemex.foundation.NSBundle;
import com.brimemex.foundation.NSComparator;
import com.brimemex.foundation.NSDictionary;
import com.brimemex.foundation.NSLog;
import com.brimemex.foundation.NSMutableArray;
import com.brimemex.foundation.NSMutableDictionary;
import com.brimemex.foundation.NSNotificationCenter;
import com.brimemex.foundation.NSPathUtilities;
import com.brimemex.foundation.NSPropertyListSerialization;

import java.net.URL;
import java.util.Enumeration;

public class _WBInterfaceContext {

	// ================================================================
	// Class variables
	// ================================================================
	static NSMutableDictionary _contextTable = new NSMutableDictionary();
	static NSMutableDictionary _syntaxHandlers = new NSMutableDictionary();
	/**
	 * Maps an interface type name to the Class used for it; it is static, so every context sees
	 * the same entries, and it is read and written under its own monitor.
	 */
	static NSMutableDictionary _metatypeTable = new NSMutableDictionary();

	// Notifications
	static String WBInterfaceContextDidUpdateNotification = "WBInterfaceContextDidUpdateNotification";
	/**
	 * Posted by invalidate right after reset, so observers receive it when the tables are already
	 * empty.
	 */
	static String WBInterfaceContextDidInvalidateNotification = "WBInterfaceContextDidInvalidateNotification";
	/**
	 * Posted by relationshipFailedToLookupDestinationNamed, with the relationship and the missing
	 * entity name stored in its user info under the two keys below.
	 */
	static String WBEOModelGroupUnknownEntityNotification = "WBEOModelGroupUnknownEntityNotification";
	static String WBEOModelGroupUnknownEntityNameKey = "WBEOModelGroupUnknownEntityNameKey";
	static String WBEOModelGroupUnknownEntityRelationshipKey = "WBEOModelGroupUnknownEntityRelationshipKey";

	/**
	 * One void type shared by every context; voidType() creates it lazily with a null context.
	 */
	static _WBInterface voidType;

	static {
		// Runs once when the class loads, so "Array" resolves to _WBArrayInterface before any
		// context exists.
		_metatypeTable.setObjectForKey(_WBArrayInterface.class, "Array");
	}

	// ================================================================
	// Instance variables
	// ================================================================
	_WOProject _project;
	/**
	 * Not touched by reset: _initPrimitiveTypes fills it, and only dealloc sets it back to null.
	 */
	NSMutableDictionary _primitiveTypes;
	NSMutableDictionary _classes;
	NSMutableDictionary _protocols;
	NSMutableDictionary _categories;
	NSMutableDictionary _categoryIndex;
	NSMutableArray _interfaceLists;
	NSMutableArray _frameworks;
	/**
	 * Guards the per-instance tables; dealloc sets it to null, so no method that synchronizes on
	 * it may run after dealloc.
	 */
	Object _dataLock = new Object();
	/**
	 * Static and shared by all instances, because _contextTable itself is static.
	 */
	static Object _contextTableLock = new Object();
	_WBEOModelGroup _modelGroup;
	NSMutableDictionary _interfaceFiles;
	NSMutableArray _unresolvedReferences;
	_WBParser _parser;
	/**
	 * Plain counter starting at zero, changed only by incrementTimestamp.
	 */
	long _timestamp;
	JavaPackage _rootPackage;
	/**
	 * Set by the model group delegate callback when a relationship names an unknown entity, and
	 * cleared by reset.
	 */
	String _lastFailedEntityName;

	// ================================================================
	// Constructor
	// ================================================================

	public _WBInterfaceContext(_WOProject project) {
		// reset has to run first because it creates the dictionaries that createClassWithName,
		// addInterfaceFile and addModel write into during initWithProject.
		reset();
		initWithProject(project);
	}

	void initWithProject(_WOProject project) {
		_project = project;
		synchronized (_contextTableLock) {
			// Keyed by the project object, so a second context built for the same project replaces
			// the first entry; the entry exists before loading and parsing are done.
			_contextTable.setObjectForKey(this, project);
		}
		// Primitive types are loaded before any lookups, since reset does not create
		// _primitiveTypes.
		_initPrimitiveTypes();
		// java.lang.Object is always known
		createClassWithName("java.lang.Object");
		// build the interface files list
		NSArray array = project.interfaceFilePaths();
		// interfaceFilePaths and modelFilePaths may be null; a null list just contributes nothing.
		if (array != null) {
			for (int i = 0, count = array.count(); i < count; i++) {
				String path = (String)array.objectAtIndex(i);
				if (NSLog._debugLoggingAllowedForLevelAndGroups(2, 44L)) {
					NSLog.debug.appendln( "_WBInterfaceContext.initWithProject() -- addInterfaceFile: " + path);
				}
				// addInterfaceFile ignores a null file, so a path the factory cannot turn into a
				// file is skipped quietly.
				addInterfaceFile(_WBInterfaceFile.interfaceFileWithPath( path));
			}
		}
		// build the model list
		array = project.modelFilePaths();
		if (array != null) {
			for (int i = 0, count = array.count(); i < count; i++) {
				String path = (String)array.objectAtIndex(i);
				if (NSLog._debugLoggingAllowedForLevelAndGroups(2, 44L)) {
					NSLog.debug.appendln( "_WBInterfaceContext.initWithProject() -- addModel: " + path);
				}

				// addModel creates the model group on first use and registers the model's entity
				// and class names as classes.
				addModel(new _WBEOModel(path));
			}
		}
		// also add the content of the included frameworks (project or deployed
		// bundles)
		array = project.ideProject().frameworkBundlePaths();
		for (int i = 0, count = array.count(); i < count; i++) {
			String path = (String)array.objectAtIndex(i);
			WODeployedBundle deployedBundle = WODeployedBundle.bundleWithPath( path);
			// if deployedBundle is null nothing appropriate can be found at this location
			if (deployedBundle == null) {
				if (NSLog._debugLoggingAllowedForLevelAndGroups(2, 44L)) {
					NSLog.debug.appendln( "_WBInterfaceContext.initWithProject() -- no WO(Deployed|Project)Bundle can be created for: " +
							path + " ... skipping.");
				}
			} else if (deployedBundle instanceof WOProjectBundle) {
				// A framework that is still a project contributes its own project's interface and
				// model paths, exactly as the main project does above.
				NSArray maybePaths = ((WOProjectBundle)deployedBundle)._woProject().interfaceFilePaths();
				if (maybePaths != null) {
					for (int j = 0, jCount = maybePaths.count(); j < jCount; j++) {
						String maybePath = (String)maybePaths.objectAtIndex(j);
						if (NSLog._debugLoggingAllowedForLevelAndGroups(2, 44L)) {
							NSLog.debug.appendln( "_WBInterfaceContext.initWithProject() -- from a framework project bundle, addInterfaceFile: " +
									maybePath);
						}
						addInterfaceFile(_WBInterfaceFile.interfaceFileWithPath( maybePath));

					}// end for j
				}
				maybePaths = ((WOProjectBundle)deployedBundle)._woProject().modelFilePaths();
				if (maybePaths != null) {
					for (int j = 0, jCount = maybePaths.count(); j < jCount; j++) {
						String maybePath = (String)maybePaths.objectAtIndex(j);
						if (NSLog._debugLoggingAllowedForLevelAndGroups(2, 44L)) {
							NSLog.debug.appendln( "_WBInterfaceContext.initWithProject() -- from a framework project bundle, addModel: " + maybePath);
						}
						addModel(new _WBEOModel( maybePath));
					}
				}
			} else {
				// Not a project bundle: look into the deployed folders through an
				// NSBundle.
				NSBundle deployedNSBundle = NSBundle.bundleWithPath( path);
				// If nsBundle is null nothing appropriate can be found at this
				// location
				if (deployedNSBundle == null) {
					if (NSLog._debugLoggingAllowedForLevelAndGroups(2, 44L)) {
						NSLog.debug.appendln( "_WBInterfaceContext.initWithProject() -- no NSBundle can be created for the WODeployedBundle at: " +
								path + " ... skipping.");
					}
				} else {
					// Collects the bundle's jinx resources; each resource path is resolved into a
					// URL through the same bundle before it becomes an interface file.
					NSArray tempArray = deployedNSBundle.resourcePathsForLocalizedResources(
							"jinx", null);
					int tempArrayCount = tempArray.count();
					if (tempArrayCount > 0) {
						for (int j = 0; j < tempArrayCount; j++) {
							String maybePath = (String)tempArray.objectAtIndex(j);
							if (NSLog._debugLoggingAllowedForLevelAndGroups(2, 44L)) {
								NSLog.debug.appendln( "_WBInterfaceContext.initWithProject() -- from a framework deployed bundle, addInterfaceFile: " +
										maybePath);
							}
							addInterfaceFile(_WBInterfaceFile.interfaceFileWithPathURL(deployedNSBundle
									.pathURLForResourcePath(maybePath)));
						}
					}
					// Same pattern for eomodeld resources, which become models through the
					// URL-based _WBEOModel constructor.
					tempArray = deployedNSBundle.resourcePathsForLocalizedResources( "eomodeld", null);
					tempArrayCount = tempArray.count();
					if (tempArrayCount > 0) {
						for (int j = 0; j < tempArrayCount; j++) {
							String maybePath = (String)tempArray.objectAtIndex(j);
							if (NSLog._debugLoggingAllowedForLevelAndGroups(2, 44L)) {
								NSLog.debug.appendln( "_WBInterfaceContext.initWithProject() -- from a framework deployed bundle, addModel: " +
										maybePath);
							}
							addModel(new _WBEOModel(deployedNSBundle
									.pathURLForResourcePath( maybePath)));
						}
					}
				}
			}
		}// end for i -- for each project's WODeployedBundle or WOProjectBundle.
		// Parse once all interface files and models are known.
		parse();
	}

	// ================================================================
	// Accessor methods
	// ================================================================

	_WOProject project() {
		return _project;
	}

	/**
	 * Replaces every lookup table with an empty one under _dataLock and drops the model group. It
	 * leaves _project, _primitiveTypes, _parser and _timestamp as they were, so primitive lookups
	 * still work after a reset.
	 */
	void reset() {
		synchronized (_dataLock) {
			_rootPackage = new JavaPackage();
			_classes = new NSMutableDictionary();
			_protocols = new NSMutableDictionary();
			_categories = new NSMutableDictionary();
			_categoryIndex = new NSMutableDictionary();
			_modelGroup = null;
			_interfaceFiles = new NSMutableDictionary();
			_interfaceLists = new NSMutableArray();
			_frameworks = new NSMutableArray();
			_unresolvedReferences = new NSMutableArray();
			_lastFailedEntityName = null;
		}
	}

	// ================================================================
	// Class Methods
	// ================================================================

	public void setClassForInterfaceType(Class interfaceClass, String interfaceType) {
		// Although this is an instance method, it writes the static table, so a mapping set
		// through one context applies to all contexts.
		synchronized (_metatypeTable) {
			_metatypeTable.setObjectForKey(interfaceClass, interfaceType);
		}
	}

	static Class classForInterfaceType(String interfaceType) {
		Class interfaceClass;
		synchronized (_metatypeTable) {
			// Returns null for a type name that has no registered class.
			interfaceClass = (Class)_metatypeTable.objectForKey(interfaceType);
		}
		return interfaceClass;
	}

	// ================================================================
	// Instance Methods
	// ================================================================

	public JavaPackage rootPackage() {
		return _rootPackage;
	}

	/**
	 * Both flags are static and process-wide rather than per context.
	 */
	static boolean _keepParsingStats = false;

	static boolean keepsParsingStats() {
		return _keepParsingStats;
	}

	static void setKeepsParsingStats(boolean value) {
		_keepParsingStats = value;
	}

	/**
	 * Pre-index files are used by default.
	 */
	static boolean _usesPreindexFiles = true;

	public static boolean usesPreindexFiles() {
		return _usesPreindexFiles;
	}

	static void setUsesPreindexFiles(boolean newUsesPreindexFiles) {
		_usesPreindexFiles = newUsesPreindexFiles;
	}

	/**
	 * Adds one primitive _WBInterface per name, skipping names already in the table. For example,
	 * a list of int, int and boolean leaves two entries.
	 */
	void _addPrimitiveTypesFromPropertyList(NSMutableDictionary table, NSArray array) {
		String primitiveTypeName;
		for (Enumeration e = array.objectEnumerator(); e.hasMoreElements();) {
			primitiveTypeName = (String)e.nextElement();
			_WBInterface primitiveType = (_WBInterface)table.objectForKey(primitiveTypeName);
			if (primitiveType == null) {
				primitiveType = new _WBInterface(primitiveTypeName, this);
				primitiveType.setIsPrimitive(true);
				table.takeValueForKey(primitiveType, primitiveTypeName);
			}
		}
	}

	public void _initPrimitiveTypes() {
		NSBundle bundle = NSBundle.bundleForClass(_WBInterface.class);

		if (bundle != null) {
			// The property list is looked up in the bundle that contains _WBInterface, with no
			// language given.
			URL primitiveTypesPathURL = bundle.pathURLForResourcePath(bundle
					.resourcePathForLocalizedResourceNamed("PrimitiveTypes.plist", null));

			// If primitiveTypesPathURL is null, we don't have a list of primitive types
			if (primitiveTypesPathURL != null) {
				// The cast requires the property list's top level to be an array of type names.
				NSArray _primitiveTypesList = (NSArray)NSPropertyListSerialization
						.propertyListWithPathURL(primitiveTypesPathURL);
				// Fills a fresh dictionary and only then assigns it, so the field switches from
				// the old table to the complete new one in a single step.
				NSMutableDictionary temp = new NSMutableDictionary();
				_addPrimitiveTypesFromPropertyList(temp, _primitiveTypesList);
				_primitiveTypes = temp;
			}
		}

		// If the bundle or the resource is missing, this falls back to an empty table so later
		// lookups return null instead of failing. A table loaded by an earlier call is kept.
		if (_primitiveTypes == null) {
			_primitiveTypes = new NSMutableDictionary();
		}
	}

	/**
	 * parse() asks the parser for the modified files only; parseNow() forces every file to be
	 * parsed again.
	 */
	void _parse(boolean forceParseAll) {
		// This flag is always true here, so parse and parseNow differ only in forceParseAll; the
		// parser is created on first use and kept for later calls.
		boolean onlyModifiedFiles = true;
		if (_parser == null) {
			_parser = new _WBParser(this);
		}
		_parser.parse(forceParseAll, onlyModifiedFiles);
	}

	void parse() {
		_parse(false);
	}

	void parseNow() {
		_parse(true);
	}

	void parseFile(_WBInterfaceFile interfaceFile) {
		// The modification check is on, so an unchanged file is not parsed again.
		parseFileCheckingModificationTime(interfaceFile, true);
	}

	/**
	 * Parses that one file, unless checkModificationTime is on and the file is up to date. An
	 * interface with no file has nothing to parse.
	 */
	void parseFileCheckingModificationTime(_WBInterfaceFile interfaceFile,
			boolean checkModificationTime) {
		if (interfaceFile == null || (checkModificationTime && interfaceFile.isUpToDate())) {
			return;
		}
		if (_parser == null) {
			_parser = new _WBParser(this);
		}
		// The parser works on lists, so the single file is wrapped in a one-element array.
		NSMutableArray files = new NSMutableArray();
		files.addObject(interfaceFile);
		_parser.parseFiles(files);
	}

	void updateFileList() {
		// Discards every registered interface file; interfaceFiles() returns an empty array until
		// addInterfaceFile runs again.
		_interfaceFiles = new NSMutableDictionary();
	}

	public _WBInterface protocolWithName(String name) {
		_WBInterface _protocol = null;
		// A null name returns null without touching the table.
		if (name != null) {
			synchronized (_dataLock) {
				_protocol = (_WBInterface)_protocols.objectForKey(name);
			}
		}
		return _protocol;
	}

	public _WBClassInterface classWithName(String name) {
		_WBClassInterface _class = null;
		synchronized (_dataLock) {
			_class = (_WBClassInterface)_classes.objectForKey(name);
		}
		return _class;
	}

	/**
	 * The search order is class, then primitive, then protocol, so a class entry hides a primitive
	 * or protocol of the same name. For an unknown "Foo", all three lookups miss and
	 * createClassWithName stores a new class, so the next call finds it in the first step.
	 */
	public _WBInterface typeWithName(String typeName) {
		_WBInterface type = classWithName(typeName);
		if (type != null) {
			return type;
		}
		type = primitiveTypeWithName(typeName);
		if (type != null) {
			return type;
		}
		type = protocolWithName(typeName);
		if (type != null) {
			return type;
		}
		return createClassWithName(typeName);
	}

	/**
	 * The check and the insert are under one lock, so two threads asking for the same unknown name
	 * get the same instance.
	 */
	public _WBClassInterface createClassWithName(String name) {
		_WBClassInterface _class;
		synchronized (_dataLock) {
			// classWithName locks _dataLock again; Java monitors are reentrant, so the nested lock
			// is allowed and the check and insert stay atomic.
			_class = classWithName(name);
			if (_class == null) {
				_class = new _WBClassInterface(name, this);
				if (NSLog.debugLoggingAllowedForLevel(3)) {
					NSLog.debug.appendln("Creating class name: " + name);
				}
				_classes.takeValueForKey(_class, name);
			}
		}
		return _class;
	}

	public _WBInterface createProtocolWithName(String name) {
		_WBInterface _protocol;
		synchronized (_dataLock) {
			// Same find-or-create pattern as createClassWithName, but for protocols.
			_protocol = protocolWithName(name);
			if (_protocol == null) {
				_protocol = new _WBInterface(name, this);
				_protocols.takeValueForKey(_protocol, name);
			}
		}
		return _protocol;
	}

	public NSArray primitiveTypes() {
		NSArray types = null;
		synchronized (_dataLock) {
			// allValues gives no defined order, so callers must not rely on the order of primitive
			// types.
			types = _primitiveTypes.allValues();
		}
		return types;
	}

	public NSArray primitiveTypeNames() {
		NSArray primTypes = primitiveTypes();
		NSMutableArray names = new NSMutableArray();
		// Walks the values from last to first, so names come out in reverse of the
		// primitiveTypes() order, with no sorting.
		for (int i = primTypes.count() - 1; i >= 0; i--) {
			names.addObject(((_WBInterface)primTypes.objectAtIndex(i))
					.name());
		}
		return names;
	}

	_WBInterface primitiveTypeWithName(String name) {
		_WBInterface type = null;
		if (name != null) {
			synchronized (_dataLock) {
				type = (_WBInterface)_primitiveTypes.objectForKey(name);
			}
		}
		return type;
	}

	public _WBInterface createPrimitiveTypeWithName(String name) {
		_WBInterface type = primitiveTypeWithName(name);
		if (type == null) {
			// Unlike the property-list loader, this stores a _WBClassInterface that is marked
			// primitive.
			type = new _WBClassInterface(name, this);
			synchronized (_dataLock) {
				type.setIsPrimitive(true);
				_primitiveTypes.takeValueForKey(type, name);
			}
		}
		return type;
	}

	public _WBInterface voidType() {
		// The single void type is shared across contexts and is not tied to this one.
		if (voidType == null) {
			voidType = new _WBInterface("void", null);
			voidType.setIsPrimitive(true);
		}
		return voidType;
	}

	public EOEntity entityForClassInterface(_WBClassInterface _class) {
		// Both entity lookups return null until some model has been added.
		if (_modelGroup == null) {
			return null;
		}
		return _modelGroup.entityForClassNamed(_class.name());
	}

	public EOEntity entityWithName(String name) {
		if (_modelGroup == null) {
			return null;
		}
		return _modelGroup.entityNamed(name);
	}

	/**
	 * Chooses the class to use for an entity. Entity "Person" with class name EOGenericRecord,
	 * EOEnterpriseObject, empty or null maps to class "Person". A null name or an unknown entity
	 * maps to EOGenericRecord. Either way the class entry is created if it is missing.
	 */
	public _WBInterface interfaceForEntityNamed(String entityName) {
		EOEntity entity = null;
		if (entityName != null) {
			entity = entityWithName(entityName);
		}
		// no entity found: fall back to EOGenericRecord
		String className = null;
		if (entity != null) {
			className = entity.className();
			if (className == null || className.length() == 0 || className.equals("EOGenericRecord")
					|| className.equals("EOEnterpriseObject")) {
				className = entity.name();
			}
		} else {
			className = "EOGenericRecord";
		}
		return createClassWithName(className);
	}

	protected void _extractClassesFromModel(_WBEOModel model) {
		NSArray names = model.entityNames();
		String name;
		for (Enumeration e = names.objectEnumerator(); e.hasMoreElements();) {
			name = (String)e.nextElement();
			// Entity names become classes flagged as entities, while the model's class names are
			// only made sure to exist.
			createClassWithName(name).setIsEntity(true);
		}
		names = model.classNames();
		for (Enumeration e = names.objectEnumerator(); e.hasMoreElements();) {
			name = (String)e.nextElement();
			createClassWithName(name);
		}
	}

	public void addModel(_WBEOModel model) {
		if (_modelGroup == null) {
			_modelGroup = new _WBEOModelGroup();
			// The context becomes the group's delegate, which is how
			// relationshipFailedToLookupDestinationNamed gets called.
			_modelGroup.setDelegate(this);
		}
		// register the model's entity and class names before adding the model
		// to the group
		_extractClassesFromModel(model);
		_modelGroup.addModel(model);
	}

	public _WBEOModelGroup modelGroup() {
		return _modelGroup;
	}

	public void addInterfaceFile(_WBInterfaceFile interfaceFile) {
		if (NSLog.debugLoggingAllowedForLevel(3)) {
			NSLog.debug.appendln("JavaEOProject - addInterfaceFile " + (interfaceFile != null ? interfaceFile.pathURL() : null));
		}
		if (interfaceFile != null) {
			synchronized (_dataLock) {
				// Keyed by the file's URL, so adding a file with the same URL replaces the earlier
				// one; interfaceFileWithPath converts a string path to a URL so it looks up the
				// same key.
				_interfaceFiles.setObjectForKey(interfaceFile, interfaceFile.pathURL());
			}
		}
	}

	public NSArray interfaceFiles() {
		NSArray result;
		synchronized (_dataLock) {
			result = _interfaceFiles.allValues();
		}
		return result;
	}

	public _WBInterfaceFile interfaceFileWithPath(String path) {
		return interfaceFileWithPathURL(NSPathUtilities._URLWithPath(path));
	}

	public _WBInterfaceFile interfaceFileWithPathURL(URL pathURL) {
		_WBInterfaceFile result;
		synchronized (_dataLock) {
			result = (_WBInterfaceFile)_interfaceFiles.objectForKey(pathURL);
		}
		return result;
	}

	void addInterfaceList(_WBInterfaceList interfaceList) {
		synchronized (_dataLock) {
			_interfaceLists.addObject(interfaceList);
		}
	}

	public NSArray frameworks() {
		NSArray frameworks;
		synchronized (_dataLock) {
			// Builds a new NSArray from the list while the lock is held, so the result is a
			// snapshot.
			frameworks = new NSArray(_frameworks);
		}
		return frameworks;
	}

	public void addFramework(_WBFramework framework) {
		synchronized (_dataLock) {
			_frameworks.addObject(framework);
		}
	}

	public NSArray allClassNames() {
		NSArray names;
		synchronized (_dataLock) {
			names = _classes.allKeys();
		}
		// If sorting throws, the exception is logged and the unsorted names are returned.
		try {
			names = names.sortedArrayUsingComparator(NSComparator.AscendingStringComparator);
		} catch (Exception e) {
			if (NSLog.debugLoggingAllowedForLevel(3)) {
				NSLog.debug.appendln("Exception sorting class names " + e);
			}
			e.printStackTrace();
		}
		return names;
	}

	public NSArray allClasses() {
		NSArray classes;
		synchronized (_dataLock) {
			classes = _classes.allValues();
		}
		return classes;
	}

	public NSArray allProtocols() {
		NSArray result;
		synchronized (_dataLock) {
			result = _protocols.allValues();
		}
		return result;
	}

	public _WBInterface interfaceWithName(String name) {
		_WBInterface _interface = classWithName(name);
		if (_interface != null) {
			return _interface;
		}
		_interface = protocolWithName(name);
		if (_interface != null) {
			return _interface;
		}
		return null;
	}

	public _WBInterface javaReferenceWithBaseNameImportedPackages(String baseName,
			NSArray importedPackages) {
		// Resolves a simple name from imports. The bare name is tried first; then each imported
		// package is joined with it by _EOProjectExtensions and looked up, and the first match
		// wins. importedPackages must be non-null whenever the bare name is not found.
		_WBInterface reference = interfaceWithName(baseName);
		if (reference == null) {
			int count = importedPackages.count();
			for (int index = 0; index < count; index++) {
				String _package = (String)importedPackages.objectAtIndex(index);
				String fullName = _EOProjectExtensions.stringByAppendingJavaComponent(_package, baseName);
				reference = interfaceWithName(fullName);
				if (reference != null) {
					break;
				}
			}
		}
		if (reference == null) {
			reference = classWithName(baseName);
		}
		return reference;
	}

	// EOModelGroupDelegate Methods
	public EOEntity relationshipFailedToLookupDestinationNamed( EORelationship relationship,
			String entityName) {
		// Reports the missing entity through a notification, records its name for
		// lastFailedEntityName, and returns null so the group gets no substitute entity.
		NSDictionary userinfo = new NSMutableDictionary();
		userinfo.takeValueForKey(relationship, WBEOModelGroupUnknownEntityRelationshipKey);
		userinfo.takeValueForKey(entityName, WBEOModelGroupUnknownEntityNameKey);
		NSNotificationCenter.defaultCenter().postNotification(
				WBEOModelGroupUnknownEntityNotification, this, userinfo);
		_lastFailedEntityName = entityName;
		return null;
	}

	public long timestamp() {
		return _timestamp;
	}

	public void incrementTimestamp() {
		_timestamp++;
	}

	public String lastFailedEntityName() {
		return _lastFailedEntityName;
	}

	void invalidate() {
		// Observers are notified only after reset, so they find the tables already empty.
		reset();
		NSNotificationCenter.defaultCenter().postNotification(
				WBInterfaceContextDidInvalidateNotification, this);
	}

	public void dealloc() {
		NSNotificationCenter.defaultCenter().removeObserver(this);
		NSNotificationCenter.defaultCenter().removeObserver(null, null, this);
		// invalidate needs _dataLock through reset, so it must run before the lock is set to null
		// below.
		invalidate();
		_parser = null;
		synchronized (_dataLock) {
			_primitiveTypes = null;
		}
		synchronized (_contextTableLock) {
			// Removes this context's entry from the shared per-project table.
			_contextTable.removeObjectForKey(_project);
		}
		// Must come last: every earlier step that locks _dataLock depends on it still being set.
		_dataLock = null;
	}

}

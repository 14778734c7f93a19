package com.brimemex._eoproject;

import com.brimemex._eoproject.parser.JavaClass;
import com.brimemex.foundation.NSArray;
import com.brimemex.foundation.NSDictionary;
import com.brimemex.foundation.NSLog;
import com.brimemex.foundation.NSMutableArray;
import com.brimemex.foundation.NSPropertyListSerialization;
import com.brimemex.foundation._NSStringUtilities;
import com.github.javaparser.JavaParser;
import com.github.javaparser.ParseResult;
import com.github.javaparser.ParserConfiguration;
import com.github.javaparser.ast.CompilationUnit;
import com.github.javaparser.ast.ImportDeclaration;
import com.github.javaparser.ast.body.ClassOrInterfaceDeclaration;
import com.github.javaparser.ast.body.FieldDeclaration;
import com.github.javaparser.ast.body.MethodDeclaration;
import com.github.javaparser.ast.body.TypeDeclaration;
import com.github.javaparser.ast.body.VariableDeclarator;
import com.github.javaparser.ast.nodeTypes.NodeWithJavadoc;
import com.github.javaparser.ast.type.ClassOrInterfaceType;
import com.github.javaparser.ast.type.Type;

import java.util.Enumeration;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Fills the context's interfaces from its interface files: Java sources, read through javaparser,
 * and .jinx pre-index files, property lists that index the classes a framework ships without
 * sources: { "a.b.C" = { parent = java.lang.Object; protocols = (); keys = { key = type; };
 * actions = { action = type; }; }; }
 */
public class _WBParser {
	static final Pattern TypeInfoPattern = Pattern.compile("@TypeInfo\\s+([\\w.$]+)");
	_WBInterfaceContext _context;
	Set<_WBInterfaceFile> _parsedFiles = new HashSet<_WBInterfaceFile>(); // read by this parser, for its context
	/**
	 * A file using syntax past Java 17 fails to parse and is logged.
	 */
	JavaParser _javaParser = new JavaParser(new ParserConfiguration().setLanguageLevel(ParserConfiguration.LanguageLevel.JAVA_17));

	public _WBParser(_WBInterfaceContext context) {
		_context = context;
	}

	/**
	 * Parses the context's files. With onlyModifiedFiles and no forceParse, a file that is up to
	 * date is skipped once this parser has read it: the files are shared by every context, and a
	 * new context for the same project reads them too.
	 */
	public void parse(boolean forceParse, boolean onlyModifiedFiles) {
		NSMutableArray files = new NSMutableArray();
		for (Enumeration e = _context.interfaceFiles().objectEnumerator(); e.hasMoreElements();) {
			_WBInterfaceFile file = (_WBInterfaceFile)e.nextElement();
			// One true condition is enough: a file is skipped only when it is current and this
			// parser has already read it.
			if (forceParse || !onlyModifiedFiles || !file.isUpToDate() || !_parsedFiles.contains(file)) {
				files.addObject(file);
			}
		}
		parseFiles(files);
	}

	/**
	 * Every file is read, and the classes it declares are made known, before any class is filled
	 * in, so that a name resolves to a class of a file read after its own. A file that cannot be
	 * read is logged and stays not up to date.
	 */
	public void parseFiles(NSArray files) {
		long start = System.currentTimeMillis();
		// A LinkedHashMap keeps the files in their given order for the second pass.
		Map<_WBInterfaceFile, NSArray> declarations = new LinkedHashMap<_WBInterfaceFile, NSArray>();
		for (Enumeration e = files.objectEnumerator(); e.hasMoreElements();) {
			_WBInterfaceFile file = (_WBInterfaceFile)e.nextElement();
			// When the context does not use pre-index files, they are neither read nor refreshed.
			if (!file.isSourceFile() && !_WBInterfaceContext.usesPreindexFiles()) {
				continue;
			}
			try {
				declarations.put(file, file.isSourceFile() ? _declarationsOfSourceFile(file) : _declarationsOfPreindexFile(file));
			} catch (RuntimeException exception) {
				NSLog.debug.appendln("_WBParser: cannot parse " + file.path() + ": " + exception.getMessage());
			}
		}
		// Second pass: every class of every file is now registered, so names resolve whatever the
		// file order.
		for (Map.Entry<_WBInterfaceFile, NSArray> entry : declarations.entrySet()) {
			_WBInterfaceFile file = entry.getKey();
			file.invalidateInterfaces();
			NSMutableArray interfaces = new NSMutableArray();
			for (Enumeration e = entry.getValue().objectEnumerator(); e.hasMoreElements();) {
				Object[] declaration = (Object[])e.nextElement(); // JavaClass, source or entry, interface
				_WBInterface anInterface = (_WBInterface)declaration[2];
				// A source declaration is an AST node. A pre-index entry is an NSDictionary and
				// always describes a class.
				if (declaration[1] instanceof ClassOrInterfaceDeclaration) {
					_fillFromSource(anInterface, (JavaClass)declaration[0], (ClassOrInterfaceDeclaration)declaration[1]);
				} else {
					_fillFromPreindexEntry((_WBClassInterface)anInterface, (JavaClass)declaration[0], (NSDictionary)declaration[1]);
				}
				anInterface.setHasBeenParsed(true);
				interfaces.addObject(anInterface);
			}
			// The file is touched and marked read only after a full fill, so parse can skip it
			// next time.
			file.updateToNewInterfaces(interfaces);
			file.touchLastIndexTime();
			_parsedFiles.add(file);
		}
		// The timestamp moves whenever a file was read, even one that declared nothing.
		if (!declarations.isEmpty()) {
			_context.incrementTimestamp();
		}
		if (_WBInterfaceContext.keepsParsingStats()) {
			NSLog.debug.appendln("_WBParser: parsed " + declarations.size() + " files in " + (System.currentTimeMillis() - start) + " ms");
		}
	}

	/** Each top-level class or interface of the file: its JavaClass, its declaration and its interface. */
	NSArray _declarationsOfSourceFile(_WBInterfaceFile file) {
		// A file with problems throws, and parseFiles logs the problems.
		ParseResult<CompilationUnit> result = _javaParser.parse(_NSStringUtilities.stringFromPathURL(file.pathURL()));
		if (!result.isSuccessful()) {
			throw new IllegalArgumentException(result.getProblems().toString());
		}
		CompilationUnit unit = result.getResult().get();
		// The default package gives "", which qualifiedName leaves out.
		String packageName = unit.getPackageDeclaration().map(p -> p.getNameAsString()).orElse("");
		NSMutableArray imports = new NSMutableArray();
		for (ImportDeclaration anImport : unit.getImports()) {
			// Static imports name members, not types, so they cannot resolve a class name.
			if (!anImport.isStatic()) {
				// getNameAsString drops the asterisk, so ".*" is put back: "a.b.*".
				imports.addObject(anImport.getNameAsString() + (anImport.isAsterisk() ? ".*" : ""));
			}
		}
		NSMutableArray declarations = new NSMutableArray();
		// Only top-level classes and interfaces are indexed. Enums, records, annotations and
		// nested types get no interface.
		for (TypeDeclaration<?> type : unit.getTypes()) {
			if (type instanceof ClassOrInterfaceDeclaration) {
				ClassOrInterfaceDeclaration declaration = (ClassOrInterfaceDeclaration)type;
				JavaClass javaClass = new JavaClass(packageName, declaration.getNameAsString(), imports, _context.rootPackage());
				// Registered before any fill, so other files can resolve names to this class.
				_context.rootPackage().addClass(javaClass);
				_WBInterface anInterface = declaration.isInterface() ? _context.createProtocolWithName(javaClass.fullClassname())
						: _context.createClassWithName(javaClass.fullClassname());
				declarations.addObject(new Object[] { javaClass, declaration, anInterface });
			}
		}
		return declarations;
	}

	/** Each class that the pre-index file indexes: its JavaClass, its entry and its interface. */
	NSArray _declarationsOfPreindexFile(_WBInterfaceFile file) {
		NSDictionary plist = (NSDictionary)NSPropertyListSerialization.propertyListWithPathURL(file.pathURL());
		NSMutableArray declarations = new NSMutableArray();
		// Each key is a full class name. Every entry becomes a class, never a protocol.
		for (Enumeration e = plist.allKeys().objectEnumerator(); e.hasMoreElements();) {
			String className = (String)e.nextElement();
			int dot = className.lastIndexOf('.');
			// With no dot, lastIndexOf gives -1: the default package and the whole name. There are
			// no imports, so only dotted or known names resolve.
			JavaClass javaClass = new JavaClass((dot < 0) ? "" : className.substring(0, dot), className.substring(dot + 1), new NSArray(), _context.rootPackage());
			_context.rootPackage().addClass(javaClass);
			declarations.addObject(new Object[] { javaClass, plist.objectForKey(className), _context.createClassWithName(className) });
		}
		return declarations;
	}

	/**
	 * A class's parent is its superclass, or java.lang.Object, and its implemented interfaces are
	 * its protocols; an interface's parent is the first interface it extends. Keys are the
	 * non-static fields, the non-static accessors (getName() or name()) and setters (setName(T));
	 * actions are the methods with no parameters that return a WOComponent or WOActionResults.
	 */
	void _fillFromSource(_WBInterface anInterface, JavaClass javaClass, ClassOrInterfaceDeclaration declaration) {
		if (declaration.isInterface()) {
			if (declaration.getExtendedTypes().isNonEmpty()) {
				// Only the first extended interface becomes the parent.
				anInterface.setParentInterface(_type(javaClass, _typeName(declaration.getExtendedTypes(0))));
			}
		} else {
			_WBClassInterface aClass = (_WBClassInterface)anInterface;
			aClass.setJavaClass(javaClass);
			// A class without extends still gets java.lang.Object as parent.
			aClass.setParentInterface(_type(javaClass, declaration.getExtendedTypes().isEmpty() ? "java.lang.Object" : _typeName(declaration.getExtendedTypes(0))));
			for (ClassOrInterfaceType protocol : declaration.getImplementedTypes()) {
				aClass.addProtocol(_type(javaClass, _typeName(protocol)));
			}
			for (FieldDeclaration field : declaration.getFields()) {
				for (VariableDeclarator variable : field.getVariables()) {
					// One declaration can hold several variables; "int a, b;" gives the keys a and
					// b.
					if (!field.isStatic()) {
						_key(anInterface, javaClass, variable.getNameAsString(), _typeName(variable.getType()), _documentedType(field)).setHasVariableImplementation(true);
					}
				}
			}
		}
		// Runs for interfaces too, so a protocol's getters become keys, as Named's getName does.
		for (MethodDeclaration method : declaration.getMethods()) {
			String name = method.getNameAsString();
			String type = _typeName(method.getType());
			if (method.isStatic()) {
				continue;
			} else if (method.getParameters().isEmpty() && !method.getType().isVoidType()) {
				String simpleType = type.substring(type.lastIndexOf('.') + 1);
				// The simple name is compared, so a qualified WOComponent also counts as an
				// action.
				if (simpleType.equals("WOComponent") || simpleType.equals("WOActionResults")) {
					_action(anInterface, javaClass, name, type);
				} else {
					_key(anInterface, javaClass, _keyName(name, "get"), type, _documentedType(method)).setHasAccessorImplementation(true);
				}
			} else if (method.getParameters().size() == 1 && method.getType().isVoidType() && !_keyName(name, "set").equals(name)) {
				_key(anInterface, javaClass, _keyName(name, "set"), _typeName(method.getParameter(0).getType()), _documentedType(method)).setHasModifierImplementation(true);
			}
		}
	}

	/** The entry's parent (java.lang.Object when none), protocols, accessor keys and actions. */
	void _fillFromPreindexEntry(_WBClassInterface aClass, JavaClass javaClass, NSDictionary entry) {
		aClass.setJavaClass(javaClass);
		// A missing parent means java.lang.Object.
		String parent = (String)entry.objectForKey("parent");
		aClass.setParentInterface(_type(javaClass, (parent != null) ? parent : "java.lang.Object"));
		NSArray protocols = (NSArray)entry.objectForKey("protocols");
		for (int i = 0; protocols != null && i < protocols.count(); i++) {
			aClass.addProtocol(_type(javaClass, (String)protocols.objectAtIndex(i)));
		}
		NSDictionary keys = (NSDictionary)entry.objectForKey("keys");
		NSArray names = (keys != null) ? keys.allKeys() : new NSArray();
		for (int i = 0; i < names.count(); i++) {
			String name = (String)names.objectAtIndex(i);
			// Pre-index keys get only the accessor implementation and no documented type.
			_key(aClass, javaClass, name, (String)keys.objectForKey(name), null).setHasAccessorImplementation(true);
		}
		NSDictionary actions = (NSDictionary)entry.objectForKey("actions");
		names = (actions != null) ? actions.allKeys() : new NSArray();
		for (int i = 0; i < names.count(); i++) {
			String name = (String)names.objectAtIndex(i);
			_action(aClass, javaClass, name, (String)actions.objectForKey(name));
		}
	}

	/** Registers the key's type, and its documented type when there is one, and adds the key. */
	_WBKeyDescriptor _key(_WBInterface owner, JavaClass javaClass, String name, String type, String documentedType) {
		// The key's type is registered in the context even when it has no documented type.
		_type(javaClass, type);
		_WBKeyDescriptor key = _WBKeyDescriptor.keyDescriptorWithNameInterfaceOwner(name, type, owner);
		if (documentedType != null) {
			// The documented type resolves through the declaring class's imports, as the key type
			// does.
			key.setDocumentedType(_type(javaClass, documentedType).name());
		}
		owner.addKey(key);
		return key;
	}

	void _action(_WBInterface owner, JavaClass javaClass, String name, String type) {
		_type(javaClass, type);
		owner.addAction(_WBKeyDescriptor.actionWithNameInterfaceOwner(name, type, owner));
	}

	/** The type of that name, resolved through the declaring class and registered in the context. */
	_WBInterface _type(JavaClass javaClass, String name) {
		// A name that does not resolve is registered as written.
		return _context.typeWithName(javaClass.resolvedNameOfClass(name));
	}

	/** The class that a Javadoc comment's @TypeInfo names, or null. */
	static String _documentedType(NodeWithJavadoc<?> node) {
		// Without Javadoc the text is empty, giving null. Only the first @TypeInfo counts.
		Matcher matcher = TypeInfoPattern.matcher(node.getJavadocComment().map(comment -> comment.getContent()).orElse(""));
		return matcher.find() ? matcher.group(1) : null;
	}

	/** The type as written, without its type arguments: "java.util.List<String>" gives "java.util.List". */
	static String _typeName(Type type) {
		String name = type.asString();
		// Innermost arguments go first, so nesting needs passes: "Map<String, List<Integer>>"
		// gives "Map<String, List>", then "Map".
		while (name.indexOf('<') >= 0) {
			name = name.replaceAll("<[^<>]*>", "");
		}
		return name;
	}

	/** "getName" with the prefix "get" gives "name"; a name without the prefix stays as it is. */
	static String _keyName(String methodName, String prefix) {
		int length = prefix.length();
		// The length check keeps charAt in range. The uppercase check leaves "getaway" whole, and
		// "get" alone stays as it is.
		if (methodName.length() > length && methodName.startsWith(prefix) && Character.isUpperCase(methodName.charAt(length))) {
			// Only the first letter is lowered: "getURL" gives "uRL".
			return Character.toLowerCase(methodName.charAt(length)) + methodName.substring(length + 1);
		}
		return methodName;
	}
}

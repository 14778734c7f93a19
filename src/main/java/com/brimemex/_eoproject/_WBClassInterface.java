/*
 * Models one class for the interface context. On top of the inherited keys and actions, it keeps a
 * list of implemented protocols and, optionally, a parsed Java class used to resolve short class
 * names. Keys are gathered in three layers: first the properties of the EOEntity mapped to the
 * class, then the keys of each protocol, then whatever the superclass adds. The protocol list is
 * shared mutable state that is read and replaced under the inherited _dataLock, and it is dropped
 * when the interface is invalidated for a file. javaDescription renders the whole model as
 * Java-like source text.
 */
package com.brimemex._eoproject;

import com.brimemex._eoproject.parser.JavaClass;
import com.brimemex.eoaccess.EOAttribute;
import com.brimemex.eoaccess.EOEntity;
import com.brimemex.eoaccess.EORelationship;
import com.brimemex.foundation.NSArray;
import com.brimemex.foundation.NSLog;
import com.brimemex.foundation.NSMutableArray;
import com.brimemex.foundation.NSRange;

import java.util.Enumeration;

public class _WBClassInterface extends _WBInterface {
	/**
	 * Created lazily by addProtocol, so it is null until the first protocol arrives, and
	 * invalidateForFile resets it to null.
	 */
	NSMutableArray _protocols;
	/**
	 * Optional; when it is set, it takes precedence over the root-package search in
	 * resolvedNameOfClass.
	 */
	JavaClass _javaClass;
	public _WBClassInterface(String name, _WBInterfaceContext context) {
		super(name, context);
	}

	public void setJavaClass(JavaClass javaClass) {
		_javaClass = javaClass;
	}

	public void addProtocol(_WBInterface protocol) {
		synchronized(_dataLock) {
			// Duplicates, as judged by containsObject, are ignored, so each protocol appears at
			// most once, in order of first addition.
			if (_protocols == null) {
				_protocols = new NSMutableArray();
				_protocols.addObject(protocol);
			} else if (!_protocols.containsObject(protocol)) {
				_protocols.addObject(protocol);
			}
		}
	}

	public String resolvedNameOfClass(String className) {
		String resolvedName = className;
		// Without a parsed class, the name is looked up in the context's root package, and if
		// nothing is found it is returned unchanged.
		if (_javaClass != null) {
			resolvedName = _javaClass.resolvedNameOfClass(className);
		} else {
			JavaClass jc = _context.rootPackage().findClassWithName(className);
			if (jc != null) {
				resolvedName = jc.fullClassname();
			}
		}
		if (NSLog.debugLoggingAllowedForLevel(3)) {
			NSLog.debug.appendln(className + " resolves to " + resolvedName);
		}
		return resolvedName;
	}

	public NSArray protocols() {
		synchronized(_dataLock) {
			if (_protocols != null) {
				// Callers get a copy, so iterating it is unaffected by later additions, and with
				// no protocols they get an empty array rather than null.
				return new NSArray(_protocols);
			} else {
				return new NSArray();
			}
		}
	}

	public void updateToNewInterface(_WBInterface newInterface) {
		// The new interface must be a _WBClassInterface or the cast throws. Its protocol list is
		// taken by reference, so both objects share the same list afterwards.
		_WBClassInterface newClassInterface = (_WBClassInterface)newInterface;
		super.updateToNewInterface(newClassInterface);
		synchronized(_dataLock) {
			_protocols = newClassInterface._protocols;
		}
	}

	public void _flattenKeysFromInterfaceArrayIntoArrayWithInstance(NSArray interfaceArray, NSMutableArray array, Object instance) {
		if (interfaceArray != null) {
			Enumeration interfaceEnum = interfaceArray.objectEnumerator();
			while(interfaceEnum.hasMoreElements()) {
				_WBInterface nextInterface = (_WBInterface)interfaceEnum.nextElement();
				nextInterface.flattenKeysIntoArrayWithInstance(array, instance);
			}
		}
	}

	public void _flattenActionsFromInterfaceArrayIntoArrayWithInstance(NSArray interfaceArray, NSMutableArray array, Object instance) {
		if (interfaceArray != null) {
			Enumeration interfaceEnum = interfaceArray.objectEnumerator();
			while(interfaceEnum.hasMoreElements()) {
				_WBInterface nextInterface = (_WBInterface)interfaceEnum.nextElement();
				nextInterface.flattenActionsIntoArrayWithInstance(array, instance);
			}
		}
	}

	public void flattenKeysIntoArrayWithInstance(NSMutableArray array, Object instance) {
		EOEntity entity = entity();
		if (entity != null) {
			Enumeration attributeAndRelationshipEnum = entity.classProperties().objectEnumerator();
			while (attributeAndRelationshipEnum.hasMoreElements()) {
				Object attOrRelObj = attributeAndRelationshipEnum.nextElement();
				_WBKeyDescriptor key = null;
				// Attributes become keys typed by their value class name, or by "id" when that
				// name is missing.
				if (attOrRelObj instanceof EOAttribute) {
					String valueClassName = ((EOAttribute)attOrRelObj).valueClassName();
					if (valueClassName != null) {
						key = _WBKeyDescriptor.keyDescriptorWithNameInterfaceOwner(((EOAttribute)attOrRelObj).name(), valueClassName, this);
					} else {
						key = _WBKeyDescriptor.keyDescriptorWithNameInterfaceOwner(((EOAttribute)attOrRelObj).name(), "id", this);
					}
				} else if (attOrRelObj instanceof EORelationship) {
					EOEntity destinationEntity = ((EORelationship)attOrRelObj).destinationEntity();
					String typeName;
					// When the destination entity cannot be found, the context's last failed
					// entity name is used instead, and EOGenericRecord is used if that is null
					// too.
					if (destinationEntity != null) {
						typeName = destinationEntity.name();
					} else {
						typeName = _context.lastFailedEntityName();
					}
					if (typeName == null) {
						typeName = "EOGenericRecord";
					}
					// A to-many relationship is typed NSArray and records the destination as its
					// documented type, so a to-many "lines" to LineItem gives type NSArray
					// documented as LineItem. A to-one relationship uses the destination name
					// directly.
					if (((EORelationship)attOrRelObj).isToMany()) {
						key = _WBKeyDescriptor.keyDescriptorWithNameInterfaceOwner(((EORelationship)attOrRelObj).name(), "NSArray", this); 
						key.setDocumentedType(typeName);
					} else {
						key = _WBKeyDescriptor.keyDescriptorWithNameInterfaceOwner(((EORelationship)attOrRelObj).name(), typeName, this); 
					}
				}
				// Class properties that are neither attributes nor relationships add nothing.
				if (key != null) {
					if (NSLog.debugLoggingAllowedForLevel(3)) {
						NSLog.debug.appendln("adding key from entity: " + key);
					}
					// Every key that comes from the entity is marked as having a variable
					// implementation.
					key.setHasVariableImplementation(true);
					array.addObject(key);
				}
			}
		}
		// Protocol keys are collected under the lock so the list cannot be replaced mid-walk, and
		// the superclass's keys are appended after them.
		synchronized(_dataLock) {
			_flattenKeysFromInterfaceArrayIntoArrayWithInstance(_protocols, array, instance);
		}
		super.flattenKeysIntoArrayWithInstance(array, instance);
	}

	public void flattenActionsIntoArrayWithInstance(NSMutableArray array, Object instance) {
		synchronized(_dataLock) {
			_flattenActionsFromInterfaceArrayIntoArrayWithInstance(_protocols, array, instance);
		}
		super.flattenActionsIntoArrayWithInstance(array, instance);
	}

	public EOEntity entity() {
		EOEntity entity = null;
		// Entity interfaces are looked up by their own name, while other classes go through the
		// context's class-to-entity mapping.
		if (isEntity()) {
			entity = _context.entityWithName(name());
		} else {
			entity = _context.entityForClassInterface(this);
		}
		return entity;
	}

	public boolean isAggregateInterface() {
		return this.name().equals("com.brimemex.foundation.NSArray");
	}

	public String documentedTypeForAggregateKey(_WBKeyDescriptor key) {
		String documentedType = null;
		EOEntity entity = this.entity();
		if (entity != null) {
			// Returns null unless the key names a relationship of this class's entity whose
			// destination entity resolves.
			EORelationship relationship = entity.relationshipNamed(key.name());
			if (relationship != null) {
				EOEntity destEntity = relationship.destinationEntity();
				if (destEntity != null) {
					documentedType = destEntity.name();
				} 
			}
		}
		return documentedType;
	}

	public boolean isProtocol() {
		return false;
	}

	public boolean invalidateForFile(_WBInterfaceFile file) {
		// Protocols are cleared only when the superclass reports that the interface was
		// invalidated, and that result is passed on to the caller.
		if (super.invalidateForFile(file)) {
			synchronized (_dataLock) {
				_protocols = null;
			}
			return true;
		} else {
			return false;
		}
	}

	public String variableDescriptions() {
		String result = "";
		NSMutableArray variables = null;
		// Uses the cached _keys when present; otherwise it flattens into a fresh array that is
		// used once and not stored.
		if (_keys != null) {
			variables = _keys;
		} else {
			variables = new NSMutableArray();
		}
		if (_keys == null) {
			this.flattenKeysIntoArray(variables);
		}
		int keyIndex = 0;
		int numberOfKeys = variables.count();
		_WBKeyDescriptor keyDescriptor = null;
		while (keyIndex < numberOfKeys) {
			keyDescriptor = (_WBKeyDescriptor)variables.objectAtIndex(keyIndex);
			result += keyDescriptor.variableDescription();
			keyIndex++;
		}
		return result;
	}

	public String javaDescription() {
		String result = "";
		NSArray pieces = NSArray.componentsSeparatedByString(name(), ".");
		int pieceCount = pieces.count();
		String packageName;
		// For example, "a.b.Foo" splits into a, b and Foo, giving package a.b and class Foo, while
		// a name without dots gets the package ROOT_PACKAGE.
		if (pieces.count() > 1) {
			packageName = pieces.subarrayWithRange(new NSRange(0, pieceCount - 1)).componentsJoinedByString(".");
		} else {
			packageName = "ROOT_PACKAGE";
		}
		result += "package " + packageName + ";\n";
        result += "class " + pieces.lastObject();
        
		if (_parentInterface != null) {
			result += " extends " + _parentInterface.name();
		}

		// An empty, non-null protocol list still emits " implements " with no names after it. The
		// list is copied under the data lock, as an update may replace it meanwhile.
		NSArray protocols;
		synchronized(_dataLock) {
			protocols = (_protocols != null) ? new NSArray(_protocols) : null;
		}
		if (protocols != null) {
			result += " implements ";
			int protocolsCount = protocols.count();
			for (int i = 0; i < protocolsCount; i++) {
				_WBInterface protocol = (_WBInterface) protocols.objectAtIndex(i);
				if (i == 0) {
					result += protocol.name();
				} else {
					result += ", " + protocol.name();
				}
			}
		}

		// The body holds the variable declarations, then the key descriptions and action
		// descriptions, and is closed with a brace.
		result += " {\n";
		result += variableDescriptions();
		result += keyDescriptions(); 
		result += actionDescriptions(); 
		
		result += "}\n";
		
		return result;
	}
}

package com.brimemex._eoproject;

import com.brimemex.eoaccess.EOEntity;
import com.brimemex.eoaccess.EORelationship;
import com.brimemex.foundation.NSArray;
import com.brimemex.foundation.NSComparator;
import com.brimemex.foundation.NSLog;
import com.brimemex.foundation.NSMutableArray;

/** 
 *		This class represents keys in this interface. WBKeys are returned
 *		by WBInterface's keys method.
 */
public class _WBKeyDescriptor implements _WBInterfaceProvider {
    /**
     * Bits are 1 = variable, 2 = accessor and 4 = modifier. The other values are combinations: 3 =
     * 1|2, 5 = 1|4, 6 = 2|4 and 7 = 1|2|4.
     */
    static final int WBNoImplementation = 0;
    static final int WBVariableImplementation = 1;		// instance variable
    static final int WBAccessorImplementation = 2;		// accessor (get method)
    static final int WBReadOnlyImplementation = 3;		// read-only var
    static final int WBModifierImplementation = 4;		// modifier (set method)
    static final int WBWriteOnlyImplementation = 5;		// write-only var
    static final int WBDerivedImplementation = 6;                      // call a computation method ...
    static final int WBReadWriteImplementation = 7;

    String _name;
    String _type;
    String _documentedType;
    _WBInterface _owner; // the owner of this key
    NSArray _keyCache;
    NSArray _actionCache;
    long _keyCacheTimestamp;
    long _actionCacheTimestamp;
    Object _cacheLock;
    boolean _isAction;

    /**
     * A bit set built from the constants above. The has/set methods test and change single bits.
     */
    int _implementationMask;

    /** designated constructor */
    public _WBKeyDescriptor(String keyName, String keyTypeName, _WBInterface keyOwner) {
        _name = keyName;
        _type = keyTypeName;
        _owner = keyOwner;
        _cacheLock = new Object();
    }

    /** returns a new WBKeyDescriptor object */
    public static _WBKeyDescriptor keyDescriptorWithNameInterfaceOwner(String name, String type, _WBInterface owner) {
        return new _WBKeyDescriptor(name, type, owner);
    }

    /** returns a new WBKeyDescriptor object for an action */
    public static _WBKeyDescriptor actionWithNameInterfaceOwner(String name, String type, _WBInterface owner) {
        // Actions are ordinary descriptors with this flag set. Key and descriptor lookups then
        // yield empty results for them.
        _WBKeyDescriptor anAction = new _WBKeyDescriptor(name, type, owner);
        anAction._isAction = true;
        return anAction;
    }

    /** internal - clears (key/action) caches */
    public void _clearCaches() {
        _keyCache = null;
        _actionCache = null;
    }

    /** retrieve descriptors name */
    public String name() {
        return _name;
    }

    /** retrieves descriptors interface */
    public _WBInterface getInterface() {
        // The type name is resolved through the owner first, then looked up in the owner's
        // context. The result is null when no class matches.
        String resolvedType = _owner.resolvedNameOfClass(_type);
        _WBClassInterface classInterface = _owner.context().classWithName(resolvedType);
        if (classInterface == null && NSLog.debugLoggingAllowedForLevel(3))
            NSLog.debug.appendln("can't getInterface for " + _type + "!!!");
        return classInterface;
    }

    /** returns descriptor's owner */
    public _WBInterface owner() {
        return _owner;
    }

    /** returns descriptor's context */
    public _WBInterfaceContext context() {
        return _owner.context();
    }

    /** sets descriptor's owner */
    public void setOwner(_WBInterface newOwner) {
        _owner = newOwner;
    }

    /** for flattened keys */
    public _WBInterface documentedType() {
        // The documented type is computed once and then kept. A null result is not stored, so it
        // is recomputed on every call.
        if (_documentedType == null) {
            _WBInterface interFace = getInterface();
            // For aggregate types the owner decides the documented type. Otherwise it is the
            // destination entity of a same-named relationship, if there is one.
            if (interFace != null && interFace.isAggregateInterface())
                _documentedType = _owner.documentedTypeForAggregateKey(this);
            else {
                EOEntity entity = _owner.entity();
                if (entity != null) {
                    EORelationship rel = entity.relationshipNamed(this.name());
                    if (rel != null) {
                        EOEntity dest = rel.destinationEntity();
                        if (dest != null)
                            _documentedType = dest.name();
                    }
                }
            }
        }
        return _owner.context().classWithName(_documentedType); // resolve type in owner
    }

    /** for flattened keys */
    public void setDocumentedType(String type) {
        _documentedType = type;
        // Cached keys and actions depend on the documented type, so they are dropped here.
        _clearCaches();
    }

    /** returns the descriptor for the specified keypath */
    public _WBKeyDescriptor descriptorForKeyPath(NSArray keyPath) {
        if (_isAction == false) {
            _WBInterface anInter = getInterface();
            if (anInter != null)
                return anInter.descriptorForKeyPath(keyPath);
        }
        return null;
    }

    /** returns [YES] if the keypath/keylist is valid. */
    public boolean isValidKeyPath(NSArray keyPath) {
        if (_isAction == false) {
            _WBInterface anInter = getInterface();
            if (anInter != null)
                return anInter.isValidKeyPath(keyPath);
        }
        return false;
    }

    /** checks if the receiver and the object are equal */
    public boolean isEqual(Object anObject) {
        if (anObject == null)
            return false;
        if (anObject == this)
            return true;
        if (!(anObject instanceof _WBKeyDescriptor))
            return false;
        // Equality needs both a matching name and a matching resolved interface name; a type that
        // resolves to no class is equal to nothing.
        _WBInterface otherInterface = ((_WBKeyDescriptor) anObject).getInterface();
        _WBInterface ownInterface = getInterface();
        return (((_WBKeyDescriptor) anObject).name().equals(this.name())
                && otherInterface != null && ownInterface != null
                && otherInterface.name().equals(ownInterface.name()));
    }

    public int compare(_WBKeyDescriptor anObject) {
        try {
            return NSComparator.AscendingStringComparator.compare(this.name(), anObject.name());
        } catch (Exception ce) {
            // ignore comparison exceptions !!!!
            if (NSLog.debugLoggingAllowedForLevel(3))
                NSLog.debug.appendln("NSComparator threw in _WBKeyDescriptor");
            ce.printStackTrace();
        }
        // If the comparison fails, the result is 1, meaning "greater".
        return 1;
    }

    /** returns the (subkeys) if this key describes a aggregate interface*/
    public NSArray keys() {
        return keysWithInstanceProvider(null);
    }

    /** returns the subkeys depending on instance types as defined in delegate */
    public NSArray keysWithInstanceProvider(_WBInstanceProvider instanceProvider) {
        long tstamp = _owner.context().timestamp();
        boolean resolveInstances = ((instanceProvider != null) && (this.getInterface() != null) && (this.getInterface().isInstanceInterface()));

        // A cached list is reused only while the context timestamp is unchanged and no instance
        // resolution is requested.
        if ((_keyCache != null) && (_keyCacheTimestamp == tstamp) && (resolveInstances == false))
            return _keyCache;

        NSMutableArray keyArray = null;
        // For actions keyArray stays null. That null is returned and also cached.
        if (_isAction == false) {
            _WBInterface documentedType = this.documentedType();
            _WBInterface descrType = this.getInterface();

            // Aggregate types start from an empty list. Other types start from a copy of the
            // documented type's keys.
            if ((documentedType == null) || (descrType == null) || descrType.isAggregateInterface())
                keyArray = new NSMutableArray();
            else {
                keyArray = new NSMutableArray(documentedType.keys()); // cachable list
            }

            Object instance = null;
            if (instanceProvider != null)
                instance = instanceProvider.instanceForKey(this);
            if (descrType != null)
                descrType.flattenKeysIntoArrayWithInstance(keyArray, instance);

            _EOProjectExtensions.sortAndUniqueAsKeyArray(keyArray);

            // conversion of @... keys ...
            if ((descrType != null) && (descrType.isAggregateInterface())) {
                // The loop walks backwards so that removing an entry does not shift entries not
                // yet visited.
                for (int i = (keyArray.count() - 1); i >= 0; i--) {
                    _WBKeyDescriptor anObject = (_WBKeyDescriptor) keyArray.objectAtIndex(i);
                    String name = anObject.name();
                    // Keys starting with "@" are retyped to the documented type. They are dropped
                    // when there is no documented type.
                    if (name.startsWith("@")) {
                        if (documentedType != null) {
                            keyArray.replaceObjectAtIndex(i, keyDescriptorWithNameInterfaceOwner(name, documentedType.name(), anObject.owner()));
                        } else {
                            keyArray.removeObjectAtIndex(i);
                        }
                    }
                }
            }
        }

        synchronized (_cacheLock) {
            // Instance-resolved results depend on the instance, so they are never cached and the
            // old cache is cleared.
            if (resolveInstances)
                _keyCache = null;			// make resolved keys uncachable !!!
            else {
                _keyCache = keyArray;
                _keyCacheTimestamp = tstamp;
            }
        }

        return keyArray;
    }

    /** returns the subactions if this key describes an aggregate interface */
    public NSArray actions() {
        return actionsWithInstanceProvider(null);
    }

    /** returns the subactions depending on instance types as defined in delegate */
    public NSArray actionsWithInstanceProvider(_WBInstanceProvider instanceProvider) {
        long tstamp = _owner.context().timestamp();
        boolean resolveInstances = ((instanceProvider != null) && (this.getInterface() != null) && (this.getInterface().isInstanceInterface()));

        if ((_actionCache != null) && (_actionCacheTimestamp == tstamp) && (resolveInstances == false))
            return _actionCache;

        NSMutableArray actionArray = null;
        if (_isAction == false) {
            _WBInterface documentedType = this.documentedType();
            _WBInterface descrType = this.getInterface();

            // Unlike keys, actions start from the documented type's actions even when the type is
            // aggregate.
            if (documentedType != null)
                actionArray = new NSMutableArray(documentedType.actions()); // cachable list
            else
                actionArray = new NSMutableArray();

            Object instance = null;
            if (instanceProvider != null)
                instance = instanceProvider.instanceForKey(this);
            if (descrType != null)
                descrType.flattenActionsIntoArrayWithInstance(actionArray, instance);
            _EOProjectExtensions.sortAndUniqueAsKeyArray(actionArray);
        }

        synchronized (_cacheLock) {
            if (resolveInstances)
                _actionCache = null;			// make resolved keys uncachable !!!
            else {
                _actionCache = actionArray;
                _actionCacheTimestamp = tstamp;
            }
        }

        return actionArray;
    }

    /** returns [YES] if the key describes an aggregate (to-many) interface */
    public boolean isToMany() {
        _WBInterface descrType = this.getInterface();
        if (descrType != null)
            return descrType.isAggregateInterface();
        return false;
    }

    /** returns [YES] if the key is an action */
    public boolean isAction() {
        return _isAction;
    }

    /**
     * 	Returns a Java code snippet declaring this key: an instance variable,
     *	an accessor or a modifier method, depending on the key's implementation.
     *	<br>Example:<br>
     *	<code>Integer compareLengthWith();</code>
     */
    public String javaDescription() {
        _WBInterface descrType = this.getInterface();
        String endSnippet;
        if (_owner.isProtocol())
            endSnippet = ";";
        else
            endSnippet = "{}";

        // The name must not be empty, since substring(0, 1) throws on "". For "name" this gives
        // "Name".
        String capKey = _name.substring(0, 1).toUpperCase()
                + _name.substring(1); // name with cap.
        // The order of checks matters. "@" keys come first, then variable, then accessor (or no
        // bits at all), then modifier. A mask of 3 therefore prints as a variable.
        if (_name.startsWith("@"))	// converted aggregate keys have @operator syntax...
            return "\tObject compute" + capKey + "ForKey(String aKey){}\n";
        else if ((descrType != null) && this.hasVariableImplementation())
            return ("\t" + descrType.name() + " " + _name + ";\n");
        else if ((descrType != null) && (this.hasAccessorImplementation() || (this.implementationMask() == WBNoImplementation)))
            return ("\t" + descrType.name() + " " + _name + "()" + endSnippet + "\n");
        else if ((descrType != null) && this.hasModifierImplementation()) {
            String methodName = "set" + capKey;
            return ("\t void " + methodName + "(" + descrType.name() + " " + _name + ")" + endSnippet + "\n");
        } else {
            return ("/* " + _name + " (no implementation) */\n");
        }
    }

    public String toString() {
        String docType = "";
        if (_documentedType != null)
            docType = "\t/** @TypeInfo " + _documentedType + " */\n";

        return docType + this.javaDescription();
    }

    /**
     * 	Similar to [description] but returns only if the
     *	receiver has a variable implementation and
     *	returns an empty string for method implementations.
     */
    public String variableDescription() {
        // Any mask with bit 1 set qualifies, for example 1, 3, 5 and 7.
        if ((_implementationMask & WBVariableImplementation) != WBNoImplementation)
            return this.toString();
        else
            return "";
    }

    /**
     * 	Similar to [description] but returns only if the
     *	receiver has a method implementation and
     *	returns an empty string otherwise.
     */
    public String methodDescription() {
        // The test mask is 6|2 = 6, so either the accessor bit (2) or the modifier bit (4)
        // qualifies.
        if ((_implementationMask & (WBDerivedImplementation | WBAccessorImplementation)) != WBNoImplementation)
            return this.toString();
        else
            return "";
    }

    /** returns [YES] if key has a variable (instance var) implementation */
    public boolean hasVariableImplementation() {
        return ((_implementationMask & WBVariableImplementation) == WBVariableImplementation) ? true : false;
    }

    /** sets [YES] if key is a variable (instance var) implementation */
    public void setHasVariableImplementation(boolean has) {
        if (has == true)
            _implementationMask = _implementationMask | WBVariableImplementation;
        else
            _implementationMask = _implementationMask & (~WBVariableImplementation);
    }

    /** returns [YES] if key has a accessor (get method) implementation */
    public boolean hasAccessorImplementation() {
        return ((_implementationMask & WBAccessorImplementation) == WBAccessorImplementation) ? true : false;
    }

    /** sets [YES] if key is a accessor (get method) implementation */
    public void setHasAccessorImplementation(boolean has) {
        if (has == true)
            _implementationMask = _implementationMask | WBAccessorImplementation;
        else
            _implementationMask = _implementationMask & (~WBAccessorImplementation);
    }

    /** returns [YES] if key has a modifier (set method) implementation */
    public boolean hasModifierImplementation() {
        return ((_implementationMask & WBModifierImplementation) == WBModifierImplementation) ? true : false;
    }

    /** sets [YES] if key is a modifier (set method) implementation */
    public void setHasModifierImplementation(boolean has) {
        if (has == true)
            _implementationMask = _implementationMask | WBModifierImplementation;
        else
            _implementationMask = _implementationMask & (~WBModifierImplementation);
    }

    /** returns the descriptor's implementation mask */
    public int implementationMask() {
        return _implementationMask;
    }

    /** sets descriptor's implementation mask */
    public void setImplementationMask(int msk) {
        _implementationMask = msk;
    }
}

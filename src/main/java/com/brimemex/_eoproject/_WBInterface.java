/*
 * Models a named interface that holds its own key and action descriptors and can inherit more
 * through a chain of parent interfaces. keys() and actions() collect descriptors by recursing to
 * the root ancestor first and then appending each level's own list. The merged result goes through
 * _EOProjectExtensions.sortAndUniqueAsKeyArray and then through the didFlatten hooks. Name and
 * key-path lookups run over that merged result. A private lock guards the two descriptor lists,
 * which can be cleared by invalidateForFile or taken over from a freshly built interface by
 * updateToNewInterface. Parsing is handed to the shared context together with the interface's
 * file.
 */
package com.brimemex._eoproject;

import com.brimemex.eoaccess.EOEntity;
import com.brimemex.foundation.NSArray;
import com.brimemex.foundation.NSBundle;
import com.brimemex.foundation.NSLog;
import com.brimemex.foundation.NSMutableArray;
import com.brimemex.foundation.NSMutableDictionary;
import com.brimemex.foundation.NSPropertyListSerialization;
import com.brimemex.foundation.NSRange;
import com.brimemex.foundation.NSSet;
import com.brimemex.foundation._NSStringUtilities;

import java.net.URL;

public class _WBInterface implements _WBInterfaceDescriptor {
    static String WBInterfaceDidUpdateNotification = "WBInterfaceDidUpdateNotification";
    _WBInterfaceContext _context;
    String _name;
    _WBInterface _parentInterface;
    /**
     * Stays null until the first addKey, and invalidateForFile sets it back to null. Null means
     * this level has no keys; only _dataLock guards reads and writes of this field and of
     * _actions.
     */
    NSMutableArray _keys;
    NSMutableArray _actions;
    NSMutableDictionary _otherAttributes;
    /**
     * Only the _keys and _actions lists are read or replaced under this lock; the parent pointer
     * and the boolean flags are read and written without it.
     */
    Object _dataLock = new Object();
    /**
     * The file this interface was read from; invalidateForFile compares it by identity, not by
     * equality.
     */
    _WBInterfaceFile _interfaceFile;
    boolean _hasBeenParsed, _isEntity, _isPrimitive, _isGeneric;
    ///////////// Utility /////////////
    // Method names read from FilteredMethods.plist, loaded on first use.
    static NSSet filteredNames = null;

    public _WBInterface() {
    }

    public _WBInterface(String name, _WBInterfaceContext context) {
        _context = context;
        _name = name;
    }

    public String resolvedNameOfClass(String className) {
        return className;
    }

    public static _WBInterface interfaceWithNamecontext(String name, _WBInterfaceContext context) {
        return new _WBInterface(name, context);
    }

    /**
     * Recurses into the parent before adding this level, so ancestor keys come first in the array.
     * The lock is held only while copying this level's own list, never across the parent call. The
     * instance argument is passed up the chain but not read here.
     */
    public void flattenKeysIntoArrayWithInstance(NSMutableArray aggregateArray, Object instance) {
        if (_parentInterface != null)
            _parentInterface.flattenKeysIntoArrayWithInstance(aggregateArray, instance);
        synchronized (_dataLock) {
            if (_keys != null)
                aggregateArray.addObjectsFromArray(_keys);
        }
    }

    /**
     * Called after the merged list has been sorted; at this level it only forwards the array up
     * the chain, so any extra work comes from overrides.
     */
    public void didFlattenKeysIntoArray(NSMutableArray array) {
        if (_parentInterface != null)
            _parentInterface.didFlattenKeysIntoArray(array);
    }

    public void flattenKeysIntoArray(NSMutableArray aggregateArray) {
        flattenKeysIntoArrayWithInstance(aggregateArray, null);
    }

    public void flattenActionsIntoArrayWithInstance(NSMutableArray aggregateArray, Object instance) {
        if (_parentInterface != null)
            _parentInterface.flattenActionsIntoArrayWithInstance(aggregateArray, instance);
        synchronized (_dataLock) {
            if (_actions != null)
                aggregateArray.addObjectsFromArray(_actions);
        }
    }

    public void didFlattenActionsIntoArray(NSMutableArray array) {
        if (_parentInterface != null)
            _parentInterface.didFlattenActionsIntoArray(array);
    }

    public void flattenActionsIntoArray(NSMutableArray aggregateArray) {
        flattenActionsIntoArrayWithInstance(aggregateArray, null);
    }

    /**
     * Loads the name list once from FilteredMethods.plist in this class's bundle. If the bundle or
     * the resource cannot be found, an empty set is stored. Because that set is non-null, the load
     * is not tried again and nothing is filtered.
     */
    public static NSSet filteredNames() {
        if (filteredNames == null) {
            NSBundle bundle = NSBundle.bundleForClass(_WBInterface.class);
            if (bundle != null) {
                URL url = bundle.pathURLForResourcePath(bundle.resourcePathForLocalizedResourceNamed("FilteredMethods.plist", null));
                if (url != null) {
                    NSArray array = NSPropertyListSerialization.arrayForString(_NSStringUtilities.stringFromPathURL(url));
                    filteredNames = new NSSet(array);
                }
            }
        }
        if (filteredNames == null) {
            filteredNames = new NSSet();
        }
        return filteredNames;
    }

    /**
     * Matches by descriptor name alone, using the same set as shouldFilterAction, so a name in the
     * list filters both a key and an action.
     */
    public boolean shouldFilterKey(_WBKeyDescriptor aKeyDescriptor) {
        return filteredNames().containsObject(aKeyDescriptor.name());
    }

    public boolean shouldFilterAction(_WBKeyDescriptor actionDescriptor) {
        return filteredNames().containsObject(actionDescriptor.name());
    }

    /**
     * Builds the list afresh on every call. For example, parent keys [b, a] and own keys [a, c]
     * give [b, a, a, c], which then goes to sortAndUniqueAsKeyArray and the hook. The result is
     * copied into an immutable NSArray.
     */
    public NSArray keys() {
        NSMutableArray aggregateKeys = new NSMutableArray();
        flattenKeysIntoArray(aggregateKeys);
        _EOProjectExtensions.sortAndUniqueAsKeyArray(aggregateKeys);
        didFlattenKeysIntoArray(aggregateKeys);
        return new NSArray(aggregateKeys);
    }

    /**
     * Follows the same steps as keys(), but returns the working NSMutableArray itself rather than
     * a copy.
     */
    public NSArray actions() {
        NSMutableArray aggregateActions = new NSMutableArray();
        flattenActionsIntoArray(aggregateActions);
        _EOProjectExtensions.sortAndUniqueAsKeyArray(aggregateActions);
        didFlattenActionsIntoArray(aggregateActions);
        return aggregateActions;
    }

    public Object getInterface() {
        return this;
    }

    ////////////// Instance Methods //////////////
    ///////////// Accessing /////////////
    public _WBInterface parentInterface() {
        return _parentInterface;
    }

    /**
     * Refuses a parent whose own chain already contains this interface, or which is this interface
     * itself, because that would make the recursive walks loop. For example, with A as B's parent,
     * A.setParentInterface(B) finds B.isKindOfInterface(A) true, logs at debug level 3 and keeps
     * A's old parent. Null is always accepted.
     */
    public void setParentInterface(_WBInterface pInterface) {
        if (pInterface != null && pInterface.isKindOfInterface(this)) {
            if (NSLog.debugLoggingAllowedForLevel(3))
                NSLog.debug.appendln("Parent loop detected! Cannot allow " + pInterface.name() + " to act as parent for " + _name);
            return;
        }
        _parentInterface = pInterface;
    }

    ///////////// Querying /////////////
    public String name() {
        return _name;
    }

    /**
     * A reflexive test: it is true for this interface itself and for any ancestor reached by
     * following parentInterface().
     */
    public boolean isKindOfInterface(_WBInterface anInterface) {
        if (this == anInterface)
            return true;
        else if (parentInterface() == null)
            return false;
        else
            return parentInterface().isKindOfInterface(anInterface);
    }

    /**
     * Checks the runtime Java class of this object and then of each ancestor. The first match
     * returns true.
     */
    public boolean isInstanceOfMetaType(Class javaClass) {
        if (javaClass.isInstance(this))
            return true;
        else if (parentInterface() == null)
            return false;
        else
            return parentInterface().isInstanceOfMetaType(javaClass);
    }

    /**
     * Defers to the parent; if no level overrides this, the root of the chain answers false.
     * isInstanceInterface works the same way.
     */
    public boolean isAggregateInterface() {
        return (_parentInterface != null) ? _parentInterface.isAggregateInterface() : false;
    }

    public boolean isInstanceInterface() {
        return (_parentInterface != null) ? _parentInterface.isInstanceInterface() : false;
    }
    ///////////// Lookup /////////////

    public _WBKeyDescriptor keyWithName(String name) {
        NSArray localKeys = keys();
        for (int i = localKeys.count() - 1; i >= 0; i--) {
            _WBKeyDescriptor currentKey = (_WBKeyDescriptor)localKeys.objectAtIndex(i);
            if (currentKey.name().equals(name))
                return currentKey;
        }
        return null;
    }

    public _WBKeyDescriptor actionWithName(String name) {
        NSArray localActions = actions();
        for (int i = localActions.count() - 1; i >= 0; i--) {
            _WBKeyDescriptor currentAction = (_WBKeyDescriptor)localActions.objectAtIndex(i);
            if (currentAction.name().equals(name))
                return currentAction;
        }
        return null;
    }

    /**
     * Resolves the first component as a key, or as an action when no key matches. It then hands
     * the rest of the path to that descriptor. For example, ["a", "b", "c"] finds "a" and calls
     * its descriptorForKeyPath with NSRange(1, 2), which is ["b", "c"]. An empty path or an
     * unknown first name gives null.
     */
    public _WBKeyDescriptor descriptorForKeyPath(NSArray keyPathArray) {
        int keyCount = keyPathArray.count();
        if (keyCount == 0)
            return null;
        else {
            String firstKeyName = (String)keyPathArray.objectAtIndex(0);
            _WBKeyDescriptor firstKey = keyWithName(firstKeyName);
            if (firstKey == null) {
                firstKey = actionWithName(firstKeyName);
                if (firstKey == null)
                    return null;
            }
            if (keyCount > 1)
                return firstKey.descriptorForKeyPath(keyPathArray.subarrayWithRange(new NSRange(1, keyCount - 1)));
            else
                return firstKey;
        }
    }

    public boolean isValidKeyPath(NSArray keyPathArray) {
        return descriptorForKeyPath(keyPathArray) != null;
    }

    /**
     * A null key is ignored. Duplicate names are not checked here; any merging of duplicates
     * happens when keys() flattens the lists.
     */
    public void addKey(_WBKeyDescriptor key) {
        if (key == null)
            return;
        synchronized (_dataLock) {
            if (_keys == null)
                _keys = new NSMutableArray();
            _keys.addObject(key);
        }
    }

    public void addAction(_WBKeyDescriptor action) {
        if (action == null)
            return;
        synchronized (_dataLock) {
            if (_actions == null)
                _actions = new NSMutableArray();
            _actions.addObject(action);
        }
    }

    /////////////// Housekeeping ///////////////
    public boolean invalidateForFile(_WBInterfaceFile file) {
        if (file != _interfaceFile)
            return false;
        synchronized (_dataLock) {
            _keys = null;
            _actions = null;
            setParentInterface(null);
            _hasBeenParsed = false;
            _interfaceFile = null;
        }
        return true;
    }

    /**
     * Takes over the other interface's lists rather than copying them and repoints each
     * descriptor's owner here, so lookups through a descriptor reach this object. A list the other
     * interface never created is taken over as null.
     */
    public void updateToNewInterface(_WBInterface newInterface) {
        synchronized (_dataLock) {
            _keys = newInterface._keys;
            for (int i = 0, keyCount = (_keys == null) ? 0 : _keys.count(); i < keyCount; i++)
                ((_WBKeyDescriptor)_keys.objectAtIndex(i)).setOwner(this);
            _actions = newInterface._actions;
            for (int i = 0, keyCount = (_actions == null) ? 0 : _actions.count(); i < keyCount; i++)
                ((_WBKeyDescriptor)_actions.objectAtIndex(i)).setOwner(this);
            // Goes through the loop check in setParentInterface; if the new parent is refused, the
            // previous parent stays in place.
            setParentInterface(newInterface.parentInterface());
        }
        // Bumped after the lists have been swapped and outside the lock, so a reader of the
        // context timestamp sees the change only once it is complete.
        _context.incrementTimestamp();
    }

    ///////////// State /////////////
    public boolean hasBeenParsed() {
        return _hasBeenParsed;
    }

    public void setHasBeenParsed(boolean flag) {
        _hasBeenParsed = flag;
    }

    public boolean isEntity() {
        return _isEntity;
    }

    public void setIsEntity(boolean flag) {
        _isEntity = flag;
    }

    public boolean isPrimitive() {
        return _isPrimitive;
    }

    public void setIsPrimitive(boolean flag) {
        _isPrimitive = flag;
    }

    ///////////// Presentation /////////////
    public String keyDescriptions() {
        NSArray localKeys = localKeys();
        if (localKeys != null) {
            String aggregateKeyDesc = localKeys.count() + " keys: ";
            for (int i = 0, keyCount = localKeys.count(); i < keyCount; i++) {
                _WBKeyDescriptor key = (_WBKeyDescriptor)localKeys.objectAtIndex(i);
                aggregateKeyDesc += key.toString();
            }
            return aggregateKeyDesc;
        } else
            return "no keys";
    }

    public String actionDescriptions() {
        NSArray localActions = localActions();
        if (localActions != null) {
            String actionDescription = localActions.count() + " actions: ";
            for (int i = 0, actionCount = localActions.count(); i < actionCount; i++) {
                _WBKeyDescriptor action = (_WBKeyDescriptor)localActions.objectAtIndex(i);
                actionDescription += action.toString();
            }
            return actionDescription;
        } else
            return "no actions";
    }

    /**
     * Drops the last dot-separated component. For example, "com.x.Foo" gives "com.x", and a name
     * without dots gives null.
     */
    public String packageName() {
        NSArray nameComponents = NSArray.componentsSeparatedByString(name(), ".");
        int componentCount = nameComponents.count();
        if (componentCount > 1) {
            NSArray packageNameComponents = nameComponents.subarrayWithRange(new NSRange(0, componentCount - 1));
            return packageNameComponents.componentsJoinedByString(".");
        } else
            return null;
    }

    public String javaDescription() {
        String javaDescription = "";
        NSArray nameComponents = NSArray.componentsSeparatedByString(name(), ".");
        int componentCount = nameComponents.count();
        // Uses the same split as packageName, but writes the placeholder ROOT_PACKAGE instead of
        // null for a name without dots.
        String packageName = (nameComponents.count() > 1) ? nameComponents.subarrayWithRange(new NSRange(0, componentCount - 1)).componentsJoinedByString(".") : "ROOT_PACKAGE";
        javaDescription += "package " + packageName + ";\n";
        javaDescription += "interface " + nameComponents.lastObject();
        if (_parentInterface != null)
            javaDescription += " extends " + _parentInterface.name();
        javaDescription += " {\n";
        javaDescription += keyDescriptions();
        javaDescription += actionDescriptions();
        javaDescription += "}\n";
        return javaDescription;
    }

    /**
     * Primitive interfaces print as their bare name; all others print the generated Java-style
     * declaration.
     */
    public String toString() {
        if (isPrimitive())
            return name();
        else
            return javaDescription();
    }

    public EOEntity entity() {
        return null;
    }

    public String documentedTypeForAggregateKey(_WBKeyDescriptor key) {
        return null;
    }

    public _WBInterfaceContext context() {
        return _context;
    }

    public Object instanceEditor() {
        return null;
    }

    public _WBInterfaceFile interfaceFile() {
        return _interfaceFile;
    }

    public void setInterfaceFile(_WBInterfaceFile file) {
        _interfaceFile = file;
    }

    public void parse() {
        parseCheckingModificationTime(true);
    }

    /**
     * Passes the current file to the context; after invalidateForFile that field is null.
     */
    public void parseCheckingModificationTime(boolean checkModificationTime) {
        _context.parseFileCheckingModificationTime(_interfaceFile, checkModificationTime);
    }

    /**
     * Derived entirely from the primitive flag, so every non-primitive interface reports itself as
     * a protocol.
     */
    public boolean isProtocol() {
        return !_isPrimitive;
    }

    /**
     * Returns a snapshot copy taken under the lock, so callers can iterate it while other threads
     * add keys. It returns null, not an empty array, when no key has been added.
     */
    public NSArray localKeys() {
        NSArray retArray = null;
        synchronized (_dataLock) {
            if (_keys != null)
                retArray = new NSArray(_keys);
        }
        return retArray;
    }

    public NSArray localActions() {
        NSArray retArray = null;
        synchronized (_dataLock) {
            if (_actions != null)
                retArray = new NSArray(_actions);
        }
        return retArray;
    }
}

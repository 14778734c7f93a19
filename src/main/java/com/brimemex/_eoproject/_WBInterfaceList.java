package com.brimemex._eoproject;

import com.brimemex.eoaccess.EOEntity;
import com.brimemex.foundation.NSArray;
import com.brimemex.foundation.NSLog;
import com.brimemex.foundation.NSMutableArray;

import java.util.Enumeration;

/**
 *  The _WBInterfaceList uniques a number of interfaces. _WBInterfaceList
 * objects are returned mainly by matchInterface methods when the input
 * name matches more than a single interface.
 */
public class _WBInterfaceList extends _WBInterface {
    /**
     * Guards _interfaces. Some readers below, such as javaName and the flatten methods, do not
     * take it.
     */
    Object _dataLock; // thread safety
    NSMutableArray _interfaces; // [_WBInterface]

    /** designated "constructor" */
    public _WBInterfaceList() {
        _interfaces = new NSMutableArray();
        _dataLock = new Object();
    }

    /** adds an interface to this interface list */
    public void addInterface(_WBInterface anInterface) {
        synchronized (_dataLock) {
            _interfaces.addObject(anInterface);
        }
    }

    /**
     * returns a sorted, unique list of all keys in this
     *  interface list and its constituting interfaces.
     */
    public NSArray keys() {
        NSMutableArray keyArray = new NSMutableArray();

        // The lock is held across flatten, sort and hook so the member list cannot change part way
        // through.
        synchronized (_dataLock) {
            try {
                flattenKeysIntoArray(keyArray);
                // Sorting and uniquing happen before the hook, so subclasses see the final key
                // order.
                _EOProjectExtensions.sortAndUniqueAsKeyArray(keyArray);
                didFlattenKeysIntoArray(keyArray);
            } catch (Exception e) {

                if (NSLog.debugLoggingAllowedForLevel(3))
                    NSLog.debug.appendln("exception flattening keys: " + e);

                e.printStackTrace();
            }
        }
        return keyArray;
    }

    /** returns a (unique, keySorted) list of actions */
    public NSArray actions() {
        NSMutableArray actionArray = new NSMutableArray();

        // The same locking and ordering as keys() applies here, for actions.
        synchronized (_dataLock) {
            try {
                flattenActionsIntoArray(actionArray);
                _EOProjectExtensions.sortAndUniqueAsKeyArray(actionArray);
                didFlattenActionsIntoArray(actionArray);
            } catch (Exception e) {

                if (NSLog.debugLoggingAllowedForLevel(3))
                    NSLog.debug.appendln("Error flattening keys " + e);

                e.printStackTrace();
            }
        }

        return actionArray;
    }

    /**
     * get a Java compatible printable name for the class
     * described by the receiver
     */
    public String javaName() {
        String str = "";
        // Names are joined with ", ". For members "A" and "B" this gives "A, B". An empty list
        // gives "".
        int count = _interfaces.count();

        for (int i = 0; i < count; i++) {
            _WBInterface anInterface = (_WBInterface) _interfaces.objectAtIndex(i);
            if (i == 0)
                str = str + anInterface.name();
            else
                str = str + ", " + anInterface.name();
        }
        return str;
    }

    public String name() {
        return this.javaName();
    }

    /** returns [self] */
    public Object getInterface() {
        return this;
    }

    public String toString() {
        return name();
    }

    /** returns [YES] if parser retrieved the actual interface. */
    public boolean hasBeenParsed() {
        return false;
    }

    /** returns [NO] if this is not an EOEntity interface */
    public boolean isEntity() {
        return false;
    }

    /** returns [NO] if this is not an primitive interface */
    public boolean isPrimitive() {
        return false;
    }

    /** returns [nil] if this is not an EOEntity interface */
    public EOEntity entity() {
        return null;
    }

    /** returns the receivers context */
    public _WBInterfaceContext context() {
        _WBInterfaceContext context;

        synchronized (_dataLock) {
            // The context comes from the first member only, so at least one interface must have
            // been added.
            context = ((_WBInterface) _interfaces.objectAtIndex(0)).context();
        }

        return context;
    }

    /** an interface list has no parent interface */
    public _WBInterface parentInterface() {
        return null;
    }

    /** returns key defined in this interface with the specified name. */
    public _WBKeyDescriptor keyWithName(String key) {
        return null;
    }

    /** returns action defined in this interface with the specified name. */
    public _WBKeyDescriptor actionWithName(String key) {
        return null;
    }

    /** flattens keys (caching is ok) */
    public void flattenKeysIntoArray(NSMutableArray array) {
        // A null instance means keys are flattened without an object instance.
        flattenKeysIntoArrayWithInstance(array, null);
    }

    /** flattens actions (caching is ok) */
    public void flattenActionsIntoArray(NSMutableArray array) {
        flattenActionsIntoArrayWithInstance(array, null);
    }

    /** flattens keys defined in an object instance. */
    public void flattenKeysIntoArrayWithInstance(NSMutableArray array, Object instance) {
        // No lock is taken here, because keys() and actions() call this while already holding
        // _dataLock.
        Enumeration iEnum = _interfaces.objectEnumerator();
        while (iEnum.hasMoreElements()) {
            _WBInterface anInterface = (_WBInterface) iEnum.nextElement();
            anInterface.flattenKeysIntoArrayWithInstance(array, instance);
        }
    }

    /** flattens actions defined in an object instance. */
    public void flattenActionsIntoArrayWithInstance(NSMutableArray array, Object instance) {
        Enumeration iEnum = _interfaces.objectEnumerator();
        while (iEnum.hasMoreElements()) {
            _WBInterface anInterface = (_WBInterface) iEnum.nextElement();
            anInterface.flattenActionsIntoArrayWithInstance(array, instance);
        }
    }

    /** hook for subclasses */
    public void didFlattenKeysIntoArray(NSMutableArray keyArray) {
    }

    /** hook for subclasses */
    public void didFlattenActionsIntoArray(NSMutableArray actionArray) {
    }

    /** returns [YES] if this interface is meta-type of the specified interface. */
    public boolean isKindOfInterface(_WBInterface anInterface) {
        boolean is = false;
        synchronized (_dataLock) {
            Enumeration iEnum = _interfaces.objectEnumerator();
            while (iEnum.hasMoreElements()) {
                _WBInterface interf = (_WBInterface) iEnum.nextElement();
                // The list counts as a kind of the interface when any one member does.
                if (interf.isKindOfInterface(anInterface)) {
                    is = true;
                    break;
                }
            }
        }
        return is;
    }

    /** returns [YES] if this interface is an instance created interface */
    public boolean isInstanceInterface() {
        boolean is = false;
        synchronized (_dataLock) {
            Enumeration iEnum = _interfaces.objectEnumerator();
            while (iEnum.hasMoreElements()) {
                _WBInterface interf = (_WBInterface) iEnum.nextElement();
                if (interf.isInstanceInterface()) {
                    is = true;
                    break;
                }
            }
        }
        return is;
    }

    /** returns [YES] if any of the listed interfaces is an instance of the specified meta type */
    public boolean isInstanceOfMetaType(Class theClass) {
        synchronized (_dataLock) {
            Enumeration iEnum = _interfaces.objectEnumerator();
            while (iEnum.hasMoreElements()) {
                _WBInterface interf = (_WBInterface) iEnum.nextElement();
                // This returns from inside the synchronized block. The lock is released on return.
                if (interf.isInstanceOfMetaType(theClass))
                    return true;
            }
        }
        return false;
    }

    /** returns [YES] if this interface is a protocol/interface */
    public boolean isProtocol() {
        return false;
    }

    /** returns [YES] if this interface has an aggregate part */
    public boolean isAggregateInterface() {
        boolean is = false;
        synchronized (_dataLock) {
            Enumeration iEnum = _interfaces.objectEnumerator();
            while (iEnum.hasMoreElements()) {
                _WBInterface interf = (_WBInterface) iEnum.nextElement();
                if (interf.isAggregateInterface()) {
                    is = true;
                    break;
                }
            }
        }
        return is;
    }

    /** returns [NO] always for this interface type ! */
    public boolean isGenericInterface() {
        return false;
    }

    /** returns descriptor for key */
    public _WBKeyDescriptor descriptorForKeyPath(NSArray keyPath) {
        return null;
    }

    /** returns [YES] if the specified key is valid in the receiver */
    public boolean isValidKeyPath(NSArray keyArray) {
        // Every key path is accepted, because the members are not consulted.
        return true;
    } // basically a GenericInterface

    /** returns the resource file of this interface */
    public _WBInterfaceFile interfaceFile() {
        return null;
    }

}

package com.brimemex._eoproject;

import com.brimemex.foundation.NSArray;
import com.brimemex.foundation.NSMutableArray;
import com.brimemex.foundation.NSMutableDictionary;
import com.brimemex.foundation.NSPathUtilities;

import java.net.URL;
import java.util.Enumeration;

/**
 * Used to represent and manipulate a single interface file.
 * _WBInterfaceFile objects are shared in a global store.
 */
public class _WBInterfaceFile {
    /**
     * Files whose path ends in ".jinx" are treated as pre-indexed rather than plain source.
     */
    static final String EOJavaPreindexExtension = "jinx";
    /**
     * Global store keyed by file URL. Every instance registers itself here on construction.
     */
    static NSMutableDictionary _fileInterfaces = new NSMutableDictionary();
    URL _pathURL;
    NSMutableArray _interfaces; // [_WBInterface]
    /**
     * Guards _interfaces and _lastIndexTime. The global store uses its own lock.
     */
    Object _dataLock = new Object(); // thread safety
    long _lastIndexTime;

    /** returns an _WBInterfaceFile object for the specified path (cached) */
    public static _WBInterfaceFile interfaceFileWithPath(String aPath) {
        return interfaceFileWithPathURL(NSPathUtilities._URLWithPath(aPath));
    }

    /** returns an _WBInterfaceFile object for the specified path (cached) */
    public static _WBInterfaceFile interfaceFileWithPathURL(URL aPath) {
        _WBInterfaceFile file = null;

        if (aPath != null) {
            // Lookup and registration are separate locked steps. Two threads missing at the same
            // time each construct an instance, and the last one to register stays in the store.
            synchronized (_fileInterfaces) {
                file = (_WBInterfaceFile) _fileInterfaces.objectForKey(aPath);
            }

            // On a miss the constructor adds the new instance to the store.
            if (file == null)
                file = new _WBInterfaceFile(aPath);
        }

        // A null URL gives null and registers nothing.
        return file;
    }

    /** Creates an _WBInterfaceFile object for the specified path and registers it in the global store */
    public _WBInterfaceFile(String aPath) {
        this(NSPathUtilities._URLWithPath(aPath));
    }

    /** Creates an _WBInterfaceFile object for the specified path and registers it in the global store */
    public _WBInterfaceFile(URL aPath) {
        _pathURL = aPath;
        synchronized (_fileInterfaces) {
            // Registering replaces any instance already stored for an equal URL.
            _fileInterfaces.setObjectForKey(this, aPath);
        }
    }

    /** checks if the in-memory representation of the receiver is up-to-date */
    public boolean isUpToDate() {
        // Zero means the file was never indexed, so it always counts as stale.
        if (_lastIndexTime == 0)
            return false;

        // Any difference counts as stale, not only a newer time, so a file restored to an older
        // copy is also re-indexed.
        if (NSPathUtilities._lastModifiedForPathURL(_pathURL) != _lastIndexTime)
            return false;

        return true;
    }

    /** caches the current modification time of the receiver's file */
    public void touchLastIndexTime() {
        // The file time is read outside the lock so the file-system call does not block other
        // users of _dataLock.
        long lastM = NSPathUtilities._lastModifiedForPathURL(_pathURL);
        synchronized (_dataLock) {
            _lastIndexTime = lastM;
        }
    }

    /** returns the path of the receiver */
    public String path() {
        return _pathURL.getPath();
    }

    /** returns the URL paths of the receiver */
    public URL pathURL() {
        return _pathURL;
    }

    /** checks if the file represented by the receiver is a plain
    source file (not a precompiled binary file) */
    public boolean isSourceFile() {
        // A file named "A.jinx" is not a source file, while "A.java" is.
        if (_pathURL.getPath().endsWith("." + EOJavaPreindexExtension))
            return false;
        else
            return true;
    }

    /** invalidates all _WBInterface objects owned by this file */
    public void invalidateInterfaces() {
        synchronized (_dataLock) {
            // Null means no interface was ever added, so there is nothing to invalidate.
            if (_interfaces == null)
                return;
            Enumeration iEnum = _interfaces.objectEnumerator();
            while (iEnum.hasMoreElements())
                ((_WBInterface) iEnum.nextElement()).invalidateForFile(this);
            _interfaces.removeAllObjects();
        }
    }

    /** adds an interface to this file */
    public void addInterface(_WBInterface inter) {
        synchronized (_dataLock) {
            if (_interfaces == null)
                _interfaces = new NSMutableArray();
            _interfaces.addObject(inter);
        }
    }

    /** returns the list of interfaces for this file */
    public NSArray interfaces() {
        NSArray ifs = null;
        if (_interfaces != null)
            synchronized (_dataLock) {
                // A copy is returned so later changes to this file's list do not show through to
                // the caller. Null means no interface was ever added.
                ifs = new NSArray(_interfaces);
            }
        return ifs;
    }

    /** replaces the list of interfaces for this file */
    public void updateToNewInterfaces(NSArray newInterfaces) {
        synchronized (_dataLock) {
            if (_interfaces == null)
                _interfaces = new NSMutableArray();

            // Interfaces that appear in the new list are removed first, so the invalidation below
            // only reaches interfaces this file no longer owns.
            Enumeration iEnum = newInterfaces.objectEnumerator();
            while (iEnum.hasMoreElements()) {
                _WBInterface interf = (_WBInterface) iEnum.nextElement();
                _interfaces.removeIdenticalObject(interf);
            }

            iEnum = _interfaces.objectEnumerator();
            while (iEnum.hasMoreElements())
                ((_WBInterface) iEnum.nextElement()).invalidateForFile(this);

            // The list is then rebuilt from newInterfaces, which must not be null.
            _interfaces.removeAllObjects();
            _interfaces.addObjectsFromArray(newInterfaces);

            // Each new interface is pointed back at this file as its owner.
            iEnum = _interfaces.objectEnumerator();
            while (iEnum.hasMoreElements())
                ((_WBInterface) iEnum.nextElement()).setInterfaceFile(this);
        }
    }

    public String toString() {
        return "" + this.getClass() + ": " + pathURL();
    }

}

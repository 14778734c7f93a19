/*
 * Extends EOModel so that, when a model is read from its table-of-contents dictionary, it also
 * builds a map from each custom class name to that entity's index entry. It also records when
 * index.eomodeld was last modified. entityForClassNamed goes from class name to entity name to the
 * loaded entity, and isUpToDate compares the file's current timestamp with the recorded one.
 * _WBEOModelGroup reads the map to find classes that more than one entity shares.
 */
package com.brimemex._eoproject;

import com.brimemex.eoaccess.EOEntity;
import com.brimemex.eoaccess.EOModel;
import com.brimemex.foundation.NSArray;
import com.brimemex.foundation.NSDictionary;
import com.brimemex.foundation.NSLog;
import com.brimemex.foundation.NSMutableDictionary;
import com.brimemex.foundation.NSPathUtilities;

import java.io.File;
import java.net.URL;
import java.util.Enumeration;

public class _WBEOModel extends EOModel {

	// keys for the index.eomodeld dictionary
	public static String WBEOModelEntityIndexKey 		= "entities";
	public static String WBEOModelEntityNameKey 			= "name";
	public static String WBEOModelClassNameKey 			= "className";
	public static String WBEOModelParentClassNameKey 	= "parent";

	/**
	 * Set only when the dictionary has an entities array; otherwise it stays 0.
	 */
	long _loadTime;
	NSMutableDictionary _classToEntityMap; 

	public _WBEOModel(String path) {
		super(path);
	}
	public _WBEOModel(URL url) {
		super(url);
	}

	protected void _initWithTableOfContentsPropertyListPathURL(NSDictionary dictionary, URL path) {
		super._initWithTableOfContentsPropertyListPathURL(dictionary,path);
		String eomodeldIndex = NSPathUtilities.stringByAppendingPathComponent(path.getPath(),"index.eomodeld");
		long loadTime = (new File(eomodeldIndex)).lastModified();
		
		NSArray entities = (NSArray)dictionary.objectForKey(WBEOModelEntityIndexKey);
		if (entities != null) {
			_classToEntityMap = new NSMutableDictionary();
			Enumeration entitiesEnum = entities.objectEnumerator();
			while (entitiesEnum.hasMoreElements()) {
				NSDictionary dict = (NSDictionary)entitiesEnum.nextElement();
				String className = (String)dict.objectForKey(WBEOModelClassNameKey);
				// Entries without a class name, or mapped to EOGenericRecord, are skipped. If two
				// entries name the same class, the later one replaces the earlier one.
				if (className == null || dict == null || className.equals("EOGenericRecord")) continue;
				_classToEntityMap.setObjectForKey(dict, className);
			}
			_loadTime = loadTime;
		}
	}
	
	public boolean isUpToDate() {
		String eomodeldIndex = NSPathUtilities.stringByAppendingPathComponent(path(),"index.eomodeld");
		// Any change to the modification time, earlier or later, counts as out of date, and
		// File.lastModified gives 0 for a missing file.
		if ((new File(eomodeldIndex)).lastModified() != _loadTime) {
			return false;
		}
		return true;
	}
	
	public EOEntity entityForClassNamed(String className) {
		EOEntity entity = null;
		if (_classToEntityMap == null) {
			if (NSLog.debugLoggingAllowedForLevel(3)) {
				NSLog.debug.appendln("entityForClassNamed _classToEntityMap == null!!!!!");
			}
		} else {
			// Returns null when the map was never built, when the class has no entry, or when the
			// entry has no name.
			NSDictionary entityDict = (NSDictionary)_classToEntityMap.objectForKey(className);
			if (entityDict != null) {
				String entityName = (String)entityDict.objectForKey(WBEOModelEntityNameKey);
				if (entityName != null) {
					entity = this.entityNamed(entityName);
				}
			}
		}
		if (NSLog.debugLoggingAllowedForLevel(3)) {
			NSLog.debug.appendln("entityForClassNamed: " + className + " --> " +entity);
		}

		return entity;
	}

	public NSDictionary classToEntityMap() {
		return _classToEntityMap;
	}
	
	public NSArray classNames() {
		return _classToEntityMap.allKeys();
	}
}

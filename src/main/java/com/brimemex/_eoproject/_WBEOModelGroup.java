package com.brimemex._eoproject;

import com.brimemex.eoaccess.EOEntity;
import com.brimemex.eoaccess.EOModel;
import com.brimemex.eoaccess.EOModelGroup;
import com.brimemex.foundation.NSDictionary;
import com.brimemex.foundation.NSMutableDictionary;

import java.util.Enumeration;

/**
 * A model group that resolves a class name to an entity only while exactly one entity in the group
 * maps that class.
 */
public class _WBEOModelGroup extends EOModelGroup {
	NSMutableDictionary _classToEntityMap;
	NSMutableDictionary _genericClasses;

	public void addModel(EOModel model) {
		if (_classToEntityMap == null) {
			_classToEntityMap = new NSMutableDictionary();
		}
		if (_genericClasses == null) {
			_genericClasses = new NSMutableDictionary();
		}
		if (model instanceof _WBEOModel) {
			// Every model passed here is expected to have its class map built; a null map throws.
			Enumeration mappingDictionaryEnum = ((_WBEOModel)model).classToEntityMap().objectEnumerator();
			while (mappingDictionaryEnum.hasMoreElements()) {
				NSDictionary mapping = (NSDictionary)mappingDictionaryEnum.nextElement();
				String className = (String)mapping.objectForKey(_WBEOModel.WBEOModelClassNameKey);
				if (className == null) continue;
				// Once a class is marked generic it stays so for every model added later.
				if (_genericClasses.objectForKey(className) != null) continue;
				// a class mapped by more than one entity is treated as generic
				if (_classToEntityMap.objectForKey(className) != null) {
					_classToEntityMap.removeObjectForKey(className);
					_genericClasses.setObjectForKey(className,className);
				} else {
					_classToEntityMap.setObjectForKey(mapping,className);
				}
			}
		}
		super.addModel(model);	
	}

	/**
	 * Answers null for a class that more than one entity maps; otherwise asks each model in
	 * order and returns the first match, or null. Every model must be a _WBEOModel, or the cast throws.
	 */
	public EOEntity entityForClassNamed(String className) {
		if (_genericClasses != null && _genericClasses.objectForKey(className) != null) {
			return null;
		}
		Enumeration modelsEnum = models().objectEnumerator();
		EOEntity entity = null;
		while (modelsEnum.hasMoreElements()) {
			_WBEOModel model = (_WBEOModel)modelsEnum.nextElement();

			entity = model.entityForClassNamed(className);
			
			if (entity != null) {
				return entity;
			}
		}
		return entity;
	}

	/**
	 * The group is stale as soon as any single model's index has changed.
	 */
	public boolean isUpToDate() {
		Enumeration modelsEnum = models().objectEnumerator();
		while (modelsEnum.hasMoreElements()) {
			_WBEOModel model = (_WBEOModel)modelsEnum.nextElement();
			if (!model.isUpToDate()) {
				return false;
			}
		}
		return true;

	}
}

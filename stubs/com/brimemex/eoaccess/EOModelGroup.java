// Stand-in for the EO access framework's EOModelGroup: the models that see each other's entities,
// and a delegate asked when a relationship's destination is in none of them.
package com.brimemex.eoaccess;

import com.brimemex.foundation.NSArray;
import com.brimemex.foundation.NSMutableArray;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class EOModelGroup {
	NSMutableArray _models = new NSMutableArray();
	Object _delegate;

	public void addModel(EOModel model) {
		_models.addObject(model);
		model._modelGroup = this;
	}

	public NSArray models() {
		return new NSArray(_models);
	}

	/** The entity of that name in the first model that has one, or null. */
	public EOEntity entityNamed(String name) {
		for (int i = 0; i < _models.count(); i++) {
			EOEntity entity = ((EOModel)_models.objectAtIndex(i)).entityNamed(name);
			if (entity != null) {
				return entity;
			}
		}
		return null;
	}

	public void setDelegate(Object delegate) {
		_delegate = delegate;
	}

	/** Asks the delegate, when it has the method, for the entity that no model holds. */
	EOEntity relationshipFailedToLookupDestinationNamed(EORelationship relationship, String entityName) {
		if (_delegate == null) {
			return null;
		}
		try {
			Method method = _delegate.getClass().getMethod("relationshipFailedToLookupDestinationNamed", EORelationship.class, String.class);
			return (EOEntity)method.invoke(_delegate, relationship, entityName);
		} catch (NoSuchMethodException e) {
			return null;
		} catch (IllegalAccessException | InvocationTargetException e) {
			throw new IllegalStateException(e);
		}
	}
}

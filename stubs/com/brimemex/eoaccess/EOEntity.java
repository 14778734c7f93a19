// Stand-in for the EO access framework's EOEntity, read from its Entity.plist in the model folder:
// name, className, attributes, relationships and the names of its classProperties.
package com.brimemex.eoaccess;

import com.brimemex.foundation.NSArray;
import com.brimemex.foundation.NSDictionary;
import com.brimemex.foundation.NSMutableArray;
import com.brimemex.foundation.NSMutableDictionary;

public class EOEntity {
	NSDictionary _plist;
	EOModel _model;
	NSMutableDictionary _properties = new NSMutableDictionary(); // name -> EOAttribute or EORelationship

	public EOEntity(NSDictionary plist, EOModel model) {
		_plist = plist;
		_model = model;
		NSArray list = (NSArray)plist.objectForKey("attributes");
		for (int i = 0; list != null && i < list.count(); i++) {
			EOAttribute attribute = new EOAttribute((NSDictionary)list.objectAtIndex(i));
			_properties.setObjectForKey(attribute, attribute.name());
		}
		list = (NSArray)plist.objectForKey("relationships");
		for (int i = 0; list != null && i < list.count(); i++) {
			EORelationship relationship = new EORelationship((NSDictionary)list.objectAtIndex(i), this);
			_properties.setObjectForKey(relationship, relationship.name());
		}
	}

	public String name() {
		return (String)_plist.objectForKey("name");
	}

	public String className() {
		return (String)_plist.objectForKey("className");
	}

	EOModel model() {
		return _model;
	}

	/** The attributes and relationships named in classProperties, in that list's order. */
	public NSArray classProperties() {
		NSMutableArray properties = new NSMutableArray();
		NSArray names = (NSArray)_plist.objectForKey("classProperties");
		for (int i = 0; names != null && i < names.count(); i++) {
			Object property = _properties.objectForKey(names.objectAtIndex(i));
			if (property != null) {
				properties.addObject(property);
			}
		}
		return properties;
	}

	public EORelationship relationshipNamed(String name) {
		Object property = _properties.objectForKey(name);
		return (property instanceof EORelationship) ? (EORelationship)property : null;
	}

	public String toString() {
		return "EOEntity " + name();
	}
}

// Stand-in for the EO access framework's EOEntity, read from its Entity.plist in the model folder:
// name, className, attributes, relationships and the names of its classProperties.
package com.brimemex.eoaccess;

import com.brimemex.foundation.NSArray;
import com.brimemex.foundation.NSDictionary;
import com.brimemex.foundation.NSMutableArray;

public class EOEntity {
	NSDictionary _plist;
	EOModel _model;
	NSMutableArray _attributes = new NSMutableArray();
	NSMutableArray _relationships = new NSMutableArray();

	public EOEntity(NSDictionary plist, EOModel model) {
		_plist = plist;
		_model = model;
		NSArray list = (NSArray)plist.objectForKey("attributes");
		for (int i = 0; list != null && i < list.count(); i++) {
			_attributes.addObject(new EOAttribute((NSDictionary)list.objectAtIndex(i)));
		}
		list = (NSArray)plist.objectForKey("relationships");
		for (int i = 0; list != null && i < list.count(); i++) {
			_relationships.addObject(new EORelationship((NSDictionary)list.objectAtIndex(i), this));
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
			String name = (String)names.objectAtIndex(i);
			Object property = attributeNamed(name);
			if (property == null) {
				property = relationshipNamed(name);
			}
			if (property != null) {
				properties.addObject(property);
			}
		}
		return properties;
	}

	EOAttribute attributeNamed(String name) {
		for (int i = 0; i < _attributes.count(); i++) {
			EOAttribute attribute = (EOAttribute)_attributes.objectAtIndex(i);
			if (attribute.name().equals(name)) {
				return attribute;
			}
		}
		return null;
	}

	public EORelationship relationshipNamed(String name) {
		for (int i = 0; i < _relationships.count(); i++) {
			EORelationship relationship = (EORelationship)_relationships.objectAtIndex(i);
			if (relationship.name().equals(name)) {
				return relationship;
			}
		}
		return null;
	}

	public String toString() {
		return "EOEntity " + name();
	}
}

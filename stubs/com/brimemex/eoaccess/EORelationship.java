// Stand-in for the EO access framework's EORelationship: a name, a destination entity name and
// whether it is to-many (isToMany = Y).
package com.brimemex.eoaccess;

import com.brimemex.foundation.NSDictionary;

public class EORelationship {
	NSDictionary _plist;
	EOEntity _entity;

	public EORelationship(NSDictionary plist, EOEntity entity) {
		_plist = plist;
		_entity = entity;
	}

	public String name() {
		return (String)_plist.objectForKey("name");
	}

	public boolean isToMany() {
		return "Y".equals(_plist.objectForKey("isToMany"));
	}

	/**
	 * The destination entity in the model group of the entity's model (in the model alone when it
	 * is in no group); when none has it, the group's delegate answers.
	 */
	public EOEntity destinationEntity() {
		String destination = (String)_plist.objectForKey("destination");
		EOModelGroup group = _entity.model().modelGroup();
		if (group == null) {
			return _entity.model().entityNamed(destination);
		}
		EOEntity entity = group.entityNamed(destination);
		return (entity != null) ? entity : group.relationshipFailedToLookupDestinationNamed(this, destination);
	}
}

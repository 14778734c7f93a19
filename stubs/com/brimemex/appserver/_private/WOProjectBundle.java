// Stand-in for the application server's WOProjectBundle: a framework still in its project folder.
package com.brimemex.appserver._private;

import com.brimemex._ideservices._WOProject;

public class WOProjectBundle extends WODeployedBundle {
	_WOProject _woProject;

	WOProjectBundle(String path) {
		_woProject = new _WOProject(path);
	}

	public _WOProject _woProject() {
		return _woProject;
	}
}

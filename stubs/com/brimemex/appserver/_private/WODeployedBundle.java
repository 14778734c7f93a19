// Stand-in for the application server's WODeployedBundle: a framework folder. A folder whose name
// ends in .framework is a deployed framework; any other folder is a framework still in its
// project folder (WOProjectBundle).
package com.brimemex.appserver._private;

import java.io.File;

public class WODeployedBundle {
	/** Answers null when the path names no folder. */
	public static WODeployedBundle bundleWithPath(String path) {
		if (!new File(path).isDirectory()) {
			return null;
		}
		return new File(path).getName().endsWith(".framework") ? new WODeployedBundle() : new WOProjectBundle(path);
	}
}

package com.brimemex.example;

import com.brimemex._eoproject._WBInterface;
import com.brimemex._eoproject._WBInterfaceContext;
import com.brimemex._eoproject._WBInterfaceFile;
import com.brimemex._ideservices._WOProject;
import com.brimemex.foundation.NSArray;

/**
 * Does what a page editor does with the library: indexes the project folder given as the first
 * argument, prints the Java outline of each class parsed from its files, and answers for each
 * further argument, such as Main:person.name, whether that key path is valid on that class.
 */
public class PageEditorExample {
	public static void main(String[] args) {
		// args[0] is the project folder; building the context indexes it.
		_WBInterfaceContext context = new _WBInterfaceContext(new _WOProject(args[0]));
		NSArray files = context.interfaceFiles();
		for (int i = 0; i < files.count(); i++) {
			NSArray interfaces = ((_WBInterfaceFile)files.objectAtIndex(i)).interfaces();
			// A file may have no interfaces, hence the null check.
			for (int j = 0; interfaces != null && j < interfaces.count(); j++) {
				System.out.println(interfaces.objectAtIndex(j));
			}
		}
		for (int i = 1; i < args.length; i++) {
			// The limit of 2 keeps any later colon inside the key path.
			String[] classAndPath = args[i].split(":", 2);
			_WBInterface anInterface = context.interfaceWithName(classAndPath[0]);
			// An unknown class name prints "not valid" instead of throwing.
			boolean valid = anInterface != null && anInterface.isValidKeyPath(NSArray.componentsSeparatedByString(classAndPath[1], "."));
			System.out.println(args[i] + (valid ? " is a valid key path" : " is not a valid key path"));
		}
	}
}

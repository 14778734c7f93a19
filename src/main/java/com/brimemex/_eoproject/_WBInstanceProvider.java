package com.brimemex._eoproject;

/**
 * Handed in by the caller of keysWithInstanceProvider and actionsWithInstanceProvider: gives the
 * object that a key stands for, when there is one.
 */
public interface _WBInstanceProvider {
	/**
	 * Returns null when the key stands for no object.
	 */
	public Object instanceForKey(_WBKeyDescriptor key);
}

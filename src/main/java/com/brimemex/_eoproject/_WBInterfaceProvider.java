package com.brimemex._eoproject;

/**
 * Marks an object that leads to an interface (_WBKeyDescriptor, through getInterface).
 */
public interface _WBInterfaceProvider {
}

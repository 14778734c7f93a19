package com.brimemex._eoproject;

/**
 * Marks an object that describes an interface (_WBInterface).
 */
public interface _WBInterfaceDescriptor {
}

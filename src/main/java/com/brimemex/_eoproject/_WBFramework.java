package com.brimemex._eoproject;

/**
 * A framework of the project, as held by _WBInterfaceContext.addFramework and frameworks().
 */
public class _WBFramework {
}

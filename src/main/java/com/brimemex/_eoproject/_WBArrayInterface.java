package com.brimemex._eoproject;

/**
 * The interface type registered as "Array": a class interface whose instances aggregate others.
 */
public class _WBArrayInterface extends _WBClassInterface {
	public _WBArrayInterface(String name, _WBInterfaceContext context) {
		super(name, context);
	}

	/**
	 * Marks instances that hold other objects, as an array does.
	 */
	public boolean isAggregateInterface() {
		return true;
	}
}

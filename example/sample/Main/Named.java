public interface Named {
	/**
	 * Implementing classes get a name key through this protocol.
	 */
	String getName();
}

public class Person implements Named {
	String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Indexed as the key isValid, since it takes no parameters and has no "get" prefix.
	 */
	public boolean isValid() {
		return name != null;
	}
}

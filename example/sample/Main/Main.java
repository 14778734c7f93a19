import com.brimemex.foundation.*;

public class Main extends PageWrapper {
	public Person person;
	/** @TypeInfo Person */
	public NSArray people;
	String message;

	/**
	 * With the field and setMessage, message is a key with all three implementations.
	 */
	public String message() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public WOComponent save() {
		return null;
	}
}

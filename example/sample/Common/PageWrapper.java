public class PageWrapper extends WOComponent {
	protected String pageTitle;

	/**
	 * Indexed as an action: it takes no parameters and returns WOActionResults.
	 */
	public WOActionResults logout() {
		return null;
	}
}

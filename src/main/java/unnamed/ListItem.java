package unnamed;

// One row of a ListIF: title, body (null: none) and icon (image file, or a font glyph when fontIcon).
public final class ListItem {
	/**
	 * Title and body are fixed at construction; these may be set afterwards.
	 */
	public int backgroundResource;
	public boolean fontIcon;
	public String icon;
	public int iconResource;
	private final String title;
	private final String body;

	public ListItem(String title, String body, String icon) {
		this.title = title;
		this.body = body;
		this.icon = icon;
	}

	public String getTitle() {
		return title;
	}

	public String getBody() {
		return body;
	}
}

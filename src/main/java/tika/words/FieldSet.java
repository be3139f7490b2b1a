package tika.words;

/**
 * Represents a field that sets a bookmark value in a Microsoft Word document.
 */
public class FieldSet extends Field {
	/** @category 非公开成员 */
	@Override
	final FieldResult buildResult() throws Exception {
		// The value argument is passed as a parsed argument value rather than as the text from
		// getBookmarkText.
		return new BookmarkField(this, getBookmarkName(), getBookmarkTextSource());
	}

	public String getBookmarkName() throws Exception {
		return getParsedCode().lookupName(0);
	}

	public void setBookmarkName(String value) throws Exception {
		getParsedCode().setArgument(0, value);
	}

	public String getBookmarkText() throws Exception {
		return getParsedCode().lookupName(1);
	}

	public void setBookmarkText(String value) throws Exception {
		getParsedCode().setArgument(1, value);
	}

	/** @category 非公开成员 */
	private FieldResult2 getBookmarkTextSource() throws Exception {
		return getParsedCode().getArgumentValue(1);
	}
}

package tika.words;

/**
 * Allows to specify additional options when loading a document from RTF
 * files.
 */
public class RtfLoadOptions extends LoadOptions {
	/**
	 * Creates new options for loading a document.
	 */
	public RtfLoadOptions() {
	}

	/**
	 * Used by copy() so that copying keeps the RTF-specific options type.
	 */
	RtfLoadOptions(LoadOptions loadOptions) {
		super(loadOptions);
	}

	@Override
	final LoadOptions copy() {
		// Returns an RtfLoadOptions, so code that copies a LoadOptions keeps the subclass.
		return new RtfLoadOptions(this);
	}

	/**
	 * Gets the value which specifies whether to interpret the text in the RTF
	 * file as UTF-8 encoded. The default value is false.
	 */
	public boolean getRecognizeUtf8Text() {
		return this.recognizeUtf8Text;
	}

	/**
	 * Sets the value which specifies whether to interpret the text in the RTF
	 * file as UTF-8 encoded. The default value is false.
	 */
	public void setRecognizeUtf8Text(boolean value) {
		this.recognizeUtf8Text = value;
	}

	private boolean recognizeUtf8Text;
}

package tika.words;

import tika.words.internal.KeywordTable;

/** * Represents a save date field in a Word document with customizable calendar options. */
public class FieldSaveDate extends Field implements SwitchedField {
	/** @category 非公开成员 */
	@Override
	final FieldResult buildResult() {
		Document document = getStart().getMainDocument();
		DateFieldFormat saveDate = createSaveDate(document);
		return new StaticFieldResult(this, saveDate);
	}

	/** @category 非公开成员 */
	private static DateFieldFormat createSaveDate(Document doc) {
		// The last-saved time is converted to UTC before it is wrapped for date formatting.
		return new DateFieldFormat(tika.words.internal.DateTimeUtil.toUtc(doc.getBuiltInDocumentProperties().getLastSavedDateTime()));
	}

	public boolean getUseLunarCalendar() throws Exception {
		return getParsedCode().isKnown("\\h");
	}

	public void setUseLunarCalendar(boolean value) throws Exception {
		getParsedCode().setSwitch("\\h", value);
	}

	public boolean getUseSakaEraCalendar() throws Exception {
		return getParsedCode().isKnown("\\s");
	}

	public void setUseSakaEraCalendar(boolean value) throws Exception {
		getParsedCode().setSwitch("\\s", value);
	}

	public boolean getUseUmAlQuraCalendar() throws Exception {
		return getParsedCode().isKnown("\\u");
	}

	public void setUseUmAlQuraCalendar(boolean value) throws Exception {
		getParsedCode().setSwitch("\\u", value);
	}

	/** @category 非公开成员 */
	@ReservedForInternalUse
	@Deprecated
	@Override
	public int getSwitchType(String switchName) {
		// All three calendar switches are flags, so they map to 1. Any other name maps to 0.
		switch (switchNames.indexOf(switchName)) {
			case 0:
			case 1:
			case 2:
				return 1;
			default:
				return 0;
		}
	}

	static ResultFactory factory = new SaveDateFactory();

	/**
	 * A factory class for creating instances of the {@code SaveDate} result within
	 * a document. This class implements the {@code ResultFactory} interface,
	 * providing a mechanism for generating a {@code ResultValue} using document
	 * context and field value source.
	 * 
	 */
	/** @category 非公开成员 */
	static final class SaveDateFactory implements ResultFactory {
		private SaveDateFactory() {
		}

		@Override
		public final ResultValue createResult(Document doc, FieldValueSource src) {
			return createSaveDate(doc);
		}
	}

	private static final KeywordTable switchNames = new KeywordTable(new String[] { "\\h", "\\s", "\\u" });
}

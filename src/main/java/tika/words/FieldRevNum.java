package tika.words;

/** * Represents a revision number field in a Word document. */
public class FieldRevNum extends Field {
	/** @category 非公开成员 */
	@Override
	final FieldResult buildResult() {
		// The value always comes from the main document's built-in properties, even when the field
		// sits elsewhere.
		Document document = getStart().getMainDocument();
		IntLiteral revisionNumber = createRevisionNumber(document);
		return new StaticFieldResult(this, revisionNumber);
	}

	/** @category 非公开成员 */
	private static IntLiteral createRevisionNumber(Document doc) {
		return new IntLiteral(doc.getBuiltInDocumentProperties().getRevisionNumber());
	}

	static ResultFactory factory = new RevisionNumberFactory();

	/**
	 * A factory class used for creating instances of the RevisionNumber result
	 * within a document context. This class implements the {@code ResultFactory}
	 * interface, providing a consistent method for generating result values based
	 * on a document and field value source.
	 * 
	 */
	/** @category 非公开成员 */
	static final class RevisionNumberFactory implements ResultFactory {
		private RevisionNumberFactory() {
		}

		/**
		 * The field value source is ignored, so this path gives the same value as buildResult.
		 */
		@Override
		public final ResultValue createResult(Document doc, FieldValueSource src) {
			return createRevisionNumber(doc);
		}
	}
}

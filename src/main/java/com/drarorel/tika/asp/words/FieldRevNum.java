/*
 * Builds a field result holding the main document's built-in revision number, wrapped as an
 * integer value. createResult reads it from the document that owns the field start. The shared
 * static factory builds the same value for any document it is given, so both paths go through
 * createRevisionNumber.
 */
package com.drarorel.tika.asp.words;

public class FieldRevNum extends Field
{
	@Override
	final FieldCommand createResult()
	{
		FieldRevNum field = this;
		IntegerValue revisionNumber = createRevisionNumber(this.getStart().getMainDocument());
		return new TextFieldCommand(this, revisionNumber);
	}

	private static IntegerValue createRevisionNumber(Document document)
	{
		return new IntegerValue(document.getBuiltInDocumentProperties().getRevisionNumber());
	}

	static ResultFactory revisionNumberFactory = new RevisionNumberFactory((byte)0);

	static final class RevisionNumberFactory implements ResultFactory
	{
		private RevisionNumberFactory()
		{
		}

		@Override
		public final Value build(Document document, FieldValueSource resolver)
		{
			return createRevisionNumber(document);
		}

		// Lets the outer class reach the private constructor.
		RevisionNumberFactory(byte unused)
		{
			this();
		}
	}
}

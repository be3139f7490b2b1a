package com.drarorel.tika.asp.words;

public class FieldSubject extends Field
{

	@Override
	final FieldCommand createResult() throws Exception
	{
		FieldSubject subject = this;
		return new TextFieldCommand(this, getOrSetSubject(this.getStart().getMainDocument(), this.getFieldCodeInfo()));
	}

	/**
	 * When argument 0 is present it overwrites the document's subject before the read, so updating
	 * the field changes the document. Without it the stored subject is returned unchanged.
	 */
	private static String getOrSetSubject(Document document, FieldValueSource resolver) throws Exception
	{
		BuiltInDocumentProperties properties = document.getBuiltInDocumentProperties();
		String subject;
		if ((subject = resolver.resolveName(0)) != null) {
			properties.setSubject(subject);
		}

		return properties.getSubject();
	}

	public String getText() throws Exception {
		return this.getFieldCodeInfo().resolveName(0);
	}

	public void setText(String value) throws Exception {
		this.getFieldCodeInfo().setArgumentAt(0, value);
	}

	static ResultFactory subjectFactory = new SubjectFactory((byte)0);

	static final class SubjectFactory implements ResultFactory
	{

		private SubjectFactory()
		{
		}

		@Override
		public final Value build(Document document, FieldValueSource resolver) throws Exception
		{
			// Same write-then-read side effect as an update of the field.
			return new StringResult(getOrSetSubject(document, resolver));
		}

		// Lets the outer class reach the private constructor.
		SubjectFactory(byte unused)
		{
			this();
		}
	}
}

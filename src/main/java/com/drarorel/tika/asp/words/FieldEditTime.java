/*
 * Produces the document's total editing time, read from its built-in properties as an integer.
 * createResult uses the field's main document, and the factory uses whatever document it is given.
 */
package com.drarorel.tika.asp.words;

public class FieldEditTime extends Field
{
	@Override
	final FieldCommand createResult()
	{
		return new TextFieldCommand(this,FieldEditTime.readEditingTime(this.getStart().getMainDocument()));
	}

	private static IntegerValue readEditingTime(Document document)
	{
		return new IntegerValue(document.getBuiltInDocumentProperties().getTotalEditingTime());
	}

	static ResultFactory factory = new FieldEditTime.EditTimeFactory();

	static final class EditTimeFactory implements ResultFactory
	{
		private EditTimeFactory()
		{
		}

		@Override
		public final Value build(Document doc, FieldValueSource options)
		{
			return FieldEditTime.readEditingTime(doc);
		}
	}
}

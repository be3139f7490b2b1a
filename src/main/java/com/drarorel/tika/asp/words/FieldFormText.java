/*
 * Builds the text shown by a text form field according to the form field's text input type, and
 * before an update moves the form field's bookmark start in front of the field start. Types 3 and
 * 4 show the first field-code argument as it is. Type 5 takes a number from a linked formula field
 * when there is one, otherwise parses the field code text, and formats any number found with the
 * form field's text input format. Other types, or a field without a form field, give a null
 * result.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.IntParser;

public class FieldFormText extends Field
{
	@Override
	final FieldCommand createResult() throws Exception
	{
		FormField ff = getStart().getFormField();
		if (ff == null)
            return null;

		switch (ff.getTextInputType())
		{
            case 3 : case 4 :
				return new TextFieldCommand(this, getFieldCodeInfo().getArgumentAt(0), false);

            case 5 :
                // The equation stays null when the owner has no linked field start.
                FieldFormula equation = getOwner().getLinkedFieldStart() != null
					? NodeUtils.safeCast(getOwner().getLinkedFieldStart().getField(), FieldFormula.class)
					: null;

                 String text = getFieldCodeInfo().readValue(0, true, true);
                double value = Double.NaN;

                // A numeric formula result supplies the number, while a text or error result
                // replaces the text that would otherwise be parsed or shown.
                if (equation != null)
                {
                    Value result = equation.evaluate();
                    if (result instanceof NumberValue)
                        value = result.asDouble();
                    else if (result instanceof StringResult)
						text = result.asString();
                    else if (result instanceof ErrorValue)
						text = result.asString();
                }

                // Parsing is tried only when the formula gave no number; if parsing also yields
                // NaN, the text is shown unformatted.
                if (Double.isNaN(value))
					value = IntParser.parseDouble(text);
                 
                // Format a numeric result with the text input format of the form field.
                if (!Double.isNaN(value))
                {
                    FieldOptions options = getStart().getMainDocument().getFieldOptions();
					text = NumberValue.format(value, ImmutableText.ofPlain(ff.getTextInputFormat()), options.getLegacyNumberFormat(),
						options.getUseInvariantCultureNumberFormat(), null).getValue().toText();
                }

                 return new TextFieldCommand(this, text, false);
		}

        return null;
	}

	/** Moves the bookmark start of the form field in front of the field start. */
	@Override
	final void prepareUpdate() throws Exception
	{
		FormField ff = getStart().getFormField();
		if (ff == null)
            return;

		BookmarkStart bookmarkStart = ff.getBookmarkStart();
		if (bookmarkStart == null)
            return;

		// Placing the bookmark start before the field start keeps it outside the field.
		getStart().getParentNode().insertBefore(bookmarkStart,getStart());
	}
}

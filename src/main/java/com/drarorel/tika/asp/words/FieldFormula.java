package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.MessageFormatter;

/** 
<para>Represents a formula field.</para>

<para>A formula field allows you to perform a calculation based on numbers present in a document and then insert the result into the document.</para>

<para>The following is the syntax for this field:</para>

<para>{ = Formula [number format switches] }</para>

<para>Arguments and switches are represented as properties.</para>

*/
public class FieldFormula extends Field
{
	/** 
	 Creates the result of the field.
	 
	 @return The result of the field
	 
	*/
	@Override
	final FieldCommand createResult() throws Exception
	{
		Value value = evaluate();

		// A null value is written as its text instead of a static result.
		if (!value.isNullValue())
			return new TextFieldCommand(this, value);

		return new TextWriteCommand(this, value.asString());
	}
	final Value evaluate() throws Exception
	{
		// The first character of the trimmed field code is the '=' sign.
		String code = MessageFormatter.trim(FieldWalker.extractText(this)).substring(1);
		return resolveValue(code);
	}

	private Value resolveValue(String code) throws Exception
	{
		// Calculate the value.
		Value value = FieldUtil.evaluateExpression(this, code);

		// An empty text result counts as zero, any other text result is an error.
		if (value instanceof StringResult)
			if (MessageFormatter.isNullOrEmpty(value.asString()))
				return new NumberValue(0.0d);
			else
				return ErrorValue.syntaxError();

		// FallbackZero is shown as empty text, while empty text above becomes the number 0.
		if (value instanceof FallbackZero) return new StringResult("");

		return value;
	}
}

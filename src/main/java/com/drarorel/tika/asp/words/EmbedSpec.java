/*
 * Reads and writes EMBED field codes whose only data is the program id, for example
 * buildCode("Package") yields " EMBED Package ".
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.MessageFormatter;

/**
 An embedded object described in the field code.
 */
final class EmbedSpec
{

	static String buildCode(String programName)
	{
		EmbedSpec field;
		(field = new EmbedSpec()).setProgId(programName);
		return (field.toFieldCode());
	}

	static EmbedSpec fromField(FieldParts fieldParts) throws Exception
	{
		EmbedSpec oleField = new EmbedSpec();

		// The program id is the first positional argument of the rebuilt field's code.
		oleField.setProgId(com.drarorel.tika.asp.words.NodeUtils.createFieldFromParts(fieldParts).getFieldCodeInfo().readValue(0, true, true));

		return oleField;
	}

	private String toFieldCode()
	{
		return (MessageFormatter.format(" EMBED {0} ", new Object[]{progId}));
	}

	final String getProgId()
	{
		return progId;
	}

	private void setProgId(String value)
	{
		// A null id is passed to NodeUtils.checkNotNull before anything is stored.
		NodeUtils.checkNotNull((Object)value, "value");
		progId = value;
	}

	private String progId = "";

}

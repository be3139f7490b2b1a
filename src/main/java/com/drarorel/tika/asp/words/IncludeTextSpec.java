/*
 * Copies the source file name and the link-only flag from an include-text field node into a small
 * value object.
 */
package com.drarorel.tika.asp.words;

/**
 Information about a text file embedded in the field code.
 */
final class IncludeTextSpec
{
	static IncludeTextSpec fromField(FieldParts fieldParts) throws Exception
	{
		if (fieldParts.getFieldType() != 67)
			fieldParts.getFieldType();

		IncludeTextFieldData parser = (IncludeTextFieldData)NodeUtils.createFieldFromParts(fieldParts);

		IncludeTextSpec includeField;

		(includeField = new IncludeTextSpec()).setSourceFullName(parser.getSourceFullName());
		includeField.linkOnly = parser.isLinked();
		return includeField;
	}

	final String getSourceFullName()
	{
		return sourceFullName;
	}

	private void setSourceFullName(String value)
	{
		// A null name from the field is stored as "" so getSourceFullName never returns null.
		sourceFullName = value == null ? "" : value;
	}

	final boolean isLinkOnly()
	{
		return linkOnly;
	}

	private String sourceFullName = "";
	private boolean linkOnly;
}

/*
 * Builds the node sequence for a field. createNodes looks up the keyword for the field type and
 * puts a space on each side of it to make the field code. It then returns five nodes in order:
 * field start, a run holding the code, a separator, a run holding the result text, and field end.
 */
package com.drarorel.tika.asp.words;

/**
 * Builds the nodes an RTF control word that stands for a field (a page number, date, time or
 * section number, for example) puts into the document.
 */
final class ShapeMapper
{
	private ShapeMapper()
	{
	}

	/**
	 * The five nodes of a field of the given type with the given result text, each with its own
	 * copy of the run formatting: field start, the code (the type's keyword), separator, the result
	 * run and field end. For PAGE (33) and result "3" the code is " PAGE ".
	 */
	static Node[] createNodes(DocumentBase document, RunAttrCollection props, int fieldType, String resultText) throws Exception
	{
		String keyword = FieldTypes.getFieldKeyword(fieldType);
		// A type with no keyword gives a code of two spaces.
		String code = " " + (keyword != null ? keyword : "") + " ";
		// A null result text becomes an empty result run.
		return new Node[] {
				new FieldStart(document, (RunAttrCollection) props.deepClone(), fieldType),
				new Run(document, code, (RunAttrCollection) props.deepClone()),
				new FieldSeparator(document, (RunAttrCollection) props.deepClone(), fieldType),
				new Run(document, resultText != null ? resultText : "", (RunAttrCollection) props.deepClone()),
				new FieldEnd(document, (RunAttrCollection) props.deepClone(), fieldType, true) };
	}
}

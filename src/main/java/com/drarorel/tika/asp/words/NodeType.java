package com.drarorel.tika.asp.words;

/**
 * A shared constant enumerator.
 * <p>The types of the nodes of a document, as returned by {@link Node#getNodeType()}.</p>
*/
public final class NodeType {

	private NodeType()
	{
	}

	/**
	 * Any type of node; matches every node in a search.
	 */
	public final static int ANY = 0;

	/**
	 * A document, the root of the node tree.
	 */
	public final static int DOCUMENT = 1;

	/**
	 * A section of a document.
	 */
	public final static int SECTION = 2;

	/**
	 * The main text of a section.
	 */
	public final static int BODY = 3;

	/**
	 * A header or footer of a section.
	 */
	public final static int HEADER_FOOTER = 4;

	/**
	 * A table.
	 */
	public final static int TABLE = 5;

	/**
	 * A row of a table.
	 */
	public final static int ROW = 6;

	/**
	 * A cell of a table row.
	 */
	public final static int CELL = 7;

	/**
	 * A paragraph.
	 */
	public final static int PARAGRAPH = 8;

	/**
	 * The start of a bookmark.
	 */
	public final static int BOOKMARK_START = 9;

	/**
	 * The end of a bookmark.
	 */
	public final static int BOOKMARK_END = 10;

	/**
	 * The start of an editable range.
	 */
	public final static int EDITABLE_RANGE_START = 11;

	/**
	 * The end of an editable range.
	 */
	public final static int EDITABLE_RANGE_END = 12;

	/**
	 * The start of a move-from revision range.
	 */
	public final static int MOVE_FROM_RANGE_START = 13;

	/**
	 * The end of a move-from revision range.
	 */
	public final static int MOVE_FROM_RANGE_END = 14;

	/**
	 * The start of a move-to revision range.
	 */
	public final static int MOVE_TO_RANGE_START = 15;

	/**
	 * The end of a move-to revision range.
	 */
	public final static int MOVE_TO_RANGE_END = 16;

	/**
	 * A group of shapes.
	 */
	public final static int GROUP_SHAPE = 17;

	/**
	 * A drawing object: a picture, text box, OLE object, control or autoshape.
	 */
	public final static int SHAPE = 18;

	/**
	 * A comment.
	 */
	public final static int COMMENT = 19;

	/**
	 * A footnote or endnote.
	 */
	public final static int FOOTNOTE = 20;

	/**
	 * A run of text with the same formatting.
	 */
	public final static int RUN = 21;

	/**
	 * The start of a field.
	 */
	public final static int FIELD_START = 22;

	/**
	 * The separator between the code and the result of a field.
	 */
	public final static int FIELD_SEPARATOR = 23;

	/**
	 * The end of a field.
	 */
	public final static int FIELD_END = 24;

	/**
	 * A form field.
	 */
	public final static int FORM_FIELD = 25;

	/**
	 * A special character that is not one of the more specific node types.
	 */
	public final static int SPECIAL_CHAR = 26;

	/**
	 * A smart tag around inline content.
	 */
	public final static int SMART_TAG = 27;

	/**
	 * A structured document tag (content control).
	 */
	public final static int STRUCTURED_DOCUMENT_TAG = 28;

	/**
	 * The start of a ranged structured document tag.
	 */
	public final static int STRUCTURED_DOCUMENT_TAG_RANGE_START = 29;

	/**
	 * The end of a ranged structured document tag.
	 */
	public final static int STRUCTURED_DOCUMENT_TAG_RANGE_END = 30;

	/**
	 * A glossary document, the root of the building blocks.
	 */
	public final static int GLOSSARY_DOCUMENT = 31;

	/**
	 * A building block of a glossary document.
	 */
	public final static int BUILDING_BLOCK = 32;

	/**
	 * The start of the text range a comment refers to.
	 */
	public final static int COMMENT_RANGE_START = 33;

	/**
	 * The end of the text range a comment refers to.
	 */
	public final static int COMMENT_RANGE_END = 34;

	/**
	 * An Office Math object: an equation, function, matrix and so on.
	 */
	public final static int OFFICE_MATH = 35;

	/**
	 * A subdocument of a master document.
	 */
	public final static int SUB_DOCUMENT = 36;

	/**
	 * Reserved for internal nodes.
	 */
	public final static int SYSTEM = 37;

	/**
	 * A placeholder node, the value of a missing node.
	 */
	public final static int NULL = 38;

}

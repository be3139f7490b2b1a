package com.drarorel.tika.asp.words;


/**
 * Sink for document content, one event per call. It covers blocks, fields, runs, text, characters,
 * binary data, attributes, shapes, bookmarks, hyperlinks, form fields, comment ranges, tables,
 * rows, cells, smart tags, subdocuments, custom tags, editable ranges and glossary entries. Many
 * structures have a matching start and end method. Run-level writes take a RunAttrCollection that
 * carries the formatting.
 */
interface OutputWriter {

	void beginBlock() throws Exception;

	void setTrack(boolean track) throws Exception;

	void writeElement(SectionFormat element);

	void endBlock();

	void flushBuffer();

	void startField() throws Exception;

	void writeSpacing(int spacing);

	void endField() throws Exception;

	void writeIndent(int indent);

	void startRun() throws Exception;

	void endRun();

	void writeRun(ParagraphAttrCollection source, RunAttrCollection key) throws Exception;

	void writeText(String text, RunAttrCollection runProperties);

	void writeChar(char character, RunAttrCollection key) throws Exception;

	void writeSymbol(FormFieldProperties formFieldProperties, RunAttrCollection key);

	void writeBinary(byte[] bytes);

	void writeAttribute(RunAttrCollection key, int attributeId, String value) throws Exception;

	void writeStyle(RunAttrCollection key, OleObjectExtractor font) throws Exception;

	void writeBorders(RunAttrCollection key, boolean left, boolean right, boolean topDottedLine) throws Exception;

	void writeShape(ShapeBase shapeBase) throws Exception;

	void writeFloatingShape(Shape shape);

	void writeInlineShape(Shape shape) throws Exception;

	void writeBookmarkStart(String name, int id);

	void writeStyleName(String styleName);

	void writeHyperlink(int index, boolean isLocal, String uri, RunAttrCollection key);

	void endHyperlink() throws Exception;

	/**
	 * Takes ids, initials, author, a date and run properties; endFormField is its closing call.
	 */
	void writeFormField(int id, int rsID, String initials, String author, com.drarorel.tika.asp.words.internal.DateValue dateTime,
			RunAttrCollection props);

	void endFormField();

	void writeCommentRangeStart(int id);

	void writeCommentRangeEnd(int id);

	void startTable();

	void endTable() throws Exception;

	void startRow();

	/**
	 * Overload of setTrack(boolean) that takes a PropertyCollection and is declared among the row
	 * methods.
	 */
	void setTrack(PropertyCollection rowProperties) throws Exception;

	void endRow();

	void endCell();

	/**
	 * Unlike the other start methods, it returns the SmartTag it creates; endSmartTag is the
	 * matching close.
	 */
	SmartTag createSmartTag();

	void endSmartTag();

	void writeSubDocument(SubDocument subdocument);

	int getCurrentDepth();

	void writeCustomTag(int run, String tag) throws Exception;

	void writeEditableRangeStart(EditableRangeStart editableRangeStart);

	void writeEditableRangeEnd(EditableRangeEnd editableRangeEnd);

	void writeGlossaryEntry(String name, String description);
}

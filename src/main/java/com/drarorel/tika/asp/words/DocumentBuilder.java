package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.StringUtil2;

import java.awt.image.BufferedImage;
import java.io.InputStream;

import com.drarorel.tika.asp.words.internal.BidiSegment;
import com.drarorel.tika.asp.words.internal.Bitmap;
import com.drarorel.tika.asp.words.internal.ByteBuffer2;
import com.drarorel.tika.asp.words.internal.CharClasses;
import com.drarorel.tika.asp.words.internal.EndMarkerMap;
import com.drarorel.tika.asp.words.internal.FontUtil;
import com.drarorel.tika.asp.words.internal.ImageUtils;
import com.drarorel.tika.asp.words.internal.InputSource;
import com.drarorel.tika.asp.words.internal.MergeValue;
import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.ObjectStack;
import com.drarorel.tika.asp.words.internal.OleIconMetafile;
import com.drarorel.tika.asp.words.internal.PathUtil;
import com.drarorel.tika.asp.words.internal.StringUtil;

public class DocumentBuilder implements IFormattingSource, RowAccess, CellAttrStore {
	// The document this builder works on.
	private Document document;

	// Tables being built; nested tables push a new builder state.
	private ObjectStack<TableStructureBuilder> tableStack;

	// Id of the last editable range started by this builder, -1 if none.
	private int editableRangeId = -1;

	/// <summary>
	/// Creates a new Document Builder, with an empty Document if none was specified.
	/// </summary>
	public DocumentBuilder() throws Exception {
		setDocument(new Document());
	}

	/// <summary>
	/// Creates a DocumentBuilder and positions its cursor at the start of the document.
	/// </summary>
	public DocumentBuilder(Document doc) throws Exception {
		setDocument( doc);
	}

	/// <summary>
	/// Move the DocumentBuilder cursor to the start of the document.
	/// </summary>
	public void moveToDocumentStart() throws Exception {
		moveToSectionPosition( 0, 1 /*StoryType.MAIN_TEXT*/, 0, 0);
	}

	/// <summary>
	/// Move the DocumentBuilder cursor to the end of the document.
	/// </summary>
	public void moveToDocumentEnd() throws Exception {
		moveToSectionPosition( -1, 1 /*StoryType.MAIN_TEXT*/, -1, -1);

		// If the very end of the document is inside a footnote, put the cursor at the paragraph containing the footnote.
		Footnote footnote = (Footnote)getCurrentParagraph().getAncestor( NodeType.FOOTNOTE);
		if (footnote != null)
			moveTo( footnote.getParentParagraph() );
	}

	/// <summary>
	/// Moves the DocumentBuilder cursor to the beginning of the specified section.
	/// </summary>
	public void moveToSection( int sectionIndex) throws Exception {
		moveToSectionPosition( sectionIndex, 1 /*StoryType.MAIN_TEXT*/, 0, 0);
	}

	/// <summary>
	/// Moves the DocumentBuilder cursor to the specified header/footer of the current section.
	/// </summary>
	public void moveToHeaderFooter( int headerFooterType) throws Exception {
		moveToStoryPosition( getCurrentSection(), StyleUtils.toStoryType(headerFooterType), 0, 0);
	}

	/// <summary>
	/// Moves the DocumentBuilder cursor to the main text of the specified section.
	/// </summary>
	private void moveToSectionPosition( int sectionIdx, int storyType, int paraIdx, int charIdx) throws Exception {
		document.ensureMinimum();

		Section section = (Section)document.getChild( NodeType.SECTION, sectionIdx, false);
		if (section == null)
			throw new IllegalArgumentException( "Specified argument was out of the range of valid values.\r\nParameter name: sectionIdx" );

		moveToStoryPosition( section, 1 /*StoryType.MAIN_TEXT*/, paraIdx, charIdx);
	}

	/// <summary>
	/// Moves the DocumentBuilder cursor to a story in the specified section.
	/// </summary>
	private void moveToStoryPosition( Section section, int storyType, int paraIdx, int charIdx) throws Exception {
		section.ensureMinimum();

		Story story;

		// If requested a main text, then move to the main text of the section.
		if (storyType == 1 /*StoryType.MAIN_TEXT*/) {
			story = section.getBody();
		}
		else {
			// For all other story types, first try to find a corresponding header/footer.
			int hfType = StyleUtils.toHeaderFooterType( storyType);
			story = section.getHeadersFooters().getByHeaderFooterType( hfType);

			// Add a missing header/footer on demand.
			if (story == null) {
				story = (HeaderFooter)section.appendChild( new HeaderFooter( document, hfType));
			}

			if (story.getFirstParagraph() == null) {
				story.appendChild( new Paragraph( document));
			}
		}

		moveToParagraphIndex( story, paraIdx, charIdx);
	}

	/// <summary>
	/// Moves the DocumentBuilder cursor to the specified paragraph of a story.
	/// </summary>
	private void moveToParagraphIndex( Story story, int paraIdx, int charIdx) {
		Paragraph paragraph = (Paragraph)story.getChild( NodeType.PARAGRAPH, paraIdx, true);
		if (paragraph == null)
			throw new IllegalArgumentException( "Specified argument was out of the range of valid values.\r\nParameter name: paraIdx" );

		moveToParagraphEdge( paragraph, charIdx);
	}

	/// <summary>
	/// Moves the DocumentBuilder cursor to the beginning or the end of the specified paragraph.
	/// </summary>
	final void moveToParagraphEdge( Paragraph paragraph, int charIdx) {
		if (charIdx == 0)
			moveToParagraphNode( paragraph, paragraph.getFirstChild());
		else if (charIdx == -1)
			moveToParagraphNode( paragraph, null);
	}

	/// <summary>
	/// Moves the DocumentBuilder's cursor position to just after a merge field with the specified name and removes the field. 
	/// </summary>
	public boolean moveToMergeField(String fieldName) throws Exception {
		return moveToMergeField(fieldName, true, true);
	}

	/// <summary>
	/// Moves the DocumentBuilder's cursor position to a merge field with the specified name.
	/// </summary>
	/// <param name="fieldName">The name of the merge field to move to.</param>
	/// <param name="isAfter">
	/// True if the cursor is moved to just after the field; 
	/// false if the cursor is moved to just before the field.
	/// </param>
	/// <param name="isDeleteField">True if the MERGEFIELD is automatically deleted, false to leave it in the document.</param>
	/// <exception cref="ArgumentNullException"><paramref name="fieldName"/> is <c>null</c></exception>
	public boolean moveToMergeField(String fieldName, boolean isAfter, boolean isDeleteField) throws Exception {
		if (fieldName == null)
			throw new NullPointerException("fieldName");

		// Search the whole document if the cursor node is orphaned, otherwise search from the cursor node.
		FieldMergeField field;

		if (getCursorNode().isOrphaned())
			field = MergeFieldFinder.findIn(getDocument(), fieldName);
		else
			field = MergeFieldFinder.findFrom(getCursorNode(), fieldName);


		if (field == null)
		{
			return false;
		}
		else
		{
			return moveToFieldPosition(field, isAfter, isDeleteField);
		}
	}

	/// <summary>
	/// Moves the DocumentBuilder cursor position to the start or the end of the specified field.
	/// </summary>
	public void moveToField(Field field, boolean isAfter) throws Exception {
		moveToFieldPosition(field, isAfter, false);
	}

	/// <summary>
	/// Moves the DocumentBuilder cursor position to the start or the end of the specified field,
	/// or to the place of the field after removing it.
	/// </summary>
	private boolean moveToFieldPosition(Field field, boolean isAfter, boolean isRemoveFields) throws Exception {
		FieldSource source = field.getFormat().buildFormatters();
		Inline sourceNode = source.getSourceNode();
		Node moveNode;
		if (isRemoveFields)
		{
			if ((moveNode = field.remove()) == null)
				return false;
		}
		else if (isAfter)
		{
			moveNode = field.getEnd().getNextSibling();
			if (moveNode == null)
				moveNode = field.getEnd().getParentParagraph();
		}
		else
		{
			moveNode = field.getStart();
		}

		moveTo(moveNode);

		if (sourceNode != null)
			// Copy the formatting from the field source to the builder.
			setRunAttrs( sourceNode.getRunProperties(), true);
		return true;
	}
	
	/// <summary>
	/// Moves the DocumentBuilder's cursor position to just after the start of a bookmark with the specified name. 
	/// </summary>
	/// <param name="bookmarkName">The name of the Bookmark that you want to move to.</param>
	public boolean moveToBookmark(String bookmarkName) throws Exception {
		return moveToBookmark(bookmarkName, true, true);
	}

	/// <summary>
	/// Moves the DocumentBuilder's cursor position to the start or end of a bookmark with the specified name. 
	/// </summary>
	/// <param name="bookmarkName">The name of the Bookmark that you want to move to.</param>
	/// <param name="isStart">True to move to the bookmark start; false to move to the bookmark end.</param>
	/// <param name="isAfter">True to set the cursor after the bookmark node; false to set the cursor before it.</param>
	public boolean moveToBookmark(String bookmarkName, boolean isStart, boolean isAfter) throws Exception {
		if (bookmarkName == null)
			throw new NullPointerException("bookmarkName");

		Node bookmarkNode;
		if (isStart) 
			bookmarkNode = BookmarkFinder.findBookmarkStart(getDocument(), bookmarkName);
		else
			bookmarkNode = BookmarkFinder.findBookmarkEnd(getDocument(), bookmarkName);

		if (bookmarkNode == null)
			return false;

		if (bookmarkNode.getLayoutLevel() == 6)
		{
			// The bookmark node sits inside a paragraph; move next to it.
			Paragraph footnoteParagraph = (Paragraph)bookmarkNode.getOuterParentNode();
			moveToParagraphNode(footnoteParagraph, isAfter ? bookmarkNode.getNextSibling() : bookmarkNode);
		}
		else
		{
			// Otherwise move to the start of the nearest paragraph.
			Paragraph paragraph = com.drarorel.tika.asp.words.NodeUtils.getNearestParagraph( bookmarkNode);
			if (paragraph == null)
				return false;

			moveToParagraphNode(paragraph, paragraph.getFirstChild());
		}

		return true;
	}

	/// <summary>
	/// Moves the DocumentBuilder cursor to the specified paragraph of the current Story.
	/// </summary>
	/// <param name="paragraphIndex"></param>
	/// <param name="characterIndex"></param>
	public void moveToParagraph(int paragraphIndex, int characterIndex) 
	{
		moveToParagraphIndex( getCurrentStory(), paragraphIndex, characterIndex);
	}

	/// <summary>
	/// Moves the DocumentBuilder cursor to the beginning or end of a cell in a table.
	/// </summary>
	/// <param name="tableIndex"></param>
	/// <param name="rowIndex"></param>
	/// <param name="columnIndex"></param>
	/// <param name="characterIndex">0 for the beginning of the cell, -1 for the end.</param>
	public void moveToCell(int tableIndex, int rowIndex, int columnIndex, int characterIndex) throws Exception
	{
		if ((characterIndex != 0) && (characterIndex != -1))
			throw new IllegalArgumentException( "Specified argument was out of the range of valid values.\r\nParameter name: characterIndex" );

		Row row = getTableRow( tableIndex, rowIndex);
		Cell cell = (Cell)row.getChild( NodeType.CELL, columnIndex, false);
		if (cell == null)
			throw new IllegalArgumentException( "Specified argument was out of the range of valid values.\r\nParameter name: columnIndex" );

		cell.ensureMinimum();
		if (characterIndex == 0)
		{
			Paragraph para = cell.getFirstParagraph();
			moveToParagraphEdge( para, 0);
		}
		else
		{
			Paragraph para = cell.getLastParagraph();
			moveToParagraphEdge( para, -1);
		}
	}

	/// <summary>
	/// Moves the cursor to the specified paragraph child node, or to the paragraph itself if the child is null.
	/// </summary>
	private void moveToParagraphNode(Paragraph para, Node paraChild)
	{
		if (paraChild != null)
			moveTo(paraChild);
		else
			moveTo(para);
	}

	/// <summary>
	/// Moves the cursor to the node. 
	/// </summary>
	public void moveTo(Node node) {
		if (node == null)
			throw new NullPointerException("node");
		if (node.getDocument() != getDocument())
			throw new IllegalArgumentException("The node belongs to a different document.");
		if (node.getParentNode() == null)
			throw new IllegalArgumentException("Parent cannot be null.");

		if ((node.getNodeType() == NodeType.PARAGRAPH) ||
				(node.getLayoutLevel() == 6)) {
			setCursorNode(node);
		}
		else if (com.drarorel.tika.asp.words.NodeUtils.isAnyLevelNode( node)) {
			Paragraph paragraph = com.drarorel.tika.asp.words.NodeUtils.getNearestParagraph( node);
			if (paragraph == null)
				throw new IllegalStateException("There is no paragraph next to the specified node.");

			setCursorNode((paragraph.hasChildNodes()) ? paragraph.getFirstChild() : paragraph);
		}
		else if ((node.isComposite()) && (node.getLayoutLevel() == 3 /*block level*/)) {
			Node paraChild = ((CompositeNode)node).getChild(NodeType.PARAGRAPH, 0, true);
			if (paraChild == null)
				throw new IllegalStateException("The block level node doesn't contain paragraph.");

			setCursorNode(paraChild);
		}
		else
			throw new IllegalStateException("The node must be a block or an inline.");

		if (isAtEndOfParagraph()) {
			// Take the run formatting from the paragraph mark.
			moveToParagraphMark();
		}
		else {
			// Take the run formatting from the nearest inline node, or from the paragraph mark if there is none.
			if (!moveToNearbyInline())
				moveToParagraphMark();
		}
	}	

	private boolean moveToNearbyInline() {
		Node node = getCursorNode();
		if (!(node instanceof Inline)) {
			while ((node != null) && !(node instanceof Inline))
				node = node.getPreviousSibling();
		}

		if (node == null) {
			node = getCursorNode();
			while ((node != null) && !(node instanceof Inline))
				node = node.getNextSibling();
		}

		if (node != null) {
			setRunAttrs( ((Inline)node).getRunProperties(), true);
			return true;
		}
		else
			return false;
	}

	private void moveToParagraphMark() {
		setRunAttrs( getCurrentParagraph().getParagraphBreakRunProperties(), true /*copy*/);
	}

	public Row deleteRow(int tableIndex, int rowIndex) throws Exception
	{
		Row row = getTableRow(tableIndex, rowIndex);
		Table table = row.getParentTable();
		if (getTableState() != null)
			throw new IllegalStateException("Cannot delete a table row while building a table.");

		// If the cursor is within the deleted row then it needs to be moved out first.
		if (getCursorNode().hasAncestorNode(row))
		{
			boolean isLastRow = (row == table.getLastRow());
			if (!isLastRow)
				// If this is not the last row in the table, then move the cursor
				// to the next row (after the current row will be deleted).
				moveToCell(tableIndex, rowIndex + 1, 0, 0);
			else
				// If this is the last row in the table, then move the cursor after the table.
				moveToParagraphEdge((Paragraph)table.getNextCompositeNode(), 0);
		}

		row.remove();

		// If we deleted the last remaining row in the table, then delete the table as well.
		if (table.getFirstRow() == null)
			table.remove();

		return row;
	}

	/// <summary>
	/// Appends a formatted string.
	/// </summary>
	/// <param name="text">A String that contains text to add.</param>
	/// <remarks>Appends a string with formatting attributes of the builder.
	 /// If the string contains newline character (\r), then each character is used to add a new paragraph,
	 /// or a paragraph break character, depending on the paragraph break mode.</remarks>
	public void write(String text) throws Exception {
		writeText(text, false);
	}

	/// <summary>
	/// Writes a string of formatted text followed by a paragraph mark into the document.
	/// </summary>
	/// <param name="text">A String that contains text to add.</param>
	/// <remarks>Writes the specified string and appends a line terminator to it.
	 /// If the string contains newline character (\r), then each character is used to add a new paragraph,
	 /// or a paragraph break character, depending on the paragraph break mode.</remarks>
	public void writeln(String text) throws Exception {
		writeText(text, true);
	}

	/// <summary>
	/// Adds a paragraph mark into the document.
	/// </summary>
	public void writeln() throws Exception {
		insertParagraph();
	}

	/// <summary>
	/// Splits the current paragraph at the cursor.
	/// After this method is called the new paragraph becomes the current paragraph.
	/// </summary>
	/// <returns>The new current paragraph.</returns>
	public Paragraph insertParagraph() throws Exception {
		Paragraph outgoingPara = getCurrentParagraph();

		DocumentScope scope = new DocumentScope(getDocument());
		try {
			Paragraph newPara = new Paragraph(document, cloneParagraphAttrs(), cloneRunAttrs());

			outgoingPara.getParentNode().insertAfter(newPara, outgoingPara);

			if (isAtEndOfParagraph()) {
				// Simple case, just move to the next paragraph.
				moveTo(newPara);
			}
			else {
				// Transfer content after the cursor to the next paragraph.
				newPara.moveRangeAfter(getCursorNode(), null, newPara.getLastChild());
			}
		}
		finally {
			scope.dispose();
		}

		if (getDocument().isSaveReady())
			ChangeTracker.markInsertRevision(outgoingPara, getDocument().getRevisionAuthorInfo());
		return getCurrentParagraph();
	}

	/**
	 * Splits the current paragraph at the cursor, moving the content before the cursor
	 * into a new paragraph inserted before the current one.
	 * 
	 * @return The new paragraph inserted before the current paragraph.
	 */
	final Paragraph splitParagraph() throws Exception {
		Node outgoingNode = getCursorNode();
		Paragraph outgoingPara = getCurrentParagraph();

		Run pivotRun = isAtEndOfParagraph() ? outgoingPara.getLastRun() : (Run)outgoingNode.getPreviousSiblingOfType(NodeType.RUN);

		// If there is no previous run and the cursor is at the first run, use that run.
		if ((pivotRun == null) && NodeUtils.areEqual( outgoingNode, outgoingPara.getFirstRun()))
			pivotRun = outgoingPara.getFirstRun();

		RunAttrCollection runAttrs;
		if (pivotRun != null) {
			// Inherit the formatting of the pivot run.
			runAttrs = (RunAttrCollection)pivotRun.getRunProperties().deepClone();
		}
		else {
			// Fall back to the formatting of the paragraph mark.
			runAttrs = (RunAttrCollection)outgoingPara.getParagraphBreakRunProperties().deepClone();
		}

		// Create a new paragraph to copy content to. 
		Paragraph newPara = new Paragraph(document, cloneParagraphAttrs(), runAttrs);

		outgoingPara.getParentNode().insertBefore(newPara, outgoingPara);

		DocumentScope scope = new DocumentScope( getDocument());
		try {
			// Move the content before the cursor (or the whole paragraph if at its end) into the new paragraph.
			Node lastNode = (!isAtEndOfParagraph()) ? outgoingNode : null;
			newPara.moveRangeAfter(outgoingPara.getFirstChild(), lastNode, newPara.getLastChild());

		}
		finally {
			scope.dispose();
		}
		return newPara;
	}

	/**
	 * Inserts a style separator into the document. 
	 */
	public void insertStyleSeparator() throws Exception {
		StyleSeparatorInserter.insertSeparator( this);
	}

	/// <summary>
	/// Inserts the specified type of a break.
	/// </summary>
	/// <param name="breakType">The specified BreakType.</param>
	public void insertBreak(int breakType) throws Exception {
		insertBreakOfType(breakType, true);
	}

	final void insertBreakOfType(int breakType, boolean checkLocation) throws Exception {
		switch (breakType) {
		case BreakType.PARAGRAPH_BREAK:
			insertParagraph();
			break;
		case BreakType.PAGE_BREAK:
			if (canInsertBreak(checkLocation))
				insertRunText(ControlChar.PAGE_BREAK);
			break;
		case BreakType.COLUMN_BREAK:
			if (canInsertBreak(checkLocation))
				insertRunText(ControlChar.COLUMN_BREAK);
			break;
		case BreakType.SECTION_BREAK_CONTINUOUS:
			if (canInsertBreak(checkLocation))
				startNewSection( 0);
			break;
		case BreakType.SECTION_BREAK_NEW_COLUMN:
			if (canInsertBreak(checkLocation))
				startNewSection( 1);
			break;
		case BreakType.SECTION_BREAK_NEW_PAGE:
			if (canInsertBreak(checkLocation))
				startNewSection( 2);
			break;
		case BreakType.SECTION_BREAK_EVEN_PAGE:
			if (canInsertBreak(checkLocation))
				startNewSection( 3);
			break;
		case BreakType.SECTION_BREAK_ODD_PAGE:
			if (canInsertBreak(checkLocation))
				startNewSection( 4);
			break;
		case BreakType.LINE_BREAK:
			insertRunText(ControlChar.LINE_BREAK);
			break;
		default:
			if (checkLocation)
				throw new IllegalStateException("Unknown break type.");
			break;
		}
	}

	/**
	 * Inserts a table of contents (TOC) field at the cursor position.
	 * 
	 * @param switches TOC field switches.
	 */
	public Field insertTableOfContents(String switches) throws Exception {
		if (StringUtil2.isNotEmpty(switches) == false)
			throw new IllegalArgumentException( "switches is required.");
		String fieldCode = MessageFormatter.format( "TOC {0}", switches);
		return insertField(fieldCode, "");

	}

	/// <summary>
	/// Inserts a document field at the current position. See FieldType.
	/// </summary>
	/// <param name="fieldType">The type of the field to insert.</param>
	/// <param name="updateField">True to update the inserted field immediately.</param>
	public Field insertField(int fieldType, boolean updateField) throws Exception {
		return NodeUtils.insertFieldOfType( fieldType, updateField, cloneRunAttrs(), 
				getCursorNode(), getCurrentParagraph(),	null, true);
	}

	/// <summary>
	/// Inserts a document field at the current position.
	/// </summary>
	/// <param name="fieldCode">The field code text of the field to insert.</param>
	public Field insertField(String fieldCode) throws Exception {
		return NodeUtils.insertFieldFromCode( fieldCode, cloneRunAttrs(), 
				getCursorNode(), getCurrentParagraph(),	null, true);
	}

	/// <summary>
	/// Inserts a document field at the current position.
	/// </summary>
	/// <param name="fieldCode">The field code text of the field to insert.</param>
	/// <param name="fieldValue">The field result text of the field to insert.</param>
	public Field insertField(String fieldCode, String fieldValue) throws Exception {
		return NodeUtils.insertFieldWithResult( fieldCode, fieldValue, cloneRunAttrs(), 
				getCursorNode(), getCurrentParagraph(), null, true);
	}

	/// <summary>
	/// Inserts a hyperlink at the current position. 
	/// </summary>
	/// <param name="displayText">Text to be displayed on the screen.</param>
	/// <param name="urlOrBookmark">URL or bookmark name.</param>
	/// <param name="isBookmark">
	/// Pass false for a web URL (for instance, http://google.com); pass true for a document bookmark.
	/// </param>
	/// <returns>The inserted hyperlink field.</returns>
	public Field insertHyperlink(String displayText, String urlOrBookmark, boolean isBookmark)
			throws Exception {
		NodeUtils.checkNotNull(displayText, "displayText");
		NodeUtils.checkNotNull(urlOrBookmark, "hrefOrBookmark");

		FieldParts context = startHyperlink(urlOrBookmark, isBookmark, "", "");
		write(displayText);
		context.setEnd(endField(88 /*FieldType.FIELD_HYPERLINK*/, true));
		return com.drarorel.tika.asp.words.NodeUtils.createField(context.getStart(), context.getSeparator(), context.getEnd());
	}

	/**
	 * Inserts a text input form field at the document builder's cursor position.
	 */
	public FormField insertTextInput(String name, int type, String format,
			String fieldValue, int maxLength) throws Exception {
		if (name == null)
			throw new NullPointerException("name");
		if (format == null)
			throw new NullPointerException("format");
		if (fieldValue == null)
			throw new NullPointerException("fieldValue");
		if (maxLength < 0)
			throw new IllegalArgumentException( "Specified argument was out of the range of valid values.\r\nParameter name: maxLength" );

		FieldSeparator separator;
		Node end;
		boolean nameFieldType = StringUtil2.isNotEmpty( name);
		String value;

		startField(70 /*FieldType.FIELD_FORM_TEXT_INPUT*/);
		if (nameFieldType)
			startBookmark(name);

		insertFieldCodeRun(" FORMTEXT ");
		separator = separateField(70 /*FieldType.FIELD_FORM_TEXT_INPUT*/);

		// Use the default result text when no value is given.
		value = StringUtil2.isNotEmpty( fieldValue)
				? fieldValue
						: FormField.DEFAULT_RESULT;
				insertNode( new Run( document, value, cloneRunAttrs()));

				end = endField(70 /*FieldType.FIELD_FORM_TEXT_INPUT*/, true);
				if (nameFieldType)
					end = endBookmark(name);

				FormField formField = createFormField( separator);
				formField.setName( name);
				formField.setTextInputType( type);
				formField.setTextInputFormat( format);
				formField.setResult( fieldValue);
				formField.setMaxLength( maxLength);

				moveToParagraphNode( (Paragraph)end.getOuterParentNode(), end.getNextSibling());

				return formField;			
	}

	/// <summary>
	/// Inserts a check box form field at the cursor position with the specified properties.
	/// </summary>
	/// <param name="name">The name of the check box.</param>
	/// <param name="checkedValue">The default and current checked state of the check box to insert.</param>
	/// <param name="size">The size of the check box to insert in points. Specify 0 for auto size.</param>
	public FormField insertCheckBox(String name, boolean checkedValue, int size) throws Exception {
		// Use the checked value as the default value too.
		return insertCheckBox(name, checkedValue, checkedValue, size);

	}

	/// <summary>
	/// Inserts a check box form field at the cursor position with the specified properties.
	/// </summary>
	/// <param name="name">The name of the check box.</param>
	/// <param name="defaultValue">Default checked state of the check box to insert.</param>
	/// <param name="checkedValue">Current checked state of the check box to insert.</param>
	/// <param name="size">The size of the check box to insert in points. Specify 0 for auto size.</param>
	public FormField insertCheckBox(String name, boolean defaultValue,
			boolean checkedValue, int size) throws Exception {
		if (name == null)
			throw new NullPointerException("name");
		if (size < 0)
			throw new IllegalArgumentException( "Specified argument was out of the range of valid values.\r\nParameter name: size" );

		FieldEnd end;
		boolean nameFieldType = StringUtil2.isNotEmpty( name);
		FormField formField;

		startField(71 /*FieldType.FIELD_FORM_CHECK_BOX*/);
		if (nameFieldType)
			startBookmark(name);

		insertFieldCodeRun(" FORMCHECKBOX ");
		end = endField(71 /*FieldType.FIELD_FORM_CHECK_BOX*/, false);
		if (nameFieldType)
			endBookmark(name);

		formField = createFormField( end);
		formField.setName( name);
		formField.setDefault( defaultValue);
		formField.setChecked( checkedValue);
		if (size != 0) {
			formField.isCheckBoxExactSize( true);
			formField.setCheckBoxSize( size);
		}
		else {
			formField.isCheckBoxExactSize( false);
			formField.setCheckBoxSize( 10.0);
		}

		return formField;
	}

	/// <summary>
	/// Inserts a combo box form field at the cursor position with the specified properties.
	/// </summary>
	/// <param name="name">The bookmark name of the combo box to insert.</param>
	/// <param name="items">The collection of strings to display in the combo box.</param>
	/// <param name="selectedIndex">The default selection index of the combo box to insert.</param>
	/// <remarks>At most 25 items are accepted.</remarks>
	public FormField insertComboBox(String name, String[] items, int selectedIndex) throws Exception {
		if (name == null)
			throw new NullPointerException("name");
		if (items == null)
			throw new NullPointerException("items");
		if (items.length > 25)
			throw new IllegalArgumentException("items");
		if ((selectedIndex < 0) || (selectedIndex >= items.length))
			throw new IllegalArgumentException( "Specified argument was out of the range of valid values.\r\nParameter name: selectedIndex" );

		FieldEnd end;
		boolean nameFieldType = StringUtil2.isNotEmpty( name);
		FormField formField;

		startField(83 /*FieldType.FIELD_FORM_DROP_DOWN*/);
		if (nameFieldType)
			startBookmark(name);

		insertFieldCodeRun(" FORMDROPDOWN ");
		end = endField(83 /*FieldType.FIELD_FORM_DROP_DOWN*/, false);
		if (nameFieldType)
			endBookmark(name);

		formField = createFormField( end);
		formField.setName( name);
		formField.setDropDownSelectedIndex( selectedIndex);

		for (int i = 0; i < items.length; i++) {
			formField.getDropDownItems().add(items[i]);
		}

		return formField;
	}

	/// <summary>
	/// Inserts footnote or endnote into the current document at document builder's cursor with specified text.
	/// </summary>
	/// <param name="footnoteType">The type of footnote to insert.</param>
	/// <param name="footnoteText">The text of the inserted footnote/endnote.</param>
	public Footnote insertFootnote(int footnoteType, String footnoteText) throws Exception {
		return insertFootnote( footnoteType, footnoteText, null);
	}

	/// <summary>
	/// Inserts footnote or endnote into the current document at document builder's cursor with specified reference mark and text.
	/// </summary>
	/// <param name="footnoteType">The type of footnote to insert.</param>
	/// <param name="footnoteText">The text of the inserted footnote/endnote.</param>
	/// <param name="referenceMark">String to use as a footnote reference mark.</param>
	public Footnote insertFootnote(int footnoteType, String footnoteText, String referenceMark) throws Exception {
		Footnote footnote = new Footnote( document, footnoteType);

		footnote.getFont().setStyleIdentifier( StyleHelper.getFootnoteReferenceStyle( footnoteType));
		if (StringUtil2.isNotEmpty( referenceMark)) {
			footnote.setReferenceMark(referenceMark);
		}

		insertNode(footnote);

		Paragraph footnoteParagraph = new Paragraph(document);

		footnoteParagraph.getParagraphFormat().setStyleIdentifier( StyleHelper.getFootnoteTextStyle( footnoteType));
		footnote.getParagraphs().add(footnoteParagraph);

		Inline referenceMarkRun = footnote.isAuto()
				? new SpecialChar(document, '\u0002', new RunAttrCollection())
				: new Run( document, footnote.getReferenceMark(), new RunAttrCollection());

				referenceMarkRun.getFont().setStyleIdentifier( StyleHelper.getFootnoteReferenceStyle( footnoteType));
				footnoteParagraph.appendChild( referenceMarkRun);

				if (StringUtil2.isNotEmpty( footnoteText)) {
					// Add a space after footnote reference mark and write the inserted footnote text.
					Node referenceMarkRunNode = getCursorNode();
					moveTo( footnoteParagraph);
					write(" ");
					write(footnoteText);

					// Restore the cursor to where it was before writing the footnote text.
					setCursorNode( referenceMarkRunNode);
				}

				return footnote;
	}

	/// <summary>
	/// Inserts an image at the current cursor position.
	/// </summary>
	/// <param name="image">The image to insert in to the document.</param>
	/// <returns>Shape object that is used as a container for the image.</returns>
	public Shape insertImage(BufferedImage image) throws Exception {
		return insertImage( image, -1.0, -1.0);
	}

	/// <summary>
	/// Inserts an image at the current cursor position.
	/// </summary>
	/// <param name="fileName">The filename of the image to insert.</param>
	/// <returns>Shape object that is used as a container for the image.</returns>
	public Shape insertImage(String fileName) throws Exception {
		return insertImage( fileName, -1.0, -1.0);
	}

	/// <summary>
	/// Inserts an image from the given source at the current cursor position.
	/// </summary>
	final Shape insertImageFromSource(InputSource imageSource) throws Exception {
		return insertImageWithSize( imageSource, -1.0, -1.0);
	}

	/// <summary>
	/// Inserts an image at the current cursor position.
	/// </summary>
	/// <param name="stream">A stream carrying the image to insert in to the document.</param>
	public Shape insertImage(InputStream stream) throws Exception {
		return insertImageFromSource(InputSource.fromStream(stream));
	}

	/// <summary>
	/// Inserts an image at the current cursor position.
	/// </summary>
	/// <param name="imageBytes">The byte array containing the image to insert to the document.</param>
	public Shape insertImage(byte[] imageBytes) throws Exception {
		return insertImage( imageBytes, -1.0, -1.0);
	}

	/// <summary>
	/// Inserts an image at the current cursor position.
	/// </summary>
	/// <param name="image">The image to insert in to the document.</param>
	/// <param name="width">The width of the inserted image in points.</param>
	/// <param name="height">The height of the inserted image in points.</param>
	/// <returns>Shape object that is used as a container for the image.</returns>
	public Shape insertImage(BufferedImage image, double width, double height) throws Exception {
		return insertImage( image, 2 /*RelativeHorizontalPosition.COLUMN*/, 0.0, 2 /*RelativeVerticalPosition.LINE*/, 0.0, 
				width, height, 0 /*WrapType.INLINE*/);
	}

	/// <summary>
	/// Inserts an image at the current cursor position.
	/// </summary>
	/// <param name="fileName">The filename of the image to insert.</param>
	/// <param name="width">The width of the inserted image in points.</param>
	/// <param name="height">The height of the inserted image in points.</param>
	/// <returns>Shape object that is used as a container for the image.</returns>
	public Shape insertImage(String fileName, double width, double height) throws Exception {
		return insertImage( fileName, 2 /*RelativeHorizontalPosition.COLUMN*/, 0.0, 2 /*RelativeVerticalPosition.LINE*/, 0.0, 
				width, height, 0 /*WrapType.INLINE*/);
	}

	/// <summary>
	/// Inserts an image from the given source at the current cursor position.
	/// </summary>
	/// <param name="imageSource">The image source.</param>
	/// <param name="widthInPoints">The width of the inserted image in points.</param>
	/// <param name="heightInPoints">The height of the inserted image in points.</param>
	private Shape insertImageWithSize(InputSource imageSource, double widthInPoints, double heightInPoints) throws Exception {
		return insertImageFromStream( imageSource, 2 /*RelativeHorizontalPosition.COLUMN*/, 0.0, 2 /*RelativeVerticalPosition.LINE*/, 0.0, 
				widthInPoints, heightInPoints, 0 /*WrapType.INLINE*/);
	}

	/// <summary>
	/// Inserts an image at the current cursor position.
	/// </summary>
	/// <param name="stream">The stream containing the image to insert to the document.</param>
	/// <param name="width">The width of the inserted image in points.</param>
	/// <param name="height">The height of the inserted image in points.</param>
	public Shape insertImage(InputStream stream, double width, double height) throws Exception {
		return insertImageWithSize(InputSource.fromStream(stream), width, height);	
	}	

	/// <summary>
	/// Inserts an image at the current cursor position.
	/// </summary>
	/// <param name="imageBytes">The byte array containing the image to insert to the document.</param>
	/// <param name="width">The width of the inserted image in points.</param>
	/// <param name="height">The height of the inserted image in points.</param>
	public Shape insertImage(byte[] imageBytes, double width, double height) throws Exception {
		return insertImage(imageBytes, 2, 0.0, 2, 0.0, width, height, 0);
	}

	/// <summary>
	/// Inserts an image at the current cursor position.
	/// </summary>
	/// <param name="image">The image to insert in to the document.</param>
	/// <param name="horzPos">The horizontal positioning mode of the image.</param>
	/// <param name="left">The distance from the left side of the shape to the object that you are positioning relative to, in points.</param>
	/// <param name="vertPos">The vertical positioning mode of the image.</param>
	/// <param name="top">The distance from the top of the shape to the object that you are positioning relative to, in points.</param>
	/// <param name="width">The width of the inserted image in points.</param>
	/// <param name="height">The height of the inserted image in points.</param>
	/// <param name="wrapType">The wrapping mode of the image.</param>
	public Shape insertImage(BufferedImage image, int horzPos, double left,
			int vertPos, double top, 
			double width, double height, int wrapType) throws Exception {
		if (image == null)
			throw new NullPointerException("image");

		ByteBuffer2 imageBytes = new ByteBuffer2();
		try {
			Bitmap.write( image, imageBytes);
			return insertImageFromStream( imageBytes, horzPos, left,
					vertPos, top, width, height, wrapType);
		}
		finally {
			imageBytes.close();
		}
	}

	/// <summary>
	/// Inserts an image at the current cursor position.
	/// </summary>
	/// <param name="fileName">The filename of the image to insert.</param>
	/// <param name="horzPos">The horizontal positioning mode of the image.</param>
	/// <param name="left">The distance from the left side of the shape to the object that you are positioning relative to, in points.</param>
	/// <param name="vertPos">The vertical positioning mode of the image.</param>
	/// <param name="top">The distance from the top of the shape to the object that you are positioning relative to, in points.</param>
	/// <param name="width">The width of the inserted image in points.</param>
	/// <param name="height">The height of the inserted image in points.</param>
	/// <param name="wrapType">The wrapping mode of the image.</param>
	public Shape insertImage(String fileName, int horzPos, double left,
			int vertPos, double top, 
			double width, double height, int wrapType) throws Exception {
		NodeUtils.checkNotNullOrEmpty( fileName, "fileName");

		if (getDocument().getResourceLoadingCallback() != null) {
			ResourceLoadingArgs args = new ResourceLoadingArgs("", fileName, 0 /*ResourceType.IMAGE*/);
			switch (getDocument().getResourceLoadingCallback().resourceLoading( args)) {
			case 0 /*ResourceLoadingAction.DEFAULT*/:
				// Use the default loader to actually find the file.
				break;
			case 1 /*ResourceLoadingAction.SKIP*/:
				// Skip trying to load the file and do nothing.
				return null;
			case 2 /*ResourceLoadingAction.USER_PROVIDED*/:
				// Load the data from the provided data buffer.
				return insertImage( args.getData(), horzPos, left, vertPos, 
						top, width, height, wrapType);
			default:
				return null;
			}
		}
		
		InputSource imageFile = FontUtil.loadUrlResource(fileName);
		try {
		    return insertImageFromStream( imageFile, horzPos, left,
		            vertPos, top, width, height, wrapType);
		}
		finally {
			if (imageFile != null)	imageFile.close();
		}
	}

	/// <summary>
	/// Inserts an image from the given source at the current cursor position.
	/// </summary>
	/// <param name="imageSource">The image source.</param>
	/// <param name="relativeHorizontalPosition">The horizontal positioning mode of the image.</param>
	/// <param name="left">The distance from the left side of the shape to the object that you are positioning relative to, in points.</param>
	/// <param name="relativeVerticalPosition">The vertical positioning mode of the image.</param>
	/// <param name="top">The distance from the top of the shape to the object that you are positioning relative to, in points.</param>
	/// <param name="widthInPoints">The width of the inserted image in points.</param>
	/// <param name="heightInPoints">The height of the inserted image in points.</param>
	/// <param name="wrapType">The wrapping mode of the image.</param>
	private Shape insertImageFromStream(InputSource imageSource, int relativeHorizontalPosition, double left,
			int relativeVerticalPosition, double top, 
			double widthInPoints, double heightInPoints, int wrapType) throws Exception {
		if (imageSource == null)
			throw new NullPointerException("stream");

		byte[] imageBytes = NodeUtils.readAllBytes(imageSource);
		return insertImage(imageBytes, relativeHorizontalPosition, left, relativeVerticalPosition, top,
				widthInPoints, heightInPoints, wrapType);
	}
	
	/// <summary>
	/// Inserts an image at the current cursor position.
	/// </summary>
	/// <param name="stream">The image stream to insert in to the document.</param>
	/// <param name="horzPos">The horizontal positioning mode of the image.</param>
	/// <param name="left">The distance from the left side of the shape to the object that you are positioning relative to, in points.</param>
	/// <param name="vertPos">The vertical positioning mode of the image.</param>
	/// <param name="top">The distance from the top of the shape to the object that you are positioning relative to, in points.</param>
	/// <param name="width">The width of the inserted image in points.</param>
	/// <param name="height">The height of the inserted image in points.</param>
	/// <param name="wrapType">The wrapping mode of the image.</param>
	public Shape insertImage(InputStream stream, int horzPos, double left,
			int vertPos, double top, 
			double width, double height, int wrapType) throws Exception {
		return insertImageFromStream( InputSource.fromStream(stream), 
				horzPos, left, vertPos, top, 
				width, height, wrapType);
	}	

	/// <summary>
	/// Inserts an image at the current cursor position.
	/// </summary>
	/// <param name="imageBytes">The byte array containing the image to insert to the document.</param>
	/// <param name="horzPos">The horizontal positioning mode of the image.</param>
	/// <param name="left">The distance from the left side of the shape to the object that you are positioning relative to, in points.</param>
	/// <param name="vertPos">The vertical positioning mode of the image.</param>
	/// <param name="top">The distance from the top of the shape to the object that you are positioning relative to, in points.</param>
	/// <param name="width">The width of the inserted image in points.</param>
	/// <param name="height">The height of the inserted image in points.</param>
	/// <param name="wrapType">The wrapping mode of the image.</param>
	public Shape insertImage(byte[] imageBytes,
			int horzPos,
			double left,
			int vertPos,
			double top,
			double width,
			double height,
			int wrapType) throws Exception {
		if (imageBytes == null)
			throw new NullPointerException("imageBytes");

		boolean validateImageBytes = ImageUtils.requiresConversion(imageBytes);
		Shape imageShape;
		// Documents targeting Word 2007 or earlier (but not version 0) get a plain image shape;
		// all others get a shape built with explicit picture data.
		boolean createDmlImage = true;
		if (document.getCompatibilityOptions().getMswVersion() <= 12 &&
				document.getCompatibilityOptions().getMswVersion() != 0)
			createDmlImage = false;

		if (createDmlImage) {
			imageShape = new Shape(document, (byte)0);

			// Create a picture shape that will contain the image data.
			BlipFill blipFill = new BlipFill();
			blipFill.setGeometry( GeometryParser.parsePreset("rect"));
			blipFill.setPictureData( new DecorationFormat());

			blipFill.getPictureData().getImage().setDocument( document);

			PictureNonVisualProps root = new PictureNonVisualProps();
			root.setNonVisualDrawingProps( new NonVisualDrawingProps( document.nextUniqueId(), ""));
			root.setNonVisualShapeProps( new PictureNonVisualDrawingProps());

			blipFill.setDetail( root);

			imageShape.setShapeIndex( 75 /*ShapeType.IMAGE*/);
			imageShape.setShapeData( blipFill);

			if (validateImageBytes) {
				blipFill.getPictureData().getImage().setExtensions( new EndMarkerMap<>());
				DrawingElement extension = DrawingElement.fromDataModel(imageBytes, document);
				blipFill.getPictureData().getImage().getExtensions().put(extension.getUri(), extension);
			}
		}
		else {
			imageShape = new Shape( document, 75 /*ShapeType.IMAGE*/);
		}

		imageShape.setRunAttrs( cloneRunAttrs());

		if (validateImageBytes) {
			imageBytes = imageShape.getImageData().encodeImageBytes(
					imageBytes, 
					new SizeF(getPageSetup().getPageWidth(), getPageSetup().getPageHeight()),
					(createDmlImage) ? 6 : 2);
		}

		imageShape.getImageData().setImageBytes( imageBytes);
		imageShape.setRelativeHorizontalPosition( horzPos);
		imageShape.setLeft( left);
		imageShape.setRelativeVerticalPosition( vertPos);
		imageShape.setTop( top);
		imageShape.setWrapType( wrapType);
		imageShape.setAspectRatioLocked( true);

		insertNode(imageShape);
		imageShape.applySize( width, height);

		return imageShape;
	}

	private Shape insertOleFromStream(InputSource storageSource, String progId, boolean isOleIcon, 
			InputSource presentationSource) throws Exception {
		OleFileType oleInfo = OleFileType.fromProgId( progId);

		Shape insertedOleImage = createOleImageShape( presentationSource, isOleIcon, oleInfo, null);

		OleObjectExtractor oleObjectExtractor = OleEmbedding.createFromStorage( storageSource, progId, isOleIcon);

		return finishOleShape( null, false, insertedOleImage, oleInfo.progId, oleObjectExtractor);
	}

	/// <summary>
	/// Inserts an OLE object from a stream at the current cursor position.
	/// </summary>
	/// <param name="stream">A stream that contains the storage of the OLE object.</param>
	/// <param name="progId">The ProgID of the inserted OLE object, for example
	/// "Word.Document.8", "Excel.Sheet.8", "PowerPoint.Show.8", "Package", "Visio.Drawing.11".</param>
	/// <param name="asIcon">True to display the OLE object as an icon.</param>
	/// <param name="presentation">The stream that contains the image of the OLE object, or null.</param>	
	/// <returns>Inserted shape containing OLE object.</returns>
	public Shape insertOleObject(InputStream stream, String progId, boolean asIcon, InputStream presentation) throws Exception {
		return insertOleFromStream( InputSource.fromStream(stream), progId, asIcon, 
				InputSource.fromStream(presentation));
	}

	private Shape insertOleAsFile(String preExtractName, boolean validateOleFile,
			boolean isOleIcon, InputSource presentationImageSource) throws Exception {
		return createOleFileShape( preExtractName, validateOleFile, isOleIcon, presentationImageSource,
				OleFileType.fromExtension( PathUtil.getExtension( preExtractName)));
	}

	/// <summary>
	/// Inserts an OLE object from a file at the current cursor position.
	/// </summary>
	/// <param name="fileName">The file name from where the OLE object should be read.</param>
	/// <param name="isLinked">True to link the OLE object to its source file.</param>
	/// <param name="asIcon">True to display the OLE object as an icon.</param>
	/// <param name="presentation">The stream that contains the image of the OLE object, or null.</param>
	/// <returns>Inserted shape containing OLE object.</returns>
	public Shape insertOleObject(String fileName, boolean isLinked, boolean asIcon, InputStream presentation) throws Exception {
		return insertOleAsFile( fileName, isLinked, asIcon, 
				InputSource.fromStream(presentation));
	}

	private Shape insertOleWithProgId(String preExtractName,
			String progId,
			boolean validateOleFile,
			boolean isOleIcon,
			InputSource presentationImageSource) throws Exception {
		OleFileType oleInfo = OleFileType.fromProgId(progId);
		return createOleFileShape( preExtractName, validateOleFile, isOleIcon, presentationImageSource, oleInfo);
	}

	/// <summary>
	/// Inserts an OLE object from a file at the current cursor position.
	/// </summary>
	/// <param name="fileName">The file name from where the OLE object should be read.</param>
	/// <param name="progId">The ProgID of the inserted OLE object.</param>
	/// <param name="isLinked">True to link the OLE object to its source file.</param>
	/// <param name="asIcon">True to display the OLE object as an icon.</param>
	/// <param name="presentation">The stream that contains the image of the OLE object, or null.</param>
	/// <returns>Inserted shape containing OLE object.</returns>
	public Shape insertOleObject(String fileName, String progId, boolean isLinked, boolean asIcon, InputStream presentation) throws Exception {
		return insertOleWithProgId( fileName, progId, isLinked, asIcon, 
				InputSource.fromStream(presentation));
	}

	/// <summary>
	/// Inserts an OLE object from a file as an icon at the current cursor position.
	/// </summary>
	/// <param name="fileName">The file name from where the OLE object should be read.</param>
	/// <param name="isLinked">True to link the OLE object to its source file.</param>
	/// <param name="iconFile">The filename of the icon image, or null for a default icon.</param>
	/// <param name="iconCaption">Name which will be displayed under the icon.</param>
	/// <returns>Inserted shape containing OLE object as icon.</returns>	
	public Shape insertOleObjectAsIcon(String fileName, boolean isLinked, String iconFile, String iconCaption) throws Exception {
		String shortName = PathUtil.getExtension( fileName);
		OleFileType oleInfo = OleFileType.fromExtension( shortName);
		return insertOleIconInternal( fileName, isLinked, iconFile, iconCaption, oleInfo);
	}

	/// <summary>
	/// Inserts an OLE object from a file as an icon at the current cursor position.
	/// </summary>
	/// <param name="fileName">The file name from where the OLE object should be read.</param>
	/// <param name="progId">The ProgID of the inserted OLE object.</param>
	/// <param name="isLinked">True to link the OLE object to its source file.</param>
	/// <param name="iconFile">The filename of the icon image, or null for a default icon.</param>
	/// <param name="iconCaption">Name which will be displayed under the icon.</param>
	/// <returns>Inserted shape containing OLE object as icon.</returns>
	public Shape insertOleObjectAsIcon(String fileName, String progId, boolean isLinked, String iconFile, String iconCaption) throws Exception {
		OleFileType oleInfo = OleFileType.fromProgId( progId);
		return insertOleIconInternal( fileName, isLinked, iconFile, iconCaption, oleInfo);
	}

	private Shape insertOleIconFromStream(InputSource storageSource, String progId,
			String iconImageFileName, String displayName) throws Exception {
		OleFileType oleInfo = OleFileType.fromProgId( progId);

		Shape insertedOleImage = createOleShapeFromInfo( iconImageFileName, displayName, oleInfo);

		OleObjectExtractor oleObjectExtractor = OleEmbedding.createFromStorage( storageSource, progId, true);

		return finishOleShape( null, false, insertedOleImage, oleInfo.progId, oleObjectExtractor);
	}

	/// <summary>
	/// Inserts an OLE object from a stream as an icon at the current cursor position.
	/// </summary>
	/// <param name="stream">A stream that contains the storage of the OLE object.</param>
	/// <param name="progId">The ProgID of the inserted OLE object.</param>
	/// <param name="iconFile">The filename of the icon image, or null for a default icon.</param>
	/// <param name="iconCaption">Name which will be displayed under the icon.</param>
	/// <returns>Inserted shape containing OLE object as icon.</returns>
	public Shape insertOleObjectAsIcon(InputStream stream, String progId, 
			String iconFile, String iconCaption) throws Exception {
		return insertOleIconFromStream(InputSource.fromStream(stream), progId, iconFile, iconCaption);
	}

	final Shape insertOleFormat(OleObjectEmbedding oleEmbed, InputSource presentationImageStream) throws Exception {
		Shape insertedOleImage = createShapeFromStream( presentationImageStream);

		insertedOleImage.setShapeIndex( 201);
		insertedOleImage.getOleFormat().setShapeObject( oleEmbed.buildStorage());

		return insertedOleImage;
	}

	/// <summary>
	/// Parses the specified HTML and inserts it at the current insertion point.
	/// </summary>
	public void insertHtml(String html) throws Exception {
		insertHtmlContent(html,	null);
	}

	/// <summary>
	/// Parses the specified HTML and inserts it at the current insertion point.
	/// </summary>
	/// <param name="html">The HTML to insert.</param>
	/// <param name="useBuilderFormatting">True to apply the builder's formatting to the inserted content.</param>
	public void insertHtml(String html, boolean useBuilderFormatting) throws Exception {
		FlagState loadFormattingFlags = new FlagState();
		loadFormattingFlags.setEnabled( useBuilderFormatting);
		loadFormattingFlags.setActive( useBuilderFormatting);

		insertHtmlContent( html,	loadFormattingFlags);
	}

	/// <summary>
	/// Inserts an inline shape at the current cursor position.
	/// </summary>
	/// <param name="shapeType">The type of shape to create.</param>
	public Shape insertShape(int shapeType, double width, double height) throws Exception {
		return NodeUtils.insertInlineShape( this, shapeType, width, height, 0 /*WrapType.INLINE*/);
	}

	/// <summary>
	/// Inserts a shape at the current cursor position.
	/// </summary>
	/// <param name="shapeType">The type of shape to create.</param>
	/// <param name="horzPos">The horizontal positioning mode of the shape.</param>
	/// <param name="left">The distance from the left side of the shape to the object that you are positioning relative to, in points.</param>
	/// <param name="vertPos">The vertical positioning mode of the shape.</param>
	/// <param name="top">The distance from the top of the shape to the object that you are positioning relative to, in points.</param>
	/// <param name="width">The width of the shape, measured in points.</param>
	/// <param name="height">The height of the shape, measured in points.</param>
	/// <param name="wrapType">The wrapping mode of the shape.</param>
	public Shape insertShape(int shapeType, int horzPos, 
			double left, int vertPos, double top, 
			double width, double height, int wrapType) throws Exception {
		return NodeUtils.insertShape( this, shapeType, 
				horzPos, left, vertPos, top,
				width, height, wrapType);
	}

	/// <summary>
	/// Inserts a shape of specified chart type at current cursor position. 
	/// </summary>
	/// <param name="chartType">The type of <see cref="ChartType"/>.</param>
	/// <param name="width">The width of chart.</param>
	/// <param name="height">The height of chart.</param>
	/// <returns>Instance of shape containing chart data.</returns>
	public Shape insertChart(int chartType, double width, double height) throws Exception {
		return insertChart( chartType, 2, 0.0, 2, 0.0, width, height, 0);
	}

	/// <summary>
	/// Inserts a shape of specified chart type at current cursor position. 
	/// </summary>
	public Shape insertChart(int chartType, 
			int horzPos, double left,
			int vertPos, double top, 
			double width, double height, int wrapType) throws Exception {
		ChartShapeInserter chartInserter = new ChartShapeInserter();
		return chartInserter.createShape( chartType, 
				horzPos, left, 
				vertPos, top, width, height, wrapType, this);
	}

	/// <summary>
	/// Inserts an online video at the current position to the document.
	/// </summary>        
	/// <param name="videoUrl">Url to the video on the video hosting site.</param>       
	/// <param name="width">The width of video in points</param>        
	/// <param name="height">The height of video in points</param> 
	/// <returns>Instance of shape containing video.</returns>
	public Shape insertOnlineVideo(String videoUrl, double width, double height) throws Exception {
		return insertOnlineVideo( videoUrl, 2, 0.0, 2, 0.0,
				width, height, 0);
	}

	/// <summary>
	/// Inserts an online video at the current position to the document.
	/// </summary>        
	/// <param name="videoUrl">Url to the video on the video hosting site</param>
	/// <param name="horzPos">The horizontal positioning mode of the video.</param>         
	/// <param name="left">The distance from the left side of the shape to the object that you are positioning relative to, in points.</param>
	/// <param name="vertPos">The vertical positioning mode of the video.</param>
	/// <param name="top">The distance from the top of the shape to the object that you are positioning relative to, in points.</param>
	/// <param name="width">The width of video in points</param>
	/// <param name="height">The height of video in points</param>
	/// <param name="wrapType">The wrapping mode of the video.</param>
	/// <returns>Instance of shape containing video</returns>
	public Shape insertOnlineVideo(String videoUrl, 
			int horzPos, double left,
			int vertPos, double top, 
			double width, double height, int wrapType) throws Exception
	{
		VideoShapeFactory videoFactory = new VideoShapeFactory( this);
		return videoFactory.createVideoShape( videoUrl, 
				horzPos, left, 
				vertPos, top, width, height, wrapType);
	}

	/// <summary>
	/// Inserts an online video at the current position to the document.
	/// </summary>    
	/// <param name="videoUrl">The reference to video</param>       
	/// <param name="videoEmbedCode">The embed iframe html element, which is used to show video in document.</param>
	/// <param name="thumbnailImageBytes">The thumbnail image bytes.</param> 
	/// <param name="width">The width of video in points</param>        
	/// <param name="height">The height of video in points</param> 
	/// <returns>Instance of shape containing video.</returns>
	public Shape insertOnlineVideo(String videoUrl, String videoEmbedCode,
			byte[] thumbnailImageBytes, double width, double height) throws Exception {
		return insertOnlineVideo( videoUrl, videoEmbedCode, thumbnailImageBytes, 2, 0.0, 2, 0.0,
				width, height, 0);
	}

	/// <summary>
	/// Inserts an online video at the current position to the document.
	/// </summary>   
	/// <param name="videoUrl">The reference to video</param>
	/// <param name="videoEmbedCode">The embed iframe html element, which is used to show video in document.</param>
	/// <param name="thumbnailImageBytes">The thumbnail image bytes.</param>         
	/// <param name="horzPos">The horizontal positioning mode of the video.</param>         
	/// <param name="left">The distance from the left side of the shape to the object that you are positioning relative to, in points.</param>
	/// <param name="vertPos">The vertical positioning mode of the video.</param>
	/// <param name="top">The distance from the top of the shape to the object that you are positioning relative to, in points.</param>
	/// <param name="width">The width of video in points</param>
	/// <param name="height">The height of video in points</param>
	/// <param name="wrapType">The wrapping mode of the video.</param>
	/// <returns>Instance of shape containing video</returns>
	public Shape insertOnlineVideo(String videoUrl, String videoEmbedCode,
			byte[] thumbnailImageBytes,
			int horzPos, double left,
			int vertPos, double top, 
			double width, double height, int wrapType) throws Exception
	{
		VideoShapeFactory videoFactory = new VideoShapeFactory(this);
		return videoFactory.createVideoShapeWithData( videoUrl, videoEmbedCode, thumbnailImageBytes,
				horzPos, left, 
				vertPos, top, width, height, wrapType);
	}

	/// <summary>
	/// Inserts a signature line at the current cursor position.
	/// </summary>
	/// <param name="signatureLineOptions">The options to initialize the signature line with.</param>
	/// <returns>Shape object that is used as a container for the signature line.</returns>
	public Shape insertSignatureLine(SignatureLineOptions signatureLineOptions) throws Exception {
		return insertSignatureLine( signatureLineOptions, 2 /*RelativeHorizontalPosition.COLUMN*/, 0.0, 
				2 /*RelativeVerticalPosition.LINE*/, 0.0, 0 /*WrapType.INLINE*/);
	}

	/// <summary>
	/// Inserts a signature line at the current cursor position.
	/// </summary>
	/// <param name="signatureLineOptions">The options to initialize the signature line.</param>
	/// <param name="horzPos">The horizontal positioning mode of the signature image.</param>
	/// <param name="left">The distance from the left side of the shape to the object that you are positioning relative to, in points.</param>
	/// <param name="vertPos">The vertical positioning mode of the signature image.</param>
	/// <param name="top">The distance from the top of the shape to the object that you are positioning relative to, in points.</param>
	/// <param name="wrapType">The wrapping mode of the signature image.</param>
	/// <returns>Shape object that is used as a container for the signature line.</returns>
	public Shape insertSignatureLine(SignatureLineOptions signatureLineOptions, 
			int horzPos, double left,
			int vertPos, double top, int wrapType) throws Exception {
		if (signatureLineOptions == null)
			throw new NullPointerException("signatureLineOptions");

		Shape shape = new Shape( document, 75 /*ShapeType.IMAGE*/);
		shape.setRunAttrs( cloneRunAttrs());
		shape.markAsSignatureLine( true);
		shape.getSignatureLine().applyOptions( signatureLineOptions);

		shape.setRelativeHorizontalPosition( horzPos);
		shape.setLeft( left);
		shape.setRelativeVerticalPosition( vertPos);
		shape.setTop( top);
		shape.setWrapType( wrapType);

		insertNode(shape);

		// Size the shape from the image pixel size at 96 dpi.
		final double dpi = 96;
		ImageSize imageSize = shape.getImageData().getImageSize();

		shape.applySize(
				ConvertUtil.pixelToPoint( imageSize.getWidthPixels(), dpi),
				ConvertUtil.pixelToPoint( imageSize.getHeightPixels(), dpi));

		return shape;
	}
	/// <summary>
	/// Inserts a horizontal rule shape at the current cursor position.
	/// </summary>
	/// <returns>Shape object that is used as a container for the horizontal rule shape.</returns>
	public Shape insertHorizontalRule() throws Exception {
		Shape insertedHr = Shape.createHorizontalRule( document);
		insertNode(insertedHr);

		return insertedHr;
	}

	/// <summary>
	/// Inserts HTML at the current cursor position.
	/// </summary>
	/// <param name="html">A HTML string to include in the document.</param>
	/// <param name="loadFormattingFlags">Formatting flags, or null for defaults.</param>
	private void insertHtmlContent(String html, FlagState loadFormattingFlags) throws Exception {
		// If cursor is inside a text control, insert the HTML as plain text.
		if (isInTextControl()) {
			DocumentBuilder plainTextBuilder = new DocumentBuilder();
			plainTextBuilder.insertHtml( html);

			// Line breaks are removed from the plain text.
			String plainText = stripLineBreaks(
					plainTextBuilder.getDocument().toString( 70 /*SaveFormat.TEXT*/));
			write( plainText);
			return;
		}

		Encryptable htmlInserter = new DocumentBuilderHtmlLoadTask( html, loadFormattingFlags, this);
		htmlInserter.decrypt();
	}

	private boolean isInTextControl() {
		if (getCursorNode().getParentNode().getNodeType() == NodeType.STRUCTURED_DOCUMENT_TAG) {
			StructuredDocumentTag sdt = (StructuredDocumentTag)getCursorNode().getParentNode();
			switch (sdt.getSdtType()) {
			case SdtType.COMBO_BOX:
			case SdtType.DATE:
			case SdtType.PLAIN_TEXT:
				return true;
			case SdtType.DROP_DOWN_LIST:
			case SdtType.CHECKBOX:
				throw new IllegalStateException("Can not insert text into this StructuredDocumentTag.");
			default:
				return false;
			}
		}

		return false;
	}
	
	private static String stripLineBreaks(String text) {
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < text.length(); i++) {
			char lineBreak = text.charAt(i);
			if (lineBreak != 0x0B //VT
					&& lineBreak != 0x0A // LF
					&& lineBreak != 0x0C //FF
					&& lineBreak != 0x0D // CR
					&& lineBreak != 0x0C)
				builder.append(lineBreak);
		}

		return builder.toString();
	}

	/// <summary>
	/// Inserts a table cell, starting a table or a row if needed.
	/// </summary>
	public Cell insertCell() throws Exception {
		if (getTableState() == null)
			startTable();
		if (getTableState().getState() == 1 /*TableState.END_OF_ROW*/)
			getTableState().startRow();
		if (getTableState().getState() == 3  /*TableState.MID_CELL*/)
			getTableState().endCell();

		return getTableState().startCell();
	}

	/// <summary>
	/// Starts building a new table.
	/// </summary>
	public Table startTable() throws Exception {
		// Push a new state on the stack to start building the new table.
		// Any existing state is kept in case we are building another table inside a cell of the existing table.
		tableStack.push(new TableStructureBuilder(this));

		return getTableState().startTable();
	}

	/// <summary>
	///  Ends the current table.
	/// </summary>
	public Table endTable() {
		if (getTableState() == null)
			throw new IllegalStateException("Cannot end a table while not building a table.");

		Table table = getTableState().endTable();
		tableStack.pop();

		return table;
	}

	/// <summary>
	/// Ends the current row.
	/// </summary>
	public Row endRow() {
		if (getTableState() == null)
			throw new IllegalStateException("Cannot end a row while not building a table.");

		Row row = getTableState().endRow();
		// Carry the hidden font formatting over to the row.
		if (font != null && font.getHidden())
			row.getRowProperties().setHidden(true);

		return row;
	}

	/// <summary>
	/// Inserts a bookmark start with the specified name at the current position.
	/// </summary>
	public BookmarkStart startBookmark(String bookmarkName) throws Exception {
		BookmarkStart bookmarkStart = new BookmarkStart( document, bookmarkName, 0);
		insertNode(bookmarkStart);
		return bookmarkStart;
	}

	/// <summary>
	/// Inserts a bookmark end with the specified name at the current position.
	/// </summary>
	/// <param name="bookmarkName">Bookmark's name.</param>
	/// <returns>BookmarkEnd.</returns>
	public BookmarkEnd endBookmark(String bookmarkName) throws Exception {
		BookmarkEnd bookmarkEnd = new BookmarkEnd( document, bookmarkName);
		insertNode(bookmarkEnd);
		return bookmarkEnd;
	}

	/**
	 * Begins a new bookmark of a table column inside a table.
	 * The bookmark can only be ended inside the same table.
	 * 
	 * @param bookmarkName - Bookmark's name
	 * @return BookmarkStart.
	 */
	public BookmarkStart startColumnBookmark(String bookmarkName) throws Exception {
		Cell currentCell = getCurrentCell();

		// We can only start a column bookmark at a Cell node.
		if (currentCell == null)
			throw new IllegalStateException("A column bookmark can only be started in a table cell.");

		// Put the BookmarkStart at the beginning of the first cell of the row.
		Cell firstCell = currentCell.getParentRow().getFirstCell();
		// If first paragraph is null then the method will add a new paragraph to the cell.
		Paragraph parentParagraph = firstCell.getFirstParagraph();
		if (parentParagraph == null) {
			parentParagraph = new Paragraph( getDocument());
			firstCell.appendChild( parentParagraph);
		}

		BookmarkStart bookmarkStart = new BookmarkStart( document, bookmarkName);
		parentParagraph.insertAfter( bookmarkStart, null);

		// Store the cell index of the column at the beginning of this bookmark.
		bookmarkStart.setFirstColumn( currentCell.getCellIndexInRowWithMerge());
		return bookmarkStart;
	}

	/**
	 * Completes a bookmark of a table column inside a table.
	 * 
	 * @param bookmarkName - Bookmark's name.
	 * @return BookmarkEnd.
	 */
	public BookmarkEnd endColumnBookmark(String bookmarkName) throws Exception {
		// We can only end a column bookmark at a Cell node.
		Cell currentCell = getCurrentCell();
		if (currentCell == null)
			throw new IllegalStateException("A column bookmark can only be ended in a table cell.");

		// Try to get the bookmark by specified name.
		Bookmark bookmark = currentCell.getParentRow().getParentTable().getRange().getBookmarks().get(bookmarkName);

		if (bookmark == null)
			throw new IllegalStateException("The corresponding bookmark start must be in the same table.");

		// Get the index of the current cell inside a row.
		int columnIndex = currentCell.getCellIndexInRowWithMerge();

		// The end column must not be before the start column.
		if (bookmark.getBookmarkStart().getFirstColumn() > columnIndex)
			throw new IllegalStateException("The end column index must be greater than or equal to the start column index.");

		// Insert a BookmarkEnd after the current row.
		BookmarkEnd bookmarkEnd = new BookmarkEnd( document, bookmarkName);
		currentCell.getParentRow().getParentTable().insertAfter( bookmarkEnd, currentCell.getParentRow());

		// Store the column index of this bookmark's end within the bookmark start.
		bookmark.getBookmarkStart().setLastColumn( columnIndex);
		return bookmarkEnd;
	}

	/// <summary>
	/// Begins an editable range.
	/// </summary>
	/// <remarks>End editable range by calling endEditableRange() or by passing the return value to 
	/// endEditableRange(EditableRangeStart).</remarks>
	public EditableRangeStart startEditableRange() throws Exception {
		EditableRangeStart editableRangeStart = new EditableRangeStart( document);

		// Store editable range id to create end range with the same id.
		editableRangeId = editableRangeStart.getId();

		insertNode(editableRangeStart);
		return editableRangeStart;
	}

	/// <summary>
	/// Completes the last started editable range.
	/// </summary>
	/// <remarks>The EditableRangeEnd will be created with the same id as the last inserted EditableRangeStart.
	/// If there is no last inserted start the method throws an exception.</remarks>
	public EditableRangeEnd endEditableRange() throws Exception {
		// Check if there is no last inserted start editable range. 
		if (editableRangeId == -1) {
			throw new IllegalStateException("EndEditableRange can not be called before StartEditableRange.");
		}

		EditableRangeEnd editableRangeEnd = new EditableRangeEnd( document, editableRangeId);
		insertNode(editableRangeEnd);
		return editableRangeEnd;
	}

	/// <summary>
	/// Completes an editable range.
	/// </summary>
	/// <param name="start">EditableRangeStart node used to specify id for EditableRangeEnd.</param>
	public EditableRangeEnd endEditableRange(EditableRangeStart start) throws Exception {
		EditableRangeEnd editableRangeEnd = new EditableRangeEnd( document, start.getId());
		insertNode(editableRangeEnd);
		return editableRangeEnd;
	}

	public Node insertDocument(Document srcDoc, int importFormatMode) throws Exception {
		return insertDocument(srcDoc, importFormatMode, new ImportFormatOptions());
	}

	/// <summary>
	/// Inserts content of the source document at the current position.
	/// </summary>
	public Node insertDocument(Document srcDoc, int importFormatMode, 
			ImportFormatOptions importFormatOptions) throws Exception {
		NodeUtils.checkNotNull(importFormatOptions, "ImportFormatOptions");

		return DocumentInserter.insert( this, srcDoc, importFormatMode, importFormatOptions);
	}

	/// <summary>
	/// The document for which this DocumentBuilder object is building the content.
	/// </summary>
	public Document getDocument() {
		return document;
	}

	public void setDocument(Document value) throws Exception {
		if (value == null)
			throw new NullPointerException();

		// Do nothing if already attached to the specified document.
		if (value == document)
			return;

		// Associate with the new document and reset the state of the builder.
		document = value;
		setCursorNode(null);
		runAttrs = new RunAttrCollection();
		savedRunAttrsStack = null;

		font = null;

		tableStack = new ObjectStack<TableStructureBuilder>();

		// Move to the start of the document.
		moveToDocumentStart();
	}

	// Helper object to apply font formatting to the document builder.
	private Font font;

	/// <summary>
	/// Allows to format font for the text that will be added to the document by the document builder.
	/// </summary>
	public Font getFont() {
		if (font == null)
			font = new Font(this, getDocument());
		return font;
	}

	/// <summary>
	/// Gets the bold formatting for the text that will be added to the document by the document builder.
	/// </summary>
	public boolean getBold() {
		return getFont().getBold();
	}

	/**
	 * Sets the bold formatting for the text that will be added to the document by the document builder.
	 */
	public void setBold(boolean value) throws Exception {
		getFont().setBold(value);
	}

	/**
	 * Gets the italic formatting for the text that will be added to the document by the document builder.
	 */
	public boolean getItalic() {
		return getFont().getItalic();
	}

	public void setItalic(boolean value) throws Exception {
		getFont().setItalic(value);
	}

	/**
	 * Gets the underline formatting for the text that will be added to the document by the document builder.
	 */
	public int getUnderline() {
		return getFont().getUnderline();
	}

	public void setUnderline(int value) throws Exception {
		getFont().setUnderline(value);
	}

	/// <summary>
	/// Gives access to properties which are applied to the paragraph at the insertion point.
	/// </summary>
	public ParagraphFormat getParagraphFormat() {
		return getCurrentParagraph().getParagraphFormat();
	}

	/// <summary>
	/// Gives access to list formatting properties which are applied to the paragraph at the insertion point.
	/// </summary>
	public ListFormat getListFormat() {
		return getCurrentParagraph().getListFormat();
	}

	/**
	 * Gives access to page setup properties of the current section.
	 */
	public PageSetup getPageSetup() {
		return getCurrentSection().getPageSetup();
	}

	/// <summary>
	/// Provides access to properties of rows of tables.
	/// </summary>
	private RowFormat rowFormat;

	public RowFormat getRowFormat() {
		if (rowFormat == null)
			rowFormat = new RowFormat(this);
		return rowFormat;
	}

	/// <summary>
	/// Provides access to properties of cells of tables.
	/// </summary>
	private CellFormat cellFormat;

	public CellFormat getCellFormat() {
		if (cellFormat == null)
			cellFormat = new CellFormat(this);
		return cellFormat;
	}

	/// <summary>
	/// Inserts the node before the current paragraph.
	/// </summary>
	final void insertNodeBeforeParagraph(Node node) throws Exception {
		getCurrentParagraph().getParentNode().insertBefore( node, getCurrentParagraph());
	}

	private ObjectStack<RunAttrState> savedFontsStack;

	/// <summary>
	/// Saves the current font attributes (character formatting) onto a stack from which they can be restored later.
	/// </summary>
	public void pushFont() {
		RunAttrCollection currentFontAllAttrs = getCurrentParagraph().getParagraphBreakRunProperties();

		// Push these to the stack.
		getSavedFontsStack().push( new RunAttrState( cloneRunAttrs(), (RunAttrCollection)currentFontAllAttrs.deepClone()));
	}

	/**
	 * Restores the last pushed font attributes (character formatting) from a stack.
	 */
	public void popFont() {
		if (getSavedFontsStack().size() > 0) {
			RunAttrState currentAttrs = getSavedFontsStack().pop();

			// Restore all visual font attributes.
			setRunAttrs( currentAttrs.getRunAttrs(), false);
			getCurrentParagraph().setParagraphBreakRunProperties(currentAttrs.getParagraphAttrs());
		}
	}

	// Stack of saved run attributes.
	private ObjectStack<RunAttrCollection> savedRunAttrsStack;

	final void pushRunAttrs() {
		getSavedRunAttrsStack().push(cloneRunAttrs());
	}

	/// <summary>
	/// Restores the last pushed run attributes from a stack.
	/// </summary>
	final void popRunAttrs() {
		if (getSavedRunAttrsStack().size() > 0)
			setRunAttrs( getSavedRunAttrsStack().pop(), false);
	}

	/**
	 * Inserts a hyperlink field start, field code and separator.
	 */
	final FieldParts startHyperlink(String targetUrlOrBookmark, boolean targetIsBookmark,
			String target, String tooltip) throws Exception {
		FieldStart fieldStart = startField(88 /*FieldType.FIELD_HYPERLINK*/);

		HyperlinkSpec spec = new HyperlinkSpec();
		spec.setTarget(target);
		spec.setScreenTip(tooltip);

		// Set the link as a local anchor or an URL.
		if (targetIsBookmark)
			spec.setSubAddress(targetUrlOrBookmark);
		else {
			spec.setAddress( StringUtil.getAddress( targetUrlOrBookmark));
			spec.setSubAddress( StringUtil.getSubAddress( targetUrlOrBookmark));
		}

		insertFieldCodeRun(spec.toString());

		FieldSeparator fieldSeparator = separateField(88 /*FieldType.FIELD_HYPERLINK*/);

		return new FieldParts( fieldStart, fieldSeparator, null);
	}

	/**
	 * Inserts a hyperlink field start, field code and separator for the given address.
	 */
	final FieldParts startHyperlinkFromAddress(String address,
			String target, String tooltip) throws Exception {
		boolean targetIsBookmark = StringUtil.isHashLink( address);
		String targetUrlOrBookmark = targetIsBookmark
				? StringUtil.getSubAddress( address)
						: address;

				return startHyperlink(targetUrlOrBookmark, targetIsBookmark, target, tooltip);
	}

	/**
	 * Ends the hyperlink field.
	 */
	final FieldEnd endHyperlinkField() throws Exception {
		return endField(88 /*FieldType.FIELD_HYPERLINK*/, true);
	}

	/**
	 * Clones all font attributes of the builder.
	 */
	final RunAttrCollection cloneRunAttrs() {
		return (RunAttrCollection)runAttrs.deepClone();
	}

	final ParagraphAttrCollection cloneParagraphAttrs() {
		return (ParagraphAttrCollection)getCurrentParagraph().getParagraphProperties().deepClone();
	}

	/// <summary>
	/// Clones all row attributes of the builder.
	/// </summary>
	final PropertyCollection cloneRowAttrs() {
		return (PropertyCollection)getActiveRowAttrs().deepClone();
	}

	/// <summary>
	/// Clones all cell attributes of the builder.
	/// </summary>
	final CellProperties cloneCellAttrs() {
		return (CellProperties)getActiveCellAttrs().deepClone();
	}

	/// <summary>
	/// True if the builder cursor is at the start of the current paragraph.
	/// </summary>
	public boolean isAtStartOfParagraph() {
		Node curNode = getCurrentParagraph().getFirstChild();

		while (curNode != null && curNode != getCursorNode()) {
			// Only nodes of types 9 and 10 may precede the cursor.
			if (curNode.getNodeType() != NodeType.BOOKMARK_START && curNode.getNodeType() != NodeType.BOOKMARK_END)
				return false;

			curNode = curNode.getNextSibling();
		}

		return true;
	}

	/// <summary>
	/// True if the builder cursor is at the end of the current paragraph.
	/// </summary>
	public boolean isAtEndOfParagraph() {
		if (getCursorNode().getNodeType() == NodeType.PARAGRAPH)
			return true;

		return false;
	}

	/// <summary>
	/// Writes the text, splitting it into paragraphs at each \r.
	/// </summary>
	/// <param name="text">A String that contains text to add.</param>
	/// <param name="isNewLine">True to add a paragraph after the text.</param>
	private void writeText(String text, boolean isNewLine) throws Exception {
		if (text == null)
			throw new NullPointerException("text");

		text = StyleUtils.normalizeText( text);

		// Process the string one part at a time, with each part ending in a newline symbol.
		int next = 0;
		while (next <= text.length()) {
			// Locate the end of the current part, starting from the current position.
			int len = text.indexOf('\r', next);

			// Is that the last part (no more newline signs in the text)?
			if (len == -1) {
				len = text.length() - next;
				if (len > 0)
					writeRuns( text.substring(next, next + len));

				if (isNewLine)
					insertParagraph();
				return;
			}

			// Is there text before the newline sign?
			len -= next;
			if (len > 0)
				writeRuns( text.substring(next, next + len));

			// Create a new paragraph or a paragraph break character, depending on the paragraph break mode.
			switch (getParagraphBreakMode()) {
			case 0:
				insertParagraph();
				break;
			case 1:
				insertRunText(ControlChar.PARAGRAPH_BREAK);
				break;
			default:
				throw new IllegalArgumentException();
			}

			next = len + next + 1;
		}
	}

	/**
	 * Inserts a run of text with the builder's formatting at the current position.
	 * 
	 * @param text - Text to insert.
	 * @return Inserted run.
	 */
	private Run insertRunText(String text) throws Exception {
		Run run = new Run( document, text, cloneRunAttrs());
		insertNode(run);
		return run;
	}

	/// <summary>
	/// Inserts a node at the current position.
	/// </summary>
	public void insertNode(Node node) throws Exception {
		// Auto-end the current table if a row was just ended.
		if (getTableState() != null) {
			if (getTableState().getState() == 1 /*TableState.END_OF_ROW*/) {
				endTable();
			}
		}

		if (isAtEndOfParagraph())
			getCurrentParagraph().appendChild(node);
		else
			getCursorNode().getParentNode().insertBefore(node, getCursorNode());
	}

	/// <summary>
	/// Inserts a section break at the current position, throwing if it is not allowed there.
	/// </summary>
	final void insertSectionBreak(int sectionStart) throws Exception {
		canInsertBreak( true);
		startNewSection( sectionStart);
	}

	/// <summary>
	/// Inserts a section break at the current position.
	/// Content after the cursor is moved into the new section.
	/// </summary>
	private void startNewSection(int sectionStart) throws Exception {
		insertParagraph();

		DocumentScope scope = new DocumentScope( getDocument());
		try {
			// The new section gets a copy of the current section's properties.
			SectionFormat sectionFormat = (SectionFormat)getCurrentSection().getSectionProperties().deepClone();

			Section section = new Section( document, sectionFormat);
			section.getPageSetup().setSectionStart( sectionStart);
			section.appendChild( new Body( document));
			document.insertAfter( section, getCurrentSection());

			// Current paragraph and the rest of the content within the old section go into the new section's body.
			section.getBody().moveRangeAfter( getCurrentParagraph(), null, section.getBody().getLastChild());

		}
		finally {
			scope.dispose();
		}
	}

	/// <summary>
	/// Inserts a Field Start node at the current position.
	/// </summary>
	final FieldStart startField(int fieldType) throws Exception {
		return NodeUtils.insertFieldStart( fieldType, cloneRunAttrs(),
				getCursorNode(), getCurrentParagraph(),	null, true);
	}

	/**
	 * Inserts a Run node that contains the specified field code text.
	 */
	final Run insertFieldCodeRun(String fieldCode) throws Exception {
		return NodeUtils.insertFieldCodeRun( fieldCode, cloneRunAttrs(),
				getCursorNode(), getCurrentParagraph(), null, true);
	}

	/**
	 * Inserts a Field End node at the current position.
	 */
	final FieldEnd endField(int fieldType, boolean addSeparator) throws Exception {
		return NodeUtils.insertFieldEnd( fieldType, addSeparator, cloneRunAttrs(), 
				getCursorNode(), getCurrentParagraph(),	null, true);
	}

	/**
	 * Inserts a Field Separator node at the current position.
	 */
	final FieldSeparator separateField(int fieldType) throws Exception {
		return NodeUtils.insertFieldSeparator( fieldType, cloneRunAttrs(),
				getCursorNode(), getCurrentParagraph(), null, true);
	}

	/**
	 * Creates a FormField node and inserts it before the given node,
	 * or at the end of the current paragraph if the node is null.
	 */
	private FormField createFormField(Node beforeNode) throws Exception {
		FormField fieldStartNode = new FormField( document, new FormFieldProperties(), cloneRunAttrs());

		CompositeNode parent;
		if (beforeNode == null)
			parent = getCurrentParagraph();
		else
			parent = beforeNode.getParentNode();

		parent.insertBefore(fieldStartNode, beforeNode);
		return fieldStartNode;
	}

	/**
	 * Determines whether a break can be inserted at the current cursor position.
	 * When expectException is true, an invalid position throws instead of returning false.
	 */
	private boolean canInsertBreak(boolean expectException) {
		boolean addCheckOfEnvironment = getCurrentParagraph().getParentStory().getStoryType() != StoryType.MAIN_TEXT /*StoryType.MAIN_TEXT*/;
		boolean addCheckTableState = getTableState() != null;

		if (expectException) {
			// The cursor must be located within a main story.
			if (addCheckOfEnvironment)
				throw new IllegalStateException("Cannot insert the requested break outside of the main story.");

			// The cursor must not be located within a table.
			if (addCheckTableState)
				throw new IllegalStateException("Cannot insert the requested break inside a table.");
		}

		return (expectException || (!addCheckOfEnvironment && !addCheckTableState));
	}

	/**
	 * Returns the row at the given table and row indices in the current story.
	 */
	private Row getTableRow(int tableIndex, int rowIndex) {
		NodeCollection tables = getCurrentStory().getChildNodes( NodeType.TABLE, true);
		Table table = (Table)tables.get(tableIndex);
		if (table == null)
			throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\nParameter name: tableIndex");

		Row row = (Row)table.getChild( NodeType.ROW, rowIndex, false);
		if (row == null)
			throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\nParameter name: rowIndex");

		return row;
	}

	/**
	 * Writes the specified text at the insertion point.
	 * If the text needs it, separate Runs are inserted according to the directionality of its parts.
	 */
	private void writeRuns(String text) throws Exception {
		if (needsBidiRuns(text)) {
			MergeValue bidiSeparator = new MergeValue(text, getParagraphFormat().getBidi() ? 1 : 0, null);
			for (BidiSegment segment : bidiSeparator.split( getParagraphFormat().getBidi())) {
				BoolEx isBidi = BoolEx.fromBool( segment.isRightToLeft());
				RunAttrCollection clonedAttrs = cloneRunAttrs();
				clonedAttrs.setLocal(265 /*FontAttr.BIDI*/, isBidi);
				if (segment.isHebrew())
					clonedAttrs.setLocaleIdBi( 1037);

				insertNode(new Run( document, segment.getText(), clonedAttrs));
			}
		} else {
			insertRunText(text);
		}
	}

	private boolean needsBidiRuns(String text) {
		boolean isParagraphBidi = getFont().getBidi();
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			int charClass = CharClasses.getBidiCategory(c);
			boolean isNeutral = charClass == 0;
			if (isParagraphBidi && isNeutral)
				return true;

			if (!isParagraphBidi && (charClass == 1 || charClass == 2)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Formatting of the text inserted by the document builder.
	 */
	private RunAttrCollection runAttrs;

	final void setRunAttrs( RunAttrCollection runProps, boolean copy) {
		if (copy)
			this.runAttrs = (RunAttrCollection)runProps.deepClone();
		else
			this.runAttrs = runProps;
	}

	final void clearCurrentRunAttrs() {
		runAttrs.clear();
	}

	/// <summary>
	/// Formatting of the cells created by the table building methods of the document builder.
	/// </summary>
	private CellProperties cellAttrs = new CellProperties();



	/// <summary>
	/// Copies the cell attributes from the current cell, if the cursor is in a cell.
	/// </summary>
	final void copyCellAttrsFromCell() {
		if (getCurrentCell() != null) {
			CellProperties cellAttributes = getCurrentCell().getCellAttributes();
			cellAttrs = (CellProperties)cellAttributes.deepClone();
			cellAttributes.copyAllWithDefaultsTo(cellAttrs);
		}
	}

	/**
	 * Creates an OLE object shape from a file.
	 * 
	 * @param imageFileName - The file name of the OLE object.
	 * @param isValidateByExtension - True if the object is linked to its file.
	 * @param isIcon - True to display the object as an icon.
	 * @param presentationImageSource - Image of the object, or null.
	 * @param oleInfo - The description of OLE data type.
	 */
	private Shape createOleFileShape(String imageFileName,
			boolean isValidateByExtension, boolean isIcon,
			InputSource presentationImageSource, OleFileType oleInfo) throws Exception {
		if (oleInfo == null)
			throw new NullPointerException("oleInfo");

		Shape insertedOleImage = createOleImageShape( presentationImageSource, isIcon, oleInfo, imageFileName);

		OleObjectExtractor oleObjectExtractor = OleEmbedding.createOleObject( imageFileName, isValidateByExtension, isIcon, oleInfo);

		return finishOleShape( imageFileName, isValidateByExtension, insertedOleImage, oleInfo.progId, oleObjectExtractor);
	}

	/**
	 * Creates an OLE object shape from a file, displayed as an icon.
	 * 
	 * @param preExtractName - The file name of the OLE object.
	 * @param isValidateByExtension - True if the object is linked to its file.
	 * @param iconImageFileName - The icon image file, or null for a default icon.
	 * @param displayName - The caption, or null to use the file name.
	 * @param oleInfo - The description of OLE data type.
	 */
	private Shape insertOleIconInternal(String preExtractName,
			boolean isValidateByExtension, String iconImageFileName,
			String displayName, OleFileType oleInfo) throws Exception {
		if (oleInfo == null)
			throw new NullPointerException("oleInfo");

		if (displayName == null)
			displayName = PathUtil.getFileName( preExtractName);

		Shape insertedOleImage;
		if (iconImageFileName != null)
			insertedOleImage = createShapeFromFile( iconImageFileName, displayName);
		else
			// Create the image with the default object icon.
			insertedOleImage = createOleShapeFromInfo( null, displayName, oleInfo);

		OleObjectExtractor oleObjectExtractor = OleEmbedding.createOleObject( preExtractName, isValidateByExtension, true, oleInfo);

		return finishOleShape( preExtractName, isValidateByExtension, insertedOleImage, oleInfo.progId, oleObjectExtractor);
	}

	/**
	 * Turns the shape into an OLE object shape.
	 * 
	 * @param imageFileName - The file name of the OLE object.
	 * @param validateOleFile - True if the object is linked; the file name is then set as the source.
	 * @param insertedOleImage - shape that will be associated with OLE object.
	 * @param progId - progId of inserted object type
	 * @param oleObjectExtractor - keeps OLE object data.
	 */
	private static Shape finishOleShape(String imageFileName,
			boolean validateOleFile, Shape insertedOleImage, String progId,
			OleObjectExtractor oleObjectExtractor) { 
		if (insertedOleImage == null)
			throw new NullPointerException("insertedOleImage");

		// Apply OLE shape properties.
		insertedOleImage.setShapeIndex( -2);
		insertedOleImage.getOleFormat().setProgId( progId);
		insertedOleImage.getOleFormat().setShapeObject(oleObjectExtractor);

		if (validateOleFile)
			insertedOleImage.getOleFormat().setSourceFullName( imageFileName);

		return insertedOleImage;
	}

	/**
	 * Creates image shape for OLE object.
	 * 
	 * @param presentationImageSource - Image of the object, or null.
	 * @param isIcon - True to use an icon when there is no image.
	 * @param oleInfo - The description of OLE data type.
	 * @param ole1AsPreExtractName - file name used for the icon caption, or null.
	 */
	private Shape createOleImageShape(InputSource presentationImageSource, boolean isIcon,	OleFileType oleInfo, String ole1AsPreExtractName) throws Exception {
		Shape insertedOleImage;
		if (oleInfo == null)
			throw new NullPointerException("oleInfo");

		if (presentationImageSource != null) {
			insertedOleImage = createShapeFromStream( presentationImageSource);
		} else {
			if (isIcon == false) {
				byte[] imageData = OleEmbedding.getOleIcons().get("normal");
				insertedOleImage = createShapeFromBytes( imageData);
			} else {
				String displayName = ole1AsPreExtractName != null
						? PathUtil.getFileName(ole1AsPreExtractName)
								: OleEmbedding.getFileTypeDescription(oleInfo.shortName);

						insertedOleImage = createOleShapeFromData( oleInfo, displayName);
			}
		}

		return insertedOleImage;
	}

	/**
	 * Creates the icon image shape from a file or the default object icon.
	 * 
	 * @param oleInfo - The description of OLE data type.
	 * @param displayName - Caption, or null for the default one.
	 */
	private Shape createOleShapeFromInfo(String iconImageFileName, String displayName, OleFileType oleInfo) throws Exception {
		if (oleInfo == null)
			throw new NullPointerException("oleInfo");

		Shape insertedOleImage;
		if (displayName == null)
			displayName = OleEmbedding.getFileTypeDescription( oleInfo.shortName);

		if (iconImageFileName != null) {
			// Create the image with icon from file.
			insertedOleImage = createShapeFromFile( iconImageFileName, displayName);
		} else {
			// Create the image with the default object icon.
			insertedOleImage = createOleShapeFromData( oleInfo, displayName);
		}

		return insertedOleImage;
	}

	/**
	 * Creates the default object icon shape.
	 * 
	 * @param oleInfo - The description of OLE data type.
	 * @param displayName - Caption under the icon.
	 */
	private Shape createOleShapeFromData(OleFileType oleInfo, String displayName) throws Exception {
		if (oleInfo == null)
			throw new NullPointerException("oleInfo");

		Shape insertedOleImage;
		byte[] iconData = OleEmbedding.getIconBytes( oleInfo.shortName);
		byte[] meta = new OleIconMetafile( iconData, null, displayName, getDocument().getCustomProperties()).toBytes();
		insertedOleImage = createShapeFromBytes( meta);

		return insertedOleImage;
	}

	/**
	 * Creates an icon shape from an icon image file.
	 * 
	 * @param iconImageFileName - The filename of the icon image.
	 * @param displayName - Name displayed under OLE icon.
	 */
	private Shape createShapeFromFile(String iconImageFileName, String displayName) throws Exception {
		Shape insertedOleImage;
		byte[] meta = new OleIconMetafile( iconImageFileName, displayName, getDocument().getCustomProperties()).toBytes();
		insertedOleImage = createShapeFromBytes( meta);
		return insertedOleImage;
	}

	/**
	 * Creates an image shape from the image source.
	 * 
	 * @param presentationImageSource - The image source.
	 */
	private Shape createShapeFromStream(InputSource presentationImageSource) throws Exception {
		Shape insertedOleImage;
		byte[] meta = NodeUtils.readAllBytes( presentationImageSource);
		insertedOleImage = createShapeFromBytes( meta);
		return insertedOleImage;
	}

	/**
	 * Inserts an inline image shape with the given image bytes.
	 * 
	 * @param imageBytes - image bytes to be added to shape.
	 */
	private Shape createShapeFromBytes(byte[] imageBytes) throws Exception {
		if (imageBytes == null)
			throw new NullPointerException("imageBytes");

		Shape insertedOleImage = new Shape( document, (byte)1);

		insertedOleImage.setShapeIndex( 75 /*ShapeType.IMAGE*/);
		insertedOleImage.setRunAttrs(cloneRunAttrs());
		insertedOleImage.getImageData().setImageBytes( imageBytes);
		insertedOleImage.setRelativeHorizontalPosition( 2 /*RelativeHorizontalPosition.COLUMN*/);
		insertedOleImage.setLeft( 0.0);
		insertedOleImage.setRelativeVerticalPosition( 2 /*RelativeVerticalPosition.LINE*/);
		insertedOleImage.setTop( 0.0);
		insertedOleImage.setWrapType( 0 /*WrapType.INLINE*/);

		insertNode(insertedOleImage);

		// Size the shape from the image size.
		ImageSize imageSize = insertedOleImage.getImageData().getImageSize();
		insertedOleImage.applySize( imageSize.getWidthPoints(), imageSize.getHeightPoints());
		return insertedOleImage;
	}

	/**  
	 * Checks if the current node is a child of a shape. 
	 */
	final boolean isAtShapeAnchor() {
		return (isAtEndOfParagraph()) ? false : getCurrentNode().getParentNode().getNodeType() == NodeType.GROUP_SHAPE;
	}

	private int paragraphBreakMode = 0;

	/// <summary>
	/// Defines how <see cref="write"/> processes paragraph breaks.
	/// </summary>
	final int getParagraphBreakMode() {
		return paragraphBreakMode;
	}

	final void setParagraphBreakMode(int value) {
		paragraphBreakMode = value;
	}

	/// <summary>
	/// The node at the cursor, or null if the cursor is at the end of a paragraph.
	/// </summary>
	public Node getCurrentNode() {
		return isAtEndOfParagraph()
				? null
						: getCursorNode();
	}

	/// <summary>
	/// Returns the current paragraph 
	/// at the builder's current position.
	/// </summary>
	public Paragraph getCurrentParagraph() {
		return isAtEndOfParagraph()
				? (Paragraph)getCursorNode()
						: (Paragraph)getCursorNode().getAncestor( NodeType.PARAGRAPH);
	}

	/// <summary>
	/// The story (main document, header, footer or footnote) under the cursor.
	/// </summary>
	public Story getCurrentStory() {
		return getCurrentParagraph().getParentStory();
	}

	/// <summary>
	/// The section under the cursor.
	/// </summary>
	public Section getCurrentSection() {
		return (Section)getCurrentStory().getParentNode();
	}

	private TableStructureBuilder getTableState() {
		return tableStack.size() > 0 ? tableStack.peek() : null;
	}

	/**
	 * The current cell under the cursor,
	 * or <c>null</c> if the builder's cursor is currently not inside a cell.
	 */
	private Cell getCurrentCell() {
		return getCurrentParagraph() == null ? null : getCurrentParagraph().getParentCell();
	}


	private ObjectStack<RunAttrCollection> getSavedRunAttrsStack() {
		if (savedRunAttrsStack == null) savedRunAttrsStack = new ObjectStack<>();
		return savedRunAttrsStack;
	}

	private ObjectStack<RunAttrState> getSavedFontsStack() {
		if (savedFontsStack == null) savedFontsStack = new ObjectStack<>();
		return savedFontsStack;
	}

	/// <summary>
	/// Returns the directly set run attribute of the builder.
	/// </summary>
	@Override
	@ReservedForInternalUse
	@Deprecated
	public Object getDirectRunAttr(int fontAttr) {
		return runAttrs.getOwn(fontAttr);
	}

	/// <summary>
	/// Returns the inherited value of the run attribute: from the font style first,
	/// then from the style of the paragraph at the builder's position.
	/// </summary>
	@Override
	@ReservedForInternalUse
	@Deprecated
	public Object fetchInheritedRunAttr(int fontAttr) {
		Object result = null;

		// Try to get a value from the Font.

		result = getFont().getStyle().resolveAttr( fontAttr, false);
		if (result != null)
			return result;

		// Try to get a value from the Paragraph.
		return getParagraphFormat().getStyle().resolveAttr( fontAttr, true);
	}

	/// <summary>
	/// Sets value of the run attribute of the builder. 
	/// </summary>
	@Override
	@ReservedForInternalUse
	@Deprecated
	public void setRunAttr(int fontAttr, Object value) {
		runAttrs.setLocal(fontAttr, value);

		// Also apply the formatting to the paragraph mark when at the end of the paragraph or the paragraph has no runs.
		if (isAtEndOfParagraph() || getCurrentParagraph().hasNoRuns())
			getCurrentParagraph().getParagraphBreakRunProperties().setLocal(fontAttr, value);
	}

	/// <summary>
	/// Removes an attribute from <see cref="runAttrs"/>.
	/// </summary>
	@Override
	@ReservedForInternalUse
	@Deprecated
	public void removeRunAttr(int key) {
		runAttrs.remove(key);
	}

	/// <summary>
	/// Removes all attributes from <see cref="runAttrs"/>.
	/// </summary>
	@Override
	@ReservedForInternalUse
	@Deprecated
	public void clearRunAttrs() {
		runAttrs.clear();

		// Also clear the paragraph mark formatting when at the end of the paragraph or the paragraph has no runs.
		if (isAtEndOfParagraph() || getCurrentParagraph().hasNoRuns())
			getCurrentParagraph().getParagraphBreakRunProperties().clear();
	}

	/// <summary>
	/// Returns an attribute of the active row of the builder.
	/// </summary>
	@Override
	@ReservedForInternalUse
	@Deprecated
	public Object getDirectRowAttr(int key) {
		return getActiveRowAttrs().getOwn(key);
	}

	/// <summary>
	/// Returns an attribute of the active row of the builder.
	/// </summary>
	@Override
	@ReservedForInternalUse
	@Deprecated
	public Object fetchRowAttr(int key) {
		return getActiveRowAttrs().getValueOrDefault(key);
	}

	/// <summary>
	/// Returns an attribute of the active row of the builder.
	/// </summary>
	@Override
	@ReservedForInternalUse
	@Deprecated
	public Object fetchInheritedRowAttr(int key) {
		return getActiveRowAttrs().getDefault(key);
	}

	/// <summary>
	/// Sets an attribute of the active row of the builder.
	/// </summary>
	@Override
	@ReservedForInternalUse
	@Deprecated
	public void setRowAttr(int key, Object value) {
		getActiveRowAttrs().setLocal(key, value);
	}

	/// <summary>
	/// Clears the row attributes of the active row of the builder.
	/// </summary>
	@Override
	@ReservedForInternalUse
	@Deprecated
	public void clearRowAttrs() {
		getActiveRowAttrs().clear();
	}

	/// <summary>
	/// Resets the active row of the builder back to default attributes.
	/// </summary>
	@Override
	@ReservedForInternalUse
	@Deprecated
	public void resetToDefaultAttrs() {
		getActiveRowAttrs().clear();
		PropertyCollection.createDefault().copyAllTo(getActiveRowAttrs());
	}

	/// <summary>
	/// Returns an attribute of the active cell of the builder.
	/// </summary>
	@Override
	@ReservedForInternalUse
	@Deprecated
	public Object getDirectCellAttr(int key) {
		return getActiveCellAttrs().getOwn(key);
	}

	/// <summary>
	/// Returns an attribute of the active cell of the builder.
	/// </summary>
	@Override
	@ReservedForInternalUse
	@Deprecated
	public Object fetchCellAttr(int key) {
		return getActiveCellAttrs().getValueOrDefault(key);
	}

	/// <summary>
	/// Returns an attribute of the active cell of the builder.
	/// </summary>
	@Override
	@ReservedForInternalUse
	@Deprecated
	public Object fetchInheritedCellAttr(int key) {
		return getActiveCellAttrs().getDefault(key);
	}

	/// <summary>
	/// Sets an attribute of the active cell of the builder.
	/// </summary>
	@Override
	@ReservedForInternalUse
	@Deprecated
	public void setCellAttr(int key, Object value) {
		// For borders we additionally set the parent of the border attribute.
		Border cellBorder = NodeUtils.asType( value, Border.class);
		if (cellBorder != null) { 
			cellBorder.setParent(getCurrentCell() != null
					? getCurrentCell().getCellFormat()
							: getCellFormat());
		}

		getActiveCellAttrs().setLocal(key, value);
	}

	/// <summary>
	/// Clears the attributes of the active cell of the builder.
	/// </summary>
	@Override
	@ReservedForInternalUse
	@Deprecated
	public void clearCellAttrs() {
		getActiveCellAttrs().clear();
	}

	private Node cursorNode;	
	private Node cursorParent; // Needed to locate the parent in a case the cursor node was removed.

	/// <summary>
	/// Internal cursor in the DOM tree.
	/// </summary>
	private Node getCursorNode() {
		Node n = (cursorNode != null && cursorNode.getParentNode() == null) ? cursorParent : cursorNode;
		if (n != null && n.getLayoutLevel() == 2 /*story*/) {
			// Story nodes must never be used as the cursor; use the first paragraph instead.
			Story story = (Story)n;
			Paragraph firstPara = story.getFirstParagraph();
			if (firstPara == null) {
				// If the story is empty, use the first paragraph of the section body.
				firstPara = ((Section)story.getAncestor(NodeType.SECTION)).getBody().getFirstParagraph();
			}

			n = firstPara;
		}

		if (n == null)
			n = getDocument().getFirstSection().getBody().getFirstParagraph();

		return n;
	}

	private void setCursorNode(Node value) {
		cursorNode = value;
		if (cursorNode != null)
			cursorParent = cursorNode.getParentNode();
	}

	private PropertyCollection rowAttrs = PropertyCollection.createDefault();

	private PropertyCollection getActiveRowAttrs() {
		if (getTableState() != null && getTableState().getState() == 1 /*TableState.END_OF_ROW*/)
			return rowAttrs;
		else if (getCurrentParagraph() != null && getCurrentParagraph().isInCell())
			return getCurrentParagraph().getParentRow().getRowProperties();
		else
			return rowAttrs;
	}

	/// <summary>
	/// Returns the builder's cell attributes, or those of the current cell while in the middle of a cell.
	/// </summary>
	private CellProperties getActiveCellAttrs() {
		if (getTableState() != null && getTableState().getState() != 3 /*TableState.MID_CELL*/)
			return cellAttrs;
		else if (getCurrentParagraph() != null && getCurrentParagraph().isInCell())
			return getCurrentParagraph().getParentCell().getCellAttributes();
		else
			return cellAttrs;
	}

	/// <summary>
	/// Run and paragraph mark formatting saved by pushFont.
	/// </summary>
	static final class RunAttrState {
		/// <summary>
		/// The run formatting of the document builder.
		/// </summary>
		private RunAttrCollection runAttrs;

		public RunAttrState( RunAttrCollection runAttrs, RunAttrCollection paragraphAttrs) {
			this.runAttrs = runAttrs;
			this.paragraphAttrs = paragraphAttrs;
		}
		public final RunAttrCollection getRunAttrs() {
			return runAttrs;
		}

		/// <summary>
		/// The paragraph mark formatting of the current paragraph.
		/// </summary>
		private RunAttrCollection paragraphAttrs;
		public final RunAttrCollection getParagraphAttrs() {
			return paragraphAttrs;
		}
	}
}

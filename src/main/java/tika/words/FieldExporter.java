/*
 * Turns the field characters of a document tree into ODF text markup, with one call for each field
 * start, separator and end. visitFieldStart reads the field code into m_instruction. In text mode
 * it then writes styles through exportFieldResult; otherwise dispatchField writes the field's
 * opening markup. visitFieldSeparator may copy the result text, and visitFieldEnd closes whatever
 * the start left open: links, bookmark references, sequences, index bodies and spans. The
 * context's list item count works as a field nesting depth, and nested fields return 1 and write
 * nothing. Instance fields carry state from a start to its separator and end, so the calls must
 * arrive in document order.
 */
package tika.words;

import tika.words.internal.CalendarFactory;
import tika.words.internal.CharUtils;
import tika.words.internal.CollectionUtil;
import tika.words.internal.DateTimeValue;
import tika.words.internal.MessageFormatter;
import tika.words.internal.NumberParser;
import tika.words.internal.StatisticKeys;
import tika.words.internal.StringUtil;
import gti.cn.tika.words.ref.Ref;

import java.util.ArrayList;

final class FieldExporter {
	/**
	 * Starts with m_hasFieldEnd true, so isDeferredType can pass its first check before any start
	 * has been visited.
	 */
	FieldExporter(ExportContext context) {
		m_context = context;
		m_bookmarkWriter = new TrackedChangesWriter(m_context);
		m_paragraphWriter = new StyleTracker(m_context);
		m_sectionWriter = new GraphicStyleWriter(m_context);
		m_spanWriter = new InlineWriter(m_context);
		m_hasFieldEnd = true;
	}

	/**
	 * Returns 1 for a start nested inside an open field and 0 otherwise. The increment at the end
	 * pairs with the decrement in visitFieldEnd for the same non-link, non-shape types.
	 */
	final int visitFieldStart(FieldChar fieldStart) throws Exception {
		// Set before the nesting check, so even nested starts turn the flag on. visitFieldEnd
		// turns it off only for outer fields.
		m_context.setInListItem(true);

		m_field = fieldStart.getField();

		if (fieldStart.getFieldType() == 4)
			m_inResult = true;

		// A positive count means an enclosing field is still open. The nested field's code is
		// never read, and its depth is counted only when it is a plain field, matching what
		// isNestedEnd expects at its end.
		if (m_context.getListItemCount() > 0) {
			if (isPlainField(fieldStart)) {
				m_context.setListItemCount(m_context.getListItemCount() + 1);
			}
			return 1;
		}

		// Cached for shouldSkipStart and for isDeferredType, which the separator of this field
		// reads later.
		m_hasFieldEnd = hasEndInSameParagraph(fieldStart);

		if (shouldSkipStart(fieldStart)) {
			m_context.updateLastNode(fieldStart, null);
			return 0;
		}

		if (fieldStart.getFieldType() == 59)
			m_context.setInComment(true);
		if (fieldStart.getFieldType() == 6)
			m_context.setInTextBox(true);

		Paragraph p = fieldStart.getParentParagraph();

		// Paragraphs not always exported are left out in body mode. Their start still updates the
		// last node and the depth below, so the matching end stays balanced.
		if (p.isAlwaysExported() || !m_context.isBodyMode()) {
			if (FieldUtils.isShapeField(fieldStart))
				m_context.setInShape(true);

			// Must run before either branch, because every exporter and style writer reads
			// m_instruction, m_prefixText or m_suffixText.
			readFieldCode(fieldStart);

			if (m_context.isTextMode()) {
				exportFieldResult(fieldStart);
			} else if (m_context.getExportMode() != 5) {
				m_bookmarkWriter.startChangeRegion(fieldStart);

				dispatchField(fieldStart);

				m_bookmarkWriter.endChangeRegion(fieldStart);
			}
		}

		m_context.updateLastNode(fieldStart, null);

		if (isPlainField(fieldStart)) {
			m_context.setListItemCount(m_context.getListItemCount() + 1);
		}

		return 0;
	}

	/**
	 * Type 88 and shape fields are the only kinds that never change the nesting depth.
	 */
	private static boolean isPlainField(FieldChar fieldChar) {
		return fieldChar.getFieldType() != 88 && !FieldUtils.isShapeField(fieldChar);
	}

	/**
	 * m_inResult is set first and cleared only in the default branch, so every field type this
	 * code knows is treated as having a result.
	 */
	private void dispatchField(FieldChar fieldStart) throws Exception {
		m_inResult = true;

		if (handleKnownField(fieldStart))
			return;

		// Types reach this switch only when none of the handleKnownField groups claimed them.
		switch (fieldStart.getFieldType()) {
		case 3:
		case 37:
			exportReference(fieldStart);
			break;
		case 4:
			exportIndexMark();
			break;
		case 6:
			exportVariableSet();
			break;
		case 8:
		case 13:
			exportTocOrIndex(fieldStart);
			break;
		case 12:
			exportSequence();
			break;
		case 29:
			exportFileName();
			break;
		case 30:
			exportTemplateName();
			break;
		case 33:
			exportPageNumber();
			break;
		case 84:
			exportFieldAdvance();
			break;
		case 85:
			exportUserProperty();
			break;
		case 88:
			exportHyperlink();
			break;
		default:
			warnUnsupportedField(fieldStart);
			m_inResult = false;

			// A span is opened only for types that are not simple. shouldWriteResult closes it at
			// the field end, because such types are also not writable.
			if (!isSimpleType(fieldStart.getFieldType()))
				m_spanWriter.openSpan();
			break;
		}
	}

	private boolean handleKnownField(FieldChar fieldStart) throws Exception {
		// The five groups cover disjoint type sets, so the short-circuit order only decides which
		// switch is tried first. Each returns true when it wrote the field.
		return exportDocPropertyField(fieldStart) || exportDateField(fieldStart) || exportDatabaseField(fieldStart)
				|| exportFormField(fieldStart) || exportCountField(fieldStart);
	}

	private boolean exportFormField(FieldChar fieldStart) throws Exception {
		switch (fieldStart.getFieldType()) {
		case 70:
			// Types 70 and 83 get their form field from the start node itself, while type 71 scans
			// the siblings in exportCheckBox.
			exportTextInput(((FieldStart) fieldStart).resolveFormField());
			break;
		case 71:
			exportCheckBox(fieldStart);
			break;
		case 83:
			exportDropDown(((FieldStart) fieldStart).resolveFormField());
			break;
		default:
			return false;
		}
		return true;
	}

	/**
	 * Statistic fields have their own count elements. exportUserProperty reaches the same writer
	 * for paragraph and character counts.
	 */
	private boolean exportCountField(FieldChar fieldStart) {
		switch (fieldStart.getFieldType()) {
		case 26:
			exportCountElement("text:page-count");
			break;
		case 27:
			exportCountElement("text:word-count");
			break;
		default:
			return false;
		}
		return true;
	}

	private boolean exportDatabaseField(FieldChar fieldStart) {
		switch (fieldStart.getFieldType()) {
		case 41:
			exportDatabaseNext();
			break;
		case 44:
			exportDatabaseRowNumber();
			break;
		case 59:
			exportMergeField();
			break;
		default:
			return false;
		}
		return true;
	}

	private boolean exportDateField(FieldChar fieldStart) {
		switch (fieldStart.getFieldType()) {
		case 21:
			exportDateElement("text:creation-date");
			break;
		case 22:
			exportDateElement("text:modification-date");
			break;
		case 23:
			exportDateElement("text:print-date");
			break;
		case 31:
			exportDateElement("text:date");
			break;
		case 32:
			exportDateElement("text:time");
			break;
		default:
			return false;
		}
		return true;
	}

	/**
	 * The second argument decides whether text:fixed="false" is written. Title and both creator
	 * fields keep the element's default.
	 */
	private boolean exportDocPropertyField(FieldChar fieldStart) {
		switch (fieldStart.getFieldType()) {
		case 15:
			writeFixedField("text:title", true);
			break;
		case 16:
			writeFixedField("text:subject", false);
			break;
		case 17:
			writeFixedField("text:initial-creator", true);
			break;
		case 18:
			writeFixedField("text:keywords", false);
			break;
		case 19:
			writeFixedField("text:description", false);
			break;
		case 20:
			writeFixedField("text:creator", true);
			break;
		case 24:
			writeFixedField("text:editing-cycles", false);
			break;
		case 25:
			writeFixedField("text:editing-duration", false);
			break;
		case 60:
			writeFixedField("text:author-name", false);
			break;
		case 61:
			writeFixedField("text:author-initials", false);
			break;
		default:
			return false;
		}
		return true;
	}

	/**
	 * Used in text mode, where only styles are written: paragraph properties for shapes, inline
	 * styles for the merge affixes, a date style, a graphic frame style for type 71 and an inline
	 * style for every non-simple type.
	 */
	private void exportFieldResult(FieldChar fieldStart) {
		if (FieldUtils.isShapeField(fieldStart))
			m_paragraphWriter.writeParagraphProperties(fieldStart.getParentParagraph(),
					false, false);

		// Reset here and raised again only by the branches that write a style, so m_inResult
		// reflects whether this field produced one.
		m_inResult = false;

		if (fieldStart.getFieldType() == 59)
			exportMergeAffixes(fieldStart);

		if (isDateType(fieldStart.getFieldType())) {
			m_inResult = true;
			// The argument is the format text that exportDateElement also reads when it picks its
			// data style name.
			m_paragraphWriter.writeDateStyle(FieldUtils.extractIncludeTarget(m_instruction));
		}

		if (fieldStart.getFieldType() == 71)
			exportFrameStart();

		if (!isSimpleType(fieldStart.getFieldType())) {
			m_inResult = true;
			m_paragraphWriter.writeInlineStyle(fieldStart);
		}
	}

	/**
	 * Builds a graphic style from a fresh FrameState set to top alignment. The style is named by
	 * nextFrameName, and exportCheckBox also calls nextFrameName for its draw:style-name.
	 */
	private void exportFrameStart() {
		m_inResult = true;

		FrameState frame = new FrameState();

		frame.verticalPosition = "top";
		frame.count += 1;
		m_sectionWriter.applyFrame(frame);
		m_paragraphWriter.beginSimpleStyle(m_paragraphWriter.nextFrameName(), "graphic");
		m_sectionWriter.writeGraphicProperties(false);
		m_context.getXmlWriter().endElementNamed("style:style");
	}

	/**
	 * Writes one inline style for each non-empty affix, so a merge field with both \b and \f gets
	 * two.
	 */
	private void exportMergeAffixes(FieldChar fieldStart) {
		m_inResult = true;

		if (StringUtil.isNotEmpty(m_suffixText))
			m_paragraphWriter.writeInlineStyle(fieldStart);

		if (StringUtil.isNotEmpty(m_prefixText))
			m_paragraphWriter.writeInlineStyle(fieldStart);
	}

	/**
	 * Lowercases the DOCPROPERTY argument before the lookup, so "Paragraphs" matches the key
	 * "paragraphs". The keys were given in the order paragraphs, characterswithspaces, which gives
	 * indexes 0 and 1. Any other name is written with its original case as a user-defined field.
	 */
	private void exportUserProperty() {
		String propertyName = FieldUtils.extractAttribute(m_instruction, "DOCPROPERTY");

		switch (statisticKeys.getIndex(propertyName.toLowerCase())) {
		case 0:
			exportCountElement("text:paragraph-count");
			break;
		case 1:
			exportCountElement("text:character-count");
			break;
		default:
			exportUserDefined(propertyName);
			break;
		}
	}

	private void exportFileName() {
		m_spanWriter.openSpan();
		// startElement2 leaves the tag open for attributes, and the raw "/>" makes it
		// self-closing.
		m_context.getXmlWriter().startElement2("text:file-name");
		m_context.getXmlWriter().writeAttribute4("text:display",
				FieldUtils.filenameFormat(m_instruction));
		m_context.getXmlWriter().writeRaw("/>");
		m_spanWriter.closeSpan();
	}

	/**
	 * Types in neither list get no warning at all. The two lists differ only in the tail of the
	 * message.
	 */
	private void warnUnsupportedField(FieldChar fieldStart) {
		String fieldName = FieldTypes.getName(fieldStart.getFieldType());

		switch (fieldStart.getFieldType()) {
		case 0:
		case 1:
		case 2:
		case 7:
		case 10:
		case 11:
		case 14:
		case 28:
		case 34:
		case 35:
		case 38:
		case 42:
		case 43:
		case 45:
		case 48:
		case 49:
		case 50:
		case 51:
		case 52:
		case 53:
		case 54:
		case 56:
		case 57:
		case 62:
		case 63:
		case 64:
		case 65:
		case 66:
		case 67:
		case 68:
		case 69:
		case 72:
		case 74:
		case 75:
		case 77:
		case 79:
		case 80:
		case 90:
		case 91:
		case 92:
		case 93:
		case 94:
		case 6301:
		case 6302:
			m_context.warnUnsupported(1,
					MessageFormatter.format("Export of FieldType.{0} is not supported {1}",
							fieldName, "by ODT format."));
			break;
		case 5:
		case 9:
		case 36:
		case 39:
		case 40:
		case 46:
		case 47:
		case 55:
		case 58:
		case 73:
		case 78:
		case 81:
		case 87:
		case 89:
		case 95:
		case 1980:
		case 100500:
			m_context.warnUnsupported(1,
					MessageFormatter.format("Export of FieldType.{0} is not supported {1}",
							fieldName, "to this format by Aspose.Words."));
			break;
		}
	}

	/**
	 * Strips "XE" and double quotes, trims spaces and splits on ':'. One token becomes the string
	 * value; with two, the first is key1. With three or more, the first two are key1 and key2 and
	 * the rest are joined back with ':'. For example, Fruit:Apple:Red:Dark gives key1 Fruit, key2
	 * Apple and string value Red:Dark.
	 */
	private void exportIndexMark() {
		XmlWriter2 writer = m_context.getXmlWriter();

		String[] tokens = MessageFormatter.split(
				MessageFormatter.trim(m_instruction.replace("XE", "").replace("\"", ""), ' '),
				':');

		int nParts = tokens.length;

		writer.startElement("text:alphabetical-index-mark");

		if (nParts > 0) {
			String attrName = (nParts == 1) ? "text:string-value" : "text:key1";
			writer.writeAttribute(attrName, tokens[0]);

			if (nParts > 1) {
				attrName = (nParts == 2) ? "text:string-value" : "text:key2";
				writer.writeAttribute(attrName, tokens[1]);

				if (nParts > 2) {
					String attrValue = tokens[2];

					for (int i = 3; i < nParts; i++) {
						attrValue = MessageFormatter.format("{0}:{1}", attrValue, tokens[i]);
					}
					writer.writeAttribute("text:string-value", attrValue);
				}
			}
		}

		writer.endElementNamed("text:alphabetical-index-mark");
	}

	/**
	 * Type 8 becomes an alphabetical index and type 13 a table of contents.
	 */
	private void exportTocOrIndex(FieldChar fieldStart) throws Exception {
		XmlWriter2 writer = m_context.getXmlWriter();
		Paragraph p = fieldStart.getParentParagraph();

		String tag = m_context.paragraphTag(p);

		m_context.setTocCounter(0);

		String elementName = "text:table-of-content";

		if (fieldStart.getFieldType() == 8)
			elementName = "text:alphabetical-index";

		// When the field is not the paragraph's first child, the paragraph element is already open
		// and is closed first, so the index element is not written inside it. The paragraph start
		// is written again inside text:index-body, and closeIndexBody reverses these steps.
		if (!fieldStart.isFirstChild())
			writer.endElementNamed(tag);

		writer.startElement(elementName);
		exportIndexSource(fieldStart, elementName);
		writer.startElement("text:index-body");
		m_context.writeParagraphStart(p, tag);
	}

	/**
	 * Reads the "o" switch, such as "1-3". With quotes trimmed it splits into 1 and 3, so the
	 * outline level is 3 and three entry templates are written. Without a dash the level stays at
	 * 9.
	 */
	private void exportIndexSource(FieldChar fieldStart, String elementName) {
		XmlWriter2 writer = m_context.getXmlWriter();

		String sourceElementName = MessageFormatter.format("{0}-source", elementName);
		String entryTemplate = MessageFormatter.format("{0}-entry-template", elementName);

		String field = FieldUtils.extractAttribute(m_instruction, "o");
		field = MessageFormatter.trim(field, '"');

		String[] levels = MessageFormatter.split(field, '-');

		int nLevels = 9;
		// Style identifiers of the first entry level
		int baseStyleId = (fieldStart.getFieldType() == 13) ? 19 : 10;

		writer.startElement(sourceElementName);

		if (levels.length > 1) {
			writer.writeAttribute("text:outline-level", levels[1]);

			// The attribute above is copied from the text unparsed, while this parsed value drives
			// the loop count.
			nLevels = NumberParser.parseInt(levels[1]);
		} else
			writer.writeIntAttribute("text:outline-level", 9);

		writer.writeEmptyElement("text:index-title-template");

		for (int i = 0; i < nLevels; i++)
			exportIndexEntry(entryTemplate, i, baseStyleId);

		writer.endElementNamed(sourceElementName);
	}

	/**
	 * Entry level i uses style identifier baseStyleId + i. For a table of contents, level 0 asks
	 * for identifier 19 and level 2 for 21. Each template lists chapter, text, a right tab stop
	 * with a dot leader, and the page number.
	 */
	private void exportIndexEntry(String templateName, int outlineLevel, int baseStyleId) {
		XmlWriter2 writer = m_context.getXmlWriter();

		writer.startElement(templateName);
		writer.writeIntAttribute("text:outline-level", outlineLevel + 1);
		writer.writeAttribute("text:style-name",
				ValueParser.getStyleName(m_context.getDocument().getStyles().getByStyleIdentifier(outlineLevel + baseStyleId)));
		writer.writeEmptyElement("text:index-entry-chapter");
		writer.writeEmptyElement("text:index-entry-text");

		writer.startElement("text:index-entry-tab-stop");
		writer.writeAttribute("style:type", "right");
		writer.writeAttribute("style:leader-char", ".");
		writer.endElementNamed("text:index-entry-tab-stop");

		writer.writeEmptyElement("text:index-entry-page-number");
		writer.endElementNamed(templateName);
	}

	/**
	 * Run from finishField for types 8 and 13. The bare endElement closes the index element opened
	 * in exportTocOrIndex, after text:index-body has been closed.
	 */
	private void closeIndexBody(FieldChar fieldStart) throws Exception {
		XmlWriter2 writer = m_context.getXmlWriter();
		Paragraph p = fieldStart.getParentParagraph();

		String tagName = m_context.paragraphTag(p);

		if (!fieldStart.isFirstChild())
			writer.endElementNamed(tagName);

		writer.endElementNamed("text:index-body");
		writer.endElement();
		m_context.writeParagraphStart(p, tagName);
	}

	/**
	 * A reference placed right after the end of a type 6 field that set the same name is
	 * suppressed. m_refSkipped then tells exportBookmarkRefEnd and the separator not to write
	 * anything for it.
	 */
	private void exportReference(FieldChar fieldStart) {
		String refBookmarkName = getRefBookmarkName();

		FieldEnd fieldEnd = CollectionUtil.asType(fieldStart.getPreviousSibling(), FieldEnd.class);

		if (fieldEnd != null && fieldEnd.getFieldType() == 6
				&& MessageFormatter.areEqual(refBookmarkName, m_lastVariableName)) {
			m_refSkipped = true;
			return;
		}

		m_refSkipped = false;

		XmlWriter2 writer = m_context.getXmlWriter();

		writer.startElement2("text:bookmark-ref");

		// Type 37 uses the page format, an instruction containing " \p" uses the direction format,
		// and anything else uses the text format.
		if (fieldStart.getFieldType() == 37)
			writer.writeAttribute4("text:reference-format", "page");

		else if (m_instruction.indexOf(" \\p") != -1)
			writer.writeAttribute4("text:reference-format", "direction");
		else
			writer.writeAttribute4("text:reference-format", "text");

		// The element is left open so the separator can write the result inside it.
		// exportBookmarkRefEnd closes it.
		writer.writeOpenTagWithAttribute("text:ref-name", refBookmarkName);
	}

	/**
	 * The only caller passes the separator's own type, so the loop stops at the first FieldEnd
	 * sibling in scope. It gathers the text of every node on the way, nested ones included.
	 */
	private void writeFieldCodeText(FieldChar fieldStartOrSep, int fieldType) {
		Node current = fieldStartOrSep.getNextSibling();

		String instruction = "";

		while (current != null && !(current instanceof FieldEnd && fieldType == fieldStartOrSep.getFieldType())) {
			instruction = MessageFormatter.format("{0}{1}", instruction, current.getText());

			current = current.getNextSiblingInScope();
		}

		m_context.getXmlWriter().writeText(instruction);
	}

	private void readFieldCode(FieldChar fieldStart) {
		m_prefixText = "";
		m_suffixText = "";
		m_instruction = "";

		collectInstruction(fieldStart);

		// Only merge fields carry affixes. For MERGEFIELD City \b "In " the prefix becomes In
		// (with its trailing space) and the suffix stays empty.
		if (fieldStart.getFieldType() == 59) {
			m_prefixText = FieldUtils.extractAttribute(m_instruction, "\\b");
			m_prefixText = MessageFormatter.trim(m_prefixText, '"');

			m_suffixText = FieldUtils.extractAttribute(m_instruction, "\\f");
			m_suffixText = MessageFormatter.trim(m_suffixText, '"');
		}
	}

	/**
	 * Node type 22 is a field start and 24 a field end, so depth rises and falls across nested
	 * fields. Only text at depth 0 counts, which leaves out the code and result of nested fields.
	 */
	private void collectInstruction(FieldChar start) {
		int depth = 0;

		Node node = start.getNextSibling();

		while (hasMoreCodeNodes(node, depth)) {
			switch (node.getNodeType()) {
			case 22:
				depth++;
				break;
			case 24:
				depth--;
				break;
			default:
				if (isCodeText(depth, node))
					m_instruction = MessageFormatter.concat(m_instruction, node.getText());

				break;
			}

			node = node.getNextSibling();
		}
	}

	/**
	 * At depth 0 the walk ends at the first type 23 or type 24 node. Inside a nested field those
	 * nodes pass through, so the nested end can lower the depth.
	 */
	private static boolean hasMoreCodeNodes(Node node, int depth) {
		return node != null && (node.getNodeType() != 23
				&& node.getNodeType() != 24 || depth != 0);
	}

	/**
	 * Runs that are blank after trimming are dropped, but kept runs are appended with their spaces
	 * intact, so "MERGEFIELD " followed by "Name" still yields a separated instruction.
	 */
	private static boolean isCodeText(int depth, Node node) {
		return depth == 0 && node.getNodeType() != 23
				&& StringUtil.isNotEmpty(MessageFormatter.trim(node.getText(), ' '));
	}

	private void exportTemplateName() {
		// The name is passed where writeFixedField expects an element name, so the display
		// attribute is written as part of the start tag.
		String format = m_instruction.indexOf("\\p") != -1 ? "full" : "name-and-extension";

		String attributes = MessageFormatter.format("text:template-name text:display=\"{0}\"", format);
		writeFixedField(attributes, true);
	}

	private void exportMergeField() {
		String mergeName = FieldUtils.extractAttribute(m_instruction, "MERGEFIELD");
		mergeName = MessageFormatter.trim(mergeName, '"');
		mergeName = MessageFormatter.trim(mergeName, ' ');

		XmlWriter2 writer = m_context.getXmlWriter();

		// The prefix is written as an ordinary run while the in-list-item flag is turned off for
		// that moment. The flag is turned on again afterwards. The suffix is written in
		// finishField after the span closes.
		if (StringUtil.isNotEmpty(m_prefixText)) {
			m_context.setInListItem(false);
			m_spanWriter.writeRun(new Run(m_context.getDocument(), m_prefixText));

			m_context.setInListItem(true);
		}

		m_spanWriter.openSpan();
		writer.startElement2("text:database-display");
		writer.writeAttribute4("text:column-name", mergeName);
		writeDatabaseAttributes();
		// The visible text is the column name in guillemets, for example «City».
		m_context.getXmlWriter().writeText(MessageFormatter.format("\u00ab{0}\u00bb", mergeName));
		writer.endElement("text:database-display");
		m_spanWriter.closeSpan();
	}

	private void exportDatabaseNext() {
		XmlWriter2 writer = m_context.getXmlWriter();
		writer.startElement2("text:database-next");
		writeDatabaseAttributes();
		writer.endElement("text:database-next");
	}

	private void exportDatabaseRowNumber() {
		XmlWriter2 writer = m_context.getXmlWriter();
		writer.startElement2("text:database-row-number");
		writeDatabaseAttributes();
		writer.endElement("text:database-row-number");
	}

	/**
	 * The database name is written only when neither an image nor a frame is open.
	 * writeOpenTagWithAttribute on table-type finishes the start tag, so each caller must write
	 * content or the end tag next.
	 */
	private void writeDatabaseAttributes() {
		XmlWriter2 writer = m_context.getXmlWriter();

		if (!m_context.isImageStarted() && !m_context.isInFrame())
			writer.writeAttribute4("text:database-name", "");

		writer.writeAttribute4("text:table-name", "");
		writer.writeOpenTagWithAttribute("text:table-type", "table");
	}

	/**
	 * Mirrors visitFieldStart: 1 for nested ends and 0 otherwise. The skip tests and export
	 * conditions match those of the start, so what was opened there is closed here.
	 */
	final int visitFieldEnd(FieldEnd fieldEnd) throws Exception {
		XmlWriter2 writer = m_context.getXmlWriter();

		// Turns the in-list-item flag off unless the depth is above 1 while in a result outside a
		// comment.
		if (isOuterField())
			m_context.setInListItem(false);

		// Hyperlink starts are never counted, so for type 88 any depth above zero means an
		// enclosing field is open. Nested ends lower the depth only if counted, and return 1.
		if (isNestedEnd(fieldEnd)) {
			if (isPlainField(fieldEnd))
				m_context.setListItemCount(m_context.getListItemCount() - 1);
			return 1;
		}

		int fieldType = fieldEnd.getFieldType();

		// Cleared before the skip test, so a skipped end still leaves text box mode.
		if (fieldType == 6)
			m_context.setInTextBox(false);

		if (shouldSkipEnd(fieldEnd)) {
			m_context.updateLastNode(fieldEnd, null);
			return 0;
		}

		if (fieldEnd.getParentParagraph().isAlwaysExported() || !m_context.isBodyMode()) {
			if (!m_context.isTextMode() && m_context.getExportMode() != 5) {
				m_bookmarkWriter.startChangeRegion(fieldEnd);

				finishField(fieldEnd, writer);

				m_bookmarkWriter.endChangeRegion(fieldEnd);
			} else
				closeFieldResult(fieldEnd);
		}

		m_context.updateLastNode(fieldEnd, null);

		if (fieldType == 59)
			m_context.setInComment(false);

		// The same test as isPlainField. It undoes the increment made by the outer start.
		if (fieldType != 88 && !FieldUtils.isShapeField(fieldEnd))
			m_context.setListItemCount(m_context.getListItemCount() - 1);

		// Type 37 turns group shape mode on at its separator and off here.
		if (fieldType == 37)
			m_context.setInGroupShape(false);

		if (FieldUtils.isShapeField(fieldEnd))
			m_context.setInShape(false);

		return 0;
	}

	private void closeFieldResult(FieldEnd fieldEnd) {
		if (FieldUtils.isShapeField(fieldEnd))
			m_paragraphWriter.writeParagraphProperties(fieldEnd.getParentParagraph(),
					false, false);
	}

	/**
	 * Closes in order whatever the start left open. The link check repeats exportHyperlink's test,
	 * so text:a is closed only when it was opened. The suffix run is written after the span
	 * closes, outside the field element.
	 */
	private void finishField(FieldEnd fieldEnd, XmlWriter2 writer) throws Exception {
		if (fieldEnd.getFieldType() == 88) {
			String hyperlink = FieldUtils.resolveLinkPath(m_instruction,
					m_context.getDocument().getBaseUri(), false);

			if (hyperlink != null)
				writer.endElement("text:a");
		}

		if (fieldEnd.getFieldType() == 37
				|| fieldEnd.getFieldType() == 3)
			exportBookmarkRefEnd();

		if (fieldEnd.getFieldType() == 12)
			writer.endElement("text:sequence");

		if (fieldEnd.getFieldType() == 6)
			m_context.setInTextBox(false);

		if (fieldEnd.getFieldType() == 13 || fieldEnd.getFieldType() == 8)
			closeIndexBody(fieldEnd);

		if (shouldWriteResult(fieldEnd))
			m_spanWriter.closeSpan();

		if (StringUtil.isNotEmpty(m_suffixText))
			m_spanWriter.writeRun(new Run(m_context.getDocument(), m_suffixText));
	}

	/**
	 * Writable types are the simple ones plus those whose exporter opens and closes its own span.
	 * This closes the spans left open by exportHyperlink, exportSequence and the default branch of
	 * dispatchField. A type 88 field whose link did not resolve opened no span, so none is closed.
	 */
	private boolean shouldWriteResult(FieldEnd fieldEnd) {
		String hyperlink = FieldUtils.resolveLinkPath(m_instruction,
				m_context.getDocument().getBaseUri(), false);
		return !isWritableType(fieldEnd.getFieldType()) && (hyperlink != null
				|| fieldEnd.getFieldType() != 88);
	}

	/**
	 * A skipped reference opened no element, so there is nothing to end. Otherwise the element is
	 * closed and the flag reset for the next reference.
	 */
	private void exportBookmarkRefEnd() {
		if (isRefSkippable())
			return;

		m_context.getXmlWriter().endElement("text:bookmark-ref");

		m_refSkipped = false;
	}

	private boolean isRefSkippable() {
		return MessageFormatter.areEqual(getRefBookmarkName(), m_lastVariableName) && m_refSkipped;
	}

	private boolean isOuterField() {
		if (m_context.getListItemCount() > 1 && m_inResult && !m_context.isInComment())
			return false;

		return true;
	}

	private boolean isNestedEnd(FieldEnd fieldEnd) {
		return !FieldUtils.isShapeField(fieldEnd)
				&& (m_context.getListItemCount() > 1 || (fieldEnd.getFieldType() == 88
						&& m_context.getListItemCount() > 0));
	}

	/**
	 * Ends with no matching start earlier in the same paragraph are dropped unless they belong to
	 * a shape. This mirrors the m_hasFieldEnd test at the start.
	 */
	private boolean shouldSkipEnd(FieldEnd fieldEnd) {
		return m_context.getExportMode() == 6
				|| (!hasStartBefore(fieldEnd) && !FieldUtils.isShapeField(fieldEnd))
				|| fieldEnd.getParentNode() instanceof SmartTag;
	}

	/**
	 * Returns 1 only at depth 2 outside a shape, which is a separator one level inside an outer
	 * field.
	 */
	final int visitFieldSeparator(FieldSeparator fieldSeparator) {
		if (m_context.getListItemCount() > 1 && !m_context.isInShape()
				&& m_context.getListItemCount() == 2)
			return 1;

		if (m_context.getExportMode() == 6
				|| (!fieldSeparator.getParentParagraph().isAlwaysExported() && m_context.isBodyMode()))
			return 0;

		if (fieldSeparator.getFieldType() == 37)
			m_context.setInGroupShape(true);

		// The flag stays on after the separator only for the types isDeferredType lists, and only
		// when the field ended in its own paragraph.
		m_context.setInListItem(isDeferredType(fieldSeparator.getFieldType()));

		// For reference types this writes the result inside text:bookmark-ref, and for type 12
		// inside text:sequence, both of which are still open.
		if (shouldWriteSeparatorResult(fieldSeparator))
			writeFieldCodeText(fieldSeparator, fieldSeparator.getFieldType());

		m_context.updateLastNode(fieldSeparator, null);

		if (fieldSeparator.getParentParagraph().isAlwaysExported() || !m_context.isBodyMode())
			if (!m_context.isTextMode()
					&& m_context.getExportMode() != 5)
				m_bookmarkWriter.endChangeRegion(fieldSeparator);

		return 0;
	}

	/**
	 * Suppressed references, text mode, export mode 5 and shapes never copy the result text.
	 */
	private boolean shouldWriteSeparatorResult(FieldSeparator fieldSeparator) {
		return ((hasSeparatorResult(fieldSeparator.getFieldType()) && !isRefSkippable())
				|| fieldSeparator.getFieldType() == 12)
				&& (!m_context.isTextMode()
						&& m_context.getExportMode() != 5
						&& !m_context.isInShape());
	}

	/**
	 * Returns false for every type when the last start seen had no end in its paragraph. Type 37
	 * counts only outside a shape.
	 */
	private boolean isDeferredType(int fieldType) {
		return m_hasFieldEnd && (fieldType == 27 || fieldType == 24 || fieldType == 25
				|| fieldType == 16 || fieldType == 18 || fieldType == 19 || fieldType == 30
				|| fieldType == 44 || fieldType == 41 || fieldType == 77 || fieldType == 29
				|| fieldType == 60 || fieldType == 61 || fieldType == 15 || fieldType == 17
				|| fieldType == 23 || fieldType == 31 || fieldType == 32 || fieldType == 22
				|| fieldType == 20 || fieldType == 21 || fieldType == 7 || fieldType == 45
				|| fieldType == 70 || fieldType == 83 || fieldType == 71 || fieldType == 6
				|| fieldType == 3
				|| fieldType == 37 && !m_context.isInShape()
				|| fieldType == 85 || fieldType == 26 || fieldType == 33
				|| fieldType == 59 || fieldType == 12);
	}

	private static boolean hasSeparatorResult(int fieldType) {
		return fieldType == 3 || fieldType == 37;
	}

	/**
	 * Scans forward through the paragraph's children, counting nested starts in depth. A nested
	 * end lowers depth only after the match test. For start S, nested start N, nested end E and
	 * outer end F, depth goes 1 at N, stays 1 at E (then drops to 0), and F matches at 0. A match
	 * also needs the same field type.
	 */
	private static boolean hasEndInSameParagraph(FieldChar fieldStart) {
		Paragraph p = fieldStart.getParentParagraph();

		int startIndex = p.getChildNodes().indexOf(fieldStart);

		int depth = 0;
		for (int i = startIndex + 1; i < p.getChildNodes().getCount(); i++) {
			Node current = p.getChildNodes().get(i);

			if (current.getNodeType() == 22)
				depth++;

			if (current.getNodeType() == 22 && current.hasAncestor(fieldStart))
				return false;

			if (isMatchingEnd(fieldStart, current, depth))
				return true;

			if (current.getNodeType() == 24)
				depth--;
		}
		return false;
	}

	private static boolean isMatchingEnd(FieldChar fieldStart, Node current, int depth) {
		return (current.getNodeType() == 24
				&& ((FieldEnd) current).getFieldType() == fieldStart.getFieldType() && depth == 0);
	}

	/**
	 * Mirrors hasEndInSameParagraph, walking backward with the roles of start and end swapped.
	 */
	private static boolean hasStartBefore(FieldChar fieldEnd) {
		Paragraph p = fieldEnd.getParentParagraph();

		int endIndex = p.getChildNodes().indexOf(fieldEnd);

		int depth = 0;
		for (int i = endIndex - 1; i >= 0; i--) {
			Node current = p.getChildNodes().get(i);

			if (current.getNodeType() == 24)
				depth++;

			if (current.getNodeType() == 24 && current.hasAncestor(fieldEnd))
				return false;

			if (isMatchingStart(fieldEnd, current, depth))
				return true;

			if (current.getNodeType() == 22)
				depth--;
		}
		return false;
	}

	private static boolean isMatchingStart(FieldChar fieldEnd, Node current, int depth) {
		return (current.getNodeType() == 22
				&& ((FieldStart) current).getFieldType() == fieldEnd.getFieldType() && depth == 0);
	}

	/**
	 * Remembers the variable name so that a reference right after this field to the same name is
	 * suppressed by exportReference.
	 */
	private void exportVariableSet() {
		XmlWriter2 writer = m_context.getXmlWriter();

		String varName = FieldUtils.extractSetVariable(m_instruction);

		m_spanWriter.openSpan();
		writer.startElement2("text:variable-set");
		writer.writeAttribute4("text:name", varName);
		writer.writeOpenTagWithAttribute("office:value-type", "string");
		writer.writeText(FieldUtils.extractQuotedValue(m_instruction, varName));
		writer.endElement("text:variable-set");
		m_spanWriter.closeSpan();

		m_lastVariableName = varName;
	}

	private void exportTextInput(FormField formField) throws Exception {
		if (formField == null)
			return;

		XmlWriter2 writer = m_context.getXmlWriter();
		m_spanWriter.openSpan();
		writer.startElement2("text:text-input");
		writer.writeOpenTagWithAttribute("text:description", formField.getFormFieldInfo().getName());

		String defaultText = formField.getResult();
		// The field result is split into alternating whitespace and text runs so that spaces can
		// be written as text:s elements. ODF collapses runs of white space in plain text.
		ArrayList<String> runs = splitTextRuns(defaultText);

		for (int runIndex = 0; runIndex < runs.size(); runIndex++) {
			String runText = runs.get(runIndex);
			if (StringUtil.isBlank(runText))
				writeSpaces(runText.length(), runIndex == 0, runIndex == runs.size() - 1);
			else
				writer.writeText(runText);
		}

		writer.endElement("text:text-input");
		m_spanWriter.closeSpan();
	}

	/**
	 * For "  ab c" the runs are "  ", "ab", " " and "c". Empty text gives an empty list, and a new
	 * run starts at each change between whitespace and non-whitespace.
	 */
	private static ArrayList<String> splitTextRuns(String text) {
		ArrayList<String> runs = new ArrayList<String>();
		if (text.length() == 0)
			return runs;

		StringBuilder currentRun = new StringBuilder();
		currentRun.append(text.charAt(0));
		for (int i = 1; i < text.length(); ++i) {
			char c = text.charAt(i);
			char pc = text.charAt(i - 1);
			if (CharUtils.isWhitespace(c) != CharUtils.isWhitespace(pc)) {
				CollectionUtil.add(runs, currentRun.toString());
				currentRun.setLength(0);
			}
			currentRun.append(c);
		}

		if (currentRun.length() > 0)
			CollectionUtil.add(runs, currentRun.toString());

		return runs;
	}

	/**
	 * A single space at either edge becomes <text:s/>, and inside the text a single space is
	 * written as is. Longer runs at the start become one text:s with the full count. Elsewhere a
	 * literal space is followed by text:s with count − 1, so three spaces give " " plus text:s
	 * c=2.
	 */
	private void writeSpaces(int count, boolean isFirstRun, boolean isLastRun) {
		if (count <= 0)
			return;

		XmlWriter2 xmlWriter = m_context.getXmlWriter();

		if (count == 1) {
			if (isFirstRun || isLastRun)
				xmlWriter.writeEmptyElement("text:s");
			else
				xmlWriter.writeText(" ");
		} else if (isFirstRun)
			xmlWriter.writeElementWithAttribute("text:s", "text:c", count);
		else {
			xmlWriter.writeText(" ");
			xmlWriter.writeElementWithAttribute("text:s", "text:c", count - 1);
		}
	}

	/**
	 * The first argument may carry attributes after the element name, as exportTemplateName does.
	 * The fixed text is written before the raw "/>" that self-closes the element.
	 */
	private void writeFixedField(String attributes, boolean defaultFixed) {
		String fixedAttr = defaultFixed ? "" : " text:fixed=\"false\"";

		m_spanWriter.openSpan();
		m_context.getXmlWriter().startElement2(attributes);
		m_context.getXmlWriter().writeText(fixedAttr);
		m_context.getXmlWriter().writeRaw("/>");
		m_spanWriter.closeSpan();
	}

	// Not written when the strict ODF 1.1 schema is requested
	private void exportDropDown(FormField formField) {
		if (formField == null || m_context.getSaveOptions().isStrictSchema11())
			return;

		XmlWriter2 writer = m_context.getXmlWriter();

		m_spanWriter.openSpan();
		writer.writeRaw("<text:drop-down>");

		// Each item becomes a label whose value is the item text, followed by the currently
		// selected text.
		for (String name : formField.getDropDownItems()) {
			writer.startElement2("text:label");
			writer.writeOpenTagWithAttribute("text:value", name);
			writer.endElement("text:label");
		}
		writer.writeText(formField.getDropDownText());

		writer.endElement("text:drop-down");
		m_spanWriter.closeSpan();
	}

	/**
	 * shouldSkipStart drops type 71 starts that have no form field, so the lookup here finds one
	 * whenever this method runs.
	 */
	private void exportCheckBox(FieldChar fieldStart) {
		FormField formField = findFormField(fieldStart);

		XmlWriter2 writer = m_context.getXmlWriter();
		String size;

		// The box uses the form field's size when it is set to exact size, and 9.0 otherwise, each
		// passed through formatDistance.
		if (formField.isCheckBoxExactSize())
			size = m_context.formatDistance(formField.getCheckBoxSize());
		else
			size = m_context.formatDistance(9.0);

		m_spanWriter.openSpan();

		writer.startElement2("draw:control");
		writer.writeAttribute4("draw:style-name", m_paragraphWriter.nextFrameName());
		writer.writeAttribute4("svg:width", size);
		writer.writeAttribute4("svg:height", size);
		writer.writeAttribute4("text:anchor-type", "as-char");
		// The control name comes from the span depth, which is raised afterwards so the next
		// checkbox gets the next number.
		writer.writeOpenTagWithAttribute("draw:control", MessageFormatter.format("control{0}",
				m_context.getSpanDepth()));
		writer.endElement("draw:control");

		m_spanWriter.closeSpan();
		m_context.setSpanDepth(m_context.getSpanDepth() + 1);
	}

	private void exportDateElement(String dateElement) {
		XmlWriter2 writer = m_context.getXmlWriter();
		m_spanWriter.openSpan();

		writer.startElement2(dateElement);

		// Locked fields keep their shown value. The result is parsed with the invariant calendar;
		// if parsing fails the default value is used, and the date is written with
		// text:fixed="true".
		if (m_field.isLocked()) {
			Ref<DateTimeValue> dateTimeRef = new Ref<DateTimeValue>(null);
			boolean parsed = DateTimeValue.tryParse(m_field.getResult(),
					CalendarFactory.getInvariant(), 24, dateTimeRef);
			DateTimeValue dateTime = dateTimeRef.get();

			if (!parsed)
				dateTime = DateTimeValue.DEFAULT;

			String dateValue = dateTime.format(this.dateFormatPattern(),
					CalendarFactory.getInvariant());

			writer.writeAttribute4("text:date-value", dateValue);
			writer.writeAttribute4("text:fixed", "true");
		}

		// When format text is present the element points to a named date style, matching the style
		// written in text mode. Otherwise the start tag is just closed.
		if (StringUtil.isNotEmpty(FieldUtils.extractIncludeTarget(m_instruction)))
			writer.writeOpenTagWithAttribute("style:data-style-name", m_paragraphWriter.nextDateName());
		else
			writer.writeRaw(">");

		writer.writeText(m_field.getResult());
		writer.endElement(dateElement);

		m_spanWriter.closeSpan();
	}

	/**
	 * Picks the day-first pattern when D comes before M in the format text. For dd.MM.yyyy, D is
	 * at 0 and M at 3, so yyyy-dd-MM is used.
	 */
	private String dateFormatPattern() {
		String format = FieldUtils.extractIncludeTarget(m_instruction);
		if (StringUtil.indexOf(format, "D") < StringUtil.indexOf(format, "M"))
			return "yyyy-dd-MMTHH:mm:ss";

		return "yyyy-MM-ddTHH:mm:ss";
	}

	private void exportHyperlink() {
		XmlWriter2 writer = m_context.getXmlWriter();
		String url = FieldUtils.resolveLinkPath(m_instruction,
				m_context.getDocument().getBaseUri(), false);

		// A link that does not resolve writes nothing here, and finishField and shouldWriteResult
		// make the same check.
		if (url == null)
			return;

		// Inside a shape no span is opened, and type 88 is a simple type there, so no span is
		// closed at the end either.
		if (!m_context.isInShape())
			m_spanWriter.openSpan();

		writer.startElement2("text:a");
		writer.writeAttribute4("xlink:type", "simple");

		// The "\t" switch, with quotes and spaces trimmed, becomes the target frame name when it
		// is non-empty.
		String frameName = FieldUtils.extractAttribute(m_instruction, "\\t");
		frameName = MessageFormatter.trim(frameName, '"');
		frameName = MessageFormatter.trim(frameName, ' ');

		if (StringUtil.isNotEmpty(frameName))
			writer.writeAttribute4("office:target-frame-name", frameName);

		// The text:a element stays open around the field result until finishField closes it.
		writer.writeOpenTagWithAttribute("xlink:href", url);
	}

	/**
	 * Leaves text:sequence and its span open. The separator writes the result text inside it, and
	 * finishField closes both. The formula adds one to the named sequence, so SEQ Figure gives
	 * ooow:Figure+1.
	 */
	private void exportSequence() {
		XmlWriter2 writer = m_context.getXmlWriter();
		String sequenceName = FieldUtils.extractAttribute(m_instruction, "SEQ");

		m_spanWriter.openSpan();

		writer.startElement2("text:sequence");

		if (sequenceName != null) {
			writer.writeAttribute4("text:name", sequenceName);
			writer.writeAttribute4("text:formula",
					MessageFormatter.format("ooow:{0}+1", sequenceName));
		}

		writer.writeOpenTagWithAttribute("style:num-format",
				FieldUtils.extractNumberFormat(m_instruction));
	}

	private void exportPageNumber() {
		XmlWriter2 writer = m_context.getXmlWriter();
		m_spanWriter.openSpan();

		writer.startElement2("text:page-number");
		writer.writeAttribute4("style:num-format",
				FieldUtils.extractNumberFormat(m_instruction));
		writer.writeOpenTagWithAttribute("text:select-page", "current");
		writer.endElement("text:page-number");

		m_spanWriter.closeSpan();
	}

	private void exportCountElement(String countElement) {
		XmlWriter2 writer = m_context.getXmlWriter();
		m_spanWriter.openSpan();

		writer.startElement2(countElement);
		writer.writeOpenTagWithAttribute("style:num-format",
				FieldUtils.extractNumberFormat(m_instruction));

		writer.endElement(countElement);

		m_spanWriter.closeSpan();
	}

	private void exportUserDefined(String name) {
		XmlWriter2 writer = m_context.getXmlWriter();
		m_spanWriter.openSpan();

		writer.startElement2("text:user-defined");
		writer.writeOpenTagWithAttribute("text:name", name);
		writer.endElement("text:user-defined");

		m_spanWriter.closeSpan();
	}

	/**
	 * Walks forward from the start and returns the first type 25 node, cast to a form field. It
	 * returns null at a field end or when the siblings run out.
	 */
	private static FormField findFormField(FieldChar fieldStart) {
		Node current = fieldStart.getNextSibling();
		while (current != null && current.getNodeType() != 25) {
			if (current.getNodeType() == 24) {
				current = null;
				break;
			}

			current = current.getNextSibling();
		}

		return (FormField) current;
	}

	private String getRefBookmarkName() {
		String refName = FieldUtils.extractAttribute(m_instruction, "REF");
		refName = MessageFormatter.trim(refName, '"');
		return MessageFormatter.trim(refName, ' ');
	}

	/**
	 * Warns for every advance field and writes its argument as plain text only when the argument
	 * is simple.
	 */
	private void exportFieldAdvance() {
		m_context.warnUnsupported(1, "Export of FieldType.FieldAdvance is not supported by ODT format.");

		if (!isSimpleAdvance())
			return;

		m_spanWriter.openSpan();
		m_context.getXmlWriter().writeText(getAdvanceArgument());
		m_spanWriter.closeSpan();
	}

	/**
	 * Simple types open no span of their own. Types 88 and 83 count as simple only inside a shape
	 * and under the strict 1.1 schema, where their exporters write no span. Type 84 counts only
	 * when its argument is not simple.
	 */
	private boolean isSimpleType(int fieldType) {
		return (fieldType == 88 && m_context.isInShape())
				|| (fieldType == 83 && m_context.getSaveOptions().isStrictSchema11())
				|| fieldType == 91 || fieldType == 1 || fieldType == 0 || fieldType == 39
				|| fieldType == 94 || fieldType == 47 || fieldType == 50 || fieldType == 68
				|| fieldType == 8 || fieldType == 14 || fieldType == 56 || fieldType == 90
				|| fieldType == 51 || fieldType == 44 || fieldType == 75 || fieldType == 41
				|| fieldType == 42 || fieldType == 72 || fieldType == 28 || fieldType == 48
				|| fieldType == 35 || fieldType == 2 || fieldType == 11 || fieldType == 43
				|| fieldType == 10 || fieldType == 57 || fieldType == 73 || fieldType == 74
				|| fieldType == 13 || fieldType == 62 || fieldType == 61 || fieldType == 63
				|| fieldType == 6301 || fieldType == 6302 || fieldType == 92 || fieldType == 80
				|| fieldType == 64 || fieldType == 69 || fieldType == 54 || fieldType == 53
				|| fieldType == 52 || fieldType == 79 || fieldType == 89 || fieldType == 38
				|| fieldType == 34 || fieldType == 93 || fieldType == 77 || fieldType == 7
				|| fieldType == 45 || fieldType == 3 || fieldType == 37 || fieldType == 65
				|| fieldType == 66 || fieldType == 4
				|| (fieldType == 84 && !isSimpleAdvance())
				|| fieldType == 9;
	}

	/**
	 * For ADVANCE 12 the argument is 12, which is simple. For ADVANCE \d 12 the backslash makes it
	 * not simple.
	 */
	private boolean isSimpleAdvance() {
		String advanceArg = getAdvanceArgument();
		return StringUtil.isNotEmpty(advanceArg) && advanceArg.indexOf('\\') == -1;
	}

	/**
	 * The search is case-insensitive, and seven characters are skipped, the length of "advance",
	 * before the rest is trimmed.
	 */
	private String getAdvanceArgument() {
		String instruction = m_instruction
				.substring(m_instruction.toLowerCase().indexOf("advance") + 7);

		return MessageFormatter.trim(instruction, ' ');
	}

	private static boolean isDateType(int fieldType) {
		return fieldType == 22 || fieldType == 21
				|| fieldType == 23 || fieldType == 31
				|| fieldType == 32;
	}

	/**
	 * A start is skipped in export mode 6, when its end lies outside the paragraph (shapes
	 * excepted), inside a smart tag, or when a type 71 field has no form field to export.
	 */
	private boolean shouldSkipStart(FieldChar fieldStart) {
		return m_context.getExportMode() == 6
				|| (!m_hasFieldEnd && !FieldUtils.isShapeField(fieldStart))
				|| fieldStart.getParentNode() instanceof SmartTag
				|| (fieldStart.getFieldType() == 71
						&& findFormField(fieldStart) == null);
	}

	/**
	 * Simple types plus every type whose exporter closes its own span or writes nothing that needs
	 * closing at the end.
	 */
	private boolean isWritableType(int fieldType) {
		return isSimpleType(fieldType) || fieldType == 84
				|| fieldType == 59 || fieldType == 27
				|| fieldType == 24 || fieldType == 25
				|| fieldType == 18 || fieldType == 16
				|| fieldType == 19 || fieldType == 30
				|| fieldType == 70 || fieldType == 83
				|| fieldType == 71 || fieldType == 6
				|| fieldType == 29 || fieldType == 61
				|| fieldType == 60 || fieldType == 15
				|| fieldType == 17 || fieldType == 20
				|| fieldType == 23 || fieldType == 31
				|| fieldType == 32 || fieldType == 22
				|| fieldType == 21 || fieldType == 85
				|| fieldType == 33 || fieldType == 26;
	}

	/**
	 * The order of these keys gives the indexes that exportUserProperty switches on.
	 */
	private static final StatisticKeys statisticKeys = new StatisticKeys("paragraphs",
			"characterswithspaces");
	/**
	 * True while a reference field is being suppressed. The separator and exportBookmarkRefEnd
	 * read it, and the next reference that is not suppressed resets it.
	 */
	private boolean m_refSkipped;
	private ExportContext m_context;
	/**
	 * Whether the current field is treated as having a result. isOuterField reads it when the
	 * field ends.
	 */
	private boolean m_inResult;
	/**
	 * Whether the last outer start found its end in the same paragraph. It is set per start and
	 * read by shouldSkipStart and isDeferredType.
	 */
	private boolean m_hasFieldEnd;
	private InlineWriter m_spanWriter;
	private StyleTracker m_paragraphWriter;
	private GraphicStyleWriter m_sectionWriter;
	private TrackedChangesWriter m_bookmarkWriter;
	/**
	 * The field of the last start visited. exportDateElement reads its lock state and result.
	 */
	private Field m_field;
	/**
	 * The field code of the current outer field, rebuilt by readFieldCode at each exported start.
	 * Ends and separators read it, so a nested field's code never replaces it.
	 */
	private String m_instruction;
	/**
	 * The \b and \f texts of a merge field, cleared at every exported start.
	 */
	private String m_prefixText;
	private String m_suffixText;
	/**
	 * The name written by the last type 6 field. It stays set across later fields, so any later
	 * reference to that name can be suppressed.
	 */
	private String m_lastVariableName;
}

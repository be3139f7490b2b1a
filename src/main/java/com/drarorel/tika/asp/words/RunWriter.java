package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.IntParser;
import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.internal.ObjectStack;
import com.drarorel.tika.asp.words.internal.StringUtil2;

final class RunWriter extends InlineWriterBase {

	// FIELDS

	private OoxmlExportVisitor writer;
	private int noteType = 0;
	private int runDepth;

	// CONSTRUCTOR

	RunWriter(OoxmlExportVisitor writer) {
		this.writer = writer;
	}

	// METHODS

	@Override
	final void writeInline(Inline inline) throws Exception {

		String text = inline.getText();

		if (inline.getRunProperties().containsKey(885)) {
			writeInlineObject(writer, inline);
			return;
		}

		if (!StringUtil2.isNotEmpty(text))
			return;

		if (text.charAt(0) == '\u0001')
			return;

		if (inline.isSpacerRun()) {
			for (int i = 0; i < text.length(); i++) {
				writeRun(inline);
				XmlWriter output = writer.getCurrentWriter();
				FontRef fRef = inline.getRunProperties().getHighAnsiFont();
				Theme theme = writer.getDocument().getThemeOrNull();
				String name = FontRef.resolveName(fRef, theme);
				output.writeElementWithAttrs("w:sym", "w:font", name, "w:char",
						IntParser.toHexCode(text.charAt(i)));
				// Each symbol gets its own run.
				endRun(inline.getRunProperties());
			}
			return;
		}

		int depthBefore = runDepth;
		if (!NodeUtils.isLetterLike(text.charAt(0)))
			writeRun(inline);
		writeSpecialChars(inline);

		// end run, if any run has been written
		if (runDepth > depthBefore)
			endRun(inline.getRunProperties());
	}

	/**
	 * Splits a read-only inline node into an ECMA Word XML way with runs and
	 * special character (e.g. tabulation, line-break, etc.)
	 * 
	 * @param inline
	 *            A read-only inline node.
	 * @throws Exception
	 */
	private void writeSpecialChars(Inline inline) throws Exception {
		String text = inline.getText();
		boolean isOfDelText = inline.isDeleteRevision();
		int start = 0;
		XmlWriter output = writer.getCurrentWriter();
		for (int i = 0; i < text.length(); i++) {
			switch (text.charAt(i)) {
			case '\u0005':
				writeText(text, start, i, isOfDelText);
				output.writeEmptyElement("w:annotationRef");
				break;
			case '\u000b':
			case '\f':
			case '\u000e':
				writeText(text, start, i, isOfDelText);
				writeBreak(text.charAt(i), inline.getRunProperties()
						.getOwnValueForBreak());
				break;
			case '\u0002':
				writeText(text, start, i, isOfDelText);
				writeFootnoteRef();
				break;
			case '\t':
				writeText(text, start, i, isOfDelText);
				writeTab();
				break;
			case '\u0003':
				writeText(text, start, i, isOfDelText);
				output.writeEmptyElement("w:separator");
				break;
			case '\u0004':
				writeText(text, start, i, isOfDelText);
				output.writeEmptyElement("w:continuationSeparator");
				break;
			case '\r':
				writeText(text, start, i, isOfDelText);
				output.writeEmptyElement("w:cr");
				break;
			case '\u001e':
				writeTextThenBreak(text, start, i, inline);
				output.writeEmptyElement("w:noBreakHyphen");
				break;
			case '\u001f':
				writeTextThenBreak(text, start, i, inline);
				output.writeEmptyElement("w:softHyphen");
				break;
			case '\u202c':
				writeTextThenBreak(text, start, i, inline);
				writeTextThenBreak(text, i, i + 1, inline);
				break;
			case '\u202a':
			case '\u202b':
			case '\u202d':
			case '\u202e':
				writeText(text, start, i, isOfDelText);

				// End current run, if any.
				if (i > 0)
					endRun(inline.getRunProperties());

				writeFormattingMark(text.charAt(i), inline.getParentParagraph());
				if (i + 1 < text.length()
						&& !NodeUtils.isLetterLike(text.charAt(i + 1)))
					writeRun(inline);

				break;
			default:
				continue;
			}
			start = i + 1;
		}
		writeText(text, start, text.length(), isOfDelText);
	}

	@Override
	final void writeRun(Inline inline) throws Exception {
		writeRunProperties(inline.getRunProperties(), inline, true);
	}

	final void writeRunProperties(RunAttrCollection props,
			IFormattingSource ctx, boolean isToWriteRsid) throws Exception {
		++runDepth;
		XmlWriter output = writer.getCurrentWriter();

		if (props.hasInsertRevision())
			output.writeInsertDeleteStart(props.getInsertRevision(),
					writer.nextRevisionId());

		if (props.hasDeleteRevision())
			output.writeInsertDeleteStart(props.getDeleteRevision(),
					writer.nextRevisionId());

		if (props.hasMoveFromRevision())
			output.writeMoveStart(props.getMoveFromRevision(),
					writer.nextRevisionId());

		if (props.hasMoveToRevision())
			output.writeMoveStart(props.getMoveToRevision(),
					writer.nextRevisionId());

		output.writeStartElement(output.isNested() ? "m:r" : "w:r");
		if (isToWriteRsid) {
			output.writeAttributeIfNotEmpty("w:rsidRPr",
					SdtLockMode.objectToHex(props.getOwn(30)));
			String rsidR;
			if (props.hasLocal(40)
					&& !MessageFormatter.areEqual(
							(rsidR = SdtLockMode.objectToHex(props
									.getOwn(40))), output
									.getCurrentName()))
				output.writeAttributeIfNotEmpty("w:rsidR", rsidR);
		}

		EffectApplier.getInstance().writeWithContext(props, ctx, false, writer);
	}

	@Override
	final void endRun(RunAttrCollection props) throws Exception {
		if (!isInRun())
			return;
		XmlWriter output = writer.getCurrentWriter();
		output.endElement();
		if (props.hasDeleteRevision())
			output.endElement();
		if (props.hasInsertRevision())
			output.endElement();
		if (props.hasMoveFromRevision())
			output.endElement();
		if (props.hasMoveToRevision())
			output.endElement();
		--runDepth;
	}

	/**
	 * Translates a document node, for the occurrence of a footnote or endnote
	 * marker in a paragraph.
	 */
	private void writeFootnoteRef() {
		String elementName = noteType == 0 ? "w:footnoteRef"
				: "w:endnoteRef";
		writer.getCurrentWriter().writeEmptyElement(elementName);
	}

	// Writes the text between startIndex and endIndex as a text element.
	private void writeText(String translate, int startIndex, int endIndex,
			boolean isOfDelText) {
		if (startIndex >= endIndex)
			return;

		XmlWriter output = writer.getCurrentWriter();
		String elementName;

		if (writer.isInFieldResult())
			elementName = isOfDelText ? "w:delInstrText" : "w:instrText";
		else
			elementName = !isOfDelText || output.isNested() ? (output
					.isNested() ? "m:t" : "w:t") : "w:delText";

		output.writeStartElement(elementName);
		if (translate.charAt(startIndex) == ' '
				|| translate.charAt(endIndex - 1) == ' ')
			output.writeAttribute("xml:space", "preserve");
		output.writeText(translate
				.substring(startIndex, startIndex + (endIndex - startIndex)));
		output.endElement();
	}

	/**
	 * Writes a tab element.
	 */
	private void writeTab() {
		writer.getCurrentWriter().writeEmptyElement("w:tab");
	}

	private void writeBreak(char breakChar, int breakType) {
		String clear = null;
		if (breakChar == '\u000b' && breakType != 0)
			clear = BooleanParser.formatBreakClear(breakType);
		if (breakChar == '\u000b' && breakType == 0) {
			writer.getCurrentWriter().writeEmptyElement("w:br");
		} else {
			writer.getCurrentWriter().writeElementWithAttrs("w:br", "w:type",
					BooleanParser.formatBreakType(breakChar, true), "w:clear",
					clear);
		}
	}

	/**
	 * Writes part of the text and, unless that part ends at the start or at the
	 * end of the text, closes the current run and opens a new one.
	 * 
	 * @param text
	 *            The text to write.
	 * @param startIndex
	 *            The start index where to write the text to.
	 * @param endIndex
	 *            The end start index where to write the text to.
	 * @param in
	 *            The inline node the text belongs to.
	 */
	private void writeTextThenBreak(String text, int startIndex, int endIndex,
			Inline in) throws Exception {
		writeText(text, startIndex, endIndex, in.isDeleteRevision());
		if (endIndex == 0 || endIndex >= text.length())
			return;

		endRun(in.getRunProperties());
		writeRun(in);
	}

	private void writeFormattingMark(char blockedMark, Paragraph p) {
		String name = MessageFormatter.format("w:{0}",
				NodeUtils.toElementName(blockedMark));
		String attrValue = NodeUtils.toValue(blockedMark);
		writer.getCurrentWriter().writeAttributesIfAny(name, new Object[] { "w:val", attrValue });
		ObjectStack s = writer.getParagraphTags(p);
		s.push(name);
	}

	final void setNoteType(int noteType) {
		this.noteType = noteType;
	}

	private boolean isInRun() {
		return runDepth > 0;
	}
}

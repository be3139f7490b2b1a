package tika.words;

import java.util.Iterator;

import tika.words.internal.MatchCollection;
import tika.words.internal.NumberParser;
import tika.words.internal.RegexMatcher;
import tika.words.internal.RegexPattern;
import tika.words.internal.StringUtil;

final class RunContentWriter2 extends RunWriterBase {

	private boolean hasOuterStyle;
	private boolean inDeletion;

	RunContentWriter2(WordMlExporter context) {
		this.context = context;
		writer = (WordMLWriter) context.getWriter3();
	}

	final void writeRun(Run run) throws Exception {
		writeInline(run);
	}

	final void writeSpecialChar(SpecialChar sc) throws Exception {
		writeInline(sc);
	}

	@Override
	final void writeInline(Inline inline) throws Exception {
		String text = inline.getText();

		if (inline.getRunPr().hasProperty(885)) {
			writeSpecialInline(context, inline);
			return;
		}

		if (!StringUtil.hasText(text)) {
			return;
		}

		if (text.charAt(0) == '\u0001') {
			return;
		}

		boolean flag = StringUtil.isSymbolChar(text.charAt(0));
		boolean flag2 = inline.getRunPr().hasProperty(230);

		if (flag && flag2) {
			// each symbol character is written as its own run
			for (int i = 0; i < text.length(); i++) {
				writeInlineRun(inline);
				char c = text.charAt(i);
				writer.writeElementWithAttributes("", "w:font", inline.getRunPr().getNameOther(),
						"w:char", NumberParser.charToHex(c));
				endRun(inline.getRunPr());
			}
		} else {
			writeInlineRun(inline);
			
			MatchCollection matches;			
			Iterator iterator = (matches = tokenizer.matchAll(text)).iterator();
			while (iterator.hasNext()) {
				RegexMatcher m = (RegexMatcher) iterator.next();
				String s;

				if (StringUtil.hasText(s = (m).getGroups().getGroup(10)
						.getValue())) {
					writeInstrText(s);
				} else if (StringUtil.hasText(s = (m).getGroups()
						.getGroup(1).getValue())) {
					writeFootnoteRef();
				} else if (StringUtil.hasText(s = (m).getGroups()
						.getGroup(2).getValue())) {
					writer.writeEmptyElement("w:separator");
				} else if (StringUtil.hasText(s = (m).getGroups()
						.getGroup(3).getValue())) {
					writer.writeEmptyElement("w:continuationSeparator");
				} else if (StringUtil.hasText(s = (m).getGroups()
						.getGroup(4).getValue())) {
					writer.writeEmptyElement("w:annotationRef");
				} else if (StringUtil.hasText(s = (m).getGroups()
						.getGroup(5).getValue())) {
					writeTab();
				} else if (StringUtil.hasText(s = (m).getGroups()
						.getGroup(6).getValue())) {
					writer.writeEmptyElement("");
				} else if (StringUtil.hasText(s = (m).getGroups()
						.getGroup(7).getValue())) {
					writeBreak(s.charAt(0), inline.getRunPr().getLineBreakClear());
				} else if (StringUtil.hasText(s = (m).getGroups()
						.getGroup(9).getValue())) {
					if (!text.startsWith(ControlChar.optionalHyphen)) {
						endRun(inline.getRunPr());
						writeInlineRun(inline);
					}
					writer.writeEmptyElement("w:softHyphen");
				} else if (StringUtil.hasText(s = (m).getGroups()
						.getGroup(8).getValue())) {
					if (!text.startsWith(ControlChar.nonBreakingHyphen)) {
						endRun(inline.getRunPr());
						writeInlineRun(inline);
					}
					writer.writeEmptyElement("w:noBreakHyphen");
				}
			}

			endRun(inline.getRunPr());
		}
	}

	@Override
	final void writeInlineRun(Inline inline) throws Exception {
		RunProperties2 runPr = inline.getRunPr();

		if (this.context.isCellStyleEnabled()
				&& inline.getParentParagraph() != null
				&& inline.getParentParagraph().isInCell()) {
			runPr = NodeUtils.getCellRunProperties(inline, 1);
		}

		writeRunProps(runPr, inline, false);
	}

	final boolean writeRunProps(RunProperties2 runPr, ContentNode2 contentNode,
			boolean standalone) throws Exception {
		this.hasOuterStyle = runPr.isInsertRevision() || runPr.isMoveToRevision();
		this.inDeletion = runPr.isDeleteRevision() || runPr.isMoveFromRevision();

		writer.startElementNamed(writer.useAlternateTags() ? "" : "");

		return ContextFilter.getInstance().writeRunProperties(
				runPr, contentNode, false,
				this.context);
	}

	@Override
	final void endRun(RunProperties2 runPr) {
		writer.endElementNamed(writer.useAlternateTags() ? "" : "");

		if (this.hasOuterStyle) {
			this.hasOuterStyle = false;
		}

		if (this.inDeletion) {
			this.inDeletion = false;
		}
	}

	private void writeFootnoteRef() {
		String elementName = this.noteType == 0 ? "w:footnoteRef"
				: "w:endnoteRef";
		writer.writeEmptyElement(elementName);
	}

	private void writeInstrText(String text) {
		if (!StringUtil.hasText(text)) {
			return;
		}

		String tagName = context.isWritingFieldCode() ? this.inDeletion ? "w:delInstrText"
				: "w:instrText" : this.inDeletion ? "w:delText"
				: writer.useAlternateTags() ? "" : "";

		writer.writeElement(tagName, text);
	}

	private void writeTab() {
		writer.writeEmptyElement("w:tab");
	}

	private void writeBreak(char value, int breakKind) {
		String clear = null;

		if (value == '\u000b' && breakKind != 0) {
			clear = BooleanParser.toClearString(breakKind);
		}

		if (value == '\u000b' && breakKind == 0) {
			writer.writeEmptyElement("");
			return;
		}

		writer.writeElementWithAttributes("", "w:type", BooleanParser.toBreakTypeString(
				value, false), "w:clear", clear);
	}

	final void setNoteType(int noteType) {
		this.noteType = noteType;
	}

	private int noteType = 0;
	private WordMlExporter context;
	private WordMLWriter writer;
	
	private static RegexPattern tokenizer = new RegexPattern(
			"",
			0
			);
}

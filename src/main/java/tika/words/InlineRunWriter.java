package tika.words;

import tika.words.internal.CollectionUtil;
import tika.words.internal.MessageFormatter;
import tika.words.internal.NumberParser;
import tika.words.internal.ObjectStack;
import tika.words.internal.StringUtil;

final class InlineRunWriter extends RunWriterBase {

  private DocxWriter context;

  InlineRunWriter(DocxWriter context) {
    this.context = context;
  }

  @Override
  final void writeInline(Inline inline) throws Exception {
    String text = inline.getText();

    if (inline.getRunPr().getBoolProperty(885)) {
      writeInlineContent(context, inline);
      return;
    }

    if (!StringUtil.hasText(text)) {
      return;
    }

    if (text.charAt(0) == '\u0001') {
      return;
    }

    // Special character symbol.
    if (inline.isNbspRun()) {

      // Write each character as a symbol element with its character code.
      for (int i = 0; i < text.length(); i++) {

        openRun(inline);
        DocxPartWriter writer = context.getCurrentWriter();
        FontReference fontRef = inline.getRunPr().getFontReference();
        Theme theme = context.getDocument().getTheme();
        FontReference fontCopy = fontRef;
        String fontName = FontReference.resolveName(fontRef, theme);

        writer.writeElementAttrs(
                "w:sym",
                "w:font", fontName,
                "w:char", NumberParser.toHexChar(text.charAt(i))
        );

        closeRun(inline.getRunPr());
      }

      return;
    }

    int depthBefore = depth;

    // Open a run unless the text starts with a character that opens its own run.
    if (!CollectionUtil.isWordChar(text.charAt(0))) {
      openRun(inline);
    }

    // Write special characters
    writeSpecialChars(inline);

    if (depth > depthBefore) {
      closeRun(inline.getRunPr());
    }
  }

  /**
   * Write the text with special characters replaced by XML replacement elements
   */
  private void writeSpecialChars(Inline inline) throws Exception {
    String text = inline.getText();
    boolean deleteRevision = inline.isDeleteRevision();
    int start = 0;

    DocxPartWriter writer = context.getCurrentWriter();

    for (int i = 0; i < text.length(); i++) {

      switch (text.charAt(i)) {

        case '\u0002':
          writeText(text, start, i, deleteRevision);
          writeFootnoteRef();
          break;


        case '\u0003':
          writeText(text, start, i, deleteRevision);
          writer.writeEmptyElement("w:separator");
          break;

        case '\u0004':
          writeText(text, start, i, deleteRevision);
          writer.writeEmptyElement("w:continuationSeparator");
          break;

        case '\u0005':
          writeText(text, start, i, deleteRevision);
          writer.writeEmptyElement("w:annotationRef");
          break;

        case '\t':
          writeText(text, start, i, deleteRevision);
          writeTab();
          break;

        case '\u000b':
        case '\f':
        case '\u000e':
          writeText(text, start, i, deleteRevision);
          writeBreak(text.charAt(i), inline.getRunPr().getClearType());
          break;

        case '\u001e':
          writeTextAndHyphen(text, start, i, inline);
          writer.writeEmptyElement("w:noBreakHyphen");
          break;

        case '\u001f':
          writeTextAndHyphen(text, start, i, inline);
          writer.writeEmptyElement("w:softHyphen");
          break;

        case '\r':
          writeText(text, start, i, deleteRevision);
          writer.writeEmptyElement("w:cr");
          break;

        // Bidirectional embedding and override marks.
        case '\u202a':
        case '\u202b':
        case '\u202d':
        case '\u202e':
          writeText(text, start, i, deleteRevision);

          if (i > 0) {
            closeRun(inline.getRunPr());
          }

          writeDirection(text.charAt(i), inline.getParentParagraph());

          if (i + 1 < text.length() && !CollectionUtil.isWordChar(text.charAt(i + 1))) {
            openRun(inline);
          }

          break;

        // Pop directional formatting.
        case '\u202c':
          writeTextAndHyphen(text, start, i, inline);
          writeTextAndHyphen(text, i, i + 1, inline);
          break;

        default:
          continue;
      }

      start = i + 1;
    }

    writeText(text, start, text.length(), deleteRevision);
  }

  @Override
  final void openRun(Inline inline) throws Exception {
    writeRun(inline.getRunPr(), inline, true);
  }

  final void writeRun(RunProperties2 props, ContentNode2 node, boolean writeRsid)
          throws Exception {

    depth++;

    DocxPartWriter writer = context.getCurrentWriter();

    // Revision flags.
    if (props.hasInsertRevision()) {
      writer.writeRevision(props.getInsertRevision(), context.nextId());
    }

    if (props.hasDeleteRevision()) {
      writer.writeRevision(props.getDeleteRevision(), context.nextId());
    }

    if (props.hasMoveFromRevision()) {
      writer.writeRevision(props.getMoveFromRevision(), context.nextId());
    }

    if (props.hasMoveToRevision()) {
      writer.writeRevision(props.getMoveToRevision(), context.nextId());
    }

    writer.startElement(writer.isMathMode() ? "m:r" : "w:r");

    if (writeRsid) {
      int hex = props.getProperty(30);
      writer.writeAttribute("w:rsidRPr", StyleValues.integerToHex(hex));

      if (props.hasProperty(40)) {
        hex = props.getProperty(40);
        String rsid = StyleValues.integerToHex(hex);
        if (!MessageFormatter.matches(rsid, writer.getPartName())) {
          writer.writeAttribute("w:rsidR", rsid);
        }
      }
    }

    RunContentWriter.getInstance().writeContent(props, node, false, context);
  }


  @Override
  final void closeRun(RunProperties2 props) throws Exception {

    if (!isInRun()) {
      return;
    }

    DocxPartWriter writer = context.getCurrentWriter();
    writer.endElement();

    if (props.hasDeleteRevision()) {
      writer.endElement();
    }

    if (props.hasInsertRevision()) {
      writer.endElement();
    }

    if (props.hasMoveFromRevision()) {
      writer.endElement();
    }

    if (props.hasMoveToRevision()) {
      writer.endElement();
    }

    depth--;
  }

  private void writeFootnoteRef() {
    String name = noteType == 0
            ? "w:footnoteRef"
            : "w:endnoteRef";

    context.getCurrentWriter().writeEmptyElement(name);
  }

  /**
   * Write a string of text that has no embedded special characters.
   */
  private void writeText(String text, int start, int end, boolean deleteRevision) {

    if (start >= end) {
      return;
    }

    String tag;
    DocxPartWriter writer = context.getCurrentWriter();

    if (context.isFieldOpen()) {
      if (deleteRevision) {
        tag = "w:delInstrText";
      } else {
        tag = "w:instrText";
      }
    } else if (deleteRevision && !writer.isMathMode()) {
      tag = "w:delText";
    } else if (writer.isMathMode()) {
      tag = "m:t";
    } else {
      tag = "w:t";
    }

    writer.startElement(tag);

    if (text.charAt(start) == ' '
            || text.charAt(end - 1) == ' ') {
      writer.writeRawAttribute("xml:space", "preserve");
    }

    writer.writeText(text.substring(start, start + (end - start)));
    writer.endElement();
  }

  private void writeTab() {
    context.getCurrentWriter().writeEmptyElement("w:tab");
  }

  private void writeBreak(char ch, int clearType) {
    String clear = null;

    if (ch == '\u000b' && clearType != 0) {
      clear = ByteParser.toClearValue(clearType);
    }

    if (ch == '\u000b' && clearType == 0) {
      context.getCurrentWriter().writeEmptyElement("w:br");
      return;
    }

    context.getCurrentWriter().writeElementAttrs(
            "w:br",
            "w:type", ByteParser.toBreakType(ch, true),
            "w:clear", clear
    );
  }

  private void writeTextAndHyphen(String text, int start, int end, Inline inline) throws Exception {
    writeText(text, start, end, inline.isDeleteRevision());

    if (end != 0 && end < text.length()) {
      closeRun(inline.getRunPr());
      openRun(inline);
    }
  }

  private void writeDirection(char ch, Paragraph paragraph) {
    String name = MessageFormatter.format("w:{0}",
            CollectionUtil.getDirectionName(ch));

    String value = CollectionUtil.getDirectionValue(ch);

    context.getCurrentWriter().writeElementArgs(name,
            new Object[]{"w:val", value});

    ObjectStack tags = context.getParagraphTags(paragraph);
    tags.push(name);
  }

  final void setNoteType(int noteType) {
    this.noteType = noteType;
  }

  private boolean isInRun() {
    if (depth > 0) {
      return true;
    }

    return false;
  }

  private int noteType = 0;
  private int depth;
}

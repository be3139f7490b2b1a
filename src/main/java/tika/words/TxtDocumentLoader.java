/*
 * Builds a Document from a plain-text stream. The constructor settles the load options, the file
 * format and the character set. unlock then parses the text into TxtParagraph objects with
 * TxtLineParser. Each paragraph is written through one DocumentBuilder, either as plain text or as
 * a list item with a hanging indent. Indents are counted in characters and turned into points
 * using the measured width of "w" in the Courier New font set here. List objects are kept per
 * paragraph, so later items can join the list of the item they are linked to. After the text, a
 * post-load visitor runs and two section attributes are set.
 */
package tika.words;

import java.util.HashMap;

/// <summary>
/// Each instance of <c>TxtDocumentLoader</c> can load one document.
/// </summary>
final class TxtDocumentLoader implements EncryptedSource
{
  /// <summary>
  /// Initializes a new instance of <c>TxtDocumentLoader</c>.
  /// </summary>
  TxtDocumentLoader(tika.words.internal.OutputSink inputStream, LoadOptions
    loadOptions, FileFormatInfo fileFormat, Document document) throws Exception
  {
    this.inputStream = inputStream;
    this.document = document;

    // Options of any other type are wrapped in a new TxtLoadOptions, so this.loadOptions is
    // non-null from here on.
    this.loadOptions = tika.words.internal.CollectionUtil.safeCast(
      loadOptions, TxtLoadOptions.class);
    if (this.loadOptions == null)
    {
      this.loadOptions = new TxtLoadOptions(loadOptions);
    }

    if (fileFormat == null)
    {
      fileFormat = new FileFormatDetector().detect(this.inputStream, null);
    }

    charset = resolveCharset(this.loadOptions, fileFormat);
    // The custom-encoding flag of the format is used as the right-to-left hint when the document
    // direction is 2.
    rightToLeft = fileFormat.isCustomEncoding();
    // -1 means not yet measured; charsToPoints measures on first use.
    charWidth = -1.0;
  }


  /// <summary>
  /// Reads the text lines and builds the document content.
  /// </summary>
  @Override
  public final void unlock() throws Exception
  {
    // Captured before any writing, so only a document that started without sections gets its
    // trailing empty paragraph removed.
    boolean isEmpty = document.getFirstSection() == null;

    this.documentBuilder = new DocumentBuilder(document);

    // && binds tighter than ||, so direction 1 always turns on bidi, while direction 2 does so
    // only for right-to-left input.
    if (loadOptions.getDocumentDirection() == 1 ||
      loadOptions.getDocumentDirection() == 2 &&
        rightToLeft)
    {
      documentBuilder.getParagraphFormat().setBidi(true);
    }

    applyDefaultFont(documentBuilder);

    TxtLineParser reader = new TxtLineParser(
      new tika.words.internal.HtmlContentWriter(inputStream,
        charset), loadOptions);
    listsByKey = new HashMap<TxtParagraph, List>();
    // Reset here so the width is measured again with this builder's font rather than any earlier
    // one.
    charWidth = -1.0;

    for (TxtParagraph paragraph : reader.parse())
    {
      writeParagraph(paragraph);
    }

    // Ends any list still open after the last paragraph.
    removeListNumbers();

    if (isEmpty && !documentBuilder.getDocument().getFirstSection().getBody().
      getLastParagraph().hasChildNodes())
    {
      documentBuilder.getDocument().getFirstSection().getBody().
        getLastParagraph().remove();
    }

    documentBuilder.getDocument().accept(new TxtPostLoadVisitor());
    setLocaleProperties();
  }


  @Override
  public final boolean isEncrypted()  { return false; }
  @Override
  public final tika.words.internal.OutputSink openStream()  { return null; }


  private double charsToPoints(int length) throws Exception
  {
    if (charWidth < 0)
    {
      charWidth = measureText("w");
    }

    return charWidth * length;
  }


  static tika.words.internal.TextEncoding resolveCharset(LoadOptions options, FileFormatInfo fileFormat)
  {
    // Precedence: an encoding set in the options, then the detected one, then the platform
    // default.
    if (options != null && options.getEncodingHolder() != null)
    {
      return options.getEncodingHolder();
    }

    if (fileFormat != null && fileFormat.getEncodingInfo() != null)
    {
      return fileFormat.getEncodingInfo();
    }

    return tika.words.internal.TextEncoding.getDefault();
  }


  private void setLocaleProperties()
  {
    SectionProperties props = document.getFirstSection().getSectionProperties();
    int languageId = SectionProperties.getDefaultLocaleId();

    // The packed value is split into two attributes: the low 32 bits go to 2260, and the high 32
    // bits go, by unsigned shift, to 2270.
    long lcid = getLcidForLanguage(languageId);
    props.setAttr(2260, (int)lcid);
    props.setAttr(2270, (int)(lcid >>> 32));
  }


  private static long getLcidForLanguage(int languageId)
  {
    switch (languageId)
    {
      case 1031:
      case 1041:
      case 1049:
      case 5129:
        return tika.words.internal.CharUtils.makeLong(11906, 16838);
      // 1033 and every other id give the same pair; only 1031, 1041, 1049 and 5129 take the first
      // pair.
      case 1033:
        return tika.words.internal.CharUtils.makeLong(12240, 15840);
      default:
        return tika.words.internal.CharUtils.makeLong(12240, 15840);
    }
  }


  private void writeParagraph(TxtParagraph paragraph) throws Exception
  {
    if (paragraph.getListInfo() != null)
    {
      writeListItem(paragraph);
    }
    else
    {
      // A plain paragraph closes any list the previous paragraph was in before it is written.
      removeListNumbers();
      writePlainParagraph(paragraph);
    }

    // Updated after writing, so removeListNumbers sees the paragraph that came before the current
    // one.
    previousParagraph = paragraph;
  }


  private void writePlainParagraph(TxtParagraph paragraph) throws Exception
  {
    String text = paragraph.getText();

    documentBuilder.getParagraphFormat().setLeftIndent(charsToPoints(0));
    // Leading spaces become a first-line indent in points. For example, if "w" measures 6 points,
    // 4 spaces give 24 points, while the left indent is reset to 0.
    documentBuilder.getParagraphFormat().setFirstLineIndent(
      charsToPoints(paragraph.getLeftIndent()));

    documentBuilder.writeln(text);

    if (paragraph.isPageBreakAfter())
    {
      // A trailing form feed in the line sets this flag and produces a section break after the
      // paragraph.
      documentBuilder.insertSectionBreak(2);
    }
  }


  private void removeListNumbers()
  {
    if (previousParagraph != null && previousParagraph.getListInfo() !=
      null)
    {
      documentBuilder.getListFormat().removeNumbers();
    }
  }


  private double measureText(String text) throws Exception
  {
    DocumentBuilder builder;
    if (documentBuilder == null)
    {
      // Before unlock creates the main builder, a temporary one with the same default font is
      // used, so measurements match.
      builder = new DocumentBuilder();
      applyDefaultFont(builder);
    }
    else
    {
      builder = documentBuilder;
    }

    Font font = builder.getFont();
    SizedFont sizedFont = builder.getDocument().getDocumentProperties().getSizedFont(
      font.getName(), (float)font.getSize(), font.getFontStyle());

    return sizedFont.measureTextPoints(text);
  }


  private void writeListItem(TxtParagraph paragraph) throws Exception
  {
    applyListFormat(paragraph);
    applyListLevel(paragraph.getListInfo());

    double indentLeft = charsToPoints(
      paragraph.getListInfo().getLevelIndex());
    // The label plus two spaces sets the width of the hanging indent. The body starts at level
    // indent + label width, and the first line is pulled back by the label width, so the label
    // sits at the level indent.
    double bulletWidth = measureText(paragraph.getListInfo().getText() + "  ");

    documentBuilder.getParagraphFormat().setLeftIndent(indentLeft +
      bulletWidth);
    documentBuilder.getParagraphFormat().setFirstLineIndent(-bulletWidth);

    documentBuilder.writeln(paragraph.getText());

    if (paragraph.isPageBreakAfter())
    {
      documentBuilder.insertSectionBreak(2);
    }
  }


  private void applyListFormat(TxtParagraph paragraph)
  {
    List list;

    // An item joins the list of its parent item if it has one, otherwise the list of the item it
    // follows. Only an item with neither starts a new default list, with argument 1 for continuous
    // numbering and 0 otherwise.
    if (paragraph.getListInfo().getParentItem() != null)
    {
      list = tika.words.internal.CollectionUtil.getValue(listsByKey, paragraph.getListInfo().getParentItem());
    }
    else if (paragraph.getListInfo().getNextItem() != null)
    {
      list = tika.words.internal.CollectionUtil.getValue(listsByKey, paragraph.getListInfo().getNextItem());
    }
    else
    {
      list = documentBuilder.getDocument().getLists().addDefaultList(
        paragraph.getListInfo().getNumberingStyle().isContinuous() ? 1 : 0);
    }

    // Each list item is recorded, so later items that point to it can reuse the same list.
    tika.words.internal.CollectionUtil.putValue(listsByKey, paragraph, list);
    documentBuilder.getListFormat().setList(list);
  }

  
  private void applyListLevel(ListNumbering numbering) throws Exception
  {
    // The level number is set first, so the style, font and format set next apply to that level.
    documentBuilder.getListFormat().setListLevelNumber(
      numbering.getListLevelNumber());

    documentBuilder.getListFormat().getListLevel().
      setNumberStyle(numbering.getNumberingStyle().getNumberStyle());

    setCourierFont(documentBuilder.getListFormat().getListLevel().getFont());

    documentBuilder.getListFormat().getListLevel().setNumberFormat(
      numbering.getNumberingStyle().formatNumber(
        numbering.getListLevelNumber()));
  }


  private static void applyDefaultFont(DocumentBuilder documentBuilder)
    throws Exception
  {
    if (documentBuilder != null)
    {
      setCourierFont(documentBuilder.getFont());
    }
  }


  private static void setCourierFont(Font font) throws Exception
  {
    font.setName("Courier New");
    font.setSize(10.5);
    // The same size is applied to both the regular and the bidi font size.
    font.setSizeBi(10.5);
  }


  private tika.words.internal.OutputSink inputStream;
  private tika.words.internal.TextEncoding charset;
  private Document document;

  private DocumentBuilder documentBuilder;
  private double charWidth;
  private boolean rightToLeft;

  private HashMap<TxtParagraph, List> listsByKey;
  private TxtParagraph previousParagraph;
  private TxtLoadOptions loadOptions;
}

/*
 * Applies computed styles from a LayoutStack onto document nodes: paragraphs, runs, tables, page
 * setup, shapes and the document background. One of two constructors fixes the mode. Legacy mode
 * pairs a block paragraph styler with a default style builder and rebuilds paragraph and run
 * attributes from scratch. The other mode uses a CSS-rule style builder and writes into the node's
 * own format. Most apply methods do nothing when the context is empty. Paragraph and run
 * application bracket their work between an open call and closePending on the context. The
 * remaining members forward queries to the context or the style builder.
 */
package com.drarorel.tika.asp.words;

import java.util.Iterator;

import com.drarorel.tika.asp.words.internal.DoubleUtil;
import com.drarorel.tika.asp.words.internal.FloatUtil;
import com.drarorel.tika.asp.words.internal.ImageInfo;
import com.drarorel.tika.asp.words.internal.MessageFormatter;

final class StyleApplier {

  /**
   * Legacy mode: applyParagraph and applyFont build fresh attribute collections instead of editing
   * the node's own format.
   */
  StyleApplier(Document paramDocument, LayoutStack paramStyleBuilder)
  {
    this.document = paramDocument;
    this.context = paramStyleBuilder;
    this.paragraphApplier = new BlockParagraphStyler();
    this.fontApplier = new StyleFontApplier(this.document.getCustomProperties());
    this.applier = new DefaultStyleBuilder(this.document, this.context, this.paragraphApplier, this.fontApplier);
    this.legacyMode = true;
  }


  StyleApplier(Document paramDocument, int paramInt1, int paramInt2, int paramInt3, LayoutStack paramStyleBuilder)
  {
    this.document = paramDocument;
    this.context = paramStyleBuilder;
    // When bit 0 of paramInt3 is clear, true is passed to the font applier; paramInt1 and
    // paramInt2 go only to the CSS rule builder.
    this.fontApplier = new DefaultFontApplier((paramInt3 & 0x1) == 0, paramDocument.getCustomProperties());
    this.paragraphApplier = new InlineParagraphStyler();
    this.applier = new CssRuleStyleBuilder(this.context, this.document, paramInt1, paramInt2, this.fontApplier, this.paragraphApplier);
    this.legacyMode = false;
  }

 
  final void applyPending()
    throws Exception
  {
    this.applier.applyStyleRules();
  }

 

  /**
   * Opens an element on the context; clearRun finishes the current one, so calls are expected to
   * pair up.
   */
  final void setRunFlag(StyledElement paramStyledElement, boolean paramBoolean)
  {
    this.context.openElement(paramStyledElement, paramBoolean);
  }

 
  final void clearRun()
  {
    this.context.finishElement();
  }

 
  final boolean hasFlag(int paramInt, boolean paramBoolean)
  {
    return this.context.applyContent(paramInt, paramBoolean);
  }

 
  final String getDefaultName()
  {
    return this.context.getGeneratedContent();
  }

 
  final boolean isDefaultSet()
  {
    return this.context.isBlockBox();
  }

 
  final PropertySet getSections()
  {
    return this.context.getCurrentStyle();
  }

 
  final StyledElement getRunState()
  {
    return this.context.getCurrentElement();
  }

  final FloatUtil getInternalState()
  {
    return this.context.getListCounter();
  }

 
  final boolean isBuilt()
  {
    return this.context.hasContent();
  }

 
  /**
   * Pushes a style level on the builder; resetApplier pops it, so the two must balance.
   */
  final void applyDefaults()
    throws Exception
  {
    this.applier.pushStyle();
  }


  final void resetApplier()
  {
    this.applier.popStyle();
  }

 
  final boolean isRightToLeft()
  {
    return this.context.isParentBlock();
  }

 
  final int getAlignmentCode()
  {
    return this.context.getParentLevel();
  }

 
  final boolean isTableMode()
  {
    return this.context.isPreserveSpace();
  }

 
  final boolean isSpaced()
  {
    return this.context.isPreLineSpace();
  }

 
  final boolean isBidi()
  {
    return this.context.isNoWrapSpace();
  }

 
  final boolean isVisibleFlag()
  {
    return this.context.isRootLevel();
  }

 
  /**
   * Skipped entirely when the context is empty. In legacy mode, a new attribute collection
   * receives the list id for list items, plus the style index unless the style identifier is 0.
   * The computed style is merged into it, and the collection then replaces the paragraph's
   * properties. Otherwise the style merges straight into the paragraph's format.
   */
  final void applyParagraph(Paragraph paramParagraph)
    throws Exception
  {
    if (this.context.isEmpty()) {
      return;
    }
    this.context.openParagraph();
    if (this.legacyMode)
    {

      ParagraphAttrCollection localParagraphFrame = new ParagraphAttrCollection();
      if (paramParagraph.isListItem()) {
        localParagraphFrame.setListId(paramParagraph.getParagraphProperties().getListId());
      }
      Style localStyle;
      if ((localStyle = paramParagraph.getParagraphStyle(0)).getStyleIdentifier() != 0) {
        localParagraphFrame.setStyleIndex(localStyle.getIndex());
      }
      mergeParagraphStyle(new ParagraphFormat(localParagraphFrame, paramParagraph.getDocument().getStyles()));
      paramParagraph.setParagraphProperties(localParagraphFrame);
    }
    else
    {
      mergeParagraphStyle(paramParagraph.getParagraphFormat());
    }
    // Balances openParagraph above.
    this.context.closePending();
  }

 
  /**
   * In legacy mode, the style is computed into a scratch Font, and only attributes that differ
   * from what the style already implies are copied onto the real font. Style identifier 65 leaves
   * the scratch style unset.
   */
  final void applyFont(Font paramFont, RunAttrCollection inheritedRunProps)
    throws Exception
  {
    if (this.context.isEmpty()) {
      return;
    }
    this.context.openSpan();
    if (this.legacyMode)
    {

      RunAttrCollection localRunPropertyCollection = new RunAttrCollection();
      Font localFont = new Font(localRunPropertyCollection, this.document);
      Style localStyle;
      if ((localStyle = paramFont.getStyle()).getStyleIdentifier() != 65) {
        localFont.setStyleId(localStyle.getIndex());
      }
      mergeFontStyle(localFont);
      RunAttrCollection localPropertyCollection = inheritedRunProps;
      // The style's run attributes are applied onto inheritedRunProps, which becomes the baseline
      // for the comparison below.
      localFont.getStyle().applyRunAttrs(localPropertyCollection, 0);
      for (int i = 0; i < localRunPropertyCollection.getCount(); i++)
      {
        int j = localRunPropertyCollection.keyAt(i);
        Object localObject1 = localPropertyCollection.get(j);
        Object localObject2 = localRunPropertyCollection.get(j);
        // Key 50 is always copied; any other key is copied only if the baseline lacks it or holds
        // a different value. For example, a scratch bold that equals the baseline bold is skipped.
        if ((j == 50) || (localObject1 == null) || (!localObject2.equals(localObject1))) {
          paramFont.getRunAttributes().setRunAttr(j, localObject2);
        }
      }
    }
    else
    {
      mergeFontStyle(paramFont);
    }
    this.context.closePending();
  }

 
  final void applyTable(Table paramTable, int paramInt1, int paramInt2, BorderPart paramBorderPart1, BorderPart paramBorderPart2)
    throws Exception
  {
    if (this.context.isEmpty()) {
      return;
    }
    Style localStyle;
    // The style resolved at level 3 is stamped into every row as property 4005; a non-built-in
    // style also sets style options 992.
    if ((localStyle = this.applier.resolveStyleAt(3)) != null) {
      for (Iterator localIterator = paramTable.getRows().iterator(); localIterator.hasNext();) {
        Row localRow;
        (localRow = (Row)localIterator.next()).getRowProperties().set(4005, localStyle.getIndex());
      }
    }
    if ((localStyle != null) && (!localStyle.getBuiltIn())) {
      paramTable.setStyleOptions(992);
    }
    // Set before alignment and margins because flipAlignment reads getBidi.
    paramTable.setBidi(this.context.isRootLevel());
    applyTableAlignment(paramTable);
    applyCellSpacing(this.context.getCurrentStyle(), paramTable);
    // Runs after applyTableAlignment, so auto margins override the alignment taken from
    // text-align.
    applyTableMargins(this.context.getCurrentStyle(), paramTable);
    Iterator localIterator = this.context.getCurrentStyle().iterator();
    while (localIterator.hasNext()) {
      ((PropertyValue)localIterator.next()).applyToTable(paramTable);
    }
    NodeUtils.applyTableBorders(this.context.getCurrentStyle(), paramTable, paramBorderPart1, paramBorderPart2);
    // Shading comes from the left value of the context counters.
    applyTableShading(paramTable, new ShadingApplier(this.context.getCounters().getLeft()));
  }

 
  final void applyPageSetup(PageSetup paramPageSetup) throws Exception
  {
    if (this.context.isEmpty()) {
      return;
    }
    String str;
    // A non-empty "page" value names a document-level style whose properties are applied to the
    // page setup.
    if (!MessageFormatter.areEqual(str = this.context.getCurrentStyle().getString("page"), "")) {
      PropertySet localPropertySet;
      NodeUtils.applyPageSetup(localPropertySet = this.context.findDocumentStyle(str), paramPageSetup);
      Iterator localIterator = localPropertySet.iterator();
      while (localIterator.hasNext()) {
        ((PropertyValue)localIterator.next()).applyToPageSetup(paramPageSetup);
      }
    }
   
    // The text direction always follows the context's writing mode and is written only when it
    // differs.
    int writingMode = StyleValueHelper.toLayoutIndex(this.context.getWritingMode());
    if (paramPageSetup.getTextDirectionCode() != writingMode) {
      paramPageSetup.setTextDirectionCode(writingMode);
    }
  }

 

  final void applyShape(Shape paramShape)
    throws Exception
  {
    if (this.context.isEmpty()) {
      return;
    }
    OoxmlPartWriter.applyBorderNoShade(this.context.getCurrentStyle(), paramShape);
    NodeUtils.applyShapeAppearance(this.context.getCurrentStyle(), paramShape);
    SfntReader.applyBorderSize(this.context.getCurrentStyle(), paramShape);
    Iterator localIterator = this.context.getCurrentStyle().iterator();
    while (localIterator.hasNext()) {
      ((PropertyValue)localIterator.next()).applyToShape(paramShape);
    }
  }

 
  /**
   * Unlike applyShape, this has no empty-context check.
   */
  final void applyShapeLayout(Shape paramShape)
    throws Exception
  {
    NodeUtils.applyShapeGeometry(this.context.getCurrentStyle(), paramShape);
    Iterator localIterator = this.context.getCurrentStyle().iterator();
    while (localIterator.hasNext()) {
      ((PropertyValue)localIterator.next()).applyToShapeFill(paramShape);
    }
    applyShapeSize(this.context.getCurrentStyle(), paramShape);
    NodeUtils.applyShapeWrapping(this.context.getCurrentStyle(), paramShape, this.context.getTableTracker());
  }

 
  final void applyBackground(Document paramDocument, byte[] paramArrayOfByte)
    throws Exception
  {
    Iterator localIterator = this.context.getCurrentStyle().iterator();
    while (localIterator.hasNext()) {
      ((PropertyValue)localIterator.next()).applyToDocument(paramDocument);
    }
    // The raw bytes are used only if "background-image" is present and its first term has value
    // type 6.
    applyBackgroundImage(paramDocument, paramArrayOfByte, this.context.getCurrentStyle().get("background-image"));
  }

 
  /**
   * Returns true only for levels 1, 3, 5 and 7.
   */
  final boolean isListStyle()
  {
    switch (this.context.getLevel())
    {
    case 1:
    case 3:
    case 5:
    case 7:
      return true;
    }
    return false;
  }

 
  final SizeF getBoxSize()
  {
    return this.context.getBoxSize();
  }

 
  final TableLayoutBuilder getTabStops()
  {
    return this.context.getTableTracker();
  }

 
  final Style getCurrentStyle()
  {
    return this.applier.getCurrentStyle();
  }

 
  final PropertySet getStyleSheets()
  {
    return this.context.getContainerStyle();
  }

 
  final int getIndentLevel()
  {
    return this.context.getVisibility();
  }

 
  final int getStyleType()
  {
    return this.context.getLevel();
  }

 
  final InsertDeleteRevision getFirstStyle()
  {
    return this.context.getPrimaryMetrics();
  }

 
  final InsertDeleteRevision getSecondStyle()
  {
    return this.context.getSecondaryMetrics();
  }

 
  /**
   * The style resolved at level 2 replaces the font's style only when it differs, before the font
   * applier adds context properties.
   */
  private void mergeFontStyle(Font paramFont)
    throws Exception
  {
    Style localStyle;
    if (((localStyle = this.applier.resolveStyleAt(2)) != null) && (!NodeUtils.isEqual(paramFont.getStyle(), localStyle))) {
      paramFont.setStyle(localStyle);
    }
    this.fontApplier.applyParagraphFont(paramFont, this.context);
  }

 
  /**
   * Same pattern with the style resolved at level 1 and the paragraph styler.
   */
  private void mergeParagraphStyle(ParagraphFormat paramParagraphFormat)
    throws Exception
  {
    Style localStyle;
    if (((localStyle = this.applier.resolveStyleAt(1)) != null) && (!NodeUtils.isEqual(paramParagraphFormat.getStyle(), localStyle))) {
      paramParagraphFormat.setStyle(localStyle);
    }
    this.paragraphApplier.applyElement(paramParagraphFormat, this.context);
  }

 
  /**
   * Only visible shading is applied. Each row and cell gets its own uninherited clone, and cells
   * that already hold attribute 3170 keep their own shading.
   */
  private static void applyTableShading(Table paramTable, ShadingApplier paramShadingApplier)
  {
    Shading localShading = new Shading();
    paramShadingApplier.apply(localShading);
    if (localShading.isVisible()) {
      for (Iterator localIterator1 = paramTable.getRows().iterator(); localIterator1.hasNext();) {
        Row localRow;
        (localRow = (Row)localIterator1.next()).getRowProperties().setShading(localShading.cloneUninherited());
        for (Iterator localIterator2 = localRow.getCells().iterator(); localIterator2.hasNext();) {
          Cell localCell;
          if (!(localCell = (Cell)localIterator2.next()).getCellAttributes().containsKey(3170)) {
            localCell.getCellAttributes().setShading(localShading.cloneUninherited());
          }
        }
      }
    }
  }

 
  /**
   * The default alignment is 2 when the root direction is 2, else 0. A parent text-align of left,
   * right or center gives 0, 2 or 1; any other value keeps the default. The result is then
   * mirrored for bidi tables, so right in a bidi table becomes 0.
   */
  private void applyTableAlignment(Table paramTable)
    throws Exception
  {
    int i = this.context.getCurrentEntry().rootDirection == 2 ? 2 : 0;
    CssDeclaration localPropertyValue;
    if ((localPropertyValue = this.context.getParentTextAlign()) != null) {
      if (localPropertyValue.getValue().matchesSingle(CssValue.LEFT)) {
        i = 0;
      } else if (localPropertyValue.getValue().matchesSingle(CssValue.RIGHT)) {
        i = 2;
      } else if (localPropertyValue.getValue().matchesSingle(CssValue.CENTER)) {
        i = 1;
      }
    }
    i = flipAlignment(i, paramTable.getBidi());
    if (paramTable.getAlignment() != i) {
      paramTable.setAlignment(i);
    }
  }

 
  private static void applyBackgroundImage(Document paramDocument, byte[] paramArrayOfByte, CssDeclaration paramPropertyValue)
    throws Exception
  {
    if (paramPropertyValue == null) {
      return;
    }
    paramPropertyValue.getValue().getCount();
    CssValue localItemSink;
    // Value type 6 with bytes that ImageUtils recognizes creates a background shape of type 1 if
    // needed, then sets the image bytes and pattern type 2.
    if ((localItemSink = paramPropertyValue.getValue().getFirstTerm()).getValueType() == 6)
    {
      if (com.drarorel.tika.asp.words.internal.ImageUtils.isImage(paramArrayOfByte))
      {
        if (paramDocument.getBackgroundShape() == null) {
          paramDocument.setBackgroundShape(new Shape(paramDocument, 1));
        }
        paramDocument.getBackgroundShape().getFill().setImageBytes(paramArrayOfByte);
        paramDocument.getBackgroundShape().getFill().setPatternType(2);
      }
    }
    else if (localItemSink.matches(CssValue.NONE)) {
      // For "none", the background shape is cleared only when there is none or it is not
      // filled.
      if ((paramDocument.getBackgroundShape() == null) || (!paramDocument.getBackgroundShape().getFilled())) {
        paramDocument.setBackgroundShape(null);
      }
    }
  }

 
  /**
   * A non-percent width is returned as an absolute size. A percent is resolved against the
   * enclosing cell's preferred width minus the paragraph's left and right indents, and only when
   * that width passes isPoints. Example: 50% in a 200pt cell with 10pt indents on each side gives (200
   * - 20) * 0.5 = 90.
   */
  private static double computeShapeWidth(PropertySet paramPropertySet, Shape paramShape)
  {
    CssDeclaration localPropertyValue;
    if ((localPropertyValue = paramPropertySet.get("width")) != null) {
      // A declaration of type 5 is read as a percentage; anything else is a single absolute size.
      if (!localPropertyValue.hasType(5)) {
        return StyleValueHelper.getSingleSize(localPropertyValue.getValue());
      }
      double d1 = ((PercentValue)localPropertyValue.getValue().getFirstTerm()).getNumericValue();
      Paragraph localParagraph;
      Cell localCell;
      // The percentage resolves only for a shape whose parent is a paragraph inside a cell, with a
      // defined percent value.
      if (((localParagraph = NodeUtils.asType(paramShape.getParentNode(), Paragraph.class)) != null) && (!DoubleUtil.isUndefined(d1))
          && ((localCell = localParagraph.getParentCell()) != null)) {
        ParagraphFormat localParagraphFormat = localParagraph.getParagraphFormat();
        double d3 = localParagraphFormat.getLeftIndent() + localParagraphFormat.getRightIndent();
        PreferredWidth localPreferredWidth;
        if ((localPreferredWidth = localCell.getCellFormat().getPreferredWidth()).isPoints()) {
          double d2 = localPreferredWidth.getValue() - d3;
          return d2 * (d1 / 100.0D);
        }
      }
    }
    // -Double.MAX_VALUE marks a width that could not be resolved
    return -1.7976931348623157E+308D;
  }

 
  /**
   * If both sizes are defined they are applied together. With only one, the other follows the
   * image frame's aspect ratio. For example, width 100 on a 200x50 frame gives a ratio of 0.5 and
   * height 25. With neither, the shape is unchanged.
   */
  private static void applyShapeSize(PropertySet paramPropertySet, Shape paramShape)
    throws Exception
  {
    double d1 = computeShapeWidth(paramPropertySet, paramShape);
    double d3 = paramPropertySet.getNumber("height");
    if ((!DoubleUtil.isUndefined(d1)) && (!DoubleUtil.isUndefined(d3))) {
      paramShape.applySize(d1, d3);
      return;
    }
    ImageInfo localGifInfo;
    if (!DoubleUtil.isUndefined(d1))
    {
      paramShape.setWidthPoints(d1);
      if (((localGifInfo = paramShape.getShapeImageFrame()) != null) && (!DoubleUtil.isZero(localGifInfo.getWidthPoints())))
      {
        double d2 = d1 / localGifInfo.getWidthPoints();
        paramShape.setHeightPoints(localGifInfo.getHeightPoints() * d2);
      }
    }
    else if (!DoubleUtil.isUndefined(d3))
    {
      paramShape.setHeightPoints(d3);
      if (((localGifInfo = paramShape.getShapeImageFrame()) != null) && (!DoubleUtil.isZero(localGifInfo.getHeightPoints())))
      {
        double d4 = d3 / localGifInfo.getHeightPoints();
        paramShape.setWidthPoints(localGifInfo.getWidthPoints() * d4);
      }
    }
  }

 
  /**
   * An auto left margin alone gives 2, both auto give 1, and an auto right margin alone gives 0;
   * the result is then mirrored for bidi. When neither margin is auto, the alignment is untouched.
   */
  private static void applyTableMargins(PropertySet paramPropertySet, Table paramTable)
    throws Exception
  {
    CssDeclaration localPropertyValue1 = paramPropertySet.get("margin-left");
    CssDeclaration localPropertyValue2 = paramPropertySet.get("margin-right");
    boolean bool1 = (localPropertyValue1 != null) && (localPropertyValue1.getValue().matchesSingle(CssValue.AUTO));
    boolean bool2 = (localPropertyValue2 != null) && (localPropertyValue2.getValue().matchesSingle(CssValue.AUTO));
    if ((bool1) || (bool2)) {
      int i = 0;
      if (bool1) {
        i = bool2 ? 1 : 2;
      }
      paramTable.setAlignment(flipAlignment(i, paramTable.getBidi()));
    }
  }

 
  /**
   * Swaps 0 and 2 when bidi is true; 1 and any other value pass through unchanged.
   */
  private static int flipAlignment(int paramInt, boolean paramBoolean)
  {
    if (paramBoolean) switch (paramInt)
      {
      case 0:
        paramInt = 2;
        break;
      case 2:
        paramInt = 0;
      case 1:
      }
    return paramInt;
  }

 
  private static void applyCellSpacing(PropertySet paramPropertySet, Table paramTable)
    throws Exception
  {
    // An undefined border-spacing counts as 0.
    double d1 = paramPropertySet.getNumber("border-spacing");
    double d2 = !DoubleUtil.isUndefined(d1) ? d1 : 0.0D;
    CssDeclaration localPropertyValue;
    // An absent border-collapse counts as collapse.
    int i = ((localPropertyValue = paramPropertySet.get("border-collapse")) == null) || (localPropertyValue.getValue().matchesSingle(CssValue.COLLAPSE)) ? 1 : 0;
    // Spacing is written as half the border-spacing whenever it is non-zero or borders collapse,
    // so 4pt with separate borders gives 2, and collapse with no spacing writes 0.
    if ((!DoubleUtil.isZero(d2)) || (i != 0)) {
      paramTable.setCellSpacing(d2 / 2.0D);
    }
  }

  private FontPropertyApplier fontApplier;

  private ParagraphStyler paragraphApplier;

  private StyleResolverBase applier;

  private LayoutStack context;

  private Document document;

  /**
   * Fixed by the constructor; selects between the two branches in applyParagraph and applyFont.
   */
  private boolean legacyMode;
}

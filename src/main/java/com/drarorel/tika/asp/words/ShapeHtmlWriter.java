/*
 * Writes a rendered shape into the HTML tree with CSS for borders, padding or float, absolute
 * offsets and z-index. Most shapes become an img; renderLinkedShape instead writes a span holding
 * raw markup. Both entry points go through renderShapeCore. It may first open a positioned wrapper
 * span, then writes revision insert and delete markup, picks the span or img path, and finally
 * closes the revision tags and the wrapper. Images that have a field of type 88 or a child shape
 * with a valid href get a numbered map element, whose rect areas come from a DrawCanvas.
 * elementIndexMap and imageMapCounter persist across calls on the same writer.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.DoubleUtil;
import com.drarorel.tika.asp.words.internal.DrawCanvas;
import com.drarorel.tika.asp.words.internal.IntParser;
import com.drarorel.tika.asp.words.internal.KeywordTable;
import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.internal.RectF;
import com.drarorel.tika.asp.words.internal.StringUtil;
import com.drarorel.tika.asp.words.internal.StringUtil2;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

final class ShapeHtmlWriter
{
  /**
   * Only the collaborators are stored here. The tree builder itself is fetched from the package
   * writer on each getWriter call.
   */
  ShapeHtmlWriter(PackageWriter paramPackageWriter, HtmlNodeExporter paramHtmlNodeExporter, RevisionMarkup paramRevisionMarkup, HtmlSaveOptions paramHtmlSaveOptions, DocumentShapeState paramDocumentShapeState, HtmlWarnings paramDocumentPart2)
  {
    this.context = paramPackageWriter;
    this.styleSink = paramHtmlNodeExporter;
    this.revisionWriter = paramRevisionMarkup;
    this.saveOptions = paramHtmlSaveOptions;
    this.zIndexProvider = paramDocumentShapeState;
    this.errorReporter = paramDocumentPart2;
    this.elementIndexMap = new HashMap<Element, Element>();
  }

  /**
   * Takes the span path: paramString is written as raw text rather than used as an image source.
   * No canvas is passed and the anchor flag is false.
   */
  final void renderLinkedShape(ShapeBase paramShapeBase, String paramString, RectF paramRectF)
    throws Exception
  {
    renderShapeCore(paramShapeBase, false, paramString, paramRectF, null, true);
  }

  /**
   * paramBoolean marks output inside an anchor. When no real border is exported it forces border
   * none, and in HTML5 together with an image map it triggers a conformance warning. paramString
   * is the image source, and paramDrawCanvas supplies the map areas.
   */
  final void renderShapeInAnchor(ShapeBase paramShapeBase, boolean paramBoolean, String paramString, RectF paramRectF, DrawCanvas paramDrawCanvas)
    throws Exception
  {
    renderShapeCore(paramShapeBase, paramBoolean, paramString, paramRectF, paramDrawCanvas, false);
  }

  /**
   * Opens a div and returns the style for it; the caller must write that style and end the div.
   * When the opacity value read from the image data is 1 or 2, it is converted to text-align, plus
   * an align attribute outside HTML5. Paragraph indents become margins, swapped for bidi
   * paragraphs so that margin-left takes the right indent.
   */
  final StyleBlock createAlignmentStyle(Shape paramShape)
  {
    paramShape.getLayoutDelegate().getImageData();
    StyleBlock localStyleBlock = new StyleBlock();
    getWriter().openElement("div", 0);
   
    HorizontalRuleAttributes localShapeAttributes = paramShape.getLayoutDelegate().getImageData();
    int i = localShapeAttributes.getOpacity();
    if ((i == 1) || (i == 2))
    {
      String str = CssValueParser.textAlignToCss(localShapeAttributes.getOpacity());
      if (!this.saveOptions.isHtml5Version()) {
        getWriter().addAttribute("align", str);
      }
      localStyleBlock.setStringValue("text-align", str);
    }
    if (paramShape.getParentParagraph() != null)
    {
      ParagraphFormat localParagraphFormat = paramShape.getParentParagraph().getParagraphFormat();
      double d1 = localParagraphFormat.getBidi() ? localParagraphFormat.getRightIndent() : localParagraphFormat.getLeftIndent();
      double d2 = localParagraphFormat.getBidi() ? localParagraphFormat.getLeftIndent() : localParagraphFormat.getRightIndent();
      localStyleBlock.setLength("margin-left", d1, 4);
      localStyleBlock.setLength("margin-right", d2, 4);
    }
    return localStyleBlock;
  }

  /**
   * Only shape types 75, -2 and 201 can report a border. An active stroke with non-zero alpha is
   * checked first. Failing that, only shapes with wrap type 0 and image data are checked, and any
   * image border with a style known to BorderStyleUtils counts. writeBorderStyles follows the same
   * order to choose which source to export.
   */
  static boolean hasBorder(Shape paramShape)
  {
    if ((paramShape.getShapeType() != 75) && (paramShape.getShapeType() != -2) && (paramShape.getShapeType() != 201)) {
      return false;
    }
    Stroke localStroke = paramShape.getStroke();
    if ((localStroke.getOn()) && (localStroke.getColorSpec().getAlpha() > 0)) {
      return true;
    }
    if (paramShape.getWrapType() != 0) {
      return false;
    }
    ImageData localImageData = paramShape.getImageData();
    if (localImageData == null) {
      return false;
    }
    BorderCollection localBorderCollection = localImageData.getBorders();
    Iterator localIterator = localBorderCollection.iterator();
    while (localIterator.hasNext())
    {
      Border localBorder = (Border)localIterator.next();
      if (BorderStyleUtils.isKnownStyle(localBorder.getLineStyle())) {
        return true;
      }
    }
    return false;
  }

  /**
   * isBlockElement accepts any name found here, so the order of entries does not affect it.
   */
  private static final KeywordTable headingTags = new KeywordTable(new String[] { "p", "h1", "h2", "h3", "h4", "h5", "h6" });
  private PackageWriter context;
  private HtmlNodeExporter styleSink;
  private RevisionMarkup revisionWriter;
  private HtmlSaveOptions saveOptions;
  private DocumentShapeState zIndexProvider;
  private HtmlWarnings errorReporter;
  /**
   * Keyed by the element that was current when createPositionedSpan ran. The value is the element
   * current after the span was inserted, and its index places the next span for the same parent.
   */
  private HashMap<Element, Element> elementIndexMap;
  /**
   * Incremented before each use and never reset, so map names run awmap1, awmap2 and so on for the
   * life of this writer.
   */
  private int imageMapCounter;

  private void renderShapeCore(ShapeBase paramShapeBase, boolean paramBoolean1, String paramString, RectF paramRectF, DrawCanvas paramDrawCanvas, boolean paramBoolean2)
    throws Exception
  {
    // True only when a positioned span was opened. That span must be ended at the close, and
    // writeShapeStyles then skips the z-index because the span already carries it.
    boolean paramBoolean = false;
    ShapeAnchor localShapeAnchor = null;
    // The wrapper is used only when there is a current element, the wrap type is 3, and the
    // context finds an anchor. If an earlier test fails, localShapeAnchor stays null, and it is
    // passed on for the offset calculation either way.
    if ((getWriter().getCurrent() != null) && (paramShapeBase.getWrapType() == 3) && ((localShapeAnchor = this.context.findAnchor(paramShapeBase)) != null))
    {
      createPositionedSpan(paramShapeBase);
      paramBoolean = true;
    }
    // The revision start tags wrap the shape output. closeRevisionTags ends them after the shape,
    // before the trailing br and the wrapper close.
    if (paramShapeBase.getRunAttrs().hasInsertRevision()) {
      this.revisionWriter.writeInsertion(false, this.saveOptions.getExportRoundtripInformation(), paramShapeBase.getRunAttrs().getInsertRevision().getAuthor(), paramShapeBase.getRunAttrs().getInsertRevision().getDateTime(), false);
    }
    if (paramShapeBase.getRunAttrs().hasDeleteRevision()) {
      this.revisionWriter.writeDeletion(false, this.saveOptions.getExportRoundtripInformation(), paramShapeBase.getRunAttrs().getDeleteRevision().getAuthor(), paramShapeBase.getRunAttrs().getDeleteRevision().getDateTime(), false);
    }
    if (paramBoolean2) {
      renderShapeSpan(paramShapeBase, paramString, paramRectF, localShapeAnchor, paramBoolean);
    } else {
      renderShapeBody(paramShapeBase, paramBoolean1, paramString, paramRectF, paramDrawCanvas, localShapeAnchor, paramBoolean);
    }
    this.revisionWriter.closeRevisionTags();
    // Only nodes of type SHAPE with wrap type 1 are followed by an empty br element.
    if ((paramShapeBase.getNodeType() == NodeType.SHAPE) && (paramShapeBase.getWrapType() == 1))
    {
      getWriter().openElement("br", 1);
      getWriter().endElement("br");
    }
    // Ended last, so the revision markup and the br stay inside the wrapper span.
    if (paramBoolean) {
      getWriter().endElement("span");
    }
  }

  private void renderShapeBody(ShapeBase paramShapeBase, boolean paramBoolean1, String paramString, RectF paramRectF, DrawCanvas paramDrawCanvas, ShapeAnchor paramShapeAnchor, boolean paramBoolean2)
    throws Exception
  {
    paramShapeBase.getFlowWithText();
    StyleBlock localStyleBlock = null;
    HorizontalRuleAttributes localShapeAttributes = null;
    // For horizontal rules with image data, the alignment div is opened before the img so that the
    // img and map end up inside it. A non-null localShapeAttributes later decides whether the
    // div's style is written and the div closed.
    if (paramShapeBase.isHorizontalRule())
    {
      localShapeAttributes = ((Shape)paramShapeBase).getLayoutDelegate().getImageData();
      if (localShapeAttributes != null) {
        localStyleBlock = createAlignmentStyle((Shape)paramShapeBase);
      }
    }
    getWriter().openElement("img", 1);
    String str1;
    // HTML5 output normalizes the URI. For MHTML with cid URLs enabled, a source that is not a URL
    // gets a cid: prefix; for example image001.png becomes cid:image001.png.
    if (this.saveOptions.isHtml5Version()) {
      str1 = CssValueParser.normalizeUri(paramString);
    } else {
      str1 = paramString;
    }
    if ((this.saveOptions.getSaveFormat() == SaveFormat.MHTML) && (this.saveOptions.getExportCidUrlsForMhtmlResources()) && (!StringUtil.isUrl(str1))) {
      str1 = "cid:" + str1;
    }
    getWriter().addAttribute("src", str1);
    // A non-zero percent gives a percentage width, truncated toward zero, so 75.6 becomes 75%.
    // Otherwise the width, like the height, is converted from the rectangle to pixels with a
    // resolution of 96.
    if ((localShapeAttributes != null) && (!DoubleUtil.isZero(localShapeAttributes.getPercent()))) {
      getWriter().addAttribute("width", IntParser.toString((int)localShapeAttributes.getPercent()) + "%");
    } else {
      getWriter().addIntAttribute("width", NodeUtils.convertToPixels(paramRectF.getWidth(), 96.0D));
    }
    getWriter().addIntAttribute("height", NodeUtils.convertToPixels(paramRectF.getHeight(), 96.0D));
    getWriter().addAttribute("alt", paramShapeBase.getAlternativeText());
    String str2 = "awmap";
    // With a map, the name becomes awmap plus the incremented counter, so the first mapped image
    // gets usemap="#awmap1".
    boolean bool = hasImageMap(paramShapeBase);
    if (bool)
    {
      this.imageMapCounter += 1;
      str2 = MessageFormatter.concat(str2, IntParser.toString(this.imageMapCounter));
      getWriter().addAttribute("usemap", "#" + str2);
    }
    writeShapeStyles(paramShapeBase, paramBoolean1, paramRectF, paramShapeAnchor, paramBoolean2, bool);
    // This applies to wrap type 3 shapes in a table cell whose row has a non-zero height and whose
    // vertical alignment is not 0. A DivWrapper task is queued on the context, targeting the img
    // element.
    if ((paramShapeBase.getWrapType() == 3) && (paramShapeBase.getParentParagraph() != null) && ((paramShapeBase.getParentParagraph().getParentNode() instanceof Cell)))
    {
      Cell localCell = (Cell)paramShapeBase.getParentParagraph().getParentNode();
      if ((localCell.getParentRow() != null) && (!DoubleUtil.isZero(localCell.getParentRow().getRowFormat().getHeight())) && (localCell.getCellFormat().getVerticalAlignment() != 0)) {
        this.context.addTask(new DivWrapper(getWriter().getCurrent()));
      }
    }
    // Horizontal rules get a DivParagraphMover task that targets the img.
    if (localShapeAttributes != null) {
      this.context.addTask(new DivParagraphMover(getWriter().getCurrent()));
    }
    getWriter().endElement("img");
    // The map is written after the img is ended, so it is a sibling of the img, and its name
    // matches the usemap value.
    if (bool)
    {
      getWriter().openElement("map", 0);
      getWriter().addAttribute("name", str2);
      writeImageMapAreas(paramDrawCanvas);
      getWriter().endElement("map");
    }
    // The div's style is written only after the img and map are inside it. Then the div opened by
    // createAlignmentStyle is ended.
    if (localShapeAttributes != null)
    {
      this.styleSink.writeStyle(localStyleBlock);
      getWriter().endElement("div");
    }
    if ((paramBoolean1) && (bool) && (this.saveOptions.isHtml5Version())) {
      this.errorReporter.reportWarning(268435456, "The element img with the attribute usemap appears as a descendant of the a element that doesn't conform to HTML5 standard.");
    }
  }

  private void renderShapeSpan(ShapeBase paramShapeBase, String paramString, RectF paramRectF, ShapeAnchor paramShapeAnchor, boolean paramBoolean)
    throws Exception
  {
   
    getWriter().openElement("span", 0);
    writeShapeStyles(paramShapeBase, false, paramRectF, paramShapeAnchor, paramBoolean, false);
    getWriter().addRawText(paramString, true);
    getWriter().endElement("span");
  }

  private void writeShapeStyles(ShapeBase paramShapeBase, boolean paramBoolean1, RectF paramRectF, ShapeAnchor paramShapeAnchor, boolean paramBoolean2, boolean paramBoolean)
    throws Exception
  {
    // All the shape's CSS is collected into one block, which is written only if it ends up
    // non-empty.
    StyleBlock localStyleBlock = new StyleBlock();
    int i;
    
    // Math content, or a placeholder whose lowercased OLE ProgId starts with "equation", is
    // centered vertically.
    if ((this.zIndexProvider.getMath(paramShapeBase) != null) || ((paramShapeBase.isPlaceholderType()) && (MessageFormatter.toLower(paramShapeBase.getLayoutDelegate().getOleFormat().getProgId()).startsWith("equation")))) {
      i = 1;
    } else {
      i = 0;
    }
    if (i != 0) {
      localStyleBlock.addProperty(new StyleProperty("vertical-align", CssValue.MIDDLE));
    }
    // Being inside an anchor, or having an image map, requests border none when no real border is
    // exported.
    writeBorderStyles(paramShapeBase, (paramBoolean1) || (paramBoolean), localStyleBlock, this.saveOptions.getExportRoundtripInformation());
    writePositionStyles(paramShapeBase, paramRectF, paramShapeAnchor, localStyleBlock);
    if ((paramShapeBase.getWrapType() == 3) && (!paramBoolean2)) {
      writeZIndex(paramShapeBase, localStyleBlock);
    }
    if (localStyleBlock.getCount() > 0) {
      this.styleSink.writeStyle(localStyleBlock);
    }
  }

  // Inserts a zero-height positioned span that holds an absolutely placed shape.
  private void createPositionedSpan(ShapeBase paramShapeBase)
  {
    Element localElement2a = getWriter().getCurrent();
    Element localElement2b = NodeUtils.getValue(this.elementIndexMap, localElement2a);
    // The first call for a parent inserts at index 0. Later calls use the index of the element
    // recorded for that parent.
    int i = localElement2b == null ? 0 : localElement2b.getIndex();
    Element localElement2c = new Element("span");
    localElement2c.setLevel(6);
    getWriter().insertNode(i, localElement2c);
    this.elementIndexMap.put(localElement2a, getWriter().getCurrent());
    StyleBlock localStyleBlock = new StyleBlock();
    // EPUB output uses relative positioning and every other format uses absolute. Bidi paragraphs
    // get right text alignment.
    localStyleBlock.setStringValue("position", this.saveOptions.getSaveFormat() == SaveFormat.EPUB ? "relative" : "absolute");
    localStyleBlock.setStringValue("display", "block");
    localStyleBlock.setStringValue("text-align", (paramShapeBase.getParentParagraph() != null) && (paramShapeBase.getParentParagraph().getParagraphFormat().getBidi()) ? "right" : "left");
    localStyleBlock.setLength("height", 0.0D, 4);
    writeZIndex(paramShapeBase, localStyleBlock);
    // Walks up from the current element to the nearest p or h1 to h6 element and stops there even
    // when it has no margin. If that block's margin-top starts with a length, the span gets the
    // negated length in the same unit; for example 12pt becomes -12pt, which offsets the block's
    // top margin.
    Element localElement2d = getWriter().getCurrent();
    while (localElement2d != null)
    {
      if (isBlockElement(localElement2d))
      {
        CssDeclaration localProperty = localElement2d.getPropertySet().get("margin-top");
        if (localProperty != null)
        {
          localProperty.getValue().getCount();
          CssValue localCssValue = localProperty.getValue().getFirstTerm();
          if (localCssValue.getValueType() == 4)
          {
            CssLength localCssLength = (CssLength)localCssValue;
            localStyleBlock.setLength("margin-top", -localCssLength.getNumericValue(), localCssLength.getUnit());
          }
        }
        break;
      }
      localElement2d = localElement2d.getParentElement();
    }
    this.styleSink.writeStyle(localStyleBlock);
  }

  private static void writeBorderStyles(ShapeBase paramShapeBase, boolean paramBoolean1, StyleBlock paramStyleBlock, boolean paramBoolean2)
    throws Exception
  {
    // bool records whether applyBorders or applyCollection reported writing a border. Only when it
    // is false is the border-none fallback applied.
    boolean bool = false;
    if (paramShapeBase.getNodeType() == NodeType.SHAPE)
    {
      Shape localShape = (Shape)paramShapeBase;
      if (hasBorder(localShape))
      {
        Stroke localStroke = localShape.getStroke();
        // The stroke takes precedence over image borders. Its dash style, weight and color become
        // a single Border applied to all four sides.
        if ((localStroke.getOn()) && (localStroke.getColorSpec().getAlpha() > 0))
        {
          Border localBorder = new Border();
          localBorder.setLineStyle(mapDashStyle(localStroke.getDashStyle()));
          localBorder.setLineWidthUnchecked(localStroke.getWeight());
          localBorder.setColorValue(localStroke.getColorSpec());
          bool = BorderStyleUtils.applyBorders(paramStyleBlock, localBorder, localBorder, localBorder, localBorder, false, false, paramBoolean2);
        }
        else if (localShape.getWrapType() == 0)
        {
          ImageData localImageData = localShape.getImageData();
          if (localImageData != null) {
            bool = BorderStyleUtils.applyCollection(paramStyleBlock, localImageData.getBorders(), false, false, paramBoolean2);
          }
        }
      }
    }
    if ((!bool) && (paramBoolean1)) {
      paramStyleBlock.setBorder(CssValue.NONE, null, null);
    }
  }

  /**
   * Maps stroke dash codes to border line style codes. Several dash codes share one result, for
   * example 2 and 5 both give 6. Any code not listed gives 1, the same result as 0.
   */
  private static int mapDashStyle(int paramInt)
  {
    switch (paramInt)
    {
    case 0: 
      return 1;
    case 1: 
      return 22;
    case 2: 
      return 6;
    case 5: 
      return 6;
    case 6: 
      return 7;
    case 7: 
      return 7;
    case 3: 
      return 8;
    case 8: 
      return 8;
    case 9: 
      return 8;
    case 4: 
      return 9;
    case 10: 
      return 9;
    }
    return 1;
  }

  private void writePositionStyles(ShapeBase paramShapeBase, RectF paramRectF, ShapeAnchor paramShapeAnchor, StyleBlock paramStyleBlock)
  {
    // Wrap types 2, 4 and 5 get padding and a float. The rectangle offset is added to the top and
    // left distances, so a top distance of 9 with rect y 3 gives 12 for the top padding.
    switch (paramShapeBase.getWrapType())
    {
    case 2: 
    case 4: 
    case 5: 
      paramStyleBlock.setPadding(paramShapeBase.getDistanceTop() + paramRectF.getY(), paramShapeBase.getDistanceRight(), paramShapeBase.getDistanceBottom(), paramShapeBase.getDistanceLeft() + paramRectF.getX());
      // With horizontal alignment 0 and relative position 2, in a paragraph that is neither a list
      // item nor in a cell, the side is chosen from placement. Worked example: left 300, width
      // 200, text right 480; 300 > 54 and 300 + 200 + 18 = 518 > 480, so the shape floats right.
      if ((paramShapeBase.getHorizontalAlignment() == 0) && (paramShapeBase.getRelativeHorizontalPosition() == 2) && (paramShapeBase.getParentParagraph() != null) && (!ListLabelHelper.forParagraph(paramShapeBase.getParentParagraph()).isListItem()) && (!paramShapeBase.getParentParagraph().isInCell()))
      {
        Section localSection = (Section)paramShapeBase.getAncestor(NodeType.SECTION);
         if ((paramShapeBase.getLeft() > 54.0D) && (paramShapeBase.getLeft() + paramShapeBase.getWidth() + 18.0D > localSection.getPageSetup().getTextRight())) {
          paramStyleBlock.setStringValue("float", "right");
        } else {
          paramStyleBlock.setStringValue("float", "left");
        }
      }
      else
      {
        // Otherwise horizontal alignment 3 floats right and every other value floats left.
        paramStyleBlock.setStringValue("float", paramShapeBase.getHorizontalAlignment() == 3 ? "right" : "left");
      }
      break;
    case 3: 
      paramStyleBlock.setStringValue("position", "absolute");
      // In bidi paragraphs the horizontal offset is written as margin-right instead of
      // margin-left.
      boolean bool = (paramShapeBase.getParentParagraph() != null) && (paramShapeBase.getParentParagraph().getParagraphFormat().getBidi());
      double d1;
      double d2;
      // With an anchor, the offset starts from the anchor's x position. For shapes in a paragraph,
      // it then adds the anchor size reinterpreted as float bits and subtracts the list left
      // indent. It also subtracts the first-line indent, except for list items whose first-line
      // indent is not positive, and the left padding of any enclosing cell.
      if (paramShapeAnchor != null)
      {
         d1 = paramShapeAnchor.getOffset().getX();
        if (paramShapeBase.getParentParagraph() != null)
        {
          d1 += Float.intBitsToFloat((int)paramShapeAnchor.getSize());
          ListLabelHelper localListLabelHelper = ListLabelHelper.forParagraph(paramShapeBase.getParentParagraph());
          d1 -= localListLabelHelper.getLeftIndent();
          if ((!localListLabelHelper.isListItem()) || (localListLabelHelper.getFirstLineIndent() > 0.0D)) {
            d1 -= localListLabelHelper.getFirstLineIndent();
          }
          Cell localCell = (Cell)paramShapeBase.getAncestor(NodeType.CELL);
          if (localCell != null) {
            d1 -= localCell.getCellFormat().getLeftPadding();
          }
        }
        paramStyleBlock.setLength(bool ? "margin-right" : "margin-left", d1, 4);
        paramStyleBlock.setLength("margin-top", paramShapeAnchor.getOffset().getY(), 4);
      }
      else
      {
         // Without an anchor, the shape's own left and top plus the rectangle offset are used.
         // Only list items subtract the left indent.
         d1 = paramShapeBase.getLeft() + paramRectF.getX();
        ListLabelHelper localListLabelHelper;
        if ((paramShapeBase.getParentParagraph() != null) && ((localListLabelHelper = ListLabelHelper.forParagraph(paramShapeBase.getParentParagraph())).isListItem())) {
          d1 -= localListLabelHelper.getLeftIndent();
        }
        d2 = paramShapeBase.getTop() + paramRectF.getY();
        paramStyleBlock.setLength(bool ? "margin-right" : "margin-left", d1, 4);
        paramStyleBlock.setLength("margin-top", d2, 4);
      }
      break;
    default: 
      break;
    }
    // Round-trip export adds -aw- properties holding the wrap type, relative positions and raw top
    // and left. They are written for every wrap type, including those with no layout case.
    if (this.saveOptions.getExportRoundtripInformation())
    {
      paramStyleBlock.setStringValue("-aw-wrap-type", CssValueParser.wrapTypeToCss(paramShapeBase.getWrapType()));
      paramStyleBlock.setStringValue("-aw-rel-hpos", CssValueParser.horizontalRelativeToCss(paramShapeBase.getRelativeHorizontalPosition()));
      paramStyleBlock.setStringValue("-aw-rel-vpos", CssValueParser.verticalRelativeToCss(paramShapeBase.getRelativeVerticalPosition()));
      paramStyleBlock.setLength("-aw-top-pos", paramShapeBase.getTop(), 4);
      paramStyleBlock.setLength("-aw-left-pos", paramShapeBase.getLeft(), 4);
    }
  }

  private void writeZIndex(ShapeBase paramShapeBase, StyleBlock paramStyleBlock)
  {
    // The value comes from the shared DocumentShapeState, so the wrapper span and the img use the
    // same lookup.
    int i = this.zIndexProvider.getShapeIndex(paramShapeBase);
    paramStyleBlock.setNumber("z-index", i);
  }

  private static boolean hasImageMap(ShapeBase paramShapeBase)
  {
    // Searches all descendants for a field start of type 88, then for a shape whose HRef passes
    // isValidUri. The first match returns true.
    Iterator localIterator = paramShapeBase.getChildNodes(NodeType.FIELD_START, true).iterator();
    while (localIterator.hasNext())
    {
      FieldStart localFieldStart = (FieldStart)localIterator.next();
      if (localFieldStart.getFieldType() == 88) {
        return true;
      }
    }
    localIterator = paramShapeBase.getChildNodes(NodeType.SHAPE, true).iterator();
    while (localIterator.hasNext())
    {
      ShapeBase localShapeBase = (ShapeBase)localIterator.next();
      if (StringUtil2.isValidUri(localShapeBase.getHRef())) {
        return true;
      }
    }
    return false;
  }

  private void writeImageMapAreas(DrawCanvas paramDrawCanvas)
    throws Exception
  {
    // Each target collected from the canvas can cover several rectangles, and each rectangle
    // becomes its own rect area with the same href. The coordinates are left, top, right, bottom
    // in pixels, where right and bottom are computed as left + width and top + height before
    // conversion. HTML5 output adds an empty alt to each area.
    ArrayList localArrayList = HyphenTargetCollector.collect(paramDrawCanvas);
    for (Object localObject1 = localArrayList.iterator(); ((Iterator)localObject1).hasNext();)
    {
      Object localObject2 = (HyphenTarget)((Iterator)localObject1).next();
      for (Object localObject3 = ((HyphenTarget)localObject2).getSegments().iterator(); ((Iterator)localObject3).hasNext();)
      {
        RectF localRectF = (RectF)((Iterator)localObject3).next();
        getWriter().openElement("area", 1);
        getWriter().addAttribute("shape", "rect");
        String str;
        if (this.saveOptions.isHtml5Version()) {
          str = CssValueParser.normalizeUri(((HyphenTarget)localObject2).getTarget());
        } else {
          str = ((HyphenTarget)localObject2).getTarget();
        }
        getWriter().addAttribute("href", str);
        if (this.saveOptions.isHtml5Version()) {
          getWriter().addAttribute("alt", "");
        }
        getWriter().addAttribute("coords", MessageFormatter.format("{0},{1},{2},{3}", new Object[] { IntParser.toString(NodeUtils.convertToPixels(localRectF.getLeft(), 96.0D)), IntParser.toString(NodeUtils.convertToPixels(localRectF.getTop(), 96.0D)), IntParser.toString(NodeUtils.convertToPixels(localRectF.getLeft() + localRectF.getWidth(), 96.0D)), IntParser.toString(NodeUtils.convertToPixels(localRectF.getTop() + localRectF.getHeight(), 96.0D)) }));
        getWriter().endElement("area");
      }
    }
  }

  /**
   * Returns true for p and h1 to h6, which are the elements createPositionedSpan stops at when it
   * looks for a margin-top.
   */
  private static boolean isBlockElement(Element paramElement2)
  {
    switch (headingTags.indexOf(paramElement2.getName()))
    {
    case 0: 
    case 1: 
    case 2: 
    case 3: 
    case 4: 
    case 5: 
    case 6: 
      return true;
    }
    return false;
  }

  /**
   * Fetched from the context on each call rather than cached, so it returns whatever tree builder
   * the context currently holds.
   */
  private TreeBuilder getWriter()
  {
    return this.context.getTreeBuilder();
  }
}

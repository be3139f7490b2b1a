/*
 * Turns style:page-layout-properties into a SectionFormat for a PageLayoutStyle. Attributes are
 * read first: border, page-margin and padding values go into the style's containers, and page
 * size, orientation, numbering, writing mode, shadow and page color are set directly. Print
 * options are then applied from the context. applyBorders combines the collected padding and
 * margin values into border entries and section margins. Child elements (columns, background
 * image) are read last. Column reading builds up relative widths, start indents and the last end
 * indent in one pass, then fixColumnWidths scales the widths to the text area. The case numbers in
 * every switch are positions in the single shared columnNames table.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.DoubleUtil;
import com.drarorel.tika.asp.words.internal.IntList2;
import com.drarorel.tika.asp.words.internal.IntParser;
import com.drarorel.tika.asp.words.internal.KeywordTable;
import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.internal.StringUtil2;
import com.drarorel.tika.asp.words.ref.RefInt;

final class PageLayoutPropertiesReader {
  static void importPageLayoutProperties(OdfReaderContext context, PageLayoutStyle style) throws Exception {
    SectionFormat section = new SectionFormat();
    readPageAttributes(context, style, section);
    applyBorders(section, style);
    readPageLayoutProperties(context, section);
    // The format is attached only when something was set in it; otherwise the style's section
    // properties stay unset.
    if (section.getCount() > 0) {
      style.setSectionProperties(section);
    }

  }

  /**
   * startIndents gets one entry per column read, lastEndIndent keeps the most recently read
   * end-indent, and totalWidth sums the raw rel-width values before any scaling.
   */
  static void readColumns(OdfReaderContext context, SectionFormat section) {
    IntList2 startIndents = new IntList2();
    readColumnAttributes(section, context.getXmlReader());
    RefInt lastEndIndent = new RefInt(0);
    RefInt totalWidth = new RefInt(0);
    readColumnChildren(context, section, startIndents, lastEndIndent, totalWidth);
    fixColumnWidths(section, lastEndIndent.get(), totalWidth.get(), startIndents);
  }

  private static void fixColumnWidths(SectionFormat section, int lastEndIndent, int totalWidth, IntList2 startIndents) {
    ColumnCollection columns;
    int count;
    if ((count = (columns = section.getColumnCollection()).getCount()) > 0) {
      // readColumn added each end-indent into that column's space-after, so the last column's
      // space-after is reduced by the last end-indent read.
      columns.get(count - 1).setSpaceAfterTwips(columns.get(count - 1).getSpaceAfterTwips() - lastEndIndent);
    }

    // Scale the relative column widths to the text area width.
    double scale;
    // Example: rel-widths summing to 18720 on a text area of 9360 twips give a scale of 2, so each
    // column width is halved below.
    scale = totalWidth / (section.getPageWidth() - section.getLeftMargin() - section.getRightMargin());
    // A scale that is zero or negative (for example with no columns, so totalWidth is 0) falls
    // back to 1, which leaves the widths unscaled.
    if (!(scale > 0.0D)) {
      scale = 1.0D;
    }

    for(int index = 0; index < count; ++index) {
      TextColumn column;
      int width = (int)((column = columns.get(index)).getWidthTwips() / scale);
      // readColumn added the next column's start-indent into this column's space-after, so it is
      // taken out again here; the last column has no following gap and gets 0.
      int spacing = index < count - 1 ? column.getSpaceAfterTwips() - startIndents.get(index + 1) : 0;
      // Example: a scaled width of 4680, start-indent 0, space-after 360 and a next start-indent
      // of 0 give 4680 - 0 - 360 = 4320.
      column.setWidthTwips(width - startIndents.get(index) - spacing);
    }

  }

  private static void readColumnAttributes(SectionFormat section, ReaderCursor reader) {
    // The defaults are no spacing and unequal widths; a column-gap attribute sets the spacing and
    // switches to equal widths.
    section.setColumnSpacing(0);
    section.setEqualWidth(false);

    while(reader.moveToNextAttribute()) {
      if ("column-count".equals(reader.getLocalName())) {
        section.setColumnsCount(reader.getIntValue());
      } else if ("column-gap".equals(reader.getLocalName())) {
        section.setColumnSpacing(LengthUnits.parseIntLength(reader.getValue()));
        section.setEqualWidth(true);
      }
    }

  }

  private static void readColumnChildren(OdfReaderContext context, SectionFormat section, IntList2 startIndents, RefInt lastEndIndent, RefInt totalWidth) {
    ReaderCursor reader = context.getXmlReader();
    // A fresh collection replaces any columns from an earlier columns element.
    section.setColumnCollection(new ColumnCollection());

    while(reader.moveToNextChild("columns")) {
      switch(columnNames.indexOf(reader.getLocalName())) {
      case 0: {
        TextColumn column = readColumn(context, section, startIndents, lastEndIndent);
        section.getColumnCollection().addColumn(column);
        totalWidth.set(totalWidth.get() + column.getWidthTwips());
        break;
      }
      case 1:
        section.setLineBetween(true);
        readColumnSeparator(context);
        break;
      default:
        reader.skipElement();
      }
    }

  }

  private static TextColumn readColumn(OdfReaderContext context, SectionFormat section, IntList2 startIndents, RefInt lastEndIndent) {
    ReaderCursor reader = context.getXmlReader();
    TextColumn column = new TextColumn();
    int startIndent = 0;

    while(reader.moveToNextAttribute()) {
      String value = reader.getValue();
      switch(columnNames.indexOf(reader.getLocalName())) {
      case 2:
        // Character code 42 is '*'. A starred rel-width triggers a warning, and the star is
        // stripped before the number is parsed.
        if (value.indexOf(42) != -1) {
          context.warnImportAttributeValue(256, "style:column", "style:rel-width", "number followed by a '*' character");
        }

        column.setWidthTwips(IntParser.parseInt(value.replace("*", "")));
        break;
      case 3:
        startIndent = LengthUnits.parseIntLength(value);
        // The start-indent is folded into the previous column's space-after so the gap between the
        // two columns includes it; the first column has no previous column to adjust.
        if (section.getColumnCollection().getCount() > 0) {
          section.getColumnCollection().get(section.getColumnCollection().getCount() - 1).setSpaceAfterTwips(section.getColumnCollection().get(section.getColumnCollection().getCount() - 1).getSpaceAfterTwips() + startIndent);
        }
        break;
      case 4:
        // The end-indent is both remembered for fixColumnWidths and added to this column's own
        // space-after.
        lastEndIndent.set(LengthUnits.parseIntLength(value));
        column.setSpaceAfterTwips(column.getSpaceAfterTwips() + LengthUnits.parseIntLength(value));
        break;
      case 5:
      case 6:
        context.warnImportCurrentTag(256, false, "style:column");
        break;
      default:
        context.warnUnexpectedTag("style:column", reader.getLocalName());
      }
    }

    // One entry is stored per column, 0 when there is no start-indent, so startIndents lines up
    // index by index with the column collection.
    startIndents.add(startIndent);
    return column;
  }

  private static void readColumnSeparator(OdfReaderContext context) {
    ReaderCursor reader = context.getXmlReader();

    while(reader.moveToNextAttribute()) {
      switch(columnNames.indexOf(reader.getLocalName())) {
      case 7:
      case 8:
      case 9:
      case 10:
      case 11:
        context.warnImportCurrentTag(256, false, "style:column-sep");
        break;
      default:
        context.warnUnexpectedTag("style:column-sep", reader.getLocalName());
      }
    }

  }

  private static void readPageLayoutProperties(OdfReaderContext context, SectionFormat section) throws Exception {
    ReaderCursor reader = context.getXmlReader();

    // Only columns, background-image and footnote-sep children are handled; footnote-sep is warned
    // as unsupported and everything else is skipped.
    while(reader.moveToNextChild("page-layout-properties")) {
      switch(columnNames.indexOf(reader.getLocalName())) {
      case 12:
        readColumns(context, section);
        break;
      case 13:
        readBackgroundImage(context);
        break;
      case 14:
        context.warnImportCurrentTag(256, true, "style:page-layout-properties");
        break;
      default:
        reader.skipElement();
      }
    }

  }

  private static void readBackgroundImage(OdfReaderContext context) throws Exception {
    // The shape is filled from the background-image element and becomes the document background,
    // with background display switched on, only if it ended up holding image data.
    Shape shape = new Shape(context.getDocument(), 75);
    OdfImageObjectReader.readShape(context, shape, "background-image");
    readBackgroundImageData(context);
    if (shape.getImageData().hasImage()) {
      context.getDocument().setBackgroundShape(shape);
      context.getDocument().getViewOptions().setDisplayBackgroundShape(true);
    }

  }

  private static void readBackgroundImageData(OdfReaderContext context) {
    ReaderCursor reader = context.getXmlReader();

    while(reader.moveToNextChild("background-image")) {
      if ("binary-data".equals(context.getXmlReader().getLocalName())) {
        // Inline binary-data inside a background image is not imported; it only triggers a
        // warning.
        context.warnImportCurrentTag(1, true, "style:background-image");
      } else {
        reader.skipElement();
      }
    }

  }

  private static void readPageAttributes(OdfReaderContext context, PageLayoutStyle style, SectionFormat section) {
    ReaderCursor reader = context.getXmlReader();

    while(reader.moveToNextAttribute()) {
      String localName = reader.getLocalName();
      // Each attribute is offered to the border, page-margin and padding parsers in turn, and the
      // first one that recognizes it consumes it. Only attributes none of them accept reach the
      // keyword switch.
      if (!OdfReaderContext.parseBorderAttributes(reader, style.getBorderStyles())) {
        if (OdfReaderContext.parsePageMargin(reader, style.getBorderSet())) {
          continue;
        }

        if (!OdfReaderContext.parsePaddingAttributes(reader, style.getMargins())) {
          String value = reader.getValue();
          switch(columnNames.indexOf(localName)) {
          case 15:
            // A num-format of "1" leaves the page number style unset; any other value is looked up
            // through NumberingFormats.
            if (!"1".equals(value)) {
              section.setPageNumberStyle(NumberingFormats.indexOfPattern(value));
            }
            break;
          case 16:
            section.set(2260, LengthUnits.parseIntLength(value));
            break;
          case 17:
            section.set(2270, LengthUnits.parseIntLength(value));
            break;
          case 18:
            section.set(2210, OdfValueMapper.pageOrientationCode(value));
            break;
          case 19:
            readWritingMode(context, section, value);
            break;
          case 20:
            style.setShadow(FieldUtils.hasVisibleBorder(value));
            break;
          case 21:
            context.getDocument().setPageColor(FieldUtils.parseColor(value).toColor());
            break;
          // Indexes 22 to 49 are recognized page attributes that are not imported and only produce
          // a warning. Any other index, including names from the column part of the table, is
          // reported as unexpected.
          case 22:
          case 23:
          case 24:
          case 25:
          case 26:
          case 27:
          case 28:
          case 29:
          case 30:
          case 31:
          case 32:
          case 33:
          case 34:
          case 35:
          case 36:
          case 37:
          case 38:
          case 39:
          case 40:
          case 41:
          case 42:
          case 43:
          case 44:
          case 45:
          case 46:
          case 47:
          case 48:
          case 49:
            context.warnImportCurrentTag(256, false, "style:page-layout-properties");
            break;
          default:
            context.warnUnexpectedTag("style:page-layout-properties", localName);
          }
        }
      }
    }

    // Print options are applied after all attributes, so they override any earlier values for the
    // same keys.
    readPrintOptions(context, section);
  }

  private static void readPrintOptions(OdfReaderContext context, SectionFormat section) {
    FlagSettings info;
    if ((info = context.getListStyleInfo()) != null && "true".equals(info.getPrimary())) {
      // These apply only when the primary flag is "true". Key 2120 starts at 1 and is replaced by
      // the parsed secondary value when one is present. The tertiary value is parsed as a length
      // into 2400, and a fallback of "true" sets 2110 to 0.
      section.set(2120, 1);
      if (StringUtil2.isNotEmpty(info.getSecondary())) {
        section.set(2120, IntParser.parseInt(info.getSecondary()));
      }

      if (StringUtil2.isNotEmpty(info.getTertiary())) {
        section.set(2400, LengthUnits.parseIntLength(info.getTertiary()));
      }

      if ("true".equals(info.getFallback())) {
        section.set(2110, 0);
      }
    }

  }

  /**
   * Maps the writing mode: "page" only warns; tb-rl, tb and tb-lr set 2440 to 1; rl-tb and rl set
   * 2440 to 0 and 2450 to true; lr-tb and lr set 2450 to false; any other value is ignored.
   */
  private static void readWritingMode(OdfReaderContext context, SectionFormat target, String mode) {
    if ("page".equals(mode)) {
      context.warnImportAttributeValue(256, "style:page-layout-properties", "style:writing-mode", "page");
    } else if (!"tb-rl".equals(mode) && !"tb".equals(mode) && !"tb-lr".equals(mode)) {
      if (!"rl-tb".equals(mode) && !"rl".equals(mode)) {
        if ("lr-tb".equals(mode) || "lr".equals(mode)) {
          target.set(2450, Boolean.FALSE);
        }
      } else {
        target.set(2440, 0);
        target.set(2450, Boolean.TRUE);
      }
    } else {
      target.set(2440, 1);
    }
  }

  private static void applyBorders(SectionFormat section, PageLayoutStyle style) {
    CellBorderSet borders = style.getBorderStyles();
    PageMargins margins = style.getMargins();
    StyleContext borderSet = style.getBorderSet();
    // If any side has large padding and a small, explicitly set margin, the alternate
    // border-distance mode is switched on before the sides are handled, so it affects all four.
    if (needsBorderDistance(margins, borderSet)) {
      section.setBorderDistanceFrom(1);
    }

    // Top and bottom margins come from the border set's auto styles (first and second values),
    // while left and right come from its styles.
    applyBorder(section, style, 2130, 2300, borders.getTop(), margins.getTopMargin(), borderSet.getAutoStyles().getFirstValue(), borderSet.getAutoStyles().hasFirstValue());
    applyBorder(section, style, 2150, 2310, borders.getBottom(), margins.getBottomMargin(), borderSet.getAutoStyles().getSecondValue(), borderSet.getAutoStyles().hasSecondValue());
    applyBorder(section, style, 2140, 2280, borders.getLeft(), margins.getLeftMargin(), borderSet.getStyles().getFirstValue(), borderSet.getStyles().hasFirstValue());
    applyBorder(section, style, 2160, 2290, borders.getRight(), margins.getRightMargin(), borderSet.getStyles().getSecondValue(), borderSet.getStyles().hasSecondValue());
  }

  private static void applyBorder(SectionFormat section, PageLayoutStyle style, int borderAttr, int marginAttr, BorderParser borderSource, double padding, double margin, boolean marginSet) {
    double distance = padding;
    double totalMargin = margin;
    Border border = new Border();
    if (borderSource != null) {
      border.setLineStyleRaw(borderSource.getLineStyle());
      border.setColorValue(borderSource.getShading());
      border.setRawLineWidth(FieldUtils.computeBorderWidth(border, borderSource.getWidth()));
    }

    // When the padding exceeds the default spacing, or the alternate mode is on, a small set
    // margin swaps roles with the padding and turns the alternate mode on; otherwise the distance
    // is capped at the default spacing.
    if (padding > defaultBorderSpacing || section.getBorderDistanceFrom() == 1) {
      if (margin <= defaultBorderSpacing && marginSet) {
        distance = margin;
        totalMargin = padding;
        section.setBorderDistanceFrom(1);
      } else {
        distance = defaultBorderSpacing;
      }
    }

    border.setDistanceFromText(DoubleUtil.roundToInt(distance * 28.34645669291339));
    border.setShadow(style.getShadow());
    if (border.equals(Border.defaultBorder)) {
      border.markExplicit(true);
    }

    section.set(borderAttr, border);
    if (marginSet) {
      // A page margin is written only when one was set. It is the margin plus the text distance in
      // twips, plus the line width in twips when a source border exists.
      section.set(marginAttr, NodeUtils.toTwips(totalMargin + distance) + (borderSource == null ? 0 : NodeUtils.lineWidthToTwips(border.getRawLineWidth())));
    }

  }

  private static boolean needsBorderDistance(PageMargins margins, StyleContext borderSet) {
    // The negated-AND ternary is simply true when at least one of the four sides is an extended
    // border.
    return !isExtendedBorder(margins.getTopMargin(), borderSet.getAutoStyles().getFirstValue(), borderSet.getAutoStyles().hasFirstValue()) && !isExtendedBorder(margins.getBottomMargin(), borderSet.getAutoStyles().getSecondValue(), borderSet.getAutoStyles().hasSecondValue()) && !isExtendedBorder(margins.getLeftMargin(), borderSet.getStyles().getFirstValue(), borderSet.getStyles().hasFirstValue()) && !isExtendedBorder(margins.getRightMargin(), borderSet.getStyles().getSecondValue(), borderSet.getStyles().hasSecondValue()) ? false : true;
  }

  private static boolean isExtendedBorder(double padding, double margin, boolean marginSet) {
    // A side is extended when its padding exceeds the default spacing while its margin is set and
    // no larger than that spacing.
    return padding > defaultBorderSpacing && margin <= defaultBorderSpacing && marginSet;
  }

  /**
   * 31 twips expressed in the units used for padding and margins, and used as the threshold for
   * every side.
   */
  private static double defaultBorderSpacing = NodeUtils.fromTwips(31.0D);
  /**
   * Positions 0-1 are column children, 2-6 column attributes, 7-11 separator attributes, 12-14
   * property children, 15-21 imported page attributes and 22-49 page attributes that only get a
   * warning.
   */
  private static final KeywordTable columnNames = new KeywordTable(new String[]{"column", "column-sep", "rel-width", "start-indent", "end-indent", "space-before", "space-after", "style", "width", "height", "vertical-align", "color", "columns", "background-image", "footnote-sep", "num-format", "page-width", "page-height", "print-orientation", "writing-mode", "shadow", "background-color", "border-line-width", "border-line-width-bottom", "border-line-width-left", "border-line-width-right", "border-line-width-top", "first-page-number", "footnote-max-height", "layout-grid-base-height", "layout-grid-base-width", "layout-grid-color", "layout-grid-display", "layout-grid-lines", "layout-grid-mode", "layout-grid-print", "layout-grid-ruby-below", "layout-grid-ruby-height", "layout-grid-snap-to", "layout-grid-standard-mode", "num-letter-sync", "num-prefix", "num-suffix", "paper-tray-name", "print", "print-page-order", "register-truth-ref-style-name", "scale-to", "scale-to-pages", "table-centering"});
}

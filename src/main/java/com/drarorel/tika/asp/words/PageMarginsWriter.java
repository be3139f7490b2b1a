/*
 * Writes the page margin attributes for each side in the order top, bottom, left, right, then the
 * border shadow. For a side with a border, the margin is worked back from a total (border width or
 * side spacing) by subtracting the padding and line width. The spacings, markers and
 * border-distance mode must be set before writeMargins, and Integer.MIN_VALUE marks a spacing that
 * was never set. In the alternate border-distance mode the computed padding and margin are swapped
 * before being written.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.KeywordTable;
import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.NodeUtils;

final class PageMarginsWriter extends BorderProperties {
  String pageLayoutName;
  String masterPageName;
  String headerStyleName;
  String footerStyleName;

  PageMarginsWriter(OdtWriter writer) {
    this.writer = writer;
  }

  final void writeMargins() {
    this.writeSide("top");
    this.writeSide("bottom");
    this.writeSide("left");
    this.writeSide("right");
    this.writer.writeShadow(this.getBorders());
  }

  private void writeSide(String side) {
    int borderWidth = this.getBorderWidth(side);
    int sideSpacing = this.getSideSpacing(side);
    // Only top and bottom can be marked; left and right are never marked.
    int marked = ("top".equals(side) && this.topBorderMarked || "bottom".equals(side) && this.bottomBorderMarked) ? 1 : 0;
    int padding = 0;
    // The starting total is the side's border width, or 1440 when that width is unset.
    int margin = borderWidth != Integer.MIN_VALUE ? borderWidth : 1440;
    Border border;
    if ((border = this.getBorders().getBorder(side)) != null) {
      int useSpacing;
      // The side spacing replaces the total unless the side is unmarked and its border width
      // exceeds that spacing. For left and right this can yield Integer.MIN_VALUE, which the
      // negative branch below handles.
      if ((useSpacing = marked == 0 && borderWidth > sideSpacing ? 0 : 1) != 0) {
        margin = sideSpacing;
      }

      padding = NodeUtils.pointsToTwips(border.getRawDistance());
      int lineWidth = NodeUtils.pointsToTwips(border.getLineWidth());
      // A negative total, including the unset sentinel, gives a margin of padding minus line
      // width.
      if (margin < 0) {
        margin = padding - lineWidth;
      } else {
        margin -= padding + lineWidth;
        if ("double".equals(OdfValueMapper.borderStyleName(border.getLineStyle())) && useSpacing == 0) {
          margin -= lineWidth << 1;
        }
      }

      // In the alternate border distance mode padding and margin swap roles.
      if (this.borderDistanceFrom == 1) {
        int swapped = margin;
        margin = padding;
        padding = swapped;
      }
    } else if (marked != 0 && sideSpacing != Integer.MIN_VALUE) {
      margin = sideSpacing;
    }

    // Padding is clamped only after any swap, so a negative value carried over from the margin is
    // written as 0.
    if (padding < 0) {
      padding = 0;
    }

    OdfXmlWriter xmlWriter;
    (xmlWriter = this.writer.getXmlWriter()).writeAttributeIfNotEmpty(MessageFormatter.format("fo:padding-{0}", side), this.writer.formatMeasureWithUnit(padding));
    // The border is written between the padding and margin attributes, and only when BorderSides
    // considers it renderable.
    if (BorderSides.isRenderable(border)) {
      this.writer.writeBorder(this.getBorders(), side);
    }

    xmlWriter.writeAttributeIfNotEmpty(MessageFormatter.format("fo:margin-{0}", side), this.writer.formatMeasureWithUnit(margin));
    this.writer.writeDoubleBorderWidth(this.getBorders(), side);
  }

  private int getSideSpacing(String side) {
    switch(sideNames.indexOf(side)) {
    case 0:
      return this.topSpacing;
    case 1:
      return this.bottomSpacing;
    default:
      // Sides other than top and bottom have no spacing and get the unset sentinel.
      return Integer.MIN_VALUE;
    }
  }

  final void setTopSpacing(int value) {
    this.topSpacing = value;
  }

  final void setBottomSpacing(int value) {
    this.bottomSpacing = value;
  }

  final void setBorderDistanceFrom(int value) {
    this.borderDistanceFrom = value;
  }

  final void markTopBorder(boolean value) {
    this.topBorderMarked = value;
  }

  final void markBottomBorder(boolean value) {
    this.bottomBorderMarked = value;
  }

  /**
   * Integer.MIN_VALUE means no spacing was supplied for the side.
   */
  private int topSpacing = Integer.MIN_VALUE;
  private int bottomSpacing = Integer.MIN_VALUE;
  private int borderDistanceFrom = 0;
  private boolean topBorderMarked = false;
  private boolean bottomBorderMarked = false;
  private OdtWriter writer;
  private static final KeywordTable sideNames = new KeywordTable(new String[]{"top", "bottom"});
}

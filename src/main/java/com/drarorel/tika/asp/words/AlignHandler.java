/*
 * Translates presentational attributes on an element (type, align, height, width, hspace, vspace,
 * border) into CSS properties on the builder. Every step calls builder.replace, so a later step
 * overwrites an earlier value for the same property. For example, in version 2, align="left" sets
 * margin-right to 3.0, and hspace then replaces that margin if it parses.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.KeywordTable;
import com.drarorel.tika.asp.words.internal.MessageFormatter;

final class AlignHandler extends PresentationalRule
{
  /**
   * A keyword's position in this table is the case number in applyRule. Positions 5 to 8 all map
   * to vertical-align middle. Lookups use the lowercased attribute, so "LEFT" matches "left".
   */
  private static final KeywordTable keywords = new KeywordTable(new String[] { "left", "right", "top", "baseline", "texttop", "center", "middle", "absmiddle", "abscenter", "bottom" });

  /**
   * Only the value 2 changes behaviour: it adds a side margin opposite the float for left and
   * right alignment.
   */
  private int version = 0;

  AlignHandler(int version) {
    this.version = version;
  }

  @Override
  protected final void applyRule(StyledElement element, PropertyMapBuilder builder) {
    // A hidden type only adds display none; alignment, sizing, spacing and border are still
    // processed below.
    if ("hidden"
      .equals(MessageFormatter.toLower(element.getAttributeValue("type", "")))) {
      builder.replace(new StyleProperty("display", CssValue.NONE));
    }
    String align = element.getAttributeValue("align", "");
    // An align value that is empty or not in the table matches no case, so neither float nor
    // vertical-align is set.
    switch (keywords.indexOf(MessageFormatter.toLower(align))) {
    case 0:
      builder.replace(new StyleProperty("float", CssValue.LEFT));
      switch (this.version) {
      case 2:
        // The 3.0 margin uses unit code 6, the same code the border widths below use.
        CssLength margin = new CssLength(3.0, 6);
        builder.replace(new StyleProperty("margin-right", margin));
      }
      break;
    case 1:
    	  builder.replace(new StyleProperty("float", CssValue.RIGHT));
          switch (this.version) {
          case 2:
            CssLength margin = new CssLength(3.0, 6);
            builder.replace(new StyleProperty("margin-left", margin));
          }
          break;
    case 2:
    	builder.replace(new StyleProperty("vertical-align", CssValue.TOP));
        break;
    case 3:
    	builder.replace(new StyleProperty("vertical-align", CssValue.BASELINE));
        break;
    case 4:
    	builder.replace(new StyleProperty("vertical-align", CssValue.TEXT_TOP));
        break;
    case 5:
    case 6:
    case 7:
    case 8:
    	builder.replace(new StyleProperty("vertical-align", CssValue.MIDDLE));
            break;
    case 9:
        builder.replace(new StyleProperty("vertical-align", CssValue.BOTTOM));
    }

    // Height and width are handled by the inherited helpers, after alignment and before spacing.
    applyHeight(element, builder);
    applyWidth(element, builder);

    // hspace sets both horizontal margins, so it overrides any version 2 margin set by align. If
    // it does not parse to a value, those margins are left as they were.
    CssValue hspace = CssValueReader.parseNumber(element.resolvePrefix("hspace"));
    if (hspace != null) {
      builder.replace(new StyleProperty("margin-left", hspace));
      builder.replace(new StyleProperty("margin-right", hspace));
    }
    CssValue vspace = CssValueReader.parseNumber(element.resolvePrefix("vspace"));
    if (vspace != null) {
      builder.replace(new StyleProperty("margin-top", vspace));
      builder.replace(new StyleProperty("margin-bottom", vspace));
    }

    // Only a positive parsed border sets all four widths (unit code 6) and solid styles. Zero, a
    // negative value, or any other non-positive parse result leaves the borders untouched.
    int border = CssValueParser.parseIntOrMinValue(element.resolvePrefix("border"));
    if (border > 0) {
      CssLength borderWidth = new CssLength(border, 6);
      builder.replace(new StyleProperty("border-top-width", borderWidth));
      builder.replace(new StyleProperty("border-right-width", borderWidth));
      builder.replace(new StyleProperty("border-bottom-width", borderWidth));
      builder.replace(new StyleProperty("border-left-width", borderWidth));
      builder.replace(new StyleProperty("border-top-style", CssValue.SOLID));
      builder.replace(new StyleProperty("border-right-style", CssValue.SOLID));
      builder.replace(new StyleProperty("border-bottom-style", CssValue.SOLID));
      builder.replace(new StyleProperty("border-left-style", CssValue.SOLID));
    }
  }
}

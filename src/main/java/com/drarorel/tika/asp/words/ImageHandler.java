/*
 * Converts presentational attributes to CSS, but alignment, size, spacing and border are handled
 * only when the type attribute is "image" (case-insensitive). A hidden type yields display none
 * instead. The border is applied only when the parent tag is "a". Version 2 adds border-box sizing
 * for every element, whatever its type. renderExtra separately sets a sans-serif font family.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.KeywordTable;
import com.drarorel.tika.asp.words.internal.MessageFormatter;

final class ImageHandler extends PresentationalRule
{
  private static final KeywordTable keywords = new KeywordTable(new String[] { "left", "right", "top", "baseline", "texttop", "center", "middle", "absmiddle", "abscenter", "bottom" });

  private int version = 0;

  ImageHandler(int version) {
    this.version = version;
  }

  @Override
  protected final void applyRule(StyledElement element, PropertyMapBuilder builder)
  {
    // The type attribute is read and lowercased once for the hidden check and again for the image
    // check, so at most one of the two branches fires.
    if ("hidden"
      .equals(MessageFormatter.toLower(element.getAttributeValue("type", "")))) {
      builder.replace(new StyleProperty("display", CssValue.NONE));
    }

    // All remaining attribute handling is inside this branch, so for any other type only the
    // version check below can add a property.
    if ("image"
      .equals(MessageFormatter.toLower(element.getAttributeValue("type", "")))) {
      String align = element.getAttributeValue("align", "");
      // Unlike the align handler, the version here never adds margins for left or right floats.
      // Unknown or empty values match no case.
      switch (keywords.indexOf(MessageFormatter.toLower(align))) {
      case 0:
        builder.replace(new StyleProperty("float", CssValue.LEFT));
        break;
      case 1:
    	  builder.replace(new StyleProperty("float", CssValue.RIGHT));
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

      applyHeight(element, builder);
      applyWidth(element, builder);

      // Spacing follows alignment and sizing, so these margins overwrite any margins set earlier
      // on this builder.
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

      // The border is converted only for an image whose parent tag equals exactly "a". The match
      // is case-sensitive, and an element with no parent skips it.
      XmlNode parent = element.getParent();
      if ((parent != null) && 
        ("a".equals(parent.getTagName()))) {
        int border = CssValueParser.parseIntOrMinValue(element.resolvePrefix("border"));
        // Only a positive parsed border sets widths (unit code 6) and solid styles on all four
        // sides.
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
    // This check sits outside the image branch, so it applies to hidden and non-image elements as
    // well.
    if (this.version == 2) {
      builder.replace(new StyleProperty("box-sizing", CssValue.BORDER_BOX));
    }
  }

  /**
   * A hook separate from applyRule. It sets font-family to a one-entry list holding the generic
   * "sans-serif", overwriting any earlier font-family on the builder.
   */
  @Override
  protected final void renderExtra(StyledElement element, PropertyMapBuilder builder)
  {
    builder.replace(new StyleProperty("font-family", new FontValueList(new StringValue("sans-serif"))));
  }
}

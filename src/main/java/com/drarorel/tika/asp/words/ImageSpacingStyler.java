/*
 * Styles an embedded object from its HTML attributes. The align attribute becomes float or
 * vertical-align, and height and width are applied through their helpers. A numeric hspace becomes
 * equal left and right margins, and a numeric vspace becomes equal top and bottom margins. Every
 * property is written with replace on the builder.
 */
package com.drarorel.tika.asp.words;

final class ImageSpacingStyler
  extends PresentationalRule
{
  @Override
  protected final void applyRule(StyledElement element, PropertyMapBuilder properties)
  {
    applyAlignment(element, properties);
    applyHeight(element, properties);
    applyWidth(element, properties);

    CssValue authorHSpace;
    // When parseNumber cannot read hspace as a number it returns null and no margin is set;
    // otherwise the same parsed value goes to both sides.
    if ((authorHSpace = CssValueReader.parseNumber(element.resolvePrefix("hspace"))) != null) {
      properties.replace(new StyleProperty("margin-left", authorHSpace));
      properties.replace(new StyleProperty("margin-right", authorHSpace));
    }

    CssValue authorVSpace;
    // vspace works like hspace, but on the top and bottom margins.
    if ((authorVSpace = CssValueReader.parseNumber(element.resolvePrefix("vspace"))) != null) {
      properties.replace(new StyleProperty("margin-top", authorVSpace));
      properties.replace(new StyleProperty("margin-bottom", authorVSpace));
    }
  }

  /**
   * The align attribute of an embedded object: left and right float it, the other values set
   * the vertical alignment (center, middle, absmiddle and abscenter all give middle). Other values
   * change nothing.
   */
  private static void applyAlignment(StyledElement element, PropertyMapBuilder properties)
  {
    // The value is lower-cased first, so ALIGN=Left matches the keyword. A missing attribute reads
    // as the empty string, which is not among the keywords.
    String align = com.drarorel.tika.asp.words.internal.MessageFormatter.toLower(element.getAttributeValue("align", ""));
    // The case numbers are positions in ALIGN_VALUES, so the array and the cases must change
    // together. For example, absmiddle sits at position 7 and falls into the shared middle case.
    switch (ALIGN_VALUES.indexOf(align))
    {
    case 0:
      properties.replace(new StyleProperty("float", CssValue.LEFT));
      break;
    case 1:
      properties.replace(new StyleProperty("float", CssValue.RIGHT));
      break;
    case 2:
      properties.replace(new StyleProperty("vertical-align", CssValue.TOP));
      break;
    case 3:
      properties.replace(new StyleProperty("vertical-align", CssValue.BASELINE));
      break;
    case 4:
      properties.replace(new StyleProperty("vertical-align", CssValue.TEXT_TOP));
      break;
    case 5:
    case 6:
    case 7:
    case 8:
      properties.replace(new StyleProperty("vertical-align", CssValue.MIDDLE));
      break;
    case 9:
      properties.replace(new StyleProperty("vertical-align", CssValue.BOTTOM));
      break;
    default:
      break;
    }
  }

  /**
   * The keyword order fixes the case numbers in applyAlignment: left 0, right 1, top 2, baseline
   * 3, texttop 4, center through abscenter 5 to 8, and bottom 9.
   */
  private static final com.drarorel.tika.asp.words.internal.KeywordTable ALIGN_VALUES = new com.drarorel.tika.asp.words.internal.KeywordTable(
      new String[] { "left", "right", "top", "baseline", "texttop", "center", "middle", "absmiddle", "abscenter", "bottom" });
}

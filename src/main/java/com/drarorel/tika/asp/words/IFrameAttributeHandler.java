/*
 * Translates legacy iframe presentational attributes into CSS properties on the builder. A
 * frameborder of 0 or no clears all four border styles, and align maps through a keyword table to
 * either float or vertical-align. Height and width go through applyHeight and applyWidth, and
 * hspace and vspace become paired horizontal or vertical margins. Every property is set with
 * replace, so a later write for the same name overrides an earlier one.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.KeywordTable;

final class IFrameAttributeHandler extends PresentationalRule
{
  @Override
  protected final void applyRule(StyledElement paramStyledElement, PropertyMapBuilder paramPropertyMapBuilder)
  {
    // The attribute is lowercased first, so FrameBorder="NO" also matches. A missing attribute
    // defaults to empty, which matches neither value and leaves the borders alone.
    String str = MessageFormatter.toLower(paramStyledElement.getAttributeValue("frameborder", ""));
    if (("0".equals(str)) || ("no".equals(str)))
    {
      paramPropertyMapBuilder.replace(new StyleProperty("border-top-style", CssValue.NONE));
      paramPropertyMapBuilder.replace(new StyleProperty("border-right-style", CssValue.NONE));
      paramPropertyMapBuilder.replace(new StyleProperty("border-bottom-style", CssValue.NONE));
      paramPropertyMapBuilder.replace(new StyleProperty("border-left-style", CssValue.NONE));
    }
    // indexOf gives the keyword's position in alignValues; for example "absmiddle" is at position
    // 7, so it falls into the middle group. Any index without a case sets nothing.
    switch (alignValues.indexOf(MessageFormatter.toLower(paramStyledElement.getAttributeValue("align", ""))))
    {
    case 0: 
      paramPropertyMapBuilder.replace(new StyleProperty("float", CssValue.LEFT));
      break;
    case 1: 
      paramPropertyMapBuilder.replace(new StyleProperty("float", CssValue.RIGHT));
      break;
    // center, middle, absmiddle and abscenter (positions 5 to 8) all become vertical-align middle.
    case 6: 
    case 7: 
    case 8: 
    case 5: 
      paramPropertyMapBuilder.replace(new StyleProperty("vertical-align", CssValue.MIDDLE));
      break;
    case 3: 
      paramPropertyMapBuilder.replace(new StyleProperty("vertical-align", CssValue.BASELINE));
      break;
    case 9: 
      paramPropertyMapBuilder.replace(new StyleProperty("vertical-align", CssValue.BOTTOM));
      break;
    case 4: 
      paramPropertyMapBuilder.replace(new StyleProperty("vertical-align", CssValue.TEXT_TOP));
      break;
    case 2: 
      paramPropertyMapBuilder.replace(new StyleProperty("vertical-align", CssValue.TOP));
    }
    applyHeight(paramStyledElement, paramPropertyMapBuilder);
    applyWidth(paramStyledElement, paramPropertyMapBuilder);
    CssValue localCssValue;
    // Margins are written only when parseNumber yields a non-null value. One hspace value fills
    // both the left and right margins, and vspace does the same for top and bottom.
    if ((localCssValue = CssValueReader.parseNumber(paramStyledElement.getAttributeValue("hspace", null))) != null)
    {
      paramPropertyMapBuilder.replace(new StyleProperty("margin-left", localCssValue));
      paramPropertyMapBuilder.replace(new StyleProperty("margin-right", localCssValue));
    }
    if ((localCssValue = CssValueReader.parseNumber(paramStyledElement.getAttributeValue("vspace", null))) != null)
    {
      paramPropertyMapBuilder.replace(new StyleProperty("margin-top", localCssValue));
      paramPropertyMapBuilder.replace(new StyleProperty("margin-bottom", localCssValue));
    }
  }

  /**
   * The switch above depends on positions in this array, so inserting or reordering entries
   * changes the mapping.
   */
  private static final KeywordTable alignValues = new KeywordTable(new String[] { "left", "right", "top", "baseline", "texttop", "center", "middle", "absmiddle", "abscenter", "bottom" });
}

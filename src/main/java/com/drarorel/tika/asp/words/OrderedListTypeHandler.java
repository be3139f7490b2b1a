/*
 * Marks the element as a list item with text-align match-parent, then maps the type attribute to
 * list-style-type. Two lookups are made. The first is case-sensitive, so "a" and "A", and "i" and
 * "I", give different numbering styles. The second lowercases the value, so bullet names match in
 * any case.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.KeywordTable;
import com.drarorel.tika.asp.words.internal.MessageFormatter;

final class OrderedListTypeHandler extends PresentationalRule
{
  /**
   * Positions 0 to 4 are numbering keywords, looked up as written. Positions 5 to 7 are bullet
   * names, looked up in lowercase.
   */
  private static final KeywordTable keywords = new KeywordTable(new String[] { "1", "a", "A", "i", "I", "disc", "circle", "square" });

  @Override
  protected final void applyRule(StyledElement element, PropertyMapBuilder builder)
  {
    builder.replace(new StyleProperty("display", CssValue.LIST_ITEM));
    builder.replace(new StyleProperty("text-align", CssValue.MATCH_PARENT));
    String listType = element.getAttributeValue("type", "");
    switch (keywords.indexOf(listType)) {
    case 0:
      builder.replace(new StyleProperty("list-style-type", CssValue.DECIMAL));
      break;
    case 1:
      builder.replace(new StyleProperty("list-style-type", CssValue.LOWER_ALPHA));
      break;
    case 2:
      builder.replace(new StyleProperty("list-style-type", CssValue.UPPER_ALPHA));
      break;
    case 3:
      builder.replace(new StyleProperty("list-style-type", CssValue.LOWER_ROMAN));
      break;
    case 4:
      builder.replace(new StyleProperty("list-style-type", CssValue.UPPER_ROMAN));
    }switch (keywords.indexOf(MessageFormatter.toLower(listType))) {
    case 7:
      builder.replace(new StyleProperty("list-style-type", CssValue.SQUARE));
      break;
    case 6:
      builder.replace(new StyleProperty("list-style-type", CssValue.CIRCLE));
      break;
    case 5:
      builder.replace(new StyleProperty("list-style-type", CssValue.DISC));
    }
  }
}

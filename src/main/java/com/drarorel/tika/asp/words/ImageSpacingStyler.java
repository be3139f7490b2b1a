package com.drarorel.tika.asp.words;

/**
 * Maps hspace onto both horizontal margins and vspace onto both vertical margins.
 */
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
    // A missing or unparsable value leaves the margins untouched. A parsed value replaces any
    // margin set earlier.
    if ((authorHSpace = ValueParser2.parseNumber(element.resolvePrefix("hspace"))) != null) {
      properties.replace(new StyleProperty("margin-left", authorHSpace));
      properties.replace(new StyleProperty("margin-right", authorHSpace));
    }

    CssValue authorVSpace;
    if ((authorVSpace = ValueParser2.parseNumber(element.resolvePrefix("vspace"))) != null) {
      properties.replace(new StyleProperty("margin-top", authorVSpace));
      properties.replace(new StyleProperty("margin-bottom", authorVSpace));
    }
  }
}

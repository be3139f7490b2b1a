/*
 * Replaces any font-family with the generic monospace family, whatever attributes the element has.
 */
package com.drarorel.tika.asp.words;

/**
 * Always sets the default font family, whatever the element's attributes.
 */
final class MonospaceFontHandler extends PresentationalRule
{
  @Override
  protected final void applyRule(StyledElement element, PropertyMapBuilder builder)
  {
    builder.replace(new StyleProperty("font-family", new FontValueList(CssValue.MONOSPACE)));
  }
}

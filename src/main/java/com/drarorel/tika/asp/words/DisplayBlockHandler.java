/*
 * Sets display to block on every element it handles, whatever its attributes.
 */
package com.drarorel.tika.asp.words;

final class DisplayBlockHandler extends PresentationalRule
{
  @Override
  protected final void applyRule(StyledElement element, PropertyMapBuilder builder)
  {
    builder.replace(new StyleProperty("display", CssValue.BLOCK));
  }
}

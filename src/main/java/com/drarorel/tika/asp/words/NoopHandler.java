/*
 * Leaves the builder unchanged for every element and adds no CSS properties.
 */
package com.drarorel.tika.asp.words;

final class NoopHandler extends PresentationalRule
{
  @Override
  protected final void applyRule(StyledElement element, PropertyMapBuilder builder)
  {
  }
}

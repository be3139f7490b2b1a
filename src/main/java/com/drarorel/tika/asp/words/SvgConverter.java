/*
 * Maps an SVG element to style properties by passing the element and builder first to the
 * inherited applyWidth and then to applyHeight.
 */
package com.drarorel.tika.asp.words;

/**
 * Elements in the SVG namespace: only their width and height attributes become style properties,
 * which size the picture the SVG is imported as.
 */
final class SvgConverter extends PresentationalRule
{
    @Override
    protected final void applyRule(StyledElement element, PropertyMapBuilder builder)
    {
        applyWidth(element, builder);
        applyHeight(element, builder);
    }
}

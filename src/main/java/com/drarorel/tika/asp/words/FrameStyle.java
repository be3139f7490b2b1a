/*
 * Applies only the base class's width and height helpers, in that order, to the element's
 * properties.
 */
package com.drarorel.tika.asp.words;

/**
 * video: an inline box sized by its width and height attributes.
 */
final class FrameStyle extends PresentationalRule
{
    @Override
    protected final void applyRule(StyledElement element, PropertyMapBuilder properties)
    {
        applyWidth(element, properties);
        applyHeight(element, properties);
    }
}

/*
 * Reports whether a shape is WordArt, has visible text or floats, and returns the ShapeBase
 * itself.
 */
package com.drarorel.tika.asp.words;

interface WordArtHolder
{
    boolean isWordArt();

    boolean hasVisibleText();

    ShapeBase getShape();

    boolean isFloating();
}

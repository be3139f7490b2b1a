/*
 * Turns VML shapetype markup text into a property source, reading it through a fresh
 * VmlDocumentContext with ShapeReader.readShapeAttributes.
 */
package com.drarorel.tika.asp.words;

/**
 * Loads a shape type from its VML shapetype markup.
 */
final class VmlShapeLoader
{
    final PropertySource loadShapeType(String value) throws Exception
    {
        // The markup is read through a fresh context, so nothing carries over between lookups.
        VmlDocumentContext context = new VmlDocumentContext(value);
        return ShapeReader.readShapeAttributes(context);
    }
}

/*
 * A single-method source of shapes that reads from a VmlReaderContext. Collecting the shapes may
 * throw any Exception.
 */
package com.drarorel.tika.asp.words;

import java.util.ArrayList;

/**
 * Returns the shapes for the given context as a mutable ArrayList.
 */
interface ShapeProvider
{
    ArrayList<ShapeBase> collectShapes(VmlReaderContext context) throws Exception;
}

/*
 * Creates a ShapeBase on demand, and creation may throw.
 */
package com.drarorel.tika.asp.words;

interface ShapeSupplier
{
    ShapeBase createShape() throws Exception;
}

/*
 * An empty class with only a public no-argument constructor: it holds no fields, so no instance
 * carries any data.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * The state one save shares among the drawings it writes (the main document's and the headers'
 * drawing, DrawingManager.saveDrawing), handed to each DrawingContext of the save. The writers
 * keep it with the context; none of them reads from it yet, so it holds nothing of its own.
 */
public final class DrawingState
{
    public DrawingState()
    {
    }
}

/*
 * Read-only pairing of a path with a transform matrix.
 */
package com.drarorel.tika.asp.words.internal;

public interface TransformedPath
{
    Transform getTransform();

    Path getPath();
}

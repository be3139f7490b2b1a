/*
 * Exposes a transform matrix that callers can read and replace.
 */
package com.drarorel.tika.asp.words.internal;

public interface Transformable
{
    Transform getTransform();

    void setTransform(Transform matrix);
}

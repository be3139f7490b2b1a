/*
 * Either acts on a Shape without returning anything or returns a Shape derived from one; both may
 * throw.
 */
package com.drarorel.tika.asp.words;

interface ShapeTransformer
{
    void apply(Shape shape) throws Exception;

    Shape transform(Shape shape) throws Exception;
}

/*
 * Maps one Canvas2 to another and may throw; having a single method, it can be implemented by a
 * lambda.
 */
package tika.words;

import tika.words.internal.Canvas2;

/**
 * Transforms a canvas.
 */
interface ShapeTransform4
{
    Canvas2 transform(Canvas2 p0) throws Exception;
}

/*
 * Lays out an array of path shapes under a stroke, a fill and numeric arguments, returning an
 * array, and counts lines.
 */
package tika.words;

import tika.words.internal.FillStyle;
import tika.words.internal.PathShape;
import tika.words.internal.StrokeStyle;

/**
 * Computes layouts for path shapes.
 */
interface LineLayout
{
    PathShape[] layout(PathShape[] p0, float p1, StrokeStyle p2, FillStyle p3, int p4);
    
    int countLines(PathShape[] p0);
}

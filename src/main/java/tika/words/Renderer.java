/*
 * Renders a ShapeElement with a path, a transform and a rectangle into a ShapeElement;
 * beginSection takes a fill style and endSection a stroke style, and all three declare Exception.
 */
package tika.words;

import tika.words.internal.FillStyle;
import tika.words.internal.PathShape;
import tika.words.internal.Rect;
import tika.words.internal.ShapeElement;
import tika.words.internal.StrokeStyle;
import tika.words.internal.Transform2;

/**
 * Renders scene elements to an output.
 */
interface Renderer
{
    ShapeElement render(ShapeElement p0, PathShape p1, Transform2 p2, Rect p3) throws Exception;
    
    void beginSection(FillStyle p0) throws Exception;
    
    void endSection(StrokeStyle p0) throws Exception;
}

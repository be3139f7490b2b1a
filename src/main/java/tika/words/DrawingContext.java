/*
 * Gives shape drawing its measurement, numeric evaluation, offset, long length, scale parser,
 * canvas stroke style, fill-state creation, minimum coordinates and clip flag; only getCanvas and
 * createState declare Exception.
 */
package tika.words;

import tika.words.internal.FillStyle;
import tika.words.internal.ShapeElement;
import tika.words.internal.StrokeStyle;

/**
 * Provides rendering context for shape drawing.
 */
interface DrawingContext
{
    long measure(NumberPair p0);
    
    double evaluate(NumericValue2 p0, boolean p1);
    
    void setOffset(double p0, double p1);
    
    long getLength();
    
    void setLength(long p0);
    
    SizeParser getScale();
    
    StrokeStyle getCanvas() throws Exception;
    
    FillStyle createState(ContextNode p0, ShapeElement p1) throws Exception;
    
    double getMinX();
    
    double getMinY();
    
    boolean isClipped();
}

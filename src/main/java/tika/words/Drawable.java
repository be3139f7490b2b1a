package tika.words;

import tika.words.internal.GeometryPath;

/**
 * Represents a drawable object used during layout.
 */
interface Drawable
{
    /**
     * duplicate returns the interface type, so callers do not see the implementation class.
     */
    Drawable duplicate();
    
    void draw(DrawingContext p0, GeometryPath p1);
    
    void applyTo(DocxPartWriter p0);
}

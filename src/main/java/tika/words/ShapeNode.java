/*
 * Shape item that duplicates itself, renders to an Outline within a Rect, attaches to a
 * DocxPartWriter and reports removal; only apply declares Exception.
 */
package tika.words;

import tika.words.internal.Outline;
import tika.words.internal.Rect;

/**
 * Represents a shape-like renderable item.
 */
interface ShapeNode
{
    ShapeNode duplicate();
    
    Outline render(final Rect p0, final PlotItemContext p1, final boolean p2);
    
    void attach(final DocxPartWriter p0, final boolean p1);
    
    boolean isRemoved();
    
    void apply(final PlotItemContext p0) throws Exception;
}

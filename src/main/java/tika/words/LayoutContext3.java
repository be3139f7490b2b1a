/*
 * Exposes the DML effects and 3D effects rendering modes as ints, text printer settings, a shape
 * frame layout and a map from shapes to glyphs.
 */
package tika.words;

import java.util.Map;
import tika.words.internal.Glyph2;
import tika.words.internal.TextPrinter;

/**
 * Provides contextual information for layout operations.
 */
interface LayoutContext3
{
    int getDmlEffectsRenderingMode();
    
    int getDml3DEffectsRenderingMode();
    
    TextPrinter getSettings();
    
    ShapeFrame2 getLayout();
    
    Map<ShapeBase, Glyph2> getShapeMap();
}

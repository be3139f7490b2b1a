/*
 * Turns a brightness level into a black-and-white effect. Each tile whose luminance is below 255
 * times the level becomes black, and every other tile becomes white, keeping the tile's alpha. Row
 * and cell visits first go to a fresh visitor built for an EffectBiLevel. After that, this effect
 * sets its own threshold or runs the base-class cell handling.
 */
package tika.words;

import tika.words.internal.ColorValue;
import tika.words.internal.ContentContext;
import tika.words.internal.MathUtil;
import tika.words.internal.ShapeElement;
import tika.words.internal.ShapeWrapper;

/**
 * Implements visitor for "brightness" effect. Uses "BiLevel" effect for simplification.
 */
final class BrightnessEffect extends BaseEffect
{
	public BrightnessEffect(LevelEffect e, StyleSheet styleSheet) 
	{
        super(styleSheet);
        level = e;
	}

	@Override
	public final void visitRow(ContentContext p, int d, ContextNode n) 
	{
		BaseEffect g = NodeUtils.createVisitor(new EffectBiLevel(), theme);
		g.visitRow(p, d, n);		
		// Runs after the bi-level visitor's row visit, so the threshold set here, which is the
		// level minus 0.01, is the one left in the state.
		p.getState().setThreshold((float) level.getLevel() - 0.01f);
	}

	@Override
	public final void visitCell(ShapeElement p, ContextNode n) 
	{
		BaseEffect g = NodeUtils.createVisitor(new EffectBiLevel(), theme);
		g.visitCell(p, n);
		super.visitCell(p, n);
	}

    @Override
    protected final ShapeWrapper applyTransform(ShapeWrapper tile, ContextNode coord)
    {
        ColorValue s = tile.getSegment();
        
    	// Example: level 0.4 gives 255*0.4 = 102, so luminance 101 maps to black and luminance 102
    	// maps to white.
    	int t = MathUtil.roundToInt(255.0*level.getLevel());

        if (s.getLuminance() < t)
            return new ShapeWrapper(new ColorValue(s.getAlpha(), 0, 0, 0));
        else
            return new ShapeWrapper(new ColorValue(s.getAlpha(), 255, 255, 255));
    }
    
    @Override
    public final int getDepth()
    {
    	return 1;
    }    
        
    private LevelEffect level;
}

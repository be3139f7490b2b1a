/*
 * Turns a ReflectionParams shadow description into drawable shadow settings. The constructor
 * converts polar distance and angle into X/Y offsets, skew angles into tangents, and a preset
 * alignment into an origin. computeBounds then builds the affine transform that scales and skews
 * the shadow about that origin and shifts it.
 */
package tika.words;

import tika.words.internal.AffineMatrix;
import tika.words.internal.PackedPoint;
import tika.words.internal.Rect;
import tika.words.internal.ShapeNode3;

final class ShadowBounds extends ShapeNode3
{
	ShadowBounds(ReflectionParams g, StyleSheet target)
    {        
		setShadowType(0);
        setColor(g.getColor().resolve(target, null));
		
        // Polar to Cartesian: radius 10 at angle 90° gives offsetX ≈ 0 and offsetY 10. The skew
        // terms below use tan, so 45° yields 1.
        double offsetX = g.getRadius() * Math.cos(g.getAngle().toRadians());        
        double offsetY = g.getRadius() * Math.sin(g.getAngle().toRadians());

        getShadowOffsetX().setValue(offsetX);
        getShadowOffsetY().setValue(offsetY);
        setScaleXToX(g.getScaleX());
        setScaleXToY(Math.tan(g.getOffsetY().toRadians()));
        setScaleYToX(Math.tan(g.getOffsetX().toRadians()));
		
		setScaleYToY(g.getScaleY());
				
        long anPart = ShapePresets.presetAnchorOffset(g.getAlignment());
        int anx = (int)anPart;
        setOriginX(Float.intBitsToFloat(anx)); // low 32 bits hold the X value as float bits
        setOriginY(PackedPoint.unpackY(anPart));
        
        setPerspectiveX(0.0);
        setPerspectiveY(0.0); 
	}
    final AffineMatrix computeBounds(Rect bnds)
    {
        float wa = bnds.getWidth();
        float ha = bnds.getHeight();

        // Origin values are relative to the centre: width 100 with originX -0.5 gives wb = 0 (the
        // left edge), while originX 0 gives 50.
        float wb = wa * (0.5F + (float)getOriginX());
        float hb = ha * (0.5F + (float)getOriginY());
 
        AffineMatrix tform = new AffineMatrix();
        // Moves the origin point to zero so the scale/skew matrix acts about it; the later
        // translate moves it back and adds the offset.
        tform.translate(-wb - bnds.getX(), -hb - bnds.getY(), 1);
        AffineMatrix dm = new AffineMatrix((float)getScaleXToX(), (float)getScaleXToY(), (float)getScaleYToX(), (float)getScaleYToY(), 0, 0);
        tform.multiply(dm, 1);

        float ox = (float)getOffsetX(0);
        float oy = (float)getOffsetY(0);

        tform.translate(wb + bnds.getX() + ox, hb + bnds.getY() + oy, 1);
      
        return tform;            
    }

    @Override
    public final boolean isDrawable() 
    { 
        return true; 
    }
}

/*
 * Exposes a shape's fill through the ShapeImage2 interface by reading and writing keyed shape
 * attributes, holding no fill state besides the shape reference. setShape has to run before any
 * getter, setter or toShading, because every access goes through that shape. Getters cast the
 * stored attribute directly. Several integer attributes are divided by 65536 to give doubles.
 * toShading picks a Shading from the fill type and, for type 9, defers to the document's
 * background shape.
 */
package tika.words;

import tika.words.internal.ColorValue;
import tika.words.internal.CollectionUtil;
import tika.words.internal.MessageFormatter;

/**
    Fill properties backed by the attributes of a shape.
 */
final class ShapeFillAdapter implements ShapeImage2
{
    private ShapeBase shape;

    @Override
	public final void setImageBytes(byte[] value)
    {
        // Storing image bytes also switches the fill type to 3, so a later toShading takes the
        // solid-color branch for types 2 and 3.
        this.setAttr(4110, (Object) value);
        this.setFillType(3);
    }

    @Override
	public final ColorValue getFillColor()
    {
        return (ColorValue)fetchAttr(385);
    }

    @Override
	public final void setFillColor(ColorValue value)
    {
        this.setAttr(385, (Object)value);
    }

    @Override
	public final ColorValue getColor2()
    {
        return (ColorValue)fetchAttr(387);
    }

    @Override
	public final BindingPair[] getBindings()
    {
    	return (BindingPair[])fetchAttr(407);
    }

    @Override
	public final double getOpacity()
    {
    	// Stored as an integer scaled by 65536; for example, a stored 32768 reads back as 0.5.
    	return (int)fetchAttr(386) / 65536.0;
    }

    @Override
	public final void setOpacity(double value)
    {
        this.setOpacityValue(value, 386);
    }

    @Override
	public final double getOpacity2()
    {
        return (int)fetchAttr(388) / 65536.0;
    }

    @Override
	public final boolean getOn()
    {
        return ((Boolean)fetchAttr(443));
    }

    @Override
	public final void setOn(boolean value)
    {
        this.setAttr(443, (Object)value);
    }

    @Override
	public final byte[] getImageBytes()
    {
        return (byte[])fetchAttr(4110);
    }

    @Override
	public final double getAngle()
    {
    	return (int)fetchAttr(395) / 65536.0;
    }

    @Override
	public final void setShape(ShapeBase value)
    {
        this.shape = value;
    }

    @Override
	public final boolean hasLimitType()
    {
        // Any non-zero stored value reads as true, while setHasLimitType(true) always writes 4.
        return ((int)fetchAttr(405) != 0);
    }

    @Override
	public final void setHasLimitType(boolean value)
    {
        this.setAttr(405, value ? 4 : 0);
    }

    @Override
	public final double getGradientCenterX()
    {
    	return (int)fetchAttr(397) / 65536.0;
    }

    @Override
	public final double getGradientCenterY()
    {
    	return (int)fetchAttr(398) / 65536.0;
    }

    @Override
	public final int getMethod()
    {
    	return (int)fetchAttr(396);
    }

    @Override
	public final int getFillType()
    {
        return (int)fetchAttr(384);
    }

    @Override
	public final void setFillType(int value)
    {
        this.setAttr(384, (Object)value);
    }

    @Override
	public final Shading toShading(RenderContext2 g2d) throws Exception
    {
        // Types 4 to 8 and 10 all become a gradient built from the bindings and both colors. Type
        // 1 becomes a pattern only when the image bytes map to a non-zero pattern id, and returns
        // null otherwise. A type outside 0 to 10 throws IllegalStateException.
        switch (this.getFillType())
        {
            case 0:
            {
            	return NodeUtils.solidShading(this.getFillColor());
            }
            case 1:
            {
            	int patternId;
            	if ((patternId = EnumMappings.patternIdOfBytes(this.getImageBytes())) != 0)
                {
                	return NodeUtils.patternShading(patternId, this.getFillColor(), this.getColor2());
                }
            	
            	return null;
            }
            case 2:
            case 3:
            {
            	ColorValue color;
            	return NodeUtils.solidShading(color = this.getFillColor());
            }
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 10:
            {
            	return NodeUtils.gradientShading(this.getBindings(), this.getFillColor(), this.getColor2(), true);
            }
            case 9:
            {
            	// Background fill: the background shape itself uses its color, others take the background's shading.
            	if (this.shape == this.shape.getDocument().getBackgroundShape())
            	{
            		return NodeUtils.solidShading(this.getFillColor());
            	}

            	return this.shape.getDocument().getBackgroundShape().getFill().getShading().toShading(g2d);
            }
            default:
                throw new IllegalStateException( MessageFormatter.format("Unexpected shape fill type '{0}.'", this.getFillType()));
        }
    }

    private void setOpacityValue(double value, int attr)
    {
        // The range is inclusive: 0.0 and 1.0 are accepted, and anything outside throws before an
        // attribute is written.
        if (value < 0.0 || value > 1.0)
        {
            throw new IllegalArgumentException( "Specified argument was out of the range of valid values.\r\nParameter name: value");
        }

        this.setAttr(386, (Object) CollectionUtil.scaleToInt(value));
    }

    private Object fetchAttr(int key)
    {
        return this.shape.fetchShapeAttr(key);
    }

    private void setAttr(int key, Object value)
    {
        this.shape.setShapeAttr(key, value);
    }
}

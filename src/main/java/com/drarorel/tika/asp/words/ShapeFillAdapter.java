/*
 * Exposes the fill settings of a shape as typed properties by reading and writing numbered entries
 * in that shape's attribute store. Every getter and setter goes through fetchAttr and storeAttr,
 * so setShape must be called before any of them. Several numeric properties are stored as integers
 * in units of 1/65536 and divided back to doubles on read. createShading turns the stored fill
 * type and colours into a Shading, in one case deferring to the document's background shape.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.Color2;
import com.drarorel.tika.asp.words.internal.MessageFormatter;

final class ShapeFillAdapter implements ImageShape
{
	/**
	 * Set by setShape; no accessor checks it, so calls made before setShape fail on the null.
	 */
	private ShapeBase shape;

	@Override
	public final Color2 getForeColor()
	{
		return (Color2) fetchAttr(385);
	}

	@Override
	public final void setForeColor(Color2 value)
	{
		storeAttr(385, value);
	}

	@Override
	public final Color2 getBackColor()
	{
		return (Color2) fetchAttr(387);
	}

	@Override
	public final ResourceRef[] getGradientStops()
	{
		return (ResourceRef[]) fetchAttr(407);
	}
	
	@Override
	public final double getOpacity()
	{
		// Dividing by 65536.0 turns the stored fixed-point integer into a fraction, so a stored
		// 32768 reads as 0.5.
		return ((Integer)fetchAttr(386)) / 65536.0;
	}

	@Override
	public final void setOpacity(double value)
	{
		setOpacityAttr(value, 386);
	}

	@Override
	public final double getScale()
	{
		return ((Integer)fetchAttr(388)) / 65536.0;
	}

	@Override
	public final boolean getOn()
	{
		return (Boolean) fetchAttr(443);
	}

	@Override
	public final void setOn(boolean value)
	{
		storeAttr(443, value);
	}

	@Override
	public final byte[] getImageBytes()
	{
		return (byte[]) fetchAttr(4110);
	}

	@Override
	public final void setImageBytes(byte[] value)
	{
		storeAttr(4110, value);
		// Setting image bytes also switches the pattern type to 3, which createShading treats as a
		// solid fill from the fore colour.
		setPatternType(3);
	}

	@Override
	public final double getScaleX()
	{
		return ((Integer)fetchAttr(395)) / 65536.0;
	}

	@Override
    public final void setShape(ShapeBase parentShape)
    {
        this.shape = parentShape;
    }

	@Override
	public final boolean isFilled()
	{
        // Any nonzero stored value reads as filled, while setFilled only ever writes 4 or 0;
        // VmlFillImporter also stores the parsed aspect attribute under this key.
        return ((Integer) fetchAttr(405)) != 0;
	}

	@Override
	public final void setFilled(boolean value)
	{
		storeAttr(405, value ? 4 : 0);
	}

	@Override
	public final int getTextureAlignment()
	{
		return (Integer) fetchAttr(396);
	}

	@Override
	public final double getGradientAngle()
	{
		return ((Integer)fetchAttr(397)) / 65536.0;
	}

	@Override
	public final double getGradientOffset()
	{
		return ((Integer)fetchAttr(398)) / 65536.0;
	}

	@Override
	public final int getPatternType()
	{
		return (Integer) fetchAttr(384);
	}

	@Override
	public final void setPatternType(int fillType)
	{
		storeAttr(384, fillType);
	}

	@Override
	public final Shading createShading(RenderContext2 ctx) throws Exception
	{
		// Types 0, 2 and 3 give a solid shading from the fore colour, 1 a pattern taken from the
		// image bytes, 4 to 8 and 10 a gradient, and 9 the background fill; any other stored type
		// throws.
		switch (getPatternType())
		{
			case 0:
				return FillUtil.createShading(getForeColor());
			case 1:
            {
				// When the id derived from the image bytes is 0, no shading is made and null is
				// returned.
				int fillPattern = AttributeValueParser.patternIdOfBytes(getImageBytes());
                if (fillPattern != 0)
                    return NodeUtils.createPatternShading(fillPattern, getForeColor(), getBackColor());
                return null;
            }
			case 2:
			case 3:
                return FillUtil.createShading(getForeColor());
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
            case 10:
				return NodeUtils.createGradientShading(getGradientStops(), getForeColor(), getBackColor(), true);
			case 9:
				// Background fill: use the document background shape's fill unless this is that shape.
				if (shape == shape.getDocument().getBackgroundShape())
					return FillUtil.createShading(getForeColor());
				return shape.getDocument().getBackgroundShape().getFill().getFillImpl().createShading(ctx);
			default:
				throw new IllegalStateException(MessageFormatter.format("Unexpected shape fill type '{0}.'", getPatternType()));
		}
	}

	//Helper methods
	private void setOpacityAttr(double value, int id)
	{
		// Values outside 0 to 1 are rejected; the fixed-point result always goes under 386, the
		// key that getOpacity reads.
		if (value < 0 || value > 1)
			throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\nParameter name: value");

		storeAttr(386, NodeUtils.toFixed(value));
	}

	private Object fetchAttr(int key)
	{
		return shape.fetchShapeAttr(key);
	}

	private void storeAttr(int key, Object value)
	{
		shape.setShapeAttr(key, value);
	}
}

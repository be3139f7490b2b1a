package tika.words;

import tika.words.internal.ColorConstants;
import tika.words.internal.ColorValue;

/**
 * Controls the fill of a shape.
 */
public class Fill
{
    Fill(Shape shape)
    {
        this.shape = shape;
        // For markup language 1 this first call also creates the adapter, so it is bound to the
        // shape from the start.
        getFillProperties().attachShape(this.shape);
    }

	final void setImageBytes(byte[] imageBytes)
	{
        getFillProperties().setImageBytes(imageBytes);
	}

	/**
	 * Gets the color of the fill.
	 */
	public java.awt.Color getColor()
	{
		return getColorValue().toColor();
	}
	/**
	 * Sets the color of the fill. A color with an alpha below 255 also sets the opacity.
	 */
	public void  setColor(java.awt.Color value)
	{
		setColorValue(ColorValue.fromColor(value));
		// Opacity follows alpha only below 255: alpha 128 sets 128 / 255.0, about 0.502, while an
		// opaque color leaves the earlier opacity as it was.
		if (getColorValue().getAlpha() < 255)
		{
			getFillProperties().setOpacity(getColorValue().getAlpha() / 255.0);
		}
	}

	/**
	 * Gets the opacity of the fill.
	 */
	public double getOpacity()
	{
		return getFillProperties().getOpacity();
	}
	/**
	 * Sets the opacity of the fill. An automatic color is first replaced with the default color.
	 */
	public void  setOpacity(double value)
	{
		if (ColorConstants.isAutomatic(getColor()))
			setColor(ColorConstants.DEFAULT_COLOR);
		getFillProperties().setOpacity(value);
	}

	/**
	 * Specifies whether the fill is on or off.
	 */
	public boolean getOn()
	{
		return getFillProperties().getOn();
	}

	/**
	 * Specifies whether the fill is on or off.
	 *
	 * @param value
	 */
	public void  setOn(boolean value)
	{
		getFillProperties().setOn(value);
	}

	/**
	 * Returns the bytes of the fill image.
	 */
	public byte[] getImageBytes() throws Exception
	{
		return getFillProperties().getImageBytes();
	}


    final ColorValue getColorValueInternal()
    {
        return getFillProperties().getColorValueInternal();
    }

	final ColorValue getColorValue()
    {
        return getFillProperties().getColorValue();
	}
    final void setColorValue(ColorValue ss)
	{
        getFillProperties().setColorValue(ss);
	}

    final boolean isFilledInternal()
    {
        return getFillProperties().isFilledInternal();
    }

    final void setFilledInternal(boolean z)
    {
        getFillProperties().setFilledInternal(z);
    }

    final double getOpacityValue()
    {
        return getFillProperties().getOpacityValue();
    }

    final BindingPair[] getGradientStops()
    {
        return getFillProperties().getGradientStops();
    }
    final double getScale()
    {
        return getFillProperties().getScale();
    }

    final double getOffset()
    {
        return getFillProperties().getOffset();
    }

    final int getColorIndex()
    {
        return getFillProperties().getColorIndex();
    }

    final int getPatternIndex()
    {
        return getFillProperties().getPatternIndex();
    }

    final void setPatternIndex(int i)
    {
        getFillProperties().setPatternIndex(i);
    }

    final double getRotation()
    {
        return getFillProperties().getRotation();
    }

    // Markup language 1 keeps the fill in a separate adapter; otherwise the shape's own properties hold it.
    final ShapeImage2 getFillProperties()
    {
        if (usesDrawingImage())
        {
            // Created once and reused, so settings persist between calls.
            if (shapeFillAdapter == null)
                shapeFillAdapter = new ShapeFillAdapter();
            return shapeFillAdapter;
        }
        // Any other markup language reads the fill from the shape's text box link, which must be a
        // PropertyHolder4.
        return ((PropertyHolder4)shape.getTextBoxLink()).getCharStyle();
    }

    private boolean usesDrawingImage()
    {
        if ((shape.getMarkupLanguage() == 1)) return true;
        else return false;
    }
    private ShapeImage2 shapeFillAdapter;

	private Shape shape;
}

/*
 * Holds paragraph-level formatting on top of FamilyStyle: indent width, a border collection,
 * shading, a text orientation code and a keep-lines flag, each with a getter and setter.
 * mergeBorders combines borders passed in by the caller with this object's own borders into a new
 * collection.
 */
package tika.words;

class ParagraphProperties3 extends FamilyStyle
{
	private double			indentWidth		= 0.0;
	private PropertyCollection2		borders;
	private FrameProperties	shading			= new FrameProperties();
	private int				textOrientation;
	private boolean			keepLines;

	/**
	 * Never returns null. It starts from a copy of props, falls back to a copy of this object's
	 * borders, and otherwise returns an empty collection. When both exist, merge is called on this
	 * object's borders with the copy of props.
	 */
	final PropertyCollection2 mergeBorders(PropertyCollection2 props)
	{
		PropertyCollection2 result = null;
		if (props != null)
		{
			PropertyCollection2 propsCopy = props;
			result = (PropertyCollection2) props.copy();
		}
		if (this.borders != null)
		{
			if (result == null)
			{
				PropertyCollection2 existing;
				result = (PropertyCollection2) (existing = this.borders).copy();
			}
			else
			{
				this.borders.merge(result);
			}
		}
		if (result == null)
		{
			result = new PropertyCollection2();
		}
		return result;
	}

	final PropertyCollection2 getBorders()
	{
		return borders;
	}

	final void setBorders(PropertyCollection2 borders)
	{
		this.borders = borders;
	}

	final FrameProperties getShading()
	{
		return shading;
	}

	final void setShading(FrameProperties shading)
	{
		this.shading = shading;
	}

	final double getIndentWidth()
	{
		return indentWidth;
	}

	final void setIndentWidth(double indentWidth)
	{
		this.indentWidth = indentWidth;
	}

	final int getTextOrientation()
	{
		return textOrientation;
	}

	final void setTextOrientation(int value)
	{
		textOrientation = value;
	}

	final boolean isKeepLines()
	{
		return keepLines;
	}

	final void setKeepLines(boolean keepLines)
	{
		this.keepLines = keepLines;
	}
}

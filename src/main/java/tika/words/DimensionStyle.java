/*
 * Extends ParagraphStyle2 with a paragraph property source and four margins. Each value is a plain
 * field behind a getter and setter pair, with no validation or unit conversion.
 */
package tika.words;

/**
 * Style with paragraph properties and margins.
 */
class DimensionStyle extends ParagraphStyle2
{
	final PropertySource getParagraphProperties()
	{
		return paragraphProperties;
	}

	final void setParagraphProperties(PropertySource value)
	{
		paragraphProperties = value;
	}
	
	final double getLeftMargin()
	{
		return leftMargin;
	}

	final void setLeftMargin(double value)
	{
		leftMargin = value;
	}

	final double getRightMargin()
	{
		return rightMargin;
	}

	final void setRightMargin(double value)
	{
		rightMargin = value;
	}	
	
	final double getTopMargin()
	{
		return topMargin;
	}

	final void setTopMargin(double value)
	{
		topMargin = value;
	}

	final double getBottomMargin()
	{
		return bottomMargin;
	}

	final void setBottomMargin(double value)
	{
		bottomMargin = value;
	}
	
	/**
	 * Margins are 0 until a setter is called.
	 */
	private double leftMargin;
	private double rightMargin;
	private double topMargin;
	private double bottomMargin;

	private PropertySource paragraphProperties;
}

package tika.words;

import tika.words.internal.MathUtil;

/**
 * Holds the effective indents of a paragraph.
 */
final class ParagraphIndents
{
	private ParagraphIndents()
	{
	}
	
	final double getLeftIndent()
	{
		return this.leftIndent;
	}
	
	private void setLeftIndent(double value)
	{
		this.leftIndent = value;
		MathUtil.isNearZero(value);
	}
	
	public final double getTextIndent()
	{
		return this.textIndent;
	}
	
	final double getFirstLine()
	{
		return this.firstLine;
	}
		
	private void setFirstLine(double value)
	{
		this.firstLine = value;
		// The flag is set on every call, even for 0, so after fromParagraph hasFirstLine is always
		// true.
		this.hasFirstLine = true;
	}
	
	final boolean hasFirstLine()
	{
		return this.hasFirstLine;
	}
	
	final double getRightIndent()
	{
		return this.rightIndent;
	}
	
	private void setRightIndent(double value)
	{
		this.rightIndent = value;
		// A right indent counts only when it is not near zero.
		this.hasRightIndent = !MathUtil.isNearZero(this.rightIndent);		
	}
	
	final boolean hasRightIndent()
	{
		return this.hasRightIndent;
	}
	
	/**
	 * Returns the indents for the paragraph.
	 *
	 * @param paragraph The paragraph whose indents to return.
	 * @return The indents.
	 */
	static ParagraphIndents fromParagraph(Paragraph paragraph)
	{
		ListLabelMetrics marks = ListLabelMetrics.forParagraph(paragraph);
		
		ParagraphIndents indents = new ParagraphIndents();
		
		indents.setLeftIndent(marks.getLeftIndent());
		
		// For example, a left indent of 36, label position 18 and label width 9 give 9. A label
		// wider than the gap gives a negative value.
		indents.textIndent = marks.getLeftIndent() - marks.getLabelPosition() - marks.getLabelWidth();
		// A negative text indent is clamped to a first-line indent of 0.
		indents.setFirstLine(indents.textIndent > 0 ? indents.textIndent : 0);
		// The right indent is the distance from the left indent to the tab position.
		indents.setRightIndent(marks.getTabPosition() - marks.getLeftIndent());
		
		return indents;
	}
	
	// Private members.
	/// <summary> 
	/// The left indent of the paragraph
	/// </summary>
	private double leftIndent;
	/// <summary> 
	/// The right indent of the paragraph
	/// </summary>
	private double rightIndent;
	/// <summary> 
	/// True if this paragraph has the right indent.
	/// </summary>
	private boolean hasRightIndent;
	/// <summary> 
	/// The indent of the first line of the paragraph
	/// </summary>
	private double firstLine;
	/// <summary> 
	/// True if this paragraph has the first line indent specified.
	/// </summary>
	private boolean hasFirstLine;
	/// <summary>
	/// The space between the end of the label and the left indent.
	/// </summary>
	private double textIndent;
}

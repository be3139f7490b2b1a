package tika.words;

/**
 * Holds a paragraph's indent parts; subclasses supply computeIndent.
 */
abstract class ParagraphIndent2
{
	/**
	 * Returns {@code fontSize} when hanging; otherwise the offset computed from {@code defaultIndent}.
	 */
	final IndentValue resolveIndent(IndentValue defaultIndent, IndentValue fontSize)
	{
		ParagraphIndent2 self = this;
		// When hanging, fontSize is returned as is and defaultIndent is ignored.
		if (hanging)
			return fontSize;

		return computeOffset(defaultIndent);
	}

	/**
	 * Combines the given value with the first-line part.
	 */
	IndentValue resolveFirstLine(IndentValue defaultIndent, IndentValue fontSize)
	{
		ParagraphIndent2 self = this;
		// fontSize and hanging play no part here; only the first-line part is added.
		return IndentValue.add(defaultIndent, first);
	}

	/**
	 * Combines the right and left parts with the given value and the trailing part.
	 */
	private IndentValue computeOffset(IndentValue defaultIndent)
	{
		ParagraphIndent2 self = this;
		IndentValue sum = IndentValue.add(right, left);
		ParagraphIndent2 current = this;
		// The result is right + left + (defaultIndent - trailing), then normalized. For example, 2
		// + 10 + (20 - 5) gives 27 before normalizing.
		return IndentValue.normalize(IndentValue.add(sum, IndentValue.subtract(defaultIndent, trailing)));
	}

	protected ParagraphIndent2(Paragraph paragraph, IndentValue first, IndentValue trailing, IndentValue left, IndentValue right, boolean hanging, boolean marked)
	{
		this.paragraph = paragraph;
		this.first = first;
		this.trailing = trailing;
		this.left = left;
		this.right = right;
		this.hanging = hanging;
		this.marked = marked;
	}
	
	final Paragraph getParagraph()
	{
		return paragraph;
	}
	
	final boolean isMarked()
	{
		return marked;
	}
	
	protected final IndentValue getFirst()
	{
		return first;
	}
	
	protected final IndentValue getLeft()
	{
		return left;
	}
	
	protected final IndentValue getRight()
	{
		return right;
	}
	
	protected final boolean isHanging()
	{
		return hanging;
	}
	
	/**
	 * Computes the indent value.
	 *
	 * @param fontSize the resolved font-size value
	 * @param availableWidth the available content width
	 * @param listLevel the list level context
	 * @return the computed indent
	 */
	abstract IndentValue computeIndent(IndentValue fontSize, IndentValue availableWidth, ListLevel listLevel);

	private boolean marked;

	private Paragraph paragraph;

	private IndentValue trailing;

	private IndentValue first;

	private IndentValue left;

	private IndentValue right;

	private boolean hanging;

}

/*
 * Holds left margin, left padding, text indent and list-style-position derived from a list
 * paragraph's metrics, each with a flag recording whether it was set, and apply writes the set
 * values into a StyleBlock. createForParagraph and createForLevel build instances;
 * createForParagraph also derives label width, overhang and extra width from the gap between the
 * label's end and the tab position. createDefault is createForLevel at level 1.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.MessageFormatter;


final class ListIndent
{
	private double leftMargin;
	private double leftPadding;
	private double textIndent;
	private int listStylePosition = 0;

	private boolean hasLeftMargin;
	private boolean hasLeftPadding;
	private boolean hasTextIndent;
	private boolean hasListStylePosition;

	private double extraWidth;

	private double labelWidth;
	private double labelOverhang;

	private ListIndent()
	{
	}

	final void apply(StyleBlock rule, int marginFlags, boolean rightToLeft)
	{
		MarginSpacing margin = new MarginSpacing();
		margin.setLeft(leftMargin);
		margin.setHasLeft(hasLeftMargin);

		// Margin and padding are converted with the same flags and direction before being applied
		// to the rule.
		margin = margin.sideTop(marginFlags, rightToLeft);
		margin.applyTo(rule);

		PaddingPrefixProperty padding = new PaddingPrefixProperty();
		padding.setLeft(leftPadding);
		padding.setHasLeft(hasLeftPadding);

		padding = padding.withFlags(marginFlags, rightToLeft);
		padding.applyTo(rule);

		if (hasTextIndent)
			rule.setLength("text-indent", textIndent, 4);

		// Position 0, "outside", is never written; only a set non-zero position reaches the rule.
		if (hasListStylePosition && listStylePosition != 0)
			rule.setStringValue("list-style-position", listStylePositionName());

		// Right-to-left content adds text-align right only when the rule has no text-align of its
		// own.
		if (rightToLeft && rule.getPropertyValue("text-align") == null)
			rule.setStringValue("text-align", "right");
	}

	final double getLeftMargin()
	{
		return leftMargin;
	}
	
	final void setLeftMargin(double value)
	{
		// Every setter also raises its flag, so apply writes only values that were explicitly set;
		// an unset getter returns 0.
		leftMargin = value;
		hasLeftMargin = true;
	}

	final double getLeftPadding()
	{
		return leftPadding;
	}

	private void setLeftPadding(double value)
	{
		leftPadding = value;
		hasLeftPadding = true;
	}

	private void setTextIndent(double value)
	{
		textIndent = value;
		hasTextIndent = true;
	}

	private void setListStylePosition(int position)
	{
		listStylePosition = position;
		hasListStylePosition = true;
	}

	final double getExtraWidth()
	{
		return extraWidth;
	}

	final double getLabelWidth()
	{
		return labelWidth;
	}

	static ListIndent createForParagraph(Paragraph listParagraph, boolean rightToLeft, boolean isCssInside)
	{
		ListItemMetrics metrics = ListItemMetrics.create(listParagraph, 1);

		ListIndent indent = new ListIndent();

		indent.labelWidth = measureLabelWidth(listParagraph, metrics);
		if (metrics.getLabelPosition() < 0.0D)
			indent.labelOverhang = -metrics.getLabelPosition();

		// Example: tab 36, label position 18, label width 10 gives 8; minus 5 for right-to-left or
		// inside gives 3; a negative result is clamped to 0.
		double extra = metrics.getTabPosition() - (metrics.getLabelPosition() + indent.labelWidth);
		if (rightToLeft) extra -= 5.0D;
		else if (isCssInside) extra -= 5.0D;
		if (extra < 0.0D) extra = 0.0D;

		// The tab counts as missing when it lies within 1 of the left indent.
		boolean noTabSpace = Math.abs(metrics.getTabPosition() - metrics.getLeftIndent()) < 1.0D;
		if (rightToLeft && noTabSpace)
		{
			// Right-to-left with no tab gap moves the extra space into padding: left indent 36 and
			// extra 8 give padding 8, margin 28 and text indent 0.
			indent.setListStylePosition(0);
			indent.setLeftPadding(extra);
			indent.setLeftMargin(metrics.getLeftIndent() - extra);
			indent.setTextIndent(0.0D);
			indent.extraWidth = 0.0D;
		}
		else
		{
			// Otherwise the label is outside when there is no tab gap and inside when there is
			// one, and the extra space is reported through extraWidth.
			indent.setListStylePosition(noTabSpace ? 0 : 1);
			indent.setLeftPadding(0.0D);
			indent.setLeftMargin(metrics.getLeftIndent());
			indent.setTextIndent(metrics.getLabelPosition() - metrics.getLeftIndent());
			indent.extraWidth = extra;
		}

		return indent;
	}

	static ListIndent createDefault(Paragraph listParagraph)
	{
		return createForLevel(listParagraph, 1);
	}

	static ListIndent createForLevel(Paragraph listParagraph, int level)
	{
		ListItemMetrics metrics = ListItemMetrics.create(listParagraph, level);

		// No list-style-position is set here, so apply writes none, and labelOverhang stays 0.
		ListIndent indent = new ListIndent();
		indent.setLeftPadding(0.0D);
		indent.setLeftMargin(metrics.getLeftIndent());
		indent.setTextIndent(metrics.getLabelPosition() - metrics.getLeftIndent());
		indent.extraWidth = metrics.getTabWidth();
		indent.labelWidth = metrics.getLabelWidth();
		return indent;
	}

	final double getLabelOverhang()
	{
		return labelOverhang;
	}

	private String listStylePositionName()
	{
		// Only 0 and 1 are set by the factories; 2 maps to "inherit" and any other value throws.
		switch (listStylePosition)
		{
		case 0:
			return "outside";
		case 1:
			return "inside";
		case 2:
			return "inherit";
		default:
			throw new IllegalArgumentException();
		}
	}

	private static double measureLabelWidth(Paragraph listParagraph, ListItemMetrics metrics)
	{
		// A label whose width came from its symbol skips text measurement.
		if (metrics.hasSymbolWidth())
			return metrics.getLabelWidth();

		String label = ListLabelHelper.forParagraph(listParagraph).getLabelString();
		// A label ending in ')' is measured as if it ended in '.'.
		if (label.length() > 1 && label.charAt(label.length() - 1) == ')')
			label = MessageFormatter.remove(label, label.length() - 1, 1) + '.';

		return metrics.measureText(label);
	}
}

/*
 * Wraps runs of adjacent inlines that share a visible border in one HTML span while a document is
 * exported. enterInline opens a span on the first inline of such a run and records the run's last
 * inline. exitInline on that last inline closes the span, and reset closes any span left open. The
 * int flags returned to callers hold bit 1 while a span is open and bit 2 when the whole run has
 * the same highlight and shading.
 */
package com.drarorel.tika.asp.words;


final class InlineBorderSpanTracker
{
	/**
	 * saveFiles decides whether border colors are written into the span style.
	 */
	InlineBorderSpanTracker(PackageWriter context, boolean saveFiles)
	{
		this.context = context;
		this.includeBorderColor = saveFiles;
	}

	final int enterInline(Inline inline) throws Exception
	{
		if (activeInline == null)
		{
			if (inline.getFont().getBorder().isVisible())
			{
				Inline anchorInline;
				// A span is opened only when at least one following sibling joins the run. A
				// single bordered inline gets no span here and the flags stay unchanged.
				if ((anchorInline = extendToLastAdjacent(inline)) != inline)
				{
					flags = 1;
					activeInline = anchorInline;
					context.getTreeBuilder().openElement("span", 0);
					context.getNodeExporter().writeStyle(buildSpanStyle(inline, activeInline));
				}
			}
		}
		else if (Node.isBeforeInDocument(activeInline, inline))
		{
			// Reaching an inline that lies after the active run ends the span. That call does not
			// open a new span, so it returns 0.
			closeSpan();
		}
		return flags;
	}

	final void exitInline(Inline inline)
	{
		if (activeInline == inline)
		{
			closeSpan();
		}
	}

	final void reset()
	{
		if (activeInline != null)
		{
			closeSpan();
		}
	}

	private void closeSpan()
	{
		context.getTreeBuilder().endElement("span");
		flags = 0;
		activeInline = null;
	}

	// Finds the last following run or special char that shares the bidi setting and border.
	private static Inline extendToLastAdjacent(Inline startInline) throws Exception
	{
		Inline inline = startInline;
		Inline sibling = NodeUtils.safeCast(startInline.getNextSibling(), Inline.class);
		// The run extends only over Run and SpecialChar siblings with the same bidi setting and an
		// equal border, and it stops at the first sibling that differs.
		while (((sibling instanceof Run) || (sibling instanceof SpecialChar)) && sibling.getFont().getBidi() == startInline.getFont().getBidi() && sibling.getFont().getBorder().equals(startInline.getFont().getBorder()))
		{
			inline = sibling;
			sibling = NodeUtils.safeCast(sibling.getNextSibling(), Inline.class);
		}
		return inline;
	}

	private StyleBlock buildSpanStyle(Inline firstInline, Inline lastInline) throws Exception
	{
		boolean matchHighlightAndShading = true;
		double maxFontSize = firstInline.getFont().getSize();
		for (Node node : new CursorRange(firstInline, lastInline))
		{
			Inline inline;
			if ((inline = NodeUtils.safeCast(node, Inline.class)) != null)
			{
				// Every inline in the range is compared to the first. A single mismatch in
				// highlight or shading turns the match off for the whole run.
				matchHighlightAndShading = matchHighlightAndShading && inline.getFont().getHighlightColorValue().equals(firstInline.getFont().getHighlightColorValue()) && inline.getFont().getShading().equals(firstInline.getFont().getShading());
				maxFontSize = Math.max(inline.getFont().getSize(), maxFontSize);
			}
		}
		if (matchHighlightAndShading)
		{
			// Bit 2 is set before the style is built and is cleared only by closeSpan.
			flags |= 2;
		}
		StyleBlock styles = new StyleBlock();
		BorderStyleUtils.applyAllSides(firstInline.getFont().getBorder(), styles, includeBorderColor);
		if (matchHighlightAndShading)
		{
			// When highlight and shading match, a highlight color takes precedence; the shading is
			// written only when there is no highlight.
			if (!firstInline.getFont().getHighlightColorValue().isEmpty())
			{
				styles.setColor("background-color", firstInline.getFont().getHighlightColorValue());
			}
			else
			{
				NodeUtils.writeShading(firstInline.getFont().getShading(), styles);
			}
		}
		// The span uses the largest font size in the run. Sizes 10 and 12 give a font-size of 12.
		styles.setLength("font-size", maxFontSize, 4);
		return styles;
	}

	private boolean includeBorderColor;
	private Inline activeInline;
	private PackageWriter context;
	private int flags;
}

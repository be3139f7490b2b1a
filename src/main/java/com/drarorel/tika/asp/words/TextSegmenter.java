/*
 * Breaks a laid-out text run into one segment per character. split reads the run's start point and
 * spacing, gets the text elements from a BreakIterator, measures each element and places it, so
 * every segment shares the run's span and y and starts where the previous one ended.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.FixedPoint;
import java.text.BreakIterator;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Splits one text run into one segment per text element (a character with the marks that go with
 * it), placing each segment at a growing x on the run's own y.
 */
final class TextSegmenter
{
	private LayoutTextRun textRun;

	TextSegmenter(LayoutTextRun textRun)
	  throws Exception
	{
	  this.textRun = textRun;
	}

	final ArrayList<LayoutTextRun> split()
	  throws Exception
	{
	  ArrayList<LayoutTextRun> segments = new ArrayList<LayoutTextRun>();

	  // Spacing is scaled by 100 over the font scaling; a spacing of 2.0 with scaling 200 gives a
	  // spacing of 1.0 between segments.
	  float spacing = (float)(this.textRun.getCharSpacing() * 100.0D / this.textRun.getFont().getScaling());
	  // The low 32 bits of the packed position hold the x coordinate as float bits.
	  float x = Float.intBitsToFloat((int)this.textRun.getLength());
	  // y comes from the same packed value through FixedPoint, and pack rebuilds the position for
	  // each segment.
	  float y = FixedPoint.getY(this.textRun.getLength());
	  ArrayList<String> elements = textElements(this.textRun.getText());
	  // Reversed runs emit their elements in reverse order, while x still grows from the run's
	  // start.
	  if (this.textRun.isReversed())
	    Collections.reverse(elements);

	  SpanEntity span = this.textRun.getElement();
	  for (String text : elements) {
	    // Example: a start x of 10, widths of 5 and a spacing of 1 put three segments at x 10, 16
	    // and 22.
	    float width = measure(text, span);
	    TextRunNode segment = new TextRunNode(span, text);
	    segment.setPosition(FixedPoint.pack(x, y));
	    segments.add(segment);

	    // x only moves when width plus spacing is positive, so a zero or negative step never moves
	    // later segments left.
	    if (width + spacing > 0.0F)
	      x = x + width + spacing;
	  }
	  return segments;
	}

	private static float measure(String text, SpanEntity span)
	  throws Exception
	{
	  SpacesEntity spaceRun = NodeUtils.safeCast(span, SpacesEntity.class);
	  if (spaceRun != null) {
	    // Space runs use their stored advance in thousandths, so 5000 gives 5.0, instead of
	    // measuring the text.
	    return spaceRun.getWidth() / 1000.0F;
	  }

	  // Any other span is measured as its text's width in points, taken from the resolved font.
	  return span.getContext().getResolvedFont().getTextWidthPoints(text);
	}

	/**
	 * The text elements of the text in order: each base character with the combining marks and
	 * surrogate halves that belong to it.
	 */
	private static ArrayList<String> textElements(String text)
	{
	  ArrayList<String> elements = new ArrayList<String>();
	  BreakIterator iterator = BreakIterator.getCharacterInstance();
	  iterator.setText(text);
	  int start = iterator.first();
	  // Each pair of neighbouring boundaries gives one element: "ab" has boundaries 0, 1 and 2 and
	  // yields "a" and "b". An empty text has no second boundary, so split returns an empty list.
	  for (int end = iterator.next(); end != BreakIterator.DONE; start = end, end = iterator.next())
	    elements.add(text.substring(start, end));
	  return elements;
	}
}

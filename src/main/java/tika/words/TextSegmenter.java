/*
 * Splits one text run into a list of single-element segment runs, each placed at its own x along
 * the run's baseline. The starting x and the y come from the run's packed position. The spacing
 * between segments is the run's advance scaled back by the font scaling. Reversed runs are walked
 * from last element to first. Each element is measured, wrapped in a new span copied from the
 * source span, and x is moved on by that width plus spacing.
 */
package tika.words;

import tika.words.internal.CollectionUtil;
import tika.words.internal.PackedPoint;
import tika.words.internal.StringUtil;
import tika.words.internal.TextElementIterable;
import java.util.ArrayList;
import java.util.Collections;

final class TextSegmenter
{
	private TextRun5 textRun;

	TextSegmenter(TextRun5 textRun)
	  throws Exception
	{
	  StringUtil.hasText(textRun.getText());
	  this.textRun = textRun;
	}

	final ArrayList<TextRun5> split()
	  throws Exception
	{
	  ArrayList segments = new ArrayList();

	  // Advance is rescaled by 100 over the font scaling. For example, advance 2 at scaling 50
	  // gives spacing 4.
	  float spacing = (float)(this.textRun.getAdvance() * 100.0D / this.textRun.getFont().getScaling());
	  float x = Float.intBitsToFloat((int)this.textRun.getPosition());
	  Iterable strings = new TextElementIterable(this.textRun.getText());
	  // For reversed runs, the elements are collected and their order is reversed, so segments are
	  // emitted last element first.
	  if (this.textRun.isReversed()) {
	    ArrayList reversed = new ArrayList();
	    for (String s : (Iterable<String>)strings) {
	      CollectionUtil.add(reversed, s);
	    }
	    Collections.reverse(reversed);
	    strings = reversed;
	  }

	  Span props = this.textRun.getProps();
	  props.getFontMetrics();

	  for (String text : (Iterable<String>)strings) {
	    float width = measure(text, props);
	    CollectionUtil.add(segments, 
	      createSegment(text, props, x, PackedPoint.unpackY(this.textRun.getPosition())));

	    // x moves only when width plus spacing is positive. With width 5 and spacing -6, the next
	    // segment starts at the same x.
	    if (width + spacing > 0.0F)
	      x = x + width + spacing;
	  }
	  return segments;
	}

	private static float measure(String text, Span props)
	  throws Exception
	{
	  SpaceRun spaceProps = (SpaceRun)CollectionUtil.safeCast(props, SpaceRun.class);
	  if (spaceProps != null) {
	    // Space runs use their stored space advance divided by 1000 instead of measuring with the
	    // sized font.
	    return spaceProps.getSpaceAdvance() / 1000.0F;
	  }

	  return props.getContext().getSizedFont().measureTextPoints(text);
	}

	private static TextRun5 createSegment(String text, Span props, float x, float y)
	  throws Exception
	{
	  if ((props.getTypeCode() == 9217) && (text.charAt(0) != '\005')) {
	    text.charAt(0);
	  }
	  // Every segment gets a fresh span of type 9217 that copies context, style source, parent
	  // span and run properties from the source span.
	  Span span = SpanBuilder.createSpan(9217, text, props.getLevelOverride(), null);
	  span.setContext(props.getContext());
	  span.setStyleSource(props.getStyleSource());
	  span.setRevisionFlag(props.isFitText());

	  span.setParentSpan(props.getParentSpan());
	  span.setLeft(CollectionUtil.toFixedPoint(x));
	  span.setTop(CollectionUtil.toFixedPoint(y));
	  span.setRunProps(props.getContainer());

	  SegmentRun run = new SegmentRun(span);
	  // The run also keeps the unrounded float position packed alongside the span's fixed-point
	  // left and top.
	  run.setPosition(PackedPoint.packFloats(x, y));
	  return run;
	}
}

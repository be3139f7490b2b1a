/*
 * Lays out multi-line text along guide paths: each line is assigned to a group of paths and gets a
 * rectangle whose x is an alignment offset and whose y is its position inside its group. The
 * constructor normalizes and measures the whole text and splits it into non-empty lines, reversed
 * when ordered is set. It then takes the guide paths from a lone shape on the canvas or builds two
 * horizontal lines, and only after that computes the group sizes and the layout that reads them.
 */
package tika.words;

import java.util.ArrayList;
import tika.words.internal.ArrayUtil2;
import tika.words.internal.Canvas2;
import tika.words.internal.CollectionUtil;
import tika.words.internal.ContextEntry;
import tika.words.internal.GeometryPath;
import tika.words.internal.MessageFormatter;
import tika.words.internal.PackedFloatPair;
import tika.words.internal.PackedPoint;
import tika.words.internal.PathFlattener;
import tika.words.internal.PathList;
import tika.words.internal.Polyline;
import tika.words.internal.Rect;
import tika.words.internal.SchemaTypeUtil;
import tika.words.internal.ShapeElement;
import tika.words.internal.SizedFont;
import tika.words.internal.SplitOptions;

final class TextLineLayout {
	private String[] lines;
	private GeometryPath[] segments;
	private int[] groupSizes;
	private int[] groupIndex;
	private Rect[] values;
	private long extent = 0;
	private boolean single;
	private float maxValue;
	private SizedFont settings;
	private int mode;
	private boolean ordered;

	TextLineLayout(int mode, String text, Canvas2 canvas, 
			long initialPos, SizedFont settings, boolean ordered) throws Exception {
		this.mode = mode;
		this.settings = settings;
		this.ordered = ordered;

		String normalized = FieldTextHelper.normalize(text);
		extent = NodeUtils.measureText(normalized, settings, ordered);
		lines = MessageFormatter.split(normalized, ControlChar.LF.toCharArray(), SplitOptions.REMOVE_EMPTY_ENTRIES);

		if (ordered) {
			ArrayUtil2.reverse(lines);
		}				

		ShapeElement shape = null;
		// Only a canvas holding exactly one element is used as a shape source; any other count
		// falls back to the two default lines.
		if (canvas.getCount() == 1) {
			shape = (ShapeElement) canvas.get(0);
		}

		if (shape != null) {
			PathList paths = PathFlattener.flattenPath(shape.getTransform(), true);
			segments = new GeometryPath[paths.getCount()];
			for (int i = 0; i < segments.length; i++) {
				segments[i] = (GeometryPath) paths.getPaths().get(i);
			}
		} else {
			// Without a single shape, the text runs between a top and a bottom horizontal line
			segments = new GeometryPath[2];
			segments[0] = new GeometryPath();
			ArrayList segs = segments[0].getSegments();
			CollectionUtil.add(segs, new Polyline(0L, 
					PackedPoint.packFloats(Float.intBitsToFloat((int)initialPos), 0f)));
			segments[1] = new GeometryPath();
			segs = segments[1].getSegments();
			CollectionUtil.add(segs, new Polyline(
					PackedPoint.packFloats(0f,
							PackedFloatPair.unpackY(initialPos)),
							PackedPoint.packFloats(Float.intBitsToFloat((int)initialPos),
									PackedFloatPair.unpackY(initialPos))));

			single = true;
		}

		computeGroupSizes();
		computeLayout();
	}

	final int getLineCount() {
		return lines.length;
	}

	final String getLine(int index) {
		return index <= lines.length - 1 ? lines[index] : null;
	}

	final GeometryPath getStartSegment(int lineIndex) {
		// With an even path count the paths pair up, so group g starts at path 2g and ends at
		// 2g+1, e.g. group 1 of four paths uses paths 2 and 3; with an odd count each path is its
		// own group and start equals end.
		int startLine = segments.length % 2 == 0 ? 
				groupIndex[lineIndex] << 1 : groupIndex[lineIndex];
				return segments[startLine];
	}

	final GeometryPath getEndSegment(int lineIndex) {
		int endLine = segments.length % 2 == 0 ? 
				(groupIndex[lineIndex] << 1) + 1 : groupIndex[lineIndex];
				return segments[endLine];
	}

	final Rect getValueAt(int index) {
		return values[index];
	}

	private int firstGroupSize() {
		return groupSizes.length == 0 ? 0: groupSizes[0];
	}

	// Spreads the lines evenly over the groups; the first groups take the remainder
	private void computeGroupSizes() {
		int textLineCount = lines.length;
		int groupCount = segments.length % 2 == 0 ? 
				segments.length / 2 : segments.length;
				// Example: five lines over four paths give two groups of two lines plus a
				// remainder of one, so the sizes become [3, 2].
				int linesPerGroup = textLineCount / groupCount;
				int remainder = textLineCount % groupCount;

				groupSizes = new int[groupCount];
				for (int i = 0; i < groupSizes.length; i++) {
					groupSizes[i] = linesPerGroup;
					if (remainder > 0) {
						groupSizes[i]++;
						remainder--;
					}
				}
	}

	private void computeLayout() {
		maxValue = 0;
		float maxDrift = 0;
		float maxOffset = -Float.MAX_VALUE;

		int currentDrift = 0;
		int groupRemaining = 0;

		groupIndex = new int[lines.length];
		values = new Rect[lines.length];

		for (int i = 0; i < lines.length; i++) {
			lines[i] = normalizeRuns(lines[i]);
			if (i > groupRemaining + groupSizes[currentDrift] - 1) {
				groupRemaining += groupSizes[currentDrift];
				currentDrift++;
			}
			groupIndex[i] = currentDrift;
			long extent = NodeUtils.measureText(lines[i], settings, ordered);

			maxDrift = computeValue(i, maxDrift, extent);
			if (maxOffset < maxDrift) {
				maxOffset = maxDrift;
			}

			// The local extent packs the line's width in its low float, which sets the horizontal
			// offset, while y takes the line's vertical position.
			values[i] = new Rect(PackedPoint.packFloats(computeOffset(Float.intBitsToFloat((int)extent)), 
					maxDrift), extent);
			if (maxValue < values[i].getWidth()) {
				maxValue = values[i].getWidth();
			}
		}
		// Here extent is the field again: the whole text's width is kept and its height becomes
		// the largest line position plus the font size in points.
		extent = PackedFloatPair.packFloats(Float.intBitsToFloat((int)extent), 
				maxOffset + settings.getSizePoints());
	}

	private static String normalizeRuns(String text) {
		StringBuilder result = new StringBuilder();
		boolean isRtl = ContextEntry.isRightToLeft(text);

		for (SchemaTypeUtil run : ContextEntry.split(text, isRtl)) {
			if (result.length() == 0) {
				// The first run's embedding level, not the detected direction, decides whether
				// later runs are prepended or appended, which reverses run order for right-to-left
				// text.
				isRtl = run.hasOddLevel();
			}

			String runText = run.getText();
			TextRunIterator iterator = new TextRunIterator(
					new TextRunSource(new String[]{runText}));
			String segment = iterator.currentText();

			segment = run.hasOddLevel() ? transformChars(segment) : segment;
			if (isRtl) {
				result.insert(0, segment);
			} else {
				CollectionUtil.appendTo(result, segment);
			}
		}
		return result.toString();
	}

	private static String transformChars(String value) {
		char[] chars = value.toCharArray();
		ArrayUtil2.reverse(chars, 0, chars.length);
		return new String(chars);
	}

	private float computeOffset(float extent) {
		float offset;
		switch (mode) {
		case 1:
			// Mode 1 centers and mode 3 right-aligns against the whole text width: for a width of
			// 100 and a line width of 60 they give 20 and 40; other modes give 0.
			offset = (Float.intBitsToFloat((int) this.extent) - extent) / 2f;
			break;
		case 3:
			offset = Float.intBitsToFloat((int) this.extent) - extent;
			break;
		default:
			offset = 0f;
		}
		return offset;
	}

	// Vertical position of a line inside its group
	private float computeValue(int index, float maxDrift, long extent) {
		// Spacing in every group is scaled by the first group's line count, so groups with fewer
		// lines spread out over the same height.
		int groupSize = firstGroupSize();
		int currentLine = groupIndex[index];
		float result = maxDrift;

		boolean differs = index == 0 || groupIndex[index] != groupIndex[index - 1];
		if (differs) {
			// A lone line in a group is placed at half a line height when the first group holds
			// several lines; any other first line of a group starts at 0.
			if (groupSizes[currentLine] == 1 && groupSize > 1) {
				result = 0.5f * PackedFloatPair.unpackY(extent);
			} else {
				result = 0;
			}
		} else {
			// groupSizes[currentLine] is at least 2 here, since a later line in the same group
			// means the group holds more than one. With a first group of 3, this group of 2 and a
			// line height of 10, the second line sits at 0 + 2/1 * 10 = 20.
			result = result + (float) (groupSize - 1) / (groupSizes[currentLine] - 1)
					* PackedFloatPair.unpackY(extent);
		}
		return result;
	}

	final boolean isSingle() {
		return single;
	}

	final long getExtent() {
		return extent;
	}

	final float getMaxValue() {
		return maxValue;
	}

	final int getSegmentCount() {
		return segments.length;
	}
}

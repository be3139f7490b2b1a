/*
 * Splits text into lines and assigns them to guide paths for a text warp: the paths come from the
 * single shape of the source drawing or, failing that, from the top and bottom edges of a box.
 * Lines are spread evenly over groups of paths. Each line gets a rectangle whose x follows the
 * alignment mode and whose y spaces lines so every group spans the same height as the first.
 * Callers then read, per line index, the text, its rectangle and the start and end paths of its
 * group.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.ArrayUtil;
import com.drarorel.tika.asp.words.internal.BidiReorderer;
import com.drarorel.tika.asp.words.internal.BidiSegment;
import com.drarorel.tika.asp.words.internal.DrawCanvas;
import com.drarorel.tika.asp.words.internal.FixedPoint;
import com.drarorel.tika.asp.words.internal.FloatUtil;
import com.drarorel.tika.asp.words.internal.LinePath;
import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.internal.Path;
import com.drarorel.tika.asp.words.internal.PathSmoother;
import com.drarorel.tika.asp.words.internal.RectF;
import com.drarorel.tika.asp.words.internal.TextMeasurer;
import com.drarorel.tika.asp.words.internal.ScaledFont;
import com.drarorel.tika.asp.words.internal.ShapeNode;
import com.drarorel.tika.asp.words.internal.SplitFlags;
import com.drarorel.tika.asp.words.internal.Subpath;

final class GradientLayout {
    private RectF[] rects;

    private ScaledFont settings;
    private Subpath[] stops;

    private boolean isFlat;

    private String[] lines;

    private boolean normalize;
    private int[] segmentIndexes;

    private int[] segmentCounts;

    private int mode;

    /**
     * Packed size: holds the whole text's measurement until computeRects ends, then the overall
     * width and the height reached by the lowest line plus the font size.
     */
    private long offset = 0;

    private float maxWidth;

    GradientLayout(int mode, String text, DrawCanvas sourceShape, long pt, ScaledFont font, boolean useKerning) throws Exception {
        this.mode = mode;
        this.settings = font;
        this.normalize = useKerning;

        text = StyleUtils.prepareText(text);

        this.offset = TextMeasurer.measure(text, this.settings, this.normalize);
        this.lines = MessageFormatter.split(text, ControlChar.LF.toCharArray(), SplitFlags.REMOVE_EMPTY_ENTRIES);

        // The useKerning flag also reverses the line order.
        if (useKerning)
            ArrayUtil.reverse(this.lines);

        ShapeNode firstShape = null;
        if (sourceShape.getCount() == 1)
            firstShape = (ShapeNode) sourceShape.getChild(0);

        if (firstShape != null) {
            Path drawable = PathSmoother.smoothPath(firstShape.getGeometry(), true);
            this.stops = new Subpath[drawable.getCount()];

            for (int i1 = 0; i1 < stops.length; i1++) {
                stops[i1] = drawable.getSubpaths().get(i1);
            }
        } else {
            // pt packs the box width in its low bits and the box height in its y.
            stops = new Subpath[2];

            // Without a source shape, use the top and bottom edges of the text box as the two paths.
            stops[0] = new Subpath();
            NodeUtils.add(stops[0].getSegments(), new LinePath(0L, FixedPoint.pack(Float.intBitsToFloat((int) pt), 0.0F)));
            stops[1] = new Subpath();
            NodeUtils.add(stops[1].getSegments(), new LinePath(FixedPoint.pack(0.0F, FloatUtil.unpackY(pt)), FixedPoint.pack(Float.intBitsToFloat((int) pt), FloatUtil.unpackY(pt))));

            isFlat = true;
        }

        computeSegments();
        computeRects();
    }

    final int getLineCount() {
        return lines.length;
    }

    final String getLine(int i) {
        if (i <= lines.length - 1)
            return lines[i];
        return null;
    }

    final Subpath getStartStop(int i) {
        // An even number of paths is read as start/end pairs, so group g uses paths 2g and 2g+1;
        // an odd number means each path is both start and end of its own group.
        int index = this.stops.length % 2 == 0 ? (this.segmentIndexes[i] << 1) : this.segmentIndexes[i];
        return this.stops[index];
    }

    final Subpath getEndStop(int i) {
        int index = this.stops.length % 2 == 0 ? (this.segmentIndexes[i] << 1) + 1 : this.segmentIndexes[i];
        return this.stops[index];
    }

    final RectF getRect(int i) {
        return this.rects[i];
    }

    private int getFirstSegmentSize() {
        if (this.segmentCounts.length == 0)
            return 0;
        return this.segmentCounts[0];
    }

    private void computeSegments() {
        int maxSeg = this.lines.length;
        // Lines are shared out with the remainder going one each to the first groups: 5 lines over
        // 2 groups give counts 3 and 2.
        int groupCount = this.stops.length % 2 == 0 ? this.stops.length / 2 : this.stops.length;

        int mod = maxSeg % groupCount;
        int quotient = (maxSeg - mod) / groupCount;

        this.segmentCounts = new int[groupCount];
        for (int i1 = 0; i1 < this.segmentCounts.length; i1++) {
            this.segmentCounts[i1] = quotient;
            if (mod > 0) {
                this.segmentCounts[i1]++;
                mod--;
            }
        }
    }

    private void computeRects() {
        maxWidth = 0;
        // Starts at the lowest float so the first line's offset always becomes max.
        float max = -3.4028235E+38F;
        int segIndex = 0;
        int startIdx = 0;

        this.segmentIndexes = new int[this.lines.length];
        this.rects = new RectF[this.lines.length];

        float offset = 0;

        for (int j = 0; j < this.lines.length; j++) {
            this.lines[j] = normalizeText(this.lines[j]);

            // Moves to the next group once j passes the last index of the current one; with counts
            // 3 and 2, j = 3 starts group 1.
            if (j > startIdx + this.segmentCounts[segIndex] - 1) {
                startIdx += this.segmentCounts[segIndex];
                segIndex++;
            }

            this.segmentIndexes[j] = segIndex;

            long length = TextMeasurer.measure(this.lines[j], this.settings, this.normalize);

            offset = computeSpacing(j, offset, length);

            if (max < offset) {
                max = offset;
            }
            // adjustByMode reads the field offset, which still holds the whole text's size here;
            // the local offset shadows it.
            this.rects[j] = new RectF(FixedPoint.pack(adjustByMode(Float.intBitsToFloat((int) length)), offset), length);

            if (this.maxWidth < this.rects[j].getWidth()) {
                this.maxWidth = this.rects[j].getWidth();
            }
        }

        // Overwritten only after all rects are built, since adjustByMode needs the original width.
        this.offset = FloatUtil.packFloats(Float.intBitsToFloat((int) this.offset), max + this.settings.getSize());
    }

    private static String normalizeText(String text) {
        StringBuilder builder = new StringBuilder();

        boolean containers = BidiReorderer.hasRightToLeft(text);

        boolean checkLogicalFirst = false;
        // When a line begins right-to-left, each later segment is placed in front, so segment
        // order is reversed as well as the characters inside right-to-left segments.
        for (BidiSegment segment : BidiReorderer.getSegments(text, containers)) {
            if (builder.length() == 0) {
                checkLogicalFirst = segment.isRightToLeft();
            }

            String current = new RunIterator(new ShapingContext(new String[] { segment.getText() })).getCurrentText();

            if (segment.isRightToLeft()) {
                current = reverseString(current);
            }
            if (checkLogicalFirst) {
                builder.insert(0, current);
            } else {
                NodeUtils.append(builder, current);
            }
        }

        return builder.toString();
    }

    private static String reverseString(String s) {
        char[] txt = s.toCharArray();
        char[] inverse = txt;
        // Reverses in place; inverse is the same array.
        ArrayUtil.reverse(txt, 0, txt.length);
        return new String(inverse);
    }

    private float adjustByMode(float item) {
        switch (this.mode) {
            // Mode 3 aligns each line to the right edge of the whole text's width, mode 1 centres
            // it, and any other mode keeps it at 0.
            case 3:
                return Float.intBitsToFloat((int) this.offset) - item;
            case 1:
                return (Float.intBitsToFloat((int) this.offset) - item) / 2;
        }
        return 0;
    }

    private float computeSpacing(int j, float offset, long length) {
        int n = getFirstSegmentSize();

        int segIndex = this.segmentIndexes[j];
        boolean changes;
        // Each group's first line starts at 0, or at half a line height when the group holds one
        // line while the first group holds more.
        if ((changes = (j == 0 || this.segmentIndexes[j] != this.segmentIndexes[j - 1])) != false) {
            if (this.segmentCounts[segIndex] == 1 && n > 1) {
                offset = 0.5F * FloatUtil.unpackY(length);
            } else {
                offset = 0;
            }
        } else {
            // The step is (n - 1) / (count - 1) line heights, so every group spans the first
            // group's height: with n = 3, a 3-line group steps one height and a 2-line group steps
            // two.
            offset = offset + (float) (n - 1) / (this.segmentCounts[segIndex] - 1) * FloatUtil.unpackY(length);
        }
        return offset;
    }

    final boolean isFlat() {
        return isFlat;
    }

    final long getOffset() {
        return offset;
    }

    final float getMaxWidth() {
        return maxWidth;
    }

    final int getStopCount() {
        return this.stops.length;
    }

}

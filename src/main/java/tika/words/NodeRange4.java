package tika.words;

import java.util.Iterator;

final class NodeRange4
    implements Iterable<SpanEntity> {

    static final class NodeIterator implements Iterator {
        private SpanEntity current;
        private SpanEntity start;
        private SpanEntity end;


        NodeIterator(SpanEntity start, SpanEntity end) {
            this.start = start;
            this.end = end;
        }

        /// Returns a value indicating whether there is at least one node after the current node.
        @Override
        public final boolean hasNext() {
            try {
                if (this.current == null) {
                    this.current = this.start;
                    return true;
                }

                if (this.current == this.end) {
                    return false;
                }

                this.current = (SpanEntity) this.current.getNextSibling();
                while (this.current.getTypeCode() == 0)
                    this.current = (SpanEntity) this.current.getNextSibling();
                return true;
            } catch (Exception ex) {
                throw new RuntimeException(ex);
            }
        }

        /// Unsupported operation.
        @Override
        public final void remove() {
            throw new UnsupportedOperationException();
        }

        /// Returns the current node.
        @Override
        public final Object next() {
            return this.current;
        }
    }

    /// Justifies the line containing the specified word.

    static void justify(SpanEntity word) throws Exception {
        word.getOwner().verify();

        isBreakChar(word.getTypeCode());

        if (!word.isInTitleRegion()) {
            word.isInFitTextCell();
        }

        word.getStyleSource();

        SpanEntity start = findEdge(word, false);
        SpanEntity end = findEdge(word, true);

        if (end.getTextLength() > 1) {
            SpanEntity part = end.splitAt(end.getTextLength() - 1);
            if (start == end) {
                start = part;
            }
        }

        int limit;
        if (start.isInFitTextCell()) {
            SpanEntity c = start;
            limit = Math.max(((BorderBox) start.getContainer()).getWidth() - 1000, 0);
        } else {
            limit = start.getContext().getLineInfo().getLength();
        }

        NodeRange4 range = new NodeRange4(start, end, limit);
        range.computeLayout();
        range.applyToNodes();

        for (SpanEntity span : range) {
            span.applyJustification(range);
        }
    }

    /// Returns a value indicating whether the specified line contains any content that can be justified.

    static boolean isAllowed(BorderBox c) throws Exception {
        return c.isInFitTextCell() && hasVisibleChild(c);
    }

    /// Returns a value indicating whether the specified node is a word break character.

    static boolean isBreakChar(int kind) {
        return CharKindTable.isWordKind(kind) || kind == 10754;
    }

    /// Creates a new range.

    private NodeRange4(SpanEntity start, SpanEntity end, int limit) {
        this.width = limit;
        this.start = start;
        this.end = end;
    }

    /// The first word node in the range.
    final SpanEntity getStart() {
        return this.start;
    }

    /// The end node in the range.
    final SpanEntity getEnd() {
        return this.end;
    }

    /// Represents the adjusted width available for the range.
    final int getWidth() {
        return this.width;
    }

    /// Represents the scale of the range.
    final int getScale() {
        isUnscaled();
        return this.scale;
    }

    /// Represents the gap size between nodes.
    final int getGapSize() {
        return this.characterSpacing;
    }

    /// Represents the remaining size not part of the gap.
    final int getRemainder() {
        return this.remainder;
    }

    /// Indicates the range is not affected by scaling.
    final boolean isUnscaled() {
        return this.scale == Integer.MIN_VALUE;
    }

    /// Returns the runtime text style that needs to be applied to the range.
    private TextStyle getTextStyle() {
        return this.start.getContext().getTextStyle();
    }

    /// Returns a new range iterator.
    @Override
    public final Iterator<SpanEntity> iterator() {
        return (Iterator<SpanEntity>) new NodeIterator(this.start, this.end);
    }

    /// Computes the scale and gap size of the range.
    private void computeLayout()
        throws Exception {
        int widthOriginal = 0;
        int widthScaled = 0;
        int count = 0;

        for (SpanEntity i : this) {
            widthOriginal += i.computeTextWidth();
            widthScaled += scaledWidth(i, i.getBaseLevel());
            count += i.getTextLength();
        }

        if (widthScaled <= this.width) {
            this.scale = Integer.MIN_VALUE;
        } else {
            if (widthOriginal <= this.width) {
                this.scale = 100;
                widthScaled = widthOriginal;
            } else {
                this.scale = Math.max((int) (100f * this.width / widthOriginal), 1);
                widthScaled = 0;
                for (SpanEntity i : this) {
                    widthScaled += scaledWidth(i, this.scale);
                }
            }
        }

        int space = this.width - widthScaled;
        if (count > 1) {
            this.characterSpacing = space / (count - 1);
            this.remainder = space % (count - 1);
        } else {
            this.remainder = space;
        }
    }

    private static int scaledWidth(SpanEntity run, int scale) throws Exception {
        return NodeUtils.applyScale(run.computeTextWidth(), scale);
    }

    /// Applies layout information to nodes in the range.

    private void applyToNodes() throws Exception {
        if (this.getTextStyle().equals(TextStyle.NIL)) {
            return;
        }

        for (SpanEntity r : this) {
            CharacterProperties localProps;
            if (r != this.start) { /* the first word keeps its own formatting */

                localProps = CharacterProperties.createFrom(r.getContext());

                localProps.applyStyle(this.getTextStyle());
                r.setContext(CharacterProperties.toContext(localProps));
            }
        }
    }

    /// Scans for the last word from the specified node.

    private static SpanEntity findEdge(SpanEntity start, boolean forward) throws Exception {
        int id = start.getContext().getLineInfo().getId();

        SpanEntity result = null;
        SpanEntity current = start;

        while (current != null) {
            if (current.getTypeCode() != 0) {
                if (shouldStop(current, id)) {
                    break;
                }

                result = current;
            }

            if (forward) {
                current = (SpanEntity) current.getNextSibling();
            } else {
                current = (SpanEntity) current.getPrevSibling();
            }
        }
        return result;
    }

    /// Indicates whether the word is a valid edge for justification.

    private static boolean shouldStop(SpanEntity word, int lineId)
        throws Exception {
        return !isBreakChar(word.getTypeCode()) || !(word.isInFitTextCell() || word.getContext().getLineInfo().getId() == lineId);
    }

    /// Returns a value indicating whether the line contains any visible content.

    private static boolean hasVisibleChild(BorderBox c) throws Exception {
        for (SpanEntity r = (SpanEntity) c.getFirstPart(); r != null; r = (SpanEntity) r.getNextPart()) {
            if (r.getTypeCode() != 0) {
                if (CharKindTable.isTextKind(r.getTypeCode())) {
                    break;
                }

                if (!isBreakChar(r.getTypeCode())) {
                    return true;
                }
            }
        }
        return false;
    }

    private SpanEntity start;
    private SpanEntity end;
    private int width;
    private int scale;
    private int characterSpacing;
    private int remainder;
}

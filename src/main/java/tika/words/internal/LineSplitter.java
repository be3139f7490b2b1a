package tika.words.internal;

/**
 * Breaks layout items into lines no wider than the limit. A text run of type 0 that alone exceeds
 * the limit is split into two runs at the last code point that still fits. takeRun adds each
 * item's width to the group weight and advances the index; items of type 2 are consumed and
 * reported with true, all others with false. Splitting edits the shared item list in place, so the
 * item at the current index must be read again after a split.
 */
final class LineSplitter extends PacketBuilder {
    @Override
    protected final void skipOnes() {
        // Once the group is already over the limit, the base class skipping is not performed.
        if (getGroupWeight() > getLimit()) {
            return;
        }
        super.skipOnes();
    }

    @Override
    protected final boolean takeRun()
            throws Exception {
        LayoutItem segment = (LayoutItem) getItems().get(getIndex());
        if (segment.getType() == 2) {
            setGroupWeight(getGroupWeight() + segment.getWidth());
            setIndex(getIndex() + 1);
            return true;
        }

        if (segment.getWidth() > getLimit()) {
            splitRunAt(getLimit());
        }

        // Read again because splitRunAt may have replaced this entry with its first half.
        segment = (LayoutItem) getItems().get(getIndex());
        setGroupWeight(getGroupWeight() + segment.getWidth());
        setIndex(getIndex() + 1);
        return false;
    }

    private void splitRunAt(double limit)
            throws Exception {
        LayoutItem segment = (LayoutItem) getItems().get(getIndex());
        if (segment.getType() != 0) {
            return;
        }

        // Check if this text item is actually wider than the limit
        if (segment.getWidth() <= getLimit()) {
            return;
        }

        RunBuilder split1 = new RunBuilder();
        RunBuilder split2 = new RunBuilder();
        double elementOffset = 0.0D;
        boolean limitReached = false;

        // Elements go to split1 while the running offset stays within the limit. The first element
        // that would cross it is split by glyphs, and every later element goes to split2. Example:
        // with a limit of 100 and widths 60, 50 and 30, the first element is kept whole at offset
        // 60, the second is split with 40 left, and the third goes to split2.
        for (Element2 element : ((Container) segment).getElements()) {
            if (!limitReached) {
                if (elementOffset + element.getWidth() <= limit) {
                    split1.add(element);
                    elementOffset += element.getWidth();
                } else {
                    Element2[] split = splitGlyphs(element, limit - elementOffset);
                    split1.add(split[0]);

                    if (split[1] != null) {
                        split2.add(split[1]);
                    }

                    limitReached = true;
                }
            } else {
                split2.add(element);
            }
        }

        // Don't allow empty runs
        if (split2.getElements().size() == 0) {
            return;
        }

        // The first half replaces the original item and the second is inserted right after it, so
        // the next takeRun visits the remainder.
        getItems().set(getIndex(), split1);
        getItems().add(getIndex() + 1, split2);
    }

    private static Element2[] splitGlyphs(Element2 element, double limit)
            throws Exception {
        // An element whose index is 1 is never split; it stays whole in the first half.
        if (element.getIndex() == 1) {
            return new Element2[]{element, null};
        }

        int codePoint;
        element.getIndex();
        StringBuilder stringBuilder1 = new StringBuilder();
        StringBuilder stringBuilder2 = new StringBuilder();
        boolean limitReached = false;

        // Code points join the first half while the measured width of the text so far stays within
        // the limit, and the first overflow ends it. If nothing has fit yet, that code point is
        // kept in the first half anyway, so the first half is never empty for non-empty text.
        for (Integer cp : new CodePointIterator(element.toString())) {
            codePoint = cp.intValue();
            if (!limitReached) {
                GlyphSlice slice = createSlice(element, stringBuilder1.toString() +
                        CollectionUtil.codePointToString(codePoint));

                double length = slice.getWidth();
                if (length <= limit) {
                    CollectionUtil.append(stringBuilder1, CollectionUtil.codePointToString(codePoint));
                } else {
                    if (stringBuilder1.length() == 0) {
                        CollectionUtil.append(stringBuilder1, CollectionUtil.codePointToString(codePoint));
                    } else {
                        CollectionUtil.append(stringBuilder2, CollectionUtil.codePointToString(codePoint));
                    }
                    limitReached = true;
                }
            } else {
                CollectionUtil.append(stringBuilder2, CollectionUtil.codePointToString(codePoint));
            }
        }


        // The second slice is null when every code point fit, and splitRunAt then adds nothing for
        // it.
        return new GlyphSlice[]{
                createSlice(element, stringBuilder1.toString()),
                stringBuilder2.length() == 0 ? null : createSlice(element, stringBuilder2.toString())
        };
    }

    private static GlyphSlice createSlice(Element2 element, String text)
            throws Exception {

        return new GlyphSliceImpl(element.getText(), element.getStyle(), text, element.getIndex());
    }

    @Override
    protected final boolean exceeds(double weight) {
        double newWeight = getGroupWeight() + weight;
        // A tolerance of 0.02 keeps rounding overshoot from counting as overflow. For example, a
        // weight of 99.5 plus 0.51 gives 100.01 against a limit of 100, which is under 100.02, so
        // it does not exceed.
        double limit = getLimit() + 0.02;
        if (newWeight > limit) {
            return true;
        }
        return false;
    }
}

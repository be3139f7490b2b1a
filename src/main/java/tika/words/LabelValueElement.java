package tika.words;

import tika.words.internal.MathUtil;
import tika.words.internal.PackedFloatPair;

/**
 * Base class for elements whose size is taken from the distances of their
 * label and value children.
 */
abstract class LabelValueElement extends Element2 {

    protected LabelValueElement(LayoutContext context) {
        super(context);
    }

    @Override
    protected void layoutContent() throws Exception {
        // Pending child changes are applied before the distances are read.
        getChildren().flushPending();

        // Infinite distances count as zero
        float labelSize = Float.isInfinite(getLabelChild().getDistance()) ? 0 : getLabelChild().getDistance();
        float valueSize = Float.isInfinite(getValueChild().getDistance()) ? 0 : getValueChild().getDistance();

        // Cache the result in the current element
        setSize(PackedFloatPair.packFloats(labelSize, valueSize));

        // A zero label size puts the label child back at position 0 of the layout engine. The
        // value child below gets the same treatment.
        if (MathUtil.isZero(labelSize)) {
            getContext().getLayoutEngine().insert(0, getLabelChild());
        }

        if (MathUtil.isZero(valueSize)) {
            getContext().getLayoutEngine().insert(0, getValueChild());
        }

        // Applies the insertions made above before the element is marked done.
        getChildren().flushPending();

        // Mark as done
        setSelected(true);
        setEnabled(false);
    }

}

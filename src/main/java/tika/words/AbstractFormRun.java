/*
 * Base class for form-field runs. Visiting a run sends it to the visitor's field callback, and
 * subclasses supply the field data. This class derives the lock state, a cached packed position
 * and the descent from the cursor's layout node.
 */
package tika.words;

import java.util.ArrayList;

import tika.words.internal.PackedPoint;

abstract class AbstractFormRun extends TextRun5 {

	AbstractFormRun(Cursor span) throws Exception {
		super(span);
	}

	@Override
	final void accept(ElementVisitor2 visitor) throws Exception {
		visitor.visitField(this);
	}

	abstract int getFieldType() throws Exception;
	 abstract boolean isEnabled();
	 abstract String getResultText() throws Exception;
    abstract String getPromptText();
	abstract int getMaxLength();
	abstract int getDropDownIndex() throws Exception;
	abstract ArrayList<String> getDropDownItems3() throws Exception ;
	abstract String getName();
	
    abstract long getFormValue() throws Exception ;

	/**
	 * Reports the cursor's satisfied state, so the cursor must be a BaseFieldNode or the cast
	 * fails.
	 */
	final boolean isLocked() throws Exception {
        return ((BaseFieldNode) cursor).isSatisfied();
    }
	
	  @Override
	  final long getPosition() throws Exception {
	        // The position is computed once and then reused. An x offset of 12000 becomes 12.0,
	        // and y is the high half plus the cursor height plus the container depth, divided by
	        // 1000.
	        if (!positionCached) {
	        	cursor.getContainer();
	                // the offset holds x in the low and y in the high 32 bits
	                long position = cursor.getTranslatedOffset();
	                cachedPosition = PackedPoint.packFloats(
	                		(int) position / 1000f,
	                		((int) (position >> 32) + cursor.getHeight() + ((LayoutNode2) cursor.getContainer()).
            					getDepth()) / 1000f);
	                positionCached = true;
	          }	

	        return cachedPosition;
	    }

	/**
	 * The container's metric value is in thousandths, so 750 gives a descent of 0.75.
	 */
	float getDescent() throws Exception {
		final int value = ((BorderBox) cursor.getContainer()).getMetrics().value;
		float descent = value / 1000f;
		return descent;
	}
}

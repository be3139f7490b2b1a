/*
 * Form-field run built on the form field held by the cursor's entity. Name, result, state, limits
 * and drop-down items are passed through, and the field is measured so that its bounds and descent
 * fit the shown value.
 */
package tika.words;

import java.util.ArrayList;

import tika.words.internal.CharUtils;
import tika.words.internal.CollectionUtil;
import tika.words.internal.PackedSize;
import tika.words.internal.Rect;

final class FormFieldRun extends AbstractFormRun {
	FormFieldRun(Cursor span) throws Exception {
		super(span);
	}

	@Override
	final long getFormValue() throws Exception {
		switch (getFormField().getFieldType()) {
		case 0:
		case 2:
			BorderBox line = ((BorderBox) cursor.getContainer());
			FieldEntity fieldBegin = ((FormFieldEntity) cursor).findFieldBegin();
			// A result with a carriage return takes the line's full height instead of its height
			// value.
			int width = hasLineBreak() ? line.getHeight() : line.getHeightValue();
			return CollectionUtil.sizeOf(CharUtils.packOf(getSiblingIndex(fieldBegin, line), width));

		case 1:
			SpanEntity run = (SpanEntity) cursor;
			int size = run.getContext().getSize();
			return CollectionUtil.sizeOf(CharUtils.packOf(size, size));

		default:
			throw new IllegalStateException("Unknown form field type.");
		}
	}

	@Override
	final int getFieldType() throws Exception {
		return getFormField().getFieldType();
	}

	@Override
	final boolean isEnabled() {
		return getFormField().getEnabled();
	}

	@Override
	final String getResultText() throws Exception {
		return getFormField().getResult();
	}

	@Override
	final String getPromptText() {
		return "";
	}

	@Override
	final int getMaxLength() {
		return getFormField().getMaxLength();
	}

	@Override
	final int getDropDownIndex() {
		return getFormField().getDropDownSelectedIndex();
	}

	@Override
	final ArrayList<String> getDropDownItems3() {
		ArrayList<String> list = new ArrayList<String>();
		for (int i=0; i < getFormField().getDropDownItems().getCount(); i++)
			CollectionUtil.add(list, getFormField().getDropDownItems().get(i));
		return list;
	}

	@Override
	final String getName() {
		return getFormField().getName();
	}

	@Override
	final Rect getBounds() throws Exception {
		// text fields take their width from the measured field value
		if (getFormField().getFieldType() == 0) {
			// The low 32 bits of the packed value are read as a float width, while left, top and
			// height come from the base bounds.
			return new Rect(super.getBounds().getLeft(), super.getBounds().getTop(),
					Float.intBitsToFloat((int) getFormValue()), super.getBounds().getHeight());
		}
		return super.getBounds();
	}

	@Override
	final float getDescent() throws Exception {
		// For a result with a carriage return, the descent is the packed height minus the font's
		// descent in points.
		if (hasLineBreak()) {
			return PackedSize.getHeight(getFormValue()) - getFontInfo().getDescentPoints();
		}

		return super.getDescent();
	}
	
    private static int getSiblingIndex(FieldEntity from, BorderBox line)
            throws Exception {
		SpanEntity span = (SpanEntity) from.findSeparator().getNextSibling();
		FieldEntity last = from.findNextPart();
		SpanEntity each = span;

		// Starts at the first span after the separator and stops when the next part is null or is
		// the field's end part, so the width runs from the first span's left edge to the last
		// span's right edge.
		while (true) {
			SpanEntity next = (SpanEntity) each.getNextPart();
			if (next == null || next == last) {
				break;
			}

			each = next;
		}
		return each.getRight() - span.getLeft();
	}

	private FormField getFormField() {
		return ((FormFieldEntity) cursor).getFormField();
	}

	/**
	 * True only for type 0 fields whose result contains a carriage return.
	 */
	private boolean hasLineBreak() throws Exception {
		getFormField().getResult();
		if (getFormField().getFieldType() == 0) {
			if (getFormField().getResult().contains("\r")) {
				return true;
			}
		}
		return false;
	}
}

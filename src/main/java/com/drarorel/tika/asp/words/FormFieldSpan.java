/*
 * Wraps a form field as a layout node whose value is the field's type code, computed from the form
 * field on each call rather than stored. A copy shares the same FormField reference. The field's
 * start is found through the owning layout's map of field characters.
 */
package com.drarorel.tika.asp.words;

/**
 * The mark a legacy form field (text input, check box or drop-down) leaves in the layout. Its
 * value is the form field type: 0 text input, 1 check box, 2 drop-down, the codes the content
 * control marks (FormFieldValueEntity) use too.
 */
final class FormFieldSpan extends BaseFieldNode
{
	FormFieldSpan(FormField formField)
	{
		super(0);
		this.formField = formField;
	}

	final FormField getFormField()
	{
		return formField;
	}

	@Override
	final int computeValue() throws Exception
	{
		switch (formField.getType())
		{
			case 71: // check box
				return 1;
			case 83: // drop-down
				return 2;
			default: // text input
				return 0;
		}
	}

	/**
	 * A check box that is checked.
	 */
	@Override
	final boolean isSatisfied() throws Exception
	{
		// Text inputs and drop-downs are never satisfied, and neither is an unchecked check box.
		return computeValue() == 1 && formField.getChecked();
	}

	/**
	 * The laid-out start of the field that holds the form field, found through the layout's map
	 * of field characters; null when the field or its start is not laid out.
	 */
	final FieldEntity findFieldBegin() throws Exception
	{
		Field field = formField.getField();
		DocumentLayout layout = getOwnerDocument();
		if (field == null || layout == null)
			return null;

		return com.drarorel.tika.asp.words.internal.NodeUtils.as(layout.getFieldsByChar().get(field.getStart()), FieldEntity.class);
	}

	@Override
	final DocumentNode copy() throws Exception
	{
		FormFieldSpan copy = new FormFieldSpan(formField);
		// copyBaseTo carries over the base node's state. The new node is built on the same
		// FormField object, not a copy of it.
		copyBaseTo(copy);
		return copy;
	}

	private final FormField formField;
}

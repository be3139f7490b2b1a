/*
 * Field-start node built on character 19: it reports its node type, sends visitors to
 * visitFieldStart, holds an opaque byte array of field data, and can locate the form field that
 * belongs to its own field.
 */
package com.drarorel.tika.asp.words;

public class FieldStart extends FieldChar
{
	private byte[] fieldData;

	FieldStart(DocumentBase doc, RunAttrCollection runPr, int type)
	{
		super(doc, (char) 19, runPr, type);
	}

	@Override
	public int getNodeType()
	{
		return NodeType.FIELD_START;
	}

	@Override
	public boolean accept(DocumentVisitor visitor) throws Exception
	{
		return visitorActionToBool(visitor.visitFieldStart(this));
	}

	final FormField getFormField()
	{
		FieldTypes.checkFormFieldType(this.getFieldType());
		return this.findFormFieldNode();
	}

	// Walks forward to the form field of this field, skipping nested fields; stops at this field's separator or end.
	private FormField findFormFieldNode()
	{
		// depth counts nested fields opened after this start, and a separator or end at depth 0
		// stops the search with null. For example, start, nested start, form field, nested end,
		// form field returns the second form field, because the first sits at depth 1.
		int depth = 0;
		NodeCursor cursor = NodeCursor.endAt(this);

		while (true) {
			while (cursor.moveWithOptions(null, true, true, true, false, false)) {
				Node node;
				switch ((node = cursor.getNode()).getNodeType()) {
					case NodeType.FIELD_START:
						++depth;
						break;
					case NodeType.FIELD_SEPARATOR:
						if (depth == 0) {
							return null;
						}
						break;
					case NodeType.FIELD_END:
						if (depth == 0) {
							return null;
						}
						--depth;
						break;
					case NodeType.FORM_FIELD:
						if (depth == 0) {
							return (FormField) node;
						}
				}
			}

			return null;
		}
	}

	final byte[] getFieldData() {
		return this.fieldData;
	}

	final void setFieldData(byte[] fieldData) {
		this.fieldData = fieldData;
	}
}

/*
 * Defines the size property, whose default is an auto page size, and turns its value list into a
 * page size value. parse produces no declaration, while parseValue handles one or two values.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.ref.RefInt;

final class PageSizeAttribute extends AttributeDefinition {
	PageSizeAttribute() {
		super("size", false, PageSizeValue.auto());
	}

	/**
	 * Reports zero consumed length and returns null for any input.
	 */
	@Override
	final CssDeclaration parse(ValueList context, int offset, boolean inline, RefInt length) {
		length.set(0);
		return null;
	}

	/**
	 * Returns null for any count other than 1 or 2, or for value types it does not accept.
	 */
	@Override
	protected final CssPropertyValue parseValue(ValueList context) {
		PageSizeValue pageSize = null;
		switch (context.getCount()) {
			// One value may be the auto keyword, a type-0 value through fromValue, or a type-4
			// length through fromSquare.
			case 1:
				if (context.get(0).matches(CssValue.AUTO)) {
					pageSize = PageSizeValue.auto();
				} else if (context.get(0).getValueType() == 0) {
					pageSize = PageSizeValue.fromValue((StringValue) context.get(0));
				} else if (context.get(0).getValueType() == 4) {
					pageSize = PageSizeValue.fromSquare((CssLength) context.get(0));
				}
				break;
			// Two values must both be type 4 or both type 0, and a mix leaves null; with no break,
			// this last case simply ends the switch.
			case 2:
				if (context.get(0).getValueType() == 4 && (context.get(1)).getValueType() == 4) {
					pageSize = PageSizeValue.fromSizes((CssLength) context.get(0), (CssLength) context.get(1));
				} else if (context.get(0).getValueType() == 0 && (context.get(1)).getValueType() == 0) {
					pageSize = PageSizeValue.fromValues((StringValue) context.get(0), (StringValue) context.get(1));
				}
		}

		return pageSize;
	}
}

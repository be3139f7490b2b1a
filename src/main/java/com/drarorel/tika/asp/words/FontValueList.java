/*
 * Holds a font-family list and writes its terms with a comma and a space between them, such as
 * Arial, serif.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.NodeUtils;

final class FontValueList extends CssPropertyValue {
	FontValueList(CssValue value) {
		super(value);
	}

	FontValueList(ValueList value) {
		super(value);
	}

	@Override
	protected final void appendTermsTo(StringBuilder sb) {
		for (int i = 0; i < getCount(); i++) {
			if (i != 0) {
				NodeUtils.append(sb, ", ");
			}
			getTerm(i).appendTo(sb);
		}
	}
}

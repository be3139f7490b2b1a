/*
 * Parses and rebuilds font-family values from a list of terms, where type 0 and type 1 terms form
 * entries and type 7 terms separate them. parse measures how long a well-formed family run
 * starting at a given index is, so a caller can remove that many terms. parseValue joins adjacent
 * type 0 words into one name, so a multi-word family becomes a single entry.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.ref.RefInt;

final class FontFamilyProperty extends AttributeDefinition {
	FontFamilyProperty() {
		super("font-family", true, null);
	}

	/**
	 * Runs a state machine keyed by the previous term's type, starting at 7 so the first term must
	 * be type 0 or 1. After type 0, another type 0 or a 7 continues; after type 1 only a 7 does;
	 * anything else ends the run without being counted. For example, types 0, 0, 7, 1, 3 give a
	 * count of 4.
	 */
	@Override
	final CssDeclaration parse(ValueList value, int startIndex,
			boolean allowUnknownProperties, RefInt indexAdd) {
		int state = 7;
		boolean failed = false;
		boolean end = false;
		indexAdd.set(0);
		for (int index = startIndex; (index < value.getCount()) && (!end)
				&& (!failed); index++) {
			CssValue current = value.get(index);
			switch (state) {
			case 7:
				if ((current.getValueType() == 1)
						|| (current.getValueType() == 0)) {
					indexAdd.set(indexAdd.get() + 1);
				} else {
					failed = true;
				}
				break;
			case 0:
				if ((current.getValueType() == 0)
						|| (current.getValueType() == 7)) {
					indexAdd.set(indexAdd.get() + 1);
				} else {
					end = true;
				}
				break;
			case 1:
				if (current.getValueType() == 7) {
					indexAdd.set(indexAdd.get() + 1);
				} else {
					end = true;
				}
				break;
			default:
				break;
			}

			state = current.getValueType();
		}
		// A run that counted nothing, began with a bad term or finished on a trailing type 7 is
		// rejected, and indexAdd goes back to 0 so callers remove no terms.
		if ((indexAdd.get() == 0) || (failed) || (state == 7)) {
			indexAdd.set(0);
			return null;
		}
		return createProperty(value.subList(startIndex,
				indexAdd.get()), allowUnknownProperties);
	}

	/**
	 * Type 1 terms go in as they are, and runs of type 0 strings are joined with single spaces. At
	 * each type 7, the joined text becomes a string value if it holds a space and a keyword
	 * otherwise. For example, Times, New, Roman, 7, serif gives the string Times New Roman and
	 * then serif. Any other sequence returns null.
	 */
	@Override
	protected final CssPropertyValue parseValue(ValueList value) {
		ValueList list = new ValueList();
		String buffer = "";
		boolean valid = true;
		int state = 7;
		for (int index = 0; (index < value.getCount()) && (valid);
				index++) {
			CssValue current = value.get(index);
			switch (state) {
			case 7:
				if (current.getValueType() == 1) {
					list.add(current);
				} else if (current.getValueType() == 0) {
					buffer = ((StringValue) current).getValue();
				} else
					valid = false;
				break;
			case 0:
				if (current.getValueType() == 0) {
					if (!(MessageFormatter.areEqual(buffer, ""))) {
						buffer = MessageFormatter.concat(buffer, " ");
					}

					buffer = MessageFormatter.concat(buffer,
							((StringValue) current).getValue());
				} else if (current.getValueType() == 7) {
					MessageFormatter.areEqual(buffer, "");
					list.add(buffer.contains(" ") ? CssValueReader
							.stringValue(buffer) : CssValueReader
							.keyword(buffer));
					buffer = "";
				} else {
					valid = false;
				}
				break;
			case 1:
				valid = current.getValueType() == 7;
				break;
			default:
				break;
			}

			state = current.getValueType();
		}
		// The last entry has no type 7 after it, so it is added here.
		if ((valid) && (!(MessageFormatter.areEqual(buffer, "")))) {
			list.add(CssValueReader.fromKeywordOrString(buffer));
		}

		return valid ? new FontValueList(list) : null;
	}
}

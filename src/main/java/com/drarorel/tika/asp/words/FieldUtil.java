/*
 * Static helpers for field updates: updating the fields nested at the top level of a field's code,
 * evaluating a formula code into a Value, and applying the general text formats to styled text.
 */
package com.drarorel.tika.asp.words;

/**
 * Helpers shared by the field classes.
 */
final class FieldUtil {
	private FieldUtil() {
	}

	/**
	 * Updates the fields nested directly in the code of a field that composes its result with them
	 * (GREETINGLINE with MERGEFIELDs inside), so that each shows its value for the current data.
	 * A field nested deeper is updated by the field that holds it.
	 */
	static void processNestedFields(Field field) throws Exception {
		java.util.ArrayList<Field> nested = new java.util.ArrayList<Field>();
		// depth counts the fields open around the current node, and only a FIELD_START met at
		// depth 0 is collected. For code { A { B } }, A's start is collected and raises depth to
		// 1, B's start at depth 1 is skipped, and the two ends bring depth back to 0.
		int depth = 0;
		for (Node node : field.getAreaRange(0)) {
			switch (node.getNodeType()) {
				case NodeType.FIELD_START:
					if (depth == 0)
						nested.add(((FieldStart) node).getField());
					depth++;
					break;
				case NodeType.FIELD_END:
					// The guard keeps depth from going below zero on an end that has no matching
					// start.
					if (depth > 0)
						depth--;
					break;
			}
		}
		// Children are gathered first and updated afterwards, so the whole range has been walked
		// before any child is updated.
		for (Field child : nested)
			child.update();
	}

	/**
	 * The value of the code of a formula field (the part after '='); a code that cannot be parsed
	 * is a syntax error.
	 */
	static Value evaluateExpression(FieldFormula field, String code) throws Exception {
		Value value = FieldValueLookup.evaluate(new FieldFormulaContext(field), code, new FieldResultProcessor());
		// A null from evaluate, which means the code could not be parsed, is reported as a syntax
		// error value rather than as null.
		return value != null ? value : ErrorValue.syntaxError();
	}

	/**
	 * Applies a general (\*) text format, as NumberFormats.mapLegacyCode gives it: 1 Upper, 2 Lower,
	 * 3 Caps (first letter of each word upper case), 4 FirstCap (first letter of the text upper
	 * case), 5 DBCHAR (single-byte characters as their full-width forms). Any other code leaves the
	 * text as it is. Each character keeps its style.
	 */
	static ImmutableText formatText(ImmutableText text, int resultFormat) {
		switch (resultFormat) {
			case 1:
				return text.toUpperCase();
			case 2:
				return text.toLowerCase();
			case 3:
			case 4: {
				TextBuilder tb = new TextBuilder(text.getLength());
				// wordStart is true at the start and after each whitespace character, and any
				// other character clears it, so with Caps "1st go" becomes "1st Go". done stops
				// further changes once FirstCap has raised one letter: "go on" becomes "Go On"
				// under Caps and "Go on" under FirstCap.
				boolean wordStart = true;
				boolean done = false;
				for (int i = 0; i < text.getLength(); i++) {
					StyledChar unit = text.getUnit(i);
					char ch = unit.getCharacter();
					if (Character.isWhitespace(ch)) {
						wordStart = true;
						tb.appendUnit(unit);
						continue;
					}
					// FirstCap changes only the first letter of the whole text.
					if (wordStart && !done && Character.isLetter(ch)) {
						tb.appendUnit(unit.toUpper());
						done = resultFormat == 4;
					} else {
						tb.appendUnit(unit);
					}
					wordStart = false;
				}
				return tb.toText();
			}
			case 5: {
				TextBuilder tb = new TextBuilder(text.getLength());
				for (int i = 0; i < text.getLength(); i++) {
					StyledChar unit = text.getUnit(i);
					char ch = unit.getCharacter();
					// A space becomes the ideographic space U+3000, and the printable ASCII range
					// '!'..'~' moves by a fixed offset into the full-width block: '!' becomes
					// U+FF01 and 'A' (0x41) becomes U+FF21.
					if (ch == ' ')
						tb.appendCharWithStyle('\u3000', unit.getStyle());
					else if (ch >= '!' && ch <= '~')
						tb.appendCharWithStyle((char) (ch - '!' + '\uFF01'), unit.getStyle());
					else
						tb.appendUnit(unit);
				}
				return tb.toText();
			}
			default:
				return text;
		}
	}
}

/*
 * Stores two extra values on a text run, the field's label string and its ClassId; both are plain
 * fields with no checks, so null is accepted and kept.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.ClassId;

/**
 * A text field of a DrawingML paragraph (a:fld): a run whose text is the field's current result,
 * with the field type (the label, e.g. "VALUE" or "SERIESNAME") and the id of the field.
 */
class TextElement extends TextRun {

	/**
	 * The field type; null when none was given.
	 */
	final String getLabel() {
		return label;
	}

	final void setLabel(String value) {
		label = value;
	}

	/**
	 * The id of the field.
	 */
	final ClassId getType() {
		return type;
	}

	final void setType(ClassId value) {
		type = value;
	}

	private String label;
	private ClassId type;
}

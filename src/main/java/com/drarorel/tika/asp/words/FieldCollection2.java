/*
 * Declares a keyed AdjustmentEntry lookup with a create flag, plus a list of all entries.
 */
package com.drarorel.tika.asp.words;

import java.util.ArrayList;

interface FieldCollection2 {
	AdjustmentEntry getField(String key, String value, boolean create);

	ArrayList<AdjustmentEntry> getAllFields();
}

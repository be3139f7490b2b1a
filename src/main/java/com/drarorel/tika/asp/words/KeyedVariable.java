package com.drarorel.tika.asp.words;

import java.util.ArrayList;

/**
 * Adds list settings on top of ConstraintVariable. Enabled state is read and written through isEnabled
 * and setEnabled.
 */
interface KeyedVariable extends ConstraintVariable {

	TokenKey getNumbering();

	boolean isEnabled();

	void setEnabled(boolean value);

	ArrayList<Keyframe> getLevels();

	ValueKeyframe getStyle();
}

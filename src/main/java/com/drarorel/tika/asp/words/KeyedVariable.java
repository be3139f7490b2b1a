package com.drarorel.tika.asp.words;

import java.util.ArrayList;

/**
 * Adds list settings on top of PageLayout2. Enabled state is read and written through isEnabled
 * and setEnabled.
 */
interface KeyedVariable extends PageLayout2 {

	TokenKey getNumbering();

	boolean isEnabled();

	void setEnabled(boolean value);

	ArrayList<Keyframe> getLevels();

	ValueKeyframe getStyle();
}

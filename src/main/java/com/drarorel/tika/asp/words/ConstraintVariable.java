/*
 * Page setup contract: reads of the type, the margins and the orientation, setters for top and
 * bottom margins and two page flags, access to the borders, and clearing of headers and footers.
 */
package com.drarorel.tika.asp.words;

/**
 * Only top and bottom margins have setters here; left, right and orientation can only be read.
 */
interface ConstraintVariable {
	int getType();

	float getTopMargin();

	void setTopMargin(float value);

	float getBottomMargin();

	void setBottomMargin(float value);

	float getLeftMargin();

	float getRightMargin();

	boolean isLandscape();

	void setTitlePage(boolean value);

	void setMirrorMargins(boolean value);

	AnimationNode getBorders();

	void clearHeaders();

	void clearFooters();
}

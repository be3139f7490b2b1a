/*
 * Declares the accessors a keyed layout variable must supply. It holds no state of its own and
 * leaves the storage of keyframes and the enabled flag to implementers.
 */
package com.drarorel.tika.asp.words;

import java.util.ArrayList;

/**
 * Adds the TokenKey key and the keyframes on top of ConstraintVariable. Enabled state is read and
 * written through isEnabled and setEnabled.
 */
interface KeyedVariable extends ConstraintVariable {

	TokenKey getKey();

	boolean isEnabled();

	void setEnabled(boolean value);

	ArrayList<Keyframe> getKeyframes();

	ValueKeyframe getValueKeyframe();
}

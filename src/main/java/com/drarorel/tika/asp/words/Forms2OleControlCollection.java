/*
 * Keeps form controls in insertion order for indexed reading; adding is limited to the package.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.NodeUtils;

import java.util.ArrayList;

public class Forms2OleControlCollection
{
	final Forms2OleControl add(Forms2OleControl control)
	{
		NodeUtils.add(controls, control);
		// Returns the control that was passed in, so callers can add and use it in one expression.
		return control;
	}

	public Forms2OleControl get(int index) { return controls.get(index); }

	public int getCount() { return controls.size(); }

	private ArrayList<Forms2OleControl> controls = new ArrayList<>();
}

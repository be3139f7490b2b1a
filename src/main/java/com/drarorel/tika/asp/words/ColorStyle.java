/*
 * Holds a chart colour style as plain mutable state: a method string, an int id and a colour list
 * that getColors hands out directly, so callers edit the list in place.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.Color2;

import java.util.ArrayList;

/**
 * The colour style of a chart (the chart's colour style part): how the series colours are picked
 * (method), the style id and the list of base colours. A chart space keeps one and copies it with
 * itself.
 */
final class ColorStyle implements Cloneable
{
	final String getMethod()
	{
		return this.method;
	}

	final void setMethod(String value)
	{
		this.method = value;
	}

	final int getId()
	{
		return this.id;
	}

	final void setId(int value)
	{
		this.id = value;
	}

	final ArrayList<Color2> getColors()
	{
		return this.colors;
	}

	/** The copy has its own colour list, so both can change it independently. */
	final ColorStyle copy()
	{
		ColorStyle result = new ColorStyle();
		result.method = this.method;
		result.id = this.id;
		// Only the list is new; the Color2 elements are the same objects in both styles.
		result.colors = new ArrayList<>(this.colors);
		return result;
	}

	private String method;
	private int id;
	private ArrayList<Color2> colors = new ArrayList<>();
}

/*
 * Keeps two parallel lists, colours and their theme specs, where position i in both describes
 * entry i. add is the only writer and pushes onto both, so the indexes stay aligned. Lookups
 * outside the range fall back to a default instead of throwing.
 */
package com.drarorel.tika.asp.words;

import java.util.ArrayList;

import com.drarorel.tika.asp.words.internal.Color2;

/**
 * The RTF color table (\colortbl): colors by their index, each with the theme color it was written
 * for when it has one. The reader fills it entry by entry from the document; the writer collects
 * the colors it refers to and writes them out.
 */
final class ColorTable
{
	/**
	 * With addAuto set, the automatic color (Color2.EMPTY) takes index 0, as the first entry of a
	 * written table.
	 */
	ColorTable(boolean addAuto)
	{
		if (addAuto) add(Color2.EMPTY, null);
	}

	/**
	 * Appends an entry and returns its index. theme may be null for a plain color.
	 */
	final int add(Color2 color, ThemeColorSpec theme)
	{
		// A null colour is stored as Color2.EMPTY, so no entry is ever null.
		NodeUtils.addItem(colors, color == null ? Color2.EMPTY : color);
		NodeUtils.addItem(themes, theme);
		return colors.size() - 1;
	}

	/**
	 * The index of the color, adding it at the end when it is not in the table yet. Each color is
	 * stored once and keeps its first index.
	 */
	final int getOrAddIndex(Color2 color)
	{
		if (color == null) color = Color2.EMPTY;
		// indexOf compares with equals and ignores themes, so a colour first added with a theme
		// spec is found at that entry. With addAuto, a null or EMPTY colour gives 0.
		int index = colors.indexOf(color);
		return index == -1 ? add(color, null) : index;
	}

	/**
	 * The color at index; an index outside the table gives the automatic color (Color2.EMPTY).
	 */
	final Color2 getColor(int index)
	{
		return index < 0 || index >= colors.size() ? Color2.EMPTY : colors.get(index);
	}

	/**
	 * The theme color of the entry at index, or null when the entry is a plain color or the index
	 * is outside the table.
	 */
	final ThemeColorSpec getBorderSpec(int index)
	{
		return index < 0 || index >= themes.size() ? null : themes.get(index);
	}

	final int getCount()
	{
		return colors.size();
	}

	private ArrayList<Color2> colors = new ArrayList<Color2>();
	private ArrayList<ThemeColorSpec> themes = new ArrayList<ThemeColorSpec>();
}

/*
 * Maps RTF table and frame keywords to integer values and back, in five fixed tables: row
 * alignment, horizontal and vertical frame anchors, and horizontal and vertical positions. The
 * static initializer fills every table once, when the class loads, and each pair of methods only
 * reads one table in either direction.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.FontTable;

final class TableFrameKeywords
{
	static int rowAlignFromName(String keyword)
	{
		return rowAlignTable.getValue(keyword);
	}

	static String rowAlignToName(int value)
	{
		return rowAlignTable.getName(value);
	}

	static int frameHAnchorFromName(String keyword)
	{
		return frameHAnchorTable.getValue(keyword);
	}

	/**
	 * Passes "\\tphcol" as the default name for this lookup.
	 */
	static String frameHAnchorToName(int value)
	{
		return frameHAnchorTable.getName(value, "\\tphcol");
	}

	static int frameVAnchorFromName(String keyword)
	{
		return frameVAnchorTable.getValue(keyword);
	}

	/**
	 * Passes "\\tpvmrg" as the default name for this lookup.
	 */
	static String frameVAnchorToName(int value)
	{
		return frameVAnchorTable.getName(value, "\\tpvmrg");
	}

	static int hPosFromName(String keyword)
	{
		return hPosTable.getValue(keyword);
	}

	static String hPosToName(int value)
	{
		return hPosTable.getName(value);
	}

	static int vPosFromName(String keyword)
	{
		return vPosTable.getValue(keyword);
	}

	static String vPosToName(int value)
	{
		return vPosTable.getName(value);
	}

	private static FontTable rowAlignTable = new FontTable();
	private static FontTable frameHAnchorTable = new FontTable();
	private static FontTable frameVAnchorTable = new FontTable();
	private static FontTable hPosTable = new FontTable();
	private static FontTable vPosTable = new FontTable();

	/**
	 * Runs once when the class is initialized, so the tables are full before any lookup method can
	 * be called.
	 */
	static
	{
		rowAlignTable.add("\\trqc", 1);
		rowAlignTable.add("\\trql", 0);
		rowAlignTable.add("\\trqr", 2);

		frameHAnchorTable.add("\\tphcol", 2);
		frameHAnchorTable.add("\\tphmrg", 0);
		frameHAnchorTable.add("\\tphpg", 1);

		frameVAnchorTable.add("\\tpvmrg", 0);
		frameVAnchorTable.add("\\tpvpara", 2);
		frameVAnchorTable.add("\\tpvpg", 1);

		hPosTable.add("\\tposxc", 2);
		hPosTable.add("\\tposxi", 4);
		hPosTable.add("\\tposxl", 1);
		hPosTable.add("\\tposxo", 5);
		hPosTable.add("\\tposxr", 3);

		vPosTable.add("\\tposyb", 3);
		vPosTable.add("\\tposyc", 2);
		vPosTable.add("\\tposyin", 4);
		vPosTable.add("\\tposyout", 5);
		vPosTable.add("\\tposyt", 1);
	}
}

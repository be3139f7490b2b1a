/*
 * Maps numbering attribute strings to the integer codes used on list levels and back, covering
 * alignment, suffix and multilevel type names.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.FontTable;
import com.drarorel.tika.asp.words.internal.KeywordTable;

final class NumberingValues
{
	//#region Paragraph alignment

	static int parseAlignment(String value, DocumentCompliance compliance)
	{
		// left and start give 0, center gives 1, right and end give 2; start and end also call
		// ensureBasicCompliance, and any other value falls back to 0.
		switch (tagNames.indexOf(value))
		{
			case 4: //end
				compliance.ensureBasicCompliance();
				return 2;

			case 3: //right
				return 2;

			case 1: //start
				compliance.ensureBasicCompliance();
				return 0;

			case 2: //center
				return 1;

			case 0: //left
				return 0;

			default:
				return 0;
		}
	}

	static String alignmentName(int value, boolean isBidi)
	{
		switch (value)
		{
			case 0:
				// The bidi flag only picks start/end over left/right; codes other than 0 to 2 give
				// an empty string.
				return isBidi ? "start" : "left";

			case 2:
				return isBidi ? "end" : "right";

			case 1:
				return "center";
		}

		return "";
	}

	//#endregion

	static int parseTrailingChar(String value)
	{
		// Unknown suffix names map to 0, the tab code.
		return trailingCharMap.getValue(value, 0);
	}

	static String trailingCharName(int value)
	{
		return trailingCharMap.getName(value, "");
	}

	static int parseLevelType(String value)
	{
		// Unknown type names fall back to 2, hybridMultilevel, the same default readAbstractNum
		// starts from.
		return levelTypeMap.getValue(value, 2);
	}

	static String levelTypeName(int value)
	{
		return levelTypeMap.getName(value, "");
	}

	//#region 字段

	private static FontTable trailingCharMap = new FontTable();
	private static FontTable levelTypeMap;

	private static final KeywordTable tagNames = new KeywordTable("left", //0
		"start", //1
		"center", //2
		"right", //3
		"end"); //4

	//#endregion

	//#region 静态构造函数

	static
	{
		levelTypeMap = new FontTable();

		levelTypeMap.add("singleLevel", 0);
		levelTypeMap.add("multilevel", 1);
		levelTypeMap.add("hybridMultilevel", 2);

		trailingCharMap.add("tab", 0);
		trailingCharMap.add("space", 1);
		trailingCharMap.add("nothing", 2);
	}

	//#endregion
}

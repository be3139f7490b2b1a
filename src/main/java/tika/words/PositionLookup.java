/*
 * Translates RTF position keywords into integer codes and back. In both directions, margin maps to
 * 0 and page maps to 1. Column (horizontal) or paragraph (vertical) maps to 2. Parsing tries the
 * \shp… table first and falls back to the matching \do… table when PresetTypeMap reports the first
 * result as undefined.
 */
package tika.words;

import tika.words.internal.EnumTable;
import tika.words.internal.PresetTypeMap;

final class PositionLookup
{
	static int parseHorizontalPosition(String key)
	{
		int value;
		// For example, "\dobxpage" is not in horizontalPositionMap, so the first lookup is
		// undefined and the second lookup returns 1.
		if (PresetTypeMap.isUndefined(value = horizontalPositionMap.lookup(key)))
			value = horizontalDocPositionMap.lookup(key);
		return value;
	}

	static String horizontalPositionName(int value)
	{
		// The second argument is the name passed to nameOf alongside the value; only the \shp…
		// tables are consulted when turning a value back into a name.
		return horizontalPositionMap.nameOf(value,
				"\\shpbxcolumn");
	}

	static int parseVerticalPosition(String key)
	{
		int value;
		if (PresetTypeMap.isUndefined(value = verticalPositionMap.lookup(key)))
			value = verticalDocPositionMap.lookup(key);
		return value;
	}

	static String verticalPositionName(int value)
	{
		return verticalPositionMap.nameOf(value,
				"\\shpbypara");
	}

	private static EnumTable horizontalPositionMap = new EnumTable();
	private static EnumTable verticalPositionMap = new EnumTable();
	private static EnumTable horizontalDocPositionMap = new EnumTable();
	private static EnumTable verticalDocPositionMap = new EnumTable();

	/**
	 * Static initializers run in textual order, so the four tables declared above already exist
	 * when this block fills them.
	 */
	static
	{
		horizontalPositionMap.add("\\shpbxcolumn", 2);
		horizontalPositionMap.add("\\shpbxmargin", 0);
		horizontalPositionMap.add("\\shpbxpage", 1);
		verticalPositionMap.add("\\shpbymargin", 0);
		verticalPositionMap.add("\\shpbypara", 2);
		verticalPositionMap.add("\\shpbypage", 1);

		horizontalDocPositionMap.add("\\dobxcolumn", 2);
		horizontalDocPositionMap.add("\\dobxmargin", 0);
		horizontalDocPositionMap.add("\\dobxpage", 1);
		verticalDocPositionMap.add("\\dobymargin", 0);
		verticalDocPositionMap.add("\\dobypara", 2);
		verticalDocPositionMap.add("\\dobypage", 1);
	}
}

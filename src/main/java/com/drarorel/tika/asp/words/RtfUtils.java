/*
 * Static helpers for RTF reading and writing: unit conversions, packing a date into one int's bit
 * fields, and keyword-to-code lookups backed by tables filled in the static initializer. Tab
 * keywords are built by buildTabControl and split again by parseTabAlignment and
 * parseTabRelativeTo. saveFlags, setDefaultFlags and removeFlags add and later remove temporary
 * paragraph flags.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.DateTimeHelper;
import com.drarorel.tika.asp.words.internal.DateValue;
import com.drarorel.tika.asp.words.internal.FontTable;
import com.drarorel.tika.asp.words.internal.KeywordTable;
import com.drarorel.tika.asp.words.internal.NodeUtils;

final class RtfUtils
{
	static void clearListIfUnset(ParagraphAttrCollection inline, ParagraphAttrCollection options)
	{
		// Acts only when the paragraph has a positive list id and the options lack attribute
		// 0x0460. In that case it clears the list id and both indents.
		if(!((inline.getListId() > 0) && !options.containsKey(0x0460)))
			return;
		options.setListId(0);
		inline.setLeftIndent(0);
		inline.setRightIndent(0);
	}

	static int toTwipsFixed(double value)
	{
		// Fixed point with four decimals, truncated toward zero: 1.23456 gives 12345, and
		// fromTwipsFixed(12345) returns 1.2345.
		return (int)(value * 10000.0);
	}

	static double fromTwipsFixed(int fixed)
	{
		return (double)fixed / 10000.0;
	}

	static double fromEighthPoints(int v)
	{
	double result;
		// Divides by 20, then multiplies by 4: 40 becomes 2.0, then 8.0.
		result = (double)v / 20.0;
		result *= 4.0;
		return result;
	}

	static int toEighthPoints(double points)
	{
		// Divides by 4 and rounds, so 12.0 gives 3.
		return NodeUtils.roundToInt(points / 4.0);
	}

	// Packs minute, hour, day, month, years since 1900 and weekday into one int.
	static int packDate(DateValue date)
	{
	int p;
		p = 0;
		// Years before 1900 pack to 0, which unpackDate turns back into MIN_VALUE. Minute uses
		// bits 0-5, hour 6-10, day 11-15, month 16-19, year offset 20-28 and weekday 29 up. Minute
		// 30 with hour 2 fills the low bits as 30 | 128 = 158.
		if(date.getYear() >= 1900)
		{
			p |= date.getMinute();
			p |= date.getHour() << 6;
			p |= date.getDay() << 11;
			p |= date.getMonth() << 16;
			p |= (date.getYear() - 1900) << 20;
			p |= date.getDayOfWeek() << 29;
		}
		return p;
	}

	static String getTabLeaderName(int code)
	{
		// An unknown code gives "", and an unknown name in getTabLeaderCode gives 3, the
		// \ptablnone code.
		return tabLeaders.getName(code, "");
	}

	static int getTabLeaderCode(String name)
	{
		return tabLeaders.getValue(name, 3);
	}

	/**
	 * Builds the keyword back from its parts. Align 2 with relativeTo 0 gives "\\pindtabqr", and
	 * parseTabAlignment and parseTabRelativeTo read it back.
	 */
	static String buildTabControl(int align, int relativeTo)
	{
	StringBuilder sb;
		sb = new StringBuilder();
		NodeUtils.appendTo(sb, "\\p");
		NodeUtils.appendTo(sb, relativeTo == 0 ? "ind" : "mar");
		switch(align)
		{
			case 2:
				NodeUtils.appendTo(sb, "tabqr");
				break;
			case 1:
				NodeUtils.appendTo(sb, "tabqc");
				break;
			default:
				NodeUtils.appendTo(sb, "tabql");
				break;
		}
		return sb.toString();
	}

	static int parseTabAlignment(String name)
	{
	String before;
	int keywordIndex;
		if(name.length() < 5)
			return 0;
		// Drops the five-character "\\pind" or "\\pmar" prefix and looks up the rest. Index 0-2
		// (tabqr, tabqc, tabql) map to 2, 1 and 0, and anything else maps to 0.
		before = name.substring(5, 5 + name.length() - 5);
		keywordIndex = keywordTable.indexOf(before);
		switch(keywordIndex)
		{
			case 0:
				return 2;
			case 1:
				return 1;
			case 2:
				return 0;
			default:
				return 0;
		}
	}

	static int parseTabRelativeTo(String name)
	{
	String before;
	int keywordIndex;
		if(name.length() < 5)
			return 0;
		// Only the prefix is checked. "\\pmar" (index 3) gives 1, while "\\pind" or any other
		// prefix gives 0.
		before = name.substring(0, 5);
		keywordIndex = keywordTable.indexOf(before);
		switch(keywordIndex)
		{
			case 3:
				return 1;
			case 4:
				return 0;
			default:
				return 0;
		}
	}

	static DateValue unpackDate(int packed)
	{
	int year, day, month, hour, minute, seconds, milliseconds;
		// Zero is the value packDate writes for pre-1900 years. The weekday bits are ignored, and
		// seconds and milliseconds are always 0.
		if(packed == 0)
			return DateValue.MIN_VALUE;
		milliseconds = 0;
		seconds = 0;
		minute = packed & 0x3f;
		hour = (packed >> 6) & 0x1f;
		day = (packed >> 11) & 0x1f;
		month = (packed >> 16) & 0x0f;
		year = 1900 + ((packed >> 20) & 0x01ff);
		return DateTimeHelper.createLocalDate(year, month, day, hour, minute, seconds, milliseconds);
	}

	static double fromTwentieths(int v)
	{
	double result;
		// Divides by the same constant that toTwentieths multiplies by. toTwentieths(10.0)
		// truncates 25.48 to 25, and fromTwentieths(25) gives about 9.81.
		result = (double)v / 2.5483870967741935;
		return result;
	}

	static int toTwentieths(double cm)
	{
		return (int)(cm * 2.5483870967741935);
	}

	static int addBias(int value)
	{
		// Adds an offset of 63 that removeBias takes off again, so 0 is stored as 63.
		return 63 + value;
	}

	static int removeBias(int value)
	{
		return value - 63;
	}

	static void setDefaultFlags(ParagraphAttrCollection inline)
	{
		// The 0x05be flag is set false only if it is absent. The ids returned by collectFlagIds
		// are discarded here, so these defaults stay in place.
		if(!inline.containsKey(0x05be))
			inline.setLocal(0x05be, Boolean.FALSE);
		collectFlagIds(inline, false);
	}

	static int[] saveFlags(ParagraphAttrCollection inline)
	{
		// Missing flags are set true, and the returned array feeds removeFlags so that only the
		// flags added here are taken off again.
		return collectFlagIds(inline, true);
	}

	static boolean isSpecialMark(int code)
	{
		return (NodeUtils.isLanguage(code, 13) || (code == 0x043d)) ? true : false;
	}

	static boolean isSpecialOrBreak(int code)
	{
		return (isSpecialMark(code) || NodeUtils.isLanguage(code, 1)) ? true : false;
	}

	static boolean isCharacterStyle(int code)
	{
		// Only the low byte counts, so 0x0157 has low byte 87 and returns true. Every byte not in
		// the first group returns false.
		switch(code & 0xff)
		{
			case 30:
			case 57:
			case 69:
			case 70:
			case 71:
			case 73:
			case 74:
			case 75:
			case 78:
			case 79:
			case 87:
				return true;
			case 0:
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
			case 9:
			case 10:
			case 11:
			case 12:
			case 13:
			case 14:
			case 15:
			case 16:
			case 17:
			case 18:
			case 19:
			case 20:
			case 21:
			case 22:
			case 23:
			case 24:
			case 25:
			case 26:
			case 27:
			case 28:
			case 29:
			case 31:
			case 32:
			case 33:
			case 34:
			case 35:
			case 36:
			case 37:
			case 38:
			case 39:
			case 40:
			case 41:
			case 42:
			case 43:
			case 44:
			case 45:
			case 46:
			case 47:
			case 48:
			case 49:
			case 50:
			case 51:
			case 52:
			case 53:
			case 54:
			case 55:
			case 56:
			case 58:
			case 59:
			case 60:
			case 61:
			case 62:
			case 63:
			case 64:
			case 65:
			case 66:
			case 67:
			case 68:
			case 72:
			case 76:
			case 77:
			case 80:
			case 81:
			case 82:
			case 83:
			case 84:
			case 85:
			case 86:
			default:
				return false;
		}
	}

	// Sets every flag that is not yet present and returns the ids that were set (0 for the others).
	private static int[] collectFlagIds(ParagraphAttrCollection inline, boolean hasElements)
	{
	int[] resultIds;
		resultIds = new int[flagIds.length];
		for(int i = 0; i < flagIds.length; i++)
		{
		int id;
			id = flagIds[i];
			if(!inline.containsKey(id))
			{
				resultIds[i] = id;
				// The value stored is the hasElements argument, so the same id list serves both as
				// defaults (false) and as temporary flags (true).
				inline.setLocal(id, Boolean.valueOf(hasElements));
			}
		}
		return resultIds;
	}

	static void removeFlags(ParagraphAttrCollection inline, int[] ids)
	{
		for(int i = 0; i < ids.length; i++)
			inline.remove(ids[i]);
	}

	static int parseDestination(String keyword)
	{
		return wrapCodes.getValue(keyword);
	}

	static String wrapName(int id)
	{
		return wrapCodes.getName(id);
	}

	static int parseMainType(String keyword)
	{
		return mainTypes.getValue(keyword, 0);
	}

	static String mainTypeName(int id)
	{
		return mainTypes.getName(id);
	}

	static int parseDataType(String keyword)
	{
		// Unknown keywords give -1, so they are not confused with \mmdatatypefile, which maps to
		// 0.
		return dataTypes.getValue(keyword, -1);
	}

	static String dataTypeName(int id)
	{
		return dataTypes.getName(id);
	}

	static int parseDestinationCode(String keyword)
	{
		return destinations.getValue(keyword, 0);
	}

	static String destinationName(int id)
	{
		return destinations.getName(id);
	}

	static int parseOverlayFlag(String keyword)
	{
	int keywordIndex;
		keywordIndex = keywordTable.indexOf(keyword);
		// \mmfttypenull (index 5) gives 1 and \mmfttypedbcolumn (index 6) gives 0, matching
		// mergeTypeName in reverse. Any other keyword also gives 1.
		switch(keywordIndex)
		{
			case 5:
				return 1;
			case 6:
				return 0;
		}
		return 1;
	}

	static String mergeTypeName(int value)
	{
		switch(value)
		{
			case 0:
				return "\\mmfttypedbcolumn";
		}
		return "\\mmfttypenull";
	}

	static int parseFieldType(String keyword)
	{
		return fieldTypes.getValue(keyword, 0);
	}

	static String verticalAlignName(int value)
	{
		return (value == 0) ? "top" : "bot";
	}

	static int parseVerticalAlign(String name)
	{
		// Any name except "top", including null, gives 1.
		return "top".equals(name) ? 0 : 1;
	}

	static int parseTextboxWrap(String keyword)
	{
		return textboxWraps.getValue(keyword, 0);
	}

	static String textboxWrapName(int id)
	{
		return textboxWraps.getName(id);
	}

	static int parseTableStyleCell(String keyword)
	{
	int keywordIndex;
		keywordIndex = keywordTable.indexOf(keyword);
		// Table-style cell keywords at table indexes 11-22 map to codes 1-12; for example,
		// \tscfirstrow at index 16 gives 1. Unknown keywords give 0.
		switch(keywordIndex)
		{
			case 11:
				return 5;
			case 12:
				return 6;
			case 13:
				return 7;
			case 14:
				return 8;
			case 15:
				return 2;
			case 16:
				return 1;
			case 17:
				return 4;
			case 18:
				return 3;
			case 19:
				return 10;
			case 20:
				return 9;
			case 21:
				return 12;
			case 22:
				return 11;
			default:
				return 0;
		}
	}

	static IntPairAttr makeIndent(int value)
	{
		// The sign selects the kind and the pair keeps the magnitude: -360 gives (1, 360), 360
		// gives (0, 360) and 0 gives (2, 0).
		if(value < 0)
			return new IntPairAttr(1, -value);
		if(value > 0)
			return new IntPairAttr(0, value);
		return new IntPairAttr(2, 0);
	}

	static int parseAlignment(int value)
	{
		// Only 1 and 2 pass through; every other value becomes 0.
		switch(value)
		{
			case 1:
				return 1;
			case 2:
				return 2;
		}
		return 0;
	}

	private static FontTable tabLeaders = new FontTable();
	private static FontTable wrapCodes = new FontTable();
	private static FontTable fieldTypes = new FontTable();
	private static FontTable mainTypes = new FontTable();
	private static FontTable dataTypes = new FontTable();
	private static FontTable destinations = new FontTable();
	private static FontTable textboxWraps = new FontTable();
	/**
	 * The paragraph attribute keys that collectFlagIds sets when absent. Result array slots follow
	 * this order.
	 */
	private static int[] flagIds = { 0x04d8, 0x04e2, 0x04f6 };
	/**
	 * The switches above use positions in this array, so inserting or reordering entries changes
	 * what they return.
	 */
	private static final KeywordTable keywordTable = new KeywordTable(new String[] { "tabqr", "tabqc", "tabql", "\\pmar", "\\pind", "\\mmfttypenull", "\\mmfttypedbcolumn", "\\mmfttypeaddress", "\\mmfttypesalutation", "\\mmfttypemapped", "\\mmfttypebarcode", "\\tscbandhorzodd", "\\tscbandvertodd", "\\tscbandhorzeven", "\\tscbandverteven", "\\tscfirstcol", "\\tscfirstrow", "\\tsclastcol", "\\tsclastrow", "\\tscnecell", "\\tscnwcell", "\\tscsecell", "\\tscswcell" });

	static
	{
		tabLeaders.add("\\ptabldot", 0);
		tabLeaders.add("\\ptablminus", 1);
		tabLeaders.add("\\ptablmdot", 2);
		tabLeaders.add("\\ptablnone", 3);
		tabLeaders.add("\\ptabluscore", 4);

		wrapCodes.add("\\nowrap", 1);
		wrapCodes.add("\\overlay", 3);
		wrapCodes.add("\\wrapdefault", 0);
		wrapCodes.add("\\wraparound", 2);
		wrapCodes.add("\\wraptight", 4);
		wrapCodes.add("\\wrapthrough", 5);

		fieldTypes.add("\\mdeg", 7);
		fieldTypes.add("\\mden", 11);
		fieldTypes.add("\\me", 8);
		fieldTypes.add("\\mlim", 16);
		fieldTypes.add("\\mfName", 14);
		fieldTypes.add("\\mnum", 12);
		fieldTypes.add("\\msub", 24);
		fieldTypes.add("\\msup", 25);

		mainTypes.add("\\mmmaintypecatalog", 8);
		mainTypes.add("\\mmmaintypeenvelopes", 4);
		mainTypes.add("\\mmmaintypelabels", 2);
		mainTypes.add("\\mmmaintypeletters", 1);
		mainTypes.add("\\mmmaintypeemail", 16);
		mainTypes.add("\\mmmaintypefax", 32);

		dataTypes.add("\\mmdatatypeaccess", 1);
		dataTypes.add("\\mmdatatypeexcel", 2);
		dataTypes.add("\\mmdatatypeqt", 3);
		dataTypes.add("\\mmdatatypeodbc", 4);
		dataTypes.add("\\mmdatatypeodso", 5);
		dataTypes.add("\\mmdatatypefile", 0);

		destinations.add("\\mmdestnewdoc", 0);
		destinations.add("\\mmdestprinter", 1);
		destinations.add("\\mmdestemail", 2);
		destinations.add("\\mmdestfax", 4);

		textboxWraps.add("\\txbxtwno", 0);
		textboxWraps.add("\\txbxtwalways", 1);
		textboxWraps.add("\\txbxtwfirstlast", 2);
		textboxWraps.add("\\txbxtwfirst", 3);
		textboxWraps.add("\\txbxtwlast", 4);
	}
}

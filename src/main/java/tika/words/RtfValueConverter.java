/*
 * Static helpers that translate between RTF control words and integer codes and convert
 * measurements. Keyword and code pairs live in EnumTable instances filled once by the static
 * initializer. Other parsers switch on a word's position in the single KeywordTable, so those
 * positions and the case labels must stay in step. The remaining members scale units, pack and
 * unpack the DTTM date layout, and fill missing on/off properties with defaults.
 */
package tika.words;

import tika.words.internal.CollectionUtil;
import tika.words.internal.DateTimeUtil;
import tika.words.internal.DateTimeValue;
import tika.words.internal.EnumTable;
import tika.words.internal.KeywordTable;

final class RtfValueConverter
{
	static void resetListSpacing(FrameProperties properties, FrameProperties otherProperties)
	{
		// This acts only when properties has a positive list id and otherProperties lacks key
		// 1120.
		if ((properties.getListId() > 0) && (!otherProperties.hasKey(1120)))
		{
			otherProperties.setListId(0);
			properties.setSpacingLeading(0);
			properties.setSpacingTrailing(0);
		}
	}

	static int toFixedPoint(double dValue)
	{
		// The product is truncated toward zero, so 1.23456 becomes 12345.
		return (int)(dValue * 10000.0D);
	}

	static double fromFixedPoint(int value)
	{
		return value / 10000.0D;
	}

	static double toPoints(int dxaValue)
	{
		// For example, 240 gives 240 / 20 * 4 = 48.0, while fromPoints rounds its argument divided
		// by 4, so 48.0 gives 12.
		return dxaValue / 20.0D * 4.0D;
	}

	static int fromPoints(double ptValue)
	{
		return CollectionUtil.roundToInt(ptValue / 4.0D);
	}

	// Packs the date into the RTF DTTM bit layout.
	static int fromDate(DateTimeValue dateTime)
	{
		int result = 0;

		// Years before 1900 produce 0, the value toDate reads as EMPTY. The fields sit at bits 0-5
		// minute, 6-10 hour, 11-15 day, 16-19 month, 20-28 years since 1900, and from 29 the day
		// of week.
		if (dateTime.getYear() >= 1900)
		{
			result |= dateTime.getMinute();

			result |= dateTime.getHour() << 6;

			result |= dateTime.getDay() << 11;

			result |= dateTime.getMonth() << 16;

			result |= dateTime.getYear() - 1900 << 20;

			result |= dateTime.getDayOfWeek() << 29;
		}

		return result;
	}

	static String formatStringValue(int value)
	{
		return tabAlignmentTable.getKeyOrDefault(value, "");
	}

	static int parseStringValue(String value)
	{
		// Unknown words give 3, the \ptablnone code, and formatStringValue gives "" for unknown
		// codes.
		return tabAlignmentTable.getValueOrDefault(value, 3);
	}

	static String formatTabLeader(int code, int paraOrIndent)
	{
		StringBuilder sb = new StringBuilder();
		CollectionUtil.append(sb, "\\p");
		CollectionUtil.append(sb, paraOrIndent == 0 ? "ind" : "mar");

		// Code 1 with paraOrIndent 0 gives \pindtabqc, and code 2 with any nonzero value gives
		// \pmartabqr. Every other code gives tabql.
		switch (code)
		{
		case 1:
			CollectionUtil.append(sb, "tabqc");
			break;
		case 2:
			CollectionUtil.append(sb, "tabqr");
			break;
		default:
			CollectionUtil.append(sb, "tabql");
		}

		return sb.toString();
	}

	static int parseTabAlignmentFlag(String word)
	{
		if (word.length() < 5)
			return 0;

		// The suffix follows the five-character prefix, so \pmartabqr yields tabqr, position 0,
		// which returns 2. tabqc returns 1, and tabql or anything unknown returns 0, matching
		// formatTabLeader.
		String suffix = word.substring(5, 5 + (word.length() - 5));

		switch (KeywordTable.indexOf(suffix))
		{
		case 0:
			return 2;

		case 1:
			return 1;

		case 2:
			return 0;
		}

		return 0;
	}

	static int parseTabAlignment(String word)
	{
		if (word.length() < 5)
			return 0;

		// \pmar gives 1 and \pind or anything else gives 0, mirroring the paraOrIndent choice in
		// formatTabLeader.
		String prefix = word.substring(0, 5);

		switch (KeywordTable.indexOf(prefix))
		{
		case 3:
			return 1;
		case 4:
			return 0;
		}

		return 0;
	}

	// Unpacks a date from the RTF DTTM bit layout.
	static DateTimeValue toDate(int binValue)
	{
		if (binValue == 0)
			return DateTimeValue.EMPTY;

		// The masks take 9 bits of years, 4 of month, 5 of day, 5 of hour and 6 of minute. The
		// day-of-week bits that fromDate writes are ignored.
		return DateTimeUtil.create(
			(binValue >> 20 & 0x1FF) + 1900,
			binValue >> 16 & 0xF,
			binValue >> 11 & 0x1F,
			binValue >> 6 & 0x1F,
			binValue & 0x3F,
			0, 0);
	}

	static double toTwipsScaled(int kxaValue)
	{
		// For example, fromTwipsScaled(100) truncates 254.84 to 254, and toTwipsScaled(254) gives
		// about 99.67.
		return kxaValue / 2.5483870967741935D;
	}

	static int fromTwipsScaled(double dxaValue)
	{
		return (int)(dxaValue * 2.5483870967741935D);
	}

	static int toSpacing(int dxaValue)
	{
		// Stored values carry an offset of 63, so 0 becomes 63.
		return dxaValue + 63;
	}

	static int fromSpacing(int dwValue)
	{
		return dwValue - 63;
	}

	static void clearFlag(FrameProperties properties)
	{
		// Key 1470 becomes false only if absent, then each missing key of codePageKeys is set to
		// false, whereas setDefaults uses true.
		if (!properties.hasKey(1470))
			properties.setValue(1470, Boolean.valueOf(false));

		setFlagDefaults(properties, false);
	}

	static int[] setDefaults(FrameProperties properties)
	{
		return setFlagDefaults(properties, true);
	}

	private static int[] setFlagDefaults(FrameProperties properties, boolean defaultValue)
	{
		// Each slot holds its key where this call added a default and 0 where the key already
		// existed.
		int[] keys = new int[codePageKeys.length];

		for (int i = 0; i < codePageKeys.length; i++)
		{
			int key = codePageKeys[i];
			if (!properties.containsKey(key))
			{
				keys[i] = key;
				properties.setValue(key, Boolean.valueOf(defaultValue));
			}
		}

		return keys;
	}

	static boolean isTrueOnOffSet(int flag)
	{
		// This is true when hasFlag accepts 13 or the value is exactly 1085, and
		// isTrueOnOffSetByEither also accepts hasFlag with 1.
		if (!CollectionUtil.hasFlag(flag, 13) && flag != 1085)
			return false;

		return true;
	}

	static boolean isTrueOnOffSetByEither(int flag)
	{
		if (!isTrueOnOffSet(flag))
		{
			if (!CollectionUtil.hasFlag(flag, 1))
				return false;
		}

		return true;
	}

	static boolean isCharStyleType(int styleIdentity)
	{
		// Only the low byte counts, so 0x145 has low byte 69 and qualifies.
		switch (styleIdentity & 0xFF)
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
		}

		return false;
	}

	static void removeFlags(FrameProperties properties, int[] flags)
	{
		for (int i = 0; i < flags.length; i++)
			properties.remove(flags[i]);
	}

	static int parseWrapMode(String word)
	{
		return wrapTable.getValue(word);
	}

	static String formatWrapMode(int wrapMode)
	{
		return wrapTable.getKey(wrapMode);
	}

	static int parseMailMergeMain(String word)
	{
		return mailMergeMainTable.getValueOrDefault(word, 0);
	}

	static String formatMailMergeMain(int mailMergeMain)
	{
		return mailMergeMainTable.getKey(mailMergeMain);
	}

	static int parseMailMergeData(String word)
	{
		// Unknown words give -1, because 0 is the real code for \mmdatatypefile.
		return mailMergeDataTable.getValueOrDefault(word, -1);
	}

	static String formatMailMergeData(int mailMergeData)
	{
		return mailMergeDataTable.getKey(mailMergeData);
	}

	static int parseMailMergeDest(String word)
	{
		return mailMergeDestTable.getValueOrDefault(word, 0);
	}

	static String formatMailMergeDest(int mailMergeDest)
	{
		return mailMergeDestTable.getKey(mailMergeDest);
	}

	static int parseMailMergeType(String word)
	{
		// Only position 6, \mmfttypedbcolumn, gives 0, and every other word gives 1.
		switch (KeywordTable.indexOf(word))
		{
		case 5:
			return 1;
		case 6:
			return 0;
		}

		return 1;
	}

	static String formatMailMergeType(int mailMergeType)
	{
		switch (mailMergeType)
		{
		case 0:
			return "\\mmfttypedbcolumn";
		}

		return "\\mmfttypenull";
	}

	static int parseMathField(String word)
	{
		return mathTable.getValueOrDefault(word, 0);
	}

	static String formatVerticalAlign(int verticalAlign)
	{
		// Any nonzero value formats as bot, and parseVerticalAlign maps any word but top, null
		// included, to 1.
		if (verticalAlign == 0)
			return "top";

		return "bot";
	}

	static int parseVerticalAlign(String word)
	{
		if ("top".equals(word))
			return 0;

		return 1;
	}

	static int parseTextboxTwin(String word)
	{
		return textboxTwinTable.getValueOrDefault(word, 0);
	}

	static String formatTextboxTwin(int textboxTwin)
	{
		return textboxTwinTable.getKey(textboxTwin);
	}

	static int parseNumberingStyle(String word)
	{
		// Positions 11 to 22 are the \tsc words: \tscfirstrow (16) gives 1, \tscfirstcol (15)
		// gives 2 and \tscswcell (22) gives 11. Anything else gives 0.
		switch (KeywordTable.indexOf(word))
		{
		case 15:
			return 2;
		case 16:
			return 1;
		case 18:
			return 3;
		case 17:
			return 4;
		case 11:
			return 5;
		case 12:
			return 6;
		case 13:
			return 7;
		case 14:
			return 8;
		case 22:
			return 11;
		case 21:
			return 12;
		case 20:
			return 9;
		case 19:
			return 10;
		}

		return 0;
	}

	static LengthValue3 toColorRef(int ctabValue)
	{
		// The sign selects the kind, so -5 gives (1, 5), 7 gives (0, 7) and 0 gives (2, 0).
		if (ctabValue < 0)
			return new LengthValue3(1, -(int)ctabValue);
		if (ctabValue > 0)
			return new LengthValue3(0, ctabValue);

		return new LengthValue3(2, 0);
	}

	static int toBorderType(int btypeValue)
	{
		int value = 0;

		// Only 1 and 2 set bits, each mapping to itself, and anything else yields 0.
		switch (btypeValue)
		{
		case 1:
			value |= 1;
			break;
		case 2:
			value |= 2;
		}

		return value;
	}

	private static EnumTable tabAlignmentTable = new EnumTable();
	private static EnumTable wrapTable = new EnumTable();
	private static EnumTable mathTable = new EnumTable();
	private static EnumTable mailMergeMainTable = new EnumTable();
	private static EnumTable mailMergeDataTable = new EnumTable();
	private static EnumTable mailMergeDestTable = new EnumTable();
	private static EnumTable textboxTwinTable = new EnumTable();

	private static int[] codePageKeys = { 1240, 1250, 1270 };

	/**
	 * Word positions in the constructor call below are the indices the switches match, counting
	 * from 0 at tabqr.
	 */
	private static final KeywordTable KeywordTable;

	static
	{
		tabAlignmentTable.add("\\ptabldot", 0);
		tabAlignmentTable.add("\\ptablminus", 1);
		tabAlignmentTable.add("\\ptablmdot", 2);
		tabAlignmentTable.add("\\ptablnone", 3);
		tabAlignmentTable.add("\\ptabluscore", 4);

		wrapTable.add("\\nowrap", 1);
		wrapTable.add("\\overlay", 3);
		wrapTable.add("\\wrapdefault", 0);
		wrapTable.add("\\wraparound", 2);
		wrapTable.add("\\wraptight", 4);
		wrapTable.add("\\wrapthrough", 5);

		mathTable.add("\\mdeg", 7);
		mathTable.add("\\mden", 11);
		mathTable.add("\\me", 8);
		mathTable.add("\\mlim", 16);
		mathTable.add("\\mfName", 14);
		mathTable.add("\\mnum", 12);
		mathTable.add("\\msub", 24);
		mathTable.add("\\msup", 25);

		mailMergeMainTable.add("\\mmmaintypecatalog", 8);
		mailMergeMainTable.add("\\mmmaintypeenvelopes", 4);
		mailMergeMainTable.add("\\mmmaintypelabels", 2);
		mailMergeMainTable.add("\\mmmaintypeletters", 1);
		mailMergeMainTable.add("\\mmmaintypeemail", 16);
		mailMergeMainTable.add("\\mmmaintypefax", 32);

		mailMergeDataTable.add("\\mmdatatypeaccess", 1);
		mailMergeDataTable.add("\\mmdatatypeexcel", 2);
		mailMergeDataTable.add("\\mmdatatypeqt", 3);
		mailMergeDataTable.add("\\mmdatatypeodbc", 4);
		mailMergeDataTable.add("\\mmdatatypeodso", 5);
		mailMergeDataTable.add("\\mmdatatypefile", 0);

		mailMergeDestTable.add("\\mmdestnewdoc", 0);
		mailMergeDestTable.add("\\mmdestprinter", 1);
		mailMergeDestTable.add("\\mmdestemail", 2);
		mailMergeDestTable.add("\\mmdestfax", 4);

		textboxTwinTable.add("\\txbxtwno", 0);
		textboxTwinTable.add("\\txbxtwalways", 1);
		textboxTwinTable.add("\\txbxtwfirstlast", 2);
		textboxTwinTable.add("\\txbxtwfirst", 3);
		textboxTwinTable.add("\\txbxtwlast", 4);

		KeywordTable = new KeywordTable("tabqr", "tabqc", "tabql",

			"\\pmar", "\\pind",

			"\\mmfttypenull", "\\mmfttypedbcolumn", "\\mmfttypeaddress", "\\mmfttypesalutation", "\\mmfttypemapped", "\\mmfttypebarcode",

			"\\tscbandhorzodd", "\\tscbandvertodd", "\\tscbandhorzeven", "\\tscbandverteven", "\\tscfirstcol", "\\tscfirstrow", "\\tsclastcol", "\\tsclastrow", "\\tscnecell", "\\tscnwcell", "\\tscsecell", "\\tscswcell");
	}
}

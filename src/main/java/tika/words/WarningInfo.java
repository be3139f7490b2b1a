package tika.words;

/**
 Contains information about a single warning.
 */
public class WarningInfo
{
	WarningInfo(int warningType, int warningSource, String description)
	{
		// Values are stored unchecked; getSourceName is what rejects unknown sources.
		this.warningType = warningType;
		this.source = warningSource;
		this.description = description;
	}

	/**
	 * Maps a warning type index to its numeric flag value.
	 * 
	 * @param warningType Type of the warning.
	 * @return The flag value.
	 */
	static int toWarningTypeFlag(int warningType)
	{
		switch (warningType)
		{
			// Each index maps to one bit: 1 is bit 0, 256 bit 8, 65536 bit 16, 131072 bit 17 and
			// 16777216 bit 24. Unknown indexes get the same flag as index 2.
			case 0:
				return 1;
			case 1:
				return 256;
			case 2:
				return 65536;
			case 3:
				return 131072;
			case 4:
				return 16777216;
			default:
				return 65536;
		}
	}

	/**
	 * Maps a warning source to a source id.
	 * 
	 * @param warningSource Source of the warning.
	 * @return The converted source.
	 */
	static int toSourceId(int warningSource)
	{
		switch (warningSource)
		{
			// Unlisted sources, 0 included, map to 0.
			case 1:
				return 4;
			case 2:
				return 2;
			case 3:
				return 5;
			case 4:
				return 6;
			case 5:
				return 7;
			case 6:
				return 8;
			case 11:
				return 19;
			case 12:
				return 21;
			default:
				return 0;
		}
	}

	static String getSourceName(int warningSource)
	{
		switch (warningSource)
		{
			// Only the listed values have names; 17, 18, 20, negatives and anything above 22
			// throw.
			case 0:
				return "Unknown";
			case 1:
				return "Layout";
			case 2:
				return "DrawingML";
			case 3:
				return "OfficeMath";
			case 4:
				return "Shapes";
			case 5:
				return "Metafile";
			case 6:
				return "Xps";
			case 7:
				return "Pdf";
			case 8:
				return "Image";
			case 9:
				return "Docx";
			case 10:
				return "Doc";
			case 11:
				return "Text";
			case 12:
				return "Rtf";
			case 13:
				return "WordML";
			case 14:
				return "Nrx";
			case 15:
				return "Odt";
			case 16:
				return "Html";
			case 19:
				return "Svm";
			case 21:
				return "Font";
			case 22:
				return "Svg";
			default:
				throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\nParameter name: warningSource");
		}
	}

	private int warningType;
	/**
	 * Warning type of this warning.
	 */
	public int getWarningType()
	{
		return warningType;
	}

	private String description;
	/**
	 * Description of this warning.
	 */
	public String getDescription()
	{
		return description;
	}

	private int source;
	/**
	 * Source of this warning.
	 */
	public int getSource()
	{
		return source;
	}
}

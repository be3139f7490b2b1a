package tika.words;

import tika.words.internal.CollectionUtil;
import tika.words.internal.DateTimeValue;
import tika.words.internal.MessageFormatter;
import tika.words.internal.PresetTypeMap;
import tika.words.internal.PrinterFontMap;
import java.util.Date;
import java.util.Iterator;

/**
 * Built-in properties are created on first access: any name listed in the type table below yields
 * a property holding that type's default value, even if the document never stored it.
 */
public class BuiltInDocumentProperties extends DocumentPropertyCollection
{
	BuiltInDocumentProperties()
	{
		return;
	}

	@Override
	public DocumentProperty get(String name)
	{
		CollectionUtil.checkNotNull(name, "name");
		String s;
		// Legacy display names such as "Last Author" are mapped to their canonical keys
		// ("LastSavedBy"). Any other name is used exactly as given.
		String s1 = (s = nameMap.get(name)) == null ? name : s;
		DocumentProperty prop;
		int type;
		// A new property is added only when none exists under the resolved name and that name has
		// a preset type. Otherwise null is returned. Every name used by the typed accessors in
		// this class is in the type table, so they always get a property back.
		if ((prop = super.get(s1)) == null && !PresetTypeMap.isMissing(type = typeMap.get(s1)))
		{
			// The default is stored in the collection, so later lookups and iteration see the same
			// property object.
			prop = addProperty(s1, DocumentProperty.defaultValueOf(type));
		}
		return prop;
	}

	/**
	 * Returns the document property author.
	 */
	public String getAuthor()
	{
		return get("Author").toString();
	}

	public void setAuthor(String value)
	{
		get("Author").setRawValue(value);
	}

	/**
	 * Returns the document property Bytes.
	 */
	public int getBytes()
	{
		return get("Bytes").toInt();
	}

	/**
	 * Sets the document property Bytes.
	 */
	public void setBytes(int value)
	{
		get("Bytes").setIntValue(value);
	}

	/**
	 * Returns the document property number of characters excluding spaces.
	 */
	public int getCharacters()
	{
		return get("Characters").toInt();
	}

	/**
	 * Sets the document property number of characters excluding spaces.
	 */
	public void setCharacters(int value)
	{
		get("Characters").setIntValue(value);
	}

	/**
	 * Returns the document property number of characters including spaces.
	 */
	public int getCharactersWithSpaces()
	{
		return get("CharactersWithSpaces").toInt();
	}

	/**
	 * Sets the document property number of characters including spaces.
	 */
	public void setCharactersWithSpaces(int value)
	{
		get("CharactersWithSpaces").setIntValue(value);
	}

	/**
	 * Returns the document property comments.
	 */
	public String getComments()
	{
		return get("Comments").toString();
	}

	/**
	 * Sets the document property comments.
	 */
	public void setComments(String value)
	{
		get("Comments").setRawValue(value);
	}

	/**
	 * Returns the document property category.
	 */
	public String getCategory()
	{
		return get("Category").toString();
	}

	/**
	 * Sets the document property category.
	 */
	public void setCategory(String value)
	{
		get("Category").setRawValue(value);
	}

	/**
	 * Returns the document property company.
	 */
	public String getCompany()
	{
		return get("Company").toString();
	}

	/**
	 * Sets the document property company.
	 */
	public void setCompany(String value)
	{
		get("Company").setRawValue(value);
	}

	/**
	 * The cast depends on CreateTime being preset as type 1, the type the date accessors read and
	 * write.
	 */
	final DateTimeValue getRawCreatedTime()
	{
		return (DateTimeValue) get("CreateTime").getRawValue();
	}

	/**
	 * Returns the document property created time.
	 */
	public Date getCreatedTime()
	{
		return DateTimeValue.toDate(getRawCreatedTime());
	}

	final void setRawCreatedTime(DateTimeValue r)
	{
		get("CreateTime").setRawValue(r);
	}

	/**
	 * Sets the document property created time.
	 */
	public void setCreatedTime(Date value)
	{
		setRawCreatedTime(DateTimeValue.fromDate(value));
	}

	/**
	 * Returns the document property hyperlink base.
	 */
	public String getHyperlinkBase()
	{
		return get("HyperlinkBase").toString();
	}

	/**
	 * Sets the document property hyperlink base.
	 */
	public void setHyperlinkBase(String value)
	{
		get("HyperlinkBase").setRawValue(value);
	}

	/**
	 * Returns the document property keywords.
	 */
	public String getKeywords()
	{
		return get("Keywords").toString();
	}

	/**
	 * Sets the document property keywords.
	 */
	public void setKeywords(String value)
	{
		get("Keywords").setRawValue(value);
	}

	final DateTimeValue getRawLastPrinted()
	{
		return (DateTimeValue) get("LastPrinted").getRawValue();
	}

	/**
	 * Returns the document property last printed time.
	 */
	public Date getLastPrinted()
	{
		return DateTimeValue.toDate(getRawLastPrinted());
	}

	final void setRawLastPrinted(DateTimeValue r)
	{
		get("LastPrinted").setRawValue(r);
	}

	/**
	 * Sets the document property last printed time.
	 */
	public void setLastPrinted(Date value)
	{
		setRawLastPrinted(DateTimeValue.fromDate(value));
	}

	/**
	 * Returns the document property last saved by.
	 */
	public String getLastSavedBy()
	{
		return get("LastSavedBy").toString();
	}

	/**
	 * Sets the document property last saved by.
	 */
	public void setLastSavedBy(String value)
	{
		get("LastSavedBy").setRawValue(value);
	}

	final DateTimeValue getRawLastSavedTime()
	{
		return (DateTimeValue) get("LastSavedTime").getRawValue();
	}

	/**
	 * Returns the document property last saved time.
	 */
	public Date getLastSavedTime()
	{
		return DateTimeValue.toDate(getRawLastSavedTime());
	}

	final void setRawLastSavedTime(DateTimeValue r)
	{
		get("LastSavedTime").setRawValue(r);
	}

	/**
	 * Sets the document property last saved time.
	 */
	public void setLastSavedTime(Date value)
	{
		setRawLastSavedTime(DateTimeValue.fromDate(value));
	}

	/**
	 * Returns the document property number of lines.
	 */
	public int getLines()
	{
		return get("Lines").toInt();
	}

	/**
	 * Sets the document property number of lines.
	 */
	public void setLines(int value)
	{
		get("Lines").setIntValue(value);
	}

	/**
	 * Returns the document property links up to date.
	 */
	public boolean getLinksUpToDate()
	{
		return get("LinksUpToDate").toBool();
	}

	/**
	 * Sets the document property links up to date.
	 */
	public void setLinksUpToDate(boolean value)
	{
		get("LinksUpToDate").setBoolValue(value);
	}

	/**
	 * Returns the document property manager.
	 */
	public String getManager()
	{
		return get("Manager").toString();
	}

	public void setManager(String value)
	{
		get("Manager").setRawValue(value);
	}

	/**
	 * Returns the document property name of application.
	 */
	public String getNameOfApplication()
	{
		return get("NameOfApplication").toString();
	}

	/**
	 * Sets the document property name of application.
	 */
	public void setNameOfApplication(String value)
	{
		get("NameOfApplication").setRawValue(value);
	}

	/**
	 * Returns the document property number of pages.
	 */
	public int getPages()
	{
		return get("Pages").toInt();
	}

	/**
	 * Sets the document property number of pages.
	 */
	public void setPages(int value)
	{
		get("Pages").setIntValue(value);
	}

	/**
	 * Returns the document property number of paragraphs.
	 */
	public int getParagraphs()
	{
		return get("Paragraphs").toInt();
	}

	/**
	 * Sets the document property number of paragraphs.
	 */
	public void setParagraphs(int value)
	{
		get("Paragraphs").setIntValue(value);
	}

	/**
	 * Returns the document property revision number.
	 */
	public int getRevisionNumber()
	{
		return get("RevisionNumber").toInt();
	}

	/**
	 * Sets the document property revision number.
	 */
	public void setRevisionNumber(int value)
	{
		get("RevisionNumber").setIntValue(value);
	}

	/**
	 * Returns the document property security.
	 */
	public int getSecurity()
	{
		return get("Security").toInt();
	}

	/**
	 * Sets the document property security.
	 */
	public void setSecurity(int value)
	{
		get("Security").setIntValue(value);
	}

	/**
	 * Returns the document property subject.
	 */
	public String getSubject()
	{
		return get("Subject").toString();
	}

	/**
	 * Sets the document property subject.
	 */
	public void setSubject(String value)
	{
		get("Subject").setRawValue(value);
	}

	/**
	 * Returns the document property template.
	 */
	public String getTemplate()
	{
		return get("Template").toString();
	}

	/**
	 * Sets the document property template.
	 */
	public void setTemplate(String value)
	{
		get("Template").setRawValue(value);
	}

	/**
	 * Returns the document property thumbnail image.
	 */
	public byte[] getThumbnail()
	{
		return get("Thumbnail").toByteArray();
	}

	/**
	 * Sets the document property thumbnail image.
	 */
	public void setThumbnail(byte[] value)
	{
		get("Thumbnail").setRawValue(value);
	}

	/**
	 * Returns the document property title.
	 */
	public String getTitle()
	{
		return get("Title").toString();
	}

	/**
	 * Sets the document property title.
	 */
	public void setTitle(String value)
	{
		get("Title").setRawValue(value);
	}

	public int getTotalEditingTime()
	{
		return get("TotalEditingTime").toInt();
	}

	public void setTotalEditingTime(int value)
	{
		get("TotalEditingTime").setIntValue(value);
	}

	public String getContentType()
	{
		return get("ContentType").toString();
	}

	public void setContentType(String value)
	{
		get("ContentType").setRawValue(value);
	}

	public String getContentStatus()
	{
		return get("ContentStatus").toString();
	}

	public void setContentStatus(String value)
	{
		get("ContentStatus").setRawValue(value);
	}

	final void clampTotalEditingTime(int i)
	{
		// Values of zero or below, and Integer.MAX_VALUE itself, are stored as 0. For example, -5
		// becomes 0, 0x7fffffff becomes 0, and 120 stays 120.
		setTotalEditingTime((i > 0 && i < 0x7fffffff) ? i : 0);
	}

	/**
	 * Returns the document property Version.
	 */
	public int getVersion()
	{
		return get("Version").toInt();
	}

	/**
	 * Sets the document property Version.
	 */
	public void setVersion(int value)
	{
		get("Version").setIntValue(value);
	}

	/**
	 * Returns the document property number of words.
	 */
	public int getWords()
	{
		return get("Words").toInt();
	}

	/**
	 * Sets the document property number of words.
	 */
	public void setWords(int value)
	{
		get("Words").setIntValue(value);
	}

	public Object[] getHeadingPairs()
	{
		return (Object[]) get("HeadingPairs").getRawValue();
	}

	public void setHeadingPairs(Object[] value)
	{
		get("HeadingPairs").setRawValue(value);
	}

	public String[] getTitlesOfParts()
	{
		return (String[]) get("TitlesOfParts").getRawValue();
	}

	public void setTitlesOfParts(String[] value)
	{
		get("TitlesOfParts").setRawValue(value);
	}

	final boolean isLegacyWordFormat()
	{
		// Only the upper 16 bits of Version are compared. For example, 0x000C0000 >> 16 = 12
		// counts as legacy, while 0x000E0000 >> 16 = 14 does not. Both application-name checks
		// must fail for the result to be false.
		return ("Microsoft Office Word".equals(getNameOfApplication())
				|| "Aspose.Words".equals(getNameOfApplication())) && getVersion() >> 16 <= 12;
	}

	/**
	 * The type codes match the typed getters: 4 is a string, 5 a string array, and 6 an object
	 * array. Array entries are replaced in the stored array itself, so any caller holding that
	 * array sees the change.
	 */
	final void trimStringAttributes()
	{
		Iterator<DocumentProperty> iter = iterator();
		while (iter.hasNext())
		{
			DocumentProperty prop;
			switch ((prop = iter.next()).getType())
			{
			case 4:
			{
				String s = MessageFormatter.normalizeText(prop.toString());
				prop.setRawValue(s);
				break;
			}
			case 5:
			{
				String[] strArray = (String[]) prop.getRawValue();
				for (int i = 0; i < strArray.length; i++)
				{
					strArray[i] = blankToEmpty(strArray[i]);
				}
				break;
			}
			case 6:
			{
				Object[] objArray = (Object[]) prop.getRawValue();
				for (int i = 0; i < objArray.length; i++)
				{
					// Only String entries are reduced. Other objects in a mixed array are left
					// untouched.
					if (objArray[i] instanceof String)
					{
						objArray[i] = blankToEmpty((String) objArray[i]);
					}
				}
				break;
			}
			default:
				break;
			}
		}
		return;
	}

	/**
	 * Only the space character counts as blank, so a tab or newline keeps the string as it is. An
	 * empty input also yields "".
	 */
	static private String blankToEmpty(String s)
	{
		for (int i = 0; i < s.length(); i++)
		{
			if (s.charAt(i) != ' ')
			{
				return s;
			}
		}
		return "";
	}

	/**
	 * The empty collection is of this subclass, so it keeps the alias lookup and lazy defaults of
	 * get.
	 */
	@Override
	final DocumentPropertyCollection createEmptyCollection()
	{
		return new BuiltInDocumentProperties();
	}

	StringTable propertyHolder;

	private static PrinterFontMap nameMap;
	private static PresetTypeMap typeMap;

	/**
	 * Codes in the type table follow the getters: 0 boolean, 1 date, 3 int, 4 string, 5 string
	 * array, 6 object array, 7 byte array. An alias target in the name table needs an entry here
	 * too, or get returns null for it when absent.
	 */
	static
	{
		nameMap = new PrinterFontMap(false);
		nameMap.add("Last Author", "LastSavedBy");
		nameMap.add("Revision Number", "RevisionNumber");
		nameMap.add("Total Editing Time", "TotalEditingTime");
		nameMap.add("Last Print Date", "LastPrinted");
		nameMap.add("Creation Date", "CreateTime");
		nameMap.add("Last Save Time", "LastSavedTime");
		nameMap.add("Number of Pages", "Pages");
		nameMap.add("Number of Words", "Words");
		nameMap.add("Number of Characters", "Characters");
		nameMap.add("Application Name", "NameOfApplication");
		nameMap.add("Number of Bytes", "Bytes");
		nameMap.add("Number of Lines", "Lines");
		nameMap.add("Number of Paragraphs", "Paragraphs");
		typeMap = new PresetTypeMap(false);
		typeMap.add("Title", 4);
		typeMap.add("Subject", 4);
		typeMap.add("Author", 4);
		typeMap.add("Keywords", 4);
		typeMap.add("Comments", 4);
		typeMap.add("Template", 4);
		typeMap.add("LastSavedBy", 4);
		typeMap.add("RevisionNumber", 3);
		typeMap.add("TotalEditingTime", 3);
		typeMap.add("LastPrinted", 1);
		typeMap.add("CreateTime", 1);
		typeMap.add("LastSavedTime", 1);
		typeMap.add("Pages", 3);
		typeMap.add("Words", 3);
		typeMap.add("Characters", 3);
		typeMap.add("Security", 3);
		typeMap.add("NameOfApplication", 4);
		typeMap.add("Category", 4);
		typeMap.add("Bytes", 3);
		typeMap.add("Lines", 3);
		typeMap.add("Paragraphs", 3);
		typeMap.add("HeadingPairs", 6);
		typeMap.add("TitlesOfParts", 5);
		typeMap.add("Manager", 4);
		typeMap.add("Company", 4);
		typeMap.add("LinksUpToDate", 0);
		typeMap.add("CharactersWithSpaces", 3);
		typeMap.add("HyperlinkBase", 4);
		typeMap.add("Version", 3);
		typeMap.add("ContentStatus", 4);
		typeMap.add("ContentType", 4);
		// DocumentVersion and Language have no typed accessor and are reachable only through
		// get(name).
		typeMap.add("DocumentVersion", 4);
		typeMap.add("Language", 4);
		typeMap.add("Thumbnail", 7);
	}
}

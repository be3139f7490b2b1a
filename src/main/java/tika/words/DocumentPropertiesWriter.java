package tika.words;

import tika.words.internal.ByteBuffer2;
import tika.words.internal.CollectionUtil;
import tika.words.internal.ContentSource;
import tika.words.internal.DateTimeValue;
import tika.words.internal.Duration;
import tika.words.internal.EnumTable;
import tika.words.internal.FloatArrayMap;
import tika.words.internal.KeywordTable;
import tika.words.internal.MessageFormatter;
import tika.words.internal.NumberParser;
import tika.words.internal.OutputSink;
import tika.words.internal.PropertyEntry;
import tika.words.internal.PropertyList;
import tika.words.internal.PropertySetStream;
import tika.words.internal.ShapeNode;
import tika.words.internal.StringUtil;
import tika.words.internal.TextEncoding;
import java.util.HashMap;
import java.util.Map;

/** 
 Reads and writes the built-in and custom document properties stored in the Summary Information
 and Document Summary Information streams.
     */
final class DocumentPropertiesWriter
{
	DocumentPropertiesWriter()
	{
	}

	DocumentPropertiesWriter(IWarningCallback warningCallback)
	{
		this.warningCallback = warningCallback;
	}

	final void read(ContentSource contentSource, BuiltInDocumentProperties builtInProperties, CustomDocumentProperties customProperties) throws Exception
	{
	read(contentSource.getStream("\u0005SummaryInformation"), contentSource.getStream("\u0005DocumentSummaryInformation"), builtInProperties, customProperties);
	}

	/** 
	 Loads the document properties from the Summary Information and Document Summary Information streams.
	 
	 @param summaryStream Summary Information property set stream.
	 @param docSummaryStream Document Summary Information stream.
	 @param builtInProperties Collection to which built-in properties are loaded. Can not be null.
	 @param customProperties Collection to which custom properties are loaded. Can not be null.
	*/
	final void read(tika.words.internal.OutputSink summaryStream, tika.words.internal.OutputSink docSummaryStream, BuiltInDocumentProperties builtInProperties, CustomDocumentProperties customProperties) throws Exception
	{
		this.builtInProperties = builtInProperties;
		this.customProperties = customProperties;
	
		readSummaryInformation(summaryStream);
		readDocSummaryInformation(docSummaryStream);
	}

	/** 
	 Reads summary information property set.
	*/
	private void readSummaryInformation(OutputSink summaryStream) throws Exception
	{
		if ((summaryStream == null) || (summaryStream.size() == 0))
		{
			return;
		}
	
		PropertySetStream stream = new PropertySetStream(summaryStream, 1);
		// There is no point in continuing if no property sets found in the stream.
		if (stream.getPropertySets().size() == 0)
		{
			return;
		}
	
		ShapeNode propertySet = stream.getPropertySets().get(0);
		PropertyList propertyList = propertySet.getPropertyList();
	
		// Convert individual properties.
		for (int i = 0; i < propertyList.getCount(); i++)
		{
			PropertyEntry prop = propertyList.getProperty(i);
	
			switch (prop.getId())
			{
				case 1:
						break;
				case 2:
				case 3:
				case 4:
				case 5:
				case 6:
				case 7:
				case 8:
				case 18:
					{
						addPropertyIfType(summaryNames.getName(prop.getId()), prop.getValue(), 4);
						break;
					}
				case 9:
					{
						// The revision number is stored as a string.
						if (prop.getValue() instanceof String)
						{
							int revisionNumber = NumberParser.parseInt((String) prop.getValue());
							if (revisionNumber != Integer.MIN_VALUE)
							{
								addPropertyIfType("RevisionNumber", revisionNumber, 3);
							}
							else
							{
								warn("Invalid revision number.");
							}
						}
						break;
					}
				case 10:
					{
						// The edit time is stored as a date-time and converted to an int.
						if (prop.getValue() instanceof DateTimeValue)
						{
							addPropertyIfType("TotalEditingTime", toEditingMinutes((DateTimeValue) prop.getValue()), 3);
						}
						else
						{
							warn("Invalid DateTime property, ignored.");
						}
						break;
					}
				case 11:
				case 12:
				case 13:
					{
						addPropertyIfType(summaryNames.getName(prop.getId()), prop.getValue(), 1);
						break;
					}
				case 14:
				case 15:
				case 16:
				case 19:
					{
						addPropertyIfType(summaryNames.getName(prop.getId()), prop.getValue(), 3);
						break;
					}
				case 17:
						warn("Unsupported document property 0x{0:x4}, ignored.", prop.getId());
						break;
				default:
						warn("Unsupported document property 0x{0:x4}, ignored.", prop.getId());
						break;
			}
		}
	}

	// fields
	private BuiltInDocumentProperties builtInProperties;
	private CustomDocumentProperties customProperties;
	/** 
	 Reads document summary information property set.
	*/
	private void readDocSummaryInformation(OutputSink docSummaryStream) throws Exception
	{
		if ((docSummaryStream == null) || (docSummaryStream.size() == 0))
		{
			return;
		}
	
		PropertySetStream stream = new PropertySetStream(docSummaryStream, 2);
	
		// The document summary set holds built-in properties, any other set holds named custom properties.
		for (ShapeNode propertySet : stream.getPropertySets())
		{
			if (propertySet.getFormatId().equals(ShapeNode.DOC_SUMMARY_FORMAT_ID))
			{
				readPowerPointProperties(propertySet.getPropertyList());
			}
			else
			{
				readNamedProperties(propertySet.getPropertyList());
			}
		}
	
		// Replace a placeholder title with the first title of parts.
		if (builtInProperties.contains("Title") 
			&& (MessageFormatter.matches(builtInProperties.getTitle(), ShapeNode.PLACEHOLDER_TITLE))
			&& builtInProperties.getTitlesOfParts().length > 0)
		{
			builtInProperties.setTitle(builtInProperties.getTitlesOfParts()[0]);
		}
	
		// The hyperlink table is kept only when the links are marked as up to date.
		if (!linksUpToDate)
		{
			builtInProperties.propertyHolder = null;
		}
	}

	/** 
	 Reads built-in document summary information property set.
	*/
	private void readPowerPointProperties(PropertyList propertyList)
	{
		// Convert property from the document summary information stream.
		for (int i = 0; i < propertyList.getCount(); i++)
		{
			PropertyEntry prop = propertyList.getProperty(i);
			switch (prop.getId())
			{
				case 1:
				case 20:
					break;
				case 2:
				case 14:
				case 15:
				case 26:
				case 27:
				case 28:
				case 29:
					{
						addPropertyIfType(docSummaryNames.getName(prop.getId()), prop.getValue(), 4);
						break;
					}
				case 3:
				case 7:
				case 8:
				case 9:
				case 11:
					warn("Unsupported PowerPoint property 0x{0:x4}, ignored.", prop.getId());
					break;
				case 4:
				case 5:
				case 6:
				case 17:
				case 23:
					{
						addPropertyIfType(docSummaryNames.getName(prop.getId()), prop.getValue(), 3);
						break;
					}
				case 12:
					// It does not matter in which order the headings are added as long as
					// they are
					// added in pairs.
					addPropertyIfType("HeadingPairs", prop.getValue(), 6);
					break;
				case 13:
					addPropertyIfType("TitlesOfParts", prop.getValue(), 5);
					break;
				case 16:
					addPropertyIfType("LinksUpToDate", prop.getValue(), 0);
					break;
				case 19:
					warn("Unsupported document property 0x{0:x4}, ignored.", prop.getId());
					break;
				case 21:
					warn("Unsupported document property 0x{0:x4}, ignored.", prop.getId());
					break;
				case 22:
					// Decides later whether the hyperlink table is kept.
					linksUpToDate = (Boolean) prop.getValue();
					break;
			
				default:
					warn("Unsupported document property 0x{0:x4}, ignored.", prop.getId());
					break;
			}
		}
	}

	/** 
	 Add a property only if the value is of type expectedType.
	*/
	private void addPropertyIfType(String name, Object value, int expectedType)
	{
		if (DocumentProperty.getTypeOf(value) == expectedType)
		{
			builtInProperties.getOrAddProperty(name, value);
		}
	}

	/** 
	 Reads the document properties dictionary.
	*/
	private void readNamedProperties(PropertyList propertyList) throws Exception
	{
		// Maps property ID to the property.
		FloatArrayMap<DocumentProperty> mapIdToProperty = new FloatArrayMap<DocumentProperty>();
		// Link sources keyed by the ID of the custom property they belong to.
		HashMap<Integer, String> deferredPropertyEntries = new HashMap<Integer, String>();
	
		// Enumerate all key-value pairs in the dictionary.
		for (int i = 0; i < propertyList.getCount(); i++)
		{
			PropertyEntry entry = propertyList.getProperty(i);
	
			// The link base is stored either as a byte array or as a string.
			if ("_PID_LINKBASE".equals(entry.getName()))
			{
				// Decode the Unicode bytes without the two-byte terminator.
				if (entry.getValue() instanceof byte[])
				{
					byte[] value = (byte[]) entry.getValue();
					builtInProperties.setHyperlinkBase(TextEncoding.getUnicode().decode(value, 0, value.length - 2));
				}
				else if (entry.getValue() instanceof String)
				{
					builtInProperties.setHyperlinkBase((String) entry.getValue());
				}
	
				continue;
			}
	
			// A property whose id has the 0x1000000 bit set holds the link source of the
			// custom property with the same id without that bit.
			if ((entry.getId() & 0x1000000) != 0)
			{
				// Id of the linked custom property.
				int lowerBytes = entry.getId() & 0xFEFFFFFF;
	
				// Only string link sources are kept.
				if (entry.getValue() instanceof String)
				{
					deferredPropertyEntries.put(lowerBytes, (String) entry.getValue());
				}
	
				continue;
			}
	
			if (!StringUtil.hasText(entry.getName()))
			{
				warn("Document property without name found, ignored.");
				continue;
			}
	
			// Handle the _PID_HLINKS property.
			if ("_PID_HLINKS".equals(entry.getName()))
			{
				// A byte array is expected.
				byte[] hyperlinkBase;
				if ((hyperlinkBase = CollectionUtil.castTo(entry.getValue(), byte[].class)) != null)
				{
					builtInProperties.propertyHolder = new StringTable(hyperlinkBase);
				}
				else
				{
					warn("Invalid _PID_HLINKS property, ignored.");
				}
	
				continue;
			}
	
			// Add this property to the list of custom document properties.
			DocumentProperty property = customProperties.getOrAddProperty(entry.getName(), entry.getValue());
	
			mapIdToProperty.set(entry.getId(), property);
		}
	
		// Apply the collected link sources to their custom properties.
		for (Map.Entry<Integer, String> keyValuePair : deferredPropertyEntries.entrySet())
		{
			DocumentProperty property = mapIdToProperty.get(keyValuePair.getKey());
	
			if (property != null)
			{
				property.setLinkSource(keyValuePair.getValue());
			}
		}
	}

	final void write(BuiltInDocumentProperties builtInProperties, CustomDocumentProperties customProperties, ContentSource contentSource) throws Exception
	{
		this.builtInProperties = builtInProperties;
		this.customProperties = customProperties;
	
		PropertySetStream summaryStream = new PropertySetStream();
		summaryPropertySet = new ShapeNode(ShapeNode.SUMMARY_FORMAT_ID, 1200);
		summaryStream.getPropertySets().add(summaryPropertySet);
	
		PropertySetStream docSummaryStream = new PropertySetStream();
		docSummaryPropertySet = new ShapeNode(ShapeNode.DOC_SUMMARY_FORMAT_ID, 1200);
		docSummaryStream.getPropertySets().add(docSummaryPropertySet);
	
		customPropertySet = new ShapeNode(ShapeNode.USER_DEFINED_FORMAT_ID, 1200);
		docSummaryStream.getPropertySets().add(customPropertySet);
	
		nextPropertyId = 2;
	
		writeBuiltInProperties();
	
		writeCustomProperties();
	
		// Drop the custom property set when it is empty.
		if (customPropertySet.getPropertyList().getCount() == 0)
		{
			docSummaryStream.getPropertySets().remove(customPropertySet);
		}
	
		// Write both the Summary Information and Document Summary Information streams.
		ByteBuffer2 outputStream = new ByteBuffer2();
		summaryStream.writeTo(outputStream);
		contentSource.putStream("\u0005SummaryInformation", outputStream);
	
		outputStream = new ByteBuffer2();
		docSummaryStream.writeTo(outputStream);
		contentSource.putStream("\u0005DocumentSummaryInformation", outputStream);
	}

	private ShapeNode summaryPropertySet;
	private ShapeNode docSummaryPropertySet;
	private ShapeNode customPropertySet;
	// Next id given to a written custom property.
	private int nextPropertyId;
	// Read from the document summary property 22.
	private boolean linksUpToDate;
	// end of fields

	/** 
	 Writes built-in document properties.
	*/
	private void writeBuiltInProperties()
	{
		// Always write document summary property 11 as false.
		addDocSummaryProperty(11, false);
	
		// Serialize the built-in properties into the appropriate streams.
		for (DocumentProperty prop : builtInProperties)
		{
			switch (knownPropertyNames.indexOf(prop.getName()))
			{
				case 0: // Title
				case 1: // Subject
				case 2: // Author
				case 3: // Keywords
				case 4: // Comments
				case 5: // Template
				case 6: // LastSavedBy
				case 7: // LastPrinted
				case 8: // CreateTime
				case 9: // LastSavedTime
				case 10: // Pages
				case 11: // Words
				case 12: // Characters
				case 13: // Security
				case 14: // NameOfApplication
					addSummaryProperty(summaryNames.getId(prop.getName()), prop.getRawValue());
					break;
				case 15: // Revision number is stored as string.
					addSummaryProperty(9, prop.getRawValue().toString());
					break;
				case 16: // Edit time is stored as date.
					addSummaryProperty(10, fromEditingMinutes((Integer) prop.getRawValue()));
					break;
				case 17: // Category
				case 18: // Bytes
				case 19: // Lines
				case 20: // Paragraphs
				case 21: // HeadingPairs
				case 22: // TitlesOfParts
				case 23: // Manager
				case 24: // Company
				case 25: // LinksUpToDate
				case 26: // CharactersWithSpaces
				case 27: // Version
				case 28: // ContentStatus
				case 29: // ContentType
				case 30: // Language
				case 31: // DocumentVersion
					{
						// A property with a cached value is written with the default value of its type.
						Object defaultValue = prop.getCachedValue() == null ? prop.getRawValue() : DocumentProperty.defaultValueOf(prop.getType());
						addDocSummaryProperty(docSummaryNames.getId(prop.getName()), defaultValue);
						break;
					}
				case 32: // HyperlinkBase
					{
						String value = prop.getRawValue().toString();
						if (StringUtil.hasText(value))
						{
							// Obtain the length in bytes of the buffer that we need to allocate. Include the null terminator.
							int byteCount = (value.length() << 1) + 2;
			
							// Encode the string as Unicode; the last two bytes stay zero as the terminator.
							byte[] bytes = new byte[byteCount];
							TextEncoding.getUnicode().encode(value, 0, value.length(), bytes, 0);
			
							// Finally add the built-in property to the custom document properties so that it gets saved.
							addCustomProperty("_PID_LINKBASE", bytes);
						}
						break;
					}
				case 33: // Thumbnail
					// The thumbnail is not written; only a warning is issued.
					NodeUtils.warn(warningCallback, 10, "Thumbnail property is not supported in DOC format by Aspose.Words.");
					break;
			
				default:
					throw new IllegalStateException("Unknown built-in property encountered.");
			}
		}
	}

	private void addSummaryProperty(int id, Object value)
	{
		summaryPropertySet.getPropertyList().add(new PropertyEntry(id, null, value));
	}

	private void addDocSummaryProperty(int id, Object value)
	{
		docSummaryPropertySet.getPropertyList().add(new PropertyEntry(id, null, value));
	}

	/** 
	 Adds a custom property.
	*/
	private int addCustomProperty(String key, Object value)
	{
		final int id = nextPropertyId++;
	
		customPropertySet.getPropertyList().add(new PropertyEntry(id, key, value));
	
		return id;
	}

	/** 
	 Writes custom document properties together with their link sources.
	*/
	private void writeCustomProperties()
	{
		for (DocumentProperty prop : customProperties)
		{
			int id = addCustomProperty(prop.getName(), prop.getRawValue());
	
			// The link source is written under the property id with the 0x1000000 bit set.
			if (StringUtil.hasText(prop.getLinkSourceRaw()))
			{
				customPropertySet.getPropertyList().add(new PropertyEntry(0x1000000 | id, null, prop.getLinkSourceRaw()));
			}
		}
	}

	// Converts the EditTime property, a date-time in the file, to an int.
	private static int toEditingMinutes(DateTimeValue time)
	{
		if (DateTimeValue.isEqual(time, DateTimeValue.ZERO))
		{
			return 0;
		}
	
		Duration diff = DateTimeValue.difference(time, epochDate);
		double diffDouble = diff.getTotalMinutes();
	
		if ((diffDouble > 0) && (diffDouble < Integer.MAX_VALUE))
		{
			return (int) diffDouble;
		}
		else
		{
			return 0;
		}
	}

	// Converts the int EditTime value back to the date-time stored in the file.
	private static DateTimeValue fromEditingMinutes(int editTimeMinutes)
	{
		if (editTimeMinutes == 0)
		{
			return DateTimeValue.ZERO;
		}
	
		Duration diff = Duration.ofMinutes(editTimeMinutes);
	
		return DateTimeValue.add(epochDate, diff);
	}

	// Base date for the EditTime conversions.
	private static DateTimeValue epochDate = new DateTimeValue(1601, 1, 1);

	// Helper method used for formatting warning message and saving it.
	private void warn(String message, Object... arguments)
	{
		NodeUtils.warnFormatted(warningCallback, 10, message, arguments);
	}

	private IWarningCallback warningCallback;

	// Property names by ID in the Document Summary Information stream.
	private static EnumTable docSummaryNames = new EnumTable();
	// Property names by ID in the Summary Information stream.
	private static EnumTable summaryNames = new EnumTable();
	// Built-in property names in the order used by writeBuiltInProperties.
	private static final KeywordTable knownPropertyNames;

	static
	{
		docSummaryNames.add(23, "Version");
		docSummaryNames.add(17, "CharactersWithSpaces");
		docSummaryNames.add(2, "Category");
		docSummaryNames.add(4, "Bytes");
		docSummaryNames.add(5, "Lines");
		docSummaryNames.add(6, "Paragraphs");
		docSummaryNames.add(12, "HeadingPairs");
		docSummaryNames.add(13, "TitlesOfParts");
		docSummaryNames.add(14, "Manager");
		docSummaryNames.add(15, "Company");
		docSummaryNames.add(16, "LinksUpToDate");
		docSummaryNames.add(27, "ContentStatus");
		docSummaryNames.add(26, "ContentType");
		docSummaryNames.add(28, "Language");
		docSummaryNames.add(29, "DocumentVersion");
		summaryNames.add(2, "Title");
		summaryNames.add(3, "Subject");
		summaryNames.add(4, "Author");
		summaryNames.add(5, "Keywords");
		summaryNames.add(6, "Comments");
		summaryNames.add(7, "Template");
		summaryNames.add(8, "LastSavedBy");
		summaryNames.add(11, "LastPrinted");
		summaryNames.add(12, "CreateTime");
		summaryNames.add(13, "LastSavedTime");
		summaryNames.add(14, "Pages");
		summaryNames.add(15, "Words");
		summaryNames.add(16, "Characters");
		summaryNames.add(19, "Security");
		summaryNames.add(18, "NameOfApplication");
		knownPropertyNames = new KeywordTable("Title", "Subject", "Author", "Keywords", "Comments", "Template",
				"LastSavedBy", "LastPrinted", "CreateTime", "LastSavedTime", "Pages", "Words", "Characters", "Security",
				"NameOfApplication", "RevisionNumber", "TotalEditingTime", "Category", "Bytes", "Lines", "Paragraphs",
				"HeadingPairs", "TitlesOfParts", "Manager", "Company", "LinksUpToDate", "CharactersWithSpaces",
				"Version", "ContentStatus", "ContentType", "Language", "DocumentVersion", "HyperlinkBase", "Thumbnail");
	}

}

package com.drarorel.tika.asp.words;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import com.drarorel.tika.asp.words.internal.ByteBuffer2;
import com.drarorel.tika.asp.words.internal.CompoundFile;
import com.drarorel.tika.asp.words.internal.ConnectionConfig;
import com.drarorel.tika.asp.words.internal.DateValue;
import com.drarorel.tika.asp.words.internal.Encodings;
import com.drarorel.tika.asp.words.internal.FontTable;
import com.drarorel.tika.asp.words.internal.IdMap2;
import com.drarorel.tika.asp.words.internal.InputSource;
import com.drarorel.tika.asp.words.internal.IntParser;
import com.drarorel.tika.asp.words.internal.KeywordTable;
import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.internal.Property;
import com.drarorel.tika.asp.words.internal.PropertyList;
import com.drarorel.tika.asp.words.internal.PropertySet;
import com.drarorel.tika.asp.words.internal.PropertySetStream;
import com.drarorel.tika.asp.words.internal.StringUtil2;

final class DocumentPropertiesWriter
{
	
	DocumentPropertiesWriter() {}
	
	DocumentPropertiesWriter(IWarningCallback warningCallback)
	{
		this.warningCallback = warningCallback;
	}
	
	final void read(CompoundFile compoundFile, BuiltInDocumentProperties builtInProperties, CustomDocumentProperties 
			customProperties) throws Exception
	{
		InputSource summaryStream = compoundFile.getStream("\u0005SummaryInformation");
		InputSource docSummaryStream = compoundFile.getStream("\u0005DocumentSummaryInformation");
		
		readFromStreams(summaryStream, docSummaryStream, builtInProperties, customProperties);
	}
	
	final void readFromStreams(InputSource summaryStream, InputSource docSummaryStream, BuiltInDocumentProperties 
			builtInProperties, CustomDocumentProperties customProperties) throws Exception
	{
		this.builtInProperties = builtInProperties;
		this.customProperties = customProperties;
		readSummaryInformation(summaryStream);
		readDocumentSummaryInformation(docSummaryStream);
	}
			
	private void readSummaryInformation(InputSource summaryStream) throws Exception
	{
		if ((summaryStream == null) || (summaryStream.length() == 0))
			return;
		
		PropertySetStream propertySetStream = new PropertySetStream(summaryStream, 1);
		if (propertySetStream.getPropertySets().size() == 0)
			return;
			
		PropertySet propertySet = propertySetStream.getPropertySets().get(0);
		PropertyList properties = propertySet.getProperties();
		for (int i = 0; i < properties.getCount(); i++)
		{
			Property prop = properties.getProperty(i);
			switch (prop.getId())
			{
				case 0x01:
					continue;				
					
				case 0x02:
				case 0x03:
				case 0x04:
				case 0x05:
				case 0x06:
				case 0x07:
				case 0x08:
				case 0x12:
					addPropertyIfType(summaryIds.getName(prop.getId()), prop.getValue(), 4);
					break;
					
				case 0x09:
					if (prop.getValue() instanceof String)
					{
						int num;
						if ((num = IntParser.tryParse((String)prop.getValue())) != Integer.MIN_VALUE)
							addPropertyIfType("RevisionNumber", Integer.valueOf(num), 3);
						else
							warn("Invalid revision number.");
					}
					
					break;
					
				case 0x0A:
					if (prop.getValue() instanceof DateValue)
						addPropertyIfType("TotalEditingTime", toTotalEditingMinutes((DateValue)prop.getValue()), 3);
					else
						warn("Invalid DateTime property, ignored.");
					break;
					
				case 0x0B:
				case 0x0C:
				case 0x0D:
					addPropertyIfType(summaryIds.getName(prop.getId()), prop.getValue(), 1);
					break;
					
				case 0x0E:
				case 0x0F:
				case 0x10:
				case 0x13:
					addPropertyIfType(summaryIds.getName(prop.getId()), prop.getValue(), 3);
					break;
					
				case 0x11:
				default:
					warn("Unsupported document property 0x{0:x4}, ignored.", prop.getId());
					break;
			}
		}
	}
	
	private void readDocumentSummaryInformation(InputSource docSummaryStream) throws Exception
	{
		if ((docSummaryStream == null) || (docSummaryStream.length() == 0))
			return;
			
		PropertySetStream propertySetStream = new PropertySetStream(docSummaryStream, 2);
		for (PropertySet ps : propertySetStream.getPropertySets())
		{
			PropertySet set;
			if ((set = ps).getFormatId().equals(PropertySet.DOC_SUMMARY_FORMAT_ID))
				readDocSummaryProperties(set.getProperties());
			else
				readCustomProperties(set.getProperties());
		}
		
		if (builtInProperties.contains("Title") && MessageFormatter.areEqual(builtInProperties.getTitle(), PropertySet.DEFAULT_TITLE) 
				&& (builtInProperties.getTitlesOfParts().length > 0))
			builtInProperties.setTitle(builtInProperties.getTitlesOfParts()[0]);
			
		if (!linksUpToDate)
			builtInProperties.propertyStore = null;
	}
			
	private void readDocSummaryProperties(PropertyList propertyList)
	{
		for (int i = 0; i < propertyList.getCount(); i++)
		{
			Property prop = propertyList.getProperty(i);
			switch (prop.getId())
			{
				case 0x01:
				case 0x14:
					continue;
					
				case 0x02:
				case 0x0E:
				case 0x0F:
				case 0x1A:
				case 0x1B:
				case 0x1C:
				case 0x1D:
					addPropertyIfType(docSummaryIds.getName(prop.getId()), prop.getValue(), 4);
					break;
					
				case 0x04:
				case 0x05:
				case 0x06:
				case 0x11:
				case 0x17:
					addPropertyIfType(docSummaryIds.getName(prop.getId()), prop.getValue(), 3);
					break;
					
				case 0x10:
					addPropertyIfType("LinksUpToDate", prop.getValue(), 0);
					break;
					
				case 0x0C:
					addPropertyIfType("HeadingPairs", prop.getValue(), 6);
					break;
					
				case 0x0D:
					addPropertyIfType("TitlesOfParts", prop.getValue(), 5);
					break;
					
				case 0x16:
					linksUpToDate = (Boolean)prop.getValue();
					break;
					
				case 0x03:
				case 0x07:
				case 0x08:
				case 0x09:
				case 0x0B:
					warn("Unsupported PowerPoint property 0x{0:x4}, ignored.", prop.getId());
					break;
					
				case 0x12:
				case 0x13:
					warn("Unsupported document property 0x{0:x4}, ignored.", prop.getId());
					break;
					
				default:
					warn("Unsupported document property 0x{0:x4}, ignored.", prop.getId());
					break;					
			}
		}
	}
		
	private void addPropertyIfType(String propertyName, Object value, int type)
	{
		if (DocumentProperty.getTypeOf(value) == type)
			builtInProperties.getOrAdd(propertyName, value);
	}
			
	private void readCustomProperties(PropertyList node) throws Exception
	{
		IdMap2<DocumentProperty> propertiesById = new IdMap2<DocumentProperty>();
		HashMap<Integer, String> linkSources = new HashMap<Integer, String>();
		for (int i = 0; i < node.getCount(); i++)
		{
			Property prop = node.getProperty(i);
			if ("_PID_LINKBASE".equals(prop.getName()))
			{
				if (prop.getValue() instanceof byte[])
				{
					byte[] value = (byte[])prop.getValue();
					builtInProperties.setHyperlinkBase(Encodings.getUnicode().getString(value, 0, value.length - 2));
				}
				else if (prop.getValue() instanceof String)
					builtInProperties.setHyperlinkBase((String)prop.getValue());
					
				continue;
			}
			
			// Ids with this bit set hold the link source of the property whose id is the remaining bits.
			if ((prop.getId() & 0x1000000) != 0)
			{
				int linkId = prop.getId() & 0xFEFFFFFF;
				if (prop.getValue() instanceof String)
					linkSources.put(linkId, (String)prop.getValue());
				
				continue;
			}
			
			if (!StringUtil2.isNotEmpty(prop.getName()))
			{
				warn("Document property without name found, ignored.");
				continue;
			}
			
			if ("_PID_HLINKS".equals(prop.getName()))
			{
				byte[] buf;
				if ((buf = NodeUtils.tryCast(prop.getValue(), byte[].class)) != null)
					builtInProperties.propertyStore = new HyperlinkTable(buf);
				else
					warn("Invalid _PID_HLINKS property, ignored.");
			}
			else
			{
				DocumentProperty property = customProperties.getOrAdd(prop.getName(), prop.getValue());
				propertiesById.set(prop.getId(), property);
			}
		}
		
		for (Map.Entry<Integer, String> item : linkSources.entrySet())
		{
			DocumentProperty property;
			if ((property = propertiesById.get(item.getKey())) != null)
				property.setLinkSourceInternal(item.getValue());
		}
	}
		
	final void write(BuiltInDocumentProperties builtInProperties, CustomDocumentProperties customProperties, CompoundFile 
			compoundFile) throws Exception
	{
		this.builtInProperties = builtInProperties;
		this.customProperties = customProperties;
		
		PropertySetStream summaryStream = new PropertySetStream();
		summaryPropertySet = new PropertySet(PropertySet.SUMMARY_FORMAT_ID, 0x04B0);
		summaryStream.getPropertySets().add(summaryPropertySet);
		PropertySetStream docSummaryStream = new PropertySetStream();
		docSummaryPropertySet = new PropertySet(PropertySet.DOC_SUMMARY_FORMAT_ID, 0x04B0);
		docSummaryStream.getPropertySets().add(docSummaryPropertySet);
		customPropertySet = new PropertySet(PropertySet.USER_DEFINED_FORMAT_ID, 0x04B0);
		docSummaryStream.getPropertySets().add(customPropertySet);
		nextPropertyId = 2;
		writeBuiltInProperties();
		writeCustomProperties();
		if (customPropertySet.getProperties().getCount() == 0)
			docSummaryStream.getPropertySets().remove(customPropertySet);
			
		ByteBuffer2 builder = new ByteBuffer2();
		summaryStream.write(builder);
		compoundFile.addStream("\u0005SummaryInformation", builder);
		builder = new ByteBuffer2();
		docSummaryStream.write(builder);
		compoundFile.addStream("\u0005DocumentSummaryInformation", builder);		
	}
	
	private void writeBuiltInProperties()
	{
		addSummaryProperty(0x0B, false);
		Iterator<DocumentProperty> iterator = builtInProperties.iterator();
		while (iterator.hasNext())
		{
			DocumentProperty property = iterator.next();
			switch (propertyNames.indexOf(property.getName()))
			{
				case 0x00:
				case 0x01:
				case 0x02:
				case 0x03:
				case 0x04:
				case 0x05:
				case 0x06:
				case 0x07:
				case 0x08:
				case 0x09:
				case 0x0A:
				case 0x0B:
				case 0x0C:
				case 0x0D:
				case 0x0E:
					addDocSummaryProperty(summaryIds.getValue(property.getName()), property.getRawValue());
					break;
					
				case 0x0F:
					addDocSummaryProperty(0x09, property.getRawValue().toString());
					break;
					
				case 0x10:
					addDocSummaryProperty(0x0A, toDateTime((Integer)property.getRawValue()));
					break;
					
				case 0x11:
				case 0x12:
				case 0x13:
				case 0x14:
				case 0x15:
				case 0x16:
				case 0x17:
				case 0x18:
				case 0x19:
				case 0x1A:
				case 0x1B:
				case 0x1C:
				case 0x1D:
				case 0x1E:
				case 0x1F:
				{
					Object value;
					if (property.getCachedValue() == null)
						value = property.getRawValue();
					else
						value = DocumentProperty.createDefaultValue(property.getType());
						
					addSummaryProperty(docSummaryIds.getValue(property.getName()), value);
					break;
				}
					
				case 0x20:
				{
					String value;
					if (StringUtil2.isNotEmpty((value = property.getRawValue().toString())))
					{
						byte[] buf = new byte[(value.length() << 1) + 2];
						Encodings.getUnicode().getBytes(value, 0, value.length(), buf, 0);
						addCustomProperty("_PID_LINKBASE", buf);				
					}
					
					break;
				}
					
				case 0x21:
					com.drarorel.tika.asp.words.NodeUtils.warn(warningCallback, 10, 
							"Thumbnail property is not supported in DOC format by Aspose.Words.");
					break;
					
				default:
					throw new IllegalStateException("Unknown built-in property encountered.");					
			}
		}
	}
	
	private void addDocSummaryProperty(int id, Object value)
	{
		summaryPropertySet.getProperties().add(new Property(id, null, value));
	}
	
	private void addSummaryProperty(int id, Object value)
	{
		docSummaryPropertySet.getProperties().add(new Property(id, null, value));
	}
	
	private int addCustomProperty(String name, Object value)
	{
		int id = nextPropertyId++;
		customPropertySet.getProperties().add(new Property(id, name, value));
		return id;
	}
			
	private void writeCustomProperties()
	{
		for (DocumentProperty property : customProperties)
		{
			int id = addCustomProperty(property.getName(), property.getRawValue());
			if (StringUtil2.isNotEmpty(property.getLinkSourceInternal()))
				customPropertySet.getProperties().add(new Property(0x1000000 | id, null, property.getLinkSourceInternal()));
		}
	}
	
	// The editing time is stored as an offset from the 1601 epoch.
	private static int toTotalEditingMinutes(DateValue value)
	{
		if (DateValue.areEqual(value, DateValue.MIN_VALUE))
			return 0;
		
		ConnectionConfig interval;
		double minutes;
		if (((minutes = (interval = DateValue.subtract(value, epochDate)).getTotalMinutes()) > 0d) && (minutes < java.lang.Integer.MAX_VALUE))
			return (int)minutes;
		
		return 0;
	}
			
	private static DateValue toDateTime(int minutes)
	{
		if (minutes == 0)
			return DateValue.MIN_VALUE;
			
		ConnectionConfig interval = ConnectionConfig.fromMinutes(minutes);
		return DateValue.add(epochDate, interval);
	}
		
	private static DateValue epochDate = new DateValue(1601, 1, 1);
	private IWarningCallback warningCallback;
	private PropertySet summaryPropertySet;
	private static FontTable docSummaryIds = new FontTable();
	private static FontTable summaryIds = new FontTable();
	private PropertySet docSummaryPropertySet;
	private PropertySet customPropertySet;
	private static final KeywordTable propertyNames;
	private int nextPropertyId;
	private BuiltInDocumentProperties builtInProperties;
	private CustomDocumentProperties customProperties;
	private boolean linksUpToDate;
	
	private void warn(String message, Object... args)
	{
		com.drarorel.tika.asp.words.NodeUtils.warn(warningCallback, 10, message, args);
	}
	
	static
	{
		docSummaryIds.add(0x17, "Version");
		docSummaryIds.add(0x11, "CharactersWithSpaces");
		docSummaryIds.add(0x02, "Category");
		docSummaryIds.add(0x04, "Bytes");
		docSummaryIds.add(0x05, "Lines");
		docSummaryIds.add(0x06, "Paragraphs");
		docSummaryIds.add(0x0C, "HeadingPairs");
		docSummaryIds.add(0x0D, "TitlesOfParts");
		docSummaryIds.add(0x0E, "Manager");
		docSummaryIds.add(0x0F, "Company");
		docSummaryIds.add(0x10, "LinksUpToDate");
		docSummaryIds.add(0x1B, "ContentStatus");
		docSummaryIds.add(0x1A, "ContentType");
		docSummaryIds.add(0x1C, "Language");
		docSummaryIds.add(0x1D, "DocumentVersion");
		summaryIds.add(0x02, "Title");
		summaryIds.add(0x03, "Subject");
		summaryIds.add(0x04, "Author");
		summaryIds.add(0x05, "Keywords");
		summaryIds.add(0x06, "Comments");
		summaryIds.add(0x07, "Template");
		summaryIds.add(0x08, "LastSavedBy");
		summaryIds.add(0x0B, "LastPrinted");
		summaryIds.add(0x0C, "CreateTime");
		summaryIds.add(0x0D, "LastSavedTime");
		summaryIds.add(0x0E, "Pages");
		summaryIds.add(0x0F, "Words");
		summaryIds.add(0x10, "Characters");
		summaryIds.add(0x13, "Security");
		summaryIds.add(0x12, "NameOfApplication");
		propertyNames = new KeywordTable("Title", "Subject", "Author", "Keywords", "Comments", "Template", "LastSavedBy", 
				"LastPrinted", "CreateTime", "LastSavedTime", "Pages", "Words", "Characters", "Security", "NameOfApplication", 
				"RevisionNumber", "TotalEditingTime", "Category", "Bytes", "Lines", "Paragraphs", "HeadingPairs", "TitlesOfParts",
				"Manager", "Company", "LinksUpToDate", "CharactersWithSpaces", "Version", "ContentStatus", "ContentType", "Language", 
				"DocumentVersion", "HyperlinkBase", "Thumbnail");
	}
}

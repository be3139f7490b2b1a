package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.DateValue;
import com.drarorel.tika.asp.words.internal.IdMap;
import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.EndMarkerMap;
import com.drarorel.tika.asp.words.internal.NodeUtils;
import java.util.Date;
import java.util.Iterator;

/**
 * Contains the collection of built-in document properties.
 * 
 */
public class BuiltInDocumentProperties extends DocumentPropertyCollection
{

    BuiltInDocumentProperties()
    {
    }

    HyperlinkTable propertyStore;

    /**
     * Returns the value of built-in document property as an object.
     * 
     * @param name Name of the document property.
     * @return Null is returned if the property does not exist.
     */
    @Override
    public DocumentProperty get(String name)
    {
        // A null name is rejected before either map is consulted.
        NodeUtils.checkNotNull(name, "name");

        // See if the built-in document property name is an alternative name
        // of another built-in property.
        String mappedName = nameMap.get(name);
        // A name with no alias is looked up exactly as given.
        if (mappedName == null) mappedName = name;

        DocumentProperty prop;
        // A property missing from the collection is created on demand only if its name is in
        // typeMap, with the default value for the type listed there. Any other unknown name
        // returns null, and nothing is added.
        if ((prop = super.get(mappedName)) == null)
        {
            // Known built-in properties missing from the collection are created on demand
            // with a default value of their type.
            int propertyType;
            if (!IdMap.isMissing(propertyType = typeMap.get(mappedName)))
                prop = add2(mappedName, DocumentProperty.createDefaultValue(propertyType));
        }

        return prop;
    }

    /**
     * The name of the author of the document.
     */
    public String getAuthor()
    {
        // This and every accessor below use a name that has an entry in typeMap, so get never
        // returns null for them. If that entry is removed, the accessor throws
        // NullPointerException.
        return get("Author").toString();
    }

    /**
     * The name of the author of the document.
     */
    public void setAuthor(String value)
    {
        DocumentProperty prop = get("Author");
        prop.setRawValue(value);
    }

    /**
     * The number of bytes of a document.
     */
    public int getBytes()
    {
        return get("Bytes").toInt();
    }

    /**
     * The number of bytes of a document.
     */
    public void setBytes(int value)
    {
        get("Bytes").setIntValue(value);
    }

    /**
     * The number of characters in a document.
     */
    public int getCharacters()
    {
        return get("Characters").toInt();
    }

    /**
     * The number of characters in a document.
     */
    public void setCharacters(int value)
    {
        get("Characters").setIntValue(value);
    }

    /**
     * The number of characters with spaces in a document.
     */
    public int getCharactersWithSpaces()
    {
        return get("CharactersWithSpaces").toInt();
    }

    /**
     * The number of characters with spaces in a document.
     */
    public void setCharactersWithSpaces(int value)
    {
        get("CharactersWithSpaces").setIntValue(value);
    }

    /**
     * The comments a user wrote about a document.
     */
    public String getComments()
    {
        return get("Comments").toString();
    }

    /**
     * The comments a user wrote about a document.
     */
    public void setComments(String value)
    {
        get("Comments").setRawValue(value);
    }

    /**
     * Provides classification category to the document.
     */
    public String getCategory()
    {
        return get("Category").toString();
    }

    /**
     * Provides classification category to the document.
     */
    public void setCategory(String value)
    {
        get("Category").setRawValue(value);
    }

    /**
     * The name of the corporation that owns the document.
     */
    public String getCompany()
    {
        return get("Company").toString();
    }

    /**
     * The name of the corporation that owns the document.
     */
    public void setCompany(String value)
    {
        get("Company").setRawValue(value);
    }

    /**
     * The date and time the document was created.
     */
    final DateValue getCreateTimeValue()
    {
        // The cast requires the stored raw value of a type 1 property to be a DateValue. Any other
        // stored object throws ClassCastException here.
        return (DateValue)get("CreateTime").getRawValue();
    }

    /**
     * The date and time the document was created.
     */
    public Date getCreatedTime()
    {
        return DateValue.toDate(this.getCreateTimeValue());
    }

    /**
     * The date and time the document was created.
     */
    final void setCreateTimeValue(DateValue value)
    {
        get("CreateTime").setRawValue(value);
    }

    /**
     * The date and time the document was created.
     */
    public void setCreatedTime(Date value)
    {
        this.setCreateTimeValue(DateValue.fromDate(value));
    }

    /**
     * Base that is used to resolve all relative hyperlinks in a document.
     */
    public String getHyperlinkBase()
    {
        return get("HyperlinkBase").toString();
    }

    /**
     * Base  that is used to resolve all relative hyperlinks in a document.
     */
    public void setHyperlinkBase(String value)
    {
        get("HyperlinkBase").setRawValue(value);
    }

    /**
     * Document Property Name: Keywords
     */
    public String getKeywords()
    {
        return get("Keywords").toString();
    }

    /**
     * Document Property Name: Keywords
     */
    public void setKeywords(String value)
    {
        get("Keywords").setRawValue(value);
    }

    final DateValue getLastPrintedValue()
    {
        return (DateValue)get("LastPrinted").getRawValue();
    }

    /**
     * The date and time the document was last printed.
     */
    public Date getLastPrinted()
    {
        return DateValue.toDate(this.getLastPrintedValue());
    }

    final void setLastPrintedValue(DateValue value)
    {
        get("LastPrinted").setRawValue(value);
    }

    /**
     * The date and time the document was last printed.
     */
    public void setLastPrinted(Date value)
    {
        this.setLastPrintedValue(DateValue.fromDate(value));
    }

    /**
     * Name of the user that most recently edited the document.
     */
    public String getLastSavedBy()
    {
        return get("LastSavedBy").toString();
    }

    /**
     * Name of the user that most recently edited the document.
     */
    public void setLastSavedBy(String value)
    {
        get("LastSavedBy").setRawValue(value);
    }

    final DateValue getLastSavedTimeValue()
    {
        return (DateValue)get("LastSavedTime").getRawValue();
    }

    /**
     * The date and time the document was last saved.
     */
    public Date getLastSavedTime()
    {
        return DateValue.toDate(this.getLastSavedTimeValue());
    }

    final void setLastSavedTimeValue(DateValue value)
    {
        get("LastSavedTime").setRawValue(value);
    }

    /**
     * The date and time the document was last saved.
     */
    public void setLastSavedTime(Date value)
    {
        this.setLastSavedTimeValue(DateValue.fromDate(value));
    }

    /**
     * The number of lines in the document.
     */
    public int getLines()
    {
        return get("Lines").toInt();
    }

    /**
     * The number of lines in the document.
     */
    public void setLines(int value)
    {
        get("Lines").setIntValue(value);
    }

    /**
     * Indicates whether the links in the document are up to date.
     */
    public boolean getLinksUpToDate()
    {
        return get("LinksUpToDate").toBool();
    }

    /**
     * Indicates whether the links in the document are up to date.
     */
    public void setLinksUpToDate(boolean value)
    {
        get("LinksUpToDate").setBooleanValue(value);
    }

    /**
     * The name of the document's manager.
     */
    public String getManager()
    {
        return get("Manager").toString();
    }

    /**
     * The name of the document's manager.
     */
    public void setManager(String value)
    {
        get("Manager").setRawValue(value);
    }

    /**
     * The name of the application used to create the document.
     */
    public String getNameOfApplication()
    {
        return get("NameOfApplication").toString();
    }

    /**
     * The name of the application used to create the document.
     */
    public void setNameOfApplication(String value)
    {
        get("NameOfApplication").setRawValue(value);
    }

    /**
     * The number of pages in the document.
     */
    public int getPages()
    {
        return get("Pages").toInt();
    }

    /**
     * The number of pages in the document.
     */
    public void setPages(int value)
    {
        get("Pages").setIntValue(value);
    }

    /**
     * The number of paragraphs in the document.
     */
    public int getParagraphs()
    {
        return get("Paragraphs").toInt();
    }

    /**
     * The number of paragraphs in the document.
     */
    public void setParagraphs(int value)
    {
        get("Paragraphs").setIntValue(value);
    }

    /**
     * The revision id.
     */
    public int getRevisionNumber()
    {
        return get("RevisionNumber").toInt();
    }

    /**
     * The revision id.
     */
    public void setRevisionNumber(int value)
    {
        get("RevisionNumber").setIntValue(value);
    }

    /**
     * The document's security level.
     */
    public int getSecurity()
    {
        return get("Security").toInt();
    }

    /**
     * The document's security level.
     */
    public void setSecurity(int value)
    {
        get("Security").setIntValue(value);
    }

    /**
     * Subject of the document.
     */
    public String getSubject()
    {
        return get("Subject").toString();
    }

    /**
     * Subject of the document.
     */
    public void setSubject(String value)
    {
        get("Subject").setRawValue(value);
    }

    /**
     * The document's template.
     */
    public String getTemplate()
    {
        return get("Template").toString();
    }

    /**
     * The document's template.
     */
    public void setTemplate(String value)
    {
        get("Template").setRawValue(value);
    }

    /**
     * Returns the thumbnail image of the document as a byte array. 
     */
    public byte[] getThumbnail()
    {
        return get("Thumbnail").toByteArray();
    }

    /**
     * Returns the thumbnail image of the document as a byte array. 
     */
    public void setThumbnail(byte[] value)
    {
        get("Thumbnail").setRawValue(value);
    }

    /**
     * Document Property Name: Title
     */
    public String getTitle()
    {
        return get("Title").toString();
    }

    /**
     * Document Property Name: Title
     */
    public void setTitle(String value)
    {
        get("Title").setRawValue(value);
    }

    /**
     * Total amount of time whilst the document is in editing state.
     */
    public int getTotalEditingTime()
    {
        return get("TotalEditingTime").toInt();
    }

    /**
     * Total amount of time whilst the document is in editing state.
     */
    public void setTotalEditingTime(int value)
    {
        this.get("TotalEditingTime").setIntValue(value);
    }

    /**
     * The type of document's content.
     */
    public String getContentType()
    {
        return this.get("ContentType").toString();
    }

    /**
     * The type of document's content.
     */
    public void setContentType(String value)
    {
        this.get("ContentType").setRawValue(value);
    }

    /**
     * The status of document's content.
     */
    public String getContentStatus()
    {
        return this.get("ContentStatus").toString();
    }

    /**
     * The status of document's content.
     */
    public void setContentStatus(String value)
    {
        this.get("ContentStatus").setRawValue(value);
    }

    final void setTotalEditingTimeSafe(int secs)
    {
        // Values of zero or below, and Integer.MAX_VALUE, are stored as 0. For example, -5 becomes
        // 0, 3600 stays 3600, and 2147483647 becomes 0.
        this.setTotalEditingTime(secs <= 0 || secs == Integer.MAX_VALUE ? 0 : secs);
    }

    /**
     * The document's version.
     */
    public int getVersion()
    {
        return get("Version").toInt();
    }

    /**
     * The document's version.
     */
    public void setVersion(int value)
    {
        get("Version").setIntValue(value);
    }

    /**
     * The number of words in the document.
     */
    public int getWords()
    {
        return get("Words").toInt();
    }

    /**
     * The number of words in the document.
     */
    public void setWords(int value)
    {
        get("Words").setIntValue(value);
    }

    /**
     * Retrieves a linear list of headings and other titles in a document.
     */
    public Object[] getHeadingPairs()
    {
        return (Object[])get("HeadingPairs").getRawValue();
    }

    /**
     * Retrieves a linear list of headings and other titles in a document.
     */
    public void setHeadingPairs(Object[] value)
    {
        get("HeadingPairs").setRawValue(value);
    }

    /**
     * Retrieves a linear list of the titles of the document parts. 
     */
    public String[] getTitlesOfParts()
    {
        // The cast requires the raw value to be a String[]. An Object[] stored through another
        // path fails here.
        return (String[])get("TitlesOfParts").getRawValue();
    }

    /**
     * Retrieves a linear list of the titles of the document parts. 
     */
    public void setTitlesOfParts(String[] value)
    {
        get("TitlesOfParts").setRawValue(value);
    }

    /**
     * Specifies whether the document was produced by Aspose.Words or by Microsoft Word
     * with a major version not above 12.
     */
    final boolean isAsposeOrWordDocument()
    {
        // The high 16 bits of Version hold the major version. For example, 0x000C0000 (786432)
        // gives 12 and passes, while 0x000E0000 gives 14 and fails. Both application names must
        // match exactly, including case.
        return ("Microsoft Office Word".equals(getNameOfApplication()) || "Aspose.Words".equals(getNameOfApplication())) &&
            (getVersion() >> 16) <= 12;
    }

    /**
     * Brings the properties derived from the others up to date before a save: the titles of the
     * document's parts hold its title, and the heading pairs count it under "Title".
     */
    final void updateAll()
    {
        String title = getTitle();
        if (MessageFormatter.isNullOrEmpty(title))
        {
            setTitlesOfParts(new String[0]);
            setHeadingPairs(new Object[0]);
        }
        else
        {
            setTitlesOfParts(new String[] { title });
            setHeadingPairs(new Object[] { "Title", Integer.valueOf(1) });
        }
    }

    /**
     * Unescapes string property values and clears blank strings in string and variant vectors.
     */
    final void unescapeStringProperties()
    {
        Iterator iterator = iterator();
        while (iterator.hasNext())
        {
            DocumentProperty property = (DocumentProperty)iterator.next();
            // These cases use the same type codes as typeMap: 4 is a single string, 5 is a
            // String[] and 6 is an Object[]. Properties of any other type are left untouched.
            switch (property.getType())
            {
                case 4:
                    {
                        String propertyValue = property.toString();
                        String unescapedValue = MessageFormatter.unescape(propertyValue);
                        property.setRawValue(unescapedValue);
                        break;
                    }
                case 5:
                    {
                        // Elements are replaced inside the array that getRawValue returns, and
                        // nothing is stored back with setRawValue, unlike case 4. Every element
                        // must be non-null, because trimBlankString calls length on it.
                        String[] strVector = (String[])property.getRawValue();
                        for (int i = 0; i < strVector.length; i++)
                        {
                            strVector[i] = trimBlankString(strVector[i]);
                        }
                        break;
                    }
                case 6:
                    {
                        Object[] objVector = (Object[])property.getRawValue();
                        for (int i = 0; i < objVector.length; i++)
                        {
                            // The instanceof test skips non-string elements, including nulls, so
                            // these need no separate check.
                            if (objVector[i] instanceof String)
                            {
                                objVector[i] = trimBlankString((String)objVector[i]);
                            }
                        }
                        break;
                    }
            }
        }
    }

    /**
     * Only the space character counts as blank, and a non-blank value is returned unchanged, not
     * trimmed. For example, "   " becomes "", "" stays "", and " a " stays " a ".
     */
    private static String trimBlankString(String propertyValue)
    {
        for (int i = 0; i < propertyValue.length(); i++)
        {
            if (propertyValue.charAt(i) != ' ')
            {
                return propertyValue;
            }
        }
        return "";
    }

    /**
     * Returns this subclass, so a collection created through this method keeps the alias and
     * on-demand behaviour of get.
     */
    @Override
    final DocumentPropertyCollection newEmptyCollection()
    {
        return new BuiltInDocumentProperties();
    }

    /**
     * Aliases map to the canonical names used in this collection. Each target must also be a key
     * in typeMap, or get cannot create the property on demand.
     */
    private static EndMarkerMap<String> nameMap = new EndMarkerMap<String>(false);

    static
    {
        // Maps alternative built-in property names to the names used in this collection.

        nameMap.put("Last Author", "LastSavedBy");
        nameMap.put("Revision Number", "RevisionNumber");
        nameMap.put("Total Editing Time", "TotalEditingTime");
        nameMap.put("Last Print Date", "LastPrinted");
        nameMap.put("Creation Date", "CreateTime");
        nameMap.put("Last Save Time", "LastSavedTime");
        nameMap.put("Number of Pages", "Pages");
        nameMap.put("Number of Words", "Words");
        nameMap.put("Number of Characters", "Characters");
        nameMap.put("Application Name", "NameOfApplication");
        nameMap.put("Number of Bytes", "Bytes");
        nameMap.put("Number of Lines", "Lines");
        nameMap.put("Number of Paragraphs", "Paragraphs");
    }

    /**
     * The type codes follow how the accessors read each property: 0 is read with toBool, 1 as
     * DateValue, 3 with toInt, 4 with toString, 5 as String[], 6 as Object[] and 7 with
     * toByteArray. A name listed here with no accessor, such as Language, can still be reached
     * through get.
     */
    private static IdMap typeMap = new IdMap(false);

    static
    {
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
        typeMap.add("DocumentVersion", 4);
        typeMap.add("Language", 4);

        typeMap.add("Thumbnail", 7);
    }
}

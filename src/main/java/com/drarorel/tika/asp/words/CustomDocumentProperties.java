package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.DateValue;
import java.util.Date;

/**
 * Represents a strongly typed collection of all custom document properties for a document.
 */
public class CustomDocumentProperties extends DocumentPropertyCollection
{
    /**
     * The document is needed to resolve bookmarks for linked properties.
     */
    CustomDocumentProperties(Document document)
    {
        this.document = document;
    }


    /**
     * Leaves the document null. addLinkToContent then throws NullPointerException until
     * setDocument is called.
     */
    CustomDocumentProperties()
    {
    }


    /**
     * Adds a new string property to the collection.
     * 
     * @param name The name of the property.
     * @param value The value of the property.
     */
    public DocumentProperty add(String name, String value)
    {
        return super.add2(name, value);
    }


    /**
     * Adds a new integer property to the collection.
     * 
     * @param name The name of the property.
     * @param value The value of the property.
     */
    public DocumentProperty add(String name, int value)
    {
        return super.add2(name, value);
    }


    /**
     * Adds a new date property to the collection.
     * 
     * @param name The name of the property.
     * @param value The value of the property.
     */
    public DocumentProperty add(String name, Date value)
    {
        // The Date is converted to DateValue before storing.
        return super.add2(name, DateValue.fromDate(value));
    }


    /**
     * Adds a new boolean property to the collection.
     * 
     * @param name The name of the property.
     * @param value The value of the property.
     */
    public DocumentProperty add(String name, boolean value)
    {
        return super.add2(name, value);
    }


    /**
     * Adds a new double property to the collection.
     * 
     * @param name The name of the property.
     * @param value The value of the property.
     */
    public DocumentProperty add(String name, double value)
    {
        return super.add2(name, value);
    }


    /**
     * Adds a new property whose value is linked to a document bookmark.
     * 
     * <p>If the source bookmark does not exist, returns null.</p>
     * 
     * @param name The name of the property.
     * @param linkSource The bookmark name used as the link source.
     */
    public DocumentProperty addLinkToContent(String name, String linkSource) throws Exception
    {
        // The bookmark text is read first. A missing bookmark means nothing is added and null is
        // returned.
        String value = getBookmarkText(document, linkSource);
        if (value == null)
        {
            return null;
        }

        DocumentProperty property = super.add2(name, value);
        // The property keeps both the text copied at this moment and the bookmark name it came
        // from.
        property.setLinkSourceInternal(linkSource);
        return property;
    }


    private static String getBookmarkText(Document document, String name) throws Exception
    {
        Bookmark bookmark = document.getRange().getBookmarks().get(name);
        if (bookmark != null)
        {
            return bookmark.readText(true);
        }

        return null;
    }


    @Override
    final DocumentPropertyCollection newEmptyCollection()
    {
        // The empty copy keeps the same document, so linked properties can still be resolved from
        // it.
        return new CustomDocumentProperties(this.document);
    }


    /**
     * Rebinds the collection to another document. Bookmark lookups then use that document's range.
     */
    final void setDocument(Document document)
    {
        this.document = document;
    }
    

    private Document document;
}

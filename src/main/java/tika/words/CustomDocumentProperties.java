/*
 * Adds typed custom properties to a document's property collection, plus properties whose value
 * comes from a bookmark's text. The document reference is needed only for those linked properties
 * and for empty copies made by createEmptyCollection.
 */
package tika.words;

import tika.words.internal.DateTimeValue;

import java.util.Date;

public class CustomDocumentProperties extends DocumentPropertyCollection
{
	CustomDocumentProperties(Document doc)
	{
		mDocument = doc;
	}

	/**
	 * Leaves mDocument null, so addLinkToContent needs setDocument to be called first.
	 */
	CustomDocumentProperties()
	{
	}

	public DocumentProperty add(String name, String value)
	{
		return super.addProperty(name, value);
	}

	public DocumentProperty add(String name, int value)
	{
		return super.addProperty(name, value);
	}

	public DocumentProperty add(String name, Date value)
	{
		// Dates are turned into DateTimeValue before storing; the other overloads store their
		// value as given.
		DateTimeValue dateTime = DateTimeValue.fromDate(value);
		return super.addProperty(name, dateTime);
	}

	public DocumentProperty add(String name, boolean value)
	{
		return super.addProperty(name, value);
	}

	public DocumentProperty add(String name, double value)
	{
		return super.addProperty(name, value);
	}

	public DocumentProperty addLinkToContent(String name, String linkSource) throws Exception
	{
		String bookmarkValue = getBookmarkValue(mDocument, linkSource);
		// Without a matching bookmark nothing is added, and null is returned.
		if (bookmarkValue == null)
		{
			return null;
		}

		// The value is the bookmark text at this moment, and the link source is kept on the
		// property.
		DocumentProperty property = super.addProperty(name, bookmarkValue);
		property.setLinkSource(linkSource);

		return property;
	}

	@Override
	final DocumentPropertyCollection createEmptyCollection()
	{
		// Passes on the same document, so an empty copy can still resolve links.
		return new CustomDocumentProperties(mDocument);
	}

	final void setDocument(Document doc)
	{
		mDocument = doc;
	}

	private static String getBookmarkValue(Document doc, String linkSource) throws Exception
	{
		Bookmark bookmark = doc.getRange().getBookmarks().get(linkSource);
		return (bookmark != null) ? bookmark.readText(true) : null;
	}

	private Document mDocument;

}

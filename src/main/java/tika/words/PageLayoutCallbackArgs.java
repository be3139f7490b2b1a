/*
 * Carries a layout event code together with the document and current page it concerns; the event
 * is fixed at construction and setContext fills in the rest afterwards.
 */
package tika.words;

public class PageLayoutCallbackArgs
{
	private int event;

	private Document document;

	private PageLayoutModel layoutDocument;

	private Cursor layoutPage;

	public int getEvent()
	{
		return event;
	}

	public Document getDocument()
	{
		return document;
	}

	public int getPageIndex()
	{
		if (null != layoutPage)
		{
			return layoutPage.findSection().getIndex();
		}
		// Returned when setContext has not supplied a page cursor.
		return -1;
	}

	PageLayoutCallbackArgs(int event)
	{
		this.event = event;
	}

	final void setContext(Document document, PageLayoutModel layoutDocument,
			Cursor layoutPage)
	{
		this.document = document;
		this.layoutDocument = layoutDocument;
		this.layoutPage = layoutPage;
	}
}

package tika.words;

import tika.words.internal.StringUtil;

/// 
/// Handles hyperlink-specific output such as link attributes.
/// 
final class HyperlinkWriter2 extends ImageLinkHandler
{
	/// 
	/// Initializes the hyperlink writer.
	/// 
	/// <param name="doc">Document containing links.</param>
	/// <param name="saveFormat">Whether internal links are checked against bookmarks.</param>
	/// <param name="writer">HTML writer for emitting links.</param>
	/// <param name="linkTracker">Link tracker for active hyperlinks.</param>
	HyperlinkWriter2(DocumentBase doc, boolean saveFormat, ExportSession writer, BookmarkExporter linkTracker)
	{
		m_doc = doc;
		m_enabled = saveFormat;
		m_writer = writer;
		m_linkTracker = linkTracker;
	}

	/// 
	/// Emits opening link markup with properties and styles.
	/// 
	/// <param name="href">Target URI.</param>
	/// <param name="target">Link target window.</param>
	/// <param name="title">Tooltip text.</param>
	/// <param name="suppressDecoration">Whether to mark the link as ignored.</param>
	@Override
	protected final void emitLink(String href, String target, String title, boolean suppressDecoration)
	{
		StringUtil.hasText(href);

		// Deferred tracking begins before the a element opens and ends in closeLink after it
		// closes, so the two calls must stay paired.
		m_linkTracker.beginDeferred();

		m_writer.getCurrentNode().openElement("a", 0);
		m_writer.getCurrentNode().addProperty("href", href);
		if (StringUtil.hasText(target))
		{
			m_writer.getCurrentNode().addProperty("target", target);
		}

		if (StringUtil.hasText(title))
		{
			m_writer.getCurrentNode().addProperty("title", title);
		}

		PropertySet3 set = new PropertySet3();
		// Link decoration is always set to none; the -aw-ignore marker is added only on request.
		set.setTextDecorationName("none");
		if (suppressDecoration)
		{
			set.addLiteral("-aw-ignore", "true");
		}

		m_writer.getStyleWriter().add(set);
	}

	/// 
	/// Closes an open link element.
	/// 
	@Override
	protected final void closeLink()
	{
		m_writer.getCurrentNode().closeNamedElement("a");
		m_linkTracker.endDeferred();
	}

	/// 
	/// Validates that hyperlink targets exist when required.
	/// 
	/// <param name="absoluteUri">Resolved URI for the link.</param>
	/// <param name="isBookmark">Whether the link targets a bookmark.</param>
	/// <returns>True if link is valid.</returns>
	@Override
	protected final boolean validateLink(String absoluteUri, boolean isBookmark) throws Exception
	{
		// Remove hyperlinks to missing bookmarks for internal references.
		if (!isBookmark && this.m_enabled && absoluteUri.startsWith("#"))
		{
			// Only the leading '#' is removed, e.g. '#top' looks up the bookmark 'top'.
			String bookmarkName = absoluteUri.substring(1);
			BookmarkStart bookmarkStart;
			// False only for '#' links whose bookmark is missing while checking is enabled; every
			// other URI passes.
			if ((bookmarkStart = ItemRef.findStartBookmark(m_doc, bookmarkName)) == null)
			{
				return false;
			}
		}

		return true;
	}

	/// 
	/// Resolves link targets to output URIs.
	/// 
	/// <param name="linkString">Original link string.</param>
	/// <returns>Processed link string.</returns>
	@Override
	protected final String resolveUrl(String linkString)
	{
		return m_writer.resolveLink(linkString);
	}

	/// 
	/// Whether internal links are checked against bookmarks.
	/// 
	private boolean m_enabled;

	private DocumentBase m_doc;
	private ExportSession m_writer;
	private BookmarkExporter m_linkTracker;
}

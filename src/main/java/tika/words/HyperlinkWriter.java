package tika.words;

import tika.words.internal.FileNameUtils;
import tika.words.internal.MessageFormatter;

/**
 * Writes hyperlinks into XAML.
 */
final class HyperlinkWriter extends ImageLinkHandler
{
	/**
	 * Initializes a new instance of the <see cref="HyperlinkWriter"/> class.
	 *
	 * @param xmlWriter The XML writer used.
	 * @param warnings The warning reporter used to output warnings.
	 */
	HyperlinkWriter(XmlWriter3 xmlWriter, DocumentWarner warnings)
	{
		this.xmlWriter = xmlWriter;
		this.warnings = warnings;
	}
	
	@Override
	protected final void emitLink(String targetUrl, String toolTip, String target, boolean appendAnchor)
	{
		this.xmlWriter.startElement("Hyperlink");
		// The Hyperlink element stays open until closeLink ends it.
		this.xmlWriter.writeAttribute("NavigateUri", targetUrl);
	}
	
	@Override
	protected final void closeLink()
	{
		this.xmlWriter.endElement();
	}

	@Override
	protected final boolean validateLink(String targetUrl, boolean added)
	{
		// Links to bookmarks are rejected with a warning, and so are targets that toUri cannot
		// turn into a URI.
		if (targetUrl.startsWith("#"))
		{
			this.warnings.warnAt(1, "Bookmarks are not supported in XAML, so hyperlinks to bookmarks will not be exported.");
			return false;
		}
		else
			if (FileNameUtils.toUri(targetUrl) == null)
			{
				this.warnings.warnAt(1, MessageFormatter.format("Uri {0} is not valid and hyperlink will not be exported.", targetUrl));
				return false;
			}

		return true;
	}
	
	@Override
	protected final String resolveUrl(String targetUrl)
	{
		// The URL is emitted unchanged.
		return targetUrl;
	}
	
	// Private members.
	/// <summary>
	/// The XML writer used to write XAML
	/// </summary>
	private XmlWriter3 xmlWriter;
	/// <summary>
	/// The warning reporter used to output warnings.
	/// </summary>
	private DocumentWarner warnings;
}

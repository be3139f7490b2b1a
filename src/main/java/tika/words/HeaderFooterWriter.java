/*
 * Writes header and footer nodes during export. On entry it opens a style:header or style:footer
 * element, adding a "-left" suffix for even kinds, and on exit it closes that element. Output
 * happens only for unlinked nodes in export mode 4, and their content goes through
 * TrackedChangesWriter.
 */
package tika.words;

import tika.words.internal.StringUtil;

/**
 * Writes ODT header, footer, comment nodes into XML.
 */
final class HeaderFooterWriter
{
	HeaderFooterWriter(ExportContext context)
	{
		this.context = context;
	}
	
	final int visitHeaderFooterStart(HeaderFooter headerFooter) throws Exception
	{
		// In body mode the method returns 1 instead of 0 and writes nothing.
		if (context.isBodyMode())
			return 1;

		if (!headerFooter.isLinkedToPrevious() && context.getExportMode() == 4)
		{
			context.getXmlWriter().writeStartElement(headerFooterStyleName(headerFooter));
			// The node index is raised once for each header or footer element opened.
			context.setNodeIndex(context.getNodeIndex()+1);

			TrackedChangesWriter writer = new TrackedChangesWriter(context);
			writer.writeContent(headerFooter);
		}

		return 0;
	}

	final int visitHeaderFooterEnd(HeaderFooter headerFooter)
	{
		if (!headerFooter.isLinkedToPrevious() && context.getExportMode() == 4)
			context.getXmlWriter().writeEndElement(headerFooterStyleName(headerFooter));

		return 0;
	}

	private static String headerFooterStyleName(HeaderFooter headerFooter)
	{
		String styleName = headerFooter.isHeader() ? "style:header" : "style:footer";
		switch (headerFooter.getHeaderFooterType())
		{
			// Kinds 0 and 2 are the even kinds; every other kind keeps the plain element name.
			case 0: // even header
			case 2: // even footer
				styleName = StringUtil.format("{0}-left", styleName);
				break;
		}
		return styleName;
	}

	private ExportContext context;
}

/*
 * Converts an ODT master page's header or footer element into a HeaderFooter node and adds it to
 * the master page's section. The page layout is looked up to copy the header or footer zone
 * properties into the section. The element's attributes are read next, then each child is
 * dispatched to the paragraph, list, table, section or tracked-change readers. The element name
 * drives the choices: a "header" prefix selects the header style and header kinds, and a "-left"
 * suffix marks even pages and turns on different odd and even pages in the document settings.
 */
package tika.words;

import tika.words.internal.CollectionUtil;
import tika.words.internal.KeywordTable;
import tika.words.internal.TextUtil;

/**
 * Processes ODT header, footer, comment nodes.
 */
final class HeaderFooterReader2
{
	/**
	 * Processes ODT header, footer, comment nodes.
	 */
	static void readHeaderFooter(OdtReader reader, MasterPage masterPage, String elementName) throws Exception
	{
		// Get layout information.
		PageLayoutState pageLayout = CollectionUtil.safeCast(reader.getStyleSheet().findStyle(masterPage.getPageLayoutName(), null, reader.isInHeading(), true), PageLayoutState.class);
		// When the layout name does not resolve to a PageLayoutState, no HeaderFooter is created.
		if (pageLayout == null)
			return;
		
		// In case the next page style name is not set, we just ignore left pages.
		if (TextUtil.isNullOrEmpty(masterPage.getNextStyleName()) && elementName.endsWith("-left"))
			return;

		// The kind comes from headerFooterKind. For example, "footer-left" gives 2, and "header"
		// on a master page with no next style name gives 4.
		HeaderFooter headerFooter = new HeaderFooter(reader.getDocument(), headerFooterKind(masterPage, elementName));

		SectionProperties zoneProps = null;
		HeaderFooterStyle headerFooterStyle;

		// Any element name not starting with "header" is treated as a footer.
		headerFooterStyle = elementName.startsWith("header") ? pageLayout.getHeaderStyle() : pageLayout.getFooterStyle();

		if (headerFooterStyle != null)
			zoneProps = headerFooterStyle.getZoneStyle();

		if (elementName.endsWith("-left"))
			reader.getDocument().getSettings().differentOddEvenPages = true;

		// Zone properties from the layout's header or footer style are copied into the section's
		// own properties.
		if (zoneProps != null)
			zoneProps.copyTo(masterPage.getSection().getSectionProperties());

		// The display attribute is checked before the children loop reads content.
		readHeaderFooterDisplay(reader, elementName);

		readHeaderFooterChildren(reader, masterPage, elementName, headerFooter);

		// Each imported node is marked as not linked, which HeaderFooterWriter requires before it
		// writes a header or footer element.
		headerFooter.isLinkedToPrevious(false);
		masterPage.getSection().getHeadersFooters().add(headerFooter);
	}

	private static void readHeaderFooterChildren(OdtReader reader,
			MasterPage masterPage, String parentElementName, HeaderFooter headerFooter) throws Exception
	{
		// Active styles are cleared before reading this header or footer's content.
		reader.getActiveStyles().clear();

		ElementReader elementHelper = reader.getXmlReader();

		while (elementHelper.moveToNextChild(parentElementName))
		{
			String elementName = elementHelper.getLocalName();
			// TOC elements are tried first. If parseTocField returns false, the whole element is
			// skipped.
			if (FieldUtils.isTocElement(elementName))
			{
				if(!TocFieldParser.parseTocField(reader, headerFooter, masterPage, parentElementName))
					reader.getXmlReader().skip();
			}
			else
			{
				switch (headerFooterNames.indexOf(elementName))
				{
					case 0: //p
					case 1: //h
						// Paragraphs and headings both go through convertParagraph, which receives
						// the element name to tell them apart.
						OdfParagraphConverter.convertParagraph(reader, elementName, headerFooter);
						break;
					case 2: //list
						// Passing a null list style makes ListReader look up the style from the
						// list's own style-name attribute.
						ListReader.readList(reader, headerFooter, null);
						break;
					case 3: //table
						TableConverter.convertTable(reader, headerFooter);
						break;
					case 4: //section
						SectionProcessor.processChildren(reader, "section", headerFooter);
						break;
					case 5: //tracked-changes
						TrackedChanges.readTrackedChanges(reader);
						break;
					case 6: //change
						//A <text:change> needs a paragraph to attach to.
						Paragraph para = new Paragraph(reader.getDocument());
						headerFooter.appendChild(para);
	
						NodeUtils.readChange(reader, para);
						break;
					case 7: //change-start
						NodeUtils.readChangeStart(reader);
						break;
					case 8: //change-end
						NodeUtils.readChangeEnd(reader);
						break;
					case 9: //region-center
					case 10://region-left
					case 11://region-right
					case 12://alphabetical-index-auto-mark-file
					case 13://dde-connection-decls
					case 14://index-title
					case 15://sequence-decls
					case 16://user-field-decls
					case 17://variable-decls
						// Known but unsupported children only raise a warning, reported under the
						// parent element's name.
						reader.warnUnsupportedNode(1, true, parentElementName);
						break;
					default:
						// Unknown children are skipped without a warning.
						elementHelper.skip();
						break;
				}
			}
		}
	}

	private static void readHeaderFooterDisplay(OdtReader reader,
			String parentElementName)
	{
		ElementReader oc = reader.getXmlReader();
        while (oc.moveToNextAttribute())
		{
			// Only the display attribute is examined, and only to warn. Other attributes are
			// passed over silently.
			if ("display".equals(oc.getLocalName()))
			{
				reader.warnUnsupportedNode(256, false, parentElementName);
			}
		}
    }

	/**
	 * Maps the element name to a kind number. A "-left" name gives 0 for a header or 2 for a
	 * footer. Otherwise the result is 1 or 3 when the master page has a next style name, else 4 or
	 * 5. HeaderFooterWriter treats 0 and 2 as even.
	 */
	private static int headerFooterKind(MasterPage masterPage, String headerFooterElementName)
	{
		boolean isHeader = headerFooterElementName.startsWith("header");
		if (headerFooterElementName.endsWith("-left"))
		{
			// Even headers/footers.
			return isHeader ? 0 : 2;
        }
        else
		{
			// Primary when a next style name is set, first page otherwise.
            if (!TextUtil.isNullOrEmpty(masterPage.getNextStyleName()))
				return isHeader ? 1 : 3;
            else
                return isHeader ? 4 : 5;
        }
    }

	/**
	 * Case numbers in readHeaderFooterChildren are positions in this table, so the entries must
	 * keep this order.
	 */
	private static final KeywordTable headerFooterNames = new KeywordTable(
				"p", "h", "list", "table", "section", "tracked-changes",
				"change", "change-start", "change-end",
				"region-center", "region-left", "region-right",
				"alphabetical-index-auto-mark-file", "dde-connection-decls",
				"index-title", "sequence-decls", "user-field-decls", "variable-decls");
}

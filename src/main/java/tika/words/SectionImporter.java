/*
 * Imports a text:section element. Inside a table cell, whether found by node list name or by a
 * Cell ancestor, the element's children are read straight into the parent. Otherwise a Section is
 * built from the master page's section. The element's attributes and its section-family style are
 * applied to it, and it is pushed on the reader's section stack while its children are read into
 * its body, then popped.
 */
package tika.words;

final class SectionImporter
{
	static void importSection(OdtReader odtReader, MasterPage masterPage, CompositeNode parent, String nodeList) throws Exception
	{
		if (isTableCell(parent, nodeList))
		{
			SectionProcessor.processChildren(odtReader, "section", parent);
		}
		else
		{
			Section section = SectionImporter.extractSection(masterPage);
			SectionProperties props = section.getSectionProps();
			props.setSectionStart(0);

			SectionImporter.readSectionAttributes(odtReader, props);

			// The style is looked up by the reader's current style name after the attributes are
			// read. When no style is found, the no-column-balance option is set to false.
			SectionInfo info = (SectionInfo)odtReader.getStyleSheet().findStyle(odtReader.getStyleName(), "section", odtReader.isInHeading());
			odtReader.getDocument().getCompatibilityOptions().setNoColumnBalance(info != null && info.isNoColumnBalance());

			if (info != null && info.getSectionProps() != null)
			{
				info.getSectionProps().setSectionProps(props);
			}

			// The section stays on the reader's stack only while its children are read into its
			// body.
			odtReader.getSections().push(section);
			odtReader.setInTextBox(true);
			SectionProcessor.processChildren(odtReader, "section", section.getBody());
			odtReader.setInHyperlink(true);

			odtReader.getSections().pop();
		}
	}

	/**
	 * Clones the master page's section. When that section's body has children, the body is
	 * detached and appended to the clone; otherwise the clone gets a new empty Body of the same
	 * document.
	 */
	static Section extractSection(MasterPage masterPage) throws Exception
	{
		Section section;
		if (masterPage != null)
		{
			masterPage.getSection();
		}

		Body body;
		if ((body = masterPage.getSection().getBody()) != null && body.getFirstChild() != null)
		{
			body.remove();

			section = masterPage.getSection().deepClone();
			section.appendChild(body);

			return section;
		}

		section = masterPage.getSection().deepClone();
		section.appendChild(new Body(masterPage.getSection().getDocument()));

		return section;
	}

	private static boolean isTableCell(CompositeNode parent, String tableName)
	{
		return "table-cell".equals(tableName) || tika.words.internal.CollectionUtil.findOfType(parent, Cell.class) != null;
	}

	private static void readSectionAttributes(OdtReader odtReader, SectionProperties props)
	{
		ElementReader reader = odtReader.getXmlReader();

		// Attributes consumed by parseStyleNameAttr are passed over. The rest are matched by index
		// in protectionNames: indices 1 to 6 only warn as unsupported, and names not in the table
		// warn as unexpected.
		while (reader.nextAttribute())
		{
			if (!odtReader.parseStyleNameAttr(reader))
			{
				switch (protectionNames.indexOf(reader.getLocalName()))
				{
				case 0:
					if ("true".equals(reader.getValue()))
					{
						odtReader.setCustomPageSize(true);
						props.setProtected(false);
					}
					break;
				case 1:
				case 2:
				case 3:
				case 4:
				case 5:
				case 6:
					odtReader.warnUnsupportedNode(256, false, "text:section");
					break;
				default:
					
					odtReader.warnUnexpectedTag("text:section", reader.getLocalName());
					break;
				}
			}
		}

		// Moves the reader from the attribute walk back onto the element, where the caller then
		// reads the children.
		reader.moveToElement();
	}

	private static final tika.words.internal.KeywordTable protectionNames = new tika.words.internal.KeywordTable("protected", 
			"condition", 
			"display", 
			"name", 
			"protection-key", 
			"protection-key-digest-algorithm",
			"id");
}

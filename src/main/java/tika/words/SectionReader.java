/*
 * Reads a section-properties element. Its attributes go onto the SectionInfo, then its child
 * elements fill a fresh SectionProperties, which is attached only if at least one property was
 * read into it. Attributes must be read before children, because both passes walk the same XML
 * reader.
 */
package tika.words;

import tika.words.internal.KeywordTable;

final class SectionReader
{
	static void read(OdtReader reader, SectionInfo sectionInfo)
	{
		SectionProperties sectionProps = new SectionProperties();

		readAttributes(reader, sectionInfo);
		readChildren(reader, sectionProps);
		if (sectionProps.getCount() > 0)
			sectionInfo.setSectionProps(sectionProps);
	}

	private static void readAttributes(OdtReader reader, SectionInfo sectionInfo)
	{
		ElementReader xmlReader;

		xmlReader = reader.getXmlReader();

		while (xmlReader.moveNext())
		{
			switch (sectionAttributeNames.indexOf(xmlReader.getLocalName()))
			{
			case 0: //  DontBalanceTextColumns,
				// Only the exact value "false" has an effect; any other value, including "true",
				// leaves sectionInfo unchanged here.
				if ("false".equals(xmlReader.getValue())) //$NON-NLS-1$
					sectionInfo.clearNoColumnBalance(false);
				break;
			case 1: //  BackgroundColor,
			case 2: //  MarginLeft,
			case 3: //  MarginRight,
			case 4: //  Editable,
			case 5: //  Protect,
			case 6: //  WritingMode,
				reader.warnUnsupportedNode(256, false, "style:section-properties"); //$NON-NLS-1$
				break;
			default:
				reader.warnUnexpectedTag("style:section-properties", xmlReader.getLocalName()); //$NON-NLS-1$
				break;
			}
		}
	}

	private static void readChildren(OdtReader reader, SectionProperties sectionProps)
	{
		ElementReader xmlReader;

		xmlReader = reader.getXmlReader();
		while (xmlReader.isAtElement("section-properties")) //$NON-NLS-1$
		{
			// The attribute table is reused for children, where child names map to 7 through 9. An
			// attribute-only name such as margin-left therefore reaches default and is skipped
			// like any unknown child.
			switch (sectionAttributeNames.indexOf(xmlReader.getLocalName()))
			{
			case 7: //  Columns,
				PageLayoutPropertiesParser.readColumnsSection(reader, sectionProps);
				break;
			case 8: // BackgroundImage,
				reader.warnUnsupportedNode(1, true, "style:section-properties"); //$NON-NLS-1$
				break;
			case 9: // NotesConfiguration,
				reader.warnUnsupportedNode(256, true, "style:section-properties"); //$NON-NLS-1$
				break;
			default:
				// Unknown children are skipped whole, which keeps the loop advancing.
				xmlReader.skipElement();
				break;
			}
		}
	}

	private static final KeywordTable sectionAttributeNames = new KeywordTable("dont-balance-text-columns", //$NON-NLS-1$
																"background-color", //$NON-NLS-1$
																"margin-left", //$NON-NLS-1$
																"margin-right", //$NON-NLS-1$
																"editable", //$NON-NLS-1$
																"protect", //$NON-NLS-1$
																"writing-mode", //$NON-NLS-1$
																"columns", //$NON-NLS-1$
																"background-image", //$NON-NLS-1$
																"notes-configuration"); //$NON-NLS-1$
}

/*
 * Reads division, revision-id and print-layout settings from word-processing XML into the document
 * model and its settings. parseDivTree walks a container's children and turns each div into a
 * TableCell4. parseDivProperties fills that cell's margins and borders, and recurses through
 * parseDivTree for nested divsChild lists, so every call shares one ElementReader2 cursor. Because
 * the recursion runs before the parent is added, nested divs reach the document's div list before
 * their parent. Each method consumes child elements up to its own end tag and skips unknown ones,
 * leaving the cursor after that element.
 */
package tika.words;

import tika.words.internal.KeywordTable;
import tika.words.internal.StringUtil;

final class DivParser
{
	/**
	 * Consumes every child of rsids. rsidRoot overwrites the single root value, each rsid is
	 * appended in document order, and an empty or missing val is ignored.
	 */
	static void parseRsids(ElementReader2 reader, DocumentSettings settings)
	{
		while (reader.readNextChild("rsids"))
		{
			switch (tagNames.getIndex(reader.getLocalName()))
			{
				case 0:
				{
					ElementReader2 local = reader;
					String val;
					if (StringUtil.isNotEmpty(val = reader.getAttribute("val", null)))
						settings.rsidRoot = StyleValues.parseHexValue(val);
				}
				break;

				case 1:
				{
					ElementReader2 local = reader;
					String val;
					if (StringUtil.isNotEmpty(val = reader.getAttribute("val", null)))
						settings.rsids.add(StyleValues.parseHexValue(val));
				}
				break;
			}
		}
	}


	/**
	 * Entry point for a divs container; top-level divs get parent id 0.
	 */
	static void parseDivs(BaseDocumentBuilder element)
	{
		parseDivTree(element, 0);
	}


	/**
	 * Handles one print-layout flag element already positioned under the reader. The indices here
	 * come from this class's table, so bookFoldPrinting is 2 and printTwoOnOne is 5.
	 */
	static void parseDivKind(BaseDocumentBuilder element, DocumentSettings settings)
	{
		ElementReader2 reader = element.getNodeWriter();
		switch (tagNames.getIndex(reader.getLocalName()))
		{
			case 2:
				// The mode is set only when the flag reads true, so a false flag leaves any
				// earlier mode in place.
				if (reader.readBoolValue())
					settings.multiplePagesMode = 3;
				break;

			case 3:
				if (reader.readBoolValue())
					settings.multiplePagesMode = 4;
				break;

			case 4:
				if (reader.readBoolValue())
					settings.multiplePagesMode = 1;
				break;

			case 5:
				if (reader.readBoolValue())
					settings.multiplePagesMode = 2;
				break;

			default:
				reader.skipElement();
				break;
		}
	}


	/**
	 * Reads each child of the current element until its end tag and records each div found,
	 * passing parentId so nested divs keep a link to the div that contains them.
	 */
	private static void parseDivTree(BaseDocumentBuilder element, int parentId)
	{
		ElementReader2 reader = element.getNodeWriter();
		// When divs are ignored, the whole element is consumed so the reader still ends past it.
		if (element.getLoadOptions().isDivsIgnored())
		{
			reader.finishSimple();
			return;
		}

		String endTag = reader.getLocalName();
		while (reader.readNextChild(endTag))
		{
			if ("div".equals(reader.getLocalName()))
			{
				TableCell4 divCell;
				(divCell = new TableCell4(reader.getIntAttribute("id", -1))).setBorderWidth(parentId);
				parseDivProperties(element, divCell);
				divCell.removeUnusedBorders();
				// Nested divs are added inside parseDivProperties, so for a div 1 containing div 2
				// the list order is 2, then 1.
				element.getDocument().getDivs().add(divCell);
			}
			else
				reader.skipElement();
		}
	}


	/**
	 * Maps the top, bottom, left and right children of divBdr to four distinct border attribute
	 * keys.
	 */
	private static void parseDivBorders(BaseDocumentBuilder element, TableCell4 divCell)
	{
		ElementReader2 reader = element.getNodeWriter();
		String endTag = "divBdr";
		while (reader.readNextChild(endTag))
		{
			switch (tagNames.getIndex(reader.getLocalName()))
			{
				case 6:
					divCell.getProperties().setAttr(1350, reader.readBorder());
					break;

				case 7:
					divCell.getProperties().setAttr(1370, reader.readBorder());
					break;

				case 8:
					divCell.getProperties().setAttr(1360, reader.readBorder());
					break;

				case 9:
					divCell.getProperties().setAttr(1380, reader.readBorder());
					break;

				default:
					reader.skipElement();
					break;
			}
		}
	}


	/**
	 * Reads the children of one div. blockQuote and bodyDiv set different values through
	 * setPaddingTop, and the four margins are read in eighth points using the importer's
	 * compliance settings.
	 */
	private static void parseDivProperties(BaseDocumentBuilder element, TableCell4 divCell)
	{
		ElementReader2 reader = element.getNodeWriter();
		SaveCompliance compliance = element.getImporter();
		String endTag = "div";
		while (reader.readNextChild(endTag))
		{
			switch (tagNames.getIndex(reader.getLocalName()))
			{
				case 10:
					divCell.setPaddingTop(1);
					break;

				case 11:
					divCell.setPaddingTop(2);
					break;

				case 12:
					// Recurses with this div's id as the parent id, so the children's own
					// properties are fully read before this loop goes on.
					parseDivTree(element, divCell.getId());
					break;

				case 13:
					parseDivBorders(element, divCell);
					break;

				case 14:
					divCell.getProperties().setAttr(1592, reader.readEighthPoints(compliance));
					break;

				case 15:
					divCell.getProperties().setAttr(1593, reader.readEighthPoints(compliance));
					break;

				case 16:
					divCell.getProperties().setAttr(1594, reader.readEighthPoints(compliance));
					break;

				case 17:
					divCell.getProperties().setAttr(1595, reader.readEighthPoints(compliance));
					break;

				default:
					reader.skipElement();
					break;
			}
		}
	}

	/**
	 * Shared lookup for both element names and their indices, so the case numbers above depend on
	 * this order.
	 */
	private static final KeywordTable tagNames = new KeywordTable("rsidRoot", "rsid", "bookFoldPrinting", "bookFoldRevPrinting",
		"mirrorMargins", "printTwoOnOne", "top", "bottom", "left", "right", "blockQuote", "bodyDiv", "divsChild", "divBdr", "marLeft",
		"marRight", "marTop", "marBottom");
}

/*
 * Reads a text:list element and its items into the parent node, recursing for nested lists. State
 * is kept on the OdtReader: the list level (-1 outside any list, raised by one per nesting), the
 * list-item flag, the in-paragraph flag and the current style name. Paragraphs inside items go to
 * OdfParagraphConverter with the resolved ListStyle. A start-value attribute replaces the style's
 * list with a copy added to the document, then sets the start number on that copy.
 */
package tika.words;

import tika.words.internal.CollectionUtil;
import tika.words.internal.KeywordTable;
import tika.words.internal.StringUtil;

/**
 * Reads list information from XML.
 */
final class ListReader
{

	static void readList(OdtReader reader, CompositeNode parentNode, ListStyle listStyle) throws Exception
	{
		// Reading the attributes also sets the reader's style name, which the style lookup below
		// depends on.
		int continueNumbering = readContinueNumbering(reader);
		// At the outermost level, continue-numbering or continue-list sets the in-paragraph flag,
		// and with neither attribute (-1) the flag is left unchanged. Nested lists always set it.
		if (reader.getListLevel() == -1)
		{
			if (continueNumbering == 1)
			{
				reader.setInParagraph(true);
			}
			if (continueNumbering == 0)
			{
				reader.setInParagraph(false);
			}
		}
		else
		{
			reader.setInParagraph(true);
		}

		// The passed style is kept unless it is null or the list names a different style. The
		// lookup result may be null, and reading continues with no style.
		if (listStyle == null || reader.getStyleName() != null && !StringUtil.areEqual(reader.getStyleName(), listStyle.getName()))
		{
            Object styleObj = reader.getStyleSheet().lookupStyle(reader.getStyleName(), null, reader.isInHeading());
            listStyle = CollectionUtil.safeCast(styleObj, ListStyle.class);
        }

		readListChildren(reader, parentNode, listStyle);

		// Leaving an outermost list clears the in-paragraph flag.
		if (reader.getListLevel() == -1)
		{
			reader.setInParagraph(false);
		}
	}

	private static void readListChildren(OdtReader reader, CompositeNode parentNode,
			ListStyle listStyle) throws Exception
	{
		ElementReader elementHelper = reader.getXmlReader();

		// The level is raised for the children and restored after the loop, so it equals the
		// nesting depth while items are read.
		reader.setListLevel(reader.getListLevel()+1);

		while (elementHelper.moveToNextChild("list"))
		{
			switch (listElementNames.indexOf(elementHelper.getLocalName()))
			{
				case 0: //list-header
					reader.setListItem(true);
					readListIdAttribute(reader);
					readListBlock(reader, parentNode, "list-header", listStyle);
					reader.setListItem(false);
					break;
				case 1: //list-item
					// Remembers whether an item was already open when this item started.
					boolean bNestedInSameItem = reader.isListItem();
					reader.setListItem(true);
					readListItem(reader, parentNode, listStyle);
					//If we are directly under a nest list then reset the item status so the
					//next item to process at this level does not think it is nested.
					reader.setListItem(parentNode.getNodeType() == 20 && bNestedInSameItem);
					break;
				default:
					elementHelper.skip();
					break;
			}

			// The in-paragraph flag is set after every child, including skipped ones.
			reader.setInParagraph(true);
		}

		reader.setListLevel(reader.getListLevel()-1);
	}

	private static int readContinueNumbering(OdtReader reader)
	{
		// The style name is reset so that a previous list's name is not reused when this list has
		// none.
		reader.setStyleName(null);

		int val = -1;

		ElementReader elementHelper = reader.getXmlReader();
		while (elementHelper.moveToNextAttribute())
		{
			// style-name attributes are consumed by parseStyleNameAttr and bypass the switch.
			if (reader.parseStyleNameAttr(elementHelper))
				continue;

			switch (listElementNames.indexOf(elementHelper.getLocalName()))
			{
				case 2: //continue-numbering
					String value = elementHelper.getValue();
					// Any value other than "true" gives 0, and a continue-list attribute read
					// later forces 1.
					val = "true".equals(value) ? 1 : 0;
					break;
				case 3: //continue-list
					val = 1;
					break;
				case 4: //id
					reader.warnUnsupportedNode(256, false, "text:list");
					continue;
				default:
					reader.warnUnexpectedTag("list", elementHelper.getLocalName());
					break;
			}
		}
		
		return val;	
	}

	private static void readListIdAttribute(OdtReader reader)
	{
		ElementReader elementHelper = reader.getXmlReader();
        while (elementHelper.moveToNextAttribute())
		{
			if ("id".equals(elementHelper.getLocalName()))
			{
				reader.warnUnsupportedNode(256, false, "text:list-header");
			}
		}
    }

	private static void readListItem(OdtReader reader, CompositeNode parentNode,
			ListStyle listStyle) throws Exception
	{
		readListItemAttributes(reader, listStyle);

		readListBlock(reader, parentNode, "list-item", listStyle);
	}

	private static void readListItemAttributes(OdtReader reader, ListStyle listStyle)
	{
		ElementReader elementHelper = reader.getXmlReader();
        while (elementHelper.moveToNextAttribute())
		{
			switch (listElementNames.indexOf(elementHelper.getLocalName()))
			{
				case 4: //id
				case 6: //style-override
					reader.warnUnsupportedNode(256, false, "text:list-item");
					continue;
				case 5: //start-value
					if (listStyle != null)
					{
						// start-at is set on the copied list at the current list level, so that
						// level must exist in the list's levels.
						listStyle.setList(reader.getDocument().getLists().addCopy(listStyle.getList()));
						int number = elementHelper.getValueAsInt();
						listStyle.getList().getListLevels().get(reader.getListLevel()).setStartAt(number);
					}
					continue;
				default:
					reader.warnUnexpectedTag("list-item", elementHelper.getLocalName());
					break;
			}
		}
    }

	private static void readListBlock(OdtReader reader, CompositeNode parentNode, String elementName, ListStyle listStyle) throws Exception
	{
	   ElementReader elementHelper = reader.getXmlReader();
		// Only the first p or h in the block is passed to the converter as first.
		boolean isFirstParagraph = true;
		while (elementHelper.moveToNextChild(elementName))
		{
			switch (listElementNames.indexOf(elementHelper.getLocalName()))
			{
				case 7: //p
				case 8: //h
					OdfParagraphConverter.convertListParagraph(reader, elementHelper.getLocalName(), elementName, parentNode, listStyle, isFirstParagraph);
					isFirstParagraph = false;
					break;
				case 9: //list
					// Nested lists receive the outer style, which readList keeps unless the nested
					// list names another style.
					readList(reader, parentNode, listStyle);
					break;
				case 10: //soft-page-break
				case 11: //number
					reader.warnUnsupportedNode(1, true, elementName);
					break;
				default:
					elementHelper.skip();
					break;
			}
		}
	}

	/**
	 * Every method here indexes this table by position, so the order of its entries must stay
	 * fixed.
	 */
	private static final KeywordTable listElementNames = new KeywordTable(
			"list-header", "list-item", "continue-numbering", "continue-list",
			"id", "start-value", "style-override", "p", "h", "list", "soft-page-break", "number");
}

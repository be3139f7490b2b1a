/*
 * Converts a text:list element, with its headers, items and nested lists, into document nodes
 * under a given parent. parseList settles the continue-list flag and the list style. parseListBody
 * then raises the context's list level and walks each header or item: their paragraphs go to
 * ParagraphConverter, and nested lists recurse into parseList. The context's list level,
 * continue-list flag, list-item flag and style name are shared state, which these methods set and
 * restore around each step.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.KeywordTable;
import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.NodeUtils;

/**
 * Represents parser for text:list element.
 */
final class ListParser
{
    /**
     * Parses list element.
     */
    static void parseList(OdfReaderContext context, CompositeNode parent, OdfListStyle list) throws Exception
    {
        int continuation = readContinuation(context);

        // At top level the continuation attribute decides; nested lists always continue.
        if (context.getListLevel() == -1)
        {
            // A continuation of -1, meaning neither attribute appeared, leaves the flag from the
            // previous list unchanged.
            if (continuation == 1)
                context.setContinueList(true);
            if (continuation == 0)
                context.setContinueList(false);
        }
        else
            context.setContinueList(true);

        // Look up the list style when none is given or its name differs.
        if (list == null ||
            context.getStyleName() != null &&
            !MessageFormatter.areEqual(context.getStyleName(), list.getName()))
        {
            // The lookup uses the style name that readContinuation read and passes null as the
            // fallback, so list can end up null; parseListItemAttributes checks for that.
            OdfListStyle newList = NodeUtils.safeCast(context.getStyleTable().findOrDefault(context.getStyleName(), null, 
                context.isUseAltStyles()), OdfListStyle.class);
            list = newList;
        }

        // Parse body of the list.
        parseListBody(context, parent, list);

        // Reset continuation after a top-level list.
        if (context.getListLevel() == -1)
            context.setContinueList(false);
    }

    /**
     * Parses individual list's body.
     */
    private static void parseListBody(OdfReaderContext context, CompositeNode parent, 
        OdfListStyle list) throws Exception
    {
        ReaderCursor reader = context.getXmlReader();
        // Level -1 means outside any list, so a top-level list's items are read at level 0 and
        // those of a list nested one deep at level 1. The decrement after the loop restores the
        // caller's level.
        context.setListLevel(context.getListLevel() + 1);
        while (reader.moveToNextChild("list"))
        {
            switch (keywords.indexOf(reader.getLocalName()))
            {
                case 0:	// XML:LIST_HEADER
                    context.setListItem(true);
                    parseListHeader(context);
                    parseListChildren(context, parent, "list-header", list);
                    context.setListItem(false);
                    break;
                case 1:	// XML:LIST_ITEM
                    // The flag is saved because nested lists inside the item change it.
                    boolean prevIsListItem = context.isListItem();

                    context.setListItem(true);
                    parseListItem(context, parent, list);
                    // Afterwards the flag is true only when the parent is a footnote and an item
                    // was already open before this one; otherwise it is cleared.
                    context.setListItem(parent.getNodeType() == NodeType.FOOTNOTE && prevIsListItem);
                    break;
                default:
                    reader.skip();
                    break;
            }
            // After the first child, every later header or item continues the list, whatever the
            // attributes said.
            context.setContinueList(true);
        }
        context.setListLevel(context.getListLevel() - 1);
    }

    /**
     * Reads text:continue-numbering or text:continue-list attribute and returns 1 or 0 accordingly,
     * or -1 when neither is present.
     */
    private static int readContinuation(OdfReaderContext context)
    {
        int continuation = -1;
        // Clearing the style name first stops a name read for an earlier list from applying here
        // when this list has no style attribute.
        context.setStyleName(null);
        ReaderCursor reader = context.getXmlReader();
        while (reader.moveToNextAttribute())
            if (!context.parseStyleName(reader))
                switch (keywords.indexOf(reader.getLocalName()))
                {
                    case 2:	// XML:CONTINUE_NUMBERING
                        // Any value other than "true" yields 0. When both continuation attributes
                        // occur, the one read last wins.
                        continuation = "true".equals(reader.getValue()) ? 1 : 0;
                        break;
                    case 3:	// XML:CONTINUE_LIST
                        // text:continue-list counts as continuing whatever its value.
                        continuation = 1;
                        break;
                    case 4:	// XML:ID
                        context.warnImportCurrentTag(256, false, "text:list");
                        break;
                    default:
                        context.warnUnexpectedTag("list", reader.getLocalName());
                        break;
                }
        return continuation;
    }

    /**
     * Processes text:list-header element.
     */
    private static void parseListHeader(OdfReaderContext context)
    {
        ReaderCursor reader = context.getXmlReader();
        while (reader.moveToNextAttribute())
        {
            //We don't need to read attributes here, just want to send a warning.
            if ("id".equals(reader.getLocalName()))
                context.warnImportCurrentTag(256, false, "text:list-header");
        }
    }

    /**
     * Processes text:list-item element.
     */
    private static void parseListItem(OdfReaderContext context, CompositeNode parent, OdfListStyle list) throws Exception
    {
        parseListItemAttributes(context, list);
        parseListChildren(context, parent, "list-item", list);
    }

    /**
     * Reads text:list-item element's attributes.
     */
    private static void parseListItemAttributes(OdfReaderContext context, OdfListStyle list)
    {
        ReaderCursor reader = context.getXmlReader();
        while (reader.moveToNextAttribute())
            switch (keywords.indexOf(reader.getLocalName()))
            {
                case 4:	// XML:ID
                case 6:	// XML:STYLE_OVERRIDE
                    context.warnImportCurrentTag(256, false, "text:list-item");
                    break;
                case 5:	// XML:START_VALUE
                    if (list != null)
                    {
                        // The item gets its own copy of the list, added to the document, so its
                        // start value leaves the shared list untouched. The start value is set on
                        // the level that matches the current list level.
                        list.setList(context.getDocument().getLists().addCopy(list.getList()));
                        list.getList().getListLevels().get(context.getListLevel()).setStartAt(reader.getIntValue());
                    }
                    break;
                default:
                    context.warnUnexpectedTag("list-item", reader.getLocalName());
                    break;
            }
    }

    /**
     * Reads children of text:list-header or text:list-item element.
     */
    private static void parseListChildren(OdfReaderContext context, CompositeNode parent, 
        String endName, OdfListStyle list) throws Exception
    {
        ReaderCursor reader = context.getXmlReader();
        boolean isFirstElement = true;
        // isFirstElement is true only for the first p or h of this header or item; nested lists do
        // not change it.
        while (reader.moveToNextChild(endName))
        {
            switch (keywords.indexOf(reader.getLocalName()))
            {
                case 7:	// XML:P
                case 8:	// XML:H
                    ParagraphConverter.processListElement(context, reader.getLocalName(), endName, parent, list, isFirstElement);
                    isFirstElement = false;
                    break;
                case 9:	// XML:LIST
                    parseList(context, parent, list);
                    break;
                case 10:	// XML:SOFT_PAGE_BREAK
                case 11:	// XML:NUMBER
                    // Soft page breaks and number elements are reported as not imported rather
                    // than converted.
                    context.warnImportCurrentTag(1, true, endName);
                    break;
                default:
                    reader.skip();
                    break;
            }
        }
    }

    /**
     * Positions are the case numbers in all four switches of this class, so entries must not be
     * reordered.
     */
    private static final KeywordTable keywords = new KeywordTable(
        "list-header",
        "list-item",
        "continue-numbering",
        "continue-list",
        "id",
        "start-value",
        "style-override",
        "p",
        "h",
        "list",
        "soft-page-break",
        "number");
}

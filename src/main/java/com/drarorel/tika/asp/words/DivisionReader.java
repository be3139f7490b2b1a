/*
 * Reads revision-id lists, book-fold print settings and nested web divisions from an XML reader
 * into document settings and division objects. Divisions are read recursively: readDivisionTree
 * walks a container's "div" children, readDivisionProperties fills each division, and a
 * "divsChild" element restarts the walk with the current division's id as the parent. Each child
 * loop runs until the reader reaches the given end tag, so these methods expect the reader to be
 * positioned on that element. A finished division is registered with the document's revision
 * options only after its properties and borders are read. When the load options report a document
 * mode, the division subtree is consumed without being read.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.KeywordTable;
import com.drarorel.tika.asp.words.internal.StringUtil2;

final class DivisionReader
{
    /**
     * Switch cases in this class use positions in this list, from 0 for "rsidRoot" to 17 for
     * "marBottom".
     */
    private static final KeywordTable keywords = new KeywordTable(
        "rsidRoot", "rsid", "bookFoldPrinting", "bookFoldRevPrinting", "mirrorMargins",
        "printTwoOnOne", "top", "bottom", "left", "right", "blockQuote", "bodyDiv", "divsChild", "divBdr", "marLeft", "marRight", "marTop", "marBottom");

    /**
     * Each "val" attribute is parsed as hexadecimal; an "rsidRoot" replaces the root id, while
     * each "rsid" adds to the set, and missing or empty values are ignored.
     */
    static void readRsidList(XmlReader xmlReader, DocumentSettings documentSettings)
    {
        while (xmlReader.moveToNextChild("rsids"))
            switch (keywords.indexOf(xmlReader.getLocalName()))
            {
                case 0 :
                    String rootSid = xmlReader.getAttribute("val", null);
                    if (StringUtil2.isNotEmpty(rootSid))
                        documentSettings.rsidRoot = SdtLockMode.parseHexInt(rootSid);
                    break;
                case 1 :
                    String sid = xmlReader.getAttribute("val", null);
                    if (StringUtil2.isNotEmpty(sid))
                        documentSettings.rsidSet.add(SdtLockMode.parseHexInt(sid));
            }
    }

    static void readDivisions(XmlDocumentReaderBase node)
    {
        readDivisionTree(node, 0);
    }

    /**
     * Only an on value changes the setting: bookFoldPrinting sets 3, bookFoldRevPrinting 4,
     * mirrorMargins 1 and printTwoOnOne 2. An off value leaves the earlier setting, and any other
     * element is skipped.
     */
    static void readBookFoldSetting(XmlDocumentReaderBase node, DocumentSettings documentSettings)
    {
        XmlReader xmlReader = node.getNodeBuilder();
        switch (keywords.indexOf(xmlReader.getLocalName()))
        {
            case 2 :
                if (xmlReader.readOnOffValue())
                    documentSettings.multiplePages = 3;
                break;
            case 3 :
                if (xmlReader.readOnOffValue())
                    documentSettings.multiplePages = 4;
                break;
            case 4 :
                if (xmlReader.readOnOffValue())
                    documentSettings.multiplePages = 1;
                break;
            case 5 :
                if (xmlReader.readOnOffValue())
                    documentSettings.multiplePages = 2;
                break;
            default :
                xmlReader.skipElement();
        }
    }

    /**
     * Top-level divisions get parent id 0, and nested ones get their enclosing division's id
     * through the recursive call made in readDivisionProperties.
     */
    private static void readDivisionTree(XmlDocumentReaderBase node, int parentDivId)
    {
        XmlReader xmlReader = node.getNodeBuilder();
        if (!node.getLoadOptions().hasDocumentMode())
        {
            String endName = xmlReader.getLocalName();
            while (xmlReader.moveToNextChild(endName))
            {
                String elemName = xmlReader.getLocalName();
                if ("div".equals(elemName))
                {
                    // A division without an "id" attribute gets -1 as its id.
                    WebDivision division = new WebDivision(xmlReader.getIntAttribute("id", -1));
                    division.setParentId(parentDivId);

                    readDivisionProperties(node, division);

                    // Empty attributes are removed before registration, so the registered division
                    // holds only the attributes that were actually set.
                    division.removeEmptyAttributes();

                    node.getDocument().getRevisionOptions().register(division);
                }
                else
                {
                    xmlReader.skipElement();
                }
            }
        }
        else
        {
            xmlReader.finishElement();
        }
    }

    /**
     * Top, bottom, left and right borders go to attribute keys 1350, 1370, 1360 and 1380; any
     * other child is skipped.
     */
    private static void readDivisionBorders(XmlDocumentReaderBase node, WebDivision division)
    {
        XmlReader xmlReader = node.getNodeBuilder();
        while (xmlReader.moveToNextChild("divBdr"))
            switch (keywords.indexOf(xmlReader.getLocalName()))
            {
                case 6 :
                    division.getAttributes().setLocal(1350, xmlReader.readBorder());
                    break;
                case 7 :
                    division.getAttributes().setLocal(1370, xmlReader.readBorder());
                    break;
                case 8 :
                    division.getAttributes().setLocal(1360, xmlReader.readBorder());
                    break;
                case 9 :
                    division.getAttributes().setLocal(1380, xmlReader.readBorder());
                    break;
                default :
                    xmlReader.skipElement();
            }
    }

    /**
     * "blockQuote" and "bodyDiv" set the height to 1 and 2, and the four margins are read as
     * spacing, with the import settings, into keys 1592 to 1595.
     */
    private static void readDivisionProperties(XmlDocumentReaderBase node, WebDivision division)
    {
        XmlReader xmlReader = node.getNodeBuilder();
        DocumentCompliance settings = node.getImportSettings();
        while (xmlReader.moveToNextChild("div"))
            switch (keywords.indexOf(xmlReader.getLocalName()))
            {
                case 10 :
                    division.setHeight(1);
                    break;
                case 11 :
                    division.setHeight(2);
                    break;
                case 12 :
                    // The recursion reads the nested divisions before this division's own loop
                    // continues, so children are registered before their parent.
                    readDivisionTree(node, division.getId());
                    break;
                case 13 :
                    readDivisionBorders(node, division);
                    break;
                case 14 :
                    division.getAttributes().setLocal(1592, Integer.valueOf(xmlReader.readSpacing(settings)));
                    break;
                case 15 :
                    division.getAttributes().setLocal(1593, Integer.valueOf(xmlReader.readSpacing(settings)));
                    break;
                case 16 :
                    division.getAttributes().setLocal(1594, Integer.valueOf(xmlReader.readSpacing(settings)));
                    break;
                case 17 :
                    division.getAttributes().setLocal(1595, Integer.valueOf(xmlReader.readSpacing(settings)));
                    break;
                default :
                    xmlReader.skipElement();
            }
    }
}

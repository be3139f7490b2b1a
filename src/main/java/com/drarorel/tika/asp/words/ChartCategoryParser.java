/*
 * Reads attribute values from XML elements through XmlReader into model objects: one element's
 * attributes, a list of category children, and a set of property children. The static entry points
 * walk the children with moveToNextChild and dispatch on each child's position in CHART_TAG_NAMES.
 * parseCategory is an instance method that reads from the same reader the list loop is positioned
 * on.
 */
package com.drarorel.tika.asp.words;

import java.util.ArrayList;

final class ChartCategoryParser extends ShapeXmlHelper
{
    private XmlReader reader;

    private ChartCategoryParser(XmlReader reader)
    {
        this.reader = reader;
    }

    static LocalizedText parseCategoryAxis(XmlReader reader)
    {
        LocalizedText axis = new LocalizedText();
        // Missing lang or val attributes become empty strings.
        axis.setName(reader.getAttribute("lang", ""));
        axis.setValue(reader.getAttribute("val", ""));
        return axis;
    }

    static NamedPriority[] parseCategoryList(XmlReader reader)
    {
        ChartCategoryParser parser = new ChartCategoryParser(reader);
        ArrayList<NamedPriority> categories = new ArrayList<>();
        // Only cat children (index 0) become categories, and any other child goes to
        // unexpectedAttributeError; with no cat children the result is an empty array.
        while (reader.moveToNextChild("catLst"))
        {
            switch (CHART_TAG_NAMES.indexOf(reader.getLocalName()))
            {
                case 0:
                    com.drarorel.tika.asp.words.internal.NodeUtils.add(categories, parser.parseCategory());
                    break;
                default:
                    unexpectedAttributeError(reader);
                    break;
            }
        }
        return categories.toArray(new NamedPriority[0]);
    }

    private NamedPriority parseCategory()
    {
        NamedPriority category = new NamedPriority();
        category.setLabel(this.reader.getAttribute("type", ""));
        // A missing pri attribute parses as 0.
        category.setPriority(com.drarorel.tika.asp.words.internal.IntParser.parse(this.reader.getAttribute("pri", "0")));
        return category;
    }

    static DiagramVariableList parseAxisProperties(XmlReader reader)
    {
        DiagramVariableList lines = new DiagramVariableList();
        // The element's own name is saved before the loop because reader.getLocalName() returns
        // each child's name as the reader moves.
        String localName = reader.getLocalName();
        while (reader.moveToNextChild(localName))
        {
            switch (CHART_TAG_NAMES.indexOf(reader.getLocalName()))
            {
                case 1:
                    lines.setEnabled(reader.getBooleanAttribute("val", false));
                    break;
                case 2:
                    // chMax and chPref go to property slots 1 and 2, with -1 when val is absent.
                    lines.setProperty(1, new BoundedIndex(reader.getIntAttribute("val", -1)));
                    break;
                case 3:
                    lines.setProperty(2, new BoundedIndex(reader.getIntAttribute("val", -1)));
                    break;
                case 4:
                    lines.setOutlined(reader.getBooleanAttribute("val", false));
                    break;
                case 5:
                    // Enumerated values are converted by Alignments parsers, each with its own
                    // default string when val is missing.
                    lines.setDirection(Alignments.parseDirection(reader.getAttribute("val", "norm")));
                    break;
                case 6:
                    lines.setLineWidth(Alignments.parseHierarchyBranch(reader.getAttribute("val", "norm")));
                    break;
                case 7:
                    lines.setJoinStyle(Alignments.parseAnimationOne(reader.getAttribute("val", "one")));
                    break;
                case 8:
                    lines.setCapStyle(Alignments.parseAnimationLevel(reader.getAttribute("val", "none")));
                    break;
                case 9:
                    lines.setDashStyle(Alignments.parseResizeHandles(reader.getAttribute("val", "rel")));
                    break;
                default:
                    unexpectedAttributeError(reader);
                    break;
            }
        }
        return lines;
    }

    /**
     * Each entry's position is its case label in both switches, so entries cannot be reordered or
     * inserted without renumbering those cases.
     */
    private static final com.drarorel.tika.asp.words.internal.KeywordTable CHART_TAG_NAMES = new com.drarorel.tika.asp.words.internal.KeywordTable("cat", "orgChart", "chMax", "chPref", "bulletEnabled", "dir", "hierBranch", "animOne", "animLvl", "resizeHandles");
}

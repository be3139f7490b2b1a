/*
 * Collects connector rules from VML shape-layout markup into a map keyed by each rule's idref. The
 * walk goes from the container to its "shapelayout" elements, then to "rules", to each "r" rule,
 * and to its "proxy" children. Each proxy's attributes fill either the start or the end side of
 * the rule. A rule enters the map only when both ends name a shape and no rule already holds its
 * key.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.KeywordTable;
import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.internal.StringUtil2;

import java.util.Map;

final class ShapeLayoutReader
{
    private static final KeywordTable keywords = new KeywordTable(
        "rules", "idmap", "start", "end", "idref", "connectloc");

    /**
     * Loops until the end tag of the element the reader is on, and skips every child that is not
     * "shapelayout".
     */
    static void readShapeLayouts(XmlReader xmlReader, Map<String, ConnectorRule> shapeLayouts)
    {
        String endTagName = xmlReader.getLocalName();
        while (xmlReader.moveToNextChild(endTagName))
        {
            String tagName = xmlReader.getLocalName();
            if ("shapelayout".equals(tagName))
                readShapeLayout(xmlReader, shapeLayouts);
            else
                xmlReader.skipElement();
        }
    }

    /**
     * "rules" children are read and "idmap" is passed over; any other child is skipped.
     */
    private static void readShapeLayout(XmlReader xmlReader, Map<String, ConnectorRule> shapeLayouts)
    {
        while (xmlReader.moveToNextChild("shapelayout"))
            switch (keywords.indexOf(xmlReader.getLocalName()))
            {
                case 0 :
                    readRuleSet(xmlReader, shapeLayouts);
                    break;
                case 1 :
                    break;
                default :
                    xmlReader.skipElement();
            }
    }

    private static void readRuleSet(XmlReader xmlReader, Map<String, ConnectorRule> shapeLayouts)
    {
        while (xmlReader.moveToNextChild("rules"))
            if ("r".equals(xmlReader.getLocalName()))
                readRule(xmlReader, shapeLayouts);
            else
                xmlReader.skipElement();
    }

    /**
     * The rule key starts as an empty string and takes the value of an "idref" attribute if one is
     * present.
     */
    private static void readRule(XmlReader xmlReader, Map<String, ConnectorRule> shapeLayouts)
    {
        String ruleId = "";
        ConnectorRule rule = new ConnectorRule();
        while (xmlReader.moveToNextAttribute())
            if ("idref".equals(xmlReader.getLocalName()))
                ruleId = xmlReader.getValue();
        while (xmlReader.moveToNextChild("r"))
            if (("proxy".equals(xmlReader.getLocalName())))
                readProxy(xmlReader, rule);
            else
                xmlReader.skipElement();
        // If a key is already in the map, the first rule read for it is kept and later ones are
        // dropped. Half-filled rules, such as one with only a start proxy, are never stored.
        if ((StringUtil2.isNotEmpty(rule.startShapeRef)) && (StringUtil2.isNotEmpty(rule.endShapeRef)) && (!shapeLayouts.containsKey(ruleId)))
            NodeUtils.putInMap(shapeLayouts, ruleId, rule);
    }

    /**
     * Attributes are handled in document order, so only a "start" or "end" attribute that comes
     * earlier decides which side a later idref or connectloc fills; its value is never read.
     * Trace: start="", idref="#s1", connectloc="3" gives startShapeRef "#s1" and
     * startConnectionSite 3, while an idref seen before either flag goes to the end side.
     */
    private static void readProxy(XmlReader xmlReader, ConnectorRule rule)
    {
        boolean startPoint = false;
        while (xmlReader.moveToNextAttribute())
        {
            switch (keywords.indexOf(xmlReader.getLocalName()))
            {
                case 2 :
                    startPoint = true;
                    break;
                case 3 :
                    startPoint = false;
                    break;
                case 4 :
                    if (startPoint)
                        rule.startShapeRef = xmlReader.getValue();
                    else
                        rule.endShapeRef = xmlReader.getValue();
                    break;
                // connectloc fills startConnectionSite for the start side and endConnectionSite for the end side.
                case 5 :
                    if (startPoint)
                        rule.startConnectionSite = xmlReader.getIntValue();
                    else
                        rule.endConnectionSite = xmlReader.getIntValue();
                    break;
                // Any other attribute name is not read but reported as a warning.
                default :
                    reportUnsupportedTag(xmlReader);
            }

        }
    }

    /**
     * The warning uses codes 65536 and 2 and names the element or attribute the reader is on.
     */
    private static void reportUnsupportedTag(XmlReader xmlReader)
    {
        xmlReader.emitWarning(65536, 2,
                MessageFormatter.format("Tag with name '{0}' is not supported.", xmlReader.getLocalName()));
    }
}

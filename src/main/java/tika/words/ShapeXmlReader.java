/*
 * Static readers that walk the attributes of the current XML element and match each local name to
 * its index in one shared keyword table. They warn about any name whose index the method does not
 * handle. readPosition and readExtent turn two numeric attributes into a pair packed into a long.
 * readShapeLocks copies boolean lock attributes into numbered properties of a PropertySource, then
 * steps through the element's children and skips most of them.
 */
package tika.words;

import tika.words.internal.CharUtils;
import tika.words.internal.CollectionUtil;
import tika.words.internal.KeywordTable;
import tika.words.internal.MathUtil;
import tika.words.internal.MessageFormatter;

/**
     Reads shape attributes from XML.
*/
final class ShapeXmlReader
{
    /**
     Reads offset values of the shape.
     */
    static long readPosition(XmlReader d, CompatibilitySettings settings)
    {
    	// Absent attributes leave their coordinate at 0; for example, an element with only x="100"
    	// yields the pair (100, 0).
    	int x = 0;
    	int y = 0;
    	
        for (; d.moveToNextAttribute();)
        {
            switch (ATTRIBUTE_NAMES.indexOf(d.getLocalName()))
            {
                case 0:
                    x = MathUtil.toInt(d.readValue(settings));
                    break;
                case 1:
                    y = MathUtil.toInt(d.readValue(settings));
                    break;
                // Indexes other than 0 and 1 land here, including names from the same table such
                // as cx or noMove, so they are reported rather than read.
                default:
                    d.warn(16777216, 2,
                            MessageFormatter.format("Tag or attribute with name '{0}' is unexpected.",
                                                         d.getLocalName()));
                    break;
            }
        }

        return CollectionUtil.pack(x, y);
    }

    /**
     Reads size values of the shape.
     */
    static long readExtent(XmlReader d, CompatibilitySettings settings)
    {
    	// Same pattern as readPosition but for table indexes 2 and 3 (cx and cy); either missing
    	// size stays 0.
    	int cx = 0;
    	int cy = 0;
    	
        for (; d.moveToNextAttribute();)
        {
            switch (ATTRIBUTE_NAMES.indexOf(d.getLocalName()))
            {
                case 2:
                    cx = MathUtil.toInt(d.readValue(settings));
                    break;
                case 3:
                    cy = MathUtil.toInt(d.readValue(settings));
                    break;
                default:
                    d.warn(16777216, 2,
                            MessageFormatter.format("Tag or attribute with name '{0}' is unexpected.",
                                                         d.getLocalName()));
                    break;
            }
        }

        return CharUtils.pack(cx, cy);
    }

    /**
     Reads the locking attributes of the shape and skips its child elements.
     */
    static void readShapeLocks(XmlReader d, PropertySource ype)
    {
        while (d.moveToNextAttribute())
        {
            switch (ATTRIBUTE_NAMES.indexOf(d.getLocalName()))
            {
                // Each case maps one lock attribute to a fixed property id, e.g. noAdjustHandles
                // (index 8) sets property 126 to the attribute's boolean value.
                case 8:
                    ype.setProperty(126, d.readBooleanValue());
                    break;
                case 9:
                    ype.setProperty(4140, d.readBooleanValue());
                    break;
                case 10:
                    ype.setProperty(120, d.readBooleanValue());
                    break;
                case 11:
                    ype.setProperty(4142, d.readBooleanValue());
                    break;
                case 12:
                    ype.setProperty(828, d.readBooleanValue());
                    break;
                case 13:
                    ype.setProperty(123, d.readBooleanValue());
                    break;
                case 14:
                    ype.setProperty(124, d.readBooleanValue());
                    break;
                case 15:
                    ype.setProperty(127, d.readBooleanValue());
                    break;
                case 16:
                    ype.setProperty(121, d.readBooleanValue());
                    break;
                case 17:
                    ype.setProperty(4141, d.readBooleanValue());
                    break;
                case 18:
                    ype.setProperty(119, d.readBooleanValue());
                    break;
                case 19:
                    ype.setProperty(122, d.readBooleanValue());
                    break;
                case 20: // noSelect is ignored
                    break;
                default:
                    d.warn(16777216, 2,
                            MessageFormatter.format("Tag or attribute with name '{0}' is unexpected.",
                                                         d.getLocalName()));
                    break;
            }
        }

        // Returns from the attributes to the element itself so its name can be captured as r,
        // which bounds the child walk below.
        d.moveToElement();
        String r = d.getLocalName();
        while (d.moveToNextChild(r))
        {
            switch (ATTRIBUTE_NAMES.indexOf(d.getLocalName()))
            {
                case 21:
                    break;
                default:
                    d.getLocalName();
                    // Any child whose name is not at index 21 is passed over with skipElement.
                    d.skipElement();
                    break;
            }
        }
    }

    /**
     * Order matters: each switch case above is a position in this list, so inserting or removing a
     * name shifts every later case.
     */
    private static final KeywordTable ATTRIBUTE_NAMES = new KeywordTable("x", "y", "cx", "cy", "l", "t", "r", "b",
                                                                         "noAdjustHandles", "noChangeArrowheads",
                                                                         "noChangeAspect", "noDrilldown",
                                                                         "noChangeShapeType", "noCrop", "noEditPoints",
                                                                         "noGrp", "noMove", "noResize", "noRot",
                                                                         "noSelect", "a", "extLst");
}

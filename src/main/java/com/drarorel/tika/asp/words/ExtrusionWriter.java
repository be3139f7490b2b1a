/*
 * Collects the extrusion settings of a shape as formatted strings and writes them out as one
 * o:extrusion element. Callers feed each numbered attribute through setAttribute, which formats
 * the value into its field and increments attributeCount when the value should force output.
 * writeExtrusion is called once all attributes are in, and it writes nothing while the count is
 * zero, so a shape whose Boolean extrusion values all match their defaults and that has no other
 * values produces no element. No method resets the fields or the count, so reusing an instance
 * would carry values over.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.Color2;
import com.drarorel.tika.asp.words.internal.IntParser;

final class ExtrusionWriter
{

    /**
     * Destination of every element and attribute written by writeExtrusion.
     */
    private WordXmlWriter writer;

    /**
     * Used only to turn the 647 colour value into text.
     */
    private ContentResolver fillConverter;

    ExtrusionWriter(WordXmlWriter writer, ContentResolver fillConverter)
    {
        this.writer = writer;
        this.fillConverter = fillConverter;
    }

    /**
     * Must be called before writeExtrusion; it first decides whether the value counts toward
     * attributeCount, then stores the formatted text in the field for that key. An unknown key
     * still counts when its value is not a Boolean, but stores nothing.
     */
    final void setAttribute(int attr, Object value)
    {
        // Booleans count only when they differ from the default given to the matching
        // formatBooleanIfChanged call below: true for 703, 763 and 766, false for the others. So
        // on=true counts while lightface=true does not, and 765 counts only when false, the one
        // value that sets extrusionType.
        if (value instanceof Boolean)
        {
            switch (attr)
            {
                // These attributes count only when switched off.
                case 703:
                case 763:
                case 765:
                case 766:
                    if (((boolean)value) == false)
                        ++attributeCount;
                break;
                default:
                    if (((boolean)value) == true)
                        ++attributeCount;
            }
        }
        else
        {
            // Every non-Boolean value counts, null included, since null is never an instance of
            // Boolean.
            ++attributeCount;
        }

        switch (attr)
        {
            case 640:
                specularity = VmlValueFormatter.formatNullableInt(value);
                break;
            case 641:
                diffusity = VmlValueFormatter.formatNullableInt(value);
                break;
            case 642:
                // The (int) cast unboxes an Integer, so a null or a differently boxed value here
                // throws instead of being skipped.
                shininess = IntParser.formatInt((int)value);
                break;
            case 643:
                edge = VmlValueFormatter.formatEmuLength((int)value);
                break;
            case 644:
                foredepth = VmlValueFormatter.formatEmuLength((int)value);
                break;
            case 645:
                backdepth = VmlValueFormatter.formatEmuLength((int)value);
                break;
            case 646:
                plane = AttributeValueParser.formatAxis((int) value);
                break;
            case 647:
                color = fillConverter.formatColor((Color2) value);
                break;
            // Known keys with nothing to store; a non-Boolean value for them has already been
            // counted above.
            case 649:
                break;
            case 650:
                break;
            case 651:
                break;
            case 653:
                break;
            case 700:
                // False is passed here and true for 703, 763 and 766, the same split used by the
                // counting step above.
                on = VmlValueFormatter.formatBooleanIfChanged(value, false);
                break;
            case 701:
                metal = VmlValueFormatter.formatBooleanIfChanged(value, false);
                break;
            case 702:
                break;
            case 703:
                lightFace = VmlValueFormatter.formatBooleanIfChanged(value, true);
                break;
            case 704:
                // 704 fills the Y half and 705 the X half; writeExtrusion emits the pair as X then
                // Y.
                rotationAngleY = VmlValueFormatter.formatNullableInt(value);
                break;
            case 705:
                rotationAngleX = VmlValueFormatter.formatNullableInt(value);
                break;
            case 706:
                orientationX = IntParser.formatInt((int)value);
                break;
            case 707:
                orientationY = IntParser.formatInt((int)value);
                break;
            case 708:
                orientationZ = IntParser.formatInt((int)value);
                break;
            case 709:
                orientationAngle = VmlValueFormatter.formatNullableInt(value);
                break;
            case 710:
                rotationCenterX = VmlValueFormatter.formatNullableInt(value);
                break;
            case 711:
                rotationCenterY = VmlValueFormatter.formatNullableInt(value);
                break;
            case 712:
                // The Z part uses formatEmuMm while X and Y use formatNullableInt, so the three
                // parts of rotationcenter are formatted differently.
                rotationCenterZ = VmlValueFormatter.formatEmuMm((int)value);
                break;
            case 713:
                render = AttributeValueParser.formatShading((int)value);
                break;
            case 714:
                facet = VmlValueFormatter.formatNullableInt(value);
                break;
            case 715:
                viewpointX = VmlValueFormatter.formatEmuMm((int)value);
                break;
            case 716:
                viewpointY = VmlValueFormatter.formatEmuMm((int)value);
                break;
            case 717:
                viewpointZ = VmlValueFormatter.formatEmuMm((int)value);
                break;
            case 718:
                viewpointOriginX = VmlValueFormatter.formatNullableInt(value);
                break;
            case 719:
                viewpointOriginY = VmlValueFormatter.formatNullableInt(value);
                break;
            case 720:
                skewAngle = VmlValueFormatter.formatNullableInt(value);
                break;
            case 721:
                skewAmount = VmlValueFormatter.formatPercent((int)value);
                break;
            case 722:
                brightness = VmlValueFormatter.formatNullableInt(value);
                break;
            case 723:
                lightPositionX = IntParser.formatInt((int)value);
                break;
            case 724:
                lightPositionY = IntParser.formatInt((int)value);
                break;
            case 725:
                lightPositionZ = IntParser.formatInt((int)value);
                break;
            case 726:
                lightLevel = VmlValueFormatter.formatNullableInt(value);
                break;
            case 727:
                lightPosition2X = IntParser.formatInt((int)value);
                break;
            case 728:
                lightPosition2Y = IntParser.formatInt((int)value);
                break;
            case 729:
                lightPosition2Z = IntParser.formatInt((int)value);
                break;
            case 730:
                lightLevel2 = VmlValueFormatter.formatNullableInt(value);
                break;
            case 763:
                lockRotationCenter = VmlValueFormatter.formatBooleanIfChanged(value, true);
                break;
            case 764:
                autoRotationCenter = VmlValueFormatter.formatBooleanIfChanged(value, false);
                break;
            case 765:
                // Only false produces text; true leaves extrusionType null, matching the reader,
                // which stores 765 only for the value perspective.
                if (((boolean)value) == false)
                    extrusionType = "perspective";
                break;
            case 766:
                lightHarsh = VmlValueFormatter.formatBooleanIfChanged(value, true);
                break;
            case 767:
                lightHarsh2 = VmlValueFormatter.formatBooleanIfChanged(value, false);
                break;
            default:
                break;
        }
    }

    /**
     * Writes the element only after at least one counted setAttribute call; the attribute order
     * below is fixed and independent of the order in which values arrived.
     */
    final void writeExtrusion()
    {
        if (attributeCount <= 0)
            return;

        writer.writeStartElement("o:extrusion");
        // v:ext is given the constant view on every element that is written.
        writer.writeAttributeIfNotEmpty("v:ext", "view");
        writer.writeAttributeIfNotEmpty("specularity", specularity);
        writer.writeAttributeIfNotEmpty("diffusity", diffusity);
        writer.writeAttributeIfNotEmpty("shininess", shininess);
        writer.writeAttributeIfNotEmpty("edge", edge);
        writer.writeAttributeIfNotEmpty("foredepth", foredepth);
        writer.writeAttributeIfNotEmpty("backdepth", backdepth);
        writer.writeAttributeIfNotEmpty("plane", plane);
        writer.writeAttributeIfNotEmpty("color", color);
        writer.writeAttributeIfNotEmpty("on", on);
        writer.writeAttributeIfNotEmpty("metal", metal);
        writer.writeAttributeIfNotEmpty("lightface", lightFace);
        // Pair and triple attributes combine several fields into one attribute, in X, Y, Z order.
        writer.writePairAttribute("rotationangle", rotationAngleX, rotationAngleY);
        writer.writeTripleAttribute("orientation", orientationX, orientationY, orientationZ);
        writer.writeAttributeIfNotEmpty("orientationangle", orientationAngle);
        writer.writeTripleAttribute("rotationcenter", rotationCenterX, rotationCenterY, rotationCenterZ);
        writer.writeAttributeIfNotEmpty("render", render);
        writer.writeAttributeIfNotEmpty("facet", facet);
        writer.writeTripleAttribute("viewpoint", viewpointX, viewpointY, viewpointZ);
        writer.writePairAttribute("viewpointorigin", viewpointOriginX, viewpointOriginY);
        writer.writeAttributeIfNotEmpty("skewangle", skewAngle);
        writer.writeAttributeIfNotEmpty("skewamt", skewAmount);
        writer.writeAttributeIfNotEmpty("brightness", brightness);
        writer.writeTripleAttribute("lightposition", lightPositionX, lightPositionY, lightPositionZ);
        writer.writeAttributeIfNotEmpty("lightlevel", lightLevel);
        writer.writeTripleAttribute("lightposition2", lightPosition2X, lightPosition2Y, lightPosition2Z);
        writer.writeAttributeIfNotEmpty("lightlevel2", lightLevel2);
        writer.writeAttributeIfNotEmpty("lockrotationcenter", lockRotationCenter);
        writer.writeAttributeIfNotEmpty("autorotationcenter", autoRotationCenter);
        writer.writeAttributeIfNotEmpty("type", extrusionType);
        writer.writeAttributeIfNotEmpty("lightharsh", lightHarsh);
        writer.writeAttributeIfNotEmpty("lightharsh2", lightHarsh2);
        writer.endElement();
    }
    /**
     * Number of values that should force an element to be written; it only grows and is never
     * reset.
     */
    private int attributeCount = 0;
    private String specularity = null;
    private String diffusity = null;
    private String shininess = null;
    private String edge = null;
    private String foredepth = null;
    private String backdepth = null;
    private String plane = null;
    private String color = null;
    private String on = null;
    private String metal = null;
    private String lightFace = null;
    /**
     * Fed from key 704, which the reader fills from the second rotationangle entry.
     */
    private String rotationAngleY = null;
    /**
     * Fed from key 705, which the reader fills from the first rotationangle entry.
     */
    private String rotationAngleX = null;
    private String orientationX = null;
    private String orientationY = null;
    private String orientationZ = null;
    private String orientationAngle = null;
    private String rotationCenterX = null;
    private String rotationCenterY = null;
    private String rotationCenterZ = null;
    private String render = null;
    private String facet = null;
    private String viewpointX = null;
    private String viewpointY = null;
    private String viewpointZ = null;
    private String viewpointOriginX = null;
    private String viewpointOriginY = null;
    private String skewAngle = null;
    private String skewAmount = null;
    private String brightness = null;
    private String lightPositionX = null;
    private String lightPositionY = null;
    private String lightPositionZ = null;
    private String lightLevel = null;
    private String lightPosition2X = null;
    private String lightPosition2Y = null;
    private String lightPosition2Z = null;
    private String lightLevel2 = null;
    private String lockRotationCenter = null;
    private String autoRotationCenter = null;
    /**
     * Either null or perspective; setAttribute assigns no other value.
     */
    private String extrusionType = null;
    private String lightHarsh = null;
    private String lightHarsh2 = null;
}

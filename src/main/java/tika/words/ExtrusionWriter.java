/*
 * Collects extrusion settings keyed by integer ids and converts each one to its string form as it
 * arrives. It later emits them all as a single o:extrusion XML element. Callers feed values
 * through storeValue in any order and then call writeExtrusion. Both methods share the
 * per-attribute strings and a counter of how many stored values count as set. A Boolean counts
 * only when it differs from the default implied by its key, so a writer that has received nothing
 * but defaults writes no element at all.
 */
package tika.words;

import tika.words.internal.ColorValue;
import tika.words.internal.NumberParser;

/**
 * Each instance gathers state for one element. Nothing resets the fields or setCount, so reusing
 * an instance carries earlier values and the count forward.
 */
final class ExtrusionWriter
{
    /**
     * writer receives the element in writeExtrusion, and colorMapper turns the ColorValue stored
     * under key 647 into its name.
     */
    ExtrusionWriter(XmlWriter writer, StringCodec colorMapper)
    {
        this.writer = writer;
        this.colorMapper = colorMapper;
    }

    /**
     * First decides whether the value adds to setCount, then converts it by key. A key with no
     * case still counts but is stored nowhere. Cases that cast with (int) need a non-null Integer
     * value.
     */
    final void storeValue(int key, Object value)
    {
        if (value instanceof Boolean)
        {
            // These attributes count as set when false, all others when true.
            switch (key)
            {
                // For 765, false is what selects the perspective type further below, so false is
                // what counts here.
                case 703:
                case 763:
                case 765:
                case 766:
                    if (!(Boolean) value)
                    {
                        setCount++;
                    }

                    break;
                default:
                    if ((Boolean) value)
                    {
                        setCount++;
                    }

                    break;
            }
        }
        else
        {
            // Any non-Boolean counts, including null. For example, storeValue(644, 12700) on a
            // fresh instance raises setCount from 0 to 1.
            setCount++;
        }

        // Each key keeps only its latest value. A repeated key overwrites the earlier string but
        // still adds to setCount again.
        switch (key)
        {
            case 640:
                this.specularity = WordArtFormat.nullableIntString(value);
                break;
            case 641:
                this.diffusity = WordArtFormat.nullableIntString(value);
                break;
            case 642:
                this.shininess = NumberParser.formatInt((int) value);
                break;
            case 643:
                // Edge and the two depths are converted with emuToPoints, while the third rotation
                // center and viewpoint components use emuToMillimeters.
                this.edge = WordArtFormat.emuToPoints((int) value);
                break;
            case 644:
                this.foreDepth = WordArtFormat.emuToPoints((int) value);
                break;
            case 645:
                this.backDepth = WordArtFormat.emuToPoints((int) value);
                break;
            case 646:
                this.plane = EnumMappings.formatAxis((int) value);
                break;
            case 647:
                this.color = this.colorMapper.getNameOf((ColorValue) value);
                break;
            case 700:
                // The second argument lines up with the counting rule above: keys counted when
                // false (703, 763, 766) pass true, and the rest (700, 701, 764, 767) pass false.
                this.on = WordArtFormat.optionalBoolString(value, false);
                break;
            case 701:
                this.metal = WordArtFormat.optionalBoolString(value, false);
                break;
            case 703:
                this.lightFace = WordArtFormat.optionalBoolString(value, true);
                break;
            // Key 705 feeds the first rotationangle component and 704 the second, which is the
            // reverse of their numeric order.
            case 705:
                this.rotationAngle1 = WordArtFormat.nullableIntString(value);
                break;
            case 704:
                this.rotationAngle2 = WordArtFormat.nullableIntString(value);
                break;
            case 706:
                this.orientation1 = NumberParser.formatInt((int) value);
                break;
            case 707:
                this.orientation2 = NumberParser.formatInt((int) value);
                break;
            case 708:
                this.orientation3 = NumberParser.formatInt((int) value);
                break;
            case 709:
                this.orientationAngle = WordArtFormat.nullableIntString(value);
                break;
            case 710:
                this.rotationCenter1 = WordArtFormat.nullableIntString(value);
                break;
            case 711:
                this.rotationCenter2 = WordArtFormat.nullableIntString(value);
                break;
            case 712:
                this.rotationCenter3 = WordArtFormat.emuToMillimeters((int) value);
                break;
            case 713:
                this.render = EnumMappings.formatShading((int) value);
                break;
            case 714:
                this.facet = WordArtFormat.nullableIntString(value);
                break;
            case 715:
                this.viewpoint1 = WordArtFormat.emuToMillimeters((int) value);
                break;
            case 716:
                this.viewpoint2 = WordArtFormat.emuToMillimeters((int) value);
                break;
            case 717:
                this.viewpoint3 = WordArtFormat.emuToMillimeters((int) value);
                break;
            case 718:
                this.viewpointOrigin1 = WordArtFormat.nullableIntString(value);
                break;
            case 719:
                this.viewpointOrigin2 = WordArtFormat.nullableIntString(value);
                break;
            case 720:
                this.skewAngle = WordArtFormat.nullableIntString(value);
                break;
            case 721:
                this.skewAmount = WordArtFormat.percentString((int) value);
                break;
            case 722:
                this.brightness = WordArtFormat.nullableIntString(value);
                break;
            case 723:
                this.lightPositionX = NumberParser.formatInt((int) value);
                break;
            case 724:
                this.lightPositionY = NumberParser.formatInt((int) value);
                break;
            case 725:
                this.lightPositionZ = NumberParser.formatInt((int) value);
                break;
            case 726:
                this.lightLevel = WordArtFormat.nullableIntString(value);
                break;
            case 727:
                this.lightPosition2X = NumberParser.formatInt((int) value);
                break;
            case 728:
                this.lightPosition2Y = NumberParser.formatInt((int) value);
                break;
            case 729:
                this.lightPosition2Z = NumberParser.formatInt((int) value);
                break;
            case 730:
                this.lightLevel2 = WordArtFormat.nullableIntString(value);
                break;
            case 763:
                this.lockRotationCenter = WordArtFormat.optionalBoolString(value, true);
                break;
            case 764:
                this.autoRotationCenter = WordArtFormat.optionalBoolString(value, false);
                break;
            case 765:
                // Only false assigns type; a true value leaves type as it was, which is null on a
                // fresh instance.
                if (!(Boolean) value)
                {
                    this.type = "perspective";
                }
                break;
            case 766:
                this.lightHarsh = WordArtFormat.optionalBoolString(value, true);
                break;
            case 767:
                this.lightHarsh2 = WordArtFormat.optionalBoolString(value, false);
                break;
        }
    }

    /**
     * Returns without writing anything when no stored value counted as set. Otherwise it writes
     * every attribute in this fixed order, passing null fields to the writer as they are. Pair and
     * triple attributes join two or three component strings under one name.
     */
    final void writeExtrusion()
    {
        if (this.setCount <= 0)
        {
            return;
        }

        this.writer.startElement("o:extrusion");
        // v:ext is written with the constant view on every emitted element, whatever values were
        // stored.
        this.writer.writeAttribute("v:ext", "view");
        this.writer.writeAttribute("specularity", this.specularity);
        this.writer.writeAttribute("diffusity", this.diffusity);
        this.writer.writeAttribute("shininess", this.shininess);
        this.writer.writeAttribute("edge", this.edge);
        this.writer.writeAttribute("foredepth", this.foreDepth);
        this.writer.writeAttribute("backdepth", this.backDepth);
        this.writer.writeAttribute("plane", this.plane);
        this.writer.writeAttribute("color", this.color);
        this.writer.writeAttribute("on", this.on);
        this.writer.writeAttribute("metal", this.metal);
        this.writer.writeAttribute("lightface", this.lightFace);
        this.writer.writeAttributePair("rotationangle", this.rotationAngle1, this.rotationAngle2);
        this.writer.writeAttributeTriple("orientation", this.orientation1, this.orientation2, this.orientation3);
        this.writer.writeAttribute("orientationangle", this.orientationAngle);
        this.writer.writeAttributeTriple("rotationcenter", this.rotationCenter1, this.rotationCenter2, this.rotationCenter3);
        this.writer.writeAttribute("render", this.render);
        this.writer.writeAttribute("facet", this.facet);
        this.writer.writeAttributeTriple("viewpoint", this.viewpoint1, this.viewpoint2, this.viewpoint3);
        this.writer.writeAttributePair("viewpointorigin", this.viewpointOrigin1, this.viewpointOrigin2);
        this.writer.writeAttribute("skewangle", this.skewAngle);
        this.writer.writeAttribute("skewamt", this.skewAmount);
        this.writer.writeAttribute("brightness", this.brightness);
        this.writer.writeAttributeTriple("lightposition", this.lightPositionX, this.lightPositionY, this.lightPositionZ);
        this.writer.writeAttribute("lightlevel", this.lightLevel);
        this.writer.writeAttributeTriple("lightposition2", this.lightPosition2X, this.lightPosition2Y, this.lightPosition2Z);
        this.writer.writeAttribute("lightlevel2", this.lightLevel2);
        this.writer.writeAttribute("lockrotationcenter", this.lockRotationCenter);
        this.writer.writeAttribute("autorotationcenter", this.autoRotationCenter);
        this.writer.writeAttribute("type", this.type);
        this.writer.writeAttribute("lightharsh", this.lightHarsh);
        this.writer.writeAttribute("lightharsh2", this.lightHarsh2);
        this.writer.endElement();
    }

    private XmlWriter writer;
    private StringCodec colorMapper;
    /**
     * Incremented by storeValue and read only as the greater-than-zero test in writeExtrusion.
     */
    private int setCount = 0;
    private String specularity = null;
    private String diffusity = null;
    private String shininess = null;
    private String edge = null;
    private String foreDepth = null;
    private String backDepth = null;
    private String plane = null;
    private String color = null;
    private String on = null;
    private String metal = null;
    private String lightFace = null;
    /**
     * Second rotationangle component, filled from key 704.
     */
    private String rotationAngle2 = null;
    private String rotationAngle1 = null;
    private String orientation1 = null;
    private String orientation2 = null;
    private String orientation3 = null;
    private String orientationAngle = null;
    private String rotationCenter1 = null;
    private String rotationCenter2 = null;
    private String rotationCenter3 = null;
    private String render = null;
    private String facet = null;
    private String viewpoint1 = null;
    private String viewpoint2 = null;
    private String viewpoint3 = null;
    private String viewpointOrigin1 = null;
    private String viewpointOrigin2 = null;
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
    private String type = null;
    private String lightHarsh = null;
    private String lightHarsh2 = null;
}

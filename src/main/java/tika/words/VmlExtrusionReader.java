/*
 * Reads the attributes of a VML extrusion element and stores each on a shape under the same
 * numeric keys that ExtrusionWriter.storeValue handles. Text is converted with helpers inherited
 * from ShapeAttributes2 or with the axis, shading and color parsers. The attribute's local name is
 * looked up in a keyword table, and its position selects the case, so table order and case numbers
 * must stay aligned. Compound values are split into up to three components that go to consecutive
 * keys, and unrecognised names produce a warning instead of an error.
 */
package tika.words;

import tika.words.internal.KeywordTable;
import tika.words.internal.MessageFormatter;

final class VmlExtrusionReader extends ShapeAttributes2
{
    static void read(ShapeBase value, XmlReader z)
    {
        // Loops while the reader has another attribute. The value is taken as text first, although
        // shininess is read again through readInt.
        while (z.hasNext())
        {
            String text = z.getValue();
            // For example, edge sits at position 4 and is stored under key 643. Any position
            // without a case below, that is anything outside 0 to 32, reaches the default warning.
            switch (attributeNames.indexOf(z.getLocalName()))
            {
                case 1:
                    setStringAttr(value, 640, text);
                    break;
                case 2:
                    setStringAttr(value, 641, text);
                    break;
                case 3:
                    value.setShapeAttr(642, z.readInt());
                    break;
                case 4:
                    setValue(value, 643, text);
                    break;
                case 5:
                    setValue(value, 644, text);
                    break;
                case 6:
                    setValue(value, 645, text);
                    break;
                case 7:
                    value.setShapeAttr(646, EnumMappings.parseAxis(text));
                    break;
                case 8:
                    value.setShapeAttr(647, ColorParser2.parseColor(text));
                    break;
                case 9:
                    setBooleanAttr(value, 700, text);
                    break;
                case 10:
                    setBooleanAttr(value, 701, text);
                    break;
                case 11:
                    setBooleanAttr(value, 703, text);
                    break;
                case 12:
                    // Key 705 receives the first component and 704 the second, the same order in
                    // which ExtrusionWriter pairs them for rotationangle.
                    setRotationAngle(value, text);
                    break;
                case 13:
                    setCommaTriple(value, 706, 707, 708, text);
                    break;
                case 14:
                    setValueIfPresent(value, 709, new VmlLength(text));
                    break;
                case 15:
                    setRotationCenter(value, text);
                    break;
                case 16:
                    value.setShapeAttr(713, EnumMappings.parseShading(text));
                    break;
                case 17:
                    setStringAttr(value, 714, text);
                    break;
                case 18:
                    setViewpointValues(value, 715, 716, 717, text);
                    break;
                case 19:
                    setPairAttrs(value, 718, 719, text);
                    break;
                case 20:
                    setValueIfPresent(value, 720, new VmlLength(text));
                    break;
                case 21:
                    setStringValue(value, 721, text);
                    break;
                case 22:
                    setStringAttr(value, 722, text);
                    break;
                case 23:
                    setCommaTriple(value, 723, 724, 725, text);
                    break;
                case 24:
                    setStringAttr(value, 726, text);
                    break;
                case 25:
                    setCommaTriple(value, 727, 728, 729, text);
                    break;
                case 26:
                    setStringAttr(value, 730, text);
                    break;
                case 28:
                    setBooleanAttr(value, 763, text);
                    break;
                case 29:
                    setBooleanAttr(value, 764, text);
                    break;
                case 30:
				// Only the exact text perspective stores anything; other type values leave key 765
				// unset. The stored false is what ExtrusionWriter turns back into type
				// perspective.
				if ("perspective".equals(text))
                    {
                        value.setShapeAttr(765, Boolean.FALSE);
                    }
                    
                    break;
                case 31:
                    setBooleanAttr(value, 766, text);
                    break;
                case 32:
                    setBoolOrDefault(value, 767, text);
                    break;
                case 0:
                case 27:
                    // "ext" and "colormode" are ignored.
                    break;
                default:
                    // The warning carries code 65536 and level 4, while VmlShapeReader2 uses code
                    // 1 for its named unsupported links.
                    z.warn(65536, 4, MessageFormatter.format("Import of element '{0}' is not supported upon VML import by Aspose.Words.", z.getLocalName()));
                    break;
            }
        }
    }

    /**
     * The first two components go through setIntAttrIfPresent and the third through
     * setValueIfAvailable. This matches ExtrusionWriter, which formats 710 and 711 as integers and
     * 712 in millimeters. array[0] is read without a length check.
     */
    private static void setRotationCenter(ShapeBase value, String s)
    {
        VmlLength[] array = splitValues(s);
        setIntAttrIfPresent(value, 710, array[0]);
        if (array.length > 1)
        {
            setIntAttrIfPresent(value, 711, array[1]);
        }

        if (array.length > 2)
        {
            setValueIfAvailable(value, 712, array[2]);
        }
    }

    private static void setRotationAngle(ShapeBase value, String s)
    {
        VmlLength[] array = splitValues(s);
        setValueIfPresent(value, 705, array[0]);
        if (array.length > 1)
        {
            setValueIfPresent(value, 704, array[1]);
        }
    }

    /**
     * Splits on commas and stores the components in order. With 1,2 only i and j are set, and k
     * keeps whatever value it already had.
     */
    private static void setCommaTriple(ShapeBase value, int i, int j, int k, String s)
    {
        String[] x = MessageFormatter.split(s, ',');
        setEscapedAttr(value, i, x[0]);
        if (x.length > 1)
        {
            setEscapedAttr(value, j, x[1]);
        }

        if (x.length > 2)
        {
            setEscapedAttr(value, k, x[2]);
        }
    }

    /**
     * Components go to keys 715, 716 and 717 in order. A value with fewer components sets only the
     * leading keys.
     */
    private static void setViewpointValues(ShapeBase value, int i, int j, int k, String s)
    {
        VmlLength[] array = splitValues(s);
        setValueIfAvailable(value, 715, array[0]);
        if (array.length > 1)
        {
            setValueIfAvailable(value, 716, array[1]);
        }

        if (array.length > 2)
        {
            setValueIfAvailable(value, 717, array[2]);
        }
    }

    /**
     * Positions here are the case numbers in read: ext is 0, colormode 27 and lightharsh2 32.
     * Inserting a name shifts every later case.
     */
    private static final KeywordTable attributeNames = new KeywordTable( "ext", "specularity", "diffusity", "shininess", "edge", "foredepth", "backdepth", "plane", "color", "on", "metal", "lightface", "rotationangle", "orientation", "orientationangle", "rotationcenter", "render", "facet", "viewpoint", "viewpointorigin", "skewangle", "skewamt", "brightness", "lightposition", "lightlevel", "lightposition2", "lightlevel2", "colormode", "lockrotationcenter", "autorotationcenter", "type", "lightharsh", "lightharsh2");
}

/*
 * Turns DrawingML colour markup into DmlColor objects. A static entry point binds a parser to one
 * reader and compliance context, looks up the current element's local name in a single keyword
 * table, and dispatches by its index. The first six indices select a colour builder, which reads
 * its own attributes and then its child elements through parseTransforms. The remaining indices
 * select a transform. Valued transforms and the scRGB and HSL channels are scaled by
 * PercentConverter under the same context. Names not in the table go to unexpectedAttributeError
 * and add nothing to the result.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.KeywordTable;
import com.drarorel.tika.asp.words.internal.NodeUtils;

import java.util.ArrayList;

/**
 * Parses colour elements and their transform children from an XmlReader; each instance
 * holds the reader and compliance context for one parse.
 */
final class DmlColorParser extends ShapeXmlHelper {

    /**
     * Private: instances only come from the static entry points, so reader and context are always
     * set together.
     */
    private DmlColorParser(XmlReader reader, DocumentCompliance context) {
        this.reader = reader;
        this.context = context;
    }

    /**
     * Loops while the reader stays on elements with the local name seen at entry. If several
     * colour elements appear, the last one that parses to non-null wins; null is returned if none
     * does.
     */
    public static DmlColor parseColors(XmlReader reader,
                                     DocumentCompliance context) {
        DmlColor color = null;

        // Captured once, before the reader moves into the children, so every iteration passes the
        // enclosing element's name.
        String name = reader.getLocalName();
        while (reader.moveToNextChild(name)) {
            // Only NAMES indices 0-5 are colour elements; any other name, including a transform
            // name, takes the error path.
            switch (NAMES.indexOf(reader.getLocalName())) {
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                case 5: {
                    // The new parser instance shares this reader, so reading the colour's own
                    // transforms advances the reader that this loop continues from.
                    DmlColor c2 = parseColor(reader, context);
                    if (null != c2) {
                        color = c2;
                    }
                    break;
                }
                default:
                    unexpectedAttributeError(reader);
                    break;
            }
        }

        return color;
    }

    /**
     * Parses the single colour element the reader is on. A name outside indices 0-5 is reported
     * and yields null.
     */
    public static DmlColor parseColor(XmlReader reader,
                                    DocumentCompliance context) {
        DmlColorParser parser = new DmlColorParser(reader, context);
        return parser.parseColorElement();
    }

    /**
     * The case numbers must follow the order of NAMES; reordering that table silently changes
     * which parser runs.
     */
    private DmlColor parseColorElement() {
        switch (NAMES.indexOf(reader.getLocalName())) {
            case 0:
                return parseHslClr();

            case 1:
                return parsePrstClr();

            case 2:
                return parseSchemeClr();

            case 3:
                return parseScrgbClr();

            case 4:
                return parseSrgbClr();

            case 5:
                return parseSysClr();

            default:
                unexpectedAttributeError(reader);
                return null;
        }
    }

    private DmlColor parseSysClr() {
        // All attributes are read before parseTransforms, because that call moves the reader off
        // this element and into its children.
        TextNode sysClr = new TextNode();
        // Missing attributes become empty strings here rather than null.
        sysClr.setValue(reader.getAttribute("val", ""));
        sysClr.setAltText(reader.getAttribute("lastClr", ""));
        sysClr.setTransforms(parseTransforms());
        return sysClr;
    }

    /**
     * Entry point for callers that read only a transform list, without a surrounding colour
     * element.
     */
    static ArrayList<ElementContext> parseTransformList(XmlReader reader,
                                                    DocumentCompliance context) {
        DmlColorParser parser = new DmlColorParser(reader, context);
        return parser.parseTransforms();
    }

    /**
     * Collects transforms in document order, which matters because DmlColor applies them one after
     * another. It stops once the reader leaves elements with the starting local name, and returns
     * an empty list, never null, when there are none.
     */
    private ArrayList<ElementContext> parseTransforms() {
        ArrayList<ElementContext> transforms = new ArrayList<>();

        // Taken from the colour element before the first move, so the loop keeps walking that
        // element's children.
        String name = reader.getLocalName();
        while (reader.moveToNextChild(name)) {
            switch (NAMES.indexOf(reader.getLocalName())) {
                // Cases 6-33 must track the NAMES order that follows the six colour names.
                case 6:
                    // addItem receives the same object parseValue returned, already holding its
                    // scaled value.
                    NodeUtils.addItem(transforms,
                            parseValue(new AlphaEffect()));
                    break;

                case 7:
                    NodeUtils.addItem(transforms,
                            parseValue(new AlphaModEffect()));
                    break;

                case 8:
                    NodeUtils.addItem(transforms,
                            parseValue(new AlphaOffEffect()));
                    break;

                case 9:
                    NodeUtils.addItem(transforms,
                            parseValue(new BlueSetEffect()));
                    break;

                case 10:
                    NodeUtils.addItem(transforms,
                            parseValue(new BlueModulateEffect()));
                    break;

                case 11:
                    NodeUtils.addItem(transforms,
                            parseValue(new BlueOffsetEffect()));
                    break;

                // comp, gamma, gray, inv and invGamma carry no value, so no val attribute is read
                // for them.
                case 12:
                    NodeUtils.addItem(transforms, new HueComplementModifier());
                    break;

                case 13:
                    NodeUtils.addItem(transforms, new GammaFormula());
                    break;

                case 14:
                    NodeUtils.addItem(transforms, new GrayscaleEffect());
                    break;

                case 15:
                    NodeUtils.addItem(transforms,
                            parseValue(new GreenEffect()));
                    break;

                case 16:
                    NodeUtils.addItem(transforms,
                            parseValue(new GreenModEffect()));
                    break;

                case 17:
                    NodeUtils.addItem(transforms,
                            parseValue(new GreenOffsetEffect()));
                    break;

                // hue and hueOff read val as a plain double angle defaulting to 0.0, not through
                // PercentConverter like the other valued transforms.
                case 18:
                    parseHue(transforms);
                    break;

                case 19:
                    NodeUtils.addItem(transforms,
                            parseValue(new HueModEffect()));
                    break;

                case 20:
                    parseHueOffset(transforms);
                    break;

                case 21:
                    NodeUtils.addItem(transforms, new InverseEffect());
                    break;

                case 22:
                    NodeUtils.addItem(transforms, new InverseGammaEffect());
                    break;

                case 23:
                    NodeUtils.addItem(transforms,
                            parseValue(new LumTransform()));
                    break;

                case 24:
                    NodeUtils.addItem(transforms,
                            parseValue(new LumModTransform()));
                    break;

                case 25:
                    NodeUtils.addItem(transforms,
                            parseValue(new LumOffTransform()));
                    break;

                case 26:
                    NodeUtils.addItem(transforms,
                            parseValue(new RedEffect()));
                    break;

                case 27:
                    NodeUtils.addItem(transforms,
                            parseValue(new RedModulateEffect()));
                    break;

                case 28:
                    NodeUtils.addItem(transforms,
                            parseValue(new RedOffsetEffect()));
                    break;

                case 29:
                    NodeUtils.addItem(transforms,
                            parseValue(new SaturationEffect()));
                    break;

                case 30:
                    NodeUtils.addItem(transforms,
                            parseValue(new SaturationModulateEffect()));
                    break;

                case 31:
                    NodeUtils.addItem(transforms,
                            parseValue(new SaturationOffsetEffect()));
                    break;

                case 32:
                    NodeUtils.addItem(transforms,
                            parseValue(new ColorShade()));
                    break;

                case 33:
                    NodeUtils.addItem(transforms,
                            parseValue(new TintTransform()));
                    break;

                default:
                    // An unknown child, including a colour element name, adds no entry, and the
                    // loop goes on to the next child.
                    unexpectedAttributeError(reader);
                    break;
            }
        }

        return transforms;
    }

    /**
     * Sets the transform from its val attribute, scaled by PercentConverter under the current
     * context, and returns the same object so it can be passed straight to addItem.
     */
    private ScalarValue parseValue(ScalarValue value) {
        // A missing val is passed on as an empty string rather than skipping the transform, so
        // every valued transform element always adds an entry.
        value.setValue(PercentConverter.parseScale(reader.getAttribute("val", ""), context));
        return value;
    }

    /**
     * Appended with transforms.add rather than NodeUtils.addItem, unlike the other cases.
     */
    private void parseHueOffset(ArrayList<ElementContext> transforms) {
        HueOffsetEffect hueOffset = new HueOffsetEffect();
        hueOffset.setHue(new Angle(reader.getDoubleAttribute("val", 0.0)));
        transforms.add(hueOffset);
    }

    private void parseHue(ArrayList<ElementContext> transforms) {
        HueEffect hue = new HueEffect();
        hue.setHue(new Angle(reader.getDoubleAttribute("val", 0.0)));
        transforms.add(hue);
    }

    private DmlColor parseSrgbClr() {
        HexColorSpec srgbClr = new HexColorSpec();
        srgbClr.setValue(reader.getAttribute("val", ""));
        // Uses null as the default so an absent index stays distinct from an empty one.
        srgbClr.setLegacyIndex(reader.getAttribute("legacySpreadsheetColorIndex",
                null));
        srgbClr.setTransforms(parseTransforms());
        return srgbClr;
    }

    /**
     * Each channel goes through the same percent scaling as transform values; a missing channel is
     * parsed from an empty string.
     */
    private DmlColor parseScrgbClr() {
        RgbColor scrgbClr = new RgbColor();
        // All three channels are read before parseTransforms moves into the children.
        scrgbClr.setRed(PercentConverter.parseScale(reader.getAttribute("r", ""),
                context));
        scrgbClr.setGreen(PercentConverter.parseScale(reader.getAttribute("g", ""),
                context));
        scrgbClr.setBlue(PercentConverter.parseScale(reader.getAttribute("b", ""),
                context));
        scrgbClr.setTransforms(parseTransforms());
        return scrgbClr;
    }

    private DmlColor parseSchemeClr() {
        // A missing val becomes an empty string. That never matches phClr, so it always reaches
        // ColorSlot.parseColorIndex.
        String val = reader.getAttribute("val", "");

        // The phClr value yields a DelegatingValue carrying only transforms, instead of a
        // ColorSlot lookup.
        if ("phClr".equals(val)) {
            DelegatingValue phClr = new DelegatingValue();
            phClr.setTransforms(parseTransforms());
            return phClr;
        }

        SchemeColor schemeClr = new SchemeColor();
        // Only the resulting index is kept; the raw string is not stored on the colour.
        schemeClr.setSchemeIndex(ColorSlot.parseColorIndex(val));
        schemeClr.setTransforms(parseTransforms());
        return schemeClr;
    }

    private DmlColor parsePrstClr() {
        TextValue prstClr = new TextValue();
        // The preset name is stored as given and not checked against any list here.
        prstClr.setValue(reader.getAttribute("val", ""));
        prstClr.setTransforms(parseTransforms());
        return prstClr;
    }

    private DmlColor parseHslClr() {
        HslTransform hslClr = new HslTransform();
        // hue is read as an integer attribute defaulting to 0.
        hslClr.setColor(new Angle(reader.getIntAttribute("hue", 0)));
        // lum and sat go through the same percent scaling as transform values, and are read before
        // the transforms.
        hslClr.setHueShift(PercentConverter.parseScale(reader.getAttribute("lum", ""),
                context));
        hslClr.setLumMod(PercentConverter.parseScale(reader.getAttribute("sat", ""),
                context));
        hslClr.setTransforms(parseTransforms());
        return hslClr;
    }

    /**
     * Set once in the constructor and read by every helper. Each helper advances it in place.
     */
    private XmlReader reader;
    private DocumentCompliance context;

    // Indices 0-5 are colour elements, the rest are colour transforms.
    private static final KeywordTable NAMES = new KeywordTable(
            "hslClr", "prstClr", "schemeClr", "scrgbClr", "srgbClr", "sysClr",
            "alpha", "alphaMod", "alphaOff",
            "blue", "blueMod", "blueOff",
            "comp",
            "gamma",
            "gray",
            "green", "greenMod", "greenOff",
            "hue", "hueMod", "hueOff",
            "inv", "invGamma",
            "lum", "lumMod", "lumOff",
            "red", "redMod", "redOff",
            "sat", "satMod", "satOff",
            "shade", "tint");
}

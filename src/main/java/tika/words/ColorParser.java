/*
 * Reads color markup from an element reader into AbstractColor objects. parse scans the children
 * of the current element and keeps the last color it recognizes, and parseElement dispatches on
 * the current element's name to one of six color builders. Each builder reads its own attributes
 * first, then calls readTransforms, which walks the element's children and turns each modifier
 * into a ContextNode in document order. Percentage attributes go through PercentUtil together with
 * the SaveCompliance value handed in.
 */
package tika.words;

import tika.words.internal.CollectionUtil;
import tika.words.internal.KeywordTable;

import java.util.ArrayList;

final class ColorParser extends ShapeTagUtil {

    private ElementReader2 reader;
    /**
     * This value is only passed on to PercentUtil.parseValue when percentage attributes are read.
     */
    private SaveCompliance theme;

    private ColorParser(ElementReader2 reader, SaveCompliance theme)
    {
        this.reader = reader;
        this.theme = theme;
    }

    /**
     * start is the wrapper element's name, passed to moveToNextChild to bound the walk over its
     * children.
     */
    public static AbstractColor parse(ElementReader2 reader, SaveCompliance theme) {
        String start = reader.getLocalName();
        AbstractColor result = null;
        // Each recognized color child overwrites result, so with several colors the last non-null
        // one wins; an element with no color child returns null.
        while(reader.moveToNextChild(start))
            switch (elementNames.indexOf(reader.getLocalName())) {
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                    var col = parseElement(reader, theme);
                    if (col != null)
                        result = col;
                    continue;

                default:
                    // Transform names and unknown names alike are reported as unexpected here,
                    // since only indices 0 to 5 are colors.
                    reportUnexpectedTag(reader);
                    continue;
            }
        return result;
    }

    public static AbstractColor parseElement(ElementReader2 reader, SaveCompliance theme)
    {
        // A fresh parser per call carries the reader and the SaveCompliance value for the builder
        // methods.
        var parser = new ColorParser(reader, theme);
        return parser.parseChoice();
    }

    private AbstractColor parseChoice()
    {
        // Any name outside the first six table entries, including a transform name, is reported
        // and yields null.
        switch (elementNames.indexOf(reader.getLocalName())) {
            case 0:
                return parseHslColor();

            case 1:
                return parsePresetColor();

            case 2:
                return parseSchemeColor();

            case 3:
                return parseScrgbColor();

            case 4:
                return parseSrgbColor();

            case 5:
                return parseSysColor();

            default:
                reportUnexpectedTag(reader);
                return null;
        }
    }

    private AbstractColor parseSysColor()
    {
        // Both attributes default to an empty string and are read before readTransforms moves the
        // reader into the child elements.
        var color = new TextNode();
        color.setValue(reader.getAttribute("val", ""));
        color.setText(reader.getAttribute("lastClr", ""));
        color.setTransforms(readTransforms());
        return color;
    }

    static ArrayList<ContextNode> parseTransforms(ElementReader2 reader, SaveCompliance theme)
    {
        // Reads the transforms of the element the reader is on, without building a color around
        // them.
        var parser = new ColorParser(reader, theme);
        return parser.readTransforms();
    }

    /**
     * The list keeps document order, which is the order AbstractColor.applyTransforms runs them
     * in. A color element nested here is reported as unexpected, and an element with no children
     * gives an empty list rather than null.
     */
    private ArrayList<ContextNode> readTransforms()
    {
        var results = new ArrayList<ContextNode>();
        String start = reader.getLocalName();
        while(reader.moveToNextChild(start))
            switch (elementNames.indexOf(reader.getLocalName())) {
                case 6:
                    CollectionUtil.add(results, setColorValue(new AlphaEffect()));
                    continue;

                case 7:
                    CollectionUtil.add(results, setColorValue(new AlphaModEffect()));
                    continue;

                case 8:
                    CollectionUtil.add(results, setColorValue(new AlphaOffsetEffect()));
                    continue;

                case 9:
                    CollectionUtil.add(results, setColorValue(new BlueTransform()));
                    continue;

                case 10:
                    CollectionUtil.add(results, setColorValue(new BlueModulateTransform()));
                    continue;

                case 11:
                    CollectionUtil.add(results, setColorValue(new BlueOffsetTransform()));
                    continue;

                case 12:
                    // comp, gamma, gray, inv and invGamma carry no value, so their nodes are added
                    // without reading val.
                    CollectionUtil.add(results, new HueShiftModifier());
                    continue;

                case 13:
                    CollectionUtil.add(results, new GammaEffect());
                    continue;

                case 14:
                    CollectionUtil.add(results, new GrayscaleEffect());
                    continue;

                case 15:
                    CollectionUtil.add(results, setColorValue(new GreenTransform()));
                    continue;

                case 16:
                    CollectionUtil.add(results, setColorValue(new GreenModulateTransform()));
                    continue;

                case 17:
                    CollectionUtil.add(results, setColorValue(new GreenOffsetTransform()));
                    continue;

                case 18:
                    // hue and hueOff read val as a plain double angle, defaulting to 0, instead of
                    // as a percentage.
                    parseHue(results);
                    continue;

                case 19:
                    CollectionUtil.add(results, setColorValue(new HueModulation()));
                    continue;

                case 20:
                    parseHueOff(results);
                    continue;

                case 21:
                    CollectionUtil.add(results, new InvertColorTransform());
                    continue;

                case 22:
                    CollectionUtil.add(results, new InvGammaTransform());
                    continue;

                case 23:
                    CollectionUtil.add(results, setColorValue(new Lum()));
                    continue;

                case 24:
                    CollectionUtil.add(results, setColorValue(new LumMod()));
                    continue;

                case 25:
                    CollectionUtil.add(results, setColorValue(new LumOffset()));
                    continue;

                case 26:
                    CollectionUtil.add(results, setColorValue(new RedEffect()));
                    continue;

                case 27:
                    CollectionUtil.add(results, setColorValue(new RedModulateEffect()));
                    continue;

                case 28:
                    CollectionUtil.add(results, setColorValue(new RedOffsetEffect()));
                    continue;

                case 29:
                    CollectionUtil.add(results, setColorValue(new SatEffect()));
                    continue;

                case 30:
                    CollectionUtil.add(results, setColorValue(new SatModEffect()));
                    continue;

                case 31:
                    CollectionUtil.add(results, setColorValue(new SatOffEffect()));
                    continue;

                case 32:
                    CollectionUtil.add(results, setColorValue(new ShadeModifier()));
                    continue;

                case 33:
                    CollectionUtil.add(results, setColorValue(new TintTransform()));
                    continue;

                default:
                    reportUnexpectedTag(reader);
                    continue;
            }
        return results;
    }

    /**
     * This serves every percentage-valued transform because each is a GuideValue; it returns its
     * argument so the result can go straight into CollectionUtil.add.
     */
    private GuideValue setColorValue(GuideValue guideValue)
    {
        // A missing val reaches PercentUtil as an empty string.
        guideValue.setValue(PercentUtil.parseValue(reader.getAttribute("val", ""), theme));
        return guideValue;
    }

    private void parseHueOff(ArrayList<ContextNode> parent)
    {
        var hueOff = new HueOffset();
        hueOff.setAngle(new Angle(reader.getDoubleAttribute("val", 0D)));
        parent.add(hueOff);
    }    

    private void parseHue(ArrayList<ContextNode> parent)
    {
        var hue = new HueRotation();
        hue.setAngle(new Angle(reader.getDoubleAttribute("val", 0D)));
        parent.add(hue);
    }

    private AbstractColor parseSrgbColor()
    {
        // The hex string in val is stored unchanged on a NamedColor, the same class fromRgba
        // builds.
        var color = new NamedColor();
        color.setValue(reader.getAttribute("val", ""));
        // Unlike the other attributes, a missing legacySpreadsheetColorIndex gives null rather
        // than an empty string.
        color.setLabel(reader.getAttribute("legacySpreadsheetColorIndex", null));
        color.setTransforms(readTransforms());
        return color;
    }

    private AbstractColor parseScrgbColor()
    {
        var color = new ScRgbColor();
        // Each channel is a percentage; a missing channel is passed on as an empty string.
        color.setRed(PercentUtil.parseValue(reader.getAttribute("r", ""), theme));
        color.setGreen(PercentUtil.parseValue(reader.getAttribute("g", ""), theme));
        color.setBlue(PercentUtil.parseValue(reader.getAttribute("b", ""), theme));
        color.setTransforms(readTransforms());
        return color;
    }

    private AbstractColor parseSchemeColor()
    {
        String value = reader.getAttribute("val", "");
        // The placeholder value phClr produces a WrapperNode that holds only the transforms, with
        // no color index of its own.
        if ("phClr".equals(value)) {
            var node = new WrapperNode();
            node.setTransforms(readTransforms());
            return node;
        }
        var color = new SchemeColor();
        // Any other value is mapped to a color index by name.
        color.setIndex(ColorIndex.fromName(value));
        color.setTransforms(readTransforms());
        return color;
    }

    private AbstractColor parsePresetColor()
    {
        // The preset name is kept as the raw string value.
        var color = new TextNode2();
        color.setValue(reader.getAttribute("val", ""));
        color.setTransforms(readTransforms());
        return color;
    }

    private AbstractColor parseHslColor()
    {
        var color = new HslColor();
        // hue is read as an integer, defaulting to 0, while lum and sat are percentages.
        color.setColor(new Angle(reader.getIntAttribute("hue", 0)));
        color.setLuminance(PercentUtil.parseValue(reader.getAttribute("lum", ""), theme));
        color.setSaturation(PercentUtil.parseValue(reader.getAttribute("sat", ""), theme));
        color.setTransforms(readTransforms());
        return color;
    }

    // Indices 0-5 are color elements, the rest are color transforms.
    private static final KeywordTable elementNames = new KeywordTable(
        "hslClr",
        "prstClr",
        "schemeClr",
        "scrgbClr",
        "srgbClr",
        "sysClr",
        "alpha",
        "alphaMod",
        "alphaOff",
        "blue",
        "blueMod",
        "blueOff",
        "comp",
        "gamma",
        "gray",
        "green",
        "greenMod",
        "greenOff",
        "hue",
        "hueMod",
        "hueOff",
        "inv",
        "invGamma",
        "lum",
        "lumMod",
        "lumOff",
        "red",
        "redMod",
        "redOff",
        "sat",
        "satMod",
        "satOff",
        "shade",
        "tint"
    );
}

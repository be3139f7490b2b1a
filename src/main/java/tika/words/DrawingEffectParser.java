/*
 * Reads drawing-effect elements from the reader's current element into Effect2 objects.
 * parseEffect looks the local name up in EFFECT_NAMES and hands off to one static reader per kind.
 * Each reader pulls its attributes, with percentages going through PercentUtil and the reader's
 * SaveCompliance, and walks any children with nextStartIs until the parent element ends.
 * parseContainer calls back into parseEffect for each child of its cont element, so containers can
 * nest. Unknown names are reported through reportUnexpectedTag.
 */
package tika.words;

final class DrawingEffectParser extends ShapeTagUtil {
    private static Effect2 parseEffect(DocumentReaderBase reader) throws Exception {
        // The case numbers are positions in EFFECT_NAMES, so 0 is biLevel, 5 is blur and 16 is
        // tint; cases 2, 7 and 8 build their object without reading any attribute.
        switch (EFFECT_NAMES.lookup(reader.getReader().getLocalName())) {
            case 0:
                return parseBiLevel(reader);
            case 1:
                return parseAlphaCeiling(reader);
            case 2:
                return new EffectBiLevel();
            case 3:
                return parseBrightnessContrast(reader);
            case 4:
                return parseColorReplace(reader);
            case 5:
                return parseBlur(reader);
            case 6:
                return parseThreshold(reader);
            case 7:
                return new PresetColor();
            case 8:
                return new SysColor();
            case 9:
                return parseDuotone(reader);
            case 10:
                return parseContainer(reader);
            case 11:
                return parseAmount(reader);
            case 12:
                return parseAlpha(reader);
            case 13:
                return parseTint(reader);
            case 14:
                return parseBlendFill(reader);
            case 15:
                return parseHsl(reader);
            case 16:
                return parseHueSat(reader);
            default:
                // An unknown element is reported and the method falls through to return null,
                // which parseContainer skips rather than adding.
                reportUnexpectedTag(reader.getReader());
                break;
        }
        return null;
    }
    /**
     * amt goes to value A and hue to value B, both read as percentages.
     */
    static DoubleRangeValue parseHueSat(DocumentReaderBase reader) {
        ElementReader2 elem = reader.getReader();
        SaveCompliance compliance = reader.getCompliance();
        DoubleRangeValue adjustment = new DoubleRangeValue();
        adjustment.setValueA(PercentUtil.parseValue(elem.getAttribute("amt", ""), compliance));
        adjustment.setValueB(PercentUtil.parseValue(elem.getAttribute("hue", ""), compliance));
        return adjustment;
    }

    static GradientStop parseHsl(DocumentReaderBase reader) {
        ElementReader2 elem = reader.getReader();
        SaveCompliance compliance = reader.getCompliance();
        GradientStop adjustment = new GradientStop();
        // hue is read as a plain double, 0 when absent, and wrapped in an Angle, while lum and sat
        // go through the percentage parser.
        adjustment.setColor(new Angle(elem.readDouble("hue", 0.0)));
        adjustment.setLuminance(PercentUtil.parseValue(elem.getAttribute("lum", ""), compliance));
        adjustment.setSaturation(PercentUtil.parseValue(elem.getAttribute("sat", ""), compliance));
        return adjustment;
    }

    static FillHolder parseBlendFill(DocumentReaderBase reader) throws Exception {
        ElementReader2 elem = reader.getReader();
        FillHolder adjustment = new FillHolder();
        adjustment.setOrder(BwModeParser.parseBlend(elem.getAttribute("blend", "")));
        // Loops over child elements until the fillOverlay end tag; each fill child (cases 17 to
        // 22, blipFill through solidFill) replaces the previous fill, so only the last one is
        // kept.
        while (elem.nextStartIs("fillOverlay")) {
            switch (EFFECT_NAMES.lookup(elem.getLocalName())) {
                case 17:
                case 18:
                case 19:
                case 20:
                case 21:
                case 22:
                    adjustment.setFill(FillParser.parseFill(reader));
                    break;
                default:
                    reportUnexpectedTag(elem);
                    break;
            }
        }
        return adjustment;
    }

    /**
     * Reads no attributes itself: it stores the color that ColorParser.parseElement reads from the
     * current element, as parseDuotone does into a ColorSpecHolder.
     */
    static ColorWithTransform parseTint(DocumentReaderBase reader) {
        ElementReader2 elem = reader.getReader();
        SaveCompliance compliance = reader.getCompliance();
        ColorWithTransform adjustment = new ColorWithTransform();
        adjustment.setTransform(ColorParser.parseElement(elem, compliance));
        return adjustment;
    }

    static HueColor parseAlpha(DocumentReaderBase reader) {
        ElementReader2 elem = reader.getReader();
        SaveCompliance compliance = reader.getCompliance();
        HueColor adjustment = new HueColor();
        adjustment.setHue(PercentUtil.parseValue(elem.getAttribute("a", ""), compliance));
        return adjustment;
    }

    static ColorScaleValue parseAmount(DocumentReaderBase reader) {
        ElementReader2 elem = reader.getReader();
        SaveCompliance compliance = reader.getCompliance();
        ColorScaleValue adjustment = new ColorScaleValue();
        // This is the only percentage read in the class that passes 1.0 to the parser along with
        // the compliance setting.
        adjustment.setScale(PercentUtil.parseValue(elem.getAttribute("amt", ""), 1.0, compliance));
        return adjustment;
    }

    static ColorList2 parseContainer(DocumentReaderBase reader) throws Exception {
        ElementReader2 elem = reader.getReader();
        ColorList2 adjustment = new ColorList2();
        // Only a cont child (case 23) is accepted; its children are parsed as effects in document
        // order, and the non-null ones are appended.
        while (elem.nextStartIs("alphaMod")) {
            tagSwitch:
            switch (EFFECT_NAMES.lookup(elem.getLocalName())) {
                case 23:
                    do {
                        // When cont ends, the labeled break leaves the whole switch, so control
                        // never falls into the default branch; the outer loop then looks for a
                        // further child of alphaMod.
                        if (!elem.nextStartIs("cont"))
                            break tagSwitch;
                        Effect2 effect;
                        if ((effect = parseEffect(reader)) != null)
                            adjustment.getChildren().add(effect);
                    } while (true);

                default:
                    reportUnexpectedTag(elem);
                    break;
            }
        }
        return adjustment;
    }

    static ColorSpecHolder parseDuotone(DocumentReaderBase reader) {
        ElementReader2 elem = reader.getReader();
        SaveCompliance compliance = reader.getCompliance();
        ColorSpecHolder adjustment = new ColorSpecHolder();
        adjustment.setSpec(ColorParser.parseElement(elem, compliance));
        return adjustment;
    }

    static RgbColor parseThreshold(DocumentReaderBase reader) {
        ElementReader2 elem = reader.getReader();
        SaveCompliance compliance = reader.getCompliance();
        RgbColor adjustment = new RgbColor();
        // thresh is read as a percentage; parseBiLevel reads the same attribute into a LevelEffect
        // instead.
        adjustment.setAmount(PercentUtil.parseValue(elem.getAttribute("thresh", ""), compliance));
        return adjustment;
    }

    static ShadowEffect2 parseBlur(DocumentReaderBase reader)
    {
        ElementReader2 elem = reader.getReader();
        ShadowEffect2 adjustment = new ShadowEffect2();
        // rad defaults to 0.0 and grow to true when the attributes are absent.
        adjustment.setBlurRadius(elem.readDouble("rad", 0.0));
        adjustment.setEnabled(elem.readBoolean("grow", true));
        return adjustment;
    }

    static LevelEffect parseBiLevel(DocumentReaderBase reader) {
        ElementReader2 elem = reader.getReader();
        SaveCompliance compliance = reader.getCompliance();
        LevelEffect adjustment = new LevelEffect();
        adjustment.setLevel(PercentUtil.parseValue(elem.getAttribute("thresh", ""), compliance));
        return adjustment;
    }

    static DuotoneEffect parseAlphaCeiling(DocumentReaderBase reader) {
        ElementReader2 elem = reader.getReader();
        SaveCompliance compliance = reader.getCompliance();
        DuotoneEffect adjustment = new DuotoneEffect();
        adjustment.setAlpha(elem.readBoolean("useA", true));
        // The current element's own name bounds the child loop, so clrFrom and clrTo are read
        // until this element closes; a repeated child overwrites the earlier color.
        String s = elem.getLocalName();
        while (elem.nextStartIs(s)) {
            switch (EFFECT_NAMES.lookup(elem.getLocalName())) {
                case 24:
                    adjustment.setFirstColor(ColorParser.parse(elem, compliance));
                    break;
                case 25:
                    adjustment.setSecondColor(ColorParser.parse(elem, compliance));
                    break;
                default:
                    reportUnexpectedTag(elem);
                    break;
            }
        }
        return adjustment;
    }

    /**
     * Returns the same kind of object that parseEffect builds for case 2.
     */
    static EffectBiLevel createNoneEffect() {
        return new EffectBiLevel();
    }

    static BrightnessContrast parseBrightnessContrast(DocumentReaderBase reader) {
        ElementReader2 elem = reader.getReader();
        SaveCompliance compliance = reader.getCompliance();
        BrightnessContrast adjustment = new BrightnessContrast();
        // Both values are shifted from the attribute range into 0..1 by the helpers below.
        adjustment.setBrightness(normalizedBrightness(elem, compliance));
        adjustment.setContrast(normalizedContrast(elem, compliance));
        return adjustment;
    }

    static ShapeOffsetPair parseColorReplace(DocumentReaderBase reader) {
        ElementReader2 elem = reader.getReader();
        SaveCompliance compliance = reader.getCompliance();
        ShapeOffsetPair adjustment = new ShapeOffsetPair();
        // At most two children are read: the first becomes the horizontal value and the second the
        // vertical one; a missing child leaves that side unset.
        String s = elem.getLocalName();
        if (elem.nextStartIs(s))
            adjustment.setHorizontal(ColorParser.parseElement(elem, compliance));
        if (elem.nextStartIs(s))
            adjustment.setVertical(ColorParser.parseElement(elem, compliance));
        return adjustment;
    }

    // Maps the -1..1 attribute range to 0..1.
    private static double normalizedContrast(ElementReader2 elem, SaveCompliance compliance) {
        double d = PercentUtil.parseValue(elem.getAttribute("contrast", ""), compliance);
        return (d + 1.0D) / 2D;
    }

    /**
     * Same shift as normalizedContrast: a bright value of 0.5 gives (0.5 + 1) / 2 = 0.75, and -1
     * gives 0.
     */
    private static double normalizedBrightness(ElementReader2 elem, SaveCompliance compliance) {
        double d = PercentUtil.parseValue(elem.getAttribute("bright", ""), compliance);
        return (d + 1.0D) / 2D;
    }

    /**
     * Every case number in this class is an index into this list, so inserting or reordering names
     * would change which reader handles which element.
     */
    private static final tika.words.internal.KeywordTable EFFECT_NAMES = new tika.words.internal.KeywordTable(
            "biLevel",
            "clrChange",
            "grayscl",
            "lum",
            "duotone",
            "blur",
            "alphaBiLevel",
            "alphaCeiling",
            "alphaFloor",
            "alphaInv",
            "alphaMod",
            "alphaModFix",
            "alphaRepl",
            "clrRepl",
            "fillOverlay",
            "hsl",
            "tint",
            "blipFill",
            "gradFill",
            "grpFill",
            "pattFill",
            "noFill",
            "solidFill",
            "cont",
            "clrFrom",
            "clrTo");

}

/*
 * Reads DrawingML picture effect elements into EffectNode objects. parseEffect looks up the
 * current element's local name in ELEMENT_NAMES and dispatches to one static parser per effect.
 * Each parser reads attributes or child elements through the XmlReader from getNodeBuilder and
 * passes the import settings as the compliance for percentage values. The container effects
 * alphaMod, fillOverlay and clrChange step through their children with moveToNextChild, given the
 * parent's name. They report unknown children through unexpectedAttributeError and keep looping if
 * that call returns.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.KeywordTable;

final class BlipEffectParser extends ShapeXmlHelper {

    /**
     * The switch statements below match on each name's position in this table, so inserting or
     * reordering names shifts every case number. Indices 0–16 are effects, 17–22 are fills, 23 is
     * the child of alphaMod, and 24–25 are the children of clrChange.
     */
    private static final KeywordTable ELEMENT_NAMES = new KeywordTable(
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
            "solidFill", // 22
            // alphaMod
            "cont", // 23
            // clrChange
            "clrFrom",
            "clrTo");

    /**
     * Picks the parser for the current element by its local name. Fill names, child names and
     * unknown names go to unexpectedAttributeError, and if that call returns, the result is null;
     * parseAlphaMod drops null results.
     */
    private static EffectNode parseEffect(AbstractDocumentReader reader) throws Exception {
        switch (ELEMENT_NAMES.indexOf(reader.getNodeBuilder().getLocalName())) {
            case 0: // biLevel
                return parseBiLevel(reader);
            case 1: // clrChange
                return parseColorChange(reader);
            // grayscl reads no attributes, so a fresh node is returned without touching the
            // element.
            case 2: // grayscl
                return new ShapeTypeEffect();
            case 3: // lum
                return parseLuminance(reader);
            case 4: // duotone
                return parseDuotone(reader);
            case 5: // blur
                return parseBlur(reader);
            case 6: // alphaBiLevel
                return parseAlphaBiLevel(reader);
            case 7: // alphaCeiling
                // Like grayscl, alphaCeiling and alphaFloor read nothing from the element.
                return new TypeOneEffect();
            case 8: // alphaFloor
                return new TypeTwoEffect();
            case 9: // alphaInv
                return parseAlphaInverse(reader);
            case 10: // alphaMod
                return parseAlphaMod(reader);
            case 11: // alphaModFix
                return parseAlphaModFix(reader);
            case 12: // alphaRepl
                return parseAlphaReplace(reader);
            case 13: // clrRepl
                return parseColorReplacement(reader);
            case 14: // fillOverlay
                return parseFillOverlay(reader);
            case 15: // hsl
                return parseHsl(reader);
            case 16: // tint
                return parseTint(reader);
            default:
                unexpectedAttributeError(reader.getNodeBuilder());
                return null;
        }
    }

    /**
     * amt becomes the start value and hue the end value, both through parseScale with the
     * document's compliance. A missing attribute is passed on as an empty string.
     */
    static RangeValue parseTint(AbstractDocumentReader reader) {
        XmlReader xml = reader.getNodeBuilder();
        DocumentCompliance compliance = reader.getImportSettings();
        RangeValue tint;
        (tint = new RangeValue()).setStartValue(PercentConverter.parseScale(xml.getAttribute("amt", ""), compliance));
        tint.setEndValue(PercentConverter.parseScale(xml.getAttribute("hue", ""), compliance));
        return tint;
    }

    /**
     * hue is read as a plain double (0.0 when absent) and wrapped in an Angle. lum goes to the hue
     * shift and sat to the lum mod, both through parseScale.
     */
    static ColorChange parseHsl(AbstractDocumentReader reader) {
        XmlReader xml = reader.getNodeBuilder();
        DocumentCompliance compliance = reader.getImportSettings();
        ColorChange colorChange;
        (colorChange = new ColorChange()).setColor(new Angle(xml.getDoubleAttribute("hue", 0.0)));
        colorChange.setHueShift(PercentConverter.parseScale(xml.getAttribute("lum", ""), compliance));
        colorChange.setLumMod(PercentConverter.parseScale(xml.getAttribute("sat", ""), compliance));
        return colorChange;
    }

    /**
     * The blend attribute becomes the index. Each fill child replaces the previous one, so when
     * several fills appear only the last is kept.
     */
    static IndexedFill parseFillOverlay(AbstractDocumentReader reader) throws Exception {
        XmlReader xml = reader.getNodeBuilder();
        IndexedFill container;
        (container = new IndexedFill()).setIndex(ValueParser.parseBlendMode(xml.getAttribute("blend", "")));
        // If fillOverlay has no fill child, setFill is never called.
        while (xml.moveToNextChild("fillOverlay")) {
            switch (ELEMENT_NAMES.indexOf(xml.getLocalName())) {
                // fills
                case 17: // blipFill
                case 18: // gradFill
                case 19: // grpFill
                case 20: // pattFill
                case 21: // noFill
                case 22: // solidFill
                    // FillParser.parseFill reads from the same reader, now positioned on the fill
                    // child.
                    container.setFill(FillParser.parseFill(reader));
                    break;

                // Non-fill children are reported here; if the call returns, the loop moves on to
                // the next child.
                default:
                    unexpectedAttributeError(xml);
                    break;
            }
        }
        return container;
    }

    /**
     * DmlColorParser.parseColor is given the reader on the clrRepl element, and its result becomes
     * the container's effect.
     */
    static EffectContainer parseColorReplacement(AbstractDocumentReader reader) {
        XmlReader xml = reader.getNodeBuilder();
        DocumentCompliance compliance = reader.getImportSettings();
        EffectContainer effectContainer;
        (effectContainer = new EffectContainer()).setEffect(DmlColorParser.parseColor(xml, compliance));
        return effectContainer;
    }

    static DoubleColorEffect parseAlphaReplace(AbstractDocumentReader reader) {
        XmlReader xml = reader.getNodeBuilder();
        DocumentCompliance compliance = reader.getImportSettings();
        DoubleColorEffect alphaReplace;
        (alphaReplace = new DoubleColorEffect()).setAmount(PercentConverter.parseScale(xml.getAttribute("a", ""), compliance));
        return alphaReplace;
    }

    static ScaleEffect parseAlphaModFix(AbstractDocumentReader reader) {
        XmlReader xml = reader.getNodeBuilder();
        DocumentCompliance compliance = reader.getImportSettings();
        ScaleEffect alphaModFix;
        (alphaModFix = new ScaleEffect()).setScale(PercentConverter.parseScaleOrDefault(xml.getAttribute("amt", ""), 1.0, compliance));
        return alphaModFix;
    }

    /**
     * alphaMod wraps a cont element. Every effect inside cont is parsed through parseEffect and
     * appended in document order, and a nested alphaMod recurses again.
     */
    static AlphaModulateEffect parseAlphaMod(AbstractDocumentReader reader) throws Exception {
        XmlReader xml = reader.getNodeBuilder();
        AlphaModulateEffect effectContainer2 = new AlphaModulateEffect();
        // Several cont children all feed the same children list. Any other child of alphaMod is
        // reported.
        while (xml.moveToNextChild("alphaMod")) {
            EffectNode node;
            switch (ELEMENT_NAMES.indexOf(xml.getLocalName())) {
                case 23: // cont
                    // Each cont child is dispatched by parseEffect, so any effect name at
                    // positions 0 to 16 is accepted inside cont.
                    while (xml.moveToNextChild("cont"))
                        if ((node = parseEffect(reader)) != null)
                            effectContainer2.getChildren().add(node);
                    break;

                default:
                    unexpectedAttributeError(xml);
                    break;
            }
        }
        return effectContainer2;
    }

    static ObjectEffect parseAlphaInverse(AbstractDocumentReader reader) {
        XmlReader xml = reader.getNodeBuilder();
        DocumentCompliance compliance = reader.getImportSettings();
        ObjectEffect alphaInverse;
        (alphaInverse = new ObjectEffect()).setPayload(DmlColorParser.parseColor(xml, compliance));
        return alphaInverse;
    }

    static ScalarEffect parseAlphaBiLevel(AbstractDocumentReader reader) {
        XmlReader xml = reader.getNodeBuilder();
        DocumentCompliance compliance = reader.getImportSettings();
        ScalarEffect alphaBiLevel;
        (alphaBiLevel = new ScalarEffect()).setAmount(PercentConverter.parseScale(xml.getAttribute("thresh", ""), compliance));
        return alphaBiLevel;
    }

    static BubbleStyle parseBlur(AbstractDocumentReader reader) {
        XmlReader xml = reader.getNodeBuilder();
        BubbleStyle blur;
        (blur = new BubbleStyle()).setWeight(xml.getDoubleAttribute("rad", 0.0));
        // grow defaults to true and rad to 0.0 when absent.
        blur.setVisible(xml.getBooleanAttribute("grow", true));
        return blur;
    }

    static NumericAttribute parseBiLevel(AbstractDocumentReader reader) {
        XmlReader xml = reader.getNodeBuilder();
        DocumentCompliance compliance = reader.getImportSettings();
        NumericAttribute threshold;
        (threshold = new NumericAttribute()).setValue(PercentConverter.parseScale(xml.getAttribute("thresh", ""), compliance));
        return threshold;
    }

    /**
     * Builds a DuotoneEffect from a clrChange element. useA defaults to true, clrFrom sets color1
     * and clrTo sets color2, and a repeated child overwrites the earlier value.
     */
    static DuotoneEffect parseColorChange(AbstractDocumentReader reader) {
        XmlReader xml = reader.getNodeBuilder();
        DocumentCompliance compliance = reader.getImportSettings();
        DuotoneEffect duotone;
        (duotone = new DuotoneEffect()).setOpaque(xml.getBooleanAttribute("useA", true));
        // The element's own name is captured before the loop, because getLocalName returns the
        // child's name once children are visited.
        String name = xml.getLocalName();
        while (xml.moveToNextChild(name)) {
            // A clrChange with only clrFrom leaves setColor2 uncalled, and the reverse holds for
            // clrTo.
            switch (ELEMENT_NAMES.indexOf(xml.getLocalName())) {
                case 24: // clrFrom
                    duotone.setColor1(DmlColorParser.parseColors(xml, compliance));
                    break;

                case 25: // clrTo
                    duotone.setColor2(DmlColorParser.parseColors(xml, compliance));
                    break;

                default:
                    unexpectedAttributeError(xml);
                    break;
            }
        }
        return duotone;
    }

    /**
     * Builds the same ShapeTypeEffect that parseEffect returns for grayscl.
     */
    static ShapeTypeEffect createGrayscale() {
        return new ShapeTypeEffect();
    }

    static BrightnessContrast parseLuminance(AbstractDocumentReader reader) {
        XmlReader xml = reader.getNodeBuilder();
        DocumentCompliance compliance = reader.getImportSettings();
        BrightnessContrast bc;
        (bc = new BrightnessContrast()).setBrightness(parseBrightness(xml, compliance));
        bc.setContrast(parseContrast(xml, compliance));
        return bc;
    }

    /**
     * Only the first two children are read, in order, as the first and second color. If a child is
     * absent, that color stays null.
     */
    static Duotone parseDuotone(AbstractDocumentReader reader) {
        XmlReader xml = reader.getNodeBuilder();
        DocumentCompliance compliance = reader.getImportSettings();
        Duotone duotone = new Duotone();
        String name = xml.getLocalName();
        // Each moveToNextChild call advances one child, so a third or later child is never read
        // here.
        if (xml.moveToNextChild(name))
            duotone.setFirstColor(DmlColorParser.parseColor(xml, compliance));
        if (xml.moveToNextChild(name))
            duotone.setSecondColor(DmlColorParser.parseColor(xml, compliance));
        return duotone;
    }

    /**
     * (c + 1) / 2 maps -1 to 0, 0 to 0.5 and 1 to 1; for example, 0.2 gives 0.6.
     */
    private static double parseContrast(XmlReader xml, DocumentCompliance compliance) {
        double contrast = PercentConverter.parseScale(xml.getAttribute("contrast", ""), compliance);
        return (contrast + 1) / 2;
    }

    /**
     * Uses the same (b + 1) / 2 mapping as contrast; for example, -0.4 gives 0.3.
     */
    private static double parseBrightness(XmlReader xml, DocumentCompliance compliance) {
        double brightness = PercentConverter.parseScale(xml.getAttribute("bright", ""), compliance);
        return (brightness + 1) / 2;
    }

}

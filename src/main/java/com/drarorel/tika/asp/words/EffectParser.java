/*
 * Reads DrawingML effect markup from the reader's current node into effect objects.
 * parseEffectList reads the container's attributes, then hands each child element to parseEffect,
 * which picks a private parse method by the element's position in tagNames. Each call builds a
 * fresh parser bound to the same reader, so all parse methods move one shared node-builder cursor.
 * The shadow, glow and preset parsers read attributes first, then call skip and read colours
 * through DmlColorParser, so attributes must be consumed before the colour content. Distances are
 * made non-negative and capped, and some scale values above 2 are reset to 0.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.KeywordTable;
import com.drarorel.tika.asp.words.internal.NodeUtils;

final class EffectParser extends ShapeXmlHelper {
    private EffectParser(AbstractDocumentReader reader) {
        mReader = reader;
    }

    /**
     * Both flags go straight into the EffectList constructor. Unknown container attributes are
     * reported through unexpectedTagOrAttrError, and the loop goes on to the next attribute.
     */
    static EffectList parseEffectList(AbstractDocumentReader input, boolean onlyWordArt, boolean withUnderline) throws Exception {
        EffectList effects = new EffectList(onlyWordArt, withUnderline);
        XmlReader reader = input.getNodeBuilder();
        // The element name is captured before the attribute loop because getLocalName then returns
        // attribute names, and the child loop needs the container name to know where it ends.
        String parent = reader.getLocalName();

        while (reader.moveToNextAttribute()) {
            switch (tagNames.indexOf(reader.getLocalName())) {
                case 0: //name
                    effects.setName(reader.getValue());
                    break;
                case 1: //type
                    effects.setPriority(ValueParser.parsePriority(reader.getValue()));
                    break;
                default:
                    unexpectedTagOrAttrError(reader);
                    break;
            }
        }

        while (reader.moveToNextChild(parent)) {
            Effect item = parseEffect(input);
            // parseEffect returns null for unrecognised elements, so those are left out of the
            // list instead of being added as empty entries.
            if (item != null)
                effects.add(item);
        }

        return effects;
    }

    /**
     * The index of the local name in tagNames selects the handler, so the case numbers must match
     * the table order. If unexpectedAttributeError returns for an unknown element, the result is
     * null.
     */
    static Effect parseEffect(AbstractDocumentReader input) throws Exception {
        EffectParser parser = new EffectParser(input);
        switch (tagNames.indexOf(input.getNodeBuilder().getLocalName())) {
            case 2: //blur
                return parser.parseBlur();

            case 3: //fillOverlay
                return parser.parseFillOverlay();

            case 4: //glow
                return parser.parseGlow();

            case 5: //innerShdw
                return parser.parseInnerShadow();

            // "shadow" falls through, so it is parsed exactly like "outerShdw".
            case 6: //shadow
                //falls
            case 7: //outerShdw
                return parser.parseOuterShadow();

            case 8: //prstShdw
                return parser.parsePresetShadow();

            case 9: //reflection
                return parser.parseReflection();

            case 10: //softEdge
                return parser.parseSoftEdge();

            default:
                unexpectedAttributeError(input.getNodeBuilder());
                break;
        }

        return null;
    }

    private DmlEffectFormat parseBlur() {
        DmlEffectFormat effect = new DmlEffectFormat();
        // The radius is read as a double (0 when absent), truncated to int and then converted with
        // fromEmu. It is not clamped, unlike the glow radius.
        effect.setAmount(NodeUtils.fromEmu((int) mReader.getNodeBuilder().getDoubleAttribute("rad", 0)));
        effect.setFlag(mReader.getNodeBuilder().getBooleanAttribute("grow", true));

        return effect;
    }

    private Scene3DEffect parseFillOverlay() throws Exception {
        Scene3DEffect effect = new Scene3DEffect();
        // A missing blend attribute passes an empty string to parseBlendMode. Every fill child is
        // parsed by FillParser and passed to setCamera in turn. Any other child goes to
        // unexpectedAttributeError.
        effect.setLightRig(ValueParser.parseBlendMode(mReader.getNodeBuilder().getAttribute("blend", "")));

        while (mReader.getNodeBuilder().moveToNextChild("fillOverlay")) {
            switch (tagNames.indexOf(mReader.getNodeBuilder().getLocalName())) {
                case 11: //blipFill
                case 12: //gradFill
                case 13: //grpFill
                case 14: //pattFill
                case 15: //noFill
                case 16: //solidFill
                    effect.setCamera(FillParser.parseFill(mReader));
                    break;
                default:
                    unexpectedAttributeError(mReader.getNodeBuilder());
                    break;
            }
        }

        return effect;
    }

    private EffectAttribute parseGlow() {
        EffectAttribute effect = new EffectAttribute();
        // The radius is made positive and capped at 1.905E06. For example, -2,000,000 becomes
        // 2,000,000 and then 1,905,000.
        effect.setAmount(clampToRange(mReader.getNodeBuilder().getDoubleAttribute("rad", 0),
                1.905E06)
        );

        mReader.getNodeBuilder().skip();

        // Colours are read only after skip, so the glow takes no attributes other than rad.
        effect.setEffectData(DmlColorParser.parseColors(mReader.getNodeBuilder(), mReader.getImportSettings()));
        return effect;
    }

    private Effect parseInnerShadow() {
        InnerShadowEffect effect = new InnerShadowEffect();
        // blurRad is capped at 1.27E06 and dist at 2.54E06, both after taking the absolute value.
        // dir is wrapped in an Angle and stored through setColor.
        while (mReader.getNodeBuilder().moveToNextAttribute()) {
            switch (tagNames.indexOf(mReader.getNodeBuilder().getLocalName())) {
                case 17: //blurRad
                    effect.setRadius(clampToRange(mReader.getNodeBuilder().getDoubleValue(),
                            1.27E06)
                    );
                    break;

                case 18: //dist
                    effect.setDistance(clampToRange(mReader.getNodeBuilder().getDoubleValue(),
                            2.54E06)
                    );
                    break;

                case 19: //dir
                    effect.setColor(new Angle(mReader.getNodeBuilder().getDoubleValue()));
                    break;
                default:
                    unexpectedTagOrAttrError(mReader.getNodeBuilder());
                    break;
            }
        }

        mReader.getNodeBuilder().skip();
        // A null colour result is stored as it is. The outer shadow parser substitutes
        // DmlColor.DEFAULT instead.
        effect.setFill(DmlColorParser.parseColors(mReader.getNodeBuilder(), mReader.getImportSettings()));

        return effect;
    }

    /**
     * An outer shadow fills a ReflectionEffect. Distances are clamped as in the inner shadow, and
     * sx and sy pass through resetIfOutOfRange. kx, ky and dir become Angle values, algn goes
     * through parseAlignment, and rotWithShape is read as a boolean and stored through setVisible.
     */
    private ReflectionEffect parseOuterShadow() {
        ReflectionEffect effect = new ReflectionEffect();
        while (mReader.getNodeBuilder().moveToNextAttribute()) {
            switch (tagNames.indexOf(mReader.getNodeBuilder().getLocalName())) {
                case 17: //blurRad
                    effect.setRadius(clampToRange(mReader.getNodeBuilder().getDoubleValue(),
                            1.27E06)
                    );
                    break;

                case 18: //dist
                    effect.setDistance(clampToRange(mReader.getNodeBuilder().getDoubleValue(),
                            2.54E06)
                    );
                    break;

                case 19: //dir
                    effect.setStartColor(new Angle(mReader.getNodeBuilder().getDoubleValue()));
                    break;

                case 20: //sx
                    // A parsed scale of 2.5 is stored as 0. Exactly 2, and any negative value, is
                    // kept.
                    effect.setStartAlpha(resetIfOutOfRange(PercentConverter.parseScale(mReader.getNodeBuilder().getValue(), mReader.getImportSettings())));
                    break;

                case 21: //sy
                    effect.setEndAlpha(resetIfOutOfRange(PercentConverter.parseScale(mReader.getNodeBuilder().getValue(), mReader.getImportSettings())));
                    break;

                case 22: //kx
                    effect.setInnerColor(new Angle(mReader.getNodeBuilder().getDoubleValue()));
                    break;

                case 23: //ky
                    effect.setOuterColor(new Angle(mReader.getNodeBuilder().getDoubleValue()));
                    break;

                case 24: //algn
                    effect.setAlignment(parseAlignment(mReader.getNodeBuilder().getValue()));
                    break;

                case 25: //rotWithShape
                    effect.setVisible(mReader.getNodeBuilder().getValueAsBoolean());
                    break;

                default:
                    unexpectedTagOrAttrError(mReader.getNodeBuilder());
                    break;
            }
        }

        mReader.getNodeBuilder().skip();
        DmlColor fill = DmlColorParser.parseColors(mReader.getNodeBuilder(), mReader.getImportSettings());
        // A missing colour falls back to DmlColor.DEFAULT, so the shadow always has a non-null
        // fill.
        effect.setFill(fill == null ? DmlColor.DEFAULT : fill);

        return effect;
    }

    /**
     * Only dist, dir and prst are accepted. dist is clamped to 2.54E06, and prst is mapped through
     * ValueParser.parseStyle. The colour may be null.
     */
    private PresetShadowEffect parsePresetShadow() {
        PresetShadowEffect effect = new PresetShadowEffect();
        while (mReader.getNodeBuilder().moveToNextAttribute()) {
            switch (tagNames.indexOf(mReader.getNodeBuilder().getLocalName())) {
                case 18: //dist
                    effect.setDistance(clampToRange(mReader.getNodeBuilder().getDoubleValue(),
                            2.54E06)
                    );
                    break;

                case 19: //dir
                    effect.setAngle(new Angle(mReader.getNodeBuilder().getDoubleValue()));
                    break;

                case 26: //prst
                    effect.setStyle(ValueParser.parseStyle(mReader.getNodeBuilder().getValue()));
                    break;

                default:
                    unexpectedTagOrAttrError(mReader.getNodeBuilder());
                    break;
            }
        }

        mReader.getNodeBuilder().skip();
        effect.setColor(DmlColorParser.parseColors(mReader.getNodeBuilder(), mReader.getImportSettings()));

        return effect;
    }

    /**
     * A reflection fills a ShadowEffect. Here dist is capped at 1.27E06 rather than 2.54E06 and
     * stored through setOpacity. sx and sy are reset above 2, while stA, stPos, endA and endPos
     * keep whatever parseScale returns.
     */
    private Effect parseReflection() {
        ShadowEffect effect = new ShadowEffect();
        while (mReader.getNodeBuilder().moveToNextAttribute()) {
            switch (tagNames.indexOf(mReader.getNodeBuilder().getLocalName())) {
                case 17: //blurRad
                    effect.setBlurRadius(clampToRange(mReader.getNodeBuilder().getDoubleValue(),
                            1.27E06)
                    );
                    break;

                case 18: //dist
                    effect.setOpacity(clampToRange(mReader.getNodeBuilder().getDoubleValue(),
                            1.27E06)
                    );
                    break;

                case 19: //dir
                    effect.setStartColor(new Angle(mReader.getNodeBuilder().getDoubleValue()));
                    break;

                case 20: //sx
                    effect.setSizeX(resetIfOutOfRange(PercentConverter.parseScale(mReader.getNodeBuilder().getValue(), mReader.getImportSettings())));
                    break;

                case 21: //sy
                    effect.setSizeY(resetIfOutOfRange(PercentConverter.parseScale(mReader.getNodeBuilder().getValue(), mReader.getImportSettings())));
                    break;

                case 22: //kx
                    effect.setEndColor(new Angle(mReader.getNodeBuilder().getDoubleValue()));
                    break;

                case 23: //ky
                    effect.setMidColor(new Angle(mReader.getNodeBuilder().getDoubleValue()));
                    break;

                case 24: //algn
                    effect.setAlignment(parseAlignment(mReader.getNodeBuilder().getValue()));
                    break;

                case 25: //rotWithShape
                    effect.setRotateWithShape(mReader.getNodeBuilder().getValueAsBoolean());
                    break;

                case 27: //stA
                    effect.setOffsetY(PercentConverter.parseScale(mReader.getNodeBuilder().getValue(), mReader.getImportSettings()));
                    break;

                case 28: //stPos
                    effect.setSkew(PercentConverter.parseScale(mReader.getNodeBuilder().getValue(), mReader.getImportSettings()));
                    break;

                case 29: //endA
                    effect.setOffsetX(PercentConverter.parseScale(mReader.getNodeBuilder().getValue(), mReader.getImportSettings()));
                    break;

                case 30: //endPos
                    effect.setScaleX(PercentConverter.parseScale(mReader.getNodeBuilder().getValue(), mReader.getImportSettings()));
                    break;

                case 31: //fadeDir
                    // fadeDir is treated like the other angle attributes and stored through
                    // setTint.
                    effect.setTint(new Angle(mReader.getNodeBuilder().getDoubleValue()));
                    break;
                default:
                    unexpectedTagOrAttrError(mReader.getNodeBuilder());
                    break;
            }
        }

        // No colour is parsed after skip, so the reflection carries only attribute data.
        mReader.getNodeBuilder().skip();
        return effect;
    }

    /**
     * Gives the absolute value capped at max, for example -500 stays 500 and 3E06 with max 2.54E06
     * gives 2.54E06. NaN fails both tests and is returned unchanged.
     */
    private static double clampToRange(double value, double max) {
        if (value < 0)
            value = -value;

        if (value > max)
            value = max;

        return value;
    }

    /**
     * Only values strictly above 2 are replaced with 0. Negative values and NaN pass through.
     */
    private static double resetIfOutOfRange(double value) {
        if (value > 2)
            value = 0;

        return value;
    }

    /**
     * This is the reader passed in by the static entry points, and every instance parse method
     * reads from its node builder.
     */
    private AbstractDocumentReader mReader;

    private RadiusEffect parseSoftEdge() {
        RadiusEffect effect = new RadiusEffect();
        // The soft-edge radius is stored raw (0 when absent), with no fromEmu conversion and no
        // clamping.
        effect.setRadius(mReader.getNodeBuilder().getDoubleAttribute("rad", 0));

        return effect;
    }

    /**
     * Maps tl through none to 0 through 9 in table order. Any other string returns 0, the same as
     * tl, and that includes unrelated keywords in this table such as "name", whose index is 0 but
     * which has no case.
     */
    private static int parseAlignment(String p) {
        switch (tagNames.indexOf(p)) {
            case 32: //tl
                return 0;
            case 33: //t
                return 1;
            case 34: //tr
                return 2;
            case 35: //l
                return 3;
            case 36: //ctr
                return 4;
            case 37: //r
                return 5;
            case 38: //bl
                return 6;
            case 39: //b
                return 7;
            case 40: //br
                return 8;
            case 41: //none
                return 9;
        }

        return 0;
    }

    /**
     * The switch statements in this class use positions in this list as their case numbers, so
     * inserting or reordering an entry shifts every later case. Alignment values share the same
     * table.
     */
    private static final KeywordTable tagNames = new KeywordTable(
            "name", "type", //common
            "blur", "fillOverlay", "glow", "innerShdw",
            "shadow", "outerShdw", "prstShdw", "reflection",
            "softEdge", "blipFill", "gradFill", "grpFill",
            "pattFill", "noFill", "solidFill", "blurRad",
            "dist", "dir", "sx", "sy",
            "kx", "ky", "algn", "rotWithShape",
            "prst", "stA", "stPos", "endA",
            "endPos", "fadeDir",
            "tl", "t", "tr", "l", "ctr", //algn values
            "r", "bl", "b", "br", "none" //algn values
    );

}

/*
 * Reads text layout attributes from an attribute map into fields and translates the stored codes
 * through its getters. Optional enum keys are parsed only when present, otherwise the field
 * initializers stand. Line-spacing values are read as percentages and stored divided by 100. The
 * alignment, vertical-anchor and block-direction getters throw IllegalStateException for codes
 * outside their switch, so a bad code surfaces only when read.
 */
package tika.words;

import tika.words.internal.AttrMap;

final class TextBodyProperties {
    public final void readProperties(
        final AttrMap<String> schemeElement) {
        // A missing key leaves the field at its current value, which is the initializer default on
        // a first call.
        if (schemeElement.containsKey("autoTxRot"))
            autoTxRot = EnumParser.parseAutoTextRotation(schemeElement.get("autoTxRot"));
        // The fallbacks 15, 35, 90 and 90 percent are stored as 0.15, 0.35, 0.9 and 0.9.
        lnSpAfChP = readMeasure(schemeElement, "lnSpAfChP", 15.0);
        lnSpAfParP = readMeasure(schemeElement, "lnSpAfParP", 35.0);
        lnSpCh = readMeasure(schemeElement, "lnSpCh", 90.0);
        lnSpPar = readMeasure(schemeElement, "lnSpPar", 90.0);
        if (schemeElement.containsKey("parTxLTRAlign"))
            parTxLTRAlign = EnumParser.parseTextAlignment(schemeElement.get("parTxLTRAlign"));
        if (schemeElement.containsKey("parTxRTLAlign"))
            EnumParser.parseTextAlignment(schemeElement.get("parTxRTLAlign"));
        if (schemeElement.containsKey("shpTxLTRAlignCh"))
            shpTxLTRAlignCh =
                EnumParser.parseTextAlignment(schemeElement.get("shpTxLTRAlignCh"));
        if (schemeElement.containsKey("shpTxRTLAlignCh"))
            EnumParser.parseTextAlignment(schemeElement.get("shpTxRTLAlignCh"));
        // isStBulletLvlOne is true only when this read yields 1; the default here is 2.
        stBulletLvl = NodeUtils.readInt(schemeElement, "stBulletLvl", 2, 1, 2);
        if (schemeElement.containsKey("txAnchorHorz"))
            txAnchorHorz = EnumParser.parseHorizontalAnchor(schemeElement.get("txAnchorHorz"));
        if (schemeElement.containsKey("txAnchorHorzCh"))
            txAnchorHorzCh = EnumParser.parseHorizontalAnchor(schemeElement.get("txAnchorHorzCh"));
        if (schemeElement.containsKey("txAnchorVert"))
            txAnchorVert = EnumParser.parseVerticalAnchor(schemeElement.get("txAnchorVert"));
        if (schemeElement.containsKey("txAnchorVertCh"))
            txAnchorVertCh = EnumParser.parseVerticalAnchor(schemeElement.get("txAnchorVertCh"));
        if (schemeElement.containsKey("txBlDir"))
            txBlDir = EnumParser.parseBlockDirection(schemeElement.get("txBlDir"));
        Alignment.parse(schemeElement);
    }

    private static Copyable readMeasure(
        final AttrMap<String> schemeElement,
        final String name,
        final double fallback) {
        // Division by 100 turns a percentage into a ratio, so an attribute of 120 becomes 1.2 and
        // the 1000 limit passed in becomes 10.0.
        return new NumericValue(NodeUtils.readDouble(
            schemeElement,
            name,
            fallback,
            0.0,
            1000.0) / 100.0);
    }

    /**
     * Passes 0, 1 and 2 through unchanged and rejects any other code.
     */
    private static int toAlignment(
        final int value) {
        switch (value) {
            case 0:
                return 0;

            case 1:
                return 1;

            case 2:
                return 2;

            default:
                throw new IllegalStateException("Unexpected text alignment.");
        }
    }

    /**
     * Reverses the order, so 0 and 2 swap and 1 stays 1. With the defaults, getTxAnchorVert
     * returns 1 and getTxAnchorVertCh returns 0.
     */
    private static int toVerticalAnchor(
        final int value) {
        switch (value) {
            case 0:
                return 2;

            case 1:
                return 1;

            case 2:
                return 0;

            default:
                throw new IllegalStateException("Unexpected vertical text anchor.");
        }
    }

    public final int getAutoTxRot() {
        return autoTxRot;
    }

    public final Copyable getLnSpAfChP() {
        return lnSpAfChP;
    }

    public final Copyable getLnSpAfParP() {
        return lnSpAfParP;
    }

    public final Copyable getLnSpCh() {
        return lnSpCh;
    }

    public final Copyable getLnSpPar() {
        return lnSpPar;
    }

    public final int getParTxLTRAlign() {
        return toAlignment(parTxLTRAlign);
    }

    public final int getShpTxLTRAlignCh() {
        return toAlignment(shpTxLTRAlignCh);
    }

    public final boolean isStBulletLvlOne() {
        return stBulletLvl == 1;
    }

    public final boolean isTxAnchorHorzLeft() {
        return txAnchorHorz == 0;
    }

    public final boolean isTxAnchorHorzChLeft() {
        return txAnchorHorzCh == 0;
    }

    public final int getTxAnchorVert() {
        return toVerticalAnchor(txAnchorVert);
    }

    public final int getTxAnchorVertCh() {
        return toVerticalAnchor(txAnchorVertCh);
    }

    /**
     * Only block-direction codes 0 and 1 are accepted.
     */
    public final int getTxBlDir() {
        switch (txBlDir) {
            case 0:
                return 0;

            case 1:
                return 1;

            default:
                throw new IllegalStateException("Unexpected text block direction.");
        }
    }

    private int autoTxRot = 2;

    /**
     * The four line-spacing fields stay null until readProperties runs.
     */
    private Copyable lnSpAfChP;

    private Copyable lnSpAfParP;

    private Copyable lnSpCh;

    private Copyable lnSpPar;

    /**
     * Both alignment defaults, 1 and 0, pass through toAlignment unchanged.
     */
    private int parTxLTRAlign = 1;

    private int shpTxLTRAlignCh = 0;

    private int stBulletLvl = 2;

    /**
     * Both horizontal anchors default to 1, so the two Left getters are false until a parsed value
     * of 0 arrives.
     */
    private int txAnchorHorz = 1;

    private int txAnchorHorzCh = 1;

    private int txAnchorVert = 1;

    private int txAnchorVertCh = 2;

    private int txBlDir = 0;
}

/*
 * Reads text body layout settings from a string attribute map and exposes them as spacing
 * expressions and integer codes. readAttributes must run first: until then the four spacing
 * getters return null and the others see the field defaults. Keys guarded by containsKey keep
 * their prior value when absent, while the four spacing values and the bullet level are always
 * reassigned, falling back to defaults. Alignment, anchor and direction codes are translated in
 * the getters, which throw IllegalStateException for codes outside their known cases.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.OrderedMap;

final class TextBodyProperties {

    public final void readAttributes(OrderedMap<String> dict) {
        if (dict.containsKey("autoTxRot")) {
            autoRotation = Alignments.parseAutoRotation(dict.get("autoTxRot"));
        }

        childParagraphSpaceAfter = getClamped(dict,
                "lnSpAfChP", 15);

        paragraphSpaceAfter = getClamped(dict,
                "lnSpAfParP", 35);

        childLineSpacing = getClamped(dict,
                "lnSpCh", 90);

        lineSpacing = getClamped(dict,
                "lnSpPar", 90);

        if (dict.containsKey("parTxLTRAlign")) {
            paragraphAlign = Alignments.parseAlign(dict.get("parTxLTRAlign"));
        }

        if (dict.containsKey("parTxRTLAlign")) {
            Alignments.parseAlign(dict.get("parTxRTLAlign"));
        }

        if (dict.containsKey("shpTxLTRAlignCh")) {
            childAlign = Alignments.parseAlign(dict.get("shpTxLTRAlignCh"));
        }

        if (dict.containsKey("shpTxRTLAlignCh")) {
            Alignments.parseAlign(dict.get("shpTxRTLAlignCh"));
        }

        // Called with default 2 and the pair 1, 2; isBulletLevelOne only checks for exactly 1.
        bulletLevel = NodeUtils.getIntInRange(dict, "stBulletLvl", 2, 1, 2);
        if (dict.containsKey("txAnchorHorz")) {
            horizontalAnchor = Alignments.parseAnchorHorz(dict.get("txAnchorHorz"));
        }

        if (dict.containsKey("txAnchorHorzCh")) {
            childHorizontalAnchor = Alignments.parseAnchorHorz(dict.get("txAnchorHorzCh"));
        }

        if (dict.containsKey("txAnchorVert")) {
            verticalAnchor = Alignments.parseAnchorVert(dict.get("txAnchorVert"));
        }

        if (dict.containsKey("txAnchorVertCh")) {
            childVerticalAnchor = Alignments.parseAnchorVert(dict.get("txAnchorVertCh"));
        }

        if (dict.containsKey("txBlDir")) {
            blockDirection = Alignments.parseBlockDirection(dict.get("txBlDir"));
        }

         Alignment.load(dict);
    }

    private static ExpressionNode getClamped(OrderedMap<String> dict, String key, double defaultValue) {
        // Limits the percentage to [0, 1000] before dividing by 100, so 90 gives 0.9, 1500 gives
        // 10 and -5 gives 0.
        double v = Math.max(0, Math.min(1000, ValueConverter.getDouble(dict, key, defaultValue)));
        return new ScaleValue(v / 100);
    }

    private static int toTextAlign(int i) {
        // Passes 0, 1 and 2 through unchanged; any other code throws.
        switch (i) {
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

    private static int toVertAnchor(int i) {
        // Reverses the three codes, swapping 0 and 2 while 1 stays, so the default verticalAnchor
        // 1 reads as 1 and the default childVerticalAnchor 2 reads as 0.
        switch (i) {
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

    public final int getAutoRotation() {
        return autoRotation;
    }

    public final ExpressionNode getChildParagraphSpaceAfter() {
        return childParagraphSpaceAfter;
    }

    public final ExpressionNode getParagraphSpaceAfter() {
        return paragraphSpaceAfter;
    }

    public final ExpressionNode getChildLineSpacing() {
        return childLineSpacing;
    }

    public final ExpressionNode getLineSpacing() {
        return lineSpacing;
    }

    public final int getParagraphAlign() {
        return toTextAlign(paragraphAlign);
    }

    public final int getChildAlign() {
        return toTextAlign(childAlign);
    }

    public final boolean isBulletLevelOne() {
        return bulletLevel == 1;
    }

    public final boolean isHorizontalAnchorStart() {
        return horizontalAnchor == 0;
    }

    public final boolean isChildHorizontalAnchorStart() {
        return childHorizontalAnchor == 0;
    }

    public final int getVerticalAnchor() {
        return toVertAnchor(verticalAnchor);
    }

    public final int getChildVerticalAnchor() {
        return toVertAnchor(childVerticalAnchor);
    }

    public final int getBlockDirection() {
        // Only codes 0 and 1 are accepted; the default 0 returns 0.
        switch (blockDirection) {
            case 0:
                return 0;
            case 1:
                return 1;
            default:
                throw new IllegalStateException("Unexpected text block direction.");
        }
    }

    private int autoRotation = 2;

    private ExpressionNode childParagraphSpaceAfter;

    private ExpressionNode paragraphSpaceAfter;

    private ExpressionNode childLineSpacing;

    private ExpressionNode lineSpacing;

    private int paragraphAlign = 1;

    private int childAlign = 0;

    private int bulletLevel = 2;

    /**
     * Both horizontal anchors default to 1, so isHorizontalAnchorStart and its child form are
     * false unless the map sets code 0.
     */
    private int horizontalAnchor = 1;

    private int childHorizontalAnchor = 1;

    private int verticalAnchor = 1;

    private int childVerticalAnchor = 2;

    private int blockDirection = 0;

}

/*
 * Writes Border objects to a StyleBlock as CSS border declarations, one side at a time.
 * applyCollection and applyBorders fan out to applyBorder, which skips invisible borders, can swap
 * left and right, and calls writeBorderSide; applyAllSides writes one border to all four sides.
 * writeBorderSide always emits the standard style, color and width, and adds the -aw- style and
 * width only when preserving is requested and usesAwWidth is false.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.DoubleUtil;

final class BorderStyleUtils {

    /**
     * Each of the six arrays is indexed by side: 0 bottom, 1 left, 2 right, 3 top, matching
     * BorderPart.parseSide.
     */
    private static String[] STYLE_PROPS = {
            "border-bottom-style",
            "border-left-style",
            "border-right-style",
            "border-top-style"
    };

    private static String[] WIDTH_PROPS = {
            "border-bottom-width",
            "border-left-width",
            "border-right-width",
            "border-top-width"
    };

    private static String[] COLOR_PROPS = {
            "border-bottom-color",
            "border-left-color",
            "border-right-color",
            "border-top-color"
    };

    private static String[] PADDING_PROPS = {
            "padding-bottom",
            "padding-left",
            "padding-right",
            "padding-top"
    };

    private static String[] AW_STYLE_PROPS = {
            "-aw-border-bottom-style",
            "-aw-border-left-style",
            "-aw-border-right-style",
            "-aw-border-top-style"
    };

    private static String[] AW_WIDTH_PROPS = {
            "-aw-border-bottom-width",
            "-aw-border-left-width",
            "-aw-border-right-width",
            "-aw-border-top-width"
    };

    /**
     * Returns false without writing when the whole collection is invisible; includePadding is
     * passed on as the compact flag.
     */
    static boolean applyCollection(
            StyleBlock block,
            BorderCollection collection,
            boolean includePadding,
            boolean mirrorHorizontalSides,
            boolean preserveAwAttributes
    ) throws Exception {
        if (!collection.isVisible()) {
            return false;
        }

        return applyBorders(
                block,
                collection.getTop(),
                collection.getLeft(),
                collection.getBottom(),
                collection.getRight(),
                includePadding,
                mirrorHorizontalSides,
                preserveAwAttributes
        );
    }

    /**
     * Uses |= rather than || so every side is written even after one succeeds; returns true if any
     * side was written.
     */
    static boolean applyBorders(
            StyleBlock block,
            Border top,
            Border left,
            Border bottom,
            Border right,
            boolean compact,
            boolean mirrorHorizontalSides,
            boolean preserveAwAttributes
    ) {
        boolean changed = false;

        changed |= applyBorder(
                block,
                top,
                3,
                compact,
                mirrorHorizontalSides,
                preserveAwAttributes
        );

        changed |= applyBorder(
                block,
                left,
                1,
                compact,
                mirrorHorizontalSides,
                preserveAwAttributes
        );

        changed |= applyBorder(
                block,
                bottom,
                0,
                compact,
                mirrorHorizontalSides,
                preserveAwAttributes
        );

        changed |= applyBorder(
                block,
                right,
                2,
                compact,
                mirrorHorizontalSides,
                preserveAwAttributes
        );

        return changed;
    }

    static boolean applyBorder(
            StyleBlock block,
            Border border,
            int sideIndex,
            boolean includePadding,
            boolean mirrorHorizontalSides,
            boolean preserveAwAttributes
    ) {
        // Null or invisible borders write nothing and report false.
        if (border == null) {
            return false;
        }

        if (!border.isVisible()) {
            return false;
        }

        int outputIndex = sideIndex;

        // Mirroring swaps only left (1) and right (2) for the border properties; top and bottom
        // keep their index.
        if (mirrorHorizontalSides) {
            switch (sideIndex) {
                case 1:
                    outputIndex = 2;
                    break;

                case 2:
                    outputIndex = 1;
                    break;

                default:
                    outputIndex = sideIndex;
                    break;
            }
        }

        writeBorderSide(block, border, outputIndex, preserveAwAttributes);

        // A zero or negative distance from text writes no padding property.
        if (includePadding && border.getDistanceFromText() > 0.0) {
            block.setLength(
                    PADDING_PROPS[sideIndex],
                    border.getDistanceFromText(),
                    4
            );
        }

        return true;
    }

    /**
     * Writes the same border to all four sides in bottom, left, right, top order; an invisible
     * border writes nothing and returns false.
     */
    static boolean applyAllSides(
            Border border,
            StyleBlock block,
            boolean preserveAwAttributes
    ) {
        if (!border.isVisible()) {
            return false;
        }

        writeBorderSide(block, border, 0, preserveAwAttributes);
        writeBorderSide(block, border, 1, preserveAwAttributes);
        writeBorderSide(block, border, 2, preserveAwAttributes);
        writeBorderSide(block, border, 3, preserveAwAttributes);

        return true;
    }

    /**
     * True only for codes 1, 2, 3, 5 to 9 and 22 to 25; 0 and any other code, such as 4 or 26,
     * give false.
     */
    static boolean isKnownStyle(int style) {
        switch (style) {
            case 1:
            case 2:
            case 3:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 22:
            case 23:
            case 24:
            case 25:
                return true;

            default:
                return false;
        }
    }

    /**
     * Clamps any positive thickness up to at least 0.75 pt, so 0.5 gives 0.75 and 1.5 stays 1.5;
     * zero or negative thickness gives 0.
     */
    static float effectiveWidth(Border border) {
        if (border.getLineThicknessPt() > 0.0F) {
            return Math.max(border.getLineThicknessPt(), 0.75F);
        }

        return 0.0F;
    }

    private static void writeBorderSide(
            StyleBlock block,
            Border border,
            int sideIndex,
            boolean preserveAwAttributes
    ) {
        block.setStringValue(
                STYLE_PROPS[sideIndex],
                cssStyleName(border.getLineStyle())
        );

        block.setColor(
                COLOR_PROPS[sideIndex],
                border.getColorValue()
        );

        block.setLength(
                WIDTH_PROPS[sideIndex],
                effectiveWidth(border),
                4
        );

        // The -aw- pair is written only when preserving is requested and usesAwWidth is false;
        // otherwise the standard declarations above are the whole output.
        if (!preserveAwAttributes || usesAwWidth(border)) {
            return;
        }

        block.setStringValue(
                AW_STYLE_PROPS[sideIndex],
                awStyleName(border.getLineStyle())
        );

        // The -aw- width carries the border's raw line width, not the clamped effectiveWidth
        // written above.
        block.setLength(
                AW_WIDTH_PROPS[sideIndex],
                border.getLineWidth(),
                4
        );
    }

    /**
     * Codes without a case fall through to solid: for example 2 and 27 both become solid, while
     * awStyleName gives them thick and inset.
     */
    private static String cssStyleName(int lineStyle) {
        switch (lineStyle) {
            case 1:
            default:
                return "solid";

            case 3:
            case 10:
            case 21:
                return "double";

            case 6:
            case 8:
            case 9:
                return "dotted";

            case 7:
            case 22:
            case 23:
                return "dashed";

            case 0:
                return "none";

            case 24:
                return "groove";

            case 25:
                return "ridge";
        }
    }

    /**
     * Inverse of BorderPart's STYLE_CODES for the -aw- keywords, plus outset and inset for 26 and
     * 27; unlisted codes give none.
     */
    private static String awStyleName(int lineStyle) {
        switch (lineStyle) {
            case 0:
                return "none";

            case 1:
                return "single";

            case 2:
                return "thick";

            case 3:
                return "double";

            case 5:
                return "hairline";

            case 6:
                return "dot";

            case 7:
                return "dash-large-gap";

            case 8:
                return "dot-dash";

            case 9:
                return "dot-dot-dash";

            case 10:
                return "triple";

            case 11:
                return "thin-thick-small-gap";

            case 12:
                return "thick-thin-small-gap";

            case 13:
                return "thin-thick-thin-small-gap";

            case 14:
                return "thin-thick-medium-gap";

            case 15:
                return "thick-thin-medium-gap";

            case 16:
                return "thin-thick-thin-medium-gap";

            case 17:
                return "thin-thick-large-gap";

            case 18:
                return "thick-thin-large-gap";

            case 19:
                return "thin-thick-thin-large-gap";

            case 20:
                return "wave";

            case 21:
                return "double-wave";

            case 22:
                return "dash-small-gap";

            case 23:
                return "dash-dot-stroker";

            case 24:
                return "emboss3d";

            case 25:
                return "engrave3d";

            case 26:
                return "outset";

            case 27:
                return "inset";

            default:
                return "none";
        }
    }

    /**
     * True when thickness is at least 0.75 pt, with equality tested by DoubleUtil.areEqual, and
     * the style is one of the six listed. Example: a 0.5 pt SINGLE border fails the thickness
     * test, so its -aw- style and width are written when preserving.
     */
    private static boolean usesAwWidth(Border border) {
        boolean thickEnough =
                DoubleUtil.areEqual(0.75F, border.getLineThicknessPt())
                        || border.getLineThicknessPt() > 0.75F;

        boolean compatibleStyle =
                border.getLineStyle() == LineStyle.DASH_SMALL_GAP
                        || border.getLineStyle() == LineStyle.DOT
                        || border.getLineStyle() == LineStyle.DOUBLE
                        || border.getLineStyle() == LineStyle.EMBOSS_3_D
                        || border.getLineStyle() == LineStyle.ENGRAVE_3_D
                        || border.getLineStyle() == LineStyle.SINGLE;

        return thickEnough && compatibleStyle;
    }
}

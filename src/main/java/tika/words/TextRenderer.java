/*
 * Lays out SVG text as positioned runs. processTextElement pushes a state, resolves the clip and
 * transform, moves a shared pen (currentX, currentY) by x, y, dx and dy, and recurses into text
 * and tspan children. Each text child becomes one or two LayoutNodes, which are added to the
 * context and recorded in the runs list. After the children are processed, text-anchor shifts the
 * current chunk's runs left by half or all of its measured extent, and the pen moves with them.
 * The pen persists across elements until reset, while the runs list is emptied at the end of each
 * text element.
 */
package tika.words;

import tika.words.internal.Canvas2;
import tika.words.internal.CollectionUtil;
import tika.words.internal.ColorValue;
import tika.words.internal.FontInfo;
import tika.words.internal.FontLoader;
import tika.words.internal.KeywordTable;
import tika.words.internal.LayoutNode;
import tika.words.internal.MathUtil;
import tika.words.internal.Matrix;
import tika.words.internal.MessageFormatter;
import tika.words.internal.PackedFloatPair;
import tika.words.internal.PackedPoint;
import tika.words.internal.PageNode;
import tika.words.internal.PathList;
import tika.words.internal.Rect;
import tika.words.internal.ShapeBuilder;
import tika.words.internal.SizedFont;
import tika.words.internal.StringUtil;
import tika.words.internal.TextSegmenter;

import java.util.ArrayList;

final class TextRenderer {

    /**
     * Index 0 is the empty prefix of a text child, 1 and 2 are tref and tspan, 6 to 9 are
     * dominant-baseline keywords and 13 is the end anchor; processChildren, dominantBaselineOffset
     * and getAnchorOffset switch on these positions.
     */
    private static final KeywordTable tagNames;

    static {
        tagNames = new KeywordTable("", "tref",
                "tspan", "a", "altGlyph", "textPath", "middle", "central", "mathematical", "hanging", "alphabetic",
                "ideographic", "text-top", "end", "start");
    }

    TextRenderer(SvgContext context, FontLoader fontResolver) {
        this.context = context;
        this.fontResolver = fontResolver;
    }

    final void processTextElement(SvgNode node) throws Exception {

        // This state must stay pushed until anchoring is done, because applyTextAnchor reads the
        // current state's canvas; popState below balances it.
        this.context.pushState(true);

        String clipId = node.getStyle().getString("clip-path");
        PathList clip = null;

        if (StringUtil.hasText(clipId)) {
            clip = this.context.getPattern(clipId);
        }

        this.context.currentState().setClip(clip);

        Matrix transform;

        // Only a non-identity matrix is stored on the state, but any resolved transform, even an
        // identity one, resets the pen below.
        if ((transform = SvgValues.resolveTransform(this.context, node, null)) != null && !transform.isIdentity()) {

            this.context.currentState().setFill(transform);
        }

        if (transform != null) {

            this.currentX = 0;
            this.currentY = 0;
        }

        // A missing x or y defaults to the pen, so an element without coordinates continues where
        // the previous run ended; for example, with the pen at 50 and dx 5, the pen becomes 55.
        float x = SvgValues.resolveFloat(this.context, node, "x", this.currentX);
        float y = SvgValues.resolveFloat(this.context, node, "y", this.currentY);
        float dx = SvgValues.resolveFloat(this.context, node, "dx", 0);
        float dy = SvgValues.resolveFloat(this.context, node, "dy", 0);
        this.currentX = x + dx;
        this.currentY = y + dy;

        processChildren(node);

        applyTextAnchor(node);

        this.context.popState();

        // Runs are cleared only after a whole text element, so tspans inside it share one list and
        // a later anchor can shift earlier runs; clearing here stops the next text element from
        // shifting them.
        if ("text".equals(node.getPrefix())) {

            this.runs.clear();
        }
    }

    /**
     * Puts the pen back at the origin; the runs list is left untouched.
     */
    final void reset() {

        this.currentX = 0;
        this.currentY = 0;
    }

    /**
     * Returns a value that addRun subtracts from the run's y. It is zero without a baseline-shift
     * declaration. Types 3 and 4 resolve to a number, sub and super derive the shift from font
     * size, descent and the font's min or max width, and type 5 is a percentage of the size; for
     * example, 50 at 12 points gives 6.
     */
    private float baselineShiftOffset(SvgNode node, SizedFont font) {

        float result = 0;
        Declaration decl;

        if ((decl = node.getStyle().getDeclaration("baseline-shift")) == null) {

            return 0;
        }

        if (decl.hasSingleType(4) || decl.hasSingleType(3)) {

            double offset = SvgValues.resolveDouble(this.context, node, "baseline-shift", 0);
            result = (float) offset;

        } else {

            if (decl.getValue().getItem().matches(CssValue.SUB)) {

                result = -(font.getSizePoints() - font.getDescentPoints() / 2f - font.getTrueTypeFont().toUnits(font.getTrueTypeFont().getMinWidth(), font.getSizePoints()));

            } else if (decl.getValue().getItem().matches(CssValue.SUPER)) {

                result = font.getSizePoints() + font.getDescentPoints() / 2f - font.getTrueTypeFont().toUnits(font.getTrueTypeFont().getMaxWidth(), font.getSizePoints());

            } else if (decl.hasSingleType(5)) {

                double percent = node.getStyle().getDouble("baseline-shift");
                result = ((float) percent / 100) * font.getSizePoints();
            }
        }

        return result;
    }

    /**
     * Anchoring is skipped for a root node, for tref and for a text element that has tspan
     * children, since those tspans anchor themselves. A tspan in the middle of a chunk uses its
     * parent's anchor.
     */
    private void applyTextAnchor(SvgNode node) throws Exception {

        node.getParentElement();

        if (node.getParentElement() == null) {

            return;
        }

        if ("tref".equals(node.getPrefix())) {

            return;
        }

        if ("text".equals(node.getPrefix()) && hasTspanChild(node)) {

            return;
        }

        String anchor = node.getStyle().getStringValue("text-anchor");

        if ("tspan".equals(node.getPrefix()) && !startsNewChunk(node) && !node.isLastChild()) {

            anchor = node.getParentElement().getStyle().getStringValue("text-anchor");
        }

        if (MessageFormatter.isEmptyText(anchor)) {

            return;
        }

        // The absolute fourth value of the state transform is compared with 90 and 270; near those
        // values the extent is measured vertically and no translated copy is made.
        Canvas2 canvas = this.context.currentState(), result = canvas;
        float translationY = getTranslationY(canvas);
        float rotation = Math.abs(translationY);
        boolean verticalAxis = isVerticalRotation(rotation);

        if (!verticalAxis) {

            result = applyRotation(rotation, translationY, canvas);
        }

        ShapeBuilder builder = new ShapeBuilder();
        Rect bounds = builder.build((PageNode) result);

        // For example, a chunk 40 wide with "middle" gives 20, so earlier runs move 20 left and
        // the pen follows.
        float offset = getAnchorOffset(anchor, verticalAxis ? bounds.getHeight() : bounds.getWidth());

        if (!MathUtil.isZero(offset)) {

            shiftPreviousRuns(offset);

            this.currentX -= offset;
        }
    }

    /**
     * Returns the canvas itself when the value is near 0, 180 or 360. Otherwise it returns a copy
     * translated by the negated value, leaving the state's canvas unchanged.
     */
    private static Canvas2 applyRotation(float rotation, float translationY, Canvas2 canvas) {

        Canvas2 result = canvas;

        if (!MathUtil.isZero(rotation) && !MathUtil.approxEqual(180, rotation) && !MathUtil.approxEqual(360, rotation)) {

            result = (Canvas2) canvas.copy();
            result.getTransform().translate(-translationY);
        }

        return result;
    }

    private static boolean isVerticalRotation(float rotation) {

        return MathUtil.approxEqual(90, rotation) || MathUtil.approxEqual(270, rotation);
    }

    /**
     * Yields 0 when the canvas has no transform or the transform has no values.
     */
    private static float getTranslationY(Canvas2 canvas) {

        float[] matrix;

        if (canvas.getTransform() != null && (matrix = canvas.getTransform().getValues()) != null) {

            return matrix[3];
        }

        return 0;
    }

    /**
     * Walks back from the newest run while runs share its y, subtracting the offset from each x
     * and keeping y. It stops after the chunk-start run or at a run on another line; for example,
     * runs at x 0 (chunk start), 30 and 60 with offset 20 end at -20, 10 and 40.
     */
    private void shiftPreviousRuns(float offset) {

        if (this.runs.size() == 0) {

            return;
        }

        float lineY = PackedPoint.unpackY(this.runs.get(this.runs.size() - 1).getNode().getLocation());
        LayoutNode item;

        // Walk back over the runs on the same line until the run that started the current chunk.
        for (int i = this.runs.size() - 1; i >= 0
                && MathUtil.approxEqual(PackedPoint.unpackY((item = this.runs.get(i).getNode()).getLocation()), lineY); i--) {

            long location = item.getLocation();
            // The low 32 bits of a packed location hold x, matching packFloats(x, y).
            item.setLocation(PackedPoint.packFloats(Float.intBitsToFloat((int) location) - offset, PackedPoint.unpackY(item.getLocation())));

            if (this.runs.get(i).isChunkStart()) {

                break;
            }
        }
    }

    /**
     * A null node counts as having no tspan child.
     */
    private static boolean hasTspanChild(SvgNode node) {

        if (node == null) {

            return false;
        }

        for (SvgNode child : node.getChildList()) {

            if ("tspan".equals(child.getPrefix())) {

                return true;
            }
        }

        return false;
    }

    private void processChildren(SvgNode node) throws Exception {

        for (SvgNode child : node.getChildList()) {

            // Text children (empty prefix) become runs, tref is ignored without a warning, tspan
            // recurses with the same pen, and any other prefix only produces a level-1 warning
            // through the context.
            switch (tagNames.indexOf(child.getPrefix())) {

                case 0: {

                    String text = child.getValue();

                    processText(child, text);

                    break;
                }
                case 1: {

                    break;
                }
                case 2: {

                    processTextElement(child);

                    break;
                }
                default: {

                    this.context.warn(1, MessageFormatter.format("'{0}' element is not supported.", node.getPrefix()));
                }
            }
        }
    }

    private void processText(SvgNode node, String text) throws Exception {

        text = normalizeWhitespace(text);

        // Without a font-size declaration the size stays at 12 points.
        double fontSize = 12;

        if (node.getStyle().getDeclaration("font-size") != null) {

            fontSize = SvgValues.resolveDouble(this.context, node, "font-size", 12);
        }

        SizedFont font = this.context.getSettings().createFontWithSize(node.getStyle().resolveFontFamily(this.context.getSettings()), (float) fontSize, fontStyleFlags(node));

        // Whether the parent element starts a new chunk decides the flag on the first run; the
        // extra space run never starts a chunk.
        addRun(node, text, font, startsNewChunk(node.getParentElement()));

        // A single-space run follows unless isLastChild is true, which happens when the checked
        // previous sibling is null.
        if (!isLastChild(node)) {

            addRun(node, " ", font, false);
        }

    }

    /**
     * Drops leading and trailing XML whitespace and collapses each inner whitespace run to one
     * space; for example, "  a \n b  " becomes "a b". Input that CssUtils.hasText rejects is
     * returned unchanged.
     */
    private static String normalizeWhitespace(String text) {

        if (!CssUtils.hasText(text)) {

            return text;
        }

        StringBuilder sb = new StringBuilder(text.length());
        int i = 0;

        while (i < text.length() && CssUtils.isXmlWhitespace(text.charAt(i))) {

            i++;
        }

        boolean space = false;

        while (i < text.length()) {

            char ch = text.charAt(i);

            if (CssUtils.isXmlWhitespace(ch)) {

                space = true;

            } else {
                // A pending space is written only before a following non-space character, so
                // trailing whitespace never reaches the output.
                if (space) {

                    sb.append(' ');

                    space = false;
                }

                sb.append(ch);
            }

            i++;
        }

        return sb.toString();
    }

    /**
     * The baseline and dominant-baseline offsets are summed and subtracted from the pen's y. The
     * run is measured, placed at the pen, added to both the context and runs, and the pen then
     * advances by the run width.
     */
    private void addRun(SvgNode node, String text, SizedFont font, boolean newChunk) throws Exception {

        float offset = baselineShiftOffset(node, font);
        offset += dominantBaselineOffset(node, font);

        long location = PackedPoint.packFloats(this.currentX, this.currentY - offset);
        ColorValue color = getFillPaint(node);
        boolean rtl = node.getStyle().hasValue("direction", "rtl");
        long extent = measureText(text, font);

        LayoutNode item = new LayoutNode(font, color, ColorValue.BLACK_KEY, location, text, extent, 0, rtl);

        this.context.addNode(item);

        CollectionUtil.add(this.runs, new PaintReference(item, newChunk));

        // The low 32 bits of the packed extent hold the width.
        this.currentX += Float.intBitsToFloat((int) (extent));
    }

    /**
     * Text is measured segment by segment, and segments that need a fallback font use one derived
     * for them. The summed width is packed with the base font's line height, so fallback fonts
     * never change the height.
     */
    private long measureText(String text, SizedFont font) throws Exception {

        float width = 0;
        TextSegmenter reader = new TextSegmenter(text, font);

        while (reader.moveNext()) {

            SizedFont glyphFont = reader.needsFallback() ? resolveFontForText(font, reader.getText()) : font;
            width += glyphFont.measureTextPoints(reader.getText());
        }

        long extent = PackedFloatPair.packFloats(width, font.getLineHeightPoints());
        return extent;
    }

    /**
     * A fallback font is derived from the first code point of the segment and keeps the original
     * size and flags; when none is found, the original font is used.
     */
    private SizedFont resolveFontForText(SizedFont font, String text) {

        FontInfo info = this.fontResolver.deriveFont(font.getTrueTypeFont(), CollectionUtil.codePointAt(text, 0), true);

        if (info == null) {

            return font;
        }

        return new SizedFont(font.getSizePoints(), font.getFlags(), info);
    }

    /**
     * Middle, central, mathematical and hanging each give an offset from size, line height or
     * descent; any other keyword, or none, gives 0.
     */
    private static float dominantBaselineOffset(SvgNode node, SizedFont font) {

        String baseline = dominantBaseline(node);

        if (!StringUtil.hasText(baseline)) {

            return 0;
        }

        float offset = 0;

        switch (tagNames.indexOf(baseline)) {

            case 6: {

                offset = -(font.getSizePoints() / 2f - font.getDescentPoints());
                break;
            }
            case 7: {

                offset = -(font.getLineHeightPoints() / 2f - font.getDescentPoints());
                break;
            }
            case 8: {

                offset = -(font.getSizePoints() / 2f);
                break;
            }
            case 9: {

                offset = -font.getSizePoints() + font.getDescentPoints();
                break;
            }
        }

        return offset;
    }

    /**
     * Looks first at the node itself, then at a tspan or text parent, then, for a blank node, at a
     * text grandparent, and returns an empty string when none applies.
     */
    private static String dominantBaseline(SvgNode node) {

        if (hasProperty(node, "dominant-baseline")) {

            return node.getStyle().getStringValue("dominant-baseline");

        } else if (node.getParentElement() != null
                && ("tspan".equals(node.getParentElement().getPrefix()) || "text".equals(node.getParentElement().getPrefix()))
                && hasProperty(node.getParentElement(), "dominant-baseline")) {

            return node.getParentElement().getStyle().getStringValue("dominant-baseline");

        } else if (node.isBlank() && node.getParentElement() != null && node.getParentElement().getParentElement() != null && "text".equals(node.getParentElement().getParentElement().getPrefix())) {

            return node.getParentElement().getParentElement().getStyle().getStringValue("dominant-baseline");
        }

        return "";
    }

    private static boolean hasProperty(SvgNode node, String name) {

        if (node.getStyle().getDeclaration(name) != null) {

            return true;
        }

        return false;
    }

    /**
     * Returns true only when the previous sibling is null. For a direct child of text that sibling
     * is the node's own; otherwise it is the parent's.
     */
    private static boolean isLastChild(SvgNode node) {

        SvgNode sibling;

        if ("text".equals(node.getParentElement().getPrefix())) {

            sibling = node.getPreviousSibling();

        } else {
            sibling = node.getParentElement().getPreviousSibling();
        }

        if (sibling == null) {

            return true;
        }

        return false;
    }

    /**
     * A null node is never a chunk start. A tspan starts a chunk when its positive x differs from
     * its parent's x, or when dx is positive; any other node starts one on a positive x or dx.
     * Missing values count as 0 here, so negative positions never start a chunk.
     */
    private boolean startsNewChunk(SvgNode node) {

        if (node == null) {

            return false;
        }

        float x = SvgValues.resolveFloat(this.context, node, "x", 0);
        float dx = SvgValues.resolveFloat(this.context, node, "dx", 0);

        if ("tspan".equals(node.getPrefix())) {

            float x2 = node.getParentElement() != null ? SvgValues.resolveFloat(this.context, node.getParentElement(), "x", 0) : 0;

            if ((x > 0 && !MathUtil.approxEqual(x, x2)) || dx > 0) {

                return true;
            }

            return false;
        }

        if (x > 0 || dx > 0) {

            return true;
        }

        return false;
    }

    private static ColorValue getFillPaint(SvgNode node) {

        ColorValue color = ColorValue.DEFAULT;
        String fill;

        // A fill of "none", an empty fill or no fill keeps the default color.
        if (node.getStyle().getDeclaration("fill") != null && StringUtil.hasText(fill = node.getStyle().getDeclaration("fill").getValue().getString())) {

            if (!"none".equals(fill)) {

                color = CssUtils.parseColor(fill);
            }
        }

        double opacity;

        // An opacity in [0, 1) becomes an alpha of opacity times 255, truncated; for example, 0.5
        // gives 127. An opacity of 1 keeps the color as is.
        if (!color.isEmpty() && (opacity = SvgValues.computeOpacity(node, "fill-opacity")) >= 0 && opacity < 1) {

            color = new ColorValue((int) (opacity * 255), color);
        }

        return color;
    }

    /**
     * Bits: 1 bold, 2 italic, 4 underline and 8 line-through; for example, bold italic underline
     * gives 7.
     */
    private static int fontStyleFlags(SvgNode node) {

        int flags = 0;

        if (node.getStyle().hasValue("font-style", "italic")) {

            flags = 2;
        }

        flags = applyFontWeight(node, flags);

        Declaration decl;

        if ((decl = node.getStyle().getDeclaration("text-decoration")) != null) {

            if (decl.getValue().contains(CssValue.UNDERLINE)) {

                flags |= 4;
            }

            if (decl.getValue().contains(CssValue.LINE_THROUGH)) {

                flags |= 8;
            }
        }

        return flags;
    }

    private static int applyFontWeight(SvgNode node, int flags) {

        Declaration decl;

        if ((decl = node.getStyle().getDeclaration("font-weight")) == null) {

            return flags;
        }

        decl.getValue().getCount();

        CssValue item = decl.getValue().getItem();

        // Kind 0 is a keyword, where bold or bolder set bit 1; kind 3 is a number, where 600 and
        // above set it, so 500 stays regular.
        switch (item.getKind()) {

            case 0: {

                if (item.matches(CssValue.BOLD) || item.matches(CssValue.BOLDER)) {

                    flags |= 1;
                }

                break;
            }
            case 3: {

                double weight = item.getNumber();

                if (weight >= 600) {

                    flags |= 1;
                }

                break;
            }
        }

        return flags;
    }

    private static float getAnchorOffset(String anchor, float width) {

        float offset = 0;

        switch (tagNames.indexOf(anchor)) {

            case 6: {

                offset = width / 2f;
                break;
            }
            case 13:

                offset = width;
                break;
        }

        return offset;
    }

    /**
     * Runs of the current text element in layout order, each flagged when it starts a chunk;
     * shiftPreviousRuns reads them and processTextElement clears them.
     */
    private ArrayList<PaintReference> runs = new ArrayList<>();

    /**
     * The pen position is shared by every element processed until reset; defaults and anchoring
     * both read and move it.
     */
    private float currentX;
    private float currentY;
    private SvgContext context;
    private FontLoader fontResolver;
}

/*
 * Lays out one node of an Office Math tree as a box with a vertical center line and a RenderGroup
 * of shapes. Parents attach children through addChild, and layout() then runs once per node.
 * Children are laid out and merged so that their center lines agree, then placed left to right by
 * translating each child's group. Subclass hooks run next, then a border or bar is drawn for math
 * object types 4 and 3, and a shading rectangle is put behind everything. Fonts, Cambria Math
 * glyph metrics and line spacing are resolved lazily from the node's properties and cached on the
 * node.
 */
package tika.words;

import tika.words.internal.CollectionUtil;
import tika.words.internal.ColorValue;
import tika.words.internal.FontCache;
import tika.words.internal.FontInfo;
import tika.words.internal.GeometryPath;
import tika.words.internal.GlyphOutline;
import tika.words.internal.GlyphOutlineList;
import tika.words.internal.GlyphPathBuilder;
import tika.words.internal.GlyphRenderer;
import tika.words.internal.MathUtil2;
import tika.words.internal.PackedFloatPair;
import tika.words.internal.PackedPoint;
import tika.words.internal.RectangleF;
import tika.words.internal.RenderGroup;
import tika.words.internal.RenderShape;
import tika.words.internal.ShapeBuilder;
import tika.words.internal.ShapeWrapper;
import tika.words.internal.SimpleGlyphRenderer;
import tika.words.internal.SizedFont;
import tika.words.internal.StringUtil;
import tika.words.internal.StrokeStyle;
import tika.words.internal.TransformMatrix;

import java.util.ArrayList;

class MathLayoutNode implements ModelProvider {

    MathLayoutNode(MathContext2 context, OfficeMath mathObject) {
        this(context, mathObject, NodeUtils.resolveProperties(mathObject, 1), true);
    }

    MathLayoutNode(MathContext2 context, OfficeMath mathObject, PropertyCollection2 properties,
            boolean inline) {
        context.getDocumentBase();
        layoutBox = new RectangleF();
        this.transform = new RenderGroup();
        this.context = context;
        this.mathObject = mathObject;
        this.properties = properties;
        this.inline = inline;
        this.index = -1;
    }

    /**
     * Always builds a node whose inline flag is false, so an empty layout box falls back to the
     * size of the font's default character.
     */
    MathLayoutNode(MathContext2 context, OfficeMath mathObject, boolean inline) {
        this(context, mathObject, NodeUtils.resolveProperties(mathObject, 1), false);
    }

    /**
     * A node with no math object of its own; findMathOfType and getType fall back to the parent's
     * math object.
     */
    MathLayoutNode(MathContext2 context, PropertyCollection2 properties) {
        this(context, null, properties, true);
    }

    /**
     * The index records the child's position in the list, and hasSiblingText uses it to find
     * neighbouring text elements.
     */
    void addChild(MathLayoutNode child) {
        CollectionUtil.addItem(this.children, child);
        child.parent = this;
        child.index = this.children.size() - 1;
    }

    /**
     * The needsLayout guard makes repeated calls do nothing. Spacers clear it in advance so their
     * fixed boxes are kept.
     */
    final void layout() throws Exception {
        if (!this.needsLayout) {
            return;
        }
        // Children must be laid out first, because the border and shading steps need this node's
        // final box.
        layoutChildren();
        onLayoutStart();
        onLayoutEnd();
        layoutBorder();
        addShadingBackground();
        this.needsLayout = false;
    }

    protected void layoutChildren() throws Exception {
        EquationWrapper.wrapEquation(this, this.sizeOverride);
        // Every child is laid out and merged before any child is positioned, so this node's center
        // offset is final when the vertical shifts below are computed.
        layoutChildrenInline();
        for (MathLayoutNode child : this.children) {
            RenderGroup childTransform = new RenderGroup();
            childTransform.add(child.transform);
            this.transform.add(childTransform);
            // The child is shifted so its center line meets this node's center line. For example,
            // a parent center of 10 and a child center of 6 give a translation of 4.
            float vertical = getCenterOffset() - child.getCenterOffset();
            if (childTransform.getMatrix() == null) {
                childTransform.setMatrix(new TransformMatrix());
            }
            // The horizontal translation is the running total of the widths of the children placed
            // so far.
            childTransform.getMatrix().translate(this.position, vertical, 1);
            // Only the first child that provides an alignment point sets it. A compact-display
            // child contributes its own left edge. Otherwise the child's own offset is shifted by
            // the current position, so position 12 plus child offset 3 gives 15.
            if (Float.isNaN(this.alignOffset)) {
                if (child.usesCompactDisplay()) {
                    this.alignOffset = this.position;
                } else if (!Float.isNaN(child.alignOffset)) {
                    this.alignOffset = this.position + child.alignOffset;
                }
            }
            this.position += child.layoutBox.getWidth();
        }
        // The width becomes the sum of the child widths (for example 5 and 7 give 12). The x, y
        // and merged height are kept.
        this.layoutBox = new RectangleF(this.layoutBox.getX(), this.layoutBox.getY(), this.position,
                this.layoutBox.getHeight());
        // An empty node still takes the size of the font's default character
        if (this.layoutBox.isEmpty() && !this.inline) {
            // The low 32 bits of the packed result hold the width as float bits, and unpackY gives
            // the height.
            long dims = getMetrics().measureTextRatio(CollectionUtil.charToString(
                    getMetrics().getTrueTypeFont().getCharMap().getDefaultEntry().getCharCode()));
            this.layoutBox = new RectangleF(0.0f, 0.0f, Float.intBitsToFloat((int) dims),
                    PackedFloatPair.unpackY(dims));
        }
    }

    /**
     * Hook for subclasses. It runs after the children are placed and before the border and shading
     * are added.
     */
    protected void onLayoutStart() {
    }

    protected void onLayoutEnd() {
    }

    protected final void addShadingBackground() throws Exception {
        // Nothing is added when no color resolves or the box has zero size. Inserting at index 0
        // draws the rectangle beneath the content.
        ColorValue shading = resolveShading();
        if (!shading.isEmpty() && !PackedFloatPair.isZero(this.layoutBox.getSize())) {
            RenderShape shape = RenderShape.fromRectangle(getBox());
            shape.setFill(new ShapeWrapper(shading));
            this.transform.insert(0, shape);
        }
    }

    protected final float roundToPoints(float f) {
        float size = this.properties.getSize();
        // Snaps f to a whole number of 1/size steps: size 24 and f 0.5 give 12, and 12/24 is 0.5.
        // A size of 0 divides by zero.
        return (float) MathUtil2.round(size * f) / size;
    }

    // Walks down through argument/container nodes to find the first set highlight or shading
    private ColorValue resolveShading() {
        MathLayoutNode current = this;
        // The loop stops at a highlight, at a shading background or at a leaf. It descends only
        // through the first child of types 1 and 0. Any other type returns the empty highlight,
        // which means no shading is drawn.
        while (current.properties.getHighlightColor().isEmpty()) {
            if (!current.properties.getShading().getBackgroundColor().isEmpty() || current.children.size() == 0) {
                break;
            }
            int type = current.mathObject.getMathObject().getMathObjectType();
            if (type == 1 || type == 0) {
                current = current.children.get(0);
            } else {
                return current.properties.getHighlightColor();
            }
        }
        // A highlight takes precedence over the shading background.
        return current.properties.getHighlightColor().isEmpty()
                ? current.properties.getShading().getBackgroundColor()
                : current.properties.getHighlightColor();
    }

    /**
     * Line spacing becomes the largest value reported by any child.
     */
    void layoutChildrenInline() throws Exception {
        for (MathLayoutNode child : this.children) {
            child.layout();
            mergeChildExtent(child);
            updateLineSpacing(child.getLineSpacing());
        }
    }

    /**
     * Keeps both the larger center offset and the larger span below the center, then grows the
     * height to their sum and never shrinks it. For example, a parent of height 10 with center 4
     * and a child of height 8 with center 6 give center 6 and height 12.
     */
    final void mergeChildExtent(MathLayoutNode child) {
        float parentSpan = this.layoutBox.getHeight() - this.centerOffset;
        float childSpan = child.layoutBox.getHeight() - child.getCenterOffset();
        this.centerOffset = this.centerOffset > child.getCenterOffset() ? this.centerOffset
                : child.getCenterOffset();
        float total = this.centerOffset + (parentSpan > childSpan ? parentSpan : childSpan);
        if (this.layoutBox.getHeight() <= total) {
            this.layoutBox = new RectangleF(this.layoutBox.getX(), this.layoutBox.getY(),
                    this.layoutBox.getWidth(), total);
        }
    }

    /**
     * The box is transformed by the whole accumulated matrix, while the center offset is scaled
     * only by sy.
     */
    final void scale(float sx, float sy) {
        if (this.transform.getMatrix() == null) {
            this.transform.setMatrix(new TransformMatrix());
        }
        this.transform.getMatrix().scale(sx, sy, 1);
        this.layoutBox = this.transform.getMatrix().transformRect(this.layoutBox);
        this.centerOffset *= sy;
    }

    final void scaleUniform(float factor) {
        scale(factor, factor);
    }

    /**
     * Returns true unless two enclosing math objects of the given types are found one above the
     * other in the ancestor chain.
     */
    protected final boolean lacksMathType(int... types) {
        OfficeMath node = findMathOfType(types);
        if (node == null) {
            return true;
        }
        return findAncestorOfType(node, types) == null;
    }

    final boolean hasMathType(int... types) {
        return findMathOfType(types) != null;
    }

    final void setParent(MathLayoutNode parent) {
        this.parent = parent;
    }

    static boolean containsType(int type, int[] types) {
        for (int candidate : types) {
            if (type == candidate) {
                return true;
            }
        }
        return false;
    }

    private void layoutBorder() throws Exception {
        // Only math object types 4 and 3 get a stroke. Nodes with no math object are skipped.
        if (this.mathObject == null || this.mathObject.getMathObject().getMathObjectType() != 4
                && this.mathObject.getMathObject().getMathObjectType() != 3) {
            return;
        }
        // The stroke width is the font size divided by 30, so a 12 point font gives 0.4.
        float strokeWidth = getMetrics().getSizePoints() / 30.0f;
        RenderShape shape = new RenderShape();
        shape.setStroke(new StrokeStyle(new ShapeWrapper(getShadingColor()), strokeWidth));
        GeometryPath geometry;
        // Type 4 outlines the whole box. Type 3 draws one horizontal line, at the top when the
        // MathSubscript position is 0 and at the bottom otherwise.
        if (this.mathObject.getMathObject().getMathObjectType() == 4) {
            geometry = GeometryPath.createFromRect(this.layoutBox);
        } else {
            MathSubscript sub = (MathSubscript) this.mathObject.getMathObject();
            float lineY = sub.getPosition() == 0 ? this.layoutBox.getTop() : this.layoutBox.getBottom();
            geometry = GeometryPath.createLine(PackedPoint.packFloats(this.layoutBox.getLeft(), lineY),
                    PackedPoint.packFloats(this.layoutBox.getRight(), lineY));
        }
        CollectionUtil.addItem(shape.getPath().getFigures(), geometry);
        this.transform.add(shape);
    }

    protected final RenderShape createGlyph(int ch, float xOffset) throws Exception {
        // The character is mapped to its Cambria Math glyph, and that outline becomes a path
        // shifted by xOffset and filled with the node's text color.
        int index = getCambriaMetrics().getMappedGlyph(ch);
        GlyphOutlineList glyphTable = getCambriaMetrics().getGlyphOutlines(
                new WarningCallbackAdapter(this.context.getWarningCallback()));
        RenderShape shape = new RenderShape(
                GlyphPathBuilder.createPath((GlyphOutline) glyphTable.get(index), xOffset));
        shape.setFill(new ShapeWrapper(getShadingColor()));
        return shape;
    }

    private int getFontStyle() {
        // Cambria Math always uses style 0. Other fonts combine bit 1 for bold, bit 2 for italic
        // and bit 4 for underline, so bold italic gives 3.
        if ("Cambria Math".equals(getFontName())) {
            return 0;
        }
        int style = 0;
        if (this.properties.getBoldValue().toBool()) {
            style = 0 | 1;
        }
        if (this.properties.getItalicValue().toBool()) {
            style |= 2;
        }
        if (this.properties.getUnderline() != 0) {
            style |= 4;
        }
        return style;
    }

    /**
     * Adds a zero-width box of the given height and center offset to the given parent. needsLayout
     * is cleared so layout() never resizes it.
     */
    protected final void addSpacer(MathLayoutNode parent, float size, float spacing) {
        MathLayoutNode spacer = new MathLayoutNode(this.context, this.mathObject);
        spacer.layoutBox = new RectangleF(0.0f, 0.0f, 0.0f, size);
        spacer.centerOffset = spacing;
        parent.addChild(spacer);
        spacer.needsLayout = false;
    }

    /**
     * Returns false for a detached node, for a node at the edge of its siblings, or when the
     * neighbour is not a text element.
     */
    private boolean hasSiblingText(boolean prev) {
        if (this.index < 0 || (prev && this.index == 0)
                || (!prev && this.index == this.parent.children.size() - 1)) {
            return false;
        }
        int targetIndex = prev ? this.index - 1 : this.index + 1;
        MathTextElement text = CollectionUtil
                .safeCast(this.parent.children.get(targetIndex), MathTextElement.class);
        if (text == null) {
            return false;
        }
        // Look at the character that touches this node
        int charIndex = prev ? text.getText().length() - 1 : 0;
        char ch = text.getText().charAt(charIndex);
        // True when the touching character is a relation character or is not a math symbol at all.
        return MathCharMapper.isRelationChar(ch) || !MathCharMapper.isMathSymbol(ch);
    }

    private OfficeMath findMathOfType(int... types) {
        if (this.mathObject != null) {
            return findAncestorOfType(this.mathObject, types);
        } else if (this.parent != null) {
            // In this branch the parent's own math object may match directly, before the search
            // moves on to its ancestors.
            return containsType(this.parent.mathObject.getMathObject().getMathObjectType(), types)
                    ? this.parent.mathObject
                    : findAncestorOfType(this.parent.mathObject, types);
        } else {
            return null;
        }
    }

    /**
     * Climbs only while the parent node has node type 35. The starting node itself is never
     * tested.
     */
    private static OfficeMath findAncestorOfType(OfficeMath node, int... types) {
        while (node.getParentNode() != null
                && node.getParentNode().getNodeType() == 35) {
            node = (OfficeMath) node.getParentNode();
            if (containsType(node.getMathObject().getMathObjectType(), types)) {
                return node;
            }
        }
        return null;
    }

    private float getLineSpacingPoints() throws Exception {
        FontInfo fontInfo = getMetrics().getTrueTypeFont();
        // The renderer is chosen by the font's baseline flag, and its line spacing units are
        // scaled to the font's point size.
        GlyphRenderer renderer = fontInfo.isBaseline() ? fontInfo.getRendererB()
                : fontInfo.getRendererA();
        return fontInfo.scaleToPoints(renderer.getLineSpacingUnits(),
                getMetrics().getSizePoints());
    }

    RectangleF getBox() throws Exception {
        return this.layoutBox;
    }

    boolean allowsChildren() {
        return true;
    }

    final MathLayoutNode getParent() {
        return this.parent;
    }

    final float getCenterOffset() {
        // The center defaults to half the height and is cached, so a height of 14 gives 7. Later
        // height changes do not move it unless a merge or a setter does.
        if (Float.isNaN(this.centerOffset)) {
            this.centerOffset = this.layoutBox.getHeight() / 2.0f;
        }
        return this.centerOffset;
    }

    final void setCenterOffset(float centerOffset) {
        this.centerOffset = centerOffset;
    }

    private boolean usesCompactDisplay() {
        return (Boolean) this.properties.getAttr(750);
    }

    final float getAlignOffset() {
        return this.alignOffset;
    }

    final void setAlignOffset(float alignOffset) {
        this.alignOffset = alignOffset;
    }

    final RenderGroup getTransform() {
        return this.transform;
    }

    final ArrayList<MathLayoutNode> getChildren() {
        return this.children;
    }

    final PropertyCollection2 getProperties() {
        return this.properties;
    }

    final int getFontSize() {
        return this.properties.getSize();
    }

    protected final PropertyCollection2 getCambriaProperties() {
        // In standalone mode the node's own properties are used. Otherwise a deep clone renamed to
        // Cambria Math is built once and cached.
        if (this.context.isStandalone()) {
            return this.properties;
        } else {
            if (this.cambriaProperties == null) {
                this.cambriaProperties = (PropertyCollection2) this.properties.deepClone();
                this.cambriaProperties.setName("Cambria Math");
            }
            return this.cambriaProperties;
        }
    }

    final OfficeMath getMathObject() {
        return this.mathObject;
    }

    final SizedFont getMetrics() throws Exception {
        if (this.metrics == null) {
            FontCache loader = this.context.getStyleCatalog();
            // Half of the stored size is passed, so 24 becomes 12.0. The font is created once per
            // node.
            this.metrics = loader.createFontWithSize(getFontName(),
                    (float) (this.properties.getSize() / 2.0), getFontStyle());
        }
        return this.metrics;
    }

    final MathContext2 getContext() {
        return this.context;
    }

    final boolean isInline() {
        return OfficeMathUtil.isInline(this.mathObject);
    }

    protected final FontCache getStyleCatalog() {
        return this.context.getStyleCatalog();
    }

    protected final IWarningCallback getWarningCallback() {
        return this.context.getWarningCallback();
    }

    protected final ColorValue getShadingColor() {
        // The color that equals the black key is mapped to BLACK, and every other color is
        // returned unchanged.
        return ColorValue.areEqual(this.properties.getColor(), ColorValue.BLACK_KEY)
                ? ColorValue.BLACK
                : this.properties.getColor();
    }

    final String getFontName() {
        if (!StringUtil.hasValue(this.fontName)) {
            this.fontName = resolveFontName();
        }
        return this.fontName;
    }

    private String resolveFontName() {
        // Unless Cambria Math applies, font hint attribute 400 chooses the font slot: 1 is East
        // Asian, 2 is bidi, 3 is ASCII, and anything else uses the other font. When no hint is
        // set, slot 3 is used. The theme is null when there is no document base.
        if (usesCambriaMath()) {
            return "Cambria Math";
        }
        Theme theme = this.context.getDocumentBase() == null ? null
                : this.context.getDocumentBase().getThemeData();
        switch (this.properties.hasAttr(400) ? this.properties.getFontHint() : 3) {
        case 1:
            return PropertyKeys.resolveName(this.properties.getEastAsiaFont(), theme);
        case 2:
            return PropertyKeys.resolveName(this.properties.getBidiFont(), theme);
        case 3:
            return PropertyKeys.resolveName(this.properties.getAsciiFont(), theme);
        default:
            return PropertyKeys.resolveName(this.properties.getOtherFont(), theme);
        }
    }

    private boolean usesCambriaMath() {
        // Walks up the chain of OfficeMath parents. Any node marked dirty, or any node whose run
        // properties set fonts, rules out Cambria Math. The node's own properties are checked
        // last.
        for (OfficeMath node = this.mathObject; node != null; node = CollectionUtil
                .safeCast(node.getParentNode(), OfficeMath.class)) {
            if (node.getMathDirty() || isCambriaEligible(node.getRunPr())) {
                return false;
            }
        }
        return !isCambriaEligible(this.properties);
    }

    private static boolean isCambriaEligible(PropertyCollection2 props) {
        // A direct attribute 235 equal to that theme index, together with a direct attribute 400,
        // is treated as not setting a font. Otherwise any font key counts.
        if (props.hasDirectAttr(235) && CollectionUtil.areEqual(
                (PropertyKeys) props.getDirectAttr(235),
                PropertyKeys.ofThemeIndex(131075))
                && props.hasDirectAttr(400)) {
            return false;
        }
        return props.hasAnyAttr(PropertyCollection2.FONT_KEYS);
    }

    final float getSizeOverride() {
        return this.sizeOverride;
    }

    final void setSizeOverride(float sizeOverride) {
        this.sizeOverride = sizeOverride;
    }

    final boolean isFlagged() {
        return this.flagged;
    }

    final void setFlagged(boolean flagged) {
        this.flagged = flagged;
    }

    @Override
    public final RectangleF getModel() {
        return this.layoutBox;
    }

    public final float getLineSpacing() throws Exception {
        // -1 means no spacing is known yet. If a child has already raised the value above zero,
        // the font's own spacing is never consulted.
        if (this.lineSpacing < 0.0f) {
            this.lineSpacing = Math.max(this.lineSpacing, getLineSpacingPoints());
        }
        return this.lineSpacing;
    }

    private void updateLineSpacing(float spacing) {
        this.lineSpacing = Math.max(this.lineSpacing, spacing);
    }

    final ShapeBuilder getRenderCache() {
        return this.context.getRenderCache();
    }

    protected final SimpleGlyphRenderer getCambriaMetrics() throws Exception {
        if (this.cambriaMetrics == null) {
            FontCache loader = this.context.getStyleCatalog();
            SizedFont font = loader.createFontWithSize("Cambria Math",
                    (float) (this.properties.getSize() / 2.0), getFontStyle());
            this.cambriaMetrics = font.getTrueTypeFont().createSimpleRenderer(false);
        }
        return this.cambriaMetrics;
    }

    final int getIndex() {
        return this.index;
    }

    /**
     * Checks the first character of the following sibling.
     */
    final boolean hasPrevSibling() {
        return hasSiblingText(false);
    }

    /**
     * Checks the last character of the preceding sibling.
     */
    final boolean hasNextSibling() {
        return hasSiblingText(true);
    }

    final int getType() {
        // A node with no math object reports the type of its parent's math object.
        OfficeMath parentMath = this.mathObject == null ? this.parent.mathObject : this.mathObject;
        return parentMath.getMathObjectType();
    }

    private float lineSpacing = -1.0f;
    /**
     * NaN until getCenterOffset or a merge sets it.
     */
    private float centerOffset = Float.NaN;
    boolean needsLayout = true;
    /**
     * NaN until a child supplies an alignment point.
     */
    private float alignOffset = Float.NaN;
    private RenderGroup transform;
    RectangleF layoutBox;
    private ArrayList<MathLayoutNode> children = new ArrayList<MathLayoutNode>();
    /**
     * The running x position of the next child, advanced by each child's width.
     */
    private float position;
    private MathContext2 context;
    private OfficeMath mathObject;
    private PropertyCollection2 properties;
    private PropertyCollection2 cambriaProperties;
    private boolean inline = true;
    private MathLayoutNode parent;
    /**
     * NaN unless set, and passed to EquationWrapper on each layout.
     */
    private float sizeOverride = Float.NaN;
    private boolean flagged;
    private String fontName;
    private SizedFont metrics;
    private SimpleGlyphRenderer cambriaMetrics;
    /**
     * -1 until addChild gives the node its position in the parent.
     */
    private int index;

}

/*
 * Lays out one node of a math tree: each node keeps a box (width and height), an ascent (baseline
 * distance from the top) and a DrawCanvas holding its drawing. layout() runs at most once per
 * node; it lays out children depth first, merges their heights around a shared baseline, places
 * them left to right by a running advance, then adds a border or bar for math object types 4 and 3
 * and finally slides a shading rectangle beneath everything. Fonts are resolved lazily, defaulting
 * to Cambria Math unless the node or an enclosing math object overrides the font, and metrics are
 * cached per node. addChild sets the parent and index that sibling and ancestor lookups depend on.
 */
package com.drarorel.tika.asp.words;

import java.util.ArrayList;

class MathNode implements RootHolder {
    /**
     * -1 marks "not computed"; getLineSpacing fills it from this node's font, and
     * updateLineSpacing raises it to the largest child value.
     */
    private float lineSpacing = -1.0f;
    /**
     * NaN means unset; getAscent then falls back to half the box height.
     */
    private float ascent = Float.NaN;
    /**
     * Cleared at the end of layout() so repeated calls do nothing; spacers set it to false so
     * their preset box is kept.
     */
    boolean needsLayout = true;
    /**
     * X position of the alignment point inside this node; stays NaN until a child supplies one.
     */
    private float alignOffset = Float.NaN;
    private com.drarorel.tika.asp.words.internal.DrawCanvas content;
    private ArrayList<MathNode> children = new ArrayList<MathNode>();
    /**
     * Running x position where the next child is placed; after layoutChildren it equals the total
     * width.
     */
    private float advance;
    private MathContext context;
    private OfficeMath math;
    private RunAttrCollection cambriaProperties;
    private RunAttrCollection properties;
    /**
     * When false, an empty box is replaced by the size of the font's default character.
     */
    private boolean isTopLevel = true;
    private MathNode parent;
    private float scale = Float.NaN;
    /**
     * -1 until addChild runs; hasAdjacentText treats a negative index as having no siblings.
     */
    private int index;
    private boolean fitted;
    private String fontName;
    com.drarorel.tika.asp.words.internal.RectF box = new com.drarorel.tika.asp.words.internal.RectF();
    private com.drarorel.tika.asp.words.internal.ScaledFont metrics;
    private com.drarorel.tika.asp.words.internal.FontSubset mathMetrics;

    MathNode(MathContext context, OfficeMath math) {
        // Properties come from NodeUtils.getRunProperties(math, 1), and the node is top level.
        this(context, math, NodeUtils.getRunProperties(math, 1), true);
    }

    MathNode(MathContext context, OfficeMath math, boolean needsLayout) {
        // Builds the node with isTopLevel false, so an empty box gets the default-character size.
        this(context, math, NodeUtils.getRunProperties(math, 1), false);
    }

    MathNode(MathContext context, RunAttrCollection properties) {
        // With no math object, findMathWithType and getType fall back to the parent's math.
        this(context, null, properties, true);
    }

    MathNode(MathContext context, OfficeMath math, RunAttrCollection properties, boolean isInline) {
        // fails fast when no context is given
        context.getDocumentBase();
        this.content = new com.drarorel.tika.asp.words.internal.DrawCanvas();
        this.context = context;
        this.math = math;
        this.properties = properties;
        this.isTopLevel = isInline;
        this.index = -1;
    }

    void addChild(MathNode node) {
        com.drarorel.tika.asp.words.internal.NodeUtils.addItem(this.children, node);
        node.parent = this;
        // The index is the list size minus one, so the third child added gets index 2;
        // hasAdjacentText uses it to find neighbours.
        node.index = this.children.size() - 1;
    }

    final void layout() throws Exception {
        if (!this.needsLayout) {
            return;
        }
        // Children go first so their boxes exist for the hooks and decoration; shading comes last
        // and is inserted at position 0, so it ends up beneath the decoration too.
        this.layoutChildren();
        this.onBeforeLayout();
        this.onAfterLayout();
        this.addDecoration();
        this.addShading();
        this.needsLayout = false;
    }

    protected void layoutChildren() throws Exception {
        // Wrapping runs before children are laid out, using this node's scale, which stays NaN
        // unless setScale was called.
        MathLineWrapper.wrap(this, this.scale);
        this.layoutEachChild();
        for (MathNode node : this.children) {
            // Each child's content is wrapped in a fresh canvas so the translation below leaves
            // the child's own transform untouched.
            com.drarorel.tika.asp.words.internal.DrawCanvas childCanvas = new com.drarorel.tika.asp.words.internal.DrawCanvas();
            childCanvas.append(node.content);
            this.content.append(childCanvas);
            // The baselines line up: with a parent ascent of 12 and a child ascent of 8, the child
            // is moved down by 4.
            float offsetY = this.getAscent() - node.getAscent();
            if (childCanvas.getTransform() == null) {
                childCanvas.setTransform(new com.drarorel.tika.asp.words.internal.Transform());
            }
            childCanvas.getTransform().translate(this.advance, offsetY, 1);
            // The first child that offers an alignment point wins: a centered child gives its left
            // edge, otherwise the child's own offset is added to the advance (advance 20, child
            // offset 5 gives 25).
            if (Float.isNaN(this.alignOffset)) {
                if (node.isCentered()) {
                    this.alignOffset = this.advance;
                } else if (!Float.isNaN(node.alignOffset)) {
                    this.alignOffset = this.advance + node.alignOffset;
                }
            }
            this.advance += node.box.getWidth();
        }
        // The width becomes the total advance; the height is the one mergeHeight produced.
        this.box = new com.drarorel.tika.asp.words.internal.RectF(this.box.getX(), this.box.getY(), this.advance, this.box.getHeight());
        if (this.box.isEmpty() && !this.isTopLevel) {
            // the measured size is packed: width in the low 32 bits, height decoded separately
            long packedSize = this.getMetrics().getTextBounds(com.drarorel.tika.asp.words.internal.NodeUtils.fromCodePoint(this.getMetrics().getFont().getDefaultChar()));
            this.box = new com.drarorel.tika.asp.words.internal.RectF(0.0f, 0.0f, Float.intBitsToFloat((int) packedSize), com.drarorel.tika.asp.words.internal.FloatUtil.unpackY(packedSize));
        }
    }

    protected void onBeforeLayout() {
    }

    protected void onAfterLayout() {
    }

    protected final void addShading() throws Exception {
        com.drarorel.tika.asp.words.internal.Color2 shading = this.resolveShading();
        // Nothing is drawn when no color is found or the box has zero area.
        if (shading.isEmpty() || com.drarorel.tika.asp.words.internal.DoubleUtil.isZero(this.box.getArea())) {
            return;
        }
        com.drarorel.tika.asp.words.internal.ShapeNode background = com.drarorel.tika.asp.words.internal.ShapeNode.ofRectangle(this.getLayoutBox());
        background.setFill(new com.drarorel.tika.asp.words.internal.ValueNode3(shading));
        this.content.insertAt(0, background);
    }

    /**
     * Snaps width to a multiple of 1/size: with size 24 and width 1.3, 31.2 is rounded by
     * MathUtil.round, and 31 would give 31/24 ≈ 1.2917.
     */
    protected final float roundToSize(float width) {
        int size = this.properties.getSize();
        return (float)com.drarorel.tika.asp.words.internal.MathUtil.round((double)((float)size * width)) / (float)size;
    }

    /**
     * Descends through first children until it reaches a node with a highlight or background
     * pattern color, a node with no children, or a math object type other than 0 or 1; a highlight
     * takes precedence over the pattern color.
     */
    private com.drarorel.tika.asp.words.internal.Color2 resolveShading() {
        MathNode node = this;
        while (node.properties.getHighlightColor().isEmpty()) {
            if (!node.properties.getShading().getBackgroundPatternColorData().isEmpty() || node.children.size() == 0) break;
            int type = node.math.getMathObject().getMathObjectType();
            if (type != 1 && type != 0) {
                return node.properties.getHighlightColor();
            }
            node = node.children.get(0);
        }
        return node.properties.getHighlightColor().isEmpty() ? node.properties.getShading().getBackgroundPatternColorData() : node.properties.getHighlightColor();
    }

    /**
     * After each child is laid out, its height is merged and the largest line spacing is kept.
     */
    void layoutEachChild() throws Exception {
        for (MathNode node : this.children) {
            node.layout();
            this.mergeHeight(node);
            this.updateLineSpacing(node.getLineSpacing());
        }
    }

    /**
     * Unions heights around a common baseline. With height 10 and ascent 6 (descent 4) merged with
     * a child of height 12 and ascent 5 (descent 7), the result is ascent 6 and height 13. On the
     * first merge the ascent is NaN, so both comparisons fail and the child's ascent and descent
     * are taken; the box height only ever grows.
     */
    final void mergeHeight(MathNode child) {
        float undescent = this.box.getHeight() - this.ascent;
        float childUndescent = child.box.getHeight() - child.getAscent();
        this.ascent = this.ascent > child.getAscent() ? this.ascent : child.getAscent();
        float height = this.ascent + (undescent > childUndescent ? undescent : childUndescent);
        if (this.box.getHeight() <= height) {
            this.box = new com.drarorel.tika.asp.words.internal.RectF(this.box.getX(), this.box.getY(), this.box.getWidth(), height);
        }
    }

    /**
     * The content transform accumulates every scaling, while the box is scaled by a fresh
     * transform so only this step applies; the ascent follows scaleY.
     */
    final void scale(float scaleX, float scaleY) {
        if (this.content.getTransform() == null) {
            this.content.setTransform(new com.drarorel.tika.asp.words.internal.Transform());
        }
        this.content.getTransform().scale(scaleX, scaleY, 1);
        com.drarorel.tika.asp.words.internal.Transform step = new com.drarorel.tika.asp.words.internal.Transform();
        step.scale(scaleX, scaleY, 1);
        this.box = step.transformRect(this.box);
        this.ascent = this.ascent * scaleY;
    }

    final void scaleUniform(float factor) {
        this.scale(factor, factor);
    }

    /**
     * Returns false only when a matching math object is found and it in turn has a matching
     * OfficeMath ancestor; any other result means true.
     */
    protected final boolean isMissingType(int ... types) {
        OfficeMath officeMath = this.findMathWithType(types);
        if (officeMath == null) {
            return true;
        }
        OfficeMath ancestor = MathNode.findAncestorMath(officeMath, types);
        if (ancestor == null) {
            return true;
        }
        return false;
    }

    final boolean hasMathType(int ... types) {
        OfficeMath officeMath = this.findMathWithType(types);
        if (officeMath != null) {
            return true;
        }
        return false;
    }

    final void setParent(MathNode parent) {
        this.parent = parent;
    }

    static boolean containsType(int type, int[] types) {
        for (int i : types) {
            if (type != i) continue;
            return true;
        }
        return false;
    }

    private void addDecoration() throws Exception {
        // Only math object types 4 and 3 are decorated.
        if (this.math == null || this.math.getMathObject().getMathObjectType() != 4 && this.math.getMathObject().getMathObjectType() != 3) {
            return;
        }
        // The stroke width scales with the font: a 12-point font gives 0.4.
        float strokeWidth = this.getMetrics().getSize() / 30.0f;
        com.drarorel.tika.asp.words.internal.ShapeNode decoration = new com.drarorel.tika.asp.words.internal.ShapeNode();
        decoration.setStroke(new com.drarorel.tika.asp.words.internal.StrokeStyle(new com.drarorel.tika.asp.words.internal.ValueNode3(this.getTextShading()), strokeWidth));
        com.drarorel.tika.asp.words.internal.Subpath subpath = null;
        if (this.math.getMathObject().getMathObjectType() == 4) {
            // Type 4 draws a rectangle around the whole box.
            subpath = com.drarorel.tika.asp.words.internal.Subpath.createFromRectangle(this.box);
        } else {
            MathPositionProperties mathPositionProperties = (MathPositionProperties)this.math.getMathObject();
            // Type 3 draws a horizontal line at the top when the position is 0, otherwise at the
            // bottom.
            float y = mathPositionProperties.getPosition() == 0 ? this.box.getTop() : this.box.getBottom();
            subpath = com.drarorel.tika.asp.words.internal.Subpath.createLine(com.drarorel.tika.asp.words.internal.FixedPoint.pack(this.box.getLeft(), y), com.drarorel.tika.asp.words.internal.FixedPoint.pack(this.box.getRight(), y));
        }
        com.drarorel.tika.asp.words.internal.NodeUtils.addItem(decoration.getGeometry().getSubpaths(), subpath);
        // Appended after the children, so the decoration draws over them.
        this.content.append(decoration);
    }

    protected final com.drarorel.tika.asp.words.internal.ShapeNode createGlyphShape(int symbol, float scale) throws Exception {
        // The glyph id comes from the Cambria Math subset; glyphs are parsed on every call, with
        // warnings routed to the context callback, then scaled and filled with the text color.
        int glyphId = this.getMathFontMetrics().lookupGlyph(symbol);
        com.drarorel.tika.asp.words.internal.GlyphData glyph = this.getMathFontMetrics().parseGlyphs(new WarningCallbackAdapter(this.context.getWarningCallback())).get(glyphId);
        com.drarorel.tika.asp.words.internal.ShapeNode shape = new com.drarorel.tika.asp.words.internal.ShapeNode(com.drarorel.tika.asp.words.internal.GlyphResolver.resolve(glyph, scale));
        shape.setFill(new com.drarorel.tika.asp.words.internal.ValueNode3(this.getTextShading()));
        return shape;
    }

    // bold = 1, italic = 2, underline = 4
    private int getFontStyleFlags() {
        // Cambria Math always gets style 0, whatever bold, italic or underline is set.
        if ("Cambria Math".equals(this.getFontName())) {
            return 0;
        }
        int fontStyle = 0;
        if (this.properties.getBold().toBool()) {
            fontStyle |= 1;
        }
        if (this.properties.getItalic().toBool()) {
            fontStyle |= 2;
        }
        if (this.properties.getUnderline() != 0) {
            fontStyle |= 4;
        }
        return fontStyle;
    }

    /**
     * Adds a zero-width child with the given height and ascent; it contributes only through
     * mergeHeight, and because it is marked as laid out its preset box is kept.
     */
    protected final void addSpacer(MathNode node, float height, float ascent) {
        MathNode spacer = new MathNode(this.context, this.math);
        spacer.box = new com.drarorel.tika.asp.words.internal.RectF(0.0f, 0.0f, 0.0f, height);
        spacer.ascent = ascent;
        node.addChild(spacer);
        spacer.needsLayout = false;
    }

    /**
     * Only a MathTextRun neighbour counts; its last character (previous) or first character (next)
     * must be a relation operator or a non-math symbol.
     */
    private boolean hasAdjacentText(boolean previous) {
        if (this.index < 0) {
            return false;
        }
        if (previous && this.index == 0) {
            return false;
        }
        if (!previous && this.index == this.parent.children.size() - 1) {
            return false;
        }
        int adjacentIndex = previous ? this.index - 1 : this.index + 1;
        MathTextRun run = com.drarorel.tika.asp.words.internal.NodeUtils.as(this.parent.children.get(adjacentIndex), MathTextRun.class);
        if (run == null) {
            return false;
        }
        int i = previous ? run.getText().length() - 1 : 0;
        char c = run.getText().charAt(i);
        return MathAlphanumMapper.isRelationOperator(c) || !MathAlphanumMapper.isMathSymbol(c);
    }

    /**
     * With its own math, only strict ancestors are checked; without it, the parent's math is
     * tested itself and then its ancestors.
     */
    private OfficeMath findMathWithType(int ... types) {
        if (this.math != null) {
            return MathNode.findAncestorMath(this.math, types);
        }
        if (this.parent != null) {
            if (MathNode.containsType(this.parent.math.getMathObject().getMathObjectType(), types)) {
                return this.parent.math;
            }
            return MathNode.findAncestorMath(this.parent.math, types);
        }
        return null;
    }

    /**
     * Walks up while the parent node is OFFICE_MATH and stops at the first non-math parent.
     */
    private static OfficeMath findAncestorMath(OfficeMath math, int ... types) {
        OfficeMath child = math;
        while (child.getParentNode() != null && child.getParentNode().getNodeType() == NodeType.OFFICE_MATH) {
            child = (OfficeMath)child.getParentNode();
            if (!MathNode.containsType(child.getMathObject().getMathObjectType(), types)) continue;
            return child;
        }
        return null;
    }

    private float getLineSpacingPoints() throws Exception {
        com.drarorel.tika.asp.words.internal.FontFile fontFile = this.getMetrics().getFont();
        // The kerned flag picks the stroke-paint box or the fill-paint box; its height is
        // converted at the metrics size.
        com.drarorel.tika.asp.words.internal.FontBox lineMetrics = fontFile.isKerned() ? fontFile.getStrokePaint() : fontFile.getFillPaint();
        return fontFile.scaleToUnits(lineMetrics.getHeight(), this.getMetrics().getSize());
    }

    com.drarorel.tika.asp.words.internal.RectF getLayoutBox() throws Exception {
        return this.box;
    }

    boolean isStretchable() {
        return true;
    }

    final MathNode getParent() {
        return this.parent;
    }

    final float getAscent() {
        if (Float.isNaN(this.ascent)) {
            // For example, a box 10 high gives an ascent of 5, which is cached.
            this.ascent = this.box.getHeight() / 2.0f;
        }
        return this.ascent;
    }

    final void setAscent(float value) {
        this.ascent = value;
    }

    private boolean isCentered() {
        return (Boolean)this.properties.getOwn(750);
    }

    final float getAlignOffset() {
        return this.alignOffset;
    }

    final void setAlignOffset(float value) {
        this.alignOffset = value;
    }

    final com.drarorel.tika.asp.words.internal.DrawCanvas getContent() {
        return this.content;
    }

    final ArrayList<MathNode> getChildren() {
        return this.children;
    }

    final RunAttrCollection getProperties() {
        return this.properties;
    }

    final int getFontSize() {
        return this.properties.getSize();
    }

    protected final RunAttrCollection getCambriaProperties() {
        // In inline mode the node's own properties are returned unchanged; otherwise a deep clone
        // renamed to Cambria Math is made once and cached, so later edits to properties do not
        // reach it.
        if (this.context.isInlineMode()) {
            return this.properties;
        }
        if (this.cambriaProperties == null) {
            this.cambriaProperties = (RunAttrCollection) this.properties.deepClone();
            this.cambriaProperties.setName("Cambria Math");
        }
        return this.cambriaProperties;
    }

    final OfficeMath getMath() {
        return this.math;
    }

    final com.drarorel.tika.asp.words.internal.ScaledFont getMetrics() throws Exception {
        if (this.metrics == null) {
            // The properties size is halved before the glyphs are created: size 24 gives 12.
            this.metrics = this.context.getLayoutFactory().createGlyphs(this.getFontName(), (float)this.properties.getSize() / 2.0f, this.getFontStyleFlags());
        }
        return this.metrics;
    }

    final MathContext getContext() {
        return this.context;
    }

    final boolean isInline() {
        return OfficeMathConverter.isConvertible(this.math);
    }

    protected final com.drarorel.tika.asp.words.internal.FontFactory getLayoutFactory() {
        return this.context.getLayoutFactory();
    }

    protected final IWarningCallback getWarningCallback() {
        return this.context.getWarningCallback();
    }

    protected final com.drarorel.tika.asp.words.internal.Color2 getTextShading() {
        // An empty color falls back to black.
        if (com.drarorel.tika.asp.words.internal.Color2.areEqual(this.properties.getColor(), com.drarorel.tika.asp.words.internal.Color2.EMPTY)) {
            return com.drarorel.tika.asp.words.internal.Color2.BLACK;
        }
        return this.properties.getColor();
    }

    final String getFontName() {
        // An empty cached name is resolved again on each call.
        if (!com.drarorel.tika.asp.words.internal.StringUtil2.isNotEmpty(this.fontName)) {
            this.fontName = this.resolveFontName();
        }
        return this.fontName;
    }

    private String resolveFontName() {
        if (this.shouldUseCambria()) {
            return "Cambria Math";
        }
        // The theme is null when the context has no document base.
        Theme theme = this.context.getDocumentBase() == null ? null : this.context.getDocumentBase().getThemeOrNull();
        // Without key 400 the ASCII font is used; with it, the getFontHint value picks the slot: 1
        // East Asian, 2 complex script, 3 ASCII, anything else high ANSI.
        if (!this.properties.containsKey(400)) {
            return FontRef.resolveName(this.properties.getAsciiFont(), theme);
        }
        switch (this.properties.getFontHint()) {
            case 1: {
                return FontRef.resolveName(this.properties.getEastAsiaFont(), theme);
            }
            case 2: {
                return FontRef.resolveName(this.properties.getComplexScriptFont(), theme);
            }
            case 3: {
                return FontRef.resolveName(this.properties.getAsciiFont(), theme);
            }
        }
        return FontRef.resolveName(this.properties.getHighAnsiFont(), theme);
    }

    /**
     * Cambria Math is used only when no enclosing math object was converted from an equation field or sets a font
     * override, and the node's own properties set none either.
     */
    private boolean shouldUseCambria() {
        // Checks this node's math and then each OfficeMath parent in turn.
        OfficeMath math = this.math;
        while (math != null) {
            if (math.isConverted() || MathNode.usesFontOverride(math.getRunPr())) {
                return false;
            }
            math = com.drarorel.tika.asp.words.internal.NodeUtils.as(math.getParentNode(), OfficeMath.class);
        }
        if (!MathNode.usesFontOverride(this.properties)) {
            return true;
        }
        return false;
    }

    private static boolean usesFontOverride(RunAttrCollection coll) {
        // Key 235 set to theme font 131075 together with key 400 does not count as an override;
        // otherwise any key in FONT_NAME_KEYS does.
        if (coll.containsKey(235) && com.drarorel.tika.asp.words.internal.NodeUtils.areEqual((FontRef) coll.get(235), FontRef.ofThemeFont(131075)) && coll.containsKey(400)) {
            return false;
        }
        return coll.containsAny(RunAttrCollection.FONT_NAME_KEYS);
    }

    final float getScale() {
        return this.scale;
    }

    final void setScale(float value) {
        this.scale = value;
    }

    final boolean isFitted() {
        return this.fitted;
    }

    final void setFitted(boolean value) {
        this.fitted = value;
    }

    @Override
    public final com.drarorel.tika.asp.words.internal.RectF getRootNode() {
        return this.box;
    }

    public final float getLineSpacing() throws Exception {
        // If a child has already raised the value above zero through updateLineSpacing, this
        // node's own font is never consulted; otherwise max(-1, points) is simply the font value.
        if (this.lineSpacing < 0.0f) {
            this.lineSpacing = Math.max(this.lineSpacing, this.getLineSpacingPoints());
        }
        return this.lineSpacing;
    }

    private void updateLineSpacing(float lineSpacing) {
        this.lineSpacing = Math.max(this.lineSpacing, lineSpacing);
    }

    final com.drarorel.tika.asp.words.internal.BoundsCalculator2 getLayoutOptions() {
        return this.context.getLayoutOptions();
    }

    protected final com.drarorel.tika.asp.words.internal.FontSubset getMathFontMetrics() throws Exception {
        if (this.mathMetrics == null) {
            // Always uses Cambria Math at this node's size and style flags; the renderer is
            // created once and cached.
            this.mathMetrics = this.context.getLayoutFactory().createGlyphs("Cambria Math", (float)this.properties.getSize() / 2.0f, this.getFontStyleFlags()).getFont().createDefaultRenderer(false);
        }
        return this.mathMetrics;
    }

    final int getIndex() {
        return this.index;
    }

    final boolean hasNextSibling() {
        return this.hasAdjacentText(false);
    }

    final boolean hasPreviousSibling() {
        return this.hasAdjacentText(true);
    }

    final int getType() {
        // Falls back to the parent's math when this node has none.
        OfficeMath officeMath = this.math == null ? this.parent.math : this.math;
        return officeMath.getMathObjectType();
    }
}

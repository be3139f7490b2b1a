/*
 * Applies computed CSS-style state from a LayoutContext to document nodes: paragraphs, runs,
 * tables, page setup, shapes and the document background. The constructor chosen fixes the mode.
 * One mode uses a style sheet, with ElementStyleResolver and MsoParagraphStyler; the other uses
 * rules, with RuleStyleResolver and default stylers. The resolver supplies a named Style for
 * paragraphs, runs and tables, while the stylers and each ResolvedDeclaration of the current style
 * write individual properties. Most accessors forward to the layout state, which callers open and
 * close around elements through setOptions and reset. Most apply methods return at once when the
 * state reports it is empty.
 */
package tika.words;

import tika.words.internal.CollectionUtil;
import tika.words.internal.ImageParams;
import tika.words.internal.MathUtil;
import tika.words.internal.MessageFormatter;
import tika.words.internal.PackedFloatPair;

import java.util.Iterator;

final class StyleApplier {
    private Document document;
    private LayoutContext state;
    /**
     * Resolver used by both modes; resolveStyle is called with 1 for paragraphs, 2 for runs and 3
     * for tables.
     */
    private StyleResolverBase styleApplier;
    private FontStyler fontApplier;
    private ParagraphStyler paragraphApplier;
    /**
     * True only for the first constructor; selects the property-building path in applyParagraph
     * and applyFont.
     */
    private boolean useStyleSheet;

    StyleApplier(Document document, LayoutContext state) {
        this.document = document;
        this.state = state;
        this.paragraphApplier = new MsoParagraphStyler();
        this.fontApplier = new ParagraphFontStyler(this.document.getDocumentProperties());
        this.styleApplier = new ElementStyleResolver(this.document, this.state, this.paragraphApplier, this.fontApplier);
        this.useStyleSheet = true;
    }

    StyleApplier(Document document, int percentWidth, int pageWidth, int fontMode, LayoutContext state) {
        this.document = document;
        this.state = state;
        // The font styler's first argument is true when bit 0 of fontMode is clear, e.g. fontMode
        // 2 gives true and 3 gives false; percentWidth and pageWidth go only to the resolver.
        this.fontApplier = new DefaultFontStyler((fontMode & 1) == 0, document.getDocumentProperties());
        this.paragraphApplier = new DefaultParagraphStyler();
        this.styleApplier = new RuleStyleResolver(this.state, document, percentWidth, pageWidth, this.fontApplier, this.paragraphApplier);
        this.useStyleSheet = false;
    }

    final void runPending() throws Exception {
        this.styleApplier.applyDefaults();
    }

    /**
     * setOptions opens an element on the layout state and reset closes the current one.
     */
    final void setOptions(FlagHolder option, boolean strictLeft) {
        this.state.openElement(option, strictLeft);
    }

    final void reset() {
        this.state.closeCurrent();
    }

    final boolean hasFlag(int mask, boolean empty) {
        return this.state.popToLevel(mask, empty);
    }

    final String getLocale() {
        return this.state.getGeneratedContent();
    }

    final boolean isCompatible() {
        return this.state.isBlock();
    }

    final CssDeclarations getRules() {
        return this.state.getCurrentStyle();
    }

    final FlagHolder getOptions() {
        return this.state.getCurrentElement();
    }

    final PackedFloatPair getCounterSnapshot() {
        return this.state.getCounterSnapshot();
    }

    final boolean isFlagged() {
        return this.state.hasText();
    }

    /**
     * runFinal pushes a style on the resolver and clearPending pops one.
     */
    final void runFinal() throws Exception {
        this.styleApplier.pushStyle();
    }

    final void clearPending() {
        this.styleApplier.popStyle();
    }

    final boolean isEnabled() {
        return this.state.isParentBlock();
    }

    final int getMode() {
        return this.state.getParentDepth();
    }

    final boolean isTrackingOn() {
        return this.state.isPreserveSpace();
    }

    final boolean isHidden() {
        return this.state.isPreLine();
    }

    final boolean isLocked() {
        return this.state.isNoWrap();
    }

    final boolean isBidi() {
        return this.state.isFloating();
    }

    /**
     * In style-sheet mode the paragraph's own format is not styled directly. Fresh
     * ParagraphProperties2 are seeded with the list id and, when the first style's identifier is
     * nonzero, its style index. They are styled through a ParagraphFormat over the document's
     * styles and then handed to applyFrameProperties. Rule mode styles the existing
     * ParagraphFormat instead.
     */
    final void applyParagraph(Paragraph paragraph) throws Exception {
        if (this.state.isEmpty()) {
            return;
        }
        this.state.openParagraph();
        if (this.useStyleSheet) {
            ParagraphProperties2 frameProps = new ParagraphProperties2();
            if (paragraph.isListItem()) {
                frameProps.setListId(paragraph.getListInfo().getListId());
            }
            Paragraph paragraphCopy = paragraph;
            Style firstStyle;
            if ((firstStyle = paragraph.getStyleAt(0)).getStyleIdentifier() != 0) {
                frameProps.setStyleIndex(firstStyle.getStyleId());
            }
            this.applyParagraphStyle(new ParagraphFormat(frameProps, paragraph.getDocument().getStyles()));
            paragraph.applyFrameProperties(frameProps);
        } else {
            this.applyParagraphStyle(paragraph.getParagraphFormat());
        }
        this.state.closeSpan();
    }

    /**
     * In style-sheet mode, styles are applied to a scratch Font backed by new RunProperties2. The
     * result is compared with the run properties of the style argument, so only the differences
     * reach the run's attributes. Rule mode styles the given font directly.
     */
    final void applyFont(Font font, Style style) throws Exception {
        if (this.state.isEmpty()) {
            return;
        }
        this.state.openSpan();
        if (this.useStyleSheet) {
            RunProperties2 props = new RunProperties2();
            Font copy = new Font(props, this.document);
            Style fontStyle;
            if ((fontStyle = font.getStyle()).getStyleIdentifier() != 65) {
                copy.setStyleId(fontStyle.getStyleId());
            }
            this.applyFontStyle(copy);
            // The comparison baseline comes from the style argument, not from the style set on the
            // scratch font.
            RunProperties2 styleProps = style.getRunProps(1);
            copy.getStyle().applyProperties(styleProps, 0);
            // Only attributes that differ from the style are written back to the run
            for (int i = 0; i < props.getCount(); i++) {
                int attrId = props.getAttrId(i);
                Object styleValue = styleProps.getAttr(attrId);
                Object fontValue = props.get(attrId);
                // Attribute 50 is written regardless of equality, and so is any attribute the
                // baseline style leaves unset.
                if (attrId == 50 || styleValue == null || !fontValue.equals(styleValue)) {
                    font.getRunAttributes().setRunAttr(attrId, fontValue);
                }
            }
        } else {
            this.applyFontStyle(font);
        }
        this.state.closeSpan();
    }

    final void applyTable(Table table, int backColor, int cellSpacing, BorderProps comment, BorderProps tableCaption) throws Exception {
        if (this.state.isEmpty()) {
            return;
        }
        Style style;
        // When a table style resolves, every row records its style id; the option flags are set
        // only for a style that is not built in.
        if ((style = this.styleApplier.resolveStyle(3)) != null) {
            Iterator iterator = table.getRows().iterator();
            while ((iterator.hasNext())) {
                Row row;
                (row = (Row) iterator.next()).getRowProps().setIntAttr(4005, style.getStyleId());
            }
        }
        if ((style != null && !style.getBuiltIn()))
            table.setStyleOptions(992);
        // Bidi is set before alignment and margins because flipAlignment reads table.getBidi() in
        // both.
        table.setBidi(this.state.isFloating());
        this.applyTableAlignment(table);
        // Margins run after alignment, so auto margins override the text-align based alignment;
        // declarations, borders and shading follow.
        StyleApplier.applyTableSpacing(this.state.getCurrentStyle(), table);
        StyleApplier.applyTableMargins(this.state.getCurrentStyle(), table);
        for (Declaration si : this.state.getCurrentStyle()) {
            Declaration si1;
            ((ResolvedDeclaration) (si1 = si)).applyTable(table);
        }
        NodeUtils.applyTableBorders(this.state.getCurrentStyle(), table, comment, tableCaption);
        StyleApplier.applyShading(table, new BackgroundColorHelper(this.state.getTableState().getShadingSource()));
    }

    final void applyPageSetup(PageSetup setup) {
        if (this.state.isEmpty()) {
            return;
        }
        String s;
        // Page setup rules come from a separate style looked up by the current style's "page"
        // value; with an empty value only the text direction below is applied.
        if (!MessageFormatter.equalsText(s = this.state.getCurrentStyle().getString("page"), "")) {
            CssDeclarations sh;
            NodeUtils.applyPageSetupRules(sh = this.state.findFontStyle(s), setup);
            for (Declaration si : sh) {
                Declaration si1;
                ((ResolvedDeclaration) (si1 = si)).applyPageSetup(setup);
            }
        }
        // Text direction follows the writing mode and is written only when it differs from the
        // current one.
        int flag = CssValueUtils.toWritingFlag(this.state.getWritingMode());
        if (setup.getTextDirection() != flag) {
            setup.setTextDirection(flag);
        }
    }

    final void applyShape(Shape shape) throws Exception {
        if (this.state.isEmpty()) {
            return;
        }
        // Bounds, borders and border height are applied first, then each declaration applies its
        // own shape handling.
        RectBounds.applyShapeBounds(this.state.getCurrentStyle(), shape);
        NodeUtils.applyShapeBorders(this.state.getCurrentStyle(), shape);
        SfntReader.applyBorderHeight(this.state.getCurrentStyle(), shape);
        for (Declaration si : this.state.getCurrentStyle()) {
            Declaration si1;
            ((ResolvedDeclaration) (si1 = si)).applyShape(shape);
        }
    }

    final void applyShapeLayout(Shape shape) throws Exception {
        // No empty-state check here; rules and declarations come first, then size, and the
        // defaults from the layout state last.
        NodeUtils.applyShapeRules(this.state.getCurrentStyle(), shape);
        for (Declaration si : this.state.getCurrentStyle()) {
            Declaration si1;
            ((ResolvedDeclaration) (si1 = si)).applyShapeStyle(shape);
        }
        StyleApplier.applyShapeSize(this.state.getCurrentStyle(), shape);
        NodeUtils.applyShapeRulesDefaults(this.state.getCurrentStyle(), shape, this.state.getDefaults());
    }

    final void applyBackground(Document document, byte[] bs) throws Exception {
        // Each declaration applies itself to the document before the background image, which also
        // needs the raw bytes in bs.
        for (Declaration si : this.state.getCurrentStyle()) {
            Declaration si1;
            ((ResolvedDeclaration) (si1 = si)).applyDocument(document);
        }
        StyleApplier.applyBackgroundImage(document, bs, this.state.getCurrentStyle().getDeclaration("background-image"));
    }

    final boolean isOddPhase() {
        StyleApplier applier = this;
        // Levels 1, 3, 5 and 7 count as odd; any other level, including 9, returns false.
        switch (state.getCurrentLevel()) {
            case 1:
            case 3:
            case 5:
            case 7: return true;
        }
        return false;
    }

    final Dimensions getFormats() {
        return this.state.getNearestSize();
    }

    final TableState getDefaults() {
        return this.state.getDefaults();
    }

    final Style getDefaultStyle() {
        return this.styleApplier.currentStyle();
    }

    final CssDeclarations getStyleRules() {
        return this.state.getAfterStyle();
    }

    final int getDepth() {
        return this.state.getVisibility();
    }

    final int getPhase() {
        return this.state.getCurrentLevel();
    }

    final TypedAttribute getPrimaryFonts() {
        return this.state.getLatinFont();
    }

    final TypedAttribute getFallbackFonts() {
        return this.state.getComplexFont();
    }

    private void applyFontStyle(Font font) throws Exception {
        Style style;
        // The resolved style replaces the font's style only when isSameStyle says they differ; the
        // font styler runs in every case.
        if ((style = this.styleApplier.resolveStyle(2)) != null && !CollectionUtil.isSameStyle(font.getStyle(), style)) {
            font.setStyle(style);
        }
        this.fontApplier.applyParagraph(font, this.state);
    }

    private void applyParagraphStyle(ParagraphFormat format) throws Exception {
        Style style;
        // Same pattern as applyFontStyle, using the paragraph resolution kind and the paragraph
        // styler.
        if ((style = this.styleApplier.resolveStyle(1)) != null && !CollectionUtil.isSameStyle(format.getStyle(), style)) {
            format.setStyle(style);
        }
        this.paragraphApplier.applyElement(format, this.state);
    }

    private static void applyShading(Table table, BackgroundColorHelper background) {
        Shading shading = new Shading();
        background.applyTo(shading);
        // Visible shading goes to each row and to each cell lacking attribute 3170, each receiving
        // its own cloneOwnAttr result; invisible shading changes nothing.
        if (shading.isVisible()) {
            Iterator iterator = table.getRows().iterator();
            while (iterator.hasNext()) {
                Row row;
                (row = (Row) iterator.next()).getRowProps().setShading(shading.cloneOwnAttr());
                Iterator iterator1 = row.getCells().iterator();
                while (iterator1.hasNext()) {
                    Cell cell;
                    if (!(cell = (Cell) iterator1.next()).getCellAttrs().hasAttr(3170)) {
                        cell.getCellAttrs().setShading(shading.cloneOwnAttr());
                    }
                }
            }
        }
    }

    private void applyTableAlignment(Table table) throws Exception {
        // Default code is 2 when the current entry's layout mode is 2, else 0. A parent text-align
        // of start, end or center overrides it with 0, 2 or 1, and other keywords keep the
        // default.
        int i = this.state.getCurrentEntry().layout.mode == 2 ? 2 : 0;
        Declaration si;
        if ((si = this.state.getParentTextAlign()) != null) {
            if (si.getValue().isKeyword(CssValue.KEYWORD_START)) {
                i = 0;
            } else if (si.getValue().isKeyword(CssValue.KEYWORD_END)) {
                i = 2;
            } else if (si.getValue().isKeyword(CssValue.KEYWORD_CENTER)) {
                i = 1;
            }
        }
        int flipped = StyleApplier.flipAlignment(i, table.getBidi());
        if (table.getAlignment() != flipped) {
            table.setAlignment(flipped);
        }
    }

    private static void applyBackgroundImage(Document document, byte[] bs, Declaration si) throws Exception {
        if (si == null) {
            return;
        }
        si.getValue().getCount();
        CssValue nb;
        // An image value takes effect only when bs passes isImageData. It then creates the
        // background shape if needed, stores the bytes and sets fill type 2. A "none" value clears
        // the background shape only when there is none or it is not filled.
        if ((nb = si.getValue().getInner()).getType() == 6) {
            if (NodeUtils.isImageData(bs)) {
                if (document.getBackgroundShape() == null) {
                    document.setBackgroundShape(new Shape(document, 1));
                }
                document.getBackgroundShape().getFill().setImageBytes(bs);
                document.getBackgroundShape().getFill().setFillType(2);
                return;
            }
        } else if (nb.isKeyword(CssValue.VALUE_NONE) && (document.getBackgroundShape() == null || !document.getBackgroundShape().getFilled())) {
            document.setBackgroundShapeRaw(null);
        }
    }

    // Returns -Double.MAX_VALUE when no width can be determined
    private static double getShapeWidth(CssDeclarations sh, Shape shape) {
        Declaration si;
        if ((si = sh.getDeclaration("width")) != null) {
            // Non-percentage widths are converted through singleFontSize.
            if (!si.hasSingleType(5)) {
                return CssValueUtils.singleFontSize(si.getValue());
            }
            // Worked example: cell preferred width 200 pt, indents 10 + 10, 50% gives (200 − 20) ×
            // 0.5 = 90. A shape outside a cell paragraph, an undefined percent or a non-point cell
            // width falls through.
            double percent = ((PercentValue) si.getValue().getInner()).getNumericValue();
            Paragraph paragraph;
            Cell cell;
            if ((paragraph = CollectionUtil.findAncestor(shape.getParentNode(), Paragraph.class)) != null && !MathUtil.isUndefined(percent) && (cell = paragraph.getParentCell()) != null) {
                ParagraphFormat paragraphFormat;
                double d = (paragraphFormat = paragraph.getParagraphFormat()).getLeftIndent() + paragraphFormat.getRightIndent();
                CellFormat cellFormat;
                PreferredWidth preferredWidth;
                if ((preferredWidth = (cellFormat = cell.getCellFormat()).getPreferredWidth()).isPoints()) {
                    double d1;
                    return (d1 = preferredWidth.getValue() - d) * (percent / 100.0);
                }
            }
        }
        return -1.7976931348623157E308;
    }

    private static void applyShapeSize(CssDeclarations sh, Shape shape) throws Exception {
        double width = StyleApplier.getShapeWidth(sh, shape);
        double height = sh.getNumber("height");
        // With both dimensions defined, setSizeScaled receives them together.
        if (!MathUtil.isUndefined(width) && !MathUtil.isUndefined(height)) {
            shape.setSizeScaled(width, height);
            return;
        }
        // With only one dimension given, the other keeps the image's aspect ratio
        if (!MathUtil.isUndefined(width)) {
            shape.setWidthRaw(width);
            ImageParams imageParams;
            // Worked example: image 200 × 100 pt and width 50 give factor 0.25, so height 25; a
            // zero image width leaves the height unset.
            if ((imageParams = shape.getImageInfo()) != null && !MathUtil.isZero(imageParams.getWidthPoints())) {
                double d = width / imageParams.getWidthPoints();
                shape.setHeightRaw(imageParams.getHeightPoints() * d);
            }
            return;
        }
        if (!MathUtil.isUndefined(height)) {
            shape.setHeightRaw(height);
            ImageParams imageParams;
            if (!((imageParams = shape.getImageInfo()) == null || MathUtil.isZero(imageParams.getHeightPoints()))) {
                double d = height / imageParams.getHeightPoints();
                shape.setWidthRaw(imageParams.getWidthPoints() * d);
            }
        }
    }

    private static void applyTableMargins(CssDeclarations sh, Table table) throws Exception {
        Declaration si = sh.getDeclaration("margin-left");
        Declaration si1 = sh.getDeclaration("margin-right");
        // Auto on left only gives 2, on both sides gives 1, and on right only gives 0. These are
        // the codes of applyTableAlignment: 0 start, 1 center, 2 end. Without any auto margin the
        // alignment is untouched.
        int i = si != null && si.getValue().isKeyword(CssValue.VALUE_AUTO) ? 1 : 0;
        int i1 = si1 != null && si1.getValue().isKeyword(CssValue.VALUE_AUTO) ? 1 : 0;
        if (i != 0 || i1 != 0) {
            int i2 = 0;
            if (i != 0) {
                i2 = i1 != 0 ? 1 : 2;
            }
            table.setAlignment(StyleApplier.flipAlignment(i2, table.getBidi()));
        }
    }

    // Swaps left and right alignment for right-to-left tables
    private static int flipAlignment(int i, boolean flag) {
        // Only codes 0 and 2 swap, and only when flag is true; 1 stays centered.
        int i1 = i;
        if (flag) {
            switch (i) {
                case 0:
                    i1 = 2;
                    break;
                case 2:
                    i1 = 0;
            }
        }
        return i1;
    }

    private static void applyTableSpacing(CssDeclarations sh, Table table) throws Exception {
        double spacing = 0.0;
        double spacing2;
        if (!MathUtil.isUndefined(spacing2 = sh.getNumber("border-spacing"))) {
            spacing = spacing2;
        }
        Declaration si;
        // i is 1 when border-collapse is missing or set to collapse. Example: border-spacing 4
        // gives cell spacing 2. A separated table with zero spacing leaves cell spacing untouched,
        // while a collapsed one gets 0.
        int i = (si = sh.getDeclaration("border-collapse")) != null && !si.getValue().isKeyword(CssValue.VALUE_COLLAPSE) ? 0 : 1;
        if (!MathUtil.isZero(spacing) || i != 0) {
            table.setCellSpacing(spacing / 2.0);
        }
    }


}

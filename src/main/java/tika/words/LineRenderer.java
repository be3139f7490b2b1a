/*
 * Turns laid-out line content into render nodes on a RenderStateStack, one page element at a time.
 * A call to layoutPage sets the canvas offset and the per-page lists, and finishPage flushes and
 * clears them, so calls for one page must sit between that pair. Text runs are queued by addRun
 * and written in three passes by flushRuns: backgrounds and anchors, then glyphs (grouped under
 * shared link areas), then strike lines, borders and overlays. Shapes, form fields, bookmarks,
 * graphics and end-of-line marks are drawn directly, and most of them flush queued runs first so
 * drawing order follows reading order.
 */
package tika.words;

import tika.words.internal.ArgbColor;
import tika.words.internal.ArrayUtil;
import tika.words.internal.Bounds;
import tika.words.internal.CanvasLayer;
import tika.words.internal.CheckBoxField;
import tika.words.internal.ClipRegion;
import tika.words.internal.ColorPresets;
import tika.words.internal.ContainerNode;
import tika.words.internal.DropDownField;
import tika.words.internal.FontNameCheck;
import tika.words.internal.FormFieldNode;
import tika.words.internal.FormattedTextField;
import tika.words.internal.GroupNode;
import tika.words.internal.HslColor;
import tika.words.internal.LinkArea;
import tika.words.internal.NamedAnchor;
import tika.words.internal.ObjectUtil;
import tika.words.internal.PathShape;
import tika.words.internal.PointUtil;
import tika.words.internal.RenderNode;
import tika.words.internal.SizeConverter;
import tika.words.internal.SizeUtil;
import tika.words.internal.SolidFill;
import tika.words.internal.StringUtil;
import tika.words.internal.StrokeStyle;
import tika.words.internal.TextFont;
import tika.words.internal.TextInputField;
import tika.words.internal.TextNode;
import tika.words.internal.TextUtil;
import tika.words.internal.Transform;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Holds per-page state between layoutPage and finishPage, so one instance must not lay out two
 * pages at the same time.
 */
final class LineRenderer
{
    /**
     * Target of every append; its offset is the current page position between layoutPage and
     * finishPage, so addOffset and offsetBounds turn run-local coordinates into page coordinates.
     */
    private RenderStateStack canvas;
    private ContentRegistry layoutContext;
    /**
     * Receives every run through record in renderAfterRun and is flushed once per page in
     * finishPage, inside the default holder's node list.
     */
    private SpanGrouper shapeWriter;
    /**
     * Collects border cells across runs; started lazily by renderBorder and emitted when a run is
     * last in its border group.
     */
    private BorderTreeBuilder borderRenderer;
    /**
     * When true, split parts of a reversed run are reversed as a list in renderSplitRuns; when
     * false, the glyphs and clusters of each reversed run are reversed instead in renderGlyphs.
     */
    private boolean reverseRtl;
    private FontResolver fontFactory;
    /**
     * Null outside a layoutPage and finishPage pair; renderBorder checks it before clipping to the
     * page height.
     */
    private ElementRun currentPage;
    /**
     * Created in layoutPage and appended after the canvas offset has been reset to zero in
     * finishPage; flushPendingShapes depends on it being non-null.
     */
    private ArrayList<RenderNode> pendingShapes;
    /**
     * Strike lines held back for a shape that defers its decorations; renderShape hands the list
     * to the shape's overlay and sets it back to null.
     */
    private ArrayList<RenderNode> pendingStrokeLines;
    /**
     * Text runs waiting for flushRuns; null before the first layoutPage and after finishPage,
     * which is why flushRuns tests for null.
     */
    private ArrayList<TextRun5> pendingRuns;
    
    /**
     * The border builder and span grouper are created here, once per renderer, and are reused
     * across pages.
     */
    LineRenderer(final RenderStateStack canvas, final ContentRegistry layoutContext, final FontResolver fontFactory, final boolean reverseRtl) {
        this.canvas = canvas;
        this.layoutContext = layoutContext;
        this.borderRenderer = new BorderTreeBuilder(1);
        this.shapeWriter = new SpanGrouper(canvas);
        this.reverseRtl = reverseRtl;
        this.fontFactory = fontFactory;
    }
    
    /**
     * The run list must exist before addLineNumber, because that method queues the number through
     * addRun. The canvas offset is set first so later offset calls place content relative to this
     * page element.
     */
    final void layoutPage(final ElementRun currentPage) throws Exception {
        this.currentPage = currentPage;
        this.pendingRuns = new ArrayList<TextRun5>();
        this.canvas.setOffset(this.currentPage.getPosition());
        this.pendingShapes = new ArrayList<RenderNode>();
        this.addLineNumber();
        PageElement.notifyPageLayout(this.currentPage.element, 1);
        NodeUtils.reset();
    }
    
    /**
     * The order matters: queued runs are written before the span grouper flushes into the default
     * holder, and the offset returns to zero before pending shapes and the page overlay are drawn
     * in absolute coordinates. Clearing the page fields at the end makes a later flushRuns a no-op
     * until the next layoutPage.
     */
    final void finishPage() throws Exception {
        this.flushRuns();
        this.canvas.pushLayer(this.layoutContext.getDefaultHolder().getNodeList());
        this.shapeWriter.flush();
        this.canvas.popLayer();
        this.canvas.setOffset(0L);
        this.flushPendingShapes();
        // The overlay covers the whole page element and is appended last, so it lies on top of
        // everything drawn for this page.
        if (!this.canvas.getOptions().getPageOverlayColor().isEmpty()) {
            this.canvas.fillBounds(new Bounds(this.currentPage.getX(), this.currentPage.getY(), this.currentPage.getWidth(), this.currentPage.getHeight()), this.canvas.getOptions().getPageOverlayColor());
        }
        this.currentPage = null;
        this.pendingShapes = null;
        this.pendingRuns = null;
    }
    
    /**
     * Throws if called outside a layoutPage and finishPage pair, since the list is null there.
     */
    private void flushPendingShapes() {
        for (final RenderNode node : this.pendingShapes) {
            this.canvas.append(node);
        }
    }
    
    /**
     * Adds a line-number run only when the owning story block is complex and the line number is
     * positive; zero or negative numbers produce nothing.
     */
    private void addLineNumber() throws Exception {
        final BorderBox line = (BorderBox)this.currentPage.element;
        final StoryBlock storyBlock = ((TableRow)line.getOwner()).getParentNode();
        if (!storyBlock.isComplex()) {
            return;
        }
        if (line.getLineNumber() <= 0) {
            return;
        }
        final ChainRoot chainRoot = (ChainRoot)((TableRow)line.getOwner()).getPageLayout();
        final LinkedStory linkedStory = (LinkedStory)chainRoot.getOwner();
        final TextRun2 numberRun = new TextRun2(Integer.toString(line.getLineNumber()));
        numberRun.setAttributes(CharacterProperties.toAttributes(linkedStory.getDocument().getDefaultCharacterProperties()));
        numberRun.setContainer(line);
        // In mirrored mode the number is placed to the right of the container at its width plus
        // the distance; otherwise it is placed to the left. For example, distance 18, number width
        // 6 and line left 10 give left = -18 - 6 - 10 = -34.
        if (((NodeProperties)chainRoot.getFormatting()).isMirrored()) {
            final int containerWidth = line.getContainer().getWidth();
            numberRun.setLeft(containerWidth + ((NodeProperties)chainRoot.getFormatting()).getDistance());
        }
        else {
            numberRun.setLeft(-((NodeProperties)chainRoot.getFormatting()).getDistance() - numberRun.getWidth() - line.getLeft());
        }
        // Aligns the number's vertical position with the line by taking the line offset and
        // correcting it by the number run's own leading and trailing edges.
        numberRun.setTop(line.getLineOffset() - numberRun.getLeadingEdge() + numberRun.getTrailingEdge());
        this.addRun(new TextRun4(numberRun));
    }
    
    final void addRun(final TextRun5 run) {
        ObjectUtil.addTo(this.pendingRuns, run);
    }
    
    /**
     * Draws the queued runs in three passes: decorations on the default holder layer, then the
     * glyphs, then strike lines, borders and overlays on the same layer. Backgrounds therefore end
     * up under all of the text and lines over it. An empty or null queue returns at once, and the
     * queue is cleared (not replaced) at the end.
     */
    final void flushRuns() throws Exception {
        if (this.pendingRuns == null || this.pendingRuns.size() == 0) {
            return;
        }
        final NodeListHolder holder = this.layoutContext.getDefaultHolder();
        this.canvas.pushLayer(holder.getNodeList());
        for (final TextRun5 run : this.pendingRuns) {
            // Shading is not applied in this pass (false), so renderShading decides on fill
            // visibility by itself.
            this.renderDecorations(run, false);
        }
        this.canvas.popLayer();
        this.writeRuns();
        this.canvas.pushLayer(holder.getNodeList());
        for (final TextRun5 run : this.pendingRuns) {
            this.renderAfterRun(run, true);
        }
        this.canvas.popLayer();
        this.pendingRuns.clear();
    }
    
    /**
     * Consecutive runs with the same non-null title share one link group whose bounds grow with
     * each run. A change of title closes the old group and opens a new one, and a run with no
     * title closes any open group. The last group is closed after the loop.
     */
    private void writeRuns() throws Exception {
        String previousTitle = null;
        CanvasLayer runGroup = null;
        for (final TextRun5 run : this.pendingRuns) {
            if (run.getTitle() != null) {
                if (!TextUtil.areEqual(run.getTitle(), previousTitle)) {
                    runGroup = this.startRunGroup(run, runGroup);
                }
                else {
                    this.appendToRunGroup(run, runGroup);
                }
            }
            else {
                this.endRunGroup(runGroup);
                runGroup = null;
            }
            this.renderRun(run);
            previousTitle = run.getTitle();
        }
        this.endRunGroup(runGroup);
    }
    
    /**
     * Closes the previous group first so groups never nest. It clears runOpen so that buildLink
     * gives no per-run link to runs inside the group, then pushes the link and the group layer,
     * which endRunGroup later pops in reverse order.
     */
    private CanvasLayer startRunGroup(final TextRun5 run, final CanvasLayer previousGroup) throws Exception {
        this.endRunGroup(previousGroup);
        this.runOpen = false;
        final CanvasLayer group = new CanvasLayer();
        group.setLink(new LinkArea(this.canvas.offsetBounds(run.getOuterBounds()), run.getTitle(), run.getTarget()));
        this.layoutContext.pushLink(group.getLink());
        this.canvas.pushLayer(group);
        return group;
    }
    
    /**
     * A null group is ignored. In that case runOpen is left unchanged.
     */
    private void endRunGroup(final CanvasLayer group) {
        if (group == null) {
            return;
        }
        this.canvas.popLayer();
        this.layoutContext.popLink();
        this.runOpen = true;
    }
    
    /**
     * Grows the link rectangle to the union of its current bounds and this run's offset outer
     * bounds, so one link covers a whole stretch of runs with the same title.
     */
    private void appendToRunGroup(final TextRun5 run, final CanvasLayer group) throws Exception {
        group.getLink().setBounds(Bounds.union(group.getLink().getBounds(), this.canvas.offsetBounds(run.getOuterBounds())));
    }
    
    /**
     * Each path is wrapped by beginRunStyle, which pushes the run's holder layer, and by the
     * popLayer at the end. Shading is applied for the whole run and finished before that pop.
     */
    private void renderRun(final TextRun5 run) throws Exception {
        this.beginRunStyle(run);
        this.canvas.applyShading(run.getFont().getShading());
        if (run.getProps().getTypeCode() == 12803) {
            this.renderTab((TabRun2)run);
        }
        else if (CharKindTable.isSpaceKind(run.getProps().getTypeCode()) && this.canvas.getOptions().showSpaceMarks()) {
            this.renderSymbolRun(run);
        }
        else {
            this.renderText(run);
        }
        this.canvas.finishShading();
        this.canvas.popLayer();
    }
    
    private void beginRunStyle(final TextRun5 run) throws Exception {
        final NodeListHolder holder = this.layoutContext.holderFor(run);
        this.canvas.pushLayer(holder.getNodeList());
    }
    
    /**
     * Maps certain space type codes to a centered symbol string drawn with the run's own font
     * metrics. Any other code is drawn as ordinary text.
     */
    private void renderSymbolRun(final TextRun5 run) throws Exception {
        switch (run.getProps().getTypeCode()) {
            case 9747:
            case 10768:
            case 10769:
            case 10770: {
                this.renderCenteredText(run, SymbolText.DEGREE, run.getFontMetrics());
                return;
            }
            case 10754: {
                this.renderCenteredText(run, SymbolText.BULLET, run.getFontMetrics());
                return;
            }
            case 10782: {
                this.renderCenteredText(run, SymbolText.ENCLOSING_SQUARE, run.getFontMetrics());
                return;
            }
            case 10783: {
                this.renderCenteredText(run, SymbolText.SQUARE_WITH_BLACK_SQUARE, run.getFontMetrics());
                return;
            }
            default: {
                this.renderText(run);
                return;
            }
        }
    }
    
    /**
     * Draws a black horizontal rule at 58% of the run's height. For example, a bounds y of 100 and
     * height 20 give y = 111.6. Queued runs are flushed first so the rule follows them in drawing
     * order.
     */
    final void renderGraphic(final PlainRun run) throws Exception {
        this.flushRuns();
        final Bounds bounds = run.getBounds();
        final float y = bounds.getY() + bounds.getHeight() * 0.58f;
        final PathShape line = PathShape.line(this.canvas.addOffset(PointUtil.pack(bounds.getLeft(), y)), this.canvas.addOffset(PointUtil.pack(bounds.getRight(), y)));
        line.setStroke(new StrokeStyle(ArgbColor.BLACK, 0.72f));
        this.canvas.append(line);
    }
    
    /**
     * The placeholder, the optional tab mark and the leader are independent. The mark symbol
     * depends on whether the tab's container line is right-to-left, and leader dots are attempted
     * on every call.
     */
    private void renderTab(final TabRun2 tabRun) throws Exception {
        if (this.layoutContext.emitsPlaceholders()) {
            this.renderPlaceholder(tabRun);
        }
        if (this.canvas.getOptions().showTabMarks()) {
            final TextFont symbolFont = this.fontFactory.resolve("Wingdings 3", 12.0f, 0);
            final Span props = tabRun.getProps();
            this.renderCenteredText(tabRun, ((BorderBox)props.getContainer()).isRtl() ? "\uf021" : "\uf022", symbolFont);
        }
        this.renderLeaderDots(tabRun);
    }
    
    /**
     * Unless the mark is forced visible, it can only add a placeholder (for mark types 0, 1, 3 and
     * 4) and then stops when paragraph marks are hidden. A forced-visible mark skips the
     * placeholder and is always drawn.
     */
    final void renderEndOfLine(final ControlRun end) throws Exception {
        if (!end.isForcedVisible()) {
            if (this.layoutContext.emitsPlaceholders()) {
                switch (end.getMarkType()) {
                    case 0:
                    case 1:
                    case 3:
                    case 4: {
                        // The placeholder needs its own holder layer, so the queue is flushed and
                        // a style layer is pushed and popped around it.
                        this.flushRuns();
                        this.beginRunStyle(end);
                        this.renderPlaceholder(end);
                        this.canvas.popLayer();
                        break;
                    }
                    default: {
                        break;
                    }
                }
            }
            if (!this.canvas.getOptions().showParagraphMarks()) {
                return;
            }
        }
        this.flushRuns();
        this.canvas.applyShading(end.getFont().getShading());
        switch (end.getMarkType()) {
            case 0: {
                // For a line break, the symbol depends on whether the break element's attributes
                // carry a clear type other than zero.
                final boolean hasClear = ((BoundaryEntity)end.element).getAttributes().getClearType() != 0;
                this.renderLineBreakSymbol(end.getPosition(), hasClear);
                break;
            }
            case 1: {
                this.renderArialText(end.getPosition(), ".....Page Break.....");
                break;
            }
            case 2: {
                this.renderArialText(end.getPosition(), ".....Column Break.....");
                break;
            }
            case 3:
            // Types 3 and 10 share the same symbol and are drawn through renderTextLine, so they
            // keep the run's font, colors and effects, unlike the fixed Arial labels.
            case 10: {
                this.renderTextLine(end, "\u00b6");
                break;
            }
            case 4: {
                this.renderTextLine(end, "\u00a4");
                break;
            }
            case 5: {
                this.renderArialText(end.getPosition(), ":::::Section Break (Next Page):::::");
                break;
            }
            case 6: {
                this.renderArialText(end.getPosition(), ":::::Section Break (Continuous):::::");
                break;
            }
            case 7: {
                this.renderArialText(end.getPosition(), ":::::Section Break (Even Page):::::");
                break;
            }
            case 8: {
                this.renderArialText(end.getPosition(), ":::::Section Break (Odd Page):::::");
                break;
            }
            case 9: {
                this.renderArialText(end.getPosition(), ":::::End of Section:::::");
                break;
            }
            default: {
                throw new IllegalStateException("Unknown end of line type.");
            }
        }
        this.canvas.finishShading();
    }
    
    /**
     * Walks down through the last child of each container until it finds a text node. It returns
     * null when a container is empty or its last child is neither a text node nor a container.
     */
    private static TextNode findLastTextNode(final ContainerNode container) {
        ContainerNode current = container;
        while (current.getCount() != 0) {
            final TextNode textNode;
            if ((textNode = ObjectUtil.tryCast(current.get(current.getCount() - 1), TextNode.class)) != null) {
                return textNode;
            }
            if ((current = ObjectUtil.tryCast(current.get(current.getCount() - 1), ContainerNode.class)) == null) {
                return null;
            }
        }
        return null;
    }
    
    /**
     * The link is pushed before any drawing so decorations and content fall under it, and popped
     * at the end. Only inline shapes get run decorations, canvas offset translation and after-run
     * lines; floating shapes keep their own coordinates.
     */
    final void renderShape(final ShapeRun shapeRun) throws Exception {
        this.flushRuns();
        final LinkArea link;
        if ((link = this.buildLink(shapeRun)) != null) {
            this.layoutContext.pushLink(link);
        }
        final boolean inline;
        if (inline = shapeRun.isInline()) {
            this.renderDecorations(shapeRun, true);
        }
        final long position = shapeRun.getPosition();
        final CanvasLayer layer = shapeRun.layoutFor(this.canvas.getOptions());
        // The shape's position is its baseline point, so subtracting the run height gives its
        // top-left corner; for example, y 300 with height 50 gives origin y 250.
        long origin = PointUtil.pack(Float.intBitsToFloat((int)position), PointUtil.getY(position) - shapeRun.getRunHeight());
        if (layer.getTransform() == null) {
            layer.setTransform(new Transform());
        }
        if (inline) {
            origin = this.canvas.addOffset(origin);
        }
        // The layer's transform is moved to the origin, so anything inside the layer, the link
        // included, is placed relative to the shape.
        layer.getTransform().translate(Float.intBitsToFloat((int)origin), PointUtil.getY(origin), 1);
        layer.setLink(link);
        if (layer.getLink() != null) {
            // Because the transform already places the layer, the link rectangle keeps its size
            // but moves to (0, 0) in layer space.
            layer.getLink().setBounds(new Bounds(PointUtil.pack(0.0f, 0.0f), layer.getLink().getBounds().getSize()));
        }
        // Wrapping goes from the inside out: an optional layout group by node type, then the
        // shape's holder node list, then an outer group that carries the overlay.
        final ContainerNode wrapped = this.wrapFieldShape(shapeRun, (RenderNode)wrapInLayout(shapeRun, (ContainerNode)layer));
        final GroupNode group = wrapInClip(wrapped);
        final ShapeOverlay overlay = new ShapeOverlay(shapeRun, group, layer);
        group.setOverlay(overlay);
        this.canvas.append(group);
        if (inline) {
            this.renderAfterRun(shapeRun, false);
            // Strike lines that renderStrokeLine held back for this shape are handed to its
            // overlay here. The field is then cleared so they are not attached to a later shape.
            if (this.pendingStrokeLines != null) {
                overlay.setDeferredLines(this.pendingStrokeLines);
                this.pendingStrokeLines = null;
            }
        }
        if (link != null) {
            this.layoutContext.popLink();
        }
    }
    
    /**
     * Only node types 17 and 18 get an extra GroupNode; type 18 picks a different flag value when
     * its effects are isolated. Other types return the content unchanged.
     */
    private static ContainerNode wrapInLayout(final ShapeRun shapeRun, final ContainerNode content) {
        final ContainerNode wrapper;
        switch (shapeRun.getNode().getNodeType()) {
            case 17: {
                final GroupNode group = new GroupNode(64);
                group.add(content);
                wrapper = group;
                break;
            }
            case 18: {
                final GroupNode group = shapeRun.getShapeNode().getEffects().isIsolated() ? new GroupNode(262144) : new GroupNode(64);
                group.add(content);
                wrapper = group;
                break;
            }
            default: {
                wrapper = content;
                break;
            }
        }
        return wrapper;
    }
    
    /**
     * Queued runs are flushed first; the anchor is emitted only when the run says it should be
     * exported under the current options, and it is placed at the run's offset position.
     */
    final void renderBookmark(final BookmarkRun run) throws Exception {
        this.flushRuns();
        if (run.shouldExportBookmark(this.canvas.getOptions())) {
            final NamedAnchor node = new NamedAnchor(this.canvas.addOffset(run.getPosition()), run.getName());
            this.canvas.append(node);
        }
    }
    
    /**
     * The text color is resolved while the run's shading is applied, so the brush can depend on
     * it. The highlight is drawn before the field so it sits underneath.
     */
    final void renderFormField(final AbstractFormRun formRun) throws Exception {
        this.renderHighlight(formRun);
        final long position = formRun.getPosition();
        final String name = formRun.getName();
        this.canvas.applyShading(formRun.getFont().getShading());
        final ArgbColor color = this.canvas.resolveBrush(((Span)formRun.element).getAttributes().getTextColor());
        this.canvas.finishShading();
        final ArgbColor highlight = formRun.getFont().getHighlightColor();
        final FormFieldNode field;
        switch (formRun.getFieldType()) {
            case 0: {
                // The top edge is the baseline y minus the field height, and the bounds take the
                // run's full size.
                final Bounds bounds = new Bounds(PointUtil.pack(Float.intBitsToFloat((int)position), PointUtil.getY(position) - SizeUtil.getHeight(formRun.getSize())), formRun.getSize());
                if (StringUtil.isPresent(formRun.getFormatString())) {
                    field = new FormattedTextField(name, bounds, formRun.getFormatString(), formRun.getValue(), color, formRun.getMaxLength());
                    break;
                }
                field = new TextInputField(name, bounds, formRun.getFontMetrics(), SizeUtil.getHeight(formRun.getSize()), formRun.getDefaultValue(), formRun.getValue(), color, formRun.getMaxLength());
                break;
            }
            case 1: {
                // The check box is a square whose side is the field height, placed with its top at
                // the baseline minus that height.
                final Bounds bounds = new Bounds(Float.intBitsToFloat((int)position), PointUtil.getY(position) - SizeUtil.getHeight(formRun.getSize()), SizeUtil.getHeight(formRun.getSize()), SizeUtil.getHeight(formRun.getSize()));
                final CheckBoxField checkBox = new CheckBoxField(bounds, name, color, highlight, PointUtil.pack(formRun.getX(), formRun.getY()));
                checkBox.setChecked(formRun.isChecked());
                field = checkBox;
                break;
            }
            case 2: {
                int selectedIndex = formRun.getSelectedIndex();
                final ArrayList items = formRun.getItems();
                // An empty item list gets a single space entry so the drop-down always has
                // something to select. A selected index outside the list falls back to 0; for
                // example, three items with index 5 select item 0.
                if (items.size() <= 0) {
                    ObjectUtil.addTo(items, " ");
                }
                if (selectedIndex < 0 || selectedIndex >= items.size()) {
                    selectedIndex = 0;
                }
                field = new DropDownField(new Bounds(position, SizeConverter.convert(0L)), name, items, selectedIndex, color, highlight, formRun.getFontMetrics(), PointUtil.pack(formRun.getX(), formRun.getY()), formRun.getProps().getLocale());
                break;
            }
            default: {
                throw new IllegalStateException("Unknown form field type.");
            }
        }
        field.setDescription(formRun.getDescription());
        this.canvas.append(field);
    }
    
    /**
     * Draws a check box as a stroked square, plus two diagonals when checked, inside the run's
     * style layer, with decorations before it and after-run lines after it.
     */
    final void renderCheckBox(final FieldRun2 checkBoxRun) throws Exception {
        this.beginRunStyle(checkBoxRun);
        this.renderDecorations(checkBoxRun, true);
        final float size = checkBoxRun.getWidth();
        // Line offset and trailing edge are in thousandths, so the sum is divided by 1000 below;
        // subtracting the run width puts the box top one box height above the baseline.
        final int baseline = checkBoxRun.getProps().getLineOffset() + checkBoxRun.getProps().getTrailingEdge();
        final long origin = this.canvas.addOffset(PointUtil.pack(checkBoxRun.getX(), baseline / 1000.0f - size));
        // The box is inset by 1.1 on every side, so its side is the run width minus 2.2; for
        // example, width 10 gives a 7.8 square.
        final Bounds box = new Bounds(Float.intBitsToFloat((int)origin) + 1.1f, PointUtil.getY(origin) + 1.1f, checkBoxRun.getWidth() - 2.2f, checkBoxRun.getWidth() - 2.2f);
        this.canvas.applyShading(checkBoxRun.getFont().getShading());
        final BaseFieldNode fieldNode = (BaseFieldNode)checkBoxRun.element;
        final ArgbColor color = this.canvas.resolveBrush(fieldNode.getAttributes().getTextColor());
        this.canvas.finishShading();
        final PathShape frame = PathShape.strokedRectangle(box, new StrokeStyle(color, 0.7f));
        this.canvas.append(frame);
        if (checkBoxRun.isChecked()) {
            final StrokeStyle stroke = new StrokeStyle(color, 0.5f);
            // The two lines join opposite corners, top-left to bottom-right and top-right to
            // bottom-left, which forms a cross.
            final PathShape line = PathShape.line(box.getLocation(), PointUtil.pack(box.getRight(), box.getBottom()));
            line.setStroke(stroke);
            this.canvas.append(line);
            final PathShape line2 = PathShape.line(PointUtil.pack(box.getRight(), box.getY()), PointUtil.pack(box.getX(), box.getBottom()));
            line2.setStroke(stroke);
            this.canvas.append(line2);
        }
        this.renderAfterRun(checkBoxRun, false);
        this.canvas.popLayer();
    }
    
    /**
     * Emboss shifts the glyph origin by -0.8 on both axes and engrave by +0.8; the effect copies
     * in renderEmbossedText are then placed relative to this shifted origin.
     */
    private void renderText(final TextRun5 run) throws Exception {
        final Font font = run.getFont();
        final ArgbColor baseColor = this.canvas.mergeStyles(run.getFont().getColorRef(), run.getProps().getAttributes().getThemeColor());
        final ArgbColor strokeColor = resolveStrokeColor(run, baseColor);
        final ArgbColor fillColor = resolveFillColor(run, baseColor);
        final long addOffset = this.canvas.addOffset(run.getPosition());
        float n;
        if (font.getEmboss()) {
            n = -0.8f;
        }
        else if (font.getEngrave()) {
            n = 0.8f;
        }
        else {
            n = 0.0f;
        }
        final long origin = PointUtil.pack(Float.intBitsToFloat((int)addOffset) + n, PointUtil.getY(addOffset) + n);
        // A scaling of 0 or below is raised to 1 so the factor is never zero or negative. At
        // exactly 100 no transform is made; for example, 80 gives factor 0.8.
        final int max = Math.max(1, font.getScaling());
        Transform transform = null;
        if (max != 100) {
            // horizontal scaling around the run's origin
            transform = new Transform();
            final float factor = max / 100.0f;
            transform.translate(-Float.intBitsToFloat((int)origin) * factor, 0.0f, 0);
            transform.scale(factor, 1.0f, 0);
            transform.translate(Float.intBitsToFloat((int)origin) / factor, 0.0f, 0);
        }
        if (run.needsSplitting(this.canvas.getOptions().showSpaceMarks())) {
            this.renderSplitRuns(run, origin, transform, fillColor, strokeColor);
            return;
        }
        this.renderGlyphs(run, origin, transform, fillColor, strokeColor);
    }
    
    /**
     * The shift between the offset origin and the run's raw x carries both the canvas offset and
     * any emboss shift over to every part. Each part keeps its own x and takes the shared y of the
     * origin.
     */
    private void renderSplitRuns(final TextRun5 run, final long origin, final Transform transform, final ArgbColor fillColor, final ArgbColor strokeColor) throws Exception {
        final float shift = Float.intBitsToFloat((int)origin) - Float.intBitsToFloat((int)run.getPosition());
        final ArrayList parts = run.splitRuns();
        // Reversing the part list only when reverseRtl is set keeps it from also reversing glyphs,
        // because renderGlyphs reverses only when reverseRtl is false.
        if (this.reverseRtl && run.isReversed()) {
            Collections.reverse(parts);
        }
        for (final TextRun5 part : (ArrayList<TextRun5>)parts) {
            final long partOrigin = PointUtil.pack(Float.intBitsToFloat((int)part.getPosition()) + shift, PointUtil.getY(origin));
            this.renderGlyphs(part, partOrigin, transform, fillColor, strokeColor);
        }
    }
    
    /**
     * Counts UTF-16 units covered by the clusters, adding one more for a cluster whose first code
     * point is at or above 65536. It returns false as soon as the count passes the string length.
     * For example, "ab" shaped into two one-code-point clusters gives 2, which matches.
     */
    private static boolean clustersMatch(final Cluster[] clusters, final String s) {
        final int length = s.length();
        int n = 0;
        for (final Cluster cluster : clusters) {
            n += cluster.getCodepointsLength();
            if (cluster.getCodepoints()[0] >= 65536) {
                cluster.getCodepointsLength();
                ++n;
            }
            if (length < n) {
                return false;
            }
        }
        return length == n;
    }
    
    /**
     * Runs without width draw nothing. Shaping is used only when the options allow it, the span
     * supports it and no visible space marks are present, because those marks change the text
     * after shaping.
     */
    private void renderGlyphs(final TextRun5 run, final long origin, final Transform transform, final ArgbColor fillColor, final ArgbColor strokeColor) throws Exception {
        if (!run.hasWidth()) {
            return;
        }
        Cluster[] clusters = null;
        String text = run.getText();
        final boolean reverse = !this.reverseRtl && run.isReversed();
        if (this.canvas.getOptions().useShaping() && run.getProps().hasShaping() && !this.hasControlChar(run.getText())) {
            clusters = run.getProps().getShaper().shape(run.getProps());
            // When the clusters do not cover the run text one to one, the text is rebuilt from the
            // clusters so glyphs and characters stay in step.
            if (!clustersMatch(clusters, text)) {
                text = Cluster.getString(clusters);
            }
            if (clusters.length > 1 && reverse) {
                // The clusters are copied before reversing so the array returned by the shaper
                // keeps its original order.
                final Cluster[] reversed = new Cluster[clusters.length];
                System.arraycopy(clusters, 0, reversed, 0, clusters.length);
                ArrayUtil.reverse(reversed, 0, reversed.length);
                clusters = reversed;
            }
        }
        String displayText;
        if ((displayText = this.replaceControlChar(text)).length() > 1 && reverse) {
            displayText = StringUtil.reverse(displayText);
        }
        // Shadow or emboss copies are appended before the main text node, so they are painted
        // underneath it.
        this.renderTextEffects(run, origin, displayText, transform, clusters);
        final TextNode textNode = this.createTextNode(run, fillColor, strokeColor, origin, 0.0f, displayText, transform, run.getProps().getTextEffects(), clusters);
        textNode.setLink(this.buildLink(run));
        final SpanExtent extent = NodeUtils.findSpanExtent(run.getProps(), textNode.getX(), Float.intBitsToFloat((int)textNode.getSize()));
        // The text is clipped to the span's horizontal extent when there is one, with its height
        // kept; a zero width leaves the node unclipped.
        if (extent.getSpanWidth() > 0.0f) {
            textNode.setClip(ClipRegion.fromRect(new Bounds(extent.getSpanX(), textNode.getY(), extent.getSpanWidth(), SizeUtil.getHeight(textNode.getSize()))));
        }
        if (run.isMarked()) {
            textNode.setMarked();
        }
    }
    
    /**
     * Adds an invisible single-space text node carrying the run's link, so the link area exists
     * even where nothing visible is drawn.
     */
    private void renderPlaceholder(final TextRun5 run) throws Exception {
        final TextNode textNode = new TextNode(run.getFontMetrics(), ColorPresets.transparent(), this.canvas.addOffset(run.getPosition()), " ", 0.0f);
        textNode.setLink(this.buildLink(run));
        this.canvas.append(textNode);
    }
    
    /**
     * Outlined text has no fill, unless it also has a shadow. In that case it takes the cell
     * background, or white when there is none. Text that is not outlined is filled with the given
     * color.
     */
    private static ArgbColor resolveFillColor(final TextRun5 run, final ArgbColor color) throws Exception {
        final Font font = run.getFont();
        ArgbColor result = ArgbColor.EMPTY;
        if (font.getOutline()) {
            if (font.getShadow() && (result = backgroundColor(run)).isEmpty()) {
                result = ArgbColor.WHITE;
            }
        }
        else {
            result = color;
        }
        return result;
    }
    
    /**
     * Only outlined text gets a stroke; together with resolveFillColor, this makes plain outlined
     * text hollow.
     */
    private static ArgbColor resolveStrokeColor(final TextRun5 run, final ArgbColor color) throws Exception {
        if (run.getFont().getOutline()) {
            return color;
        }
        return ArgbColor.EMPTY;
    }
    
    /**
     * The shadow copy uses the same color for fill and stroke and no text effects. Its offset
     * grows with font size: 12 pt gives 12 × 0.042 = 0.504 on both axes.
     */
    private void renderShadowText(final TextRun5 run, final long origin, final String text, final Transform transform, final Cluster[] clusters) throws Exception {
        final ArgbColor shadowColor = shadowColor(run);
        final float sizePoints = run.getFontMetrics().getSizePoints();
        this.createTextNode(run, shadowColor, shadowColor, origin, scaleFactor(sizePoints), text, transform, null, clusters);
    }
    
    /**
     * Both copies derive from the cell background, or white when there is none: the dark one sits
     * 0.8 down and right, and the light one 0.8 up and left, of the given origin. Engrave swaps
     * the two colors. For example, embossed text with base x 100 has its main text at 99.2, its
     * dark copy at 100 and its light copy at 98.4.
     */
    private void renderEmbossedText(final TextRun5 run, final long origin, final String text, final Transform transform, final Cluster[] clusters) throws Exception {
        ArgbColor background;
        if ((background = backgroundColor(run)).isEmpty()) {
            background = ArgbColor.WHITE;
        }
        ArgbColor dark = darken(background);
        ArgbColor light = lighten(background);
        if (run.getFont().getEngrave()) {
            final ArgbColor swap = light;
            light = dark;
            dark = swap;
        }
        this.createTextNode(run, dark, resolveStrokeColor(run, dark), origin, 0.8f, text, transform, null, clusters);
        this.createTextNode(run, light, resolveStrokeColor(run, light), origin, -0.8f, text, transform, null, clusters);
    }
    
    /**
     * Space marks only count when the options show them, so with marks hidden this never blocks
     * shaping.
     */
    private boolean hasControlChar(final String s) {
        return this.canvas.getOptions().showSpaceMarks() && s.contains(ControlChar.space);
    }
    
    // Positions are packed into a long; the low 32 bits hold the x coordinate as float bits.
    private TextNode createTextNode(final TextRun5 run, final ArgbColor fillColor, final ArgbColor strokeColor, final long origin, final float shift, final String text, final Transform transform, final TextEffectsRenderer effects, final Cluster[] clusters) throws Exception {
        // The shift moves the node on both axes. The transform is frozen after it is attached, so
        // later work cannot change the shared scaling transform through this node.
        final TextFont font = run.getFontMetrics();
        final long position = PointUtil.pack(Float.intBitsToFloat((int)origin) + shift, PointUtil.getY(origin) + shift);
        TextNode textNode = new TextNode(font, fillColor, strokeColor, position, text, SizeUtil.pack(run.getRunWidth(), run.getHeight()), (float)run.getAdvance(), run.getProps().getLocale(), clusters);
        if (transform != null) {
            textNode.setTransform(transform);
            textNode.getTransform().freeze();
        }
        RenderNode node = textNode;
        if (effects != null) {
            // Span widths are computed only when the effects ask for them; otherwise NaN is passed
            // for both values.
            node = effects.apply(textNode, effects.needsSpanWidths() ? precedingWidth(run.getProps()) : Float.NaN, effects.needsSpanWidths() ? groupWidth(run.getProps()) : Float.NaN);
            // Effects may return a container instead of a text node. The last text node inside it
            // is returned so the caller can still set the link, clip and mark on real text.
            if ((textNode = ObjectUtil.tryCast(node, TextNode.class)) == null) {
                textNode = findLastTextNode((ContainerNode)node);
            }
        }
        this.canvas.append(node);
        return textNode;
    }
    
    /**
     * Sums the advance widths of the chain of adjacent earlier word spans with matching
     * attributes, in thousandths, and divides by 1000. For example, two earlier spans of 3000 and
     * 2000 give 5.0.
     */
    private static float precedingWidth(final Span span) throws Exception {
        int total = 0;
        for (Span previous = previousWordSpan(span); previous != null; previous = previousWordSpan(previous)) {
            total += previous.getAdvanceWidth();
        }
        return total / 1000.0f;
    }
    
    /**
     * Adds the span's own width to the matching spans on both sides. For example, 3000 before,
     * 5000 itself and 2000 after give 10.0.
     */
    private static float groupWidth(final Span span) throws Exception {
        int total = span.getAdvanceWidth();
        for (Span previous = previousWordSpan(span); previous != null; previous = previousWordSpan(previous)) {
            total += previous.getAdvanceWidth();
        }
        for (Span next = nextWordSpan(span); next != null; next = nextWordSpan(next)) {
            total += next.getAdvanceWidth();
        }
        return total / 1000.0f;
    }
    
    /**
     * Skips earlier spans that are not word kind. The first word-kind span ends the search, and it
     * is returned only if its attributes match, so a differently styled word breaks the chain.
     */
    private static Span previousWordSpan(final Span span) throws Exception {
        for (Span part = (Span)span.getPreviousPart(); part != null; part = (Span)part.getPreviousPart()) {
            if (CharKindTable.isWordKind(part.getTypeCode())) {
                if (part.getAttributes().matches(span.getAttributes())) {
                    return part;
                }
                return null;
            }
        }
        return null;
    }
    
    private static Span nextWordSpan(final Span span) throws Exception {
        for (Span part = (Span)span.getNextPart(); part != null; part = (Span)part.getNextPart()) {
            if (CharKindTable.isWordKind(part.getTypeCode())) {
                if (part.getAttributes().matches(span.getAttributes())) {
                    return part;
                }
                return null;
            }
        }
        return null;
    }
    
    /**
     * Keeps alpha and scales each channel to 60%, truncating; for example, (200, 100, 50) becomes
     * (120, 60, 30).
     */
    static ArgbColor darken(final ArgbColor color) {
        return ArgbColor.fromArgb(color.getAlpha(), (int)(color.getRed() * 0.6f), (int)(color.getGreen() * 0.6f), (int)(color.getBlue() * 0.6f));
    }
    
    /**
     * An empty or gray color (all three channels equal) gives black. Otherwise lightness is scaled
     * by 0.8 above 0.5 and by 1.2 at or below it, so both 0.6 and 0.4 end at 0.48.
     */
    static ArgbColor lighten(final ArgbColor color) {
        ArgbColor result = ArgbColor.BLACK;
        if (!color.isEmpty() && (color.getRed() != color.getGreen() || color.getGreen() != color.getBlue())) {
            final HslColor hsl = new HslColor(color);
            final float factor;
            if (hsl.getLightness() > 0.5) {
                factor = 0.8f;
            }
            else {
                factor = 1.2f;
            }
            hsl.setLightness(hsl.getLightness() * factor);
            result = hsl.toRgb();
        }
        return result;
    }
    
    /**
     * Only runs owned by a table row have a background, taken from the row's cell shading; all
     * others get an empty color.
     */
    static ArgbColor backgroundColor(final TextRun5 run) {
        if (run.element.getOwner() instanceof TableRow) {
            final TableRow row = (TableRow)run.element.getOwner();
            return ((CellProperties)row.getFormatting()).getShading().getBackgroundColor();
        }
        return ArgbColor.EMPTY;
    }
    
    /**
     * With no background the shadow is light gray (192, 192, 192). With one, it is black when the
     * background equals the font color, and white when any channel is below 56; every other
     * background also gets gray.
     */
    static ArgbColor shadowColor(final TextRun5 run) throws Exception {
        final ArgbColor background;
        if (!(background = backgroundColor(run)).isEmpty()) {
            if (background.toArgb() == run.getFont().getColor().getRGB()) {
                return ArgbColor.BLACK;
            }
            if (background.getRed() < 56 || background.getGreen() < 56 || background.getBlue() < 56) {
                return ArgbColor.WHITE;
            }
        }
        return ArgbColor.fromArgb(255, 192, 192, 192);
    }
    
    static float scaleFactor(final float n) {
        return n * 0.042f;
    }
    
    /**
     * With space marks shown, each space control character becomes a bullet; a string made of just
     * that character is answered directly.
     */
    private String replaceControlChar(final String s) {
        if (!this.canvas.getOptions().showSpaceMarks()) {
            return s;
        }
        if (s.equals(ControlChar.space)) {
            return SymbolText.BULLET;
        }
        return s.replace(ControlChar.space, SymbolText.BULLET);
    }
    
    /**
     * Centers the symbol inside the run width: x + (runWidth − textWidth) / 2. For example, a run
     * 20 wide and a symbol 6 wide start 7 units in. The symbol is drawn in black and keeps the
     * run's link.
     */
    private void renderCenteredText(final TextRun5 run, final String text, final TextFont font) throws Exception {
        final long size = font.measure(text);
        final float x = Float.intBitsToFloat((int)run.getPosition());
        final float runWidth = run.getRunWidth();
        final long origin = PointUtil.pack(x + (runWidth - Float.intBitsToFloat((int)size)) / 2.0f, PointUtil.getY(run.getPosition()));
        final TextNode textNode = new TextNode(font, ArgbColor.BLACK, ArgbColor.EMPTY, this.canvas.addOffset(origin), text, size, 0.0f);
        textNode.setLink(this.buildLink(run));
        this.canvas.append(textNode);
    }
    
    /**
     * Returns a link only when the run has a title and no run group is open, so links are never
     * duplicated inside a group.
     */
    private LinkArea buildLink(final TextRun5 run) throws Exception {
        if (run.getTitle() != null && this.runOpen) {
            return new LinkArea(this.canvas.offsetBounds(run.getOuterBounds()), run.getTitle(), run.getTarget());
        }
        return null;
    }
    
    /**
     * Draws a mark string in the run's font, or in Times New Roman at the run's size and style
     * when the font name needs a fallback. Effect copies are drawn first at the offset position,
     * and the mark itself goes through renderPlainAt, which applies the offset itself.
     */
    private void renderTextLine(final TextRun5 run, final String text) throws Exception {
        final TextFont font;
        if (FontNameCheck.needsFallback(run.getFont().getName())) {
            font = this.fontFactory.resolve("Times New Roman", (float)run.getFont().getSize(), run.getFont().getStyleBits());
        }
        else {
            font = run.getFontMetrics();
        }
        this.renderTextEffects(run, this.canvas.addOffset(run.getPosition()), text, null, null);
        final ArgbColor color = this.canvas.resolveBrush(run.getFont().getColorRef());
        final ArgbColor strokeColor = resolveStrokeColor(run, color);
        final ArgbColor fillColor = resolveFillColor(run, color);
        this.renderPlainAt(run.getPosition(), text, font, fillColor, strokeColor, run.getProps().getTextEffects());
    }
    
    /**
     * Spans whose effect settings have an effect skip these copies, since their own text effects
     * are applied elsewhere. Emboss and engrave take precedence over shadow.
     */
    private void renderTextEffects(final TextRun5 run, final long origin, final String text, final Transform transform, final Cluster[] clusters) throws Exception {
        if (run.getProps().getAttributes().getEffectSettings().hasEffect()) {
            return;
        }
        if (!run.getFont().getEmboss() && !run.getFont().getEngrave()) {
            if (run.getFont().getShadow()) {
                this.renderShadowText(run, origin, text, transform, clusters);
            }
            return;
        }
        this.renderEmbossedText(run, origin, text, transform, clusters);
    }
    
    private void renderArialText(final long position, final String text) throws Exception {
        this.renderPlainAt(position, text, this.fontFactory.resolve("Arial", 8.0f, 0), ArgbColor.BLACK, ArgbColor.EMPTY, null);
    }
    
    private void renderLineBreakSymbol(final long position, final boolean hasClear) throws Exception {
        this.renderPlainAt(position, hasClear ? "\uf02a" : "\uf038", this.fontFactory.resolve("Wingdings 3", 12.0f, 0), ArgbColor.BLACK, ArgbColor.EMPTY, null);
    }
    
    /**
     * Text is measured in the given font and placed at the offset position. When effects are given
     * they wrap the node instead of the effect pipeline used by createTextNode.
     */
    private void renderPlainAt(final long position, final String text, final TextFont font, final ArgbColor fillColor, final ArgbColor strokeColor, final TextEffectsRenderer effects) throws Exception {
        final long size = font.measure(text);
        final TextNode textNode = new TextNode(font, fillColor, strokeColor, this.canvas.addOffset(position), text, size, 0.0f);
        this.canvas.append(effects != null ? effects.wrap(textNode) : textNode);
    }
    
    /**
     * Widths are in thousandths. The leader holds as many whole characters as fit, and the
     * remainder moves its start right so the dots end at the tab's end. For example, a tab of
     * 25000 and a leader width of 3000 give 8 characters and a 1.0 shift.
     */
    private void renderLeaderDots(final TabRun2 tabRun) throws Exception {
        final char leaderChar;
        if ((leaderChar = leaderCharFor(tabRun.getLeader())) == '\0') {
            return;
        }
        final int tabWidth = tabRun.getProps().getAdvanceWidth();
        final int charWidth = tabRun.getFontMetrics().getCharWidth(leaderChar);
        int leaderWidth = tabRun.getProps().computeWidth(charWidth, 1);
        Span span = tabRun.getProps();
        // When the tab's own span gives no width, a new span is built from its attributes with
        // spacing of −0.75 of the character width and grid snapping off, and the width is computed
        // from that.
        if (leaderWidth == 0) {
            // the tab's own span yields no width; build a separate leader span with tightened spacing
            tabRun.getProps().resetLayout();
            span = SpanFactory.create(12803, null, 0, null);
            final CharacterProperties properties = CharacterProperties.fromAttributes(tabRun.getProps().getAttributes());
            properties.setSpacing((int)(NodeUtils.convertWidth(charWidth, tabRun.getProps().getUnits()) * -0.75f));
            properties.setSnapToGrid(false);
            span.setAttributes(CharacterProperties.toAttributes(properties));
            span.setContainer(tabRun.getProps().getContainer());
            span.updateLayout();
            leaderWidth = span.computeWidth(charWidth, 1);
        }
        final int count = tabWidth / leaderWidth;
        final float remainder = (tabWidth % leaderWidth) / 1000.0f;
        final String leader = TextUtil.repeat(leaderChar, count);
        // The leader run keeps the span used to measure it, so its glyphs are drawn with the
        // spacing the count was based on.
        final TextRun4 leaderRun = new TextRun4(span, leader);
        leaderRun.setPosition(PointUtil.pack(Float.intBitsToFloat((int)tabRun.getPosition()) + remainder, PointUtil.getY(tabRun.getPosition())));
        this.renderText(leaderRun);
    }
    
    /**
     * Leader styles 3 and 4 both give an underscore. Any unknown style gives the null character,
     * which makes renderLeaderDots draw nothing.
     */
    private static char leaderCharFor(final int n) {
        switch (n) {
            case 1: {
                return '.';
            }
            case 2: {
                return '-';
            }
            case 3: {
                return '_';
            }
            case 4: {
                return '_';
            }
            case 5: {
                return '\u2219';
            }
            default: {
                return '\0';
            }
        }
    }
    
    /**
     * Draws what must lie under the text: note anchors first, then shading (with the run's shading
     * applied only on request), then the highlight rectangle.
     */
    private void renderDecorations(final TextRun5 run, final boolean applyShading) throws Exception {
        this.renderHyperlinkMarker(run);
        if (applyShading) {
            this.canvas.applyShading(run.getFont().getShading());
        }
        this.renderShading(run);
        this.renderHighlight(run);
    }
    
    /**
     * Acts only on reference or back-reference spans inside a note story. Each side emits an
     * anchor named after its counterpart entity, at the run's x and y 0 plus the canvas offset. If
     * the counterpart cannot be found, nothing is emitted.
     */
    private void renderHyperlinkMarker(final TextRun5 run) throws Exception {
        final Span span = run.getProps();
        if (span.getParentNode() != null && span.getRoot().isNoteStory()) {
            final boolean isBackReference = span instanceof NoteBackReferenceEntity && span.getParentNode() instanceof StoryPartBase;
            if (!isBackReference && !(span instanceof NoteReferenceEntity)) {
                return;
            }
            final TextSource textSource;
            if (isBackReference) {
                final FieldPart fieldPart = (FieldPart)span.getOwner().getPageLayout();
                textSource = ObjectUtil.tryCast((Object)ObjectUtil.tryCast(fieldPart.getFieldResult(), NoteReferenceEntity.class), TextSource.class);
            }
            else {
                final BorderBox firstLine = ((TableRow)span.getAnchorSpan().getOwner().getPageLayout().getParentBlock()).getFirstLine();
                textSource = ObjectUtil.tryCast(firstLine.getFirstLeaf(true, true), NoteBackReferenceEntity.class);
            }
            if (textSource == null) {
                return;
            }
            final String anchorName = textSource.getAnchorName();
            final long point = PointUtil.pack(Float.intBitsToFloat((int)run.getPosition()), 0.0f);
            final NamedAnchor anchor = new NamedAnchor(this.canvas.addOffset(point), anchorName);
            this.canvas.append(anchor);
        }
    }
    
    /**
     * Draws what must lie over the text: strike lines, the span grouper's record and borders. It
     * then finishes the shading and adds the run overlay fill, except for shapes.
     */
    private void renderAfterRun(final TextRun5 run, final boolean applyShading) throws Exception {
        if (applyShading) {
            this.canvas.applyShading(run.getFont().getShading());
        }
        if (run.hasLineDecorations()) {
            this.renderStrikeThrough(run);
        }
        this.shapeWriter.record(run);
        this.renderBorder(run);
        this.canvas.finishShading();
        if (!this.canvas.getOptions().getRunOverlayColor().isEmpty() && !(run instanceof ShapeRun)) {
            this.canvas.fillBounds(this.canvas.offsetBounds(run.getOuterBounds()), this.canvas.getOptions().getRunOverlayColor());
        }
    }
    
    private void renderShading(final TextRun5 run) throws Exception {
        // For type code 25604 the shading's own visibility decides; all other runs ask the canvas
        // whether the shading should be filled. Field runs are never shaded here.
        final boolean visible = run.getProps().getTypeCode() == 25604 ? run.getFont().getShading().isVisible() : this.canvas.shouldFillShading(run.getFont().getShading());
        if (visible & !(run instanceof FieldRun2)) {
            NodeUtils.drawShading(this.canvas.offsetBounds(run.getFullBounds()), run.getFont().getShading(), this.canvas);
        }
    }
    
    /**
     * Highlight covers the run's full bounds and is clipped to its clip bounds when the run has
     * them.
     */
    private void renderHighlight(final TextRun5 run) throws Exception {
        if (run.getFont().getHighlightColor().isEmpty()) {
            return;
        }
        final PathShape rect = PathShape.rectangle(this.canvas.offsetBounds(run.getFullBounds()));
        if (run.hasClipBounds()) {
            rect.setClip(ClipRegion.fromRect(run.getClipBounds()));
        }
        rect.setFill(new SolidFill(run.getFont().getHighlightColor()));
        this.canvas.append(rect);
    }
    
    /**
     * Single strike takes precedence over double. Shape runs that use line metrics strike at the
     * middle of their leading and trailing edges; all other runs strike 23% of the display size
     * above the baseline (12 → 2.76).
     */
    private void renderStrikeThrough(final TextRun5 run) throws Exception {
        if (run.getFont().getStrikeThrough()) {
            final float baseline = PointUtil.getY(run.getPosition());
            final ShapeRun shapeRun = ObjectUtil.tryCast(run, ShapeRun.class);
            final float offset;
            if (shapeRun != null && shapeRun.usesLineMetrics()) {
                final int middle = (shapeRun.getProps().getLeadingEdge() + shapeRun.getProps().getTrailingEdge()) / 2;
                offset = middle / 1000.0f;
            }
            else {
                offset = run.getFont().getDisplaySize(true) * 0.23f;
            }
            this.renderStrokeLine(run, baseline - offset);
            return;
        }
        // The two lines sit 18% and 28% of the display size above the baseline; for 12 that is
        // 2.16 and 3.36.
        if (run.getFont().getDoubleStrikeThrough()) {
            for (int i = 0; i < 2; ++i) {
                final float offset = run.getFont().getDisplaySize(true) * LineRenderer.doubleStrikeOffsets[i];
                this.renderStrokeLine(run, PointUtil.getY(run.getPosition()) - offset);
            }
        }
    }
    
    /**
     * The line spans the run's visible width, and its thickness is 5% of the display size (12 →
     * 0.6). Text effects wrap it when the span has them.
     */
    private void renderStrokeLine(final TextRun5 run, final float y) throws Exception {
        final long start = PointUtil.pack(Float.intBitsToFloat((int)run.getPosition()), y);
        final long end = PointUtil.pack(Float.intBitsToFloat((int)run.getPosition()) + run.getVisibleWidth(), y);
        final float width = run.getFont().getDisplaySize(true) * 0.05f;
        final PathShape line = PathShape.line(this.canvas.addOffset(start), this.canvas.addOffset(end));
        line.setStroke(new StrokeStyle(this.canvas.resolveBrush(run.getFont().getColorRef()), width));
        final RenderNode node = run.getProps().getAttributes().getEffectSettings().hasEffect() ? run.getProps().getTextEffects().wrapLine(line) : line;
        final ShapeRun shapeRun = ObjectUtil.tryCast(run, ShapeRun.class);
        // Shapes that defer decorations and have an overlay get the line queued for renderShape
        // instead of appended, so it is drawn with the shape.
        if (shapeRun != null && shapeRun.defersDecorations() && shapeRun.hasOverlay()) {
            if (this.pendingStrokeLines == null) {
                this.pendingStrokeLines = new ArrayList<RenderNode>();
            }
            ObjectUtil.addTo(this.pendingStrokeLines, node);
            return;
        }
        this.canvas.append(node);
    }
    
    /**
     * Runs in one border group add cells one by one. The border goes in the first side slot only
     * for the group's first run and in the second only for its last, so inner joins have no
     * divider. The cells are emitted when the last run arrives.
     */
    private void renderBorder(final TextRun5 run) throws Exception {
        final Border border = run.getFont().getBorder();
        if (border.isVisible() && this.currentPage != null && run.getProps().isBorderVisible()) {
            if (!this.borderRenderer.isStarted()) {
                this.borderRenderer.start();
            }
            final Bounds bounds = run.getOuterBounds();
            // Clips the cell vertically: the top is never above 0 and the height never exceeds the
            // page element's height.
            final Bounds clipped = new Bounds(bounds.getLeft(), Math.max(0.0f, bounds.getTop()), bounds.getWidth(), Math.min(this.currentPage.getHeight(), bounds.getHeight()));
            final BorderTreeBuilder borderRenderer = this.borderRenderer;
            final Bounds pageBounds = this.canvas.offsetBounds(clipped);
            final Border firstBorder = run.getProps().isFirstInBorderGroup() ? border : Border.EMPTY;
            borderRenderer.addCell(pageBounds, firstBorder, run.getProps().isLastInBorderGroup() ? border : Border.EMPTY, border, border);
            if (run.getProps().isLastInBorderGroup()) {
                this.borderRenderer.appendOperation(this.canvas);
            }
        }
    }
    
    /**
     * Every shape is wrapped in a group with this one fixed flag value; renderShape attaches the
     * overlay to that group.
     */
    private static GroupNode wrapInClip(final RenderNode node) {
        final GroupNode group = new GroupNode(33554432);
        group.add(node);
        return group;
    }
    
    /**
     * Adds the node to the node list of the holder chosen for this shape and returns that list, so
     * the list itself becomes the next wrapper level.
     */
    private ContainerNode wrapFieldShape(final ShapeRun shapeRun, final RenderNode node) throws Exception {
        final NodeListHolder holder = this.layoutContext.holderForShape(shapeRun);
        final ContainerNode container = holder.getNodeList();
        container.add(node);
        return container;
    }
    
    /**
     * True when no run group is open; startRunGroup clears it and endRunGroup sets it again, and
     * buildLink depends on it.
     */
    private boolean runOpen = true;
    
    /**
     * Heights of the two double strike lines, as fractions of the display size, measured above the
     * baseline.
     */
    private static float[] doubleStrikeOffsets = new float[] { 0.18f, 0.28f };
    
}

/*
 * Holds the state and behaviour shared by shapes and group shapes in a document tree. That state
 * is two attribute stores, one for shape attributes and one for run attributes, plus lazily built
 * helpers and layout caches. Most public getters and setters are thin wrappers over integer
 * attribute keys read through fetchShapeAttr, which returns a value set directly on the shape and
 * otherwise falls back to defaults. Geometry methods move packed float pairs from a group's child
 * coordinate space into its parent's, walking up through enclosing shapes to reach top-level
 * coordinates. applyPagePosition applies page-relative position and size from the enclosing
 * section's page setup. A layout hash snapshot lets callers detect visual changes between
 * updateLayoutHash and hasLayoutChanged.
 */
package tika.words;

import tika.words.internal.BinaryAttrValue;
import tika.words.internal.BoolHash;
import tika.words.internal.CharUtils;
import tika.words.internal.CollectionUtil;
import tika.words.internal.EndRecordLocator;
import tika.words.internal.ImageParams;
import tika.words.internal.MathUtil;
import tika.words.internal.MessageFormatter;
import tika.words.internal.PackedFloatPair;
import tika.words.internal.PackedPoint;
import tika.words.internal.Rect;
import tika.words.internal.StringUtil;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Iterator;

/**
 * Base class for shapes and group shapes.
 */
public abstract class ShapeBase extends tika.words.CompositeNode<Node> implements RevisionTrackable , ShapeAttributes3, ZOrderable , MarkerNode {

    /**
     * The markup language byte is set once here and only read afterwards; code throughout the
     * class branches on it being 0 or 1. An id from the document's counter is stored under the key
     * getId reads, and when the document is null no id is assigned.
     */
    protected ShapeBase(DocumentBase doc, byte markupLanguage) {
        super(doc);
        this.markupLanguage = markupLanguage;
        if (doc != null) {
            setId(doc.nextUniqueId());
        }

    }

    /**
     * Builds a new renderer bound to this shape on every call, so repeated calls give separate
     * instances.
     */
    public ShapeRenderer getShapeRenderer() throws Exception {
        return new ShapeRenderer(this);
    }

    /**
     * This and the following members ending in _IInline or _IShape only forward to the matching
     * public member or attribute store, so any change in behaviour belongs in those targets.
     */
    @Override
    @ReservedForInternalUse
    @Deprecated
    public Paragraph getParentParagraph_IInline() {
        return getParentParagraph();
    }

    @Override
    @ReservedForInternalUse
    @Deprecated
    public DocumentBase getDocument_IInline() {
        return getDocument();
    }

    @Override
    @ReservedForInternalUse
    @Deprecated
    public PropertyCollection2 getExpandedRunPr_IInline(int flags) {
        // Expansion of run properties is left to NodeUtils, which receives this shape as its
        // marker node and the caller's flags unchanged.
        return NodeUtils.expandRunPr((MarkerNode) this, flags);
    }

    @Override
    @ReservedForInternalUse
    @Deprecated
    public PropertyCollection2 getRunPr_IInline() {
        // Returns the live run attribute collection rather than a copy, so changes made through it
        // affect this shape directly; setRunPr_IInline replaces the whole collection.
        return runAttrs;
    }

    @Override
    @ReservedForInternalUse
    @Deprecated
    public void setRunPr_IInline(PropertyCollection2 value) {
        runAttrs = value;
    }

    @Override
    @ReservedForInternalUse
    @Deprecated
    public int getZOrder_IShape() {
        return getZOrder();
    }

    @ReservedForInternalUse
    @Deprecated
    public void setZOrder_IShape(int value) {
        setZOrder(value);
    }

    @Override
    @ReservedForInternalUse
    @Deprecated
    public Object getDirectShapeAttr(int key) {
        return shapeAttrs.getDirectAttr(key);
    }

    @ReservedForInternalUse
    @Deprecated
    public Object fetchInheritedShapeAttr(int key) {
        // Defaults registered for this shape's type are consulted first, and the global default
        // table only when the registry has nothing for the type. getShapeType reads through
        // getShapeProps, so the type used here may come from a linked text box.
        PropertySource defaults;
        if ((defaults = ShapeTypeRegistry.getDefaults(getShapeType())) != null) {
            return defaults.fetchAttr(key);
        }
        return PropertySource.getProperty(key);
    }

    @Override
    @ReservedForInternalUse
    @Deprecated
    public Object fetchShapeAttr(int key) {
        // Resolution order is direct value, then type defaults, then global defaults; a direct
        // lookup that yields null counts as absent, and removeShapeAttr makes a key revert to its
        // default. Getters that unbox the result, such as getLeft or getAnchorLocked, need a
        // non-null value somewhere in this chain or unboxing throws a NullPointerException.
        Object directShapeAttr;
        if ((directShapeAttr = getDirectShapeAttr(key)) != null) {
            return directShapeAttr;
        }
        return fetchInheritedShapeAttr(key);
    }

    @Override
    @ReservedForInternalUse
    @Deprecated
    public void setShapeAttr(int key, Object value) {
        shapeAttrs.setAttr(key, value);
    }

    @Override
    @ReservedForInternalUse
    @Deprecated
    public void removeShapeAttr(int key) {
        shapeAttrs.remove(key);
    }

    @Override
    @ReservedForInternalUse
    @Deprecated
    public InsertDeleteRevision getInsertRevision() {
        ShapeBase self = this;
        return self.runAttrs.getInsertRevision();
    }

    @Override
    @ReservedForInternalUse
    @Deprecated
    public void setInsertRevision(InsertDeleteRevision value) {
        ShapeBase self = this;
        WordAttrCollection runAttrs = self.runAttrs;
        InsertDeleteRevision revision = value;
        PropertyCollection2 props = (PropertyCollection2) runAttrs;
        // Insert revisions are stored in the run attributes under key 14; the delete, move-from
        // and move-to setters below use keys 12, 13 and 15 in the same store.
        runAttrs.setAttr(14, revision);
    }

    @Override
    @ReservedForInternalUse
    @Deprecated
    public InsertDeleteRevision getDeleteRevision() {
        ShapeBase self = this;
        return self.runAttrs.getDeleteRevision();
    }

    @Override
    @ReservedForInternalUse
    @Deprecated
    public void setDeleteRevision(InsertDeleteRevision value) {
        ShapeBase self = this;
        WordAttrCollection runAttrs = self.runAttrs;
        InsertDeleteRevision revision = value;
        PropertyCollection2 props = (PropertyCollection2) runAttrs;
        runAttrs.setAttr(12, revision);
    }

    @Override
    @ReservedForInternalUse
    @Deprecated
    public MoveRevision getMoveFromRevision() {
        ShapeBase self = this;
        return self.runAttrs.getMoveFromRevision();
    }

    @Override
    @ReservedForInternalUse
    @Deprecated
    public void setMoveFromRevision(MoveRevision value) {
        ShapeBase self = this;
        WordAttrCollection runAttrs = self.runAttrs;
        MoveRevision move = value;
        PropertyCollection2 props = (PropertyCollection2) runAttrs;
        runAttrs.setAttr(13, move);
    }

    @Override
    @ReservedForInternalUse
    @Deprecated
    public MoveRevision getMoveToRevision() {
        ShapeBase self = this;
        return self.runAttrs.getMoveToRevision();
    }

    @Override
    @ReservedForInternalUse
    @Deprecated
    public void setMoveToRevision(MoveRevision value) {
        ShapeBase self = this;
        WordAttrCollection runAttrs = self.runAttrs;
        MoveRevision move = value;
        PropertyCollection2 props = (PropertyCollection2) runAttrs;
        runAttrs.setAttr(15, move);
    }

    @Override
    @ReservedForInternalUse
    @Deprecated
    public void removeMoveRevisions() {
        ShapeBase self = this;
        // Clears both move keys together, 13 as written by setMoveFromRevision and 15 as written
        // by setMoveToRevision, and leaves insert and delete revisions in place.
        self.runAttrs.remove(13);
        ShapeBase self1 = this;
        self1.runAttrs.remove(15);
    }

    @Override
    @ReservedForInternalUse
    @Deprecated
    public Object getDirectRunAttr(int fontAttr) {
        return runAttrs.getDirectAttr(fontAttr);
    }

    @Override
    @ReservedForInternalUse
    @Deprecated
    public Object fetchInheritedRunAttr(int fontAttr) {
        // Resolution of inherited run attributes is delegated to NodeUtils with this shape as
        // context, whereas getDirectRunAttr above only sees runAttrs.
        return NodeUtils.fetchInheritedRunAttr(this, fontAttr);
    }

    @Override
    @ReservedForInternalUse
    @Deprecated
    public void setRunAttr(int fontAttr, Object value) {
        runAttrs.setAttr(fontAttr, value);
    }

    @Override
    @ReservedForInternalUse
    @Deprecated
    public void removeRunAttr(int key) {
        runAttrs.remove(key);
    }

    @Override
    @ReservedForInternalUse
    @Deprecated
    public void clearRunAttrs() {
        runAttrs.clear();
    }

    /**
     * Maps a packed point from this shape's child coordinate space into its parent's space. It
     * subtracts the coordinate origin, scales each axis by shape size over coordinate size, then
     * adds left and top; an axis with zero coordinate size is not scaled. Example: origin
     * (100,100), coordinate size 1000 by 500, width 200, height 50, left 10, top 20; point
     * (600,350) becomes (500,250), then (100,25), then (110,45).
     */
    private long toParentCoords(long l) {
        float f = Float.intBitsToFloat((int) l) - (int) this.getCoordOriginPacked();
        float f2 = PackedPoint.unpackY(l) - (int) (this.getCoordOriginPacked() >> 32);
        if (!MathUtil.areEqual((int) this.getCoordSizePacked(), 0.0)) {
            f = (float) (f * (this.getWidth() / (int) this.getCoordSizePacked()));
        }
        if (!MathUtil.areEqual((int) (this.getCoordSizePacked() >>> 32), 0.0)) {
            f2 = (float) (f2 * (this.getHeight() / (int) (this.getCoordSizePacked() >>> 32)));
        }
        return PackedPoint.packFloats(f + (float) this.getLeft(), f2 + (float) this.getTop());
    }

    /**
     * 获取点在其所在的形状的父级坐标系中的位置。
     *
     * @param value 表示点在本地坐标空间中的相对位置的点。
     * @return 表示点在父级坐标空间中的绝对位置的点。
     */
    public Point2D.Float localToParent(Point2D.Float value) {
        // Packs the point, lifts it exactly one level through toParentCoords and unpacks it;
        // unlike toRootCoords it does not continue through further enclosing groups.
        return PackedPoint.unpackPoint(toParentCoords(PackedPoint.packPoint(value)));
    }

    final Rect transformBounds(Rect k) {
        // Only the top-left and bottom-right corners are lifted to root coordinates and the
        // rectangle is rebuilt from them, so the result stays axis-aligned and no rotation of
        // enclosing shapes enters the calculation.
        long topLeft = toRootCoords(k.getLocation());
        long bottomRight = toRootCoords(PackedPoint.packFloats(k.getRight(), k.getBottom()));
        float x0 = Float.intBitsToFloat((int) topLeft);
        float y0 = PackedPoint.unpackY(topLeft);
        return new Rect(x0, y0, Float.intBitsToFloat((int) bottomRight) - Float.intBitsToFloat((int) topLeft),
                PackedPoint.unpackY(bottomRight) - PackedPoint.unpackY(topLeft));
    }

    final long toRootCoords(long l) {
        // Starts at the parent, not at this shape, because the input is already in the parent's
        // space: toParentCoords adds left and top in that space. Each enclosing ShapeBase lifts
        // the point one more level, and the loop stops at the first ancestor that is not a shape,
        // or at null.
        CompositeNode parentNode = getParentNode();
        while (parentNode instanceof ShapeBase) {
            l = ((ShapeBase) parentNode).toParentCoords(l);
            parentNode = parentNode.getParentNode();
        }
        return l;
    }

    final boolean hasNestedShapeChildren() {
        // Node type 18 is the type this code casts to Shape. A shape of that type answers from its
        // own children, while any other shape, such as a group, reports true only when some
        // descendant Shape has children of its own; an empty group gives false.
        if (getNodeType() == 18) {
            return hasChildNodes();
        }
        Iterator iterator = getChildNodes(18, true).iterator();
        while (iterator.hasNext()) {
            Shape shape;
            if ((shape = (Shape) iterator.next()).hasChildNodes()) {
                return true;
            }
        }
        return false;
    }

    final boolean hasRowChildren() {
        // Searches the whole subtree for nodes of type 22, not only direct children.
        if (getChildNodes(22, true).getCount() > 0) {
            return true;
        }
        return false;
    }

    final boolean matchesShapeId(int i) {
        ShapeBase self = this;
            // True when this shape's text box link, or the link of any descendant Shape, carries
            // the given shape id; shapes without a link are skipped.
            if (self.textBoxLink != null) {
                ShapeBase self1 = this;
                if (self1.textBoxLink.getShapeId() == i) {
                    return true;
                }
            }

        // Descendants are copied to an array first, so the scan reads a fixed snapshot of the
        // subtree.
        Node[] nodes = getChildNodes(18, true).toArray();
        for (int i4 = 0, length = nodes.length; i4 < length; i4++) {
            Node node = nodes[i4];
            ShapeBase shape = (Shape) node;
                if (shape.textBoxLink != null) {
                    if (shape.textBoxLink.getShapeId() == i) {
                        return true;
                    }
                }
        }
        return false;
    }

    final void setLayoutOrder(int i) {
        // For markup language 1 the value is validated by BwModeParser.checkLayoutOrder before it
        // is stored; other markup languages store it without that check.
        if (this.getMarkupLanguage() == 1) {
            BwModeParser.checkLayoutOrder(i);
        }
        setShapeAttr(4155, i);
    }

    @Override
    Node cloneInternal(boolean z, NodeCopyOptions options) {
        // Both attribute stores are deep-cloned so the copy can be edited without touching the
        // source. Font, shape property view and text box wrapper are cleared because they were
        // built around the source; their getters rebuild them lazily for the copy.
        ShapeBase self = (ShapeBase) super.cloneInternal(z, options);
        PropertySource shapeAttrs;
        self.shapeAttrs = (PropertySource) (shapeAttrs = this.shapeAttrs).deepClone();
        PropertyCollection2 runAttrs;
        self.runAttrs = (PropertyCollection2) (runAttrs = this.runAttrs).deepClone();
        self.font = null;
        self.shapeProps = null;
        self.textBoxWrapper = null;
        ShapeBase self1 = this;
        // A text box link is copied with the same deep flag and options and attached to the copy;
        // setTextBoxLink also makes the copied link the copy's shape property source, replacing
        // the null set just above.
        if (self1.textBoxLink != null) {
            ShapeBase self2 = this;
            self.setTextBoxLink(self2.getTextBoxLink().copy(z, options));
            ShapeBase self3 = self;
            self3.getTextBoxLink().attachShape(self);
        }
        return self;
    }

    final void setSizeScaled(double d, double d2) throws Exception {
        // The scaled size comes from NodeUtils.scaleSize and is written with the internal setters,
        // so the validation, aspect-ratio handling and page-relative reset done by setWidth and
        // setHeight do not run.
        Dimensions size = NodeUtils.scaleSize(this, d, d2);
        double d3 = size.getWidth();
        ShapeBase self = this;
        self.setWidthInternal(d3, false);
        double d4 = size.getHeight();
        ShapeBase self1 = this;
        self1.setHeightInternal(d4, false);

    }

    /**
     * Writes through the internal path with false, where the public setter passes true, and skips
     * validation and the aspect-ratio lock.
     */
    final void setWidthRaw(double d) {
        setWidthInternal(d, false);
    }

    final void setHeightRaw(double d) {
        setHeightInternal(d, false);
    }

    final void refreshSize() throws Exception {
        // fitToImageSize runs first so a shape without a size takes its image size; the current
        // width and height are then written back through the internal setters with the false flag.
        fitToImageSize();
        double d;
        ShapeBase self = this;
        self.setWidthInternal(d = self.getWidth(), false);
        double height;
        ShapeBase self1 = this;
        self1.setHeightInternal(height = self1.getHeight(), false);
    }

    /**
     * Climbs while the current shape is not top level. isTopLevel is false only under a parent of
     * node type 17 or 18, so each cast lands on a node this code treats as a shape.
     */
    final ShapeBase getTopLevelShape() {
        ShapeBase self = this;
        while (!self.isTopLevel()) {
            self = (ShapeBase) self.getParentNode();
        }
        return self;
    }

    final boolean isEmptyFreeform() {
        ShapeBase self = this;
        // A freeform here means shape type 0 with polygon points stored directly under key 325
        // while width and height are both zero; points that are only inherited do not count.
        Point2[] points = (Point2[]) self.shapeAttrs.getDirectAttr(325);
        if (getShapeType() == 0 && MathUtil.isZero(getWidth()) && MathUtil.isZero(getHeight()) && points != null && points.length > 0) {
            return true;
        }
        return false;
    }

    final void normalizeFreeform() {
        // Position and size come from the bounds of the polygon points divided by 20, and every
        // point is then shifted so the bounds start at the origin. Example: points (200,400) and
        // (600,1000) give bounds x 200, y 400, width 400, height 600, hence width 20, height 30,
        // left 10, top 20, and the points become (0,0) and (400,600).
        Rect bounds = getFreeformBounds();
        // Returns before any change when the packed bounds size is zero.
        if (PackedFloatPair.isZeroPacked(bounds.getSize())) {
            return;
        }
        double d;
        double d2 = (d = bounds.getWidth()) / 20.0;
        double d3 = d2, d4 = (d = bounds.getHeight()) / 20.0;
        ShapeBase self = this;
        self.setWidthInternal(d3, false);
        ShapeBase self1 = this;
        self1.setHeightInternal(d4, false);
        ShapeBase self2;
        double d5 = (d = bounds.getX()) / 20.0;
        self2 = this;
        self2.setLeft(d5);
        ShapeBase self3;
        double d6 = (d = bounds.getY()) / 20.0;
        self3 = this;
        self3.setTop(d6);
        ShapeBase self4 = this;
        Point2[] arrPoints = (Point2[]) self4.shapeAttrs.get(325);

        // Move the shape's polygon attribute to conform with x, y of the rect above.
        for (int i = 0; i < arrPoints.length; i++)
            arrPoints[i] = new Point2(arrPoints[i].getX().toInt() - (int) bounds.getX(), arrPoints[i].getY().toInt() - (int) bounds.getY());
        // The shifted array is written back under key 325 so it replaces the stored points.
        setShapeAttr(325, arrPoints);
    }

    final void applyRuleHeight() {
		ShapeBase self;
		if ((self = this).isHorizontalRule()) {
            ShapeBase self1;
			// Only horizontal rules use key 917. Its value divided by 20 becomes the height and
			// the key is then removed, so a stored value is applied once; 300 gives a height of
			// 15.
			if ((self1 = this).shapeAttrs.hasAttr(917)) {
				double d2 = (Integer) this.getDirectShapeAttr(917);
				double d;
				ShapeBase self2;
				(self2 = this).setHeightInternal((d = d2 / 20.0), false);
				this.removeShapeAttr(917);
			}
		}
	}

    final void applyPagePosition() {
        // Only top-level shapes inside a section are positioned from the page. For markup language
        // 0 the text box link must report page positioning, and because it is dereferenced here
        // such a shape must have a non-null textBoxLink when it reaches this point.
        if (!isTopLevel()) {
            return;
        }
        if (getMarkupLanguage() == 0) {
            ShapeBase self;
            if (!(self = this).textBoxLink.isPagePositioned()) {
                return;
            }
        }
        Section ancestor;
        ShapeBase self1;
        if ((ancestor = (Section) (self1 = this).getAncestor(2)) == null) {
            return;
        }
        PageSetup page = ancestor.getPageSetup();
        // Position is applied before size. Each of the four steps reads its own attribute and
        // returns early when it is unset, so the steps work independently.
        applyHorizontalPosition(page);
        applyVerticalPosition(page);
        applyWidthFromPage(page);
        applyHeightFromPage(page);
    }

    final void setCoordSizePacked(long l) {
        getShapeProps().setPackedBounds(l);
    }

    final void setCoordWidth(int i) {
        getShapeProps().setWidthValue(i);
    }

    final void setCoordHeight(int i) {
        getShapeProps().setHeightValue(i);
    }

    /**
     * Returns true if the visual properties differ from the last snapshot.
     */
    final boolean hasLayoutChanged() throws Exception {
        // Compares the stored snapshot with a fresh hash. Before the first updateLayoutHash the
        // snapshot is 0, so a new shape reports a change unless its hash is 0; equal hashes count
        // as no change, so a hash collision can hide one.
        long l = layoutHash;
        if (l != computeLayoutHash())
            return true;
        return false;
    }

    /**
     * Snapshot current visual state so hasLayoutChanged() can detect the next change.
     */
    final void updateLayoutHash() throws Exception {
        layoutHash = computeLayoutHash();
    }

    final void syncTextBoxDocument() {
        // When the node linked from the run attributes belongs to another document it is moved
        // into this shape's document via setDocumentFrom; with no link, or the same document,
        // nothing happens.
        if (this.getLinkedParent() != null && this.getLinkedParent().getDocument() != this.getDocument())
            this.getLinkedParent().setDocumentFrom(this.getDocument());
    }

    final ImageParams getImageInfo() throws Exception {
        Shape shape;
        byte[] bs;
        // Only a Shape with an image yields parameters. With auto image size the processed bytes
        // are parsed, otherwise the raw bytes; null bytes or a shape without an image give null.
        if ((shape = CollectionUtil.asType(this, Shape.class)) != null && shape.hasImage()) {
            ImageData imageData = shape.getImageData();
            if ((bs = shape.hasAutoImageSize() ? imageData.getImageBytes() : imageData.getRawImageBytes()) != null)
                return EndRecordLocator.readImageParams(bs);
        }
        return null;
    }

    final void ensureSignatureLine(boolean z) {
        // Marks the shape through the key isSignatureLine reads and stores an upper-cased
        // formatted value under 1922; a shape already marked is left untouched, so that value is
        // not regenerated.
        if (!this.isSignatureLine()) {
            setShapeAttr(1983, Boolean.TRUE);
            setShapeAttr(1922, BinaryAttrValue.DEFAULT.format("B").toUpperCase());
        }
    }

    /**
     * 合并格式化的标题和描述的单个可访问性文本值。
     */
    static String buildTitleDescription(String s, String s1) {
        String s3,s2;
        // Examples: title "Logo" and description "Red" give "Title: Logo - Description: Red";
        // "Logo" with an empty description gives "Title: Logo"; an empty title returns the
        // description unchanged, so "" and "Red" give "Red".
        if (StringUtil.hasChars(s)) {
            s3 = MessageFormatter.format("Title: {0}", s);
            if (StringUtil.hasChars(s1))
                s2 = MessageFormatter.format("{0} - Description: {1}", s3, s1);
            else
                s2 = s3;
        }
        else
            s2 = s1;
        return s2;
    }

    static boolean isRenderableType(int i) {
        // -2, 201 and 100 are the types tested by isCanvasType, isOleType and isTextBoxType, and 0
        // is the type isEmptyFreeform checks; every other type, groups (-1) included, counts as
        // renderable.
        switch (i) {

            case -2:
            case 0:
            case 100:
            case 201:
                return false;
        }
        return true;
    }

    private void applyHorizontalPosition(PageSetup setup) {
        Object o;
        ShapeBase self;
        // Key 1986 is a ratio in thousandths of the dimension picked by the relative horizontal
        // position; null or -10001 leaves left untouched. Example: 250 with relative position 1
        // and a page width of 612 gives a left of 153.
        if ((o = (self = this).shapeAttrs.get(1986)) == null || (Integer) o == -10001)
            return;
        double d = (Integer) o / 1000.0;
        // Relative positions not listed keep the current left, but the markup-0 inset below is
        // still added.
        switch (getRelativeHorizontalPosition()) {
            case 0:
                setLeft(setup.zzZ4U() * d);
                break;

            case 1:
                setLeft(setup.getPageWidth() * d);
                break;

            case 4:
            case 7:
                setLeft(setup.getLeftMargin() * d);
                break;

            case 5:
            case 6:
                setLeft(setup.getRightMargin() * d);
                break;
        }

        int i;
        double d2;
        // For markup language 0 the value under 4143 is converted from EMUs to points at 12700 per
        // point and added to left, so 25400 adds 2 points.
        if (getMarkupLanguage() == 0 && !MathUtil.isZero(d2 = (i = (Integer) fetchShapeAttr(4143)) / 12700.0))
            setLeft(getLeft() + d2);
    }

    private void applyVerticalPosition(PageSetup setup) {
        CompositeNode ancestor;
        Object o;
        ShapeBase self;
        // A shape with an ancestor of node type 5 is not moved vertically at all and gets no top
        // inset.
        if ((ancestor = getAncestor(5)) != null)
            return;
        // Key 1987 follows the same thousandths rule as 1986; 500 against a page height of 792
        // gives a top of 396.
        if ((o = (self = this).shapeAttrs.get(1987)) == null || (Integer) o == -10001)
            return;
        double d = (Integer) o / 1000.0;
        switch (getRelativeVerticalPosition()) {
            case 0:
                setTop(setup.zzZ4T() * d);
                break;

            case 1:
                setTop(setup.getPageHeight() * d);
                break;

            case 4:
            case 6:
            case 7:
                setTop(setup.getTopMargin() * d);
                break;

            case 5:
                setTop(setup.getBottomMargin() * d);
                break;
        }

        int i;
        double d2;
        if (getMarkupLanguage() == 0 && !MathUtil.isZero(d2 = (i = (Integer) fetchShapeAttr(4144)) / 12700.0))
            setTop(getTop() + d2);
    }

    private void applyWidthFromPage(PageSetup setup) {
        // Whether the size is fixed is decided by the subclass through isSizeFixed; a fixed shape
        // keeps its width.
        if (isSizeFixed())
            return;
        Object directShapeAttr;
        ShapeBase self;
        if ((directShapeAttr = (self = this).getDirectShapeAttr(1984)) == null)
            return;
        // Key 1984 is read directly, not inherited, in thousandths of the chosen dimension, and
        // zero or negative values leave the width unchanged. setWidth sets the key to 0 when
        // present, so an explicit width turns off later page-relative sizing.
        double d = (Integer) directShapeAttr / 1000.0;
        if (d <= 0)

            return;
        double d2 = getWidth();
        switch (getWidthRelativeTo()) {
            case 0:
                d2 = setup.zzZ4U() * d;
                break;

            case 1:
                d2 = setup.getPageWidth() * d;
                break;

            case 2:
            case 5:
                d2 = setup.getLeftMargin() * d;
                break;

            case 3:
            case 4:
                d2 = setup.getRightMargin() * d;
                break;
        }

        // The page-relative width goes into the low half of cachedSize before insets are
        // subtracted, and the height half is kept; applyHeightFromPage updates the other half the
        // same way.
        cachedSize = PackedFloatPair.packFloats((float) d2, PackedFloatPair.unpackY(cachedSize));
        if (getMarkupLanguage() == 0) {
            int i;
            double d3 = (i = (Integer) fetchShapeAttr(4143)) / 12700.0;
            int i2;
            double d4 = (i2 = (Integer) fetchShapeAttr(4145)) / 12700.0;
            // For markup language 0 the insets under 4143 and 4145 are subtracted, with a floor of
            // 0.75 points. Example: 306 points minus 1 point each side gives 304, while a 1-point
            // width with the same insets gives 0.75.
            if (!MathUtil.isZero(d3) || !MathUtil.isZero(d4))
                d2 = Math.max(0.75, d2 - d3 - d4);
        }

        // The absolute value goes through setWidthRotated, which writes to the height instead when
        // the shape is turned a quarter.
        setWidthRotated(Math.abs(d2));
    }

    abstract boolean isSizeFixed();

    private void applyHeightFromPage(PageSetup setup) {
        if (isSizeFixed())
            return;
        Object directShapeAttr;
        ShapeBase self;
        if ((directShapeAttr = (self = this).getDirectShapeAttr(1985)) == null)
            return;
        // Key 1985 is read directly in thousandths like 1984; zero, negative or absent values
        // leave the height unchanged, and setHeight sets it to 0 for the same reason as in the
        // width path.
        double d = (Integer) directShapeAttr / 1000.0;
        if (d <= 0)
            return;

        double d2 = getHeight();
        switch (getHeightRelativeTo()) {

            case 0:
                d2 = setup.zzZ4T() * d;
                break;
            case 1:
                d2 = setup.getPageHeight() * d;
                break;
            case 2:
            case 4:
            case 5:
                d2 = setup.getTopMargin() * d;
                break;
            case 3:
                d2 = setup.getBottomMargin() * d;
                break;
        }

        long l;
        // The page-relative height goes into the high half of cachedSize while the width half is
        // kept as it was.
        this.cachedSize = PackedFloatPair.packFloats(Float.intBitsToFloat((int) (l = this.cachedSize)), (float) d2);
        if (this.getMarkupLanguage() == 0) {
            int i;
            double d3 = (i = (Integer) this.fetchShapeAttr(4144)) / 12700.0;
            int i3;
            double d4 = (i3 = (Integer) this.fetchShapeAttr(4146)) / 12700.0;
            // For markup language 0 the insets under 4144 and 4146 are subtracted, again with a
            // floor of 0.75 points.
            if (!MathUtil.isZero(d3) || !MathUtil.isZero(d4))
                d2 = Math.max(0.75, d2 - d3 - d4);
        }

        this.setHeightRotated(Math.abs(d2));
    }

    private void setWidthRotated(double d) {
        // At a quarter turn the unrotated height is what lies horizontally on the page, so a
        // page-relative width is written to the height, and setHeightRotated does the reverse.
        if (isRotatedQuarter()) {
            double d2 = d;
            this.setHeightInternal(d2, false);
        } else {
            double d2 = d;
            this.setWidthInternal(d2, false);
        }
    }

    private void setHeightRotated(double d) {
        if (isRotatedQuarter()) {
            double d2 = d;
            this.setWidthInternal(d2, false);
        } else {
            double d2 = d;
            this.setHeightInternal(d2, false);
        }
    }

    private void setWidthAspect(double d, boolean z) throws Exception {
        // The width is validated first. With the aspect ratio locked the height is scaled by the
        // same factor, taken from packImageSize, which reads the size before either setter runs.
        // Example: current size 100 by 50 and new width 200 give a factor of 2 and a height of
        // 100.
        double width = NodeUtils.validateSize(this, d, true, "width");
        if (getAspectRatioLocked()) {
            long l2 = this.packImageSize();
            double d3 = width / Float.intBitsToFloat((int) l2);
            this.setHeightInternal(NodeUtils.validateSize(this, PackedFloatPair.unpackY(l2) * d3, true, "height"), true);
        }
        this.setWidthInternal(width, true);
    }

    private void setHeightAspect(double d, boolean z) throws Exception {
        // Mirror of setWidthAspect: with the ratio locked, a new height of 25 on a 100 by 50 shape
        // gives a factor of 0.5 and a width of 50.
        double height = NodeUtils.validateSize(this, d, true, "height");
        if (getAspectRatioLocked()) {
            long l = this.packImageSize();
            double d4 = height / PackedFloatPair.unpackY(l);
            this.setWidthInternal(NodeUtils.validateSize(this, Float.intBitsToFloat((int) l) * d4, true, "width"), true);
        }
        this.setHeightInternal(height, true);
    }

    private void resetAttrIfSet(int i) {
        ShapeBase self;
        // Writes 0 instead of removing the key, so the direct value stays and hides any inherited
        // one; page-relative sizing then skips because it ignores values of 0 or less.
        if ((self = this).shapeAttrs.get(i) != null)
            this.setShapeAttr(i, 0);
    }

    /**
     * Every size write in this class goes through here or setHeightInternal into getShapeProps, so
     * when a text box link is set the link receives the value.
     */
    private void setWidthInternal(double d, boolean z) {
        this.getShapeProps().applyScaleWidth(d, z);
    }

    private void setHeightInternal(double d, boolean z) {
        this.getShapeProps().applyScaleHeight(d, z);
    }

    private void fitToImageSize() throws Exception {
        // A shape without a size takes the size of its image.
        if (MathUtil.isZero(getWidth()) && MathUtil.isZero(getHeight())) {
            ImageParams image;
            // The image's size in points is used; a zero-size shape without image parameters keeps
            // its zero size.
            if ((image = getImageInfo()) != null) {
                double d = image.getWidthPoints();
                ShapeBase self = this;
                self.setWidthInternal(d, false);
                double height = image.getHeightPoints();
                ShapeBase self1 = this;
                self1.setHeightInternal(height, false);
            }
        }
    }

    /**
     * Returns the reference size for aspect-ratio scaling, width low and height high. The current
     * size is used when both sides are non-zero; when both are zero and image parameters exist,
     * the image's width and height are used; any other case, including one side only being zero,
     * gives 216 by 216 from defaultDimension.
     */
    private long packImageSize() throws Exception {
        double d2 = this.getWidth();
        double d3 = this.getHeight();
        if (MathUtil.isZero(d2) || MathUtil.isZero(d3)) {
            ImageParams image;
            if ((image = this.getImageInfo()) != null && MathUtil.isZero(d2) && MathUtil.isZero(d3)) {
                d2 = (double) image.getImageWidth();
                d3 = (double) image.getImageHeight();
            } else {
                d2 = defaultDimension;
                d3 = defaultDimension;
            }
        }
        return PackedFloatPair.packFloats((float) d2, (float) d3);
    }

    private long computeLayoutHash() throws Exception {
        int j;
        // Mixes the text form, name, link fields, z-order, size, anchor and overlap flags, edges,
        // wrap distances and wrap type by FNV-style multiplying by 16777619 and xoring, truncated
        // to int after each step. Only these inputs are seen by hasLayoutChanged; rotation, for
        // one, is not among them.
        long l = 0x50C5D1FL ^ this.toString(70).hashCode();
        j = (int) (l * 16777619 ^ this.getName().hashCode());
        j = (int) ((long) j * 16777619L ^ (long) this.getHRef().hashCode());
        j = (int) ((long) j * 16777619L ^ (long) this.getTarget().hashCode());
        j = (int) ((long) j * 16777619L ^ (long) this.getScreenTip().hashCode());
        j = (int) ((long) j * 16777619L ^ (long) this.getAlternativeText().hashCode());

        j = (int) ((long) j * 16777619L ^ (long) this.getZOrder());

        // 大小
        j = (int) ((long) j * 16777619L ^ (long) BoolHash.hashDouble(this.getWidth()));

        j = (int) ((long) j * 16777619L ^ (long) BoolHash.hashDouble(this.getHeight()));

        // 锚点和环绕
        j = (int) ((long) j * 16777619L ^ (long) BoolHash.hashBoolean(this.getAnchorLocked()));
        j = (int) ((long) j * 16777619L ^ (long) BoolHash.hashBoolean(this.getAllowOverlap()));
        j = (int) ((long) j * 16777619L ^ (long) BoolHash.hashBoolean(this.getBehindText()));

        j = (int) ((long) j * 16777619L ^ (long) BoolHash.hashDouble(this.getLeft()));

        j = (int) ((long) j * 16777619L ^ (long) BoolHash.hashDouble(this.getTop()));

        j = (int) ((long) j * 16777619L ^ (long) BoolHash.hashDouble(this.getRight()));

        j = (int) ((long) j * 16777619L ^ (long) BoolHash.hashDouble(this.getBottom()));
        // 文字换行到框
        j = (int) ((long) j * 16777619L ^ (long) BoolHash.hashDouble(this.getDistanceTop()));

        j = (int) ((long) j * 16777619L ^ (long) BoolHash.hashDouble(this.getDistanceBottom()));

        j = (int) ((long) j * 16777619L ^ (long) BoolHash.hashDouble(this.getDistanceLeft()));

        j = (int) ((long) j * 16777619L ^ (long) BoolHash.hashDouble(this.getDistanceRight()));

        j = (int) ((long) j * 16777619L ^ (long) this.getWrapType());

        return j;
    }

    /**
     * 将点数组转换为打包的 long 数组。
     */
    private static long[] packPoints(Point2[] points) {
        long[] l;
        // Each coordinate is turned into an int and then packed as a float, so fractions are
        // dropped; null or an empty array yields null, which getFreeformBounds turns into
        // Rect.EMPTY.
        if (points != null && points.length > 0) {
            l = new long[points.length];
            for (int i = 0; i < points.length; i++) {
                Point2 point = points[i];
                l[i] = PackedPoint.packFloats(point.getX().toInt(), point.getY().toInt());
            }

            return l;
        }
        else

            return null;
    }

    /**
     * 多边形点数组的边界，如果不存在则为空。
     */
    private Rect getFreeformBounds() {
        Point2[] points;

        ShapeBase self = this;
        long[] l;
        // Only points stored directly under key 325 count; inherited points are ignored.
        if ((l = packPoints(points = (Point2[]) self.shapeAttrs.getDirectAttr(325))) == null)
            return Rect.EMPTY;
        else
            return CollectionUtil.getBounds(l);
    }

    /**
     * Bounding box accounting for text insets and rotation.
     */
    private Rect getEffectiveBounds() {
        // Insets come from getMarginPoints, so inline shapes keep tiny values while others drop
        // those below 0.05. The origin-based rotated box grows left and up by the left and top
        // insets and right and down by the other two; a 100 by 50 box with 2-point insets gives x
        // -2, y -2, width 104, height 54.
        float margin = this.getMarginPoints(4143);
        float margin2 = this.getMarginPoints(4145);

        float margin3 = this.getMarginPoints(4144);
        float margin4 = this.getMarginPoints(4146);
        // 考虑到框可能有文本旋转。
        Rect bounds = this.getRotatedBounds(this.getRotation());
        Rect rect2 = new Rect(bounds.getX() - margin, bounds.getY() - margin3, bounds.getWidth() + margin + margin2, bounds.getHeight() + margin3 + margin4);
        return rect2;
    }

    /**
     * Bounding rectangle in points (for rotation computation).
     */
    final Rect getRotatedBounds(double d) {
        // Builds an origin-based box from the snapped width and height. When the document was
        // loaded with an MswVersion above 12 and ShapeTransform2 treats the angle as sideways, the
        // box is turned 90 degrees, which swaps its sides.
        float w = this.snapToTwip((float) this.getHeight());
        float w2 = this.snapToTwip((float) this.getWidth());
        Rect k = new Rect(0.0f, 0.0f, w2, w);

        // So a 100x200 box rotated 90 degrees would have a corresponding 200x100 bounding rectangle.
        if (this.getDocument().getThemeHolder().loadOptions.getMswVersion() > 12 && ShapeTransform2.isSideways((float) d))
            k = CollectionUtil.rotateRect(k, 90.0f);
        return k;
    }

    private float snapToTwip(float f) {
        ShapeBase self;
        // For a top-level shape with a text box link the value is converted to EMUs, floored to a
        // multiple of 635 and converted back; 10.03 points is 127381, floored to 127000, which is
        // 10.0 points. Otherwise the value itself is floored to a multiple of 635.
        int i = (self = this).isTopLevel() && this.textBoxLink != null ? 1 : 0;
        f = i != 0 ? (float) CollectionUtil.pointToEmu(f) : f;
        double d = Math.floor(f / 635.0) * 635.0;
        return (float) (i != 0 ? d / 12700.0 : d);
    }

    /**
     * Reads margin value in points; returns 0 if below 0.05pt.
     */
    private float getMarginPoints(int i) {
        // Reads an inset stored in EMUs and returns points. Inline shapes return the converted
        // value at once, so neither the bottom rule nor the 0.05 cut-off applies to them.
        float f;
        int v = (Integer) this.fetchShapeAttr(i);
        f = (float) (v / 12700.0);
        if (this.isInline())
            return f;
        if (i == 4146) {
            // 旧版本文档中位于单元格内的形状，底部边距为零。
            int i2 = this.getParentParagraph() != null && this.getParentParagraph().getParentNode() != null && this.getParentParagraph().getParentNode().getNodeType() == 7 ? 1 : 0;
            int i3 = this.getWrapType() == 1 ? 1 : 0;
            int i4;
            i4 = this.getDocument().getThemeHolder().loadOptions.getMswVersion() != 0 && this.getDocument().getThemeHolder().loadOptions.getMswVersion() < 15 ? 1 : 0;
            f = i4 != 0 && i3 == 0 && i2 != 0 ? 0.0f : f;
        }
        // Example: 500 EMUs is about 0.039 points and becomes 0, while 635 EMUs gives 0.05 and is
        // kept.
        if ((double) f < 0.05)
            return 0.0f;
        else
            return f;
    }

    /**
     * 获取或设置使用此元素作为字段的超链接时显示的工具提示。
     */
    public String getScreenTip() {

        return (String) this.fetchShapeAttr(909);
    }

    public void setScreenTip(String value) {
        // Null is rejected by checkNotNull, but an empty string is stored as given; setTarget
        // behaves the same way.
        CollectionUtil.checkNotNull((Object) value, "value");

        this.setShapeAttr(909, value);
    }

    /**
     * Gets or sets text that links on shape click.
     */
    public String getHRef() {

        return (String) this.fetchShapeAttr(898);
    }

    public void setHRef(String value) {
        CollectionUtil.checkNotNull((Object) value, "value");
        // Empty input removes key 898 instead of storing it, so getHRef returns the inherited
        // value afterwards.
        if (StringUtil.hasChars(value))
            this.setShapeAttr(898, value);
        else
            this.removeShapeAttr(898);
    }

    public String getTarget() {

        return (String) this.fetchShapeAttr(4120);
    }

    public void setTarget(String value) {
        CollectionUtil.checkNotNull((Object) value, "value");
        this.setShapeAttr(4120, value);
    }
    /**
     * Gets or sets the alternative text string of the shape.
     */
    public String getAlternativeText() {

        String s = this.getShapeProps().getAlternativeText();
        // Any value without characters comes back as the empty string, which computeLayoutHash
        // depends on when it hashes this result; getTitle and getName apply the same rule.
        return StringUtil.hasChars(s) ? s : "";
    }

    public void setAlternativeText(String value) {
        CollectionUtil.checkNotNull((Object) value, "value");
        this.getShapeProps().setAlternativeText(value);
    }

    /**
     * Gets or sets the title string of the shape.
     */
    public String getTitle() {

        String s = this.getShapeProps().getTitle();
        return StringUtil.hasChars(s) ? s : "";
    }

    public void setTitle(String value) {
        CollectionUtil.checkNotNull((Object) value, "value");
        this.getShapeProps().setTitle(value);
    }

    /**
     * Gets the shape name.
     */
    public String getName() {

        String s = this.getShapeProps().getName();
        return StringUtil.hasChars(s) ? s : "";
    }

    public void setName(String value) {
        CollectionUtil.checkNotNull((Object) value, "value");
        this.getShapeProps().setName(value);
    }

    public boolean isInsertRevision() {
        return NodeUtils.isInsertRevision(this);
    }

    public boolean isDeleteRevision() {
        return NodeUtils.isDeleteRevision(this);
    }

    /**
     * Returns true if this node is in a “move from” revision; otherwise, false.
     */
    public boolean isMoveFromRevision() {
        return NodeUtils.isMoveFromRevision((MarkerNode) this);
    }

    public boolean isMoveToRevision() {
        return NodeUtils.isMoveToRevision((MarkerNode) this);
    }

    public boolean isTopLevel() {
        // A shape is nested only when its parent has node type 17 or 18; a shape with no parent,
        // or under a paragraph or any other node, counts as top level.
        if (this.getParentNode() != null && (this.getParentNode().getNodeType() == 17 || this.getParentNode().getNodeType() == 18))
            return false;
        else
            return true;
    }

    public boolean isGroup() {
        if (this.getShapeType() == -1)
            return true;
        else
            return false;
    }

    public boolean isImage() {
        if (this.getShapeType() == 75)
            return true;
        else
            return false;
    }

    final boolean isInkType() {
        if (this.getShapeType() == 202)
            return true;
        else
            return false;
    }

    /**
     * Returns true when shape is a horizontal line.
     */
    public boolean isHorizontalRule() {
        return this.getShapeProps().isHorizontalRule();
    }

    /**
     * True for any WordArt shape.
     */
    public boolean isWordArt() {
        return this.getShapeProps().isWordArt();
    }

    public boolean canHaveImage() {
        // Only group shapes, type -1 as in isGroup, are excluded.
        switch (this.getShapeType()) {

            case -1:
                return false;
        }
        return true;
    }

    /**
     * 当此 shape 锁定其锚点时为 true；否则为 false。
     */
    public boolean getAnchorLocked() {

        return (Boolean) this.fetchShapeAttr(4099);
    }

    public void setAnchorLocked(boolean value) {

        this.setShapeAttr(4099, value ? true : false);
    }

    /**
     * 是否保持宽高比？
     */
    public boolean getAspectRatioLocked() {
        return this.getShapeProps().getAspectRatioLocked();
    }

    public void setAspectRatioLocked(boolean value) {
        this.getShapeProps().setAspectRatioLocked(value);
    }

    /**
     * Gets or sets whether the shape is allowed to overlap with sibling floating shapes when rendered.
     */
    public boolean getAllowOverlap() {

        return (Boolean) this.fetchShapeAttr(950);
    }

    public void setAllowOverlap(boolean value) {

        this.setShapeAttr(950, value ? true : false);
    }

    /**
     * Gets or sets the behindDoc value of the shape.
     */
    public boolean getBehindText() {

        return (Boolean) this.fetchShapeAttr(954);
    }

    public void setBehindText(boolean value) {

        this.setShapeAttr(954, value ? true : false);
    }

    /**
     * Whether the shape has its wrapping type set to Inline.
     */
    public boolean isInline() {
        if (this.getWrapType() == 0)
            return true;
        else
            return false;
    }

    /**
     * Gets or sets absolute X-coordinate of the shape bounding box left corner, in points.
     */
    public double getLeft() {

        // Left and top are stored as Double in points in the parent's coordinate space; getRight
        // and getBottom are derived from them and the unscaled size and are never stored.
        return (Double) this.fetchShapeAttr(4129);
    }

    public void setLeft(double value) {

        this.setShapeAttr(4129, value);
    }

    /**
     * Gets or sets absolute Y-coordinate of the shape bounding box top corner, in points.
     */
    public double getTop() {

        return (Double) this.fetchShapeAttr(4130);
    }

    public void setTop(double value) {

        this.setShapeAttr(4130, value);
    }

    public double getRight() {
        return this.getLeft() + this.getWidth();
    }

    public double getBottom() {
        return this.getTop() + this.getHeight();
    }

    /**
     * 获取或设置形状边界（不包括比例和旋转）的宽度（以点为单位）。
     */
    public double getWidth() {

        return (Double) this.fetchShapeAttr(4131);
    }

    public void setWidth(double value) throws Exception {

        // Goes through the aspect-ratio path and then zeroes the page-relative width key, so
        // applyWidthFromPage will not later override the explicit width; setHeight does the same
        // with 1985.
        this.setWidthAspect(value, true);
        resetAttrIfSet(1984);
    }

    /**
     * Gets or sets shape unscaled height.
     */
    public double getHeight() {

        return (Double) this.fetchShapeAttr(4132);
    }

    public void setHeight(double value) throws Exception {

        this.setHeightAspect(value, true);
        resetAttrIfSet(1985);
    }
    /**
     * Gets or sets the top text wrapping distance.
     */
    public double getDistanceTop() {
        int i;

        // Wrap distances are stored in EMUs: setters convert with pointToEmu and getters divide by
        // 12700, so a stored 19050 reads as 1.5 points.
        return (i = (Integer) this.fetchShapeAttr(901)) / 12700.0;
    }

    public void setDistanceTop(double value) {

        this.setShapeAttr(901, CollectionUtil.pointToEmu(value));
    }

    /**
     * Gets or sets the bottom text wrapping distance
     */
    public double getDistanceBottom() {
        int i;

        return (i = (Integer) this.fetchShapeAttr(903)) / 12700.0;
    }

    public void setDistanceBottom(double value) {

        this.setShapeAttr(903, CollectionUtil.pointToEmu(value));
    }

    /**
     * Gets or sets the left text wrapping distance
     */
    public double getDistanceLeft() {
        int i;

        return (i = (Integer) this.fetchShapeAttr(900)) / 12700.0;
    }

    public void setDistanceLeft(double value) {

        this.setShapeAttr(900, CollectionUtil.pointToEmu(value));
    }

    /**
     * Gets or sets the right text wrapping distance
     */
    public double getDistanceRight() {
        int v;

        return (v = (Integer) this.fetchShapeAttr(902)) / 12700.0;
    }

    public void setDistanceRight(double value) {

        this.setShapeAttr(902, CollectionUtil.pointToEmu(value));
    }

    /**
     * Gets or sets rotation angle in degrees relative to the parent shape with positive direction clockwise.
     */
    public double getRotation() {
        return this.getShapeProps().getRotation();
    }

    public void setRotation(double value) {
        this.getShapeProps().setRotation(value);
    }

    /**
     * Gets or sets the z order of the shape.
     */
    public int getZOrder() {

        return (Integer) this.fetchShapeAttr(4154);
    }

    public void setZOrder(int value) {

        this.setShapeAttr(4154, value);
    }

    /**
     * Gets the paragraph that contains the shape.
     */
    public Paragraph getParentParagraph() {

        // Returns null whenever the parent is not a Paragraph, such as for a shape inside a group.
        return CollectionUtil.asType(this.getParentNode(), Paragraph.class);
    }


    /// <summary>
    /// Returns a rect using the shape left and top
    /// along with the width and height being the unscaled, unrotated dimensions.
    /// </summary>
    final Rect getShapeRect() {
        return new Rect((float) this.getLeft(), (float) this.getTop(), (float) this.getWidth(), (float) this.getHeight());
    }

    /**
     * Gets the bounding rectangle of the shape.
     */
    public Rectangle2D.Float getBounds() {

        // Values are in the parent's coordinate space, so for a child of a group they are the
        // group's coordinates; getBoundsInPoints gives the root-transformed form.
        Rect k,k2 = k = this.getShapeRect();
        return Rect.toRectangle(k2);
    }
    public void setBounds(Rectangle2D.Float value) {
        this.setBoundsRect(Rect.fromRectangle(value));
    }
    final void setBoundsRect(Rect k) {
        // Unlike setWidth and setHeight this skips validation and the aspect-ratio lock and leaves
        // the page-relative size keys as they are.
        this.setLeft((double) k.getLeft());
        this.setTop((double) k.getTop());
        this.setWidthInternal((double) k.getWidth(), false);
        this.setHeightInternal((double) k.getHeight(), false);
    }

    /// <summary>
    /// Gets the bounds in top level coordinate system transforming all parent changes.
    /// </summary>
    final Rect getBoundsInPointsRect() {

        return this.transformBounds(this.getShapeRect());
    }

    /// <summary>
    /// Gets the bounds in top level coordinate system transforming all parent changes.
    /// </summary>

    public Rectangle2D.Float getBoundsInPoints() {
        return Rect.toRectangle(getBoundsInPointsRect());

    }

    final Rect getEffectBoundsRect() {
        return this.getEffectiveBounds();
    }

    /// <summary>
    /// Returns the rectangle in points that bounds the shape, including text insets and inferred text rotation
    /// wherever appropriate.
    /// </summary>

    public Rectangle2D.Float getBoundsWithEffects() {

        Rect k;
        return Rect.toRectangle(((k = this.getEffectiveBounds())));

    }

    final boolean hasNoInsets() {
        // True only when all four inset keys resolve to exactly 0, so even a value below the
        // 0.05-point cut-off in getMarginPoints makes it false.
        if (((Integer) this.fetchShapeAttr(4143)).intValue() == 0 &&
                ((Integer) this.fetchShapeAttr(4145)).intValue() == 0 &&
                ((Integer) this.fetchShapeAttr(4144)).intValue() == 0 &&
                ((Integer) this.fetchShapeAttr(4146)).intValue() == 0)
            return true;
        else
            return false;
    }

    final Rect applyInsets(Rect k) {
        int i;
        // Grows the rectangle outward by the four insets converted from EMUs, with no cut-off and
        // no rotation, unlike getEffectiveBounds; (10,10)-(110,60) with 12700 on each side becomes
        // (9,9)-(111,61).
        float f = k.getLeft() - (float) ((i = (Integer) this.fetchShapeAttr(4143)) / 12700.0);
        float x2 = k.getRight() + (float) ((i = (Integer) this.fetchShapeAttr(4145)) / 12700.0);
        return Rect.fromLTRB(f, k.getTop() - (float) ((i = (Integer) this.fetchShapeAttr(4144)) / 12700.0),
                x2, k.getBottom() + (float) ((i = (Integer) this.fetchShapeAttr(4146)) / 12700.0));
    }

    public Rectangle2D.Float adjustWithEffects(Rectangle2D.Float source) {
        // Public form of applyInsets for AWT rectangles.
        return Rect.toRectangle(applyInsets(Rect.fromRectangle(source)));
    }

    /**
     * Gets the shape type.
     */
    public int getShapeType() {
        return this.getShapeProps().getShapeType();
    }

    public byte getMarkupLanguage() {
        return this.markupLanguage;
    }

    /**
     * Gets width/height in points.
     */
    public Point2D.Float getSizeInPoints() {
        // The size comes from root-transformed bounds, so for nested shapes it reflects the scale
        // of every enclosing group, unlike getWidth and getHeight.
        return PackedFloatPair.unpackPoint(this.getBoundsInPointsRect().getSize());
    }

    /**
     * 相对于水平或垂直轴（由旋转角度决定）的镜像将应用于此 shape。
     */
    public int getFlipOrientation() {
        return this.getShapeProps().getFlipOrientation();
    }

    public void setFlipOrientation(int value) {
        this.getShapeProps().setFlipOrientation(value);
    }

    /**
     * Gets or sets the relative horizontal position.
     */
    public int getRelativeHorizontalPosition() {

        return (Integer) this.fetchShapeAttr(912);
    }

    public void setRelativeHorizontalPosition(int value) {

        this.setShapeAttr(912, value);
    }

    /**
     * Gets or sets the relative vertical position.
     */
    public int getRelativeVerticalPosition() {

        return (Integer) this.fetchShapeAttr(914);
    }

    public void setRelativeVerticalPosition(int value) {

        this.setShapeAttr(914, value);
    }

    /**
     * Gets or sets the horizontal alignment.
     */
    public int getHorizontalAlignment() {

        return (Integer) this.fetchShapeAttr(911);
    }

    public void setHorizontalAlignment(int value) {

        this.setShapeAttr(911, value);
    }

    /**
     * Gets or sets the vertical alignment.
     */
    public int getVerticalAlignment() {

        return (Integer) this.fetchShapeAttr(913);
    }

    public void setVerticalAlignment(int value) {

        this.setShapeAttr(913, value);
    }

    /**
     * Gets or sets the text wrapping style of the shape.
     */
    public int getWrapType() {

        return (Integer) this.fetchShapeAttr(4097);
    }

    public void setWrapType(int value) {

        this.setShapeAttr(4097, value);
    }

    /**
     * Gets or sets the text wrapping side of the shape.
     */
    public int getWrapSide() {

        return (Integer) this.fetchShapeAttr(4098);
    }

    public void setWrapSide(int value) {

        this.setShapeAttr(4098, value);
    }
    /**
     * The coordinate origin as packed long (x in low 32 bits, y in high).
     */
    final long getCoordOriginPacked() {
        ShapeBase self;
        int x = (self = this).getShapeProps().getCoordOriginX();
        return CollectionUtil.packInts(x, this.getShapeProps().getCoordOriginY());
    }

    /**
     * Gets or sets the coordinate origin of the shape allowing positioning of the child shapes inside a group shape.
     */
    public Point getCoordOrigin() {
        return CollectionUtil.toPoint(this.getCoordOriginPacked());
    }
    final void setCoordOriginPacked(long l) {
        long l2;
        int i;
        // The low 32 bits become x and a signed shift extracts y, so negative origins round-trip:
        // packing (-5, 7) and splitting it here gives -5 and 7 again.
        l2 = (long) (i = (int) l);
        this.setCoordOriginX((int) l2);
        i = (int) (l = l >> 32);
        this.setCoordOriginY(i);
    }
    public void setCoordOrigin(Point value) {
        this.setCoordOriginPacked(CollectionUtil.fromPoint(value));
    }

    /**
     * 子形状局部空间分辨率的大小。
     */
    final long getCoordSizePacked() {
        int coordWidth = this.getShapeProps().getWidthValue();
        return CharUtils.packSize(coordWidth, this.getShapeProps().getHeightValue());
    }

    /**
     * Gets or sets the size of the child shapes local space resolution.
     */
    public Dimension getCoordSize() {
        return CharUtils.toDimension(this.getCoordSizePacked());
    }

    /**
     * 拒绝负的坐标空间大小。
     */
    final void setCoordSizeChecked(long l) {
        long l2;
        int i;
        // Both halves are read as signed ints, so a half with its top bit set counts as negative
        // and throws before anything is stored; zero is allowed, and toParentCoords does not scale
        // along a zero axis.
        if ((long) (i = (int) l) < 0 || (long) (i = (int) (l2 = l >>> 32)) < 0)
            throw new IllegalArgumentException("Local coordinate space size cannot be less than zero.\r\nParameter name: value");
        this.setCoordSizePacked(l);
    }
    public void setCoordSize(Dimension value) {
        this.setCoordSizeChecked(CharUtils.fromDimension(value));
    }
    /**
     * Gets the shape's font.
     */

    public Font getFont() {
        // Created on first use and cached; cloneInternal clears the cache so a copy builds its own
        // Font.
        if (this.font == null)
            this.font = new Font(this, this.getDocument());
        return this.font;
    }

    /**
     * True if shape represents a signature.
     */
    public boolean isSignatureLine() {

        return (Boolean) this.fetchShapeAttr(1983);
    }

    /**
     * 形状是否在表格单元格内布局。
     */
    public boolean isLayoutInCell() {

        return (Boolean) this.fetchShapeAttr(944);
    }

    public void isLayoutInCell(boolean value) {

        this.setShapeAttr(944, value);
    }

    final int getCoordOriginX() {
        return this.getShapeProps().getCoordOriginX();
    }

    final void setCoordOriginX(int i) {
        this.getShapeProps().setCoordOriginX(i);
    }

    final int getCoordOriginY() {
        return this.getShapeProps().getCoordOriginY();
    }

    final void setCoordOriginY(int i) {
        this.getShapeProps().setCoordOriginY(i);
    }
    final int getId() {
        // Reads the id stored by the constructor from the document's counter.
        return (Integer) this.fetchShapeAttr(4124);
    }

    final void setId(int value) {
        this.setShapeAttr(4124, value);
    }

    /**
     * True for canvas shapes.
     */
    final boolean isCanvasType() {

        if (this.getShapeType() == -2)
            return true;
        else
            return false;
    }

    final boolean isOleType() {

        if (this.getShapeType() == 201)
            return true;
        else
            return false;
    }

    final boolean isEmbeddedType() {

        if (this.isCanvasType() || this.isOleType())
            return true;
        else
            return false;
    }

    final boolean isKeepInCell() {

        return (Boolean) this.fetchShapeAttr(946);
    }

    final boolean isFloatingNonPicture() {
        // True for ordinary drawn shapes: anything that is not an image, canvas, OLE object,
        // horizontal rule, WordArt or text box type.
        if (!this.isImage() && !this.isEmbeddedType() && !this.isHorizontalRule() && !this.isWordArt() && !this.isTextBoxType())
            return true;
        else
            return false;
    }

    final boolean isPinned() {
        return (Boolean) this.fetchShapeAttr(945);
    }

    final void setPinned(boolean z) {
        this.setShapeAttr(945, z);
    }
    final long getSizePacked() {
        return PackedFloatPair.packFloats((float) this.getWidth(), (float) this.getHeight());
    }

    final int getWidthRelativeTo() {

        return (Integer) this.fetchShapeAttr(1988);
    }

    final int getHeightRelativeTo() {

        return (Integer) this.fetchShapeAttr(1989);
    }

    final int getCoordWidth() {
        return this.getShapeProps().getWidthValue();
    }

    final int getCoordHeight() {
        return this.getShapeProps().getHeightValue();
    }

    /// <summary>
    ///  Gets the rotation accumulated from this shape and all parent group shapes.
    /// </summary>
    final double getAbsoluteRotation() {
        // Adds this shape's own rotation, then each consecutive ancestor of node type 17, stopping
        // at the first other ancestor. A child at 30 degrees inside a type-17 group at 45 gives
        // 75, with no wrapping at 360.
        Node node = this;
        double d = 0.0;
        do {
            d += ((ShapeBase) node).getRotation();
        } while ((node = node.getParentNode()) != null && node.getNodeType() == 17);

        return d;
    }

    final boolean hasHRef() {

        return StringUtil.hasChars(this.getHRef());
    }

    final boolean isInlineLink() {
        ShapeBase self;
        // True only for inline images or canvases that carry a non-empty hyperlink.
        if ((self = this).isInline() && StringUtil.hasChars(this.getHRef()) && (this.isImage() || this.isCanvasType()))
            return true;
        else
            return false;
    }

    final PropertySource getShapeAttrs() {
        return shapeAttrs;
    }

    final void setShapeAttrs(PropertySource shapeAttrs) {
        this.shapeAttrs = shapeAttrs;
    }

    final PropertyCollection2 getRunAttrs() {
        return runAttrs;
    }

    final void setRunAttrs(PropertyCollection2 runAttrs) {
        this.runAttrs = runAttrs;
    }

    int getRenderMode() {

        return (Integer) this.fetchShapeAttr(771);
    }

    final boolean needsFallbackRender() {
        // Any render mode other than 3 needs the fallback path.
        if (this.getRenderMode() != 3)
            return true;
        else
            return false;
    }

    final int getFillColor2() {

        return (Integer) this.fetchShapeAttr(128);
    }

    final void setFillColor2(int i) {

        this.setShapeAttr(128, i);
    }

    final int getLineColor() {

        return (Integer) this.fetchShapeAttr(138);
    }

    final void setLineColor(int i) {

        this.setShapeAttr(138, i);
    }

    final byte[] getPictureBytes() {

        return (byte[]) this.getDirectShapeAttr(1792);
    }

    final boolean isAutoRedraw() {

        return (Boolean) this.fetchShapeAttr(1855);
    }

    final boolean isInlinePlainImage() {
        if (this.isInline() && this.isFloatingNonPicture())
            return true;
        else
            return false;
    }

    /**
     * Wrap polygon points.
     */
    final long[] getWrapPoints() {
        Point2[] points;

        // Wrap polygon points are read with inheritance and converted by NodeUtils.toWrapPoints,
        // with null as the second argument.
        return NodeUtils.toWrapPoints(points = (Point2[]) this.fetchShapeAttr(899), null);
    }

    final boolean isCalloutType() {
        // True for 27 types: 41 to 52, 61 to 63, 77 to 83, 106 and 178 to 181.
        switch (this.getShapeType()) {

            case 106:
            case 41:
            case 42:
            case 47:
            case 48:
            case 49:
            case 50:
            case 44:
            case 45:
            case 46:
            case 43:
            case 51:
            case 52:
            case 63:
            case 62:
            case 61:
            case 77:
            case 78:
            case 79:
            case 80:
            case 81:
            case 82:
            case 83:
            case 180:
            case 181:
            case 178:
            case 179:
                return true;
        }
        return false;
    }

    final boolean isConnectorType() {
        // True for 32 to 40, 120 and 177.
        switch (this.getShapeType()) {

            case 32:
            case 33:
            case 34:
            case 36:
            case 37:
            case 39:
            case 40:
            case 35:
            case 38:
            case 120:
            case 177:
                return true;
        }
        return false;
    }

    final boolean isPictureFrameType() {
        switch (this.getShapeType()) {

            case 85:
            case 86:
            case 185:
                return true;
        }
        return false;
    }

    final boolean isFrameType() {
        switch (this.getShapeType()) {

            case 87:
            case 88:
            case 186:
                return true;
        }
        return false;
    }

    final boolean hasTextBoxLink() {
        // Tests getTextBoxWrapper, so only a link that is a DmlTypedShape counts here.
        if (this.getTextBoxWrapper() != null)
            return true;
        else
            return false;
    }

    final int getLayoutFlow() {
        // Markup language 0 derives the flow through ShapePresets from the wrapper's text frame
        // vertical type and text flow, returning 0 without a wrapper; other markup languages read
        // key 136 through shapeAttrs.fetchAttr.
        if (this.getMarkupLanguage() == 0) {
            ShapeBase self;
            if ((self = this).getTextBoxWrapper() != null) {
                return ShapePresets.getLayoutFlow(this.getTextBoxWrapper().getTextFrame().getVerticalType(), this.getTextBoxWrapper().getTextFlow());
            }
            else
                return 0;
        }
        else {
            ShapeBase self1;
            return (Integer) ((self1 = this)).shapeAttrs.fetchAttr(136);
        }
    }

    final int getLeftOffset() {
        return leftOffset;
    }

    final void setLeftOffset(int leftOffset) {
        this.leftOffset = leftOffset;
    }

    final int getTopOffset() {
        return topOffset;
    }

    final void setTopOffset(int topOffset) {
        this.topOffset = topOffset;
    }

    final int getDepthIndex() {
        return depthIndex;
    }

    final void setDepthIndex(int depthIndex) {
        this.depthIndex = depthIndex;
    }

    /**
     * 当存在正的偏移量，或第一个内容子级的结构类型为 3 时为 true。
     */
    final boolean isOffsetPositioned() {
        if (this.leftOffset > 0 || this.topOffset > 0)
            return true;
        else {
            Node node;
            if ((node = this.getFirstContentChild()) != null && node.getStructureKind() == 3)
                return true;
            else
                return false;
        }
    }

    /**
     * Gets the first child shape in the related shape container or null.
     */
    final ShapeBase getFirstChildShape() {
        // Looks in the node linked from the run attributes rather than in this shape's own
        // children, and returns null when there is no link or its first child is not a ShapeBase.
        if (this.getLinkedParent() != null)

            return CollectionUtil.asType(this.getLinkedParent().getFirstChild(), ShapeBase.class);
        else
            return null;
    }

    final boolean hasRenderableImage() throws Exception {
        ImageData imageData;
        // Only a markup-0 Shape whose image data comes from a linked source is checked, and it is
        // renderable when the loaded bytes are not an empty image; every other shape returns true.
        if (this.getMarkupLanguage() == 0 && this.getNodeType() == 18
                && (imageData = ((Shape) this).getImageData()).isLinkedSource()) {
            if (!EndRecordLocator.isEmptyImage(imageData.getImageBytes()))
                return true;
            else
                return false;
        }

        return true;
    }

    final int getLayoutIndex() {
        return layoutIndex;
    }

    final void setLayoutIndex(int layoutIndex) {
        this.layoutIndex = layoutIndex;
    }

    final long getCachedScaleX() {
        return cachedScaleX;
    }

    final void setCachedScaleX(long cachedScaleX) {
        this.cachedScaleX = cachedScaleX;
    }

    final long getCachedScaleY() {
        return cachedScaleY;
    }

    final void setCachedScaleY(long cachedScaleY) {
        this.cachedScaleY = cachedScaleY;
    }

    final ShapeWrapper2 getTextBoxLink() {
        return this.textBoxLink;
    }

    final void setTextBoxLink(ShapeWrapper2 textBoxLink) {
        // The link is attached first and then becomes both textBoxLink and shapeProps, the source
        // for every getShapeProps call; passing null clears both, so the next getShapeProps builds
        // a ShapePropertiesAdapter.
        if (textBoxLink != null)
            textBoxLink.attachShape(this);
        this.shapeProps = this.textBoxLink = textBoxLink;
    }

    final AbstractShape getShapeProps() {
        ShapeBase self;
        // Creates an adapter over this shape only when no link supplied one; it is kept until
        // setTextBoxLink or cloneInternal replaces it.
        if ((self = this).shapeProps == null)
            this.shapeProps = new ShapePropertiesAdapter(this);
        return this.shapeProps;
    }

    final boolean hasRelativePosition() {
        ShapeBase self;
        // Checks direct presence only, so a key set to 0 by setWidth or setHeight still counts as
        // relative positioning.
        if (!(self = this).shapeAttrs.hasAttr(1988) && !this.shapeAttrs.hasAttr(1989))
            return false;
        return true;
    }

    final boolean isDirty() {
        return dirty;
    }

    final void markDirty(boolean z) {
        this.dirty = true;
    }

    /**
     * Returns the coordinate size used for transforms, width low and height high. Explicit values
     * win when both are positive; otherwise a result is computed and cached, and once non-empty it
     * is returned on later calls without recomputing.
     */
    final long getCoordSizeValue() {
        // 如果设置了原始坐标数据，则将其用于此变换
        ShapeBase self;
        if ((self = this).getShapeProps().getWidthValue() > 0 && this.getShapeProps().getHeightValue() > 0)
            return this.getCoordSizePacked();
        if (CharUtils.isEmptySize(cachedCoordSize)) {
            Rect k;
            // 当没有设置原始坐标数据时，将坐标值设置为边界，
            // 或者在需要时设置为 1,1。
            if ((k = getFreeformBounds()).isEmpty())
                k = new Rect(0.0f, 0.0f, 1.0f, 1.0f);

            // Each side keeps its explicit value when positive and otherwise takes the bounds'
            // side truncated to int; explicit width 0, height 500 and point bounds 320 by 180 give
            // 320 by 500.
            this.cachedCoordSize = CharUtils.packSize(this.getShapeProps().getWidthValue() <= 0 ? (int) k.getWidth() : this.getShapeProps().getWidthValue(), this.getShapeProps().getHeightValue() <= 0 ? (int) k.getHeight() : this.getShapeProps().getHeightValue());
        }
        return this.cachedCoordSize;
    }

    /// <summary>
    /// 返回坐标宽度。
    /// </summary>

    final int getCoordSizeWidthValue() {
        // The width is the low 32 bits of getCoordSizeValue, and getCoordSizeHeightValue reads the
        // high 32 bits with an unsigned shift.
        return (int) getCoordSizeValue();
    }

    /// <summary>
    /// 返回坐标高度。
    /// </summary>

    final int getCoordSizeHeightValue() {
        return (int) (getCoordSizeValue() >>> 32);
    }

    final DmlTypedShape getTextBoxWrapper() {
        ShapeWrapper2 textBoxLink;
        // The cast of textBoxLink is cached once it is non-null; while it stays null the cast is
        // tried again on every call, so a link set later is still picked up.
        if (this.textBoxWrapper != null)
            return this.textBoxWrapper;

        this.textBoxWrapper = CollectionUtil.asType(textBoxLink = this.textBoxLink, DmlTypedShape.class);
        return this.textBoxWrapper;
    }

    final boolean isNonImageShape() {
        // Excludes images (75), text boxes (100), type 0, and canvas or OLE shapes.
        if (this.getShapeType() != 75 && this.getShapeType() != 100 && this.getShapeType() != 0 && !this.isEmbeddedType())
            return true;
        else
            return false;
    }

    /**
     * Is this shape a watermark shape in a header?
     */
    final boolean isHeaderWatermark() {
        HeaderFooter footer;
        // Applies to markup language 1 only: the shape must match one of the two watermark kinds
        // by name and type and lie under a HeaderFooter ancestor, found as type 4, that is a
        // header rather than a footer.
        if (this.getMarkupLanguage() != 1)
            return false;
        else if (!isPowerPlusWatermark() && !isPictureWatermark())
            return false;
        else if ((footer = CollectionUtil.asType(findAncestorOfType(4), HeaderFooter.class)) != null && footer.isHeader())
            return true;
        else
            return false;
    }

    /**
     * 识别PowerPlus水印
     */
    final boolean isPowerPlusWatermark() {
        // Matching is a case-sensitive substring test on the name together with the WordArt flag,
        // so a WordArt shape with another name is not recognised.
        if (this.getName().contains("PowerPlusWaterMarkObject") && this.isWordArt())
            return true;
        else
            return false;
    }

    /**
     * 标识图片水印
     */
    final boolean isPictureWatermark() {
        if (this.getName().contains("WordPictureWatermark") && this.isImage())
            return true;
        else
            return false;
    }

    final long getCachedSize() {
        // Holds the last page-relative width and height from applyWidthFromPage and
        // applyHeightFromPage, taken before insets; it starts at 0 by 0.
        return cachedSize;
    }

    /**
     * 此形状旋转了 +/-90 度吗？
     */
 private boolean isRotatedQuarter() {
        double d;
        // The normalised angle is a quarter turn in [45,135) or [225,315), so 90 and 300 give
        // true, while 30, 180 and exactly 135 give false.
        if ((d = MathUtil.normalizeAngle(this.getRotation())) >= 45.0 && d < 135.0 || d >= 225.0 && d < 315.0)
                return true;
        else
            return false;
    }

    private boolean isTextBoxType() {

        if (this.getShapeType() == 100)
            return true;
        else
            return false;
    }

    /**
     * Returns the node linked from the run attributes, or null.
     */
    private CompositeNode getLinkedParent() {
        BorderComplexAttr link;
        ShapeBase self;
        // Null when there is no link info or it names no node; syncTextBoxDocument and
        // getFirstChildShape depend on this result.
        if ((link = (self = this).runAttrs.getLinkInfo()) != null && link.getNode() != null)
            return link.getNode();
        else
            return null;
    }

    /**
     * Fallback side length used by packImageSize when no usable size exists; it is static and not
     * final, so a change affects every shape.
     */
    static double defaultDimension = 216.0;
    /**
     * Direct shape attributes keyed by integer; cloneInternal deep-clones this and runAttrs so
     * copies never share them.
     */
    private PropertySource shapeAttrs = new PropertySource();
    private PropertyCollection2 runAttrs = new PropertyCollection2();
    /**
     * These three caches are cleared in cloneInternal and rebuilt on demand by their getters.
     */
    private DmlTypedShape textBoxWrapper;
    private Font font;
    /**
     * When set it is also assigned to shapeProps, so shape properties are read and written through
     * the link.
     */
    private ShapeWrapper2 textBoxLink;
    private AbstractShape shapeProps;
    private int layoutIndex;
    private long cachedScaleX = 0;
    private long cachedScaleY = 0;
    /**
     * Set only in the constructor; the value 0 or 1 selects between the two code paths used across
     * the class.
     */
    private byte markupLanguage;
    private int leftOffset;
    private int topOffset;
    private int depthIndex;
    /**
     * Snapshot written by updateLayoutHash; it holds an int hash widened to long.
     */
    private long layoutHash;
    private boolean dirty;
    /**
     * Fallback coordinate size cached by getCoordSizeValue; an empty size means it has not been
     * computed yet.
     */
    private long cachedCoordSize = CharUtils.packSize(0, 0);
    private long cachedSize = PackedFloatPair.packFloats(0.0f, 0.0f);
}

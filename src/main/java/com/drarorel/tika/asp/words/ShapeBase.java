/*
 * Base node for document shapes that keeps all shape data in two attribute stores: shape
 * attributes resolved from the shape's own value, then per-shape-type defaults, then global
 * defaults; and run attributes that carry revision marks and text formatting. Width and height are
 * written through a lazily created layout delegate, which is either the attached shape wrapper or
 * a fresh ShapeFormatImpl, and are read back through the shape attributes. Local coordinates are
 * mapped to parent and page space by walking up the chain of ancestor shapes. Page-relative
 * positions and sizes are resolved from the enclosing section's page setup. A hash snapshot of
 * visible properties supports change detection, and cloning resets the per-instance caches.
 */
package com.drarorel.tika.asp.words;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Iterator;

import com.drarorel.tika.asp.words.internal.BooleanHasher;
import com.drarorel.tika.asp.words.internal.ClassId;
import com.drarorel.tika.asp.words.internal.CommonUtil;
import com.drarorel.tika.asp.words.internal.DoubleUtil;
import com.drarorel.tika.asp.words.internal.FixedPoint;
import com.drarorel.tika.asp.words.internal.FloatUtil;
import com.drarorel.tika.asp.words.internal.ImageInfo;
import com.drarorel.tika.asp.words.internal.ImageUtils;
import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.RectF;
import com.drarorel.tika.asp.words.internal.StreamUtil;
import com.drarorel.tika.asp.words.internal.StringUtil2;

/**
 * Subclasses must supply isAutoSized, which decides whether the relative width and height rules
 * apply; the other behaviour rests on the shared attribute stores and the delegate returned by
 * getLayoutDelegate.
 */
public abstract class ShapeBase extends CompositeNode<Node> implements RevisionTrackable, ShapeAttrSource, ZOrderable, MarkerNode {

    /**
     * The markup language byte is compared with 0 and 1 throughout the class to choose between two
     * handling paths, for example in position offsets, the layout flow and shape index validation.
     */
    protected ShapeBase(DocumentBase doc, byte markupLanguage) {
        super(doc);
        this.markupLanguage = markupLanguage;
        // Only a shape created inside a document gets a fresh ID from it; a shape built with a
        // null document keeps whatever the ID attribute resolves to by default.
        if (doc != null) {
            setId(doc.nextUniqueId());//Assign unique ID
        }
    }

    /**
     * Each call builds a new renderer around this shape, so state kept in one renderer is not
     * shared with later calls.
     */
    public ShapeRenderer getShapeRenderer()  throws Exception{
        return new ShapeRenderer(this);
    }

	/**
     * {@inheritDoc}
     */
    @Override
    @ReservedForInternalUse
    @Deprecated
    public Paragraph getParentParagraph_IInline() {
        return getParentParagraph();
    }
	/**
     * {@inheritDoc}
     */
    @Override
    @ReservedForInternalUse
    @Deprecated
    public DocumentBase getDocument_IInline() {
        return getDocument();
    }

	/**
     * {@inheritDoc}
     */
    @Override
    @ReservedForInternalUse
    @Deprecated
    public RunAttrCollection getExpandedRunPr_IInline(int flags) {
        // Expanded run properties are computed by InlineHelper from this node, so inherited
        // paragraph and style formatting is merged in; getRunPr_IInline returns only the shape's
        // own collection.
        return InlineHelper.getExpandedRunPr((MarkerNode) this, flags);
    }

	/**
     * {@inheritDoc}
     */
    @Override
    @ReservedForInternalUse
    @Deprecated
    public RunAttrCollection getRunPr_IInline() {
        // Returns the live collection and does not copy it, so edits made by the caller change
        // this shape directly.
        return runAttrs;
    }

	/**
     * {@inheritDoc}
     */
    @Override
    @ReservedForInternalUse
    @Deprecated
    public void setRunPr_IInline( RunAttrCollection value) {
        // Replaces the whole run attribute store; getters that read revisions and run attributes
        // see the new collection right away.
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
	  public void setZOrder_IShape( int value) {
         setZOrder(value);
      }

	  /**
	   * Only the value stored on this shape is returned; a null result means the shape has no own
	   * value and lookups should fall back to inherited defaults.
	   */
	  @Override
	  @ReservedForInternalUse
      @Deprecated
	  public Object getDirectShapeAttr(int key) {
          return shapeAttrs.getOwn(key);
      }

	  @ReservedForInternalUse
      @Deprecated
	  public Object fetchInheritedShapeAttr(int key) {
          PropertySource defaults;
          // When the registry knows the current shape type, its defaults win; otherwise the global
          // default for the key is used, so a key is never left without a resolution path.
          if ((defaults = ShapeTypeRegistry.getShapeType(getShapeType())) != null) {
              return defaults.getValueOrDefault(key);
          } else {
              return PropertySource.getDefaultValue(key);
          }
      }

	  @Override
	  @ReservedForInternalUse
      @Deprecated
	  public Object fetchShapeAttr( int key) {
          Object directShapeAttr;
          // A stored null counts as absent and falls through to the inherited value, so storing
          // null cannot hide a default.
          if ((directShapeAttr = getDirectShapeAttr(key)) != null) {
              return directShapeAttr;
          } else {
              return fetchInheritedShapeAttr(key);
          }
      }

      @Override
      @ReservedForInternalUse
      @Deprecated
	  public void setShapeAttr(  int key,   Object value) {
          // Writes to this shape's own store only; inherited defaults are not touched, and
          // removeShapeAttr restores fallback to them.
          shapeAttrs.setLocal(key, value);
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
          return runAttrs.getInsertRevision();
      }

	  @Override
	  @ReservedForInternalUse
      @Deprecated
      public void setInsertRevision( InsertDeleteRevision value) {
          // Revision setters write straight into the run attribute store, while the getters read
          // through the collection's typed accessors.
          runAttrs.setLocal(14, value);
      }

	  @Override
	  @ReservedForInternalUse
      @Deprecated
      public InsertDeleteRevision getDeleteRevision() {
          return runAttrs.getDeleteRevision();
      }

	  @Override
	  @ReservedForInternalUse
      @Deprecated
      public void setDeleteRevision( InsertDeleteRevision value) {
          runAttrs.setLocal(12, value);
      }

      @Override
      @ReservedForInternalUse
      @Deprecated
	  public MoveRevision getMoveFromRevision() {
          return runAttrs.getMoveFromRevision();
      }

	  @Override
	  @ReservedForInternalUse
	  @Deprecated
      public void setMoveFromRevision( MoveRevision value) {
          runAttrs.setLocal(13, value);
      }

      @Override
      @ReservedForInternalUse
      @Deprecated
	  public MoveRevision getMoveToRevision() {
          return runAttrs.getMoveToRevision();
      }

	  @Override
	  @ReservedForInternalUse
      @Deprecated
	  public void setMoveToRevision( MoveRevision value) {
          runAttrs.setLocal(15, value);
      }

      @Override
      @ReservedForInternalUse
      @Deprecated
	  public void removeMoveRevisions() {
          // Both move keys are cleared together, and they match the keys used by
          // setMoveFromRevision and setMoveToRevision, so a shape cannot be left with only half of
          // a move pair.
          runAttrs.remove(13);
          runAttrs.remove(15);
      }

      @Override
      @ReservedForInternalUse
      @Deprecated
	  public Object getDirectRunAttr( int fontAttr) {
          return runAttrs.getOwn(fontAttr);
      }

      @Override
      @ReservedForInternalUse
      @Deprecated
	  public Object fetchInheritedRunAttr( int fontAttr) {
          // Unlike getDirectRunAttr, this resolves through InlineHelper against the shape's
          // surroundings, so it can return a value even when the shape stores none of its own.
          return InlineHelper.fetchInheritedAttr((MarkerNode) this, fontAttr);
      }

      @Override
      @ReservedForInternalUse
      @Deprecated
	  public void setRunAttr(  int fontAttr,   Object value) {
          runAttrs.setLocal(fontAttr, value);
      }

      @Override
      @ReservedForInternalUse
      @Deprecated
	  public void removeRunAttr(  int key) {
          runAttrs.remove(key);
      }

      @Override
      @ReservedForInternalUse
      @Deprecated
	  public void clearRunAttrs() {
          runAttrs.clear();
      }

	/**
	 * Maps a point from this shape's local coordinate space into its parent's space: it subtracts
	 * the coordinate origin, scales by size over coordinate size on each axis, then adds the
	 * shape's left and top. For example, with origin (0,0), coordinate size 1000x1000, width 100,
	 * height 50, left 10 and top 20, the local point (500,500) becomes x = 500*0.1+10 = 60 and y =
	 * 500*0.05+20 = 45.
	 */
	private long transformPointToParent(long packed) {
        float x;
        float y = FixedPoint.getY(packed);
        // The low 32 bits of the packed value hold the X float's bit pattern, and FixedPoint.getY
        // reads the high half.
        x = Float.intBitsToFloat((int)packed) - (int)getCoordOriginPacked();
        y -= (int)(getCoordOriginPacked() >> 32);
        // A zero coordinate size on an axis skips scaling on that axis, which avoids a division by
        // zero; the point is then only offset.
        if (!DoubleUtil.areEqual((int)getCoordSizePacked(), 0d)) {
            x *= getWidth()/(int)getCoordSizePacked();
        }

        if (!DoubleUtil.areEqual((int)(getCoordSizePacked() >>> 32), 0d)) {
            y *= getHeight()/(int)(getCoordSizePacked() >>> 32);
        }

        return FixedPoint.pack(x + (float)getLeft(), y + (float)getTop());
    }

	public Point2D.Float localToParent( Point2D.Float value)  {
      return FixedPoint.toPoint2D(transformPointToParent(FixedPoint.fromPoint2D(value)));
    }

	/**
	 * Only the top-left and bottom-right corners are mapped, and width and height are rebuilt as
	 * their differences, so the result is an axis-aligned box in the outermost shape's parent
	 * space.
	 */
	final RectF transformBoundsToPage(   RectF rect) {
        long a = transformThroughAncestors(rect.getLocation());
        long b = transformThroughAncestors(FixedPoint.pack(rect.getRight(), rect.getBottom()));
        return new RectF(Float.intBitsToFloat((int)a), FixedPoint.getY(a), Float.intBitsToFloat((int)b) - Float.intBitsToFloat((int)a), FixedPoint.getY(b) - FixedPoint.getY(a));
    }

	/**
	 * Applies each ancestor shape's local-to-parent mapping from the innermost outwards, and stops
	 * at the first ancestor that is not a shape, such as a paragraph; a top-level shape returns
	 * the point unchanged.
	 */
	final long transformThroughAncestors(long packed) {
        Node n = getParentNode();
        while (n instanceof ShapeBase) {
            packed = ((ShapeBase)n).transformPointToParent(packed);
            n = n.getParentNode();
        }
        return packed;
    }

	/**
	 * A SHAPE node checks its own children; any other node, such as a group, returns true as soon
	 * as one descendant Shape has children, searching deeply.
	 */
	final boolean hasNestedChildren() {
        if (getNodeType() == NodeType.SHAPE) {
            return hasChildNodes();
        }
        Iterator i = getChildNodes(NodeType.SHAPE, true).iterator();
        while (i.hasNext()) {
            Shape s;
            if ((s = (Shape)i.next()).hasChildNodes()) {
                return true;
            }
        }
        return false;
    }

	/**
	 * True when any FIELD_START node is found anywhere below this shape in a deep search.
	 */
	final boolean hasShape22Children() {
        if (getChildNodes(NodeType.FIELD_START, true).getCount() > 0) {
            return true;
        }
        return false;
    }

	/**
	 * Checks this shape's own wrapper first, then every descendant Shape's wrapper; descendants
	 * without a wrapper are skipped.
	 */
	final boolean hasShapeWithMarker(int shapeTypeId) {
        if (shapeData != null && shapeData.getShapeKind() == shapeTypeId) {
            return true;
        }
        for (Node s : getChildNodes(NodeType.SHAPE, true).toArray()) {
            ShapeBase shape = (Shape)s;
            if (shape.shapeData != null && shape.shapeData.getShapeKind() == shapeTypeId) {
                return true;
            }
        }
        return false;
    }

	final void setShapeIndex(int value) {
        // The value is validated only for markup language 1; for other languages any int is stored
        // as given.
        if (getMarkupLanguage() == 1) {
            ValueParser.checkValue(value);
        }
        setShapeAttr(4155, value);
    }

	/**
     * Creates a deep copy of this node.
     */
    @Override
    Node deepCloneWith(boolean preservePendingState, NodePairListener options) {
        ShapeBase shape = (ShapeBase)super.deepCloneWith(preservePendingState, options);
        shape.shapeAttrs = (PropertySource)shapeAttrs.deepClone();
        shape.runAttrs = (RunAttrCollection)runAttrs.deepClone();
        shape.font = null; // Force cloned shape to create its own font.
        // Clearing the delegate keeps the clone from sharing the source's delegate; setShapeData
        // below points it at the duplicated wrapper, or getLayoutDelegate later builds a new
        // ShapeFormatImpl.
        shape.layoutDelegate = null;
        if (shapeData != null) {
            // The wrapper is duplicated with the same pending-state and listener options as the
            // node clone, so the clone owns its own wrapper.
            shape.setShapeData(shapeData.duplicate(preservePendingState, options));
            shape.shapeData.attachShape(shape);
        }
        return shape;
    }

	  /**
	   * NodeUtils.fitSize adjusts the requested size for this node before it is stored, and both
	   * axes are written without updating the aspect ratio.
	   */
	  final void applySize( double width,  double height) throws Exception {
        SizeF size = NodeUtils.fitSize(this, width, height);
        setWidthInternal(size.getWidth(), false);
        setHeightInternal(size.getHeight(), false);
    }

	  final void setWidthPoints( double value) {
        setWidthInternal(value, false);
    }

	  final void setHeightPoints( double value) {
        setHeightInternal(value, false);
    }

	  /**
	   * The image size is applied first, and only when both sides are zero; the current width and
	   * height are then written back through the delegate so both sides pass through its scale
	   * setters.
	   */
	  final void resetSizeFromContent() throws Exception {
        setSizeFromImage();
        setWidthInternal(getWidth(), false);
        setHeightInternal(getHeight(), false);
    }

	  /**
	   * Climbs parent links until isTopLevel holds; the cast assumes every non-top-level parent is
	   * a shape node, which isTopLevel's group and shape check supplies.
	   */
	  final ShapeBase getTopLevelShape() {
        ShapeBase n = this;
        while (!n.isTopLevel()) {
            n = (ShapeBase)n.getParentNode();
        }
        return n;
    }

	/**
	 * True only for a type-0 shape with zero width and zero height that still stores its own
	 * non-empty wrap polygon.
	 */
	final boolean isEmptyWrapper() {
        ShapePoint[] polygon;
        polygon = (ShapePoint[])shapeAttrs.getOwn(325);
        return getShapeType() == 0 && DoubleUtil.isZero(getWidth()) && DoubleUtil.isZero(getHeight()) && polygon != null && polygon.length > 0;
    }

	  /**
	   * Moves the shape onto its wrap polygon's bounds and shifts the polygon so those bounds
	   * start at the origin. The bounds are divided by 20 to get points: bounds
	   * (200,400,2000,1000) give left 10, top 20, width 100 and height 50, and a polygon point
	   * (300,500) becomes (100,100).
	   */
	  final void normalizeWrapPolygon() {
        RectF rect;
        // An empty polygon yields RectF.EMPTY, so a shape without a polygon returns here
        // unchanged.
        if (FloatUtil.isZeroPacked((rect = getWrapPolygonBounds()).getSize())) {
            return;
        }
        double newWidth = (double)rect.getWidth()/20.0, newHeight = (double)rect.getHeight()/20.0;
        setWidthInternal(newWidth, false);
        setHeightInternal(newHeight, false);
        setLeft((double)rect.getX()/20.0);
        setTop((double)rect.getY()/20.0);
        ShapePoint[] polygon = (ShapePoint[])shapeAttrs.get(325);
        for (int i = 0; i < polygon.length; i++) {
            // The array is changed in place and then stored again with setShapeAttr so the change
            // is recorded as this shape's own value.
            polygon[i] = new ShapePoint(polygon[i].getX().getValue() - (int)rect.getX(), polygon[i].getY().getValue() - (int)rect.getY());
        }
        setShapeAttr(325, polygon);
    }

	  /**
	   * The attribute is read as twips and divided by 20, so 720 twips give a height of 36 points;
	   * it is then removed so a later call does nothing.
	   */
	  final void applyHorizontalRuleWidth() {
        if (isHorizontalRule() && shapeAttrs.containsKey(917)) {
            int twips = ((Integer)getDirectShapeAttr(917));
            double newHeight = twips/20.0;
            setHeightInternal(newHeight, false);
            removeShapeAttr(917);
        }
    }

	  final void applyPageRelativePositions() {
        Section sect;
        PageSetup pageSetup;
        // Returns early for nested shapes, for markup language 0 when the wrapper does not support
        // nesting, and when there is no Section ancestor to take page dimensions from.
        if (!isTopLevel() || getMarkupLanguage() == 0 && !shapeData.supportsNesting() || (sect = (Section)getAncestor(NodeType.SECTION)) == null) {
            return;
        }
        pageSetup = sect.getPageSetup();
        // Positions are resolved before sizes; the size steps read only the page setup and the
        // shape's own attributes, not the left and top just set.
        applyHorizontalPosition(pageSetup);
        applyVerticalPosition(pageSetup);
        applyRelativeWidth(pageSetup);
        applyRelativeHeight(pageSetup);
    }

	final void setCoordSizeRaw(long packedSize) {
        getLayoutDelegate().setPackedBounds(packedSize);
    }

	  final void setLayoutWidth(int value) {
        getLayoutDelegate().setLowBits(value);
    }

	  final void setLayoutHeight(int value) {
        getLayoutDelegate().setHighBits(value);
    }

	  /**
	   * Compares against the snapshot taken by updateStateHash, so the result only means something
	   * after that method has run at least once; two different states can still share a hash.
	   */
	  final boolean hasStateChanged() throws Exception {
        if (stateHash != computeStateHash()) {
            return true;
        }
        return false;
    }

	  final void updateStateHash() throws Exception {
        stateHash = computeStateHash();
    }

	  /**
	   * Only runs when the alternate-content owner exists and belongs to a different document, and
	   * then moves it to this shape's document.
	   */
	  final void syncDocument() {
        if (getOwnerNode() != null && getOwnerNode().getDocument() != getDocument()) {
            getOwnerNode().setDocument(getDocument());
        }
    }

	final ImageInfo getShapeImageFrame() throws Exception {
        Shape ancestorOfType = NodeUtils.asType(this, Shape.class);

        if (ancestorOfType != null && ancestorOfType.hasImage()) {
            ImageData renderableImage = ancestorOfType.getImageData();

            // A fixed image decodes its processed bytes, otherwise the raw bytes are used; a null
            // byte array returns null instead of reaching ImageUtils.
            byte[] bytesToDecode = ancestorOfType.isImageFixed()
                    ? renderableImage.getImageBytes()
                    : renderableImage.getRawImageBytes();

            return bytesToDecode != null
                    ? ImageUtils.readImageInfo(bytesToDecode)
                    : null;
        }
        return null;
    }

	  final void markAsSignatureLine( boolean hideGraphic) {
        // Skipped for a shape that is already a signature line, so the identifier stored on first
        // marking is kept.
        if (!isSignatureLine()) {
            setShapeAttr(1983, true);
            setShapeAttr(1922, ClassId.newId().format("B").toUpperCase());
        }
    }

	/**
	 * Title and description are combined only when a title is present: "A" and "B" give "Title: A
	 * - Description: B", "A" and empty give "Title: A", and an empty title returns the description
	 * unchanged.
	 */
	static String buildTitleDescription( String title,   String description) {
        String result = description;
        if (StringUtil2.isNotEmpty(title)) {
            result = MessageFormatter.format("Title: {0}", title);
            if (StringUtil2.isNotEmpty(description)) {
                result = MessageFormatter.format("{0} - Description: {1}", result, description);
            }
        }
        return result;
    }

	/**
	 * Returns false for -2, 0, 100 and 201, the same values that isPlaceholderType, isType201 and
	 * isLegacyPicture test; every other type is reported as supported.
	 */
	static boolean isSupportedShapeType(int shapeType) {
        switch (shapeType) {
            case -2:
            case 0:
            case 100:
            case 201:
                return false;

            default:
                return true;
        }
    }

	  private void applyHorizontalPosition(PageSetup pageSetup) {
        Object relHPosDef;
        // A missing value or -10001 both mean no relative position, and Left is left unchanged.
        if ((relHPosDef = shapeAttrs.get(1986)) == null || ((Integer)relHPosDef).intValue() == -10001) {
            return;
        }
        // The stored value is in thousandths: 250 gives 0.25, so with a page width of 612 points
        // the left becomes 153.
        double relativeValue = ((Integer)relHPosDef).intValue()/1000.0;
        // Relative-to values not listed here do not change Left, but the distance offset below is
        // still applied.
        switch (getRelativeHorizontalPosition()) {
            case 0:
                setLeft(pageSetup.getTextWidth()*relativeValue);
                break;

            case 1:
                setLeft(pageSetup.getPageWidth()*relativeValue);
                break;

            case 4:
            case 7:
                setLeft(pageSetup.getLeftMargin()*relativeValue);
                break;

            case 5:
            case 6:
                setLeft(pageSetup.getRightMargin()*relativeValue);
                break;
        }
        double posXOffset;
        // For markup language 0 the left-side distance, divided by 12700 to convert EMUs to
        // points, is added on top of the computed left.
        if (getMarkupLanguage() == 0 && !DoubleUtil.isZero(posXOffset = (int)fetchShapeAttr(4143)/12700.0)) {
            setLeft(getLeft() + posXOffset);
        }
    }

	  private void applyVerticalPosition(PageSetup pageSetup) {
        Object relVPosDef;
        // Shapes inside a table never get a relative vertical position.
        if (getAncestor(NodeType.TABLE) != null) {
            return;
        }
        if ((relVPosDef = shapeAttrs.get(1987)) == null || ((Integer)relVPosDef).intValue() == -10001) {
            return;
        }
        double relativeValue = ((Integer)relVPosDef).intValue()/1000.0;
        switch (getRelativeVerticalPosition()) {
            case 0:
                setTop(pageSetup.getTextHeight()*relativeValue);
                break;

            case 1:
                setTop(pageSetup.getPageHeight()*relativeValue);
                break;

            case 4:
            case 6:
            case 7:
                setTop(pageSetup.getTopMargin()*relativeValue);
                break;

            case 5:
                setTop(pageSetup.getBottomMargin()*relativeValue);
                break;
        }
        double posYOffset;
        // For markup language 0 the top-side distance, converted by dividing by 12700, is added to
        // the computed top.
        if (getMarkupLanguage() == 0 && !DoubleUtil.isZero(posYOffset = (int)fetchShapeAttr(4144)/12700.0)) {
            setTop(getTop() + posYOffset);
        }
    }

	  /**
	   * Resolves a width given in thousandths of a page measure: 500 against a 612-point page
	   * width gives 306 points, and for markup language 0 the left and right distances are then
	   * subtracted, with a floor of 0.75 points.
	   */
	  private void applyRelativeWidth(PageSetup pageSetup) {
        if (isAutoSized()) {
            return;
        }
        Object relWidthDef;
        if ((relWidthDef = getDirectShapeAttr(1984)) == null) {
            return;
        }
        double fraction;
        // A zero or negative fraction is ignored, which is how setWidth switches this rule off by
        // resetting the attribute to 0.
        if ((fraction = (Integer)relWidthDef/1000.0) <= 0) {
            return;
        }
        // Relative-to bases not listed in the switch keep the current width.
        double resolvedSize = getWidth();
        switch (getRelativeWidthBase()) {
            case 0:
                resolvedSize = pageSetup.getTextWidth()*fraction;
                break;

            case 1:
                resolvedSize = pageSetup.getPageWidth()*fraction;
                break;

            case 2:
            case 5:
                resolvedSize = pageSetup.getLeftMargin()*fraction;
                break;

            case 3:
            case 4:
                resolvedSize = pageSetup.getRightMargin()*fraction;
                break;
        }
        // The width before distances are subtracted is stored in the X half of defaultSize, and
        // the Y half is kept.
        defaultSize = FloatUtil.packFloats((float)resolvedSize, FloatUtil.unpackY(defaultSize));
        if (getMarkupLanguage() == 0) {
            double distanceLeft = (int)fetchShapeAttr(4143)/12700.0;
            double distanceRight = (int)fetchShapeAttr(4145)/12700.0;
            if (!DoubleUtil.isZero(distanceLeft) || !DoubleUtil.isZero(distanceRight)) {
                resolvedSize = Math.max(0.75, resolvedSize - distanceLeft - distanceRight);
            }
        }
        // setRotatedWidth writes to height when the shape is turned near 90 or 270 degrees.
        setRotatedWidth(Math.abs(resolvedSize));
    }
	abstract boolean isAutoSized();

	  /**
	   * Works like applyRelativeWidth for the vertical axis, using the top and bottom distances
	   * and storing the resolved height in the Y half of defaultSize.
	   */
	  private void applyRelativeHeight(PageSetup pageSetup) {
        if (isAutoSized()) {
            return;
        }
        Object relHeightDef;
        if ((relHeightDef = getDirectShapeAttr(1985)) == null) {
            return;
        }
        double fraction;
        if ((fraction = (Integer)relHeightDef/1000.0) <= 0) {
            return;
        }
        double resolvedSize = getHeight();
        switch (getRelativeHeightBase()) {
            case 0:
                resolvedSize = pageSetup.getTextHeight()*fraction;
                break;

            case 1:
                resolvedSize = pageSetup.getPageHeight()*fraction;
                break;

            case 2:
            case 4:
            case 5:
                resolvedSize = pageSetup.getTopMargin()*fraction;
                break;

            case 3:
                resolvedSize = pageSetup.getBottomMargin()*fraction;
                break;
        }
        // The X half of defaultSize is read back from its low 32 bits so that only the height part
        // is replaced.
        this.defaultSize = FloatUtil.packFloats(Float.intBitsToFloat((int)this.defaultSize), (float)resolvedSize);
        if (getMarkupLanguage() == 0) {
            double distanceTop = (int)fetchShapeAttr(4144)/12700.0;
            double distanceBottom = (int)fetchShapeAttr(4146)/12700.0;
            if (!DoubleUtil.isZero(distanceTop) || !DoubleUtil.isZero(distanceBottom)) {
                resolvedSize = Math.max(0.75, resolvedSize - distanceTop - distanceBottom);
            }
        }
        setRotatedHeight(Math.abs(resolvedSize));
    }

	/**
	 * Near-quarter rotations swap the axes, so a width measured on the page is stored as the
	 * unrotated height.
	 */
	private void setRotatedWidth(double value) {
        if (isRotatedQuarter()) {
            setHeightInternal(value, false);
        } else {
            setWidthInternal(value, false);
        }
    }

	private void setRotatedHeight(double value) {
        if (isRotatedQuarter()) {
            setWidthInternal(value, false);
        } else {
            setHeightInternal(value, false);
        }
    }

	/**
	 * With the aspect ratio locked, height is scaled by the same factor as width: a 100x50
	 * reference and a new width of 200 give factor 2 and height 100. Both results pass through
	 * checkSize before they are stored.
	 */
	private void setWidthKeepingAspect(  double value,   boolean updateRatio) throws Exception {
        double validated = NodeUtils.checkSize(this, value, true, "width");
        if (getAspectRatioLocked()) {
            long sizeUnits;
            // The reference size comes from getImageSizeOrDefault, so a zero current size falls
            // back to the image or to the default square.
            double scaleFactor = validated/Float.intBitsToFloat((int)(sizeUnits = getImageSizeOrDefault()));
            double proportionalHeight = FloatUtil.unpackY(sizeUnits)*scaleFactor;
            proportionalHeight = NodeUtils.checkSize(this, proportionalHeight, true, "height");
            setHeightInternal(proportionalHeight, true);
        }
        setWidthInternal(validated, true);
    }

	private void setHeightKeepingAspect(  double value,   boolean updateRatio) throws Exception {
        double validated = NodeUtils.checkSize(this, value, true, "height");
        if (getAspectRatioLocked()) {
            long sizePx;
            double scaleFactor = validated/FloatUtil.unpackY(sizePx = getImageSizeOrDefault());
            double proportionalWidth = Float.intBitsToFloat((int)sizePx)*scaleFactor;
            proportionalWidth = NodeUtils.checkSize(this, proportionalWidth, true, "width");
            setWidthInternal(proportionalWidth, true);
        }
        setHeightInternal(validated, true);
    }

	/**
	 * Resets only an attribute that resolves to a non-null value, storing 0 instead of removing it
	 * so inherited defaults do not take effect again.
	 */
	private void resetAttrToZero(int key) {
        if (shapeAttrs.get(key) != null) {
            setShapeAttr(key, 0);
        }
    }

	/**
	 * Width is written as the delegate's horizontal scale; getWidth reads it back through the
	 * shape attributes.
	 */
	private void setWidthInternal( double value,   boolean updateRatio) {
        getLayoutDelegate().setHorizontalScale(value, updateRatio);
    }

	private void setHeightInternal( double value,   boolean updateRatio) {
        getLayoutDelegate().setVerticalScale(value, updateRatio);
    }

	private void setSizeFromImage() throws Exception {
        // Runs only when both width and height are zero, so an explicit size on either axis is
        // never overwritten by the image size.
        if (!(DoubleUtil.isZero(getWidth()) && DoubleUtil.isZero(getHeight()))) {
            return;
        }
        ImageInfo image;
        if ((image = getShapeImageFrame()) != null) {
            setWidthInternal(image.getWidthPoints(), false);
            setHeightInternal(image.getHeightPoints(), false);
        }
    }

	private long getImageSizeOrDefault() throws Exception{
        double sizeXPts = getWidth();
        double sizeYPts = getHeight();
        // When either side is zero, the image size is used only if both sides are zero and an
        // image frame exists; otherwise both sides become defaultSizePts. A width of 0 with a
        // height of 50 therefore gives 216x216.
        if (DoubleUtil.isZero(sizeXPts) || DoubleUtil.isZero(sizeYPts)) {
            ImageInfo ref;
            if ((ref = getShapeImageFrame()) != null && DoubleUtil.isZero(sizeXPts) && DoubleUtil.isZero(sizeYPts)) {
                sizeXPts = ref.getWidthPoints();
                sizeYPts = ref.getHeightPoints();
            } else {
                sizeXPts = defaultSizePts;
                sizeYPts = defaultSizePts;
            }
        }
        return FloatUtil.packFloats((float)sizeXPts, (float)sizeYPts);
    }

	// Multiplicative hash over the shape's visible properties.
	private long computeStateHash() throws Exception{
        // Each property is XORed into the running value and then multiplied, so the order of terms
        // matters; doubles and booleans are folded in through BooleanHasher.hash, and strings
        // through their own hashCode.
        return ((((((((((((((((((((0x50C5D1F
                ^ toString(70).hashCode())*16777619
                ^ getName().hashCode())*16777619
                ^ getHRef().hashCode())*16777619
                ^ getTarget().hashCode())*16777619
                ^ getScreenTip().hashCode())*16777619
                ^ getAlternativeText().hashCode())*16777619
                ^ getZOrder())*16777619
                ^ BooleanHasher.hash(getWidth()))*16777619
                ^ BooleanHasher.hash(getHeight()))*16777619
                ^ BooleanHasher.hash(getAnchorLocked()))*16777619
                ^ BooleanHasher.hash(getAllowOverlap()))*16777619
                ^ BooleanHasher.hash(getBehindText()))*16777619
                ^ BooleanHasher.hash(getLeft()))*16777619
                ^ BooleanHasher.hash(getTop()))*16777619
                ^ BooleanHasher.hash(getRight()))*16777619
                ^ BooleanHasher.hash(getBottom()))*16777619
                ^ BooleanHasher.hash(getDistanceTop()))*16777619
                ^ BooleanHasher.hash(getDistanceBottom()))*16777619
                ^ BooleanHasher.hash(getDistanceLeft()))*16777619
                ^ BooleanHasher.hash(getDistanceRight()))*16777619
                ^ getWrapType();

    }

	/**
	 * Returns null for a null or empty array, which callers treat as having no polygon.
	 */
	private static long[] packPoints( ShapePoint[] points) {
        long[] ls;
        if (points != null && points.length > 0) {
            ls = new long[points.length];
            for (int i = 0; i < points.length; i++) {
                ShapePoint p = points[i];
                ls[i] = FixedPoint.pack(p.getX().getValue(), p.getY().getValue());
            }
            return ls;
        }
        return null;
    }

	/**
	 * Reads only the shape's own polygon, so an inherited polygon gives RectF.EMPTY.
	 */
	private RectF getWrapPolygonBounds() {
        long[] ls;
        ShapePoint[] points;
        if ((ls = packPoints(points = (ShapePoint[])shapeAttrs.getOwn(325))) == null) {
            return RectF.EMPTY;
        }
        return NodeUtils.getBounds(ls);
    }

	/**
	 * Starts from the rotation-aware bounds at the origin and pads each side with its effect
	 * distance from getSpacingPoints, so the box can extend to negative coordinates.
	 */
	private RectF computeBoundsWithEffects() {
        float bl = getSpacingPoints(4143);
        float br = getSpacingPoints(4145);
        float bt = getSpacingPoints(4144);
        float bb = getSpacingPoints(4146);
        RectF m = getRotatedBounds(getRotation());
        return new RectF(m.getX() - bl, m.getY() - bt, m.getWidth() + bl + br, m.getHeight() + bt + bb);
    }

	final RectF getRotatedBounds(double rotation) {
        float height = snapToGrid((float)getHeight());
        float width = snapToGrid((float)getWidth());
        RectF bounds = new RectF(0.0F, 0.0F, width, height);
        boolean swapped;
        // Axes are swapped only when the document's compatibility version is above 12 and the
        // rotation is a quarter turn; otherwise rotation is ignored here.
        if (getDocument().getDisplaySettings().compatibilityOptions.getMswVersion() > 12 && ShapeRenderTransform.isQuarterTurn((float)rotation)) {
            swapped = true;
        } else {
            swapped = false;
        }

        if (swapped) {
            return NodeUtils.rotateRect(bounds, 90.0F);
        } else {
            return bounds;
        }
    }

	// Rounds the value down to a multiple of 635 EMUs.
	private float snapToGrid( float value) {
        double steps;
        boolean inEmu;
        // The EMU grid is used only for a top-level shape that has a wrapper; nested shapes and
        // shapes without a wrapper take the plain branch.
        if (this.isTopLevel()) {
            inEmu = this.shapeData != null;
        } else {
            inEmu = false;
        }

        if (inEmu) {
            steps = Math.floor((double)NodeUtils.pointsToEmu(value)/635.0D);
        } else {
            steps = Math.floor((double)value/635.0D);
        }

        double result;
        if (inEmu) {
            // Steps are turned back into points by multiplying by 635 and dividing by 12700, so
            // 200 steps give 10.0 points.
            result = steps*635.0D/12700.0D;
        } else {
            result = steps*635.0D;
        }

        return (float)result;
    }

	/**
	 * Divides the stored value by 12700, so 6350 gives 0.5 points; inline shapes return it as is.
	 */
	private float getSpacingPoints( int key) {
        int hundredths = (Integer)fetchShapeAttr(key);
        float points = (float)((double)hundredths/12700.0D);
        if (this.isInline()) {
            return points;
        } else {
            // The bottom distance is dropped to zero for a legacy compatibility version (set and
            // below 15), a wrap type other than 1, and a parent paragraph that sits in a table
            // cell.
            if (key == 4146) {
                boolean blank = this.getParentParagraph() != null && this.getParentParagraph().getParentNode() != null && this.getParentParagraph().getParentNode().getNodeType() == NodeType.CELL;
                boolean closeFit = this.getWrapType() == 1;
                boolean legacy = this.getDocument().getDisplaySettings().compatibilityOptions.getMswVersion() != 0 && this.getDocument().getDisplaySettings().compatibilityOptions.getMswVersion() < 15;
                if (legacy && !closeFit && blank) {
                    points = 0.0F;
                }
            }

            // For floating shapes, values below 0.05 points are treated as no spacing.
            return (double)points < 0.05D ? 0.0F : points;
        }
    }

	public String getScreenTip() {
        return (String)fetchShapeAttr(909);
    }

	public void setScreenTip( String value) {
        NodeUtils.checkNotNull((Object)value, "value");
        setShapeAttr(909, value);
    }

	public String getHRef() {
        return (String)fetchShapeAttr(898);
    }

	public void setHRef( String value) {
        NodeUtils.checkNotNull((Object)value, "value");
        // An empty string removes the attribute instead of storing it, so getHRef falls back to
        // the inherited value.
        if (StringUtil2.isNotEmpty(value)) {
            setShapeAttr(898, value);
        } else {
            removeShapeAttr(898);
        }
    }

	public String getTarget() {
        return (String)fetchShapeAttr(4120);
    }

	public void setTarget( String value) {
        NodeUtils.checkNotNull((Object)value, "value");
        setShapeAttr(4120, value);
    }

	/**
	 * Null and empty delegate values both become "", so callers never get null; getTitle and
	 * getName follow the same rule.
	 */
	public String getAlternativeText() {
        String text;
        return StringUtil2.isNotEmpty(text = getLayoutDelegate().getAlternativeText()) ? text : "";
    }

	public void setAlternativeText( String value) {
        NodeUtils.checkNotNull((Object)value, "value");
        getLayoutDelegate().setAlternativeText(value);
    }

	public String getTitle() {
        String title;
        return StringUtil2.isNotEmpty(title = getLayoutDelegate().getTitle()) ? title : "";
    }

	public void setTitle( String value) {
        NodeUtils.checkNotNull((Object)value, "value");
        getLayoutDelegate().setTitle(value);
    }

	public String getName() {
        String n;
        return StringUtil2.isNotEmpty(n = getLayoutDelegate().getName()) ? n : "";
    }

	public void setName( String value) {
        NodeUtils.checkNotNull((Object)value, "value");
        getLayoutDelegate().setName(value);
    }
	public boolean isInsertRevision() {
        return NodeUtils.isInsertRevision(this);
    }

	public boolean isDeleteRevision() {
        return NodeUtils.isDeleteRevision(this);
    }

	public boolean isMoveFromRevision() {
        return NodeUtils.isMoveFromRevision(this);
    }

	public boolean isMoveToRevision() {
        return NodeUtils.isMoveToRevision(this);
    }

	/**
	 * A shape counts as top-level unless its parent is a group shape or a shape node, so one
	 * inside a paragraph or with no parent is top-level.
	 */
	public boolean isTopLevel() {
        if (getParentNode() == null || getParentNode().getNodeType() != NodeType.GROUP_SHAPE && getParentNode().getNodeType() != NodeType.SHAPE) {
            return true;
        }
        return false;
    }

	public boolean isGroup() {
        if (getShapeType() == -1) {
            return true;
        }
        return false;
    }

	public boolean isImage() {
        if (getShapeType() == 75) {
            return true;
        }
        return false;
    }

	final boolean isType202() {
        if (getShapeType() == 202) {
            return true;
        }
        return false;
    }

	public boolean isHorizontalRule() {
        return getLayoutDelegate().isHorizontalRule();
    }

	public boolean isWordArt() {
        return getLayoutDelegate().isWordArt();
    }

	/**
	 * Only group shapes (type -1) are refused an image.
	 */
	public boolean canHaveImage() {
        switch (getShapeType()) {
            case -1:
                return false;

            default:
                return true;
        }
    }

	public boolean getAnchorLocked() {
        return ((Boolean)fetchShapeAttr(4099));
    }

	public void setAnchorLocked( boolean value) {
        setShapeAttr(4099, value);
    }

	public boolean getAspectRatioLocked() {
        return getLayoutDelegate().getAspectRatioLocked();
    }

	public void setAspectRatioLocked( boolean value) {
        getLayoutDelegate().setAspectRatioLocked(value);
    }

	public boolean getAllowOverlap() {
        return ((Boolean)fetchShapeAttr(950));
    }

	public void setAllowOverlap( boolean value) {
        setShapeAttr(950, value);
    }

	public boolean getBehindText() {
        return ((Boolean)fetchShapeAttr(954));
    }

	public void setBehindText( boolean value) {
        setShapeAttr(954, value);
    }

	public boolean isInline() {
        if (getWrapType() == 0) {
            return true;
        }
        return false;
    }

	public double getLeft() {
        return ((Double)fetchShapeAttr(4129));
    }

	public void setLeft( double value) {
        setShapeAttr(4129, value);
    }

	public double getTop() {
        return ((Double)fetchShapeAttr(4130));
    }

	public void setTop( double value) {
        setShapeAttr(4130, value);
    }

	public double getRight() {
        return getLeft() + getWidth();
    }

	public double getBottom() {
        return getTop() + getHeight();
    }

	public double getWidth() {
        return ((Double)fetchShapeAttr(4131));
    }

	public void setWidth( double value) throws Exception {
        setWidthKeepingAspect(value, true);
        // Clearing the relative width to 0 makes applyRelativeWidth skip this shape, so the
        // explicit width is not replaced later; setHeight does the same for the relative height.
        resetAttrToZero(1984);
    }

	public double getHeight() {
        return ((Double)fetchShapeAttr(4132));
    }

	public void setHeight( double value) throws Exception {
        setHeightKeepingAspect(value, true);
        resetAttrToZero(1985);
    }

	/**
	 * Distances are stored in EMUs and divided by 12700 on read; each setter converts points with
	 * pointsToEmu before storing.
	 */
	public double getDistanceTop() {
        return ((int)fetchShapeAttr(901))/12700.0D;
    }

	public void setDistanceTop( double value) {
        setShapeAttr(901, NodeUtils.pointsToEmu(value));
    }

	public double getDistanceBottom() {
        return ((int)fetchShapeAttr(903))/12700.0D;
    }

	public void setDistanceBottom( double value) {
        setShapeAttr(903, NodeUtils.pointsToEmu(value));
    }

	public double getDistanceLeft() {
        return ((int)fetchShapeAttr(900))/12700.0D;
    }

	public void setDistanceLeft( double value) {
        setShapeAttr(900, NodeUtils.pointsToEmu(value));
    }

	public double getDistanceRight() {
        return ((int)fetchShapeAttr(902))/12700.0D;
    }

	public void setDistanceRight( double value) {
        setShapeAttr(902, NodeUtils.pointsToEmu(value));
    }

	public double getRotation() {
        return getLayoutDelegate().getRotation();
    }

	public void setRotation( double value) {
        getLayoutDelegate().setRotation(value);
    }

	public int getZOrder() {
        return ((Integer)fetchShapeAttr(4154));
    }

	public void setZOrder( int value) {
        setShapeAttr(4154, value);
    }
	public Paragraph getParentParagraph() {
        return NodeUtils.asType(getParentNode(), Paragraph.class);
    }

	/**
	 * Left, top, width and height as stored, in parent coordinates, with no rotation or effect
	 * padding applied.
	 */
	final RectF getRawBounds() {
        return new RectF((float)this.getLeft(), (float)this.getTop(), (float)this.getWidth(), (float)this.getHeight());
    }

	public Rectangle2D.Float getBounds() {
        return RectF.toRectangle2D(getRawBounds());
    }

	/**
	 * Position goes into attributes while size goes through the delegate without touching the
	 * aspect ratio.
	 */
	final void applyBounds( RectF rect) {
        setLeft(rect.getLeft());
        setTop(rect.getTop());
        setWidthInternal(rect.getWidth(), false);
        setHeightInternal(rect.getHeight(), false);
    }

	public void setBounds( Rectangle2D.Float value) {
        applyBounds(RectF.fromRectangle2D(value));
    }

	/**
	 * The raw bounds are mapped through every ancestor shape into outermost coordinates.
	 */
	final RectF getBoundsInPointsRect() {
        return transformBoundsToPage(getRawBounds());
    }

	public Rectangle2D.Float getBoundsInPoints() {
        return RectF.toRectangle2D(getBoundsInPointsRect());
    }

	final RectF getEffectBoundsRect() {
        return computeBoundsWithEffects();
    }

	public Rectangle2D.Float getBoundsWithEffects() {
        return RectF.toRectangle2D(computeBoundsWithEffects());
    }

	/**
	 * Checks the same four distance keys that applyEffectPadding and computeBoundsWithEffects use.
	 */
	final boolean hasNoEffectPadding() {
        if (((int)fetchShapeAttr(4143)) == 0 && ((int)fetchShapeAttr(4145)) == 0 && ((int)fetchShapeAttr(4144)) == 0 && ((int)fetchShapeAttr(4146)) == 0) {
            return true;
        }
        return false;
    }

	/**
	 * Grows a rectangle by the four effect distances, each divided by 12700: 12700 on every side
	 * turns (0,0,10,10) into left and top -1 and right and bottom 11. Unlike getSpacingPoints,
	 * this applies no inline or small-value rules.
	 */
	final RectF applyEffectPadding( RectF rect) {
        float minX = rect.getLeft() - (float)((int)fetchShapeAttr(4143)/12700.0);
        float maxX = rect.getRight() + (float)((int)fetchShapeAttr(4145)/12700.0);
        float minY = rect.getTop() - (float)((int)fetchShapeAttr(4144)/12700.0);
        float maxY = rect.getBottom() + (float)((int)fetchShapeAttr(4146)/12700.0);
        return RectF.fromLTRB(minX, minY, maxX, maxY);
    }

	public Rectangle2D.Float adjustWithEffects( Rectangle2D.Float source) {
        return RectF.toRectangle2D(applyEffectPadding(RectF.fromRectangle2D(source)));
    }

	public int getShapeType() {
        return getLayoutDelegate().getShapeType();
    }

	public byte getMarkupLanguage() {
        return markupLanguage;
    }

	public Point2D.Float getSizeInPoints() {
        return FloatUtil.unpackPoint(getBoundsInPointsRect().getSize());
    }

	public int getFlipOrientation() {
        return getLayoutDelegate().getFlipOrientation();
    }

	public void setFlipOrientation( int value) {
        getLayoutDelegate().setFlipOrientation(value);
    }

	public int getRelativeHorizontalPosition() {
        return ((int)fetchShapeAttr(912));
    }

	public void setRelativeHorizontalPosition( int value) {
        setShapeAttr(912, value);
    }

	public int getRelativeVerticalPosition() {
        return ((int)fetchShapeAttr(914));
    }

	public void setRelativeVerticalPosition( int value) {
        setShapeAttr(914, value);
    }

	public int getHorizontalAlignment() {
        return ((int)fetchShapeAttr(911));
    }

	public void setHorizontalAlignment( int value) {
        setShapeAttr(911, value);
    }

	public int getVerticalAlignment() {
        return ((int)fetchShapeAttr(913));
    }

	public void setVerticalAlignment( int value) {
        setShapeAttr(913, value);
    }

	public int getWrapType() {
        return ((int)fetchShapeAttr(4097));
    }

	public void setWrapType( int value) {
        setShapeAttr(4097, value);
    }

	public int getWrapSide() {
        return ((int)fetchShapeAttr(4098));
    }

	public void setWrapSide( int value) {
        setShapeAttr(4098, value);
    }

	/**
	 * The origin is packed from two values of the layout delegate, X in the low 32 bits and Y in
	 * the high 32 bits, matching setCoordOriginPacked.
	 */
	final long getCoordOriginPacked() {
        return NodeUtils.packPoint(getLayoutDelegate().getWrapType(), getLayoutDelegate().getZOrder());
    }

	public Point getCoordOrigin() {
        return CommonUtil.toPoint(getCoordOriginPacked());
    }

	final void setCoordOriginPacked(long packed) {
        setLayoutOriginX((int)packed);
        setLayoutOriginY((int)(packed >> 32));
    }

	public void setCoordOrigin( Point value) {
        setCoordOriginPacked(CommonUtil.fromPoint(value));
    }

	/**
	 * The coordinate size is packed from the delegate's picture type and crop mode values, and
	 * transformPointToParent and getResolvedCoordSize read from it.
	 */
	final long getCoordSizePacked() {
        return StreamUtil.packSize(getLayoutDelegate().getPictureType(), getLayoutDelegate().getCropMode());
    }

	public Dimension getCoordSize() {
        return StreamUtil.toDimension(getCoordSizePacked());
    }

	final void setCoordSizeChecked(long value) {
        // Each 32-bit half is checked on its own, so a negative width or a negative height is
        // rejected before anything is stored.
        if ((int)value < 0 || (int)(value >>> 32) < 0) {
            throw new IllegalArgumentException("Local coordinate space size cannot be less than zero.\r\nParameter name: value");
        }
        setCoordSizeRaw(value);
    }

	public void setCoordSize( Dimension value) {
        setCoordSizeChecked(StreamUtil.fromDimension(value));
    }

	/**
	 * The font wrapper is created on first use; deepCloneWith clears it so a clone builds its own.
	 */
	public Font getFont() {
        if (font == null) {
            font = new Font(this, getDocument());
        }
        return font;
    }

	public boolean isSignatureLine() {
        return (Boolean)fetchShapeAttr(1983);
    }

	public boolean isLayoutInCell() {
        return (Boolean)fetchShapeAttr(944);
    }

	public void isLayoutInCell( boolean value) {
        setShapeAttr(944, value);
    }

	final int getLayoutOriginX() {
        return getLayoutDelegate().getWrapType();
    }

	final void setLayoutOriginX( int value) {
        getLayoutDelegate().setWrapType(value);
    }

	final int getLayoutOriginY() {
        return getLayoutDelegate().getZOrder();
    }

	final void setLayoutOriginY( int value) {
        getLayoutDelegate().setZOrder(value);
    }

	final int getId() {
        return ((int)fetchShapeAttr(4124));
    }

	final void setId( int value) {
        setShapeAttr(4124, value);
    }

	final boolean isPlaceholderType() {
        if (getShapeType() == -2) {
            return true;
        }
        return false;
    }

	final boolean isType201() {
        if (getShapeType() == 201) {
            return true;
        }
        return false;
    }

	final boolean isSpecialShape() {
        if (!isPlaceholderType() && !isType201()) {
            return false;
        }
        return true;
    }

	final boolean getFlowWithText() {
        return (Boolean)fetchShapeAttr(946);
    }

	final boolean isPlainShape() {
        if (!isImage() && !isSpecialShape() && !isHorizontalRule() && !isWordArt() && !isLegacyPicture()) {
            return true;
        }
        return false;
    }

	final boolean getLockedFlag() {
        return (Boolean)fetchShapeAttr(945);
    }

	final void setLockedFlag( boolean value) {
        setShapeAttr(945, value);
    }

	final long getSizePacked() {
        return FloatUtil.packFloats((float)getWidth(), (float)getHeight());
    }

	final int getRelativeWidthBase() {
        return ((int)fetchShapeAttr(1988));
    }

	final int getRelativeHeightBase() {
        return ((int)fetchShapeAttr(1989));
    }

	final int getPictureTypeAttr() {
        return getLayoutDelegate().getPictureType();
    }

	final int getCropModeAttr() {
        return getLayoutDelegate().getCropMode();
    }

	/**
	 * Adds this shape's rotation to that of each enclosing group, stopping at the first parent
	 * that is not a GROUP_SHAPE; a top-level shape returns only its own rotation.
	 */
	final double getCumulativeRotation() {
        double total = 0.0D;
        Node cur = this;
        do {
            ShapeBase shape = (ShapeBase)cur;
            total += shape.getRotation();
        } while((cur = cur.getParentNode()) != null && cur.getNodeType() == NodeType.GROUP_SHAPE);

        return total;
    }

	final boolean hasHRef() {
        return StringUtil2.isNotEmpty(getHRef());
    }

	/**
	 * Requires an inline shape with a non-empty hyperlink that is either an image or a
	 * placeholder-type shape.
	 */
	final boolean isInlineLink() {
        if (isInline() && StringUtil2.isNotEmpty(getHRef()) && (isImage() || isPlaceholderType())) {
            return true;
        }
        return false;
    }

	final PropertySource getShapeAttrs() {
        return shapeAttrs;
    }

	final void setShapeAttrs( PropertySource value) {
        shapeAttrs = value;
    }

	final RunAttrCollection getRunAttrs() {
        return runAttrs;
    }

	final void setRunAttrs( RunAttrCollection value) {
        runAttrs = value;
    }

	int getLineStyleAttr() {
        return (Integer)fetchShapeAttr(771);
    }

	final boolean hasNonDefaultLineStyle() {
        if (getLineStyleAttr() != 3) {
            return true;
        }
        return false;
    }

	final int getFillTypeAttr() {
        return ((Integer)fetchShapeAttr(128));
    }

	final void setFillTypeAttr( int value) {
        setShapeAttr(128, value);
    }

	final int getOutlineAttr() {
        return ((Integer)fetchShapeAttr(138));
    }

	final void setOutlineAttr( int value) {
        setShapeAttr(138, value);
    }

	final byte[] getBlipData() {
        return ((byte[])getDirectShapeAttr(1792));
    }

	final boolean isFixedFlag() {
        return ((Boolean)fetchShapeAttr(1855));
    }

	final boolean isInlinePlainShape() {
        if (isInline() && isPlainShape()) {
            return true;
        }
        return false;
    }

	final long[] getWrapPolygonPacked() {
        ShapePoint[] points;
        return packPoints(points = (ShapePoint[])fetchShapeAttr(899));
    }

	final boolean isConnectorType() {
        switch (getShapeType()) {
            case 41:
            case 42:
            case 43:
            case 44:
            case 45:
            case 46:
            case 47:
            case 48:
            case 49:
            case 50:
            case 51:
            case 52:
            case 61:
            case 62:
            case 63:
            case 77:
            case 78:
            case 79:
            case 80:
            case 81:
            case 82:
            case 83:
            case 106:
            case 178:
            case 179:
            case 180:
            case 181:
                return true;

            default:
                return false;
        }
    }

	final boolean isBasicShapeType() {
        switch (getShapeType()) {
            case 32:
            case 33:
            case 34:
            case 35:
            case 36:
            case 37:
            case 38:
            case 39:
            case 40:
            case 120:
            case 177:
                return true;

            default:
                return false;
        }
    }

	final boolean isPictureType() {
        switch (getShapeType()) {
            case 85:
            case 86:
            case 185:
                return true;

            default:
                return false;
        }
    }

	final boolean isFrameType() {
        switch (getShapeType()) {
            case 87:
            case 88:
            case 186:
                return true;

            default:
                return false;
        }
    }

	final boolean hasTextContainer() {
        if (getDmlShape() != null) {
            return true;
        }
        return false;
    }

	/**
	 * Markup language 0 derives the value from the DML shape's text rectangle and right-to-left
	 * flag, or returns 0 when there is no DML shape; other languages read attribute 136, falling
	 * back to its default.
	 */
	final int getLayoutFlow() {
        if (this.getMarkupLanguage() == 0) {
            if (this.getDmlShape() != null) {
                return AutoShapeTypes.mapJustification(this.getDmlShape().getTextRect().getOutlineLevel(), this.getDmlShape().isRightToLeft());
            } else {
                return 0;
            }
        } else {
            return (int)this.shapeAttrs.getValueOrDefault(136);
        }
    }

	final int getOffsetX() {
        return offsetX;
    }

	final void setOffsetX( int value) {
        offsetX = value;
    }

	final int getOffsetY() {
        return offsetY;
    }

	final void setOffsetY( int value) {
        offsetY = value;
    }

	final int getOffsetZ() {
        return offsetZ;
    }

	final void setOffsetZ( int value) {
        offsetZ = value;
    }

	/**
	 * Positive X or Y offsets are enough; otherwise the answer depends on whether the first
	 * significant child is at layout level 3.
	 */
	final boolean hasOffset() {
        if (offsetX > 0 || offsetY > 0) {
            return true;
        }
        Node firstChild;
        if ((firstChild = getFirstSignificantChild()) == null || firstChild.getLayoutLevel() != 3) {
            return false;
        }
        return true;
    }

	final ShapeBase getFirstChildShape() {
        if (getOwnerNode() != null) {
            return NodeUtils.asType(getOwnerNode().getFirstChild(), ShapeBase.class);
        }
        return null;
    }

	/**
	 * Only markup-language-0 SHAPE nodes with a valid image are checked against the
	 * unsupported-format test; every other case counts as renderable.
	 */
	final boolean hasRenderableImage() throws Exception {
        if (getMarkupLanguage() == 0 && getNodeType() == NodeType.SHAPE) {
            ImageData imageData;
            if ((imageData = ((Shape)this).getImageData()).hasValidImage()) {
                return !ImageUtils.isUnsupportedImage(imageData.getImageBytes());
            }
        }
        return true;
    }

	final int getCachedFlags() {
        return cachedFlags;
    }

	final void setCachedFlags( int value) {
        cachedFlags = value;
    }

	final long getCachedRawA() {
        return cachedRawA;
    }

	final void setCachedRawA( long value) {
        cachedRawA = value;
    }

	final long getCachedRawB() {
        return cachedRawB;
    }

	final void setCachedRawB( long value) {
        cachedRawB = value;
    }

	final ShapeWrapper getShapeData() {
        return shapeData;
    }

	/**
	 * Attaches the wrapper before storing it and makes it the layout delegate; a null value clears
	 * the delegate so getLayoutDelegate will build a ShapeFormatImpl.
	 */
	final void setShapeData( ShapeWrapper value) {
        if (value != null) {
            value.attachShape(this);
        }
        shapeData = value;
        layoutDelegate = shapeData;
        // The DML cache is dropped so getDmlShape looks at the new wrapper.
        cachedContainer = null;
    }

	/**
	 * Lazy creation means the delegate exists after the first call, but setShapeData or
	 * deepCloneWith can replace or clear it.
	 */
	final AbstractShape getLayoutDelegate() {
        if (layoutDelegate == null) {
            layoutDelegate = new ShapeFormatImpl(this);
        }
        return layoutDelegate;
    }

	final boolean hasRelativeSizeAttrs() {
        if (!shapeAttrs.containsKey(1988) && !shapeAttrs.containsKey(1989)) {
            return false;
        }
        return true;
    }

	final boolean isFlagged() {
        return flagged;
    }

	final void markFlagged(boolean flagState) {
        flagged = true;
    }

	/**
	 * When both coordinate components are positive they are returned directly; otherwise a value
	 * filled from the wrap polygon bounds is computed once and kept while it is non-empty.
	 */
	final long getResolvedCoordSize() {
        if (getLayoutDelegate().getPictureType() > 0 && getLayoutDelegate().getCropMode() > 0) {
            return this.getCoordSizePacked();
        } else {
            if (StreamUtil.isEmpty(resolvedCoordSize)) {
                RectF rect;
                if ((rect = getWrapPolygonBounds()).isEmpty()) {
                    // With no own polygon a 1x1 box is used, so a zero component is replaced by 1
                    // and the result is never empty.
                    rect = new RectF(0.0F, 0.0F, 1.0F, 1.0F);
                }
                // Each non-positive component is taken from the polygon bounds on its own, so a
                // positive picture type is kept next to a computed height.
                resolvedCoordSize = StreamUtil.packSize(getLayoutDelegate().getPictureType() <= 0 ? (int)rect.getWidth() : getLayoutDelegate().getPictureType(), getLayoutDelegate().getCropMode() <= 0 ? (int)rect.getHeight() : getLayoutDelegate().getCropMode());
            }
            return resolvedCoordSize;
        }
    }

	/**
	 * Low 32 bits of the resolved size; getResolvedHeight takes the high 32 bits.
	 */
	final int getResolvedWidth() {
        return (int)getResolvedCoordSize();
    }

	final int getResolvedHeight() {
        return (int)(getResolvedCoordSize() >>> 32);
    }

	/**
	 * A null result is not cached, so the type check runs again on each call until a DML shape is
	 * found.
	 */
	final DmlShape getDmlShape() {
        if (cachedContainer != null) {
            return cachedContainer;
        }
        cachedContainer = NodeUtils.asType(shapeData, DmlShape.class);
        return cachedContainer;
    }

	/**
	 * Excludes images (75), types 100 and 0, and the placeholder and 201 special types.
	 */
	final boolean isCustomShape() {
        if (getShapeType() != 75 && getShapeType() != 100 && getShapeType() != 0 && !isSpecialShape()) {
            return true;
        }
        return false;
    }

	/**
	 * Only markup language 1 shapes that are WordArt or image watermarks by name count, and only
	 * when the node at ancestor level 4 is a header, not a footer.
	 */
	final boolean isInHeaderWatermark() {
        if (getMarkupLanguage() != 1) {
            return false;
        } else if (!isPowerPlusWatermark() && !isPictureWatermark()) {
            return false;
        } else {
            HeaderFooter headerFooter;
            if ((headerFooter = NodeUtils.asType(this.getAncestorOfType(4), HeaderFooter.class)) != null && headerFooter.isHeader()) {
                return true;
            }
            return false;
        }
    }

	final boolean isPowerPlusWatermark() {
        if (getName().contains("PowerPlusWaterMarkObject") && isWordArt()) {
            return true;
        }
        return false;
    }

	final boolean isPictureWatermark() {
        if (getName().contains("WordPictureWatermark") && isImage()) {
            return true;
        }
        return false;
    }

	final long getDefaultSize() {
        return defaultSize;
    }

	private boolean isLegacyPicture() {
        if (getShapeType() == 100) {
            return true;
        }
        return false;
    }

	/**
	 * Takes the rotation after normalisation to degrees: 100 and 270 count as a quarter turn,
	 * while 180 and 44 do not.
	 */
	private boolean isRotatedQuarter() {
        double angle;
        return (angle = DoubleUtil.normalizeDegrees(getRotation())) >= 45.0D && angle < 135.0D || angle >= 225.0D && angle < 315.0D;
    }

	/**
	 * The owner is the node of the run attributes' alternate content; it is null when there is no
	 * alternate content or it has no node.
	 */
	private CompositeNode getOwnerNode() {
        AlternateContentChoice alternateContent;
        if ((alternateContent = this.runAttrs.getAlternateContent()) != null && alternateContent.getNode() != null) {
            return alternateContent.getNode();
        }
        return null;
    }

	 /**
	  * Fallback side length in points for both axes in getImageSizeOrDefault when the shape has no
	  * usable size.
	  */
	 static double defaultSizePts = 216.0D;

	/**
	 * Own shape attributes; lookups fall back to shape-type and global defaults when a key is
	 * absent.
	 */
	private PropertySource shapeAttrs = new PropertySource();

	/**
	 * Run attributes that hold revision marks and text formatting for the shape.
	 */
	private RunAttrCollection runAttrs = new RunAttrCollection();

	private Font font;

	private ShapeWrapper shapeData;

	/**
	 * Target of all size, rotation, name and coordinate calls; either the shape wrapper or a
	 * ShapeFormatImpl.
	 */
	private AbstractShape layoutDelegate;

	/**
	 * Cached DML view of shapeData, cleared whenever the wrapper changes.
	 */
	private DmlShape cachedContainer;

	private byte markupLanguage;

	private int cachedFlags;

	private long cachedRawA = 0L;

	private long cachedRawB = 0L;

	private int offsetX;

	private int offsetY;

	private int offsetZ;

	/**
	 * Snapshot written by updateStateHash and compared by hasStateChanged.
	 */
	private long stateHash;

	private boolean flagged;

	/**
	 * Lazily filled by getResolvedCoordSize while empty.
	 */
	private long resolvedCoordSize = StreamUtil.packSize(0, 0);

	/**
	 * Packed width and height from the relative size rules, X in the low 32 bits and Y in the high
	 * 32 bits.
	 */
	private long defaultSize = FloatUtil.packFloats(0.0F, 0.0F);
}

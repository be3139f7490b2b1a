/*
 * Lays out a shape run and answers layout questions about it. layoutFor uses the node type to
 * choose a markup builder, a shape converter or an embedded object's canvas, and stores a shape
 * layout that getLayoutInfo and getBounds4 read later. The decoration, wrap, text-run and break
 * checks combine a lazily built shape wrapper with the compatibility mode and the run properties.
 */
package tika.words;

import java.util.Map;

import tika.words.internal.Canvas2;
import tika.words.internal.CollectionUtil;
import tika.words.internal.Matrix;
import tika.words.internal.PackedPoint;
import tika.words.internal.Rect;

class ShapeRun extends TextRun5 {
	/**
	 * Built on first use by getShapeInfo and kept for the life of the run.
	 */
	private ShapeWrapper4 shapeInfo;
	/**
	 * Only the builder and converter paths of layoutFor set this field, so it stays null until one
	 * of them runs.
	 */
	private ShapeLayout4 layout;

	ShapeRun(Cursor span) throws Exception {
		super(span);
	}

	/**
	 * Lays out through a temporary run and returns only its layout; the canvas is discarded.
	 */
	static ShapeLayout4 buildLayout(ShapeEntity run) throws Exception {
		ShapeRun shapeRun = new ShapeRun(run);
		shapeRun.layoutFor(run.getShapeNode());
		return shapeRun.layout;
	}

	@Override
	final void accept(ElementVisitor2 visitor) throws Exception {
		visitor.visitShape(this);
	}

	/**
	 * Node types 17 and 18 produce a canvas and store their layout. Type 35 returns the embedded
	 * object's canvas and leaves the layout untouched. Any other type throws
	 * IllegalStateException.
	 */
	final Canvas2 layoutFor(SaveLayoutState layoutState) throws Exception {
		switch (((ShapeEntity) cursor).getNode().getNodeType()) {
		case 17:
		case 18:
			// markup language 1 goes through the markup builder, all others through the converter
			Canvas2 canvas = ((ShapeBase) ((ShapeEntity) cursor).getNode()).getMarkupLanguage() == 1
					? layoutShape(layoutState) : layoutText(layoutState);
			return canvas;

		case 35:
			return getEmbeddedObject();

		default:
			throw new IllegalStateException("Unexpected node type.");
		}
	}

	/**
	 * Only displayable shapes get a measurer, otherwise null goes to the builder. The layout is
	 * scaled by the container width, and the canvas transform is reset before returning.
	 */
	private Canvas2 layoutShape(SaveLayoutState layoutState) throws Exception {
		TextBoxMeasurer measurer = null;
		if (((ShapeEntity) cursor).isDisplayable()) {
			measurer = new TextBoxMeasurer((ShapeEntity) cursor);
			measurer.measure(layoutState);
		}
		// The container width is in thousandths, so 5000 gives a scale of 5.0.
		float scale = getScaleFactor();
		ShapeBase item = (ShapeBase) ((ShapeEntity) cursor).getNode();
		Document doc = item.getMainDocument();
		layout = new ShapeLayout4(item, 0L, scale);

		Map layoutMap = ((Document) ((ShapeEntity) cursor).getNode().getDocument())
				.getShapeLayoutMap();
		SvgMarkupBuilder converter = new SvgMarkupBuilder(measurer,
				doc.getWarningCallback(), layoutMap);
		// Placeholder output is requested when embedded fonts are used or the shape has no row
		// children.
		boolean placeholder = layoutState.isUseEmbeddedFonts() || !item.hasRowChildren();
		Canvas2 canvas = converter.build(layout, placeholder);
		applyTransform(canvas, layout.getShape().isInline());
		return canvas;
	}

	/**
	 * Follows the same flow as layoutShape, but goes through the shape converter with the state's
	 * effect rendering modes and an unscaled layout.
	 */
	private Canvas2 layoutText(SaveLayoutState layoutState) throws Exception {
		TextBoxMeasurer measurer = null;
		if (((ShapeEntity) cursor).isDisplayable()) {
			measurer = new TextBoxMeasurer((ShapeEntity) cursor);
			measurer.measure(layoutState);
		}
		int dmlEffectsRenderingMode = layoutState.getDmlEffectsRenderingMode();
		int dml3DEffectsRenderingMode = layoutState.getDml3DEffectsRenderingMode();
		Document doc = (Document) ((ShapeEntity) cursor).getNode().getDocument();
		// The state's shaper factory is installed on the document's layout collector before the
		// converter runs.
		doc.getLayoutCollector().setTextShaperFactory(layoutState.getTextShaperFactory());
		Map layoutMap = doc.getShapeLayoutMap();
		DmlShapeConverter converter = new DmlShapeConverter(doc.getWarningCallback(),
				dmlEffectsRenderingMode, dml3DEffectsRenderingMode, measurer, layoutMap);
		layout = new ShapeLayout4((ShapeBase) ((ShapeEntity) cursor).getNode());
		Canvas2 canvas = converter.convert(layout,
				layoutState.isUseEmbeddedFonts() || !layout.getShape().hasRowChildren());
		applyTransform(canvas,
				((ShapeBase) ((ShapeEntity) cursor).getNode()).getShapeAttrs().isInline());
		return canvas;
	}

	/**
	 * A null canvas is returned unchanged, and a missing transform is replaced by a new Matrix
	 * before the offsets are applied.
	 */
	private void applyTransform(Canvas2 canvas, boolean isInline) {
		if (canvas == null) {
			return;
		}
		// keep only the linear part of the existing transform
		if (canvas.getTransform() == null) {
			canvas.setTransform(new Matrix());
		} else {
			canvas.setTransform(new Matrix(canvas.getTransform().getM11(), canvas.getTransform().getM12(),
					canvas.getTransform().getM21(), canvas.getTransform().getM22(), 0, 0));
		}
		// Only inline shapes are rotated here. After a rotation, the x translation uses the
		// model's y offset and the y translation uses its x offset.
		boolean rotate = false;
		if (isInline)
			rotate = rotateTransform(canvas);
		float translationX = rotate ? -(layout.getModel().getOffsetY()) : -(layout.getModel().getOffsetX());
		float translationY = rotate ? -(layout.getModel().getOffsetX()) : -(layout.getModel().getOffsetY());
		canvas.getTransform().translate(translationX, translationY, 1);
	}

	/**
	 * Returns the canvas stored as the root content of the math frame's layout.
	 */
	private Canvas2 getEmbeddedObject() {
		MathFrame frame = (MathFrame) ((ShapeEntity) cursor).getWrapper();
		return (Canvas2) frame.getLayout().getRoot().getContent();
	}

	/**
	 * A rotation of 0 returns false and leaves the transform alone. Otherwise the model origin is
	 * moved to zero, the canvas is rotated by the negated angle (30 becomes -30), and a second
	 * translation built from the origin's y and x is applied.
	 */
	private boolean rotateTransform(Canvas2 canvas) {
		float shapeRotation = NodeUtils.getRotation(((ShapeEntity) cursor).getNode());
		if (shapeRotation == 0) {
			return false;
		}
		float rotation = -shapeRotation;
		// origin packs x in the low and y in the high 32 bits
		long origin = CollectionUtil.pointOf(layout.getModel());
		canvas.getTransform().translate(-Float.intBitsToFloat((int) origin), -PackedPoint.unpackY(origin), 1);
		canvas.getTransform().rotate(rotation, 1);
		canvas.getTransform().translate(PackedPoint.unpackY(origin), Float.intBitsToFloat((int) origin), 1);
		return true;
	}

	private float getScaleFactor() throws Exception {
		int width = cursor.getContainer().getWidth3();
		return width / 1000.0f;
	}

	final ShapeLayout4 getLayoutInfo() {
		return layout;
	}

	final boolean isInline() throws Exception {
		return getShapeInfo().isInline();
	}

	@Override
	final boolean hasUnderline() throws Exception {
		return getShapeInfo().isInline() && super.hasUnderline();
	}

	/**
	 * Checks run in this order: base decoration, inline, double strike with a visible chart.
	 * Placeholders, embedded objects and images then pass before the compatibility test.
	 */
	@Override
	final boolean hasDecoration() throws Exception {
		if (!super.hasDecoration())
			return false;
		if (!getShapeInfo().isInline())
			return false;
		if (getFont().getDoubleStrikeThrough() && hasVisibleChart())
			return false;
		if (getShapeInfo().isPlaceholder() || getShapeInfo().isEmbeddedType()
				|| getShapeInfo().isImage()) {
			return true;
		}
		// Mode 13 and above passes. Mode 12 skips the type-17 rule below, but still fails on a
		// special shape or on a shape type from 1 to 135.
		int version = cursor.getCompatibilityOptions().getCompatMode();
		if (version > 12)
			return true;

		ShapeBase shapeAttrs = CollectionUtil.findParent(((ShapeEntity) cursor).getNode(),
				ShapeBase.class);
		if (shapeAttrs.isSpecialShape()) {
			return false;
		}
		if (((ShapeEntity) cursor).getNode().getNodeType() == 17
				&& version < 12) {
			return false;
		}
		if (shapeAttrs.getShapeType() > 0 && (shapeAttrs.getShapeType()) < 136) {
			return false;
		}
		return true;
	}

	/**
	 * WordArt, embedded objects and non-absolute images answer true at once. The rest answer false
	 * above mode 11, and otherwise true only for images that are not placeholders.
	 */
	final boolean isWrapSquare() throws Exception {
		if (!getShapeInfo().isWordArt() && !getShapeInfo().isEmbeddedType()
				&& (!getShapeInfo().isImage() || getShapeInfo().isAbsolute())) {
			if (getFormatVersion() > 11)
				return false;
			if (getShapeInfo().isPlaceholder())
				return false;
			if (getShapeInfo().isImage())
				return true;
			return false;
		}
		return true;
	}

	private int getFormatVersion() {
		return cursor.getCompatibilityOptions().getCompatMode();
	}

	/**
	 * Uses the same gate as isWrapSquare, but inside it a chart or an image answers true.
	 */
	final boolean hasVisibleChart() throws Exception {
		if (!getShapeInfo().isWordArt() && !getShapeInfo().isEmbeddedType()
				&& (!getShapeInfo().isImage() || getShapeInfo().isAbsolute())) {
			if (getFormatVersion() > 11)
				return false;
			if (getShapeInfo().hasChart())
				return true;
			if (getShapeInfo().isImage())
				return true;
			return false;
		}
		return true;
	}

	/**
	 * Shapes in a comment story, placeholders and inline embedded objects are not text runs. The
	 * same holds in mode 11 or lower for an inline unanchored image whose container's container
	 * has part type 16.
	 */
	final boolean isTextRun() throws Exception {
		if (((ShapeEntity) cursor).getParentNode() instanceof CommentStory)
			return false;
		if (getShapeInfo().isPlaceholder())
			return false;
		if (getShapeInfo().isInline() && getShapeInfo().isEmbeddedType())
			return false;
		if (cursor.getCompatibilityOptions().getCompatMode() <= 11 && getShapeInfo().isImage()
				&& getShapeInfo().isInline()
				&& cursor.getContainer().getContainer().getPartType() == 16
				&& !getShapeInfo().isAnchored()) {
			return false;
		}
		return true;
	}

	final Node getNode() {
		return ((ShapeEntity) cursor).getNode();
	}

	/**
	 * Without the enabled flag the base position is used. Otherwise x comes from the built line
	 * point, and y is that point's y plus the run height.
	 */
	@Override
	final long getPosition() throws Exception {
		if (!getProps().getRunProps().getProperties().isEnabledFlag())
			return super.getPosition();
		Builder line = Builder.of(getProps());
		long lineParams = line.build();
		long pos = CollectionUtil.toPoint(lineParams);
		float y = PackedPoint.unpackY(pos) + getRunHeight();
		return PackedPoint.packFloats(Float.intBitsToFloat((int) pos), y);
	}

	/**
	 * Returns an empty string when the wrapper's node is not a ShapeBase.
	 */
	final String getAlternativeText3() {
		ShapeWrapper4 wrapper = ((ShapeEntity) getProps()).getWrapper();
		if (wrapper.getNode() instanceof ShapeBase) {
			return ((ShapeBase) wrapper.getNode()).getAlternativeText();
		}
		return "";
	}

	/**
	 * Returns Rect.EMPTY unless the shape is a wrapped float or has anchored rotation.
	 */
	@Override
	final Rect getBounds4() throws Exception {
		if (!needsSpecialPosition())
			return Rect.EMPTY;

		float w = 0.0f;
		float h = 0.0f;
		// Hints from a finished layout take priority. Before layout, or when the width hint is
		// zero, the width is the property width in thousandths and the height stays 0.
		if (layout != null
				&& layout.getModel().getWidthHint() > 0) {
			w = layout.getModel().getWidthHint();
			h = layout.getModel().getHeightHint();
		} else {
			int width = getProps().getWidth();
			w = width / 1000.0f;
		}
		float left = w;
		float top = h;

		// With anchored rotation, the origin of the computed box replaces both values.
		if (hasAnchoredRotation()) {
			PackedFloatPair size = NodeUtils.computeBox(getProps(), h, w);
			left = size.getOriginX();
			top = size.getOriginY();
		}

		int bottomPosition = getProps().getLineOffset()
				- getProps().getHeightValue();
		int height = getProps().getHeight();

		// For a wrapped float the height runs from the bottom position to the container height:
		// 10000 minus -3000 gives 13000.
		if (isWrappedFloat()) {
			height = ((BorderBox) getProps().getContainer()).getHeight()
					- bottomPosition;
		}

		// A shape that reaches above the line uses that overhang as its offset: lineOffset 2000
		// and heightValue 5000 give -3000, so 3.0.
		int y = bottomPosition < 0 ? -bottomPosition : 0;

		float x = y / 1000.0f;

		Rect bounds = new Rect(top, x, left, height / 1000.0f);
		return bounds;
	}

	final boolean needsSpecialPosition() throws Exception {
		if (isWrappedFloat() || hasAnchoredRotation()) {
			return true;
		}
		return false;
	}

	/**
	 * True when the container has a positive wrap width and the properties report visible text.
	 */
	private boolean hasAnchoredRotation() throws Exception {
		if (((BorderBox) getProps().getContainer()).getWrapWidth() > 0
				&& getProps().isVisibleText()) {
			return true;
		}
		return false;
	}

	/**
	 * True only for an image, embedded object, WordArt, SmartArt or chart with wrap type 0 and a
	 * flagged parent. Its container must have no wrap flag and zero size, and the shape must
	 * either reach above the line or have a line offset past the container height; lineOffset
	 * 12000 in a 10000-high container qualifies.
	 */
	private boolean isWrappedFloat() throws Exception {
		int bottomPosition = getProps().getLineOffset()
				- getProps().getHeightValue();
		int topPosition = getProps().getLineOffset();
		boolean hasFloat = getShapeInfo().isImage() || getShapeInfo().isEmbeddedType()
				|| getShapeInfo().isWordArt() || getShapeInfo().hasSmartArt()
				|| getShapeInfo().hasChart();

		boolean isParaProps = hasFloat && getProps().getRunProps().getProperties()
				.getWrapType() == 0
				&& (getProps().getParentNode().isFlagSet()
						|| getProps().getParentNode().isSecondaryFlagSet());

		boolean hasWrapWidth = ((BorderBox) getProps().getContainer()).hasWrapFlag()
				|| NodeUtils.sizeOf((BorderBox) getProps().getContainer()) > 0;

		if (isParaProps && !hasWrapWidth && (bottomPosition < 0
				|| topPosition > ((BorderBox) getProps().getContainer()).getHeight())) {
			return true;
		}
		return false;
	}

	private ShapeWrapper4 getShapeInfo() throws Exception {
		if (shapeInfo == null) {
			shapeInfo = ShapeWrapper4.create(getNode());
		}
		return shapeInfo;
	}

	/**
	 * Wrap type 0 is breakable. For other wrap types, breaking is allowed only when the nearest
	 * ShapeEntity ancestor is not locked.
	 */
	@Override
	final boolean isBreakable() {
		if (getProps().getRunProps().getProperties().getWrapType() == 0) {
			return true;
		}
		ShapeEntity shapeNode;
		if (!((shapeNode = CollectionUtil.findParent(getProps(),
				ShapeEntity.class)).isLockedFlag())) {
			return true;
		}

		return false;
	}
}

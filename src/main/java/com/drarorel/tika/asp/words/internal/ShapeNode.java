package com.drarorel.tika.asp.words.internal;

public class ShapeNode
		extends Drawable
		implements Shape, Filled, ScopedNode {

	public ShapeNode() {
		this(new Path(), null);
	}

	public ShapeNode(Path geometry) {
		this(geometry, null);
	}

	public ShapeNode(FillFormat2 fill) {
		this(new Path(), fill);
	}

	/**
	 * Constructors set only geometry. pathData, stroke and transform start as null.
	 */
	private ShapeNode(Path geometry, FillFormat2 fill) {
		this.geometry = geometry;
		this.fill = fill;
	}

	// 填充，可为 null
	public final FillFormat2 getFill() {
		return this.fill;
	}

	public final void setFill(FillFormat2 fill) {
		this.fill = fill;
	}

	private FillFormat2 fill;

	// 图形的笔画，可为 null
	public final StrokeStyle getStroke() {
		return this.stroke;
	}

	public final void setStroke(StrokeStyle value) {
		this.stroke = value;
	}

	private StrokeStyle stroke;

	// 路径数据。
	@Override
	public final Path getPathData() {
		return this.pathData;
	}

	@Override
	public final void setPathData(Path pathData) {
		this.pathData = pathData;
	}

	private Path pathData;

	// 图形的变换。
	@Override
	public final Transform getTransform() {
		return this.transform;
	}

	@Override
	public final void setTransform(Transform transform) {
		this.transform = transform;
	}

	private Transform transform;

	/**
	 * The picture the node shows whole (a picture fill already fitted to the node), or null. An
	 * image brush of other bytes is a texture, which ShapeCanvasBuilder enlarges to cover the node.
	 */
	public final byte[] getSourceImage() {
		return this.sourceImage;
	}

	public final void setSourceImage(byte[] value) {
		this.sourceImage = value;
	}

	private byte[] sourceImage;

	private Path geometry;

	public final Path getGeometry() {
		return this.geometry;
	}

	@Override
	public final void accept(ImageUtil visitor) throws Exception {
		visitor.visitTable(this);
	}

	public static ShapeNode ofPoints(LongList points, boolean addConnection, boolean flipY) {
		return new ShapeNode(Path.createFromPoints(points, addConnection, flipY));
	}

	public static ShapeNode ofLongs(long[] points, boolean addConnection, boolean flipY) {
		return new ShapeNode(Path.createFromLongs(points, addConnection, flipY));
	}

	public static ShapeNode ofRectangle(RectF rectangle) {
		return new ShapeNode(Path.createFromRectangle(rectangle));
	}

	public static ShapeNode ofRectangleFill(RectF rectangle, FillFormat2 fill) {
		return new ShapeNode(Path.createFromRectangle(rectangle), fill);
	}

	public static ShapeNode ofRectangleStroke(RectF rectangle, StrokeStyle stroke) {
		ShapeNode node = new ShapeNode(Path.createFromRectangle(rectangle));
		node.stroke = stroke;
		return node;
	}

	public static ShapeNode ofRange(long x0, long x1) {
		return new ShapeNode(Path.createLine(x0, x1));
	}

	public static ShapeNode ofRangeFill(long x0, long x1, FillFormat2 fill) {
		return new ShapeNode(Path.createLine(x0, x1), fill);
	}

	// 以打包在 long 中的点为中心，创建 2x2 的矩形图形
	public static ShapeNode ofBits(long xy, FillFormat2 fill) {
		// x is read from the low 32 bits as float bits. Shifting the origin by 1 on both axes
		// centres the 2x2 square on the point.
		ShapeNode node = ShapeNode
				.ofRectangle(new RectF(Float.intBitsToFloat((int) xy) - 1.0F, FixedPoint.getY(xy) - 1.0F, 2.0F, 2.0F));
		node.fill = fill;
		return node;
	}

	public final void applyTransform(Transform transform) {
		this.geometry.applyTransform(transform);
	}

	/**
	 * 创建此实例的深副本。
	 * 
	 * @return 这个副本
	 */
	public final ShapeNode deepCopy() {
		// Copies the geometry here, and copyWith copies the other fields. Null fields stay null.
		return copyWith(this.geometry.copy());
	}

	/**
	 * 使用给定的几何图形创建新实例，并将填充、笔画、路径数据和变换属性的副本设置到新对象。
	 * 
	 * @param path 新实例的几何图形
	 * @return 新实例
	 */
	public final ShapeNode copyWith(Path path) {
		// The given path is stored as is, not copied.
		ShapeNode copy = new ShapeNode(path);
		if (this.fill != null) {
			copy.fill = this.fill.copy();
		}
		if (this.stroke != null) {
			copy.stroke = this.stroke.copy();
		}
		if (this.pathData != null) {
			copy.pathData = this.pathData.copy();
		}
		if (this.transform != null) {
			copy.transform = this.transform.copy();
		}
		// The picture bytes are shared, not copied.
		copy.sourceImage = this.sourceImage;
		return copy;
	}

	@Override
	public final Drawable copy() {
		return deepCopy();
	}

	// 指示图形是否为空的Shape。
	public final boolean isEmpty() {
		// Counts as empty when the fill is absent or empty and the stroke is absent, fully
		// transparent, or has no dashes.
		return ((this.stroke == null || DoubleUtil.isZero(this.stroke.getWidth()))
				|| (this.stroke.getFill() == null || this.stroke.getFill().isEmpty()))
				&& (this.fill == null || this.fill.isEmpty());
	}

}

/*
 * Builds a tree of render nodes while keeping track of which container is being filled.
 * `pushLayer` and the two push helpers nest a new container under the current one and enter it,
 * and `popLayer` returns to the saved parent. `append` and `fillBounds` add leaves to whichever
 * container is current at that moment, so each push must be matched by one pop before siblings are
 * added to the outer level. A separate `ShadingStack` resolves brush colours for nested shading. A
 * packed x/y offset lets callers translate points and rectangles. The layout options are kept only
 * for reading and for the optimize flag.
 */
package tika.words;

import tika.words.internal.ColorValue;
import tika.words.internal.Canvas2;
import tika.words.internal.ContainerNode;
import tika.words.internal.Glyph2;
import tika.words.internal.Matrix;
import tika.words.internal.ObjectStack;
import tika.words.internal.PackedPoint;
import tika.words.internal.Rect;
import tika.words.internal.ShapeElement;
import tika.words.internal.StrokeStyle;
import tika.words.internal.ValueNode;

final class RenderStateStack {
	private ShadingStack shadingTracker;
	private ContainerNode current;
	private ObjectStack<ContainerNode> stack;
	/**
	 * Packed point in the same format as `addOffset` reads; it starts at 0L, and is only replaced
	 * by `setOffset`.
	 */
	private long offset;
	private SaveLayoutState options;
	
	RenderStateStack(ContainerNode current,SaveLayoutState options) {
		this.shadingTracker = new ShadingStack();
		this.offset = 0L;
		this.current = current;
		this.options = options;
		this.stack = new ObjectStack<>();
	}

	/**
	 * The old current container is pushed before `value` becomes current, so `popLayer` returns
	 * exactly to the container that received `value` as a child.
	 */
	void pushLayer(ContainerNode value) {
		this.stack.push(this.current);
		this.current.addChild(value);
		this.current = value;
	}

	/**
	 * `transform` is a packed offset that becomes a pure translation on the new canvas, which is
	 * then entered as the current layer.
	 */
	Canvas2 pushTransform(long transform, boolean isolated) {
		Canvas2 output = new Canvas2();
		output.setTransform(toTransform(transform));
		output.setIsolated(isolated);
		this.pushLayer(output);
		return output;
	}

	ValueNode pushGroup(int count) {
		ValueNode group = new ValueNode(count);
		this.pushLayer(group);
		return group;
	}

	/**
	 * Identity scale and shear with a translation, where x is the float stored in the low 32 bits
	 * and y comes from `PackedPoint.unpackY`.
	 */
	private static Matrix toTransform(long offset) {
		return new Matrix(1.0F, 0.0F, 0.0F, 1.0F, Float.intBitsToFloat((int)offset), PackedPoint.unpackY(offset));
	}

	void popLayer() {
		this.current = this.stack.pop();
	}

	void append(Glyph2 node) {
		this.current.addChild(node);
	}

	/**
	 * The rectangle goes into the current layer exactly as given, and the stored offset is not
	 * applied here.
	 */
	void fillBounds(Rect bounds, ColorValue color) {
		ShapeElement elem = ShapeElement.fromRect(bounds);
		elem.setGeometry(new StrokeStyle(color));
		this.append(elem);
	}

	/**
	 * Each `applyShading` needs a later `finishShading`, or brushes resolved afterwards still see
	 * the nested shading.
	 */
	void applyShading(Shading shading) {
		this.shadingTracker.pushShading(shading);
	}

	void finishShading() {
		this.shadingTracker.pop();
	}

	ColorValue resolveBrush(ColorValue brush) {
		return this.shadingTracker.resolveDefault(brush);
	}

	ColorValue mergeStyles(ColorValue defaultBrush, ColorValue rule) {
		return this.shadingTracker.resolve(defaultBrush, rule);
	}

	/**
	 * Returns what `ShadingStack.needsFallback` decides for this shading, given the
	 * optimize-output option.
	 */
	boolean isOptimizable(Shading shading) {
		return this.shadingTracker.needsFallback(shading, this.options.getOptimizeOutput());
	}

	void setOffset(long offset) {
		this.offset = offset;
	}

	// Packed points keep x as float bits in the low 32 bits; y is read with PackedPoint.unpackY.
	long addOffset(long offset) {
		// X and y are added separately and repacked; for example, a stored offset of (10, 5) plus
		// an argument of (2, 3) gives (12, 8).
		return PackedPoint.packFloats(Float.intBitsToFloat((int)this.offset) + Float.intBitsToFloat((int)offset), PackedPoint.unpackY(this.offset) + PackedPoint.unpackY(offset));
	}

	/**
	 * Moves only the position by the stored offset and passes the packed size through unchanged.
	 */
	Rect offsetRect(Rect rect) {
		return new Rect(this.addOffset(rect.getPackedPos()), rect.getPackedSize());
	}

	ContainerNode getCurrentLayer() {
		return this.current;
	}

	SaveLayoutState getOptions() {
		return this.options;
	}
}

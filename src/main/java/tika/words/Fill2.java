/*
 * Base for fill kinds that puts one color, opacity, image and gradient interface over them,
 * dispatching on the number each subclass returns from getFillType. That number picks the subclass
 * to cast to: 0 PictureFill, 1 GradientFill, 4 PathShading, 5 ShadingRenderer, while 6 reaches its
 * paint through the text box link of the owning shape. Foreground and background paints are read
 * and written through getForegroundPaint, setPaint and their background pair, so the public color
 * and opacity methods accept any kind and do nothing, or return a default, where a kind has no
 * such paint. The shape must be set through setShape before toggling on/off or looking up colors,
 * since those dereference it whenever a paint is found.
 */
package tika.words;

import java.util.ArrayList;

abstract class Fill2 implements ShapeImage2 {

	tika.words.internal.FillStyle resolve(PlotItemContext plotContext) throws Exception {
		return tika.words.internal.FillStyle.empty();
	}

	/**
	 * Two fills are equal when they are of the same class and report the same fill type; no color
	 * or image data is compared.
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj == this) {
			return true;
		}

		if (!tika.words.internal.CollectionUtil.sameClass(this, obj)) {
			return false;
		}

		Fill2 fill2 = (Fill2) obj;
		return fill2.getFillType() == getFillType();
	}

	/**
	 * Uses the fill type alone, which stays consistent with equals because equal fills share that
	 * number.
	 */
	@Override
	public int hashCode() {
		return getFillType();
	}

	public void applyFill(AbstractColor fill) {
	}

	abstract Fill2 duplicate();

	abstract int getFillType();

	/**
	 * Only a picture fill (type 0) stores the bytes; every other kind ignores the call.
	 */
	@Override
	public final void setImageBytes(byte[] value) {
		if (getFillType() == 0) {
			((PictureFill) this).getImageData().setImageData(value);
		}
	}

	/**
	 * Resolves the foreground paint against the owning document's color context; with no paint,
	 * for example on a gradient or picture fill, the result is BLACK_KEY.
	 */
	@Override
	public final tika.words.internal.ColorValue getForegroundColor() {
		if (getForegroundPaint() != null) {
			return getForegroundPaint().resolve(shape.getDocument().getColorContext(), null);
		}

		return tika.words.internal.ColorValue.BLACK_KEY;
	}

	/**
	 * Converts the value to a NamedColor and stores it through setPaint, so kinds other than 4, 5
	 * and 6 drop it.
	 */
	@Override
	public final void setForegroundColor(tika.words.internal.ColorValue value) {
		setPaint(NamedColor.fromColor2(value));
	}

	@Override
	public final tika.words.internal.ColorValue getBackgroundColor() {
		if (getBackgroundPaint() != null) {
			return getBackgroundPaint().resolve(shape.getDocument().getColorContext(), null);
		}

		return tika.words.internal.ColorValue.BLACK_KEY;
	}

	/**
	 * Only a type 4 fill keeps a background paint; other kinds ignore the value.
	 */
	public final void setBackgroundColor(tika.words.internal.ColorValue value) {
		setBackgroundPaint(NamedColor.fromColor2(value));
	}

	/**
	 * Stops are built against the document's color context, so the shape must be set; non-gradient
	 * fills yield null.
	 */
	@Override
	public final BindingPair[] getGradientStops() {
		if (getFillType() == 1) {
			GradientFill gradient = (GradientFill) this;
			return ShapePresets.buildAdjustValues(gradient.getStops(), shape.getDocument().getColorContext());
		}
		return null;
	}

	/**
	 * The first transform at level 0 is taken as the alpha entry and cast to AlphaEffect; a
	 * missing paint or no such entry means fully opaque, 1.
	 */
	@Override
	public double getOpacity() {
		AbstractColor paint = getForegroundPaint();
		if (paint != null) {
			for (ContextNode point : paint.getTransforms()) {
				if (point.getLevel() == 0) {
					return ((AlphaEffect) point).getValue();
				}
			}
		}
		return 1;
	}

	@Override
	public void setOpacity(double value) {
		// applyOpacity overwrites an existing alpha entry in place and returns null, or returns a
		// new AlphaEffect that is appended here.
		if (getForegroundPaint() != null) {
			AlphaEffect point = applyOpacity(value, getForegroundPaint().getTransforms());
			if (point != null) {
				tika.words.internal.CollectionUtil.add(getForegroundPaint().getTransforms(), point);
			}
		}

		// For type 6 the paint lives in the text box, so a fresh solid fill wrapping the same
		// paint is installed there; with no paint it wraps null.
		if (getFillType() == 6) {
			setSolidFill(getForegroundPaint());
		}
	}

	/**
	 * Same lookup as getOpacity but on the background paint, which only type 4 has.
	 */
	@Override
	public final double getSecondaryOpacity() {
		AbstractColor paint = getBackgroundPaint();
		if (paint != null) {
			for (ContextNode point : paint.getTransforms()) {
				if (point.getLevel() == 0) {
					return ((AlphaEffect) point).getValue();
				}
			}
		}

		return 1;
	}

	/**
	 * Only a type 6 char style on the text box makes the answer depend on getMargins being
	 * non-null; otherwise the fill counts as on. The shape's text box link must be a
	 * PropertyHolder4.
	 */
	@Override
	public boolean getOn() {
		PropertyHolder4 textFrame = (PropertyHolder4) shape.getTextBoxLink();
		if (textFrame.getCharStyle().getFillType() == 6) {
			return textFrame.getMargins() != null;
		}
		return true;
	}

	@Override
	public final void setOn(boolean value) {
		PropertyHolder4 textFrame = (PropertyHolder4) shape.getTextBoxLink();
		if (value) {
			// The early return makes turning on an already-on fill a no-op, and the matching check
			// below does the same for off.
			if (getOn()) {
				return;
			}

			// When the char style is not type 6, a new ShapeRunRenderer is installed as footer and
			// the char style's shape field is set to this fill's shape before the numbering
			// properties are set.
			if (textFrame.getCharStyle().getFillType() != 6) {
				textFrame.setFooter(new ShapeRunRenderer());
				textFrame.getCharStyle().shape = shape;
			}

			textFrame.setNumberingProperties(new StyleRefs());
		} else {
			if (!getOn()) {
				return;
			}

			// Turning off clears the numbering properties for a type 6 char style; otherwise an
			// EmptyShading replaces the footer and the char style gets this fill's shape.
			if (textFrame.getCharStyle().getFillType() == 6) {
				textFrame.setNumberingProperties(null);
			} else {
				textFrame.setFooter(new EmptyShading());
				textFrame.getCharStyle().shape = shape;
			}
		}
	}

	@Override
	public final byte[] getImageBytes() throws Exception {
		if (getFillType() == 0) {
			return ((PictureFill) this).getImageData().getImageBytes();
		}
		return null;
	}

	/**
	 * Rotation, tiling, offsets and flip are fixed in this base: the getters return 0 or false and
	 * the setters do nothing.
	 */
	@Override
	public double getRotation() {
		return 0d;
	}

	public void setRotation(double value) {
	}

	/**
	 * Owning shape; null until setShape, and read by the methods that reach the document or the
	 * text box link.
	 */
	private ShapeBase shape;

	public final ShapeBase getShape() {
		return shape;
	}

	@Override
	public final void setShape(ShapeBase value) {
		shape = value;
	}

	@Override
	public final boolean isTiled() {
		return false;
	}

	@Override
	public final void setRotWithShape(boolean value) {
	}

	@Override
	public final double getOffsetX() {
		return 0d;
	}

	@Override
	public final double getOffsetY() {
		return 0d;
	}

	@Override
	public final int getFlip() {
		return 0;
	}

	/**
	 * Maps the fill kind to a color type code: picture gives 3, type 4 gives 1, and type 5 or
	 * unknown kinds give 0. A gradient depends on its template: a ShapeGeometry yields its point
	 * count, a LinearGradientProps yields 7 when scaled and 10 otherwise, and anything else gives
	 * 4.
	 */
	@Override
	public final int getColorType() {
		switch (getFillType()) {
		case 0:
			return 3;
		case 1:
			GradientFill gradient = (GradientFill) this;
			ShapeGeometry shadingPath = tika.words.internal.CollectionUtil.castOrNull(gradient.getTemplate(),
					ShapeGeometry.class);
			if (shadingPath != null) {
				return shadingPath.getPointCount();
			}
			LinearGradientProps gradientRect = tika.words.internal.CollectionUtil.castOrNull(
					gradient.getTemplate(), LinearGradientProps.class);
			if (gradientRect != null) {
				if (gradientRect.isScaled()) {
					return 7;
				}
				return 10;
			}
			return 4;
		case 4:
			return 1;
		case 5:
			return 0;
		default:
			return 0;
		}
	}

	@Override
	public final void setFlipMode(int value) {
	}

	@Override
	public abstract Shading createShading(PlotItemContext documentRenderingContext) throws Exception;

	/**
	 * Returns null when an existing level-0 entry was updated, so the caller appends only when
	 * none was found; an empty list, for example, gives a new AlphaEffect holding value.
	 */
	private static AlphaEffect applyOpacity(double value, ArrayList<ContextNode> points) {
		for (ContextNode point : points) {
			if (point.getLevel() == 0) {
				((AlphaEffect) point).setValue(value);
				return null;
			}
		}
		AlphaEffect alpha = new AlphaEffect();
		alpha.setValue(value);
		return alpha;
	}

	abstract tika.words.internal.ColorValue evaluate(PlotItemContext effectProcessingContext)
			throws Exception;

	/**
	 * Type 6 returns null when the shape is unset or its text box has no margins; otherwise the
	 * paint comes from the margins' fill reference.
	 */
	final AbstractColor getForegroundPaint() {
		switch (getFillType()) {
		case 5:
			return ((ShadingRenderer) this).getFormat();
		case 4:
			return ((PathShading) this).getSecond();
		case 6:
			if (shape != null) {
				PropertyHolder4 textRun = (PropertyHolder4) shape.getTextBoxLink();
				if (textRun.getMargins() != null) {
					return textRun.getMargins().getFillRef().getFormat();
				}
			}
			return null;
		default:
			return null;
		}
	}

	/**
	 * Kinds without a foreground paint, such as 0 and 1, ignore the value.
	 */
	final void setPaint(AbstractColor value) {
		switch (getFillType()) {
		case 5:
			((ShadingRenderer) this).setFormat(value);
			break;
		case 4:
			((PathShading) this).setSecond(value);
			break;
		case 6:
			setSolidFill(value);
			break;
		}
	}

	private AbstractColor getBackgroundPaint() {
		switch (getFillType()) {
		case 4:
			return ((PathShading) this).getFirst();
		default:
			return null;
		}
	}

	private void setBackgroundPaint(AbstractColor value) {
		switch (getFillType()) {
		case 4:
			((PathShading) this).setFirst(value);
			break;
		}
	}

	/**
	 * The new ShadingRenderer inherits this fill's shape and becomes the footer of that shape's
	 * text box; with no shape it is built but attached nowhere.
	 */
	private void setSolidFill(AbstractColor color) {
		Fill2 fill = new ShadingRenderer(color);
		fill.shape = shape;
		if (shape != null) {
			((PropertyHolder4) shape.getTextBoxLink()).setFooter(fill);
		}
	}

}

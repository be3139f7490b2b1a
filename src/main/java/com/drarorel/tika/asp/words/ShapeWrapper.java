package com.drarorel.tika.asp.words;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Base model of a shape's DrawingML properties, backed by a {@link ShapeBase} node.
 */
abstract class ShapeWrapper extends AbstractShape implements ExtensionsHolder, Cloneable {

	/**
	 * Associates the model with its shape node.
	 *
	 * @param shape The shape.
	 */
	final void attachShape(ShapeBase shape) {
		this.shape = shape;
	}

	/**
	 * Writes the offset and size from the transform to the attributes of a non top-level shape.
	 *
	 * @param transform The transform state holder.
	 */
	private void writeLayoutAttrs(ShapeTransform transform) {
		// Top-level shapes are skipped, so only nested shapes get attributes 4129 to 4132 mirrored
		// from the transform.
		if (shape != null && !shape.isTopLevel()) {
			PropertySource attrs;
			(attrs = shape.getShapeAttrs()).set(4129, transform.getOffsetX());
			attrs.set(4130, transform.getOffsetY());
			attrs.set(4131, transform.getWidth());
			attrs.set(4132, transform.getHeight());
		}
	}

	/**
	 * Sets the width of the shape.
	 *
	 * @param horizontalScaling The width value.
	 * @param convertUnits Flag passed on to the size check.
	 */
	@Override
	final void setHorizontalScale(double horizontalScaling, boolean convertUnits) {
		// The size check runs first, so both attributes and the transform receive the checked
		// value rather than the raw argument.
		double checked = com.drarorel.tika.asp.words.NodeUtils.checkSize(shape, horizontalScaling, convertUnits, "width");
		shape.setShapeAttr(4131, checked);
		// Attribute 4131 keeps the exact value, while attribute 260 keeps the same size converted
		// to EMUs (pointsToEmu).
		shape.setShapeAttr(260, (double) com.drarorel.tika.asp.words.internal.NodeUtils.pointsToEmu(checked));
		ShapeWrapper wrapper = this;
		// Only top-level shapes store the converted form in the transform; other shapes keep the
		// checked value unconverted.
		if (shape.isTopLevel()) {
			checked = com.drarorel.tika.asp.words.internal.NodeUtils.pointsToEmu(checked);
		}

		getTransform().setWidth(com.drarorel.tika.asp.words.internal.DoubleUtil.toPrecision(checked));
	}

	/**
	 * Sets the height of the shape.
	 *
	 * @param verticalScaling The height value.
	 * @param convertUnits Flag passed on to the size check.
	 */
	@Override
	final void setVerticalScale(double verticalScaling, boolean convertUnits) {
		// Mirrors setHorizontalScale: attribute 4132 keeps the exact value and attribute 261 the
		// form in EMUs.
		double checked = com.drarorel.tika.asp.words.NodeUtils.checkSize(shape, verticalScaling, convertUnits, "height");
		shape.setShapeAttr(4132, checked);
		shape.setShapeAttr(261, (double) com.drarorel.tika.asp.words.internal.NodeUtils.pointsToEmu(checked));
		ShapeWrapper wrapper = this;
		if (shape.isTopLevel()) {
			checked = com.drarorel.tika.asp.words.internal.NodeUtils.pointsToEmu(checked);
		}

		getTransform().setHeight(com.drarorel.tika.asp.words.internal.DoubleUtil.toPrecision(checked));
	}

	/**
	 * No-op unless the transform is a Bounds; a plain ShapeTransform has no place for these bits.
	 */
	@Override
	final void setLowBits(int valueLow) {
		if (getTransform() instanceof Bounds) {
			((Bounds) getTransform()).setChildWidth(valueLow);
		}
	}

	@Override
	final void setHighBits(int valueHigh) {
		if (getTransform() instanceof Bounds) {
			((Bounds) getTransform()).setChildHeight(valueHigh);
		}
	}

	/**
	 * Initializes layout state holding structures.
	 */
	protected void initProperties() {
		// Subclasses can override this to install a different ShapeTransform type, such as a
		// Bounds, which several getters test for.
		properties = new ShapeTransform();
	}

	boolean supportsNesting() {
		return true;
	}

	/**
	 * Creates a copy of this shape model.
	 *
	 * @param recursive Whether to copy recursively.
	 * @param options Copy options.
	 * @return The shape wrapper.
	 */
	ShapeWrapper duplicate(boolean recursive, NodePairListener options) {
		// The clone is shallow, so the shape node and container stay shared with the original;
		// detail, properties and extensions are replaced below so the copy does not share them.
		ShapeWrapper copy = (ShapeWrapper) memberwiseClone();
		if (detail != null) {
			NonVisualPropsBase copiedDetail = detail.copy();
			ShapeWrapper other = copy;
			copy.detail = copiedDetail;
		}

		if (properties != null) {
			copy.properties = properties.copy();
		}

		copy.extensions = BaseNode.cloneExtensions(extensions);
		return copy;
	}

	/**
	 * Gets the kind of the underlying shape.
	 */
	abstract int getShapeKind();

	/**
	 * Gets the internal margin on the given side of the text box.
	 *
	 * @param side The side of the text box.
	 * @return The margin size, expressed in points.
	 */
	private double getMargin(int side) {
		// Sides map as 129 left, 130 top, 131 right and 132 bottom. For example, 127000 stored
		// gives 10.0 points. Other shape kinds and unknown sides give 0.0.
		if (getShapeKind() == 8 || getShapeKind() == 0) {
			VheaTable textRect = ((DmlShape) this).getTextRect();
			// Stored values are in EMUs; 12700 EMUs make one point.
			switch (side) {
				case 129: {
					int hangingIndent;
					return (hangingIndent = textRect.getHangingIndent()) / 12700.0;
				}
				case 130: {
					int leftIndent;
					return (leftIndent = textRect.getLeftIndent()) / 12700.0;
				}
				case 131: {
					int firstLineIndent;
					return (firstLineIndent = textRect.getFirstLineIndent()) / 12700.0;
				}
				case 132: {
					int rightIndent;
					return (rightIndent = textRect.getRightIndent()) / 12700.0;
				}
			}
		}

		return 0.0;
	}

	/**
	 * Sets the internal margin on the given side of the text box.
	 *
	 * @param side The side of the text box.
	 * @param margin The margin amount, expressed in points.
	 */
	private void setMargin(int side, double margin) {
		if (getShapeKind() == 8 || getShapeKind() == 0) {
			int converted = com.drarorel.tika.asp.words.internal.NodeUtils.pointsToEmu(margin);
			DmlShape dml;
			// The text body is created first, because the text rectangle is reached through it.
			if ((dml = (DmlShape) this).getTxBody() == null) {
				dml.setTxBody(new TextFormat());
			}

			// An unknown side changes nothing, although the text body may already have been
			// created.
			switch (side) {
				case 129:
					dml.getTextRect().setHangingIndent(converted);
					return;
				case 130:
					dml.getTextRect().setLeftIndent(converted);
					return;
				case 131:
					dml.getTextRect().setFirstLineIndent(converted);
					return;
				case 132:
					dml.getTextRect().setRightIndent(converted);
			}
		}

	}

	/**
	 * Gets the specified brightness or contrast adjustment of the picture.
	 *
	 * @param effect The adjustment identifier.
	 * @return The adjustment value.
	 */
	private double getImageAdjust(int effect) {
		BlipData image;
		// Returns 0.5 when the picture has no attributes or no entry of type 15. Only the first
		// type-15 entry is read.
		if (getShapeKind() == 2 && (image = ((BlipFill) this).getPictureData().getImage()).getAttributes().size() > 0) {
			Iterator i = image.getAttributes().iterator();

			while (true) {
				EffectNode c;
				do {
					if (!i.hasNext()) {
						return 0.5;
					}

					c = (EffectNode) i.next();
				} while (c.getType() != 15);

				// For any other identifier the switch falls through and the loop goes on to later
				// entries. It can return 0.5 once they run out.
				switch (effect) {
					case 264:
						return ((BrightnessContrast) c).getContrast();
					case 265:
						return ((BrightnessContrast) c).getBrightness();
				}
			}
		} else {
			return 0.5;
		}
	}

	/**
	 * Sets the specified brightness or contrast adjustment of the picture.
	 *
	 * @param effect The adjustment identifier.
	 * @param value The adjustment value.
	 */
	private void setImageAdjust(int effect, double value) {
		DecorationFormat pictureData;
		if (getShapeKind() == 2 && (pictureData = ((BlipFill) this).getPictureData()) != null) {
			BlipData image = pictureData.getImage();
			// The first type-15 entry is reused; a new one is appended only if none exists, so
			// repeated calls add no duplicates.
			BrightnessContrast adjust = null;

			for (int i = 0; i < image.getAttributes().size(); ++i) {
				EffectNode c;
				if ((c = image.getAttributes().get(i)).getType() == 15) {
					adjust = (BrightnessContrast) image.getAttributes().get(i);
					break;
				}
			}

			if (adjust == null) {
				adjust = new BrightnessContrast();
				image.getAttributes().add(adjust);
			}

			switch (effect) {
				case 264:
					adjust.setContrast(value);
					break;
				case 265:
					adjust.setBrightness(value);
			}
		}
	}

	/**
	 * Gets whether the picture has the specified effect.
	 *
	 * @param effect The effect identifier.
	 * @return Whether the effect is present.
	 */
	private boolean hasEffect(int effect) {
		BlipData image;
		// True as soon as any attribute has the given type; an empty attribute list gives false.
		if (getShapeKind() == 2 && (image = ((BlipFill) this).getPictureData().getImage()).getAttributes().size() > 0) {
			Iterator i = image.getAttributes().iterator();

			while (true) {
				EffectNode c;
				do {
					if (!i.hasNext()) {
						return false;
					}

					c = (EffectNode) i.next();
				} while (c.getType() != effect);

				return true;
			}
		} else {
			return false;
		}
	}

	/**
	 * Adds or removes the specified effect.
	 *
	 * @param effect The effect identifier.
	 * @param value Whether the effect is to be added (a Boolean).
	 */
	private void setEffect(int effect, Object value) {
		DecorationFormat pictureData;
		if (getShapeKind() == 2 && (pictureData = ((BlipFill) this).getPictureData()) != null) {
			ArrayList list = pictureData.getImage().getAttributes();
			// The value must be a Boolean, since it is cast and unboxed here.
			if ((Boolean) value) {
				EffectNode c = null;
				// Only identifiers 7 and 13 can be added. Identifier 7 starts at 0.5, and any
				// other identifier adds nothing.
				switch (effect) {
					case 7: {
						NumericAttribute val = new NumericAttribute();
						c = val;
						val.setValue(0.5);
						break;
					}
					case 13:
						c = new ShapeTypeEffect();
				}

				if (c != null) {
					// Nothing checks for an existing entry, so enabling twice appends a second
					// one.
					list.add(c);
				}

			} else {
				// Only the first entry of the matching type is removed.
				for (int i = 0; i < list.size(); ++i) {
					EffectNode c;
					if ((c = (EffectNode) list.get(i)).getType() == effect) {
						list.remove(i);
						break;
					}
				}
			}
		}
	}

	/**
	 * Retrieves the crop value.
	 *
	 * @param side The side.
	 * @return The crop value.
	 */
	private double getCropValue(int side) {
		if (getShapeKind() == 2) {
			DecorationFormat pictureData;
			RectTransform rect = (pictureData = ((BlipFill) this).getPictureData()).getTransform();
			// Results are rounded to five decimals; non-picture shapes and unknown sides give 0.0.
			switch (side) {
				case 256:
					return roundPrecision(rect.getOffsetY());
				case 257:
					return roundPrecision(rect.getOffsetX());
				case 258:
					return roundPrecision(rect.getScaleX());
				case 259:
					return roundPrecision(rect.getScaleY());
				default:
					return 0.0;
			}
		} else {
			return 0.0;
		}
	}

	/**
	 * Sets the crop value.
	 *
	 * @param side The side.
	 * @param value The crop value.
	 */
	private void setCropValue(int side, double value) {
		RectTransform rect;
		// Non-picture shapes have no crop state, so the call does nothing for them.
		if ((rect = getCropState()) == null) {
			return;
		}

		switch (side) {
			case 256:
				rect.setOffsetY(roundPrecision(value));
				return;
			case 257:
				rect.setOffsetX(roundPrecision(value));
				return;
			case 258:
				rect.setScaleX(roundPrecision(value));
				return;
			case 259:
				rect.setScaleY(roundPrecision(value));
		}

	}

	/**
	 * Retrieves the current crop state for the shape, or null for non-picture shapes.
	 */
	private RectTransform getCropState() {
		if (getShapeKind() != 2) {
			return null;
		}

		DecorationFormat pictureData;
		return (pictureData = ((BlipFill) this).getPictureData()).getTransform();
	}

	/**
	 * Rounds the value to five decimal places.
	 *
	 * @param value The value.
	 */
	private static double roundPrecision(double value) {
		// For example, 0.123456 becomes 0.12346.
		return com.drarorel.tika.asp.words.internal.MathUtil.round(value, 5, com.drarorel.tika.asp.words.internal.NumericConstants.PRECISION);
	}

	/**
	 * Updates the shape's extent attributes for the specified rotation angle.
	 *
	 * @param angle The angle.
	 */
	private void adjustForRotation(double angle) {
		double radians = Math.toRadians(angle);
		com.drarorel.tika.asp.words.internal.RectF bounds = shape.getRotatedBounds(radians);
		// The effect bounds are rotated only by the difference between the new angle and the angle
		// the shape reports now.
		float angleDelta = (float) radians - (float) shape.getRotation();
		com.drarorel.tika.asp.words.internal.RectF effectBounds = com.drarorel.tika.asp.words.internal.NodeUtils.rotateRect(shape.getEffectBoundsRect(), angleDelta);
		// Each side stores how far the effect bounds reach beyond the rotated shape bounds. A
		// negative reach is clamped to 0, so an effect lying inside the shape gives 0.
		int left = com.drarorel.tika.asp.words.internal.NodeUtils.roundValue(Math.max((int) (bounds.getLeft() - effectBounds.getLeft()), 0));
		int top = com.drarorel.tika.asp.words.internal.NodeUtils.roundValue(Math.max((int) (bounds.getTop() - effectBounds.getTop()), 0));
		int right = com.drarorel.tika.asp.words.internal.NodeUtils.roundValue(Math.max((int) (effectBounds.getRight() - bounds.getRight()), 0));
		int bottom = com.drarorel.tika.asp.words.internal.NodeUtils.roundValue(Math.max((int) (effectBounds.getBottom() - bounds.getBottom()), 0));
		shape.setShapeAttr(4143, left);
		shape.setShapeAttr(4144, top);
		shape.setShapeAttr(4145, right);
		shape.setShapeAttr(4146, bottom);
	}

	/**
	 * Gets the extensions associated with the shape.
	 */
	@Override
	public com.drarorel.tika.asp.words.internal.EndMarkerMap<DrawingElement> getExtensions() {
		return extensions;
	}

	/**
	 * Sets the extensions associated with the shape.
	 *
	 * @param value The value.
	 */
	@Override
	public void setExtensions(com.drarorel.tika.asp.words.internal.EndMarkerMap<DrawingElement> value) {
		extensions = value;
	}

	/**
	 * Gets the name of the shape.
	 */
	@Override
	public String getName() {
		// Nested shapes read the name from the non-visual properties and give "" when those are
		// absent; top-level shapes read attribute 896.
		if (!shape.isTopLevel()) {
			ShapeWrapper wrapper = this;
			if (detail.getNonVisualDrawingProps() != null) {
				ShapeWrapper other = this;
				return detail.getNonVisualDrawingProps().getName();
			}

			return "";
		} else {
			return (String) shape.fetchShapeAttr(896);
		}
	}

	/**
	 * Sets the name of the shape.
	 *
	 * @param value The value.
	 */
	@Override
	public void setName(String value) {
		// The non-visual properties are created on demand for nested shapes. Attribute 896 is
		// written for every shape.
		if (!shape.isTopLevel()) {
			ShapeWrapper wrapper = this;
			if (detail.getNonVisualDrawingProps() == null) {
				ShapeWrapper other = this;
				detail.setNonVisualDrawingProps(new NonVisualDrawingProps());
			}

			ShapeWrapper other = this;
			detail.getNonVisualDrawingProps().setName(value);
		}

		shape.setShapeAttr(896, value);
	}

	/**
	 * Gets the alternative text of the shape.
	 */
	@Override
	public String getAlternativeText() {
		if (!shape.isTopLevel()) {
			ShapeWrapper wrapper = this;
			if (detail.getNonVisualDrawingProps() != null) {
				ShapeWrapper other = this;
				return detail.getNonVisualDrawingProps().getDescription();
			}

			return "";
		} else {
			return (String) shape.fetchShapeAttr(897);
		}
	}

	/**
	 * Sets the alternative text of the shape.
	 *
	 * @param value The value.
	 */
	@Override
	public void setAlternativeText(String value) {
		// Same rule as setName, using attribute 897 for the description.
		if (!shape.isTopLevel()) {
			ShapeWrapper wrapper = this;
			if (detail.getNonVisualDrawingProps() == null) {
				ShapeWrapper other = this;
				detail.setNonVisualDrawingProps(new NonVisualDrawingProps());
			}

			ShapeWrapper other = this;
			detail.getNonVisualDrawingProps().setDescription(value);
		}

		shape.setShapeAttr(897, value);
	}

	/**
	 * Gets the title of the shape.
	 */
	@Override
	public String getTitle() {
		if (!shape.isTopLevel()) {
			ShapeWrapper wrapper = this;
			if (detail.getNonVisualDrawingProps() != null) {
				ShapeWrapper other = this;
				return detail.getNonVisualDrawingProps().getTitle();
			}

			return "";
		} else {
			return (String) shape.fetchShapeAttr(4157);
		}
	}

	/**
	 * Sets the title of the shape.
	 *
	 * @param value The value.
	 */
	@Override
	public void setTitle(String value) {
		// Same rule as setName, using attribute 4157 for the title.
		if (!shape.isTopLevel()) {
			ShapeWrapper wrapper = this;
			if (detail.getNonVisualDrawingProps() == null) {
				ShapeWrapper other = this;
				detail.setNonVisualDrawingProps(new NonVisualDrawingProps());
			}

			ShapeWrapper other = this;
			detail.getNonVisualDrawingProps().setTitle(value);
		}

		shape.setShapeAttr(4157, value);
	}

	/**
	 * Gets whether the shape is hidden.
	 */
	@Override
	boolean getHidden() {
		// Nested shapes use the non-visual hidden flag when present; otherwise attribute 958
		// decides.
		if (!shape.isTopLevel()) {
			ShapeWrapper wrapper = this;
			if (detail != null) {
				ShapeWrapper other = this;
				if (detail.getNonVisualDrawingProps() != null) {
					ShapeWrapper other2 = this;
					return detail.getNonVisualDrawingProps().getHidden();
				}
			}
		}

		return (Boolean) shape.fetchShapeAttr(958);
	}

	/**
	 * Gets a value indicating whether the shape is a horizontal rule.
	 */
	@Override
	public final boolean isHorizontalRule() {
		return false;
	}

	/**
	 * Gets whether the shape is WordArt.
	 */
	@Override
	public final boolean isWordArt() {
		return false;
	}

	/**
	 * Gets the OLE format of the shape; always null here.
	 */
	@Override
	public final OleFormat getOleFormat() {
		return null;
	}

	/**
	 * Gets the orientation of the shape.
	 */
	@Override
	public final int getFlipOrientation() {
		return getTransform().getFlipOrientation();
	}

	/**
	 * Sets the orientation of the shape.
	 *
	 * @param value The value.
	 */
	@Override
	public final void setFlipOrientation(int value) {
		getTransform().setFlipOrientation(value);
	}

	/**
	 * Gets the shape's rotation in degrees.
	 */
	@Override
	public final double getRotation() {
		return getTransform().getRotation().getDegrees();
	}

	/**
	 * Sets the rotation of the shape in degrees.
	 *
	 * @param value The value.
	 */
	@Override
	public final void setRotation(double value) {
		// The rotation extents are updated before the transform takes the new angle.
		adjustForRotation(value);
		getTransform().setRotation(Angle.fromDegrees(value));
	}

	/**
	 * Provides the ability to detect and modify text path options.
	 */
	@Override
	public final TextPath getTextPath() {
		// A new TextPath over the same shape node is built on every call.
		return new TextPath(shape);
	}

	/**
	 * Determines whether the shape has a three-dimensional effect.
	 */
	@Override
	public final boolean getExtrusionEnabled() {
		ShapePropertiesHolder settings;
		if ((settings = com.drarorel.tika.asp.words.internal.NodeUtils.findByType(this, ShapePropertiesHolder.class)) != null) {
			Shape3DProperties shape3d = settings.getShape3D();
			Scene3D scene3d = settings.getScene3D();
			// Either a 3D shape or a 3D scene counts as extrusion.
			return shape3d != null || scene3d != null;
		} else {
			return false;
		}
	}

	/**
	 * Determines whether the shape has a shadow.
	 */
	@Override
	public final boolean getShadowEnabled() {
		AbstractShapeFill fill;
		if ((fill = com.drarorel.tika.asp.words.internal.NodeUtils.findByType(this, AbstractShapeFill.class)) != null && fill.getEffectList() != null) {
			Iterator effects = fill.getEffectList().iterator();

			Effect s;
			do {
				if (!effects.hasNext()) {
					return false;
				}

				s = (Effect) effects.next();
			} while (s.getKey() != 1 && s.getKey() != 6 && s.getKey() != 2);

			return true;
		} else {
			return false;
		}
	}

	/**
	 * Gets the shape type.
	 */
	@Override
	public final int getShapeType() {
		int i = 0;
		// These kinds give -1 and pictures give 75. Kinds other than 0, 1 and 8 fall through with
		// 0.
		if (getShapeKind() != 3 && getShapeKind() != 9 && getShapeKind() != 10 && getShapeKind() != 4 && getShapeKind() != 5 && getShapeKind() != 12) {
			if (getShapeKind() == 2) {
				return 75;
			}

			if (getShapeKind() == 0 || getShapeKind() == 8 || getShapeKind() == 1) {
				i = ValueParser.parseShapeType(((DmlShape) this).getGeometry().getPresetName());
				// A parsed type of 1 on a shape with an offset becomes 202 only when a ShapeNonVisualDrawingProps
				// in the format rotates with the shape.
				if (shape.hasOffset() && i == 1) {
					ShapeNonVisualDrawingProps groupFill;
					if (detail != null && detail.getNonVisualShapeProps() != null) {
						ShapeWrapper wrapper = this;
						groupFill = com.drarorel.tika.asp.words.internal.NodeUtils.findByType(detail.getNonVisualShapeProps(), ShapeNonVisualDrawingProps.class);
					} else {
						groupFill = null;
					}

					ShapeNonVisualDrawingProps sameFill = groupFill;
					i = groupFill != null && sameFill.isRotateWithShape() ? 202 : i;
				}
			}

			return i;
		} else {
			return -1;
		}
	}

	public final ShapeTransform getTransform() {
		// Created lazily, so callers get a transform even before one was set.
		if (properties == null) {
			initProperties();
		}

		return properties;
	}

	public final void setTransform(ShapeTransform properties) {
		this.properties = properties;
		// Setting the transform also mirrors its offset and size into the attributes of nested
		// shapes.
		writeLayoutAttrs(this.properties);
	}

	@Override
	public final double getBrightness() {
		return getImageAdjust(265);
	}

	@Override
	public final void setBrightness(double value) {
		setImageAdjust(265, value);
	}

	@Override
	public final double getContrast() {
		return getImageAdjust(264);
	}

	@Override
	public final void setContrast(double value) {
		setImageAdjust(264, value);
	}

	/**
	 * Gets whether the image is displayed in black and white.
	 */
	@Override
	public final boolean getBiLevel() {
		return hasEffect(7);
	}

	/**
	 * Sets whether the image is displayed in black and white.
	 *
	 * @param value The value.
	 */
	@Override
	public final void setBiLevel(boolean value) {
		setEffect(7, value);
	}

	/**
	 * Gets whether the image is displayed in grayscale.
	 */
	@Override
	public final boolean getGrayScale() {
		return hasEffect(13);
	}

	/**
	 * Sets whether the image is displayed in grayscale.
	 *
	 * @param value The value.
	 */
	@Override
	public final void setGrayScale(boolean value) {
		setEffect(13, value);
	}

	/**
	 * Gets the top crop value.
	 */
	@Override
	public final double getCropTop() {
		return getCropValue(256);
	}

	/**
	 * Sets the top crop value.
	 *
	 * @param value The value.
	 */
	@Override
	public final void setCropTop(double value) {
		setCropValue(256, value);
	}

	/**
	 * Gets the bottom crop value.
	 */
	@Override
	public final double getCropBottom() {
		return getCropValue(257);
	}

	/**
	 * Sets the bottom crop value.
	 *
	 * @param value The value.
	 */
	@Override
	public final void setCropBottom(double value) {
		setCropValue(257, value);
	}

	/**
	 * Gets the left crop value.
	 */
	@Override
	public final double getCropLeft() {
		return getCropValue(258);
	}

	/**
	 * Sets the left crop value.
	 *
	 * @param value The value.
	 */
	@Override
	public final void setCropLeft(double value) {
		setCropValue(258, value);
	}

	/**
	 * Gets the right crop value.
	 */
	@Override
	public final double getCropRight() {
		return getCropValue(259);
	}

	/**
	 * Sets the right crop value.
	 *
	 * @param value The value.
	 */
	@Override
	public final void setCropRight(double value) {
		setCropValue(259, value);
	}

	/**
	 * Gets the left margin for the shape.
	 */
	@Override
	public final double getInternalMarginLeft() {
		return getMargin(129);
	}

	/**
	 * Sets the left margin for the shape.
	 *
	 * @param value The value.
	 */
	@Override
	public final void setInternalMarginLeft(double value) {
		setMargin(129, value);
	}

	/**
	 * Gets the right margin for the shape.
	 */
	@Override
	public final double getInternalMarginRight() {
		return getMargin(131);
	}

	/**
	 * Sets the right margin for the shape.
	 *
	 * @param value The value.
	 */
	@Override
	public final void setInternalMarginRight(double value) {
		setMargin(131, value);
	}

	/**
	 * Gets the top margin for the shape.
	 */
	@Override
	public final double getInternalMarginTop() {
		return getMargin(130);
	}

	/**
	 * Sets the top margin for the shape.
	 *
	 * @param value The value.
	 */
	@Override
	public final void setInternalMarginTop(double value) {
		setMargin(130, value);
	}

	/**
	 * Gets the bottom margin for the shape.
	 */
	@Override
	public final double getInternalMarginBottom() {
		return getMargin(132);
	}

	/**
	 * Sets the bottom margin for the shape.
	 *
	 * @param value The value.
	 */
	@Override
	public final void setInternalMarginBottom(double value) {
		setMargin(132, value);
	}

	/**
	 * Gets whether the shape is fitted to its text.
	 */
	@Override
	public final boolean getFitShapeToText() {
		ShapeContextBase x;
		// Only a ShapeContextBase in the text rectangle counts as fitting; NoAutoFit or no setting
		// gives false.
		if ((getShapeKind() == 8 || getShapeKind() == 0) && (x = com.drarorel.tika.asp.words.internal.NodeUtils.findByType(((DmlShape) this).getTextRect().getTableProps(), ShapeContextBase.class)) != null) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Sets whether the shape is fitted to its text.
	 *
	 * @param value The value.
	 */
	@Override
	public final void setFitShapeToText(boolean value) {
		if (getShapeKind() == 8 || getShapeKind() == 0) {
			DmlShape dml;
			if ((dml = (DmlShape) this).getTxBody() == null) {
				dml.setTxBody(new TextFormat());
			}

			VheaTable textRect = dml.getTextRect();
			if (value) {
				// Both branches replace the setting, so false installs NoAutoFit rather than
				// clearing it.
				textRect.setTableProps(new ShapeContextBase());
			} else {
				textRect.setTableProps(new NoAutoFit());
			}
		}

	}

	/**
	 * Gets the layout flow.
	 */
	@Override
	public final int getLayoutFlow() {
		if (getShapeKind() == 8 || getShapeKind() == 0) {
			DmlShape dml;
			// The stored value is mapped together with the right-to-left flag, so the same stored
			// value can give a different flow.
			return AutoShapeTypes.mapJustification(((DmlShape) this).getTextRect().getOutlineLevel(), ((ShapeWrapper)(dml = (DmlShape) this)).rightToLeft);
		} else {
			return 0;
		}
	}

	/**
	 * Sets the layout flow.
	 *
	 * @param value The value.
	 */
	@Override
	public final void setLayoutFlow(int value) {
		if (getShapeKind() == 8 || getShapeKind() == 0) {
			DmlShape dml;
			if ((dml = (DmlShape) this).getTxBody() == null) {
				dml.setTxBody(new TextFormat());
			}

			dml.getTextRect().setOutlineLevel(AutoShapeTypes.mapTextAnchor(value));
		}

	}

	/**
	 * Gets the wrap mode.
	 */
	@Override
	public final int getTextBoxWrapMode() {
		// Non-text shapes report 2.
		return getShapeKind() != 8 && getShapeKind() != 0 ? 2 : ((DmlShape) this).getTextRect().getLevel();
	}

	/**
	 * Sets the wrap mode.
	 *
	 * @param value The value.
	 */
	@Override
	public final void setTextBoxWrapMode(int value) {
		if (getShapeKind() == 8 || getShapeKind() == 0) {
			DmlShape dml;
			if ((dml = (DmlShape) this).getTxBody() == null) {
				dml.setTxBody(new TextFormat());
			}

			dml.getTextRect().setLevel(value);
		}

	}

	/**
	 * Gets the text direction state for the shape.
	 */
	@Override
	final int getTextDirection() {
		if (getShapeKind() != 8 && getShapeKind() != 0) {
			return 0;
		} else {
			return AutoShapeTypes.mapCapStyle(((DmlShape) this).getTextRect().getStyleId());
		}
	}

	@Override
	final void setTextDirection(int i) {
		if (getShapeKind() == 8 || getShapeKind() == 0) {
			DmlShape dml;
			if ((dml = (DmlShape) this).getTxBody() == null) {
				dml.setTxBody(new TextFormat());
			}

			dml.getTextRect().setStyleId(AutoShapeTypes.mapJoinStyle(i));
		}

	}

	/**
	 * Gets the layout width of the shape.
	 */
	@Override
	final int getPictureType() {
		if (getTransform() instanceof Bounds) {
			// Kind 10 takes its width from the shape node in EMUs; other Bounds shapes
			// use the layout width, truncated.
			return getShapeKind() == 10 ? com.drarorel.tika.asp.words.internal.NodeUtils.pointsToEmu(shape.getWidth()) : (int) ((Bounds) getTransform()).getChildWidth();
		} else {
			return getRawWidth();
		}
	}

	/**
	 * Gets the layout height of the shape.
	 */
	@Override
	final int getCropMode() {
		if (getTransform() instanceof Bounds) {
			return getShapeKind() == 10 ? com.drarorel.tika.asp.words.internal.NodeUtils.pointsToEmu(shape.getHeight()) : (int) ((Bounds) getTransform()).getChildHeight();
		} else {
			return getRawHeight();
		}
	}

	/**
	 * Gets the explicit width set for the shape.
	 */
	final int getRawWidth() {
		ShapeTransform u;
		// The cast truncates toward zero, so 12.9 gives 12.
		return (int) (u = getTransform()).getWidth();
	}

	/**
	 * Gets the explicit height set for the shape.
	 */
	final int getRawHeight() {
		ShapeTransform u;
		return (int) (u = getTransform()).getHeight();
	}

	/**
	 * Gets the horizontal offset of the shape.
	 */
	@Override
	final int getWrapType() {
		// A Bounds transform reports its layout origin; any other transform reports its plain
		// offset.
		return getTransform() instanceof Bounds ? (int) ((Bounds) getTransform()).getChildOffsetX() : (int) getTransform().getOffsetX();
	}

	@Override
	final void setWrapType(int value) {
		if (getTransform() instanceof Bounds) {
			((Bounds) getTransform()).setChildOffsetX(value);
		} else {
			getTransform().setOffsetX(value);
		}

	}

	/**
	 * Gets the vertical offset of the shape.
	 */
	@Override
	final int getZOrder() {
		return getTransform() instanceof Bounds ? (int) ((Bounds) getTransform()).getChildOffsetY() : (int) getTransform().getOffsetY();
	}

	@Override
	final void setZOrder(int i) {
		if (getTransform() instanceof Bounds) {
			((Bounds) getTransform()).setChildOffsetY(i);
		} else {
			getTransform().setOffsetY(i);
		}

	}

	/**
	 * Top-level shapes read attribute 120 when set; nested shapes read key 3 of the format
	 * extension list. Either way, a missing value gives false.
	 */
	@Override
	boolean getAspectRatioLocked() {
		if (shape.isTopLevel()) {
			if (shape.getShapeAttrs().containsKey(120)) {
				return (Boolean) shape.getShapeAttrs().get(120);
			}
		} else {
			ShapeWrapper wrapper;
			Object o;
			if ((o = (wrapper = shape.getShapeData()).detail.getNonVisualShapeProps().getExtensionList().getAttrValue(3)) != null) {
				return (Boolean) o;
			}
		}

		return false;
	}

	@Override
	void setAspectRatioLocked(boolean value) {
		// Attribute 120 is written only for top-level shapes, while the extension list entry is
		// written for every shape.
		if (shape.isTopLevel()) {
			shape.getShapeAttrs().set(120, value);
		}

		ShapeWrapper wrapper;
		(wrapper = shape.getShapeData()).detail.getNonVisualShapeProps().getExtensionList().putValue(3, value);
	}

	@Override
	final HorizontalRuleAttributes getImageData() {
		return null;
	}

	final Node getParentNode() {
		return shape.getParentNode();
	}

	final boolean isRightToLeft() {
		return rightToLeft;
	}

	final void setRightToLeft(boolean rightToLeft) {
		this.rightToLeft = rightToLeft;
	}

	final Key getContainer() {
		return container;
	}

	final void setContainer(Key container) {
		this.container = container;
	}

	final NonVisualPropsBase getDetail() {
		return detail;
	}

	final void setDetail(NonVisualPropsBase detail) {
		this.detail = detail;
	}

	final ShapeBase getShape() {
		return shape;
	}

	/**
	 * The class implements Cloneable, so the checked exception is only rethrown unchecked.
	 */
	protected Object memberwiseClone() {
		try {
			return clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}

	private Key container;
	private com.drarorel.tika.asp.words.internal.EndMarkerMap<DrawingElement> extensions;
	private NonVisualPropsBase detail;
	private boolean rightToLeft;
	private ShapeBase shape;
	protected ShapeTransform properties;
}

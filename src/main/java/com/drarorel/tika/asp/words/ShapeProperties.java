package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.EndMarkerMap;

abstract class ShapeProperties extends AbstractShapeFill implements ShapePropertiesHolder, HeaderFooterHolder {
	boolean isShapeOnly() {
		return false;
	}

	@Override
	ShapeWrapper duplicate(boolean deep, NodePairListener listener) {
		ShapeProperties result;
		result = (ShapeProperties) super.duplicate(deep, listener);
		if (properties != null)
			result.properties = properties.copy();

		if (geometry != null) {
			ShapeGeometry geometryCopy;
			geometryCopy = geometry.copy();
			result.geometry = geometryCopy;
		}
		if (lineFormat != null) {
			LineFormat lineFormatCopy;
			lineFormatCopy = lineFormat.copy();
			result.lineFormat = lineFormatCopy;
		}
		if (shapeStyle != null) {
			StyleProperties shapeStyleCopy;
			shapeStyleCopy = shapeStyle.copy();
			result.shapeStyle = shapeStyleCopy;
		}

		if (scene3D != null) {
			result.scene3D = scene3D.copy();
		}
		if (shape3D != null) {
			result.shape3D = shape3D.copy();
		}
		// The duplicate must rebuild its LazyStyleRef from its own shape style and document, not
		// reuse this one's.
		result.defaults = null;
		if (propertyExtensions != null) {
			// The extension map goes through cloneExtensions instead of being shared with the
			// original.
			result.propertyExtensions = BaseNode.cloneExtensions(propertyExtensions);
		}
		return result;
	}

	@Override
	public final ShapeGeometry getGeometry() {
		// Created on first read, so this getter never returns null.
		if (geometry == null)
			geometry = new ShapeGeometry();
		return geometry;
	}

	@Override
	public final void setGeometry(ShapeGeometry geometry) {
		this.geometry = geometry;
	}

	@Override
	public final LineFormat getLineFormat() {
		if (lineFormat == null)
			lineFormat = new LineFormat();
		return lineFormat;
	}

	@Override
	public final void setLineFormat(LineFormat lineFormat) {
		this.lineFormat = lineFormat;
	}

	@Override
	public final int getBlackWhiteMode() {
		return blackWhiteMode;
	}

	@Override
	public final void setBlackWhiteMode(int blackWhiteMode) {
		this.blackWhiteMode = blackWhiteMode;
	}

	@Override
	public final Scene3D getScene3D() {
		// Falls back to the theme style default without storing it, so setScene3D(null) brings the
		// fallback back.
		if (scene3D != null)
			return scene3D;
		return getDefaults().getScene3D();

	}

	@Override
	public final void setScene3D(Scene3D scene3D) {
		this.scene3D = scene3D;
	}

	@Override
	public final Shape3DProperties getShape3D() {
		if (shape3D != null)
			return shape3D;
		return getDefaults().getShape3D();
	}

	@Override
	public final void setShape3D(Shape3DProperties shape3D) {
		this.shape3D = shape3D;
	}

	@Override
	public final EffectList getEffectList() {
		// The default effect list is cached into effect on the first read where it is non-null.
		// After that, changes to the defaults are not picked up.
		if (effect == null) {
			if (getDefaults().getEffectList() != null)
				effect = getDefaults().getEffectList();
		}
		return effect;
	}

	@Override
	public final void setEffectList(EffectList effect) {
		this.effect = effect;
	}

	@Override
	public final StyleProperties getShapeStyle() {
		return shapeStyle;
	}

	@Override
	public final void setShapeStyle(StyleProperties shapeStyle) {
		this.shapeStyle = shapeStyle;
	}

	@Override
	public final EndMarkerMap<DrawingElement> getPropertyExtensions() {
		return propertyExtensions;
	}

	@Override
	public final void setPropertyExtensions(EndMarkerMap<DrawingElement> propertyExtensions) {
		this.propertyExtensions = propertyExtensions;
	}

	/**
	 * Built once, from the shape style held at that moment. A later setShapeStyle does not rebuild it.
	 * The shape must already belong to a document.
	 */
	private LazyStyleRef getDefaults() {
		if (defaults == null) {
			defaults = new LazyStyleRef(shapeStyle, getShape().getDocument().getThemeOrNull());
		}
		return defaults;
	}

	/**
	 * New shapes start at 255 unless setBlackWhiteMode changes it.
	 */
	private int blackWhiteMode = 255;
	private Scene3D scene3D;
	private Shape3DProperties shape3D;
	private LazyStyleRef defaults;
	private EndMarkerMap<DrawingElement> propertyExtensions;
	private StyleProperties shapeStyle;
	private ShapeGeometry geometry;
	private LineFormat lineFormat;
}

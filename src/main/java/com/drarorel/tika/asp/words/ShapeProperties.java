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

		if (textFormat != null) {
			ShapeGeometry textFormatCopy;
			textFormatCopy = textFormat.copy();
			result.textFormat = textFormatCopy;
		}
		if (shadowFormat != null) {
			LineFormat shadowFormatCopy;
			shadowFormatCopy = shadowFormat.copy();
			result.shadowFormat = shadowFormatCopy;
		}
		if (geometry != null) {
			StyleProperties geometryCopy;
			geometryCopy = geometry.copy();
			result.geometry = geometryCopy;
		}

		if (fillFormat != null) {
			result.fillFormat = fillFormat.copy();
		}
		if (lineFormat != null) {
			result.lineFormat = lineFormat.copy();
		}
		// The duplicate must rebuild its LazyStyleRef from its own geometry and document, not
		// reuse this one's.
		result.defaults = null;
		if (effectsSet != null) {
			// The end-marker map goes through copyEndMarkers instead of being shared with the
			// original.
			result.effectsSet = BaseNode.cloneExtensions(effectsSet);
		}
		return result;
	}

	@Override
	public final ShapeGeometry getGeometry() {
		// Created on first read, so this getter never returns null.
		if (textFormat == null)
			textFormat = new ShapeGeometry();
		return textFormat;
	}

	@Override
	public final void setGeometry(ShapeGeometry textFormat) {
		this.textFormat = textFormat;
	}

	@Override
	public final LineFormat getLineFormat() {
		if (shadowFormat == null)
			shadowFormat = new LineFormat();
		return shadowFormat;
	}

	@Override
	public final void setLineFormat(LineFormat shadowFormat) {
		this.shadowFormat = shadowFormat;
	}

	@Override
	public final int getBlackWhiteMode() {
		return alpha;
	}

	@Override
	public final void setBlackWhiteMode(int alpha) {
		this.alpha = alpha;
	}

	@Override
	public final Scene3D getScene3D() {
		// Falls back to the theme style default without storing it, so setScene3D(null) brings the
		// fallback back.
		if (fillFormat != null)
			return fillFormat;
		return getDefaults().getFillStyle();

	}

	@Override
	public final void setScene3D(Scene3D fillFormat) {
		this.fillFormat = fillFormat;
	}

	@Override
	public final Shape3DProperties getShape3D() {
		if (lineFormat != null)
			return lineFormat;
		return getDefaults().getLineStyle();
	}

	@Override
	public final void setShape3D(Shape3DProperties lineFormat) {
		this.lineFormat = lineFormat;
	}

	@Override
	public final EffectList getEffectList() {
		// The default text style is cached into effect on the first read where it is non-null.
		// After that, changes to the defaults are not picked up.
		if (effect == null) {
			if (getDefaults().getTextStyle() != null)
				effect = getDefaults().getTextStyle();
		}
		return effect;
	}

	@Override
	public final void setEffectList(EffectList effect) {
		this.effect = effect;
	}

	@Override
	public final StyleProperties getShapeStyle() {
		return geometry;
	}

	@Override
	public final void setShapeStyle(StyleProperties geometry) {
		this.geometry = geometry;
	}

	@Override
	public final EndMarkerMap<DrawingElement> getPropertyExtensions() {
		return effectsSet;
	}

	@Override
	public final void setPropertyExtensions(EndMarkerMap<DrawingElement> effectsSet) {
		this.effectsSet = effectsSet;
	}

	/**
	 * Built once, from the geometry held at that moment. A later setShapeStyle does not rebuild it.
	 * The shape must already belong to a document.
	 */
	private LazyStyleRef getDefaults() {
		if (defaults == null) {
			defaults = new LazyStyleRef(geometry, getShape().getDocument().getThemeOrNull());
		}
		return defaults;
	}

	/**
	 * New shapes start at 255 unless setBlackWhiteMode changes it.
	 */
	private int alpha = 255;
	private Scene3D fillFormat;
	private Shape3DProperties lineFormat;
	private LazyStyleRef defaults;
	private EndMarkerMap<DrawingElement> effectsSet;
	private StyleProperties geometry;
	private ShapeGeometry textFormat;
	private LineFormat shadowFormat;
}

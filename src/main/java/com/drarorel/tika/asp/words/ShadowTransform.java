/*
 * Builds shadow properties from a reflection effect. The colour is resolved against the given
 * colour context, the offsets come from distance and angle, the skew terms from tangents of two
 * angles, and the origin from an anchor offset, with perspective zeroed.
 */
package com.drarorel.tika.asp.words;

final class ShadowTransform extends com.drarorel.tika.asp.words.internal.ShadowProperties {

	@Override
	public final boolean isEnabled() {

		return true;
	}

	ShadowTransform(ReflectionEffect effect, ColorContext styleSheet) {

		setShadowType(0);
		setColor(effect.getFill().resolve(styleSheet, null));
		// Polar to Cartesian: a distance of 10 at an angle of 0 radians gives offsetX 10 and
		// offsetY 0.
		double offsetX = effect.getDistance() * Math.cos(effect.getStartColor().getRadians());
		double offsetY = effect.getDistance() * Math.sin(effect.getStartColor().getRadians());
		getOffsetX().setValue(offsetX);
		getOffsetY().setValue(offsetY);
		setScaleXX(effect.getStartAlpha());
		setScaleXY(Math.tan(effect.getOuterColor().getRadians()));
		setScaleYX(Math.tan(effect.getInnerColor().getRadians()));
		setScaleYY(effect.getEndAlpha());
		long anchorOffset = AutoShapeTypes.getAnchorOffset(effect.getAlignment());
		// The low 32 bits of the anchor offset are read back as float bits for X.
		setOriginX(Float.intBitsToFloat((int) anchorOffset));
		setOriginY(com.drarorel.tika.asp.words.internal.FixedPoint.getY(anchorOffset));
		setPerspectiveX(0.0D);
		setPerspectiveY(0.0D);
	}
}

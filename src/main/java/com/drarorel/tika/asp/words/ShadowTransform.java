package com.drarorel.tika.asp.words;

final class ShadowTransform extends com.drarorel.tika.asp.words.internal.ShadowProperties {

	@Override
	public final boolean isEnabled() {

		return true;
	}

	/**
	 * Same mapping as writeShadowEffect, but kept as doubles instead of passing through toInt.
	 */
	ShadowTransform(ReflectionEffect effect, StyleSheet styleSheet) {

		setKind(0);
		setColor(effect.getFill().resolve(styleSheet, null));
		double offsetX = effect.getDistance() * Math.cos(effect.getStartColor().getRadians());
		double offsetY = effect.getDistance() * Math.sin(effect.getStartColor().getRadians());
		getOffsetX().setValue(offsetX);
		getOffsetY().setValue(offsetY);
		setScaleX(effect.getStartAlpha());
		setSkewX(Math.tan(effect.getOuterColor().getRadians()));
		setSkewY(Math.tan(effect.getInnerColor().getRadians()));
		setScaleY(effect.getEndAlpha());
		// The low 32 bits hold the x origin as float bits, the high bits the y origin.
		long anchorOffset = AutoShapeTypes.getAnchorOffset(effect.getAlignment());
		setOriginX(Float.intBitsToFloat((int) anchorOffset));
		setOriginY(com.drarorel.tika.asp.words.internal.FixedPoint.getY(anchorOffset));
		setPerspectiveX(0.0D);
		setPerspectiveY(0.0D);
	}

	final com.drarorel.tika.asp.words.internal.Transform buildTransform(com.drarorel.tika.asp.words.internal.RectF bounds) {

		// The origin is relative to the centre. With width 100, origin 0 gives pivot 50 and origin
		// -0.5 gives 0.
		float pivotX = bounds.getWidth() * (0.5F + (float) this.getOriginX());
		float pivotY = bounds.getHeight() * (0.5F + (float) this.getOriginY());
		com.drarorel.tika.asp.words.internal.Transform transform;
		(transform = new com.drarorel.tika.asp.words.internal.Transform()).translate(-pivotX - bounds.getLeft(), -pivotY - bounds.getTop(), 1);
		transform.multiply(new com.drarorel.tika.asp.words.internal.Transform((float) this.getM11(), (float) this.getM12(),
				(float) this.getM21(), (float) this.getM22(), 0.0F, 0.0F), 1);
		float offsetX = (float) this.getOffsetXIn(0);
		float offsetY = (float) this.getOffsetYIn(0);
		transform.translate(pivotX + bounds.getLeft() + offsetX, pivotY + bounds.getTop() + offsetY, 1);
		return transform;
	}
}

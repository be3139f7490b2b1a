/*
 * Fills the inherited ShadowProperties from one of two sources. The effect constructor resolves
 * the fill color against the theme, works out both offsets from the distance and the angle, and
 * sets fixed scale, origin and perspective values. The shape constructor reads every property from
 * the shape, divides offsets and perspective terms by 12700 and scale and origin terms by 65536,
 * and then lets shadow type 1 swap in the extrusion color and relative size.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.Color2;
import com.drarorel.tika.asp.words.internal.ShadowProperties;

//阴影变换器
class InnerShadowTransform extends ShadowProperties
{
	/**
	 * 构造阴影变换
	 * @param effect 阴影效果
	 * @param theme 主题数据
	 */
	InnerShadowTransform(InnerShadowEffect effect, ColorContext theme)
	{
		// Type 0 is fixed here; only the shape constructor picks a type, through mapShapeType.
		this.setShadowType(0);
		this.setColor(effect.getFill().resolve(theme, null));
		
		// Offsets point opposite the angle that getColor() supplies: distance 5 at 0 radians gives
		// x = -5, y = -0; at π/2 radians it gives x ≈ 0, y = -5.
		double horizOffset = -effect.getDistance() * Math.cos(effect.getColor().getRadians());
		double vertOffset = -effect.getDistance() * Math.sin(effect.getColor().getRadians());
		
		this.getOffsetX().setValue(horizOffset);
		this.getOffsetY().setValue(vertOffset);
		
		// Identity scale and no extra offset, so only the offsets above move the shadow.
		this.setScaleXX(1.0d);
		this.setScaleXY(0.0d);
		this.setScaleYX(0.0d);
		this.setScaleYY(1.0d);
		this.setOriginX(0.5d);
		this.setOriginY(0.5d);
		this.setPerspectiveY(0.0d);
		this.setPerspectiveX(0.0d);
	}
	
	/**
	 * 构造阴影变换, 由形状获取
	 * @param shape 形状
	 */
	public InnerShadowTransform(Shape shape)
	{
		// Integer truncation: 32768 gives 127 (from 127.5) and 65536 gives 255; larger inputs
		// exceed 255.
		int scaleX = (int) (255.0 * (shape.getHorizontalAnchor() / 65536.0));
		
		// mapShapeType keeps 0 to 5 and turns anything else into 0, so a fill opacity of 7 gives
		// type 0 and the type-1 branch below is skipped.
		this.setShadowType(mapShapeType(shape.getFillOpacity()));
		// scaleX, taken from the horizontal anchor, is the first Color2 argument here and again in
		// the type-1 branch, so both possible colors use it.
		this.setColor(new Color2(scaleX, shape.getShadowColor()));
		// Offsets divide by 12700 and scale and origin terms by 65536: 25400 gives 2.0, 32768
		// gives 0.5.
		this.getOffsetX().setValue(shape.getHorizontalOffset() / 12700.0);
		this.getOffsetY().setValue(shape.getVerticalOffset() / 12700.0);
		this.setScaleXX(shape.getWrapRightDistance() / 65536.0);
		this.setScaleXY(shape.getShadowOffsetY() / 65536.0);
		this.setScaleYX(shape.getShadowBlur() / 65536.0);
		this.setScaleYY(shape.getShadowOffsetX() / 65536.0);
		this.setOriginX(shape.getGlowRadius() / 65536.0);
		this.setOriginY(shape.getSoftEdgeRadius() / 65536.0);
		this.setPerspectiveX(shape.getReflectionSize() / 12700.0);
		this.setPerspectiveY(shape.getReflectionDistance() / 12700.0);
		
		// Must run after the general assignments: type 1 replaces the color and both offsets with
		// the extrusion color and relative width and height.
		if (this.getShadowType() == 1)
		{
			this.setColor(new Color2(scaleX, shape.getExtrusionColor()));
			this.getOffsetX().setValue(shape.getWidthRelative() / 12700.0);
			this.getOffsetY().setValue(shape.getHeightRelative() / 12700.0);
		}
	}
	
	/**
	 * Values 0 to 5 pass through unchanged; any other value, negatives included, becomes 0.
	 */
	private static int mapShapeType(int fillOpacity)
	{
		switch (fillOpacity)
		{
			case 0:
				return 0;
			case 1:
				return 1;
			case 2:
				return 2;
			case 3:
				return 3;
			case 4:
				return 4;
			case 5:
				return 5;
			default:
				// The fallback is type 0, the same type the effect constructor always sets.
				return 0;
		}
	}
}

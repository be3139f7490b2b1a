/*
 * Builds a shadow node either from InnerShadowParams with a color context or from a shape's stored
 * shadow attributes. The params route resolves the color and places the origin at the radius
 * opposite the angle. It also sets identity scale, no skew, a centre of 0.5, 0.5 and no insets.
 * The shape route turns raw attribute values into settings by dividing by 65536 or 12700.
 */
package tika.words;

import tika.words.internal.ColorValue;
import tika.words.internal.ShapeNode3;

class ShadowTransform extends ShapeNode3 {
    ShadowTransform(InnerShadowParams params, ColorContext context) {
        this.setAlignment(0);
        ColorValue color = params.getColor().resolve(context, null);
        this.setFillColor(color);
        // The origin is the negated polar point, so radius 10 at angle 0 gives origin -10, 0.
        double originX = -params.getRadius() * Math.cos(params.getAngle().toRadians());
        double originY = -params.getRadius() * Math.sin(params.getAngle().toRadians());
        this.getOriginX().setValue(originX);
        this.getOriginY().setValue(originY);
        this.setScaleX(1.0D);
        this.setSkewX(0.0D);
        this.setSkewY(0.0D);
        this.setScaleY(1.0D);
        this.setCenterX(0.5D);
        this.setCenterY(0.5D);
        this.setInsetLeft(0.0D);
        this.setInsetTop(0.0D);
    }

    public ShadowTransform(Shape shape) {
        int opacity = shape.getAttrIndex516();
        // The opacity is scaled to 0..255, so 32768 gives (int)(255 * 0.5) = 127.
        int alpha = (int)(255.0D * (opacity / 65536.0D));
        this.setAlignment(mapAlignment(shape.getAttrIndex512()));
        this.setFillColor(new ColorValue(alpha, shape.getShadowColor()));
        this.getOriginX().setValue(shape.getAttrIndex517() / 12700.0D);
        this.getOriginY().setValue(shape.getAttrIndex518() / 12700.0D);
        this.setScaleX(shape.getAttrIndex521() / 65536.0D);
        this.setSkewX(shape.getAttrIndex523() / 65536.0D);
        this.setSkewY(shape.getAttrIndex522() / 65536.0D);
        this.setScaleY(shape.getAttrIndex524() / 65536.0D);
        this.setCenterX(shape.getAttrIndex528() / 65536.0D);
        this.setCenterY(shape.getAttrIndex529() / 65536.0D);
        this.setInsetTop(shape.getAttrIndex525() / 12700.0D);
        this.setInsetLeft(shape.getAttrIndex526() / 12700.0D);
        // When getFillType() reports 1, the color and origin are replaced by the shadow offset
        // color and the second pair of origin attributes.
        if(this.getFillType() == 1) {
            this.setFillColor(new ColorValue(alpha, shape.getShadowOffsetColor()));
            this.getOriginX().setValue(shape.getAttrIndex519() / 12700.0D);
            this.getOriginY().setValue(shape.getAttrIndex520() / 12700.0D);
        }

    }

    /**
     * Modes 0 to 5 map to themselves and any other mode maps to 0, so 7 gives 0.
     */
    private static int mapAlignment(int mode) {
        byte result = 0;
        switch(mode) {
            case 0:
                result = 0;
                break;
            case 1:
                result = 1;
                break;
            case 2:
                result = 2;
                break;
            case 3:
                result = 3;
                break;
            case 4:
                result = 4;
                break;
            case 5:
                result = 5;
        }

        return result;
    }
}

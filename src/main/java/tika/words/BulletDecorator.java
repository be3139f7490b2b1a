/*
 * Builds the extra render passes for a fill style. createBulletStack turns the owner's paint,
 * angle, opacity and blend mode into one or two ReflectionParams, and transform runs a
 * ReflectionEffect for each of them over the same input canvas and gathers their outputs into one
 * result canvas. The owner is set once in the constructor and read by both helpers.
 * createBulletColor derives a lightened copy of the owner's paint, which is used for the second
 * pass in blend modes 4, 8 and 9.
 */
package tika.words;

final class BulletDecorator extends AbstractRenderStep
{
    public BulletDecorator(FillStyle fontStyle, RenderContext context)
    {
        super(context);
        this.owner = fontStyle;
    }
    
    @Override
    public final tika.words.internal.Canvas2 transform(tika.words.internal.Canvas2 list) throws Exception
    {
        // The stack is popped until it is empty, so a second params pushed in blend mode 4, 8 or 9
        // is rendered before the base one; each pass is given the same input list.
        tika.words.internal.ObjectStack<ReflectionParams> stack = createBulletStack();
        tika.words.internal.Canvas2 result = new tika.words.internal.Canvas2();
        while (stack.size() > 0)
        {
            ReflectionParams bulletShadow = stack.pop();
            ReflectionEffect bulletReflection = new ReflectionEffect(bulletShadow, getContext());
            result.add(bulletReflection.transform(list));
        }
        return result;
    }
    private FillStyle owner;
    private tika.words.internal.ObjectStack<ReflectionParams> createBulletStack() throws Exception
    {
        // The base pass copies the paint, the angle, and the opacity as its radius from the owner.
        // It is pushed before the switch, but setters called after the push still apply because
        // the stack holds this same object.
        ReflectionParams shadow = new ReflectionParams();
        shadow.setColor(this.owner.getPaint());
        shadow.setAngle(this.owner.getColor());
        shadow.setRadius(this.owner.getOpacity());
        tika.words.internal.ObjectStack<ReflectionParams> stack = new tika.words.internal.ObjectStack<>();
        stack.push(shadow);
        // Blend modes with no case here, such as 0, 5, 11, 15 or 16, leave the base params as
        // copied and give a single pass.
        switch(this.owner.getBlendMode())
        {
            case 1:
                shadow.setAlignment(8);
                shadow.setScaleX(1.25d);
                shadow.setScaleY(1.25d);
                break;
            case 2:
            case 13:
                shadow.setAlignment(7);
                shadow.setOffsetX(Angle.ofDegrees(40.89d));
                shadow.setScaleY(0.5d);
                break;
            case 3:
            case 14:
                shadow.setAlignment(7);
                shadow.setOffsetX(Angle.ofDegrees(-40.89d));
                shadow.setScaleY(0.5d);
                break;
            case 4:
                ReflectionParams blurShadow = new ReflectionParams();
                stack.push(blurShadow);
                blurShadow.setColor(createBulletColor());
                blurShadow.setAngle(this.owner.getColor());
                // The blur pass doubles the radius, so an opacity of 3 gives a radius of 6.
                blurShadow.setRadius(this.owner.getOpacity() * 2.0d);
                break;
            case 6:
            case 17:
                shadow.setAlignment(7);
                shadow.setOffsetX(Angle.ofDegrees(40.89d));
                shadow.setScaleY(-0.5d);
                break;
            case 7:
            case 18:
                shadow.setAlignment(7);
                shadow.setOffsetX(Angle.ofDegrees(-40.89d));
                shadow.setScaleY(-0.5d);
                break;
            case 8:
            case 9:
                ReflectionParams bulletShadow = new ReflectionParams();
                stack.push(bulletShadow);
                bulletShadow.setColor(createBulletColor());
                // The second pass points the opposite way, so an angle of 45 degrees becomes 225;
                // no wrap into 0 to 360 is done here.
                bulletShadow.setAngle(Angle.ofDegrees(this.owner.getColor().toDegrees() + 180.0d));
                bulletShadow.setRadius(this.owner.getOpacity());
                break;
            case 10:
                shadow.setAlignment(7);
                shadow.setScaleY(0.5d);
                break;
            case 12:
                shadow.setAlignment(7);
                shadow.setScaleY(-1);
                break;
            case 19:
                shadow.setAlignment(0);
                shadow.setScaleX(0.75d);
                shadow.setScaleY(0.75d);
                break;
            default: break;
        }
        return stack;
    }
    private AbstractColor createBulletColor() throws Exception
    {
        // Each channel of the theme-resolved paint is raised by 102 and capped at 255 before
        // scaling to 0..1. Red 51 becomes 153, giving 0.6, while red 200 caps at 255, giving 1.0.
        tika.words.internal.ColorValue bulletColor = this.owner.getPaint().resolve(getContext().getTheme(), null);
        int red = Math.min(255, bulletColor.getRed() + 102);
        int green = Math.min(255, bulletColor.getGreen() + 102);
        int blue = Math.min(255, bulletColor.getBlue() + 102);
        FractionalRgbColor effectColor = new FractionalRgbColor();
        effectColor.setRed(red / 255.0d);
        effectColor.setGreen(green / 255.0d);
        effectColor.setBlue(blue / 255.0d);
        // The paint's transforms are appended to the lightened color, so the new color carries
        // them as well.
        for (ContextNode transformID : this.owner.getPaint().getTransforms())
        {
            tika.words.internal.CollectionUtil.add(effectColor.getTransforms(), transformID);
        }
        return effectColor;
    }
}

/*
 * Copies a drawing shape's formatting into a PropertySource as numbered properties. writeShape
 * acts only on kinds 0, 2 and 8 and creates one writer per shape. writeProperties writes
 * kind-specific data first (paragraph layout and shadow for 0 and 8, the image fill for 2), then
 * layer, line, transform and fill for every handled kind. Line and fill values come first from the
 * style references held in layout, resolved through a RenderContext2 built with NullResolver, and
 * then from the shape itself. Colors are resolved against the document's style sheet throughout.
 */
package tika.words;

import tika.words.internal.CollectionUtil;
import tika.words.internal.ColorValue;
import tika.words.internal.MathUtil;
import tika.words.internal.PackedPoint;
import tika.words.internal.StringUtil;

import java.util.Iterator;

/// <summary>
/// Writes the shape properties for the given shape.
/// </summary>
final class ShapePropertyWriter
{
    private ShapePropertyWriter(ShapeBase shape)
    {
        this.shape = shape;

        this.shapeProps = shape.getTextBoxLink();

        // layout must be assigned before createContext runs, because the context is built from
        // this.layout.
        this.layout = ((DocumentSettings2)shape.getTextBoxLink()).getMargins();

        this.context = createContext();

    }

    /// <summary>
    /// Creates a context with an empty resolver for building lines and fills from the style references
    /// </summary>
    private RenderContext2 createContext()
    {
        // NullResolver answers null to resolveFill, so the context adds no fill of its own.
        NullResolver resolver = new NullResolver();
        RenderContext2 context = new RenderContext2(resolver,
                                                new DocumentContext(shape.getDocument(), null),
                                                this.layout);

        return context;
    }



    // writes shape properties 
     static void writeShape(ShapeBase shape)
        throws Exception
    {
        ShapeWrapper2 obj = shape.getTextBoxLink();
        int objType = obj.getKind();

        switch (objType)
        {
            case 0:
            case 2:
            case 8:
                // Each call builds a fresh writer, so layout and context reflect this shape only;
                // other kinds are left untouched.
                ShapePropertyWriter writer = new ShapePropertyWriter(shape);
                writer.writeProperties(shape.getShapeAttrs());
                break;

            default:
                return;
        }
    }

    private void writeProperties(PropertySource ype)
        throws Exception
    {
        if(ype.getWrapType() == 0)
            ype.set(4099, true);

        AbstractDmlShape dml = (AbstractDmlShape) shapeProps;
        StyleProperties props = null;

        switch (shape.getTextBoxLink().getKind())
        {
            case 0:
            case 8:
            {
                DmlTypedShape typedShape = (DmlTypedShape)dml;
                if ((props = typedShape.getGeometry()) != null) {
                    PropertySet par = props.getNumberingProperties().getPropertySet();

                    if(ype.get(138) == null)
                        ype.add(133, par.getFontSize());
                    else
                        ype.set(133, par.getFontSize());

                    ype.set(135, ShapePresets.mapWrap(par.getLevel()));

                    ype.add(136, ShapePresets.mapAlignment(par.getLeftIndent(), typedShape.isRtl()));

                    // The alignment from mapAlignment is replaced with 4 whenever the shape is
                    // right-to-left.
                    if(dml.isRtl())
                        ype.set(136, 4);

                    ype.add(129, par.getFirstLineIndent());
                    ype.add(130, par.getSpacingBefore());
                    ype.add(131, par.getLineSpacing());
                    ype.add(132, par.getSpacingAfter());
                    if ((CollectionUtil.safeCast(par.getListInfo(), DmlEmptyShape.class) != null)) {
                        ype.set(190, true);
                    }
                }

                writeEffects(ype, dml);
                break;
            }
            case 2:
            {
                // Kind 2 writes its image fill here as group-child content. The shape's general
                // fill is still written at the end with groupChild false, so writeContent can run
                // twice for one picture.
                ype.set(4155, 75);

                PictureHolder2 pic = (PictureHolder2) shapeProps;

                if(pic.getImageFill() != null)
                {
                    writeContent(ype, (FormatSource) pic.getImageFill(), true);
                }
                break;
            }
            default:
            {
                break;
            }

        }

        // A page count of 255 writes nothing for 772.
        int layer = dml.getPageCount();
        if (layer != 255)
            ype.add(772, layer);

        // Order matters: extras writes the line, and for pictures may replace 508 with borders,
        // before the transform and the fill are written.
        writeExtras(ype, dml);

        writeTransform(ype, dml.getTransform());

        writeContent(ype, dml.getFill(), false);
    }

    /// <summary>
    /// Write shadow behind the shape
    /// </summary>
    private void writeEffects(PropertySource ype, AbstractDmlShape shape)
    {
        // Only effects whose getTypeId is 6 are written; others, including FillStyle with id 2,
        // are passed over.
        if (!shape.getShadowEnabled())
            return;

        java.util.Iterator<Effect> it = shape.getBorders().iterator();
        while (it.hasNext())
        {
            Effect efx = (Effect) it.next();
            switch (efx.getTypeId())
            {
                case 6:
                    writeShadow(ype, efx);
                    break;
                default:
                    break;
            }
        }
    }

    private void writeShadow(PropertySource ype, Effect fx)
    {
        // The math mirrors the ShadowBounds constructor, but the int cast truncates offsets toward
        // zero: radius 10.7 at angle 0 writes 10.
        ReflectionParams sh = (ReflectionParams) fx;

        ype.add(574, true);
        ype.add(512, 2);

        StyleSheet sso = shape.getDocument().getStyleSheet();
        ColorValue c = sh.getColor().resolve(sso, null);
        // Alpha is written separately as a fraction (alpha 128 gives about 0.502 before toInt),
        // while the color itself is stored with alpha 255.
        double fcAlpha = (c.getAlpha() / 255.0);
        ype.add(516, CollectionUtil.toInt(fcAlpha));
        ype.add(513, new ColorValue(255, c)); // opaque
        ype.add(517, (int)((double)sh.getRadius() * Math.cos(sh.getAngle().toRadians())));
        ype.add(518, (int)((double)sh.getRadius() * Math.sin(sh.getAngle().toRadians())));
        ype.add(521, CollectionUtil.toInt(sh.getScaleX()));
        ype.add(524, CollectionUtil.toInt(sh.getScaleY()));
        ype.add(523, CollectionUtil.toInt(Math.tan(sh.getOffsetY().toRadians()))); // skew
        ype.add(522, CollectionUtil.toInt(Math.tan(sh.getOffsetX().toRadians()))); // skew
        long anPart = ShapePresets.presetAnchorOffset(sh.getAlignment());
        int anX = (int) anPart;
        ype.add(528, CollectionUtil.toInt(Float.intBitsToFloat(anX))); // low 32 bits hold the X value as float bits
        ype.add(529, CollectionUtil.toInt(PackedPoint.unpackY(anPart)));
        ype.add(525, 0);
        ype.add(526, 0);
    }

    /// <summary>
    /// Writes the line properties from the style references and from the shape
    /// </summary>
    private void writeExtras(PropertySource ype, AbstractDmlShape shape)
        throws Exception
    {
        // Without style references nothing is taken from them. An empty built line adds 508 =
        // false only if the property is absent, so a value already present is kept.
        if(this.layout != null)
        {
            LineFormat line = layout.buildLine(context);
            if (line.getPropCount() > 0)
                writeArrow(ype, line);
            else
                ype.addIfAbsent(508, false);
        }

        if (shape.getFrameProperties().getPropCount() > 0) {
            // the shape's own line is written after the line from the style references
            writeArrow(ype, shape.getFrameProperties());
        }
    }

    /// <summary>
    /// Writes the line properties
    /// </summary>
    private void writeArrow(PropertySource ype, LineFormat line)
    {
        // Every written line, whether from the style references or the shape's own, sets 508 true
        // and overrides a false added earlier by writeExtras or writeFill.
        ype.set(508, true);

        // line width.
        {
            // A zero width is skipped, which leaves any width from an earlier call in place.
            if (!MathUtil.isZero(line.getWidthRaw()))
                ype.set(459,  MathUtil.roundToInt(line.getWidthRaw()));
        }

        {
            // Only dash objects of kind 1 carry a DashStyle dash type.
            switch (line.getDashObj().getKind())
            {
                case 1:
                    ype.add(462, ((DashStyle) line.getDashObj()).getDashType());
                    break;
                default:
                    break;
            }
        }

        // line style
        ype.add(461, line.getLineStyleRaw());

        ype.add(505,line.isAlignInside());

        // end cap
        ype.add(471, line.getCapRaw());

        // line join
        if (line.getJoinRaw() != 255 && (line.getJoinRaw() != 1 || !MathUtil.areEqual(line.getMiterLimit(), 8.0)))
           ype.set(470, line.getJoinRaw());

        // line arrows
        FormatSource gs = (FormatSource)line.getAttr(9);
        LineStartArrow start = line.getStartArrow();
        LineEndArrow end = line.getEndArrow();

        // Connector shapes (see isConnectorType) write the end arrow into the properties that
        // other shapes use for the start arrow, and the reverse.
        if (isConnectorType(shapeProps.getShapeType()))
        {
            ype.add(464, end.getType());
            ype.add(467, end.getLength());
            ype.add(466, end.getWidth());
            ype.add(465, start.getType());
            ype.add(469, start.getLength());
            ype.add(468, start.getWidth());
        }
        else
        {
            ype.add(464, start.getType());
            ype.add(467, start.getLength());
            ype.add(466, start.getWidth());
            ype.add(465, end.getType());
            ype.add(469, end.getLength());
            ype.add(468, end.getWidth());
        }

        // The miter limit is written only when toInt gives a positive value. It also decides the
        // join above: join 1 with a miter limit of exactly 8.0 is not written, while join 1 with
        // 4.0 is.
        int coef = CollectionUtil.toInt(line.getMiterLimit());
        if (coef > 0)
            ype.set(460, coef);
        // The line's fill, taken from attribute 9, is written last, so writeFill can still remove
        // 508 or add borders.
        writeFill(ype, gs);
    }

    /**
     * Returns true for 23 shape type values (41–52, 61–63, 77–83 and 106) and false for any other.
     */
    private static boolean isConnectorType(int typ)
    {
        switch (typ)
        {
            case 41:
            case 42:
            case 43:
            case 44:
            case 45:
            case 46:
            case 47:
            case 48:
            case 49:
            case 50:
            case 51:
            case 52:
            case 61:
            case 62:
            case 63:
            case 77:
            case 78:
            case 79:
            case 80:
            case 81:
            case 82:
            case 83:
            case 106:
                return true;
            default:
                return false;
        }
    }

    private void writeFill(PropertySource ype, FormatSource fill_source)
    {
        ShadingRenderer shd;
        if ((shd = CollectionUtil.safeCast(fill_source, ShadingRenderer.class)) != null)
        {
            // A solid line fill reuses the group-child tags of writeSolidFill.
            writeSolidFill(ype, shd, true);
            // pictures get a border in the fill color unless it is white
            ColorValue bcolor = shd.getFormat().resolve(shape.getDocument().getStyleSheet(), null);
            // White means exactly ARGB 255,255,255,255, so a semi-transparent white still gets
            // borders. Non-picture shapes return here.
            if (shapeProps.getKind() != 2 || ColorValue.areEqual(bcolor, ColorValue.fromArgb(255, 255, 255, 255)))
                return;

            // The same border goes to all four sides and 508 is removed, so the picture's outline
            // is carried by the borders instead.
            Border b = new Border(1, 6, bcolor);
            ype.set(4107, b);
            ype.set(4109, b);
            ype.set(4106, b);
            ype.set(4108, b);
            ype.remove(508);
        }
        // An empty shading only adds 508 = false and never replaces a value already written.
        if (CollectionUtil.safeCast(fill_source, EmptyShading.class) != null)
        {
            ype.addIfAbsent(508, false);
        }
    }

    private void writeContent(PropertySource ype, FormatSource shape, boolean groupChild)
        throws Exception
    {
        // The loop exists only for fill type 6. When the style references build a fill other than
        // type 3, the switch runs again on that fill with groupChild cleared; every other path
        // reaches the return after one pass.
        while (true)
        {
            switch (shape.getFillType())
            {
                case 3:
                    ype.add(443, false);
                    break;
                case 1:
                    writeTextBox(ype, (GradientFill) shape);
                    break;
                case 6:
                    // take the fill from the style references
                    if (layout != null)
                    {
                        shape = layout.buildFill(context);
                        if (shape.getFillType() != 3)
                        {
                            groupChild = false;
                            continue;
                        }
                    }
                    break;
                case 5:
                    writeSolidFill(ype, (ShadingRenderer) shape, false);
                    break;

                case 4:
                    writeConnector(ype, (PathShading) shape);
                    break;
                case 0:
                    writeLine(ype, (PictureFill) shape, groupChild);
                    break;

                default:
                    break;
            }
            return;
        }
    }

    private void writeSolidFill(PropertySource ype, ShadingRenderer shd, boolean groupChild)
    {
        ShapeBase shape = this.shape;
        ColorValue val = shd.getFormat().resolve(shape.getDocument().getStyleSheet(), null);
        // groupChild selects a second set of tags (452/448/449) in place of 384/385/386; both sets
        // receive the resolved color and its alpha.
        if (groupChild)
        {
            ype.add(452, 0);
            ype.add(448, val);
            writeAlpha(449, val.getAlpha(), ype);
            return;
        }

        ype.add(384, 0);

        ype.add(385, val);
        writeAlpha(386, val.getAlpha(), ype);
    }
    private static void writeAlpha(int tag, int alpha, PropertySource ype)
    {
        // Fully opaque colors (alpha 255) write nothing, while alpha 51 writes toInt(0.2).
        if(alpha < 255)
            ype.add(tag, CollectionUtil.toInt(alpha / 255.0));
    }
    private static void writeLine(PropertySource ype, PictureFill line, boolean groupChild)
    {
        PictureData pic = line.getImageData();

        // Image bytes go to 4102 for group content and to 4110 otherwise. Only the non-group case
        // sets 441 and takes 384 from the fill's color type.
        if (pic.getImageDataCopy() != null)
            ype.add((groupChild) ? 4102 : 4110, pic.getImageDataCopy());

        if (!groupChild)
        {
            ype.set(441, true);
            ype.set(384, line.getFill().getColorType());
        }

        if(StringUtil.hasChars(pic.getImagePath()))
            ype.add(4104, pic.getImagePath());

        // Tiling is honoured only outside groups; group content always writes false.
        ype.add(442, (!groupChild) ? line.isTiled2() : false);


        Matrix path = line.getGeometry();

        ype.add(258, CollectionUtil.toInt(path.getM00()));
        ype.add(256, CollectionUtil.toInt(path.getM10()));
        ype.add(259, CollectionUtil.toInt(path.getM01()));
        ype.add(257, CollectionUtil.toInt(path.getM11()));
        if (pic.getEffects().size() > 0)
        {
            Iterator<Effect2> it = pic.getEffects().iterator();
            while (it.hasNext())
            {
                Effect2 efx = (Effect2) it.next();
                switch (efx.getType())
                {
                    case 7:
                        ype.add(318, true);
                        break;
                    case 13:
                        ype.add(317, true);
                        break;
                    case 15:
                    {
                        DataBar db = (DataBar) efx;
                        double brightness = db.getBrightness();

                        double contrast = db.getContrast();

                        // ImageData converts brightness and contrast to the Escher scale before
                        // toInt.
                        brightness = ImageData.toEscherBrightness(brightness);
                        contrast = ImageData.toEscherContrast(contrast);

                        ype.add(265, CollectionUtil.toInt(brightness));
                        ype.add(264, CollectionUtil.toInt(contrast));
                    }
                        break;
                    default:
                        break;
                }
            }
        }
        
        StretchFill st;
        // Only a StretchFill adds 446 and its fill rectangle, rounded to whole numbers.
        if ((st = CollectionUtil.safeCast(line.getFill(), StretchFill.class)) != null)
        {                        
            ype.add(446, true);
            Matrix fillRect = st.getPath();
            ype.add(401, MathUtil.roundToInt(fillRect.getM00()));
            ype.add(402, MathUtil.roundToInt(fillRect.getM10()));
            ype.add(403, MathUtil.roundToInt(fillRect.getM01()));
            ype.add(404, MathUtil.roundToInt(fillRect.getM11()));            
        }
    }



    private void writeTextBox(PropertySource ype, GradientFill shd)
        throws Exception
    {
        ype.add(396, 100);

        ype.add(407, ShapePresets.convertStops(shd.getStops(), shape.getDocument().getStyleSheet()));

        ype.add(442, shd.isRotateWithShape());

        // The gradient is also evaluated to a single color through the render context, and that
        // color is written as the base color with its alpha.
        ColorValue c = shd.evaluate(context);
        ype.add(385, c);
        writeAlpha(386, c.getAlpha(), ype);

        ShapeGeometry sh;
        // Path-shaped templates write their point count to 384 along with their fill rectangle;
        // linear templates below write 7 or 10 to 384 instead.
        if ((sh = CollectionUtil.safeCast(shd.getTemplate(), ShapeGeometry.class)) != null)
        {
            ype.add(384, sh.getPointCount());
            Matrix fillRect = sh.getFillRect();
            ype.add(397, MathUtil.roundToInt(fillRect.getM00()));
            ype.add(398, MathUtil.roundToInt(fillRect.getM10()));
            ype.add(400, MathUtil.roundToInt(fillRect.getM11()));
            ype.add(399, MathUtil.roundToInt(fillRect.getM01()));
        }

        LinearGradientProps rg;
        if ((rg = CollectionUtil.safeCast(shd.getTemplate(), LinearGradientProps.class)) != null)
        {
            // Angle conversion: 30° gives 360 - 30 + 90 = 420 before normalizeAngle. A result of
            // 360 is not written.
            int angleValue = (int) (MathUtil.normalizeAngle(360.0 - rg.getAngle().toDegrees() + 90.0));
            if (angleValue != 360)
                ype.add(395, CollectionUtil.toInt(angleValue));

            ype.add(384, (rg.isScaled()) ? 7 : 10);
        }
    }

    private void writeConnector(PropertySource ype, PathShading line)
    {
        ype.add(384, 1);

        ShapeBase shape = this.shape;
        // getSecond goes to 385 and getFirst to 387, the reverse of the order their names suggest.
        ColorValue color = line.getSecond().resolve(shape.getDocument().getStyleSheet(), null);
        ype.add(385, color);
        ColorValue color2 = line.getFirst().resolve(shape.getDocument().getStyleSheet(), null);
        ype.add(387, color2);
    }

    private static void writeTransform(PropertySource ype, ShapeTransform trns)
    {
        ype.add(4096, trns.getFlipOrientation());

        int rot = NodeUtils.toFixedAngle(trns.getRotation());

        // Unflipped shapes use NodeUtils.toFixedAngle. Flip value 1 instead mirrors the angle and
        // packs whole degrees as 16.16 fixed point: 30° becomes 330, then 330 << 16 = 21626880.
        if (trns.getFlipOrientation() == 1)
        {
            int angle = (int)MathUtil.normalizeAngle(360.0 - trns.getRotation().toDegrees());
            rot = MathUtil.roundToInt(angle << 16);
        }

        ype.add(4, rot);

        ype.add(260, trns.getWidth());
        ype.add(261, trns.getHeight());
    }

    /**
     * The shape being written. shapeProps is its getTextBoxLink object, viewed as AbstractDmlShape
     * or PictureHolder2 depending on kind.
     */
    private ShapeBase shape;
    private ShapeWrapper2 shapeProps;
    /**
     * Style references taken from the shape's margins; when null, no line or fill is taken from
     * them.
     */
    private StyleRefs layout;
    private RenderContext2 context;

    /**
     * Resolver for the render context that never supplies a fill; its private constructor limits
     * creation to this class.
     */
    static final class NullResolver implements ParagraphSource
    {
        private NullResolver()
        {
        }

        @Override
        public final FormatSource resolveFill()
        {
            return null;
        }
    }
}

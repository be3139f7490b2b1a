/*
 * Exposes a shape's outline settings (on/off, weight, two colours, dash, join, end cap, line
 * style, arrows, opacity) by forwarding each get and set to an OutlineSettings object that is
 * chosen on first use. getStrokeImpl picks that object from the shape's markup language: a
 * LineFormatImpl over the shape when the language is 1, and otherwise the LineFormat held by the
 * shape's data, first tied back to the shape. Colours are kept as Color2 and converted to and from
 * java.awt.Color in the public accessors. getLineFormat packs both arrow specs, the end cap and
 * the weight into a BorderSet, which it builds once and caches.
 */
package com.drarorel.tika.asp.words;

import java.awt.Color;

import com.drarorel.tika.asp.words.internal.BorderSet;
import com.drarorel.tika.asp.words.internal.BorderSpec;
import com.drarorel.tika.asp.words.internal.Color2;

public class Stroke {
    /**
     * Package-private; the shape is the only state needed up front, and the outline object and the
     * BorderSet are filled in lazily.
     */
    Stroke(Shape shape) {
        this.shape = shape;
    }

    public boolean getOn() {
        return getStrokeImpl().getOn();
    }

    public void setOn(boolean value) {
        getStrokeImpl().setOn(value);
    }

    public double getWeight() {
        return getStrokeImpl().getWeight();
    }

    public void setWeight(double value) {
        getStrokeImpl().setWeight(value);
    }

    /**
     * Reads the Color2 through getColorSpec and converts it with toColor; setColor goes the other
     * way through Color2.fromColor.
     */
    public Color getColor() {
        return getColorSpec().toColor();
    }

    public void setColor(Color value) {
        setColorSpec(Color2.fromColor(value));
    }

    final Color2 getColorSpec() {
        return getStrokeImpl().getColor();
    }

    final void setColorSpec(Color2 color) {
        getStrokeImpl().setColor(color);
    }

    /**
     * The second colour is stored as the outline's back colour.
     */
    public Color getColor2() {
        return getColor2Spec().toColor();
    }

    public void setColor2(Color value) {
        setColor2Spec(Color2.fromColor(value));
    }

    final Color2 getColor2Spec() {
        return getStrokeImpl().getBackColor();
    }

    private void setColor2Spec(Color2 color) {
        getStrokeImpl().setBackColor(color);
    }

    public int getDashStyle() {
        return getStrokeImpl().getDashStyle();
    }

    public void setDashStyle(int value) {
        getStrokeImpl().setDashStyle(value);
    }

    public int getJoinStyle() {
        return getStrokeImpl().getJoinStyle();
    }

    public void setJoinStyle(int value) {
        getStrokeImpl().setJoinStyle(value);
    }

    public int getEndCap() {
        return getStrokeImpl().getEndCap();
    }

    public void setEndCap(int value) {
        getStrokeImpl().setEndCap(value);
    }

    public int getLineStyle() {
        return getStrokeImpl().getLineStyle();
    }

    public void setLineStyle(int value) {
        getStrokeImpl().setLineStyle(value);
    }

    public int getStartArrowType() {
        return getStrokeImpl().getStartArrowType();
    }

    public void setStartArrowType(int value) {
        getStrokeImpl().setStartArrowType(value);
    }

    public int getEndArrowType() {
        return getStrokeImpl().getEndArrowType();
    }

    public void setEndArrowType(int value) {
        getStrokeImpl().setEndArrowType(value);
    }

    public int getStartArrowWidth() {
        return getStrokeImpl().getStartArrowWidth();
    }

    public void setStartArrowWidth(int value) {
        getStrokeImpl().setStartArrowWidth(value);
    }

    public int getStartArrowLength() {
        return getStrokeImpl().getStartArrowLength();
    }

    public void setStartArrowLength(int value) {
        getStrokeImpl().setStartArrowLength(value);
    }

    public int getEndArrowWidth() {
        return getStrokeImpl().getEndArrowWidth();
    }

    public void setEndArrowWidth(int value) {
        getStrokeImpl().setEndArrowWidth(value);
    }

    public int getEndArrowLength() {
        return getStrokeImpl().getEndArrowLength();
    }

    public void setEndArrowLength(int value) {
        getStrokeImpl().setEndArrowLength(value);
    }

    public double getOpacity() {
        return getStrokeImpl().getOpacity();
    }

    public void setOpacity(double value) {
        getStrokeImpl().setOpacity(value);
    }

    public byte[] getImageBytes() throws Exception {
        return getStrokeImpl().getImageBytes();
    }

    /**
     * Returns the outline's fill kind under this name.
     */
    final int getFlags() {
        return getStrokeImpl().getFillKind();
    }

    /**
     * Built on the first call and reused afterwards. No setter in this class clears it, so
     * settings changed after that first call do not appear in the returned BorderSet.
     */
    final BorderSet getLineFormat() {
        if (this.lineFormat == null) {
            buildLineFormat();
        }
        return this.lineFormat;
    }

    /**
     * True for a solid line: dash style SOLID (DashStyle.SOLID, which DEFAULT shares).
     */
    final boolean isSolid() {
        return getDashStyle() == DashStyle.SOLID;
    }

    final boolean hasArrows() {
        // True when either end has a non-zero arrow type; arrow widths and lengths are not
        // consulted.
        if(getStartArrowType() != 0|| getEndArrowType() != 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Each converter throws IllegalArgumentException for a value outside its accepted set, so an
     * out-of-range arrow or end-cap setting makes getLineFormat throw instead of returning a
     * BorderSet.
     */
    private void buildLineFormat() {
        BorderSpec startSpec = new BorderSpec();
        startSpec.setType(toArrowType(getStartArrowType()));
        startSpec.setLength(toArrowLength(getStartArrowLength()));
        startSpec.setWidth(toArrowWidth(getStartArrowWidth()));
        BorderSpec endSpec = new BorderSpec();
        endSpec.setType(toArrowType(getEndArrowType()));
        endSpec.setLength(toArrowLength(getEndArrowLength()));
        endSpec.setWidth(toArrowWidth(getEndArrowWidth()));
        int endCap = toEndCap(getEndCap());
        // The double weight is narrowed to float for the BorderSet.
        float lineWidth = (float)getWeight();
        this.lineFormat = new BorderSet(startSpec, endSpec, endCap, lineWidth);
    }

    /**
     * Returns 0 through 5 unchanged; the switch serves only as a range check.
     */
    private static int toArrowType(int type) {
        switch (type) {
            case 0:
                return 0;
            case 1:
                return 1;
            case 5:
                return 5;
            case 3:
                return 3;
            case 2:
                return 2;
            case 4:
                return 4;
            default:
                throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\nParameter name: type");
        }
    }

    /**
     * Accepts only 0, 1 and 2 and returns them unchanged; toArrowLength applies the same rule to
     * lengths.
     */
    private static int toArrowWidth(int width) {
        switch (width) {
            case 1:
                return 1;
            case 2:
                return 2;
            case 0:
                return 0;
            default:
                throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\nParameter name: width");
        }
    }

    private static int toArrowLength(int length) {
        switch (length) {
            case 1:
                return 1;
            case 2:
                return 2;
            case 0:
                return 0;
            default:
                throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\nParameter name: length");
        }
    }

    /**
     * Unlike the arrow converters, this one remaps values: 0 becomes 2, 2 becomes 1 and 1 becomes
     * 0, so an end cap of 0 reaches the BorderSet as 2.
     */
    private static int toEndCap(int mode) {
        switch (mode) {
            case 0:
                return 2;
            case 2:
                return 1;
            case 1:
                return 0;
            default:
                throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\nParameter name: endCap");
        }
    }

    /**
     * The else belongs to the inner if, so both branches run only while strokeImpl is null; after
     * that the same object serves every call.
     */
    private OutlineSettings getStrokeImpl() {
        if (this.strokeImpl == null) if (isDrawingMl()) {
            this.strokeImpl = new LineFormatImpl(this.shape);
        } else {
            // Assumes the shape data of a shape that is not DrawingML is a HeaderFooterHolder; any
            // other type makes the cast throw ClassCastException.
            HeaderFooterHolder container = (HeaderFooterHolder)this.shape.getShapeData();
            LineFormat format = container.getLineFormat();
            // The shape is bound to the format only when the container has a shape style.
            if (container.getShapeStyle() != null) {
                format.bindShape(this.shape);
            }
            // The geometry is pointed at this shape whenever the implementation is created,
            // whether or not a style was bound.
            format.getGeometry().setShape(this.shape);
            this.strokeImpl = format;
        }
        return this.strokeImpl;
    }

    private boolean isDrawingMl() {
        // A markup language value of 1 selects the LineFormatImpl branch in getStrokeImpl.
        return this.shape.getMarkupLanguage() == 1;
    }

    private BorderSet lineFormat;
    private OutlineSettings strokeImpl;
    private Shape shape;
}

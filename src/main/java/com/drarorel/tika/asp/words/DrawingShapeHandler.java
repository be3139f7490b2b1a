/*
 * Turns legacy RTF drawing-object keywords into a shape. handleProperty stores position, size and
 * the line and fill colour parts in fields, with sizes converted from twips to points, and writes
 * the other settings straight onto the shape as attributes. When element type 101 ends,
 * applyShapeFormat copies the stored values onto a top-level shape and the content node is
 * finished. A shape whose type keyword never set wrapEnabled is then removed with a warning.
 * createChildHandler returns this same instance for the type-102 textbox group, so the fields and
 * the shape carry over, and textboxMode sends every property inside the textbox to the base
 * handler.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.Color2;
import com.drarorel.tika.asp.words.internal.KeywordTable;

final class DrawingShapeHandler extends BodyElementHandler {

    public DrawingShapeHandler(RtfReaderState context, ShapeBase shape) {
        super(context);

        this.shape = shape;
    }

    @Override
    final void beginElement(RtfToken token) throws Exception {
        // Only the textbox group type is handled specially; any other element that opens here
        // starts with attribute 443 off, which \dpfillpat later turns on, and attribute 954 on.
        switch (getCurrentKey().getType()) {
            case 102: {
                // Textbox
                getContentSink().startTextBox();
                resetPrimary();
                applyTextboxDefaults();

                // If no shape-type keyword (cases 19 to 23 of handleProperty) has stored attribute
                // 4155 before the textbox opens, the shape index falls back to 202, the same value
                // \dptxbx stores.
                if (shape.getDirectShapeAttr(4155) == null)
                    shape.setShapeIndex(202);

                // Until the textbox group ends, handleProperty forwards every keyword to the base
                // handler instead of reading it as a drawing keyword.
                textboxMode = true;
                return;
            }

            default: {
                applyShapeDefaults();
                return;
            }

        }
    }

    @Override
    final void endElement() throws Exception {
        switch (getCurrentKey().getType()) {
            case 101: {
                // Formatting is applied only to a top-level shape and only when a shape-type
                // keyword was seen; a nested shape keeps just the attributes the keywords wrote
                // directly.
                if (shape.isTopLevel() && wrapEnabled)
                    applyShapeFormat();

                getContentSink().finishNode();

                // wrapEnabled is set only by \dpline, \dprect, \dproundr, \dpellipse and \dptxbx,
                // so a drawing object with none of these is dropped here, after its node has
                // already been finished.
                if (!wrapEnabled) {
                    shape.remove();
                    readerState.warn(1, "Legacy drawing object is not supported.");
                    return;
                }
                break;
            }

            case 102: {
                getContentSink().endBlock();
                textboxMode = false;
                return;
            }

            default: {
                super.endElement();
                break;
            }
        }

    }

    @Override
    final void handleValue(RtfToken token) throws Exception {
        switch (getCurrentKey().getType()) {
            case 102: {
                // Text inside a textbox is ignored when the shape already holds an image; for any
                // other shape it goes to the base handler.
                if (shape instanceof Shape && ((Shape) shape).hasImage()) {
                    return;
                }

                break;
            }
        }

        super.handleValue(token);
    }

    @Override
    final void handleProperty(RtfToken token) throws Exception {
        if (textboxMode) {
            super.handleProperty(token);
            return;
        }

        // The case numbers are positions in SHAPE_KEYWORDS, so reordering that table changes the
        // meaning of every case. Coordinates and sizes come in twips and are divided by 20 into
        // points, so \dpx1440 gives left = 72.0; they are only stored here and reach the shape in
        // applyBounds.
        switch (SHAPE_KEYWORDS.indexOf(token.getName())) {
            case 0: {
                left = token.readParam() / 20.0;
                return;
            }

            case 1: {
                top = token.readParam() / 20.0;
                return;
            }

            case 2: {
                width = token.readParam() / 20.0;
                return;
            }

            case 3: {
                height = token.readParam() / 20.0;
                return;
            }

            case 4: {
                // The z-order has to be stored first, because the behind-text flag is derived from
                // it through isBehindText.
                shape.setZOrder(token.readParam());
                shape.setBehindText(isBehindText(shape.getZOrder()));
                return;
            }

            case 5: {
                // Cases 5 to 9 map the line-style keywords onto values of attribute 462; a later
                // keyword in the same object overwrites an earlier one.
                shape.setShapeAttr(462, 0);
                return;
            }

            case 6: {
                shape.setShapeAttr(462, 3);
                return;
            }

            case 7: {
                shape.setShapeAttr(462, 4);
                return;
            }

            case 8: {
                shape.setShapeAttr(462, 1);
                return;
            }

            case 9: {
                shape.setShapeAttr(462, 5);
                return;
            }

            case 10: {
                // This is the flag that applyShapeFormat checks before it writes the fill colour.
                shape.setShapeAttr(443, Boolean.TRUE);
                return;
            }

            case 11: {
                // Colour parts are held until the element ends; any part whose keyword never
                // appears stays 0.
                lineColorRed = token.readParam();
                return;
            }

            case 12: {
                lineColorGreen = token.readParam();
                return;
            }

            case 13: {
                lineColorBlue = token.readParam();
                return;
            }

            case 14: {
                fillColorRed = token.readParam();
                return;
            }

            case 15: {
                fillColorGreen = token.readParam();
                return;
            }

            case 16: {
                fillColorBlue = token.readParam();
                return;
            }

            case 17: {
                // \dplinew is in twips and the line width (459) in EMU, 635 to a twip.
                shape.setShapeAttr(459, token.readParam() * 635);
                return;
            }

            case 18: {
                shape.setShapeAttr(508, Boolean.FALSE);
                return;
            }

            case 19: {
                // Each shape-type keyword writes its own value to attribute 4155 and enables
                // wrapping, which is what keeps the shape in endElement.
                shape.setShapeAttr(4155, 20);
                wrapEnabled = true;
                return;
            }

            case 20: {
                shape.setShapeAttr(4155, 1);
                wrapEnabled = true;
                return;
            }

            case 21: {
                shape.setShapeAttr(4155, 2);
                wrapEnabled = true;
                return;
            }

            case 22: {
                shape.setShapeAttr(4155, 3);
                wrapEnabled = true;
                return;
            }

            case 23: {
                shape.setShapeAttr(4155, 202);
                wrapEnabled = true;
                return;
            }

            default: {
                // A keyword not in the table is tried as a relative-position keyword, and is
                // ignored if neither parser knows it.
                applyRelativePosition(token);
                return;
            }

        }
    }

    @Override
    final ElementHandler createChildHandler(HandlerKey type) throws Exception {
        switch (type.getType()) {
            case 102: {
                // Returning this keeps the textbox group in the same handler, so textboxMode and
                // the stored fields are shared with the drawing object.
                return this;
            }

            default: {
                return super.createChildHandler(type);
            }

        }
    }

    /**
     * Clears the fill flag again, so a \dpfillpat read before the textbox opened does not lead to
     * a fill colour.
     */
    private void applyTextboxDefaults() {
        shape.setShapeAttr(443, Boolean.FALSE);
        shape.setShapeAttr(129, 0);
        shape.setShapeAttr(131, 0);
        shape.setShapeAttr(130, 0);
        shape.setShapeAttr(132, 0);
    }

    private void applyShapeDefaults() {
        shape.setShapeAttr(443, Boolean.FALSE);
        shape.setShapeAttr(954, Boolean.TRUE);
    }

    private void applyRelativePosition(RtfToken token) throws Exception {
        // Integer.MIN_VALUE is the not-found result of both parsers; the horizontal parser is
        // tried first, so a name that both parsers know counts as horizontal.
        int horizontalPosition = ShapePositionMap.parseHorizontalPosition(token.getName());
        if (horizontalPosition != Integer.MIN_VALUE) {
            shape.setRelativeHorizontalPosition(horizontalPosition);
            return;
        }

        int verticalPosition = ShapePositionMap.parseVerticalPosition(token.getName());
        if (verticalPosition != Integer.MIN_VALUE)
            shape.setRelativeVerticalPosition(verticalPosition);
    }

    // Negative sizes move the origin and mark the shape as flipped.
    private void applyBounds() {
        // Example: top 100 and height -30 give top 70, height 30 and attribute 4096 = 2.
        if (height < 0.0) {
            shape.setTop(top + height);
            shape.setHeightPoints(-height);
            shape.setShapeAttr(4096, 2);
        }
        else {
            shape.setTop(top);
            shape.setHeightPoints(height);
        }

        if (width < 0.0) {
            shape.setLeft(left + width);
            shape.setWidthPoints(-width);
            shape.setShapeAttr(4096, 1);
        }
        else {
            shape.setLeft(left);
            shape.setWidthPoints(width);
        }

        // When both sizes are negative, value 3 replaces the single-axis value written above.
        if (width < 0.0 && height < 0.0) {
            shape.setShapeAttr(4096, 3);
        }
    }

    private void applyShapeFormat() {
        applyBounds();

        // The line colour is written even when no colour keywords came, from parts that default to
        // 0; the fill colour is written only when attribute 443 was set directly to true.
        shape.setShapeAttr(448, Color2.fromRgb(lineColorRed, lineColorGreen, lineColorBlue));

        if (shape.getDirectShapeAttr(443) != null &&
            (Boolean)shape.getDirectShapeAttr(443))
        {
            shape.setShapeAttr(385, Color2.fromRgb(fillColorRed, fillColorGreen, fillColorBlue));
        }
    }

    private static boolean isBehindText(int zOrder) {
        // Only z-orders strictly between -24577 and 31682 get the bit test. In that range the cast
        // to short keeps the value and the mask yields its low 16 bits, so 8192 (bit 0x2000 set)
        // and -1 (0xFFFF) return false, while 100 and 40000 return true.
        if (zOrder > -24577 && zOrder < 31682) {
            int smallValue = (short)zOrder & 0xFFFF;
            if ((smallValue & 0x2000) != 0)
                return false;
        }

        return true;
    }

    private ShapeBase shape;

    /**
     * Set only by a shape-type keyword; endElement uses it to decide whether the shape is
     * formatted or removed.
     */
    private boolean wrapEnabled;

    /**
     * Points converted from twips as they are read; width and height may be negative, and
     * applyBounds handles that case.
     */
    private double left;
    private double top;
    private double width;
    private double height;
    private int lineColorRed;
    private int lineColorGreen;
    private int lineColorBlue;

    private int fillColorRed;
    private int fillColorGreen;
    private int fillColorBlue;
    private boolean textboxMode;

    private static final KeywordTable SHAPE_KEYWORDS = new KeywordTable(
        "\\dpx",
        "\\dpy",
        "\\dpxsize",
        "\\dpysize",
        "\\dodhgt",
        "\\dplinesolid",
        "\\dplinedado",
        "\\dplinedadodo",
        "\\dplinedash",
        "\\dplinedot",
        "\\dpfillpat",
        "\\dplinecor",
        "\\dplinecog",
        "\\dplinecob",
        "\\dpfillbgcr",
        "\\dpfillbgcg",
        "\\dpfillbgcb",
        "\\dplinew",
        "\\dplinehollow",
        "\\dpline",
        "\\dprect",
        "\\dproundr",
        "\\dpellipse",
        "\\dptxbx");
}

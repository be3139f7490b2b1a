/*
 * Reads one shape group from the RTF stream into a ShapeBase, routing shape control words to shape
 * attributes and geometry and everything else to the body handler it extends. Corner positions are
 * kept in fields as they arrive, and a single text-frame child handler is created lazily when key
 * 92 first appears. When the shape's closing key (89, 90 or 104) ends, applyShapeGeometry combines
 * the corners and the text frame into bounds, coordinates and picture attributes, and the node may
 * then be finished in the content sink. While a text box (key 99) is open, its properties go to
 * the body handler so its content reads as ordinary text.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.IdMap2;
import com.drarorel.tika.asp.words.internal.PackedPoint;
import com.drarorel.tika.asp.words.internal.StreamUtil;
import com.drarorel.tika.asp.words.internal.StringUtil2;

final class ShapeHandler extends BodyElementHandler {

    private ShapeBase shape;
    private boolean isOutermost;

    private int left;
    private int top;
    private int right;
    private int bottom;

    private TextFrameHandler textFrame;

    private boolean inTextBox;

    ShapeHandler(RtfReaderState parentState, ShapeBase shape, boolean isOutermost) {
        super(parentState);
        this.shape = shape;
        this.isOutermost = isOutermost;

        // Corners default to 0, so a shape that never receives a position keyword gets zero-sized
        // bounds from the corners.
        left = 0;
        top = 0;
        right = 0;
        bottom = 0;
    }

    @Override
    final void beginElement(RtfToken token) throws Exception {
        // A reader-state flag marks the whole shape as locked, which later keeps it from being
        // finished in the content sink.
        if (readerState.isFlagD()) {
            shape.setLockedFlag(true);
        }

        switch (getCurrentKey().getType()) {
            case 99:
                getContentSink().startTextBox();
                super.resetPrimary();
                inTextBox = true;

                // Opening a text box starts a text-box block in the sink and resets the primary
                // state inherited from the body handler. The shape index is set to 1 only when
                // attribute 4155 is absent.
                if (!shape.getShapeAttrs().containsKey(4155)) {
                    shape.setShapeIndex(1);
                }
                break;

            default:
                super.beginElement(token);
                break;
        }
    }

    @Override
    final void endElement() throws Exception {
        switch (getCurrentKey().getType()) {
            case 89:
            case 90:
            case 104:
                // Geometry is applied before the node is finished, so bounds and picture
                // attributes are already on the shape when the sink takes it.
                applyShapeGeometry();
                if (shape.isSpecialShape()
                        && getCurrentKey().getType() == 104) {
                    // Nothing to insert.
                }

                else if (isOutermost) {
                    // Only outermost shapes are finished here; the document's background shape and
                    // locked shapes never reach finishNode.
                    if (shape != getDocument().getBackgroundShape()
                            && !shape.getLockedFlag()) {
                        getContentSink().finishNode();
                    }
                }
                break;

            case 99:
                // Closing the text box ends the block opened in beginElement and sends later
                // properties back through the shape switch.
                getContentSink().endBlock();
                inTextBox = false;
                break;

            default:
                super.endElement();
                break;
        }
    }

    private void applyShapeGeometry() {
        if (shape.isTopLevel()) {
            // Top-level shapes take their bounds from the corner keywords, and nothing else in
            // this method sets them.
            RotatedShapeBounds.setBoundsFromCorners(shape, left, right, top, bottom);
        }

        // Without a text-frame child, only the corner bounds apply, and none of the picture, path
        // or signature steps below run.
        if (textFrame == null) {
            return;
        }

        // The frame is resolved first so that its coordinate, bounds and picture getters return
        // final values.
        textFrame.resolve();

        if (shape.isGroup()) {
            shape.setCoordOriginPacked(PackedPoint.pack(textFrame.getCoordOriginX(), textFrame
                    .getCoordOriginY()));
            shape.setCoordSizeRaw(StreamUtil.packSize(textFrame.getCoordSizeWidth(), textFrame.getCoordSizeHeight()));
        }
        if (!shape.isTopLevel()) {
            // Non-top-level shapes take their bounds from the text frame, as an origin plus a
            // size. For example, left 100, top 50, right 400 and bottom 250 give width 300 and
            // height 200.
            RotatedShapeBounds.applyBounds(shape, textFrame.getBoundsLeft(), textFrame.getBoundsTop(),
                    textFrame.getBoundsRight() - textFrame.getBoundsLeft(),
                    textFrame.getBoundsBottom() - textFrame.getBoundsTop());
        }

        if (StringUtil2.isNotEmpty(textFrame.getPictureReference())) {
            // The picture reference goes under attribute 4104 when it is an id reference and under
            // 4103 otherwise, never under both.
            if (textFrame.isPictureIdReference()) {
                shape.getShapeAttrs().put(4104,
                        textFrame.getPictureReference());
            } else {
                shape.getShapeAttrs().put(4103,
                        textFrame.getPictureReference());
            }
        }

        ShapeReader.dropMismatchedPath(shape.getShapeAttrs());

        if (shape.isSignatureLine()) {
            // A signature line gets attribute 1980 set to true only when no value is already
            // present, so an explicit value read earlier is kept.
            if (!shape.getShapeAttrs().containsKey(1980)) {
                shape.setShapeAttr(1980, Boolean.TRUE);
            }
        }
    }

    @Override
    final void handleProperty(RtfToken token) throws Exception {
        // Inside an ordinary text box, every property belongs to the box content; special shapes
        // still read shape keywords there.
        if (inTextBox && !shape.isSpecialShape()) {
            super.handleProperty(token);
            return;
        }

        // Each case number is the keyword's index in SHAPE_KEYWORDS, so reordering that table
        // silently changes which case handles which keyword.
        switch (SHAPE_KEYWORDS.indexOf(token.getName())) {
            case 0:
                if (!shape.isSpecialShape()) {
                    // Special shapes keep their existing id and ignore this value.
                    shape.setId(token.readParam());
                }
                break;

            case 1:
                left = token.readParam();
                break;

            case 2:
                right = token.readParam();
                break;

            case 3:
                top = token.readParam();
                break;

            case 4:
                bottom = token.readParam();
                break;

            case 5:
                // The three keywords under cases 5 to 7 store 2, 0 and 1 in attribute 912, and the
                // ignore keyword removes the attribute. Cases 9 to 12 do the same for attribute
                // 914.
                shape.getShapeAttrs().put(912, 2);
                break;

            case 6:
                shape.getShapeAttrs().put(912, 0);
                break;

            case 7:
                shape.getShapeAttrs().put(912, 1);
                break;

            case 8:
                shape.getShapeAttrs().remove(912);
                break;

            case 9:
                shape.getShapeAttrs().put(914, 0);
                break;

            case 10:
                shape.getShapeAttrs().put(914, 2);
                break;

            case 11:
                shape.getShapeAttrs().put(914, 1);
                break;

            case 12:
                shape.getShapeAttrs().remove(914);
                break;

            case 13:
                shape.setZOrder(token.readParam());
                break;

            case 14:
                // This keyword and the one in case 18 are consumed without effect, so they are
                // never looked up as position names.
                break;

            case 15:
                // A shape whose wrap type is already 0 keeps it, and the keyword's value is not
                // read.
                if (shape.getWrapType() == 0) {
                    break;
                }

                shape.setWrapType(token.readParam());
                break;

            case 16:
                shape.setWrapSide(token.readParam());
                break;

            case 17:
                shape.setAnchorLocked(true);
                break;

            case 18:
                break;

            default:
                // Any other result of the table lookup tries the name as a horizontal position
                // keyword and then as a vertical one.
                handlePositionAttribute(token);
                break;
        }
    }

    @Override
    final void handleValue(RtfToken token) throws Exception {
        switch (getCurrentKey().getType()) {
            case 99:
                // Text-box values are dropped when the shape has an image frame; otherwise they
                // reach the body handler.
                if (shape.getShapeImageFrame() != null) {
                    return;
                }
                break;
            default:
                break;
        }

        super.handleValue(token);
    }

    private void handlePositionAttribute(RtfToken token) throws Exception {
        int relativePosition = ShapePositionMap.parseHorizontalPosition(token.getName());
        // Integer.MIN_VALUE is the no-match result; a name matching neither the horizontal nor the
        // vertical tables leaves the shape unchanged.
        if (relativePosition != Integer.MIN_VALUE) {
            shape.setRelativeHorizontalPosition(relativePosition);
            return;
        }

        relativePosition = ShapePositionMap.parseVerticalPosition(token.getName());
        if (relativePosition != Integer.MIN_VALUE) {
            shape.setRelativeVerticalPosition(relativePosition);
            return;
        }
    }

    @Override
    final ElementHandler createChildHandler(HandlerKey key) throws Exception {
        switch (key.getType()) {
            case 91:
            case 99:
                return this;

            case 92:
                // One TextFrameHandler is reused for every key-92 group, so applyShapeGeometry
                // reads whatever all of those groups wrote.
                if (textFrame == null) {
                    textFrame = new TextFrameHandler(readerState, shape);
                }
                return textFrame;

            case 106:
                // The OLE builder is bound to this shape only for a Shape whose type is not 202;
                // otherwise it gets an unbound builder.
                if (shape instanceof Shape && shape.getShapeType() != 202) {
                    return new OleShapeBuilder(readerState, (Shape) shape);
                }
                return new OleShapeBuilder(readerState);

            default:
                return super.createChildHandler(key);
        }
    }

    private final static com.drarorel.tika.asp.words.internal.KeywordTable SHAPE_KEYWORDS = new com.drarorel.tika.asp.words.internal.KeywordTable("\\shplid", "\\shpleft",
            "\\shpright", "\\shptop", "\\shpbottom", "\\shpbxcolumn",
            "\\shpbxmargin", "\\shpbxpage",
            "\\shpbxignore", "\\shpbymargin",
            "\\shpbypara", "\\shpbypage",
            "\\shpbyignore", "\\shpz", "\\shpfblwtxt", "\\shpwr",
            "\\shpwrk", "\\shplockanchor", "\\defshp");
}

/*
 * Turns the caption element under the reader's cursor into a Shape and appends it to the given
 * node. appendCaption turns content skipping on and copies any run properties onto the shape. It
 * reads the element's attributes into a caption property set and graphic properties into a
 * separate shape set, then walks the children. Finally it installs the shape set, merges the
 * caption set into it, appends the shape and turns skipping back off. The caption point attributes
 * are scaled from points into the shape's coordinate space.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.KeywordTable;

final class CaptionShapeBuilder {
    static void appendCaption(OdfReaderContext h, CompositeNode node, RunAttrCollection runProps) throws Exception {
        h.setSkipContent(true);

        Shape shape = new Shape(h.getDocument());
        if (runProps != null) {
            runProps.copyAllWithDefaultsTo(shape.getRunAttrs());
        }

        PropertySource shapeAttrs = new PropertySource();
        PropertySource captionAttrs;
        (captionAttrs = new PropertySource()).setLocal(4155, 48);

        readCaptionAttributes(h, captionAttrs);

        OdfFrameConverter.applyGraphicProperties(h, shapeAttrs);

        readCaptionChildren(h, shape, captionAttrs);

        // The shape set is installed first, and the caption set is then copied into the shape's
        // own attribute set, so both end up on the shape.
        shapeAttrs.setLocal(190, Boolean.FALSE);
        shape.setShapeAttrs(shapeAttrs);
        captionAttrs.copyAllWithDefaultsTo(shape.getShapeAttrs());
        node.appendChild(shape);

        h.setSkipContent(false);
    }

    /**
     * Seeds keys 327, 328 and 330 before any attribute is read, so a caption without point
     * attributes keeps these values. Each attribute is offered to parseTransformChild first, and
     * only the ones it does not take reach the switch.
     */
    private static void readCaptionAttributes(OdfReaderContext h, PropertySource captionAttrs) {
        h.setStyleName(null);
        ReaderCursor j = h.getXmlReader();

        // Falls back to 21600 when key 4126 has no own value; with that default, keys 328 and 330
        // both start at 10800.
        int coordSize = 21600;
        Object coordValue;
        if ((coordValue = captionAttrs.getOwn(4126)) != null) {
            coordSize = (Integer)coordValue;
        }

        captionAttrs.setLocal(327, 0);
        captionAttrs.setLocal(328, coordSize / 2);
        captionAttrs.setLocal(330, coordSize / 2);

        h.parseChildren(j, captionAttrs, "caption");
        while (j.moveToNextAttribute()) {
            if (!h.parseTransformChild(h, captionAttrs, "caption")) {
                switch (CaptionShapeBuilder.CAPTION_ATTRIBUTES.indexOf(j.getLocalName())) {
                    // caption-point-x: the scale is the width coordinate (key 4125, or 21600)
                    // divided by the Double at key 4131, which must already be set. For example,
                    // 21600 / 432.0 = 50, so 10pt gives 500 at key 331 and 250 at key 329.
                    case 0: {
                        int widthCoord = 21600;
                        Object widthValue;
                        if ((widthValue = captionAttrs.getOwn(4125)) != null) {
                            widthCoord = (Integer)widthValue;
                        }

                        double scale = widthCoord / (Double)captionAttrs.getOwn(4131);
                        int offset = (int)(LengthUnits.toPoints(j.getValue()) * scale);
                        captionAttrs.setLocal(331, offset);
                        captionAttrs.setLocal(329, offset / 2);
                        break;
                    }
                    // caption-point-y: same conversion using coordSize over key 4132, stored at
                    // key 332 without the halved copy.
                    case 1: {
                        double scale = coordSize / (Double)captionAttrs.getOwn(4132);
                        captionAttrs.setLocal(332, (int)(LengthUnits.toPoints(j.getValue()) * scale));
                        break;
                    }
                    // The remaining known names are recognised but only produce a not-imported
                    // warning.
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                    case 8:
                    case 9:
                    case 10:
                    case 11:
                    case 12:
                    case 13:
                    case 14:
                    case 15:
                    case 16:
                    case 17: {
                        h.warnImportCurrentTag(256, false, "caption");
                        break;
                    }
                    // Any name not in CAPTION_ATTRIBUTES ends up here.
                    default: {
                        h.warnUnexpectedTag("caption", j.getLocalName());
                        break;
                    }
                }
            }
        }
    }

    /**
     * Each child is tried as a shape element first, then as a description or title stored in the
     * caption set. Otherwise it warns only when isIgnoredElement accepts the name, so other
     * unhandled children pass silently.
     */
    private static void readCaptionChildren(OdfReaderContext h, Shape shape, PropertySource captionAttrs) throws Exception {
        ReaderCursor j = h.getXmlReader();
        while (j.moveToNextChild("caption")) {
            if (!OdfReaderContext.parseShapeElement(h, shape)) {
                if (h.parseDescAndTitle(captionAttrs)) {
                    continue;
                }

                String localName;
                if (OdfReaderContext.isIgnoredElement(localName = j.getLocalName())) {
                    h.warnImportCurrentTag(1, true, "caption");
                }
            }
        }
    }

    /**
     * The switch in readCaptionAttributes depends on positions in this list: 0 and 1 must stay the
     * caption point names. Inserting a name shifts every case after it.
     */
    private static final KeywordTable CAPTION_ATTRIBUTES = new KeywordTable(
            "caption-point-x", "caption-point-y", "caption-id", "class-names", "corner-radius",
            "id", "layer", "name", "style-name", "text-style-name",
            "transform", "z-index", "end-cell-address", "end-x", "end-y",
            "table-background", "anchor-page-number", "anchor-type");
}

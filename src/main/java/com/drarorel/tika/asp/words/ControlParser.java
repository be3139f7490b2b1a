package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.KeywordTable;
import com.drarorel.tika.asp.words.internal.NodeUtils;

final class ControlParser {
    /**
     * Handles the {@code draw:control} element: reads the referenced control, consumes
     * the element's children and imports the control when it is a checkbox.
     */
    static void processControl(OdfReaderContext ctx, CompositeNode parent,
                               RunAttrCollection props, Style style) throws Exception {
        // The style name is cleared first, so only a style-name attribute of this element can set
        // it. If no control is found, it stays null.
        ctx.setStyleName(null);
        ResourceItem control = readControl(ctx);
        // Children are consumed even when no control was found, so the reader always moves past
        // the element.
        skipControlChildren(ctx);

        // Controls that are not checkboxes are read and sized but not imported.
        if (control instanceof CheckboxControl) {
            CheckboxControl checkBox = NodeUtils.cast(control, CheckboxControl.class);
            OdfFieldImporter.importCheckBox(ctx, parent, checkBox, props, style);
        }
    }

    /**
     * Looks up the control named by the {@code control} attribute and applies the
     * element's width and height to it. Returns null when no such control exists;
     * unsupported attributes warn.
     */
    private static ResourceItem readControl(OdfReaderContext ctx) {
        ReaderCursor reader = ctx.getXmlReader();

        // The referenced control is found through the font table by this attribute's value. An
        // absent attribute looks up "".
        String familyName = reader.getAttribute("control", "");
        ResourceItem control = ctx.getFontTable().findItem(familyName);
        if (control == null) {
            return null;
        }

        reader.moveToElement();
        // Attributes that parseStyleName consumes are not looked up in the table.
        while (reader.moveToNextAttribute()) {
            if (ctx.parseStyleName(reader)) {
                continue;
            }

            switch (ELEMENT_NAMES.indexOf(reader.getLocalName())) {
                case 0: // control
                    // This attribute was already read above, so it needs no handling here.
                    break;
                case 1: // width
                    // Width and height are converted to points and overwrite the control's size.
                    control.setWidth(LengthUnits.toPoints(reader.getValue()));
                    break;
                case 2: // height
                    control.setHeight(LengthUnits.toPoints(reader.getValue()));
                    break;
                case 3: // style-name
                case 4: // caption-id
                case 5: // class-names
                case 6: // id
                case 7: // layer
                case 8: // name
                case 9: // text-style-name
                case 10: // transform
                case 11: // z-index
                case 12: // x
                case 13: // y
                case 14: // end-cell-address
                case 15: // end-x
                case 16: // end-y
                case 17: // table-background
                case 18: // anchor-page-number
                case 19: // anchor-type
                    ctx.warnImportCurrentTag(256, false, "control");
                    break;
                default:
                    ctx.warnUnexpectedTag("control", reader.getLocalName());
            }
        }

        return control;
    }

    /**
     * Everything inside a control is consumed here; glue-point, desc and title
     * children warn, all other children are skipped.
     */
    private static void skipControlChildren(OdfReaderContext ctx) {
        ReaderCursor reader = ctx.getXmlReader();

        while (reader.moveToNextChild("control")) {
            String name = reader.getLocalName();
            if ("glue-point".equals(name) || "desc".equals(name) || "title".equals(name)) {
                // These three children warn with code 1 instead of being skipped.
                ctx.warnImportCurrentTag(1, true, "control");
            } else {
                reader.skipElement();
            }
        }
    }

    private static final KeywordTable ELEMENT_NAMES = new KeywordTable(
            "control",
            "width",
            "height",
            "style-name",
            "caption-id",
            "class-names",
            "id",
            "layer",
            "name",
            "text-style-name",
            "transform",
            "z-index",
            "x",
            "y",
            "end-cell-address",
            "end-x",
            "end-y",
            "table-background",
            "anchor-page-number",
            "anchor-type");
}

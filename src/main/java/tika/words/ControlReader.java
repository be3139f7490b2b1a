/*
 * Reads one form control element. The control attribute selects a FormControl from the reader's
 * frame styles, width and height are stored on it in points, and any other attribute draws a
 * warning. The element's children are then consumed. Only a check-box control goes on to
 * FieldConverter.convertCheckBox with the parent node, attribute values and cell style; other
 * controls, and a failed lookup, add nothing to the parent.
 */
package tika.words;

import tika.words.internal.CollectionUtil;
import tika.words.internal.KeywordTable;

final class ControlReader {
    // 包含字段：
    // control, width, height, style-name, caption-id, class-names, id, layer, name,
    // text-style-name, transform, z-index, x, y, end-cell-address, end-x, end-y
    // table-background, anchor-page-number, anchor-type
    private static final KeywordTable elementNames = new KeywordTable(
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
            "anchor-type"
    );

    /**
     * Order matters: createControl reads the attributes before skipControlContent moves the reader
     * through the children. A null control fails the instanceof test, so a failed lookup only
     * consumes the content.
     */
    static void readControl(OdtReader odtReader, CompositeNode parentNode, PropertyCollection2 attrValues, Style cellStyle) throws Exception {
        // Cleared before the attribute scan, in which parseStyleNameAttr gets the first look at
        // every attribute.
        odtReader.setStyleName(null);
        FormControl controlField = createControl(odtReader);
        skipControlContent(odtReader);
        if (controlField instanceof CheckBoxControl) {
            CheckBoxControl proxyToConvert = CollectionUtil.castTo(controlField, CheckBoxControl.class);
            FieldConverter.convertCheckBox(odtReader, parentNode, proxyToConvert, attrValues, cellStyle);
        }
    }

    private static FormControl createControl(OdtReader odtReader) {
        ElementReader reader = odtReader.getXmlReader();
        FormControl controlObject = odtReader.getFrameStyles().getControl(reader.getAttribute("control", ""));
        // Without a matching control, the remaining attributes are left unread.
        if (controlObject == null) {
            return null;
        }
        reader.moveToElement();
        while (reader.moveToNextAttribute()) {
            if (!odtReader.parseStyleNameAttr(reader)) {
                // Index 0 is the control attribute, already used for the lookup. Indices 3 to 19
                // are known names that get a warning, and a name outside the table is reported as
                // unexpected.
                switch (elementNames.indexOf(reader.getLocalName())) {
                    case 0:
                        break;
                    case 1:
                        // Example: width "1in" becomes 72.0 points; a value without a valid unit
                        // suffix gives 0.0.
                        controlObject.setWidth(LengthUnits.toPoints(reader.getValue()));
                        break;
                    case 2:
                        controlObject.setHeight(LengthUnits.toPoints(reader.getValue()));
                        break;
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
                    case 17:
                    case 18:
                    case 19:
                        odtReader.warnUnsupportedNode(256, false, "control");
                        break;
                    default:
                        odtReader.warnUnexpectedTag("control", reader.getLocalName());
                        break;
                }
            }
        }
        return controlObject;
    }

    private static void skipControlContent(OdtReader odtReader) {
        ElementReader reader = odtReader.getXmlReader();
        while (reader.readNextChild("control")) {
            String localName = reader.getLocalName();
            // Glue points, descriptions and titles get a warning, while any other child is skipped
            // without one.
            if (!"glue-point".equals(localName) && !"desc".equals(localName) && !"title".equals(localName)) {
                reader.skip();
            } else {
                odtReader.warnUnsupportedNode(1, true, "control");
            }
        }
    }
}

/*
 * Reads the attributes and children of an xfrm element, or of txXfrm for transforms only, from an
 * XmlReader into a Bounds or a ShapeTransform. The static entry points check the element name and
 * return null for any other element. Otherwise they run a private parser that first reads the flip
 * and rotation attributes from the element itself and then walks its children. Lengths pass
 * through readDoubleAttr with the document's units and default to 0 when absent.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.KeywordTable;

/**
 * Parses the &lt;a:xfrm&gt; shape transform element.
 **/
final class XfrmParser extends ShapeXmlHelper {

    private XfrmParser(XmlReader reader, DocumentCompliance units) {
        this.reader = reader;
        this.units = units;
    }

    static Bounds parseBounds(XmlReader element, DocumentCompliance compliance) {
        if (!"xfrm".equals(element.getLocalName()))
            return null;
        var parser = new XfrmParser(element, compliance);
        var bounds = new Bounds();
        parser.readBounds(bounds);
        return bounds;
    }

    static ShapeTransform parseTransform(XmlReader element, DocumentCompliance compliance) {
        if (!"xfrm".equals(element.getLocalName()) && !"txXfrm".equals(element.getLocalName()))
            return null;
        var parser = new XfrmParser(element, compliance);
        var transform = new ShapeTransform();
        parser.readTransform(transform);
        return transform;
    }


    /**
     * Index order matters: the switch cases below take ext as 0, off as 1, chExt as 2 and chOff as
     * 3.
     */
    private static final KeywordTable childNames = new KeywordTable("ext", "off", "chExt", "chOff");
    private XmlReader reader;
    private DocumentCompliance units;

    private void readBounds(Bounds bounds) {
        readOrientation(bounds);
        while (reader.moveToNextChild("xfrm")) {
            switch (childNames.indexOf(reader.getLocalName())) {
                case 0 -> readExtent(bounds);
                case 1 -> readOffset(bounds);
                // chExt and chOff fill the Bounds' separate child fields and leave its own width,
                // height and offset untouched.
                case 2 -> {
                    bounds.setChildWidth(reader.readDoubleAttr("cx", 0.0d, units));
                    bounds.setChildHeight(reader.readDoubleAttr("cy", 0.0d, units));
                }
                case 3 -> {
                    bounds.setChildOffsetX(reader.readDoubleAttr("x", 0.0d, units));
                    bounds.setChildOffsetY(reader.readDoubleAttr("y", 0.0d, units));
                }
                default -> unexpectedAttributeError(reader);
            }
        }
    }

    private void readTransform(ShapeTransform transform) {
        var parentName = reader.getLocalName();
        readOrientation(transform);
        // Loops until moveToNextChild leaves the starting element's name, so the same code serves
        // both xfrm and txXfrm. Only ext and off are accepted here; chExt and chOff fall to the
        // default branch.
        while (reader.moveToNextChild(parentName)) {
            switch (childNames.indexOf(reader.getLocalName())) {
                case 0 -> readExtent(transform);
                case 1 -> readOffset(transform);
                default -> unexpectedAttributeError(reader);
            }
        }
    }

    private void readOrientation(ShapeTransform transform) {
        var hf = reader.getBooleanAttribute("flipH", false);
        var vf = reader.getBooleanAttribute("flipV", false);
        if (hf)
            transform.setFlipOrientation(1);
        if (vf)
            transform.setFlipOrientation(2);
        // When both flags are set, this overwrites the earlier codes with 3. When neither is set,
        // the code stays at its initial value.
        if (hf && vf)
            transform.setFlipOrientation(3);
        // rot is read without the unit conversion that readDoubleAttr applies to lengths.
        transform.setRotation(Angle.fromAngle(reader.getDoubleAttribute("rot", 0.0d)));
    }

    private void readOffset(ShapeTransform transform) {
        transform.setOffsetX(reader.readDoubleAttr("x", 0.0d, this.units));
        transform.setOffsetY(reader.readDoubleAttr("y", 0.0d, this.units));
    }

    private void readExtent(ShapeTransform transform) {
        transform.setWidth(reader.readDoubleAttr("cx", 0.0d, units));
        transform.setHeight(reader.readDoubleAttr("cy", 0.0d, units));
    }
}

/*
 * Opens a group shape element for the OOXML export and writes its non-visual and group shape
 * properties, leaving the element open for the caller to fill with child shapes and close.
 */
package com.drarorel.tika.asp.words;

/**
 * Writes the start of a DrawingML group shape, the inverse of GroupShapeReader for the group
 * elements: a WordprocessingML group (shape kind 9, wpg:wgp) or a group nested in a group or
 * canvas (kind 3, grpSp).
 */
final class GroupShapeWriter
{
    private GroupShapeWriter()
    {
    }

    /**
     * Opens the group element and writes its non-visual properties (cNvPr and cNvGrpSpPr, or
     * nvGrpSpPr inside a locked canvas) and its group shape properties (grpSpPr). The group's
     * shapes are written after it; the caller closes the element when they are done. Inside a
     * locked canvas the group takes the DrawingML prefix "a"; otherwise the WordprocessingML
     * group prefix, "wp" for Strict (compliance 2) as the graphic frames of a group use, else
     * "wpg", whose namespace a top-level group declares itself.
     */
    static void writeGroupStart(ShapeBase shape, OoxmlExportVisitor visitor) throws Exception
    {
        ShapeWrapper data = shape.getShapeData();
        int kind = data.getShapeKind();
        // Any other kind throws before anything is written; the cast below relies on kinds 3 and 9
        // carrying CustomShapeProperties.
        if (kind != 3 && kind != 9)
            throw new IllegalArgumentException("Unexpected DrawingML type.");

        CustomShapeProperties group = (CustomShapeProperties) data;
        boolean strict = visitor.getCompliance() == OoxmlCompliance.ISO_29500_2008_STRICT;
        String prefix = group.isDrawingMlFrame(group) ? "a" : (strict ? "wp" : "wpg");
        // For example, kind 9 in transitional output outside a canvas gives "wpg:wgp", and kind 3
        // in Strict output gives "wp:grpSp".
        String tag = prefix + (kind == 9 ? ":wgp" : ":grpSp");

        XmlWriter writer = visitor.getCurrentWriter();
        writer.writeStartElement(tag);
        // Only a transitional top-level group declares the wpg namespace; Strict groups and nested
        // groups write none here.
        if (kind == 9 && !strict)
            writer.writeAttributeIfNotEmpty("xmlns:wpg", DrawingMlNamespaces.namespaceFor(9, false));

        NodeUtils.writeElement(prefix, data, visitor);
        NodeUtils.writeGroupShapeProperties(prefix, group, visitor);
    }
}

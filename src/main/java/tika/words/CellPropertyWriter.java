/*
 * Writes a cell format's properties as RTF control words, in cell form or, when forStyle is set,
 * in table-style form. writeProperties walks the format's key/value pairs once. Scalar properties
 * such as width, merge, text direction, alignment, padding and flags are written as soon as they
 * are met, while borders and shading are only collected. After the loop the borders go out in a
 * fixed order: left, right, top, bottom, diagonal up, diagonal down, then inner horizontal and
 * vertical for styles only, with shading last. Absent or inherited borders and shading are
 * replaced by fetchInheritedCellAttr on the same format.
 */
package tika.words;

final class CellPropertyWriter {
    CellPropertyWriter(RtfContext2 context) {
        owner = context;
    }

    final void write(CellFormat3 format) throws Exception {
        writeProperties(format, false);
    }

    /**
     * Scalar properties come out in the format's own key order, but borders and shading are
     * deferred so their output order does not depend on how the keys were stored.
     */
    final void writeProperties(CellFormat3 format,
                               boolean forStyle) throws Exception {
        // Each of these stays null unless its key appears; writeBorder and writeShading then fall
        // back to the inherited value.
        Border leftBorder = null;
        Border rightBorder = null;
        Border topBorder = null;
        Border bottomBorder = null;
        Border diagonalUp = null;
        Border diagonalDown = null;
        Border horizontal = null;
        Border vertical = null;
        Shading shading = null;
        for (int i = 0; i < format.getCount(); i++) {
            int attr = format.getKeyAt(i);
            Object value = format.getValueAt(i);
            switch (attr) {
                case 3020:
                    owner.getWriter().writeWidth("\\clwWidth", "", (PreferredWidth) value);
                    break;
                case 3030:
                    writeHorizontalMerge(((Integer) value));
                    break;
                case 3040:
                    writeVerticalMerge(((Integer) value));
                    break;
                case 3050:
                    owner.getWriter().writeControl(CellKeywordTables.textDirectionName(
                            ((Integer) value)));
                    break;
                case 3060:
                    owner.getWriter().writeControl(CellKeywordTables.vertAlignName(
                            ((Integer) value), forStyle));
                    break;
                case 3070:
                    // Each padding case writes the amount first, then a second control word, both
                    // chosen by forStyle.
                    owner.getWriter().writeControlValue(forStyle ? "\\tscellpaddl" : "\\clpadl", ((Integer) value));
                    owner.getWriter().writeControl(forStyle ? "\\tscellpaddfl3" : "\\clpadfl3");
                    break;
                case 3080:
                    owner.getWriter().writeControlValue(forStyle ? "\\tscellpaddb" : "\\clpadb", ((Integer) value));
                    owner.getWriter().writeControl(forStyle ? "\\tscellpaddfb3" : "");
                    break;
                case 3090:
                    owner.getWriter().writeControlValue(forStyle ? "\\tscellpaddt" : "\\clpadt", ((Integer) value));
                    owner.getWriter().writeControl(forStyle ? "\\tscellpaddft3" : "\\clpadft3");
                    break;
                case 3100:
                    RtfWriter writer = owner.getWriter();
                    writer.writeControlValue(forStyle ? "\\tscellpaddr" : "\\clpadr", ((Integer) value));
                    writer.writeControl(forStyle ? "\\tscellpaddfr3" : "\\clpadfr3");
                    break;
                case 3110:
                    topBorder = (Border) value;
                    break;
                case 3120:
                    leftBorder = (Border) value;
                    break;
                case 3130:
                    bottomBorder = (Border) value;
                    break;
                case 3140:
                    rightBorder = (Border) value;
                    break;
                case 3150:
                    diagonalDown = (Border) value;
                    break;
                case 3160:
                    diagonalUp = (Border) value;
                    break;
                case 3170:
                    shading = (Shading) value;
                    break;
                case 3180:
                    // The stored Boolean is negated before it reaches writeFlag, unlike the cases
                    // for keys 3190 and 3220.
                    owner.getWriter().writeFlag(forStyle ? "\\tsnowrap" : "", !((Boolean) value));
                    break;
                case 3190:
                    owner.getWriter().writeFlag("", ((Boolean) value));
                    break;
                case 3200:
                    horizontal = (Border) value;
                    break;
                case 3210:
                    vertical = (Border) value;
                    break;
                case 3220:
                    owner.getWriter().writeFlag("\\clhidemark", ((Boolean) value));
                    break;
            }
        }
        writeBorder(leftBorder, format, 3120, forStyle);
        writeBorder(rightBorder, format, 3140, forStyle);
        writeBorder(topBorder, format, 3110, forStyle);
        writeBorder(bottomBorder, format, 3130, forStyle);
        writeBorder(diagonalUp, format, 3160, forStyle);
        writeBorder(diagonalDown, format, 3150, forStyle);
        // Inner horizontal and vertical borders are written only for table styles; for cells they
        // are collected but never emitted.
        if (forStyle) {
            writeBorder(horizontal, format, 3200, forStyle);
            writeBorder(vertical, format, 3210, forStyle);
        }
        writeShading(shading, format, forStyle);
    }

    /**
     * Values 1 and 2 each write one control word; any other value writes nothing.
     */
    private void writeVerticalMerge(int value) throws Exception {
        switch (value) {
            case 1:
                RtfWriter writer = owner.getWriter();
                writer.writeControl("");
                break;
            case 2:
                writer = owner.getWriter();
                writer.writeControl("");
                break;
        }
    }

    /**
     * Has the same shape as writeVerticalMerge: values 1 and 2 each write one control word, and
     * others are ignored.
     */
    private void writeHorizontalMerge(int value) throws Exception {
        switch (value) {
            case 1:
                RtfWriter writer = owner.getWriter();
                writer.writeControl("");
                break;
            case 2:
                writer = owner.getWriter();
                writer.writeControl("");
                break;
        }
    }

    /**
     * A null, inherited or default-equal border is swapped for the inherited attribute fetched by
     * key attr. An invisible border is skipped entirely when compact export is on. Otherwise its
     * keyword is written, followed by the border's own data if it is visible. An invisible cell
     * border gets \brdrnone, while an invisible style border gets the bare keyword only.
     */
    private void writeBorder(Border border,
                             CellAttributes attrs,
                             int attr,
                             boolean forStyle) throws Exception {
        if (border == null || border.isInherited()
                || border.equals(Border.defaultBorder))
            border = (Border) attrs.fetchInheritedCellAttr(attr);
        if (!border.isVisible() && owner.getSaveOptions().getExportCompactSize())
            return;
        RtfWriter writer = owner.getWriter();
        writer.writeControl(CellKeywordTables.borderName(attr, forStyle));
        if (border.isVisible()) {
            NodeUtils.write(owner, border);
            return;
        }
        if (!forStyle) {
            writer = owner.getWriter();
            writer.writeControl("\\brdrnone");
        }
    }

    /**
     * The parameter named owner shadows the context field, so the write call must use this.owner.
     * Nothing is emitted for invisible shading.
     */
    private void writeShading(Shading shading,
                              CellAttributes owner,
                              boolean forStyle) throws Exception {
        if (shading == null || shading.isInherited()) {
            shading = (Shading) owner.fetchInheritedCellAttr(3170);
        }
        if (shading.isVisible())
            NodeUtils.write(this.owner, shading,
                    forStyle ? "\\tscellpct" : "",
                    forStyle ? "\\tscellcbpat" : "\\clcbpat",
                    forStyle ? "\\tscellcfpat" : "\\clcfpat",
                    CellKeywordTables.cellShadingName(shading.getTexture(), forStyle));
    }

    /**
     * This context supplies the RtfWriter and the save options read by writeBorder.
     */
    private RtfContext2 owner;
    private static boolean enabled = false;
}

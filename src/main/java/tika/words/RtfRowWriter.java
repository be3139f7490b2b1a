/*
 * Writes a table row's properties as RTF control words through the parent context's writer.
 * writeRowProperties writes the direction first, then each stored key/value pair in stored order,
 * then height, then position with horizontal before vertical. The inTable flag holds back
 * direction, gap and height output unless the matching key is explicitly present. Keys with no
 * case produce no output.
 */
package tika.words;

final class RtfRowWriter {

    /**
     * Source of both the output writer and the save options read by writeRowDirection.
     */
    private RtfContext2 parent;

    RtfRowWriter(RtfContext2 parent) {
        this.parent = parent;
    }

    /**
     * Each value must have the type its case casts to (Integer, Boolean, Border or
     * PreferredWidth), otherwise the cast throws.
     */
    final void writeRowProperties( RowProperties props, boolean inTable)throws Exception {
        writeRowDirection(props, inTable);
        for (int i = 0; i < props.getCount(); i++) {
            int key = props.getKeyAt(i);
            Object obj = props.getValueAt(i);
            switch (key) {
                case 4005:
                    parent.getWriter().writeIntKeyword("\\ts", (Integer) obj);
                    break;
                case 4010:
                    int align = (Integer) obj;
                    if (props.getBidi()) {
                        // For a bidirectional row the stored alignment passes through
                        // RowProperties.flipAlignment before being turned into a keyword, so the
                        // written name differs from the stored value.
                        align = RowProperties.flipAlignment(align);
                    }
                    parent.getWriter().writeKeyword(RtfTabCodes.tabNameOf(align));
                    break;
                case 4020:
                    // \trgaph is written only outside a table, while \trpaddl with the same number
                    // and its \trpaddfl3 unit keyword are written in both cases.
                    if (!inTable) {
                        parent.getWriter().writeIntKeyword("\\trgaph", (Integer) obj);
                    }
                    parent.getWriter().writeIntKeyword("\\trpaddl", (Integer) obj);
                    parent.getWriter().writeKeyword("\\trpaddfl3");
                    break;
                case 4040:
                    parent.getWriter().writeFlag("\\trhdr", (Boolean) obj);
                    break;
                case 4050:
                    // Each border side writes its side keyword first and then the border
                    // description, and the order matters because writeBorder's output attaches to
                    // the side named just before it. A null border writes neither.
                    if (obj != null) {
                        parent.getWriter().writeKeyword("\\trbrdrt");
                        NodeUtils.writeBorder(parent, (Border) obj);
                    }
                    break;
                case 4060:
                    if (obj != null) {
                        parent.getWriter().writeKeyword("\\trbrdrl");
                        NodeUtils.writeBorder(parent, (Border) obj);
                    }
                    break;
                case 4070:
                    if (obj != null) {
                        parent.getWriter().writeKeyword("\\trbrdrb");
                        NodeUtils.writeBorder(parent, (Border) obj);
                    }
                    break;
                case 4080:
                    if (obj != null) {
                        parent.getWriter().writeKeyword("\\trbrdrr");
                        NodeUtils.writeBorder(parent, (Border) obj);
                    }
                    break;
                case 4090:
                    if (obj != null) {
                        parent.getWriter().writeKeyword("\\trbrdrh");
                        NodeUtils.writeBorder(parent, (Border) obj);
                    }
                    break;
                case 4100:
                    if (obj != null) {
                        parent.getWriter().writeKeyword("\\trbrdrv");
                        NodeUtils.writeBorder(parent, (Border) obj);
                    }
                    break;
                case 4150:
                    // The alignment is written only when hasAlignKey reports it, even if a value
                    // is stored under this key.
                    if (props.hasAlignKey())
                        parent.getWriter().writeKeyword(RtfTabCodes.alignNameOf((Integer) obj));
                    break;
                case 4160:
                    if (props.hasLeaderKey())
                        parent.getWriter().writeKeyword(RtfTabCodes.leaderNameOf((Integer) obj));
                    break;
                case 4210:
                    // The four text-distance keywords (left, top, right, bottom) are emitted only
                    // for floating rows and are otherwise dropped.
                    if (props.isFloating())
                        parent.getWriter().writeIntKeyword("\\tdfrmtxtLeft", (Integer) obj);
                    break;
                case 4220:
                    if (props.isFloating())
                        parent.getWriter().writeIntKeyword("\\tdfrmtxtTop", (Integer) obj);
                    break;
                case 4230:
                    parent.getWriter().writePreferredWidth("\\trwWidth", "\\trftsWidth", (PreferredWidth) obj);
                    break;
                case 4240:
                    parent.getWriter().writeBoolValue("\\trautofit", (Boolean) obj);
                    break;
                case 4250:
                    parent.getWriter().writeIntKeyword("\\trwWidthB", (Integer) obj);
                    parent.getWriter().writeKeyword("\\trftsWidthB3");
                    break;
                case 4260:
                    parent.getWriter().writeIntKeyword("\\trwWidthA", (Integer) obj);
                    parent.getWriter().writeKeyword("\\trftsWidthA3");
                    break;
                case 4270:
                    if (props.isFloating())
                        parent.getWriter().writeIntKeyword("\\tdfrmtxtRight", (Integer) obj);
                    break;
                case 4280:
                    if (props.isFloating())
                        parent.getWriter().writeIntKeyword("\\tdfrmtxtBottom", (Integer) obj);
                    break;
                case 4290:
                    // One PreferredWidth sets all four sides. A raw value of 108 with type 3
                    // writes 108 for each of \trspdl, \trspdr, \trspdt and \trspdb, and 3 for each
                    // matching f keyword.
                    PreferredWidth defaultCellPadding = (PreferredWidth) obj;
                    parent.getWriter().writeIntKeyword("\\trspdl", defaultCellPadding.getRawValue());
                    parent.getWriter().writeIntKeyword("\\trspdfl", defaultCellPadding.getType());
                    parent.getWriter().writeIntKeyword("\\trspdr", defaultCellPadding.getRawValue());
                    parent.getWriter().writeIntKeyword("\\trspdfr", defaultCellPadding.getType());
                    parent.getWriter().writeIntKeyword("\\trspdt", defaultCellPadding.getRawValue());
                    parent.getWriter().writeIntKeyword("\\trspdft", defaultCellPadding.getType());
                    parent.getWriter().writeIntKeyword("\\trspdb", defaultCellPadding.getRawValue());
                    parent.getWriter().writeIntKeyword("\\trspdfb", defaultCellPadding.getType());
                    break;
                case 4300:
                    parent.getWriter().writeIntKeyword("\\trpaddt", (Integer) obj);
                    parent.getWriter().writeKeyword("\\trpaddft3");
                    break;
                case 4310:
                    parent.getWriter().writeIntKeyword("\\trpaddb", (Integer) obj);
                    parent.getWriter().writeKeyword("\\trpaddfb3");
                    break;
                case 4320:
                    parent.getWriter().writeIntKeyword("\\trpaddr", (Integer) obj);
                    parent.getWriter().writeKeyword("\\trpaddfr3");
                    break;
                case 4350:
                    if (props.isFloating())
                        parent.getWriter().writeBoolValue("\\tabsnoovrlp", !(Boolean) obj);
                    break;
                case 4360:
                    // The stored value is negated here too: a stored false sets the \trkeep flag.
                    parent.getWriter().writeFlag("\\trkeep", !(Boolean) obj);
                    break;
                case 4500:
                    parent.getWriter().writeIntKeyword("\\tscbandsh", (Integer) obj);
                    break;
                case 4510:
                    parent.getWriter().writeIntKeyword("\\tscbandsv", (Integer) obj);
                    break;
            }
        }

        // Height and position come after the loop, so they always follow every keyed property
        // whatever order the keys are stored in.
        writeRowHeight(props, inTable);
        writeRowPosition(props);
    }

    private void writeRowDirection(RowProperties rowProps, boolean inTable) throws Exception {
        // Direction is skipped when compact export is on. Inside a table it is written only if key
        // 4380 is present.
        if (!parent.getSaveOptions().getExportCompactSize() && (!inTable || rowProps.hasKey(4380)))
            parent.getWriter().writeKeyword(rowProps.getBidi() ? "\\rtlrow" : "\\ltrrow");
    }

    private void writeRowHeight(RowProperties rowProps, boolean inTable) throws Exception {
        // Height rule 0 writes the height as is, and rule 1 writes it negated, so a height of 360
        // with rule 1 gives \trrh -360. Any other rule writes 0.
        if (inTable && !rowProps.hasKey(4120)) return;
        switch (rowProps.getHeightRule()) {
            case 0:
                parent.getWriter().writeIntKeyword("\\trrh", rowProps.getHeight());
                break;
            case 1:
                parent.getWriter().writeIntKeyword("\\trrh", -rowProps.getHeight());
                break;
            default:
                parent.getWriter().writeIntKeyword("\\trrh", 0);
                break;
        }
    }

    private void writeRowPosition(RowProperties rowProps) throws Exception {
        writeHorizontalPosition(rowProps);
        writeVerticalPosition(rowProps);
    }

    private void writeVerticalPosition(RowProperties rowProps) throws Exception {
        // The sign of the position picks the keyword, and the value is passed unchanged: -200
        // writes \tposnegy with -200, and 150 writes \tposy with 150.
        if (rowProps.hasKey(4190))
            parent.getWriter().writeIntKeyword(rowProps.getVerticalPosition() < 0 ? "\\tposnegy" : "\\tposy", rowProps.getVerticalPosition());

        if (rowProps.hasVerticalAlignment()) {
            int vertAlign = rowProps.getVerticalAlignment();
            // Alignment values 0 and -1 produce no frame keyword. For -1, the fixed
            // \tblind0\tblindtype3 pair is written instead, but only when key 4340 is absent.
            if (vertAlign != 0 && vertAlign != -1)
                parent.getWriter().writeKeyword(RtfTabCodes.frameNameOf(vertAlign));

            if (vertAlign == -1 && !rowProps.hasKey(4340))
                parent.getWriter().writeKeyword("\\tblind0\\tblindtype3");
        }
    }

    private void writeHorizontalPosition(RowProperties rowProps) throws Exception {
        if (rowProps.hasKey(4170))
            parent.getWriter().writeIntKeyword(rowProps.getHorizontalPosition() < 0 ? "\\tposnegx" : "\\tposx", rowProps.getHorizontalPosition());

        if (rowProps.hasHorizontalAlignment()) {
            int horzAlign = rowProps.getHorizontalAlignment();
            // A horizontal alignment of 0 writes nothing, and the same key-sign rule as the
            // vertical case picks \tposnegx or \tposx above.
            if (horzAlign != 0)
                parent.getWriter().writeKeyword(RtfTabCodes.positionNameOf(horzAlign));
        }
    }

    private static boolean initialized = false;
}

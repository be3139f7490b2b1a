package tika.words;

import tika.words.internal.CollectionUtil;
import tika.words.internal.KeywordTable;

/// Handler for miscellaneous control words inside a paragraph.
final class ControlWordHandler {
    /// Initializes a new instance of {@code ControlWordHandler}.
    ///
    /// @param ctx the parent context
    ControlWordHandler(RtfReaderContext ctx) {
        context = ctx;
    }

    /// Handles a control word token representing a miscellaneous
    /// paragraph-level control (section break, paragraph end, row, cell,
    /// subdocument, page number, date, time).
    ///
    /// @param token the parsed control word token
    ///
    /// @return {@code true} if the token was handled, {@code false} if it was not
    /// recognized as a control word
    final boolean handleControl(RtfToken token) throws Exception {
        // Case numbers are positions in CONTROL_WORDS, so the table order and these cases must
        // change together.
        switch (CONTROL_WORDS.indexOf(token.getName())) {
            case 0: {
                context.getSectionState().endSection(false);
                break;
            }
            // \par and a backslash before CR or LF all end the paragraph, as RTF defines.
            case 1:
            case 2:
            case 3: {
                context.getSectionState().endParagraph();
                break;
            }
            case 4: {
                // A new row format is requested only when none is defined yet.
                boolean newRowFormat = !context.getStyleState().isRowFormatDefined();
                context.getSectionState().endNestedCell(newRowFormat);
                break;
            }
            case 5: {
                context.getSectionState().endCell();
                Row row;
                // The cell count changes only when the container after the cell end is a row.
                if ((row = CollectionUtil.safeCast(context.getSectionState().getContainer(), Row.class)) != null)
                    context.getStyleState().setCellCount(row.getCount());
                break;
            }
            // \row and \nestrow are handled the same way.
            case 6: case 7: {
                endRowOrCell();
                break;
            }
            case 8:
                // The integer value indexes the bookmark name table.
                String parsedSelection = (String) context.getBookmarkNames().get(token.getIntValue());
                context.getSectionState().insertSubDocument(new SubDocument(context.getDocument(), parsedSelection));
                break;
            case 9:
                context.getSectionState().insertField(33, "PAGE");
                break;
            // These three date words give the same field type and differ only in the format
            // switch. For example, "dddd, MMMM d, yyyy" is the long form and "ddd, MMM d, yyyy" is
            // the abbreviated one.
            case 10:
                context.getSectionState().insertField(31, "date");
                break;
            case 11:
                context.getSectionState().insertField(31, "date \\@ \"dddd, MMMM d, yyyy\"");
                break;
            case 12:
                context.getSectionState().insertField(31, "date \\@ \"ddd, MMM d, yyyy\"");
                break;
            case 13:
                context.getSectionState().insertField(32, "time");
                break;
            default:
                // Unknown words return false, so the caller can pass them on.
                return false;
        }

        return true;
    }

    private void endRowOrCell() throws Exception {
        if (context.getTokenState().getDocumentState().getRunProperties().getVanish().toBool()) {
            // Hidden text at the row end hides the row.
            context.getStyleState().getBorders().setHidden(true);
        }

        // The row is marked ended before the row is closed.
        context.getStyleState().setRowEnded(true);
        if (context.getStyleState().isLastRow()) {
            context.getSectionState().endLastRow();
        } else {
            context.getSectionState().endRow();
        }
    }

    /// Set of recognized paragraph-level control keywords.
    private static final KeywordTable CONTROL_WORDS = new KeywordTable(
            "\\sect",
            "\\par",
            "\\\r",
            "\\\n",
            "\\nestcell",
            "\\cell",
            "\\row",
            "\\nestrow",
            "\\subdocument",
            "\\chpgn",
            "\\chdate",
            "\\chdpl",
            "\\chdpa",
            "\\chtime");

    private RtfReaderContext context;
}

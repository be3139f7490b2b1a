/*
 * Handles the type-2 story part, which is kept in a table cell's border slot. getOrCreatePart
 * creates a RunOffsetCalculator on demand and links it between the cell's adjacent parts;
 * removePart clears the slot.
 */
package tika.words;

final class FootnoteStoryHandler extends StoryPartBase {
    FootnoteStoryHandler(DocumentLayout layout) {
        super(layout);
    }

    @Override
    final int getStoryType() {
        return 2;
    }

    @Override
    final boolean isActive() {
        return false;
    }

    @Override
    final BlockNode getOrCreatePart(TableCell cell, boolean create) throws Exception {
        // When create is false, or a part already exists, the current border is returned unchanged
        // and may be null.
        if (cell.getBorder() == null && create) {
            cell.setBorder(new RunOffsetCalculator());
            BlockNode[] parts = getAdjacentParts(cell, false);
            linkParts(parts[0], parts[1], cell.getBorder(), false);
        }
        return cell.getBorder();
    }

    @Override
    final void removePart(TableCell cell, BlockNode part) {
        cell.setBorder((RunOffsetCalculator) null);
    }
}

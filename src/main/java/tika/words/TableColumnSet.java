/*
 * Container element holding one separator row, pipeRow, which supplies its length and column
 * count. Text is accepted only when pipeRow accepts it, after which the action is set to 2.
 * dispatch adds children by node type, and isValidRow checks that a builder's last text part
 * splits into as many cells as pipeRow has.
 */
package tika.words;

final class TableColumnSet extends ElementContainer {
    @Override
    final boolean acceptText(String text, int position) {
	if (!this.pipeRow.acceptText(text, position)) {
	    return false;
	} else {
	    this.setAction(2);
	    return true;
	}
    }

    @Override
    final boolean dispatch(Element3 element) {
	switch(element.getNodeType()) {
	case 11:
	    this.addChild(element).activateMarkers((byte)16);
	    return true;
	case 12:
	    ((TextNodeBuilder)element).getTextParts().size();
	    String text = (String)((TextNodeBuilder)element).getTextParts().get(0);
	    TableSeparatorRow separatorRow;
	    // A row built from the builder's first text part that comes out empty is rejected, and
	    // nothing is added.
	    if ((separatorRow = new TableSeparatorRow(text)).isEmpty()) {
		return false;
	    }

	    this.addChild(separatorRow);
	    return true;
	case 18:
	    this.addChild((TableSeparatorRow)element);
	    return true;
	default:
	    return false;
	}
    }

    /**
     * Rejects builders with no text parts or with a boundary; a builder with a marker must also
     * have a single part and no child carrying flag 16.
     */
    final boolean isValidRow(TextNodeBuilder builder) {
	if (builder.getTextParts().size() == 0) {
	    return false;
	} else if (builder.hasBoundary()) {
	    return false;
	} else {
	    if (builder.hasMarker()) {
		if (builder.getTextParts().size() > 1) {
		    return false;
		}

		if (builder.findFirstWithFlag((byte)16, true) != null) {
		    return false;
		}
	    }

	    String text = (String)builder.getTextParts().get(builder.getTextParts().size() - 1);
	    if (this.pipeRow.getCount() != TableSeparatorRow.parseCells(text).size()) {
		return false;
	    } else {
		return true;
	    }
	}
    }

    @Override
    protected final boolean isSeparatorChar(char c) {
	return c == '|' || c == '-' || c == ':' || c == ' ';
    }

    @Override
    final int getLength() {
	return this.pipeRow.getLength();
    }

    @Override
    final byte getNodeType() {
	return 19;
    }

    @Override
    final int getPriority() {
	return 3;
    }

    final TableSeparatorRow getPipeRow() {
	return this.pipeRow;
    }

    final int getColumnsCount() {
	return this.pipeRow.getCount();
    }

    private TableSeparatorRow pipeRow = new TableSeparatorRow();
}

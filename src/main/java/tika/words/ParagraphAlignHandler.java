package tika.words;

/**
 * Handles paragraph alignment groups in the RTF document.
 */
final class ParagraphAlignHandler extends RtfElementHandler {
    /**
     * Constructor for the paragraph alignment handler.
     * 
     * @param context The current RTF reader context
     */
    ParagraphAlignHandler(RtfReaderContext context) {
        super(context);
    }

    /**
     * Handles the beginning of a group.
     * 
     * @param token The token that starts the group
     * @throws Exception If an error occurs during processing
     */
    @Override
    final void beginGroup(RtfToken token) throws Exception {
        // Group types 81 to 86 set the alignment values 0 to 5
        switch (getDestination().getType()) {
            case 81:
                getBuilder().setAlignment(0);
                break;
            case 82:
                getBuilder().setAlignment(1);
                break;
            case 83:
                getBuilder().setAlignment(2);
                break;
            case 84:
                getBuilder().setAlignment(3);
                break;
            case 85:
                getBuilder().setAlignment(4);
                break;
            case 86:
                getBuilder().setAlignment(5);
                break;
            default:
                // Pass to parent for handling default cases
                super.beginGroup(token);
        }
    }

    /**
     * Handles the end of a group.
     * 
     * @throws Exception If an error occurs during processing
     */
    @Override
    final void endGroup() throws Exception {
        // This list must match the one in beginGroup, so that every setAlignment is undone by
        // exactly one restoreAlignment.
        switch (getDestination().getType()) {
            case 81:
            case 82:
            case 83:
            case 84:
            case 85:
            case 86:
                // Undoes the alignment set when this group opened.
                getBuilder().restoreAlignment();
                break;
            default:
                super.endGroup(); // Pass to parent for handling default cases
        }
    }
}

/*
 * On a group of destination type 80 it builds a Footnote from the current run properties, passes
 * it to the builder's startFootnote and starts a section, and the matching end of group passes the
 * same footnote to endFootnote. Other group types and all control words except \ftnalt go to
 * RtfElementHandler. The footnote field is set only in beginGroup, so endGroup and the \ftnalt
 * case rely on that call coming first.
 */
package tika.words;

// Handles RTF footnote groups and creates footnote nodes for them.
final class FootnoteHandler extends RtfElementHandler {
    @Override
    final void beginGroup(RtfToken token) throws Exception {
        switch (getDestination().getType()) {
            case 80:
                footnote = new Footnote(getDocument(), 0, autoNumber, null, getState().getRunPr());
                getBuilder().startFootnote(footnote);
                startSection();
                // For a custom-numbered footnote, the mark comes from the run that zzQS(false)
                // returns on the parent paragraph. Its text becomes the reference mark, its zz6H()
                // value goes to zzZ, and the run is then removed from the paragraph.
                if (!autoNumber) {
                    // Use a run of the parent paragraph as the reference mark.
                    Paragraph parentParagraph;    
                    Run run;
                    if ((run = (parentParagraph = footnote.getParentParagraph()).zzQS(false)) != null) {
                        footnote.setReferenceMark(run.getText());
                        footnote.zzZ(run.zz6H());
                        run.remove();
                    } else {
                        // No run found.
                        footnote.setReferenceMark(ControlChar.PARAGRAPH_BREAK);
                    }
                }
                break;

            default:
                super.beginGroup(token);
        }
    }

    @Override
    final void endGroup() throws Exception {
        switch (getDestination().getType()) {
            case 80:
                getBuilder().endFootnote(footnote);
                break;

            default:
                super.endGroup();
        }
    }

    @Override
    final void handleControlWord(RtfToken token) throws Exception {
        // \ftnalt calls zzC5(1) on the footnote from the latest type-80 group.
        if ("\\ftnalt".equals(token.getName())) {
            footnote.zzC5(1);
        } else {
            super.handleControlWord(token);
        }
    }

    FootnoteHandler(RtfReaderContext context, boolean autoNumber) {
        super(context);
        this.autoNumber = autoNumber;
    }

    /**
     * Fixed by the constructor for the life of the handler, and passed to each new Footnote.
     */
    private boolean autoNumber; // Auto-numbered or custom-numbered footnote?
    private Footnote footnote;
}

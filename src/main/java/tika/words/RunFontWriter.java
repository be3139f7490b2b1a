/*
 * Writes a run's character formatting items as RTF control words. Items come from two lists,
 * secondary and tertiary. From the run's layout and flow modes, writeRunProperties picks a pair of
 * direction or font-class words. After the first word it writes one list in the complex
 * "a"-prefixed forms, and after the second it writes the other list in plain forms. Nine of the
 * mode combinations have a pair. Any other combination writes the secondary list in plain form
 * only.
 */
package tika.words;

import tika.words.internal.AccessGuard;
import tika.words.internal.MessageFormatter;

final class RunFontWriter {

    RunFontWriter(RtfContext2 context) {
        AccessGuard.checkCaller(RtfFontWriter.class);
        this.context = context;
        output = context.getWriter();
    }

    final void writeRunProperties(ShapeProperties3 run, boolean reset) throws Exception {
        this.run = run;
        // Reset writes the secondary items as plain words with no direction words, and it does so
        // even when both lists are empty.
        if (reset) {
            writeFontAttributes(false, false);
            return;
        }
        // Nothing is written when both lists are empty.
        if (this.run.getSecondaryItems().size() == 0 && this.run.getTertiaryItems().size() == 0) {
            return;
        }

        // For example, layout 2 with flow 0 writes "\\ltrch" followed by the secondary items in
        // complex form, then "\\rtlch" followed by the tertiary items in plain form.
        if (this.run.getLayoutMode() == 2 && this.run.getFlowMode() == 0)
            writeToggledPair("\\ltrch", false, "\\rtlch", true);
        else if (this.run.getLayoutMode() == 0 && this.run.getFlowMode() == 0 || this.run.getLayoutMode() == 1 && this.run.getFlowMode() == 0)
            writeToggledPair("\\rtlch", true, "\\ltrch", false);
        else if (this.run.getLayoutMode() == 0 && this.run.getFlowMode() == 2)
            writeToggledPair("\\fcs0", false, "\\fcs1", true);
        else if (this.run.getLayoutMode() == 0 && this.run.getFlowMode() == 1)
            writeToggledPair("\\fcs1", true, "\\fcs0", false);
        else if (this.run.getLayoutMode() == 1 && this.run.getFlowMode() == 1)
            writeToggledPair("\\rtlch\\fcs1", true, "\\ltrch\\fcs0", false);
        else if (this.run.getLayoutMode() == 1 && this.run.getFlowMode() == 2)
            writeToggledPair("\\rtlch\\fcs0", false, "\\ltrch\\fcs1", true);
        else if (this.run.getLayoutMode() == 2 && this.run.getFlowMode() == 1)
            writeToggledPair("\\ltrch\\fcs1", false, "\\rtlch\\fcs0", true);
        else if (this.run.getLayoutMode() == 2 && this.run.getFlowMode() == 2)
            writeToggledPair("\\ltrch\\fcs0", false, "\\rtlch\\fcs1", true);
        else
            writeFontAttributes(false, false);
    }

    /**
     * The first word is always followed by complex forms and the second by plain forms; the two
     * flags only choose which list each one uses.
     */
    private void writeToggledPair(String first, boolean firstTertiary, String second, boolean secondTertiary) throws Exception {
        output.writeControlWord(first);
        writeFontAttributes(true, firstTertiary);
        output.writeControlWord(second);
        writeFontAttributes(false, secondTertiary);
    }

    private void writeFontAttributes(boolean complex, boolean tertiary) throws Exception {
        for (IndexedValue item : tertiary ? run.getTertiaryItems() : run.getSecondaryItems()) {
            IndexedValue item1;
            Object value = (item1 = item).getValue();
            switch (item1.getIndex()) {
                // Each attribute is keyed by two different indices. Both map to the same word, and
                // complex mode picks the "a"-prefixed variant.
                case 60:
                case 250:
                    output.writeBooleanProperty(complex ? "\\ab" : "\\b", ((BoolEx) value).toBool());
                    break;

                case 70:
                case 260:
                    output.writeBooleanProperty(complex ? "\\ai" : "\\i", ((BoolEx) value).toBool());
                    break;

                case 190:
                case 350:
                    output.writeControlWordValue(complex ? "\\afs" : "\\fs", (Integer) value);
                    break;

                case 230:
                case 270:
                    // A font reference is written only in complex mode, as a font-table index;
                    // plain mode skips it.
                    if (complex) output.writeControlWordValue("\\af", context.getFontIndex((FontReference) value));
                    break;

                case 340:
                case 380:
                    if (complex)
                        output.writeControlWordValue("\\alang", (Integer) value);
                    else {
                        // A locked run writes 1024 for "\\lang" but keeps the real value in
                        // "\\langnp". For example, 1033 on a locked run gives "\\lang1024" then
                        // "\\langnp1033".
                        output.writeControlWordValue("\\lang", run.isLocked() ? 1024 : ((Integer) value).intValue());
                        output.writeControlWordValue("\\langnp", (Integer) value);
                    }
                    break;

                case 390:
                    // Index 390 only has plain forms, so complex mode writes nothing for it.
                    if (!complex) {
                        output.writeControlWordValue("\\langfe", run.isLocked() ? 1024 : ((Integer) value).intValue());
                        output.writeControlWordValue("\\langfenp", (Integer) value);
                    }
                    break;

                default:
                    // An unknown index only logs a warning, and the loop continues with the next
                    // item.
                    MessageFormatter.warn("Unhandled font attribute: {0}", Integer.valueOf(item1.getIndex()));
                    break;
            }
        }
    }

    private ShapeProperties3 run;
    private RtfContext2 context;
    private RtfWriter output;
}

/*
 * Handles the \tcl and \tcf control words inside a TC field and turns them into switches appended
 * to the field code, which starts with the " TC  " prefix. The level defaults to 1. The fill
 * character comes either from a numeric parameter or from the first character of the next text
 * token. breakBefore adds a leading switch.
 */
package tika.words;

import tika.words.internal.KeywordTable;
import tika.words.internal.MessageFormatter;

final class RtfTocField extends FieldCodeHandler {
    private static final KeywordTable tocWords = new KeywordTable(new String[] { "\\tcl", "\\tcf" });
    private boolean breakBefore;
    private Object fillChar;
    private boolean isFillCharControl;
    private int level = 1;

    RtfTocField(RtfReaderContext context, boolean breakBefore) {
        super(context);
        this.breakBefore = breakBefore;
    }

    @Override
    final void beginField(RtfToken controlWord) throws Exception {
        // Only type 130 fields get the field-code bracketing. hasPendingSection is raised before
        // the base class starts the field and cleared only after it ends.
        if (getFieldToken().getType() == 130) {
            beginFieldCode();
        }
        rtfContext.hasPendingSection = true;
        super.beginField(controlWord);
    }

    @Override
    final void endField() throws Exception {
        if (getFieldToken().getType() == 130) {
            endFieldCode();
        }
        super.endField();
        rtfContext.hasPendingSection = false;
    }

    @Override
    protected final void processFieldCode() throws Exception {
        if (this.breakBefore) {
            // The Java literal is a backslash followed by "n", not a newline. In the same way, a
            // level of 3 adds " \l 3".
            getSectionState().add("\\n");
        }
        if (this.level != 1) {
            getSectionState().add(MessageFormatter.format(" \\l {0}", Integer.valueOf(this.level)));
        }
        if (this.fillChar != null) {
            getSectionState().add(MessageFormatter.format(" \\f {0}", (Character) this.fillChar));
        }
    }

    @Override
    final void handleControlWord(RtfToken controlWord) throws Exception {
        // Every control word clears this flag, so a bare \tcf affects only a text token that
        // follows with no other control word in between.
        this.isFillCharControl = false;
        switch (tocWords.lookup(controlWord.getName())) {
            case 0:
                this.level = controlWord.getIntValue();
                return;
            case 1:
                if (controlWord.getParamLength() > 0) {
                    this.fillChar = Character.valueOf((char) controlWord.getIntValue());
                    return;
                } else {
                    // With no parameter, the fill character is taken from the next text token. An
                    // empty text token just clears the flag.
                    this.isFillCharControl = true;
                    return;
                }
            default:
                super.handleControlWord(controlWord);
                return;
        }
    }

    @Override
    final void handleTextToken(RtfToken token) throws Exception {
        if (this.isFillCharControl) {
            if (token.getTextLength() > 0) {
                this.fillChar = Character.valueOf(token.getText().charAt(0));
            }
            this.isFillCharControl = false;
            return;
        }
        super.handleTextToken(token);
    }

    @Override
    protected final String getFieldCodePrefix() {
        return " TC  ";
    }
}

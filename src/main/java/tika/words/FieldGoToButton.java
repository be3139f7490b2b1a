/*
 * Exposes a GOTOBUTTON field's jump location (code argument 0) and display text (argument 1), and
 * builds the node range covering the display text.
 */
package tika.words;

/**
 Represents a GOTOBUTTON field.

 */
public class FieldGoToButton extends Field {
    @Override
    final NodeRange2 createRange() throws Exception {
        FieldResult2 argument;
        // Without a second argument there is no display text, so no range is produced.
        if ((argument = this.getCodeInfo().getArgument(1)) == null) {
            return null;
        }
        NodeRange2 range;
        // Runs are trimmed only for a real range; the shared empty range is returned untouched.
        if ((range = NodeUtils.toRange(argument.getSourceRange())) != NodeRange2.EMPTY_RANGE) {
            range.trimRuns();
        }
        return range;
    }

    public String getLocation() throws Exception {
        return this.getCodeInfo().lookupName(0);
    }

    public void setLocation(String value) throws Exception {
        this.getCodeInfo().setArgument(0, value);
    }

    public String getDisplayText() throws Exception {
        return this.getCodeInfo().lookupName(1);
    }

    public void setDisplayText(String value) throws Exception {
        this.getCodeInfo().setArgument(1, value);
    }
}

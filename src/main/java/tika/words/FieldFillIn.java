/*
 * Exposes a FILL-IN field's prompt text, prompt-once-on-mail-merge flag and default response, and
 * computes its result, by passing this field straight to FieldResolver4 on every call; the class
 * keeps no state of its own, so each read and write goes through that helper.
 */
package tika.words;

/**
 Represents a FILL-IN field.

 */
public class FieldFillIn extends Field implements TypeLookup {
    /**
     Calculates the result of this instance field
     */
    @Override
    final FieldUpdater3 createResult() throws Exception {
        // The whole result is produced by FieldResolver4; nothing here inspects the field code
        // first.
        return FieldResolver4.resolveField(this);
    }

    @Override
    @ReservedForInternalUse
    @Deprecated
    public int getSwitchType(String name) {
        return FieldResolver4.getSwitchType(name);
    }

    public String getPromptText() throws Exception {
        return FieldResolver4.getResultText(this);
    }

    public void setPromptText(String value) throws Exception {
        FieldResolver4.setResultText(this, value);
    }

    public boolean getPromptOnceOnMailMerge() throws Exception {
        return FieldResolver4.isMailMerged(this);
    }

    public void setPromptOnceOnMailMerge(boolean value) throws Exception {
        FieldResolver4.setMailMerged(this, value);
    }

    public String getDefaultResponse() throws Exception {
        return FieldResolver4.getDefaultAnswer(this);
    }

    public void setDefaultResponse(String value) throws Exception {
        FieldResolver4.setDefaultAnswer(this, value);
    }
}

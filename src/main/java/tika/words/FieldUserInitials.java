package tika.words;

/**
 * Represents an USERINITIALS field.
 */
public class FieldUserInitials extends Field {
    /**
     * {@inheritDoc}
     */
    @Override
    final FieldResult buildResult() throws Exception {
        // An explicit first argument takes precedence over the document's user initials. The
        // 10-character limit applies to either source.
        String value;
        if (getCodeInfo().hasArgument(0))
            value = this.getUserInitials();
        else
            value = this.getStart().getMainDocument().getFieldOptions().getUserInformation().getInitials();

        // The result is limited to 10 characters.
        value = tika.words.internal.StringUtil.truncate(value, 10);
        return new StaticFieldResult(this, value);
    }

    /**
     * Allows access to the contents of the first argument of the field.
     */
    public String getUserInitials() throws Exception {
        return getCodeInfo().lookupName(0);
    }

    /**
     * Allows access to the contents of the first argument of the field.
     */
    public void setUserInitials(String value) throws Exception {
        getCodeInfo().setArgument(0, value);
    }
}

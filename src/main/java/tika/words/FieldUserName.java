package tika.words;

/**
 * Represents an USERNAME field.
 */
public class FieldUserName extends Field {
    /**
     * {@inheritDoc}
     */
    @Override
    final FieldResult buildResult() throws Exception {
        // An explicit first argument takes precedence over the document's user name. The
        // 55-character limit applies to either source.
        String value;
        if (getCodeInfo().hasArgument(0))
            value = this.getUserName();
        else
            value = this.getStart().getMainDocument().getFieldOptions().getUserInformation().getName();

        // The result is limited to 55 characters.
        value = tika.words.internal.StringUtil.truncate(value, 55);
        return new StaticFieldResult(this, value);
    }

    /**
     * Allows access to the contents of the first argument of the field.
     */
    public String getUserName() throws Exception {
        return getCodeInfo().lookupName(0);
    }

    /**
     * Allows access to the contents of the first argument of the field.
     */
    public void setUserName(String value) throws Exception {
        getCodeInfo().setArgument(0, value);
    }
}

package tika.words;

/**
 * Represents an USERADDRESS field.
 */
public class FieldUserAddress extends Field {
    /**
     * {@inheritDoc}
     */
    @Override
    final FieldResult buildResult() throws Exception {
        // An explicit first argument takes precedence over the document's user address. The
        // 255-character limit applies to either source.
        String value;
        if (getCodeInfo().hasArgument(0))
            value = this.getUserAddress();
        else
            value = this.getStart().getMainDocument().getFieldOptions().getUserInformation().getAddress();

        // The result is limited to 255 characters.
        value = tika.words.internal.StringUtil.truncate(value, 255);
        return new StaticFieldResult(this, value);
    }

    /**
     * Allows access to the contents of the first argument of the field.
     */
    public String getUserAddress() throws Exception {
        return getCodeInfo().lookupName(0);
    }

    /**
     * Allows access to the contents of the first argument of the field.
     */
    public void setUserAddress(String value) throws Exception {
        getCodeInfo().setArgument(0, value);
    }
}

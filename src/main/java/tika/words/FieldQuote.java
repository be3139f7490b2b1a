/*
 * Builds its result by handing this field to a FieldHexResolver; the quoted text is stored as the
 * first field argument.
 */
package tika.words;

/************************************************
 * Inserts text at the current field location.
 ***************************************************/
public class FieldQuote extends Field {
    @Override
    final FieldResult createResult() throws Exception {
        // A new resolver is made on every update, so nothing is kept from a previous update's
        // resolver.
        final tika.words.FieldHexResolver resolver = new tika.words.FieldHexResolver(this);
        return resolver.build();
    }

    public String getText() throws Exception {
        return getFieldCodeInfo().lookupName(0);
    }

    public void setText(String value) throws Exception {
        getFieldCodeInfo().setArgument(0, value);
    }

    public FieldQuote() {
    }
}

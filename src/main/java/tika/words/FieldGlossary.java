package tika.words;

/**
 Represents a GLOSSARY field.

 */
public class FieldGlossary extends Field implements EntryNamed {
    /**
     Calculates the result of this instance field
     */
    @Override
    final FieldUpdater3 createResult() throws Exception {
        return AutoTextInserter.insertAutoText(this);
    }

    @Override
    public String getEntryName() throws Exception {
        // The entry name is argument 0 of the field code, the same position the setter writes.
        return this.getCodeInfo().lookupName(0);
    }

    public void setEntryName(String value) throws Exception {
        this.getCodeInfo().setArgument(0, value);
    }
}

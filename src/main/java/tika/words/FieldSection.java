package tika.words;

/** Represents a field for tracking section information in a Word document. */
public class FieldSection extends Field {
}

package tika.words;

/**
 Represents a FOOTNOTEREF field.

 */
public class FieldFootnoteRef extends Field {
}

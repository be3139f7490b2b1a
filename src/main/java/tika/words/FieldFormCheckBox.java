package tika.words;

/**
 Represents a FORMCHECKBOX field.

 */
public class FieldFormCheckBox extends Field {
}

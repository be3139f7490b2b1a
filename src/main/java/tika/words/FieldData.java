package tika.words;

/**
 * Represents the DATA field.
 */
public class FieldData extends Field
{
}

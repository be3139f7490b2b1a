package tika.words;

/**
 * Represents the BIDIOUTLINE field.
 */
public class FieldBidiOutline extends Field
{
}

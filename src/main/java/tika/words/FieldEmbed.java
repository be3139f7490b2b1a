package tika.words;

/**
 * Represents the EMBED field.
 */
public class FieldEmbed extends Field
{
}

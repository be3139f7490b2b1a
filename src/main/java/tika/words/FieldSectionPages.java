package tika.words;

/**
 * Represents a field that tracks the number of pages in a section of a Word document.
 */
public class FieldSectionPages extends Field {
}

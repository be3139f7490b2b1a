package tika.words;

/**
 * Bidirectional lookup between items and their integer indexes.
 */
interface IndexMapper {
    /**
     * getItemAt and indexOf map BlipRecord items to integer positions and back.
     */
    BlipRecord getItemAt(int index);
    int indexOf(BlipRecord item);
}

package tika.words;

/**
 * Accumulates cell properties info.
 * */
final class CellState extends BorderSpec
{
}

/*
 * Each section owns one StyleList2, created with it.
 */
package tika.words;

final class StyleSection
{
    final StyleList2 getIndex()
    {
        return index;
    }

    private StyleList2 index = new StyleList2();
}

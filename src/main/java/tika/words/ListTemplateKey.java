package tika.words;

// Uniquely identifies a list template.
final class ListTemplateKey
{
    private int levelNumber;
    private int templateIndex;

    // The level number is the identifier modulo 9, the template index is the identifier divided by 9.
    ListTemplateKey(int id)
    {
        // Id 20 gives level 2 and template 2. A negative id gives negative parts.
        levelNumber = id % 9;
        templateIndex = id / 9;
    }

    final int getListLevelNumber()
    {
        return levelNumber;
    }

    final int getTemplateIndex()
    {
        return templateIndex;
    }
}

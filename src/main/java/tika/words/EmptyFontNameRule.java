package tika.words;

/// <summary>
/// Empty font name token
/// </summary>

final class EmptyFontNameRule extends Token
{

    ///Creates Empty font rule
    EmptyFontNameRule()
    {
        // Token text is empty, and 37 is passed to Token as given.
        super("", 37);
    }
}
